/*
 * A lazily created, synchronized singleton with no state of its own; each getCurrentUserName call
 * reads the current user from the SQLite helper again, using the application context.
 */
package com.galmevo.airplug;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.SQLiteHelper;

/**
 * App-wide properties read from the local user store: the name of the account in use.
 */
public class AppProperty {
	private static AppProperty instance;

	public static synchronized AppProperty getInstance() {
		if (instance == null) {
			instance = new AppProperty();
		}
		return instance;
	}

	/** The current user's name, or "" when no user is stored. */
	public String getCurrentUserName() {
		UserInfo info = SQLiteHelper.getInstance().get_current_user(CLibApplication.getAppContext());
		return info == null ? "" : info.username;
	}
}
