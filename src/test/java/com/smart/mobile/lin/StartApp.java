/*
 * Smoke test that prints rather than asserts: it sets up the launcher activity, dumps its
 * preference tree to standard output, then starts the lock service with the preview extra and
 * prints whether its overlay is showing. With no assertions, it fails only if something throws.
 */
package com.smart.mobile.lin;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.os.Looper;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: the launcher activity with its settings list, then the
 * lock service as the preview starts it. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        PreferenceActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Started: " + home.getTitle());
        print(home.getPreferenceScreen(), "  ");

        // Granted before the service is built, as LockScreens.startService does, so the service
        // starts with overlay drawing allowed.
        ShadowSettings.setCanDrawOverlays(true);
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), KeyguardManagerService.class);
        preview.putExtra("extra_start_preview", true);
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, preview).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Lock screen overlay showing: " + service.getLockHelper().isShowing());
    }

    /**
     * Depth-first walk: each preference prints on its own line, with its summary in brackets when
     * it has one, and a group's children follow it indented two more spaces, e.g. a category at "
     * " lists its rows at "    ".
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() != null ? " (" + preference.getSummary() + ")" : ""));
            if (preference instanceof PreferenceGroup)
                print((PreferenceGroup) preference, indent + "  ");
        }
    }
}
