/*
 * Draws each added series of pointData as a polyline over a grid of x slots, with one point per
 * slot and the y value mapped onto the axis range. The setters only store layout and axis values
 * and call invalidate, so onDraw recomputes the plot area from padding, text height and label
 * widths every time. series and seriesPaints are parallel lists read by onDraw. pointBase, the
 * fractional index of the first visible point, is shared by onDraw and onTouchEvent. A drag
 * changes pointBase through setmPointBase, which clamps it, and the listener then gets the clamped
 * value with the chart's list position.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line chart of health measurements: one or more series of points over x slots (one point per
 * slot, labelled with its date) against a y axis with its range and step; dragging sideways
 * scrolls through the points.
 */
public class Coordinates extends View {

	/** One measurement of a series. */
	public static class pointData {
		/** the value drawn */
		public float Data;
		/** date label under the point */
		public String Date;
		/** unit name of the value */
		public String name;
		public int type;
		public int fm_id;
	}

	/** Told where a chart has been scrolled to (index of its first shown point). */
	public interface mPointBaseListener {
		void onmPointBaseChanged(int position, float base);
	}

	private static final int AXIS_COLOR = Color.GRAY;
	private static final float POINT_RADIUS = 4;

	/**
	 * Index s here pairs with index s of seriesPaints; addPointData is the only place that adds to
	 * either list, so the two sizes always match.
	 */
	private final List<ArrayList<pointData>> series = new ArrayList<ArrayList<pointData>>();
	private final List<Paint> seriesPaints = new ArrayList<Paint>();
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * scaleX widens each slot (slot width = chartWidth / slotCount * scaleX), so with scaleX 2
	 * only half as many points fit; scaleY divides the y range, so 0..10 with scaleY 2 shows 0..5.
	 */
	private int scaleX = 1;
	private int scaleY = 1;
	private int xMin = 0;
	private int xMax = 6;
	private int xStep = 1;
	private int yMin = 0;
	private int yMax = 10;
	private float yStep = 1;
	private int titleHeight = 0;
	private String xName = "";
	private String xUnit = "";
	private String yName = "";
	private String yUnit = "";
	private int padLeft, padTop, padRight, padBottom;

	/**
	 * Kept within 0..maxBase() by setmPointBase; a value of 1.5 puts the left edge halfway through
	 * the second point's slot.
	 */
	private float pointBase = 0;
	private mPointBaseListener baseListener;
	private int listPosition;
	private float lastTouchX;

	public Coordinates(Context context) {
		this(context, null);
	}

	public Coordinates(Context context, AttributeSet attrs) {
		super(context, attrs);
		axisPaint.setColor(AXIS_COLOR);
		axisPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Adds a series drawn with the paint; a null list is left out. */
	public void addPointData(ArrayList<pointData> points, Paint paint) {
		if (points == null) {
			return;
		}
		// Works on a copy, so the anti-alias and stroke width set here do not change the Paint the
		// caller passed in.
		Paint p = new Paint(paint);
		p.setAntiAlias(true);
		p.setStrokeWidth(2);
		series.add(points);
		seriesPaints.add(p);
		invalidate();
	}

	/** Stretches the slots (x) and the value range (y) by whole factors. */
	public void setScaleXY(int scaleX, int scaleY) {
		// Values below 1 become 1, so the later divisions by scaleX and scaleY never divide by
		// zero or flip the sign.
		this.scaleX = Math.max(1, scaleX);
		this.scaleY = Math.max(1, scaleY);
		invalidate();
	}

	public void setXAxisValue(int min, int max, int step) {
		xMin = min;
		xMax = max;
		// A step of at least 1 keeps slotCount from dividing by zero; yStep gets no such guard,
		// and onDraw skips the y labels when it is not positive.
		xStep = Math.max(1, step);
		invalidate();
	}

	public void setYAxisValue(int min, int max, float step) {
		yMin = min;
		yMax = max;
		yStep = step;
		invalidate();
	}

	/** Room kept above the chart, in px. */
	public void setTitleHeight(int height) {
		titleHeight = height;
		invalidate();
	}

	/** The names and units of the x and y axes. */
	public void setAxisNamePrickleXY(String xName, String xUnit, String yName, String yUnit) {
		this.xName = xName;
		this.xUnit = xUnit;
		this.yName = yName;
		this.yUnit = yUnit;
		invalidate();
	}

	public void setCoordinatesPadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		invalidate();
	}

	/** Scrolls to show the points from this index on. */
	public void setmPointBase(float base) {
		// Example: the longest series has 10 points, there are 6 slots and scaleX is 1, so maxBase
		// is 4; a base of 7 becomes 4 and -1 becomes 0.
		pointBase = Math.max(0, Math.min(base, maxBase()));
		invalidate();
	}

	/** The listener is told the new base with the chart's list position. */
	public void setmPointBaseListener(mPointBaseListener listener, int position) {
		baseListener = listener;
		listPosition = position;
	}

	private int slotCount() {
		// Defaults 0..6 with step 1 give 6 slots; a range smaller than the step gives 0, which is
		// raised to 1.
		return Math.max(1, (xMax - xMin) / xStep);
	}

