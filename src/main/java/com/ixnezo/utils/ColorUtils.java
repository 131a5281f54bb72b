/*
 * Lazy singleton holding the application context, so views can be coloured by resource id from
 * anywhere without keeping an activity alive.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Colours views from the app's colour resources.
 */
public class ColorUtils {
	private static ColorUtils _instance;
	private Context context;

	private ColorUtils(Context context) {
		// The application context is kept rather than the caller's, and later getInstance calls
		// ignore their argument.
		this.context = context.getApplicationContext();
	}

	public static ColorUtils getInstance(Context context) {
		if (_instance == null)
			_instance = new ColorUtils(context);
		return _instance;
	}

	public void SetTextColor(TextView view, int colorResId) {
		view.setTextColor(context.getResources().getColor(colorResId));
	}

	public void SetBackgroundColor(View view, int colorResId) {
		view.setBackgroundColor(context.getResources().getColor(colorResId));
	}
}
