package com.smart.mobile.controlcenterlib.slideup;

import android.os.Build;

/**
 * Facts about the running device.
 */
public class DeviceInfo {

	/** API level of the running system. */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
