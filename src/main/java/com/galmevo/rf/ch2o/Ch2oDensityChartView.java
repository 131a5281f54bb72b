/*
 * A custom view that draws a line chart from the float array given to setData, with labels from
 * setXAxisDesc and an optional horizontal dashed line at customStandard. Each setter replaces its
 * value and invalidates, so onDraw recomputes the scale every time. The highest data point maps to
 * the top padding edge, or the custom limit does if it is visible and higher, and zero maps to the
 * bottom edge.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Formaldehyde density chart of Ch2oChartActivity: one point per day (mg/m³) joined by a line,
 * the day labels below, and optionally the user's own limit as a dashed line.
 */
public class Ch2oDensityChartView extends View {
	private static final int PADDING_DP = 24;
	private String[] xAxisDesc = new String[0];
	private float[] data = new float[0];
	private boolean customLineVisible = false;
	private float customStandard = 0;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint standardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Ch2oDensityChartView(Context context) {
		this(context, null);
	}

	public Ch2oDensityChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(11 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		standardPaint.setColor(Color.YELLOW);
		standardPaint.setStyle(Paint.Style.STROKE);
		standardPaint.setStrokeWidth(density);
		standardPaint.setPathEffect(new DashPathEffect(new float[] { 6 * density, 4 * density }, 0));
	}

	public void setXAxisDesc(String[] xAxisDesc) {
		// Null becomes an empty array so that onDraw can loop without null checks.
		this.xAxisDesc = xAxisDesc == null ? new String[0] : xAxisDesc;
		invalidate();
	}

	public void setData(float[] data) {
		this.data = data == null ? new float[0] : data;
		invalidate();
	}

	public void setCustomLineVisible(boolean visible) {
		customLineVisible = visible;
		invalidate();
	}

	/** The user's own limit, in mg/m³. */
	public void setCustomStandard(float standard) {
		customStandard = standard;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float padding = PADDING_DP * getResources().getDisplayMetrics().density;
		float left = padding;
		float right = getWidth() - padding;
		float top = padding;
		float bottom = getHeight() - padding;
		// Counting the custom limit in the maximum keeps the dashed line inside the plot area even
		// when every reading is below it.
		float max = customLineVisible ? customStandard : 0;
		for (float value : data) {
			max = Math.max(max, value);
		}
		// With empty or all-zero data, max would be 0 and the division below would fail. Using 1
		// instead puts zero values on the bottom edge.
		if (max <= 0) {
			max = 1;
		}
		int count = Math.max(data.length, xAxisDesc.length);
		// Points and labels share one x grid sized by the longer array. For example, width 400 px
		// at density 1 gives left 24 and right 376; with 7 entries the step is 352 / 6 ≈ 58.7 px.
		// A single entry gives step 0 and sits at the left edge.
		float step = count > 1 ? (right - left) / (count - 1) : 0;
		for (int i = 0; i < xAxisDesc.length; i++) {
			if (xAxisDesc[i] != null) {
				canvas.drawText(xAxisDesc[i], left + i * step, getHeight() - padding / 3, textPaint);
			}
		}
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < data.length; i++) {
			float x = left + i * step;
			// Linear mapping: with max 0.2, a value of 0.1 lands halfway between bottom and top.
			float y = bottom - (bottom - top) * data[i] / max;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, linePaint);
			}
			// The dot radius is twice the stroke width, so it scales with screen density.
			canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 2, linePaint);
			lastX = x;
			lastY = y;
		}
		if (customLineVisible) {
			float y = bottom - (bottom - top) * customStandard / max;
			canvas.drawLine(left, y, right, y, standardPaint);
		}
	}
}
