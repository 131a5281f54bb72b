/*
 * Turns each alarm event into a system notification for the device behind the handle, one
 * notification per serial number. A per-serial counter grows with each alarm and appears in the
 * text until clearNotiCount or clearNotification resets it. Tapping or swiping away the
 * notification sends a broadcast carrying the serial. The tap broadcast also carries the bundle
 * needed to open the device's history page.
 */
package com.galmevo.airplug.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.HashMap;

/**
 * Push done on the phone itself, for phones without Xiaomi push or devices not registered with
 * it: an alarm event becomes a notification per device that counts the alarms since it was last
 * opened; a tap or a swipe-away comes back to CommPushManager as a local broadcast.
 */
public class LocalPush extends Push {

	private final Context context;
	/**
	 * Alarms per device serial since its count was last reset; a missing entry means none, so the
	 * next alarm shows (1).
	 */
	private final HashMap<Long, Integer> notiCount = new HashMap<Long, Integer>();

	public LocalPush(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void register(Context context) {
	}

	@Override
	public void unregister(Context context) {
	}

	/** The device's alarms have been seen: its count restarts. */
	public void clearNotiCount(long sn) {
		notiCount.remove(sn);
	}

	/**
	 * Shows the alarm notification of the device behind handle.
	 */
	public void fitlerPushEvent(int event, int handle) {
		DevInfo dev = MyUtils.getDevByUnkownTypeHandle(handle, Config.getInstance(context).getAirPlugIsPhoneUser());
		if (dev == null) {
			return;
		}
		Integer count = notiCount.get(dev.sn);
		count = count == null ? 1 : count + 1;
		notiCount.put(dev.sn, count);

		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("dev_type", dev.sub_type);
		bundle.putInt("ext_type", dev.ext_type);
		bundle.putBoolean("is_show_history", true);
		bundle.putBoolean("isShowTitle", true);
		// The serial cast to int serves as both the notification id and the request code. A new
		// alarm of the same device therefore replaces its notification, and FLAG_UPDATE_CURRENT
		// swaps in the new extras instead of keeping the old ones.
		int id = (int) dev.sn;
		Intent click = new Intent(PUSH_CLICK_ACTION_LOC);
		click.putExtra(PUSH_SN, dev.sn);
		click.putExtra(PUSH_BUNDLE, bundle);
		Intent delete = new Intent(PUSH_DELETED_ACTION);
		delete.putExtra(PUSH_SN, dev.sn);

		String title = context.getString(R.string.rf_alarm);
		String text = WuDev.getWuDevName(dev) + " (" + count + ")";
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(title).setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setDeleteIntent(PendingIntent.getBroadcast(context, id, delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/**
	 * Cancels every notification the app has posted, not only the alarms, and forgets all counts
	 * so each device starts again at 1.
	 */
	@Override
	public void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		notiCount.clear();
	}
}
