/*
 * Draws a circular progress ring, centred on the button, over the normal button drawing, and can
 * drive it from a countdown. setTime sets the total in seconds plus one as maxProgress; startTimer
 * then runs a CountDownTimer that adds one to currentProgress each second and once more at the
 * end, and each increment triggers onDraw. drawProgress rebuilds the inner ProgressBarDrawable
 * lazily after any colour, stroke or padding setter has cleared it, then sets its sweep to
 * currentProgress/maxProgress of 360 degrees.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomProgressButton extends Button {
	/**
	 * Tick interval of the timer in milliseconds, and also the default maxProgress.
	 */
	private static final int TIME_STROKE = 1000;
	/**
	 * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
	 */
	private static final int DEFAULT_START_ANGLE = -90;
	
	private CountDownTimer countDownTimer;
	private ProgressBarDrawable pbDrawable;
	
	//带时间的回调
	public interface TimeOutListener{
		void timeOutListener(CustomProgressButton btn);
	}
	public interface TimeOverMinuteListener{
		void timeOverMinuteListener(CustomProgressButton btn, int leftTime);
	}
	public interface TimeOverHourListener{
		void timeOverHourListener(CustomProgressButton btn, int hours);
	}

	TimeOutListener timeOutListener = null;
	TimeOverMinuteListener timeOverMinuteListener = null;
	TimeOverHourListener timeOverHourListener = null;
	
	private int strokeFaceColor = 0xffe62420;
	private int strokeBackgroundColor = 0xffe0e0e0;
	private int mPaddingProgress = 0;
	private int strokeSize = 10;

	private int maxProgress = TIME_STROKE;
	
	int currentProgress = 0;
	private int startAngle = DEFAULT_START_ANGLE;
	private ProgressStyle progressStyle = ProgressStyle.normal;

	public CustomProgressButton(Context context) {
		super(context);
		init(context, null);
	}

	public CustomProgressButton(Context context, AttributeSet attrs,
								int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public void init(Context ctx, AttributeSet attrs) {
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawProgress(canvas);
	}

	private void initDrawable() {
		// Builds a square ring pbSize wide, centred horizontally and inset by mPaddingProgress.
		// With width 300, height 100 and padding 10, margin is 100, pbSize is 80, and the ring
		// covers x 110 to 190 and y 10 to 90.
		int margin = (getWidth() - getHeight()) / 2;
		int pbSize = getHeight() - 2 * mPaddingProgress;
		int leftMargin = margin + mPaddingProgress;
		pbDrawable = new ProgressBarDrawable(pbSize, strokeSize,
				strokeFaceColor);
		pbDrawable.setSpaceColor(strokeBackgroundColor);
		// These bounds have zero size: draw only uses their left and top to offset the paths,
		// while the ring size comes from pbSize.
		pbDrawable.setBounds(leftMargin, mPaddingProgress, leftMargin,
				mPaddingProgress);
	}

	private void drawProgress(Canvas canvas) {
		// pbDrawable is null before the first draw and after each setter that changes its look, so
		// here it is rebuilt with the current size and colours.
		if (null == pbDrawable)
			initDrawable();

		setPbDrawableAngle();

		pbDrawable.draw(canvas);
	}

	private void setPbDrawableAngle() {
		// Degrees per progress step; with maxProgress 1000 and currentProgress 250, the sweep is
		// 90.
		float perAngle = 360f / maxProgress;

		float draggleAngle = perAngle * currentProgress;
		int startAngle = this.startAngle;

		switch (progressStyle) {
		case topStart:
		case rightStart:
		case leftStart:
		case bottomStart:
			// All four non-normal styles centre the arc on 180 degrees (nine o'clock): a 90 degree
			// sweep starts at 135 and ends at 225. The startAngle from setStartAngle is used only
			// in normal style.
			startAngle = (int) (180 - draggleAngle / 2);
			break;
		case normal:
		default:
			break;
		}

		pbDrawable.setSweepAngle(draggleAngle);
		pbDrawable.setStartAngle(startAngle);
	}

	int totalTimeM;
	public void setTime(int minute, int second){
		if (minute < 0 || second < 0){
			throw new IllegalArgumentException("need non-negative param");
		}
		// Adds one second to the total: 1 min 30 s gives 91 as both the timer length in seconds
		// and maxProgress, with progress starting at 1.
		totalTimeM = minute*60 + second +1;
		this.maxProgress = totalTimeM;
		this.currentProgress = 1;
	}
	
	/**
	 * Uses totalTimeM from setTime; without it the timer length is 0. Any running timer is
	 * cancelled first, so only one drives the ring.
	 */
	public void startTimer(){
		if (countDownTimer != null){
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(totalTimeM*1000, TIME_STROKE) {
			@Override
			public void onTick(long leftTime) {
				// Whole seconds left, rounded down.
				int time = (int)(leftTime/1000);
				if (timeOverMinuteListener != null){
					timeOverMinuteListener.timeOverMinuteListener(CustomProgressButton.this, time);
				}
				if (timeOverHourListener != null){
					int hours  = time/60;
					// Fires when the elapsed count totalTimeM - time is a multiple of 60, passing
					// time/60 + 1; with totalTimeM 121 and time 61 it passes 2.
					if ((totalTimeM - time)%(60) == 0){//到了整点了
						timeOverHourListener.timeOverHourListener(CustomProgressButton.this, hours+1);
					}
				}
				currentProgress++;
				invalidate();
			}
			
			@Override
			public void onFinish() {
				// One more step after the ticks; timeOutListener then receives the button.
				currentProgress++;
				invalidate();
				if (timeOutListener != null){
					timeOutListener.timeOutListener(CustomProgressButton.this);
				}
			}
		};
		
		countDownTimer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticks and the listener calls once the view leaves its window.
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDetachedFromWindow();
	}

	public int getStrokeFaceColor() {
		return strokeFaceColor;
	}

	public void setStrokeFaceColor(int strokeFaceColor) {
		this.strokeFaceColor = strokeFaceColor;
		pbDrawable = null;
		invalidate();
	}

	/**
	 * 互相交换 背景色和前景颜色
	 */
	public void swapBackgroundAndFaceColor() {
		int temp = strokeFaceColor;
		this.strokeFaceColor = strokeBackgroundColor;
		strokeBackgroundColor = temp;
		pbDrawable = null;
		invalidate();
	}

	public int getStrokeBackgroundColor() {
		return strokeBackgroundColor;
	}

	public void setStrokeBackgroundColor(int strokeBackgroundColor) {
		this.strokeBackgroundColor = strokeBackgroundColor;
		pbDrawable = null;
		invalidate();
	}

	public int getStrokeSize() {
		return strokeSize;
	}

	public int getmPaddingProgress() {
		return mPaddingProgress;
	}

	public void setmPaddingProgress(int mPaddingProgress) {
		this.mPaddingProgress = mPaddingProgress;
		pbDrawable = null;
		invalidate();
	}

	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
		pbDrawable = null;
		invalidate();
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int progress) {
		this.maxProgress = progress;

		// Redraws only while currentProgress still fits; the new maximum is stored either way.
		if (currentProgress <= maxProgress)
			invalidate();
	}

	public int getCurrentProgress() {
		return currentProgress;
	}


	public void setStartAngle(int startAngle) {
		if (startAngle > 180 || startAngle < -180)
			return;
		
		// No redraw here; the angle shows at the next draw, and only in normal style.
		this.startAngle = startAngle;
	}

	public void setProgressStyle(ProgressStyle style) {
		// Null keeps the current style; nothing is redrawn until the next invalidate.
		if (null != style)
			this.progressStyle = style;
	}

	public void setCurrentProgress(int currentProgress) {
		// Values above maxProgress are ignored.
		if (currentProgress <= maxProgress) {
			this.currentProgress = currentProgress;
			invalidate();
		}
	}
	
	public void setTimeOutLitener(TimeOutListener timeOutListener){
		this.timeOutListener = timeOutListener;
	}
	public void setTimeOverHourListener(TimeOverHourListener hourListener){
		this.timeOverHourListener = hourListener;
	}
	public void setTimeOverMinuteListener(TimeOverMinuteListener minuteListener){
		this.timeOverMinuteListener = minuteListener;
	}

	public enum ProgressStyle {
		normal, topStart, rightStart, leftStart, bottomStart
	}

	/**
	 * Paints a full ring, then an arc from mStartAngle through mSweepAngle over it, inside an
	 * mSize square placed at its bounds' top-left corner.
	 */
	public class ProgressBarDrawable extends Drawable {

		private float mStartAngle;
		private float mSweepAngle;

		private int mSize; // square size
		private int mStrokeWidth;

		private int mStrokeColor;
		private int spaceColor;

		private Paint mPaint;
		private Paint spacePaint;
		private Path mPath, spacePath;
		private RectF mRectF;

		public ProgressBarDrawable(int size, int strokeWidth, int strokeColor) {
			mSize = size;
			mStrokeWidth = strokeWidth;
			mStrokeColor = strokeColor;
			mStartAngle = DEFAULT_START_ANGLE;

			mSweepAngle = 0;
		}

		public void setSweepAngle(float angle) {
			this.mSweepAngle = angle;
		}

		public void setStartAngle(float angle) {
			this.mStartAngle = angle;
		}

		public int getSize() {
			return mSize;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();

			if (null == spacePath)
				spacePath = new Path();
			spacePath.reset();
			// The full ring is stroked with createSpacePaint, which uses the constructor's
			// strokeColor; the arc below uses createPaint, which uses spaceColor.
			spacePath.addArc(getRect(), 0, 360);
			// Paths are built at (0,0) and moved to the bounds' corner afterwards.
			spacePath.offset(bounds.left, bounds.top);
			canvas.drawPath(spacePath, createSpacePaint());

			if (null == mPath)
				mPath = new Path();
			mPath.reset();
			mPath.addArc(getRect(), mStartAngle, mSweepAngle);

			mPath.offset(bounds.left, bounds.top);
			canvas.drawPath(mPath, createPaint());
		}

		/**
		 * Alpha and colour filters are ignored; colours come only from the two paints.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return 1;
		}

		public void setSpaceColor(int spaceColor) {
			this.spaceColor = spaceColor;
		}

		private RectF getRect() {
			if (null == mRectF) {
				// 半径的比值, 严格来说应该为1，因为真正的 半径应该是宽度的2分之一， 但是 RectF使用的是middle线
				float dp = 1;
				// Insets the oval by half the stroke width so the stroke stays inside the square:
				// stroke 10 and size 80 give an oval from 5 to 75.
				int d = (int) (mStrokeWidth * dp / 2);

				mRectF = new RectF(d, d, getSize() - d, getSize() - d);
			}

			return mRectF;
		}

		private Paint createPaint() {
			// Created once per drawable; colour changes still take effect because the owning
			// button replaces the whole drawable.
			if (null == mPaint) {
				mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(mStrokeWidth);
				mPaint.setColor(spaceColor);
			}
			return mPaint;
		}

		private Paint createSpacePaint() {
			if (null == spacePaint) {
				spacePaint = new Paint();
				spacePaint.setAntiAlias(true);
				spacePaint.setStyle(Paint.Style.STROKE);
				spacePaint.setStrokeWidth(mStrokeWidth);
				spacePaint.setColor(mStrokeColor);
			}
			return spacePaint;
		}

	}
}
