package com.smart.mobile.lin.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the system screen where the user grants this app notification access.
 */
public final class NotificationAccess {

	public static void openSettings(Context context) {
		// This is the system list of all notification listeners. The user picks this app there.
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
		// Outside an activity there is no task to start the settings screen in.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
