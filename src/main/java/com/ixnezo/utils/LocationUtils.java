/*
 * Measures views with no size limit and moves a view inside a RelativeLayout by setting its top
 * and left margins.
 */
package com.ixnezo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Measures views and places a view of a RelativeLayout at given coordinates.
 */
public class LocationUtils {

	public static int getWidth(View view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	public static int getHeight(View view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	/** Moves the view so that its top left corner is at (x, y) of its RelativeLayout parent. */
	public static void setLayout(View view, int x, int y) {
		// Needs the view to have layout params already; only their width and height carry over
		// with the new margins, and any RelativeLayout rules set before are dropped.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(x, y, 0, 0);
		view.setLayoutParams(new RelativeLayout.LayoutParams(margin));
	}

	private static void measure(View view) {
		// UNSPECIFIED in both directions lets the view report the size it wants, which works even
		// before it has been laid out.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}
}
