/*
 * Draws a faint ring in the main colour and, inside it, a circle stroked with a sweep gradient
 * plus a filled dot at its head, turned by mRoundAngle. startRotateAnim posts a runnable that adds
 * ROTATE_ANGLE_SPACE every POST_REFRESH_DELAY ms and invalidates. draw maps the angle through an
 * accelerate-decelerate curve, so each turn eases in and out. After a full turn the angle returns
 * to 0 and the next step waits POST_REFRESH_STOP_SPACE ms.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CircleRotateView extends View {
	private final int POST_REFRESH_DELAY = 10;
	private final int POST_REFRESH_STOP_SPACE = 3000;
	private final float ROTATE_ANGLE_SPACE = 0.5f;

	private int mAnimShaderColor = 0xFFFF0000;
	private Matrix mShaderMatrix;
	private Paint mAnimPaint;
	private Paint mAnimHeaderPaint;
	private int mAnimStrokeWidth = 2;
	private int mAnimStrokeHeaderRadius = 2;
	private int mAnimRaius;
	private Interpolator mInterpolator;
	float mRoundAngle = 0;
	private float mAnimRadiusScale = 0.495f;

	private static final int DEF_ALPHA = 100;
	private int mShadowRingColor;
	private static final int DEF_SHADOW_ALPHA = 50;
	private int mShadowRingWidth = 8;
	private Paint mShadowPaint;
	private int mShadowRingRadius;
	private int mHeight;
	private int mWidth;


	public CircleRotateView(Context context) {
		this(context, null);
	}

	public CircleRotateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		mInterpolator = new AccelerateDecelerateInterpolator();
		int mainColor = getResources().getColor(R.color.main_color);
		// Both paints use the main colour's RGB with a fixed alpha: DEF_ALPHA for the rotating
		// stroke and its head, DEF_SHADOW_ALPHA for the ring.
		mAnimShaderColor = Color.argb(DEF_ALPHA, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
		mShadowRingWidth = ScreenUtil.dp2px(context, mShadowRingWidth);
		mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA,  Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
		mShaderMatrix = new Matrix();

		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);

		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);

		mShadowPaint = new Paint();
		mShadowPaint.setAntiAlias(true);
		mShadowPaint.setStyle(Paint.Style.STROKE);
		mShadowPaint.setStrokeWidth(mShadowRingWidth);
		mShadowPaint.setColor(mShadowRingColor);


		float density = getResources().getDisplayMetrics().density;
		// Stroke width and head radius are given in dp and scaled by density; at density 2 both
		// become 4 px.
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);
		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);
	}

	private Shader buildAnimShader(int color) {
		mShaderMatrix.reset();
		// The gradient is centred on the origin because drawRoundAnim translates the canvas to the
		// centre first. The -90 rotation moves the start of the sweep from the right to the top,
		// so the fully coloured end meets the head dot drawn at (0, -radius).
		mShaderMatrix.setRotate(-90);

		// 控制渐变区域
		final int[] colors = new int[] { 0xFFFFFF, 0xFFFFFF, 0x88FFFFFF & color, color };
		final SweepGradient sweepGradient = new SweepGradient(0, 0, colors, null);
		sweepGradient.setLocalMatrix(mShaderMatrix);
		return sweepGradient;
	}

	private Runnable mRoundAnimRunnable = new Runnable() {
		@Override
		public void run() {
			mRoundAngle += ROTATE_ANGLE_SPACE;
			invalidate();

			// At 0.5 degrees per step, a full turn takes 720 steps of at least 10 ms each.
			if (mRoundAngle >= 360) {
				postDelayed(this, POST_REFRESH_STOP_SPACE);
				mRoundAngle = 0;
			} else {
				postDelayed(this, POST_REFRESH_DELAY);
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (mWidth == 0 || mHeight == 0 || mWidth != specWidth || mHeight != specHeight) {
			mWidth = specWidth;
			// Height is capped at the width, so a tall space yields a square view that the circles
			// fit; width always takes the spec size.
			if (specHeight > specWidth) {
				mHeight = specWidth;
			} else {
				mHeight = specHeight;
			}
			initViewSizeParam();
		}

		setMeasuredDimension(mWidth, mHeight);
	}

	private void initViewSizeParam() {
		if (mWidth == 0 || mHeight == 0) {
			return;
		}

		// With a height of 200 and a 16 px ring, the animated circle gets radius 84 and the ring
		// radius 92. The ring's stroke then spans 84 to 100 and stays inside the view.
		mAnimRaius = (int) (mHeight * 0.5f - mShadowRingWidth);
		mShadowRingRadius = (int) (mHeight * 0.5f - mShadowRingWidth / 2);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		drawShadowRing(canvas);
		drawRoundAnim(canvas);

	}

	private void drawShadowRing(Canvas canvas) {
		canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
	}

	private void drawRoundAnim(Canvas canvas) {
		float rotateInit = 0;
		float rotateAngle = rotateInit + mInterpolator.getInterpolation(mRoundAngle / 360) * 360;
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		canvas.rotate(rotateAngle);
		canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
		canvas.drawCircle(0, - mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}


	public void startRotateAnim() {
		// Removing first keeps a second runnable from being queued, which would double the turning
		// speed.
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopRotateAnim() {
		removeCallbacks(mRoundAnimRunnable);
	}

	public void resetRotateAnim() {
		// Only rewinds the angle: a running animation carries on from 0, and nothing is redrawn
		// until its next step.
		mRoundAngle = 0;
	}
}
