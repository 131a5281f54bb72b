/*
 * Draws a circular control panel in layers: a solid background, a translucent disc with an overlay
 * drawable, an optional rotating ring, and then two full-size children on top. The children are a
 * colour-changing view and an inflated layout of icons and texts. Size comes from onMeasure or
 * setViewLayoutSize into initViewSizeParam, which derives every radius and the child diameter from
 * mHeight, then scales the inflated views in setElementsSize. A posted Runnable advances
 * mRoundAngle and invalidates, and dispatchDraw eases that angle before drawing the ring. Content
 * slots are addressed by the SF_CONTENT_POSTION_* codes, and the inner AlphaAnimator runs every
 * text and container fade on one shared ValueAnimator.
 */
package com.galmevo.common.tcm;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 圆盘形面板控件<br>
 * <p>
 *     有两个子View, 分别是动态变化的颜色渐变块{@link CirclePanelCourlorView}和具体的内容信息view
 * </p>
 * <p>包含的部分元素：</p>
 * <ul>
 * <li>		 背景透明部分</li>
 * <li>		 自定义View{CurlorView}</li>
 * <li>		 顶部view</li>
 * <li>		 底部view</li>
 * <li>		 环形动画</li>
 * <li>		 文字提示</li>
 * </ul>
 */
public class CirclePanel extends ViewGroup {

	/**
	 * Delay in milliseconds between two rotation steps while the ring is turning.
	 */
	private final int POST_REFRESH_DELAY = 10;
	/**
	 * Pause in milliseconds after the ring completes a full turn, before the next turn starts.
	 */
	private final int POST_REFRESH_STOP_SPACE = 3000;
	/**
	 * Degrees added to mRoundAngle per step. At 0.5 a turn takes 720 steps, so at least 7.2
	 * seconds of 10 ms delays pass before the pause.
	 */
	private final float ROTATE_ANGLE_SPACE = .5f;
	/** 当前背景色 */
	private int mBackgroudColor = 0xFF28AAE5;
	/** 透明部分的填充色 */
	private int mAlphaColor = 0x1A000000;
	/** 动态动画颜色 */
	private int mAnimShaderColor = 0xFFFF0000;
	/** 是否显示动画 */
	private boolean mShowAnim = true;

	/** viewgroup的尺寸 */
	private int mWidth, mHeight;
	/** child view的绘图区域直径 */
	private int mDrawChildAreaDia;
	/** 绘图区域直径占控件总宽或总高较小值的百分比 [0, 1] */
	private float mDrawChildAreaScale = 0.8921f;

	/** 动画半径 */
	private int mAnimRaius;
	/** 透明圆的半径 */
	private int mAlphaBackgroudRadius;
	/** 透明图片的半径 */
	private int mDrawableAlphaRaius;
	/** 透明圆的半径占控件宽或高的百分比 [0, 1] */
	private float mAlphaBackgroudRadiusScale = 0.424f;
	/** 透明圆图片的半径占控件宽或高的百分比 [0, 1] */
	private float mDrawableAlphaRadiusScale = 0.4793f;
	/** 动画半径占控件宽或高的百分比 [0, 1] */
	private float mAnimRadiusScale = 0.495f;
	/** 模式文字的上边距占绘图区域直径的比例 */
	private float mPanelModeTxtMarginTopScale = 0.06f;

	/** 动画宽度 */
	private int mAnimStrokeWidth = 2;
	/** 动态头半径 */
	private int mAnimStrokeHeaderRadius = 2;

	private Paint mAnimPaint;
	private Paint mAnimHeaderPaint;
	private Paint mBgPaint;
	private Drawable mPanelAlpha;
	private Interpolator mInterpolator;
	private Matrix mShaderMatrix;

	/** 色块自定义View */
	private CirclePanelCourlorView circlePanelCourlorView;
	/** 视图控件显示组，包含了特效{@link CirclePanelCourlorView}以外的所有文字图标 */
	private ViewGroup vgPanelDisplay;

