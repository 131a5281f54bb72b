/*
 * Drives a thermostat control panel for one device, identified by the integer handle passed in the
 * launching intent. Each refresh fetches the device and reads its thermostat state, then redraws
 * mode highlights, fan animation, temperatures and button states from it. The click handlers edit
 * that state object, send one control command, and redraw right away. After a command succeeds,
 * device-driven refreshes are held off for five seconds. Library callbacks and onResume go through
 * refreshUI, which respects that hold.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity fields hold view references, colors built in initResData and the current device;
 * refreshData rebuilds dev and thermostInfo from handle on each call.
 */
public class ThermostControlActivity extends BaseActivity {

    /**
     * Device handle from the intent extra "handle"; it stays 0 when the extra is absent, and
     * refreshData, initMenu and the menu actions use it to look up the device.
     */
    int handle = 0;
    private SoundUtls soundUtls;
    /**
     * Replaced on every refreshData call, so code that reads it after a refresh sees the latest
     * lookup, which may be null.
     */
    DevInfo dev;

    /**
     * Keys that setViewAnim compares with equals; any other string makes it return without
     * attaching an animation.
     */
    private static final String ANIM_ROTATE = "anim.rotate";
    private static final String ANIM_SCALE = "anim.scale";
    /**
     * Base duration for every animation built by setViewAnim; setDisPlayWind later overrides it on
     * the wind display according to fan speed.
     */
    private static final int ANIM_DUR_NORMAL = 1500;
    /**
     * 风速动画时间，数字越小速度越快，单位毫秒
     */
    private static final int ANIM_DUR_WIND_LOW = 1200; // 慢速
    private static final int ANIM_DUR_WIND_MID = 600; // 中速
    private static final int ANIM_DUR_WIND_HIGHT = 300; // 高速
    private static final int ANIM_DUR_WIND_AUTO = 450; // 自动速

    /**
     * Extras of the launching intent, read once in getExtraData.
     */
    private Bundle Extras;
    private boolean isShowTitle;

    private ImageButton imgbFan, imgbPower, imgbTempAdd, imgbTempCut, imgbWind;
    private Button btnMode;
    private ImageView imgvModeCold, imgvModeWaterHot, imgvModeFanHot, imgvModeHot, imgvDisWind;
    /**
     * Background put on the wind display only while fan speed is 4; other speeds clear it to null.
     */
    private Drawable windAutoModeDrawable;
    /**
     * Stroke size starts as 2 in dp and becomes pixels in initResData; the colors with literals
     * are the disabled, off, selected and normal tints, and btnSelectedColor is the same value as
     * btnOffColor.
     */
    private int bgDrawableStrokeSize = 2, bgDrawableStrokeColor, bgDrawableColor, mainPageColor,
            mainLightColor, strokeFbdColor = 0xffededed, btnFbdColor = 0xff808080,
            btnOffColor = 0xff666666, btnSelectedColor = btnOffColor,
            btnNormalColor = 0xffffffff;
    int btnPressedColor = 0xff777777;
    private TextView txtvCurTemp, txtvCurTempUnit, txtvCurRoomTemp, txtvCurRoomTempUnit;

