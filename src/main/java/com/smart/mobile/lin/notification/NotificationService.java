package com.smart.mobile.lin.notification;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Notification listener that feeds the lock screen's notification list. The system runs it only
 * while the user has granted notification access, so the running instance (getInstance) also
 * tells whether access is on.
 */
public class NotificationService extends NotificationListenerService {

	/**
	 * Set only while the system runs the service and null otherwise.
	 */
	private static NotificationService instance;

	private NotificationListener listener;
	private boolean listening = false;

	public static NotificationService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set at creation, which can be before the system connects the listener. getInstance may
		// then return a service with no notifications yet.
		instance = this;
	}

	@Override
	public void onDestroy() {
		// Cleared before super, so nothing gets the instance during teardown.
		instance = null;
		super.onDestroy();
	}

	/**
	 * Turns delivery on; nothing reaches a listener before this is called.
	 */
	public void startListening() {
		listening = true;
	}

	/**
	 * A new listener first gets the notifications already showing, then each new one. Before the
	 * system has connected the service there are none to get (getActiveNotifications is null).
	 * null stops delivery.
	 */
	public void setListener(NotificationListener listener) {
		this.listener = listener;
		// Before startListening, a new listener gets no replay.
		if (listener != null && listening) {
			StatusBarNotification[] active = getActiveNotifications();
			if (active != null) {
				for (StatusBarNotification sbn : active) {
					// The replay goes through onNotificationPosted, so the same filter and
					// conversion apply.
					onNotificationPosted(sbn);
				}
			}
		}
	}

	/**
	 * This app's own notifications (the lock service's foreground notification) are not passed
	 * on, so they never show on its lock screen.
	 */
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// A local copy, so a setListener(null) after the check cannot null it before the call.
		NotificationListener listener = this.listener;
		if (listener == null || !listening || getPackageName().equals(sbn.getPackageName())) {
			return;
		}
		Notification notification = sbn.getNotification();
		Bundle extras = notification.extras;
		NotificationItem item = new NotificationItem();
		// Package "a.b" with id 7 gives "a.b|7". The tag is not included, so two notifications of
		// one app with the same id and different tags share a key.
		item.key = sbn.getPackageName() + "|" + sbn.getId();
		item.id = sbn.getId();
		item.title = toText(extras.getCharSequence(Notification.EXTRA_TITLE));
		item.text = toText(extras.getCharSequence(Notification.EXTRA_TEXT));
		// Formatted once at post time in the user's 12/24-hour setting. The string does not change
		// later.
		item.time = DateFormat.getTimeFormat(this).format(new Date(sbn.getPostTime()));
		try {
			item.icon = getPackageManager().getApplicationIcon(sbn.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found gives no icon instead of dropping the notification.
			item.icon = null;
		}
		// This is null for notifications that have no content intent.
		item.intent = notification.contentIntent;
		listener.onNotificationReceived(item);
	}

	/**
	 * The lock screen keeps what it has listed, so removals are not passed on. The override is
	 * still needed: before API 21 this method is abstract.
	 */
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	/**
	 * Plain strings, so that RootView's equals on the text compares only the characters.
	 */
	private static String toText(CharSequence value) {
		return value == null ? null : value.toString();
	}
}
