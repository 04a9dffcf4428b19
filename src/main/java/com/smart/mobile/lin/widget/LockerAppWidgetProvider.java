/*
 * Provides a home-screen widget whose only action is opening MainActivity on tap. On each update,
 * every listed widget instance gets a layout whose widget_id view fires a PendingIntent for that
 * activity. The delete, enable and disable callbacks only log.
 */
package com.smart.mobile.lin.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.pattern.locker.pro.R;

/**
 * 应用widget
 */
public class LockerAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("LockerAppWidgetProvider", "onUpdate");
        // Each id gets its own RemoteViews and update call; an empty array updates nothing.
        for (int appWidgetId : appWidgetIds) {
            Log.d("LockerAppWidgetProvider", "updateAppWidget appWidgetId=" + appWidgetId);
            // Create an Intent to launch MainActivity
            Intent intent = new Intent(context, MainActivity.class);
            // With request code 0 and equal intents, every instance maps to the same
            // PendingIntent, so all widgets launch the same activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            // Get the layout for the App Widget and attach an on-click listener
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setOnClickPendingIntent(R.id.widget_id, pendingIntent);
            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("LockerAppWidgetProvider", "onDeleted");
    }

    public void onEnabled(Context context) {
        Log.d("LockerAppWidgetProvider", "onEnabled");
    }

    public void onDisabled(Context context) {
        Log.d("LockerAppWidgetProvider", "onDisabled");
    }
}
