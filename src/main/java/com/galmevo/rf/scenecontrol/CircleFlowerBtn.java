/*
 * Draws a round control split into four quarter-ring buttons (top, right, bottom, left), hit-tests
 * touches against those quarter-rings and reports the pressed index to a listener, and also sizes
 * and fills a separate layout of icon and text views for the same four buttons. setListBtns must
 * come before any touch or initButton call: it stores the item list and builds the touch paths.
 * Those paths and the layout sizes use the radii in force when they are built, so
 * setCircleBgEnable must run before setListBtns and initButton. On-screen drawing and hit-testing
 * both work in coordinates whose origin is the view's centre.
 */
package com.galmevo.rf.scenecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.List;

public class CircleFlowerBtn extends View {
	private Context mContext;
	private View mView;
	private View mRelTop, mRelLeft, mRelRight, mRelBottom;
	private ImageView mImgTop, mImgLeft, mImgRight, mImgBottom;
	private TextView mTvTop, mTvLeft, mTvRight, mTvBottom;
	/** 尺寸缩放因子 */
	private float sizeScale = 1f;
	/**
	 * viewSize, mImageSize and mTextSize are not drawn here; initViewSize recomputes them, and
	 * initButton applies them to the external cell, icon and text views.
	 */
	private float viewSize = 20f;
	private float mImageSize = 10f;
	private float mTextSize = 1f;

	/**
	 * Indexes 0..3 follow the BUTTON_* constants; initButton and the per-view loops read items 0
	 * to 3.
	 */
	private List<CircleFlowerBtnItem> mListBtns;

	// ************************ 画笔相关 ****************************
	private final float DEFAULT_CENTER_RING_INNER_RADIUS = 10;// 中间轮盘内半径
	private final float DEFAULT_RING_INNER_RADIUS = 100;// 按钮内部小圆环内半径
	/** 画笔 */
	private Paint mPaint;
	/** 中间轮盘内半径,默认10 */
	private float mCenterRingInnerRadius = DEFAULT_CENTER_RING_INNER_RADIUS;
	/** 中间轮盘外半径,默认12 */
	private float mCenterRingOuterRadius = 12f;
	/** 中间轮盘外阴影半径,默认13 */
	private float mCenterRingShadowRadius = 13f;
	/** 按钮内部小圆环内半径，默认100，触摸事件用 */
	private float mRingInnerRadius = DEFAULT_RING_INNER_RADIUS;
	/** 按钮内部小圆环外半径，默认102 */
	private float mRingOuterRadius = 102f;
	/** 按钮内部小圆环外阴影半径，默认104 */
	private float mRingShadowRadius = 104f;
	/**
	 * 斜线中心顶点至中心轮内圈的距离
	 */
	private float mBiasLineInnerDistance = 20f;
	/**
	 * 按钮的斜线长度
	 */
	private float mBiasLineLength = 50f;
	/**
	 * 斜线的宽度，默认5个像素
	 */
	private float mBiasLineWidth = 5f;
	/** 中间轮盘内颜色 */
	private int mCenterRingInnerColor = Color.parseColor("#ff28aae5");
	/** 中间轮盘外颜色 */
	private int mCenterRingOuterColor = Color.parseColor("#00c6ff");
	/** 中间轮盘阴影颜色 */
	private int mCenterRingShadowColor = Color.parseColor("#1a000000");
	/** 按钮内圈颜色 */
	private int mRingInnerColor = Color.parseColor("#5353ff");
	/** 按钮外圈颜色 */
	private int mRingOuterColor = Color.parseColor("#00c6ff");
	/** 按钮阴影颜色 */
	private int mRingShadowColor = Color.parseColor("#1a000000");
	/**
	 * 斜线颜色
	 */
	private int mBiasLineColor = Color.parseColor("#1a000000");

	/**
	 * Set in onMeasure; halved to find the centre both for drawing and for turning touch points
	 * into centred coordinates.
	 */
	private int mViewHeight, mViewWidth;

	/**
	 * One closed quarter-ring per item in centred coordinates, built by initPath and used both for
	 * hit-testing and for the press overlay.
	 */
	private Path[] mPaths;

	private OnBtnClickListener mOnClickListener;

	public static final int BUTTON_TOP = 0;
	public static final int BUTTON_RIGHT = 1;
	public static final int BUTTON_BOTTOM = 2;
	public static final int BUTTON_LEFT = 3;
	public static final int BUTTON_NONE = -1;
	private boolean isShowBg = true;

	/**
	 * Canvas arcs are measured clockwise from the positive x axis, so -135..-45 is the top
	 * quarter; each later button adds sigAngle, giving right (-45..45), bottom (45..135) and left
	 * (135..225), the same order as BUTTON_TOP..BUTTON_LEFT.
	 */
	private int startAngle = -135;
	private int endAngle = -45;
	private int sigAngle = 90;

