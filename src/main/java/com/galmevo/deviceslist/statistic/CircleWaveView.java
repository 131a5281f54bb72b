/*
 * Draws a disc holding two drifting waves, surrounded by a faint ring. Each frame is built in an
 * offscreen bitmap sized in onSizeChanged: first a white disc, then the wave paths drawn with
 * SRC_ATOP so they cover only the disc's pixels. The bitmap is then copied to the view and the
 * ring is drawn over it. getWavePath advances the phase on every draw, and onDraw schedules the
 * next frame 16 ms later while isShowAnim is true, so stopping leaves the last frame on screen.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * @description 带波浪效果的圆
 */

public class CircleWaveView extends View {
	private static final int POST_REFRESH_DELAY = 16;

	private static final int DEF_HEIGHT_PERCENT = 50;
	private static final int DEF_WAVE_H_PERCENT = 3;
	private static final int DEF_SPEED_PERCENT = 5;
	private static final int DEF_OMEGA_PERCENT = 10;


	private Path mWavePath1;
	private Path mWavePath2;
	private float mMoveSpeed;
	private float mOmega; // 角速度，反映单位时间内的变化量

	private float mWaveHigh; // 波浪顶部距离顶部的距离
	private float mWaveLow; // 波浪底部距离顶部的距离

	private int mBgRadius;

	private double mWaveHeight; // 波峰高度

	private static final int[] GRADIENT_COLORS = {0xFF9622F9, 0xFF6435CE};
	private int mWaveColor1 = 0xCCFFD200;//波浪后画动画颜色
	private int mWaveColor2 = 0xFF9622F9;//波浪色目测已经不用

	private int mHeight;
	private int mWidth;

	private Bitmap mBitmap;
	private Paint mBitmapPaint;
	private Paint mWavePaint;
	private Paint mLinePaint;
	private Canvas mCanvas;

	private float mWaveMove = 0;
	private Shader mWaveShader;

	private float mHeightOffset = 0;

	private static final float WAVE_LOW_RATE = 0.1363f;

	private static final float WAVE_HIGH_RATE = 0.3f;
	private static final int X_STEP = 10;
	private PorterDuffXfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	private boolean isShowAnim = true;

	private Paint mShadowPaint;
	private int mShadowRingColor;
	private int mShadowRingRadius;
	private static final int DEF_SHADOW_ALPHA = 50;
	private int mShadowRingWidth = 8;

	public CircleWaveView(Context context) {
		this(context, null);
	}

