/*
 * Draws and drives a full-screen light control panel: a colour or colour-temperature field in the
 * middle, a row of power and function buttons below it, a strip of quick-mode tabs and an optional
 * bottom margin. Sizes arrive through onMeasure, which calls initStaticData to lay out the region
 * rects and build the shaders. onTouchEvent binds each gesture to one touchArea bit and routes it
 * to colour picking, brightness stepping or button taps, which report through
 * LightPanelClickListener and OnLightValueChangeListener. The nested CircleProgressView marks the
 * picked point and shows a brightness arc that hides itself after a delay, and
 * InnerVerticalProgress is a draggable vertical percentage bar. Callers set mode, power and values
 * through the public setters, and refreshView re-places the marker once layout exists.
 */
package com.galmevo.rf.light;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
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
 * <pre>
 *       ^
 *      180度
 * -90度 ↑ 270/-90度
 * ←------->
 *      ↓ 0/360度
 *
 *      90度
 * </pre>
 */
public class RFLightPanelView extends ViewGroup {
    private static final String TAG = "RFLightPanelView";
    private static final boolean DEBUG = false;

    /**
     * _NA and PREESED are the two values of curTouchState: PREESED from ACTION_DOWN until lift,
     * cancel, or a move that leaves every button touch rect, and getTouchArea draws the pressed
     * disc only while it holds.
     */
    private static int _NA = 0;
    private static int PREESED = 1;

    // 控制面板各区域类型, 值为 touchArea 中对应标志位的左移位数
    public static final int TOUCH_AREA_MODE_ACTION1 = 0; // 自定义控制
    public static final int TOUCH_AREA_MODE_ACTION2 = 1; // 自定义控制
    public static final int TOUCH_AREA_MODE_ACTION3 = 2; // 自定义控制
    public static final int TOUCH_AREA_PANEL_POWER  = 3; // 电源
    public static final int TOUCH_AREA_PANEL_MODE   = 4; // 模式面板
    public static final int TOUCH_AREA_CTRL         = 5; // 中间控制触摸面板
    public static final int TOUCH_AREA_PANEL_LEFT   = 6; // 左边面板
    public static final int TOUCH_AREA_PANEL_LEFT_CENTER = 7; // 中间左边面板
    public static final int TOUCH_AREA_PANEL_RIGHT_CENTER = 8; // 中间右边面板
    /**
     * The fourth quick tab uses shift 9, after the panel buttons, so its bit is 1 << 9 = 512;
     * colourTempValueSelected uses the same bit position for that tab.
     */
    public static final int TOUCH_AREA_MODE_ACTION4 = 9; // 自定义控制

    // 当前触摸区域, 按位标记
    private int touchArea = 0;
    /**
     * Sticky for the whole gesture: set once a move in the control area reaches
     * moveActionTrigSpace on that axis, and cleared only by clearTouchTempData; a set flag turns
     * the eventual ACTION_UP into a value commit instead of a tap.
     */
    private boolean isMoveXAction = false;
    private boolean isMoveYAction = false;

    /** 无效模式 */
    public static final int MODE_NA_SELECT   = 0;
    /** 彩光RGB模式 */
    public static final int MODE_RGB_SELECT  = 1;
    /**
     * Colour-temperature mode, drawn with the vertical two-colour gradient; MODE_COLD_LIGHT_SELECT
     * is the mode drawn with the tapered brightness wedge.
     */
    public static final int MODE_COLORT_SELECT  = 2;
    public static final int MODE_COLD_LIGHT_SELECT = 3;
    /**
     * Shares the value 3 with MODE_COLD_LIGHT_SELECT, so every comparison against it also matches
     * cold-light mode.
     */
    public static final int MODE_CUSTOM_SELECT = 3;

    /* powerStatus */
    public static final int POWER_STATUS_NA  = 0; // 无效
    public static final int POWER_STATUS_OFF = 1; // 关
    public static final int POWER_STATUS_ON  = 2; // 开

    /**
     * Brightness fractions behind the three quick tabs; setScaleExtraMode compares the computed
     * fraction to these exactly, e.g. 20 of 100 gives 0.2f and selects bit 0x1, while 21 selects
     * none.
     */
    private final float LIGHT_SCALE_LIT = 1.0f * 0.2f;
    private final float LIGHT_SCALE_MOD = 1.0f * 0.5f;
    private final float LIGHT_SCALE_BIG = 1.0f * 1.0f;
    // 暖色
    private final int COLOR_WARM = 0xFFFFE487;
    private final int COLOR_WHITE = 0xffffffff;
    // 冷色
    private final int COLOR_CLOD = 0xFF3279FD;

    // 标题信息区域
    private Rect rectTitle;
    // 控制显示区域
    private Rect rectTouchCtrl;
    // 功能区域
    private Rect rectTouchPanel;
    // 电源按钮
    private Rect rectPanelPower;
    // 灯模式切换按钮
    private Rect rectPanelMode;
    /**
     * Left, centre-left and centre-right icon rects; each *Touch rect is the matching icon rect
     * grown by rectPanelBtnOffset on every side, and hit tests and the pressed disc use those
     * larger rects.
     */
    private Rect rectPanelLeft;
    private Rect rectPanelLeftCenter;
    private Rect rectPanelRightCenter;
    private Rect rectPanelModeTouch;
    private Rect rectPanelLeftTouch;
    private Rect rectPanelLeftCenterTouch;
    private Rect rectPanelRightCenterTouch;
    // 自定义模块区域
    private Rect rectTouchTab;
    // 底部区域
    private Rect rectTab;
    // 自定义模式1按钮
    private Rect rectModeAction1;
    // 自定义模式2按钮
    private Rect rectModeAction2;
    // 自定义模式3按钮
    private Rect rectModeAction3;
    // 自定义模式4按钮
    private Rect rectModeAction4;
    /**
     * Rounded tab outlines centred in the quick-mode slots; their width is the widest of the first
     * three labels plus mActionMargin on both sides, set by initTxtRect.
     */
    private RectF rectModeActionSelected1;
    private RectF rectModeActionSelected2;
    private RectF rectModeActionSelected3;
    private RectF rectModeActionSelected4;

    /* modeAction 所代表的字符 */
    private String modeActionTxt1;
    private String modeActionTxt2;
    private String modeActionTxt3;
    private String modeActionTxt4;
    /* modeAction 文字绘制坐标 */
    private int action1TxtStartX;
    /**
     * Each is the slot centre minus half the measured label width, read only by the dot-style
     * branch of drawAreaTab.
     */
    private int action2TxtStartX;
    private int action3TxtStartX;
    private int action4TxtStartX;
    /**
     * Baseline that vertically centres label text in the quick-mode strip; actionPointStartY is
     * the centre of the dot drawn under the label in the dot-style layout.
     */
    private int actionDrawTxtStartY;
    private int actionPointStartY;
    // 选中区域的圆角背景区域
    private RectF rectFSelectColorArea;
    // 上下端点的颜色设置
    private int linearShaderTopColor = COLOR_WARM;
    /**
     * Ends of the colour-temperature gradient; setSingleCMode replaces the top colour with white.
     */
    private int linearShaderBottomColor = COLOR_CLOD;

    // 标题区域背景颜色
    private int titleAreaColor;
    // 中间控制区域背景颜色
    private int touchCtrlAreaColor;
    // 功能区域背景颜色
    private int touchPanelAreaColor;
    // 自定义模式区域
    private int touchTabAreaColor;
    // 底部区域颜色
    private int tabAreaColor;

    // 用于显示文字
    private TextPaint txtPaint;
    // 色温、明亮底色
    private Paint lightPaint;
    // 彩光底色
    private Paint rgbPaint;
    // 中心白色渐变透明区域
    private Paint whitePaint;
    /**
     * Built by initStaticData once the size is known; refreshView treats a non-null lightShader as
     * the sign that layout has happened.
     */
    private Shader lightShader;
    private Shader rgbShader;
    private Shader whiteAlphaShader;
    /** 白色渐变区域半径 */
    private int whiteAreaRadius;
    // 绘制各区域的刷子
    private Paint areaPaint;
    // 颜色游标中指示当前颜色的区域
    private Paint centerPaint;
    // 显示按下状态的刷子
    private Paint statusPaint;

    /** 主页面宽高 */
    private int width, height;

    /** 模式菜单区域宽度 */
    private int modeAreaWidth = 90;
    /** 模式文字区域距离顶部距离 */
    private int modeMarginTop = 16;
    /** 模式文字大小 */
    private int modeTxtSize = 12;
    /** 模式文字到圆点的距离 */
    private int modePointMarginTop = 7;
    /** 模式中心圆半径 */
    private int modePointRadius = 2;

    /** 功能区域高度 */
    private int touchPanelHeight = 72;
    /** 功能区域电源按钮高度 */
    private int touchPanelPowerHeight = 44;
    /** 功能区域切换按钮高度 */
    private int touchPanelModeHeight = 26;
    /** 功能区域切换按钮距离右边距离 */
    private int touchPanelModeRightMargin = 36;
    /** 功能区域按钮触摸面板 拓展 偏移距离 */
    private int rectPanelBtnOffset = 9;

    /** modeAction模式区域高度 */
    private int touchModeHeight = 55;

    /** 内置进度条宽度 */
    private int mProgressViewWitdh = 26;
    /** 内置进度条高度 */
    private int mProgressViewHeight = 200;

    /** modeAction模式选中区域，矩形选中区域宽 */
    private int mModeActionSelectedRectWidth = 40;
    /** modeAction模式选中区域，矩形选中区域高 */
    private int mModeActionSelectedRectHeight = 18;
    /** modeAction模式文字左右默认间距 */
    private int mActionMargin = 8;

    /** 选择颜色游标横坐标起始位置 */
    private int colorPointX = 30;
    /** 选择颜色游标纵坐标起始位置 */
    private int colorPointY = 93;
    /** 选择颜色游标的矩形范围 */
    private Rect colorPointRect;
    /** 选择颜色游标使用的 drawable */
    private Drawable colorPointThumb;
    /** 选择颜色游标的坐标偏移量 */
    private int thumbOffset = 12;

    /** 选择颜色时，当前游标横像素范围 */
    private int displayPointX = 30;
    /** 选择颜色时，当前游标纵像素范围 */
    private int displayPointY = 30;
    /** 选择颜色时，内圆形范围的半径，用于指示当前选择的颜色 */
    private int displayRadius = 22;
    /** 是否为单 C 色调 */
    private boolean singleCMode = false;
    /** 环形圆圈宽度 */
    private int ringSize = 70;

    /** 圈圈阴影宽度 */
    private int shadowSize = 2;
    /** 选中内容透明度 */
    private int selectedAlpha = 0x9a;
    /**
     * Alpha of the white disc drawn under a pressed button via statusPaint; selectedAlpha is the
     * dimmer alpha for unselected tabs and for buttons while power is off.
     */
    private int pressedAlpha = 0x85;

    /** 当前彩光 RGB 模式的设置颜色 */
    private int rgbValue = Color.WHITE;
    /** 当前色温值 */
    private int colourTempValue;
    /** 电源状态 */
    private int powerStatus = POWER_STATUS_ON;
    /** 电源按钮显示的图标，根据 POWER_STATUS_* 显示各种状态 */
    private Drawable powerBmp;
    /** 当前面板模式 */
    int modeStatus = MODE_RGB_SELECT;
    /** 彩色模式按钮 */
    private Drawable modeRGBBmp;
    /** 色温模式按钮 */
    private Drawable modeColortBmp;
    /** 冷光模式按钮 */
    private Drawable modeLightBmp;
    /**
     * 功能区域左、左中、右、右中按钮图标
     */
    private Drawable modeLeftBmp;
    private Drawable modeLeftCenterBmp;
    private Drawable modeRightBmp;
    private Drawable modeRightCenterBmp;
    public boolean modeLeftCenterSelected;
    public boolean modeRightCenterSelected;
    public boolean modeLeftSelected;
    public boolean modeRightSelected;

    /** 触发移动的最小距离 */
    private int moveActionTrigSpace = 4;
    /** 滑动调节进度的步长 */
    private int moveTrigProgressSpace = 2;
    /** 一次有效移动距离滑动百分比 */
    private float moveTrigProgressScale = 0.02f;
    /** 默认色温最大值 0-100 */
    private int maxColourTempValue = 100;
    /** 默认光度最大值 0-100 */
    private int maxLightValue = 100;
    /** 默认光度最小值,取值0-maxLightValue之间,为0时不做限制 */
    private int minLightValueOffset = 0;
    /** 冷光模式锥形渐变的最大、最小角度 */
    private int maxTaperAngle = 115;
    /**
     * With maxTaperAngle 115 and minTaperAngle 15, getLightAngle maps brightness 0..max linearly
     * onto a 15..115 degree wedge in cold-light mode.
     */
    private int minTaperAngle = 15;
    /** 冷光模式背景颜色 */
    private int coldLightColor = 0xFF28AAE5;

    /* 用于移动滑动相关 */
    float touchDownX, touchDownY;
    /**
     * Point the current step is measured from; brightness and single-C stepping advance it only
     * when a step fires, while RGB and colour-temperature picking leave it at the down point.
     */
    private float lastRecordX, lastRecordY;
    /**
     * Offset of the current move from lastRecordX/Y, recomputed on each ACTION_MOVE inside the
     * control-area gesture.
     */
    private float moveSpaceX, moveSpaceY;

