/*
 * Robolectric tests for the status views of the lock screen preview: clock and date, battery,
 * operator and signal, slide text and the track name. Each test shows a preview, then feeds in the
 * system inputs these views listen to (broadcasts, a sticky battery state, shadowed telephony
 * values and preferences) and reads back text, visibility or the drawable resource shown. Updates
 * that come from broadcasts are checked only after idle has run the main looper.
 */
package com.smart.mobile.lin.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.mobile.lin.LockScreens;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Clock, status row, slide text and track name on the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task already due, which is when sent broadcasts reach their
     * receivers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String date(long millis) {
        // The expected date is the weekday and the date, formatted separately by DateUtils and
        // joined by a comma with no space.
        return DateUtils.formatDateTime(app, millis, DateUtils.FORMAT_SHOW_WEEKDAY) + ","
                + DateUtils.formatDateTime(app, millis, DateUtils.FORMAT_SHOW_DATE);
    }

    /** The clock reads the real time: accept the minute before or after the view was set. */
    private static void assertTime(String pattern, long before, View root) {
        String shown = text(root, R.id.clock_time);
        // If the text differs from the current time's formatting, the minute rolled over after the
        // view was set, so the text must match the time captured before.
        if (!shown.equals(DateFormat.format(pattern, System.currentTimeMillis()).toString()))
            assertEquals(DateFormat.format(pattern, before).toString(), shown);
    }

    @Test
    public void clockShows24hOr12hTimeAndDateAndFollowsTimeTick() {
        // A zone where it is now 15:xx, so the 24 h and 12 h forms differ.
        TimeZone zone = TimeZone.getDefault();
        long before = System.currentTimeMillis();
        // Epoch milliseconds count from UTC, so millis / 3600000 % 24 is the current UTC hour.
        int hourUtc = (int) (before / 3600000 % 24);
        // The offset (15 - hour + 36) % 24 - 12 lies in -12..+11, and the +36 keeps the left side
        // positive before %; at 10 UTC it is 41 % 24 - 12 = +5, giving GMT+05:00 and a local
        // 15:xx, and at 20 UTC it gives GMT-05:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (15 - hourUtc + 36) % 24 - 12)));
        try {
            View root = LockScreens.rootView(LockScreens.showPreview());
            assertTime("kk:mm", before, root);
            assertEquals(date(before), text(root, R.id.display_date));
            // In the default 24-hour form the AM/PM label is hidden.
            assertEquals(View.GONE, root.findViewById(R.id.clock_am).getVisibility());

            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_24_hours_format", false).commit();
            before = System.currentTimeMillis();
            // The 12-hour preference is checked after a TIME_TICK broadcast, after which the clock
            // must read h:mm.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle();
            assertTime("h:mm", before, root);
            assertEquals(View.VISIBLE, root.findViewById(R.id.clock_am).getVisibility());
            // Index 1 of getAmPmStrings is the PM label, which is expected because the chosen zone
            // puts the time at 15:xx.
            assertEquals(new DateFormatSymbols().getAmPmStrings()[1], text(root, R.id.clock_am));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Intent battery(int level, int status) {
        // A scale of 100 makes the level a percentage directly, so level 57 must read as 57%.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static SignalStrength gsm(int rssi) {
        // Builds a signal strength holding a single GSM cell entry with the given RSSI in dBm.
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build();
    }

    private static int signalIcon(View root) {
        // Returns the resource id that the signal icon's current drawable was created from, so
        // icons can be compared by id.
        return shadowOf(((ImageView) root.findViewById(R.id.phone_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusRowShowsBatteryAndOperator() {
        // Sent sticky before the preview exists, so the battery receiver gets the current state as
        // soon as it registers.
        app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        View root = LockScreens.rootView(LockScreens.showPreview());
        assertEquals("57%", text(root, R.id.battery_value));
        assertEquals(View.GONE, root.findViewById(R.id.battery_charge).getVisibility());

        // A later plain broadcast must update the value and, because the status is charging, show
        // the charge icon.
        app.sendBroadcast(battery(58, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals("58%", text(root, R.id.battery_value));
        assertEquals(View.VISIBLE, root.findViewById(R.id.battery_charge).getVisibility());

        telephony.setNetworkOperatorName("Carrier");
        telephony.setSignalStrength(gsm(-105));
        idle();
        assertEquals("Carrier", text(root, R.id.operator_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.operator_name).getVisibility());
        // An RSSI of -105 must show phone_signal2, and -60 must show phone_signal5.
        assertEquals(R.drawable.phone_signal2, signalIcon(root));
        telephony.setSignalStrength(gsm(-60));
        idle();
        assertEquals(R.drawable.phone_signal5, signalIcon(root));
        telephony.setNetworkOperatorName("");
        telephony.setSignalStrength(new SignalStrength());
        idle();
        // With no operator name and an empty signal strength, the name must be INVISIBLE, which
        // hides it but keeps its space in the layout.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.operator_name).getVisibility());
    }

    @Test
    public void slideTextAndPlayerTrackName() {
        View root = LockScreens.rootView(LockScreens.showPreview());
        assertEquals("> " + app.getString(R.string.slide_to_unlock), text(root, R.id.libView));
        // The track extra of the metachanged broadcast must become the music name.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Blue Train"));
        idle();
        assertEquals("Blue Train", text(root, R.id.music_name));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_your_text", "Hi Ann").commit();
        root = LockScreens.rootView(LockScreens.showPreview());
        // The custom text is checked on a new preview, where it replaces the default string after
        // the same "> " prefix.
        assertEquals("> Hi Ann", text(root, R.id.libView));
        // Cut two characters a pass, an odd-length text that fits nowhere ends empty.
        assertEquals("", AppUtils.truncateText(new Paint(), "abc", 0));
    }
}
