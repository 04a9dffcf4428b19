package com.smart.mobile.lin.notification;

/**
 * Receives each notification that NotificationService hands on.
 */
public interface NotificationListener {
	/**
	 * Called for each new or reposted notification. Removals never arrive.
	 */
	void onNotificationReceived(NotificationItem item);
}
