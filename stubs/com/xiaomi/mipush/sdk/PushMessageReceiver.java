// Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver), which is not served.
// Push is dormant in this build: no broadcast carries a push message here.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver the app extends to hear push messages and command results.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Empty here, so no callback below runs; the real receiver parses the broadcast and dispatches
	 * to them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
