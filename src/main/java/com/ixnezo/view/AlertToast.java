/*
 * Keeps two static toasts. toast is shared by every showAlert variant, and tips is the centred
 * message whose lifetime is set in milliseconds. Each show cancels the previous toast of its kind
 * before making the new one. showCenterTips posts a cancel on a main-looper Handler after the
 * given time, and cancelTips removes that cancel again. Toasts use the context saved by initToast
 * if it was called, else the caller's application context.
 */
package com.ixnezo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the app's short messages as toasts; a new message replaces the one still showing.
 */
public class AlertToast {
	private static final int DEF_TIPS_TIME = 2000;
	private static Context appContext;
	private static Toast toast;
	private static Toast tips;
	/**
	 * Bound to the main looper, so the delayed cancel runs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Runnable cancelTipsRun = new Runnable() {
		@Override
		public void run() {
			cancelTips();
		}
	};

	/**
	 * Keeps the application context, so a toast outlives the page that showed it.
	 */
	public static void initToast(Context context) {
		appContext = context.getApplicationContext();
	}

	public static void showAlert(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG, false);
	}

	/**
	 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showAlert(Context context, String msg, int duration) {
		show(context, msg, duration, false);
	}

	public static void showAlertCenter(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG, true);
	}

	public static void showShortAlert(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT, false);
	}

	public static void showShortAlertCenter(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT, true);
	}

	public static void showCenterTips(Context context, String msg) {
		showCenterTips(context, msg, DEF_TIPS_TIME);
	}

	/**
	 * Shows msg in the middle of the screen for about time milliseconds.
	 */
	public static void showCenterTips(Context context, String msg, int time) {
		cancelTips();
		// LENGTH_LONG gives the longest toast, and the posted cancel cuts it down to time ms. A
		// time longer than that duration does not make the toast last longer.
		tips = Toast.makeText(toastContext(context), msg, Toast.LENGTH_LONG);
		tips.setGravity(Gravity.CENTER, 0, 0);
		tips.show();
		handler.postDelayed(cancelTipsRun, time);
	}

	public static void cancelTips() {
		// Removing the pending cancel first keeps an old timer from closing a newer tip.
		handler.removeCallbacks(cancelTipsRun);
		if (tips != null) {
			tips.cancel();
			tips = null;
		}
	}

	private static void show(Context context, String msg, int duration, boolean center) {
		if (toast != null) {
			// Cancelling the old toast lets the new message show at once instead of waiting behind
			// it.
			toast.cancel();
		}
		toast = Toast.makeText(toastContext(context), msg, duration);
		if (center) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	private static Context toastContext(Context context) {
		return appContext != null ? appContext : context.getApplicationContext();
	}
}
