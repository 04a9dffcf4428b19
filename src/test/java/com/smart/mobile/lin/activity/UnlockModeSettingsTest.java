/*
 * Robolectric tests of the unlock-mode preference screen. One test taps the "none" and "pattern"
 * entries on two fresh activities and checks the stored pattern mark, the activity started next
 * and that the screen finishes. The other presses Back and steps the main looper to show that
 * MainActivity opens only after a delay.
 */
package com.smart.mobile.lin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnlockModeSettingsTest {

    /** "None" clears the pattern mark and opens MainActivity; "Pattern" opens the recorder. */
    @Test
    public void noneClearsPatternOtherEntryOpensRecorder() {
        UnlockModeSettings none = Robolectric.buildActivity(UnlockModeSettings.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(none);
        // Seeds a non-empty mark so the assertion below shows that "none" actively overwrites it
        // with an empty string rather than leaving it in place. commit() writes synchronously, so
        // the value is stored before the click.
        prefs.edit().putString("key_password_pattern", "pattern").commit();
        PreferenceScreen screen = none.getPreferenceScreen();
        // Calling onPreferenceTreeClick with the screen and the found preference acts as a tap
        // without needing a rendered list.
        none.onPreferenceTreeClick(screen, screen.findPreference("none"));
        assertEquals("", prefs.getString("key_password_pattern", null));
        assertEquals(MainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());

        // A second activity is built because the first is already finishing after its click.
        UnlockModeSettings other = Robolectric.buildActivity(UnlockModeSettings.class).setup().get();
        other.onPreferenceTreeClick(other.getPreferenceScreen(), other.getPreferenceScreen().findPreference("pattern"));
        ShadowActivity.IntentForResult started = shadowOf(other).getNextStartedActivityForResult();
        assertEquals(UnlockPatternSettings.class.getName(), started.intent.getComponent().getClassName());
        // The recorder gets its request code as an extra named "requestCode". The value 4 is the
        // same one record() in the pattern tests passes to open recording.
        assertEquals(4, started.intent.getIntExtra("requestCode", -1));
        assertTrue(other.isFinishing());
    }

    /** Back goes to the back target (the app name): MainActivity, 100 ms later. */
    @Test
    public void backOpensMainActivityAfterDelay() {
        UnlockModeSettings activity = Robolectric.buildActivity(UnlockModeSettings.class).setup().get();
        activity.onBackPressed();
        // Right after Back nothing has been started yet, which shows the start is posted rather
        // than immediate.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Advancing the main looper by 100 ms runs the posted start, so the next started activity
        // is now MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
