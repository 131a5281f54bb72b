/*
 * Draws and drives a lamp control panel: a ViewGroup that paints a mode-dependent background, a
 * strip of buttons and a row of quick-select labels, and hosts two children, an AbsoluteLayout
 * holding the CircleProgressView marker and an InnerVerticalProgress brightness slider. onMeasure
 * calls initStaticData whenever the size changes, which lays out every region rectangle, shader
 * and the marker's layout params; onLayout and all hit testing then read those rectangles.
 * onTouchEvent turns the down point into a bit-flag region, turns drags in the control area into
 * hue/saturation, colour temperature or brightness values, and turns releases into clicks,
 * reporting through LightPanelClickListener or OnLightValueChangeListener. Values set from outside
 * go through the setters and refreshView, which moves the marker to match.
 */
package com.galmevo.ledelight;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.R;

import java.util.Random;

/**
 * <b>灯光调节视图</b>
 * <br/><br/>
 * 用于灯光的调节，支持RGB色环、冷暖光和扩展模式
 * <br/><br/>
 * 灯光模式调节：亮度值
 * <br/>
 * 冷暖光模式调节：亮度值、颜色温度值
 * <br/>
 * 扩展模式调节：锥形背景+中心调节点
 */
@SuppressWarnings("deprecation")
public class LightPanelView extends ViewGroup {

	/**
	 * Notified with the left and top pixel of the mode button's rectangle each time the mode
	 * button is tapped, whether or not an extra mode is supported.
	 */
	public static interface OnClickSwitchPanelStyleListener {
		void OnClickSwitchPanelStyle(int posX, int posY);
	}
	
	/**
	 * Receives touch results; isForceChange is false for intermediate values reported while
	 * dragging and true for the value sent on a tap or when a drag is released.
	 */
	public static interface LightPanelClickListener {
		public void onChangeCtrlColdValue(LightPanelView v, int value, boolean isForceChange);

		public void onCtrlRGBColor(LightPanelView v, int color, boolean isForceChange);
		
		public void onLightValueChange(LightPanelView v, int value, boolean isForceChange);
		
		/**
		 * powerOnOff is the toggled target state (ON when currently OFF and the reverse), not the
		 * current state; the view itself does not change powerStatus here.
		 */
		public void onClickPower(LightPanelView v, int powerOnOff);
		
		public void onClickPowerLeft(LightPanelView v);
		
		public void onClickSwitchPanel(LightPanelView v, int nextStyle);
		
		/**
		 * modeSelected is the bit flag of the tapped label: 1, 2 or 4 for the left, centre and
		 * right label.
		 */
		public void onClickLightMode(LightPanelView v, int modeSelected);
	}
	

	/**
	 * When this listener is set, brightness in colour-temperature and RGB modes is kept in
	 * coldLightValue and rgbLightValue and reported here; otherwise a single lightValue is used
	 * and reported through onLightValueChange.
	 */
	public static interface OnLightValueChangeListener {
		public void onColdLightValueChange(LightPanelView view, int value, boolean isForceChang);
		
		public void onRGBLightValueChange(LightPanelView view,  int value, boolean isForceChange);
	}

	private static final String TAG = "LightPanelView";
	private static final boolean DEBUG = false;

	/**
	 * POWER_STATUS_NA is neither on nor off: the power button keeps it on tap, and the
	 * extension-mode background is painted black for it.
	 */
	public static final int POWER_STATUS_NA = 0;

	public static final int POWER_STATUS_OFF = 1;

	public static final int POWER_STATUS_ON = 2;

	/**
	 * Mode values: RGB shows the hue wheel, COLORT the vertical colour-temperature gradient, and 3
	 * the extension (taper) mode.
	 */
	public static final int MODE_NA_SELECT = 0;

	public static final int MODE_COLORT_SELECT = 2;

	public static final int MODE_RGB_SELECT = 1;

	public static final int MODE_COLD_LIGHT_SELECT = 3;
	
	public static final int MODE_CUSTOM_SELECT = 3;//与MODE_COLD_LIGHT_SELECT取值相同
	/**
	 * Brightness fractions tied to the quick-select bits 1, 2 and 4 in setScaleExtraMode and
	 * getLightValueScale; they are compared with exact float equality, so only a ratio equal to
	 * one of these floats selects an item.
	 */
	private final float LIGHT_SCALE_LIT = 0.2f;
	private final float LIGHT_SCALE_MOD = 0.5f;
	private final float LIGHT_SCALE_BIG = 1f;
	
	/**
	 * Covers rectTouchCtrl, so the marker's layout coordinates are relative to the top of the
	 * control area rather than to this view.
	 */
	private AbsoluteLayout ctrlAreaLayout;//控制区域
	private InnerVerticalProgress innerVerticalProgress;
	
	/**
	 * Single brightness used when no OnLightValueChangeListener is set, and in extension mode even
	 * when one is.
	 */
	int lightValue;
	private int rgbLightValue;//rgb色环渲染区域的
	private int coldLightValue;
	private int colourTempValue;
	/**
	 * Bit mask of highlighted quick-select labels (1 left, 2 centre, 4 right); drawAreaTab draws a
	 * set bit at full alpha and a clear one at selectedAlpha.
	 */
	private int colourTempValueSelected;
	/**
	 * Dimensions declared in dp here and below are converted once in init as value * density + 0.5
	 * truncated, e.g. 90 at density 2.0 becomes 180 px.
	 */
	private int modeAreaWidth = 90;
	private int modeMarginTop = 16;//模式的文本
	private int modeTxtSize = 12;
	private String modeActionTxt1;
	private String modeActionTxt2;
	private String modeActionTxt3;
	private int modePointMarginTop = 7;//模式的点
	private int modePointRadius = 2;

	/**
	 * Left x of each label so it is centred in its tab column; filled by initTxtRect.
	 */
	private int action1TxtStartX;
	private int action2TxtStartX;
	private int action3TxtStartX;
	/**
	 * Text baseline and dot centre y for the labels; both computed in initStaticData.
	 */
	private int actionDrawTxtStartY;
	
	private int actionPointStartY;
	
	/**
	 * Heights of the button strip, the power button and the side buttons, the side buttons' inset
	 * from the screen edges, and the extra touch margin around the side buttons.
	 */
	private int touchPanelHeight = 72;
	private int touchPanelPowerHeight = 44;
	private int touchPanelModeHeight = 26;
	private int touchPanelModeRightMargin = 36;
	private int rectPanelBtnOffset = 9;
	
	/**
	 * Height of the strip holding the three quick-select labels, between the button strip and the
	 * bottom tab.
	 */
	private int touchModeHeight = 55;

	private Drawable modeColortBmp;
	private Drawable modeLightBmp;

	private Drawable modeRGBBmp;

	private Drawable modeLeftBmp;//左侧按钮图标
	
	private Drawable modeRightBmp;

	/**
	 * The slider is measured at twice this width and centred on the left button; its content is 26
	 * dp wide and centred in that space.
	 */
	private int mProgressViewWitdh = 26;

	private int mProgressViewHeight = 200;
	private OnLightValueChangeListener lightValueChangeListener;
	
	/**
	 * Shared by reference with circleProgressView; setCoordPosition changes its x and y in place
	 * and reapplies it.
	 */
	private AbsoluteLayout.LayoutParams cpvLayoutParem;

	/**
	 * Thumb drawable shown above the finger in RGB mode; colorPointX/Y is the point inside the
	 * thumb that is placed on the touch point, displayPointX/Y and displayRadius place the colour
	 * dot inside it.
	 */
	private Drawable colorPointThumb;
	private Rect colorPointRect;
	private int colorPointX = 30;

	private int colorPointY = 93;
	private int thumbOffset = 12;
	private int displayPointX = 30;
	private int displayPointY = 30;
	private int displayRadius = 22;

	/**
	 * Packed ARGB colours for the top and bottom of the colour-temperature gradient.
	 */
	private int linearShaderTopColor = -7033;
	private Shader lightShader;
	private Shader rgbShader;
	private Shader whiteAlphaShader;

	/**
	 * Distance from the control-area centre at which saturation reaches 1 in coordToColor and at
	 * which the white radial fade becomes fully transparent.
	 */
	private int whiteAreaRadius;

	private int linearShaderBottomColor = -13469187;
	private Paint lightPaint;
	private Paint rgbPaint;
	private Paint whitePaint;

	private Paint statusPaint;
	LightPanelClickListener panelClickListener;
	private OnClickSwitchPanelStyleListener switchPanelListener;
	
	private Rect rectTitle;
	private Rect rectTouchCtrl;
	private Rect rectTouchPanel;
	private Rect rectPanelPower;

	private Rect rectPanelMode;
	private Rect rectPanelLeft;
	private Rect rectPanelModeTouch;
	private Rect rectPanelLeftTouch;

	private Rect rectTouchTab;

	private Rect rectTab;
	private Rect rectModeAction1;
	private Rect rectModeAction2;
	private Rect rectModeAction3;

	private RectF rectFSelectColorArea;
	
	private TextPaint txtPaint;
	private Paint centerPaint;

	private Paint areaPaint;

	private Drawable powerBmp;

	/**
	 * Diameter of the marker ring; shadowSize is added on each side to size the marker view.
	 */
	private int ringSize = 70;
	private int shadowSize = 2;

	/**
	 * Alpha for dimmed elements: unselected labels, the power icon when off and side icons when
	 * off.
	 */
	private int selectedAlpha = 154;

	private int pressedAlpha = 133;

	private int titleAreaColor;

	private int ctrlAreaColor;

	private int panelAreaColor;

	private int tabAreaColor;

	private int bottomAreaColor;
	private int rgbValue = Color.WHITE;

	private int powerStatus = POWER_STATUS_ON;

 /**
  * Current mode; read by drawing, touch handling and value routing, changed only through
  * setModeStatus.
  */
 int modeStatus=MODE_RGB_SELECT;
	private Random random;
	/**
	 * Movement in px needed before a drag counts on an axis, and the per-step unit used to
	 * normalise brightness steps; both density-scaled in init.
	 */
	private int moveActionTrigSpace = 4;

	private int moveTrigProgressSpace = 2;