	public static final int STAT_ENABLE = 0;
	public static final int STAT_DISENABLE = 1;
	public static final int STAT_SELECT = 2;

	/** 饼点击属性 */
	private int itemId = BUTTON_NONE;

	public CircleFlowerBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public CircleFlowerBtn(Context context) {
		super(context);
		mContext = context;
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureWidth(widthMeasureSpec);
		mViewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	private int measureHeight(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	/**
	 * preferred is always 0 here, so only EXACTLY yields a size: wrap_content (AT_MOST) gives
	 * min(0, spec) = 0, and the view needs a fixed or match_parent size to appear.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what
			// we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int pointX = (int) event.getX();
		int pointY = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN picks the button under the finger and redraws so onDraw paints its press
			// overlay; ACTION_UP then reports that same index, even if the finger has moved off
			// it.
			itemId = findItem(pointX, pointY);
			if (BUTTON_NONE != itemId) {
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (BUTTON_NONE != itemId) {
				if (null != mOnClickListener) {
					mOnClickListener.onClick(itemId);
				}
				itemId = BUTTON_NONE;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps this view receiving the gesture, so ACTION_UP
		// arrives after ACTION_DOWN.
		return true;
	}

	/**
	 * 覆盖基类View的onDraw方法，画出扇形
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// Moves the origin to the centre so the circles, lines and mPaths all share centred
		// coordinates.
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		if (isShowBg) {
			drawCircleRingBg(canvas);
			if (BUTTON_NONE != itemId) {
				// The press overlay is drawn only when the background is shown; the diagonal lines
				// are drawn in both modes.
				drawBtnPress(canvas, itemId);
			}
		}
		drawBiasLine(canvas);
		canvas.restore();
	}

	/**
	 * Circles are filled from largest to smallest, each covering the middle of the last, so only a
	 * band of each colour stays visible.
	 */
	private void drawCircleRingBg(Canvas canvas) {
		canvas.save();
		// 按钮内部阴影外圈
		mPaint.setColor(mRingShadowColor);
		canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);
		// 按钮内部小圆环外圈
		mPaint.setColor(mRingOuterColor);
		canvas.drawCircle(0, 0, mRingOuterRadius, mPaint);
		// 按钮内部小圆环内圈
		mPaint.setColor(mRingInnerColor);
		canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);
		// 中间轮盘阴影
		mPaint.setColor(mCenterRingShadowColor);
		canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);
		// 中间轮盘外圈
		mPaint.setColor(mCenterRingOuterColor);
		canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);
		// 中间轮盘内圈
		mPaint.setColor(mCenterRingInnerColor);
		canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);
		canvas.restore();
	}

	private void drawBiasLine(Canvas canvas) {
		canvas.save();
		mPaint.setColor(mBiasLineColor);
		mPaint.setStrokeWidth(mBiasLineWidth);
		// Draws four 45-degree strokes that split the quarters. Each one starts at (±d, ±d) and
		// runs L further along both axes. With d = 66 and L = 74, the top-left stroke goes from
		// (-66,-66) to (-140,-140).
		canvas.drawLine(
				-mBiasLineInnerDistance,
				-mBiasLineInnerDistance,
				-mBiasLineInnerDistance - mBiasLineLength,
				-mBiasLineInnerDistance - mBiasLineLength, mPaint);
		canvas.drawLine(-mBiasLineInnerDistance, mBiasLineInnerDistance,
				-mBiasLineInnerDistance - mBiasLineLength, mBiasLineInnerDistance
						+ mBiasLineLength, mPaint);
		canvas.drawLine(mBiasLineInnerDistance, -mBiasLineInnerDistance,
				mBiasLineInnerDistance + mBiasLineLength, -mBiasLineInnerDistance
						- mBiasLineLength, mPaint);
		canvas.drawLine(mBiasLineInnerDistance, mBiasLineInnerDistance,
				mBiasLineInnerDistance + mBiasLineLength,
				mBiasLineInnerDistance + mBiasLineLength, mPaint);
		canvas.restore();
	}

	private void drawBtnPress(Canvas canvas, int id) {
		canvas.save();
		mPaint.setColor(Color.parseColor("#33000000"));
		// id comes from findItem, so it is a valid index with a built path.
		canvas.drawPath(mPaths[id], mPaint);
		canvas.restore();
	}

	/**
	 * 是否有底部导航栏
	 *
	 * @return
	 */
	private boolean hasSmartBar() {
		try {
			// 可用反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}

		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}
		return false;
	}

	private void init() {
		// 判断底部导航栏的情况，若有则进行缩放
		if (hasSmartBar()) {
			// Scales every size computed in initViewSize down by 20%.
			sizeScale = 0.8f;
		}

		// Colours from resources replace the field initialisers, so those defaults never reach the
		// screen.
		mCenterRingInnerColor = mContext.getResources().getColor(
				R.color.main_blue);
		mCenterRingOuterColor = mContext.getResources().getColor(
				R.color.scene_panel_key_ring_outer_color);
		mCenterRingShadowColor = mContext.getResources().getColor(
				R.color.black_10);
		mRingInnerColor = mContext.getResources().getColor(
				R.color.scene_panel_key_ring_inner_color);
		mRingOuterColor = mContext.getResources().getColor(
				R.color.scene_panel_key_ring_outer_color);
		mRingShadowColor = mContext.getResources().getColor(R.color.black_10);
		mBiasLineColor = mContext.getResources().getColor(R.color.black_10);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		initViewSize();
	}

	private float density = 1;

	private void initViewSize() {
		// Radii are rounded pixels. At density 2 and scale 1, ring inner radius = round(113 × 2) =
		// 226 and centre shadow radius = round(29 × 2) = 58.
		density = getResources().getDisplayMetrics().density * sizeScale;
		if (isShowBg) {
			mCenterRingInnerRadius = Math.round(18 * density);
			mCenterRingOuterRadius = Math.round(25 * density);
			mCenterRingShadowRadius = Math.round(29 * density);
			mRingInnerRadius = Math.round(113 * density);
			mRingOuterRadius = Math.round(118 * density);
			mRingShadowRadius = Math.round(125 * density);
			mBiasLineInnerDistance = Math.round(33 * density);
			mBiasLineLength = Math.round(37 * density);
			mBiasLineWidth = Math.round(1.5 * density);
			viewSize = Math.round(75 * density);
			mImageSize = Math.round(44 * density);
			mTextSize = Math.round(4 * density);
		} else {
			// Without a background only the line and cell sizes change; the radii keep their
			// previous values, and those radii still shape the touch paths.
			mBiasLineInnerDistance = Math.round(34 * density);
			mBiasLineLength = Math.round(50 * density);
			mBiasLineWidth = Math.round(1.5 * density);
			viewSize = Math.round(80 * density);
			mImageSize = Math.round(60 * density);
			mBiasLineColor = Color.parseColor("#1a000000");
		}
	}

	private void initPath() {
		mPaths = new Path[4];

		// The inner edge of each button is the centre shadow circle; the outer edge is the ring's
		// inner circle.
		RectF rect = new RectF(-mCenterRingShadowRadius, -mCenterRingShadowRadius,
				mCenterRingShadowRadius, mCenterRingShadowRadius);
		RectF rectInner = new RectF(-mRingInnerRadius, -mRingInnerRadius, mRingInnerRadius,
				mRingInnerRadius);

		for (int i = 0; i < mListBtns.size(); i++) {
			mPaths[i] = new Path();
			// Arc along the small circle forward by 90 degrees, then back along the large circle;
			// arcTo joins the two ends with straight lines, giving a closed quarter-ring.
			mPaths[i].arcTo(rect, startAngle, endAngle - startAngle, false);
			mPaths[i].arcTo(rectInner, endAngle, startAngle - endAngle, false);
			// Advances the angle fields themselves, so the next item's quarter starts where this
			// one ended.
			startAngle += sigAngle;
			endAngle += sigAngle;
		}
	}

	private int findItem(int x, int y) {
		Region re = new Region();
		
		for (int i = 0; i < mPaths.length; i++) {
			RectF rect = new RectF();
			mPaths[i].computeBounds(rect, true);
			// Region.setPath needs a clip region, and the path's own bounds are used so the whole
			// shape is kept.
			re.setPath(mPaths[i], new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
			// Touch points are in view coordinates, so half the view size is subtracted to match
			// the centred paths.
			if (re.contains(x - mViewWidth / 2, y - mViewHeight / 2)) {
				// 点击事件判断不可用,直接返回
				if (mListBtns.get(i).stat != STAT_ENABLE) {
					return BUTTON_NONE;
				}
				return i;
			}
		}
		return BUTTON_NONE;
	}

	/**
	 * 布局初始化
	 * 
	 * @param view
	 */
	public void initButton(View view) {
		// Requires setListBtns first, with at least four items, because the helpers below index
		// mListBtns 0 to 3.
		mView = view.findViewById(R.id.ll_btns);
		mRelTop = view.findViewById(R.id.rel_top);
		mRelLeft = view.findViewById(R.id.rel_left);
		mRelRight = view.findViewById(R.id.rel_right);
		mRelBottom = view.findViewById(R.id.rel_bottom);

		mImgTop = (ImageView) view.findViewById(R.id.img_top);
		mImgLeft = (ImageView) view.findViewById(R.id.img_left);
		mImgRight = (ImageView) view.findViewById(R.id.img_right);
		mImgBottom = (ImageView) view.findViewById(R.id.img_bottom);

		mTvTop = (TextView) view.findViewById(R.id.desp_top);
		mTvLeft = (TextView) view.findViewById(R.id.desp_left);
		mTvRight = (TextView) view.findViewById(R.id.desp_right);
		mTvBottom = (TextView) view.findViewById(R.id.desp_bottom);

		// Views are passed top, right, bottom, left so that varargs index i matches item i.
		initBtnsImg(mImgTop, mImgRight, mImgBottom, mImgLeft);
		refreshBtnsStat(mListBtns);

		// The container is sized to the ring shadow diameter, e.g. 2 × 250 = 500 px at density 2.
		setViewSize(mRingShadowRadius * 2, mView);
		setTextSize(mTextSize, mTvTop, mTvLeft, mTvRight, mTvBottom);
		setViewSize(viewSize, mRelTop, mRelLeft, mRelRight, mRelBottom);
		setViewSize(mImageSize, mImgTop, mImgLeft, mImgRight, mImgBottom);
	}

	/**
	 * 设置可用/消亡/选中状态
	 * 
	 * @param views
	 */
	@SuppressWarnings("deprecation")
	private void initViewStat(View... views) {
		for (int index = 0; index < views.length; index++) {
			// Stat values other than the three constants leave the view unchanged.
			switch (mListBtns.get(index).stat) {
			case STAT_ENABLE:
				views[index].setEnabled(true);
				views[index].setSelected(false);
				break;
			case STAT_DISENABLE:
				views[index].setEnabled(false);
				views[index].setSelected(false);
				break;
			case STAT_SELECT:
				views[index].setEnabled(true);
				views[index].setSelected(true);
				break;
			}
		}
	}

	private void initBtnsImg(ImageView... imgs) {
		for (int index = 0; index < imgs.length; index++) {
			imgs[index].setImageDrawable(mListBtns.get(index).drawable);
		}
	}

	@SuppressLint("NewApi")
	private void initBtnsAlpha(ImageView... imgs) {
		for (int index = 0; index < imgs.length; index++) {
			// Passed unchanged to ImageView.setAlpha(int), whose range is 0 (transparent) to 255
			// (opaque).
			imgs[index].setAlpha(mListBtns.get(index).drawableAlpha);
		}
	}

	private void initBtnsDesp(TextView... tvs) {
		for (int index = 0; index < tvs.length; index++) {
			if (null == mListBtns.get(index).desp) {
				tvs[index].setVisibility(View.GONE);
			} else {
				tvs[index].setVisibility(View.VISIBLE);
				tvs[index].setText(mListBtns.get(index).desp);
				// A despColor of 0 means "keep the TextView's current colour".
				if (0 != mListBtns.get(index).despColor) {
					tvs[index].setTextColor(mListBtns.get(index).despColor);
				}
			}
		}
	}

	/**
	 * 是否显示底部圆形背景
	 * 
	 * @param isShow
	 */
	public void setCircleBgEnable(boolean isShow) {
		this.isShowBg = isShow;
		// Only recomputes sizes; paths and layout already built keep their old values until
		// setListBtns or initButton runs again.
		initViewSize();
	}

	/**
	 * 添加按钮
	 * 
	 * @param listBtns
	 */
	public void setListBtns(List<CircleFlowerBtnItem> listBtns) {
		this.mListBtns = listBtns;
		// Paths are built from the current radii and angle fields.
		initPath();
	}

	/**
	 * 根据按钮item状态设置按钮状态
	 * 
	 * @param listBtns
	 */
	public void refreshBtnsStat(List<CircleFlowerBtnItem> listBtns) {
		this.mListBtns = listBtns;
		// The background mode shows state through icon alpha; the plain mode sets enabled and
		// selected on the cells. findItem reads the new stat values at once.
		if (isShowBg) {
			initBtnsAlpha(mImgTop, mImgRight, mImgBottom, mImgLeft);
		} else {
			initViewStat(mRelTop, mRelRight, mRelBottom, mRelLeft);
		}
		initBtnsDesp(mTvTop, mTvRight, mTvBottom, mTvLeft);
	}

	private void setViewSize(float size, View... views) {
		ViewGroup.LayoutParams params = null;
		for (View view : views) {
			params = view.getLayoutParams();
			// The float size is truncated to whole pixels.
			params.height = (int) size;
			params.width = (int) size;
			view.setLayoutParams(params);
		}
	}

	private void setTextSize(float size, TextView... views) {
		for (TextView view : views) {
			view.setTextSize(size);
		}
	}

	public void setBtnOnClickListener(OnBtnClickListener listener) {
		mOnClickListener = listener;
	}

	public interface OnBtnClickListener {
		void onClick(int position);
	}
}
