// Stands in for Xiaomi's push SDK (com.xiaomi.mipush.sdk.MiPushClient), which is not served.
// Push is dormant in this build: nothing is registered, no message is ever delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The push client's calls the app makes; each does nothing, and there is never a registration id.
 */
public abstract class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";
	public static final String COMMAND_UNSET_ALIAS = "unset-alias";
	public static final String COMMAND_SET_ACCOUNT = "set-account";
	public static final String COMMAND_UNSET_ACCOUNT = "unset-account";
	public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
	public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
	public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

	/** The SDK's "manifest not set up for push" exception. */
	public static class a extends Exception {
	}

	/**
	 * Never throws here; the real client throws when the manifest lacks the push components it
	 * needs.
	 */
	public static void checkManifest(Context context) throws a {
	}

	/**
	 * No registration starts, so onReceiveRegisterResult never fires; the real client reports the
	 * result to the app's receiver.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void setAlias(Context context, String alias, String category) {
	}

	public static void unsetAlias(Context context, String alias, String category) {
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
	}

	public static void unsetUserAccount(Context context, String userAccount, String category) {
	}

	public static void subscribe(Context context, String topic, String category) {
	}

	public static void unsubscribe(Context context, String topic, String category) {
	}

	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
	}

	public static void pausePush(Context context, String category) {
	}

	public static void resumePush(Context context, String category) {
	}

	/**
	 * Always a new empty list, unlike the real client, which returns the aliases set for the app.
	 */
	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>();
	}

	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>();
	}

	public static void reportMessageClicked(Context context, String msgId) {
	}

	public static void clearNotification(Context context, int notifyId) {
	}

	public static void clearNotification(Context context) {
	}

	public static void setLocalNotificationType(Context context, int notifyType) {
	}

	public static void clearLocalNotificationType(Context context) {
	}

	/** Null: never registered. */
	public static String getRegId(Context context) {
		return null;
	}
}
