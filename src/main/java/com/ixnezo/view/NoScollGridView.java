/*
 * A GridView that always lays out all of its rows at full height and ignores drag gestures, so it
 * never scrolls on its own.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoScollGridView extends GridView {

	public NoScollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScollGridView(Context context) {
		super(context);
	}

	public NoScollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST with it lets the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// Only ACTION_MOVE is consumed; down and up still reach the grid, so taps on items keep
		// working.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
			return true; // 禁止gridview滚动
		else
			return super.dispatchTouchEvent(ev);
	}
}
