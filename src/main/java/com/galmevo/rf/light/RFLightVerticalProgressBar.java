/*
 * A subclass of VerticalProgressBar that sets the inherited liveDrag flag and adds a paused state
 * that only affects drawing. onDraw sets progressPaint's alpha before the parent draws: 0x66 when
 * paused, fully opaque otherwise.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.galmevo.ledelight.develop.VerticalProgressBar;

/**
 * Vertical bar of the RF light strip page (brightness on the left, belt speed on the right): the
 * develop page's bar, but while the finger moves the listener hears isEnsure false, on release
 * true; a paused bar is drawn dimmed.
 */
public class RFLightVerticalProgressBar extends VerticalProgressBar {
	private boolean paused = false;

	public RFLightVerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		liveDrag = true;
	}

	public boolean getPausedStatus() {
		return paused;
	}

	public void setPausedStatus(boolean paused) {
		this.paused = paused;
		// Redraws so the new alpha shows at once.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		progressPaint.setAlpha(paused ? 0x66 : 0xff);
		super.onDraw(canvas);
	}
}
