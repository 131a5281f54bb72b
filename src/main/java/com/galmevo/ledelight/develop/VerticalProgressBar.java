/*
 * Draws a background rectangle and a fill rising from the bottom in proportion to progress. It
 * maps a finger's height in the view to a progress value clamped to 0..maxProgress.
 */
package com.galmevo.ledelight.develop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical brightness bar of the LED develop page: filled from the bottom, dragged by the finger.
 * The listener hears every change, with fromUser true for the finger's.
 */
public class VerticalProgressBar extends View {

	public interface OnProgressChangeListener {
		void progressChangeListener(int progress, boolean fromUser);
	}

	private int maxProgress = 100;
	private int progress = 0;
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnProgressChangeListener listener;
	/** True for the RF strip bars: the listener hears the finger while it moves and not setProgress. */
	protected boolean liveDrag;

	public VerticalProgressBar(Context context) {
		this(context, null);
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		bgPaint.setColor(0x33ffffff);
		progressPaint.setColor(Color.WHITE);
	}

	public void setMaxProgress(int max) {
		maxProgress = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(maxProgress, progress));
		invalidate();
		if (listener != null && !liveDrag) {
			listener.progressChangeListener(this.progress, false);
		}
	}

	public void setProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zero height would divide by zero below; returning false leaves the touch to a parent.
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// Bottom is 0 and top is maxProgress: at height 400 and max 100, y 100 gives (400 -
			// 100) * 100 / 400 = 75. Positions above or below the view are clamped.
			int value = Math.round((getHeight() - event.getY()) * maxProgress / getHeight());
			progress = Math.max(0, Math.min(maxProgress, value));
			invalidate();
			// Without liveDrag only the lift reports; with it, down and move report too, and
			// fromUser is true only for the lift.
			if (listener != null && (liveDrag || action == MotionEvent.ACTION_UP)) {
				listener.progressChangeListener(progress, action == MotionEvent.ACTION_UP);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Progress 75 of 100 at height 400 puts the fill's top at 100.
		float top = getHeight() - (float) getHeight() * progress / maxProgress;
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		canvas.drawRect(0, top, getWidth(), getHeight(), progressPaint);
	}
}
