package com.smart.mobile.lin.wrap;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.library.common.core.util.data.prefs.store.PrefsHelper;

/**
 * Stand-in for the app's protected wrapper, which hides its values and holds the activation
 * check. It reveals nothing: the activation check always refuses, the hidden strings are empty,
 * and the overlay window gets plain working values.
 */
public final class Wrap {

    public Wrap() {
    }

    /**
     * Always refuses (0), so the settings screen still closes as the activation check says.
     */
    public int getActivation(Context context) {
        return 0;
    }

    public static String getMobile() {
        return "";
    }

    public String getCheck(Context context) {
        return "";
    }

    public int getParams(Context context) {
        return PixelFormat.TRANSLUCENT;
    }

    public int getWinP(Context context) {
        return android.R.style.Animation_Dialog;
    }

    /**
     * Shown over the keyguard; full screen only when the stored status bar choice is
     * "Hide status bar" (1).
     */
    public int getAboveIceFull(Context context) {
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (PrefsHelper.getInt(context, "key_status_bar_settings", 0) == 1) {
            flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        return flags;
    }
}
