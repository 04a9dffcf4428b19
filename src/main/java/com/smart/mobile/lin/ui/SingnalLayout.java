/*
 * Status row showing signal strength, operator name, Wi-Fi state and battery level with a charging
 * mark. The battery and signal monitors are created in the constructor, given this view as
 * listener on attach, and stopped on detach. The listener callbacks do no view work themselves:
 * each posts a message to eventHandler, which updates the views. Message 100 carries battery
 * status and level in arg1 and arg2, and 101 carries the SignalStrength. Queued messages of the
 * same kind are removed first, so only the latest reading is applied.
 */
package com.smart.mobile.lin.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.common.core.util.data.prefs.store.PrefsHelper;
import com.smart.mobile.lin.monitor.BatteryMonitor;
import com.smart.mobile.lin.monitor.SignalMonitor;
import com.smart.mobile.lin.pattern.locker.pro.R;
import com.smart.mobile.lin.util.AppUtils;

public class SingnalLayout extends RelativeLayout implements BatteryMonitor.BatteryListener,
		SignalMonitor.SignalListener {

	private TextView batteryValueView;
	/**
	 * Indexed by signal level 0 to 4, the range SignalStrength.getLevel returns.
	 */
	private static final int[] signalIcons = { R.drawable.phone_signal1,
			R.drawable.phone_signal2, R.drawable.phone_signal3,
			R.drawable.phone_signal4, R.drawable.phone_signal5 };

	private TextView operatorNameView;
	private BatteryLayout batteryLayout;
	private BatteryMonitor batteryMonitor;
	private SignalMonitor signalMonitor;
	private ImageView phoneStatusIcon;
	private Context appContext;
	private ImageView batteryCharge;
	private boolean charging;
	private ImageView wifiStatusIcon;
	private boolean newApi;

	public SingnalLayout(Context context) {
		super(context);
		initMonitors(context);
	}

	public SingnalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMonitors(context);
	}

	private void initMonitors(Context context) {
		appContext = context;
		batteryMonitor = new BatteryMonitor();
		signalMonitor = new SignalMonitor();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		batteryLayout = (BatteryLayout) findViewById(R.id.battery_layout);
		batteryCharge = (ImageView) findViewById(R.id.battery_charge);
		// charging is only ever set true, here, so the battery layout is visible and the charge
		// icon follows the battery status alone.
		charging = true;
		batteryLayout.setVisibility(charging ? View.VISIBLE : View.GONE);
		batteryValueView = (TextView) findViewById(R.id.battery_value);
		batteryLayout.setImageResource(R.drawable.battery);
		wifiStatusIcon = (ImageView) findViewById(R.id.wifi_status);
		// Wi-Fi state is read once at inflation; this class only makes the icon visible here.
		if (wifiStatusIcon != null && AppUtils.isWifiConnected(appContext))
			wifiStatusIcon.setVisibility(View.VISIBLE);
		phoneStatusIcon = (ImageView) findViewById(R.id.phone_status);
		operatorNameView = (TextView) findViewById(R.id.operator_name);
		newApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		int textColor = PrefsHelper.getInt(appContext,
				"key_text_color", Color.WHITE);
		batteryValueView.setTextColor(textColor);
		operatorNameView.setTextColor(textColor);
		Typeface font = AppUtils.getLightTypeface(appContext);
		batteryValueView.setTypeface(font);
		operatorNameView.setTypeface(font);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (signalMonitor != null) {
			signalMonitor.setListener(this);
			signalMonitor.startListening(appContext);
		}
		if (batteryMonitor != null) {
			batteryMonitor.setListener(this);
			batteryMonitor.register(appContext);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (batteryMonitor != null)
				batteryMonitor.unregister(appContext);
			if (signalMonitor != null)
				signalMonitor.stopListening();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onBatteryChanged(int status, int level) {
		// Dropping queued battery messages first means a burst of updates leaves only the newest
		// one to handle.
		eventHandler.removeMessages(100);
		eventHandler.obtainMessage(100, status, level).sendToTarget();
	}

	@Override
	public final void onSignalStrengthChanged(SignalStrength signal) {
		if (signal != null) {
			eventHandler.removeMessages(101);
			eventHandler.obtainMessage(101, signal).sendToTarget();
		}
	}

	private Handler eventHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				SignalStrength signal = (SignalStrength) msg.obj;
				// Below API 23 SignalStrength has no level, so the icon shows full.
				int level = 4;
				if (newApi) {
					// Both checks must pass, so on API 14 to 22 the level stays 4 and the last
					// icon is used.
					if (signal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						level = signal.getLevel();
					}
				}
				phoneStatusIcon.setImageResource(signalIcons[level]);
				try {
					String name = signalMonitor.getOperatorName();
					// A null or empty operator name hides both the name and the signal icon;
					// INVISIBLE keeps their space in the layout.
					if (name == null || name.equals("")) {
						operatorNameView.setVisibility(View.INVISIBLE);
						phoneStatusIcon.setVisibility(View.INVISIBLE);
					} else {
						operatorNameView.setText(name);
						operatorNameView.setVisibility(View.VISIBLE);
						phoneStatusIcon.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 100:
				int state = msg.arg1;
				int value = msg.arg2;
				// The charge icon shows only while the status is charging; any other status hides
				// it. Example: charging at level 57 shows "57%" with the icon.
				if (state == BatteryManager.BATTERY_STATUS_CHARGING) {
					if (charging)
						batteryCharge.setVisibility(View.VISIBLE);
				} else
					batteryCharge.setVisibility(View.GONE);
				batteryValueView.setText(value + "%");
				// The layout receives the level and whether charging is active.
				batteryLayout.setLevel(value,
						state == BatteryManager.BATTERY_STATUS_CHARGING);
				break;
			}
		}
	};
}
