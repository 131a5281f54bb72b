/*
 * Draws a grid of evenly spaced horizontal lines with value labels at the left and percent labels
 * at the right, hour labels below, then one polyline with dots for each curve, and a legend at the
 * top. The plotted area comes from the padding minus room for the widest label text, and it is
 * recomputed on every onDraw. setCurveCount() has to come before setData(), because it makes the
 * array that setData() fills.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * History chart of temperature and humidity: each curve's points are percents of the chart's
 * height (0..100, 0x7f for a missing point), temperature values at the left, humidity at the
 * right, hour labels below.
 */
public class ChartTemperHum extends View {
	/**
	 * A point equal to this is skipped, and the line breaks there.
	 */
	private static final float MISSING = 0x7f;
	/**
	 * Curve c is drawn in colour c mod 2, and the legend uses the same colours.
	 */
	private static final int[] CURVE_COLORS = { 0xffff8a00, 0xff2b9cf2 };

	private float[][] curves = new float[0][];
	private String[] xMainDesps = new String[0];
	private String[] yLeftDesps = new String[0];
	private String language = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public ChartTemperHum(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurveCount(int count) {
		// Calling this drops every curve that was already set.
		curves = new float[count][];
	}

	public void setData(int index, float[] data) {
		curves[index] = data;
	}

	/** Labels spread evenly under the points, oldest first. */
	public void setXMainDesps(String[] desps) {
		xMainDesps = desps;
	}

	/** Labels of the horizontal lines, from the lowest one up. */
	public void setYLeftDesps(String[] desps) {
		yLeftDesps = desps;
	}

	/** The legend is in Chinese when the language is, else in English. */
	public void setLanguage(String language) {
		this.language = language == null ? "" : language;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().scaledDensity;
		paint.setTextSize(11 * density);
		float text = paint.getTextSize();
		// The margins are as wide as the widest expected label, so the labels fit outside the
		// plot.
		float left = getPaddingLeft() + paint.measureText("-00.0℃") + text / 2;
		float right = getWidth() - getPaddingRight() - paint.measureText("100%") - text / 2;
		float top = getPaddingTop() + text * 2;
		float bottom = getHeight() - getPaddingBottom() - text * 1.5f;
		// A view too small for its labels draws nothing.
		if (right <= left || bottom <= top) {
			return;
		}

		// one horizontal line for each left label, at even steps up to the top
		paint.setStyle(Paint.Style.FILL);
		int lines = yLeftDesps.length;
		for (int i = 0; i <= lines; i++) {
			// With 4 labels and a 300-pixel plot, the lines are 75 pixels apart; the bottom line
			// (i = 0) has no labels, and with no labels only that line is drawn.
			float y = bottom - (bottom - top) * i / Math.max(1, lines);
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, y, right, y, paint);
			if (i == 0) {
				continue;
			}
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(yLeftDesps[i - 1], left - text / 4, y + text / 3, paint);
			paint.setTextAlign(Paint.Align.LEFT);
			// The right labels divide 100 evenly, for example 25%, 50%, 75%, 100% for 4 lines.
			canvas.drawText(100 * i / lines + "%", right + text / 4, y + text / 3, paint);
		}

		int points = 0;
		for (float[] curve : curves) {
			if (curve != null) {
				points = Math.max(points, curve.length);
			}
		}
		// n points leave n - 1 gaps, so the first point sits at left and the last at right.
		float step = (right - left) / Math.max(1, points - 1);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xMainDesps.length; i++) {
			// with 14 points and 6 labels, label i stands at point 2i + 1, the hour it names
			float x = left + step * ((i + 0.5f) * points / (xMainDesps.length + 1));
			canvas.drawText(xMainDesps[i], x, bottom + text * 1.2f, paint);
		}

		paint.setStrokeWidth(2 * density);
		for (int c = 0; c < curves.length; c++) {
			if (curves[c] == null) {
				continue;
			}
			paint.setColor(CURVE_COLORS[c % CURVE_COLORS.length]);
			paint.setStyle(Paint.Style.STROKE);
			path.reset();
			boolean drawing = false;
			for (int i = 0; i < curves[c].length; i++) {
				float value = curves[c][i];
				if (value == MISSING) {
					// After a missing point, the next one starts the path anew with moveTo.
					drawing = false;
					continue;
				}
				float x = left + i * step;
				// Values are clamped to 0..100 so that no point leaves the plot.
				float y = bottom - (bottom - top) * Math.max(0, Math.min(100, value)) / 100;
				if (drawing) {
					path.lineTo(x, y);
				} else {
					path.moveTo(x, y);
				}
				drawing = true;
				// The dot is drawn with the stroke style, so it comes out as a ring.
				canvas.drawCircle(x, y, 2 * density, paint);
			}
			canvas.drawPath(path, paint);
		}
		// Width 0 is the hairline, which the grid lines of the next onDraw expect.
		paint.setStrokeWidth(0);
		drawLegend(canvas, text);
	}

	private void drawLegend(Canvas canvas, float text) {
		// Any language code starting with zh gives the Chinese legend.
		boolean chinese = language.startsWith("zh");
		String[] names = chinese ? new String[] { "温度", "湿度" } : new String[] { "Temp.", "Hum." };
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
		float x = getPaddingLeft();
		float y = getPaddingTop() + text;
		// Only as many entries as there are both curves and names, so at most two.
		for (int c = 0; c < curves.length && c < names.length; c++) {
			paint.setColor(CURVE_COLORS[c % CURVE_COLORS.length]);
			canvas.drawRect(x, y - text / 2, x + text, y, paint);
			x += text * 1.3f;
			canvas.drawText(names[c], x, y, paint);
			x += paint.measureText(names[c]) + text;
		}
	}
}
