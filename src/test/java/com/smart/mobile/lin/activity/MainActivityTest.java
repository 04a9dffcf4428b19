/*
 * Robolectric tests of the settings screen's lifecycle around the lock service: the title, list
 * and security summary, the service start on open and the timed finish, the enable checkbox
 * stopping and starting the service, and the overlay permission prompt before the preview. Started
 * services and activities are read from the application shadow's queues, so each test drains
 * entries it does not check before asserting on the next one.
 */
package com.smart.mobile.lin.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.service.KeyguardManagerService;
import com.smart.mobile.lin.ui.RootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Clicks a preference's row in the settings list, as a tap does. */
    private static void click(MainActivity activity, String key) {
        // Finds the adapter row whose item is the same Preference object and taps it, so the
        // list's own click path runs; a key with no row in the adapter fails the test.
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    private String serviceClass(Intent intent) {
        assertNotNull(intent);
        return intent.getComponent().getClassName();
    }

    @Test
    public void opensSettingsWithSecuritySummaryStartsServiceAndClosesAfter100ms() {
        // Written before the activity is built, so the summary is read from it at creation.
        prefs.edit().putString("key_password_pattern", "pattern").commit();
        long start = SystemClock.uptimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Pattern Locker", activity.getTitle().toString());
        assertTrue(activity.getListView().getAdapter().getCount() > 10);
        assertEquals("Pattern", activity.findPreference("security").getSummary());
        assertEquals(KeyguardManagerService.class.getName(), serviceClass(shadowOf(app).getNextStartedService()));
        // Clearing the pattern refreshes the summary to index 0.
        prefs.edit().putString("key_password_pattern", "").commit();
        assertEquals("None", activity.findPreference("security").getSummary());

        // Idles to 99 ms after the time taken before the activity was built, then 1 ms more: the
        // activity must still be open at 99 ms and finishing at 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 99 - SystemClock.uptimeMillis()));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void enableCheckboxStopsAndStartsTheLockService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the service start made when the activity opened, so the checks below see only the
        // checkbox's effects.
        shadowOf(app).getNextStartedService();

        click(activity, "key_enable_lockscreen");
        assertFalse(prefs.getBoolean("key_enable_lockscreen", true));
        assertEquals(KeyguardManagerService.class.getName(), serviceClass(shadowOf(app).getNextStoppedService()));
        assertNull(shadowOf(app).getNextStartedService());
        // Disabled, the service that the reopened settings start does not lock when the screen goes off.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent from the reopened settings is run through LockScreens.startService, so a real
        // service instance receives the screen-off broadcast.
        KeyguardManagerService service = LockScreens.startService(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.getLockHelper().isShowing());

        // The second click turns the setting back on: the service is started and nothing is
        // stopped.
        click(activity, "key_enable_lockscreen");
        assertTrue(prefs.getBoolean("key_enable_lockscreen", false));
        assertEquals(KeyguardManagerService.class.getName(), serviceClass(shadowOf(app).getNextStartedService()));
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void previewAsksForOverlayPermissionThenShowsTheLockScreen() {
        // Overlay drawing is denied before setup, so clicking preview must show the permission
        // dialog instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Drains the service start from opening and every activity started so far, leaving both
        // queues empty for the checks after the click.
        shadowOf(app).getNextStartedService();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        click(activity, "preview");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Back from the settings screen with the permission granted: the preview starts.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming plays the return from the system settings screen; on resume, with
        // the permission now granted, a service start carrying the preview extra is expected.
        controller.pause().resume();
        Intent preview = shadowOf(app).getNextStartedService();
        assertTrue(preview.getBooleanExtra("extra_start_preview", false));

        KeyguardManagerService service = LockScreens.startService(preview);
        assertTrue(service.getLockHelper().isShowing());
        RootView root = LockScreens.rootView(service);
        assertTrue(root.isAttachedToWindow());
        WindowManager wm = app.getSystemService(WindowManager.class);
        // The root view must be attached and listed among the window manager's views, so it was
        // added through the window manager; the preview also starts ScreenActivity and posts a
        // notification whose tap opens MainActivity.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(root.getRootView()));
        assertEquals(ScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Allowed now: the preview starts at once, without the dialog.
        dialog.dismiss();
        while (shadowOf(app).getNextStartedService() != null) ; // the lock screen's bind
        // With the permission granted, clicking preview again must leave the old dialog closed and
        // start the service with the preview extra directly.
        click(activity, "preview");
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("extra_start_preview", false));
    }
}
