/*
 * Keeps at most one repeating alarm that starts serviceClass again. run cancels any alarm set
 * before, then schedules a new one whose first firing is one interval from now, and close cancels
 * it. Both methods are synchronized on the class and share restartIntent.
 */
package com.belsavan.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Watchdog that keeps a service alive: an alarm starts it again every interval seconds until
 * close.
 */
public class Daemon {
	private static final int REQUEST_CODE = 0x4441;
	private static PendingIntent restartIntent;

	public static synchronized void run(Context context, Class<?> serviceClass, int intervalSeconds) {
		close(context);
		Intent intent = new Intent(context, serviceClass);
		restartIntent = PendingIntent.getService(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Widened to long before multiplying, so a large number of seconds cannot overflow int; 60
		// seconds gives 60000 ms.
		long interval = intervalSeconds * 1000L;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake a sleeping device, so firings that fall during sleep wait
		// until it wakes.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval,
				restartIntent);
	}

	public static synchronized void close(Context context) {
		if (restartIntent != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(restartIntent);
			restartIntent = null;
		}
	}
}
