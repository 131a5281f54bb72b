/*
 * Draws a circular progress indicator: a thin white ring with a white pie slice that grows
 * clockwise from the top as progress rises toward 100. The size comes either from the width/height
 * constructor, which fixes it and bypasses the measure specs, or from the specs passed to
 * onMeasure. In both cases onMeasure derives the radius and bounding oval, and onDraw uses them
 * after moving the origin to the view's centre. setProgress stores the value and requests a
 * redraw.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.MyUtils;

public class CircleTaskProgress extends View {
	private Paint mPaint;
	private int radius;
	private boolean isInit = false;
	private int progress = 0;

	private int maxProgress = 100;

	private int mViewWidth;
	private int mViewHeight;
	private RectF ovalRcF;

	public CircleTaskProgress(Context context) {
		super(context);
		init();
	}

	public CircleTaskProgress(Context context, int width, int height) {
		super(context);
		init();
		mViewWidth = width;
		mViewHeight = height;
		isInit = true;

	}

	public CircleTaskProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!isInit) {
			mViewWidth = measureWidth(widthMeasureSpec);
			mViewHeight = measureHeight(heightMeasureSpec);
		}
		setMeasuredDimension(mViewWidth, mViewHeight);
		initView(mViewWidth, mViewHeight);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		result = getMeasurement(measureSpec, 0);
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		result = getMeasurement(measureSpec, 0);
		return result;
	}

	/**
	 * With a preferred size of 0, only an EXACTLY spec yields a nonzero size; UNSPECIFIED and
	 * AT_MOST (such as wrap_content) both give 0, so the view collapses to zero size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int result = 0;
		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				result = preferred;
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(preferred, MeasureSpec.getSize(measureSpec));
				break;
			case MeasureSpec.EXACTLY:
				result = MeasureSpec.getSize(measureSpec);
				break;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		drawRound(canvas);
		drawProgress(canvas);
		canvas.restore();

	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Style.FILL);
	}

	private void initView(int width, int height) {
		if (width > 0 && height > 0) {

			// Uses 90% of the larger side, so an 80 by 80 view gives (int)72 / 2 = 36. A zero
			// width or height leaves the radius and oval unset.
			radius = (int) (Math.max(width, height) * 0.9) / 2;
			ovalRcF = new RectF(-radius, -radius, radius, radius);
		}
	}

	private void drawRound(Canvas canvas) {
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(MyUtils.dip2px(getContext(),1));
		canvas.drawCircle(0, 0, radius, mPaint);
	}

	private void drawProgress(Canvas canvas) {
		// At zero progress only the ring is drawn.
		if (progress == 0)
			return;
		mPaint.setStyle(Style.FILL);
		// The sweep is computed in integers with the multiplication first, so progress 33 gives
		// 11880 / 100 = 118 degrees. The start angle of -90 makes the slice begin at the top.
		canvas.drawArc(ovalRcF, -90, 360 * progress / maxProgress, true, mPaint);// 根据进度画圆弧

	}


	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
