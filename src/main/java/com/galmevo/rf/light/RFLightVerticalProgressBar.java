package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of the RF light strip page (brightness on the left, belt speed on the right),
 * filled from the bottom. While the finger moves the listener hears isEnsure false, on release
 * true; a paused bar is drawn dimmed.
 */
public class RFLightVerticalProgressBar extends View {

	public interface OnProgressChangeListener {
		void progressChangeListener(int progress, boolean isEnsure);
	}

	private int maxProgress = 100;
	private int progress = 0;
	private boolean paused = false;
	private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnProgressChangeListener listener;

	public RFLightVerticalProgressBar(Context context) {
		this(context, null);
	}

	public RFLightVerticalProgressBar(Context context, AttributeSet attrs) {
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
	}

	public boolean getPausedStatus() {
		return paused;
	}

	public void setPausedStatus(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	public void setProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			int value = Math.round((getHeight() - event.getY()) * maxProgress / getHeight());
			progress = Math.max(0, Math.min(maxProgress, value));
			invalidate();
			if (listener != null) {
				listener.progressChangeListener(progress, action == MotionEvent.ACTION_UP);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = getHeight() - (float) getHeight() * progress / maxProgress;
		progressPaint.setAlpha(paused ? 0x66 : 0xff);
		canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
		canvas.drawRect(0, top, getWidth(), getHeight(), progressPaint);
	}
}