    /**
     * 快捷模式选中状态, 按位标记 <br/>
     * 0x1 : 0.2  <br/>
     * 0x2 : 0.5  <br/>
     * 0x4 : 1.0  <br/>
     */
    private int colourTempValueSelected;
    /** 彩光模式下点击切换按钮时切换到的模式 */
    public int supportExtraMode = 0;
    /** 是否支持电源设置按钮, 默认支持 */
    public boolean isSupportPowerSet = true;
    /**
     * 是否只使用取色功能
     */
    public boolean isPickColorOnly = false;
    /**
     * 是否全屏显示
     */
    public boolean isFullScreen = false;
    public boolean isLeftNotAlwaysEnable = false;
    public boolean isLeftSelected = false;
    /**
     * 按钮是否常亮, 为 true 时关机状态下也可点击
     */
    public boolean isModeLeftHighLight = false;
    /**
     * When a highlight flag is true that button is drawn fully opaque and still responds to taps
     * while power is off; when false it is dimmed with the power icon and ignored until power is
     * on.
     */
    public boolean isModeLeftCenterHighLight = true;
    public boolean isModeRightHighLight = false;
    public boolean isModeRightCenterHighLight = false;
    /** 选中快捷模式标签的文字颜色 */
    public int mMainColor =  0xFF28AAEF;

    /**
     * Top limit in pixels, set by setPickerTopPadding; when the colour thumb's rect starts above
     * it, drawCurrentColor flips the thumb 180 degrees about the picked point so it hangs below.
     */
    private int topPadding;

    /**
     * Main-thread handler for the 600 ms long-press runnable, which ACTION_UP, ACTION_CANCEL and
     * any real movement remove again.
     */
    private Handler touchHandle = new Handler();
    /**
     * 长按处理
     */
    private Runnable longTouch = new Runnable() {
        // Re-checks respLongTouchEvent when it fires, because modeStatus can be changed through
        // the setters during the 600 ms wait.
        @Override
        public void run() {
            if (!respLongTouchEvent()) {
                return;
            }
            handleLongTouchEvent(touchDownX, touchDownY);
        }
    };

    private int curTouchState = _NA;

