/*
 * Stores the context and target class once; each startServiceByAmsBinder call builds a fresh
 * explicit intent and picks a broadcast or a service start from the target's type.
 */
package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wakes the other side of the daemon pair: sends an explicit broadcast to the target when it is a
 * receiver (which then starts its service), or starts the target when it is a service.
 */
public class FastIntentHandler {
	private final Context context;
	private final Class<?> target;

	public FastIntentHandler(Context context, Class<?> target) {
		this.context = context;
		this.target = target;
	}

	/** Hands the intent to the activity manager, which delivers or starts it. */
	public void startServiceByAmsBinder() {
		Intent intent = new Intent(context, target);
		// isAssignableFrom also matches subclasses of BroadcastReceiver; every other class is
		// started as a service.
		if (BroadcastReceiver.class.isAssignableFrom(target)) {
			context.sendBroadcast(intent);
		} else {
			context.startService(intent);
		}
	}
}
