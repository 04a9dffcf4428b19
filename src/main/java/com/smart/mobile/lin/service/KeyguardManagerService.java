/*
 * Runs as a started and bound Android service that keeps a screen overlay and asks LockController
 * to lock in response to start commands and to screen and phone-state broadcasts. onCreate fetches
 * the system services, builds the overlay and registers StateReceiver, and onDestroy unregisters
 * it. onStartCommand chooses between requestLock and startLock from the intent's extras and
 * action, or from the intent being null on a sticky restart, and posts a foreground notification
 * on every start. The static instance lets other code reach the running service, and lockedByCall
 * carries state between phone-state broadcasts.
 */
package com.smart.mobile.lin.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.lock.LockController;
import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.overlay.ScreenOverlay;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

import java.util.ArrayList;

public class KeyguardManagerService extends Service {

    /**
     * Set in onCreate, so it is null until the service has been created.
     */
    private static KeyguardManagerService instance = null;
    /**
     * Interval in milliseconds: 10000 below API 18, 5000 otherwise.
     */
    private static final int checkInterval = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? 10000 : 5000;

    private PowerManager powerManager;
    private TelephonyManager telephonyManager;
    private ScreenOverlay lockHelper;
    private NotificationManager notificationManager;
    private StateReceiver stateReceiver;

    /**
     * True from API 23 on. It is passed unchanged into every LockController call.
     */
    private boolean supportsKeyguard;
    /**
     * True below API 18 or from API 26 on. When it is false, the notification is posted only if
     * AppUtils.shouldShowNotification allows it.
     */
    private boolean useForeground;
    /**
     * Set when a non-idle call state hides a showing overlay. The next idle state clears it and
     * locks again, once.
     */
    private boolean lockedByCall;


    private LockController lockController;
    private ArrayList<String> pendingNames;
    private boolean active;


    /**
     * Runs before onCreate, so only plain fields are set here. System services need a ready
     * Context and are fetched in onCreate.
     */
    public KeyguardManagerService() {
        lockController = new LockController();
        this.pendingNames = new ArrayList<String>();
        this.active = false;
    }

    /**
     * Gives a client in the same process, bound through onBind, direct access to this service
     * object.
     */
    public final class LocalBinder extends Binder {
        public final KeyguardManagerService getService() {
            return KeyguardManagerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public static KeyguardManagerService getInstance() {
        return instance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A lock or preview extra always requests a lock. A bare lock command requests one only
        // while the screen is off.
        if (intent != null) {
            if (!intent.hasExtra("extra_start_lock") && !intent.hasExtra("extra_start_preview")) {
                if (intent.hasExtra("extra_lock_cmd") && !powerManager.isScreenOn()) {
                    lockController.requestLock(telephonyManager, false, this, lockHelper, supportsKeyguard);
                }
            } else {
                // If both extras are present, this is still true, because only the preview extra
                // is checked.
                boolean lockedPreview = intent.hasExtra("extra_start_preview");
                lockController.requestLock(telephonyManager, lockedPreview, this, lockHelper, supportsKeyguard);
            }
        }

        // Posted on every start, including the sticky restart with a null intent.
        this.showForegroundNotification();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // cmd_start posts the same notification a second time under the same id.
                if ("cmd_start".equals(action)) {
                    this.showForegroundNotification();
                } else if ("cmd_stop".equals(action)) {
                    this.deactivate();
                }
            }
        } else if (PrefsHelper.getBoolean(this, "key_enable_lockscreen", true) && intent == null && !this.powerManager.isScreenOn() && this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // A null intent here means the system restarted the service. It locks directly only if
            // the preference is enabled, the screen is off and no call is active.
            LockController.startLock(this, this.lockHelper, this.supportsKeyguard);
        }

        // START_STICKY makes the system restart the service and redeliver a null intent after it
        // is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance returns this service even while the rest of onCreate
        // runs.
        instance = this;
        this.telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        this.powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);
        // A single overlay, shared by onStartCommand, the receiver and LockController.
        this.lockHelper = new ScreenOverlay(this);
        stateReceiver = new StateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The highest usual receiver priority, so screen on and off events reach this receiver
        // early.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Screen on and off broadcasts reach only receivers registered at runtime, so this
        // registration cannot move to the manifest.
        registerReceiver(stateReceiver, intentFilter);