	/**
	 * Brightness fraction changed per qualifying drag step, e.g. 0.02 of max 100 is 2.
	 */
	private float moveTrigProgressScale = 0.02f;

	private int maxColourTempValue=100;

	private int maxLightValue=100;
	
	private int minLightValueOffset = 0;

	/**
	 * Range in degrees of the extension-mode wedge; getLightAngle maps brightness 0..max linearly
	 * onto 15..115.
	 */
	private int maxTaperAngle = 115;

	private int minTaperAngle = 15;

	private int coldLightColor = 0xff28aae5;

	/**
	 * Schedules longTouch 600 ms after a down when long touches are enabled; moves past the
	 * threshold, up and cancel remove it.
	 */
	private Handler touchHandle = new Handler();

	/**
	 * PREESED from a down until up, cancel, or the finger leaving a side button; drawAreaPanel
	 * uses it to draw the pressed highlight.
	 */
	private int curTouchState = _NA;

	/**
	 * On success marks the rest of the gesture as consumed, so later moves return early and the up
	 * sends nothing.
	 */
	private Runnable longTouch = new Runnable() {
		@Override
		public void run() {
			if (respLongTouchEvent() && handleLongTouchEvent(touchDownX, touchDownY)) {
				isUnusedEvent = true;
			}
		}
	};

	private static int _NA = 0;

	private static int PREESED = 0X01;

	/**
	 * Mode the mode button switches to from RGB; 0 hides that button and suppresses
	 * onClickSwitchPanel.
	 */
	public int supportExtraMode = 0;
	private int width;
	private int height;
	private int topPadding;
	public boolean isSupportPowerSet = true;
	/**
	 * When true, initStaticData stretches the control area down to the bottom of the view.
	 */
	public boolean isPickColorOnly;
	public boolean isFullScreen;
	/**
	 * Set after a long press has been handled; cleared on every down by clearTouchTempData.
	 */
	boolean isUnusedEvent;
	private float moveSpaceX;
	private float moveSpaceY;
	private boolean isMoveXAction;

	private boolean isMoveYAction;

	private float touchDownX;

	private float touchDownY;
	/**
	 * Bit flag of the region hit on down: bit 0..2 labels, bit 3 power, bit 4 mode button, bit 5
	 * control area, bit 6 left button.
	 */
	private int touchArea;
	private int printAction;

	private float printX;

	private float printY;
	private CircleProgressView circleProgressView;
	/**
	 * When true, the left button responds only while powered on and its icon takes the
	 * power-dependent alpha.
	 */
	public boolean isLeftNotAlwaysEnable = false;
	
	public boolean isLeftSelected = false;

	/**
	 * Anchor point of the thumb after clamping; drawCurrentColor rotates the thumb about it.
	 */
	private float lastPointX;

	private float lastPointY;

	/**
	 * Point from which drag deltas are measured; reset to the down point and advanced only when a
	 * brightness step is taken.
	 */
	private float lastRecordX;
	private float lastRecordY;

	public LightPanelView(Context context) {
		this(context, null);
	}

	public LightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Places children into rectangles from initStaticData: the slider spans centreX ±
	 * mProgressViewWitdh of the left button and is bottom-aligned to the control area, every other
	 * child fills rectTouchCtrl.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			if (childAt instanceof InnerVerticalProgress){//进度条宽度取两倍
				childAt.measure(MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 2, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY));
				childAt.layout(rectPanelLeft.centerX() - mProgressViewWitdh, rectTouchCtrl.bottom
						- mProgressViewHeight,
						rectPanelLeft.centerX() + mProgressViewWitdh, rectTouchCtrl.bottom);
			} else {
				childAt.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
				childAt.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
			}
		}
	}

    /**
     * 根据视图尺寸计算各区域、着色器和画笔，并设置circleProgressView的布局参数
     */
	private void initStaticData() {

		// Zero size leaves everything unset; onMeasure calls this again once a real size arrives,
		// and refreshView checks lightShader to know whether it has run.
		if (width == 0 || height == 0) {
			Log.d(TAG, "error view size, width=" + width + ",height=" + height);
			return;
		}
		circleProgressView.initData();

		int panelHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);//标题栏高度
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		// Full screen drops the bottom tab so the other strips move down to the view's bottom
		// edge.
		tabHeight = isFullScreen ? 0 : tabHeight;
		// init touch rect
		rectTitle.set(0, 0, width, panelHeight);
		// Regions stack top to bottom: title, control area, button strip, label strip, tab.
		// Example height 1000, tab 100, label strip 110, button strip 144: button strip 646..790,
		// labels 790..900, tab 900..1000, control area from the title bottom to 646.
		rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight
				- touchModeHeight);
		rectTouchCtrl.set(0, panelHeight, width, rectTouchPanel.top);
		rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
		rectTab.set(0, rectTouchTab.bottom, width, height);

		// init panel rect
		//power center
		rectPanelPower.set(rectTouchPanel.centerX() - (touchPanelPowerHeight / 2), rectTouchPanel.centerY()
                - (touchPanelPowerHeight / 2), rectTouchPanel.centerX() + (touchPanelPowerHeight / 2), rectTouchPanel
                .centerY() + (touchPanelPowerHeight / 2));
		//mode_color模式
		rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin, rectTouchPanel
                .centerY() - (touchPanelModeHeight / 2), rectTouchPanel.right - touchPanelModeRightMargin, rectTouchPanel
                .centerY() + (touchPanelModeHeight / 2));
		//左侧按钮
		rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top, rectTouchPanel.left
				+ touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);
		//mode
		rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right
				+ rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);

		// Touch rectangles grow the side buttons by rectPanelBtnOffset on every side so they are
		// easier to hit.
		rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right
				+ rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);

		// 底部模式标签
		rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
		// Label columns of modeAreaWidth: flush left, centred, flush right.
		rectModeAction2.set(rectTouchTab.centerX() - (modeAreaWidth / 2), rectTouchTab.top, rectTouchTab.centerX() + (modeAreaWidth / 2),
                rectTouchTab.bottom);
		rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

		// init color area rect
		float tmp = ringSize / 2;
		//circleProgressView控件的大小
		rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - tmp, rectTouchCtrl.centerY() - tmp, rectTouchCtrl.centerX()
				+ tmp, rectTouchCtrl.centerY() + tmp);

		//创建直线渐变。从（0,titleHeight）到(0,height-tabHeight)
		lightShader = new LinearGradient(0, panelHeight, 0, height - tabHeight, linearShaderTopColor, linearShaderBottomColor,
				Shader.TileMode.CLAMP);
		// Hue sweep centred on the control area; drawBackgroud rotates it by -90 degrees so hue 0
		// sits straight above the centre, matching coordToColor.
		rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(),null);
		//白色渐变区域半径
		whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);
		// Opaque white at the centre fading to transparent at whiteAreaRadius, so the drawn wheel
		// loses saturation toward the centre as coordToColor does.
		whiteAlphaShader =  new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius,0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);

		lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lightPaint.setShader(lightShader);
		rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rgbPaint.setShader(rgbShader);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setShader(whiteAlphaShader);

		txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTextSize(modeTxtSize);

		actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;

		// Needs txtPaint and the label rectangles, so it must come after both are set.
		initTxtRect();

		// Dot centre sits below the text: baseline + text size + margin + radius.
		actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

		//circleProgressView控件的大小和位置
		cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2, ringSize + shadowSize * 2, (int) rectFSelectColorArea.left
				- shadowSize, (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
		circleProgressView.setLayoutParams(cpvLayoutParem);
		// Extended only after the shaders and marker position were derived from the shorter area;
		// hit testing, clamping and child layout use the extended bottom.
		if (isPickColorOnly) {//仅取色时控制区延伸到底部
			rectTouchCtrl.bottom = rectTab.bottom;
		}
	}

	/**
	 * 计算文字的占位。做居中处理
	 */
	private void initTxtRect() {
		// txtPaint and the label rectangles exist only after initStaticData, so calls from
		// setQuickCtrlDesc before sizing stop here.
		if (width == 0 || height == 0) {
			return;
		}

		// An empty or null label has width 0, so its start x is the column centre.
		int action1Width = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);

		int action2Width = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
		int action3Width = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);

		action1TxtStartX = (rectModeAction1.centerX() - action1Width / 2);
		action2TxtStartX = (rectModeAction2.centerX() - action2Width / 2);
		action3TxtStartX = (rectModeAction3.centerX() - action3Width / 2);
	}

	/**
	 * 361 stops with hue running from 360 down to 0, so hue decreases clockwise around the sweep
	 * and increases counterclockwise, as coordToColor expects.
	 */
	private int[] buildHueColorArray() {
		int[] hue = new int[361];

		int count = 0;
		for (int i = hue.length - 1; i >= 0; i--, count++) {
			hue[count] = Color.HSVToColor(new float[] { i, 1f, 1f });
		}
		return hue;
	}

	/**
	 * Builds a symmetric sweep: saturation climbs from 0 to the colour's own over stops
	 * 0..taperAngle, stays at the full colour in the middle and mirrors the ramp at the end.
	 * Example taperAngle 15: stops 0..15 ramp, 16..345 flat, 346..360 copy stops 14..0.
	 */
	private Shader buildTaperColorShader(int taperAngle, int colorStart) {
		int[] taperColor = new int[361];

		float hsv[] = new float[3];
		Color.colorToHSV(colorStart, hsv);
		int sameColor = Color.HSVToColor(hsv);

		for (int i = 0; i < taperAngle + 1; i++) {
			float actuSaturation = i * hsv[1] / taperAngle;
			taperColor[i] = Color.HSVToColor(new float[] { hsv[0], actuSaturation, hsv[2] });
		}

		for (int i = taperAngle + 1; i < taperColor.length - taperAngle; i++) {
			taperColor[i] = sameColor;
		}
		for (int i = taperColor.length - taperAngle; i < taperColor.length; i++) {
			taperColor[i] = taperColor[taperColor.length - 1 - i];
		}

		// Centred on the bottom middle of the control area, the same pivot drawBackgroud rotates
		// about.
		return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, taperColor, null);
	}

	/**
	 * 先绘制面板，再绘制子控件
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		drawPanelView(canvas);

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is taken straight from the spec sizes, whatever their measure mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		//尺寸变化时重新计算各区域
		if (w != width || h != height) {
			width = w;
			height = h;
			initStaticData();
		}
	}

	/** 清空触摸临时数据 */
	private void clearTouchTempData() {
		// Runs on every down and every up, so no drag or area state carries from one gesture to
		// the next.
		touchDownX = 0;
		touchDownY = 0;
		moveSpaceX = 0;
		moveSpaceY = 0;
		isMoveXAction = false;

		isMoveYAction = false;

		lastRecordX = 0;
		lastRecordY = 0;

		isUnusedEvent = false;
		touchArea = 0;
	}

	boolean respLongTouchEvent() {
		return false;
	}

	/**
	 * 根据按下区域分发点击、滑动事件
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean disallow = false;

		ViewParent parent = getParent();
		// Without a parent the event is not consumed.
		if (parent == null) {
			return disallow;
		}

		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		printX = x;
		printY = y;
		printAction = action;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				clearTouchTempData();
				touchDownX = x;
				touchDownY = y;
				lastRecordX = x;
				lastRecordY = y;
				// The region is fixed on down; moves and the up are judged against it, not against
				// where the finger is now.
				touchArea = touchDownArea((int) x, (int) y);

				curTouchState = PREESED;
				if (respLongTouchEvent()) {
					touchHandle.removeCallbacks(longTouch);
					touchHandle.postDelayed(longTouch, 600);
				}

				// Only a hit region claims the gesture from the parent; elsewhere the parent may
				// intercept, e.g. to scroll.
				if (touchArea != 0) {
					parent.requestDisallowInterceptTouchEvent(true);
					disallow = true;
				} else {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isUnusedEvent) {
					return isUnusedEvent;
				}
				// Gestures that started outside the control area only track the pressed highlight:
				// sliding off the left or mode button clears it.
				if ((touchArea >> 5 & 1) != 1) {
					if (curTouchState == PREESED && !moveCanTouchArea((int) x, (int) y)) {
						curTouchState = _NA;

						invalidate();
					}
					return isUnusedEvent;
				}

				// Deltas are from lastRecordX/Y, so in colour modes they accumulate from the down
				// point while brightness drags consume them step by step.
				moveSpaceX = x - lastRecordX;
				moveSpaceY = y - lastRecordY;

				// Once an axis passes the threshold it stays flagged for the rest of the gesture.
				isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
				isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;

				// Only y is clamped, so dragging above or below the control area keeps picking
				// values at its edge.
				if (!rectTouchCtrl.contains((int) x, (int) y)) {
					if (y < rectTouchCtrl.top) {
						y = 1f * rectTouchCtrl.top;
					} else if (y > rectTouchCtrl.bottom) {
						y = rectTouchCtrl.bottom;
					}
				}
				if (isMoveXAction || isMoveYAction) {
					touchHandle.removeCallbacks(longTouch);
					handleMoveEvent(x, y, false);
				}
				disallow = true;
				break;
			case MotionEvent.ACTION_UP:
				if (!isUnusedEvent) {
					int touchMoveDownArea = touchDownArea((int) x, (int) y);
					// A drag that began in the control area sends its final value on release;
					// otherwise a click fires only when the up lands in the same region as the
					// down.
					if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5 & 1) == 1)) {
						disallow = handleOutCtrlAreaUpEvent();
					} else {
						if (touchMoveDownArea != 0 && touchMoveDownArea == touchArea) {
							disallow = handleClickEvent(x, y);
						}
					}
				}
				clearTouchTempData();
				curTouchState = _NA;
				touchHandle.removeCallbacks(longTouch);
				parent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				curTouchState = _NA;
				touchHandle.removeCallbacks(longTouch);
				parent.requestDisallowInterceptTouchEvent(true);
				break;

		}
		// Redraws after every event so the pressed highlight follows curTouchState.
		invalidate();
		return disallow;
	}

	/**
	 * True while the point is inside the enlarged touch rectangle of the left or mode button.
	 */
	private boolean moveCanTouchArea(int x, int y) {
		return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y);
	}

	/**
	 * The array alternates off and on durations in ms: 0 wait, 30 on, 60 off, 30 on.
	 */
	boolean handleLongTouchEvent(float x, float y) {//长按切换进度环显示并振动
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		long[] ms = new long[4];
		ms[0] = 0;
		ms[1] = 30;
		ms[2] = 60;
		ms[3] = 30;
		VibratorUtil.Vibrate(getContext(), ms, false);

		return true;
	}

	/**控制区滑动抬起时发送最终值*/
	private boolean handleOutCtrlAreaUpEvent() {
		// Re-sends the current value with isForceChange true so the listener receives a final
		// value; nothing is sent while off or without a listener, yet the gesture still counts as
		// consumed.
		if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
			if (circleProgressView.isStrokeVisible()) {
				lightValueChangeCallBack(true);
			} else if (modeStatus == MODE_COLORT_SELECT) {
				panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
			} else if (modeStatus == MODE_RGB_SELECT) {
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			}

		}

		return true;
	}

	/** 滑动事件处理 */
	private boolean handleMoveEvent(float x, float y, boolean send) {

		boolean disallow = true;

		// There is no branch for extension mode, so drags there change no value.
		if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
			if (circleProgressView.isStrokeVisible()) {
				disallow = handleLightValueMoveEvent(x, y, send);
			} else if (modeStatus == MODE_COLORT_SELECT) {
				disallow = handleColdValueMoveEvent(x, y, send);
			} else if (modeStatus == MODE_RGB_SELECT) {
				disallow = handleRGBValueMoveEvent(x, y, send);
			}

		}

		return disallow;
	} //send==true:立即发出变更

	/**冷暖模式*/
	private boolean handleColdValueMoveEvent(float x, float y, boolean isForceChange) {
		// Value comes from the vertical position only, while the marker follows the point in both
		// axes.
		colourTempValue = coordToColdValue(x, y);
		circleProgressView.setCoordPosition((int) x, (int) y, false);
		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isForceChange);
		}

		return true;
	}
