/*
 * Registers the app with the push service using a fixed app id and key. Unregistering also clears
 * the stored token, and a tapped notice is handed to CLibService with its message type and data.
 */
package com.galmevo.airplug.push;

import android.content.Context;

import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.mipush.XMPushHelper;
import com.galmevo.airplug.mipush.XMPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push, used on Xiaomi phones: registers the app with the Xiaomi push service (the token
 * arrives through MiPushReceiver) and unregisters it; a notice tapped opens the device's page.
 */
public class MiPush extends Push {

	@Override
	public void register(Context context) throws MiPushClient.a {
		XMPushHelper.registerPush(context, XMPushManager.SF_XMPUSH_ID, XMPushManager.SF_XMPUSH_KEY);
	}

	@Override
	public void unregister(Context context) {
		XMPushHelper.unregisterPush(context);
		setToken(null);
	}

	@Override
	public void onPushClicked(Context context, int msgType, String data) {
		CLibService.notifyClickEvent(context, msgType, data);
	}
}
