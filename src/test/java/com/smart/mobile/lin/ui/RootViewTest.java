/*
 * Robolectric tests that show the lock screen preview through LockScreens.showPreview and
 * LockScreens.rootView, then act on the root view with clicks, seek bar changes, synthetic touches
 * and posted notifications. Each test checks the result through shadows: system settings, ringer
 * mode, dispatched media keys, started activities, and whether the service's lock helper is still
 * showing. Delayed work only runs when the main looper is advanced with idleFor, so the exact
 * waits in the assertions are part of what is tested, such as 500 ms for toggles and 200 ms after
 * a pattern. Preferences committed before a preview is shown, such as the pattern password mode,
 * change how that preview behaves.
 */
package com.smart.mobile.lin.ui;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.notification.NotificationService;
import com.smart.mobile.lin.pattern.LockPatternView.PatternCell;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.service.KeyguardManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock screen's time page: control center (14), camera gesture (15), notifications (16). */
@RunWith(RobolectricTestRunner.class)
public class RootViewTest {

    /**
     * One Robolectric application serves every test here for system services, preferences and the
     * record of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs main-looper tasks that fall due within the given time and moves the looper clock
     * forward; posts timed later stay queued.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Activities started since the last call. */
    private List<Intent> started() {
        // Drains the shadow's queue of started activities until it returns null, so the next call
        // sees only activities started after this one; tests also call it on its own just to
        // discard earlier starts.
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            intents.add(i);
        return intents;
    }

    private static void click(View root, int id) {
        // performClick runs the click listener at once; anything the listener posts with a delay
        // still needs idleFor before it takes effect.
        root.findViewById(id).performClick();
    }

    @Test
    public void togglesSwitchWifiBluetoothRotationRingerAndTorch() {
        KeyguardManagerService service = LockScreens.showPreview();
        RootView root = LockScreens.rootView(service);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        boolean wifiWas = wifi.isWifiEnabled(), bluetoothWas = bluetooth.isEnabled();

        // The Wi-Fi and Bluetooth toggles are deferred: at 499 ms both states are unchanged, and
        // the extra 1 ms reaches the 500 ms mark where both flip.
        click(root, R.id.ctr_wifi);
        click(root, R.id.ctr_bluetooth);
        idleFor(499);
        assertEquals(wifiWas, wifi.isWifiEnabled());
        assertEquals(bluetoothWas, bluetooth.isEnabled());
        idleFor(1);
        assertEquals(!wifiWas, wifi.isWifiEnabled());
        assertEquals(!bluetoothWas, bluetooth.isEnabled());

        click(root, R.id.ctr_orientation);
        // Turning rotation on must write 1; the read defaults to 0, so a setting that was never
        // written fails the check.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        // The mute button is expected to switch the ringer to vibrate on one press and back to
        // normal on the next.
        click(root, R.id.ctr_mute);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(root, R.id.ctr_mute);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        click(root, R.id.quick_flash);
        idleFor(500);
        // After the 500 ms wait, the camera is read from RootView's private field by reflection so
        // its flash mode can be checked on and then off.
        Camera camera = ReflectionHelpers.getField(root, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        click(root, R.id.quick_flash);
        idleFor(500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void barsSetVolumeAndBrightnessAndMusicKeysAreSent() {
        KeyguardManagerService service = LockScreens.showPreview();
        RootView root = LockScreens.rootView(service);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        ((SeekBar) root.findViewById(R.id.seekbar_volumn)).setProgress(3);
        // Setting progress fires the bar's change listener, and the test expects the value to be
        // copied straight to the music stream volume.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) root.findViewById(R.id.ctr_slideup_brightness)).setProgress(51);
        // Brightness is read from the layout params of the content view's parent, the view the
        // lock helper's window holds; progress 51 must give a screenBrightness of 0.2, within
        // 0.001.
        View window = (View) service.getLockHelper().getContentView().getParent();
        assertEquals(0.2f, ((WindowManager.LayoutParams) window.getLayoutParams()).screenBrightness, 0.001f);

        click(root, R.id.music_prev);
        click(root, R.id.music_next);
        click(root, R.id.music_play);
        // Only ACTION_DOWN events are kept, so each button press counts once and the order must be
        // previous, next, play even if key-up events are also dispatched.
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents())
            if (e.getAction() == KeyEvent.ACTION_DOWN)
                keys.add(e.getKeyCode());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PLAY), keys);
    }

