/*
 * Draws a dashed or solid border on any chosen set of the four edges of its bounds, then fills the
 * inner area with a colour tied to one view state. setState reduces the platform state set to one
 * of three tracked states (disabled, selected, pressed) and stores it in curState. draw paints the
 * edges chosen by the four-bit drawLinePosition mask, pulls mRect inward for each drawn edge and
 * hands it to drawBackgroud. A state fills only if its flag and colour were set through the
 * matching setter. setTargetViewDrawable installs the drawable as a view background after
 * switching the view to a software layer.
 */
package com.ixnezo.drawable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;

public class DottedLineDrawable extends Drawable {
	private static final String TAG = "DottedLineDrawable";
	private static final boolean DEBUG = true;

	private static final int FLAG_NO_STATE = 0;

	private boolean stateDisable;
	private boolean stateSelected;
	private boolean statePressed;
	private int stateDisableColor;
	private int stateSelectedColor;
	private int statePressedColor;
	/**
	 * Order matters: index 0 is the negated enabled state (disabled), 1 selected, 2 pressed;
	 * setState tries them in this order and drawBackgroud compares curState by the same indexes,
	 * so a view that is both disabled and pressed counts as disabled.
	 */
	private int mStates[] = {-android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_pressed};

	/**
	 * 0 1 2 3 4 0000 0 0 0 0 void 用此四位表示4个边框的显示
	 *        ^1 ^2 ^3 ^4
	 */
	private int drawLinePosition = 0xf;  // 0000 1111	初始值设置为四条边都画线

	/**
	 * Also feeds the fill inset in draw (strokeWidth * 3 + 1), so changing it moves the fill edge
	 * as well as the line width.
	 */
	private int strokeWidth;
	private int dottLineColor;
	/**
	 * Holds half the constructor's space and is used as the inset of each line from the edge of
	 * the bounds.
	 */
	private int space;

	private Paint mPaint;
	/**
	 * Holds one entry of mStates or FLAG_NO_STATE; written by onStateChange and cleared by
	 * drawBackgroud when no enabled state matches.
	 */
	private int curState = FLAG_NO_STATE;
	private Rect mRect;
	private boolean dottedLineEnable = true;

	public DottedLineDrawable(Context context) {
		// Default gap of 4dp with a light grey line.
		int space = ScreenUtil.dp2px(context, 4);
		int dottLineColor = 0xffbfbfbf;
		initData(space, dottLineColor);
	}

	public DottedLineDrawable(int space, int dottLineColor) {
		initData(space, dottLineColor);
	}

	private void initData(int space, int dottLineColor) {
		// The dash pattern uses the full space argument while the field keeps half as the edge
		// inset; e.g. space 8 gives 8px dashes and 8px gaps drawn 4px in from each edge.
		this.space = space / 2;
		this.dottLineColor = dottLineColor;
		// Every instance starts at 2px; only setStrokeWidth changes it.
		this.strokeWidth = 2;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		DashPathEffect e = new DashPathEffect(new float[]{space, space}, 0);
		mPaint.setPathEffect(e);
		mPaint.setColor(this.dottLineColor);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);

