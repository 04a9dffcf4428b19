package com.smart.mobile.lin.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.smart.mobile.lin.activity.MainActivity;
import com.smart.mobile.lin.pattern.locker.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerAppWidgetProviderTest {

    /** onUpdate puts the widget layout on every widget; a click opens MainActivity. */
    @Test
    public void everyWidgetOpensSettings() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Created on a placeholder layout, so what the views show is what onUpdate set.
        int[] ids = widgets.createWidgets(LockerAppWidgetProvider.class, android.R.layout.simple_list_item_1, 2);
        // Two widgets are made so the loop checks that each one, not only the first, opens
        // MainActivity when clicked.
        for (int id : ids) {
            widgets.getViewFor(id).findViewById(R.id.widget_id).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click's start. With none, it returns null and the next line fails.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