	/** 上面两个内容块的宽度 占绘图区域直径的百分比 */
	private float mContentWidthScale = 0.195f;
	/** 上面两个stainform元素文字大小 占控件高或宽较小值的百分比 */
	private float mPanelTopTextScale = 0.062f;
	/** 上面两个stainform元素左侧图片大小 占控件高或宽较小值的百分比 */
	private float mPanelIcScale = 0.067f;
	/** 文字相对图片的边距 占控件高或宽较小值的百分比 */
	private float mPanelTxtMarginImg = 0.0125f;
	/** 下面两个stainform元素左侧图片大小 占控件高或宽较小值的百分比 */
	private float mPanelBottomIcScale = 0.067f;

	/** 环境温度文字达到3个字符时的调整因子 */
	private float mTempTextScaleAdjust = 0.305f;
	/** 环境温度文字大小 占控件高或宽较小值的百分比 */
	private float mTempTextScale = 0.325f;
	/** 环境温度单位字体大小 占控件高或宽较小值的百分比 */
	private float mTempTextUnitScale = 0.139f;
	/** 周期模式的大小 占控件高或宽较小值的百分比 */
	private float mModeTextScale = 0.056f;
	/** 周期模式行间距倍数 */
	private float mModeTextLinesSpaceScale = 0.9f;

	// views
	private View viewHum;
	private View viewRTemp;
	private View viewTimerOn;
	private View viewTimerOff;
	private View viewStatusContainer;
	private ImageView imgvHumPercent;
	private ImageView imgvRTemp;
	private ImageView imgvTimerOn;
	private ImageView imgvTimerOff;
	private TextView txtvHumPercent;
	private TextView txtvRTemp;
	private TextView txtvAnimTxt;
	private TextView txtvTimerOn;
	private TextView txtvTimerOff;
	private TextView txtvTemp;
	private TextView txtvTempUnit;
	private TextView txtvMode;

	/** 旋转角度 */
	float mRoundAngle = 0f;
	/**
	 * Self-reposting tick for the ring: each run advances the angle and schedules itself again, so
	 * it keeps going until stopRotateAnim removes it from the view's queue.
	 */
	private Runnable mRoundAnimRunnable = new Runnable() {

		@Override
		public void run() {
			mRoundAngle+=ROTATE_ANGLE_SPACE;
			invalidate();
			// The angle is reset to 0 right after the long delay is scheduled, so the ring rests
			// at its starting position during the pause.
			if (mRoundAngle >= 360f) {
				postDelayed(this, POST_REFRESH_STOP_SPACE);
				mRoundAngle = 0f;
			}else {
				postDelayed(this, POST_REFRESH_DELAY);
			}
		}
	};

	/** 不可用状态的透明度 */
	private float mUnableStatusAlpha = 0.3f;
	/** 底部图片的透明度 */
	private float mBottomImgAlpha = 0.6f;
	/** 周期模式是否清除padding, 由于周期模式可能有两个文本行, 需要取消掉padding */
	private boolean isClearModePadding = false;
	/** 底部颜色值 */
	private int mBottomViewColor = 0x99000000;

	/**
	 * Default length in milliseconds of each AlphaAnimator run; setTxtAnimDuration can change it.
	 */
	private static final int SF_ANIM_DURATION = 400;
	/** 文字切换动画 */
	private AlphaAnimator mAlphaAnim = new AlphaAnimator();

	/** 左上方的view */
	public static final int SF_CONTENT_POSTION_TOP_LEFT = 1;
	/** 右上方的view */
	public static final int SF_CONTENT_POSTION_TOP_RIGHT = 2;
	/** 左下方的view */
	public static final int SF_CONTENT_POSTION_BOTTOM_LEFT = 3;
	/** 右下方的view */
	public static final int SF_CONTENT_POSTION_BOTTOM_RIGHT = 4;
	/** 环境温度温度 */
	public static final int SF_CONTENT_POSTION_TEMP = 5;
	/** 环境温度温度单位 */
	public static final int SF_CONTENT_POSTION_TEMP_UNIT = 6;
	/** 模式文字 */
	public static final int SF_CONTENT_POSTION_MODE = 7;