/**RGB色环(改变x,y坐标改变灯的颜色)*/
	private boolean handleRGBValueMoveEvent(float x, float y, boolean send) {
		rgbValue = coordToColor(x, y);

		circleProgressView.setCoordPosition((int) x, (int) y, false);
		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, send);
		}

		return true;
	} //send==true:立即发出变更


	/**根据滑动距离调整亮度，isForceChange为true时立即通知*/
	private boolean handleLightValueMoveEvent(float x, float y, boolean isForceChange) {
		// Each step has a fixed size. Example with unit 4 and threshold 8: deltas x 3, y -12 give
		// x 0 (below threshold) and y 4 * -12 / 12 = -4.
		float absFacXSpace = Math.abs(moveSpaceX);
		float absFacYSpace = Math.abs(moveSpaceY);

		if (isForceChange) {
			absFacXSpace = moveTrigProgressSpace * moveSpaceX / absFacXSpace;
			absFacYSpace = moveTrigProgressSpace * moveSpaceY / absFacYSpace;//正负一个单位
		} else {
			absFacXSpace = absFacXSpace >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX / absFacXSpace : 0;
			absFacYSpace = absFacYSpace >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceY / absFacYSpace : 0;
		}
		
		// Sign flipped so dragging up raises brightness; the x step is used only when larger than
		// the y step.
		float moveSpace = -absFacYSpace;
		if (Math.abs(absFacXSpace) > Math.abs(absFacYSpace)) {
			moveSpace = absFacXSpace;
		}
		
		// lastRecord advances only when a step is taken, so small moves add up until one axis
		// passes the threshold.
		if (moveSpace != 0 || isForceChange) {
			lastRecordX = x;
			lastRecordY = y;
			// Continuing the example: moveSpace 4 gives 4 * 0.02 / 4 = 0.02, i.e. +2 of max 100,
			// then clamped to 0..max.
			float lightPercent = moveSpace * moveTrigProgressScale / moveTrigProgressSpace;//正负0.02项
			circleProgressView.getProgressAngle();
			int curLightValue = getCurLightValue();
			int actualLightValue = Math.round(lightPercent * maxLightValue) + curLightValue;
			actualLightValue = actualLightValue < 0 ? 0 : actualLightValue;
			actualLightValue = actualLightValue > maxLightValue ? maxLightValue : actualLightValue;//确保范围不越界
			if (actualLightValue != curLightValue || isForceChange) {
				setCurLightValue(actualLightValue);
				// Ring angle is the brightness fraction of 360, e.g. 50 of 100 is 180 degrees.
				float curSetScale = actualLightValue/(float)maxLightValue;//设置的百分比位置
				setScaleExtraMode(curSetScale);
				lightValueChangeCallBack(isForceChange);
				circleProgressView.setProgressAngle((int)(curSetScale * 360f), true);
			}
		}
		return true;
	} //send==true:立即发出变更


	/**亮度变化回调*/
	private void lightValueChangeCallBack(boolean isForceChange) {
		// With the value listener set, the temperature and RGB modes report their own stored
		// brightness there; extension mode, or no value listener, falls back to onLightValueChange
		// with lightValue.
		if(lightValueChangeListener != null) {
			if(modeStatus == MODE_COLORT_SELECT) {
				lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isForceChange);
			} else if (modeStatus == MODE_RGB_SELECT) {
				lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isForceChange);
			} else if(panelClickListener != null) {
				panelClickListener.onLightValueChange(this, getLightValue(), isForceChange);
			}
		} else if(panelClickListener != null) {
			panelClickListener.onLightValueChange(this, getLightValue(), isForceChange);
		}
	}

	private boolean handleClickEvent(float x, float y) {
		
		boolean disallow = true;
		
		// 移动事件不处理点击
		if (isMoveXAction || isMoveYAction) {
			return disallow;
		}

		// Nothing happens without a click listener; while not powered on only power and the left
		// button respond; control-area taps are ignored in mode 3.
		if (panelClickListener == null || (powerStatus != POWER_STATUS_ON && (touchArea >> 3 & 1) != 1 && (touchArea >> 6 & 1) != 1)
				|| ((touchArea >> 5 & 1) == 1 && modeStatus == MODE_CUSTOM_SELECT)) {
			return disallow;
		}

		//模式标签处理
		if ((touchArea & 1) == 1 || (touchArea >> 1 & 1) == 1 || (touchArea >> 2 & 1) == 1) {
			if (modeStatus == MODE_RGB_SELECT) {
				return disallow;
			}
			panelClickListener.onClickLightMode(this, touchArea);
		} else if ((touchArea >> 3 & 1) == 1) {//power

			// ON and OFF swap; NA is sent unchanged.
			int toSetPower = powerStatus;
			if (toSetPower == POWER_STATUS_OFF) {
				toSetPower = POWER_STATUS_ON;
			} else if (toSetPower == POWER_STATUS_ON) {
				toSetPower = POWER_STATUS_OFF;
			}
			if (isSupportPowerSet) {
				panelClickListener.onClickPower(this, toSetPower);
			}
		} else if ((touchArea >> 4 & 1) == 1) {//mode
			// 当前是RGB模式则切换到扩展模式，否则切回RGB模式
			int clickSet = modeStatus == MODE_RGB_SELECT ? supportExtraMode : LightPanelView.MODE_RGB_SELECT;
			// The switch request is sent only when an extra mode exists, but the position listener
			// is notified either way.
			if (supportExtraMode != 0) {
				panelClickListener.onClickSwitchPanel(this, clickSet);
			}
			if (switchPanelListener != null) {
				switchPanelListener.OnClickSwitchPanelStyle(rectPanelMode.left, rectPanelMode.top);
			}
		} else if ((touchArea >> 5 & 1) == 1) {
			touchCtrlPanelUp(x, y);
		} else if ((touchArea >> 6 & 1) == 1) {
			if (isLeftNotAlwaysEnable) {//非常开时仅在开灯状态下响应
				if (powerStatus == POWER_STATUS_ON) {
					if (isPowerLeftValid()) {
						panelClickListener.onClickPowerLeft(this);
					}
				}
			} else {
				if (isPowerLeftValid()) {
					panelClickListener.onClickPowerLeft(this);
				}
			}
		}

		return disallow;
	}

	/** 控制区点击抬起 */
	private boolean touchCtrlPanelUp(float x, float y) {

		boolean disallow = true;

		// A tap in the control area sets the value directly and sends it with isForceChange true.
		if (powerStatus == POWER_STATUS_ON) {
			if (modeStatus == MODE_COLORT_SELECT) {
				handleColdValueMoveEvent(x, y, true);
			} else if (modeStatus == MODE_RGB_SELECT) {
				rgbValue = coordToColor(x, y);
				circleProgressView.setCoordPosition((int) x, (int) y, false);
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			} else if (modeStatus == MODE_COLD_LIGHT_SELECT) {// 与冷暖模式处理相同
				handleColdValueMoveEvent(x, y, true);
			} else {
				Log.e(TAG, "error panel, modeStatus is " + modeStatus);
				disallow = false;
			}
		}

		return disallow;
	}

	/**
	 * 坐标转换为颜色值
	 */
	private int coordToColor(float moveToX, float moveToY) {
		// Offsets from the control-area centre in screen coordinates, where y grows downward.
		float tmpX = moveToX - rectTouchCtrl.centerX();
		float tmpY = moveToY - rectTouchCtrl.centerY();

		double atan2 = Math.atan2(tmpY, tmpX);

		double angleBaseOnAxsis = getAngle(atan2);

		float hueValueF = (float) Math.toDegrees(angleBaseOnAxsis);//角度换算

		// Undoes the wheel's -90 degree rotation: straight above the centre gives 90 degrees from
		// getAngle and hue 0, straight right gives 360 and hue 270, straight left gives 180 and
		// hue 90.
		float hueValueRgb = hueValueF < 90 ? 270 + hueValueF : hueValueF - 90;//色环绘制时旋转了-90度

		int areaR = whiteAreaRadius;

		double sqrt = Math.sqrt(tmpX * tmpX + tmpY * tmpY);
		// 饱和度随距中心距离增大
		double saturation = sqrt > areaR ? areaR : sqrt;

		return Color.HSVToColor(new float[] { hueValueRgb, (float) (saturation / areaR), 1 });
	}

	private int coordToColdValue(float moveToX, float moveToY) {
		// Proportion of the control-area height times the maximum, e.g. 200 px down an 800 px area
		// with max 100 gives 25; a point above the area keeps the current value.
		float y = moveToY - rectTouchCtrl.top;
		return y < 0 ? this.colourTempValue : Math.round((y / (float)rectTouchCtrl.height()) * maxColourTempValue);
	}

	/**将atan2结果换算为0~2π的顺时针角度*/
	private double getAngle(double atan2) {

		// Maps atan2's -π..π to 0..2π and then reverses direction, giving (0, 2π]: straight right
		// (atan2 0) returns 2π, straight below (π/2) returns 3π/2.
		atan2 = atan2 < 0 ? (float) (2 * Math.PI + atan2) : atan2;

		return 2 * Math.PI - atan2;
	}

	/**返回按下位置所在区域的位标志*/
	private int touchDownArea(int downX, int downY) {

		// First match wins: the enlarged left button is tested before the control area and power
		// before the mode button; title, tab and anything else give 0.
		int touchArea = 0;
		if (rectPanelLeftTouch.contains(downX, downY)) {
			touchArea = 1 << 6;
		} else if (rectTouchCtrl.contains(downX, downY)) {
			touchArea = 1 << 5;
		} else if (rectPanelPower.contains(downX, downY)) {
			touchArea = 1 << 3;
		} else if (rectPanelModeTouch.contains(downX, downY)) {
			touchArea = 1 << 4;
		} else if (rectModeAction1.contains(downX, downY)) {
			touchArea = 1;
		} else if (rectModeAction2.contains(downX, downY)) {
			touchArea = 1 << 1;
		} else if (rectModeAction3.contains(downX, downY)) {
			touchArea = 1 << 2;
		} else if (rectTitle.contains(downX, downY)) {
			touchArea = 0;
		} else if (rectTab.contains(downX, downY)) {
			touchArea = 0;
		} else {
			touchArea = 0;
		}

		return touchArea;
	}

	private void drawPanelView(Canvas canvas) {

		// Background first, then buttons, labels and the thumb, so later layers cover earlier
		// ones.
		drawBackgroud(canvas, modeStatus);

		drawAreaPanel(canvas, powerStatus, modeStatus);

		drawAreaTab(canvas, modeStatus);


		drawCurrentColor(canvas);
	}

	private void moveToCenterPoint(int centerX, int centerY) {
		int colorX = centerX;
		// Keeps the anchor at least thumbOffset inside the control area vertically; x is not
		// clamped.
		if (centerY < rectTouchCtrl.top + thumbOffset) {
			centerY = rectTouchCtrl.top + thumbOffset;
		} else if (centerY > rectTouchCtrl.bottom - thumbOffset) {
			centerY = rectTouchCtrl.bottom - thumbOffset;
		}

		lastPointX = colorX;
		lastPointY = centerY;

		// Moves the thumb rectangle so its anchor lands on the point, e.g. anchor y 186 px and
		// point y 400 put the top at 214.
		int offsetY = centerY - colorPointY;
		int offsetX = colorX - colorPointX;

		//将矩形平移指定的坐标
		colorPointRect.offsetTo(offsetX, offsetY);
	}

	@SuppressWarnings({ "unused" })
	private void drawArea(Canvas canvas) {
		if (areaPaint == null) {
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		areaPaint.setColor(titleAreaColor == 0 ? titleAreaColor = getColor() : titleAreaColor);
		canvas.drawRect(rectTitle, areaPaint);

		areaPaint.setColor(ctrlAreaColor == 0 ? ctrlAreaColor = getColor() : ctrlAreaColor);
		canvas.drawRect(rectTouchCtrl, areaPaint);

		areaPaint.setColor(panelAreaColor == 0 ? panelAreaColor = getColor() : panelAreaColor);
		canvas.drawRect(rectTouchPanel, areaPaint);

		areaPaint.setColor(tabAreaColor == 0 ? tabAreaColor = getColor() : tabAreaColor);
		canvas.drawRect(rectTouchTab, areaPaint);

		areaPaint.setColor(bottomAreaColor == 0 ? bottomAreaColor = getColor() : bottomAreaColor);
		canvas.drawRect(rectTab, areaPaint);
	}

	private void drawCurrentColor(Canvas canvas) {

		if (colorPointThumb == null) {
			return;
		}

		// The thumb is drawn only in RGB mode while powered on and while the ring is not shown.
		if (powerStatus != POWER_STATUS_ON || circleProgressView.isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
			return;
		}

		colorPointThumb.setBounds(colorPointRect);//background

		canvas.save();
		// Near the top the thumb would be cut off, so it is rotated 180 degrees about the anchor
		// to point downward.
		if (colorPointRect.top < topPadding) {
			canvas.rotate(180f, lastPointX, lastPointY);
		}

		colorPointThumb.draw(canvas);

		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(rgbValue);
		canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);//小圆点

		canvas.restore();
	}

	private void drawAreaPanel(Canvas canvas, int curState, int curStatus) {

		// powerBmp gates every button drawn here, not only the power icon.
		if (powerBmp != null) {
			int drawAlpha = 255;
			// drawAlpha becomes the dimmed value when off and is reused for the mode icon and,
			// when isLeftNotAlwaysEnable, the left icon.
			if (isSupportPowerSet) {
				if (curState == POWER_STATUS_OFF) {
					powerBmp.setAlpha(selectedAlpha);
					drawAlpha = selectedAlpha;
				} else if (curState == POWER_STATUS_ON) {
					powerBmp.setAlpha(255);
					drawAlpha = 255;
				}

				powerBmp.setBounds(rectPanelPower);
				powerBmp.draw(canvas);
			}

			if (isPowerLeftValid()) {

				if (curTouchState == PREESED && (touchArea >> 6 & 1) == 1) {
					canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width() / 2,
							statusPaint);
				}

				if (isLeftSelected) {
					modeLeftBmp.setAlpha(selectedAlpha);
				} else if(isLeftNotAlwaysEnable) {
					modeLeftBmp.setAlpha(drawAlpha);
				}
				modeLeftBmp.setBounds(rectPanelLeft);

				modeLeftBmp.draw(canvas);

			}
			if(supportExtraMode !=0) {
				Drawable modeBmp = null;
				// A custom right drawable wins; otherwise the icon shows the mode a tap switches
				// to: the extra mode's icon while in RGB, the RGB icon otherwise.
				if(modeRightBmp != null) {
					modeBmp = modeRightBmp;
				} else if (curStatus == MODE_RGB_SELECT) {
					if(supportExtraMode == MODE_COLORT_SELECT) {
						modeBmp = modeColortBmp;
					} else if (supportExtraMode == MODE_COLD_LIGHT_SELECT) {
						modeBmp = modeLightBmp;
					}
				} else {
					modeBmp = modeRGBBmp;
				}
				
				if (modeBmp != null) {
					if (curTouchState == PREESED && (touchArea >> 4 & 1) == 1) {
						canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width() / 2,
								statusPaint);
					}
					modeBmp.setAlpha(drawAlpha);
					modeBmp.setBounds(rectPanelMode);
					modeBmp.draw(canvas);
				}
			}
		}
	}

	private void drawAreaTab(Canvas canvas, int curStatus) {

		// Labels are drawn only while powered on in the temperature or extension modes.
		if (powerStatus != POWER_STATUS_ON || curStatus == MODE_RGB_SELECT || curStatus == MODE_NA_SELECT) {
			return;
		}

		txtPaint.setColor(Color.WHITE);
		txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (!TextUtils.isEmpty(modeActionTxt1)) {
			// Full alpha only when this label's bit is set in colourTempValueSelected.
			int drawAlpha1 = (colourTempValueSelected & 1) == 1 ? 255 : selectedAlpha;
			
			txtPaint.setAlpha(drawAlpha1);
			canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
			
			canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if (!TextUtils.isEmpty(modeActionTxt2)) {
			int drawAlpha2 = (colourTempValueSelected >> 1 & 1) == 1 ? 255 : selectedAlpha;
			
			txtPaint.setAlpha(drawAlpha2);
			canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
			
			canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if (!TextUtils.isEmpty(modeActionTxt3)) {
			int drawAlpha3 = (colourTempValueSelected >> 2 & 1) == 1 ? 255 : selectedAlpha;
			
			txtPaint.setAlpha(drawAlpha3);
			canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);

			canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}
	}
	/**
	 * A left drawable must be set before the left button is drawn or reports clicks.
	 */
	private boolean isPowerLeftValid() {
		return modeLeftBmp != null;
	}
	
	private void drawBackgroud(Canvas canvas, int modeStatus) {
		// RGB: the hue sweep is rotated so hue 0 is at the top, then the white radial fade is
		// painted over it.
		if (modeStatus == MODE_RGB_SELECT) {
			canvas.save();
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			// Restores the sweep because the extension branch may have cleared the shader on the
			// shared paint.
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();
			canvas.drawPaint(whitePaint);
		} else if(modeStatus == MODE_COLD_LIGHT_SELECT) {
			canvas.save();
			// The taper sweep is rotated about its own centre so its ramp faces straight up: the
			// wedge within the current angle either side of up fades from unsaturated at its
			// middle to the full colour at its edges.
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
			
			if (powerStatus == POWER_STATUS_OFF) {
				rgbPaint.setColor(coldLightColor);
				rgbPaint.setShader(null);
			} else if (powerStatus == POWER_STATUS_ON) {
				rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
			} else {
				rgbPaint.setColor(Color.BLACK);
				rgbPaint.setShader(null);
			}
			canvas.drawPaint(rgbPaint);
			canvas.restore();
		} else if (modeStatus == MODE_COLORT_SELECT){
			canvas.drawPaint(lightPaint);
			canvas.drawPaint(whitePaint);
		} else {
			Log.e(TAG, "drawBackgroud(), error curStatus =" + modeStatus);
		}
	}

	/**
	 * Example brightness 50 of max 100: 0.5 * (115 - 15) + 15 = 65 degrees.
	 */
	private int getLightAngle() {
		float curLightValue = getCurLightValue();
		return (int) (curLightValue / maxLightValue * (maxTaperAngle - minTaperAngle) + minTaperAngle);
	}//根据值来算扇角度

	@SuppressWarnings({ "static-access" })
	private int getCurLightValue() {
		// Picks the stored brightness for the current mode; extension mode and the no-listener
		// case use lightValue, matching setCurLightValue.
		int curLightValue = lightValue;
		if(lightValueChangeListener != null) {
			if(modeStatus == MODE_COLORT_SELECT) {
				curLightValue = this.coldLightValue;
			} else if (modeStatus == this.MODE_RGB_SELECT) {
				curLightValue  = this.rgbLightValue;
			}
		}
		return curLightValue;
	}

	@SuppressWarnings("static-access")
	private void setCurLightValue(int value) {
		if(lightValueChangeListener != null) {
			if(modeStatus == MODE_COLORT_SELECT) {
				this.coldLightValue = value;
			} else if (modeStatus == this.MODE_RGB_SELECT) {
				this.rgbLightValue  = value;
			} else {
				this.lightValue = value;
			}
		} else {
			lightValue = value;
		}
	}

	private int getColor() {
		if (random == null)
			random = new Random();
		return Color.HSVToColor(new float[] { random.nextInt(360), random.nextFloat(), 1 }) & 0x50ffffff;
	}

	/**扩展模式下按亮度比例设置选中的快捷项*/
	private void setScaleExtraMode(float scale) {
		// Only extension mode updates the highlighted quick-select bit; other modes leave it as it
		// is.
		if(modeStatus == MODE_COLD_LIGHT_SELECT) {
			if(scale == LIGHT_SCALE_LIT) {
				colourTempValueSelected = 1;
			} else if (scale == LIGHT_SCALE_MOD) {
				colourTempValueSelected = 2;
			} else if (scale == LIGHT_SCALE_BIG) {
				colourTempValueSelected = 4;
			}  else {
				colourTempValueSelected = 0;
			}
		}
	}

	/** 计算中心点坐标x，y坐标。设置给circleProgressView */
	private void refreshCenterPoint() {
		// Inverse of coordToColdValue: x at the centre, y the value's fraction of the control-area
		// height below its top, e.g. 25 of 100 in 800 px is 200 px down.
		if (modeStatus == MODE_COLORT_SELECT) {
			float ratio = (float)colourTempValue/maxColourTempValue;
			float height = rectTouchCtrl.height();
			float rx = rectTouchCtrl.centerX();
			float ry = height * ratio;
			circleProgressView.setCoordPosition((int)rx,(int)ry + rectTitle.bottom, false);
		} else if (modeStatus == MODE_RGB_SELECT) {

			int rgb = rgbValue;

			float[] hsv = { 0, 0, 0 };

			Color.colorToHSV(rgb, hsv);

			float saturation = hsv[1];

			// Inverse of coordToColor: distance is saturation times whiteAreaRadius, and hue h
			// sits at 270 - h degrees, so hue 90 at saturation 1 lands straight left at the full
			// radius.
			float areaRadius = whiteAreaRadius * saturation;

			float rgbAngle = 270 - hsv[0];

			// Wraps negative angles, e.g. hue 300 gives -30, stored as 330.
			rgbAngle += rgbAngle >= 0 ? 0 : 360;

			double rgbAngleRadian = Math.toRadians(rgbAngle);

			float dx = (float) Math.cos(rgbAngleRadian) * areaRadius + rectTouchCtrl.centerX();
			float dy = (float) Math.sin(rgbAngleRadian) * areaRadius + rectTouchCtrl.centerY();

			circleProgressView.setCoordPosition((int) dx, (int) dy, false);
		} else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}

		// The ring auto-hides outside extension mode; extension mode keeps it and asks for it to
		// be shown.
		circleProgressView.setAutoDismiss(modeStatus != LightPanelView.MODE_COLD_LIGHT_SELECT);//非扩展模式下自动隐藏

		if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			circleProgressView.setProgressStrokeVisible(true);
		}
	}

	/**
	 * 刷新view，提交
	 */
	private Runnable postRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshView();
		}
	};
	/**
	 * Runs refreshView later on the marker's message queue instead of now.
	 */
	public void postRefreshView() {
		circleProgressView.post(postRefreshRunnable);
	}
	
	/** 刷新调色板 */
	public void refreshView() {
		// lightShader is null until initStaticData has run, so before that there are no rectangles
		// to place the marker in.
		if (lightShader == null) {
			return;
		}
		refreshCenterPoint();//此处改变控件的位置大小
		// Reapplies the mode's stored brightness to move the progress ring to match.
		if(lightValueChangeListener != null) {
			if(modeStatus == MODE_COLORT_SELECT) {
				this.setColdLightValue(coldLightValue);
			} else if(modeStatus == MODE_RGB_SELECT) {
				this.setRGBLightValue(rgbLightValue);
			}
		}

		invalidate();
	}

	public void setSwitchPanelListener(OnClickSwitchPanelStyleListener switchPanelListener) {
		this.switchPanelListener = switchPanelListener;
	}


	/** 灯光修改监听*/
	public OnLightValueChangeListener getLightValueChangeListener() {
		return lightValueChangeListener;
	}

	public void setOnLightValueChangeListener(OnLightValueChangeListener listener) {
		this.lightValueChangeListener = listener;
	}


	/** 控件的点击触摸事件*/
	public LightPanelClickListener getPanelClickListener() {
		return panelClickListener;
	}

	/** 控件的点击触摸事件*/
	public void setPanelClickListener(LightPanelClickListener listener) {
		this.panelClickListener = listener;
	}
	
	/**冷暖预览模式选择*/
	public int getColourTempValueSelected() {
		return colourTempValueSelected;
	}

	/**冷暖预览模式选择*/
	public void setColourTempValueSelected(int colourTempValueSelected) {
		this.colourTempValueSelected = colourTempValueSelected;
		invalidate();
	}

	public int getColourTempValue() {
		return this.colourTempValue;
	}

	/**
	 * Only redraws; the marker moves to the new value at the next refreshView.
	 */
	public void setColourTempValue(int colourTempValue) {
		this.colourTempValue = colourTempValue;
		invalidate();
	}

	public void setMinLightValueOffset(int offset) {
		this.minLightValueOffset = offset;
	}