		mRect = new Rect();
	}

	/**
	 * Only changes the inset used by draw; the dash pattern already on mPaint stays until
	 * setDottedLineEnable(true) rebuilds it from this value.
	 */
	public void setDottedSpace(int space) {
		this.space = space;
	}

	/**
	 * Applied on the next draw, which sets this colour on mPaint every time.
	 */
	public void setLineColor(int dottLineColor) {
		this.dottLineColor = dottLineColor;
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		mPaint.setStrokeWidth(strokeWidth);
	}

	@SuppressLint("NewApi")
	public void setTargetViewDrawable(View targetView) {
		// The layer-type call exists only from Honeycomb on, hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			targetView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		targetView.setBackgroundDrawable(this);
	}

	/*
	 * 0 1 2 3 4 0000 0 0 0 0 void 用此四位表示4个边框的显示
	 * 0      3  2 1 0
	 */
	public void setDrawDottedLine(boolean left, boolean top, boolean right, boolean bottom) {
		// Packs left into bit 3, top bit 2, right bit 1, bottom bit 0; e.g. left and bottom only
		// gives binary 1001, decimal 9, which draw reads with the same shifts.
		drawLinePosition = 0
				| (1 & (left ? 1 : 0)) << 3
				| (1 & (top ? 1 : 0)) << 2
				| (1 & (right ? 1 : 0)) << 1
				| (1 & (bottom ? 1 : 0));
	}

	public boolean isStateDisable() {
		return stateDisable;
	}

	/**
	 * Passing false keeps the colour but stops the disabled fill.
	 */
	public void setStateDisable(boolean stateDisable, int stateDisableColor) {
		this.stateDisable = stateDisable;
		this.stateDisableColor = stateDisableColor;
	}

	public boolean isStateSelected() {
		return stateSelected;
	}

	public void setStateSelected(boolean stateSelected, int stateSelectedColor) {
		this.stateSelected = stateSelected;
		this.stateSelectedColor = stateSelectedColor;
	}

	public boolean isStatePressed() {
		return statePressed;
	}

	public void setStatePressed(boolean statePressed, int statePressedColor) {
		this.statePressed = statePressed;
		this.statePressedColor = statePressedColor;
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the framework call setState on every view state change.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] stateSet) {
		boolean stateChange = false;
		if (stateSet != null) {
			// Only the first element is read; setState always passes a one-element array holding
			// the matched mStates entry or FLAG_NO_STATE.
			curState = stateSet[0];
			invalidateSelf();
			stateChange = true;
		} else {
			if (DEBUG) Log.d(TAG, "stateSet[] is null");
		}
		return stateChange;
	}

	@Override
	public boolean setState(int[] stateSet) {
		int matchs[] = {FLAG_NO_STATE};
		if (stateSet != null) {
			for (int j = 0; j < stateSet.length; j++) {
				for (int i = 0; i < mStates.length; i++) {
					// Each mStates entry is tested against the whole stateSet and the first hit
					// returns at once; an empty stateSet skips the loops and falls through to
					// FLAG_NO_STATE, even though the negated enabled entry would match it.
					if (StateSet.stateSetMatches(new int[]{mStates[i]}, stateSet)) {
						matchs[0] = mStates[i];
						return onStateChange(matchs);
					}
				}
			}
		} else {
			if (DEBUG) Log.d(TAG, "stateSet[] is null");
		}

		// A null set or no match still stores FLAG_NO_STATE, invalidates and reports a change.
		return onStateChange(matchs);
	}

	/**
	 * 设置虚线效果
	 *
	 * @param dottedLineEnable
	 */
	public void setDottedLineEnable(boolean dottedLineEnable) {
		// Turning dashes off also drops the edge inset in draw and fixes the fill rectangle to an
		// inset on all four sides.
		this.dottedLineEnable = dottedLineEnable;
		if (dottedLineEnable) {
			DashPathEffect e = new DashPathEffect(new float[]{space, space}, 0);
			mPaint.setPathEffect(e);
		} else {
			mPaint.setPathEffect(null);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		mRect.set(getBounds());
		int width = mRect.width();
		int height = mRect.height();
		// Inset of the fill from each drawn edge; the default stroke of 2 gives 7px.
		int displacement = strokeWidth * 3 + 1;

		int start = space;
		int stop = space;

		// Solid lines sit on the very edge of the bounds instead of space px in.
		if (!dottedLineEnable) {
			start = 0;
			stop = 0;
		}

		mPaint.setColor(dottLineColor);
		// Colour and style are reset each draw because drawBackgroud leaves mPaint set to FILL
		// with a state colour.
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// left
		if (1 == (1 & (drawLinePosition >> 3))) {
			canvas.drawLine(start, start, start, height - stop, mPaint);
			// Lines use coordinates from 0 to width and height, and left and top are set to
			// absolute offsets, so the edge and fill positions line up only for bounds whose
			// origin is 0,0.
			mRect.left = displacement;
		}
		// top
		if (1 == (1 & (drawLinePosition >> 2))) {
			canvas.drawLine(start, start, width - stop, start, mPaint);
			mRect.top = displacement;
		}
		// right
		if (1 == (1 & (drawLinePosition >> 1))) {
			canvas.drawLine(width - stop, start, width - stop, height - stop, mPaint);
			mRect.right = mRect.right - displacement;
		}
		// bottom
		if (1 == (1 & (drawLinePosition >> 0))) {
			canvas.drawLine(start, height - stop, width - stop, height - stop, mPaint);
			mRect.bottom = mRect.bottom - displacement;
		}
		if (!dottedLineEnable) {
			// With solid lines the inset applies on all four sides, whether each edge was drawn or
			// not.
			mRect.set(displacement, displacement, width - displacement, height - displacement);
		}

		// The fill is drawn after the lines and stays inside the inset rectangle.
		drawBackgroud(canvas);
	}

	private void drawBackgroud(Canvas canvas) {
		int color = 0;
		// A colour is used only when its flag is on and it is the current state; e.g.
		// setStatePressed(true, c) on a pressed view fills with c.
		if (stateDisable && curState == mStates[0]) {
			color = stateDisableColor;
		} else if (stateSelected && curState == mStates[1]) {
			color = stateSelectedColor;
		} else if (statePressed && curState == mStates[2]) {
			color = statePressedColor;
		} else {
			// No fill this pass, and curState goes back to FLAG_NO_STATE.
			curState = FLAG_NO_STATE;
			return;
		}

		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(mRect, mPaint);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	/**
	 * 调整grideview中虚线边框显示位置<br>
	 * 注意:只能用于等宽的orientation为horizontal的gridview
	 */
	public static void warpDottedLineDrawable(int first, int last, int rank, DottedLineDrawable draw) {
		// Every cell gets a top line; right is added when last is not in the final column, bottom
		// when firstLine equals lastLine. With rank 3, first 6 and last 5: firstLine is 2, then 1
		// since 6 % 3 is 0; lastLine is 1, so bottom is drawn; 5 % 3 is 2, so no right line.
		boolean left = false;
		boolean top = true;
		boolean right = false;
		boolean bottom = false;

		int firstLine = first / rank;
		if (first % rank == 0) {
			firstLine -= 1;
		}
		int lastLine = last / rank;
		if (last % rank < rank - 1) {
			right = true;
		}

		if (lastLine == firstLine) {
			bottom = true;
		}
		draw.setDrawDottedLine(left, top, right, bottom);
	}
}