    /**
     * Child 0, sized to rectTouchCtrl; it hosts circleProgressView at absolute coordinates
     * measured from the control area's top.
     */
    private AbsoluteLayout ctrlAreaLayout;
    private CircleProgressView circleProgressView;
    /**
     * Child 1, laid out over the left button column and drawn above the control-area child.
     */
    private InnerVerticalProgress innerVerticalProgress;
    // 通过修改布局参数移动进度圈
    private AbsoluteLayout.LayoutParams cpvLayoutParem;
    /**
     * Created lazily by getColor.
     */
    private Random random;
    /**
     * Lets postRefreshView run refreshView later from circleProgressView's message queue.
     */
    private Runnable postRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };

    /**
     * Package-visible; when null every brightness value shares the single lightValue slot, when
     * set RGB and colour-temperature modes keep separate slots (see getCurLightValue).
     */
    OnLightValueChangeListener lightValueChangeListener;
    private LightPanelClickListener panelClickListener;

    public RFLightPanelView(Context context) {
        this(context, null);
    }

    public RFLightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the children and converts each dp default to pixels with round-half-up, e.g.
     * modeAreaWidth 90 at density 2.75 gives (int)(247.5 + 0.5) = 248. Most region rects are only
     * allocated here; their coordinates, the shaders and the size-dependent paints come later from
     * initStaticData, so nothing is ready to draw before the first measure.
     */
    private void init(Context context, AttributeSet attrs) {
        ctrlAreaLayout = new AbsoluteLayout(context);
        circleProgressView = new CircleProgressView(context);

        innerVerticalProgress = new InnerVerticalProgress(context);
        // Dragging the vertical bar is reported to the light listener only in cold-light mode; in
        // other modes the bar's own changes go nowhere from here.
        innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {

            @Override
            public void progressChangeListener(int progress, boolean isUp) {
                if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                    if (lightValueChangeListener != null) {
                        lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, progress, isUp);
                    }
                }
            }
        });

        // ctrlAreaLayout is added first so the vertical bar draws over it, and both draw after
        // drawPanelView in dispatchDraw.
        addView(ctrlAreaLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(innerVerticalProgress);
        ctrlAreaLayout.addView(circleProgressView);

        rectTitle = new Rect();
        rectTouchCtrl = new Rect();
        rectTouchPanel = new Rect();
        rectPanelPower = new Rect();
        rectPanelMode = new Rect();
        rectPanelLeft = new Rect();
        rectPanelModeTouch = new Rect();
        rectPanelLeftTouch = new Rect();
        rectPanelLeftCenter = new Rect();
        rectPanelLeftCenterTouch = new Rect();
        rectPanelRightCenter = new Rect();
        rectPanelRightCenterTouch = new Rect();
        rectTouchTab = new Rect();
        rectModeAction1 = new Rect();
        rectModeAction2 = new Rect();
        rectModeAction3 = new Rect();
        rectModeAction4 = new Rect();
        rectModeActionSelected1 = new RectF();
        rectModeActionSelected2 = new RectF();
        rectModeActionSelected3 = new RectF();
        rectModeActionSelected4 = new RectF();
        rectTab = new Rect();

        final float scale = getResources().getDisplayMetrics().density;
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
        rectPanelBtnOffset = (int) (rectPanelBtnOffset * scale + 0.5f);
        ringSize = (int) (ringSize * scale + 0.5f);
        shadowSize = (int) (shadowSize * scale + 0.5f);
        mProgressViewWitdh = (int) (mProgressViewWitdh * scale + 0.5f);
        mProgressViewHeight = (int) (mProgressViewHeight * scale + 0.5f);


        mModeActionSelectedRectWidth = (int) (mModeActionSelectedRectWidth * scale + 0.5f);
        mModeActionSelectedRectHeight = (int) (mModeActionSelectedRectHeight * scale + 0.5f);
        mActionMargin = (int) (mActionMargin * scale + 0.5f);

        Resources res = getResources();
        powerBmp = res.getDrawable(R.drawable.lede_power_switch_on);
        modeColortBmp = res.getDrawable(R.drawable.lede_colort_mode);
        modeRGBBmp = res.getDrawable(R.drawable.lede_rgb_mode);
        modeLightBmp = res.getDrawable(R.drawable.lede_light_mode);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Style.FILL);

        // Translucent white for the disc behind a pressed panel button.
        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setColor(Color.WHITE);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Style.FILL);

        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
        colorPointRect = new Rect();

        colorPointX = (int) (colorPointX * scale + 0.5f);
        colorPointY = (int) (colorPointY * scale + 0.5f);
        displayPointX = (int) (displayPointX * scale + 0.5f);
        displayPointY = (int) (displayPointY * scale + 0.5f);
        displayRadius = (int) (displayRadius * scale + 0.5f);
        thumbOffset = (int) (thumbOffset * scale + 0.5f);

        // colorPointRect is the 60 x 105 dp thumb box; colorPointX and colorPointY, 30 and 93 dp,
        // are the point inside it that moveToCenterPoint puts on the picked spot, so most of the
        // thumb sits above the finger.
        colorPointRect.set(0, 0, (int) (60 * scale + 0.5f), (int) (105 * scale + 0.5f));
    }

    /**
     * Ignores the given bounds and places children from rects that initStaticData computed during
     * onMeasure. The vertical bar gets exactly 3 x 26 dp by 200 dp, centred on the left button's x
     * and bottom-aligned with the control area; any other child fills rectTouchCtrl. Example at
     * density 1 with rectPanelLeft centred at 49 and the control bottom at 625: the bar spans x
     * 10..88 and y 425..625.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int widthMeasureSpec;
        int heightMeasureSpec;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof InnerVerticalProgress) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 3, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                child.layout(rectPanelLeft.centerX() - (int) (mProgressViewWitdh * 1.5f), rectTouchCtrl.bottom - mProgressViewHeight,
                        rectPanelLeft.centerX() + (int) (mProgressViewWitdh * 1.5f), rectTouchCtrl.bottom);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY);
                child.measure(widthMeasureSpec, heightMeasureSpec);
                child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
            }
        }
    }

    /**
     * 初始化静态数据，当视图大小改变时
     */
    private void initStaticData() {
        // Lays out every band top to bottom from width and height and rebuilds shaders and paints;
        // onMeasure calls it only when the size changes, so later changes to isFullScreen,
        // singleCMode or isPickColorOnly apply only on the next size change. A zero size leaves
        // all previous values in place.
        if (width == 0 || height == 0) {
            Log.d(TAG, "error view size, width=" + width + ",height=" + height);
            return;
        }
        // Resizes the ring view's arc rect from ringSize before its layout params are rebuilt
        // below.
        circleProgressView.initData();
        int titleSize = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        int tabSize = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);

        // Full screen drops the bottom margin, so the quick-mode strip reaches the view's bottom
        // edge.
        if (isFullScreen) tabSize = 0;

        // Bands stack as title, control area, button panel, quick-mode strip, margin. Example at
        // density 1 with height 800, title 56 and margin 48: panel 625..697, control 56..625,
        // strip 697..752, margin 752..800.
        rectTitle.set(0, 0, width, titleSize);
        rectTouchPanel.set(0, height - tabSize - touchModeHeight - touchPanelHeight, width, height - tabSize - touchModeHeight);
        rectTouchCtrl.set(0, titleSize, width, rectTouchPanel.top);
        rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabSize);
        rectTab.set(0, rectTouchTab.bottom, width, height);

        // Power button is a touchPanelPowerHeight square centred in the panel.
        int distanceHalf = touchPanelPowerHeight / 2;
        rectPanelPower.set(rectTouchPanel.centerX() - distanceHalf, rectTouchPanel.centerY() - distanceHalf, rectTouchPanel.centerX() + distanceHalf, rectTouchPanel.centerY()
                + distanceHalf);

        distanceHalf = touchPanelModeHeight / 2;
        // The mode button sits touchPanelModeRightMargin from the right edge and the left button
        // mirrors it; the two centre buttons sit halfway between the panel centre and those
        // buttons. At width 360 and density 1: left 36..62 (centre 49), centre-left at (180 + 49)
        // / 2 = 114, mode 298..324 (centre 311), centre-right at 245.
        rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin, rectTouchPanel.centerY() - distanceHalf, rectTouchPanel.right - touchPanelModeRightMargin,
                rectTouchPanel.centerY() + distanceHalf);
        rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top, rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);
        int leftCenter = (rectTouchPanel.centerX() + rectPanelLeft.centerX()) / 2;
        int rightCenter = (rectTouchPanel.centerX() + rectPanelMode.centerX()) / 2;
        rectPanelLeftCenter.set(leftCenter - distanceHalf, rectPanelMode.top, leftCenter + distanceHalf, rectPanelMode.bottom);
        rectPanelRightCenter.set(rightCenter - distanceHalf, rectPanelMode.top, rightCenter + distanceHalf, rectPanelMode.bottom);

        // Touch rects are the icon rects grown by rectPanelBtnOffset on every side, giving small
        // icons a larger hit area.
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right + rectPanelBtnOffset,
                rectPanelLeft.bottom + rectPanelBtnOffset);
        rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset, rectPanelLeftCenter.top - rectPanelBtnOffset, rectPanelLeftCenter.right + rectPanelBtnOffset,
                rectPanelLeftCenter.bottom + rectPanelBtnOffset);
        rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset, rectPanelRightCenter.top - rectPanelBtnOffset, rectPanelRightCenter.right + rectPanelBtnOffset,
                rectPanelRightCenter.bottom + rectPanelBtnOffset);

        // Three equal slots at the left edge, the centre and the right edge; initTxtRect respaces
        // them when a fourth label exists.
        rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
        rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
        rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

        // Vertical inset that centres each tab of height mModeActionSelectedRectHeight in its
        // slot; the widths set here are provisional until initTxtRect.
        int touchTabCenterHeight = (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
        distanceHalf = mModeActionSelectedRectWidth / 2;
        rectModeActionSelected1.set(rectModeAction1.centerX() - distanceHalf, rectModeAction1.top + touchTabCenterHeight, rectModeAction1.centerX() + distanceHalf,
                rectModeAction1.bottom - touchTabCenterHeight);
        rectModeActionSelected2.set(rectModeAction2.centerX() - distanceHalf, rectModeAction1.top + touchTabCenterHeight, rectModeAction2.centerX() + distanceHalf,
                rectModeAction1.bottom - touchTabCenterHeight);
        rectModeActionSelected3.set(rectModeAction3.centerX() - distanceHalf, rectModeAction1.top + touchTabCenterHeight, rectModeAction3.centerX() + distanceHalf,
                rectModeAction1.bottom - touchTabCenterHeight);

        // Square of side ringSize centred on the control area, used only to place the ring view's
        // initial layout params.
        float radius = ringSize / 2;
        rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - radius, rectTouchCtrl.centerY() - radius, rectTouchCtrl.centerX() + radius, rectTouchCtrl.centerY() + radius);

        // 默认从标题区域下方开始渐变
        // 当为单C模式时,从整体30%开始渐变
        int top = singleCMode ? (int) (height * 0.3f) : titleSize;
        // line color
        lightShader = new LinearGradient(0, top, 0, height - tabSize, linearShaderTopColor, linearShaderBottomColor, TileMode.CLAMP);
        // Sweep of the reversed hue table around the control centre; drawBackgroud rotates it by
        // -90 so hue 0 sits straight up and hue runs 270, 180, 90 going clockwise through right,
        // bottom and left, which coordToColor reproduces.
        rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);
        // White overlay radius is 40% of the shorter side and is also the distance at which
        // coordToColor reaches full saturation. Example: a 360 x 800 view gives 144.
        whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);
        // Color.WHITE & 0xFFFFFF is white with zero alpha, so the overlay fades from opaque white
        // at the centre to clear at whiteAreaRadius, desaturating the hue sweep toward the middle.
        whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius, Color.WHITE, Color.WHITE & 0xFFFFFF, TileMode.CLAMP);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setShader(lightShader);
        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(rgbShader);
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setShader(whiteAlphaShader);

        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(modeTxtSize);
        txtPaint.setTextAlign(Align.CENTER);
        // 使用FontMetricsInt精确计算文字X Y坐标, 当前默认已经居中
        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
        // Runs only after txtPaint exists and the slot rects are set, both of which it reads.
        initTxtRect();
        // Dot centre sits one text size plus modePointMarginTop and the dot radius below the
        // baseline just computed.
        actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

        // Ring view is ringSize plus a shadow margin on each side; its y is relative to
        // ctrlAreaLayout, which starts at rectTouchCtrl.top.
        cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2, ringSize + shadowSize * 2, //
                (int) rectFSelectColorArea.left - shadowSize, //
                (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
        circleProgressView.setLayoutParams(cpvLayoutParem);

        // Stretches the control area to the view bottom after the other bands were placed, so
        // touchDownArea reports the control area there ahead of the power, mode and quick-mode
        // rects; the centre-left, centre-right and left buttons are tested before it and still
        // win.
        if (isPickColorOnly) {
            rectTouchCtrl.bottom = rectTab.bottom;
        }
    }

    /**
     * 计算快捷模式文字及标签位置
     */
    private void initTxtRect() {
        // Needs txtPaint and the slot rects from initStaticData; before the first measure the size
        // is zero, it returns, and initStaticData calls it again once sizes exist.
        if (width == 0 || height == 0) {
            return;
        }
        FontMetricsInt fontMetrics = txtPaint.getFontMetricsInt();
        // Centres text vertically: with font top negative and bottom positive, (top + bottom -
        // fm.bottom - fm.top) / 2 puts the midpoint of the text box on the midpoint of the slot.
        actionDrawTxtStartY = (rectModeAction1.top + rectModeAction1.bottom - fontMetrics.bottom - fontMetrics.top) / 2;

        // Empty or null labels measure as 0, so they neither widen the tabs nor shift their start
        // x.
        int textLenghtX = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) (txtPaint.measureText(modeActionTxt1));
        int textLenghty = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) (txtPaint.measureText(modeActionTxt2));
        int textLenghtz = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) (txtPaint.measureText(modeActionTxt3));
        int textLenghta = TextUtils.isEmpty(modeActionTxt4) ? 0 : (int) (txtPaint.measureText(modeActionTxt4));

        // All tabs share one width from the widest of the first three labels; the fourth label's
        // width is not included.
        mModeActionSelectedRectWidth = Math.max(Math.max(textLenghtX, textLenghty), textLenghtz) + mActionMargin * 2;

        int distanceHalf = mModeActionSelectedRectWidth / 2;

        // 存在第四个模式时重新均分各模式区域
        if (textLenghta != 0) {
            // Restores slot 3 to the right edge before copying it, so repeated calls start from
            // the same place; the fourth label then takes the right slot and tab 3's vertical
            // extent, and slots 2 and 3 are respaced.
            rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);
            rectModeActionSelected4.set(rectModeActionSelected3);
            rectModeAction4.set(rectModeAction3);

            // Spacing is a third of the distance between slot 1's centre and the right slot's
            // centre, counted from the left button's centre. At width 360, density 1 and
            // modeAreaWidth 90: (315 - 45) / 3 = 90, so slots 2 and 3 centre on 139 and 229.
            int newModeAreaX = (rectModeAction3.centerX() - rectModeAction1.centerX()) / 3;
            int newModeAreaY = rectPanelLeft.centerX() + newModeAreaX;
            int newModeAreaZ = newModeAreaY + newModeAreaX;
            rectModeAction2.left = newModeAreaY - modeAreaWidth / 2;
            rectModeAction2.right = newModeAreaY + modeAreaWidth / 2;
            rectModeAction3.left = newModeAreaZ - modeAreaWidth / 2;
            rectModeAction3.right = newModeAreaZ + modeAreaWidth / 2;
        }
        // Only horizontal edges are recomputed here; tops and bottoms keep the values from
        // initStaticData.
        rectModeActionSelected1.left = rectModeAction1.centerX() - distanceHalf;
        rectModeActionSelected1.right = rectModeAction1.centerX() + distanceHalf;
        rectModeActionSelected2.left = rectModeAction2.centerX() - distanceHalf;
        rectModeActionSelected2.right = rectModeAction2.centerX() + distanceHalf;
        rectModeActionSelected3.left = rectModeAction3.centerX() - distanceHalf;
        rectModeActionSelected3.right = rectModeAction3.centerX() + distanceHalf;
        rectModeActionSelected4.left = rectModeAction4.centerX() - distanceHalf;
        rectModeActionSelected4.right = rectModeAction4.centerX() + distanceHalf;

        action1TxtStartX = rectModeAction1.centerX() - textLenghtX / 2;
        action2TxtStartX = rectModeAction2.centerX() - textLenghty / 2;
        action3TxtStartX = rectModeAction3.centerX() - textLenghtz / 2;
        action4TxtStartX = rectModeAction4.centerX() - textLenghta / 2;
    }

    /**
     * 根据 360 度数换算成对应的颜色色值
     */
    private int[] buildHueColorArray() {
        // 361 entries so both ends hold red (hue 360 and hue 0); index k holds hue 360 - k, e.g.
        // index 90 is hue 270, which reverses the order in which the sweep lays the colours out.
        int[] rgbColors = new int[361];

        float[] hsvColor = new float[3];
        // 饱和度和亮度为1
        hsvColor[1] = hsvColor[2] = 1f;
        for (int i = rgbColors.length - 1; i >= 0; i--) {
            hsvColor[0] = i;
            int color = Color.HSVToColor(hsvColor);
            rgbColors[rgbColors.length - i - 1] = color;// 画圆环逆时针画，所以倒置
        }
        return rgbColors;
    }

    /**
     * 构建冷光模式的锥形渐变色
     */
    private Shader buildTaperColorShader(int minAngle, int perColor) {
        // 361 entries spread evenly round the sweep, about one per degree. The first minAngle + 1
        // raise saturation from 0 up to the base colour's saturation, the middle holds the base
        // colour, and the last minAngle mirror the ramp, giving a desaturated wedge of half-width
        // minAngle centred on the sweep's start. Example minAngle 65: indices 0..65 ramp, 66..295
        // solid, 296..360 copy 64 down to 0.
        int[] taperColors = new int[361];
        float[] baseHSV = new float[3];

        Color.colorToHSV(perColor, baseHSV);
        int endColor = Color.HSVToColor(baseHSV);
        float endS = baseHSV[1];

        for (int i = 0; i < minAngle + 1; i++) {
            baseHSV[1] = endS * i / minAngle;
            taperColors[i] = (Color.HSVToColor(baseHSV));
        }
        for (int i = minAngle + 1; i < 361 - minAngle; i++) {
            taperColors[i] = (endColor);
        }
        for (int i = 361 - minAngle; i < 361; i++) {
            taperColors[i] = (taperColors[360 - i]);
        }

        // Centred on the bottom middle of the control area; drawBackgroud rotates by -90 about the
        // same point so the wedge points straight up.
        return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, taperColors, null);
    }

    /**
     * Panel graphics are painted before the children so the ring view and vertical bar appear on
     * top of them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawPanelView(canvas);
        super.dispatchDraw(canvas);
    }

    /**
     * Keeps the default measured size and rebuilds layout only when the spec size differs from the
     * stored one; onLayout then reads the rects computed here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthSize != width || heightSize != height) {
            width = widthSize;
            height = heightSize;
            initStaticData();
        }
    }

    boolean isUnusedEvent = false;

    /**
     * Resets per-gesture state at ACTION_DOWN and after ACTION_UP; ACTION_CANCEL does not call it,
     * so a cancelled gesture's touchArea lasts until the next down.
     */
    private void clearTouchTempData() {
        touchDownX = touchDownY = 0;
        moveSpaceX = moveSpaceY = 0;
        isMoveXAction = isMoveYAction = false;
        lastRecordX = lastRecordY = 0;
        isUnusedEvent = false;
        // 当前触摸区域重置为未触摸区域
        touchArea = 0;
    }

    /**
     * 是否响应中间控制区域的长按事件
     */
    final boolean respLongTouchEvent() {
        // True only for a gesture that started in the control area outside MODE_CUSTOM_SELECT,
        // which as value 3 also excludes cold-light mode.
        return modeStatus != MODE_CUSTOM_SELECT && (touchArea >> TOUCH_AREA_CTRL & 1) == 1;
    }

    /**
     * Returns false, so ACTION_DOWN never schedules longTouch, drawAreaTab takes the rounded-tab
     * branch and the value setters leave the ring's angle alone.
     */
    private boolean isSupportLongTouchSetLight() {
        return false;
    }

    /**
     * Per-mode brightness slots used while lightValueChangeListener is set; see getCurLightValue.
     */
    int coldLightValue;
    int rgbLightValue;
    private int lightValue;

    /** 记录最近一次触摸事件 */
    private int printAction;
    private float printX;
    private float printY;

    /**
     * Handles gestures only while the view has a parent; without one it returns false. Each
     * gesture is bound at ACTION_DOWN to the single region bit from touchDownArea, and later
     * events are read against that bit, not against where the finger is now. Returning true only
     * when the down hit a region keeps the rest of that gesture here; touches outside every region
     * are left to the parent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        ViewParent viewParent = getParent();
        if (viewParent != null) {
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
                    // touchArea holds at most one bit, because touchDownArea returns the first
                    // region that matches.
                    touchArea = touchDownArea((int) x, (int) y);
                    /* 按下状态标记 */
                    curTouchState = PREESED;
                    if (isSupportLongTouchSetLight() && respLongTouchEvent()) {
                        touchHandle.removeCallbacks(longTouch);
                        touchHandle.postDelayed(longTouch, 600L);
                    }
                    if (touchArea != 0) {
                        // 触摸区域中都不允许父视图拦截事件
                        viewParent.requestDisallowInterceptTouchEvent(true);
                        result = true;
                    } else {
                        viewParent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isUnusedEvent) {
                        // A tap compares the region under the finger at lift with the down region,
                        // so lifting over a different button cancels the tap.
                        int upActionArea = touchDownArea((int) x, (int) y);
                        // A gesture that began in the control area and moved commits its last
                        // value with isActionUp true instead of being treated as a tap.
                        if ((isMoveXAction || isMoveYAction) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                            result = handleOutCtrlAreaUpEvent();
                        } else {
                            // 只有抬起和按下均在同一区域时, 才响应点击事件
                            if (upActionArea != 0 && upActionArea == touchArea) {
                                result = handleClickEvent(x, y);
                            }
                        }
                    }
                    // State is cleared only after handling, so the handlers above still see the
                    // down region and the move flags.
                    clearTouchTempData();
                    curTouchState = _NA;
                    touchHandle.removeCallbacks(longTouch);
                    viewParent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isUnusedEvent) {
                        return isUnusedEvent;
                    }
                    if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                        // Offsets are measured from lastRecordX/Y, not from the previous event, so
                        // a slow drag keeps accumulating until a threshold is crossed.
                        moveSpaceX = x - lastRecordX;
                        moveSpaceY = y - lastRecordY;
                        isMoveXAction = isMoveXAction || Math.abs(moveSpaceX) >= moveActionTrigSpace;
                        isMoveYAction = isMoveYAction || Math.abs(moveSpaceY) >= moveActionTrigSpace;
                        // Only y is pulled back into the control area; x is passed on unchanged.
                        if (!rectTouchCtrl.contains((int) x, (int) y)) {
                            if (y < rectTouchCtrl.top) {
                                y = (1f * rectTouchCtrl.top);
                            } else if (y > rectTouchCtrl.bottom) {
                                y = rectTouchCtrl.bottom;
                            }
                        }
                        // 在进行真正的移动后，取消长按事件处理
                        if (isMoveXAction || isMoveYAction) {
                            touchHandle.removeCallbacks(longTouch);
                            result = handleMoveEvent(x, y, false);
                        } else {
                            // Below the threshold the move is consumed without changing anything,
                            // so a slightly wobbly tap still counts as a tap.
                            result = true;
                        }
                    } else {
                        // A press that slides off every button touch rect drops the pressed
                        // highlight, but touchArea is kept, so lifting back over the same button
                        // still clicks.
                        if (curTouchState == PREESED) {
                            if (!moveCanTouchArea((int) x, (int) y)) {
                                curTouchState = _NA;
                                invalidate();
                            }
                        }
                        // Returns before the trailing invalidate; the redraw above happens only
                        // when the highlight is dropped.
                        return isUnusedEvent;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    curTouchState = _NA;
                    touchHandle.removeCallbacks(longTouch);
                    viewParent.requestDisallowInterceptTouchEvent(true);
                    break;
            }
            // Every handled event that reaches here triggers a full redraw of the panel.
            invalidate();
        }
        return result;
    }

    /** 指定位置是否在可按下的按钮区域内 */
    private boolean moveCanTouchArea(int touchDownX, int touchDownY) {
        // The power button is not in this set, and getTouchArea never highlights it either.
        return rectPanelLeftTouch.contains(touchDownX, touchDownY) || //
                rectPanelModeTouch.contains(touchDownX, touchDownY) || //
                rectPanelLeftCenterTouch.contains(touchDownX, touchDownY) || //
                rectPanelRightCenterTouch.contains(touchDownX, touchDownY);
    }

    /**
     * 处理长按事件, 切换进度圈显示状态
     *
     * @param touchDownX touch down x
     * @param touchDownY touch down y
     */
    final boolean handleLongTouchEvent(float touchDownX, float touchDownY) {
        // Toggles the brightness arc and passes the pattern {0, 30, 60, 30} to VibratorUtil.
        circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());

        VibratorUtil.Vibrate(getContext(), new long[]{0L, 30L, 60L, 30L}, false);
        return true;
    }

    /**
     * 在控制区域内滑动后抬起, 以移动过程中最后的值回调
     */
    private boolean handleOutCtrlAreaUpEvent() {
        // Sends the final value with isActionUp true for whatever the drag was changing:
        // brightness while the arc is visible, otherwise the single-C bar progress, the colour
        // temperature or the RGB colour. It requires power on and a panelClickListener even for
        // the light-listener paths, and returns true in every case to consume the lift.
        if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
            if (circleProgressView.isStrokeVisible()) {
                lightValueChangeCallBack(true);
            } else {
                if (modeStatus == MODE_COLORT_SELECT) {
                    if (singleCMode) {
                        if (lightValueChangeListener != null) {
                            lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, innerVerticalProgress.getProgress(), true);
                        }
                    } else {
                        panelClickListener.onChangeCtrlColdValue(RFLightPanelView.this, colourTempValue, true);
                    }
                } else if (modeStatus == MODE_RGB_SELECT) {
                    panelClickListener.onCtrlRGBColor(RFLightPanelView.this, rgbValue, true);
                }
            }
        }
        return true;
    }

    /**
     * 处理移动事件
     *
     * @param isActionUp {@param true} 表示当前处于 up 区域
     */
    private boolean handleMoveEvent(float x, float y, boolean isActionUp) {
        boolean result = true;
        // Power must be on; a visible arc makes the drag adjust brightness in any mode, otherwise
        // the mode chooses between colour temperature, single-C stepping and colour picking, and a
        // cold-light drag with the arc hidden changes nothing.
        if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
            if (circleProgressView.isStrokeVisible()) {
                result = handleLightValueMoveEvent(x, y, isActionUp);
            } else if (modeStatus == MODE_COLORT_SELECT) {
                result = singleCMode ? handleSingleCMoveEvent(x, y, isActionUp) : handleColdValueMoveEvent(x, y, isActionUp);
            } else if (modeStatus == MODE_RGB_SELECT) {
                result = handleRGBValueMoveEvent(x, y, isActionUp);
            }
        }
        return result;
    }

    /**
     * 将坐标转换为色温值
     */
    private boolean handleColdValueMoveEvent(float x, float y, boolean isActionUp) {
        // Moves the marker to the finger without restarting the arc's hide timer and reports the
        // new temperature on every move, with isActionUp marking the final call.
        colourTempValue = coordToColdValue(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);
        if (panelClickListener != null) {
            panelClickListener.onChangeCtrlColdValue(RFLightPanelView.this, colourTempValue, isActionUp);
        }
        return true;
    }

    private boolean handleSingleCMoveEvent(float x, float y, boolean isActionUp) {
        // Each qualifying move changes the bar by exactly one step whatever the distance: up adds
        // 1, down subtracts 1, and setProgressNoAnim ignores results outside 1..100. lastRecordY
        // advances only when a step fires.
        if (Math.abs(moveSpaceY) >= moveActionTrigSpace) {
            int curProgress = innerVerticalProgress.getProgress();
            if (moveSpaceY < 0) {
                // 上移动增加进度
                curProgress++;
            } else {
                // 下移动降低进度
                curProgress--;
            }
            innerVerticalProgress.setProgressNoAnim(curProgress);
            if (lightValueChangeListener != null) {
                lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, innerVerticalProgress.getProgress(), isActionUp);
            }
            lastRecordY = y;
        }
        return true;
    }

    /**
     * 将坐标转换为颜色
     */
    private boolean handleRGBValueMoveEvent(float x, float y, boolean isActionUp) {
        // The colour comes from the raw finger position, while setCoordPosition clamps only the
        // thumb drawable's vertical position.
        rgbValue = coordToColor(x, y);
        circleProgressView.setCoordPosition((int) x, (int) y, false);
        if (panelClickListener != null) {
            panelClickListener.onCtrlRGBColor(RFLightPanelView.this, rgbValue, isActionUp);
        }
        return true;
    }

    /**
     * 根据滑动距离调节亮度
     */
    private boolean handleLightValueMoveEvent(float x, float y, boolean isActionUp) {
        // Turns a drag into fixed brightness steps. An axis whose offset reaches
        // moveActionTrigSpace yields plus or minus moveTrigProgressSpace, y is negated so upward
        // counts as an increase, and the larger axis wins (y on a tie). A step is
        // moveTrigProgressScale of maxLightValue: 0.02 x 100 = 2, so dragging up from 50 gives 52,
        // clamped to 0..maxLightValue.
        float fXProgress, fYProgress;
        float moveSpaceXAbs = Math.abs(moveSpaceX);
        float moveSpaceYAbs = Math.abs(moveSpaceY);
        if (isActionUp) {
            fXProgress = moveTrigProgressSpace * moveSpaceX / moveSpaceXAbs;
            fYProgress = moveTrigProgressSpace * moveSpaceY / moveSpaceYAbs;
        } else {
            fXProgress = moveSpaceXAbs >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX / moveSpaceXAbs : 0;
            fYProgress = moveSpaceYAbs >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceY / moveSpaceYAbs : 0;
        }
        fYProgress = -fYProgress;
        fXProgress = Math.abs(fXProgress) > Math.abs(fYProgress) ? fXProgress : fYProgress;
        // lastRecord moves only when a step fires, so small offsets keep adding up until they
        // cross the threshold.
        if (fXProgress != 0 || isActionUp) {
            lastRecordX = x;
            lastRecordY = y;

            float moveProgressPercent = moveTrigProgressScale * fXProgress / moveTrigProgressSpace;

            circleProgressView.getProgressAngle();

            int curLightValue = getCurLightValue();
            float m = curLightValue + Math.round(moveProgressPercent * maxLightValue);

            // m is already a whole number, so adding half away from zero and truncating leaves it
            // unchanged: 52 becomes 52.5 then 52, -2 becomes -2.5 then -2.
            int newLightValue = (int) (m + 0.5f * (m > 0 ? 1 : -1));
            // 限制在合法范围内
            if (newLightValue < 0) {
                newLightValue = 0;
            }
            if (newLightValue > maxLightValue) {
                newLightValue = maxLightValue;
            }

            // Skips the notify and redraw when clamping leaves the value unchanged, e.g. dragging
            // up at the maximum.
            if (newLightValue != curLightValue || isActionUp) {
                setCurLightValue(newLightValue);
                // 计算比例
                float scale = newLightValue * 1f / maxLightValue;
                setScaleExtraMode(scale);
                /* notify */
                lightValueChangeCallBack(isActionUp);
                // 显示当前调节到的进度
                int curprogress = getCurLightValue();
                // 进度百分百
                float curProgress = 1f * curprogress / maxLightValue;
                // The arc angle is the value's share of 360 degrees: 52 of 100 draws (int) 187.2 =
                // 187 degrees.
                circleProgressView.setProgressAngle((int) (curProgress * 360), true);
            }
        }
        return true;
    }

    /**
     * 模式下调节亮度回调
     *
     * @param isActionUp 是否抬起事件
     */
    private void lightValueChangeCallBack(boolean isActionUp) {
        // With the light listener set, colour-temperature and RGB modes report their own slot
        // through it and other modes fall back to onLightValueChange; without it every mode uses
        // onLightValueChange. Each getter raises the value to minLightValueOffset if it is lower.
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                lightValueChangeListener.onColdLightValueChange(RFLightPanelView.this, getColdLightValue(), isActionUp);
            } else if (modeStatus == MODE_RGB_SELECT) {
                lightValueChangeListener.onRGBLightValueChange(RFLightPanelView.this, getRGBLightValue(), isActionUp);
            } else {
                if (panelClickListener != null) {
                    panelClickListener.onLightValueChange(RFLightPanelView.this, getLightValue(), isActionUp);
                }
            }
        } else {
            if (panelClickListener != null) {
                panelClickListener.onLightValueChange(RFLightPanelView.this, getLightValue(), isActionUp);
            }
        }
    }

    /** 点击事件处理 */
    private boolean handleClickEvent(float x, float y) {
        // A tap needs no movement and a panelClickListener, and a tap on the control area is
        // ignored in MODE_CUSTOM_SELECT (value 3, shared with cold-light mode). The method returns
        // true whether or not anything was reported.
        if (!isMoveXAction && !isMoveYAction && panelClickListener != null
                && ((touchArea >> TOUCH_AREA_CTRL & 1) != 1 || modeStatus != MODE_CUSTOM_SELECT)) {
            // While the brightness arc is shown in RGB or colour-temperature mode, a tap on the
            // control area only hides the arc and picks no value.
            if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                circleProgressView.setProgressVisibleImm(false);
            } else {
                // touchArea & 1 is the first tab's bit; the listener receives the whole touchArea,
                // whose tab bits 0, 1, 2 and 9 line up with colourTempValueSelected. Tabs are
                // ignored in RGB mode and while power is not on.
                if ((touchArea & 1) == 1 || (touchArea >> TOUCH_AREA_MODE_ACTION2 & 1) == 1 || (touchArea >> TOUCH_AREA_MODE_ACTION3 & 1) == 1 || (touchArea >> TOUCH_AREA_MODE_ACTION4 & 1) == 1) {
                    if (modeStatus != MODE_RGB_SELECT && powerStatus == POWER_STATUS_ON) {
                        panelClickListener.onClickLightMode(RFLightPanelView.this, touchArea);
                    }
                } else if ((touchArea >> TOUCH_AREA_PANEL_POWER & 1) == 1) {
                    // Toggles between on and off; POWER_STATUS_NA is passed through unchanged. The
                    // view's own powerStatus is only reported here, not changed.
                    int newPowerStatus = powerStatus == POWER_STATUS_OFF ? POWER_STATUS_ON : (powerStatus == POWER_STATUS_ON ? POWER_STATUS_OFF : powerStatus);
                    if (isSupportPowerSet) panelClickListener.onClickPower(RFLightPanelView.this, newPowerStatus);
                } else if ((touchArea >> TOUCH_AREA_PANEL_MODE & 1) == 1) {
                    // Requests supportExtraMode from RGB mode and RGB from any other mode;
                    // modeStatus itself is left unchanged here.
                    if (isModeRightHighLight || powerStatus == POWER_STATUS_ON) // 非常亮且未开机时不响应
                        panelClickListener.onClickSwitchPanel(RFLightPanelView.this, modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT);
                } else if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
                    touchCtrlPanelUp(x, y);
                } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT & 1) == 1) {
                    // Side buttons respond only when their icon is set and either power is on or
                    // the matching highlight flag is true.
                    if (modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON)) panelClickListener.onClickPowerLeft(RFLightPanelView.this);
                } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT_CENTER & 1) == 1) {
                    if (modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON))
                        panelClickListener.onClickLeftCenter(RFLightPanelView.this);
                } else if ((touchArea >> TOUCH_AREA_PANEL_RIGHT_CENTER & 1) == 1) {
                    if (modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON))
                        panelClickListener.onClickRightCenter(RFLightPanelView.this);
                }
            }
        }
        return true;
    }

    /**
     * 在控制区域内点击抬起时, 设置对应位置的值
     */
    private boolean touchCtrlPanelUp(float x, float y) {
        // With power off a tap does nothing and returns true. Cold-light taps also go through
        // handleColdValueMoveEvent, reporting a colour temperature from the tap's height.
        // panelClickListener is non-null here because handleClickEvent checks it first.
        boolean result = true;
        if (powerStatus == POWER_STATUS_ON) {
            if (modeStatus == MODE_COLORT_SELECT) {
                result = handleColdValueMoveEvent(x, y, true);
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbValue = coordToColor(x, y);
                circleProgressView.setCoordPosition((int) x, (int) y, false);
                panelClickListener.onCtrlRGBColor(RFLightPanelView.this, rgbValue, true);
            } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                result = handleColdValueMoveEvent(x, y, true);
            } else {
                Log.e(TAG, "error panel, modeStatus is " + modeStatus);
                result = false;
            }
        }
        return result;
    }

    /**
     * 根据坐标计算颜色, 角度对应色相, 距离中心对应饱和度
     */
    private int coordToColor(float x, float y) {
        // Hue comes from the angle round the control centre and saturation from the distance to
        // it, capped at whiteAreaRadius; value stays 1. Screen y grows downward, so atan2 runs
        // clockwise and getAngle returns 360 minus that. Examples: straight up gives 90 then hue
        // 0; straight right gives 360 then 270; straight down gives 270 then 180; a point 72 px
        // out with radius 144 gives saturation 0.5.
        float coordX = x - rectTouchCtrl.centerX();
        float coordY = y - rectTouchCtrl.centerY();
        double radians = Math.atan2(coordY, coordX);
        radians = getAngle(radians);
        float degrees = (float) Math.toDegrees(radians);
        // 正上方为0度
        int color;
        // Shifts by 90 so the top maps to hue 0: below 90 adds 270, otherwise subtracts 90,
        // keeping the result within 0..360.
        if (degrees < 90) {
            degrees += 270;
        } else {
            degrees -= 90;
        }

        int radius = whiteAreaRadius;
        double distance = Math.sqrt(coordX * coordX + coordY * coordY);
        if (distance > radius) {
            distance = radius;
        }

        float[] hsvColor = new float[3];
        hsvColor[0] = degrees;
        hsvColor[1] = (float) (distance / radius);
        hsvColor[2] = 1f;// 亮度不变

        color = Color.HSVToColor(hsvColor);

        return color;
    }

    /**
     * 获取色温值
     */
    private int coordToColdValue(float x, float y) {
        // The temperature is the fraction of the control height below its top: 250 px below the
        // top of a 500 px area gives round(0.5 x 100) = 50. Points above the area keep the current
        // value.
        float coolY = y - rectTouchCtrl.top;
        if (coolY < 0) {
            // 超过了控制范围,不做处理,等待下次移动点
            return colourTempValue;
        }
        return Math.round(coolY / rectTouchCtrl.height() * maxColourTempValue);
    }

    /**
     * Math.atan2 返回 [-PI, PI], 转换为 [0, 2PI] 并反向
     */
    private double getAngle(double angle) {
        // Example: -π/2 becomes 3π/2 and is returned as π/2; 0 is returned as 2π rather than 0.
        double res;
        double dir = Math.PI * 2;
        if (angle < 0) {
            dir = (float) (dir + angle);
        } else {
            dir = angle;
        }

        res = Math.PI * 2 - dir;
        return res;
    }

    /**
     * 返回触摸点所在区域的标志位
     */
    private int touchDownArea(int x, int y) {
        // Tests regions in a fixed priority order and returns 1 shifted by the first matching
        // TOUCH_AREA constant, or 0. Title and bottom-margin hits match a branch but also return
        // 0, so they count as no region.
        int resultMode = 0;
        if (rectPanelLeftCenterTouch.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_PANEL_LEFT_CENTER;
        }
        else if (rectPanelRightCenterTouch.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_PANEL_RIGHT_CENTER;
        }
        else if (rectPanelLeftTouch.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_PANEL_LEFT;
        }
        else if (rectTouchCtrl.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_CTRL;
        }
        else if (rectPanelPower.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_PANEL_POWER;
        }
        else if (rectPanelModeTouch.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_PANEL_MODE;
        }
        else if (rectModeAction1.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_MODE_ACTION1;
        }
        else if (rectModeAction2.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_MODE_ACTION2;
        }
        else if (rectModeAction3.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_MODE_ACTION3;
        }
        else if (rectModeAction4.contains(x, y)) {
            resultMode = 1 << TOUCH_AREA_MODE_ACTION4;
        }
        else if (rectTitle.contains(x, y)) {
        }
        else if (rectTab.contains(x, y)) {
        }
        return resultMode;
    }

    /**
     * Paint order: mode background, panel buttons with the pressed disc, quick-mode tabs, then the
     * RGB thumb on top.
     */
    private void drawPanelView(Canvas context) {
        // 绘制背景 层级最下方
        drawBackgroud(context, modeStatus);
        drawAreaPanel(context, powerStatus, modeStatus);
        drawAreaTab(context, modeStatus);
        drawCurrentColor(context);

    }

    /**
     * Point the thumb was last placed at; drawCurrentColor rotates about it when flipping the
     * thumb.
     */
    private float lastPointX;
    private float lastPointY;

    /**
     * Keeps the thumb's anchor at least thumbOffset inside the control area vertically, then
     * offsets colorPointRect so its anchor point (colorPointX, colorPointY) lands there. Example
     * at density 1 picking (180, 300): the rect moves to left 150, top 207.
     */
    private void moveToCenterPoint(int centerX, int centerY) {
        if (centerY < rectTouchCtrl.top + thumbOffset) {
            centerY = rectTouchCtrl.top + thumbOffset;
        } else if (centerY > rectTouchCtrl.bottom - thumbOffset) {
            centerY = rectTouchCtrl.bottom - thumbOffset;
        }
        lastPointX = centerX;
        lastPointY = centerY;
        int offsetTopY = centerY - colorPointY;
        int offsetX = centerX - colorPointX;
        colorPointRect.offsetTo(offsetX, offsetTopY);
    }

    /**
     * 绘制各个区域
     *
     * @param context
     */
    private void drawArea(Canvas context) {
        // Fills each band with a translucent random colour, keeping the first colour chosen in
        // that band's colour field so later draws reuse it.
        if (areaPaint == null) {
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        // 绘制Title区域
        areaPaint.setColor(titleAreaColor = titleAreaColor == 0 ? getColor() : titleAreaColor);
        context.drawRect(rectTitle, areaPaint);

        // 绘制控制区域
        areaPaint.setColor(touchCtrlAreaColor = touchCtrlAreaColor == 0 ? getColor() : touchCtrlAreaColor);
        context.drawRect(rectTouchCtrl, areaPaint);

        // 绘制功能区域
        areaPaint.setColor(touchPanelAreaColor = touchPanelAreaColor == 0 ? getColor() : touchPanelAreaColor);
        context.drawRect(rectTouchPanel, areaPaint);

        // 绘制模式区域
        areaPaint.setColor(touchTabAreaColor = touchTabAreaColor == 0 ? getColor() : touchTabAreaColor);
        context.drawRect(rectTouchTab, areaPaint);

        // 绘制底部区域
        areaPaint.setColor(tabAreaColor = tabAreaColor == 0 ? getColor() : tabAreaColor);
        context.drawRect(rectTab, areaPaint);
    }

    /**
     * 在彩光情况下绘制出当前选择颜色的游标
     *
     * @param context
     */
    private void drawCurrentColor(Canvas context) {
        // The thumb and its colour disc appear only with power on, in RGB mode, while the
        // brightness arc is hidden; in the other cases the ring view's centre dot marks the point.
        if (colorPointThumb != null && powerStatus == POWER_STATUS_ON) {
            if (!circleProgressView.isStrokeVisible() && modeStatus == MODE_RGB_SELECT) {
                colorPointThumb.setBounds(colorPointRect);
                context.save();

                // 游标超出顶部时旋转180度
                if (colorPointRect.top < topPadding) {
                    context.rotate(180, lastPointX, lastPointY);
                }

                colorPointThumb.draw(context);

                centerPaint.setStyle(Style.FILL);
                centerPaint.setColor(rgbValue);
                // The colour disc is centred 30 dp from the rect's left and top with a 22 dp
                // radius, filled with rgbValue.
                context.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
                context.restore();
            }
        }
    }

    /**
     * 绘制功能区域按钮及按下状态
     *
     * @param context
     */
    private void drawAreaPanel(Canvas context, int powerStatus, int modeStatus) {
        // Nothing here is drawn when powerBmp is null. Without isSupportPowerSet the power icon is
        // skipped and alpha stays 255, so side buttons are never dimmed; with it, power off dims
        // the power icon and every side button whose highlight flag is false to selectedAlpha.
        if (powerBmp != null) {
            int alphaOn = 255;
            int alpha = alphaOn;
            if (isSupportPowerSet) {
                if (powerStatus == POWER_STATUS_OFF) {
                    alpha = selectedAlpha;
                    powerBmp.setAlpha(alpha);
                } else if (powerStatus == POWER_STATUS_ON) {
                    alpha = alphaOn;
                    powerBmp.setAlpha(alpha);
                }
                powerBmp.setBounds(rectPanelPower);
                powerBmp.draw(context);
            }

            Rect pressedRect = getTouchArea();
            if (pressedRect != null) {
                // The pressed disc is drawn before the icons so they stay visible on it; its
                // diameter is the touch rect's width.
                context.drawCircle(pressedRect.centerX(), pressedRect.centerY(), pressedRect.width() / 2, statusPaint);
            }

            drawDrawable(context, modeLeftBmp, rectPanelLeft, isModeLeftHighLight ? alphaOn : alpha);
            drawDrawable(context, modeRightBmp, rectPanelMode, isModeRightHighLight ? alphaOn : alpha);
            drawDrawable(context, modeLeftCenterBmp, rectPanelLeftCenter, isModeLeftCenterHighLight ? alphaOn : alpha);
            drawDrawable(context, modeRightCenterBmp, rectPanelRightCenter, isModeRightCenterHighLight ? alphaOn : alpha);
        }
    }

    private void drawDrawable(Canvas context, Drawable drawable, Rect rect, int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
            drawable.setBounds(rect);
            drawable.draw(context);
        }
    }

    /**
     * Returns the touch rect to highlight while pressed, applying the same icon and power
     * conditions as handleClickEvent, so only buttons that would respond light up.
     */
    private Rect getTouchArea() {
        if (curTouchState == PREESED) {
            if ((touchArea >> TOUCH_AREA_PANEL_MODE & 1) == 1 && modeRightBmp != null && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) {
                return rectPanelModeTouch;
            } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT & 1) == 1 && modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON)) {
                return rectPanelLeftTouch;
            } else if ((touchArea >> TOUCH_AREA_PANEL_LEFT_CENTER & 1) == 1 && modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON)) {
                return rectPanelLeftCenterTouch;
            } else if ((touchArea >> TOUCH_AREA_PANEL_RIGHT_CENTER & 1) == 1 && modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON)) {
                return rectPanelRightCenterTouch;
            }
        }
        return null;
    }

    /**
     * 绘制快捷模式标签
     *
     * @param context
     */
    private void drawAreaTab(Canvas context, int modeStatus) {
        // Tabs are hidden unless power is on, and in RGB and NA modes. Selection bits 0, 1, 2 and
        // 9 pick tabs 1 to 4.
        if (powerStatus == POWER_STATUS_ON && modeStatus != MODE_RGB_SELECT && modeStatus != MODE_NA_SELECT) {
            txtPaint.setColor(Color.WHITE);
            txtPaint.setStyle(Style.FILL_AND_STROKE);

            // 支持长按调光时以文字加圆点绘制, 否则以圆角标签绘制
            if (isSupportLongTouchSetLight()) {
                if (!TextUtils.isEmpty(modeActionTxt1)) {

                    if (((colourTempValueSelected >> 0) & 1) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    context.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
                    context.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }

                if (!TextUtils.isEmpty(modeActionTxt2)) {
                    if (((colourTempValueSelected >> 1) & 1) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    context.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
                    context.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
                    context.drawRect(rectModeAction2, txtPaint);
                }

                if (!TextUtils.isEmpty(modeActionTxt3)) {
                    if (((colourTempValueSelected >> 2) & 1) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    context.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
                    context.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }

                if (!TextUtils.isEmpty(modeActionTxt4)) {
                    if (((colourTempValueSelected >> 9) & 1) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    context.drawText(modeActionTxt4, action4TxtStartX, actionDrawTxtStartY, txtPaint);
                    context.drawCircle(rectModeAction4.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }
            } else {
                drawTab(context, rectModeActionSelected1, modeActionTxt1, ((colourTempValueSelected >> 0) & 1) == 1);
                drawTab(context, rectModeActionSelected2, modeActionTxt2, ((colourTempValueSelected >> 1) & 1) == 1);
                drawTab(context, rectModeActionSelected3, modeActionTxt3, ((colourTempValueSelected >> 2) & 1) == 1);
                drawTab(context, rectModeActionSelected4, modeActionTxt4, ((colourTempValueSelected >> 9) & 1) == 1);
            }
        }
    }

    /**
     * Empty labels draw nothing. Selected: solid white pill with text in mMainColor, whose own
     * alpha replaces the 255 set above; unselected: outlined pill and text at selectedAlpha. A
     * corner radius of half the height gives round ends.
     */
    private void drawTab(Canvas context, RectF tabRect, String modeActionTxt, boolean selected) {
        if (TextUtils.isEmpty(modeActionTxt)) {
            return;
        }
        txtPaint.setColor(Color.WHITE);
        if (selected) {
            txtPaint.setAlpha(255);
            txtPaint.setStyle(Style.FILL_AND_STROKE);
            context.drawRoundRect(tabRect, tabRect.height() / 2, tabRect.height() / 2, txtPaint);
            txtPaint.setColor(mMainColor);
        } else {
            txtPaint.setStyle(Style.STROKE);
            txtPaint.setAlpha(selectedAlpha);
            context.drawRoundRect(tabRect, tabRect.height() / 2, tabRect.height() / 2, txtPaint);
        }
        context.drawText(modeActionTxt, tabRect.centerX(), actionDrawTxtStartY, txtPaint);
    }

    /**
     * 根据模式绘制背景
     *
     * @param context
     */
    private void drawBackgroud(Canvas context, int modeStatus) {
        // Fills the whole canvas, not just the control area, so the background also shows behind
        // the title, panel and tabs.
        if (modeStatus == MODE_RGB_SELECT) {
            // 先逆时针旋转90度，再绘制SweepGradient渐变色
            context.save();
            context.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
            // The shader is set again on every draw because cold-light mode replaces or clears it
            // on the same paint.
            rgbPaint.setShader(rgbShader);
            context.drawPaint(rgbPaint);
            context.restore();
            context.drawPaint(whitePaint);
        } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            context.save();
            // 以控制区域底部中点为中心旋转
            context.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
            // Power off shows a flat coldLightColor, power on the brightness wedge,
            // POWER_STATUS_NA plain black.
            if (powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor(coldLightColor);
                rgbPaint.setShader(null);
            } else if (powerStatus == POWER_STATUS_ON){
                int lightAngle = getLightAngle();
                rgbPaint.setShader(buildTaperColorShader(lightAngle, coldLightColor));
            } else {
                rgbPaint.setColor(Color.BLACK);
                rgbPaint.setShader(null);
            }
            context.drawPaint(rgbPaint);
            context.restore();
        } else if (modeStatus == MODE_COLORT_SELECT) {
            // Single-C mode draws only the gradient, without the central white overlay.
            context.drawPaint(lightPaint);
            if (!singleCMode) {
                context.drawPaint(whitePaint);
            }
        } else {
            Log.e(TAG, "drawBackgroud(), error curStatus =" + modeStatus);
        }
    }

    /**
     * Example: brightness 50 of 100 gives 0.5 x (115 - 15) + 15 = 65 degrees; 0 gives 15 and 100
     * gives 115.
     */
    private int getLightAngle() {
        int lightValue = getCurLightValue();
        int lightAngle = (int) (lightValue * 1f / maxLightValue * (maxTaperAngle - minTaperAngle) + minTaperAngle);
        return lightAngle;
    }

    /**
     * 获取当前模式对应的亮度值
     */
    private int getCurLightValue() {
        // Without the light listener every mode reads lightValue; with it, colour-temperature and
        // RGB modes read their own slots and other modes still read lightValue. setCurLightValue
        // writes by the same rule, so the two must change together. Unlike the public getters, no
        // minLightValueOffset floor is applied.
        int curlightValue = lightValue;
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                curlightValue = coldLightValue;
            } else if (modeStatus == MODE_RGB_SELECT) {
                curlightValue = rgbLightValue;
            }
        }
        return curlightValue;
    }

    /**
     * 设置当前模式对应的亮度值
     */
    private void setCurLightValue(int newLightValue) {
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                coldLightValue = newLightValue;
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbLightValue = newLightValue;
            } else {
                lightValue = newLightValue;
            }
        } else {
            lightValue = newLightValue;
        }
    }

    /**
     * Random hue and saturation at full value, with alpha forced to 0x50 by the mask.
     */
    private int getColor() {
        if (random == null) {
            random = new Random();
        }

        float[] hsvColor = new float[3];
        hsvColor[0] = random.nextInt(360);
        hsvColor[1] = random.nextFloat();
        hsvColor[2] = 1f;// 亮度不变

        return Color.HSVToColor(hsvColor) & 0x50FFFFFF;
    }

    /**
     * 冷光模式下根据亮度比例设置快捷模式选中位<br/>
     * 0.2 -> 0x1, 0.5 -> 0x2, 1.0 -> 0x4, 其它为 0
     *
     * @param newScaleModeValue
     */
    private void setScaleExtraMode(float newScaleModeValue) {
        // Only cold-light mode updates the tab bits; in other modes colourTempValueSelected keeps
        // its value. The scale is computed as value * 1f / max, e.g. 50 / 100 gives exactly 0.5f
        // and bit 0x2.
        if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            if (newScaleModeValue == LIGHT_SCALE_LIT) {
                colourTempValueSelected = 1;
            } else if (newScaleModeValue == LIGHT_SCALE_MOD) {
                colourTempValueSelected = 2;
            } else if (newScaleModeValue == LIGHT_SCALE_BIG) {
                colourTempValueSelected = 4;
            } else {
                colourTempValueSelected = 0;
            }
        }
    }

    private void refreshCenterPoint() {
        // Inverse of coordToColdValue and coordToColor: places the marker at the point whose value
        // matches the stored colour temperature or RGB colour, or at the centre in cold-light
        // mode. Cold-light mode turns auto-dismiss off and shows the arc so it stays up; other
        // modes let it hide after its delay.
        if (modeStatus == MODE_COLORT_SELECT) {
            // 计算色温比例
            float colddegree = colourTempValue * 1f / maxColourTempValue;
            // rectTitle.bottom equals rectTouchCtrl.top, so temperature 50 of 100 in a 500 px area
            // starting at 56 lands at y 306.
            int selectY = (int) (colddegree * rectTouchCtrl.height()) + rectTitle.bottom;
            int selectX = rectTouchCtrl.centerX();
            circleProgressView.setCoordPosition(selectX, selectY, false);
        } else if (modeStatus == MODE_RGB_SELECT) {
            // 根据色相和饱和度反算颜色所在坐标
            int rgb = rgbValue;
            float[] hsv = { 0, 0, 0 };
            Color.colorToHSV(rgb, hsv);
            float saturation = hsv[1];
            // 根据饱和度计算距离中心的距离
            float distance = saturation * whiteAreaRadius;
            // Undoes the shift and reversal in coordToColor: hue 0 gives 270 degrees, which cos
            // and sin turn into a point straight above the centre; hue 180 gives 90, straight
            // below.
            float degrees = 270 - hsv[0];
            degrees = degrees >= 0 ? degrees : degrees + 360;
            double radians = Math.toRadians(degrees);

            // 三角函数计算相对点
            float selectX = rectTouchCtrl.centerX() + (float) Math.cos(radians) * distance;
            float selectY = rectTouchCtrl.centerY() + (float) Math.sin(radians) * distance;
            circleProgressView.setCoordPosition((int) selectX, (int) selectY, false);
        } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
        }
        circleProgressView.setAutoDismiss(modeStatus != MODE_COLD_LIGHT_SELECT);
        if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            circleProgressView.setProgressStrokeVisible(true);
        }
    }

    public void postRefreshView() {
        // Queues refreshView on circleProgressView, so it runs after messages already in the main
        // thread's queue.
        circleProgressView.post(postRefreshRunnable);
    }

    /**
     * Does nothing until initStaticData has built lightShader. Re-applying the current mode's
     * stored brightness also brings the vertical bar in line with that mode.
     */
    public void refreshView() {
        // 视图尺寸初始化完成后才刷新
        if (lightShader != null) {
            refreshCenterPoint();
            if (lightValueChangeListener != null) {
                if (modeStatus == MODE_COLORT_SELECT) {
                    setColdLightValue(coldLightValue);
                } else if (modeStatus == MODE_RGB_SELECT) {
                    setRGBLightValue(rgbLightValue);
                }
            }
            invalidate();
        }
    }

    public interface OnClickSwitchPanelStyleListener {
        void OnClickSwitchPanelStyle(int touchArea, int newPanelStyle);
    }

    private OnClickSwitchPanelStyleListener switchPanelListener;

    public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
        this.switchPanelListener = listener;
    }

    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
        this.lightValueChangeListener = lightValueChangeListener;
    }

    public LightPanelClickListener getPanelClickListener() {
        return panelClickListener;
    }

    public void setPanelClickListener(LightPanelClickListener panelClickListener) {
        this.panelClickListener = panelClickListener;
    }

    public int getColourTempValueSelected() {
        return colourTempValueSelected;
    }

    /**
     * Takes the raw bit mask (0x1, 0x2 and 0x4 for tabs 1 to 3, 1 << 9 for tab 4) and redraws.
     */
    public void setColourTempValueSelected(int colourTempValueSelected) {
        this.colourTempValueSelected = colourTempValueSelected;
        invalidate();
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    /**
     * Stores the value and redraws; the marker moves only when refreshView runs.
     */
    public void setColourTempValue(int colourTempValue) {
        this.colourTempValue = colourTempValue;
        invalidate();
    }

    /**
     * Floor applied by the value getters and setters; values already at or above it pass through
     * unchanged.
     */
    public void setMinLightValueOffset(int minLightValueOffset) {
        this.minLightValueOffset = minLightValueOffset;
    }

    public int getLightValue() {
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    public int getRGBLightValue() {
        return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
    }

    public int getColdLightValue() {
        return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
    }

    /**
     * Values outside 0..maxLightValue are ignored entirely. Accepted ones update the cold-light
     * tab bits and are raised to minLightValueOffset if lower, e.g. with offset 10 a value of 5 is
     * stored as 10.
     */
    public void setLightValue(int value) {
        float scale = (float) value / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            setScaleExtraMode(scale);
            lightValue = value < minLightValueOffset ? minLightValueOffset : value;
            if (isSupportLongTouchSetLight()) {
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
    }

    /**
     * An out-of-range value is dropped, but in RGB mode the bar is still set from the stored
     * value. The bar ignores values below its minimum of 1, so a stored 0 leaves it where it was.
     */
    public void setRGBLightValue(int value) {
        float scale = (float) value / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            rgbLightValue = value < minLightValueOffset ? minLightValueOffset : value;
            if (isSupportLongTouchSetLight()) {
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
        if (modeStatus == MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(rgbLightValue);
        }
    }

    /**
     * Same as setRGBLightValue, but the bar follows this slot in every mode except RGB.
     */
    public void setColdLightValue(int value) {
        float scale = (float) value / maxLightValue;
        if (scale >= 0 && scale <= 1) {
            coldLightValue = value < minLightValueOffset ? minLightValueOffset : value;
            if (isSupportLongTouchSetLight()) {
                circleProgressView.setProgressAngle((int) (scale * 360), false);
            }
        }
        if (modeStatus != MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(coldLightValue);
        }
    }

    /**
     * 快捷模式选中位对应的亮度值
     */
    public int getLightValueScale(int selected) {
        // Bit 0 counts only when the mask is exactly 1; otherwise bit 1, then bit 2, decides. With
        // maxLightValue 100: 1 gives 20, 0x2 or 0x6 gives 50, 0x4 gives 100, and no match gives -1
        // x 100 = -100.
        float scale = -1;
        if (selected == 1) {
            scale = LIGHT_SCALE_LIT;
        } else if ((selected >> 1 & 1) == 1) {
            scale = LIGHT_SCALE_MOD;
        } else if ((selected >> 2 & 1) == 1) {
            scale = LIGHT_SCALE_BIG;
        }
        return (int) (scale * maxLightValue);
    }

    /**
     * 色温值对应的快捷模式选中位
     */
    public int getColdValuesToMode(int coldValue) {
        // The fixed values 0, 50 and 100 map to bits 1, 2 and 4 whatever maxColourTempValue is;
        // anything else gives 0.
        return coldValue == 0 ? 1 : coldValue == 50 ? 2 : coldValue == 100 ? 4 : 0;
    }

    /**
     * 快捷模式选中位对应的色温值
     */
    public int getColdValueScale(int selected) {
        // Same bit rules as getLightValueScale, mapping to none, half and all of
        // maxColourTempValue; with 100 that is 0, 50 and 100, and -100 for no match.
        float scale = -1;
        if (selected == 1) {
            scale = 0;
        } else if ((selected >> 1 & 1) == 1) {
            scale = 0.5f;
        } else if ((selected >> 2 & 1) == 1) {
            scale = 1.0f;
        }
        return (int) (scale * maxColourTempValue);
    }

    public int getRgbValue() {
        return rgbValue;
    }

    public void setRgbValue(int rgbValue) {
        // Non-opaque colours are rejected and nothing changes. Black is replaced by white before
        // storing; refreshView then moves the marker to the colour's hue and saturation.
        if (Color.alpha(rgbValue) < 255) {
            Log.e(TAG, "error alpha value!");
        } else {
            if (rgbValue == Color.BLACK) {
                Log.e(TAG, "not support black color!");
                rgbValue = Color.WHITE;
            }
            this.rgbValue = rgbValue;
            refreshView();
        }
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public boolean getOnoffStatus() {
        return powerStatus == POWER_STATUS_ON;
    }

    public void setPowerStatus(int powerStatus) {
        // Calls with the current status do nothing. A change refreshes the marker and redraws,
        // updating the arc, thumb, tabs and dimming that depend on power.
        if (this.powerStatus != powerStatus) {
            if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON && isSupportLongTouchSetLight()) {
                circleProgressView.setProgressStrokeVisible(true);
            }
            this.powerStatus = powerStatus;
            refreshView();
        }
    }

    public void setPowerStatus(boolean on) {
        setPowerStatus(on ? POWER_STATUS_ON : POWER_STATUS_OFF);
    }

    public int getModeStatus() {
        return modeStatus;
    }

    public void setModeStatus(int modeStatus) {
        // Switches the bar to the new mode's stored brightness: rgbLightValue for RGB,
        // coldLightValue for every other mode. It only redraws; the marker keeps its old position
        // until refreshView is called.
        if (this.modeStatus != modeStatus) {
            this.modeStatus = modeStatus;
            int progress = modeStatus == MODE_RGB_SELECT ? rgbLightValue : coldLightValue;
            innerVerticalProgress.setProgress(progress);
            invalidate();
        }
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    public void setMaxColourTempValue(int maxColourTempValue) {
        this.maxColourTempValue = maxColourTempValue;
    }

    public int getMaxLightValue() {
        return maxLightValue;
    }

    /**
     * Stored brightness values are not rescaled and keep their numbers against the new maximum.
     */
    public void setMaxLightValue(int maxLightValue) {
        this.maxLightValue = maxLightValue;
    }

    /**
     * Recomputes tab widths and positions at once when the view has a size; before that
     * initTxtRect returns and initStaticData applies the labels on the first measure.
     */
    public void setQuickCtrlDesc(String modeActionTxt1, String modeActionTxt2, String modeActionTxt3) {
        this.modeActionTxt1 = modeActionTxt1;
        this.modeActionTxt2 = modeActionTxt2;
        this.modeActionTxt3 = modeActionTxt3;
        initTxtRect();
        invalidate();
    }

    public void setQuickCtrlDesc(String modeActionTxt1, String modeActionTxt2, String modeActionTxt3, String modeActionTxt4) {
        // The fourth label is stored first because the three-label overload runs initTxtRect,
        // which reads it.
        this.modeActionTxt4 = modeActionTxt4;
        setQuickCtrlDesc(modeActionTxt1, modeActionTxt2, modeActionTxt3);
    }

    public void setPickColorOnly(boolean pickColorOnly) {}

    public void setPickerTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    /**
     * Read only by initStaticData, so it takes effect when the size is first known or next
     * changes.
     */
    public void setFullScreenEnable(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * Icons are stored without a redraw; a null icon also turns off that button's tap and
     * highlight.
     */
    public void setLeftModeDrawable(Drawable modeLeftBmp) {
        this.modeLeftBmp = modeLeftBmp;
    }

    public void setLeftCenterDrawable(Drawable modeLeftCenterBmp) {
        this.modeLeftCenterBmp = modeLeftCenterBmp;
    }

    public void setRightCenterDrawable(Drawable modeRightCenterBmp) {
        this.modeRightCenterBmp = modeRightCenterBmp;
    }

    public void setInnerProgressVisible(boolean visible) {
        innerVerticalProgress.setProgressVisible(visible);
    }

    /**
     * Shows the bar when it is GONE and hides it otherwise, including when it is INVISIBLE.
     */
    public void setInnerProgressOpposed() {
        setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
    }

    public void setInnerProgressAutoDismissEnable(boolean enable) {
        innerVerticalProgress.setAutoDismiss(enable);
    }

    /**
     * Turning the mode on sets the gradient top to white; turning it off does not restore
     * COLOR_WARM. The shader itself is rebuilt only by initStaticData on the next size change.
     */
    public void setSingleCMode(boolean singleCMode) {
        this.singleCMode = singleCMode;
        if (this.singleCMode) {
            linearShaderTopColor = Color.WHITE;
        }
    }

    public void setRightModeDrawable(Drawable modeRightBmp) {
        this.modeRightBmp = modeRightBmp;
    }

    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }

    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

    /**
     * 环形亮度进度指示, 显示一段时间后自动隐藏
     */
    class CircleProgressView extends View {
        /**
         * The ring view lives in ctrlAreaLayout and is moved by rewriting cpvLayoutParem; it draws
         * a centre dot at the picked point and, while hideStroke is false, a brightness arc round
         * it. colorAreaPaint serves both, so each draw step sets its own style, width, colour and
         * shadow.
         */
        private Paint colorAreaPaint;

        private RectF circleRect;

        // 默认环状进度条宽度
        private int ringStrokeSize = 8;
        // 中心圆圈阴影大小
        private int centerShadowSize = 1;
        private int centerRingStrokeSize = 8;

        // 中心圆圈半径
        private float centerRingRadius = 9.5f;
        private int ringRadius = 36;
        // 环状进度条路径
        private Path arcPath;
        // 默认环状进度条背景色
        private int ringStrokeBackgroudColor = 0x66000000;
        private int shadowColor = 0x33000000;
        // 默认环状进度条颜色
        private int ringStrokeColor = Color.WHITE;

        /** 控制当前隐藏状态 */
        boolean hideStroke = true;
        /**
         * hideStroke is cleared by setProgressStrokeVisible(true) and set again by the delayed
         * hideStrokeRun only while autoDismiss is true; refreshCenterPoint turns autoDismiss off
         * in cold-light mode.
         */
        boolean autoDismiss = true;
        /** 最大角度 */
        private static final int MAX_RPOGRESS_ANGLE = 360;
        /** 当前角度 */
        private int currentArc = 0;
        /**
         * 8000 ms before the arc hides itself.
         */
        private int delayTimeRun = 2000 * 4;

        private Handler postHandler;
        private Runnable hideStrokeRun;

        public CircleProgressView(Context context) {
            super(context);
            init(context);
        }

        /**
         * Positions both markers for a picked point: the thumb rect through moveToCenterPoint, and
         * this view centred on the point in ctrlAreaLayout coordinates, which start at
         * rectTitle.bottom. Passing true also shows the arc and restarts its hide timer; false
         * only redraws.
         */
        public void setCoordPosition(int centerX, int centerY, boolean invalid) {
            moveToCenterPoint(centerX, centerY);
            // 向左上角偏移值
            int offsetLefX;
            int offsetTopY;
            offsetLefX = centerX - cpvLayoutParem.width / 2;
            offsetTopY = centerY - cpvLayoutParem.height / 2 - rectTitle.bottom;
            cpvLayoutParem.x = offsetLefX;
            cpvLayoutParem.y = offsetTopY;
            setLayoutParams(cpvLayoutParem);

            setProgressStrokeVisible(invalid);
        }

        /**
         * 设置进度角度, 限制在 0-360 之间
         *
         * @param progress
         * @param invalid
         */
        public void setProgressAngle(int progress, boolean invalid) {
            // Clamps to 0..360, so -5 becomes 0 and 400 becomes 360.
            progress = progress < 0 ? 0 : progress;
            progress = progress <= MAX_RPOGRESS_ANGLE ? progress : MAX_RPOGRESS_ANGLE;
            currentArc = progress;

            setProgressStrokeVisible(invalid);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 使用软件绘制以显示阴影
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(Color.WHITE);
            // 防抖动
            colorAreaPaint.setDither(true);
            // 结合处为圆弧
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            // 设置笔刷的形状为圆形
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
            postHandler = new Handler();
            // Redraws both this view and the panel, since the panel's thumb and this view's dot
            // both depend on whether the arc is visible.
            hideStrokeRun = new Runnable() {
                @Override
                public void run() {
                    if (autoDismiss) {
                        hideStroke = true;
                    }
                    RFLightPanelView.this.invalidate();
                    invalidate();
                }
            };
            arcPath = new Path();

            final float scale = getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * scale + 0.5f);
            centerShadowSize = (int) (centerShadowSize * scale + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * scale + 0.5f);

            centerRingRadius = scale * centerRingRadius;

            ringRadius = (int) (ringRadius * scale + 0.5f);
        }

        public void initData() {
            // The arc rect is ringSize minus the stroke width so a stroke centred on its edge fits
            // inside; drawAngleProgress shifts it by shadowSize plus half the stroke. At density
            // 1: a 62 px square shifted 6 px, with the outer stroke edge at 72 inside the 74 px
            // view.
            circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
        }

        public boolean isStrokeVisible() {
            return !hideStroke;
        }

        public int getProgressAngle() {
            return currentArc;
        }

        public void setProgressVisibleImm(boolean visible) {
            // Hiding takes effect at once; showing also starts the hide timer through
            // setProgressStrokeVisible.
            hideStroke = !visible;
            setProgressStrokeVisible(visible);
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
        }

        /**
         * 为 true 时显示进度圈, 并在延时后自动隐藏
         *
         * @param visible
         */
        public void setProgressStrokeVisible(boolean visible) {
            // A false argument only redraws; hiding comes from hideStrokeRun or
            // setProgressVisibleImm(false).
            if (visible) {
                hideStroke = false;
                postHandler.removeCallbacks(hideStrokeRun);
                postHandler.postDelayed(hideStrokeRun, delayTimeRun);
            }
            RFLightPanelView.this.invalidate();
            // 更新自己视图
            invalidate();
        }

        /**
         * 单色温模式下不绘制
         */
        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing in single-C mode. In RGB mode the dot appears only while the arc is
            // shown, because the panel's thumb drawable marks the colour otherwise.
            super.onDraw(canvas);
            if (!singleCMode) {
                if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
                    drawCenterRing(canvas);
                }
                // 角度进度条, 电源状态可用
                drawAngleProgress(canvas);
            }
        }

        /**
         * Draws an outlined white circle of radius centerRingRadius at the view centre, then fills
         * it with rgbValue in RGB mode and white in cold-light mode; other modes start from black
         * and the swap below turns that white, which also turns a black rgbValue white. With power
         * off only cold-light mode shows a plain white dot.
         */
        private void drawCenterRing(Canvas canvas) {
            if (powerStatus == POWER_STATUS_ON) {
                // 绘制外围白色边框圈圈
                colorAreaPaint.setStyle(Style.STROKE);
                canvas.save();
                // 平移中心点
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);// dx dy
                colorAreaPaint.setColor(ringStrokeColor);
                colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
                colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
                canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

                int dailyLightColor;
                if (modeStatus == MODE_RGB_SELECT) {
                    dailyLightColor = rgbValue;
                    colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
                } else if (modeStatus == MODE_COLD_LIGHT_SELECT){
                    dailyLightColor = Color.WHITE;
                    colorAreaPaint.clearShadowLayer();
                } else {
                    dailyLightColor = Color.BLACK;
                }
                if (dailyLightColor == Color.BLACK) {
                    dailyLightColor = Color.WHITE;
                }

                colorAreaPaint.setColor(dailyLightColor);
                // 中间颜色绘制
                colorAreaPaint.setStyle(Style.FILL);
                canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
                canvas.restore();
            } else {
                // 未开机时冷光模式只绘制白色圆点
                if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                    canvas.save();
                    canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);// dx dy
                    colorAreaPaint.setColor(Color.WHITE);
                    colorAreaPaint.setStyle(Style.FILL_AND_STROKE);
                    canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                    canvas.restore();
                }
            }

        }

        /**
         * 绘制环形进度
         */
        private void drawAngleProgress(Canvas canvas) {
            // Draws only while the arc is visible and power is on: a full translucent track, then
            // the progress arc starting at the top (-90 degrees) and sweeping -currentArc, i.e.
            // counter-clockwise; 187 degrees runs down the left side to end just past the bottom.
            if (!hideStroke && powerStatus == POWER_STATUS_ON) {
                canvas.save();
                // 平移中心点
                canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);// dx dy
                colorAreaPaint.setStyle(Style.STROKE);
                colorAreaPaint.setStrokeWidth(ringStrokeSize);
                colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
                // 先绘制整体弧线
                colorAreaPaint.setColor(ringStrokeBackgroudColor);
                arcPath.reset();
                arcPath.addArc(circleRect, -90, 360);
                canvas.drawPath(arcPath, colorAreaPaint);

                // 再绘制指示当前进度的弧线
                colorAreaPaint.clearShadowLayer();
                colorAreaPaint.setColor(ringStrokeColor);
                arcPath.reset();
                arcPath.addArc(circleRect, -90, -currentArc);
                canvas.drawPath(arcPath, colorAreaPaint);

                colorAreaPaint.setPathEffect(null);
                canvas.restore();
            }
        }
    }

    /**
     * 亮度调节的竖直进度条
     */
    public static class InnerVerticalProgress extends View {
        /**
         * Draws a percentage label above a thin vertical track and a round thumb; mThumbCoorY is
         * the thumb's height in px above the track bottom, from 0 to the track height, and it maps
         * linearly to mProgress over mMinProgress..mMaxProgress.
         */
        private int mProWidth;
        private int mProHeight;
        private int mTextBaseling;
        private int mProgress;
        private int mWitdh, mHeight;
        /** 是否处于触摸过程中, 此时不接受外部设置进度 */
        private boolean isTouchOn;

        /** 抬起后恢复游标大小的延时 */
        private int mThumbAnimCancelSpace = 3000;
        /**
         * After a lift the bar hides itself after 5000 ms; setProgressVisible restarts that timer.
         */
        private int mAutoInVisibleSpace   = 5000;
        /** 移动超过此距离后开启移动模式 */
        private int mTouchSlop;
        /** 移动超过此大小才触发，否则不予以处理 */
        private int mTrigSpace = 2;
        /** 每次移动均是按比例缩放移动距离 */
        private float mTrigFac = 0.5f;
        /** 移动状态 */
        private boolean mMoveAction;
        private float mDownY;
        /** 游标最大缩放比例 */
        private final float mMaxThumScale = 1.6f;
        /**
         * Thumb radius multiplier, animated between 1.0 and mMaxThumScale.
         */
        float mThumScale = 1.0f;
        private Runnable canFocusAnim = new Runnable() {
            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };
        private Runnable autoInvisible = new Runnable() {
            @Override
            public void run() {
                InnerVerticalProgress.this.setVisibility(View.GONE);
            }
        };
        private ValueAnimator animThumbSize;

        private Paint mBgPaint = new Paint();
        private TextPaint mProTextPaint = new TextPaint();
        private Paint mPaint = new Paint();
        private int mMaxProgress = 100;
        private int mMinProgress = 1;
        /**
         * Thumb height in px; starts at 50 until a progress is set.
         */
        float mThumbCoorY = 50f;

        private RectF mRectProgressBg = new RectF();
        private Rect mRectProText = new Rect();
        private Rect mRectProgressAra = new Rect();
        private Rect mRectThumb = new Rect();

        private int mProBgStroke = 1;
        private OnProgressChangeListener listener;
        private ValueAnimator animSetProgress;

        public InnerVerticalProgress(Context context) {
            super(context);
            init(context);
        }

        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public void setProgressChangeListener(OnProgressChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Consumes every event. Down enlarges the thumb and cancels pending shrink and hide; moves
         * start adjusting only after the system touch slop, then each move of at least mTrigSpace
         * shifts the thumb by half the finger's travel, upward raising it; lift reports the final
         * progress with isUp true and schedules the shrink after 3 s and the hide after 5 s.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = event.getY();
                    // 移动状态重置为false
                    mMoveAction = false;
                    isTouchOn = true;
                    animtorThumbSize(true);
                    removeCallbacks(canFocusAnim);
                    removeCallbacks(autoInvisible);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveEventY = event.getY();
                    if (mMoveAction) {
                        float moveIncrease = moveEventY - mDownY;
                        float absMoveIncrease = Math.abs(moveIncrease);
                        if (absMoveIncrease >= mTrigSpace) {
                            // Example: a finger 20 px up (moveIncrease -20) raises the thumb by 10
                            // px; the (int) cast drops any fraction.
                            mThumbCoorY = (int) (mThumbCoorY - moveIncrease * mTrigFac);
                            // 限制在进度条范围内
                            if (mThumbCoorY < 0) {
                                mThumbCoorY = 0;
                            } else if (mThumbCoorY > mRectProgressAra.height()) {
                                mThumbCoorY = mRectProgressAra.height();
                            } else {
                                mDownY = moveEventY;
                                invalidate();
                            }
                            // 移动时计算百分比
                            calculatCoorToProgress(false, true);
                        }
                    } else {
                        // 移动距离大于预设才开启移动
                        if (Math.abs(moveEventY - mDownY) >= mTouchSlop) {
                            // Movement before the slop is discarded: mDownY restarts where
                            // dragging begins.
                            mDownY = moveEventY;
                            mMoveAction = true;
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
                default:
                    break;
            }
            return true;
        }

        /**
         * 动画调节游标大小
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        final void animtorThumbSize(boolean enlarge) {
            // Animates from the current scale, so a reversal mid-animation continues smoothly; one
            // ValueAnimator is reused and cancelled before each restart. Below HONEYCOMB_MR1 the
            // scale jumps straight to the target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // 当前状态
                float startSize = mThumScale;
                // 目标状态
                float endSize = enlarge ? mMaxThumScale : 1.0f;

                if (animThumbSize == null) {
                    animThumbSize = new ValueAnimator();
                    animThumbSize.setDuration(200);
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float thumScale = (Float) animation.getAnimatedValue();
                            mThumScale = thumScale;
                            invalidate();
                        }
                    });
                } else {
                    animThumbSize.cancel();
                }
                animThumbSize.setFloatValues(startSize, endSize);
                animThumbSize.start();
            } else {
                mThumScale = enlarge ? mMaxThumScale : 1f;
            }
        }

        /**
         * 外部设置处理百分比并刷新指示条显示
         *
         * @param progress
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void setProgress(int progress) {
            // 触摸过程中不更新
            if (isTouchOn) {
                return;
            }
            // 比例超出有效范围，也不更新
            if (progress > mMaxProgress || progress < mMinProgress) {
                return;
            }

            // 视图可见时才使用动画
            boolean attachWindow = getVisibility() == View.VISIBLE;
            // Maps progress to thumb height: with 1..100 over a 150 px track, 50 gives 49 x 150 /
            // 99 = 74.2. It animates over 400 ms only when visible and moving more than
            // mTrigSpace; mProgress changes at once either way, so the label shows the new value
            // while the thumb travels.
            float currentThumbY = (getAbsProgress(progress) * mRectProgressAra.height() * 1f) / (getTotalSteps());
            if (Math.abs(currentThumbY - mThumbCoorY) > (mTrigSpace) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && attachWindow) {
                float startPoint = mThumbCoorY;
                if (animSetProgress == null) {
                    animSetProgress = new ValueAnimator();
                    animSetProgress.setDuration(400);
                    animSetProgress.setInterpolator(new DecelerateInterpolator());
                    animSetProgress.addUpdateListener(new AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float thumScale = (Float) animation.getAnimatedValue();
                            mThumbCoorY = thumScale;
                            invalidate();
                        }
                    });
                } else {
                    animSetProgress.cancel();
                }
                animSetProgress.setFloatValues(startPoint, currentThumbY);
                animSetProgress.start();
                mProgress = progress;
            } else {
                mThumbCoorY = currentThumbY;
                mProgress = progress;
                invalidate();
            }
        }

        /**
         * 不使用动画直接设置进度
         *
         * @param progress
         */
        public void setProgressNoAnim(int progress) {
            // 触摸过程中不更新
            if (isTouchOn) {
                return;
            }
            // 比例超出有效范围，也不更新
            if (progress > mMaxProgress || progress < mMinProgress) {
                return;
            }
            // Same mapping as setProgress without animation; the single-C one-step changes use it.
            float currentThumbY = (getAbsProgress(progress) * mRectProgressAra.height() * 1f) / (getTotalSteps());
            mThumbCoorY = currentThumbY;
            mProgress = progress;
            invalidate();
        }

        public int getProgress() {
            return mProgress;
        }

        public void setMinProgress(int minProgress) {
            mMinProgress = minProgress;
        }

        /**
         * 根据游标位置计算进度
         */
        final void calculatCoorToProgress(boolean isUp, boolean callBack) {
            // Inverse of setProgress with truncation: thumb at 75 px on a 150 px track gives
            // (int)(99 x 75 / 150) = 49, plus mMinProgress 1 is 50. Callbacks fire on a change,
            // and a lift always reports even when unchanged.
            int newProgress = (int) ((getTotalSteps() * mThumbCoorY * 1f) / mRectProgressAra.height());
            // 加上最小进度
            newProgress = getRelatProgress(newProgress);
            // 进度不同或是抬起事件时回调
            if (newProgress != mProgress || isUp) {
                mProgress = newProgress;
                if (callBack && listener != null) {
                    listener.progressChangeListener(mProgress, isUp);
                }
            }
        }

        private void init(Context context) {
            setProgressRect(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mBgPaint.setAntiAlias(true);

            mBgPaint.setStrokeWidth(mProBgStroke);
        }

        /**
         * 计算进度条各区域大小
         */
        private void setProgressRect(Context context) {
            // Fixed dp layout: a 12 dp label band, a 12 dp gap, then a 1 dp wide, 150 dp tall
            // track centred in a 176 dp band, inside a 26 x 200 dp body. At density 1 the track
            // runs from y 37 to 187 and x 13 to 14, with a 6 px thumb.
            final float density = context.getResources().getDisplayMetrics().density;
            int scaleProWidth =  (int) (26  * density);
            int scaleProHeight = (int) (200 * density);
            mProWidth  = scaleProWidth;
            mProHeight = scaleProHeight;

            // 进度信息text区域高度及与下方的间距
            int rectTextHeight = (int) (density * 12);
            int rectTextHeightOffset = (int) (12 * density);

            // 进度条区域 1dp x 150dp, 在 176dp 范围内居中
            int contextHeight = (int) (150 * density);
            int contextWidth = (int) (1 * density);
            int minThumSize = (int) (6 * density);
            int contextLeft = mProWidth / 2 - contextWidth / 2;
            int contextTop = ((int) (176 * density) - contextHeight) / 2 + (rectTextHeight + rectTextHeightOffset);

            // mTrigSpace is 2 dp in pixels after this line; init runs once per instance, so the
            // scaling is not repeated.
            mTrigSpace = (int) (density * mTrigSpace);

            mRectProText.set(0, 0, mProWidth, rectTextHeight);

            mRectProgressBg.set(0, rectTextHeightOffset + rectTextHeight, mProWidth, mProHeight);

            mRectProgressAra.set(contextLeft, contextTop, contextWidth + contextLeft, contextHeight + contextTop);

            mRectThumb.set(0, 0, minThumSize, minThumSize);

            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);

            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(rectTextHeight);
            mProTextPaint.setTextAlign(Align.CENTER);

            FontMetricsInt fontMetricsInt = mProTextPaint.getFontMetricsInt();
            mTextBaseling = (mRectProText.top + mRectProText.bottom - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        }

        /**
         * 只需要初始化一次就行了
         */
        private void initViewSize() {
            // Caches the first non-zero measured size; later size changes are not picked up.
            if (mWitdh == 0 || mHeight == 0) {
                mWitdh = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();
            // Centres the 26 dp body horizontally in the wider measured view; the panel lays the
            // bar out 78 dp wide, so it shifts by 26 dp.
            int translateX = (mWitdh - mProWidth) / 2;
            if (translateX > 0) {
                canvas.save();
                canvas.translate(translateX, 0);
            }

            drawText(canvas, getPercentProgress());
            // 矩形进度条
            drawProgress(canvas);
            if ((translateX) > 0) {
                canvas.restore();
            }
        }

        /**
         * 绘制竖直进度条及游标
         *
         * @param canvas
         */
        private void drawProgress(Canvas canvas) {
            // Moves the origin to the track's bottom-right corner and rotates 180 degrees, so y
            // grows upward from the bottom. The translucent track is drawn full height, the white
            // fill up to mThumbCoorY, and the thumb as a circle of radius thumb size times
            // mThumScale: 6 dp normally and 9.6 dp while enlarged.
            int recetWidth = mRectProgressAra.width();
            int realyHeight = (int) mThumbCoorY;

            canvas.save();
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            // 翻转坐标系, 从底部向上绘制
            canvas.rotate(180f);
            mRectThumb.offsetTo(0, realyHeight);
            mPaint.setColor(0x33000000);
            canvas.drawRect(0, 0, recetWidth, mRectProgressAra.height(), mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, recetWidth, realyHeight, mPaint);
            // 圆形游标
            canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
            canvas.restore();
        }

        /**
         * 绘制进度条背景
         *
         * @param canvas
         */
        private void drawBackgroud(Canvas canvas) {
            // Paints a translucent rounded body with a darker outline while clipping out the track
            // area, so the track itself stays unshaded.
            canvas.save();
            // 挖去进度条区域
            canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
            mBgPaint.setStyle(Style.FILL);
            mBgPaint.setColor(0x33000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);

            mBgPaint.setStyle(Style.STROKE);
            mBgPaint.setColor(0x66000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            canvas.restore();
        }

        /**
         * 上方绘制进度百分比
         *
         * @param canvas
         */
        private void drawText(Canvas canvas, String text) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(text, mRectProText.centerX(), mTextBaseling, mProTextPaint);
        }

        /**
         * Label is the integer progress followed by a percent sign, e.g. 50%.
         */
        private String getPercentProgress() {
            StringBuilder temp = new StringBuilder();
            temp.append(mProgress);
            temp.append("%");
            return temp.toString();
        }

        /**
         * 总步数
         */
        private int getTotalSteps() {
            // 99 steps with the default 1..100 range.
            return mMaxProgress - mMinProgress;
        }

        /**
         * 步数转换为进度
         */
        private int getRelatProgress(int step) {
            return mMinProgress + step;
        }

        /**
         * 进度转换为步数
         */
        public int getAbsProgress(int progress) {
            return (progress - mMinProgress);
        }

        /**
         * 设置当前是否显示<br/>
         * 显示后延时自动隐藏
         */
        public void setProgressVisible(boolean visible) {
            // Hiding is immediate; showing restarts the 5 s auto-hide timer.
            setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                removeCallbacks(autoInvisible);
                postDelayed(autoInvisible, mAutoInVisibleSpace);
            }
        }

        /** 是否自动隐藏 */
        boolean mAutoDismissEnabled;

        public void setAutoDismiss(boolean enable) {
            mAutoDismissEnabled = enable;
        }
    }

    /**
     * The panel implements this and forwards bar drags in cold-light mode to
     * OnLightValueChangeListener.
     */
    public interface OnProgressChangeListener {
        /**
         * 进度发生变化
         *
         * @param progress 当前进度
         * @param isUp     是否为抬起事件
         */
        void progressChangeListener(int progress, boolean isUp);
    }

    /**
     * Receives per-mode brightness when set: colour-temperature brightness, single-C values and
     * cold-light bar drags through onColdLightValueChange, RGB brightness through
     * onRGBLightValueChange; isActionUp marks the final value of a drag.
     */
    public interface OnLightValueChangeListener {
        void onColdLightValueChange(RFLightPanelView view, int value, boolean isActionUp);

        void onRGBLightValueChange(RFLightPanelView view, int value, boolean isActionUp);
    }

    /**
     * Receives panel results: button and tab taps, picked colour temperature and RGB colour, and
     * brightness when no per-mode slot applies. Tap callbacks carry the requested power status or
     * mode; the view does not apply them to itself.
     */
    public interface LightPanelClickListener {
        void onChangeCtrlColdValue(RFLightPanelView view, int value, boolean isActionUp);

        void onClickLeftCenter(RFLightPanelView view);

        void onClickLightMode(RFLightPanelView view, int touchArea);

        void onClickPower(RFLightPanelView view, int powerStatus);

        void onClickPowerLeft(RFLightPanelView view);

        void onClickRightCenter(RFLightPanelView view);

        void onClickSwitchPanel(RFLightPanelView view, int modeStatus);

        void onCtrlRGBColor(RFLightPanelView view, int color, boolean isActionUp);

        void onLightValueChange(RFLightPanelView view, int value, boolean isActionUp);
    }
}
