/*
 * Adds a full-screen, portrait-locked window straight through WindowManager, filled with the
 * main_activity layout, and removes it again. show creates the container and content the first
 * time and again after each hide, then adds the window. On Android O and later it also starts
 * ScreenActivity as a new task kept out of recents. hide runs the dismiss callback once, then
 * detaches the window and drops both views. show, hide and the getters are synchronized on the
 * instance; setVisibility and setBrightness are not.
 */
package com.smart.mobile.lin.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.activity.ScreenActivity;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.ui.RootView;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.wrap.Wrap;

public final class ScreenOverlay {
    private WindowManager windowManager;
    private FrameLayout container;
    private WindowManager.LayoutParams layoutParams;

    private OverlayCallback callback;

    public interface OverlayCallback {
        void onDismissed();
    }

    private View contentView;
    /**
     * True while the container is attached; it stops a second addView and a removeView of a
     * detached window.
     */
    private boolean showing = false;
    private Wrap wrap = new Wrap();


    public ScreenOverlay(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // These parameters are reused by every show. Format, animations, flags and type are filled
        // in each time the content is rebuilt.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The comparison result is not used.
        Wrap.getMobile().equals(AppUtils.getAppSignature(context));
    }

    public synchronized void show(Context context) {
        // When already showing, show skips creation and only makes the views visible again.
        if (!showing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent screenIntent = new Intent(context, ScreenActivity.class);
            screenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                     Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
                     Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(screenIntent);
        }

            if (contentView == null) {
                container = new FrameLayout(context);
                contentView = View.inflate(context, R.layout.main_activity, null);

                // The comparison result is not used.
                Wrap.getMobile().equals(AppUtils.getAppSignature(context));

                layoutParams.format = wrap.getParams(context);

                // The default value 0 uses the window animation from wrap; any other value turns
                // window animations off.
                if (PrefsHelper.getInt(context, "key_unlock_anim", 0) == 0)
                    layoutParams.windowAnimations = wrap.getWinP(context);
                else
                    layoutParams.windowAnimations = 0 ;
                // If either call throws, the exception is logged and addView still runs with the
                // flags and type already set.
                try {
                    layoutParams.flags = AppUtils.getAboveIceValue(context, wrap);
                    layoutParams.type = AppUtils.getOverlayWindowType();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((RootView) contentView.findViewById(R.id.rootView)).setUnlockListener(this);

                container.addView(contentView);
            }
            windowManager.addView(container, layoutParams);
        }
        setVisibility(View.VISIBLE);
        showing = true;
    }

    public synchronized void hide() {
        try {

            // The callback is cleared after one call, so a repeated hide does not dismiss twice.
            // Its exceptions are logged so the window is still removed.
            if (callback != null) {
                callback.onDismissed();
                callback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only an attached container is removed. Hiding an overlay that is not showing just resets
        // the flag.
        if (windowManager != null && showing) {
            windowManager.removeView(container);
            contentView = null;
            container = null;
        }
        showing = false;
    }

    public synchronized boolean isShowing() {
        return showing;
    }

    public synchronized View getContentView() {
        return contentView;
    }

    public synchronized void setCallback(OverlayCallback callback) {
        this.callback = callback;
    }

    public synchronized void resetRoot() {
        if (contentView != null)
            ((RootView) contentView.findViewById(R.id.rootView)).showLockScreen();
    }

    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
        if (contentView != null) {
            contentView.setVisibility(visibility);

        }
    }

    public void setBrightness(int value) {
        try {
            // Maps 0 to 255 onto 0.0 to 1.0; for example 128 gives about 0.502. If the window is
            // not attached the update throws, and the error is logged.
            layoutParams.screenBrightness = (float) value / 255;
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
