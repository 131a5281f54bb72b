/*
 * Keeps a list of samples, each an array with one value per curve, and draws them as polylines
 * over a grid, with y values down one side and x values along the bottom. appendData is the only
 * call that changes the data and asks for a redraw; the setters only store settings, which onDraw
 * reads on its next pass. onDraw first lays out the plot box from the text size, then draws the
 * horizontal lines, the vertical lines and finally each curve with its optional fill. One Paint
 * and one Path are reused by every draw. valueY maps a value into the box, and format turns scale
 * values into label text.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Line chart of values appended one sample at a time (one value per curve each time); it shows
 * the last samples that fit the x axis scope, and moves on as new ones come.
 */
public class CurveChartView extends View {
	private int curveCount = 1;
	private boolean curveStatic = true;
	private boolean calibrationLeft = true;
	private int maxHorizonLineCount = 5;
	private int curveColor = Color.BLUE;
	private int filledColor = Color.TRANSPARENT;
	private int gridColor = Color.GRAY;
	private boolean showHorizontalGridLine = true;
	private boolean showVerticalGridLine = true;
	private float dataMin = 0;
	private float dataMax = 100;
	private int xMin = 0;
	private int xMax = 100;
	private String xUnit = "";
	private String yUnit = "";
	private boolean dynamicXAxisDesp = false;

	/**
	 * Oldest sample first, and index i is drawn at the i-th x step; appendData keeps the list to
	 * at most xMax - xMin + 1 entries at the time of each append.
	 */
	private ArrayList<float[]> samples = new ArrayList<float[]>();
	// samples appended in all, the dropped ones included
	private int sampleTotal = 0;
	/**
	 * Shared by every draw step, so each step sets the colour, style and alignment it needs before
	 * it draws.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public CurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A static curve keeps its first samples once the x axis is full; otherwise the oldest go.
	 */
	public void setCurveStatic(boolean curveStatic) {
		this.curveStatic = curveStatic;
	}

	/**
	 * From here to setDynamicXAxisDesp, none of the setters calls invalidate, so a change shows
	 * only at the next redraw, such as the one appendData asks for.
	 */
	public void setCurveCount(int count) {
		curveCount = count;
	}

	/** The y axis values stand at the left, else at the right. */
	public void setCalibrationLeft(boolean left) {
		calibrationLeft = left;
	}

	public void setMaxHarizonLineCount(int count) {
		maxHorizonLineCount = count;
	}

	public void setCurveColor(int color) {
		curveColor = color;
	}

