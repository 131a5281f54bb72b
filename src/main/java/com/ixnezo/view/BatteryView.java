/*
 * Draws a horizontal battery icon scaled to the content box: a rounded outline, a small cap on its
 * right, and an inner bar whose length is the power share. The setters only store a value and call
 * invalidate, so they can come in any order and the next onDraw uses them all.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery outline filled to the power level (0..100); red at or below the low level, green while
 * charging.
 */
public class BatteryView extends View {
	private int power = 100;
	private int lowPowerValue = 20;
	private boolean charging = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public BatteryView(Context context) {
		super(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPower(int power) {
		// Clamped so the bar never passes the outline or turns negative: 130 becomes 100 and -5
		// becomes 0.
		this.power = Math.max(0, Math.min(100, power));
		invalidate();
	}

	public void setLowPowerValue(int value) {
		lowPowerValue = value;
		invalidate();
	}

	public void setChargeState(boolean charging) {
		this.charging = charging;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// a battery lying on its side: body, then the cap on the right
		float stroke = Math.max(1, h / 12);
		float capW = w / 12;
		// The stroke is at least 1 px and grows with height; 48 px tall gives 4. Edges move in by
		// half a stroke because a stroke is centred on the rectangle's edge and would otherwise be
		// cut off.
		float left = getPaddingLeft() + stroke / 2;
		float top = getPaddingTop() + stroke / 2;
		float right = getPaddingLeft() + w - capW - stroke / 2;
		float bottom = getPaddingTop() + h - stroke / 2;
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, stroke, stroke, paint);
		paint.setStyle(Paint.Style.FILL);
		// The cap starts at the outer edge of the body's stroke and covers the middle half of the
		// height.
		rect.set(right + stroke / 2, top + h / 4, getPaddingLeft() + w, bottom - h / 4);
		canvas.drawRect(rect, paint);

		// Charging beats low power; in any other case the bar keeps the white set for the outline.
		if (charging) {
			paint.setColor(Color.GREEN);
		} else if (power <= lowPowerValue) {
			paint.setColor(Color.RED);
		}
		float gap = stroke * 1.5f;
		// For a 120 by 48 content box: stroke 4, cap 10, body 106 px wide, gap 6, full 94, so
		// power 50 fills 47 px.
		float full = right - left - gap * 2;
		rect.set(left + gap, top + gap, left + gap + full * power / 100f, bottom - gap);
		canvas.drawRect(rect, paint);
	}
}
