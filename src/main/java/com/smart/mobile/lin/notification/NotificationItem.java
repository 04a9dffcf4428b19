package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One posted notification as the lock screen lists it. key is the posting app's package and id
 * the notification's id; together they name the entry that a later post of the same app updates.
 */
public class NotificationItem {
	public String key;
	public int id;
	public String title;
	public String text;
	public String time;
	public Drawable icon;
	public PendingIntent intent;
}
