package com.smart.mobile.lin.util;

import android.content.Context;

/**
 * A stand-in for the interstitial ad service, which is not rebuilt: it never shows an ad. Loading
 * does nothing, isShowing is always false, and hide only tells the callback the ad has closed.
 */
public class InterstitialManager {

    public interface AdCloseListener {
        void onClosed();
    }

    private AdCloseListener callback;

    public InterstitialManager() {
    }

    public void setCallback(AdCloseListener callback) {
        this.callback = callback;
    }

    public AdCloseListener getCallback() {
        return callback;
    }

    /** No ad is loaded. */
    public void loadAd(Context context, String adUnitId) {
    }

    /** No ad is loaded. */
    public void retryLoad(Context context, String adUnitId) {
    }

    public boolean isShowing() {
        return false;
    }

    public void hide() {
        if (callback != null) {
            callback.onClosed();
        }
    }
}
