/*
 * Typed key-value storage over one private SharedPreferences file named "config". The file is
 * opened lazily from the application instance and shared by all calls. take picks the getter from
 * the runtime type of the default value. save picks the putter from the value's type and commits
 * synchronously.
 */
package com.galmevo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;

import java.nio.charset.Charset;

public final class ConfigUtils {
	private static final String CONFIG_FILE_NAME = "config";
	/**
	 * Opened on the first call and reused afterwards; the editor field is replaced on each save.
	 */
	private static SharedPreferences mPreferences = null;
	private static SharedPreferences.Editor mEditor = null;

    /** ISO-8859-1 encode */
    private static final Charset DEF_BYTE_ARRAY = Charset.forName("ISO-8859-1");
	
	private ConfigUtils() {}
	
	private static void init(Context context) {
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T take(String name, T defValue) {
		init(CLibApplication.getInstance());
		// Types not listed return defValue unchanged. A Double is read through getFloat, so 0.1
		// saved as a Double comes back as 0.10000000149011612.
		if (defValue instanceof String)
			defValue = (T) mPreferences.getString(name, (String)defValue);
		else if (defValue instanceof Integer)
			defValue = (T) (Integer) mPreferences.getInt(name, (Integer)defValue);
		else if (defValue instanceof Long)
			defValue = (T) (Long) mPreferences.getLong(name, (Long)defValue);
		else if (defValue instanceof Boolean)
			defValue = (T) (Boolean) mPreferences.getBoolean(name, (Boolean)defValue);
		else if (defValue instanceof Float)
			defValue = (T) (Float) mPreferences.getFloat(name, (Float)defValue);
		else if (defValue instanceof Double)
			defValue = (T) (Double) (double)mPreferences.getFloat(name, (float)(double)(Double)defValue);
		else if (defValue instanceof byte[]) {
			// A missing or empty stored string returns the default array untouched. ISO-8859-1
			// maps each byte 0 to 255 to one char, so the bytes round-trip exactly.
			String valueStr = mPreferences.getString(name, "");
			if (!TextUtils.isEmpty(valueStr)) {
                defValue = (T) valueStr.getBytes(DEF_BYTE_ARRAY);
			}
		}
		return defValue;
	}
	
	public static <T> boolean save(String name, T value) {
		init(CLibApplication.getInstance());
		// For a type that is not handled, nothing is put, but the empty edit is still committed.
		mEditor = mPreferences.edit();
		if (value instanceof String)
			mEditor.putString(name, String.valueOf(value));
		else if (value instanceof Integer)
			mEditor.putInt(name, (Integer) value);
		else if (value instanceof Long)
			mEditor.putLong(name, (Long) value);
		else if (value instanceof Boolean)
			mEditor.putBoolean(name, (Boolean) value);
		else if (value instanceof Float)
			mEditor.putFloat(name, (Float) value);
		else if (value instanceof Double)
			mEditor.putFloat(name, (float)(double)((Double) value));
		else if (value instanceof byte[]) {
			// A Double is narrowed to float when saved, and byte arrays become one ISO-8859-1 char
			// per byte, for example {0x41} becomes "A".
			String valueStr = new String((byte[])value, DEF_BYTE_ARRAY);
			mEditor.putString(name, valueStr);
		}
		// commit writes synchronously and reports whether the write succeeded.
		return mEditor.commit();
	}
	
	public static boolean clearAll() {
		init(CLibApplication.getInstance());
		return mPreferences.edit().clear().commit();
	}
}
