/*
 * Reads and writes the floating button's x, y and side in the private "float_point" preferences
 * file. Each setter commits only its own value, synchronously, so saving a full position takes
 * separate writes. When nothing has been saved, the getters return 0 and false.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps where the floating button was left on screen: its position and whether it sits on the
 * right edge.
 */
public class PreferebceManager {
	private static final String PREF_NAME = "float_point";
	private static final String KEY_X = "float_x";
	private static final String KEY_Y = "float_y";
	private static final String KEY_RIGHT = "display_right";

	private final SharedPreferences pref;

	public PreferebceManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public float getFloatX() {
		return pref.getFloat(KEY_X, 0);
	}

	public void setFloatX(float x) {
		// commit writes the value before returning, on the calling thread.
		pref.edit().putFloat(KEY_X, x).commit();
	}

	public float getFloatY() {
		return pref.getFloat(KEY_Y, 0);
	}

	public void setFloatY(float y) {
		pref.edit().putFloat(KEY_Y, y).commit();
	}

	public boolean isDisplayRight() {
		return pref.getBoolean(KEY_RIGHT, false);
	}

	public void setDisplayRight(boolean right) {
		pref.edit().putBoolean(KEY_RIGHT, right).commit();
	}
}