	public CirclePanel(Context context) {
		this(context, null);
	}

	public CirclePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	/**
	 * The color is not passed to View's own background. It is kept here and painted by
	 * dispatchDraw as the first layer, under the disc and ring.
	 */
	@Override
	public void setBackgroundColor(int color) {
		mBackgroudColor = color;
		invalidate();
	}

	/**
	 * 设置控件的布局尺寸
	 * @param width 	必须
	 * @param height 	最好和width相等<br>
	 */
	public void setViewLayoutSize(int width, int height) {
		// The next onMeasure compares these sizes with its spec and replaces them when they
		// differ. The sizes are recomputed here right away, so the child views are rescaled before
		// that pass.
		mWidth = width;
		mHeight = height;

		requestLayout();

		initViewSizeParam();
	}

	/**
	 * 设置是否显示动画
	 * @param show
	 */
	public void setShowAnim(boolean show) {
		// The ring colour is read again from the colour view's top colour on every call, whether
		// the ring is being shown or hidden.
		mShowAnim = show;
		setAnimColor(circlePanelCourlorView.getTopColor());
		invalidate();
	}

	/**
	 * 设置颜色块的多个颜色值
	 * 
	 * @param colors
	 */
	public void setCourlorColors(int[][] colors) {
		// Colour data and transition state live in CirclePanelCourlorView; this method and the
		// next five only forward to it.
		circlePanelCourlorView.setColors(colors);
	}

	/**
	 * 开始自动变色动画
	 * 
	 * @param transType
	 */
	public void startTransAnim(int transType) {
		circlePanelCourlorView.startTrans(transType);
	}

	/**
	 * 开始自动变色动画
	 * 
	 * @param fromColorIndex
	 * @param toColorIndex
	 */
	public void startTransAnim(int fromColorIndex, int toColorIndex) {
		circlePanelCourlorView.startTrans(fromColorIndex, toColorIndex);
	}

	/**
	 * 设置最大偏移量
	 * 
	 * @param maxOffset
	 */
	public void setMaxOffset(int maxOffset) {
		circlePanelCourlorView.setMaxOffset(maxOffset);
	}

	/**
	 * 设置当前的颜色偏移量
	 * 
	 * @param offset
	 */
	public void setCurOffset(int offset) {
		circlePanelCourlorView.setCurOffset(offset);
	}

