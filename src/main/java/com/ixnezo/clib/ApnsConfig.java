/*
 * The instance is passed to the SDK as it is. action tells the SDK whether to write the settings
 * or read them, and the other fields carry the values.
 */
package com.ixnezo.clib;

import android.content.Context;

/**
 * Push settings of a device: whether it pushes alarms to this phone's push token, and in which
 * language. The same call sets them or asks the device for them (the answer comes as event 23).
 */
public class ApnsConfig {
	private static final int ACTION_SET = 0;
	private static final int ACTION_QUERY = 1;

	public int action;
	public boolean need_push;
	public String token;
	public String language;

	public ApnsConfig() {
	}

	public ApnsConfig(Context context, boolean need_push, String token) {
		this.need_push = need_push;
		this.token = token;
		// The language code is taken from the current locale of the app's resources.
		this.language = context.getResources().getConfiguration().locale.getLanguage();
	}

	/** The settings the device reported last, or null. */
	public static ApnsConfig getApnsConfig(int handle) {
		return CLib.ClGetUserApnsConfig(handle);
	}

	/** The device does not push to this phone yet. */
	public boolean isNeedRegist() {
		return !need_push;
	}

	public int queryApnsConfig(int handle) {
		// action is set just before each call because the same object and SDK call serve both
		// directions; the result is the SDK's return code.
		action = ACTION_QUERY;
		return CLib.ClUserApnsConfig(handle, this);
	}

	public int setApnsConfig(int handle) {
		action = ACTION_SET;
		return CLib.ClUserApnsConfig(handle, this);
	}
}