//获取灯光的值
	public int getLightValue() {
		// Read-back is floored at the offset, e.g. offset 5 and stored 0 return 5.
		return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
	}

	public int getRGBLightValue() {
		return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
	}

	public int getColdLightValue() {
		return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
	}

	/**
	 * setLightValue设置灯的亮度
	 * @param lightValue [0,maxLightValue]
	 */
	public void setLightValue(int lightValue) {
		// Values outside 0..maxLightValue are ignored entirely.
		float scale = (float)lightValue/maxLightValue;
		if(scale >= 0 && scale <= 1){
			setScaleExtraMode(scale);
			
			// Values below the offset are stored as 0, so getLightValue then reports the offset.
			this.lightValue = lightValue < minLightValueOffset ? 0 : lightValue;
			
			// Pushes the raw value to the slider, which itself ignores anything outside its own
			// range.
			this.innerVerticalProgress.setProgress(lightValue);
			this.circleProgressView.setProgressAngle((int)(scale* 360f), false);
		}
	}

	public void setRGBLightValue(int lightValue) {
		float scale = (float)lightValue/maxLightValue;
		if(scale>= 0 && scale <= 1) {
			this.rgbLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
			this.circleProgressView.setProgressAngle((int)(scale* 360f), false);
		}
	}

	public void setColdLightValue(int lightValue) {
		float scale = (float)lightValue/maxLightValue;
		if(scale>= 0 && scale <= 1) {
			this.coldLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
			this.circleProgressView.setProgressAngle((int)(scale* 360f), false);
		}
	}

	/**
	 * 获取灯的百分比
	 */
	public int getLightValueScale(int lightSelectScale) {
		// The first test is for exactly 1, the rest test single bits, so 3 gives 0.5; no match
		// leaves -1, which returns -maxLightValue.
		float scaleLight = -1;
		if (lightSelectScale == 1) {
			scaleLight = LIGHT_SCALE_LIT;
		} else if ((lightSelectScale >> 1 & 1) == 1) {
			scaleLight = LIGHT_SCALE_MOD;
		} else if ((lightSelectScale >> 2 & 1) == 1) {
			scaleLight = LIGHT_SCALE_BIG;
		}

		return (int) (scaleLight * maxLightValue);
	}
	
	/**
	 * Fixed values 0, 50 and 100 map to bits 1, 2 and 4 regardless of maxColourTempValue; anything
	 * else gives 0.
	 */
	public int getColdValuesToMode(int value) {
		int colourTempTapSelect = 0;
		if(value == 0) {
			colourTempTapSelect = 1;
		} else if (value == 50) {
			colourTempTapSelect = 2;
		} else if (value == 100) {
			colourTempTapSelect = 4;
		}
		return colourTempTapSelect;
	}
	/** 根据快捷项获取色温值 */
	public int getColdValueScale(int colourTempTapSelect) {
		// Bit 1 means 0, bit 2 half and bit 4 the full maximum, e.g. 2 with max 100 gives 50; no
		// match returns -maxColourTempValue.
		float scaleColorTemp = -1;
		if (colourTempTapSelect == 1) {
			scaleColorTemp = 0;
		} else if ((colourTempTapSelect >> 1 & 1) == 1) {
			scaleColorTemp = 0.5f;
		} else if ((colourTempTapSelect >> 2 & 1) == 1) {
			scaleColorTemp = 1f;
		}

		return (int) (scaleColorTemp * maxColourTempValue);
	}

	/**灯光的颜色*/
	public int getRgbValue() {
		return rgbValue;
	}

	/**灯光的颜色*/
	public void setRgbValue(int rgbValue) {
		// Colours with alpha below 255 are rejected; opaque black is replaced by white before the
		// marker is moved.
		if (Color.alpha(rgbValue) < 255) {
			Log.e(TAG, "error alpha value!");
			return;
		} else if (rgbValue == Color.BLACK) {
			Log.e(TAG, "not support black color!");
			rgbValue = Color.WHITE;
		}
		this.rgbValue = rgbValue;
		
		refreshView();
	}
