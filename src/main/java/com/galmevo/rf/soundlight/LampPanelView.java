/*
 * Draws and drives a lamp control panel: a colour area whose background is a hue wheel, a vertical
 * temperature gradient or a tapered sweep, chosen by modeStatus; a row of round buttons; and a
 * strip of up to three quick-action tabs. onMeasure rebuilds the rectangles and shaders in
 * initStaticData whenever the size changes, and drawing and hit testing read those rectangles.
 * onTouchEvent turns each press into a bit flag via touchDownArea, maps drags in the colour area
 * to a colour or temperature, and reports taps and values through the listener interfaces. A
 * CircleProgressView marker and an InnerVerticalProgress slider are child views kept in step with
 * the stored values.
 */
package com.galmevo.rf.soundlight;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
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
 * A ViewGroup so that it can host its two children, the AbsoluteLayout that carries the ring
 * marker and the vertical brightness slider. The panel itself is painted in dispatchDraw rather
 * than onDraw, so it sits beneath the children.
 */
public class LampPanelView extends ViewGroup
{
    private static final String TAG = "RFLightPanelView";
    private static final boolean DEBUG = false;

    private OnClickSwitchPanelStyleListener switchPanelListener ;
    OnLightValueChangeListener   lightValueChangeListener;
    private LightPanelClickListener  panelClickListener ;
    private AbsoluteLayout ctrlAreaLayout ;
    private CircleProgressView circleProgressView ;
    private AbsoluteLayout.LayoutParams cpvLayoutParem ;
    private InnerVerticalProgress innerVerticalProgress ;

    /**
     * Values held in modeStatus. MODE_CUSTOM_SELECT is an alias of MODE_COLD_LIGHT_SELECT (both
     * 3), so code that tests one also matches the other. With MODE_NA_SELECT, drawBackgroud only
     * logs an error and drawAreaTab draws nothing.
     */
    public static final int MODE_NA_SELECT = 0 ;
    public static final int MODE_COLORT_SELECT = 2 ;
    public static final int MODE_RGB_SELECT = 1 ;
    public static final int MODE_COLD_LIGHT_SELECT = 3 ;
    public static final int MODE_CUSTOM_SELECT = MODE_COLD_LIGHT_SELECT ;

    /**
     * Values held in powerStatus. POWER_STATUS_NA is neither on nor off, so the dimming in
     * drawAreaPanel is skipped and value callbacks that require POWER_STATUS_ON are blocked.
     */
    public static final int POWER_STATUS_OFF = 1 ;
    public static final int POWER_STATUS_ON = 2 ;
    public static final int POWER_STATUS_NA = 0;

    /**
     * Two states for curTouchState. PREESED is set on ACTION_DOWN and cleared on UP, on CANCEL, or
     * when a move leaves the button rectangles; getTouchArea draws the pressed circle only while
     * it holds.
     */
    private static int _NA = 0;
    private static int PREESED = 1;

    private int curTouchState;


    /**
     * Brightness fractions for the three quick-action levels. getLightValueScale multiplies them
     * by maxLightValue (20, 50 and 100 when the maximum is 100), and setScaleExtraMode compares
     * against them with exact float equality.
     */
    private final float LIGHT_SCALE_LIT = 0.2f ;
    private final float LIGHT_SCALE_MOD = 0.5f ;
    private final float LIGHT_SCALE_BIG = 1f   ;

    private String modeActionTxt1 ;
    private String modeActionTxt2 ;
    private String modeActionTxt3 ;
    /**
     * These dimension fields start as dp counts and are converted to pixels exactly once in init
     * as (int)(dp * density + 0.5). For example, 90 at density 2.0 becomes 180 px.
     */
    private int modeAreaWidth = 90;
    private int modeMarginTop = 16;
    private int modeTxtSize =  12;
    private int modePointMarginTop = 7 ;
    private int modePointRadius = 2;
    /**
     * Text baseline and dot centre for the tab labels, and each label's left x. initStaticData and
     * initTxtRect fill them in once the view has a size.
     */
    private int actionDrawTxtStartY ;
    private int actionPointStartY ;
    private int action1TxtStartX ;
    private int action2TxtStartX ;
    private int action3TxtStartX ;

    /**
     * touchPanelHeight is the height of the button row, touchPanelPowerHeight the side of the
     * square power button, touchPanelModeHeight the side of the smaller buttons, and the margin
     * insets the outer buttons from the left and right edges.
     */
    private int touchPanelHeight = 72;
    private int touchPanelPowerHeight = 44;
    private int touchPanelModeHeight = 26;
    private int touchPanelModeRightMargin = 36;

    /**
     * Padding added on every side of the mode, left, left-centre and right-centre buttons to build
     * their larger touch rectangles. The power button is hit-tested without it.
     */
    private int rectPanelBtnOffset = 9;

    /**
     * Height of the quick-action strip (rectTouchTab) that sits between the button row and the
     * bottom tab area.
     */
    private int touchModeHeight = 55;

    /**
     * Size of the vertical slider child. onLayout gives the child three times this width and
     * exactly this height.
     */
    private int mProgressViewWitdh = 26;
    private int mProgressViewHeight = 200;

    /**
     * Size of the rounded pill behind a selected tab. The width set here is replaced in
     * initTxtRect by the widest label plus two mActionMargin.
     */
    private int mModeActionSelectedRectWidth = 40;
    private int mModeActionSelectedRectHeight = 18;
    private int mActionMargin = 8;

    /**
     * Anchor point inside the colour thumb drawable that is placed on the touch point. thumbOffset
     * is how far the anchor is kept from the top and bottom of the colour area.
     */
    private int colorPointX = 30;
    private int colorPointY = 93;
    private int thumbOffset = 12;

    /**
     * Centre and radius, relative to the thumb drawable's top-left corner, of the filled circle
     * that shows the current rgbValue.
     */
    private int displayPointX = 30;
    private int displayPointY = 30;
    private int displayRadius = 22;

    /**
     * End colours of the vertical LinearGradient used as the background in colour-temperature
     * mode, top first.
     */
    private int linearShaderTopColor = 0xFFFFE487 ;
    private int linearShaderBottomColor = 0xFF3279FD ;

    /**
     * ringSize is the diameter of the marker ring. The marker view is ringSize + 2 * shadowSize on
     * each side so that the shadow is not clipped.
     */
    private int ringSize = 70;
    private int shadowSize = 2;

    /**
     * Alpha levels. selectedAlpha dims buttons while power is off and draws unselected tabs;
     * pressedAlpha is the alpha of the pressed-button circle.
     */
    private int selectedAlpha = 154;
    private int pressedAlpha = 133;

    private Paint lightPaint ;
    private Shader lightShader ;

    private Shader rgbShader ;
    private Paint  rgbPaint ;

    private Shader whiteAlphaShader ;
    private Paint  whitePaint ;

    private Paint statusPaint ;

    private Paint centerPaint;
    private TextPaint txtPaint ;
    /**
     * Square of side ringSize centred on the colour area. Only its top-left corner is used, to
     * place the marker at startup.
     */
    private RectF rectFSelectColorArea ;
    private RectF rectModeActionSelected1;
    private RectF rectModeActionSelected2;
    private RectF rectModeActionSelected3;
    /**
     * Radius at which saturation reaches 1 in coordToColor. It is also the radius of the white
     * fade drawn over the hue wheel: 0.4 times the smaller of width and height.
     */
    private int whiteAreaRadius ;

    /**
     * Last measured size. onMeasure compares against it to decide whether the geometry must be
     * rebuilt.
     */
    private int width ;
    private int height;

    /**
     * Per-area colours for drawArea. Each is picked at random the first time and then kept,
     * because a non-zero value is reused.
     */
    private int titleAreaColor ;
    private int ctrlAreaColor ;
    private int panelAreaColor ;
    private int touchTabAreaColor ;
    private int bottomAreaColor ;

    private Paint areaPaint ;
    private Random random ;

    /**
     * Main horizontal bands, top to bottom: title, colour area (rectTouchCtrl), button row
     * (rectTouchPanel), quick-action strip (rectTouchTab), bottom tab (rectTab).
     */
    private Rect rectTitle ;
    private Rect rectTouchCtrl ;
    private Rect rectTouchPanel ;

    private Rect rectPanelPower ;
    private Rect rectPanelMode ;
    private Rect rectPanelLeft ;

    /**
     * Enlarged touch versions of the button rectangles. touchDownArea, moveCanTouchArea and the
     * pressed circle use them.
     */
    private Rect rectPanelModeTouch ;
    private Rect rectPanelLeftTouch ;

    private Rect rectPanelLeftCenter ;
    private Rect rectPanelLeftCenterTouch ;

    private Rect rectPanelRightCenter ;
    private Rect rectPanelRightCenterTouch ;

    private Rect rectTab ;

    private Rect rectTouchTab ;
    private Rect rectModeAction1 ;
    private Rect rectModeAction2 ;
    private Rect rectModeAction3 ;

    private Drawable powerBmp ;
    private Drawable modeColortBmp ;
    private Drawable modeRGBBmp ;
    private Drawable modeLightBmp ;
    private Drawable modeLeftBmp ;

    private Drawable modeLeftCenterBmp;
    private Drawable modeRightCenterBmp ;

    private Drawable modeRightBmp ;

    /**
     * moveActionTrigSpace is the pixel distance a finger must move before a drag counts.
     * moveTrigProgressSpace is the unit step used in handleLightValueMoveEvent, and
     * moveTrigProgressScale (0.02) turns one such step into 2% of maxLightValue.
     */
    private int moveActionTrigSpace = 4 ;
    private int moveTrigProgressSpace = 2 ;
    private float moveTrigProgressScale = 0.02f ;

    /**
     * Bounds of the colour thumb drawable, 60 x 105 dp. moveToCenterPoint moves them to follow the
     * picked point.
     */
    private Rect colorPointRect ;
    private Drawable colorPointThumb ;

    /**
     * colourTempValue runs from 0 at the top of the colour area to maxColourTempValue at the
     * bottom. colourTempValueSelected is a bit mask of highlighted tabs: bit 0 for tab 1, bit 1
     * for tab 2, bit 2 for tab 3.
     */
    private int colourTempValue;
    private int colourTempValueSelected ;

    private int lightValue;

    /**
     * Picked colour as opaque ARGB. setRgbValue refuses translucent values and turns opaque black
     * into white.
     */
    private int rgbValue = 0xFFFFFFFF ;

    private int powerStatus = POWER_STATUS_ON ;
    int modeStatus = MODE_RGB_SELECT;

    /**
     * Per-mode brightness values. They are used instead of lightValue only while
     * lightValueChangeListener is set; see getCurLightValue and setCurLightValue.
     */
    int coldLightValue;

    int rgbLightValue;

    /**
     * Set by the long-touch runnable. While it is true, later MOVE events return at once and the
     * UP event sends no value or click.
     */
    boolean isUnusedEvent ;
    /**
     * Bit flag of the region hit on ACTION_DOWN, or 0 when nothing responds. UP compares it with
     * the region under the finger to decide on a click.
     */
    private int touchArea;
    private int maxColourTempValue = 100 ;
    private int maxLightValue = 100 ;
    // 限制最小亮度
    private int minLightValueOffset = 0 ;

    // 第三种冷暖光位录者样式
    private int maxTaperAngle = 115 ;
    /**
     * getLightAngle maps brightness 0..maxLightValue linearly onto minTaperAngle..maxTaperAngle
     * degrees for the cold-light background.
     */
    private int minTaperAngle = 15  ;
    /**
     * Colour of the cold-light background. It is shown flat while power is off and as a tapered
     * sweep while on.
     */
    private int coldLightColor = 0xFF28AAE5 ;

    /**
     * Mode requested through onClickSwitchPanel when the mode button is tapped in RGB mode. Any
     * other mode requests MODE_RGB_SELECT.
     */
    public int     supportExtraMode = 0 ;

    // 是否支持开关切换
    public boolean isSupportPowerSet = true ;

