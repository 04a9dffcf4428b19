package com.smart.mobile.lin.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reports the battery status and charge level from the system's battery broadcast while
 * registered.
 */
public class BatteryMonitor {

	public interface BatteryListener {
		/**
		 * status is a BatteryManager.BATTERY_STATUS_* value; level is the charge in percent.
		 */
		void onBatteryChanged(int status, int level);
	}

	private BatteryListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// A missing level reads as 0.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// For example, level 57 on a scale of 100 gives 57.
			int percent = scale > 0 ? level * 100 / scale : level;
			if (listener != null) {
				listener.onBatteryChanged(status, percent);
			}
		}
	};

	public void setListener(BatteryListener listener) {
		this.listener = listener;
	}

	/**
	 * The battery broadcast is sticky, so the current state arrives right after registering.
	 */
	public void register(Context context) {
		// Each register needs a matching unregister.
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregister(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
	}
}
