/*
 * Builds a settings screen from preference XML and routes every page change through a shared
 * interstitial ad held in AppUtils. Subclasses must set the preference resource, ad flag and back
 * target before super.onCreate, because onCreate reads them once. Home, back and subclass requests
 * all go to navigateTo, which stores the target in pendingTarget. If the ad is showing, the switch
 * waits for onClosed, the ad's close callback, which then calls the subclass's openTarget.
 * Otherwise openTarget runs at once.
 */
package com.smart.mobile.lin.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;

import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;
import com.smart.mobile.lin.util.InterstitialManager;

public abstract class BaseSettingActivity extends PreferenceActivity implements InterstitialManager.AdCloseListener {
    /**
     * Runs the delayed ad hide and the delayed activity launch on the main thread; onDestroy
     * removes the pending hide.
     */
    private Handler handler = new Handler();

    private View waitingView, settingView;
    private boolean adEnabled = false;
    private boolean homeUpEnabled = true;
    /**
     * -1 means no preference XML, and onCreate then skips addPreferencesFromResource.
     */
    private int preferencesResId = -1;
    /**
     * backTarget null leaves back and home with their default behaviour; pendingTarget keeps the
     * requested page until onClosed can open it.
     */
    private String title, backTarget, pendingTarget;
    /**
     * Set in onCreate from AppUtils.isOutsideRegion; true makes navigateTo show the waiting view
     * for 1500 ms before hiding the ad.
     */
    private boolean delaySwitch;

    /**
     * Hides the interstitial and swaps the waiting message back for the settings view; navigateTo
     * runs it either directly or after the delay.
     */
    private Runnable hideWaitingRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.interstitial.hide();
            waitingView.setVisibility(View.INVISIBLE);
            settingView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_set);
        if (preferencesResId != -1)
            addPreferencesFromResource(preferencesResId);
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(homeUpEnabled);
        delaySwitch = AppUtils.isOutsideRegion(this);
        waitingView = findViewById(R.id.waiting_msg);
        settingView = findViewById(R.id.setting_view);
        // This activity receives the close event; onResume takes it back from a screen opened
        // over this one, and onDestroy clears it only while it is still this activity's, so it is
        // not kept after teardown.
        AppUtils.interstitial.setCallback(this);
        // Only online; the ad flag picks loadAd or retryLoad, both with the same ad unit and the
        // application context so the ad does not hold this activity.
        if (AppUtils.isOnline(this)) {
            if (adEnabled) {
                AppUtils.interstitial.loadAd(getApplicationContext(),
                        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            } else {
                AppUtils.interstitial.retryLoad(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The item still goes on to super, so its default handling runs after navigateTo.
                if (backTarget != null)
                    navigateTo(backTarget);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public final void setPreferencesResource(int id) {
        preferencesResId = id;
    }

    public final void disableHomeUp(boolean disable) {
        homeUpEnabled = false;
    }

    public final void setBaseTitle(String title) {
        this.title = title;
        setTitle(this.title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.interstitial.setCallback(this);
        if (title != null)
            setTitle(title);
    }

    /**
     * Waits 100 ms before calling AppUtils.launchActivity, giving the current frame time to
     * finish.
     */
    public final void openActivityDelayed(final Class<?> activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.launchActivity(BaseSettingActivity.this, activity, true);
            }
        }, 100);
    }

    @Override
    public void onBackPressed() {
        if (backTarget != null)
            navigateTo(backTarget);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (AppUtils.interstitial.getCallback() == this)
            AppUtils.interstitial.setCallback(null);
        // Drops a pending hide so it cannot touch this activity's views after teardown.
        handler.removeCallbacks(hideWaitingRunnable);
        super.onDestroy();
    }

    @Override
    public final void onClosed() {
        if (pendingTarget != null)
            openTarget(pendingTarget);
    }

    public final void enableAds(boolean enabled) {
        // Only before onCreate does it change which load call is made.
        this.adEnabled = enabled;
    }

    public abstract void openTarget(String target);

    public final void navigateTo(String target) {
        this.pendingTarget = target;
        if (AppUtils.interstitial.isShowing()) {
            if (delaySwitch) {
                // While waiting, the title already shows the target name.
                setTitle(pendingTarget);
                settingView.setVisibility(View.INVISIBLE);
                waitingView.setVisibility(View.VISIBLE);
                // Removing before posting keeps at most one hide queued; a repeated request
                // restarts the 1500 ms wait.
                handler.removeCallbacks(hideWaitingRunnable);
                handler.postDelayed(hideWaitingRunnable, 1500);
            } else {
                hideWaitingRunnable.run();
            }
        } else {
            // With no ad on screen there is nothing to wait for.
            openTarget(target);
        }
    }

    public final void setBackTarget(String target) {
        this.backTarget = target;
    }
}
