/*
 * A singleton around one private SharedPreferences file. The store methods write with commit,
 * which finishes before it returns. The restore methods give the default when a key was never
 * stored.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * Small values the app keeps on the phone between runs (names given to remotes, the screen
 * height, local marks of devices), stored by key in a preferences file.
 */
public class LocalInfoStoreUtils {
	private static final String PREF_NAME = "local_info_store";
	private static LocalInfoStoreUtils instance;

	private final SharedPreferences pref;

	private LocalInfoStoreUtils(Context context) {
		// The application context is kept, so the singleton never holds on to the activity that
		// created it.
		pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static LocalInfoStoreUtils getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	public static synchronized LocalInfoStoreUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LocalInfoStoreUtils(context);
		}
		return instance;
	}

	public void storeString(String key, String value) {
		// commit writes synchronously on the calling thread.
		pref.edit().putString(key, value).commit();
	}

	public String restoreString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public void storeInt(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type.
	 */
	public int restoreInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}
}
