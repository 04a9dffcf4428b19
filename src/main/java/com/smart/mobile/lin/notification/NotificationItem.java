package com.smart.mobile.lin.notification;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One posted notification as the lock screen lists it. key is the posting app's package joined
 * with the notification's id, so each notification has its own entry that a later post of it
 * updates; id is the notification's id.
 */
public class NotificationItem {
	public String key;
	/**
	 * id alone can repeat across apps. key is what tells entries apart.
	 */
	public int id;
	public String title;
	public String text;
	public String time;
	public Drawable icon;
	public PendingIntent intent;
}