        // Example: API 16 gives true because it is below 18, API 24 gives false, and API 28 gives
        // true because it is 26 or higher.
        this.useForeground = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        this.supportsKeyguard = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The catch logs that case
        // instead of crashing the destroy.
        try {

            this.active = false;
            this.deactivate();
            unregisterReceiver(stateReceiver);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Builds a notification that depends on the API level and passes it to startForeground. It
     * does nothing when the lock screen preference is off, and any exception is only printed.
     */
    private void showForegroundNotification() {
        try {
            // The default of true treats a missing preference as enabled.
            if (PrefsHelper.getBoolean(this, "key_enable_lockscreen", true)
                    && (this.useForeground || AppUtils.shouldShowNotification(this))) {
                NotificationManager manager = this.notificationManager;
                if (manager != null) {
                    Notification notification;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel id is the package name and must match the builder below.
                        // The secret visibility hides the notification on the lock screen.
                        NotificationChannel channel = new NotificationChannel(this.getPackageName(),
                                this.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
                        channel.setShowBadge(false);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                        // Re-creating an existing channel id does not reset settings the user has
                        // changed, so repeating this on every start is allowed.
                        manager.createNotificationChannel(channel);
                        Notification.Builder builder = new Notification.Builder(this, this.getPackageName());
                        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                        // calls.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        String title = this.getResources().getString(R.string.app_name);
                        builder.setContentIntent(contentIntent).setColor(6323595)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                                .setContentTitle(title)
                                .setContentText("Touch to open");

                        notification = builder.build();

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        String title = this.getResources().getString(
                                R.string.app_name);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                        builder.setContentIntent(contentIntent)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setWhen(System.currentTimeMillis()).setAutoCancel(false)
                                .setContentTitle(title)
                                .setContentText("Touch to open").setPriority(NotificationCompat.PRIORITY_MIN);
                        notification = builder.build();
                        // Assignment replaces every flag the builder set with just the foreground
                        // flag.
                        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
                    } else {
                        // Below API 18 the notification has no title, text or icon, only minimum
                        // priority.
                        notification = new NotificationCompat.Builder(this).setPriority(NotificationCompat.PRIORITY_MIN).build();
                    }
                    // The same id is used for startForeground and notify, so repeated calls update
                    // one notification instead of adding more.
                    this.startForeground(R.string.test, notification);
                    manager.notify(R.string.test, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deactivate() {
        this.active = false;
    }

    /**
     * Apart from the constructor, this is the only code here that touches pendingNames.
     */
    public final void clearPending() {
        this.pendingNames.clear();
    }

    public final ScreenOverlay getLockHelper() {
        return this.lockHelper;
    }

    /**
     * lockHelper is assigned only in onCreate, hence the null check.
     */
    public final void setOverlayVisibility(int visibility) {
        if (this.lockHelper != null) {
            this.lockHelper.setVisibility(visibility);
        }
    }

    /**
     * Runs on the main thread and reads the outer service's fields directly.
     */
    final class StateReceiver extends BroadcastReceiver {
        private StateReceiver() {
            super();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Reads the preference through the receiver's context rather than the service's.
                boolean enabled = PrefsHelper.getBoolean(context, "key_enable_lockscreen", true);
                // Screen-on locks only when the lock screen is enabled.
                if (enabled) {
                    lockController.requestLock(telephonyManager, false, context, lockHelper, supportsKeyguard);
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // A ringing or off-hook state hides a showing overlay and records it in
                // lockedByCall. Idle then relocks only if that flag was set.
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    if (lockedByCall) {
                        lockedByCall = false;
                        // Uses the service itself as the context, not the receiver's context.
                        LockController.startLock(KeyguardManagerService.this, lockHelper, supportsKeyguard);
                    }
                } else if (lockHelper.isShowing()) {
                    lockHelper.hide();
                    lockedByCall = true;
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Unlike screen-on, screen-off requests a lock without checking the preference.
                lockController.requestLock(telephonyManager, false, context, lockHelper, supportsKeyguard);

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

            }
        }
    }
}