	public CircleWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		int mainColor = getResources().getColor(R.color.main_color);
		mShadowRingWidth = ScreenUtil.dp2px(context, mShadowRingWidth);
		mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA,  Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));

		mBitmapPaint = new Paint();
		mWavePaint = new Paint();
		mWavePaint.setStyle(Paint.Style.FILL);
		mWavePaint.setAntiAlias(true);

		mShadowPaint = new Paint();
		mShadowPaint.setColor(mShadowRingColor);
		mShadowPaint.setStyle(Paint.Style.STROKE);
		mShadowPaint.setStrokeWidth(mShadowRingWidth);
		mShadowPaint.setAntiAlias(true);

		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawWave(canvas);
		drawShadowRing(canvas);
		if (isShowAnim) {
			postInvalidateDelayed(POST_REFRESH_DELAY);
		}
	}

	private void drawShadowRing(Canvas canvas) {
		canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
	}

	private void drawWave(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		// Clearing to transparent is needed because SRC_ATOP follows whatever alpha the bitmap
		// already holds; pixels left from the last frame would let waves show outside the disc.
		mBitmap.eraseColor(Color.parseColor("#00000000"));

		mWavePaint.setColor(Color.WHITE);
		mCanvas.drawCircle(mWidth / 2, mHeight / 2, mBgRadius, mWavePaint);

		getWavePath();
		mWavePaint.setXfermode(mMode);
		mWavePaint.setShader(mWaveShader);
		mCanvas.drawPath(mWavePath2, mWavePaint);

		// The shader must be cleared for the colour to take effect. The transfer mode is reset so
		// the next frame's disc draws normally.
		mWavePaint.setShader(null);
		mWavePaint.setColor(mWaveColor1);
		mCanvas.drawPath(mWavePath1, mWavePaint);
		mWavePaint.setXfermode(null);

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
	}

	private void getWavePath() {
		mWaveMove += mMoveSpeed;

		if (mWavePath2 == null) {
			mWavePath2 = new Path();
		}

		if (mWavePath1 == null) {
			mWavePath1 = new Path();
		}

		float x = 0;
		float y;

		mWavePath2.reset();
		mWavePath2.moveTo(0, mHeight);

		mWavePath1.reset();
		mWavePath1.moveTo(0, mHeight);

		for (; x <= mWidth; x += X_STEP) {
			// Each y lies between mHeightOffset and mHeightOffset + 2 * mWaveHeight. The back wave
			// uses cosine and moves its phase 1.7 times as fast, so the two curves slide past each
			// other.
			y = (float) (mWaveHeight * Math.cos(mOmega * x + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
			mWavePath2.lineTo(x, y);

			y = (float) (mWaveHeight * Math.sin(mOmega * x + mWaveMove) + mWaveHeight) + mHeightOffset;
			mWavePath1.lineTo(x, y);

			// When the next 10 px step would pass the right edge, a point is added exactly at
			// mWidth so the curve reaches the edge.
			if (x + X_STEP > mWidth) {
				y = (float) (mWaveHeight * Math.cos((float) (mOmega * mWidth)
						+ mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
				mWavePath2.lineTo(mWidth, y);

				y = (float) (mWaveHeight * Math.sin((float) (mOmega * mWidth) + mWaveMove) + mWaveHeight) + mHeightOffset;
				mWavePath1.lineTo(mWidth, y);
			}
		}

		// Closing through the bottom corners turns each curve into a filled area below it.
		mWavePath2.lineTo(mWidth, mHeight);
		mWavePath1.lineTo(mWidth, mHeight);
		mWavePath1.close();
		mWavePath2.close();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// The bitmap matches the view size and is created before the first draw; while the view
		// has no area there is no bitmap and onDraw skips the wave.
		if (w <= 0 || h <= 0) {
			return;
		}
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mWidth = w; // 宽度
		mHeight = h; // 高度

		mWaveHeight = mHeight / 30;

		mOmega = (float) (3.5 * Math.PI / mWidth);

		mMoveSpeed = 0.150f;
		mBgRadius = Math.min(mWidth, mHeight) / 2;
		mShadowRingRadius = mBgRadius - mShadowRingWidth / 2;

		// These calls set the move speed to 0.025 per frame (5 * 0.005) and omega to PI / width,
		// which is half a wave cycle across the view. The height and offset they set are replaced
		// below by values from the rate constants.
		setHeightByProgress(DEF_HEIGHT_PERCENT);
		setWaveHeightByProgress(DEF_WAVE_H_PERCENT);
		setMoveSpeedByProgress(DEF_SPEED_PERCENT);
		setOmegaByProgress(DEF_OMEGA_PERCENT);

		// For a height of 400, the crest line is 280 and the trough line about 345.5, so
		// mWaveHeight is about 32.7 and the waves move between y 280 and 345.5. The gradient spans
		// the same band.
		mWaveHigh = mHeight * (1 - CircleWaveView.WAVE_HIGH_RATE);
		mWaveLow = mHeight * (1 - CircleWaveView.WAVE_LOW_RATE);
		mWaveHeight = (mWaveLow - mWaveHigh) / 2;
		mHeightOffset = mWaveHigh;
		mWaveShader = new LinearGradient(mWidth / 2, mWaveHigh,
				mWidth / 2, mWaveLow, GRADIENT_COLORS, null, Shader.TileMode.MIRROR);
	}

	/**
	 * These setters change values read by the next getWavePath; a later size change resets omega,
	 * wave height and move speed.
	 */
	public void setOmega(float omega) {
		mOmega = omega;
	}

	public void setWaveHeight(double waveHeight) {
		mWaveHeight = waveHeight;
	}

	public void setMoveSpeed(float moveSpeed) {
		mMoveSpeed = moveSpeed;
	}

	public void setWaveColor1(int waveColor1) {
		mWaveColor1 = waveColor1;
	}

	public void setWaveColor2(int waveColor2) {
		mWaveColor2 = waveColor2;
	}

	/**
	 * Values outside 0 to 100 are ignored; 100 gives 0.5 radians of phase per frame.
	 */
	public void setMoveSpeedByProgress(int progress) {
		if (progress < 0 || progress > 100) {
			return;
		}

		mMoveSpeed = 0.005f * progress;
	}

	public void setOmegaByProgress(int progress) {
		if (progress < 0 || progress > 100) {
			return;
		}

		// The result scales with 1 / mWidth, so it is meaningful only after onSizeChanged has set
		// the width; progress 20 gives one full cycle across the view.
		mOmega = progress * (float) ((float) (10 * Math.PI / 100) / (double) mWidth);
	}

	/**
	 *
	 * @param progress a number from 0 to 100
	 * */
	public void setWaveHeightByProgress(int progress) {
		if (progress < 0 || progress > 100) {
			return;
		}

		// This uses mHeight, so before the first size change the result is 0; with a height of 400
		// and progress 3 it is 6 px.
		mWaveHeight = mHeight * progress * 0.005f;
	}

	/**
	 *
	 * @param progress fill level from 0 to 100
	 */
	public void setHeightByProgress(int progress) {
		if (progress < 0 || progress > 100) {
			return;
		}

		// Progress 100 puts the offset at 0, the top of the view; with a height of 400, progress
		// 50 gives 200.
		mHeightOffset = mHeight * (100 - progress) * 0.01f;
	}

	public void setShowAnim(boolean showAnim) {
		isShowAnim = showAnim;
		// Invalidating restarts the redraw chain. Turning the animation off only stops onDraw from
		// scheduling the next frame.
		if (isShowAnim) {
			invalidate();
		}
	}

	public void startWaveAnim() {
		setShowAnim(true);
	}

	public void stopWaveAnim() {
		setShowAnim(false);
	}
}
