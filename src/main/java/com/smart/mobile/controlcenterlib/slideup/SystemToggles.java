package com.smart.mobile.controlcenterlib.slideup;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches the system settings behind the control center toggles.
 */
public class SystemToggles {

	public static boolean isWifiEnabled(Context context) {
		return getWifiManager(context).isWifiEnabled();
	}

	public static void setWifiEnabled(Context context, boolean enabled) {
		getWifiManager(context).setWifiEnabled(enabled);
	}

	/** False on a device without Bluetooth. */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no adapter and reads as off.
		return adapter != null && adapter.isEnabled();
	}

	public static void setBluetoothEnabled(boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (enabled) {
			// enable() and disable() only start the change. isBluetoothEnabled may still report
			// the old state right after.
			adapter.enable();
		} else {
			adapter.disable();
		}
	}

	public static boolean isAutoRotateEnabled(Context context) {
		// A missing setting reads as 0, which is off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * Needs the WRITE_SETTINGS grant; without it the system refuses and the setting stays as it
	 * was.
	 */
	public static void setAutoRotate(Context context, boolean enabled) {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
					enabled ? 1 : 0);
		} catch (SecurityException e) {
			// A refusal is only logged. Callers get no signal that the setting did not change.
			e.printStackTrace();
		}
	}

	/** Muted means any ringer mode other than normal, so vibrate counts as muted. */
	public static boolean isMuted(Context context) {
		return getRingerMode(context) != AudioManager.RINGER_MODE_NORMAL;
	}

	/** 0 silent, 1 vibrate, 2 normal (the AudioManager.RINGER_MODE_* values). */
	public static int getRingerMode(Context context) {
		return getAudioManager(context).getRingerMode();
	}

	public static void setRingerMode(Context context, int mode) {
		// mode takes the same values that getRingerMode returns.
		getAudioManager(context).setRingerMode(mode);
	}

	/** The ringer is locked when the device uses a fixed volume. */
	public static boolean isRingerModeLocked(Context context) {
		return getAudioManager(context).isVolumeFixed();
	}

	/** Screen brightness on the 0-255 system scale, or 128 when it cannot be read. */
	public static int getBrightness(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			// 128 is about the middle of the 0-255 scale.
			return 128;
		}
	}

	private static WifiManager getWifiManager(Context context) {
		// The application context is used, so the manager holds no activity.
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
}
