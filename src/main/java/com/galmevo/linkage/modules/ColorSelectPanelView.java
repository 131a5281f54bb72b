/*
 * Draws and drives a light-control panel. A clipped control area in the middle shows a
 * mode-specific background: a hue wheel with a white radial fade for RGB, a vertical gradient with
 * the same fade for colour temperature, or a taper wedge for the cold-light mode. Below it sit the
 * power, left and mode-switch buttons and three quick-level labels. On ACTION_DOWN a touch is
 * classified into a single bit flag. Later moves in the control area either step the brightness
 * (while the progress ring is shown) or map the finger to a colour or temperature, and ACTION_UP
 * turns into clicks reported through LightPanelClickListener and OnLightValueChangeListener. The
 * inner CircleProgressView, placed inside an AbsoluteLayout child that fills the control area,
 * draws the marker and brightness ring. Every layout rectangle is rebuilt in onMeasure when the
 * size changes, so touch and draw code relies on at least one measure pass first.
 */
package com.galmevo.linkage.modules;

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
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 作用:
 *      灯光控制面板
 * 功能:
 *      RGB模式：色彩选取、亮度选取、色彩并行、快捷亮度、拓展控制
 *      ColorT模式：色温选取、亮度选取、色彩并行、快捷亮度、拓展控制
 * 注意:
 *      使用 setPowerStatus() 设置面板当前的开关状态，可用于控制面板的显色
 * */
public class ColorSelectPanelView extends ViewGroup {

    //*************************************
    // 以下为面板切换状态：
    //*************************************
    /** 灯光模式 */
    public static final int MODE_NA_SELECT = 0;
    /**
     * Mode ids are compared against modeStatus and supportExtraMode. MODE_NA_SELECT makes
     * drawAreaTab return early and makes drawBackgroud only log an error.
     */
    public static final int MODE_RGB_SELECT = 1;
    public static final int MODE_COLORT_SELECT = 2;
    public static final int MODE_COLD_LIGHT_SELECT = 3;

    /** 开关状态 */
    public static final int POWER_STATUS_NA = 0;
    /**
     * POWER_STATUS_NA is neither on nor off: the power click toggle leaves it unchanged, and the
     * cold-light background paints black for it.
     */
    public static final int POWER_STATUS_OFF = 1;
    public static final int POWER_STATUS_ON = 2;

    /** 仅设备支持的拓展 */
    public int supportExtraMode = MODE_NA_SELECT;
    /** 是否支持处理开关按钮的点击事件（如果只支持显示开关状态可设置为 false） */
    public boolean isSupportPowerSet = true;
    /** 显示仅为拾色用 */
    public boolean isPickColorOnly = false;
    /** 是否为全屏显示 */
    public boolean isFullScreen = false;
    /** 底部左边的按钮并非一直可用（仅在开机状态下响应点击） */
    public boolean isLeftNotAlwaysEnable = false;

    /**
     * Log tag shared by the error and size messages in this class.
     */
    private static final String TAG = "LightPanelView";

    private static final boolean DEBUG = false;

    //*************************************
    // 以下为面板参数：
    //*************************************
    // size
    private int ringSize = 70; // 圆环屏幕实际直径
    /**
     * Converted from dp in init; the progress view is ringSize plus this amount on each side, so
     * the ring's shadow is not cut off.
     */
    private int shadowSize = 2;

    /**
     * Bit flag returned by touchDownArea on ACTION_DOWN (bit 5 is the control area, bit 6 the left
     * button, bits 0 to 2 the labels). It is held for the whole gesture and reset to 0 by
     * clearTouchTempData.
     */
    private int touchArea;

    // 调试用，记录最后一次触摸事件
    private int printAction;
    private float printX;
    private float printY;

    /**
     * Reference point for move deltas. It starts at the down point and is moved only when
     * handleLightValueMoveEvent applies a brightness step, so in colour and temperature dragging
     * the delta stays measured from the down point.
     */
    private float lastRecordX, lastRecordY;

    // 状态
    private static int _NA = 0;
    /**
     * Pressed state drives the translucent disc drawn behind the left and mode-switch icons in
     * drawAreaPanel.
     */
    private static int PREESED = 1;
    /**
     * Set to PREESED on every ACTION_DOWN. It drops back to _NA on UP or CANCEL, or when a move
     * outside the control area leaves both button hit rectangles.
     */
    private int curTouchState = _NA;

    // touch
    float touchDownX, touchDownY;
    /**
     * Offset of the current MOVE from lastRecordX/Y, recomputed on each move event.
     */
    private float moveSpaceX, moveSpaceY;
    /**
     * Latched to true once either delta reaches moveActionTrigSpace, and kept true until the next
     * ACTION_DOWN clears it. This turns the gesture from a possible click into a drag.
     */
    private boolean isMoveXAction, isMoveYAction;
    /**
     * Set by the long-press runnable. While true, later MOVE events return at once and UP skips
     * all click and drag handling.
     */
    boolean isUnusedEvent = false;
    /**
     * Drag threshold, 4dp converted to pixels in init. Each brightness step also needs a move of
     * at least this size since the last recorded point.
     */
    private int moveActionTrigSpace = 4;
    /**
     * Step size in pixels (2dp). handleLightValueMoveEvent scales each step to this length, so
     * only the direction of a move counts, not its length.
     */
    private int moveTrigProgressSpace = 2;

    // temp data
    private Paint areaPaint;


    // static data
    private Rect rectTitle;
    /**
     * Colour/temperature area between the title and the bottom buttons. The child layout is placed
     * on it, and moves are clamped to its vertical range.
     */
    private Rect rectTouchCtrl;
    /**
     * Button row. With touchPanelHeight at its default of 0 it collapses to the line at height
     * minus tabHeight, and the button squares are centred on that line.
     */
    private Rect rectTouchPanel;

    /**
     * Square drawn and hit-tested for the power button; unlike the other two buttons it has no
     * enlarged touch rectangle.
     */
    private Rect rectPanelPower;
    private Rect rectPanelMode;
    private Rect rectPanelLeft;
    /**
     * Hit rectangles of the mode-switch and left buttons, each grown by rectPanelBtnOffset on
     * every side of the icon bounds.
     */
    private Rect rectPanelModeTouch;
    private Rect rectPanelLeftTouch;
    /**
     * Strip holding the three quick-level labels, between the button row and the bottom
     * placeholder.
     */
    private Rect rectTouchTab;

    /**
     * Label slots: the first is at the left edge, the second centred, the third at the right edge,
     * each modeAreaWidth wide.
     */
    private Rect rectModeAction1;
    private Rect rectModeAction2;
    private Rect rectModeAction3;

    private Rect rectTab; // 底部（占位）
    /**
     * Square of ringSize centred in the control area; it gives the progress view its first
     * position.
     */
    private RectF rectFSelectColorArea;

    /**
     * Built in initStaticData once the size is known; refreshView uses lightShader being non-null
     * as the sign that layout data exists.
     */
    private Shader lightShader;
    private Shader rgbShader;
    private Shader whiteAlphaShader;

    private Paint lightPaint;
    private Paint rgbPaint;
    private Paint whitePaint;
    private Paint centerPaint;
    private Paint statusPaint;

    /**
     * Radius of the white fade and of full saturation in the RGB mapping: 0.4 times the smaller
     * view side.
     */
    private int whiteAreaRadius;

    // 模式控制区域相关数据
    private TextPaint txtPaint;
    /**
     * Quick-level label texts set by setQuickCtrlDesc; an empty or null text skips both the label
     * and its dot.
     */
    private String modeActionTxt1;
    private String modeActionTxt2;
    private String modeActionTxt3;
    /**
     * These sizes start in dp and are converted to pixels in init.
     */
    private int modeAreaWidth = 90;
    private int modeMarginTop = 16;
    private int modeTxtSize = 12;
    private int modePointMarginTop = 7; // 点与文字的距离
    private int modePointRadius = 2;

    /**
     * Left x of each label so that its measured width is centred in its slot; recomputed by
     * initTxtRect.
     */
    private int action1TxtStartX;
    private int action2TxtStartX;
    private int action3TxtStartX;
    /**
     * Baseline y of the labels, modeMarginTop below the top of rectTouchTab.
     */
    private int actionDrawTxtStartY; // 绘制文字的高度
    private int actionPointStartY; // 绘制点的高度

    // 模式选择栏相关数据
    private Drawable powerBmp;
    /**
     * Loaded from resources in init; the left and right mode drawables are only ever set through
     * their setters.
     */
    private Drawable modeColortBmp;
    private Drawable modeRGBBmp;
    private Drawable modeLeftBmp;
    private Drawable modeRightBmp;
    private Drawable modeLightBmp;

    /** 色温的最大值 */
    private int maxColourTempValue = 100;
    /** 亮度的最大值 */
    private int maxLightValue = 100;
    /** 亮度最小偏移值，获取亮度时返回值不低于该值 */
    private int minLightValueOffset = 0;
    
    /**
     * Heights in dp converted in init; both this and touchModeHeight default to 0, which leaves
     * the button row and label strip with no height of their own.
     */
    private int touchPanelHeight = 0;
    /**
     * Side of the power icon square; the mode-switch and left icons use touchPanelModeHeight.
     */
    private int touchPanelPowerHeight = 44;
    private int touchPanelModeHeight = 26;
    /**
     * Inset of the mode-switch icon from the right edge and of the left icon from the left edge.
     */
    private int touchPanelModeRightMargin = 36;
    
    /**
     * Margin added on each side of the mode-switch and left icons to form their hit rectangles.
     */
    private int rectPanelBtnOffset = 9; // 按键比图片多出的辐射范围，整体按钮区域
    /**
     * Height reserved between the button row and the label strip, converted from dp like the
     * others.
     */
    private int touchModeHeight = 0;
    
