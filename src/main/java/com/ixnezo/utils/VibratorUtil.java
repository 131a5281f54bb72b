/*
 * Gets the system vibrator service on every call and starts either a single vibration or a pattern
 * with it.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Makes the phone vibrate, once for some milliseconds or along an on/off pattern.
 */
public class VibratorUtil {

	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * pattern: wait, vibrate, wait, vibrate ... in milliseconds; isRepeat repeats it from the start
	 * until the vibrator is cancelled.
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of 0 starts the pattern again from its first entry; -1 plays it once.
		vib.vibrate(pattern, isRepeat ? 0 : -1);
	}
}
