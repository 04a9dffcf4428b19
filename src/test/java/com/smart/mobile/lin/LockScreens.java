/*
 * Test helper that starts the lock service under Robolectric and reaches into the overlay it
 * shows. startService grants the overlay permission first, showPreview builds the preview intent
 * for it, and rootView finds the lock screen's root in that overlay.
 */
package com.smart.mobile.lin;

import android.content.Intent;
import android.os.Looper;

import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shows the lock screen as the app does it: the lock service started with the preview extra.
 */
public final class LockScreens {

    private LockScreens() {
    }

    /**
     * Creates the service and runs one start command (flags 0, start id 1), then idles the main
     * looper so work the service posted to it has run before the service is returned.
     */
    public static KeyguardManagerService startService(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        KeyguardManagerService service = Robolectric.buildService(KeyguardManagerService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    public static KeyguardManagerService showPreview() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyguardManagerService.class);
        intent.putExtra("extra_start_preview", true);
        return startService(intent);
    }

    public static RootView rootView(KeyguardManagerService service) {
        return (RootView) service.getLockHelper().getContentView().findViewById(R.id.rootView);
    }
}
