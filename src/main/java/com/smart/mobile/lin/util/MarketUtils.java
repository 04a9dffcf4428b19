package com.smart.mobile.lin.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Rate, share and "more apps" actions, each handed to the app store app (or, for share, to the
 * app the user picks). Without a store app the action is dropped.
 */
public final class MarketUtils {
    /** The developer name the store search lists this app's siblings under. */
    private static final String DEVELOPER = "Smart Mobile";

    /**
     * Nothing to prepare: each action uses the context it is given.
     */
    public static void init(Context context) {
    }

    public static void rate(Context context) {
        // The market: scheme needs a store app. Without one, start logs and drops the action.
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }

    /**
     * Shares the app's store page as plain text, with the app's name as subject.
     */
    public static void share(Context context) {
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName.toString());
        // The text carries the web store link, so it works where the receiver has no store app.
        intent.putExtra(Intent.EXTRA_TEXT, appName + ": https://play.google.com/store/apps/details?id="
                + context.getPackageName());
        // The send intent is wrapped in a chooser and can be read back from its EXTRA_INTENT.
        start(context, Intent.createChooser(intent, appName));
    }

    public static void openRecommended(Context context) {
        // The same store search as openDeveloperApps.
        openDeveloperApps(context);
    }

    public static void openDeveloperApps(Context context) {
        // Uri.encode turns "pub:Smart Mobile" into "pub%3ASmart%20Mobile", as the store test
        // expects.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode("pub:" + DEVELOPER))));
    }

    private static void start(Context context, Intent intent) {
        // Outside an activity there is no task to start the store in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing is shown to the user when no app takes the intent.
            e.printStackTrace();
        }
    }
}
