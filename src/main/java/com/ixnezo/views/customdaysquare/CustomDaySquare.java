/*
 * Draws an array of flags as a row of equal squares coloured by each flag, with number labels
 * every sixth square edge below. Each setter replaces one value and asks for a redraw, and onDraw
 * takes the square count from the array's length.
 */
package com.ixnezo.views.customdaysquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A day as a row of squares, one per hour: an hour set true is drawn in colour 1, the others in
 * colour 2, with the hours 0, 6, 12, 18 and 24 marked below.
 */
public class CustomDaySquare extends View {
	/**
	 * Starts as 24 false flags, so a fresh view shows every square in colour 2; setItemBooleans
	 * keeps the caller's array itself, so later changes to it show at the next redraw.
	 */
	private boolean[] items = new boolean[24];
	private int arcColor1 = Color.BLUE;
	private int arcColor2 = Color.RED;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomDaySquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArcColor1(int color) {
		arcColor1 = color;
		invalidate();
	}

	public void setArcColor2(int color) {
		arcColor2 = color;
		invalidate();
	}

	public void setItemBooleans(boolean[] items) {
		this.items = items;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = items.length;
		if (count == 0) {
			return;
		}
		paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
		float text = paint.getTextSize();
		// Half a text size of margin on each side keeps the centred labels at both ends inside the
		// view.
		float left = getPaddingLeft() + text / 2;
		float width = getWidth() - getPaddingRight() - text / 2 - left;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom() - text * 1.3f;
		// For example, a width of 240 px over 24 items gives 10 px cells with a 1 px gap.
		float cell = width / count;
		// At least one pixel between squares, even when cells are narrow.
		float gap = Math.max(1, cell / 10);
		for (int i = 0; i < count; i++) {
			paint.setColor(items[i] ? arcColor1 : arcColor2);
			canvas.drawRect(left + i * cell, top, left + (i + 1) * cell - gap, bottom, paint);
		}
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Labels mark square edges: with 24 items the label 24 sits at the right end of the last
		// square, while a count that is not a multiple of 6 gets no label at its end.
		for (int hour = 0; hour <= count; hour += 6) {
			canvas.drawText(String.valueOf(hour), left + hour * cell, getHeight() - getPaddingBottom(), paint);
		}
	}
}
