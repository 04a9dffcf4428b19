/*
 * Robolectric tests of the lock-screen service and its ScreenOverlay. Each test gets a service
 * from LockScreens before it runs. It then drives the service through broadcasts, onStartCommand
 * calls carrying command extras, or moves of the overlay's ViewPager. Results are read from the
 * overlay's isShowing, the number of views Robolectric's window manager holds, and the started or
 * finishing state. The default SharedPreferences are changed between steps to switch the lock,
 * pattern and animation settings. Broadcasts and previews are followed by idling the main looper
 * so the assertions see their effect.
 */
package com.smart.mobile.lin.service;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.activity.ScreenActivity;
import com.smart.mobile.lin.overlay.ScreenOverlay;
import com.smart.mobile.lin.pattern.locker.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyguardManagerServiceTest {

    /**
     * The same default preferences the service reads, so edits here take effect on its next
     * decision.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private KeyguardManagerService service;
    private ScreenOverlay overlay;

    @Before
    public void startAsMainActivityDoes() {
        // The overlay is fetched once, so every assertion looks at the same instance the service
        // shows and hides.
        service = LockScreens.startService(new Intent(app, KeyguardManagerService.class));
        overlay = service.getLockHelper();
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idling runs the receivers before the
     * next assertion.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enabled(boolean on) {
        prefs.edit().putBoolean("key_enable_lockscreen", on).commit();
    }

    private void preview() {
        // Asks for a preview through "extra_start_preview", then idles so the lock view is
        // attached before rootView is used.
        service.onStartCommand(new Intent(app, KeyguardManagerService.class).putExtra("extra_start_preview", true), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipeToLockPage() {
        ((ViewPager) LockScreens.rootView(service).findViewById(R.id.viewpager)).setCurrentItem(0);
    }

    private int windows() {
        // Counts the views Robolectric's window manager has added: 1 means the overlay window is
        // attached, 0 that it was removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().size();
    }

    @Test
    public void screenOffLocksAndScreenOnLocksOnlyWhenEnabled() {
        assertFalse(overlay.isShowing());
        // Screen off shows the overlay even though "key_enable_lockscreen" was never written.
        // Screen on, below, follows that key.
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(overlay.isShowing());
        assertEquals(1, windows());
        overlay.hide();
        assertEquals(0, windows());

        enabled(false);
        send(Intent.ACTION_SCREEN_ON);
        assertFalse(overlay.isShowing());
        enabled(true);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(overlay.isShowing());
    }

    @Test
    public void callBlocksLockHidesOverlayAndIdleRelocks() {
        ShadowTelephonyManager phone = shadowOf(service.getSystemService(TelephonyManager.class));
        // While a call is ringing, screen off does not lock.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(Intent.ACTION_SCREEN_OFF);
        assertFalse(overlay.isShowing());

        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(overlay.isShowing());
        // Going off-hook hides a shown overlay and removes its window. Returning to idle shows it
        // again.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertFalse(overlay.isShowing());
        assertEquals(0, windows());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertTrue(overlay.isShowing());

        // Only a lock the call hid comes back: a second idle after an unlock does not relock.
        overlay.hide();
        send(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertFalse(overlay.isShowing());
    }

    @Test
    public void lockCommandStopCommandAndStickyRestart() {
        PowerManager power = service.getSystemService(PowerManager.class);
        Intent lockCmd = new Intent(app, KeyguardManagerService.class).putExtra("extra_lock_cmd", true);
        // The lock command locks only when PowerManager reports the screen not interactive; while
        // interactive it is ignored.
        shadowOf(power).setIsInteractive(true);
        service.onStartCommand(lockCmd, 0, 2);
        assertFalse(overlay.isShowing());
        shadowOf(power).setIsInteractive(false);
        service.onStartCommand(lockCmd, 0, 3);
        assertTrue(overlay.isShowing());
        overlay.hide();

        // cmd_stop only marks the service inactive: it keeps running, sticky, with its notification.
        Intent stop = new Intent(app, KeyguardManagerService.class).setAction("cmd_stop");
        assertEquals(Service.START_STICKY, service.onStartCommand(stop, 0, 4));
        assertFalse(overlay.isShowing());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // Restarted by the system with a null intent while the screen is off.
        enabled(false);
        // The screen stays non-interactive from the step above. With the lock disabled this
        // null-intent start shows nothing, and once enabled the same start locks.
        service.onStartCommand(null, 0, 5);
        assertFalse(overlay.isShowing());
        enabled(true);
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 6));
        assertTrue(overlay.isShowing());
    }

    @Test
    public void swipeToLockPageUnlocksAndClosesScreenActivity() {
        preview();
        // ScreenActivity binds to the service. Registering service.onBind(null) makes Robolectric
        // connect that bind to this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardManagerService.class), service.onBind(null));
        ScreenActivity screen = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Taken before the swipe so the same view can be checked as detached afterwards.
        View window = LockScreens.rootView(service).getRootView();
        swipeToLockPage();
        assertFalse(overlay.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // After an unlock, the window view is detached and the bound ScreenActivity is finishing.
        assertFalse(window.isAttachedToWindow());
        assertTrue(screen.isFinishing());

        // An animated exit removes the overlay only when the animation (500 ms) ends.
        prefs.edit().putInt("key_unlock_anim", 1).commit();
        preview();
        window = LockScreens.rootView(service).getRootView();
        swipeToLockPage();
        assertTrue(overlay.isShowing());
        // One second leaves room past the 500 ms animation before checking that the window is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(overlay.isShowing());
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void swipeToLockPageKeepsLockWhenPatternIsSet() {
        // With a pattern mark stored, the swipe does not unlock: a second later the overlay is
        // still showing.
        prefs.edit().putString("key_password_pattern", "pattern").commit();
        preview();
        swipeToLockPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(overlay.isShowing());
    }
}
