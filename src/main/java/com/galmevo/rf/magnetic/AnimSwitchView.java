/*
 * A two-position pill switch drawn entirely in onDraw: a rounded background, optional centred
 * text, a fixed icon at each end, and a thumb icon that slides between them. Touch events set
 * status and mCurMoveLength. Each draw then runs drawArea and calculateThumb, which turn a
 * released drag into an automatic move and advance that move one step per frame. cmpsAnimation
 * keeps requesting frames until the state is idle again. Listeners receive the slide fraction on
 * every frame and the final side when an automatic move completes.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class AnimSwitchView extends View {
	
	/**
	 * Bounds of the whole view; a touch-down inside it makes the gesture count as a tap on the
	 * switch.
	 */
	private RectF mRectF;
	private int mWidth = 200;
	private int mHeight = 50;
	private int mPaddingSize = 2;
	private int mImgSize = 46;
	private Paint mPaint;
	/**
	 * Fixed icon squares at each end, inset by mPaddingSize; a drag only moves the thumb if the
	 * finger went down inside one of them.
	 */
	private Rect mRectLeft;
	private Rect mRectRight;
	/**
	 * Reused on every frame to hold the thumb's bounds, so drawing allocates no new Rect.
	 */
	private Rect mTempRect;
	/**
	 * Given in dp and turned into pixels in init; at density 3 it becomes 18 px.
	 */
	private int mTouchSlop = 6;
	/**
	 * Signed: positive means the thumb has left the left end moving right, negative means it has
	 * left the right end moving left.
	 */
	private float mCurMoveLength;  																			// 内部View 自己需要移动的距离长度
	private float mTouchDownX;
	private int mAnimSpace; 																				// 松手后，动画的步伐, 每次的长度
	private int mTriggAnimSpace; 																			// 移动多少动画长度，属于启动动画自动完全开关的边界
	private float mLastRecordX;
	private float mPathLength; 																				// 图标从一侧移动到另一侧的距离
	/** 左右两侧开关的图片*/
	private Drawable mLeftIc;
	private Drawable mRightIc;
	/** 开关左右侧描述字符串*/
	private String mCenterLeftDesc;
	private String mCenterRightDesc;
	/**
	 * 透明度，主要左右两侧小图标与背景色 
	 */
	private int mAlpha = 76;
	/**
	 * 背景色
	 */
	private int mBackgroudColor = 0x0D000000;
	/**  是否是移动的动作*/
	private boolean mIsMoveAction;
	/** 是否需要切换两个图片的位置*/
	private boolean mNeedSwitchDrawable;
	/**
	 * Idle states are at rest; MOVE states follow the finger; AUTO_MOVE states are frame-driven
	 * slides that finish in an idle state.
	 */
	private static final int STATUS_IDLE_LEFT = 0;
	private static final int STATUS_IDLE_RIGHT = 1;
	private static final int STATUS_MOVE_LEFT = 2;
	private static final int STATUS_MOVE_RIGHT = 3;
	private static final int STATUS_AUTO_MOVE_RIGHT = 4;
	private static final int STATUS_AUTO_MOVE_LEFT = 5;
	private static final float ANIM_FAC = 0.4f; 

	/** 当前的状态*/
	private int status = STATUS_IDLE_LEFT;

	/** 描述字符串的绘制位置*/
	private int mTxtWidth;
	private int mTxtHeight;

	private SwitchScrollChange switchScrollChangeListener;
	private SwitchStatusChange switchStatusChangeListener;

	/** 是否按在开关范围内*/
	private boolean isUsedAction;
	/** 是否按在 边上*/
	private boolean isTouchOnLeft, isTouchOnRight;
	/**
	 * While true, animSwitch, immeSwitch and the per-frame animation in calculateThumb all do
	 * nothing, so the finger keeps full control.
	 */
	private boolean isTouched;
	private boolean isEnable = true;

	public AnimSwitchView(Context context) {
		this(context, null);
	}

	public AnimSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setSwitchEnable(boolean isEnable){
		this.isEnable = isEnable;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the parent receive the events, and no state changes.
		if (!isEnable){
			return false;
		}
		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isTouched = true;
			mTouchDownX = x;
			mLastRecordX = mTouchDownX;
			mIsMoveAction = false;
			isUsedAction = mRectF.contains(x, y);
			isTouchOnLeft = mRectLeft.contains((int) x, (int) y);
			isTouchOnRight = mRectRight.contains((int) x, (int) y);
			// The thumb is armed to leave its current end; a second touch during an automatic move
			// leaves status as it is.
			if (isUsedAction) {
				if (status == STATUS_IDLE_LEFT) {
					status = STATUS_MOVE_RIGHT;
				} else if (status == STATUS_IDLE_RIGHT) {
					status = STATUS_MOVE_LEFT;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			float moveX = x - mLastRecordX;
			if (mIsMoveAction) {
				// Drags that start outside both end icons pass the slop but never move the thumb.
				if (isTouchOnLeft || isTouchOnRight){
					if (Math.abs(moveX) >=2) {
						mCurMoveLength += moveX;
						if (status == STATUS_MOVE_RIGHT) {
							if (mCurMoveLength < 0) {
								mCurMoveLength = 0;
							}
						} else if (status == STATUS_MOVE_LEFT) {
							if (mCurMoveLength > 0) {
								mCurMoveLength = 0;
							}
						}
						// Keeps the offset within one full path length; mLastRecordX advances only
						// while the thumb is not clamped.
						if (Math.abs(mCurMoveLength) >= mPathLength) {
							mCurMoveLength = getSign(mCurMoveLength) * mPathLength;
						} else {
							mLastRecordX = x;
						}
					}
				}
			} else {
				// Until the finger has moved at least mTouchSlop from the down point, the gesture
				// still counts as a tap.
				if (Math.abs(moveX) >= mTouchSlop) {
					mIsMoveAction = true;
					mLastRecordX = x;
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			isTouched = false;
			// A tap resets status to the side it was on, then animSwitch starts an automatic slide
			// to the other side. isTouched is already false here, so animSwitch does not ignore
			// the call.
			if (!mIsMoveAction && isUsedAction) {
				if (status == STATUS_IDLE_RIGHT || status == STATUS_MOVE_LEFT) {
					status = STATUS_IDLE_RIGHT;
					animSwitch(false);
				} else if (status == STATUS_IDLE_LEFT || status == STATUS_MOVE_RIGHT) {
					status = STATUS_IDLE_LEFT;
					animSwitch(true);
				}
			}
			mIsMoveAction = false;
			isUsedAction = false;
			break;
			
		// status may still be a MOVE state; the next draw then treats it like a release in
		// calculateThumb.
		case MotionEvent.ACTION_CANCEL:
			isTouched = false;
			mIsMoveAction = false;
			isUsedAction = false;
			break;
			
		default:
			break;
		}
		invalidate();
		return true;
	}

	public Drawable getmLeftIc() {
		return mLeftIc;
	}

	public void setmLeftIc(Drawable mLeftIc) {
		this.mLeftIc = mLeftIc;
	}

	public Drawable getmRightIc() {
		return mRightIc;
	}

	public void setmRightIc(Drawable mRightIc) {
		this.mRightIc = mRightIc;
	}

	public void setmCenterDesc(String mCenterLeftDesc, String mCenterRightDesc) {
		this.mCenterLeftDesc = mCenterLeftDesc;
		this.mCenterRightDesc = mCenterRightDesc;
		initOrRefreshTxt();
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getmPaddingSize() {
		return mPaddingSize;
	}

	public void setmPaddingSize(int mPaddingSize) {
		this.mPaddingSize = mPaddingSize;
	}

	public int getmImgSize() {
		return mImgSize;
	}

	public void setmImgSize(int mImgSize) {
		this.mImgSize = mImgSize;
	}

	public int getmAlpha() {
		return mAlpha;
	}

	public void setmAlpha(int mAlpha) {
		this.mAlpha = mAlpha;
	}


	public SwitchScrollChange getSwitchScrollChangeListener() {
		return switchScrollChangeListener;
	}

	public void setSwitchScrollChangeListener(
			SwitchScrollChange switchScrollChangeListener) {
		this.switchScrollChangeListener = switchScrollChangeListener;
	}

	public SwitchStatusChange getSwitchStatusChangeListener() {
		return switchStatusChangeListener;
	}

	public void setSwitchStatusChangeListener(
			SwitchStatusChange switchStatusChangeListener) {
		this.switchStatusChangeListener = switchStatusChangeListener;
	}

	/**
	 * 用户手动切换的开关，带动画
	 * @param animNeedDrawSwitch  true 切换到右侧，false 切换到左侧
	 */
	public void animSwitch(boolean animNeedDrawSwitch) {
		// Only starts from an idle state, and only when the switch is not already on the requested
		// side.
		if (!isTouched) { 
			if (status == STATUS_IDLE_RIGHT || status == STATUS_IDLE_LEFT){
				if (animNeedDrawSwitch) {
					if (status == STATUS_IDLE_LEFT) {
						status = STATUS_AUTO_MOVE_RIGHT;
						invalidate();
					}
				} else {
					if (status == STATUS_IDLE_RIGHT) {
						status = STATUS_AUTO_MOVE_LEFT;
						invalidate();
					}
				}
			}
		}
	}
	
	/**
	 * 系统级的切换，无动画
	 * @param right true 切换到右侧，false 切换到左侧
	 */
	public void immeSwitch(boolean right) {
		// Jumps straight to the idle side without animating and without calling the status
		// listener.
		if (!isTouched) {
			status = right ? STATUS_IDLE_RIGHT : STATUS_IDLE_LEFT;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Any state other than idle-left, including the moving states, shows the right-hand text.
		String txt = status == STATUS_IDLE_LEFT ? mCenterLeftDesc : mCenterRightDesc;
		mPaint.setAlpha(mAlpha);
		mPaint.setColor(mBackgroudColor);
		canvas.drawRoundRect(mRectF, mHeight / 2, mHeight / 2, mPaint);
		mPaint.setTextSize(MyUtils.dip2px(CLibApplication.getAppContext(), 13));
		if (!TextUtils.isEmpty(txt)) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(mAlpha);
			// With Paint.Align.CENTER, mTxtWidth / 2 centres the text horizontally; mTxtHeight is
			// the baseline y worked out in initOrRefreshTxt.
			canvas.drawText(txt, mTxtWidth / 2, mTxtHeight, mPaint);
		}

		drawArea(canvas);
		cmpsAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always uses the density-scaled fixed size.
		setMeasuredDimension(mWidth, mHeight);
	}

	private void drawArea(Canvas canvas) {
		if (mRightIc == null || mLeftIc == null) {
			return;
		}
		Drawable drawable = null;
		int leftAlpha = mAlpha;
		int rightAlpha = mAlpha;
		// When idle, the active side's icon is drawn fully opaque and the other at mAlpha. In
		// moving states both end icons stay dim, and the opaque copy chosen here is drawn as the
		// thumb.
		switch (status) {
		case STATUS_IDLE_LEFT:
		case STATUS_IDLE_RIGHT:
			if (status == STATUS_IDLE_RIGHT) {
				rightAlpha = 255;
				leftAlpha = mAlpha;
			} else {
				leftAlpha = 255;
				rightAlpha = mAlpha;
			}
			break;
		case STATUS_AUTO_MOVE_LEFT:
			drawable = mRightIc;
			if (mNeedSwitchDrawable) {
				drawable = mLeftIc;
			}
			break;
		case STATUS_AUTO_MOVE_RIGHT:
			drawable = mLeftIc;
			if (mNeedSwitchDrawable)  {
				drawable = mRightIc;
			}
			break;
		case STATUS_MOVE_LEFT:
			drawable = mRightIc;
			break;
		case STATUS_MOVE_RIGHT:
			drawable = mLeftIc;
			break;
		}
		
		drawDrawable(canvas, mLeftIc, mRectLeft, leftAlpha);
		drawDrawable(canvas, mRightIc, mRectRight, rightAlpha);
		// Also advances any automatic move by one step and reports the scroll fraction, so it must
		// run on every draw.
		calculateThumb(mTempRect);
		if (drawable != null) { // 划过去的点
			drawDrawable(canvas, drawable, mTempRect, 255);
		}
	}

	private int getSign(float sign) {
		// Returns -1 for negative input and 1 otherwise; zero counts as positive.
		return sign == 0 ? 1 : (int) (Math.abs(sign) / sign);
	}

	private void calculateThumb(Rect rect) {
		// Frame stepping and the release decision happen only when no finger is down.
		if (!isTouched) {
			if (status == STATUS_AUTO_MOVE_RIGHT || status == STATUS_AUTO_MOVE_LEFT) {
				if (status == STATUS_AUTO_MOVE_RIGHT) {
					// At width 600 px the step is 25. Starting from 350, the frames give 375, 400,
					// 425 and 450, and the switch is idle on the right after four draws.
					mCurMoveLength += mAnimSpace;
					if (mCurMoveLength >= mPathLength) {
						mCurMoveLength = 0;
						status = STATUS_IDLE_RIGHT;
						// A slide that is only returning to its starting side (mNeedSwitchDrawable
						// true) does not report a status change.
						if (!mNeedSwitchDrawable && switchStatusChangeListener != null) {
							switchStatusChangeListener.onSwitchStatusChangeListener(this, true);
						}
						invalidate();
					}
				} else if (status == STATUS_AUTO_MOVE_LEFT) {
					mCurMoveLength -= mAnimSpace;
					if (mCurMoveLength <= -mPathLength) {
						mCurMoveLength = 0;
						status = STATUS_IDLE_LEFT;
						if (!mNeedSwitchDrawable && switchStatusChangeListener != null) {
							switchStatusChangeListener.onSwitchStatusChangeListener(this, false);
						}
						invalidate();
					}
				}
			} else {
				if (status == STATUS_MOVE_LEFT) {
					// Dragged no farther than a third of the width: the switch returns right. The
					// offset is re-expressed from the left end so the thumb does not jump. With a
					// path of 450 and a drag of -100, the offset becomes 350, and 456 - 100 = 6 +
					// 350 = 356 px.
					if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
						mCurMoveLength = mPathLength - Math.abs(mCurMoveLength);
						status = STATUS_AUTO_MOVE_RIGHT;
						mNeedSwitchDrawable = true;
					} else {
						mNeedSwitchDrawable = false;
						status = STATUS_AUTO_MOVE_LEFT;
					}
				} else if (status == STATUS_MOVE_RIGHT) {
					if (Math.abs(mCurMoveLength) <= mTriggAnimSpace) {
						// Mirror of the case above: a short drag right snaps back left,
						// re-expressed as a negative offset from the right end.
						mCurMoveLength = Math.abs(mCurMoveLength) - mPathLength;
						status = STATUS_AUTO_MOVE_LEFT;
						mNeedSwitchDrawable = true;
					} else {
						mNeedSwitchDrawable = false;
						status = STATUS_AUTO_MOVE_RIGHT;
					}
				} else {
					mNeedSwitchDrawable = false;
				}
			}
		}
		
		// Called on every draw; for example an offset of 350 on a 450 path reports about 0.78.
		if (switchScrollChangeListener != null) {
			switchScrollChangeListener.onScrollChange(this, Math.abs(mCurMoveLength) * 1.0f / mPathLength);
		}
		
		// A negative offset positions the thumb from the right icon and a positive one from the
		// left. With an offset of zero the rect is left as it was.
		if (status == STATUS_MOVE_LEFT || mCurMoveLength < 0) {
			rect.set(mRectRight);
			rect.offset((int) mCurMoveLength, 0);
		} else if (status == STATUS_MOVE_RIGHT || mCurMoveLength > 0) {
			rect.set(mRectLeft);
			rect.offset((int) mCurMoveLength, 0);
		} else if (status == STATUS_MOVE_LEFT) {
			rect.set(mRectRight);
		} else if (status == STATUS_MOVE_RIGHT) {
			rect.set(mRectLeft);
		}
	}
	
	private void cmpsAnimation() {
		// Each frame requests the next until an idle state is reached; while touched, onTouchEvent
		// does the invalidating instead.
		if (!isTouched) {
			if (status != STATUS_IDLE_LEFT && status != STATUS_IDLE_RIGHT) {
				invalidate();
			}
		}
	}

	private void drawDrawable(Canvas canvas, Drawable drawable, Rect rect, int alpha) {
		drawable.setBounds(rect);
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}

	private void init(Context context, AttributeSet attrs) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRectF = new RectF();
		mRectLeft = new Rect();
		mRectRight = new Rect();
		mTempRect = new Rect();
	
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float density = metrics.density;
		// Converts the dp defaults to pixels once; initOrRefreshRect is called only from here.
		mTouchSlop = Math.round(mTouchSlop * density);
		mWidth = Math.round(mWidth * density);
		mHeight = Math.round(mHeight * density);
		mPaddingSize = Math.round(mPaddingSize * density);
		mImgSize = Math.round(mImgSize * density);
		initOrRefreshRect();
	}

	private void initOrRefreshRect() {
		mRectLeft.set(mPaddingSize, mPaddingSize, mPaddingSize + mImgSize, mPaddingSize + mImgSize);
		mRectRight.set(mWidth - mPaddingSize - mImgSize, mPaddingSize, mWidth - mPaddingSize, mPaddingSize + mImgSize);
		mRectF.set(0, 0, mWidth, mHeight);
		// Distance between the left edges of the two end icons. At density 3 that is 600 - 2*6 -
		// 138 = 450 px.
		mPathLength = mWidth - mPaddingSize * 2 - mImgSize;
		// About 24 frames cross the full width; at 600 px the step is 25 and the snap-back limit
		// is 200.
		mAnimSpace = Math.round(mWidth / 24f );
		mTriggAnimSpace = mWidth / 3;
	}
	
	private void initOrRefreshTxt() {
		if (!TextUtils.isEmpty(mCenterLeftDesc) && !TextUtils.isEmpty(mCenterRightDesc)) {
			mTxtHeight = Math.round(mHeight / 3f);
			mPaint.setTextSize(mTxtHeight);
			// calculate the size of describe
			Paint.FontMetricsInt metricsInt = mPaint.getFontMetricsInt();
			// Places the baseline so the font's top-to-bottom box is vertically centred in the
			// view height; top is negative, hence the subtraction.
			mTxtHeight = (mHeight - metricsInt.bottom + metricsInt.top) / 2 - metricsInt.top;
			mTxtWidth = mWidth;
		}
	}
	
	public static interface SwitchScrollChange {
		public void onScrollChange(AnimSwitchView v, float progressFac);
	}
	
	public static interface SwitchStatusChange {
		public void onSwitchStatusChangeListener(AnimSwitchView v, boolean isRight);
	}
}
