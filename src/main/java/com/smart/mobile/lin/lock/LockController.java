package com.smart.mobile.lin.lock;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.overlay.ScreenOverlay;

/**
 * Decides when the service shows the lock screen overlay.
 */
public final class LockController {

    /**
     * A preview always locks; otherwise only while the lock screen is enabled, and the lock
     * waits until no call is in progress.
     */
    public void requestLock(TelephonyManager telephonyManager, boolean preview, Context context, ScreenOverlay overlay, boolean keyguard) {
        // The lock screen counts as enabled when the key has never been set.
        if (preview || (PrefsHelper.getBoolean(context, "key_enable_lockscreen", true)
                && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
            startLock(context, overlay, keyguard);
        }
    }

    /**
     * From API 23 (keyguard true) the overlay window needs the draw-over permission, so it is
     * shown only once that is granted.
     */
    public static void startLock(Context context, ScreenOverlay overlay, boolean keyguard) {
        // Settings.canDrawOverlays exists only from API 23, so keyguard must be false below it.
        if (keyguard && !Settings.canDrawOverlays(context)) {
            return;
        }
        overlay.show(context);
    }
}