    /**
     * Registers a package with one activity that answers MAIN with the LAUNCHER category, so the
     * quick calculator can resolve a launchable component; the returned name is what the started
     * intent must point at.
     */
    private ComponentName installCalculator() {
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = "com.example.calculator";
        shadowOf(app.getPackageManager()).installPackage(calculator);
        ComponentName calc = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calc, launcher);
        return calc;
    }

    @Test
    public void quickAppsStartAndUnlockOrWaitForThePattern() {
        ComponentName calc = installCalculator();

        // Index 0 expects the calculator's component, 1 the set-alarm action and 2 the still-image
        // camera action; each pass shows a new preview because each launch hides the lock.
        int[] buttons = {R.id.quick_calculator, R.id.quick_clock, R.id.quick_camera};
        for (int i = 0; i < 3; i++) {
            KeyguardManagerService service = LockScreens.showPreview();
            // Clears starts left over from earlier passes, so get(0) below is the intent from this
            // click.
            started();
            click(LockScreens.rootView(service), buttons[i]);
            Intent intent = started().get(0);
            if (i == 0)
                assertEquals(calc, intent.getComponent());
            else
                assertEquals(i == 1 ? AlarmClock.ACTION_SET_ALARM : MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, intent.getAction());
            assertFalse(service.getLockHelper().isShowing());
        }

        // With a pattern the alarm waits on the lock page for the right pattern.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_password_pattern", "pattern")
                .putString("key_lock_pattern", "0124").commit();
        KeyguardManagerService service = LockScreens.showPreview();
        RootView root = LockScreens.rootView(service);
        started();
        // With a pattern set, the clock button starts nothing even after 1 s and instead moves the
        // pager to page 0, the lock page.
        click(root, R.id.quick_clock);
        idleFor(1000);
        assertTrue(started().isEmpty());
        assertEquals(0, ((ViewPager) root.findViewById(R.id.viewpager)).getCurrentItem());
        ((UnlockPatternView) root.findViewById(R.id.password)).onPatternDetected(Arrays.asList(
                PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 1)));
        // The cells drawn above are the ones stored as 0124; detecting them unlocks, and the
        // pending alarm starts within the 200 ms this idle covers.
        idleFor(200);
        assertEquals(AlarmClock.ACTION_SET_ALARM, started().get(0).getAction());
        assertFalse(service.getLockHelper().isShowing());
    }

    /** Calculator, alarm and notification actions withdrawn from the lock page leave a plain unlock. */
    @Test
    public void withdrawnPendingActionsLeaveAPlainUnlock() {
        installCalculator();
        // The listener service is created first so a posted notification can reach the lock screen
        // list; finally destroys it so later tests do not see it.
        ServiceController<NotificationService> listener = Robolectric.buildService(NotificationService.class).create();
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_password_pattern", "pattern")
                    .putString("key_lock_pattern", "0124").commit();
            KeyguardManagerService service = LockScreens.showPreview();
            UnlockPatternView lock = LockScreens.rootView(service).findViewById(R.id.password);
            PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("com.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
            listener.get().onNotificationPosted(post("com.example.chat", 7, "Ann", "Hello", open));
            // idleFor(0) runs only tasks already due, which delivers the notification before the
            // pending flags are changed.
            idleFor(0);
            // Each pending action is set and then withdrawn: the notification one by resetPending,
            // the calculator and alarm ones by passing false.
            lock.setPendingNotification(true);
            lock.resetPending();
            lock.setPendingCalculator(true);
            lock.setPendingCalculator(false);
            lock.setPendingAlarm(true);
            lock.setPendingAlarm(false);
            started();
            // The right pattern still unlocks, but because every pending flag was cleared, no
            // activity may start.
            lock.onPatternDetected(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1), PatternCell.of(0, 2), PatternCell.of(1, 1)));
            idleFor(200);
            assertTrue(started().isEmpty());
            assertFalse(service.getLockHelper().isShowing());
        } finally {
            listener.destroy();
        }
    }

    /** The blank page bounces to the time page; with auto unlock, back on the time page the lock page follows. */
    @Test
    public void blankPageBouncesAndAutoUnlockReturnsToTheLockPage() {
        RootView root = LockScreens.rootView(LockScreens.showPreview());
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        // A request for page 2 is bounced back to page 1 before setCurrentItem returns, and
        // RootView's currentPage must follow the bounce.
        pager.setCurrentItem(2);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, root.currentPage);

        // With pattern mode and auto unlock on, visiting page 0 and coming back to page 1 must
        // send the pager to page 0 again within 100 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_password_pattern", "pattern")
                .putBoolean("key_auto_unlock", true).commit();
        pager = (ViewPager) LockScreens.rootView(LockScreens.showPreview()).findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        idleFor(100);
        assertEquals(0, pager.getCurrentItem());
    }

    private static void touch(View root, int action, float x, float y) {
        // The event has down time 0 and the current uptime as its event time; coordinates are in
        // window space because the event is dispatched from the root, and recycle returns it to
        // the MotionEvent pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the middle of the view, dispatched from the lock screen's root. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // The view's window position plus half its size gives its centre; sending both events
        // through the root lets normal touch dispatch find the view.
        touch(root, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(root, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // The 500 ms idle lets delayed work started by the tap run before the caller checks
        // anything.
        idleFor(500);
    }

    private static void drag(View root, float x, float fromY, float toY) {
        touch(root, MotionEvent.ACTION_DOWN, x, fromY);
        // Moves in four equal steps; a drag from 800 to 600 lands at 750, 700, 650 and 600 before
        // the up event.
        for (int step = 1; step <= 4; step++)
            touch(root, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * step / 4);
        touch(root, MotionEvent.ACTION_UP, x, toY);
    }

    @Test
    public void dragUpFromCameraIconStartsCameraPastAThirdElseSpringsBack() {
        KeyguardManagerService service = LockScreens.showPreview();
        RootView root = LockScreens.rootView(service);
        View camera = root.findViewById(R.id.camera);
        int[] at = new int[2];
        camera.getLocationInWindow(at);
        float x = at[0] + camera.getWidth() / 2f, y = at[1] + camera.getHeight() / 2f;
        // A third of the root's height is the threshold: the first drag stops 20 px short of it
        // and must spring back to scroll 0 with nothing started, while the last goes 20 px past it
        // and must start the still-image camera and hide the lock.
        int third = root.getHeight() / 3;
        started();

        drag(root, x, y, y - third + 20);
        assertEquals(0, root.getScrollY());
        assertTrue(started().isEmpty());
        assertTrue(service.getLockHelper().isShowing());

        // Up, then back below the starting point: the view returns to its rest position.
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_MOVE, x, y - 100);
        touch(root, MotionEvent.ACTION_MOVE, x, y + 50);
        touch(root, MotionEvent.ACTION_UP, x, y + 50);
        assertEquals(0, root.getScrollY());

        drag(root, x, y, y - third - 20);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started().get(0).getAction());
        assertFalse(service.getLockHelper().isShowing());
    }

    private static StatusBarNotification post(String pkg, int id, String title, String text, PendingIntent intent) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).setContentIntent(intent).build();
        // The package serves as both package and op package, the tag and group override are null,
        // and the post time is the current time, which the row's time text is later compared
        // against.
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, notification, Process.myUserHandle(), null,
                System.currentTimeMillis());
    }

    @Test
    public void postedNotificationsAreListedUpdatedAndOpenedOnTap() {
        ServiceController<NotificationService> listener = Robolectric.buildService(NotificationService.class).create();
        try {
            KeyguardManagerService service = LockScreens.showPreview();
            ListView list = (ListView) LockScreens.rootView(service).findViewById(R.id.msgView);
            PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("com.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
            StatusBarNotification first = post("com.example.chat", 7, "Ann", "Hello", open);
            listener.get().onNotificationPosted(first);
            // idleFor(0) delivers the posted notification to the list before the count is read.
            idleFor(0);
            assertEquals(1, list.getCount());
            // The row is built straight from the adapter, so its texts can be read without a
            // layout pass.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Ann", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
            assertEquals("Hello", ((TextView) row.findViewById(R.id.msg_subTitle)).getText().toString());
            assertEquals(DateFormat.getTimeFormat(app).format(new Date(first.getPostTime())),
                    ((TextView) row.findViewById(R.id.msg_time)).getText().toString());

            // A second post under the same package and id 7 must replace the row's text and keep
            // one entry; id 8 then adds a second entry.
            listener.get().onNotificationPosted(post("com.example.chat", 7, "Ann", "Are you there?", open));
            idleFor(0);
            assertEquals(1, list.getCount());
            row = list.getAdapter().getView(0, null, list);
            assertEquals("Are you there?", ((TextView) row.findViewById(R.id.msg_subTitle)).getText().toString());
            listener.get().onNotificationPosted(post("com.example.chat", 8, "Cara", "Hi all", open));
            idleFor(0);
            assertEquals(2, list.getCount());

            idleFor(100);
            started();
            // Tapping the first row must fire its content intent, starting the OPEN action, and
            // hide the lock.
            tap(list.getChildAt(0));
            assertEquals("com.example.chat.OPEN", started().get(0).getAction());
            assertFalse(service.getLockHelper().isShowing());
        } finally {
            listener.destroy();
        }
    }

    @Test
    public void notificationCheckboxOpensAccessSettingsAndShowsTheServiceRunning() {
        // setup brings the activity to resumed; with no listener service running, the notification
        // box starts unchecked, and a click on it must open the notification listener settings.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        CheckBoxPreference box = (CheckBoxPreference) home.findPreference("key_notification");
        assertFalse(box.isChecked());
        started();
        home.onPreferenceTreeClick(home.getPreferenceScreen(), box);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started().get(0).getAction());

        ServiceController<NotificationService> listener = Robolectric.buildService(NotificationService.class).create();
        try {
            // Once the listener service exists, pausing and resuming the activity must check the
            // box, so the box follows whether the service runs at resume time.
            controller.pause().resume();
            assertTrue(box.isChecked());
        } finally {
            listener.destroy();
        }
    }
}
