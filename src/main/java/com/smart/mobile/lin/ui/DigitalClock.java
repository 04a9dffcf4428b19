/*
 * Shows the current time, an AM/PM label and the date, and keeps them current while the view is
 * attached to a window. onFinishInflate looks up and styles the child views and must come first,
 * because every later update writes to those views and to the AM/PM helper. Once attached, time
 * broadcasts post a tick to the main-thread handler, and a settings observer reapplies the
 * 12/24-hour choice; both are removed on detach. Every time update resets the shared Calendar to
 * now before formatting.
 */
package com.smart.mobile.lin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {

	private Calendar calendar;
	private TextView timeView;
	private TextView dateView;

	private AmPmIndicator amPmIndicator;

	private Context context;

	private String timeFormat;
	private ContentObserver settingsObserver;
	private final Handler handler = new Handler();
	private Runnable tickRunnable = new Runnable() {
		public final void run() {
			DigitalClock.this.updateTime();
			DigitalClock.this.updateDate();
		}
	};

	public DigitalClock(Context context) {
		this(context, null);
		this.context = context;
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Wraps the AM/PM label and caches the locale's two marker strings, with index 0 as AM and
	 * index 1 as PM.
	 */
	static final class AmPmIndicator {
		private String amString;
		private String pmString;
		private TextView label;

		AmPmIndicator(View view, Typeface font, int textColor) {
			label = (TextView) view.findViewById(R.id.clock_am);
			if (font != null)
				label.setTypeface(font);
			label.setTextColor(textColor);
			String[] ampm = (new DateFormatSymbols()).getAmPmStrings();
			amString = ampm[0];
			pmString = ampm[1];
		}

		final void setVisible(boolean visible) {
			label.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		final void setAmPm(boolean amPm) {
			label.setText(amPm ? amString : pmString);
		}

		/**
		 * Called on every time update, so a locale change reaches the label without rebuilding the
		 * view.
		 */
		final void reloadAmPmStrings() {
			String[] ampm = (new DateFormatSymbols()).getAmPmStrings();
			amString = ampm[0];
			pmString = ampm[1];
		}
	}

	private void updateDate() {
		dateView.setText(AppUtils.formatDateTime(calendar, context));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.clock_time);
		dateView = (TextView) findViewById(R.id.display_date);
		Typeface font = AppUtils.getLightTypeface(context);
		timeView.setTypeface(font);
		dateView.setTypeface(font);
		int textColor = AppUtils.getTextColor(context);
		timeView.setTextColor(textColor);
		dateView.setTextColor(textColor);
		amPmIndicator = new AmPmIndicator(this, font, textColor);
		calendar = Calendar.getInstance();
		// updateFormat touches amPmIndicator, so it has to follow that construction.
		updateFormat();
		updateDate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);

		// Stays registered with the context until onDetachedFromWindow removes it.
		context.registerReceiver(timeReceiver, filter);

		settingsObserver = new SettingsObserver();
		// Passing true also reports changes under any child URI of the system settings table.
		context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, settingsObserver);

		// Shows the current time and date at once instead of waiting up to a minute for the next
		// tick.
		updateTime();
		updateDate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A failure from unregistering is printed instead of thrown, so detaching the view does
		// not throw.
		try {
			context.unregisterReceiver(timeReceiver);
			context.getContentResolver().unregisterContentObserver(
					settingsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				// A fresh instance picks up the new default time zone, which the old Calendar
				// would not.
				calendar = Calendar.getInstance();
			} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			}
			// Every handled action, including the once-a-minute ACTION_TIME_TICK, ends by
			// refreshing time and date on the handler's thread.
			handler.post(tickRunnable);
		}
	};

	final class SettingsObserver extends ContentObserver {
		public SettingsObserver() {
			super(new Handler());
		}

		@Override public final void onChange(boolean selfChange) {
			updateFormat();
			updateTime();
		}
	}

	public final void updateTime() {
		// Reset to now on every call, since the same Calendar also feeds updateDate.
		calendar.setTimeInMillis(System.currentTimeMillis());
		updateFormat();
		amPmIndicator.reloadAmPmStrings();
		// Example: in 12-hour mode at 14:05 the pattern h:mm gives 2:05, and AM_PM is PM, so the
		// label shows the PM string; in 24-hour mode updateFormat has hidden the label.
		CharSequence text = DateFormat.format(timeFormat, calendar);
		timeView.setText(text);
		amPmIndicator.setAmPm(calendar.get(Calendar.AM_PM) == Calendar.AM);
	}

	private void updateFormat() {
		// The app preference decides and defaults to 24-hour; the AM/PM label is shown only in
		// 12-hour mode.
		boolean use24HrsFormat = PrefsHelper.getBoolean(context,
				"key_24_hours_format", true);
		String time = use24HrsFormat ? AppUtils.timePattern : "h:mm";
		amPmIndicator.setVisible(!use24HrsFormat);
		timeFormat = time;
	}
}