    // 颜色拾取点
    private Drawable colorPointThumb;
    /**
     * Bounds of the picker thumb, 60 by 105 dp, set in init; moveToCenterPoint only moves it and
     * keeps its size.
     */
    private Rect colorPointRect;
    /**
     * Point inside the thumb, in dp converted in init, that is placed on the finger; for example
     * (30, 93) dp sits near the bottom centre.
     */
    private int colorPointX = 30;
    private int colorPointY = 93;

    /**
     * Centre and radius, inside the thumb, of the circle filled with the picked colour.
     */
    private int displayPointX = 30;
    private int displayPointY = 30;
    private int displayRadius = 22;

    /**
     * Margin that keeps the thumb anchor this far inside the top and bottom of the control area.
     */
    private int thumbOffset = 12;
    
    // 颜色屏幕的颜色渐变色
    private int linearShaderTopColor = 0xFFFFE487;
    /**
     * End colours of the vertical gradient behind the colour-temperature mode, running from the
     * title bottom to the top of the tab.
     */
    private int linearShaderBottomColor = 0xFF3279FD;
    
    // 按钮背景的按下效果
    private int selectedAlpha = 154;
    /**
     * selectedAlpha dims icons and labels that are off or unselected; pressedAlpha is the opacity
     * of the pressed disc.
     */
    private int pressedAlpha = 85;
    
    // 中心颜色
    private int rgbValue = 0xFFFFFFFF;
    /**
     * Changed only through setPowerStatus; the view never changes it itself when the power button
     * is tapped.
     */
    private int powerStatus = POWER_STATUS_ON;
    /**
     * Current mode, changed only through setModeStatus; drawing, touch mapping and brightness
     * routing all branch on it.
     */
    private int modeStatus = MODE_RGB_SELECT;

    // static attrs
    private int topPadding;

    // 亮度模拟数据参数
    private final float LIGHT_SCALE_LIT = 0.2f;
    /**
     * Quick brightness fractions for the low, mid and high levels; setScaleExtraMode compares
     * against them exactly and maps them to bits 1, 2 and 4.
     */
    private final float LIGHT_SCALE_MOD = 0.5f;
    private final float LIGHT_SCALE_BIG = 1.0f;
    /**
     * Colour temperature from 0 to maxColourTempValue, taken from the finger's y in the control
     * area.
     */
    private int colourTempValue;
    /**
     * Bit mask of the highlighted quick level (1 low, 2 mid, 4 high); drawAreaTab shows a label at
     * full opacity when its bit is set.
     */
    private int colourTempValueSelected;
    /**
     * Brightness used when no OnLightValueChangeListener is set, and in the cold-light mode; the
     * two fields below are used in colour-temperature and RGB mode only when that listener is set.
     */
    private int lightValue;
    private int rgbLightValue;
    private int coldLightValue;
    /**
     * Fraction of maxLightValue added per step: with a max of 100 each step changes brightness by
     * 2.
     */
    private float moveTrigProgressScale = 0.02f;

    /**
     * Half-angle range in degrees of the cold-light wedge, from minTaperAngle at zero brightness
     * to maxTaperAngle at full.
     */
    private int maxTaperAngle = 115;
    private int minTaperAngle = 15;
    /**
     * Base colour of the cold-light background; when the power is on its saturation is faded
     * toward the centre of the wedge.
     */
    private int coldLightColor = 0xFF28AAE5;
    // 计算随机颜色用
    private Random random;
    // 左侧按钮是否为选中状态
    public boolean isLeftSelected = false;
    
    // 进度控件
    private CircleProgressView circleProgressView;
    /**
     * Only direct child of this view. onLayout sizes it to rectTouchCtrl, so the progress view's
     * coordinates are relative to the control area's top-left.
     */
    private AbsoluteLayout ctrlAreaLayout;
    /**
     * Layout params shared by initStaticData and CircleProgressView.setCoordPosition; moving the
     * marker changes x and y on this object in place.
     */
    private AbsoluteLayout.LayoutParams cpvLayoutParem;

    
    /**
     * Both may be null. Clicks and drag results go out only when panelClickListener is set, and
     * setting lightValueChangeListener splits brightness into per-mode fields.
     */
    private LightPanelClickListener panelClickListener;
    private OnLightValueChangeListener lightValueChangeListener;

    // 【调试用】
    private int titleAreaColor;
    /**
     * Colours for drawArea; 0 means no colour has been picked yet for that rectangle.
     */
    private int ctrlAreaColor;
    private int touchPanelAreaColor;
    private int touchTabAreaColor;
    private int tabAreaColor;

    /**
     * Code-only constructor; forwards a null attribute set to the two-argument form.
     */
    public ColorSelectPanelView(Context context) {
        this(context, null);
    }

    /**
     * Inflation constructor; the attribute set is passed to init, which does not read it.
     */
    public ColorSelectPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Builds the child views, allocates the rectangles, and converts every dp size to pixels by
     * multiplying by density and adding 0.5 before truncating. For example, 4dp at density 2.625
     * gives 10.5 + 0.5 = 11 px.
     */
    private void init(Context context, AttributeSet attrs) {
        ctrlAreaLayout = new AbsoluteLayout(context);
        circleProgressView = new CircleProgressView(context);

        // The AbsoluteLayout is added before the progress view goes into it; onLayout then places
        // it over the control area.
        addView(ctrlAreaLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ctrlAreaLayout.addView(circleProgressView);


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
        
        // 尺寸转换
        float density = getResources().getDisplayMetrics().density;
        // Each size field is converted exactly once here, so the other methods read them in
        // pixels.
        moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
        
        moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);
        modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);
        modeMarginTop = (int) (modeMarginTop * density + 0.5f);
        modeTxtSize = (int) (modeTxtSize * density + 0.5f);
        modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
        modePointRadius = (int) (modePointRadius * density + 0.5f);
        
        touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
        touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
        touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
        touchModeHeight = (int) (touchModeHeight * density + 0.5f);
        touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
        rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);

        ringSize = (int) (ringSize * density + 0.5f);
        shadowSize = (int) (shadowSize * density + 0.5f);
        
        Resources res = getResources();

        // Default icons for power and mode switch; the left icon and any custom right icon must be
        // supplied through the setters.
        powerBmp = res.getDrawable(R.drawable.lede_power_switch_on);
        modeColortBmp = res.getDrawable(R.drawable.lede_colort_mode);
        modeRGBBmp = res.getDrawable(R.drawable.lede_rgb_mode);
        modeLightBmp = res.getDrawable(R.drawable.lede_light_mode);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(0xFFFFFFFF);
        centerPaint.setStyle(Paint.Style.FILL);

        // Translucent white fill used for the pressed disc behind a button.
        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        statusPaint.setColor(0xFFFFFFFF);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Paint.Style.FILL);
        
        // Picker thumb shown in RGB mode while the ring is hidden; colorPointRect gives it size
        // and place.
        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
        colorPointRect = new Rect();

        colorPointX = (int) (colorPointX * density + 0.5f);
        colorPointY = (int) (colorPointY * density + 0.5f);
        
        displayPointX = (int) (displayPointX * density + 0.5f);
        displayPointY = (int) (displayPointY * density + 0.5f);
        displayRadius = (int) (displayRadius * density + 0.5f);
        
        thumbOffset = (int) (thumbOffset * density + 0.5f);
        
        // Thumb bounds start at the origin and are moved by moveToCenterPoint.
        colorPointRect.set(0, 0, (int) (60 * density + 0.5f), (int) (105 * density + 0.5f));
    }

    /**
     * Lays every child out over rectTouchCtrl with an exact measure spec, so the AbsoluteLayout
     * covers exactly the control area even after initStaticData changes that rectangle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
            v.layout(rectTouchCtrl.left, rectTouchCtrl.top,
                    rectTouchCtrl.right, rectTouchCtrl.bottom);
        }
    }

    /**
     * Rebuilds every layout rectangle, shader and text position from width and height, and returns
     * early while either is 0. Vertically, the title and tab each take a sixth of the height (the
     * tab takes 0 in full-screen mode). With a height of 1200 and the default zero panel heights,
     * that gives a title of 0 to 200, a control area of 200 to 1000, and a tab of 1000 to 1200.
     * isFullScreen and isPickColorOnly are read only here, so they take effect on the next size
     * change.
     */
    private void initStaticData() {
        if(width ==0 || height == 0) {
            Log.d(TAG, "error view size, width=" + width+ ",height=" + height);
            return;
        }
        
        // Sets the ring's arc rectangle from ringSize before the layout params below are sized
        // from ringSize too.
        circleProgressView.initData();

        // The title area only offsets the control area and is not drawn; the title text size read
        // below is not used in these sums.
        int titleHeight = height / 6;

        int titleTxtHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);

        int tabHeight = height / 6;
        
        if(isFullScreen) {
            tabHeight = 0;
        }
        
        rectTitle.set(0, 0, width, titleHeight);
        // Stacks from the bottom: tab, then touchModeHeight, then the button row. The control area
        // takes whatever lies between the title and the row.
        rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight - touchModeHeight);

        // The control top equals rectTitle.bottom. CircleProgressView relies on this when it
        // converts view y to the AbsoluteLayout's y, and topPadding gets the same value for
        // flipping the thumb.
        rectTouchCtrl.set(0, titleHeight, width, rectTouchPanel.top);
        setPickerTopPadding(rectTouchCtrl.top);
        
        // Label strip from the button row down to the tab; it has no height when touchModeHeight
        // is 0.
        rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
        rectTab.set(0, rectTouchTab.bottom, width, height);
        
        //  图片显示区域
        int har = touchPanelPowerHeight/2;
        // Power icon square centred on the button row.
        rectPanelPower.set(rectTouchPanel.centerX() - har, rectTouchPanel.centerY() - har,
                rectTouchPanel.centerX() + har, rectTouchPanel.centerY() + har);
        har = touchPanelModeHeight/2;
        // Mode-switch icon sits touchPanelModeRightMargin in from the right edge and is vertically
        // centred on the row.
        rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
                rectTouchPanel.centerY() - har, rectTouchPanel.right - touchPanelModeRightMargin,
                rectTouchPanel.centerY() + har);
        // Left icon mirrors the mode-switch icon from the left edge and takes its top and bottom.
        rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top,
                rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);
        
        // 设置点击区域(图片放大)
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset,
                rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
        // The same enlargement is used for the left button; touchDownArea tests these larger
        // rectangles rather than the icon bounds.
        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset,
                rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);

        // 下面三个模式按钮
        rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
        // Middle label slot centred on the strip; odd widths lose one pixel to the integer
        // halving.
        rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth/2, rectTouchTab.top,
                rectTouchTab.centerX() + modeAreaWidth/2, rectTouchTab.bottom);
        // Right label slot flush with the right edge.
        rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top,
                rectTouchTab.right, rectTouchTab.bottom);

        // 画颜色的那个泡泡
        har = ringSize / 2;
        // Square of ringSize centred on the control area, used for the progress view's first
        // position before any value sets it.
        rectFSelectColorArea = new RectF(
                rectTouchCtrl.centerX() - har,
                rectTouchCtrl.centerY() - har,
                rectTouchCtrl.centerX() + har,
                rectTouchCtrl.centerY() + har);

        // 勾兑出亮度渐变的颜色
        lightShader = new LinearGradient(0, titleHeight, 0, height - tabHeight,
                linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);

        // 勾兑出九彩颜色
        rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);

        // 白色的亮度值
        int wx = rectTouchCtrl.centerX();
        // Centre of the white fade, the same point the hue sweep is centred on, so saturation
        // falls off evenly around the wheel.
        int wy = rectTouchCtrl.centerY();
        // For example, 1080 by 1920 gives min(432, 768) = 432 px, the distance at which
        // coordToColor reaches full saturation.
        whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);

        // Opaque white at the centre fading to transparent at whiteAreaRadius. Over the hue wheel
        // this matches coordToColor's saturation of distance divided by radius.
        whiteAlphaShader = new RadialGradient(wx, wy, whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

        lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lightPaint.setShader(lightShader);

        rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rgbPaint.setShader(rgbShader);

        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setShader(whiteAlphaShader);
        
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(modeTxtSize);

        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
        // initTxtRect measures with txtPaint, so it has to follow the paint's creation. Texts set
        // through setQuickCtrlDesc before the first measure are laid out here.
        initTxtRect();

        // Dot centre goes one text size, one margin and one radius below the baseline.
        actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

        // The progress view is ringSize plus the shadow on each side. Its position is given
        // relative to the AbsoluteLayout, hence the subtraction of rectTouchCtrl.top.
        cpvLayoutParem = new AbsoluteLayout.LayoutParams(
                ringSize + shadowSize*2, ringSize + shadowSize*2,
                (int)rectFSelectColorArea.left-shadowSize,
                (int)rectFSelectColorArea.top-shadowSize - rectTouchCtrl.top);
        
        circleProgressView.setLayoutParams(cpvLayoutParem);
        
        // Extended last, after the shaders and the ring position were computed from the shorter
        // rectangle, so those stay centred on the shorter area while touches reach the bottom.
        if (isPickColorOnly) {
            rectTouchCtrl.bottom = rectTab.bottom;
        }
    }

    /**
     * Centres each label in its slot using txtPaint's width; an empty label counts as width 0,
     * which puts its start at the slot centre. Returns while the size is unknown.
     */
    private void initTxtRect() {
        if(width ==0 || height == 0) {
            return;
        }
        
        int action1TxtWidth = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int)txtPaint.measureText(modeActionTxt1);
        int action2TxtWidth = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int)txtPaint.measureText(modeActionTxt2);
        int action3TxtWidth = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int)txtPaint.measureText(modeActionTxt3);

        action1TxtStartX = rectModeAction1.centerX() - action1TxtWidth / 2;
        action2TxtStartX = rectModeAction2.centerX() - action2TxtWidth / 2;
        action3TxtStartX = rectModeAction3.centerX() - action3TxtWidth / 2;
    }

    /**
     * Builds 361 colours with hue falling from 360 to 0 at full saturation and value.
     * SweepGradient spreads them evenly clockwise from the positive x axis, so after
     * drawBackgroud's −90° rotation the hue at a point equals its counter-clockwise angle from
     * straight up.
     */
    private int[] buildHueColorArray() {
        int[] colorss = new int[361];
        int i = colorss.length - 1,j = 0;

        for (; i >=0; i--,j++) { // 色调从 360 递减到 0
            colorss[j] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }

        return colorss;
    }

    /** 构建锥形灯 升在饱和度为0的情况下喝饱和度为全量的颜色相同 */
    private Shader buildTaperColorShader(int lightAngle, int baseRgbValue) {
        int[] colorss = new int[361];
        float[] array = new float[3];
        Color.colorToHSV(baseRgbValue, array);
        // Converting back with the base colour's own saturation gives the colour held across the
        // middle of the sweep.
        int colorColdFullSaturation = Color.HSVToColor(array);

        int i = 0;
        // 计算从 0 开始的饱和度变化
        for (i = 0; i < lightAngle + 1; i++) {
            float saturation = array[1]*i/lightAngle;
            colorss[i] = Color.HSVToColor(new float[]{array[0], saturation, array[2]});
        }

        // 以下为饱和度保持（亮度亮）（周围）
        for (i = lightAngle + 1; i < 361 - lightAngle; i++) {
            colorss[i] = colorColdFullSaturation;
        }

        // 计算以 360 为中心的饱和度变化
        for (i = 361 - lightAngle; i < 361; i++) {
            // Index 360 copies index 0, so the colours meet without a jump where the sweep wraps.
            colorss[i] = colorss[360 - i];
        }

        return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, colorss, null);
    }

    /**
     * Fills the whole view with the current RGB colour first, so the title and tab areas take that
     * colour. Then it draws the background and thumb clipped to the control area, then the buttons
     * and labels, and last the children, so the progress ring sits on top.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 画底色(最外层)
        canvas.drawColor(rgbValue);
        
        // 裁剪区域
        canvas.save();
        canvas.clipRect(rectTouchCtrl);
        drawPanelView(canvas);
        canvas.restore();

        // The bottom buttons and quick-level labels lie outside the control area, so they are
        // drawn after the clip is removed.
        drawAreaPanel(canvas, powerStatus, modeStatus);
        drawAreaTab(canvas, modeStatus);
        
        super.dispatchDraw(canvas);
    }

    /**
     * Last measured size; both stay 0 until the first measure, which initStaticData and
     * initTxtRect treat as not ready.
     */
    private int width, height;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size itself comes from the default ViewGroup measuring; the spec sizes are
        // read only to detect a change.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Rebuilds the layout data only when the spec size changes, so repeated measure passes at
        // one size cost nothing.
        if (w != width || h != height) {
            width = w;
            height = h;
            initStaticData();
        }
    }

    /**
     * Resets per-gesture state at the start of each touch and after ACTION_UP; ACTION_CANCEL
     * leaves it for the next ACTION_DOWN to clear.
     */
    private void clearTouchTempData() {
        touchDownX = 0f;
        touchDownY = 0f;
        moveSpaceX = 0f;
        moveSpaceY = 0f;

        isMoveXAction = false;
        isMoveYAction = false;

        lastRecordX = 0f;
        lastRecordY = 0f;
        isUnusedEvent = false;
        touchArea = 0;
    }

    /** 是否响应长按事件,确定是否要处理 longTouch */
    final boolean respLongTouchEvent() {
        // 色彩并行模式不允许使用长按事件（长按）
        return modeStatus != MODE_COLD_LIGHT_SELECT && ((touchArea >> 5) & 0x01) == 0x01;
    }

    @SuppressLint("ClickableViewAccessibility") // 不使用 View 的 OnTouchListener
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // Without a parent there is nobody to ask about interception, so the event is left
        // unhandled.
        if (null == parent) {
            return false;
        }

        boolean isConsumedDownEvent = false;

        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // 调试专用数据
        printX = x;
        printY = y;
        printAction = action;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                clearTouchTempData();

                touchDownX = x; // 先记下按下的点
                touchDownY = y;

                lastRecordX = x;
                lastRecordY = y; // 与 touchDownX、Y 区别在于记录了最后一次记录的点，会随着移动而改变

                touchArea = touchDownArea((int) x, (int) y); // 判断是否是控制区域

                
                curTouchState = PREESED;
                
                // Any earlier pending long press is cancelled before a new one is posted, so only
                // one can be pending.
                if (respLongTouchEvent()) {
                    touchHandle.removeCallbacks(longTouch);
                    touchHandle.postDelayed(longTouch, 600);
                }

                // Only a press on a known area keeps the parent from stealing the gesture; other
                // presses let a scrolling parent take over.
                if (touchArea != 0) {
                    parent.requestDisallowInterceptTouchEvent(true); // 使父布局不要拦截子布局的事件
                    isConsumedDownEvent = true;

                } else {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                
                break;

            case MotionEvent.ACTION_UP:
                if (!isUnusedEvent) { // 长按后不再处理抬起事件
                    int upArea = touchDownArea((int) x, (int) y); // 判断是否是控制区域
                    boolean isHandle = false;
                    // A drag that began in the control area ends with a final report, whatever
                    // area the finger lifts over.
                    if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5) & 0x01) == 0x01) { // 控制区域滑动后抬起
                        isHandle = handleOutCtrlAreaUpEvent();
                    } else {
                        // A tap counts only if it lifts over the same area it pressed: pressing
                        // power and lifting on the title gives upArea 0 and no click.
                        if (upArea != 0 && upArea == touchArea) {
                            isHandle = handleClickEvent(x, y);
                        }
                    }

                    isConsumedDownEvent = isHandle;
                }

                clearTouchTempData();
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                
                // The parent is still asked not to intercept after UP and CANCEL; the next
                // ACTION_DOWN sets this again anyway.
                parent.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                
                parent.requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (isUnusedEvent) {
                    // 长按后不再处理移动事件
                    return isUnusedEvent;
                }

                // For presses outside the control area, a move only checks whether the finger has
                // left both button hit rectangles; if so the pressed disc is cleared.
                if ((touchArea >> 5 & 0x01) != 1) {
                    if (PREESED == curTouchState && !moveCanTouchArea((int) x, (int) y)) {
                        curTouchState = _NA;
                        invalidate();
                    }

                    return isUnusedEvent;
                }

                // 记录移动的长度
                moveSpaceX = (x - lastRecordX);
                moveSpaceY = (y - lastRecordY);
                // 一旦触发滑动，在本次触摸中保持
                isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
                isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;

                boolean isMoveOutArea = !rectTouchCtrl.contains((int)x, (int)y);

                // Only y is clamped. x can leave the area, and coordToColor limits the distance
                // while coordToColdValue ignores x. For example, dragging below the bottom gives y
                // = bottom and the maximum temperature.
                if (isMoveOutArea) { // 滑出控制区域时把 y 限制在区域内
                    if (y < rectTouchCtrl.top) {
                        y = rectTouchCtrl.top*1f;
                    } else if (y > rectTouchCtrl.bottom) {
                        y = rectTouchCtrl.bottom;
                    }
                }


                boolean isMoveEvent = isMoveXAction || isMoveYAction;

                // Below the drag threshold the move is swallowed and the long press stays pending.
                if (!isMoveEvent) {
                    // 滑动事件不成立，消耗事件但不处理滑动
                    isConsumedDownEvent = true;
                    break;
                }

                // NOTE xy 坐标以矩形左上为顶点作为坐标系，并且向右向下为正
                isConsumedDownEvent = true;
                // A real drag cancels the pending long press before handling the move.
                touchHandle.removeCallbacks(longTouch);
                isConsumedDownEvent = handleMoveEvent(x, y, false) || isConsumedDownEvent;
                break;
        }

        invalidate();
        return isConsumedDownEvent;
    }

    /**
     * True while the finger is still inside the left or mode-switch hit rectangle.
     */
    private boolean moveCanTouchArea(int x, int y) {
        return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y);
    }

    /**
     * Handler bound to the thread that builds the view; the long press is posted to it 600 ms
     * after ACTION_DOWN.
     */
    private Handler touchHandle = new Handler();
    private Runnable longTouch = new Runnable() {
        @Override
        public void run() {
            // Checks again at run time, since the mode may have changed during the delay.
            if (respLongTouchEvent()) {
                if(handleLongTouchEvent(touchDownX, touchDownY)) {
                    isUnusedEvent = true; // 取消后续操作
                }
            }
        }
    };

    /** 切换进度条的显示 */
    final boolean handleLongTouchEvent(float x, float y) {
        circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
        
        Vibrate(getContext(), new long[] {
                0, 30, 60, 30
        }, false);

        return true;
    }

    /** 控制区域滑动后抬起事件 */
    private boolean handleOutCtrlAreaUpEvent() {
        boolean isMoveEvent = isMoveXAction || isMoveYAction;

        if (isMoveEvent && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
            // 正在操作进度条，上报亮度
            if (circleProgressView.isStrokeVisible()) {
                lightValueChangeCallBack(true);
            } else if (modeStatus == MODE_COLORT_SELECT) {
                // ColorT 色温值变更
                panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
            } else if (modeStatus == MODE_RGB_SELECT) {
                // RGB 色彩变更
                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
            }
        }

        return true;
    }

    /** 处理控制区域的滑动事件 */
    private boolean handleMoveEvent(float x, float y, boolean isTouchUp) {
        boolean isConsumedMoveEvent = true;

        boolean isMoveEvent = isMoveXAction || isMoveYAction;

        if (isMoveEvent && powerStatus == POWER_STATUS_ON) {
            // 进度条显示时，调节亮度
            if (circleProgressView.isStrokeVisible()) {
                isConsumedMoveEvent = handleLightValueMoveEvent(x, y, isTouchUp);
            }

            // ColorT 模式的色温值判断、管理
            else if (modeStatus == MODE_COLORT_SELECT) {
                isConsumedMoveEvent = handleColdValueMoveEvent(x, y, isTouchUp);
            }

            // RGB 模式的色彩判断、管理
            else if (modeStatus == MODE_RGB_SELECT) {
                isConsumedMoveEvent = handleRGBValueMoveEvent(x, y, isTouchUp);
            }
        }

        return isConsumedMoveEvent;
    }

    // ColorT 模式的色温值操作
    private boolean handleColdValueMoveEvent(float x, float y, boolean isTouchUp) {
        colourTempValue = coordToColdValue(x, y);
        circleProgressView.setCoordPosition((int)x, (int)y, false);

        if (panelClickListener != null) {
            panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isTouchUp);
        }

        return true;
    }

    // RGB 模式的色彩部分
    private boolean handleRGBValueMoveEvent(float x, float y, boolean isTouchUp) {
        rgbValue = coordToColor(x, y);
        circleProgressView.setCoordPosition((int)x, (int)y, false);

        if (panelClickListener != null) {
            panelClickListener.onCtrlRGBColor(this, rgbValue, isTouchUp);
        }

        return true;
    }

    // 灯光模式的亮度部分
    private boolean handleLightValueMoveEvent(float x, float y, boolean isTouchUp) {
        float distanceX; // 与上一记录点拉开的X距离
        float distanceY; // 与上一记录点拉开的Y距离
        float distanceAbsX = Math.abs(moveSpaceX);
        float distanceAbsY = Math.abs(moveSpaceY);
        
        if (isTouchUp) { // 如果是抬起事件，则按最小滑动事件作为判断
            distanceX = moveTrigProgressSpace * moveSpaceX / distanceAbsX;
            distanceY = moveTrigProgressSpace * moveSpaceY / distanceAbsY;
        } else {
            // Below the drag threshold on an axis, that axis contributes nothing, so small jitter
            // does not change brightness.
            distanceX = distanceAbsX >= moveActionTrigSpace ?
                    moveTrigProgressSpace * moveSpaceX / distanceAbsX : 0f;
            distanceY = distanceAbsY >= moveActionTrigSpace ?
                    moveTrigProgressSpace * moveSpaceY / distanceAbsY : 0f;
        }

        // 只计算距离最长的那个滑动方向（向上为增加）
        float distance = Math.abs(distanceX) > Math.abs(distanceY) ? distanceX : -distanceY;
        if (distance != 0 || isTouchUp) { // 如果有效的灯光移动
            lastRecordX = x;
            lastRecordY = y;
            
            float progressScale = moveTrigProgressScale * distance / moveTrigProgressSpace;
            circleProgressView.getProgressAngle();
            
            int curLightValue = getCurLightValue();
            // The new value is clamped to 0..maxLightValue, and only a real change (or a touch up)
            // is stored and reported.
            int tempLightValue = Math.round(progressScale * maxLightValue) + curLightValue;
            if (tempLightValue < 0) {
                tempLightValue = 0;
            }
            if (tempLightValue > maxLightValue) {
                tempLightValue = maxLightValue;
            }

            if (tempLightValue != curLightValue || isTouchUp) {
                setCurLightValue(tempLightValue);

                // 快捷亮度档位标识（有些灯支持）
                float lightScale = (float) tempLightValue/maxLightValue;
                // Updates the quick-level highlight (cold-light mode only), reports the value,
                // then shows the ring at the matching angle: for example, 50 of 100 gives 180°.
                setScaleExtraMode(lightScale);
                lightValueChangeCallBack(isTouchUp);

                
                circleProgressView.setProgressAngle((int)(lightScale*CircleProgressView.MAX_RPOGRESS_ANGLE), true);
            }
        }

        return true;
    }

    /** 亮度变化回调 */
    private void lightValueChangeCallBack(boolean isTouchUp) {
        
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isTouchUp);
            } else if (modeStatus == MODE_RGB_SELECT) {
                lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isTouchUp);
            } else if (panelClickListener != null) {
                panelClickListener.onLightValueChange(this, getLightValue(), isTouchUp);
            }
        } else if (panelClickListener != null) {
            panelClickListener.onLightValueChange(this, getLightValue(), isTouchUp);
        }
    }

    /**
     * Handles a tap after a matching ACTION_UP and always returns true. Taps need
     * panelClickListener. While the power is off, only the power and left buttons get through.
     * Control-area taps are ignored in the cold-light mode. For example, tapping a label while off
     * is swallowed, but tapping power is reported.
     */
    private boolean handleClickEvent(float x, float y) {
        if (isMoveXAction || isMoveYAction) {
            // 滑动事件已经结束，不作为点击处理
            return true;
        }

        boolean isClickKeys;

        isClickKeys = panelClickListener != null && (powerStatus == POWER_STATUS_ON
                || ((touchArea >> 3) & 0x01) == 0x01 || ((touchArea >> 6) & 0x01) == 0x01)
                && !(((touchArea >> 5) & 0x01) == 0x01 && modeStatus == MODE_COLD_LIGHT_SELECT); // 色彩并行模式不识别在中心点的任何事件
        if (!isClickKeys) {
            return true;
        }

        // With the ring showing in RGB or colour-temperature mode, a control-area tap only hides
        // the ring and does not pick a value.
        if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT)
                && ((touchArea >> 5) & 0x01) == 0x01) {
            // 在RGB或ColorT模式下，有进度条时，点击关闭进度条
            circleProgressView.setProgressVisibleImm(false);
            return true;
        }
        
        // 点击了底部的模式切换区域
        boolean isClickColorMode = ((touchArea & 0x01) == 0x01) || (((touchArea >> 1) & 0x01) == 0x01) || (((touchArea >> 2) & 0x01) == 0x01);

        if (isClickColorMode) {
            if (modeStatus != MODE_RGB_SELECT) { // 当前模式为RGB模式时，忽略底部模式切换
                panelClickListener.onClickLightMode(this, touchArea);
            }
            return true;
        }

        if (((touchArea >> 3) & 0x01) == 0x01) {
            // Reports the toggled status (on to off, off to on; NA stays NA). The view keeps its
            // own status until setPowerStatus is called, and nothing is sent when
            // isSupportPowerSet is false.
            int powerS = powerStatus;
            switch (powerStatus){
                case POWER_STATUS_ON:
                    powerS = POWER_STATUS_OFF;
                    break;

                case POWER_STATUS_OFF:
                    powerS = POWER_STATUS_ON;
                    break;
            }

            if (isSupportPowerSet) {
                panelClickListener.onClickPower(this, powerS);
            }

        } else if (((touchArea >> 4) & 0x01) == 0x01) {
            // 如果当前属于该设备的拓展，则切换回RGB模式
            int toModeShow = supportExtraMode == MODE_NA_SELECT ? MODE_NA_SELECT :
                    modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;

            if (supportExtraMode != MODE_NA_SELECT) {
                panelClickListener.onClickSwitchPanel(this, toModeShow);
            }

        } else if (((touchArea >> 6) & 0x01) == 0x01) {
            // The left button also needs isPowerLeftValid. When isLeftNotAlwaysEnable is set it
            // also needs the power on, because the gate above lets left taps through while off.
            if (isLeftNotAlwaysEnable) {
                if (powerStatus == POWER_STATUS_ON) {
                    if (isPowerLeftValid()) {
                        panelClickListener.onClickPowerLeft(this);
                    }
                }

            } else if (isPowerLeftValid()) {
                panelClickListener.onClickPowerLeft(this);
            }
        }

        else if (((touchArea >> 5) & 0x01) == 0x01) {
            touchCtrlPanelUp(x, y);
        }

        return true;
    }

    /**
     * 触摸控制区域抬起，计算出各种数据
     * 假设经过滑动处理后没有问题则会进入
     * */
    private boolean touchCtrlPanelUp(float x, float y) {
        if (powerStatus != POWER_STATUS_ON) {
            return true;
        }

        // ColorT 模式的色温值计算
        if (modeStatus == MODE_COLORT_SELECT) {
            handleColdValueMoveEvent(x, y, true);
            return true;
        }

        // RGB 模式的各种计算
        if (modeStatus == MODE_RGB_SELECT) {
            // 色彩值计算
            rgbValue = coordToColor(x, y);
            // The marker moves to the tap, and panelClickListener is called directly because
            // handleClickEvent already required it to be non-null.
            circleProgressView.setCoordPosition((int)x, (int)y, false);
            panelClickListener.onCtrlRGBColor(this, rgbValue, true);

            return true;
        }

        // 色彩并行模式
        if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            handleColdValueMoveEvent(x, y, true);
            return true;
        }

        Log.e(TAG, "error panel, modeStatus is " + modeStatus);

        return false;
    }

    // 根据二维面板算出颜色
    private int coordToColor(float x, float y) {
        float d = x - rectTouchCtrl.centerX();
        float n = y - rectTouchCtrl.centerY();
        float degrees = (float) Math.toDegrees(getAngle(Math.atan2(n, d)));
        // 以正右方位起始0作为计算rg的HSV渐变色基准
        degrees = degrees < 90 ? degrees + 270 : degrees - 90;

        int colorLength = whiteAreaRadius; // 该中心点允许合法触摸区域
        double distance = Math.sqrt(d * d + n * n);

        // Points beyond the radius take its full saturation, so dragging past the fade keeps the
        // hue at full saturation.
        if (distance > colorLength) {
            distance = colorLength;
        }

        return Color.HSVToColor(new float[]{degrees, (float)(distance/colorLength), 1f});
    }

    // 根据二维面板上的在y轴上的位置算出色温值
    private int coordToColdValue(float x, float y) {
        // The temperature is the y offset from the control top as a fraction of its height, times
        // the maximum. For example, 200 px into an 800 px area with a max of 100 gives 25. Points
        // above the top keep the current value.
        float d = y - rectTouchCtrl.top;

        return d < 0 ? colourTempValue : Math.round(d / rectTouchCtrl.height() * maxColourTempValue);
    }

    // 从-PI~PI转成0~2PI ，逆时针计算
    private double getAngle(double angle) {
        return 2*Math.PI - (angle < 0 ? (float) (2*Math.PI + angle) : angle);
    }

    /**
     * 在当前位置，按下后检测在哪个功能域的范围
     * return ：
     *      0：无需处理该事件
     *      其他：对应区域的位标识，依次为 mode1, mode2, mode3, 开关, 模式切换, 控制区, 左侧按钮
     * */
    private int touchDownArea(int x, int y) {
        // 判断是否点击了左侧按钮
        if (rectPanelLeftTouch.contains(x, y)) {
            return 0x01 << 6;
        }
        
        // 判断是否点在了控制区域
        if (rectTouchCtrl.contains(x, y)) {
            return 0x01 << 5;
        }

        // 判断是否点击了电源开关按钮
        if (rectPanelPower.contains(x, y)) {
            return 0x01 << 3;
        }

        if (rectPanelModeTouch.contains(x, y)) {
            return 0x01 << 4;
        }

        if (rectModeAction1.contains(x, y)) {
            return 0x01;
        }

        if (rectModeAction2.contains(x, y)) {
            return 0x01 << 1;
        }

        if (rectModeAction3.contains(x, y)) {
            return 0x01 << 2;
        }
        
        // 判断其他区域，下面不处理
        if (rectTitle.contains(x, y)) {
        } else if (rectTab.contains(x, y)) {
        }

        // 不响应事件
        return 0;
    }

    /** 绘制view */
    private void drawPanelView(Canvas canvas) {
        drawBackgroud(canvas, modeStatus);

        drawCurrentColor(canvas);
    }

    /**
     * Keeps y at least thumbOffset inside the control area, records the anchor for the flip
     * rotation, and moves the thumb so its (colorPointX, colorPointY) point sits on (x, y). For
     * example, at density 1, (100, 300) puts the thumb's top-left at (70, 207).
     */
    private void moveToCenterPoint(int x, int y) {
        if (y < rectTouchCtrl.top + thumbOffset) {
            y = rectTouchCtrl.top + thumbOffset;
        } else if (y > rectTouchCtrl.bottom - thumbOffset) {
            y = rectTouchCtrl.bottom - thumbOffset;
        }

        lastPointX = x;
        lastPointY = y;
        
        int ybot = y - colorPointY;
        int xright = x - colorPointX;
        colorPointRect.offsetTo(xright, ybot);
    }

    private float lastPointX;
    private float lastPointY;

    /** 调试用，用随机颜色绘制各个区域 */
    private void drawArea(Canvas canvas) {
        if (areaPaint == null) {
            areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (titleAreaColor == 0) {
            titleAreaColor = getColor();
        }
        areaPaint.setColor(titleAreaColor);
        canvas.drawRect(rectTitle, areaPaint);

        if (ctrlAreaColor == 0) {
            ctrlAreaColor = getColor();
        }
        areaPaint.setColor(ctrlAreaColor);
        canvas.drawRect(rectTouchCtrl, areaPaint);

        if (touchPanelAreaColor == 0) {
            touchPanelAreaColor = getColor();
        }
        areaPaint.setColor(touchPanelAreaColor);
        canvas.drawRect(rectTouchPanel, areaPaint);

        if (touchTabAreaColor == 0) {
            touchTabAreaColor = getColor();
        }
        areaPaint.setColor(touchTabAreaColor);
        canvas.drawRect(rectTouchTab, areaPaint);

        if (tabAreaColor == 0) {
            tabAreaColor = getColor();
        }
        areaPaint.setColor(tabAreaColor);
        canvas.drawRect(rectTab, areaPaint);
    }

    /** 绘制当前拾色点设置图 */
    private void drawCurrentColor(Canvas canvas) {
        if (colorPointThumb == null || powerStatus != POWER_STATUS_ON) {
            return;
        }

        // 判断 进度条 是否显示，及当前模式状态
        if (!circleProgressView.isStrokeVisible() && modeStatus == MODE_RGB_SELECT) {
            colorPointThumb.setBounds(colorPointRect);

            canvas.save();

            // The anchor sits colorPointY below the thumb's top, so any anchor closer than that to
            // the control top triggers the flip.
            if (colorPointRect.top < topPadding) {
                canvas.rotate(180, lastPointX, lastPointY);
            }

            colorPointThumb.draw(canvas);

            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(rgbValue);
            canvas.drawCircle(colorPointRect.left+ displayPointX, colorPointRect.top+displayPointY, displayRadius, centerPaint);

            canvas.restore();
        }
    }

    /** 底部控制面板 */
    private void drawAreaPanel(Canvas canvas, int powerState, int modeState) {
        int alphaValue = 255;
        if (powerBmp != null) {
            if (isSupportPowerSet) {
                if (powerState == POWER_STATUS_OFF) {
                    powerBmp.setAlpha((alphaValue = selectedAlpha));
                } else if (powerState == POWER_STATUS_ON) {
                    powerBmp.setAlpha((alphaValue = 0xFF));
                }

                powerBmp.setBounds(rectPanelPower);
                powerBmp.draw(canvas);
            }

            if (isPowerLeftValid()) {

                if (curTouchState == PREESED && ((touchArea >> 6) & 0x01) == 0x01) { 
                    // 按下左侧按钮
                    canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width()/2, statusPaint);
                }

                // A selected left icon is always dimmed. Otherwise it follows the power dimming
                // only when isLeftNotAlwaysEnable is set, and else keeps whatever alpha it already
                // had.
                if (isLeftSelected) {
                    // 选中左侧按钮
                    modeLeftBmp.setAlpha(selectedAlpha);

                } else if (isLeftNotAlwaysEnable) {
                    modeLeftBmp.setAlpha(alphaValue);
                }

                modeLeftBmp.setBounds(rectPanelLeft);
                modeLeftBmp.draw(canvas);
            }
            
            if (supportExtraMode != MODE_NA_SELECT) {
                Drawable modeDrawable = null;
                // A custom right drawable always wins. Otherwise RGB mode shows the icon of the
                // extra mode it would switch to, and any other mode shows the RGB icon. If the
                // extra mode is RGB itself, nothing is drawn in RGB mode.
                if(modeRightBmp != null) {
                    modeDrawable = modeRightBmp;

                }else if (modeState == MODE_RGB_SELECT) {
                    if (supportExtraMode == MODE_COLORT_SELECT) {
                        modeDrawable = modeColortBmp;

                    } else if (supportExtraMode == MODE_COLD_LIGHT_SELECT) {
                        modeDrawable = modeLightBmp;
                    }

                } else {
                    // 此时显示 RGB 图标
                    modeDrawable = modeRGBBmp;
                }
                
                if (modeDrawable != null) {

                    if (curTouchState == PREESED && ((touchArea >> 4) & 0x01) == 0x01) {
                        // 按下灯光模式按钮
                        canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width()/2, statusPaint);
                    }
                    
                    
                    modeDrawable.setAlpha(alphaValue);
                    modeDrawable.setBounds(rectPanelMode);
                    modeDrawable.draw(canvas);
                }
                
            }
        }
    }
    
    /**
     * Draws the three quick-level labels and dots only with the power on in colour-temperature or
     * cold-light mode. Each is at full opacity when its bit in colourTempValueSelected is set and
     * at selectedAlpha otherwise.
     */
    private void drawAreaTab(Canvas canvas, int modeState) {
        if (powerStatus != POWER_STATUS_ON || modeState == MODE_RGB_SELECT || modeState == MODE_NA_SELECT) {
            return;
        }
         
        // White with fill-and-stroke for both the text and the dot; only the alpha changes between
        // labels.
        txtPaint.setColor(0xFFFFFFFF);
        txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        
        if (!TextUtils.isEmpty(modeActionTxt1)) {
            // 低档位
            if (((colourTempValueSelected >> 0x00) & 0x01) == 0x01) {
                txtPaint.setAlpha(0xFF);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }
            
            canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }

        if (!TextUtils.isEmpty(modeActionTxt2)) {
            // 中档位
            if (((colourTempValueSelected >> 0x01) & 0x01) == 0x01) {
                txtPaint.setAlpha(0xFF);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }

            canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }
    
        if (!TextUtils.isEmpty(modeActionTxt3)) {
            // 高档位
            if (((colourTempValueSelected >> 0x02) & 0x01) == 0x01) {
                txtPaint.setAlpha(0xFF);
            } else {
                txtPaint.setAlpha(selectedAlpha);
            }

            canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
            canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
        }
    }
    
    /**
     * The left button exists only when a drawable was supplied and the mode is colour temperature;
     * drawing and clicks both check this.
     */
    private boolean isPowerLeftValid() {
        return (modeLeftBmp != null && modeStatus == MODE_COLORT_SELECT);
    }

    /**
     * Single runnable reused by postRefreshView, so repeated posts do not allocate.
     */
    private Runnable postRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };

    /** 借用进度条的消息队列进行更新 */
    public void postRefreshView() {
        // Posts through the progress view's message queue, so refreshView runs later on the UI
        // thread instead of inside the caller.
        circleProgressView.post(postRefreshRunnable);
    }

    /**
     * Re-syncs the marker and ring with the stored values. With OnLightValueChangeListener set, it
     * also re-applies the mode's brightness so the ring angle matches it. Before the first
     * measure, lightShader is null and nothing happens.
     */
    public void refreshView() {

        if(lightShader != null) { // 未初始化前不进行更新
            // 刷新pickRGB、pickValue的坐标记录点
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

    /**
     * Puts the marker where the stored value lies for the current mode and sets the ring's
     * auto-hide. The cold-light mode has no draggable value, so the marker goes to the centre and
     * the ring is shown and kept.
     */
    private void refreshCenterPoint() {
        // 刷新ColorT模式的色温显示
        if (modeStatus == MODE_COLORT_SELECT) {
            float percent = (float)colourTempValue/maxColourTempValue;
            float rectHeight = rectTouchCtrl.height();
            float halfWidth = rectTouchCtrl.centerX();

            // For example, a temperature of 40 out of 100 in an 800 px area whose top is 200 gives
            // y = 0.4 × 800 + 200 = 520.
            circleProgressView.setCoordPosition((int)halfWidth, (int)(percent*rectHeight) + rectTitle.bottom, false);
        }
        
        // 刷新RGB模式的色彩
        else if (modeStatus == MODE_RGB_SELECT) {
            // 算法，radius = 半径时为饱和度为1， 设置饱和度
            int centerPixel = rgbValue;
            float[] hsv = {0f,0f,0f};
            Color.colorToHSV(centerPixel, hsv);

            // Reverses coordToColor: the radius is saturation times whiteAreaRadius, and 270 minus
            // the hue gives the clockwise screen angle. For example, hue 90 gives 180°, which puts
            // the marker at the left edge of the wheel.
            float radius = whiteAreaRadius*hsv[1]; // 坐标系半径
            float degres; // 绘制时该角度把控制在 0~360
            degres = 270 - hsv[0];
            if (degres < 0) {
                degres = 360 + degres; // 转换成正角度
            }

            double radians = Math.toRadians(degres);

            float fX = (float) Math.cos(radians) * radius;
            float fY = (float) Math.sin(radians) * radius;

            fX += rectTouchCtrl.centerX();
            fY += rectTouchCtrl.centerY();

            circleProgressView.setCoordPosition((int)fX, (int)fY, false);
        }
        
        else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            // 更新强度光模式的记录点
            circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
        }

        circleProgressView.setAutoDismiss(modeStatus != MODE_COLD_LIGHT_SELECT); // 强度不可拖动，不用隐藏进度条

        if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            circleProgressView.setProgressStrokeVisible(true);
        }
    }

    /** 绘制背景 */
    private void drawBackgroud(Canvas canvas, int modeStatus) {
        if (modeStatus == MODE_RGB_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
    
            // The cold-light branch replaces or clears this paint's shader, so RGB attaches the
            // hue shader again each time.
            rgbPaint.setShader(rgbShader);
            canvas.drawPaint(rgbPaint);
    
            canvas.restore();
            canvas.drawPaint(whitePaint);
        }
        
        else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
            canvas.save();
            canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
            
            if(powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor(coldLightColor);
                rgbPaint.setShader(null);

            } else if(powerStatus == POWER_STATUS_ON) {
                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));

            } else {
                rgbPaint.setColor(0xFF000000);
                rgbPaint.setShader(null);
            }
            
            canvas.drawPaint(rgbPaint);
            
            canvas.restore();
        }

        else if (modeStatus == MODE_COLORT_SELECT) {
            canvas.drawPaint(lightPaint);
            canvas.drawPaint(whitePaint);
        }

        else {
            Log.e(TAG, "drawBackgroud(), error curStatus =" + modeStatus);
        }
    }

    /** 计算灯光模式时的锥形灯显示角度 */
    private int getLightAngle() {
        return (int) ((getCurLightValue()/(float)maxLightValue)*(maxTaperAngle - minTaperAngle) + minTaperAngle);
    }

    /**
     * Reads the brightness for the current mode: per-mode fields in RGB and colour-temperature
     * mode when OnLightValueChangeListener is set, and the shared lightValue otherwise.
     * setCurLightValue writes by the same rule.
     */
    private int getCurLightValue() {
        int value = lightValue;
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                value = coldLightValue;
            } else if (modeStatus == MODE_RGB_SELECT) {
                value = rgbLightValue;
            }
        }

        return value;
    }

    private void setCurLightValue(int value) {
        if (lightValueChangeListener != null) {
            if (modeStatus == MODE_COLORT_SELECT) {
                coldLightValue = value;
            } else if (modeStatus == MODE_RGB_SELECT) {
                rgbLightValue = value;
            } else {
                lightValue = value;
            }
        } else {
            lightValue = value;
        }
    }

    /** 返回随机颜色 */
    private int getColor() {
        if(random == null) {
            random = new Random();
        }
        
        int alpha = 0x50;

        int color = Color.HSVToColor(new float[]{random.nextInt(360), random.nextFloat(), 1}) & 0x00FFFFFF;
        return color | alpha << 24;
    }

    /** 这里主要是用来标识切换颜色档位的 */
    private void setScaleExtraMode(float scale) {
        if (modeStatus != MODE_COLD_LIGHT_SELECT) {
            return;
        }
        
        //  如果候选最小数据列表中找到与之匹配的模式显示
        if (scale == LIGHT_SCALE_LIT) {
            colourTempValueSelected = 0x01;
        } else if (scale == LIGHT_SCALE_MOD) {
            colourTempValueSelected = 0x01 << 1;
        } else if (scale == LIGHT_SCALE_BIG) {
            colourTempValueSelected = 0x01 << 2;
        } else {
            colourTempValueSelected = 0x00;
        }
    }


    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    /**
     * Setting this listener changes brightness storage, reads and reports from one shared value to
     * per-mode values in RGB and colour-temperature mode.
     */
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
     * 设置色温模式时倍率，低中高依次用1，2，4标识
     * */
    public void setColourTempValueSelected(int colourTempValueSelected) {
        // Replaces the whole highlight mask (1 low, 2 mid, 4 high) and redraws; several bits may
        // be set at once.
        this.colourTempValueSelected = colourTempValueSelected;
        invalidate();
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    /** 设置色温值 */
    public void setColourTempValue(int colourTempValue) {
        // Stores the temperature and redraws, but the marker moves only on the next refreshView.
        this.colourTempValue = colourTempValue;
        invalidate();
    }

    /**
     * Floor for the brightness getters. It applies on the next read and does not change stored
     * values.
     */
    public void setMinLightValueOffset(int minLightValueOffset) {
        this.minLightValueOffset = minLightValueOffset;
    }

    /** NOTE 返回值最小为 minLightValueOffset */
    public int getLightValue() {
        // For example, with an offset of 5 a stored 0 reads as 5.
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    /** NOTE 返回值最小为 minLightValueOffset */
    public int getRGBLightValue() {
        return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
    }

    /** NOTE 返回值最小为 minLightValueOffset */
    public int getColdLightValue() {
        return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
    }

    /**
     * Ignores values outside 0..maxLightValue, which also rejects NaN when the max is 0. Values
     * below the offset are stored as 0 while the ring still uses the given value: with an offset
     * of 5, setting 3 stores 0, reads back as 5, and shows 10°.
     */
    public void setLightValue(int lightValue) {
        float scale = (float)lightValue/maxLightValue;
        if (!(scale >= 0f && scale <= 1f)) {
            return;
        }

        // Quick-level highlight follows the new value, in the cold-light mode only.
        setScaleExtraMode(scale);

        this.lightValue = lightValue < minLightValueOffset ? 0 : lightValue;

        // 设置进度条
        circleProgressView.setProgressAngle((int)(scale*CircleProgressView.MAX_RPOGRESS_ANGLE), false);
    }

    /**
     * Same rules as setLightValue but for the RGB field, and without touching the quick-level
     * highlight.
     */
    public void setRGBLightValue(int lightValue) {
        float scale = (float)lightValue/maxLightValue;
        if (!(scale >= 0f && scale <= 1f)) {
            return;
        }

        this.rgbLightValue = lightValue < minLightValueOffset ? 0 : lightValue;

        // 设置进度条
        circleProgressView.setProgressAngle((int)(scale*CircleProgressView.MAX_RPOGRESS_ANGLE), false);
    }

    /**
     * Same rules for the colour-temperature field, again leaving the highlight unchanged.
     */
    public void setColdLightValue(int lightValue) {
        float scale = (float)lightValue/maxLightValue;
        if (!(scale >= 0f && scale <= 1f)) {
            return;
        }

        this.coldLightValue = lightValue < minLightValueOffset ? 0 : lightValue;

        // 设置进度条
        circleProgressView.setProgressAngle((int)(scale*CircleProgressView.MAX_RPOGRESS_ANGLE), false);
    }

    /** 根据比例取值 */
    public int getLightValueScale(int scaleMode) {
        float scale = -1;
        if (scaleMode == 1) {
            scale = LIGHT_SCALE_LIT;
        } else if (((scaleMode >> 1) & 0x01) == 1) {
            scale = LIGHT_SCALE_MOD;
        } else if (((scaleMode >> 2) & 0x01) == 1) {
            scale = LIGHT_SCALE_BIG;
        }

        return (int) (scale * maxLightValue);
    }

    public int getColdValuesToMode(int coldValues) {
        // Matches only the exact values 0, 50 and 100, whatever maxColourTempValue is, and returns
        // 0 for anything else.
        int scaleMode = coldValues == 0 ? 0x01 : coldValues == 50 ? 0x01 << 1 : coldValues == 100 ? 0x01 << 2 : 0x00;
        return scaleMode;
    }

    /** 根据比例取值 */
    public int getColdValueScale(int scaleMode) {
        // Same bit rules as getLightValueScale but with 0, one half and the full temperature; no
        // match gives −maxColourTempValue.
        float scale = -1;
        if (scaleMode == 1) {
            scale = 0f;
        } else if (((scaleMode >> 1) & 0x01) == 1) {
            scale = 0.5f;
        } else if (((scaleMode >> 2) & 0x01) == 1) {
            scale = 1.0f;
        }

        return (int) (scale * maxColourTempValue);
    }

    public int getRgbValue() {
        return rgbValue;
    }

    /** 输入颜色的Alpha值须为0xFF，否则忽略 */
    public void setRgbValue(int rgbValue) {
        // Ignores colours that are not fully opaque, and turns pure black into white before
        // storing and moving the marker.
        if (Color.alpha(rgbValue) < 255) {
            Log.e(TAG, "error alpha value!");
            return;
        }
        
        if(rgbValue == 0xFF000000) {
            // 黑色时改为白色
            Log.e(TAG, "not support black color!");
            rgbValue = 0xFFFFFFFF;
        }

        this.rgbValue = rgbValue;
        refreshView();
    }

    public int getPowerStatus() {
        return powerStatus;
    }

    public boolean getOnoffStatus() {
        return (powerStatus == POWER_STATUS_ON);
    }

    public void setPowerStatus(int powerStatus) {
        // Only a real change does anything. Switching on from any other status shows the ring,
        // which then hides after its delay unless auto-hide is off, and every change re-syncs the
        // marker.
        if (this.powerStatus != powerStatus) {
            if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON) {
                circleProgressView.setProgressStrokeVisible(true);
            }

            this.powerStatus = powerStatus;
            refreshView();
        }
    }
    
    /**
     * Maps true and false onto on and off; this form cannot produce NA.
     */
    public void setPowerStatus(boolean onStatus) {
        setPowerStatus(onStatus ? POWER_STATUS_ON : POWER_STATUS_OFF);
    }

    /** 当前模式，这里分3中模式，1~3 */
    public int getModeStatus() {
        return modeStatus;
    }

    /** 当前模式，这里分3中模式，1~3 */
    public void setModeStatus(int modeStatus) {
        // Redraws on a change but does not move the marker or re-apply brightness; that waits for
        // refreshView.
        if(this.modeStatus != modeStatus) {
            this.modeStatus = modeStatus;
            invalidate();
        }
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    public void setMaxColourTempValue(int maxColourTempValue) {
        // Changing the maximum does not rescale stored values.
        this.maxColourTempValue = maxColourTempValue;
    }

    public int getMaxLightValue() {
        return maxLightValue;
    }

    public void setMaxLightValue(int maxLightValue) {
        // Stored brightness values are not rescaled; later range checks and ring angles use the
        // new maximum.
        this.maxLightValue = maxLightValue;
    }

    /**
     * Sets the three label texts, re-centres them if the size is known, and redraws.
     */
    public void setQuickCtrlDesc(String mode1, String mode2, String mode3) {
        modeActionTxt1 = mode1;
        modeActionTxt2 = mode2;
        modeActionTxt3 = mode3;

        initTxtRect();

        invalidate();
    }
    
    
    public void setPickColorOnly(boolean isPickColorOnly) {
    }

    public void setPickerTopPadding(int pickerTopPadding) {
        // Top y above which the thumb flips; initStaticData sets it to the control area's top.
        this.topPadding = pickerTopPadding;
    }

    public void setFullScreenEnable(boolean isFullScreen) {
        // Read only in initStaticData, so it applies on the next size change.
        this.isFullScreen = isFullScreen;
    }

    /**
     * Recycles the bitmaps behind the icon and thumb drawables and drops the references.
     * Afterwards the button row is skipped because powerBmp is null, and the thumb is skipped
     * because colorPointThumb is null.
     */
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
    
    /**
     * Acts only on BitmapDrawable; other kinds are left as they are.
     */
    private void releaseDrawable(Drawable drawable) {
        if(drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            
            if(bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public void setLeftModeDrawable(Drawable drawable) {
        // Adds the left button in colour-temperature mode; does not redraw by itself.
        modeLeftBmp = drawable;
    }

    public void setRightModeDrawable(Drawable drawable) {
        // Takes priority over the built-in mode icons in drawAreaPanel.
        modeRightBmp = drawable;
    }

    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }

    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

    /** 震动设置
     * @param context
     * @param pattern {停止 开启 停止 开启}
     * @param isRepeat 是否重复
     */
    private static void Vibrate(final Context context, long[] pattern, boolean isRepeat) {
        // The pattern alternates off and on times in milliseconds; −1 plays it once, and 1 repeats
        // from index 1.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate( pattern , isRepeat?1:-1);
    } 


    /**
     * Child view drawn over the control area. It shows the marker ring at the picked point and the
     * brightness arc around it. Its position lives in the shared cpvLayoutParem, and the ring
     * hides itself after delayTimeRun unless autoDismiss is off. It reads the outer view's mode,
     * power and colour on each draw.
     */
    class CircleProgressView extends View {
        /**
         * Arc for a full brightness value; the outer code scales brightness to it.
         */
        private static final int MAX_RPOGRESS_ANGLE = 360;

        // resouce
        private int ringStrokeSize = 8; // 圈圈厚度
        private int centerShadowSize = 1; // 中心点阴影宽度
        private int centerRingStrokeSize = 8;
        private float centerRingRadius = 9.5f; // 中心点的半径
        private int ringRadius = 36;
        private int ringStrokeBackgroudColor = 0x66000000;
        private int shadowColor = 0x33000000;
        private int ringStrokeColor = 0xFFFFFFFF;

        /**
         * True means the brightness arc is hidden; isStrokeVisible returns its opposite.
         */
        boolean hideStroke = true; // 画进度条
        boolean autoDismiss = true;
        /** 当前的滑动角度，与亮度值相关，可以在拖动、设定值改变时修改 */
        private int currentArc = 0;
        private Handler postHandler;
        private Runnable hideStrokeRun;

        // data
        
        private Paint colorAreaPaint;
        private Path arcPath;
        private RectF circleRect;

        /**
         * Delay in ms before the arc hides itself after being shown.
         */
        private int delayTimeRun = 8000;


        public CircleProgressView(Context context) {
            super(context);

            init(context);
        }

        /**
         * Shrinks the arc square by one stroke width so a stroke centred on the path fits.
         * drawAngleProgress offsets it by the shadow plus half the stroke, so the outer edge lands
         * at shadowSize + ringSize.
         */
        public void initData() {
            // 注意，原画的角度 （0,0）点在正右方。顺时针角度增加
            circleRect = new RectF(0, 0, ringSize-ringStrokeSize,
                    ringSize-ringStrokeSize);
        }

        /**
         * Moves the picker thumb too, then centres this view on (x, y). The title height is
         * subtracted to get the parent's coordinates, since the parent starts at the control top.
         * False only redraws and does not hide the arc.
         */
        public void setCoordPosition(int x, int y, boolean showStroke) {
            moveToCenterPoint(x, y);
            cpvLayoutParem.x = x - cpvLayoutParem.width/2;
            cpvLayoutParem.y = y - cpvLayoutParem.height/2 - rectTitle.bottom;
            setLayoutParams(cpvLayoutParem);

            setProgressStrokeVisible(showStroke);
        }

        /** 设置进度条角度 ,false 为仅仅调整 */
        public void setProgressAngle(int value, boolean isVisible) {
            // Negative values become 0 and values over 360 become 360.
            if (value < 0) {
                value = 0;
            }

            currentArc = (value > MAX_RPOGRESS_ANGLE) ? MAX_RPOGRESS_ANGLE : value;
            
            setProgressStrokeVisible(isVisible);
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            // Software layer, so the shadow layers set on circles and paths get drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            
            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(0xFFFFFFFF);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);

            postHandler = new Handler();

            // Hides only when autoDismiss is on; the cold-light mode turns that off, so its arc
            // stays up.
            hideStrokeRun = new Runnable() {
                @Override
                public void run() {
                    // 自动隐藏进度条
                    if (autoDismiss) {
                        hideStroke = true;
                        setProgressStrokeVisible(false);
                    }
                }
            };
            
            arcPath = new Path();
            
            // 尺寸转换
            float density = getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
            centerShadowSize = (int) (centerShadowSize * density + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
            
            centerRingRadius *= density;
            ringRadius = (int) (density * ringRadius + 0.5f);
        }
        
        public boolean isStrokeVisible() {
            return !hideStroke;
        }

        public int getProgressAngle() {
            return currentArc;
        }
        
        /**
         * Shows or hides the arc at once; showing also restarts the auto-hide timer.
         */
        public void setProgressVisibleImm(boolean isVisible) {
            hideStroke = !isVisible;
            setProgressStrokeVisible(isVisible);
        }

        public void setAutoDismiss(boolean isAutoDismiss) {
            autoDismiss = isAutoDismiss;
        }

        /**
         * Showing clears hideStroke and restarts the 8 s timer. False does not hide the arc; it
         * only redraws this view and the panel.
         */
        public void setProgressStrokeVisible(boolean isVisible) {
            // 显示进度条，并延时自动隐藏
            if (isVisible) {
                hideStroke = false;
                postHandler.removeCallbacks(hideStrokeRun);
                postHandler.postDelayed(hideStrokeRun, delayTimeRun);
            }
            
            ColorSelectPanelView.this.invalidate();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // In RGB mode with the arc hidden, the picker thumb stands in for the centre ring.
            if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) { // 有进度条在，或者非RGB模式下
                drawCenterRing(canvas);
            }

            drawAngleProgress(canvas);
        }

        /** 绘制中心圆环 */
        private void drawCenterRing(Canvas canvas) {
            if (powerStatus != POWER_STATUS_ON) {
                if(modeStatus == MODE_COLD_LIGHT_SELECT) {
                    canvas.save();
                    canvas.translate(cpvLayoutParem.width/2, cpvLayoutParem.height/2);
                    colorAreaPaint.setColor(0xFFFFFFFF);
                    colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                    canvas.restore();
                }

                return;
            }

            colorAreaPaint.setStyle(Paint.Style.STROKE);
            canvas.save();

            // 先画出中间呼吸圈
            canvas.translate(cpvLayoutParem.width/2, cpvLayoutParem.height/2);
            colorAreaPaint.setColor(ringStrokeColor);
            colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
            colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
            canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

            int centerColor = -0x01000000;

            // 再画出中心拾取点的颜色
            if (modeStatus == MODE_RGB_SELECT) {
                centerColor = rgbValue;
                colorAreaPaint.setShadowLayer(centerShadowSize, 0-1, 0-1, shadowColor);
            } 
            
            // 以下情况为色彩并行模式，的情况
            else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                centerColor = 0xFFFFFFFF;
                colorAreaPaint.clearShadowLayer();
            }


            if (centerColor == -0x01000000) {
                // 黑色时改用白色显示
                centerColor = 0xFFFFFFFF;
            }


            colorAreaPaint.setColor(centerColor);
            colorAreaPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(0, 0,
                    centerRingRadius - centerRingStrokeSize/4, colorAreaPaint);

            canvas.restore();
        }

        /** 绘制进度圈圈 */
        private void drawAngleProgress(Canvas canvas) {
            // No arc while it is hidden or the power is not on.
            if (hideStroke) {
                return;
            }

            if(powerStatus != POWER_STATUS_ON) {
                return;
            }

            canvas.save();
            canvas.translate(shadowSize + ringStrokeSize/2, shadowSize + ringStrokeSize/2);

            colorAreaPaint.setStyle(Paint.Style.STROKE);
            colorAreaPaint.setStrokeWidth(ringStrokeSize);

            // 进度条的背景阴影
            colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
            // 进度条的背景
            colorAreaPaint.setColor(ringStrokeBackgroudColor);

            arcPath.reset();
            // Grey track: a full circle starting from the top.
            arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
            canvas.drawPath(arcPath, colorAreaPaint);

            // 画进度条
            colorAreaPaint.clearShadowLayer();
            colorAreaPaint.setColor(ringStrokeColor);
            arcPath.reset();
            // Negative sweep draws counter-clockwise from the top: for example, 180° runs through
            // the left side down to the bottom.
            arcPath.addArc(circleRect, -90, -currentArc);
            canvas.drawPath(arcPath, colorAreaPaint);

            colorAreaPaint.setPathEffect(null);
            canvas.restore();
        }
        
    }

    /**
     * Callbacks from the panel. Taps report a label bit (1, 2 or 4), the toggled power status, the
     * target mode, or a left-button tap. Drags report colour, temperature or brightness, with
     * isMoveFinal true once the finger lifts.
     */
    public interface LightPanelClickListener {
        /** 点击底部的选择灯光模式 */
        void onClickLightMode(ColorSelectPanelView panelView, int touchType);
        /** 点击了电源开关按钮 */
        void onClickPower(ColorSelectPanelView panelView, int powerStatus);
        /** 点击了模式切换按钮, */
        void onClickSwitchPanel(ColorSelectPanelView panelView, int lightMode);

        /** RGB模式下的控制 */
        void onCtrlRGBColor(ColorSelectPanelView panelView, int color, boolean isMoveFinal);
        /** 色温模式下的控制 */
        void onChangeCtrlColdValue(ColorSelectPanelView panelView, int percentValue, boolean isMoveFinal);

        /** 左边按钮点击事件 */
        void onClickPowerLeft(ColorSelectPanelView panelView);

        /** 亮度变化时的回调 */
        void onLightValueChange(ColorSelectPanelView panelView, int lightValue, boolean isMoveFinal);
    }

    /**
     * Brightness callbacks split per mode; once set, RGB and colour-temperature brightness are
     * stored and reported separately.
     */
    public interface OnLightValueChangeListener {
        /**
         * Called for brightness changes in RGB mode, with the value floored at
         * minLightValueOffset.
         */
        void onRGBLightValueChange(ColorSelectPanelView panelView, int lightValue, boolean isMoveFinal);
        /**
         * Called for brightness changes in colour-temperature mode, with the same floor.
         */
        void onColdLightValueChange(ColorSelectPanelView panelView, int lightValue, boolean isMoveFinal);
    }

    /**
     * A button that holds several drawables and shows the chosen one in its draw rectangle. It
     * adds the pressed disc when its status equals the platform's pressed-state attribute.
     */
    private class DrawClickArea {
        private ArrayList<Drawable> mDrawables;
        private Rect mRectTouchArea;
        private Rect mRectDrawArea;

        private int mCurenWhich;
        private int mStatus;



        public void draw(Canvas canvas) {
            if (mDrawables == null) {
                return;
            }

            // 绘制点击的圆圈
            if (mStatus == android.R.attr.state_pressed) {
                // Disc width comes from the touch rectangle and its vertical centre from the draw
                // rectangle.
                canvas.drawCircle(mRectTouchArea.centerX(), mRectDrawArea.centerY(), mRectTouchArea.width()/2, statusPaint);
            }

            // 绘制显示的图
            Drawable drawable;
            drawable = mDrawables.get(mCurenWhich);
            drawable.setBounds(mRectDrawArea);
            drawable.draw(canvas);
        }

        public void setDrawWhich(int which) { // NOTE 注意超过 ArrayList的size 范围
            mCurenWhich = which;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void addDrawable(Drawable mDrawable) {
            // The list is created on the first add with room for three drawables; until then draw
            // does nothing.
            if (mDrawables == null) {
                mDrawables = new ArrayList<>(3);
            }

            mDrawables.add(mDrawable);
        }

    }
}
