/*
 * Draws a hue ring and a disc of the current colour, and turns a finger lift into the fully
 * saturated, full-value colour at the lift's angle.
 */
package com.galmevo.ledelight.develop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hue ring of the LED develop page: a touch on the ring picks the colour at that angle, and the
 * centre shows the current colour. The listener hears every change, with fromUser true for
 * touches.
 */
public class CircleColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int rgb, boolean fromUser);
	}

	private static final int[] COLORS = new int[] { 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00, 0xffffff00, 0xffff0000 };
	private int rgbValue = Color.WHITE;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	/** False for the RF strip picker, whose listener hears touches only. */
	protected boolean notifySet = true;

	public CircleColorPickerView(Context context) {
		this(context, null);
	}

	public CircleColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
	}

	public void setRgbValue(int rgb) {
		rgbValue = rgb;
		invalidate();
		if (listener != null && notifySet) {
			listener.onColorChanged(rgb, false);
		}
	}

	public int getRgbValue() {
		return rgbValue;
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// Only the lift picks a colour, and only its angle counts, so a lift in the centre disc or
		// a corner also picks; returning true keeps the gesture coming.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX() - getWidth() / 2f;
			float y = event.getY() - getHeight() / 2f;
			// Screen y grows downward, so the angle grows clockwise. A lift straight left gives
			// 180 and hue 180 (cyan), straight below gives 90 and hue 270, and straight above
			// gives -90 and hue 90.
			float hue = (float) Math.toDegrees(Math.atan2(y, x));
			// The gradient runs red, magenta, blue, cyan, green, yellow clockwise, which is hue
			// counted backwards from the x axis.
			rgbValue = Color.HSVToColor(new float[] { (360 - hue) % 360, 1, 1 });
			invalidate();
			if (listener != null) {
				listener.onColorChanged(rgbValue, true);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		float ring = radius / 4;
		// The ring is a quarter of the radius wide and centred half a width in, so its outer edge
		// meets the view. At 200x200 it spans 75 to 100, and the disc has radius 50.
		ringPaint.setStrokeWidth(ring);
		ringPaint.setShader(new SweepGradient(cx, cy, COLORS, null));
		canvas.drawCircle(cx, cy, radius - ring / 2, ringPaint);
		// Forced opaque so a colour without alpha still shows.
		centerPaint.setColor(rgbValue | 0xff000000);
		canvas.drawCircle(cx, cy, radius / 2, centerPaint);
	}
}