    /**
     * Null whenever the device is missing, not logged in, offline or has no thermostat info; click
     * handlers check it before they read or change it.
     */
    private KxmThermost thermostInfo;
    /**
     * While false, refreshUI does nothing, so device callbacks cannot redraw over the values a
     * click just set.
     */
    boolean isCanRefreshUI = true;
    private Handler postHandler = new Handler();
    /**
     * Runs five seconds after the last successful command, lifts the hold and redraws from device
     * data.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            isCanRefreshUI = true;
            refreshUI();
        }

    };

    /**
     * Removing the pending runnable first means each new command restarts the five-second window
     * instead of stacking refreshes; for example, clicks at 0 s and 3 s lift the hold at 8 s.
     */
    private void setPostHandlerRun() {
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable, 5000);
        isCanRefreshUI = false;
    }

    /**
     * Reads the extras before refreshData because refreshData looks up the device by handle. It
     * also loads colors before the layout is set, since the background and text selectors are
     * built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        refreshData();
        initResData();// 初始化一些资源文件
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
        setContentView(R.layout.activity_thermost_panel);
        setStatusErrFullScreenEnabled(true);
        // The title shows the device's display name only when the intent allows a title and the
        // device lookup succeeded.
        if (isShowTitle) {
            setTitleVisibility(true);
            if (null != dev) {
                setTitle(dev.getShowNickorName());
            }
        } else {
            setTitleVisibility(false);
        }
    }

    /**
     * ShowTitle defaults to true, so a caller that omits it gets a visible title.
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        handle = Extras.getInt("handle", 0);
        isShowTitle = Extras.getBoolean("ShowTitle", true);
    }

    /**
     * 初始化一些资源文件
     */
    private void initResData() {
        // Colors come from resources once and are reused by every selector built later, so this
        // must run before buildBgSeletorDrawable.
        bgDrawableStrokeColor = getResources().getColor(R.color.airplug_panel_bt_strok);
        bgDrawableColor = getResources().getColor(R.color.airplug_panel_bt);
        mainPageColor = getResources().getColor(R.color.airplug_panel_main_page);
        mainLightColor = getResources().getColor(R.color.airplug_panel_main_light);

        // 按屏幕密度换算描边宽度
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // With density 3.0 the 2 dp stroke becomes Math.round(6.0) = 6 px; with 1.5 it becomes 3
        // px.
        bgDrawableStrokeSize = Math.round(bgDrawableStrokeSize * displayMetrics.density);
        windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, 0, 2);
    }

    /**
     * Looks up each control, gives it state-aware backgrounds, attaches idle animations and routes
     * every click to baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        imgbFan = (ImageButton) findViewById(R.id.imgb_ap_fan);
        imgbPower = (ImageButton) findViewById(R.id.imgb_ap_power);
        imgbTempAdd = (ImageButton) findViewById(R.id.imgb_ap_temp_add);
        imgbTempCut = (ImageButton) findViewById(R.id.imgb_ap_temp_cut);
        imgbWind = (ImageButton) findViewById(R.id.imgb_ap_wind);
        btnMode = (Button) findViewById(R.id.btn_ap_mode);
        // The five image buttons get both the circular selector background and the press tint
        // listener; btnMode gets its selectors separately because it also needs a text color list.
        setImgBtnRes(imgbFan, imgbPower, imgbTempAdd, imgbWind, imgbTempCut);

        btnMode.setTextColor(buildTextSelectorDrawable());
        btnMode.setBackgroundDrawable(buildBgSeletorDrawable());

        imgvModeCold = (ImageView) findViewById(R.id.simgv_mode_2);
        imgvModeWaterHot = (ImageView) findViewById(R.id.simgv_mode_3);
        imgvModeFanHot = (ImageView) findViewById(R.id.simgv_mode_4);
        imgvModeHot = (ImageView) findViewById(R.id.simgv_mode_5);
        imgvDisWind = (ImageView) findViewById(R.id.imgv_screen_wind);

        txtvCurTemp = (TextView) findViewById(R.id.txtv_disp_temp);
        txtvCurTempUnit = (TextView) findViewById(R.id.txtv_disp_temp_unit);
        txtvCurRoomTemp = (TextView) findViewById(R.id.txtv_room_temp);
        txtvCurRoomTempUnit = (TextView) findViewById(R.id.txtv_room_temp_unit);

        // Animations are attached here but cancelled straight away in setViewAnim; they run only
        // when setCurrentMode or setPanelEnable starts them.
        setViewAnim(imgvModeCold, ANIM_ROTATE);
        setViewAnim(imgvModeWaterHot, ANIM_SCALE);
        setViewAnim(imgvModeFanHot, ANIM_ROTATE);
        setViewAnim(imgvModeHot, ANIM_ROTATE);
        setViewAnim(imgvDisWind, ANIM_ROTATE);

        setSubViewOnClickListener(imgvModeCold);
        setSubViewOnClickListener(imgvModeWaterHot);
        setSubViewOnClickListener(imgvModeFanHot);
        setSubViewOnClickListener(imgvModeHot);
        setSubViewOnClickListener(imgbFan);
        setSubViewOnClickListener(imgbPower);
        setSubViewOnClickListener(imgbTempAdd);
        setSubViewOnClickListener(imgbTempCut);
        setSubViewOnClickListener(imgbWind);
        setSubViewOnClickListener(btnMode);

        // Tapping the error status area closes the panel.
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 首页界面图片技控件排版
    private void setImgBtnRes(ImageButton... btns) {
        // Each button gets its own StateListDrawable, because one drawable instance cannot serve
        // as the background of several views.
        for (int i = 0; i < btns.length; i++) {
            btns[i].setBackgroundDrawable(buildBgSeletorDrawable());
            btns[i].setOnTouchListener(pageViewTouchListener);
        }
    }

    /**
     * Builds a circular background whose look follows button state; a StateListDrawable uses the
     * first entry that matches, so the order of addState calls decides priority.
     */
    private Drawable buildBgSeletorDrawable() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable enableDraw = buildButtonBackground(
                0xffffffff, strokeFbdColor);
        // Disabled wins over everything: a white fill with the light disabled stroke.
        stateListDrawable.addState(new int[]
        {
            -android.R.attr.state_enabled
        }, enableDraw);
        // Selected but not pressed, as used by the power button while the panel is off, shows a
        // white fill with the selected stroke.
        Drawable selectedDraw = buildButtonBackground(
                0xffffffff, btnSelectedColor);
        stateListDrawable.addState(new int[]
        {
                android.R.attr.state_selected, -android.R.attr.state_pressed
        }, selectedDraw);
        // Pressed shows the main light color as fill.
        Drawable normalDraw = buildButtonBackground(mainLightColor, bgDrawableStrokeColor);
        stateListDrawable.addState(new int[]
        {
            android.R.attr.state_pressed
        }, normalDraw);
        Drawable bgDraw = buildButtonBackground(bgDrawableColor, bgDrawableStrokeColor);
        // An empty state set matches any state, so it must stay last as the fallback.
        stateListDrawable.addState(new int[]
        {}, bgDraw);
        return stateListDrawable;
    }

    /**
     * Text colors follow the same priority as the background selector: disabled, then selected and
     * not pressed, then pressed, then the default white.
     */
    private ColorStateList buildTextSelectorDrawable() {
        int[] colors = new int[]
        {
                btnFbdColor, btnSelectedColor, btnPressedColor, btnNormalColor
        };
        int[][] states = new int[][]
        {
                new int[]
                {
                    -android.R.attr.state_enabled
                },
                new int[]
                {
                        -android.R.attr.state_pressed, android.R.attr.state_selected
                },
                new int[]
                {
                    android.R.attr.state_pressed
                },
                new int[]
                {}
        };
        return new ColorStateList(states, colors);
    }

    /**
     * Every control background is an oval with the density-scaled stroke, so its width depends on
     * initResData having run.
     */
    private Drawable buildButtonBackground(int bgColor, int strokColor) {
        GradientDrawable redDrawable = new GradientDrawable();
        redDrawable.setShape(GradientDrawable.OVAL);
        redDrawable.setStroke(bgDrawableStrokeSize, strokColor);
        redDrawable.setColor(bgColor);
        return redDrawable;
    }

    /**
     * button 点击事件的回调
     *
     * @param btnView
     */
    @Override
    protected void baseViewOnClickListerCallBack(View btnView) {
        // A missing thermostat state closes the panel before any sound or action, since no handler
        // could work without it.
        super.baseViewOnClickListerCallBack(btnView);
        int curId = btnView.getId();
        if (thermostInfo == null) {
            finish();
            return;
        }
        // The power button always acts and plays a sound chosen by the current on/off state; any
        // other control is ignored while the device is off.
        if (curId == R.id.imgb_ap_power) {
            if (!thermostInfo.onoff) {
                soundUtls.playSound(3);
            } else {
                soundUtls.playSound(2);
            }
        } else if (null != thermostInfo) {
            if (!thermostInfo.onoff) {
                return;
            }
            soundUtls.playSound(1);
        }

        // Dispatches on view id; the temperature buttons pass +1 or -1 to the same handler.
        if (curId == imgvModeCold.getId()) {
            onClickLEDCold();
        } else if (curId == imgvModeWaterHot.getId()) {
            onClickLEDWaterHot();
        } else if (curId == imgvModeFanHot.getId()) {
            onClickLEDFanHot();
        } else if (curId == imgvModeHot.getId()) {
            onClickLEDHot();
        } else if (curId == imgbFan.getId()) {
            onClickSavePower();
        } else if (curId == imgbPower.getId()) {
            onClickPower();
        } else if (curId == imgbTempAdd.getId()) {
            onClickTemper(1);
        } else if (curId == imgbTempCut.getId()) {
            onClickTemper(-1);
        } else if (curId == imgbWind.getId()) {
            onClickWind();
        } else if (curId == btnMode.getId()) {
            onClickMode();
        }
    }

    /**
     * Runs each time the panel becomes visible, so the unit text and the menu, including the
     * upgrade entry and its badge, are rebuilt then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setTempUnit();
        initMenu();
    }

    /**
     * Reapplies the stored sound and vibration switches each time the activity comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
                ConfigUtils.getViabrateEnable());
    }

    /**
     * Redraws from device data unless a command hold is active, then runs the base status check
     * with event 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUI();
        checkStatus(0, handle, dev);
    }

    /**
     * Releases the sound pool and nulls the reference so nothing plays after teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != soundUtls) {
            soundUtls.release();
            soundUtls = null;
        }
    }

    /* 界面刷新事件响应 */
    private void setTempUnit() {
        // Both the target and the room temperature share one unit string.
        String unitString = MyUtils.getTempUintString(this);
        txtvCurRoomTempUnit.setText(unitString);
        txtvCurTempUnit.setText(unitString);
    }

    /**
     * The mode icon now highlighted; null until the first mode is drawn, which refreshUI uses to
     * detect its first successful refresh.
     */
    private View currentModeView;
    /**
     * Tints a pressed image button on down and clears it on up, skipping the power button;
     * returning false lets the normal click still fire.
     */
    private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getId() != R.id.imgb_ap_power) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (view instanceof ImageView) {
                            ((ImageView) view).setColorFilter(btnPressedColor);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (view instanceof ImageView) {
                            ((ImageView) view).clearColorFilter();
                        }
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Requires the hold to be lifted and fresh device data. If refreshData finds no thermostat
     * state, nothing is redrawn; if the device is offline the panel is disabled.
     */
    final void refreshUI() {
        if (isCanRefreshUI) {
            if (refreshData()) {
                if (dev != null && dev.is_online && thermostInfo != null) {
                    // 如果是第一次刷新
                    if (currentModeView == null) {
                        setCurrentMode(thermostInfo.mode);
                    }
                    // On the first refresh setCurrentMode runs here and again inside
                    // refreshController; the second call returns early because the view already
                    // matches.
                    refreshController();
                } else {
                    setPanelEnable(false);
                }
            }
        }
    }

    /**
     * Room temperature is written whether the device is on or off; mode, fan and target
     * temperature are only drawn while it is on.
     */
    private void refreshController() {
        setAttribute();
        if (thermostInfo.onoff) {
            setPanelEnable(true);
            setCurrentMode(thermostInfo.mode);
            setDisPlayWind(thermostInfo.fan_speed);
            setRefreshTemp();
        } else {
            setPanelEnable(false);
        }
    }

    private void setAttribute() {
        if (thermostInfo != null) {
            // Raw room_temp passes through MyUtils.getDisplayTemp, so the shown number follows the
            // unit set in setTempUnit.
            txtvCurRoomTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.room_temp)));
        }
    }

    private void setRefreshTemp() {
        // Brings the unit label back, which setDispOffLineTemp hides while the device is off.
        txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.setting_temp)));
        txtvCurTempUnit.setVisibility(View.VISIBLE);
    }

    /**
     * 设置当前模式的有效性
     *
     * @param mode
     */
    private void setCurrentMode(byte mode) {
        // Maps mode to icon: 1 cold, 2 fan heat, 3 water heat, 4 heat; any other value falls back
        // to the cold icon.
        ImageView curModeView = null;
        switch (mode) {
            case 2:
                curModeView = imgvModeFanHot;
                setControlBtnEnable(imgbWind, true);
                // A fresh rotate animation replaces the wind display's old one on every call,
                // ready for setDisPlayWind to start with the right speed.
                setViewAnim(imgvDisWind, ANIM_ROTATE);
                imgvDisWind.setVisibility(View.VISIBLE);
                break;
            case 4:
                curModeView = imgvModeHot;
                setControlBtnEnable(imgbWind, true);
                setViewAnim(imgvDisWind, ANIM_ROTATE);
                imgvDisWind.setVisibility(View.VISIBLE);
                break;
            case 1:
                curModeView = imgvModeCold;
                setControlBtnEnable(imgbWind, true);
                setViewAnim(imgvDisWind, ANIM_ROTATE);
                imgvDisWind.setVisibility(View.VISIBLE);
                break;
            // Mode 3 disables the wind button and removes the wind display's animation, so
            // setDisPlayWind finds no animation and leaves the hidden display alone.
            case 3:
                curModeView = imgvModeWaterHot;
                setControlBtnEnable(imgbWind, false);
                imgvDisWind.clearAnimation();
                imgvDisWind.setVisibility(View.INVISIBLE);
                break;
            default:
                curModeView = imgvModeCold;
                setControlBtnEnable(imgbWind, true);
                setViewAnim(imgvDisWind, ANIM_ROTATE);
                imgvDisWind.setVisibility(View.VISIBLE);
                break;
        }
        // Wind button and display updates above run even when the mode has not changed; only the
        // icon swap is skipped.
        if (currentModeView != null) {
            if (curModeView == currentModeView) {
                return;
            }
            ((ImageView) currentModeView).clearColorFilter();
            ((ImageView) currentModeView).setAlpha(255);
            currentModeView.setBackgroundDrawable(null);
            if (currentModeView.getAnimation() != null) {
                currentModeView.getAnimation().cancel();
            }
        }
        currentModeView = curModeView;
        // Restarting from reset makes the new icon's looping animation begin from its first frame.
        Animation anim = curModeView.getAnimation();
        if (anim != null) {
            anim.reset();
            anim.start();
        }
        // The active mode is shown by a tint plus a circle background; the inactive icons carry
        // neither.
        curModeView.setColorFilter(mainPageColor);
        curModeView.setBackgroundResource(R.drawable.shape_airplug_panel_circle);
    }

    /**
     * 设置展示风扇的样子
     *
     * @param windPeed : 0,1,2,3,4 --> 停止，低速，中速，高速，自动
     */
    private void setDisPlayWind(byte windPeed) {
        // Only acts when the display has an animation, which setCurrentMode attaches for every
        // mode except 3.
        Animation anim = imgvDisWind.getAnimation();
        if (anim != null) {
            int curDuration = (int)anim.getDuration();
            // The animation starts before its duration is set; for speeds 1 to 4 the new duration
            // replaces the read value, e.g. speed 3 runs one turn every 300 ms.
            anim.start();
            switch (windPeed) {
                case 1:
                    curDuration = ANIM_DUR_WIND_LOW;
                    imgvDisWind.setBackgroundDrawable(null);
                    break;
                case 2:
                    curDuration = ANIM_DUR_WIND_MID;
                    imgvDisWind.setBackgroundDrawable(null);
                    break;
                case 3:
                    curDuration = ANIM_DUR_WIND_HIGHT;
                    imgvDisWind.setBackgroundDrawable(null);
                    break;
                case 4:
                    curDuration = ANIM_DUR_WIND_AUTO;
                    imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
                    break;
                // Speed 0 or any value above 4 stops and resets the rotation and removes the
                // background, leaving the fan still.
                default:
                    imgvDisWind.setBackgroundDrawable(null);
                    anim.cancel();
                    anim.reset();
                    return;
            }
            anim.setDuration(curDuration);
        }
    }

    /**
     * 设置整体面板的有效性
     *
     * @param isEnable
     */
    private void setPanelEnable(boolean isEnable) {
        // Pauses or restarts the highlighted mode icon's animation; before any mode is drawn
        // currentModeView is null and this step is skipped.
        if (currentModeView != null && currentModeView.getAnimation() != null) {
            if (isEnable) {
                currentModeView.getAnimation().reset();
                currentModeView.getAnimation().start();
            } else {
                // 直接取消动画
                currentModeView.getAnimation().cancel();
            }
        }
        // When disabling, speed 0 is passed to stop the fan display and the target temperature is
        // replaced by the power-down text.
        if (!isEnable) {
            setDisPlayWind((byte) 0);
            setDispOffLineTemp();
        }
        setControlBtnEnable(isEnable);
    }

    private void setDispOffLineTemp() {
        // Shown in place of the target temperature while the device is off or offline.
        txtvCurTemp.setText(getString(R.string.v3_board_power_down));
        txtvCurTempUnit.setVisibility(View.GONE);
    }

    /**
     * Image buttons get a tint matching their state; a plain Button only changes enabled state and
     * relies on its selectors for color.
     */
    private void setControlBtnEnable(View curButton, boolean enable) {
        if (curButton instanceof ImageButton) {
            ImageButton curImgButton = (ImageButton) curButton;
            curImgButton.setEnabled(enable);
            if (enable) {
                curImgButton.setColorFilter(btnNormalColor);
            } else {
                curImgButton.setColorFilter(btnFbdColor);
            }
        } else if (curButton instanceof Button) {
            curButton.setEnabled(enable);
        }
    }

    /**
     * 设置控制面板上按钮的有效性
     *
     * @param enable 为false时所有控制按钮无效
     */
    private void setControlBtnEnable(boolean enable) {
        // Enabling reads thermostInfo.energy_cons, so callers may pass true only while
        // thermostInfo is non-null; disabling does not touch it.
        final int endColor = enable ? btnNormalColor : btnOffColor;
        // When enabled, the energy button tint shows whether energy saving is on.
        if (enable) {
            if (thermostInfo.energy_cons) {
                imgbFan.setColorFilter(btnSelectedColor);
            } else {
                imgbFan.clearColorFilter();
            }
        } else {
            imgbFan.setColorFilter(endColor);
        }
        imgbFan.setEnabled(enable);
        imgbTempAdd.setEnabled(enable);
        imgbTempCut.setEnabled(enable);
        imgbWind.setEnabled(enable);
        btnMode.setEnabled(enable);

        // The power button is never disabled here; it becomes selected while the panel is off so
        // its selector background shows the off look.
        imgbPower.setColorFilter(endColor);
        imgbPower.setSelected(!enable);
        imgbTempAdd.setColorFilter(endColor);
        imgbTempCut.setColorFilter(endColor);
        imgbWind.setColorFilter(endColor);
    }

    /**
     * Builds a linear animation that repeats forever, attaches it to the view and cancels it at
     * once, so it only moves when something starts it later.
     */
    private void setViewAnim(View view, String animType) {
        if (null == view || null == animType) {
            return;
        }
        Animation anim = null;
        if (animType.equals(ANIM_ROTATE)) {
            anim = buildRotateAnim();
        } else if (animType.equals(ANIM_SCALE)) {
            anim = buildScaleAnim();
            // REVERSE makes the scale pulse shrink and grow back instead of jumping to full size
            // each cycle.
            anim.setRepeatMode(Animation.REVERSE);
        } else {
            return;
        }
        anim.setFillEnabled(false);
        anim.setDuration(ANIM_DUR_NORMAL);
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);
        // -1表示无限执行
        anim.setRepeatCount(-1);
        view.setAnimation(anim);
        // Cancelling right after attaching keeps the icon still until its mode becomes current.
        anim.cancel();
    }

    /**
     * One full turn around the view's own center.
     */
    private Animation buildRotateAnim() {
        return new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

    }

    /**
     * Shrinks to 80 percent around the center; with REVERSE each 1500 ms cycle alternates shrink
     * and grow.
     */
    private Animation buildScaleAnim() {
        return new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
    }

    /**
     * Fades from full to 20 percent opacity.
     */
    @SuppressWarnings("unused")
    private Animation buildAlphaAnim() {
        return new AlphaAnimation(1f, 0.2f);
    }

    /**
     * Selecting the mode already set sends nothing; otherwise the mode is changed locally, with
     * energy saving forcing target 28, and then sent as one command.
     */
    public void onClickLEDCold() {
        if (dev != null && dev.is_online) {
            if (null != thermostInfo) {
                if (thermostInfo.mode == 1) {
                    return;
                }
                thermostInfo.mode = 1;
                if(thermostInfo.energy_cons){
                    thermostInfo.setting_temp = 28;
                }
                // On success the panel is redrawn from the edited state and the five-second hold
                // starts; on a nonzero return only the error is shown.
                int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            } else {
                CLib.showRSErro(getBaseContext(), dev.last_err);
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Same flow as the cold handler for mode 2; energy saving forces target 16.
     */
    public void onClickLEDFanHot() {
        if (dev != null && dev.is_online) {
            if (null != thermostInfo) {
                if (thermostInfo.mode == 2) {
                    return;
                }
                thermostInfo.mode = 2;
                if(thermostInfo.energy_cons){
                    thermostInfo.setting_temp = 16;
                }
                int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            } else {
                CLib.showRSErro(getBaseContext(), dev.last_err);
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Same flow for mode 3, which also hides the fan display when redrawn; energy saving forces
     * target 16.
     */
    public void onClickLEDWaterHot() {
        if (dev != null && dev.is_online) {
            if (null != thermostInfo) {
                if (thermostInfo.mode == 3) {
                    return;
                }
                thermostInfo.mode = 3;
                if(thermostInfo.energy_cons){
                    thermostInfo.setting_temp = 16;
                }
                int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            } else {
                CLib.showRSErro(getBaseContext(), dev.last_err);
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * Same flow for mode 4; energy saving forces target 16.
     */
    public void onClickLEDHot() {
        if (dev != null && dev.is_online) {
            if (null != thermostInfo) {
                if (thermostInfo.mode == 4) {
                    return;
                }
                thermostInfo.mode = 4;
                if(thermostInfo.energy_cons){
                    thermostInfo.setting_temp = 16;
                }
                int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            } else {
                CLib.showRSErro(getBaseContext(), dev.last_err);
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * 响应点击节能事件
     */
    public void onClickSavePower() {
        if (dev != null && dev.is_online) {
            if (null != thermostInfo) {
                // The toggle is applied locally before sending, and the command carries 1 for on
                // and 0 for off.
                thermostInfo.energy_cons = !thermostInfo.energy_cons;

                int ret = 0;
                // Turning saving on moves the target to 28 in mode 1 and to 16 in any other mode;
                // only the on/off flag is sent, not the temperature.
                if (thermostInfo.energy_cons) {
                    if(thermostInfo.mode == 1 && thermostInfo.setting_temp !=28){
                        thermostInfo.setting_temp = 28;
                    }else if (thermostInfo.mode != 1 && thermostInfo.setting_temp !=16){
                        thermostInfo.setting_temp = 16;
                    }
                    ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 5,(byte) 1);
                } else {
                    ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 5,(byte) 0);
                }
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            } else {
                CLib.showRSErro(getBaseContext(), dev.last_err);
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * 响应点击开关机事件
     */
    public void onClickPower() {
        if (dev != null && dev.is_online) {
            if (thermostInfo == null) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
            // On/off is flipped locally first so refreshController draws the new state as soon as
            // the command succeeds.
            thermostInfo.onoff = !thermostInfo.onoff;
            int ret = 0;
            if (thermostInfo.onoff) {
                ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 1,(byte) 1);
            } else {
                ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 1,(byte) 0);
            }
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                refreshController();
                setPostHandlerRun();
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /**
     * value is +1 or -1. The target is changed locally and checked against the range 5 to 35, and
     * only a target inside it is sent.
     */
    public void onClickTemper(int value) {
        if (dev != null && dev.is_online) {
            int ret = 0;
            if (null == thermostInfo) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
            thermostInfo.setting_temp += value;
            // Outside the range the target is clamped back and nothing is sent; e.g. target 35
            // plus 1 gives 36, shows the highest warning and returns to 35.
            if(thermostInfo.setting_temp > 35){
                AlertToast.showAlertCenter(this,getString(R.string.v3_board_temp_highest));
                thermostInfo.setting_temp = 35;
            }else if(thermostInfo.setting_temp < 5){
                AlertToast.showAlertCenter(this,getString(R.string.v3_board_temp_lowest));
                thermostInfo.setting_temp = 5;
            }else{
                // A manual temperature change turns energy saving off locally; no separate energy
                // command is sent.
                if(thermostInfo.energy_cons){
                    thermostInfo.energy_cons = !thermostInfo.energy_cons;
                }
                ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 3,thermostInfo.setting_temp);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                } else {
                    refreshController();
                    setPostHandlerRun();
                }
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    public void onClickWind() {
        if (dev != null && dev.is_online) {
            if (null == thermostInfo) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
            // Cycles fan speed 1, 2, 3, 4, then back to 1; a speed of 0 steps to 1.
            if(thermostInfo.fan_speed == 4){
                thermostInfo.fan_speed = 1;
            }else{
                thermostInfo.fan_speed+=1;
            }
            int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 4,thermostInfo.fan_speed);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                refreshController();
                setPostHandlerRun();
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    public void onClickMode() {
        if (dev != null && dev.is_online) {
            if (null == thermostInfo) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
            // Cycles mode 4, 1, 3, 2, then 4 again; other values are incremented, so 0 becomes 1.
            if(thermostInfo.mode == 4){
                thermostInfo.mode = 1;
            }else if(thermostInfo.mode == 1){
                thermostInfo.mode = 3;
            }else if(thermostInfo.mode == 3){
                thermostInfo.mode = 2;
            }else if(thermostInfo.mode == 2){
                thermostInfo.mode = 4;
            }else{
                thermostInfo.mode += 1;
            }
            // With energy saving on, the new mode sets the target to 28 for mode 1 and 16 for the
            // others, matching the single-mode handlers.
            if(thermostInfo.energy_cons == true && thermostInfo.mode == 1){
                thermostInfo.setting_temp = 28;
            }else if(thermostInfo.energy_cons == true && thermostInfo.mode != 1){
                thermostInfo.setting_temp = 16;
            }
            int ret = CLib.ClKxmTherCtrl(dev.handle,(byte) 2,thermostInfo.mode);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                refreshController();
                setPostHandlerRun();
            }
        } else {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
        }
    }

    /* CallbackHandler里面处理的事件处理代码 */
    final boolean refreshData() {
        // Clearing first means a failed lookup leaves thermostInfo null rather than holding the
        // previous device's state.
        thermostInfo = null;
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Thermostat state is read only when the device is found, logged in and online and its
        // info block is present.
        if (dev != null && dev.is_login && dev.is_online) {
            if (dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
                thermostInfo = ((com.ixnezo.clib.KxmThermost)(dev.com_udp_info.device_info));
            }
        }
        // The result tells refreshUI whether any thermostat state is available.
        return thermostInfo != null;
    }

    /**
     * The menu always holds settings, reboot and about; the upgrade entry is inserted before about
     * only when the device reports an upgrade ready.
     */
    private void initMenu() {
        List<MoreMenuData> menuItemName = new ArrayList<MoreMenuData>();
        menuItemName.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
                getString(R.string.system_settings)));
        menuItemName.add(new MoreMenuData(R.drawable.more_menu_reboot,
                getString(R.string.sys_dev_reroot)));
        DevInfo nowDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (nowDev != null && nowDev.isUpgradeRead()) {
            menuItemName.add(new MoreMenuData(R.drawable.more_menu_upgrade,
                    getString(R.string.more_menu_upgrade)));
            // The title-bar badge appears only while the device serial is not yet in the checked
            // list kept by DevUpgradeRunCheck.
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(nowDev.sn)) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);// 如果版本比较新，显示更多处的小红点
            }
        }
        menuItemName.add(new MoreMenuData(R.drawable.air_plug_menu_about,
                getString(R.string.sys_settings_about)));

        CLib.UserLookup(handle);
        // Items are matched by their displayed string, so the titles used when building and
        // matching must stay the same.
        setMoreMenu(true, menuItemName, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                // Refreshes dev first so the reboot and upgrade checks use current device state
                // rather than the state from when the menu was built.
                refreshData();
                if (item.equals(getString(R.string.sys_settings_about))) {
                    Intent aboutIntent = new Intent();
                    aboutIntent.putExtra("handle", handle);
                    aboutIntent.putExtra("is_v3_list", true);
                    aboutIntent.setClass(ThermostControlActivity.this, AppAboutActivity.class);
                    ThermostControlActivity.this.startActivity(aboutIntent);
                } else if (item.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(ThermostControlActivity.this, handle, 2);
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    if (dev != null && dev.is_online) {
                        showRebootDialog(dev);
                    } else {
                        AlertToast.showAlert(ThermostControlActivity.this,
                                getString(R.string.sys_dev_offline));
                    }
                } else if (item.equals(getString(R.string.more_menu_upgrade))) {
                    // The download reports to the upgrade handler of the list activity that
                    // matches the user type, and this panel closes once the download starts.
                    if (dev != null && dev.isUpgradeRead()) {
                        if (isPhoneUser) {
                            dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        dev.upInfo.download();
                        finish();// 返回并下载升级包
                    }
                }
            }
        });

    }

    /**
     * Opens the reboot dialog for the given device, showing its serial formatted by MyUtils.
     */
    final void showRebootDialog(DevInfo dev) {
        CustomSlidDialog dlg = CustomSlidDialog
                .msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
        dlg.show();
    }

    /**
     * The base class handles each event first. Here events 1, 2, 3, 4 and 11 trigger a redraw,
     * which the command hold may suppress, plus a status check.
     */
    @Override
    protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format(
                "Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Activity.e("kxm Recv Handle message, event=" + event + ", obj_handle=" + obj_handle
                + ", callback_handle=" + callback_handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshUI();
                checkStatus(event, obj_handle, dev);
                break;
            // Shows a generic failure, then lifts the hold and redraws, so the panel goes back to
            // device data even inside the five-second window.
            case 1298:
                /* 刷新当前Acitvity */
                AlertToast.showAlert(this, getString(R.string.common_fail));
                isCanRefreshUI = true;
                refreshUI();
                break;
            default:
                break;
        }
    }
}