	/**
	 * 设置要切换到的颜色
	 * 
	 * @param toColorIndex	需要切换到的颜色索引
	 * @param argb			显示的颜色
	 */
	public void setTransColor(int toColorIndex, int argb) {
		circlePanelCourlorView.setTransColor(toColorIndex, argb);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every child is measured exactly at mDrawChildAreaDia and centred on the panel. For a
		// 400×400 panel with a diameter of 357, the half width is 178, so each child spans 22 to
		// 378 on both axes.
		final int childCount = getChildCount();

		int centerX = mWidth / 2;
		int centerY = mHeight / 2;

		int half_width = mDrawChildAreaDia / 2;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY));
			child.layout(centerX - half_width, centerY - half_width, centerX + half_width,
					centerY + half_width);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Layer order is background color, translucent disc, ring, then children, so the children
		// paint over the ring wherever they overlap.
		canvas.drawColor(mBackgroudColor);

		drawBackgroud(canvas);

		if (mShowAnim) {
			drawRoundAnim(canvas);
		}

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is clamped to width, so a 400×600 spec yields a 400×400 panel, while a landscape
		// spec keeps both sizes and all radii follow mHeight. Sizes are re-derived whenever the
		// stored size differs from the spec.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (mWidth == 0 || mHeight == 0 || mWidth != width || mHeight != height) {
			this.mWidth = width;
			if (height > width) {
				this.mHeight = width;
			}else {
				this.mHeight = height;
			}
			initViewSizeParam();
		}

		setMeasuredDimension(mWidth, mHeight);
	}

	@SuppressLint("InflateParams")
	private void init(Context context) {
		mBackgroudColor = context.getResources().getColor(R.color.main_blue);
		mInterpolator = new AccelerateDecelerateInterpolator();

		mShaderMatrix = new Matrix();

		mPanelAlpha = getResources().getDrawable(R.drawable.tcm_circle_panel_alpha);

		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);

		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);

		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);

		// Stroke width and header radius start as dp values and are converted to pixels once here;
		// at density 3, both values of 2 become 6 px. initViewSizeParam subtracts half the
		// converted stroke from the ring radius.
		float density = getResources().getDisplayMetrics().density;
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);
		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);

		// The colour view is added first, so it draws under the inflated content layout. Inflating
		// with a null parent leaves the layout without params until addView gives it the
		// MATCH_PARENT ones.
		circlePanelCourlorView = new CirclePanelCourlorView(context);
		vgPanelDisplay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.circle_view_contents, null);

		addView(circlePanelCourlorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(vgPanelDisplay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 初始化子view
		initSubView();
	}
	
	private void initViewSizeParam() {
		// Before the first measure both sizes are 0, so nothing is derived and the inflated views
		// keep their layout sizes.
		if (mWidth == 0 || mHeight == 0) {
			return;
		}

		// child view的绘制区域好，既是子view的宽高
		mDrawChildAreaDia = Math.round((mDrawChildAreaScale * mHeight));

		// 绘制过程中的一些尺寸，实际在带百分比的scale都是相对mHeight的
		mAnimRaius = (int)(mAnimRadiusScale * mHeight) - (mAnimStrokeWidth / 2);
		// Worked example for mHeight 400 at density 2: diameter round(356.84) = 357, ring radius
		// 198 − 2 = 196, disc radius 169 and overlay radius 191. The ring is inset by half its
		// stroke so the whole stroke stays within 0.495 of the height.
		mAlphaBackgroudRadius = (int)(mAlphaBackgroudRadiusScale * mHeight);
		mDrawableAlphaRaius = (int)(mDrawableAlphaRadiusScale * mHeight);

		setElementsSize();
	}

	private void drawBackgroud(Canvas canvas) {
		// translate useFul above all
		canvas.save();
		// Drawing is done around the panel centre so the radii can be used directly; save and
		// restore keep the translation from reaching the ring and children.
		canvas.translate(mWidth / 2, mHeight / 2);

		// draw alpha background
		mBgPaint.setColor(mAlphaColor);
		// The overlay drawable is a square of side 2 × mDrawableAlphaRaius, drawn after the
		// smaller disc so it lies on top of it.
		mPanelAlpha.setBounds(-mDrawableAlphaRaius, -mDrawableAlphaRaius, mDrawableAlphaRaius, mDrawableAlphaRaius);
		canvas.drawCircle(0, 0, mAlphaBackgroudRadius, mBgPaint);
		mPanelAlpha.draw(canvas);

		canvas.restore();
	}
	
	/**
	 * 绘制环形动画
	 * 
	 * @param canvas 画布
	 */
	private void drawRoundAnim(Canvas canvas) {
		// The linear angle is eased before rotating. At mRoundAngle 90 the ratio is 0.25, and
		// cos(1.25π)/2 + 0.5 ≈ 0.146, so the canvas turns only about 53°; 180 still maps to
		// exactly 180.
		float input = mRoundAngle;
		float ratio = input / 360f;
		float interpolation = mInterpolator.getInterpolation(ratio);
		float angles = 360f * interpolation;

		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		// Rotating the canvas also turns the sweep shader, so the gradient's full-colour end and
		// the header dot at the top move together.
		canvas.rotate(angles);
		canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
		canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}

	/**
	 * The colour is built into the shader's stops, so a new shader is made on each change, while
	 * the header dot takes the solid colour.
	 */
	public void setAnimColor(int color) {
		mAnimShaderColor = color;
		mAnimHeaderPaint.setColor(color);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		invalidate();
	}

	public void startRotateAnim() {
		// Removing the tick first keeps at most one queued, so repeated calls do not speed the
		// ring up. The angle is kept, so the ring resumes where it stopped unless resetRotateAnim
		// was called.
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopRotateAnim() {
		removeCallbacks(mRoundAnimRunnable);
	}

	public void resetRotateAnim() {
		mRoundAngle = 0;
	}

	/**
	 * 创建呼吸灯着色器
	 * 
	 * @param color 着色器的最深颜色
	 * 
	 * @return	一个着色器
	 */
	private Shader buildAnimShader(int color) {
		// matrix前需要reset一次
		mShaderMatrix.reset();
		// 旋转90°, 上方为圆的起始处
		mShaderMatrix.setRotate(-90);

		// With null positions, the four stops are spread evenly at 0, 1/3, 2/3 and 1 of the turn.
		// The first third stays transparent, the third stop is the colour with its alpha byte
		// ANDed with 0x88, and the sweep ends at full colour. The −90° local rotation moves the
		// sweep's start to the top, where drawRoundAnim puts the header dot.
		final int[] colors = new int[]{0x00FFFFFF, 0x00FFFFFF, color & 0x88FFFFFF, color};
		SweepGradient gradient = new SweepGradient(0, 0, colors, null);

		// 设置matrix
		gradient.setLocalMatrix(mShaderMatrix);

		return gradient;
	}

	public void setOnlyOneTopLayout() {
		// Hides the top-left slot unless it is already GONE, so an INVISIBLE slot becomes GONE as
		// well.
		if (viewHum.getVisibility() != View.GONE) {
			setContentVisibility(false, SF_CONTENT_POSTION_TOP_LEFT);
		}
	}

	public void setRestoreTopLayout() {
		// Any state other than VISIBLE, including INVISIBLE, is turned back to VISIBLE.
		if (viewHum.getVisibility() != View.VISIBLE) {
			setContentVisibility(true, SF_CONTENT_POSTION_TOP_LEFT);
		}
	}

	/**
	 * 设置内容View可用状态
	 * @param enable
	 * @param pos
	 */
	public void setContentStatusEnable(boolean enable, int pos) {
		// Disabled content gets mUnableStatusAlpha (0.3). Enabled content passes 1, which the
		// float overload turns into 0.6 for the two bottom slots.
		setContentStatusEnable(enable ? 1.f : mUnableStatusAlpha, pos);
	}

	@TargetApi(11)
	public void setContentStatusEnable(float alpha, int pos) {
		// View.setAlpha needs API 11, so on older systems the call is skipped and the alpha stays
		// as it was.
		if (Build.VERSION.SDK_INT >= 11) {
			// 底部内容完全不透明时改用底部图片的透明值
			if ((pos == CirclePanel.SF_CONTENT_POSTION_BOTTOM_LEFT ||
					pos == CirclePanel.SF_CONTENT_POSTION_BOTTOM_RIGHT) && alpha == 1.f) {
				alpha = mBottomImgAlpha;
			}

			// Only the four corner slots and the mode text map to a view; the temperature codes
			// and unknown codes return null and are ignored.
			View contentView = getContentView(pos);
			if (null != contentView) {
				contentView.setAlpha(alpha);
			}
		}
	}

	/**
	 * 设置内容view是否可视
	 * @param visible
	 * @param postion
	 */
	public void setContentVisibility(boolean visible, int postion) {
		// Hidden slots become GONE rather than INVISIBLE, so they stop taking space in the
		// inflated layout.
		int visibility = visible ? View.VISIBLE : View.GONE;

		View contentView = getContentView(postion);
		if (null != contentView) {
			contentView.setVisibility(visibility);
		}
	}

	/**
	 * 设置内容View的图标
	 * 
	 * @param resId 图标资源id
	 * @param pos 内容的索引
	 */
	public void setContentIconRes(int resId, int pos) {
		// Only the four corner slots have icons; any other code leaves everything unchanged.
		switch (pos) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			imgvHumPercent.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			imgvRTemp.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			imgvTimerOn.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			imgvTimerOff.setImageResource(resId);
			break;
		}
	}

	/**
	 * 设置内容View的文字
	 * 
	 * @param strContent
	 * @param pos 内容的索引
	 */
	public void setContentText(@NonNull String strContent, int pos) {
		switch (pos) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			txtvHumPercent.setText(strContent);
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			txtvRTemp.setText(strContent);
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			txtvTimerOn.setText(strContent);
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			txtvTimerOff.setText(strContent);
			break;
		case SF_CONTENT_POSTION_TEMP:
			// 当环境温度文字达到3个字符时, 需要适当缩放字体大小
			if (3 <= strContent.length()) {
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTempTextScaleAdjust * mDrawChildAreaDia));
			}
			txtvTemp.setText(strContent);
			break;
		case SF_CONTENT_POSTION_TEMP_UNIT:
			txtvTempUnit.setText(strContent);
			break;
		case SF_CONTENT_POSTION_MODE:
			// 周期模式双行时, 需要特殊处理
			if (strContent.contains("\n")) {
				isClearModePadding = true;
				txtvMode.setPadding(0, 0, 0, 0);
			}else {
				isClearModePadding = false;
				txtvMode.setPadding(0, (int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0);
			}
			txtvMode.setText(strContent);
			break;
		}
	}

	/**
	 * 设置温度单位和模式文字是否可见
	 * 
	 * @param onlyCenter true 显示, false 隐藏
	 */
	public void setShowCenterTxtOnly(boolean onlyCenter) {
		// true makes the unit and mode texts VISIBLE and false makes them GONE; the temperature
		// number itself is not touched.
		int visibility = onlyCenter ? View.VISIBLE : View.GONE;
		txtvTempUnit.setVisibility(visibility);
		txtvMode.setVisibility(visibility);
	}

	/**
	 * Maps a slot code to the view whose visibility or alpha is changed; for corner codes this is
	 * the slot's own view rather than its icon or text.
	 */
	private View getContentView(int pos) {
		View contentView = null;
		switch (pos) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			contentView = viewHum;
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			contentView = viewRTemp;
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			contentView = viewTimerOn;
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			contentView = viewTimerOff;
			break;
		case SF_CONTENT_POSTION_MODE:
			contentView = txtvMode;
			break;
		}

		return contentView;
	}

	private void initSubView() {
		// Every lookup runs against the inflated layout. These fields must be set before
		// setElementsSize or any content setter runs, and init ensures this by calling this method
		// from the constructor.
		viewHum = vgPanelDisplay.findViewById(R.id.lil_cp_percent);
		imgvHumPercent = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_percent);
		txtvHumPercent = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_percent);

		viewRTemp = vgPanelDisplay.findViewById(R.id.lil_cp_rtemp);
		imgvRTemp = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_rtemp);
		txtvRTemp = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_rtemp);

		viewStatusContainer = vgPanelDisplay.findViewById(R.id.lil_status_container);
		txtvAnimTxt = (TextView) vgPanelDisplay.findViewById(R.id.txtv_anim_txt);
		txtvTemp = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_temp);
		txtvTempUnit = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_unit);
		txtvMode = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_mode);

		viewTimerOn = vgPanelDisplay.findViewById(R.id.lil_cp_timer_on);
		imgvTimerOn = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_on);
		txtvTimerOn = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_on);

		viewTimerOff = vgPanelDisplay.findViewById(R.id.lil_cp_timer_off);
		imgvTimerOff = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_off);
		txtvTimerOff = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_off);
	}

	private void setElementsSize() {
		// 几个主要元素的所占控件的宽或高(较小值)的百分比
		int contentWidth = (int) (mContentWidthScale * mDrawChildAreaDia);
		int topContentIcSize = (int) (mPanelIcScale * mDrawChildAreaDia);
		int iconLeftMargin = (int) (mPanelTxtMarginImg * mDrawChildAreaDia);
		float topTxtSizePx = (mPanelTopTextScale * mDrawChildAreaDia);
		int bottomContentIcSize = (int) (mPanelBottomIcScale * mDrawChildAreaDia);

		// 内容view
		setContentViewSize(viewHum, contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentViewSize(viewRTemp, contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

		// 图标view
		setContentViewSize(imgvHumPercent, topContentIcSize, topContentIcSize);
		setContentViewSize(imgvRTemp, topContentIcSize, topContentIcSize);
		setContentViewSize(imgvTimerOn, bottomContentIcSize, bottomContentIcSize);
		setContentViewSize(imgvTimerOff, bottomContentIcSize, bottomContentIcSize);

		// 文字大小
		txtvHumPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSizePx);
		txtvRTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSizePx);
		txtvTimerOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSizePx);
		txtvTimerOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, topTxtSizePx);
		txtvAnimTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
		txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
		txtvTempUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextUnitScale * mDrawChildAreaDia);
		txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModeTextScale * mDrawChildAreaDia);
		// 模式可能有两行显示，此时要清除paddingTop, 行间距是原来的90%
		if (isClearModePadding) {
			txtvMode.setPadding(0, 0, 0, 0);
		}else {
			txtvMode.setPadding(0, (int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0);
		}
		txtvMode.setLineSpacing(0, mModeTextLinesSpaceScale);

		// 上面两个文字控件的上边距
		setContentViewMarginTop(txtvHumPercent, iconLeftMargin);
		setContentViewMarginTop(txtvRTemp, iconLeftMargin);
		// 底部开启定时文字的左边距
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtvTimerOn.getLayoutParams();
		lp.leftMargin = iconLeftMargin;
		txtvTimerOn.setLayoutParams(lp);

		// 对底部进行一次预处理
		imgvTimerOn.setColorFilter(0xFF000000);
		setContentStatusEnable(mBottomImgAlpha, SF_CONTENT_POSTION_BOTTOM_LEFT);
		txtvTimerOn.setTextColor(mBottomViewColor);

		// Only layout params were edited above, so the inflated layout is asked to lay out again.
		vgPanelDisplay.requestLayout();
	}

	private void setContentViewMarginTop(View child, int marginTop) {
		// The cast throws ClassCastException unless the view's params are LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
		lp.topMargin = marginTop;
		child.setLayoutParams(lp);
	}

	private void setContentViewSize(View child, int width, int height) {
		// The params are written back through setLayoutParams so the parent sees the change; each
		// size may be exact pixels or WRAP_CONTENT.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		lp.width = width;
		lp.height = height;
		child.setLayoutParams(lp);
	}

	public void setTxtAnimDuration(int duration) {
		// Changes the duration of every later fade, text swaps and container fade-in alike,
		// because they all share one animator.
		mAlphaAnim.valueAnimator.setDuration(duration);
	}

	public void setAnimViewText(String txt) {
		// While a swap is running, its pending text is replaced too, so the swap's midpoint and
		// any early finish show this text instead of the older one.
		if (txt == null)
			txt = "Null";
		if (mAlphaAnim.valueAnimator.isRunning()) {
			mAlphaAnim.text = txt;
		}
		txtvAnimTxt.setText(txt);
	}

	public void switchTextUseAnim(String txt) {
		// Fades the animated text out, swaps in the new text halfway through, and fades it back
		// in.
		mAlphaAnim.start(txtvAnimTxt, txt);
	}

	public void dismissPanel() {
		// Hides the status container at once with no animation; restorePanelStateUseAnim brings it
		// back with a fade.
		if (viewStatusContainer.getAlpha() != 0) {
			viewStatusContainer.setAlpha(0f);
		}
	}

	public void restorePanelStateUseAnim() {
		// Only a fully transparent container is faded in. The animated text is set to alpha 0 at
		// the same time, so it stays hidden until something changes its alpha again.
		if (viewStatusContainer.getAlpha() == 0) {
			mAlphaAnim.start(viewStatusContainer);
			txtvAnimTxt.setAlpha(0f);
		}
	}

	/**
	 * Runs one of three fades on a single 0→1 ValueAnimator, and onAnimationUpdate chooses which
	 * by the fields that are set: a fade-in/fade-out pair, a text swap, or a lone fade-in. The
	 * fields are cleared when the run ends.
	 */
	private class AlphaAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

		ValueAnimator valueAnimator;
		View fadeOutView, fadeInView;
		TextView textView;
		String text;

		AlphaAnimator() {
			initAnimator();
		}

		void start(View inView, View outView) {
			// When the previous run is still going, its end state is applied now so its views are
			// not left half-faded.
			if (valueAnimator.isRunning()) {
				if (textView != null) {
					textView.setText(text);
					textView.setAlpha(1f);
				}else if (fadeInView != null && fadeOutView != null) {
					fadeInView.setAlpha(1f);
					fadeOutView.setAlpha(0f);
				}
			}
			fadeInView = inView;
			fadeOutView = outView;
			valueAnimator.start();
		}

		void start(View inView) {
			// A lone fade-in clears textView so onAnimationUpdate does not treat this run as a
			// text swap.
			if (valueAnimator.isRunning() && textView != null) {
				textView.setText(text);
				textView.setAlpha(1f);
			}
			textView = null;
			fadeInView = inView;
			valueAnimator.start();
		}

		void start(TextView view, String txt) {
			if (valueAnimator.isRunning()) {
				if (textView != null) {
					textView.setText(text);
					// When the pending text view is also the fading-in view, its alpha is left for
					// the new run. A running pair is put back to in at 0 and out at 1.
					if (textView != fadeInView) {
						textView.setAlpha(1f);
					}
				}else if (fadeInView != null && fadeOutView != null) {
					fadeInView.setAlpha(0f);
					fadeOutView.setAlpha(1f);
				}
			}

			if (txt == null) {
				// A null text becomes the literal "Null" so setText at the midpoint always gets a
				// string.
				txt = "Null";
			}
			textView = view;
			text = txt;
			valueAnimator.start();
		}

		void initAnimator() {
			valueAnimator = ValueAnimator.ofFloat(0f,1f);
			valueAnimator.setDuration(SF_ANIM_DURATION);
			valueAnimator.addUpdateListener(this);
			valueAnimator.addListener(this);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float value = (Float) animation.getAnimatedValue();
			// A pair fades crosswise. A text swap fades out over the first half and back in over
			// the second, so at 0.25 the old text has alpha 0.5 and at 0.75 the new text shows at
			// 0.5. A lone fade-in follows the value directly.
			if (fadeInView != null && fadeOutView != null) {
				fadeInView.setAlpha(value);
				fadeOutView.setAlpha(1f-value);
			}else if (textView != null) {
				if (value > 0.5f) {
					textView.setText(text);
					textView.setAlpha(value * 2 - 1f);
				}else {
					textView.setAlpha(1 - value * 2);
				}
			}else if (fadeInView != null) {
				fadeInView.setAlpha(value);
			}
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Clearing every target lets the next start find no unfinished work to complete.
			fadeInView = null;
			fadeOutView = null;
			textView = null;
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}
}