	public void setFilledColor(int color) {
		filledColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowHorizontalGridLine(boolean show) {
		showHorizontalGridLine = show;
	}

	public void setShowVerticalGridLine(boolean show) {
		showVerticalGridLine = show;
	}

	public void setDataScope(float min, float max) {
		dataMin = min;
		dataMax = max;
	}

	/** One sample per step from min to max. */
	public void setXAxisDataScope(int min, int max) {
		xMin = min;
		xMax = max;
	}

	public void setXAxisUnit(String unit) {
		xUnit = unit;
	}

	public void setYAxisUnit(String unit) {
		yUnit = unit;
	}

	/** The x axis values count the samples appended so far, else they stay min..max. */
	public void setDynamicXAxisDesp(boolean dynamic) {
		dynamicXAxisDesp = dynamic;
	}

	/**
	 * @param data one value per curve
	 */
	public void appendData(float[] data) {
		// One place per x step with both ends included, e.g. a scope of 0..100 holds 101 samples.
		int capacity = xMax - xMin + 1;
		if (samples.size() >= capacity) {
			// Once the list is full, a static chart ignores the new sample entirely: it is not
			// stored and sampleTotal does not grow.
			if (curveStatic) {
				return;
			}
			// Dropping the oldest sample shifts every kept one step to the left on the next draw.
			samples.remove(0);
		}
		// The array is kept as given, so later changes to it by the caller show at the next draw.
		samples.add(data);
		sampleTotal++;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Scaled density makes the 11 sp labels follow the user's font size setting.
		float density = getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(11 * density);
		float textHeight = paint.getTextSize();
		// Leaves room for the wider of the two end labels plus half a line of gap.
		float labelWidth = Math.max(paint.measureText(format(dataMax)), paint.measureText(format(dataMin))) + textHeight / 2;
		// The label column takes the calibration side, while the other side keeps only a small
		// text-sized margin.
		float left = getPaddingLeft() + (calibrationLeft ? labelWidth : textHeight / 2);
		float right = getWidth() - getPaddingRight() - (calibrationLeft ? textHeight : labelWidth);
		// One and a half text lines are left above the box for the y unit and below it for the x
		// values.
		float top = getPaddingTop() + textHeight * 1.5f;
		float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;
		// A view too small for any plot box draws nothing at all.
		if (right <= left || bottom <= top) {
			return;
		}

		// horizontal lines with their values, bottom line at the minimum
		paint.setStyle(Paint.Style.FILL);
		// At least two lines, so lines - 1 is never zero; with 5 lines over 0..100 the values are
		// 0, 25, 50, 75 and 100.
		int lines = Math.max(2, maxHorizonLineCount);
		for (int i = 0; i < lines; i++) {
			float value = dataMin + (dataMax - dataMin) * i / (lines - 1);
			float y = valueY(value, top, bottom);
			paint.setColor(gridColor);
			// i == 0 is the bottom line at dataMin, drawn even with the grid off so the x axis
			// always shows.
			if (showHorizontalGridLine || i == 0) {
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setTextAlign(calibrationLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
			// Labels sit just outside the box on the calibration side, and a third of the text
			// height added to y roughly centres each label on its line.
			canvas.drawText(format(value), calibrationLeft ? left - textHeight / 4 : right + textHeight / 4, y + textHeight / 3, paint);
		}
		paint.setTextAlign(calibrationLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
		canvas.drawText(yUnit, calibrationLeft ? getPaddingLeft() : getWidth() - getPaddingRight(), getPaddingTop() + textHeight, paint);

		// vertical lines and x values at six places along the axis
		int range = Math.max(1, xMax - xMin);
		// With dynamic values, the first label counts the samples appended before the oldest one
		// kept. For example, after 150 appends into 101 places it is 49, and with a range of 100
		// the labels read 49, 69, 89, 109, 129 and 149.
		int first = dynamicXAxisDesp ? Math.max(0, sampleTotal - samples.size()) : xMin;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= 5; i++) {
			float x = left + (right - left) * i / 5;
			if (showVerticalGridLine) {
				canvas.drawLine(x, top, x, bottom, paint);
			}
			// Integer division rounds each label down, e.g. a range of 7 gives 0, 1, 2, 4, 5 and
			// 7.
			canvas.drawText(String.valueOf(first + range * i / 5), x, bottom + textHeight * 1.2f, paint);
		}
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(xUnit, right, getHeight() - getPaddingBottom(), paint);

		// One step per x unit, so a full list of range + 1 samples runs from left exactly to
		// right.
		float step = (right - left) / range;
		for (int curve = 0; curve < curveCount; curve++) {
			path.reset();
			int points = 0;
			for (int i = 0; i < samples.size(); i++) {
				float[] sample = samples.get(i);
				// A null sample, or one with no value for this curve, is skipped, and the line
				// joins its neighbours across the gap.
				if (sample == null || curve >= sample.length) {
					continue;
				}
				float x = left + i * step;
				float y = valueY(sample[curve], top, bottom);
				// The first usable point starts the path and each later one extends it.
				if (points++ == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			if (points == 0) {
				continue;
			}
			// TRANSPARENT turns the fill off, and a fill needs two points to enclose any area.
			if (filledColor != Color.TRANSPARENT && points > 1) {
				// A copy, so closing it down to the bottom edge leaves the stroked path open.
				Path fill = new Path(path);
				fill.lineTo(left + (samples.size() - 1) * step, bottom);
				fill.lineTo(left, bottom);
				fill.close();
				// The fill is drawn first so the curve line lands on top of it.
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(filledColor);
				canvas.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2 * density);
			paint.setColor(curveColor);
			canvas.drawPath(path, paint);
			// Back to hairline width, so the grid lines of the next draw stay thin.
			paint.setStrokeWidth(0);
		}
	}

	/** Values out of the scope are drawn at its edge. */
	private float valueY(float value, float top, float bottom) {
		float range = dataMax - dataMin;
		// A zero-width scope puts every value on the bottom line instead of dividing by zero. For
		// example, with a scope of 0..100, top 20 and bottom 220, a value of 25 gives a rate of
		// 0.25 and y = 220 - 200 * 0.25 = 170.
		float rate = range == 0 ? 0 : (value - dataMin) / range;
		rate = Math.max(0, Math.min(1, rate));
		return bottom - (bottom - top) * rate;
	}

	private String format(float value) {
		// Whole values drop the decimal and others keep one place: 50.0 gives "50" and 12.34 gives
		// "12.3". String.format uses the default locale, so the separator may be a comma.
		return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
	}
}
