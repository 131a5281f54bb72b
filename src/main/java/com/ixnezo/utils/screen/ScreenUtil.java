/*
 * Static helpers for screen metrics. The dp/sp/px conversions read density or scaledDensity from
 * the context's DisplayMetrics and round to the nearest int. The size getters without arguments,
 * and getTextSp, use the application context from CLibApplication. getTextSp relies on a table of
 * line heights per sp; initTextSizeTable fills that table once, under the class lock, and it is
 * then kept for the life of the process.
 */
package com.ixnezo.utils.screen;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;

/**
 * Screen sizes and conversions between px, dp and sp, plus the text size (sp) that fits a given
 * height in px.
 */
public class ScreenUtil {
	private static final int MAX_TEXT_SP = 100;

	// textHeights[sp] = height in px of a line of text of that size
	private static int[] textHeights;

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest int: 10 dp at
		// density 2.75 is 27.5, plus 0.5 gives 28 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getScreenWidth() {
		return getScreenWidth(CLibApplication.getAppContext());
	}

	public static int getScreenHeight() {
		return getScreenHeight(CLibApplication.getAppContext());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		// The id is looked up by name among the platform's own resources; 0 means it was not
		// found, and 0 px is then returned.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Width in px of text drawn at textSize px. */
	public static float getTextWidth(String text, int textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return paint.measureText(text);
	}

	/** Measures, once, how high a line of text of each size from 1 to 100 sp is on this screen. */
	public static synchronized void initTextSizeTable(Context context) {
		// The table is filled only once; every later call returns here at once.
		if (textHeights != null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Paint paint = new Paint();
		// Index 0 stays 0, so the index equals the size in sp.
		textHeights = new int[MAX_TEXT_SP + 1];
		for (int sp = 1; sp <= MAX_TEXT_SP; sp++) {
			paint.setTextSize(sp * dm.scaledDensity);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Ascent is negative, so descent - ascent is the full line height; it is rounded up so
			// a line of that size is never taller than the value stored.
			textHeights[sp] = (int) Math.ceil(fm.descent - fm.ascent);
		}
	}

	/** The largest text size in sp whose line fits in heightPx; the table is measured on first use. */
	public static float getTextSp(int heightPx) {
		initTextSizeTable(CLibApplication.getAppContext());
		int sp = 1;
		// Steps up while the next size still fits, so the result is never below 1 or above 100,
		// even when heightPx is smaller than a 1 sp line. Example: if 10 sp is 20 px and 11 sp is
		// 22 px, heightPx 21 gives 10.
		while (sp < MAX_TEXT_SP && textHeights[sp + 1] <= heightPx) {
			sp++;
		}
		return sp;
	}
}