    // extra, 是否支持只用颜色选择器
    public boolean isPickColorOnly = false;

    // extra, 是否全屏模式
    public boolean isFullScreen = false ;

    // extra, 左模式按钮是否一直可操作
    public boolean isLeftNotAlwaysEnable = false ;

    // extra, 是否允许左的单选
    public boolean isLeftSelected = false ;

    // extra, 模式按钮是否常亮
    public boolean isModeLeftHighLight = false;

    // 选中标签的文字颜色
    public int mMainColor = 0xFF28AAEF;
    // 触摸区域的位序号
    private final int TOUCH_AREA_PANEL_RIGHT_CENTER = 8;
    /**
     * Bit positions returned by touchDownArea as 1 << position. For example, the colour area gives
     * 1 << 5 = 32, which is why callers test (touchArea >> 5) & 1.
     */
    private final int TOUCH_AREA_PANEL_LEFT_CENTER = 7;
    private final int TOUCH_AREA_PANEL_LEFT = 6;
    private final int TOUCH_AREA_CTRL = 5;
    private final int TOUCH_AREA_PANEL_POWER = 3;
    private final int TOUCH_AREA_PANEL_MODE = 4;
    private final int TOUCH_AREA_MODE_ACTION1 = 0;
    private final int TOUCH_AREA_MODE_ACTION2 = 1;
    private final int TOUCH_AREA_MODE_ACTION3 = 2;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount() ;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if(child instanceof InnerVerticalProgress) {
                child.measure(MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 3, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY));
                int pW = (int) (mProgressViewWitdh * 1.5f);
                child.layout(rectPanelLeft.centerX() - pW, rectTouchCtrl.bottom - mProgressViewHeight,
                        rectPanelLeft.centerX() + pW, rectTouchCtrl.bottom);
            }else {
                child.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
                child.layout(rectTouchCtrl.left, rectTouchCtrl.top,
                        rectTouchCtrl.right, rectTouchCtrl.bottom);
            }
        }
    }

    /**
     * Reports slider progress. Here fromUser carries calculatCoorToProgress's forceRefresh flag:
     * false for updates during a drag and true for the update sent on ACTION_UP.
     */
    public interface OnProgressChangeListener {
        void progressChangeListener( int progress, boolean fromUser) ;
    }

    /**
     * Outgoing events for taps and drags on the panel. onClickLightMode receives the tab's bit
     * mask (1, 2 or 4), onCtrlRGBColor receives the full ARGB rgbValue, and onClickPower receives
     * the status the tap proposes.
     */
    public static interface LightPanelClickListener
    {
        public void onClickPower( LampPanelView view, int powerStatus);
        public void onClickPowerLeft( LampPanelView view);

        public void onClickRightCenter(LampPanelView view);

        public void onClickLeftCenter(LampPanelView view);
        public void onClickSwitchPanel( LampPanelView view, int  switchMode);
        public void onClickLightMode( LampPanelView view,  int switchMode);

        public void onChangeCtrlColdValue( LampPanelView view, int value, boolean fromUser);
        public void onCtrlRGBColor( LampPanelView view, int red, boolean fromUser);

        public void onLightValueChange( LampPanelView view, int lightValue, boolean fromUser);
    }

    /**
     * When this listener is set, brightness is tracked separately for RGB (rgbLightValue) and
     * colour-temperature (coldLightValue) modes, and drags report through it instead of
     * onLightValueChange.
     */
    public static interface OnLightValueChangeListener {

        public void onColdLightValueChange( LampPanelView view, int value, boolean fromUser);
        public void onRGBLightValueChange( LampPanelView view, int value, boolean fromUser);
    }

    public static interface OnClickSwitchPanelStyleListener
    {
        public void OnClickSwitchPanelStyle( int curMode, int switchMode);
    }


    public void setSwitchPanelListener(OnClickSwitchPanelStyleListener switchPanelListener) {
        this.switchPanelListener = switchPanelListener;
    }
    
    public OnLightValueChangeListener getLightValueChangeListener() {
    	return lightValueChangeListener;
    }

    public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener ) {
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

    public void setColourTempValueSelected(int colourTempValueSelected) {
        // A value of -1 leaves the selection unchanged. Any other value is stored as the tab bit
        // mask and redraws the tabs.
        if(-1 != colourTempValueSelected) {
            this.colourTempValueSelected = colourTempValueSelected;
            invalidate();
        }
    }

    public int getColourTempValue() {
        return colourTempValue;
    }

    public void setColourTempValue(int colourTempValue) {
        this.colourTempValue = colourTempValue;
        invalidate();
    }

    /**
     * Only the stored floor changes here. Values already held are clamped when they are read by
     * the getters, not here.
     */
    public void setMinLightValueOffset(int offset) {
    	this.minLightValueOffset = offset;
    }
    
    /**
     * Raises the value to the floor on read. For example, with an offset of 5, a stored 2 reads
     * back as 5.
     */
    public int getLightValue() {
        return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
    }

    public int getRGBLightValue() {
    	return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue ;
    }

    public int getColdLightValue() {
    	return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue ;
    }
    
    public void setLightValue(int lightValue) {
        // Values outside 0..maxLightValue are ignored. With maxLightValue 0 the division yields
        // NaN or infinity, the range test fails, and nothing changes. setScaleExtraMode runs
        // first, so an exact 20%, 50% or 100% selects the matching tab in cold-light mode.
        float scale = (float) lightValue / maxLightValue;
        if ( scale >= 0f && scale <= 1f  ) {
            setScaleExtraMode( scale );
            this.lightValue = lightValue < minLightValueOffset ? minLightValueOffset : lightValue ;
            if ( isSupportLongTouchSetLight() ) {
                circleProgressView.setProgressAngle((int) (scale * 360) , false );
            }
        }
    }

    public void setRGBLightValue( int lightValue ) {
        // Stores the clamped value only when it lies within 0..maxLightValue. The slider is
        // resynced either way, but only in RGB mode, so an out-of-range call still moves the
        // slider to the previously stored value.
        float scale = (float) lightValue / maxLightValue;
        if ( scale >= 0f && scale <= 1f  ) {
        	rgbLightValue = lightValue < minLightValueOffset ? minLightValueOffset :lightValue ;
          if ( isSupportLongTouchSetLight()  ) {
              circleProgressView.setProgressAngle((int) (scale * 360) , false );
          }
        }
        if(modeStatus == MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(rgbLightValue);
        }
    }

    public void setColdLightValue(int lightValue) {
        // Same as setRGBLightValue for the cold value. The slider follows it in every mode except
        // RGB, which includes cold-light mode.
        float scale = (float) lightValue / maxLightValue;
        if ( scale >= 0f && scale <= 1f  ) {
        	coldLightValue =  lightValue < minLightValueOffset ? minLightValueOffset :lightValue ;
          if ( isSupportLongTouchSetLight()  ) {
              circleProgressView.setProgressAngle((int) (scale * 360) , false );
          }
        }
        if(modeStatus != MODE_RGB_SELECT) {
            innerVerticalProgress.setProgress(coldLightValue);
        }
    }

    public int getLightValueScale(int modeSelected) {
        // Decodes a tab bit mask into a brightness, testing exactly 1 first, then bit 1, then bit
        // 2. For example, mask 3 gives 0.5 * 100 = 50, mask 5 gives 100, and a mask with none of
        // these gives -1 * maxLightValue.
        float scale = -1f;
        if(modeSelected == 1) {
            scale = LIGHT_SCALE_LIT;
        }else if(((modeSelected >> 1) &0x01) == 1) {
            scale = LIGHT_SCALE_MOD  ;
        }else if(((modeSelected >> 2) &0x01) == 1) {
            scale = LIGHT_SCALE_BIG ;
        }
        return (int)(scale * maxLightValue);
    }
    
	public int getColdValuesToMode(int coldCmdValue) {
		// Maps a colour-temperature command value to a tab mask: 0 gives 1, 50 gives 2, 100 gives
		// 4, and any other value gives 0 (no tab).
		int mode = 0;
		 if (coldCmdValue == 0 )  {
	        	mode = 1;
	        } else if(coldCmdValue == 50)  {
	        	mode = 2;
	        }else if (coldCmdValue == 100) {
	        	mode = 4;
	        }
		return mode;
	}
	
    public int getColdValueScale(int modeSelected) {
        // Like getLightValueScale but scaled by maxColourTempValue, and mask 1 gives 0 instead of
        // 20%. For example, mask 2 with a maximum of 100 gives 50.
        float scale = -1f;
        if(modeSelected == 1) {
            scale = 0f;
        }else if(((modeSelected >> 1) &0x01) == 1) {
            scale = LIGHT_SCALE_MOD  ;
        }else if(((modeSelected >> 2) &0x01) == 1) {
            scale = LIGHT_SCALE_BIG ;
        }
        return (int)(scale * maxColourTempValue);
    }

    public int getRgbValue() {
        return rgbValue;
    }

    public void setRgbValue(int rgbValue) {
        // Opaque colours only. Black becomes white because the wheel always produces HSV value 1,
        // so black has no position on it. refreshView then moves the marker to the colour's wheel
        // position.
        if(Color.alpha(rgbValue) < 0xFF) {
            Log.e(TAG, "error alpha value!");
            return ;
        }
        if (rgbValue == 0xFF000000) {
            Log.e(TAG, "not support black color!");
          	 rgbValue = 0xFFFFFFFF ;
        }
        this.rgbValue = rgbValue ;
        refreshView();
    }

    public int getPowerStatus() {
        return powerStatus;
    }
    
    public boolean getOnoffStatus() {
    	return powerStatus == POWER_STATUS_ON;
    }

    public void setPowerStatus(int powerStatus) {
        // Does nothing when the status is unchanged. Going from any other status to ON also shows
        // the marker's progress ring, but only when isSupportLongTouchSetLight allows it.
        if(this.powerStatus != powerStatus) {
        	if(this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON && isSupportLongTouchSetLight()) {
        	    circleProgressView.setProgressStrokeVisible(true);
            }
            this.powerStatus = powerStatus ;
            refreshView();
        }
    }

    public void setPowerStatus(boolean isOn) {
            setPowerStatus(isOn == true ? POWER_STATUS_ON : POWER_STATUS_OFF );
    }

    public int getModeStatus() {
        return modeStatus;
    }

    public void setModeStatus(int modeStatus) {
        // On a real change, the slider is moved to the brightness stored for the new mode and the
        // background is redrawn. The marker is not repositioned until refreshView runs.
        if(this.modeStatus != modeStatus) {
            this.modeStatus = modeStatus ;

            int curValue;
            if(modeStatus == MODE_RGB_SELECT) {
                curValue = rgbLightValue ;
            }else {
                curValue = coldLightValue;
            }
            innerVerticalProgress.setProgress(curValue);
            invalidate();
        }
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    /**
     * Later mappings use the new maximum. Values already stored are not rescaled.
     */
    public void setMaxColourTempValue(int maxColourTempValue) {
        this.maxColourTempValue = maxColourTempValue;
    }

    public int getMaxLightValue() {
        return maxLightValue;
    }

    public void setMaxLightValue(int maxLightValue) {
        this.maxLightValue = maxLightValue;
    }


    public void setQuickCtrlDesc(String actionTxt1, String actionTxt2, String actionTxt3) {
        // Label widths decide the shared pill width, so the text rectangles are recomputed. Before
        // the first measure initTxtRect returns early, and initStaticData calls it later.
        this.modeActionTxt1 = actionTxt1;
        this.modeActionTxt2 = actionTxt2;
        this.modeActionTxt3 = actionTxt3;
        initTxtRect();
        invalidate();
    }

    public  void setPickColorOnly(boolean enable) {
    }

    public void setPickerTopPadding(int padding) {
        // When the colour thumb's top would sit above this y, drawCurrentColor rotates it 180
        // degrees around the touch point.
        this.topPadding = padding;
    }

    public void setFullScreenEnable(boolean isFullScreen) {
        // Read only by initStaticData, which sets the bottom tab height to 0. It takes effect at
        // the next size change.
        this.isFullScreen = isFullScreen;
    }

    public void setLeftModeDrawable(Drawable modeLeftBmp) {
        // A null drawable draws nothing. For the left, left-centre and right-centre buttons it
        // also blocks the click callback and the pressed circle.
        this.modeLeftBmp = modeLeftBmp;
    }

    public void setLeftCenterDrawable(Drawable modeLeftCenterBmp) {
        this.modeLeftCenterBmp = modeLeftCenterBmp;
    }

    public void setRightCenterDrawable(Drawable modeRightCenterBmp) {
        this.modeRightCenterBmp = modeRightCenterBmp;
    }

    public void setInnerProgressVisible(boolean visibility) {
    	// Showing the slider also schedules it to hide again after mAutoInVisibleSpace
    	// milliseconds.
    	innerVerticalProgress.setProgressVisible(visibility);
    }

    public void setInnerProgressOpposed() {
        // Shows the slider when it is GONE and hides it otherwise.
        setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
    }

    public void setRightModeDrawable(Drawable modeRightBmp) {
        this.modeRightBmp = modeRightBmp;
    }
    
    public Drawable getRightModeDrawable() {
        return this.modeRightBmp ;
    }

    public Drawable getLeftModeDrawable() {
    	return this.modeLeftBmp;
    }

    private int topPadding ;

    /**
     * Returns a fixed false. Every circle-progress angle update and the long-touch scheduling in
     * this class check it first.
     */
    private boolean isSupportLongTouchSetLight() {
        return false;
    }

    public LampPanelView(Context context) {
        this(context, null);
    }

    public LampPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context,attrs );
    }

    private void init( Context context, AttributeSet attrs ) {
        // Creates the child views and the empty rectangles that initStaticData fills, and converts
        // the dp fields to pixels. The slider is added after the layout, so it draws above the
        // ring marker.
        ctrlAreaLayout = new AbsoluteLayout( context );
        circleProgressView = new CircleProgressView( context );
        innerVerticalProgress = new InnerVerticalProgress( context );
        // Slider changes update the brightness of the current mode and forward it. setProgress is
        // ignored while the slider is touched, so drag updates do not fight the thumb; on UP,
        // isTouchOn is already false, so the thumb settles on the stored, possibly floored, value.
        innerVerticalProgress.setProgressChangeListener( new OnProgressChangeListener() {
              @Override
              public void progressChangeListener( int progress, boolean fromUser ) {
                  if (modeStatus == MODE_RGB_SELECT) {
                      setRGBLightValue( progress );
                      if(null != lightValueChangeListener) {
                         lightValueChangeListener.onRGBLightValueChange( LampPanelView.this, progress, fromUser );
                      }
                  } else {
                      setColdLightValue( progress );
                      if(null != lightValueChangeListener) {
                          lightValueChangeListener.onColdLightValueChange( LampPanelView.this, progress, fromUser );
                      }
                  }
              }
        });
        // The -1, -1 sizes request MATCH_PARENT, but onLayout measures and places this child to
        // rectTouchCtrl regardless.
        addView( ctrlAreaLayout, -1, -1 );
        addView( innerVerticalProgress );
        ctrlAreaLayout.addView( circleProgressView) ;
        rectTitle = new Rect() ;
        rectTouchCtrl = new Rect();
        rectTouchPanel = new Rect() ;
        rectPanelPower = new Rect() ;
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

        rectModeActionSelected1 = new RectF();
        rectModeActionSelected2 = new RectF();
        rectModeActionSelected3 = new RectF();

        rectTab = new Rect();


        float scale = getResources().getDisplayMetrics().density;
        // Rounds dp to the nearest pixel. For example, 44 * 2.625 = 115.5, plus 0.5 gives 116.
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
        modeColortBmp =  res.getDrawable(R.drawable.lede_colort_mode);
        modeRGBBmp = res.getDrawable(R.drawable.lede_rgb_mode);
        modeLightBmp = res.getDrawable(R.drawable.lede_light_mode);
        centerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        centerPaint.setColor(0xFFFFFFFF);
        centerPaint.setStyle(Paint.Style.FILL);

        // Translucent white fill for the circle drawn under a pressed button.
        statusPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        statusPaint.setColor(0xFFFFFFFF);
        statusPaint.setAlpha(pressedAlpha);
        statusPaint.setStyle(Paint.Style.FILL);

        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb) ;
        colorPointRect = new Rect();

        colorPointX = (int) (colorPointX * scale + 0.5f);
        colorPointY = (int) (colorPointY * scale + 0.5f);
        displayPointX = (int) (displayPointX * scale + 0.5f);
        displayPointY = (int) (displayPointY * scale + 0.5f);
        displayRadius = (int) (displayRadius * scale + 0.5f);
        thumbOffset = (int) (thumbOffset * scale + 0.5f);

        // Fixed thumb size: 60 x 105 dp. moveToCenterPoint later moves only its position.
        int pickerWidth = (int)(scale * 60 + 0.5f);
        int pickerHeight = (int) (105 * scale + 0.5f);
        colorPointRect.set(0,0, pickerWidth, pickerHeight );
    }

    private void initStaticData() {
        // Stacks the bands from the top: title (custom_title_size), colour area, button row
        // (touchPanelHeight), quick-action strip (touchModeHeight), and bottom tab
        // (custom_tab_size, or 0 when full screen). For example, height 1000, tab 100, strip 110
        // and row 144 give a row of 646..790, a strip of 790..900 and a tab of 900..1000.
        if(width == 0 || height == 0) {
            Log.d(TAG, "error view size, width=" + width + ",height=" + height);
            return;
        }
        // circleRect depends on ringSize, which init has already converted to pixels.
        circleProgressView.initData();
        // 标题
        int txtRectHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
        if(isFullScreen) {
            tabHeight = 0 ;
        }
        rectTitle.set( 0, 0, width, txtRectHeight );

        // 控制面板
        rectTouchPanel.set(0, height - tabHeight - touchModeHeight-touchPanelHeight, width, height - tabHeight - touchModeHeight) ;
        rectTouchCtrl.set(0,txtRectHeight,width,rectTouchPanel.top) ;
        rectTouchTab.set( 0, rectTouchPanel.bottom, width, height - tabHeight);
        rectTab.set(0,rectTouchTab.bottom,width,height) ;

        // 电源按钮
        int x = rectTouchPanel.centerX() - touchPanelPowerHeight/ 2 ;
        int y = rectTouchPanel.centerY() - touchPanelPowerHeight / 2 ;
        int right = rectTouchPanel.centerX() + touchPanelPowerHeight / 2 ;
        int bottom = rectTouchPanel.centerY() + touchPanelPowerHeight / 2 ;
        rectPanelPower.set( x,y,right,bottom );

        // Mode button: a touchPanelModeHeight square, its right edge touchPanelModeRightMargin
        // from the row's right edge and vertically centred. The left button below mirrors it.
        x = rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin;
        y = rectTouchPanel.centerY() - touchPanelModeHeight / 2 ;
        right = rectTouchPanel.right - touchPanelModeRightMargin;
        bottom = rectTouchPanel.centerY() + touchPanelModeHeight / 2 ;
        rectPanelMode.set( x,y,right, bottom );

        // 模式按钮
        x = rectTouchPanel.left + touchPanelModeRightMargin ;
        y = rectPanelMode.top ;
        right = rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight ;
        bottom = rectPanelMode.bottom ;
        rectPanelLeft.set( x,y,right, bottom );

        // 左中和右中的按钮
        int leftCenterX = (rectTouchPanel.centerX() + rectPanelLeft.centerX()) / 2 ;
        int rightCenterX = (rectTouchPanel.centerX() + rectPanelMode.centerX()) / 2 ;

        x = leftCenterX - touchPanelModeHeight / 2 ;
        right = leftCenterX + touchPanelModeHeight / 2 ;
        rectPanelLeftCenter.set( x,rectPanelMode.top, right, rectPanelMode.bottom) ;

        x = rightCenterX - touchPanelModeHeight / 2 ;
        right = rightCenterX + touchPanelModeHeight / 2 ;
        rectPanelRightCenter.set( x,rectPanelMode.top, right, rectPanelMode.bottom) ;

        // 按钮扩大的触摸区域
        rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset,
                               rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);

        rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset,
                rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);

        rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset, rectPanelLeftCenter.top - rectPanelBtnOffset,
                                     rectPanelLeftCenter.right + rectPanelBtnOffset, rectPanelLeftCenter.bottom + rectPanelBtnOffset);


        rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset, rectPanelRightCenter.top - rectPanelBtnOffset,
                rectPanelRightCenter.right + rectPanelBtnOffset, rectPanelRightCenter.bottom + rectPanelBtnOffset);
        // 模式操作区域
        rectModeAction1.set( 0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom );
        rectModeAction2.set( rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top,
                             rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom );
        rectModeAction3.set( rectTouchTab.right - modeAreaWidth, rectTouchTab.top,
                             rectTouchTab.right, rectTouchTab.bottom );

        // Centres the pill vertically in the strip. For example, a 110 px strip and a 36 px pill
        // give an inset of 37 px above and below.
        int rectSelectedTop = rectModeAction1.top + (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2 ;
        int rectSelectedBottom = rectModeAction1.bottom - (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2 ;

        rectModeActionSelected1.set( rectModeAction1.centerX() - mModeActionSelectedRectWidth / 2, rectSelectedTop,
                                    rectModeAction1.centerX() + mModeActionSelectedRectWidth / 2, rectSelectedBottom);

        rectModeActionSelected2.set( rectModeAction2.centerX() - mModeActionSelectedRectWidth / 2, rectSelectedTop,
                                      rectModeAction2.centerX() + mModeActionSelectedRectWidth / 2, rectSelectedBottom);

        rectModeActionSelected3.set( rectModeAction3.centerX() - mModeActionSelectedRectWidth / 2, rectSelectedTop,
                rectModeAction3.centerX() + mModeActionSelectedRectWidth / 2, rectSelectedBottom);

        // Integer halving happens before the float conversion: an odd ringSize such as 183 gives
        // 91.
        float selectedRingSize = ringSize / 2 ;
        rectFSelectColorArea = new RectF( rectTouchCtrl.centerX() - selectedRingSize, rectTouchCtrl.centerY() -selectedRingSize,
                                          rectTouchCtrl.centerX() + selectedRingSize, rectTouchCtrl.centerY() + selectedRingSize );

        // Spans from the title's bottom to the top of the bottom tab. A non-null lightShader also
        // tells refreshView that geometry exists.
        lightShader = new LinearGradient(0, txtRectHeight,
                0, height - tabHeight,
                linearShaderTopColor, linearShaderBottomColor,
                Shader.TileMode.CLAMP);
        // The sweep is centred on the colour area, and buildHueColorArray supplies one colour per
        // degree.
        rgbShader = new SweepGradient( rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
        							   buildHueColorArray(), null );
        // For example, 1080 x 1800 gives min(432, 720) = 432 px.
        whiteAreaRadius = (int)Math.min( (float)width * 0.4f, (float)height * 0.4f );
        // Fades from opaque white at the centre to fully transparent white at whiteAreaRadius,
        // matching the saturation ramp in coordToColor.
        whiteAlphaShader = new RadialGradient( rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius, Color.WHITE, 0xFFFFFF, Shader.TileMode.CLAMP );
        lightPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        lightPaint.setShader(lightShader);
        rgbPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        rgbPaint.setShader( rgbShader );
        whitePaint =  new Paint( Paint.ANTI_ALIAS_FLAG );
        whitePaint.setShader( whiteAlphaShader );
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize( modeTxtSize );
        txtPaint.setTextAlign(Paint.Align.CENTER);

        actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
        initTxtRect();
        actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

        // The marker's AbsoluteLayout starts at rectTouchCtrl.top, so the y position has that
        // offset subtracted.
        cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + 2 * shadowSize,ringSize + 2 * shadowSize,
                (int)rectFSelectColorArea.left - shadowSize,
                (int)rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top  );
        circleProgressView.setLayoutParams(cpvLayoutParem);

        // Runs after every other rectangle is set, so the colour area grows down over the button
        // and tab bands. touchDownArea tests the colour area before power, mode and tabs, so those
        // stop responding; the left and centre buttons, tested first, still do.
        if(isPickColorOnly) {
            rectTouchCtrl.bottom = rectTab.bottom ;
        }
    }

    private void initTxtRect() {
        // No geometry yet, so there is nothing to measure against. initStaticData calls this again
        // once a size is known.
        if(width == 0 || height == 0) {
            return;
        }
        Paint.FontMetricsInt fontMetrics = txtPaint.getFontMetricsInt();
        // Centres text vertically: the baseline is (top + bottom - descent bottom - ascent top) /
        // 2, where fontMetrics.top is negative.
        actionDrawTxtStartY = (rectModeAction1.top + rectModeAction1.bottom - fontMetrics.bottom - fontMetrics.top) / 2 ;

        int action1Width = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int)txtPaint.measureText( modeActionTxt1 );
        int action2Width = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int)txtPaint.measureText( modeActionTxt2 );
        int action3Width = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int)txtPaint.measureText( modeActionTxt3 );
        // All three pills share one width: the widest label plus 2 * mActionMargin. For example,
        // widths 60, 84 and 0 (empty) with a 16 px margin give 116.
        mModeActionSelectedRectWidth = Math.max( Math.max( action1Width, action2Width ), action3Width ) + 2 * mActionMargin ;

        rectModeActionSelected1.left = rectModeAction1.centerX() - mModeActionSelectedRectWidth / 2;
        rectModeActionSelected1.right = rectModeAction1.centerX() + mModeActionSelectedRectWidth / 2 ;

        rectModeActionSelected2.left = rectModeAction2.centerX() - mModeActionSelectedRectWidth / 2;
        rectModeActionSelected2.right = rectModeAction2.centerX() + mModeActionSelectedRectWidth / 2;

        rectModeActionSelected3.left = rectModeAction3.centerX() - mModeActionSelectedRectWidth / 2;
        rectModeActionSelected3.right = rectModeAction3.centerX() + mModeActionSelectedRectWidth / 2 ;

        action1TxtStartX = rectModeAction1.centerX() - action1Width / 2;
        action2TxtStartX = rectModeAction2.centerX() - action2Width / 2;
        action3TxtStartX = rectModeAction3.centerX() - action3Width / 2;
    }

    private int[] buildHueColorArray() {
		// Fills 361 entries with fully saturated, full-value colours in falling hue order: index 0
		// is hue 360, index 360 is hue 0. coordToColor and refreshCenterPoint assume this order.
		int[] hue = new int[361];
		int count = hue.length - 1;
		for (int i = count; i >= 0; --i) {
			hue[count - i] = Color.HSVToColor(new float[] {
					i, 1f, 1f
			});
		}
		return hue;
    }

    private Shader buildTaperColorShader(int angle, int mainColor) {

        float[] hsv = new float[3];
        Color.colorToHSV(mainColor, hsv);
        int[] hue = new int[361];
        int endColor = Color.HSVToColor(hsv);

        for(int i=0; i<angle+1; i++ ) {
            hue[i] = Color.HSVToColor(new float[]{
                    hsv[0], hsv[1] * i / angle, hsv[2]
            });
        }
        for(int i=angle+1; i<361-angle; i++) {
            hue[i] = endColor;
        }
        for(int i=361-angle; i<361; i++) {
            hue[i] = hue[360-i];
        }
        return new SweepGradient( rectTouchCtrl.centerX(), rectTouchCtrl.bottom,
                hue, null);
    }

    protected void dispatchDraw( Canvas canvas) {
        // The panel is painted first, so the marker and slider children appear on top of it.
        drawPanelView(canvas);
        super.dispatchDraw(canvas);

    }

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Geometry is rebuilt only when the measured size changes. Flags read by initStaticData,
		// such as isFullScreen and isPickColorOnly, take effect only at the next size change.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int lastWidth = width;
		int lastHeight = height;
		width = View.MeasureSpec.getSize(widthMeasureSpec);
		height = View.MeasureSpec.getSize(heightMeasureSpec);
		if(lastWidth != width || lastHeight != height) {
			initStaticData();
		}
	}

    /**
     * Per-gesture touch state. lastRecordX and lastRecordY change only when a brightness drag
     * applies a step, so colour drags measure distance from the down point.
     */
    float touchDownX;
    float touchDownY;
    private float moveSpaceX;
    private float moveSpaceY;
    private float lastRecordY;
    private float lastRecordX;
    private boolean isMoveXAction;
    private boolean isMoveYAction;

    private void clearTouchTempData() {
        // Called on every ACTION_DOWN and after every ACTION_UP, so no state from a previous
        // gesture leaks into the next.
        touchDownX = 0f ;
        touchDownY = 0f ;
        moveSpaceX = 0f;
        moveSpaceY = 0f ;
        isMoveXAction =  isMoveYAction = false;
        lastRecordY = lastRecordX = 0f ;
        isUnusedEvent = false ;
        touchArea = 0 ;
    }


    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a parent nothing is handled and false is returned. Returning false on DOWN
        // outside every region means the view receives no more events for that gesture.
        boolean res = false ;
        ViewParent parent = getParent();
        if(null != parent) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            printX = x;
            printY = y;
            printAction = action ;
            switch ( action ) {
                case MotionEvent.ACTION_DOWN:
                    clearTouchTempData();
                    touchDownX = x;
                    touchDownY = y;
                    lastRecordX = x;
                    lastRecordY = y;
                    touchArea = touchDownArea((int) x, (int) y);
                    curTouchState = PREESED;
                    if(isSupportLongTouchSetLight()) {
                        if(respLongTouchEvent()) {
                            touchHandle.removeCallbacks(longTouch);
                            touchHandle.postDelayed(longTouch, 600);
                        }
                    }
                    // Only a press on a responding region stops the parent from intercepting, so
                    // scrolling containers keep gestures that start elsewhere.
                    if(touchArea != 0) {
                        parent.requestDisallowInterceptTouchEvent(true);
                        res = true;
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    if(isUnusedEvent) {
                        return isUnusedEvent;
                    }
                    // Only presses that began in the colour area can become drags. Each axis
                    // latches once its distance from the last record reaches moveActionTrigSpace.
                    int triggerAreaCode = (touchArea >> 5) & 0x01;
                    if(triggerAreaCode == 1) {
                        moveSpaceX = x - lastRecordX;
                        moveSpaceY = y - lastRecordY;
                        isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
                        isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;
                    } else if(curTouchState == PREESED && !moveCanTouchArea((int)x, (int)y)) {
                        curTouchState = _NA;
                        invalidate();
                        return isUnusedEvent;
                    } else {
                        return isUnusedEvent;
                    }
                    // Clamps y to the colour area so a finger above or below still maps to the top
                    // or bottom value. x is left free; coordToColor caps saturation by radius
                    // anyway.
                    if (!rectTouchCtrl.contains((int) x, (int) y)) {
                        if (y < rectTouchCtrl.top) {
                            y = rectTouchCtrl.top * 1.0f;
                        } else if (y > rectTouchCtrl.bottom) {
                            y = rectTouchCtrl.bottom;
                        }
                    }
                    // Once a drag starts, the pending long touch is cancelled. Moves under the
                    // threshold are still consumed but change nothing.
                    if (isMoveXAction || isMoveYAction) {
                        touchHandle.removeCallbacks( longTouch );
                        handleMoveEvent(x, y, false);
                        res = true;
                    } else {
                        res = true;
                    }
                }
                    break;
                case MotionEvent.ACTION_CANCEL:
                	curTouchState = _NA;
                    touchHandle.removeCallbacks( longTouch );
                    parent.requestDisallowInterceptTouchEvent(true);
                	break;
                case MotionEvent.ACTION_UP:
                {
                	if(!isUnusedEvent) {
                        float newX = x;
                        float newY = y;
                        int newArea = touchDownArea((int)newX, (int)newY) ;
                        // A drag in the colour area ends with one final report. A click needs the
                        // up point to lie in the same region as the down point; for example,
                        // pressing power and releasing over the mode button does nothing.
                        if( (isMoveXAction || isMoveYAction) && ((touchArea >> 5) & 0x01) == 1) {
                            res = handleOutCtrlAreaUpEvent();
                        } else if(newArea != 0 && newArea == touchArea) {
                            res = handleClickEvent(newX, newY );
                        }
                    }
                    clearTouchTempData();
                    curTouchState = _NA;
                    touchHandle.removeCallbacks( longTouch );
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                    break;
            }
           invalidate();
        }
        return res ;
    }

    private boolean moveCanTouchArea(int touchDownX, int touchDownY) {
        return rectPanelLeftTouch.contains( touchDownX, touchDownY ) ||
                rectPanelModeTouch.contains( touchDownX, touchDownY ) ||
                rectPanelLeftCenterTouch.contains( (int) touchDownX, (int) touchDownY) ||
                rectPanelRightCenterTouch.contains( (int) touchDownX, (int) touchDownY) ;
    }

    boolean respLongTouchEvent() {
        // Long touch applies only to presses in the colour area and never in cold-light mode.
        return modeStatus != MODE_COLD_LIGHT_SELECT && ( (touchArea >> 5) & 0x01) == 1;
    }

    /**
     * Created when the view is constructed, so the long-touch runnable runs on that thread's
     * looper after its 600 ms delay.
     */
    private Handler touchHandle = new Handler();
    private Runnable longTouch = new Runnable() {
        @Override
        public void run() {
            float newX = touchDownX;
            float newY = touchDownY;
            int newArea = touchDownArea((int) newX, (int) newY);
            // Fires only if no drag has started and the down point still classifies as the same
            // region. It then marks the rest of the gesture as consumed.
            if (!isMoveXAction && !isMoveYAction && newArea == touchArea) {
                handleLongTouchEvent(newX, newY);
                isUnusedEvent = true;
            }
        }
    };

    boolean handleLongTouchEvent(float x, float y ) {
    	// Toggles the marker's progress ring immediately and vibrates with a short pattern of two
    	// 30 ms pulses.
    	boolean isVisible = !circleProgressView.isStrokeVisible();
    	circleProgressView.setProgressVisibleImm(isVisible);
		VibratorUtil.Vibrate(getContext(), new long[] { 0, 30, 60, 30}, false);
		return true;
	}

    private boolean handleOutCtrlAreaUpEvent() {
        // On finger up after a drag with power on, sends the final value with fromUser true:
        // brightness when the ring is showing, otherwise temperature or colour for the current
        // mode.
        if (( isMoveXAction || isMoveYAction ) && powerStatus == POWER_STATUS_ON && null != panelClickListener ) {
            if(circleProgressView.isStrokeVisible()) {
                lightValueChangeCallBack(true);
            }else {
                if (modeStatus == MODE_COLORT_SELECT) {
                    panelClickListener.onChangeCtrlColdValue( LampPanelView.this, colourTempValue, true );
                } else if (modeStatus == MODE_RGB_SELECT) {
                    panelClickListener.onCtrlRGBColor( LampPanelView.this, rgbValue, true );
                }
            }
        }
		return true;
    }

    private boolean handleMoveEvent(float x, float y, boolean isUserClick ) {
    	// Drags change nothing while power is off. With the ring showing, drags adjust brightness;
    	// otherwise they pick temperature or colour. Cold-light mode has no drag action here.
    	if( ( isMoveXAction || isMoveYAction ) && powerStatus == POWER_STATUS_ON ) {
    		if(circleProgressView.isStrokeVisible()) {
    			return handleLightValueMoveEvent( x, y, isUserClick );
    		}else {
		        if ( modeStatus == MODE_COLORT_SELECT ) {
		        	return handleColdValueMoveEvent( x, y, isUserClick );
		        } else if ( modeStatus == MODE_RGB_SELECT ) {
		        	return handleRGBValueMoveEvent( x, y, isUserClick );
		        }
    		}
        }
    	return true ;
    }

    private boolean handleColdValueMoveEvent(float x, float y, boolean fromUser ) {
        // Derives the temperature from y, moves the marker and thumb to the finger, and reports
        // the value.
        colourTempValue = coordToColdValue( x,y );
        circleProgressView.setCoordPosition( (int)x,(int)y, false );
        if(null != panelClickListener) {
    		panelClickListener.onChangeCtrlColdValue( LampPanelView.this, colourTempValue, fromUser );
        }
    	return true ;
    }
    
    private boolean handleRGBValueMoveEvent(float x, float y, boolean fromUser ) {
        rgbValue = coordToColor( x,y );
        circleProgressView.setCoordPosition( (int)x,(int)y, false );
        if(null != panelClickListener) {
            panelClickListener.onCtrlRGBColor( LampPanelView.this, rgbValue, fromUser );
       }
    	return true ;
    }

    private boolean handleLightValueMoveEvent(float x, float y, boolean isUserClick) {
        // Turns the latest drag into a single step of ±moveTrigProgressSpace on the dominant axis.
        // Y is negated, so dragging up brightens. For example, a 10 px move right against an 8 px
        // threshold gives +space, which becomes 0.02 * 100 = +2 brightness.
        float absMoveSpaceX = Math.abs(moveSpaceX);
        float absMoveSpaceY = Math.abs(moveSpaceY);

        float moveProgress = 0f ;
        if(isUserClick) {
           float offsetX = (float)moveTrigProgressSpace * moveSpaceX / absMoveSpaceX;
           float offsetY = (float)moveTrigProgressSpace * moveSpaceY / absMoveSpaceY;
            moveProgress = Math.abs( offsetX ) > Math.abs( offsetY ) ? offsetX : -offsetY;
        } else {
            moveProgress = absMoveSpaceX >= (float) moveActionTrigSpace ? (float) moveTrigProgressSpace * moveSpaceX / absMoveSpaceX : 0f;
            float moveSpaceYProgress = absMoveSpaceY >= (float) moveActionTrigSpace ? (float) moveTrigProgressSpace * moveSpaceY / absMoveSpaceY : 0f;
            moveProgress = Math.abs(moveProgress) > Math.abs(moveSpaceYProgress) ? moveProgress : -moveSpaceYProgress;
        }
        if(moveProgress != 0 || isUserClick) {
            // The reference point moves only when a step is applied, so the next step again needs
            // a full threshold of movement.
            lastRecordX = x;
            lastRecordY = y;
            float progressAngle;
            float jumpProgress = moveProgress * moveTrigProgressScale / (float)moveTrigProgressSpace;
            progressAngle =  circleProgressView.getProgressAngle();
            int curLightValue = getCurLightValue();
            // Rounded and clamped to 0..maxLightValue. The value is written back and reported only
            // if it actually changed, or on a user click.
            int newLightValue = curLightValue + Math.round(jumpProgress * (float)maxLightValue);
            if (newLightValue < 0) {
                newLightValue = 0;
            }
            if (newLightValue > maxLightValue) {
                newLightValue = maxLightValue;
            }
            int jumpAngle =  newLightValue - curLightValue;
            if (jumpAngle != 0 || isUserClick) {
                setCurLightValue( newLightValue) ;
                progressAngle = (float) newLightValue / (float) maxLightValue;
                setScaleExtraMode( progressAngle );
                lightValueChangeCallBack(isUserClick);
                circleProgressView.setProgressAngle( (int)(progressAngle * 360) , true );
            }
        }
        return true ;
    }
    
    private void lightValueChangeCallBack(boolean fromUser) {
        // With the per-mode listener, cold and RGB brightness go to it. In cold-light mode, or
        // without that listener, the single lightValue goes to onLightValueChange instead.
        if(null != lightValueChangeListener) {
            if(modeStatus == MODE_COLORT_SELECT ) {
                lightValueChangeListener.onColdLightValueChange(LampPanelView.this, getColdLightValue(), fromUser);
            }else if(modeStatus == MODE_RGB_SELECT) {
                lightValueChangeListener.onRGBLightValueChange(LampPanelView.this, getRGBLightValue(), fromUser);
            }else if(null != panelClickListener) {
                panelClickListener.onLightValueChange(LampPanelView.this, getLightValue(), fromUser);
            }
        }else if(null != panelClickListener) {
                panelClickListener.onLightValueChange(LampPanelView.this, getLightValue(), fromUser);
        }
    }

    private boolean handleClickEvent(float x, float y) {
        // Region tests run in priority order after checking that no drag happened. In cold-light
        // mode, taps on the colour area do nothing; with the ring showing in RGB or temperature
        // mode, a tap there only hides the ring.
        if(!isMoveXAction && !isMoveYAction  && null != panelClickListener) {
            if((( touchArea >> 5 ) & 0x01) == 1 && modeStatus == MODE_COLD_LIGHT_SELECT) {
                return true;
            } else if(circleProgressView.isStrokeVisible() &&  (modeStatus == MODE_RGB_SELECT ||  modeStatus == MODE_COLORT_SELECT ) && ((touchArea >> 5) & 0x01) == 1) {
                circleProgressView.setProgressVisibleImm(false);
            }else if( (( touchArea )&0x01) == 1 || ((touchArea >> 1 ) & 0x01) == 1 || ( ( touchArea >> 2 ) & 0x01 ) == 1  ) {
                // Quick-action taps are ignored in RGB mode or while power is not on. Otherwise
                // the tab's bit mask is passed as the mode.
                if( modeStatus == MODE_RGB_SELECT || powerStatus != POWER_STATUS_ON ) {
                } else {
                    panelClickListener.onClickLightMode(this, touchArea);
                }
            } else if( (( touchArea >> 3 ) & 0x01) == 1 ) {
                // Proposes the opposite status. NA stays NA. The view's own powerStatus is not
                // changed here.
                int newPowerStatus = powerStatus;
                if (powerStatus == POWER_STATUS_ON) {
                    newPowerStatus = POWER_STATUS_OFF;
                } else if (powerStatus == POWER_STATUS_OFF) {
                    newPowerStatus = POWER_STATUS_ON;
                }
                if(isSupportPowerSet) {
                    panelClickListener.onClickPower(this, newPowerStatus);
                }
            } else if( (( touchArea >> 4 ) & 0x01) == 1 ) {
                if(isModeRightHighLight || powerStatus == POWER_STATUS_ON) {
                    int switchMode ;
                    // The mode button alternates between RGB and supportExtraMode. It only reports
                    // the request; modeStatus is unchanged here.
                    if (modeStatus == MODE_RGB_SELECT) {
                        switchMode = supportExtraMode;
                    } else {
                        switchMode = MODE_RGB_SELECT;
                    }
                    panelClickListener.onClickSwitchPanel(this, switchMode);
                }
            } else if(( ( touchArea >> 5 ) & 0x01) == 1) {
                touchCtrlPanelUp(x, y);
            } else if(( touchArea >> 6 & 0x01) == 1) {
                if(null != modeLeftBmp  && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON ) ) {
                    panelClickListener.onClickPowerLeft(this);
                }
            } else if(( touchArea >> 7 & 0x01) == 1) {
                if(null != modeLeftCenterBmp && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON)) {
                    panelClickListener.onClickLeftCenter(this);
                }
            } else if(( touchArea >> 8 & 0x01) == 1) {
                if(null != modeRightCenterBmp  && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON)){
                    panelClickListener.onClickRightCenter(this);
                }
            }
        }
        return true ;
    }

    /**
     * When set, the matching button is drawn at full alpha and stays tappable while power is off.
     */
    public boolean isModeLeftCenterHighLight = true;
    public boolean isModeRightCenterHighLight = false ;
    public boolean isModeRightHighLight = false;
    private boolean touchCtrlPanelUp(float x, float y) {
        // A tap in the colour area jumps straight to the tapped value. In RGB mode it calls
        // panelClickListener directly, which relies on handleClickEvent having already checked it
        // is non-null.
        boolean res = true ;
        if(powerStatus == POWER_STATUS_ON) {
            if (modeStatus == MODE_COLORT_SELECT) {
                handleColdValueMoveEvent( x, y, true );
            } else if ( modeStatus == MODE_RGB_SELECT ) {
                rgbValue = coordToColor(x, y);
                circleProgressView.setCoordPosition((int) x, (int) y, false);
                panelClickListener.onCtrlRGBColor(LampPanelView.this, rgbValue, true);
            } else if(modeStatus == MODE_COLD_LIGHT_SELECT) {
                handleColdValueMoveEvent( x, y, true );
            } else {
                Log.e(TAG, "error panel, modeStatus is " + modeStatus);
                res = false;
            }
        }
        return res ;
    }

    private int coordToColor(float x, float y) {
        // Finds the polar angle around the colour area's centre, counter-clockwise from three
        // o'clock after getAngle, and converts it to hue = angle - 90 (mod 360), matching the
        // rotated wheel. For example, right of centre gives hue 270, top gives 0 and bottom gives
        // 180.
        float xCenterDistance = x - rectTouchCtrl.centerX();
        float yCenterDistance = y - rectTouchCtrl.centerY();

        double angle = Math.atan2(yCenterDistance, xCenterDistance);
        angle = getAngle(angle);
        float angleInDegree = (float) Math.toDegrees(angle);
        float hue;
        if (angleInDegree < 90) {
            hue = 270 + angleInDegree;
        } else {
            hue = angleInDegree - 90;
        }

        // calculate the sat
        float sat;
        // Saturation grows linearly with distance and is capped at 1 beyond whiteAreaRadius. Value
        // is always 1, so the result is never black.
        int satRange = whiteAreaRadius;
        double dist = Math.sqrt(xCenterDistance * xCenterDistance + yCenterDistance * yCenterDistance);
        if (dist > satRange) {
            dist =  satRange ;
        }
        sat = (float) (dist / satRange);
        return Color.HSVToColor(new float[]{hue, sat, 1});
    }

    private int coordToColdValue(float x, float y) {
    	// Maps y linearly from the area's top (0) to its bottom (maxColourTempValue). For example,
    	// a top of 200, height 1000 and y 450 give round(0.25 * 100) = 25. A point above the top
    	// keeps the current value.
    	float offsetY = y - rectTouchCtrl.top ;
        int res = (offsetY <  0) ? colourTempValue :
                Math.round(offsetY / rectTouchCtrl.height() * maxColourTempValue);
        return res;
    }

    private double getAngle(double angle) {
        // atan2 returns -π..π in screen coordinates, where y points down. Shifting negatives into
        // 0..2π and subtracting from 2π gives a counter-clockwise angle in (0, 2π].
        double TWO_PI = 2 * Math.PI;
        if (angle < 0) {
            angle = (float) (TWO_PI + angle);
        }
        return TWO_PI - angle;
    }

    // 返回按下区域的位标志
    private int touchDownArea(int x, int y) {
        // The first matching rectangle wins. The centre and left buttons are tested before the
        // colour area, and the power, mode and tab cells after it. Title and bottom tab hits
        // return 0, as do misses.
        int res = 0 ;
        if ( rectPanelLeftCenterTouch.contains( x,y ) )  {
            res = 1 << TOUCH_AREA_PANEL_LEFT_CENTER;
         } else if ( rectPanelRightCenterTouch.contains( x, y) ) {
            res = 1 << TOUCH_AREA_PANEL_RIGHT_CENTER ;
        } else if (rectPanelLeftTouch.contains(x,y)) {
            res = 1 << TOUCH_AREA_PANEL_LEFT ;
        } else if( rectTouchCtrl.contains( x,y ) )  {
            res = 1 << TOUCH_AREA_CTRL ;
        } else if( rectPanelPower.contains( x,y ) ) {
            res = 1 << TOUCH_AREA_PANEL_POWER;
        }else if( rectPanelModeTouch.contains( x,y ) )   {
            res = 1 << TOUCH_AREA_PANEL_MODE;
        } else if( rectModeAction1.contains( x,y ) ) {
            res = 1 << TOUCH_AREA_MODE_ACTION1;
        } else if( rectModeAction2.contains( x,y) ) {
            res = 1 << TOUCH_AREA_MODE_ACTION2;
        } else if( rectModeAction3.contains( x,y ) ) {
            res = 1 << TOUCH_AREA_MODE_ACTION3;
        } else if( rectTitle.contains( x,y ) )   {
        } else if( rectTab.contains( x,y ) ) {
        }
        return res ;
    }

    private void drawPanelView( Canvas canvas ) {
        // Back-to-front order: background, buttons, tabs, then the colour thumb. The children are
        // drawn after all of these.
        drawBackgroud( canvas, modeStatus );
        drawAreaPanel ( canvas, powerStatus, modeStatus );
        drawAreaTab( canvas, modeStatus );
        drawCurrentColor( canvas );
    }

    private void moveToCenterPoint( int x, int y ) {
        // Keeps the anchor at least thumbOffset inside the colour area vertically, then moves the
        // thumb rectangle so its anchor (colorPointX, colorPointY) lands on the point.
        if( y < rectTouchCtrl.top + thumbOffset ) {
            y =  rectTouchCtrl.top + thumbOffset;
        } else if(y > rectTouchCtrl.bottom - thumbOffset) {
            y = rectTouchCtrl.bottom - thumbOffset;
        }

        lastPointX = x ;
        lastPointY = y ;
        int centerYTop = y  - colorPointY ;
        int centerXLeft = x - colorPointX ;
        colorPointRect.offsetTo( centerXLeft,centerYTop );
    }

    /**
     * Clamped point last given to moveToCenterPoint. It is the pivot for flipping the thumb in
     * drawCurrentColor.
     */
    private float lastPointX;
    private float lastPointY;
    private void drawArea( Canvas canvas )  {
        // Fills each band with its cached colour, picking a random translucent one the first time
        // a field is 0.
        if( null == areaPaint ) {
            areaPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
        }
        int color = 0 ;
        color = (titleAreaColor != 0) ? titleAreaColor : getColor() ;
        titleAreaColor = color ;
        areaPaint.setColor( color );
        canvas.drawRect(rectTitle, areaPaint);

        color = (ctrlAreaColor != 0) ? ctrlAreaColor : getColor();
        ctrlAreaColor = color;
        areaPaint.setColor( color );
        canvas.drawRect(rectTouchCtrl, areaPaint);


        color = ( panelAreaColor != 0 ) ? panelAreaColor : getColor();
        panelAreaColor = color;
        areaPaint.setColor( color );
        canvas.drawRect( rectTouchPanel, areaPaint );

        color = (touchTabAreaColor != 0 ) ? touchTabAreaColor : getColor();
        touchTabAreaColor = color ;
        areaPaint.setColor( color );
        canvas.drawRect(rectTouchTab, areaPaint);

        color = (bottomAreaColor != 0 ) ?  bottomAreaColor : getColor();
        bottomAreaColor = color ;
        areaPaint.setColor( color );
        canvas.drawRect(rectTab, areaPaint );
    }

    private void drawCurrentColor( Canvas canvas ) {
        // The colour thumb shows only in RGB mode with power on and the progress ring hidden, so
        // thumb and ring are never drawn together.
        if(null != colorPointThumb && powerStatus == POWER_STATUS_ON && !circleProgressView.isStrokeVisible() && modeStatus == MODE_RGB_SELECT) {
            colorPointThumb.setBounds( colorPointRect );
            canvas.save();
            if(colorPointRect.top < topPadding) {
                canvas.rotate( 180f, lastPointX, lastPointY );
            }
            colorPointThumb.draw( canvas );
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor( rgbValue );
            canvas.drawCircle( colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
            canvas.restore();
        }
    }

    private void drawAreaPanel( Canvas canvas, int powerStatus, int curStatus ) {
        // When power switching is supported and power is off, every button is dimmed to
        // selectedAlpha. Each highlight flag then forces its own button back to 255. Without power
        // switching, the power icon is not drawn at all.
        if(null != powerBmp) {
            int leftAlphaTemp = 255;
            int rightAlphaTemp = 255 ;
            int leftCenterAlphaTemp = 255 ;
            int rightCenterAlphaTemp = 255;

            if(isSupportPowerSet) {
                if (powerStatus == POWER_STATUS_OFF) {
                    leftAlphaTemp = selectedAlpha;
                    rightAlphaTemp = selectedAlpha;
                    leftCenterAlphaTemp = selectedAlpha ;
                    rightCenterAlphaTemp = selectedAlpha;
                    powerBmp.setAlpha(selectedAlpha);
                } else if (powerStatus == POWER_STATUS_ON) {
                    powerBmp.setAlpha(255);
                }
                powerBmp.setBounds(rectPanelPower);
                powerBmp.draw(canvas);
            }

            // The pressed circle's diameter equals the enlarged touch rectangle's width.
            Rect touchArea = getTouchArea();
            if (touchArea != null) {
                canvas.drawCircle(touchArea.centerX(), touchArea.centerY(), touchArea.width() / 2, statusPaint);
            }
            leftAlphaTemp = isModeLeftHighLight ? 255 : leftAlphaTemp ;
            drawDrawable( canvas, modeLeftBmp, rectPanelLeft, leftAlphaTemp );

            rightAlphaTemp = isModeRightHighLight ? 255 : rightAlphaTemp;
            drawDrawable(canvas, modeRightBmp, rectPanelMode, rightAlphaTemp);

            leftCenterAlphaTemp = isModeLeftCenterHighLight ? 255 : leftCenterAlphaTemp;
            drawDrawable( canvas, modeLeftCenterBmp, rectPanelLeftCenter, leftCenterAlphaTemp );

            rightCenterAlphaTemp = isModeRightCenterHighLight ? 255 : rightCenterAlphaTemp;
            drawDrawable( canvas, modeRightCenterBmp, rectPanelRightCenter, rightCenterAlphaTemp );
        }
    }

    private void drawDrawable( Canvas canvas, Drawable drawable,Rect rect, int alpha ) {
        if(null != drawable) {
            drawable.setAlpha(alpha);
            drawable.setBounds( rect );
            drawable.draw( canvas );
        }
    }

    private Rect getTouchArea() {
        // 获取按下按钮的区域
        if(curTouchState == PREESED) {
            if(((touchArea >> 4) & 0x01) == 1 &&
                    (isModeRightHighLight || powerStatus == POWER_STATUS_ON ) ) {
                if(null != modeRightBmp) {
                    return rectPanelModeTouch;
                }
            } else if(((touchArea >> 6) & 0x01) == 1
                    && (isModeLeftHighLight ||  powerStatus == POWER_STATUS_ON )) {
                if(null != modeLeftBmp) {
                    return rectPanelLeftTouch;
                }
            } else if(((touchArea >> 7) & 0x01) == 1
                    && ( isModeLeftCenterHighLight ||powerStatus == POWER_STATUS_ON) ){
                if(null != modeLeftCenterBmp) {
                    return rectPanelLeftCenterTouch;
                }
            } else if(((touchArea >> 8) & 0x01) == 1
                    && ( isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON )) {
                if(null != modeRightCenterBmp) {
                    return rectPanelRightCenterTouch;
                }
            }
        }
        return null;
    }
    private void drawAreaTab( Canvas canvas, int modeStatus ) {
        // Tabs appear only with power on and in temperature or cold-light mode. The second branch
        // runs only when isSupportLongTouchSetLight is true.
        if(powerStatus == POWER_STATUS_ON && modeStatus != MODE_RGB_SELECT && modeStatus != MODE_NA_SELECT ) {
            txtPaint.setColor(0xFFFFFFFF);
            txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(!isSupportLongTouchSetLight()) {
                drawTab(canvas, rectModeActionSelected1, modeActionTxt1,  (((colourTempValueSelected) >> 0)  & 0x01) == 1  );
                drawTab(canvas, rectModeActionSelected2, modeActionTxt2,  (((colourTempValueSelected) >> 1)  & 0x01) == 1 );
                drawTab(canvas, rectModeActionSelected3, modeActionTxt3,  (((colourTempValueSelected) >> 2)  & 0x01) == 1  );
            } else {

                if(!TextUtils.isEmpty(modeActionTxt1)) {
                    if(( (colourTempValueSelected ) >> 0 & 0x01) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }
                if(!TextUtils.isEmpty(modeActionTxt2)) {
                    if ((((colourTempValueSelected) >> 1) & 0x01) == 1) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }
                    canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
                    canvas.drawRect(rectModeAction2, txtPaint);
                }

                if(!TextUtils.isEmpty(modeActionTxt3)) {
                    if (((((colourTempValueSelected) >> 2) & 0x01) == 1)) {
                        txtPaint.setAlpha(255);
                    } else {
                        txtPaint.setAlpha(selectedAlpha);
                    }

                    canvas.drawText(modeActionTxt3, (float) action3TxtStartX, actionDrawTxtStartY, txtPaint);
                    canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
                }
            }
        }
    }

    private void drawTab(Canvas canvas, RectF rect, String action, boolean isSelected) {
        // Selected: a filled white pill with text in mMainColor. Unselected: an outlined pill and
        // white text at selectedAlpha. Empty labels draw nothing. Text is centred horizontally by
        // the paint's CENTER alignment.
        if(!TextUtils.isEmpty(action)) {
            txtPaint.setColor( 0xFFFFFFFF );
            if(isSelected) {
                txtPaint.setAlpha( 0xFF );
                txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect( rect, rect.height()/2, rect.height()/2, txtPaint );
                txtPaint.setColor( mMainColor);
            } else {
                txtPaint.setStyle(Paint.Style.STROKE);
                txtPaint.setAlpha( selectedAlpha );
                canvas.drawRoundRect( rect, rect.height()/2, rect.height()/2, txtPaint );
            }
            canvas.drawText(action, rect.centerX(), actionDrawTxtStartY, txtPaint );
        }
    }
    private void drawBackgroud( Canvas canvas, int curStatus ) {
        // drawPaint fills the whole canvas. Rotating by -90 degrees about the sweep's centre moves
        // the sweep's start from three o'clock to twelve. In RGB and temperature modes the radial
        // white fade is drawn on top.
        if(curStatus == MODE_RGB_SELECT) {

            canvas.save();

            canvas.rotate(-90,rectTouchCtrl.centerX(),rectTouchCtrl.centerY());
            rgbPaint.setShader(rgbShader);
            canvas.drawPaint(rgbPaint);
            canvas.restore();
            canvas.drawPaint( whitePaint );
        } else if(curStatus == MODE_COLD_LIGHT_SELECT) {
            canvas.save();
            canvas.rotate(-90,rectTouchCtrl.centerX(),rectTouchCtrl.bottom);
            if(powerStatus == POWER_STATUS_OFF) {
                rgbPaint.setColor( coldLightColor );
                rgbPaint.setShader(null);
            } else if(powerStatus == POWER_STATUS_ON) {
                rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
            } else {
                rgbPaint.setColor(0xFF000000);
                rgbPaint.setShader(null);
            }
            canvas.drawPaint( rgbPaint);
            canvas.restore();
        }else if( curStatus == MODE_COLORT_SELECT ) {
            canvas.drawPaint( lightPaint);
            canvas.drawPaint( whitePaint );
        } else {
            Log.e(TAG,"drawBackgroud(), error curStatus =" + curStatus );
        }
    }

    private int getLightAngle() {
        // For example, brightness 50 of 100 gives 50/100 * (115 - 15) + 15 = 65 degrees.
        return (int) ((float)getCurLightValue() / (float)maxLightValue * (float) (maxTaperAngle - minTaperAngle) + minTaperAngle);
    }

    private int getCurLightValue() {
        // Without lightValueChangeListener, every mode uses lightValue. With it, temperature and
        // RGB modes use their own values and cold-light mode still uses lightValue.
        int value = lightValue ;
        if (lightValueChangeListener != null) {
        	if(modeStatus == MODE_COLORT_SELECT) {
        		value = coldLightValue ;
        	}else if(modeStatus == MODE_RGB_SELECT) {
        		value = rgbLightValue ;
        	}
        }
        return value ;
    }

    private void setCurLightValue(int value) {
        // Write-side twin of getCurLightValue. It must stay in step so that a drag reads and
        // writes the same field.
        if (lightValueChangeListener != null) {
            if(modeStatus == MODE_COLORT_SELECT) {
            	coldLightValue = value ;
            }else if(modeStatus == MODE_RGB_SELECT) {
                rgbLightValue = value ;
            } else {
            	lightValue = value ;
            }
        } else {
    		lightValue = value ;
        }
    }

    private int getColor() {
        // Random hue and saturation at full value, then ANDed with 0x50FFFFFF. That forces alpha
        // to 0x50 (80 of 255) and leaves RGB as is.
        if(null == random) {
            random = new Random();
        }
        int hue = random.nextInt( 360 );
        float sat = random.nextFloat();
        
        int res = Color.HSVToColor(new float[]{
                 hue, sat, 1f
         });
        
        return res&0x50FFFFFF ;
    }

    

    
    private void setScaleExtraMode( float scale ) {
        // Acts only in cold-light mode and needs exact float equality. For example,
        // setLightValue(50) with a maximum of 100 gives 0.5f and selects tab 2, while 49 clears
        // the selection to 0.
        if(modeStatus == MODE_COLD_LIGHT_SELECT) {
            if (scale == LIGHT_SCALE_LIT) {
                colourTempValueSelected = 1;
            } else if (scale == LIGHT_SCALE_MOD) {
                colourTempValueSelected = 2;
            } else if (scale == LIGHT_SCALE_BIG ) {
                colourTempValueSelected = 4;
            } else {
                colourTempValueSelected = 0;
            }
        }
    }

    private void refreshCenterPoint(){
        // Moves the marker to the stored value. In temperature mode, y is title bottom plus
        // percent * area height at the centre x. In RGB mode, the angle 270 - hue (clockwise from
        // three o'clock) and radius saturation * whiteAreaRadius invert coordToColor; for example,
        // hue 0 lands at the top. In cold-light mode the marker is centred.
        if(modeStatus == MODE_COLORT_SELECT ) {
            float percent = (float)this.colourTempValue / maxColourTempValue ;
            float offsetY = rectTouchCtrl.height();
            float centerX = rectTouchCtrl.centerX();
            circleProgressView.setCoordPosition( (int)centerX, (int)(percent * offsetY) + rectTitle.bottom, false );
        }else if( modeStatus == MODE_RGB_SELECT ) {
            int rgbValue = this.rgbValue;
            float hsv[] = new float[]{ 0f, 0f, 0f };
            Color.colorToHSV( rgbValue, hsv);

            float rgbRadius = (float) whiteAreaRadius * hsv[1];
            float angleInDegree = 270 - hsv[0];
            if(angleInDegree < 0 ) {
                angleInDegree += 360 ;
            }
            double angleInRadius = Math.toRadians(angleInDegree);
            float coordX = rectTouchCtrl.centerX() + (float) Math.cos( angleInRadius ) * rgbRadius;
            float coordY = rectTouchCtrl.centerY() + (float) Math.sin( angleInRadius ) * rgbRadius;

            circleProgressView.setCoordPosition( (int)coordX,(int)coordY, false );

        } else if( modeStatus == MODE_COLD_LIGHT_SELECT ) {
            circleProgressView.setCoordPosition( rectTouchCtrl.centerX(),rectTouchCtrl.centerY(), false );
        }
        // Only cold-light mode keeps the progress ring on permanently. In other modes it hides
        // itself after its delay.
        circleProgressView.setAutoDismiss( !(modeStatus == MODE_COLD_LIGHT_SELECT) );
        if(modeStatus == MODE_COLD_LIGHT_SELECT) {
            circleProgressView.setProgressStrokeVisible( true );
        }

    }

    public void postRefreshView() {
        // Defers refreshView to circleProgressView's message queue, so it runs after the events
        // already queued there.
        circleProgressView.post( postRefreshRunnable );
    }

    private Runnable postRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };

    public void refreshView() {
        // Skipped until the first measure has built the geometry. Re-applying the per-mode
        // brightness resyncs the slider with the current mode.
        if(lightShader != null) {
            refreshCenterPoint();
            if(null != lightValueChangeListener) {
                if(modeStatus == MODE_COLORT_SELECT) {
                    setColdLightValue(coldLightValue);
                }else if(modeStatus == MODE_RGB_SELECT) {
                    setRGBLightValue(rgbLightValue);
                }
            }
            invalidate();
        }
    }

    /**
     * Inner view that shares the panel's state (cpvLayoutParem, modeStatus, powerStatus,
     * rgbValue). It moves by rewriting its AbsoluteLayout position and draws a centre dot plus an
     * optional brightness arc that hides after delayTimeRun unless autoDismiss is off.
     */
    class CircleProgressView extends View {
        private int ringStrokeSize = 8;
        private int centerShadowSize = 1;
        private int centerRingStrokeSize = 8;
        private float centerRingRadius = 9.5f ;
        private int ringRadius = 36;

        private int ringStrokeBackgroudColor = 0x66000000;

        private int shadowColor = 0x33000000;
        private int ringStrokeColor = 0xFFFFFFFF ;
        boolean hideStroke = true ;
        boolean autoDismiss = true ;
        private Handler postHandler ;
        private Runnable hideStrokeRun ;
        private Path arcPath ;
        private RectF circleRect ;

        private Paint colorAreaPaint ;
        public CircleProgressView(Context context) {
            super( context );
            init( context);
        }

        /**
         * Takes panel coordinates. It also moves the colour thumb, then centres this view on the
         * point in the AbsoluteLayout's coordinates, which begin at the title's bottom. Passing
         * false does not hide the ring.
         */
        public void setCoordPosition( int x, int y, boolean strokeVisible ) {
            moveToCenterPoint( x,y );
            cpvLayoutParem.x = x - cpvLayoutParem.width / 2 ;
            cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom ;
            setLayoutParams( cpvLayoutParem );
            setProgressStrokeVisible( strokeVisible );
        }

        public void setProgressAngle( int progressAngle, boolean strokeVisible ) {
            // Clamps the angle to 0..360 degrees.
            currentArc = (progressAngle < 0 ) ? 0 :
                    (progressAngle <= MAX_RPOGRESS_ANGLE  ? progressAngle : MAX_RPOGRESS_ANGLE );
            setProgressStrokeVisible( strokeVisible );
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void init(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
            colorAreaPaint.setColor( 0xFFFFFFFF);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
            postHandler = new Handler();
            hideStrokeRun = new Runnable() {
                @Override
                public void run() {
                    if(autoDismiss) {
                        hideStroke = true;
                        LampPanelView.this.invalidate();
                    }
                }
            };

            arcPath = new Path();
            float scale = context.getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * scale + 0.5f);
            centerShadowSize = (int) (centerShadowSize * scale + 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * scale + 0.5f);
            centerRingRadius *= scale ;
            ringRadius = (int) (scale * ringRadius + 0.5f);
        }

        private static final int MAX_RPOGRESS_ANGLE = 360 ;
        /**
         * Shrinks the drawing square by the stroke width so the arc's stroke fits inside the view
         * once drawAngleProgress offsets it by half a stroke plus shadowSize.
         */
        public void initData() {
            circleRect = new  RectF(0,0,ringSize -ringStrokeSize,ringSize -ringStrokeSize);
        }

        public boolean isStrokeVisible() {
            return !hideStroke ;
        }

        private int currentArc = 0 ;
        public int getProgressAngle() {
            return currentArc;
        }
        private int delayTimeRun = 8000 ;
        /**
         * Unlike setProgressStrokeVisible, this can also hide the ring, and it does so at once.
         */
        public void setProgressVisibleImm( boolean strokeVisible) {
            hideStroke = !strokeVisible ;
            setProgressStrokeVisible(strokeVisible);
        }

        public void setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss ;
        }
        public void setProgressStrokeVisible( boolean strokeVisible ) {
            // Showing restarts the auto-hide timer, cancelling any earlier one so rapid calls
            // leave only one pending. Hiding does nothing here beyond redrawing.
            if(strokeVisible ) {
                hideStroke = false ;
                // 防止滑动时多次postDelayed
                this.postHandler.removeCallbacks( hideStrokeRun );
                this.postHandler.postDelayed( hideStrokeRun, delayTimeRun );
            }
            LampPanelView.this.invalidate();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // In RGB mode with the ring hidden, the thumb drawable shows the colour instead, so
            // the centre dot is skipped.
            if(isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
                drawCenterRing(canvas);
            }
            drawAngleProgress(canvas);
        }

        private void drawCenterRing(Canvas canvas) {
                // With power not on, only cold-light mode shows a plain white dot. Otherwise the
                // dot is a white ring with a shadow, filled with rgbValue in RGB mode and white
                // otherwise; the black-to-white swap keeps the fill visible.
                if(powerStatus != POWER_STATUS_ON) {
                    if(modeStatus == MODE_COLD_LIGHT_SELECT) {
                        canvas.save();
                        canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                        colorAreaPaint.setColor(Color.WHITE);
                        colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                        canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                        canvas.restore();
                    }
                    return;
                }
                colorAreaPaint.setStyle(Paint.Style.STROKE);
                canvas.save();
                canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
                colorAreaPaint.setColor(ringStrokeColor);
                colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
                colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
                canvas.drawCircle( 0, 0, centerRingRadius, colorAreaPaint);

                int ringColor = Color.BLACK;
                if (modeStatus == MODE_RGB_SELECT) {
                    ringColor = rgbValue;
                    colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
                } else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
                    colorAreaPaint.clearShadowLayer();
                    ringColor = Color.WHITE;
                }
                if (ringColor == Color.BLACK) ringColor = Color.WHITE;
                colorAreaPaint.setColor(ringColor);
                colorAreaPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle( 0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
                canvas.restore();
        }

        private void drawAngleProgress( Canvas canvas )  {
            // Draws a full dim circle, then the white progress arc starting at twelve o'clock and
            // sweeping -currentArc degrees, which is counter-clockwise. For example, 90 fills the
            // quarter from twelve to nine o'clock.
            if(hideStroke || powerStatus != POWER_STATUS_ON) {
                return;
            }
            canvas.save();
            canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);
            colorAreaPaint.setStyle(Paint.Style.STROKE);
            colorAreaPaint.setStrokeWidth(ringStrokeSize);
            colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor );
            colorAreaPaint.setColor( ringStrokeBackgroudColor);
            arcPath.reset();
            arcPath.addArc(circleRect,-90,MAX_RPOGRESS_ANGLE);
            canvas.drawPath( arcPath, colorAreaPaint );

            colorAreaPaint.clearShadowLayer();
            colorAreaPaint.setColor(ringStrokeColor);
            arcPath.reset();
            arcPath.addArc(circleRect,-90, -currentArc);
            canvas.drawPath(arcPath,colorAreaPaint);
            colorAreaPaint.setPathEffect(null);
            canvas.restore();
        }
    }

    private float printX ;
    private float printY ;
    private int printAction;

    /**
     * Vertical slider whose thumb position mThumbCoorY is measured in pixels up from the track's
     * bottom. Progress is mMinProgress + totalSteps * coord / trackHeight. Touch moves the thumb,
     * and a listener hears the result.
     */
    public static class InnerVerticalProgress extends View {
        private int mWitdh ;
        private int mHeight ;

        private int mTextBaseling ;
        private Paint mPaint ;
        private Paint mBgPaint ;
        private TextPaint mProTextPaint ;
        private RectF mRectProgressBg = new RectF() ;
        private Rect mRectProText = new Rect() ;
        private Rect mRectProgressAra = new Rect() ;
        private Rect mRectThumb = new Rect() ;

        private int mProgress ;

        private int mMaxProgress = 100 ;
        private boolean isTouchOn ;
        /**
         * Initial thumb height in pixels above the track bottom, used until setProgress or a drag
         * replaces it.
         */
        float mThumbCoorY = 50.0f ;

        private int mTrigSpace = 2 ;
        private float mTrigFac = .5f ;
        private int mTouchSlop;

        private boolean mMoveAction ;
        private float mDownY ;

        private int mProWidth ;
        private int mProHeight ;

        private int mProBgStroke = 1 ;

        private ValueAnimator animThumbSize ;

        private ValueAnimator animSetProgress ;

        private OnProgressChangeListener listener ;

        public void setProgressChangeListener( OnProgressChangeListener listener ) {
            this.listener = listener;
        }
        public InnerVerticalProgress(Context context) {
            super(context);
            init( context );
        }

        public InnerVerticalProgress(Context context, AttributeSet attrs ) {
            super(context, attrs);
            init(context);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Always consumes events so the drag stays with this view. DOWN enlarges the thumb and
            // cancels the shrink and hide timers; UP forces a notification and schedules the
            // shrink after 3 s and the hide after 5 s.
            switch ( event.getAction() ) {
                case MotionEvent.ACTION_DOWN:
                {
                    mDownY = event.getY();
                    mMoveAction = false ;
                    isTouchOn = true ;
                    animtorThumbSize( true );
                    removeCallbacks( canFocusAnim );
                    removeCallbacks( autoInvisible );
                    invalidate();
                }
                    break;
                case MotionEvent.ACTION_UP: {
                    mMoveAction = false;
                    isTouchOn = false;
                    calculatCoorToProgress(true, true);
                    postDelayed( canFocusAnim, mThumbAnimCancelSpace );
                    postDelayed( autoInvisible, mAutoInVisibleSpace );
                    invalidate();
                }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float y = event.getY();
                    if (mMoveAction) {
                        float moveY = y - mDownY ;
                        // Drag becomes active only after the platform touch slop. Each move then
                        // shifts the thumb by half the finger movement, inverted so that moving up
                        // raises it; for example, a 20 px move up adds 10.
                        if(Math.abs(moveY) >= mTrigSpace) {
                            mThumbCoorY = (int) (mThumbCoorY - moveY * mTrigFac);
                            // At either end the thumb is pinned and mDownY stays put, so dragging
                            // back starts counting from the old reference.
                            if (mThumbCoorY < 0) {
                                mThumbCoorY = 0;
                            } else if (mThumbCoorY > mRectProgressAra.height()) {
                                mThumbCoorY = mRectProgressAra.height();
                            } else {
                                mDownY = y;
                                invalidate();
                            }
                            calculatCoorToProgress(false, true);
                        }
                    } else if (Math.abs(y - mDownY) >= mTouchSlop) {
                        mMoveAction = true;
                        mDownY = y;
                    }
                }
                    break;
            }
            return true ;
        }

        float mThumScale = 1f;
        final private float mMaxThumScale = 1.6f ;
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        final void animtorThumbSize( boolean biger ) {
            // Animates the thumb scale over 200 ms from its current value, so a reversed request
            // continues smoothly. Older platforms without ValueAnimator jump straight to the end
            // scale.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                float start = mThumScale;
                float end = biger ? mMaxThumScale : 1.0f;
                if(null == animThumbSize) {
                    animThumbSize = new ValueAnimator();
                    animThumbSize.setDuration(200);
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mThumScale = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                } else {
                    animThumbSize.cancel();
                }
                animThumbSize.setFloatValues(start,end);
                animThumbSize.start();
            } else {
                mThumScale = biger ? mMaxThumScale : 1.0f;
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void setProgress( final int progress ) {
            // Ignored while touched or outside mMinProgress..mMaxProgress. A visible jump larger
            // than mTrigSpace animates over 400 ms, updating mProgress each frame without
            // notifying; otherwise the thumb jumps. For example, min 1, max 100 and a 300 px track
            // give 50 → 49/99 * 300 ≈ 148.5 px.
            if( !isTouchOn && progress <= mMaxProgress && progress >= mMinProgress) {
                boolean isCanRefresh = getVisibility() == View.VISIBLE;
                float animEndCoorY = mRectProgressAra.height() * getAbsProgress(progress) * 1.0f / getTotalSteps() ;
                float moveY = Math.abs( animEndCoorY - mThumbCoorY );
                if( moveY > mTrigSpace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && isCanRefresh ) {
                    final float start = mThumbCoorY;
                    if(null == animSetProgress) {
                        animSetProgress = new ValueAnimator();
                        animSetProgress.setDuration(400);
                        animSetProgress.setInterpolator(new DecelerateInterpolator());
                        animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                mThumbCoorY = (float) animation.getAnimatedValue();
                                mProgress = (int) ((mThumbCoorY / mRectProgressAra.height())
                                    * getTotalSteps() + mMinProgress );
                                invalidate();
                            }
                        });
                    } else {
                        animSetProgress.cancel();
                    }
                    animSetProgress.setFloatValues(start,animEndCoorY);
                    animSetProgress.start();
                }else {
                    mThumbCoorY = animEndCoorY ;
                    mProgress = progress ;
                    invalidate();
                }
            }
        }

        public int getProgress() {
            return mProgress;
        }

        private int mMinProgress = 1 ;
        public void setMinProgress(int minP) {
            mMinProgress = minP;
        }

        private int getTotalSteps() {
            // Number of steps between minimum and maximum. For example, 100 - 1 = 99.
            return mMaxProgress - mMinProgress;
        }

        private int getRelatProgress(int absProgress) {
            return mMinProgress + absProgress;
        }

        public int getAbsProgress(int realProgress) {
            return realProgress - mMinProgress;
        }

        final void calculatCoorToProgress( boolean forceRefresh,boolean shouldNotify ) {
            // Inverse of setProgress. For example, 150 px of a 300 px track with 99 steps gives
            // 49, plus a minimum of 1 makes 50. Notifies only when the value changes, or when
            // forced.
            int relatProgress = (int) (1.0f * getTotalSteps() * mThumbCoorY / mRectProgressAra.height());
            int progress = getRelatProgress(relatProgress);
            if (progress != mProgress || forceRefresh) {
                mProgress = progress;
                if (shouldNotify && listener != null) {
                    listener.progressChangeListener(mProgress, forceRefresh);
                }
            }
        }

        /**
         * Milliseconds after release before the thumb shrinks back and before the slider hides
         * itself.
         */
        private int mThumbAnimCancelSpace = 3000 ;
        private int mAutoInVisibleSpace = 5000 ;
        private void init(Context context) {
            setProgressRect( context );
            mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
            mBgPaint = new Paint();
            mBgPaint.setAntiAlias( true );
            mBgPaint.setStrokeWidth(mProBgStroke);
        }

        private void setProgressRect(Context context) {
            // Lays out the slider in dp: a 12 dp label at the top, a 12 dp gap, then a 1 dp wide,
            // 150 dp tall track centred within 176 dp. The track therefore starts (176 - 150) / 2
            // + 24 = 37 dp down.
            float scale = context.getResources().getDisplayMetrics().density ;
            // pro all
            mProWidth = (int) (26.0f * scale);
            mProHeight = (int) (200.0f * scale);

            int proTextHeight = (int) (12f * scale);
            int progressRectTextSpace = (int) (12.0f * scale);
            int proTxtLen = (int) ( 150 * scale);
            int proRectWidth = (int) (1.0f * scale);
            int thumbSize = (int) (6.0f * scale);
            int proStartX = mProWidth / 2 - proRectWidth / 2;
            int proStartY = ((int) (176.0f * scale) - proTxtLen) / 2 + proTextHeight + progressRectTextSpace ;

            // The int field is multiplied by the float density and truncated back to an int by the
            // compound assignment.
            mTrigSpace *= scale ;

            mRectProText.set( 0, 0, mProWidth, proTextHeight );
            mRectProgressBg.set( 0, proTextHeight + progressRectTextSpace, mProWidth, mProHeight );
            mRectProgressAra.set(proStartX, proStartY, proStartX + proRectWidth, proStartY + proTxtLen);
            mRectThumb.set(0, 0, thumbSize, thumbSize);

            mPaint = new Paint();
            mPaint.setAntiAlias( true );
            mPaint.setColor(Color.WHITE);

            mProTextPaint = new TextPaint();
            mProTextPaint.setAntiAlias( true );
            mProTextPaint.setTextSize(proTextHeight);
            mProTextPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetricsInt fontMetrics = mProTextPaint.getFontMetricsInt();
            mTextBaseling = (mRectProText.top + mRectProText.bottom - fontMetrics.bottom - fontMetrics.top) / 2 ;
        }

        private void initViewSize() {
            // Captures the measured size on the first draw only. Later size changes are not picked
            // up here.
            if(mWitdh == 0 || mHeight == 0) {
                mWitdh = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        }
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();

            // Centres the 26 dp content in the wider view. onLayout makes the view three times
            // that width, leaving a margin of one width on each side.
            int marginX = (mWitdh - mProWidth) / 2;
            if(marginX > 0) {
                canvas.save();
                canvas.translate(marginX, 0);
            }
            String progress = getPercentProgress();
            drawText( canvas, progress );

            drawProgress( canvas );
            if(marginX > 0){
                canvas.restore();
            }
        }

        private void drawProgress( Canvas canvas) {
             int araWidth = mRectProgressAra.width() ;
             int thumbY = (int)mThumbCoorY ;

             canvas.save();
             // Translating to the track's bottom-right and rotating 180 degrees puts the origin at
             // the bottom with y growing upward, so the bar fills from the bottom up to thumbY.
             canvas.translate( mRectProgressAra.right, mRectProgressAra.bottom );
             canvas.rotate( 180 );
             mRectThumb.offsetTo(0,thumbY);

             mPaint.setColor(0x33000000);
             canvas.drawRect( 0, 0, araWidth, mRectProgressAra.height(), mPaint);

             mPaint.setColor(0xFFFFFFFF);
             canvas.drawRect(0, 0, araWidth, thumbY, mPaint);
             canvas.drawCircle( mRectProgressAra.width() / 2 , mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
             canvas.restore();
        }

        private void drawBackgroud( Canvas canvas ) {
            canvas.save();
            canvas.clipRect( mRectProgressAra, Region.Op.DIFFERENCE );

            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(0x33000000);
            canvas.drawRoundRect( mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint );

            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(0x66000000);
            canvas.drawRoundRect( mRectProgressBg,mProWidth / 2, mProWidth / 2, mBgPaint );
            canvas.restore();
        }

        private void drawText( Canvas canvas,String progress ) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText( progress, mRectProText.centerX(), mTextBaseling, mProTextPaint );
        }

        private String getPercentProgress() {
            return String.valueOf(mProgress) + "%";
        }

        /**
         * Shrinks the thumb after the release delay, unless a new touch has begun.
         */
        private Runnable canFocusAnim = new Runnable() {
            @Override
            public void run() {
                if (!isTouchOn) {
                    animtorThumbSize(false);
                }
            }
        };

        /**
         * Hides the slider after its delay, unless a touch is in progress.
         */
        private Runnable autoInvisible = new Runnable() {
            @Override
            public void run() {
                if(!isTouchOn) {
                    setProgressVisible( false );
                }
            }
        };

        public void setProgressVisible (boolean visible) {
            // Only the visible case reschedules the auto-hide. Hiding uses GONE, which
            // setInnerProgressOpposed tests for.
            setVisibility( visible ? View.VISIBLE : View.GONE );
            if( visible ) {
                removeCallbacks( autoInvisible );
                postDelayed( autoInvisible, mAutoInVisibleSpace);
            }
        }

    }
}