/**获取power*/
	public int getPowerStatus() {
		return powerStatus;
	}
/**获取power*/
	public boolean getOnoffStatus() {
		return powerStatus == POWER_STATUS_ON;
	}

	/**设置power*/
	public void setPowerStatus(int powerStatus) {
		// Setting the same state does nothing, so no redraw or slider change happens.
		if (this.powerStatus == powerStatus) {
			return;
		}
		// Turning on shows the ring and the slider; turning off hides the slider but leaves the
		// ring.
		if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON) {
			circleProgressView.setProgressStrokeVisible(true);
			innerVerticalProgress.setProgressVisible(true);
		} else if (powerStatus == POWER_STATUS_OFF){
			innerVerticalProgress.setProgressVisible(false);
		}
		this.powerStatus = powerStatus;
		refreshView();
	}
/**设置power*/
	public void setPowerStatus(boolean powerOn) {
		int setState = powerOn ? POWER_STATUS_ON : POWER_STATUS_OFF;
		setPowerStatus(setState);
	}

	private void init(Context context, AttributeSet attrs) {
		//容器
		this.ctrlAreaLayout = new AbsoluteLayout(context);
		this.circleProgressView = new CircleProgressView(context);
		this.innerVerticalProgress = new InnerVerticalProgress(context);
		this.innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {
			
			@Override
			public void progressChangeListener(int progress, boolean isForceChange) {
				// Slider changes are reported through onLightValueChange regardless of mode and
				// stored in lightValue.
				if(panelClickListener != null) {
					panelClickListener.onLightValueChange(LightPanelView.this, progress, isForceChange);
				}
				lightValue = progress;
				if (modeStatus != MODE_RGB_SELECT) {//非RGB模式下重绘
					invalidate();
				}
			}
		});
		this.addView(this.ctrlAreaLayout);
		this.addView(innerVerticalProgress);
		this.ctrlAreaLayout.addView(this.circleProgressView);

		rectTitle = new Rect();
		rectTouchCtrl = new Rect();
		rectTouchPanel = new Rect();
		rectPanelPower = new Rect();
		rectPanelMode = new Rect();
		rectPanelLeft = new Rect();
		rectPanelModeTouch = new Rect();
		rectPanelLeftTouch = new Rect();
		rectTouchTab = new Rect();

		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();

		rectTab = new Rect();

		// Fields declared in dp are converted with this density; this must run before
		// initStaticData uses them.
		float scale = getResources().getDisplayMetrics().density;
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * scale + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * scale + 0.5f);

		modeAreaWidth = (int) (modeAreaWidth * scale + 0.5f);
		modeMarginTop = (int) (modeMarginTop * scale + 0.5f);
		modeTxtSize = (int) (modeTxtSize * scale + 0.5f);

		modePointMarginTop = (int) (modePointMarginTop * scale + 0.5f);
		modePointRadius = (int) (modePointRadius * scale + 0.5f);

		touchPanelHeight = (int) (touchPanelHeight * scale + 0.5f);

		touchPanelPowerHeight = (int) (touchPanelPowerHeight * scale + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * scale + 0.5f);
		touchModeHeight = (int) (touchModeHeight * scale + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * scale + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * scale + 0.5f);//按钮触摸区域外扩
		ringSize = (int) (ringSize * scale + 0.5f);//圆大小
		shadowSize = (int) (shadowSize * scale + 0.5f);

		mProgressViewWitdh = (int) (mProgressViewWitdh * scale + 0.5f);
		mProgressViewHeight = (int) (mProgressViewHeight * scale + 0.5f);

		Resources resourse = getResources();
		powerBmp = resourse.getDrawable(R.drawable.lede_power_switch_on);
		modeColortBmp = resourse.getDrawable(R.drawable.lede_colort_mode);
		modeRGBBmp = resourse.getDrawable(R.drawable.lede_rgb_mode);
		modeLightBmp = resourse.getDrawable(R.drawable.lede_light_mode);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setStyle(Paint.Style.FILL);

		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//按下效果
		statusPaint.setColor(Color.WHITE);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Paint.Style.FILL);

		colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);//当前颜色背景
		colorPointRect = new Rect();
		colorPointX = (int) (colorPointX * scale + 0.5f);
		colorPointY = (int) (colorPointY * scale + 0.5f);
		displayPointX = (int) (displayPointX * scale + 0.5f);
		displayPointY = (int) (displayPointY * scale + 0.5f);
		displayRadius = (int) (displayRadius * scale + 0.5f);
		thumbOffset = (int) (thumbOffset * scale + 0.5f);

		// Thumb rectangle is 60 x 105 dp; moveToCenterPoint only moves it, never resizes it.
		colorPointRect.set(0, 0, (int) (60f * scale + 0.5f), (int) (105 * scale + 0.5f));

	}

	public void setPickColorOnly(boolean isPickColor) {
	}

	public int getMaxColourTempValue() {
		return maxColourTempValue;
	}

	public int getModeStatus() {
		return modeStatus;
	}

	/**
	 * Only redraws; callers use refreshView to move the marker for the new mode.
	 */
	public void setModeStatus(int modeStatus) {
		if (this.modeStatus == modeStatus) {
			return;
		}

		this.modeStatus = modeStatus;
		invalidate();
	}

	public void setMaxColourTempValue(int maxColourTempValue) {
		this.maxColourTempValue = maxColourTempValue;
	}

	public int getMaxLightValue() {
		return maxLightValue;
	}

	public void setMaxLightValue(int lightValue) {
		this.maxLightValue = lightValue;
	}

	/**
	 * Label widths are remeasured here, but only once the view has a size.
	 */
	public void setQuickCtrlDesc(String desc1, String desc2, String desc3) {
		this.modeActionTxt1 = desc1;
		this.modeActionTxt2 = desc2;
		this.modeActionTxt3 = desc3;
		
		initTxtRect();
		
		invalidate();
	}

	/**
	 * Y above which the thumb would start and is therefore drawn flipped.
	 */
	public void setPickerTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * Read in initStaticData, so it takes effect at the next size change.
	 */
	public void setFullScreenEnable(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}
	
	
	private void releaseResource() {
		releaseDrawable(powerBmp);
		powerBmp = null;
		releaseDrawable(modeColortBmp);
		modeColortBmp = null;
		releaseDrawable(modeLeftBmp);
		modeLeftBmp = null;
		releaseDrawable(modeRGBBmp);
		modeRGBBmp = null;
		releaseDrawable(modeLightBmp);
		modeLightBmp = null;
		releaseDrawable(colorPointThumb);
		colorPointThumb = null;
	}
	
	private void releaseDrawable(Drawable d) {

		if (d != null && d instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}

	public void setLeftModeDrawable(Drawable leftBmp) {
		this.modeLeftBmp = leftBmp;
	}
	
	public void setInnerProgressVisible(boolean v) {
		innerVerticalProgress.setProgressVisible(v);
	}
	
	/**
	 * Shows the slider when it is GONE and hides it otherwise; showing also schedules the
	 * auto-hide.
	 */
	public void setInnerProgressOpposed() {
		boolean isVisible = innerVerticalProgress.getVisibility() == View.GONE;
		setInnerProgressVisible(isVisible);
	}

	public void setRightModeDrawable(Drawable rightDraw) {
		this.modeRightBmp = rightDraw;
	}
	
	public Drawable getRightModeDrawable() {
		return modeRightBmp;
	}
	
	public Drawable getLeftModeDrawable() {
		return modeLeftBmp;
	}
	
	/**
	 * Marker drawn at the selected point: a centre dot or ring in the current colour and an arc
	 * showing brightness. It is positioned through the shared layout params and reads the panel's
	 * power and mode state directly.
	 */
	class CircleProgressView extends View {

		private RectF circleRect;
		
		private int currentArc;
		
		private Paint colorAreaPaint;
		
		private int ringStrokeSize = 8;
		
		private int ringRadius = 36;
		
		private int ringStrokeBackgroudColor = 0x66000000;
		
		private int shadowColor = 0x33000000;
		
		private int ringStrokeColor = Color.WHITE;
		
		private int centerShadowSize = 1;
		
		private int centerRingStrokeSize = 8;
		
		private float centerRingRadius = 9.5f;
		
		private static final int MAX_RPOGRESS_ANGLE = 360;
		
		boolean hideStroke = true;
		
		private Handler postHandler;
		
		private Runnable hideStrokeRun;
		
		boolean autoDismiss = true;
		
		private int delayTimeRun = 8000;
		
		private Path arcPath;
		
		/**
		 * Also moves the RGB thumb, then centres this view on the point; y is made relative to
		 * ctrlAreaLayout by subtracting the title height.
		 */
		public void setCoordPosition(int x, int y, boolean isForce) {
			moveToCenterPoint(x, y);

			cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
			cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;//y需减去标题栏高度
			
			setLayoutParams(cpvLayoutParem);
			setProgressStrokeVisible(isForce);
		}

		/**
		 * Clamped to 0..360 degrees.
		 */
		public void setProgressAngle(int angleUpdate, boolean isForce) {
			if (angleUpdate < 0) {
				angleUpdate = 0;
			}
			this.currentArc = angleUpdate > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : angleUpdate;
			setProgressStrokeVisible(isForce);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public CircleProgressView(Context context) {
			super(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Software layer so the setShadowLayer shadows in onDraw are rendered.
				setLayerType(LAYER_TYPE_SOFTWARE, null);//使用软件绘制
			}
			init(context);
		}

		private void init(Context context) {
			colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorAreaPaint.setColor(Color.WHITE);
			colorAreaPaint.setDither(true);
			colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
			colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);

			postHandler = new Handler();

			hideStrokeRun = new Runnable() {//自动隐藏进度环
				
				@Override
				public void run() {
					if (autoDismiss) {
						hideStroke = true;
						setProgressStrokeVisible(false);
					}

				}
			};

			arcPath = new Path();
			
			// Sizes are dp converted with density; centerRingRadius stays fractional.
			float density = getResources().getDisplayMetrics().density;
			ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
			centerShadowSize = (int) (centerShadowSize * density + 0.5f);
			centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
			centerRingRadius *= density;
			ringRadius = (int) (density * ringRadius + 0.5f);

		}

		public void initData() {

			// Inset by the stroke width; drawAngleProgress shifts it by half a stroke so the whole
			// stroke stays inside the view.
			circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
		}

		public boolean isStrokeVisible() {
			return false;
		}

		public int getProgressAngle() {
			return this.currentArc;
		}

		public void setProgressVisibleImm(boolean isVisible) {
			// hideStroke is what drawAngleProgress checks, so this is the call that shows or hides
			// the arc.
			hideStroke = !isVisible;

			this.setProgressStrokeVisible(isVisible);
		}

		public void setAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
		}

		/**
		 * Redraws both the panel, whose thumb depends on the ring state, and this view.
		 */
		public void setProgressStrokeVisible(boolean isVisible) {
			LightPanelView.this.invalidate();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {//判断取消与显示
				drawCenterRing(canvas);//画白色圈
			}
			drawAngleProgress(canvas);//画进度环
		}

		//绘制中心圆点
		private void drawCenterRing(Canvas canvas) {

			// While not powered on, only extension mode shows a small filled white dot; otherwise
			// a shadowed white ring with a filled centre is drawn.
			if (powerStatus != POWER_STATUS_ON) {
				if(modeStatus == MODE_COLD_LIGHT_SELECT){
					canvas.save();
	
					canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
	
					colorAreaPaint.setColor(Color.WHITE);
					colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);//画白色圈--小
					canvas.restore();
				}
			} else {
				colorAreaPaint.setStyle(Paint.Style.STROKE);
	
				canvas.save();
	
				canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
	
				colorAreaPaint.setColor(ringStrokeColor);
				colorAreaPaint.setShadowLayer(centerShadowSize, 1f, centerShadowSize, shadowColor);
				colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);//带阴影的圈子最外边
	
				int color = Color.BLACK;
				if (modeStatus == MODE_RGB_SELECT) {
					color = rgbValue;
					colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
				} else if (modeStatus == MODE_COLD_LIGHT_SELECT){
					color = Color.WHITE;
					colorAreaPaint.clearShadowLayer();
				}
				// Black, the default when no mode matches, is drawn as white.
				color = color == Color.BLACK ? Color.WHITE : color;
	
				colorAreaPaint.setColor(color);
				colorAreaPaint.setStyle(Paint.Style.FILL);
				// Inner fill is a quarter stroke smaller than the ring radius so it sits inside
				// the ring.
				canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);//内部色圈
	
				canvas.restore();
			}
		}

		/** 绘制对应圆环色彩 */
		private void drawAngleProgress(Canvas canvas) {

			// The arc is shown only when hideStroke is false and the power is on.
			if (hideStroke || powerStatus != POWER_STATUS_ON) {
				return;
			}

			canvas.save();

			canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);

			colorAreaPaint.setStyle(Paint.Style.STROKE);
			colorAreaPaint.setStrokeWidth(ringStrokeSize);
			colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);

			colorAreaPaint.setColor(ringStrokeBackgroudColor);

			arcPath.reset();
			// A full grey background circle starting at the top, then the white progress over it.
			arcPath.addArc(circleRect, -90, 360f);

			canvas.drawPath(arcPath, colorAreaPaint);

			colorAreaPaint.clearShadowLayer();
			colorAreaPaint.setColor(ringStrokeColor);
			
			arcPath.reset();
			// Negative sweep runs counterclockwise from 12 o'clock, e.g. 180 covers the left half.
			arcPath.addArc(circleRect, -90, -currentArc);

			canvas.drawPath(arcPath, colorAreaPaint);
			colorAreaPaint.setPathEffect(null);

			canvas.restore();
		}

	}
	
	public static interface OnProgressChangeListener {
		void progressChangeListener(int progress, boolean isForceChang);
	}
	
	/**
	 * Vertical brightness slider with a percentage label above a thin track. mThumbCoorY is the
	 * thumb's distance in px up from the track's bottom, and the progress value is derived from
	 * it. While touched the thumb grows, and after release it shrinks and, if
	 * isSupportAutoInvisible, the slider hides itself.
	 */
	public static class InnerVerticalProgress extends View {
		
		private int mProWidth;
		
		private int mProHeight;
		private int mProgress;
		
		private int mTouchSlop;
		
		/**
		 * Range 1..100, i.e. 99 steps over the track height.
		 */
		private int mMaxProgress = 100;
		private int mMinProgress = 1;
		
		private Rect mRectProgressAra;
		private Rect mRectProText;
		
		private RectF mRectProgressBg;

		private float mThumbCoorY = 50;
		
		private int mWitdh;
		private int mHeight;
		
		private int mTextBaseling;
		
		private Paint mBgPaint;

		private Paint mPaint;
		
		private Rect mRectThumb;
		
		private int mProBgStroke = 1;
		
		private TextPaint mProTextPaint;
		
		private OnProgressChangeListener listener;
		
		private float mDownY;
		
		private boolean mMoveAction;
		
		private ValueAnimator animThumbSize;
		
		/**
		 * Delays in ms after release: 3000 before the thumb shrinks, 5000 before auto-hide.
		 */
		private int mThumbAnimCancelSpace = 3000;
		
		private int mAutoInVisibleSpace = 5000;

		private int mTrigSpace = 2;

		private float mTrigFac = 0.5f;

		/**
		 * Thumb radius multiplier while touched.
		 */
		private final float mMaxThumScale = 1.6f;
		
		private ValueAnimator animSetProgress;
		float mThumScale = 1f;
		private Runnable canFocusAnim = new Runnable() {

			@Override
			public void run() {
				animtorThumbSize(false);
			}
		};
		private Runnable autoInvisible = new Runnable() {
			
			@Override
			public void run() {
				if (isSupportAutoInvisible) {
					setProgressVisible(false);
				}
			}
		};
		private boolean isTouchOn;
		boolean isSupportAutoInvisible = false;
		
		public void setProgressChangeListener(OnProgressChangeListener listener) {
			this.listener = listener;
		}
		
		@SuppressLint("ClickableViewAccessibility") @Override
		public boolean onTouchEvent(MotionEvent event) {

			switch (event.getAction()) {
				// Down enlarges the thumb and cancels any pending shrink or hide.
				case MotionEvent.ACTION_DOWN:
					mDownY = event.getY();
					mMoveAction = false;
					isTouchOn = true;
					animtorThumbSize(true);
					
					removeCallbacks(canFocusAnim);
					removeCallbacks(autoInvisible);
					
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					float newY = event.getY();
					if (mMoveAction) {
						float spaceY = newY - mDownY;
						if (Math.abs(spaceY) >= mTrigSpace) {
							// Thumb moves half the finger distance with the sign flipped, because
							// y grows downward: a 20 px upward move raises the thumb 10 px.
							mThumbCoorY = (int) (mThumbCoorY - spaceY * mTrigFac);//拖动方向与坐标刚好相反
							// At either end the thumb is clamped and mDownY is not updated, so
							// later moves are still measured from the old point.
							if (mThumbCoorY < 0) {
								mThumbCoorY = 0;
							} else if (mThumbCoorY > mRectProgressAra.height()) {
								mThumbCoorY = mRectProgressAra.height();
							} else {
								mDownY = newY;
								invalidate();
							}

							// Reported during the drag with isForceChange false; the up
							// force-sends the final value.
							calculatCoorToProgress(false, true);
						}
					} else {
						if (Math.abs(newY - mDownY) >= mTouchSlop) {
							mMoveAction = true;
							mDownY = newY;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					mMoveAction = false;
					isTouchOn = false;
					
					calculatCoorToProgress(true, true);
					
					postDelayed(canFocusAnim, mThumbAnimCancelSpace);
					postDelayed(autoInvisible, mAutoInVisibleSpace);
					invalidate();
					break;
				
			}
			// Consumes every event so the panel underneath does not also react.
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		final void animtorThumbSize(boolean animToBig) {

			// One animator is reused: a running animation is cancelled and restarted from the
			// current scale over 200 ms; older platforms jump straight to the target.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				float fromSize = mThumScale;
				float toSize = animToBig ? mMaxThumScale : 1f;
				if (animThumbSize == null) {
					animThumbSize = new ValueAnimator();
					animThumbSize.setDuration(200);
					animThumbSize.setInterpolator(new DecelerateInterpolator());
					animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float newSize = (Float) animation.getAnimatedValue();
							mThumScale = newSize;
							invalidate();
						}
					});
				} else {
					animThumbSize.cancel();
				}
				
				animThumbSize.setFloatValues(fromSize, toSize);
				animThumbSize.start();
			} else {
				mThumScale = animToBig ? mMaxThumScale : 1f;
			}

		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void setProgress(int progress) {
			// Ignored while the finger is down so outside updates do not fight the drag.
			if (isTouchOn) {
				return;
			}
			if (progress <= mMaxProgress && progress >= mMinProgress) {
				boolean isHasShow = getVisibility() == View.VISIBLE;

				float progressPercent = getAbsProgress(progress);
				
				// Example progress 50 with min 1 on a 300 px track: 49 * 300 / 99 ≈ 148.5 px.
				float setHeight = progressPercent * mRectProgressAra.height() * 1f / getTotalSteps();
				// Animates over 400 ms only when visible and the jump exceeds mTrigSpace;
				// otherwise it jumps and sets mProgress at once.
				if (Math.abs(setHeight - mThumbCoorY) > mTrigSpace
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && isHasShow) {
					float currYCoor = mThumbCoorY;
					
					if (animSetProgress == null) {
						animSetProgress = new ValueAnimator();
						animSetProgress.setDuration(400);
						animSetProgress.setInterpolator(new DecelerateInterpolator());
						animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float animeUpdate = (Float) animation.getAnimatedValue();
								
								mThumbCoorY = animeUpdate;
								// At the end of the animation mProgress is recomputed from the
								// thumb without notifying the listener.
								if (animation.getAnimatedFraction() == 1) {
									calculatCoorToProgress(false, false);
								}
								invalidate();
							}
						});
					} else {
						animSetProgress.cancel();
					}
					
					animSetProgress.setFloatValues(currYCoor, setHeight);
					animSetProgress.start();
				} else {
					mThumbCoorY = setHeight;
					mProgress = progress;
					invalidate();
				}
				
			}
		}

		public int getProgress() {
			return this.mProgress;
		}

		public void setMinProgress(int progress) {
			mMinProgress = progress;
		}
		
		private int getTotalSteps() {//总步数
			return mMaxProgress - mMinProgress;
		}
		
		private int getRelatProgress(int progress) {
			return mMinProgress + progress;
		}
		
		public int getAbsProgress(int relatProgress) {
			return relatProgress - mMinProgress;
		}
		
		//根据滑块坐标计算进度
		final void calculatCoorToProgress(boolean isForceChange, boolean isSendChange) {
			// Example thumb 148.5 px on a 300 px track: 99 * 148.5 / 300 = 49.005, truncated to
			// 49, plus min 1 gives 50.
			int relatProgress = getRelatProgress((int) ((1f * getTotalSteps() * mThumbCoorY) / mRectProgressAra.height()));
			// Notifies only when the value changed, unless forced.
			if (relatProgress != mProgress || isForceChange) {
				mProgress = relatProgress;
				if (isSendChange && listener != null) {
					listener.progressChangeListener(mProgress, isForceChange);
				}
			}
		}
		
		public InnerVerticalProgress(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		
		public InnerVerticalProgress(Context context) {
			super(context);
			init(context);
		}
		
		private void init(Context context) {
			setProgressRect(context);
			
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			
			mBgPaint = new Paint();
			mBgPaint.setAntiAlias(true);
			mBgPaint.setStrokeWidth(mProBgStroke);
		}

		private void setProgressRect(Context context) {
			float density = context.getResources().getDisplayMetrics().density;
			// Fixed layout in dp: a 26 x 200 box with a 12 dp label at the top and a 150 x 1 dp
			// track centred horizontally.
			mProWidth = (int) (26 * density);
			mProHeight = (int) (200 * density);
			
			int mProTextHeight = (int) (12 * density);
			int mTextTopPadding = (int) (12 * density);
			
			int proAreaHeight = (int) (150 * density);
			int proAreaWidth = (int) (1 * density);
			
			int thumbHeight = (int) (6 * density);
			
			int x = mProWidth / 2 - proAreaWidth / 2;
			
			// Track top at density 1: (176 - 150) / 2 + 12 + 12 = 37 dp, so the track spans
			// 37..187.
			int y = ((int) (176 * density) - proAreaHeight) / 2 + mProTextHeight + mTextTopPadding;
			
			// Compound assignment truncates, e.g. 2 at density 1.5 gives 3.
			mTrigSpace *= density;
			
			mRectProText = new Rect(0, 0, mProWidth, mProTextHeight);
			
			mRectProgressBg = new RectF(0, mTextTopPadding + mProTextHeight, mProWidth, mProHeight);
			
			mRectProgressAra = new Rect(x, y, x + proAreaWidth, y + proAreaHeight);
			
			mRectThumb = new Rect(0, 0, thumbHeight, thumbHeight);
			
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);
			
			mProTextPaint = new TextPaint();
			mProTextPaint.setAntiAlias(true);
			mProTextPaint.setTextSize(mProTextHeight);
			mProTextPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetricsInt fontMetricsInt = mProTextPaint.getFontMetricsInt();
			
			// Baseline that centres the text vertically inside the label rectangle.
			mTextBaseling = (mRectProText.top + mRectProText.bottom - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
		}

		private void initViewSize() {
			// Captures the measured size once, at the first draw.
			if (mWitdh == 0 || mHeight == 0) {
				mWitdh = getMeasuredWidth();
				mHeight = getMeasuredHeight();
			}
		}
		
		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			initViewSize();
			
			// Centres the 26 dp content in a wider view, e.g. 52 dp wide shifts it 13 dp right.
			int reH = (mWitdh - mProWidth) / 2;
			
			if (reH > 0) {
				canvas.save();
				canvas.translate(reH, 0);
			}
			drawText(canvas, getPercentProgress());//百分比文字
			drawProgress(canvas);
			
			if (reH > 0) {
				canvas.restore();
			}
		}

		//绘制滑动区域
		private void drawProgress(Canvas canvas) {
			
			// Named height but holds the track's width, used as the width of the bars.
			final int proAreaHeight = mRectProgressAra.width();
			int calculHeight = (int) mThumbCoorY;//中心坐标点
			
			canvas.save();
			// Moves the origin to the track's bottom-right corner and rotates 180 degrees, so
			// positive y runs up the track from its bottom.
			canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
			canvas.rotate(180);//整体旋转180
			
			mRectThumb.offsetTo(0, calculHeight);
			
			mPaint.setColor(0x33000000);
			canvas.drawRect(0, 0, proAreaHeight, mRectProgressAra.height(), mPaint);
			
			mPaint.setColor(Color.WHITE);
			// White fill from the bottom to the thumb, then the thumb circle, whose radius is the
			// thumb size times the current scale.
			canvas.drawRect(0, 0, proAreaHeight, calculHeight, mPaint);
			
			canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
			
			canvas.restore();
		}
		
		private void drawBackgroud(Canvas canvas) {
			canvas.save();
			canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
			
			mBgPaint.setStyle(Paint.Style.FILL);
			mBgPaint.setColor(0x33000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			
			mBgPaint.setStyle(Paint.Style.STROKE);
			mBgPaint.setColor(0x66000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			
			canvas.restore();
		}
		
		private void drawText(Canvas canvas, String drawString) {
			mProTextPaint.setColor(0x88000000);
			canvas.drawText(drawString, mRectProText.centerX(), mTextBaseling, mProTextPaint);
		}
		
		private String getPercentProgress() {
			return String.valueOf(mProgress) + "%";
		}

		/**
		 * Showing restarts the auto-hide timer; hiding cancels nothing.
		 */
		public void setProgressVisible(boolean isVisible) {
			setVisibility(isVisible ? View.VISIBLE : View.GONE);
			if (isVisible) {
				removeCallbacks(autoInvisible);
				
				postDelayed(autoInvisible, mAutoInVisibleSpace);
			}
		}
	}
}
