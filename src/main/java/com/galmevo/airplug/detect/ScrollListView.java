/*
 * A ListView that ignores its parent's height limit when measuring, so it takes the height of all
 * its items instead of scrolling inside itself.
 */
package com.galmevo.airplug.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollListView extends ListView {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure with the largest possible height so every item is laid out
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size inside the bits MeasureSpec leaves for it, because the top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
