/*
 * Plain data holder tying a device sn to a notification id and count.
 */
package com.ixnezo.clib;

/**
 * Notification id and count of one device.
 */
public class NotificationDevGroup {
	public int count;
	public long dev_sn;
	public int notifyId;
}