	private float maxBase() {
		int most = 0;
		for (List<pointData> s : series) {
			most = Math.max(most, s.size());
		}
		// The longest series minus the number of points that fit, using integer division (6 slots
		// with scaleX 4 fit 1 point); a series shorter than the view gives 0, so it cannot scroll.
		return Math.max(0, most - slotCount() / scaleX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			// Keeps a scrolling parent from taking over the drag once it has started on the chart.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Must match the slot width used in onDraw so that points follow the finger; a drag of
			// 100 px to the right with 50 px slots lowers the base by 2 and shows earlier points.
			float slotWidth = chartWidth() / slotCount() * scaleX;
			setmPointBase(pointBase - (event.getX() - lastTouchX) / slotWidth);
			// Updated after every move, so each move applies only the distance covered since the
			// previous event.
			lastTouchX = event.getX();
			if (baseListener != null) {
				baseListener.onmPointBaseChanged(listPosition, pointBase);
			}
			return true;
		default:
			// Up, cancel and any other action give touch handling back to the parent.
			getParent().requestDisallowInterceptTouchEvent(false);
			return super.onTouchEvent(event);
		}
	}

	private float textHeight() {
		Paint.FontMetrics fm = axisPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	private float left() {
		// The left edge is the left padding, plus the width of the larger absolute y limit written
		// as a whole number, plus an 8 px gap.
		return padLeft + axisPaint.measureText(String.valueOf(Math.max(Math.abs(yMax), Math.abs(yMin)))) + 8;
	}

	private float chartWidth() {
		// Room on the right is kept for the x axis name, which onDraw draws after the right end of
		// the x axis.
		return getWidth() - padRight - left() - axisPaint.measureText(xName + xUnit);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float th = textHeight();
		float left = left();
		float top = titleHeight + padTop + th;
		float bottom = getHeight() - padBottom - th * 1.5f;
		float width = chartWidth();
		float right = left + width;
		// Nothing is drawn while the view is too small, for example before layout when getWidth()
		// is still 0.
		if (width <= 0 || bottom <= top) {
			return;
		}
		// axes, y labels and names
		canvas.drawLine(left, top, left, bottom, axisPaint);
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		// The visible y span; it is divided by scaleY, so only the lower part of yMin..yMax is
		// shown when scaleY is above 1.
		float yRange = (yMax - yMin) / (float) scaleY;
		if (yStep > 0 && yRange > 0) {
			// The half-step margin keeps float rounding from dropping the top label; yMin 0,
			// yRange 10 and step 2.5 give 0, 2.5, 5, 7.5 and 10.
			for (float v = yMin; v <= yMin + yRange + yStep / 2; v += yStep) {
				// Linear map: yMin lands on bottom and yMin + yRange lands on top.
				float y = bottom - (v - yMin) / yRange * (bottom - top);
				// Whole values print without decimals and others with one, so 5.0 gives "5" and
				// 2.5 gives "2.5".
				String label = v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
				// Labels start at padLeft, inside the space left() keeps; the baseline drops th/3
				// so the text sits about centred on its value.
				canvas.drawText(label, padLeft, y + th / 3, axisPaint);
			}
		}
		canvas.drawText(yName + "(" + yUnit + ")", left, top - th / 2, axisPaint);
		canvas.drawText(xName + "(" + xUnit + ")", right + 4, bottom, axisPaint);

		// the series, from the point at pointBase on
		float slotWidth = width / slotCount() * scaleX;
		canvas.save();
		// Points scrolled past the axes are clipped, with POINT_RADIUS extra on the right for the
		// last dot; the title row and the date row stay inside the clip. The save here is undone
		// by the restore after the loop.
		canvas.clipRect(left, titleHeight + padTop, right + POINT_RADIUS, getHeight() - padBottom);
		for (int s = 0; s < series.size(); s++) {
			List<pointData> points = series.get(s);
			Paint paint = seriesPaints.get(s);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < points.size(); i++) {
				pointData p = points.get(i);
				// Each point sits in the middle of its slot, shifted left by pointBase slots; with
				// pointBase 1.5, slotWidth 40 and i 3 it lands at left + 80.
				float x = left + (i - pointBase) * slotWidth + slotWidth / 2;
				// When yRange is not positive every point lies on the x axis; values outside the
				// range fall past top or bottom, where the clip cuts them.
				float y = yRange > 0 ? bottom - (p.Data - yMin) / yRange * (bottom - top) : bottom;
				// Joins each point to the one before it in the same series; lastX and lastY start
				// fresh for every series.
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				canvas.drawCircle(x, y, POINT_RADIUS, paint);
				// The value is written centred above its dot in the series' colour.
				canvas.drawText(String.valueOf(p.Data), x - axisPaint.measureText(String.valueOf(p.Data)) / 2,
						y - POINT_RADIUS * 2, paint);
				// Date labels come only from the first series, so overlapping series do not print
				// them twice.
				if (s == 0 && p.Date != null) {
					canvas.drawText(p.Date, x - axisPaint.measureText(p.Date) / 2, bottom + th, axisPaint);
				}
				lastX = x;
				lastY = y;
			}
		}
		canvas.restore();
	}
}
