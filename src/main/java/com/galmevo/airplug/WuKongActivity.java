/*
 * Shows a temperature control panel for one device, or for a group of device handles, and turns
 * taps on its grid into control calls. getExtraData reads the handle, and initOrRefreshDevData
 * looks up the DevInfo and its AirPlug state. refreshUI then pushes that state into the panel
 * texts, the temperature wheel, the mode icons and the grid. gridItemClick sends each tap to a
 * handler that writes the new value into aplug, sends the matching control call and refreshes part
 * of the screen. CallbackHandler reloads and redraws on info events. Learned custom keys take the
 * timer cell and any cells after the fixed ones.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.StripDialog;
import com.galmevo.common.tcm.TempCtrlPanelActivity;

import java.util.ArrayList;

public class WuKongActivity extends TempCtrlPanelActivity {
    /**
     * Action codes and extra names in the Bundle that showWukongLearnActivity sends to
     * WuKongLearnActivity; LEARN is used for keys that need a code learned, SNAPSHOT for snapshot
     * keys.
     */
    public static final int SF_ACTION_KEY_LEARN = 0x0101;
    public static final int SF_ACTION_KEY_SNAPSHOT = 0x0201;
    public static final String SF_ACTION_KEY = "wukong.learn.action.key";
    public static final String SF_ACTION_NEED_LEARN_CODE = "wukong.learn.code";
    public static final String SF_KEY_ID = "wukong.learn.key.id";

    private static final boolean SF_NOTSUPPORT_BUSINESS = true;
    private static final boolean SF_ALWAYS_SUPPORT_ADJUST_TEMP = true; // 是否总是允许调节温度
    /**
     * Replaced from dev.airPlug on each successful refresh; handlers write new values into its
     * fields before sending the control call, so the UI shows the change before the device reports
     * back.
     */
    AirPlug aplug;
    private DevInfo dev;
    /**
     * Device handle from the intent extras; getExtraData reports failure when it is 0.
     */
    protected int handle;
    protected boolean showTitle;
    /**
     * Lets gotoWukongMatchPage open the match page only once between resumes; onResume clears it.
     */
    protected boolean isEventToMatchPage;
    /**
     * Custom keys copied from aplug.keys on refresh; keys[0] belongs to the timer cell and
     * keys[1..] to the cells from GRID_POSITION_MAX on.
     */
    private AirPlugNoScreenKeyInfo[] keys;
    protected BaseAdapter mMyGridViewAdapter;

    private int stripDialogItemColor;
    private int stripDialogItemRedColor;
    private int stripDialogItemGrey;

    /**
     * Two colors per panel state, picked by row through the COLOR_IDX_ constants; handed to the
     * base panel in onViewCreated and chosen per mode by getModeColorsIdx.
     */
    private int[][] mColors = { { 0xffa6ff94, 0xff38c1ff }, // off_animColorsIdx
            { 0xff3243d2, 0xff53bdf1 }, // cold_animColorsIdx
            { 0xffff5c23, 0xffffd1d1 }, // hot_animColorsIdx
            { 0xffedd99c, 0xff50d5d1 }, // hum_animColorsIdx
            { 0xffa5fe7f, 0xff5fe471 }, // auto_animColorsIdx
            { 0xffa6cff9, 0xff3498ff } };// wind_animColorsIdx

    // 颜色动画索引
    private final int COLOR_IDX_OFF = 0x00;
    private final int COLOR_IDX_COLD = 0x01;
    private final int COLOR_IDX_HOT = 0x02;
    private final int COLOR_IDX_HUM = 0x03;
    private final int COLOR_IDX_AUTO = 0x04;
    private final int COLOR_IDX_WIND = 0x05;

    protected int mWheelUnabledColor = 0xff808080;

    // 网格不可点击时颜色
    protected int mGridItemUnabledColor = 0xffe5e5e5;

    /**
     * Slots in mDispPanelModes; PANEL_MODE_LENGTH sizes the array built by getModeChild.
     */
    protected final int PANEL_MODE_LENGTH = 3;
    protected final int PANEL_MODE_CHILD_LOCAK = 0;
    protected final int PANEL_MODE_FAN = 1;
    protected final int PANEL_MODE_SPEED = 2;

    /**
     * Image levels of the speed level-list drawable; getModeSpeedLevel maps aplug.wind onto them.
     */
    protected final int LEVEL_SPEED_AUTO = 0;
    protected final int LEVEL_SPEED_LOW = 1;
    protected final int LEVEL_SPEED_MIDD = 2;
    protected final int LEVEL_SPEED_HIGHT = 3;

    /**
     * Image levels of the child-lock level-list drawable, picked in refreshExtraMode.
     */
    protected final int LEVEL_CHILD_LOCAK_ALL = 0;
    protected final int LEVEL_CHILD_LOCAK_EXC_POWER = 1;

    // 网格位置描述
    protected final int GRID_POSITION_TIMER_ONOFF = 0x00;
    protected final int GRID_POSITION_POWER = 0x01;
    protected final int GRID_POSITION_FAN = 0x02;
    protected final int GRID_POSITION_TIMER = 0x03;
    protected final int GRID_POSITION_MODE = 0x04;
    protected final int GRID_POSITION_SPEED = 0x05;
    /**
     * Number of fixed cells; any grid position at or past it is a custom key cell or the trailing
     * add cell.
     */
    protected final int GRID_POSITION_MAX = 0x06;

    /**
     * Backing list for MyGridViewAdapter; filled by buildGridAdapter and rebuilt by
     * refreshCustomKey when custom keys are supported.
     */
    protected ArrayList<GridItemData> mGridItemList = new ArrayList<GridItemData>();

    @Override
    protected boolean getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        showTitle = bundle.getBoolean("ShowTitle", true);
        handle = bundle.getInt("handle");
        stripDialogItemColor = this.getResources().getColor(R.color.strip_text);
        stripDialogItemRedColor = this.getResources().getColor(R.color.red);
        stripDialogItemGrey = this.getResources().getColor(R.color.grey);
        initHeight();
        return handle != 0;
    }

    /**
     * With the title shown the activity takes the full container height; without it, the tab bar
     * height is subtracted.
     */
    private void initHeight() {
        SystemInfo s = SystemInfo.getInstance();
        int containerHeight = s.getContainerHeight();
        if (showTitle) {
            mActivityHeight = containerHeight;
        } else {
            mActivityHeight = containerHeight - s.tabBarHeight;
        }
    }

    protected void redefineUIParam() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        setGridViewScrollEnable(true);
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(showTitle);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        setStatusErrFullScreenEnabled(true);
        setPanelAnimColors(mColors);
        setErrStausClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 支持湿度
        if (isNeedShowHumidity()) {
            // Chosen when aplug reports humidity at or below 0, or is still null; refreshAttr
            // turns the single layout off again once a positive humidity arrives.
            setDispOnlyOneTopLayout(true);
        }
        // Sound pool is created here and released in onDestroy; gridItemClick plays from it on
        // every handled tap.
        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    protected SoundUtls soundUtls;

    @Override
    protected void onResume() {
        super.onResume();
        // 调用这个函数更新错误提示板用户tag
        checkStatus(0, handle, dev);
        // Clearing the flag lets a later unmatched power command open the match page again.
        isEventToMatchPage = false;
    }

    protected void onDestroy() {
        super.onDestroy();

        if (soundUtls != null)
            soundUtls.release();
    }

    // 支持湿度
    protected boolean isNeedShowHumidity() {
        // Null-safe, since it can run before initOrRefreshDevData has found the device.
        return aplug != null && aplug.temp_humidity <= 0;
    }

    @Override
    protected boolean initOrRefreshDevData() {
        Log.Activity.d("UI refresh:Refresh page dev data");

        DevInfo tmp_dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (tmp_dev != null) {
            dev = tmp_dev;
            aplug = dev.airPlug;
            if (aplug != null) {
                keys = aplug.keys;
                aplug.setGroupHandle(this.mGroupHandles);
            }
        }
        return aplug != null;
    }

    private boolean checkWukongType() {
        return this.dev != null;
    }

    @Override
    protected void initWheelParam(HorizontalWheelView wheel) {
        String[] tempLabels = new String[15];
        String temp_unit = MyUtils.getTempUintString(WuKongActivity.this);
        for (int i = 0; i < tempLabels.length; i++) {
            tempLabels[i] = MyUtils.getDisplayTemp(WuKongActivity.this, i + 16) + temp_unit;
        }
        wheel.setMaxValue(tempLabels.length - 1);
        // getTmcTemp keeps the value within 16..30, so the start index stays within 0..14.
        wheel.setValue(getTmcTemp() - 16);
        wheel.setWrapSelectorWheel(false);
        wheel.setDisplayedValues(tempLabels);
        wheel.setUnableTextColor(mWheelUnabledColor);
        wheel.setNormalTextColor(mDispPanelBackgroudColor);
        wheel.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(HorizontalWheelView wheel_view, int value) {
                onTempValueChanged(value + 16, true);
            }
        });

        wheel.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener() {

            @Override
            public void onValueChange(HorizontalWheelView wheel_view, int oldValue, int newValue) {
                onTempValueChanged(newValue + 16, false);
            }

        });
    }

    @Override
    protected boolean isNeedShowWheel() {
        return true;
    }

    // 获取网格Adapter
    protected BaseAdapter buildGridAdapter() {
        mMyGridViewAdapter = new MyGridViewAdapter();

        for (int i = 0; i < GRID_POSITION_MAX; i++) {
            GridItemData item = buildGridData(i);
            mGridItemList.add(item);
        }

        return mMyGridViewAdapter;
    }

    @Override
    protected int sendShortCutPowerCommd(boolean onoff, boolean is_need_control, int times) {
        int ret = 0;
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = CLib.ClCommUdpShortcutPower(handle, onoff, is_need_control, times);
            if (ret == 6) {
                AlertToast.showAlert(this, getString(R.string.airplug_ir_match_sy));
            } else if (ret == 7) {
                gotoWukongMatchPage();
            }
        } else {
            for (int hd : mGroupHandles) {
                CLib.ClCommUdpShortcutPower(hd, onoff, is_need_control, times);
            }
        }
        return ret;
    }

    // 构建网格数据
    protected GridItemData buildGridData(int index) {
        return new MyGridViewData(index);
    }

    // 初始化模式显示
    protected DispPanelMode[] getModeChild() {
        mDispPanelModes = new DispPanelMode[PANEL_MODE_LENGTH];
        {
            // 童锁
            ImageViewMode mode = buildImageViewMode();
            mode.setImageResource(R.drawable.level_list_wukong_mode_childclock);
            // 关闭所有按钮
            mode.setImageLevel(LEVEL_CHILD_LOCAK_ALL);
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK] = mode;
        }

        {
            // 风量
            ImageViewMode mode = buildImageViewMode();
            mode.setImageResource(R.drawable.tcm_mode_fan_ic);
            mDispPanelModes[PANEL_MODE_FAN] = mode;
        }

        {
            // 风速
            ImageViewMode mode = buildImageViewMode();
            mode.setImageResource(R.drawable.level_list_wukong_mode_speed);
            // 自动调风
            mode.setImageLevel(LEVEL_SPEED_AUTO);
            mDispPanelModes[PANEL_MODE_SPEED] = mode;
        }
        return mDispPanelModes;
    }

    // 点击电源
    private void onClickPower() {
        aplug.onoff = !aplug.onoff;
        aplug.SaAirCtrlPower(getBaseContext(), aplug.onoff);

        // 如果支持公共快捷键，则把本地定时时间清空
        if (aplug.is_support_public_shortcuts_onoff) {
            clearCutDownTime(aplug.shortcuts_onoff);
        }
        refreshUI();
        this.userClickSendCmdEvent();
    }

    // 计时开关
    private void onClickTimerOnOff() {
        if (!aplug.is_support_public_shortcuts_onoff || aplug.shortcuts_onoff == null) {
            AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
            return;
        }

        else {
            clickTime(!aplug.onoff, aplug.shortcuts_onoff);
        }
    }

    // 定时列表
    private void onClickTimer() {
        Intent it = new Intent(this, SmartSocketTimerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);

        it.putExtras(bundle);
        startActivity(it);
    }

    // 风向控制
    private void onClickWindTo() {
        int direction = aplug.wind_direct == 0 ? 1 : 0;
        aplug.wind_direct = direction;
        aplug.SaAirCtrlWindDirect(getBaseContext(), (byte) direction);
        refreshExtraMode();
        this.userClickSendCmdEvent();
    }

    // 模式
    private void onClickMode() {
        int cur_mode = aplug.mode;
        int new_mode = cur_mode == 4 ? 0 : cur_mode + 1;
        aplug.mode = new_mode;
        aplug.SaAirCtrlMode(getBaseContext(), (byte) new_mode);
        refreshCurMode(aplug.onoff, (byte) aplug.mode);
        showCenterText(getModeString(aplug.mode), true);
        this.userClickSendCmdEvent();
    }

    // 风速
    private void onClickSpeed() {
        int new_speed = aplug.wind - 1;
        if (new_speed < 0 || new_speed > 3) {
            new_speed = 3;
        }
        aplug.wind = (byte) new_speed;
        aplug.SaAirCtrlWind(getBaseContext(), (byte) aplug.wind);
        refreshExtraMode();
        this.userClickSendCmdEvent();
    }

    public void onTempValueChanged(int new_val, boolean is_finish) {
        onWheelValueChange(new_val, is_finish);
    }

    /**
     * Stores and sends the new set temperature and always returns true. The big temperature text
     * is updated only while powered on; when off it keeps the power-down text.
     */
    protected boolean sendWheelChangeValue(int value) {
        aplug.temp = value;
        aplug.SaAirCtrlTemp(getBaseContext(), (byte) value);
        this.userClickSendCmdEvent();
        if (aplug.onoff) {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        }
        return true;
    }

    /**
     * Needs a loaded aplug, the icons from getModeChild and the adapter from buildGridAdapter.
     * refreshCurMode runs after refreshCurTemp, so when powered on its wheel enable state wins.
     */
    protected void refreshUI() {
        // 检查悟空类型
        this.checkWukongType();

        // 刷新属性
        this.refreshAttr(aplug.temp_humidity, (byte) aplug.room_temp);

        // 刷新当前温度
        this.refreshCurTemp(aplug.onoff);

        // 刷新模式
        this.refreshCurMode(aplug.onoff, (byte) aplug.mode);

        // 刷新定时
        this.refreshTimer(aplug.onoff, aplug.shortcuts_onoff);

        // 刷新童锁、风向、风速
        this.refreshExtraMode();

        // 刷新自定义键
        this.refreshCustomKey();

        // MyGridViewData reads aplug at draw time, so this redraw alone updates the fixed cells.
        mMyGridViewAdapter.notifyDataSetChanged();
    }

    // 刷新属性
    protected void refreshAttr(byte humidity, byte roomTemp) {
        if (humidity > 0) {
            setDispOnlyOneTopLayout(false);

            if (humidity > 100)
                humidity = 100;
            setDispContentTxt("" + humidity + "%", 1);
        }

        if (roomTemp < -100 || roomTemp > 100)
            roomTemp = 20;
        setDispContentTxt(MyUtils.getDisplayTemp(this, roomTemp) + MyUtils.getTempUintString(this), 2);
    }

    // 刷新当前温度
    protected void refreshCurTemp(boolean onoff) {
        if (onoff) {
            setDispContentTxt("" + MyUtils.getDisplayTemp(this, getTmcTemp()), 5);
        } else {
            setDispContentTxt(getString(R.string.v3_board_power_down), 5);
        }

        setDispContentTxt(MyUtils.getTempUintString(this), 6);
        setDispCenterTxtOnly(onoff);
        mWheelView.scrollChangeValue(getTmcTemp() - 16);
        mWheelView.setEnabled(onoff);
    }

    // 刷新定时
    protected void refreshTimer(boolean onoff, ShortcutPower timer) {
        // 显示到倒计时信息上
        this.refreshShortCutTimer(onoff, timer);
    }

    // 刷新当前模式
    protected void refreshCurMode(boolean onoff, byte mode) {
        if (onoff) {
            setDispContentTxt(getModeString(mode), 7);
            startPanelTransAnim(getModeColorsIdx(mode));
            mWheelView.setEnabled(enableAdjustTempMode(mode));
        } else {
            startPanelTransAnim(COLOR_IDX_OFF);
            this.restoreCenterText();
        }
        setCenterText(getModeString(mode));
        startPanelRotateAnim(onoff);
        setAnimShown(onoff);
    }

    // 是否允许当前模式修改温度
    protected boolean enableAdjustTempMode(byte mode) {
        return true;
    }

    /**
     * A child-lock value other than 0 or 1 shows the except-power level. Each icon is active only
     * while powered on; child lock also needs a nonzero value, and the fan icon needs wind
     * direction 0.
     */
    private void refreshExtraMode() {
        if (aplug.child_lock_value != 0 && aplug.child_lock_value != 1) {
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(LEVEL_CHILD_LOCAK_EXC_POWER);
        } else {
            mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setImageLevel(LEVEL_CHILD_LOCAK_ALL);
        }

        mDispPanelModes[PANEL_MODE_SPEED].setImageLevel(getModeSpeedLevel(aplug.wind));

        mDispPanelModes[PANEL_MODE_CHILD_LOCAK].setPanelModeEnable(aplug.child_lock_value != 0 && aplug.onoff);
        mDispPanelModes[PANEL_MODE_FAN].setPanelModeEnable(aplug.wind_direct == 0 && aplug.onoff);
        mDispPanelModes[PANEL_MODE_SPEED].setPanelModeEnable(aplug.onoff);
    }

    // 刷新自定义键
    private void refreshCustomKey() {
        if (!aplug.is_support_learn_snapshort) {
            return;
        }

        if (mMyGridViewAdapter == null) {
            return;
        }

        mGridItemList.clear();

        // One cell more than the keys beyond keys[0]; for example 3 keys give 9 cells. Cells 6 and
        // 7 show keys[1] and keys[2], and cell 8 has no key, so it shows the add icon.
        int length = keys != null ? keys.length + GRID_POSITION_MAX // 固定按键
                // + 自定义键
                : GRID_POSITION_MAX;

        for (int i = 0; i < length; i++) {
            mGridItemList.add(new MyGridViewData(i));
        }

        mMyGridViewAdapter.notifyDataSetChanged();
    }

    // 获取速度等级
    protected int getModeSpeedLevel(int wind) {
        int level = 0;
        switch (wind) {
            case 1: {
                level = LEVEL_SPEED_HIGHT;
            }

                break;
            case 2: {
                level = LEVEL_SPEED_MIDD;
            }

                break;
            case 3: {
                level = LEVEL_SPEED_LOW;
            }

                break;
            default:
                break;
        }

        return level;
    }

    // 根据模式获取颜色动画
    protected int getModeColorsIdx(int mode) {
        int idx = COLOR_IDX_AUTO;
        switch (mode) {
            case 1: {
                idx = COLOR_IDX_COLD;
            }

                break;
            case 2: {
                idx = COLOR_IDX_HUM;
            }

                break;
            case 3: {
                idx = COLOR_IDX_WIND;
            }

                break;
            case 4: {
                idx = COLOR_IDX_HOT;
            }

                break;
            default: {
                idx = COLOR_IDX_AUTO;
            }

                break;
        }

        return idx;
    }

    // 根据模式获取相关字符串描述
    protected String getModeString(int mode) {
        return AirPlug.modeToString(this, mode);
    }

    // 获取设定温度
    protected int getTmcTemp() {
        return aplug.temp >= 16 && aplug.temp <= 30 ? aplug.temp : 16;
    }

    @Override
    protected void CallbackHandler(int eventT, int flag, int err) {
        super.CallbackHandler(eventT, flag, err);
        switch (eventT) {
            case 4:
            case 11:
                if (isRefreshEnable()) {
                    if (this.initOrRefreshDevData()) {
                        Log.Activity.d("UI refresh:Info modify event come, and refresh ui");
                        this.refreshUI();
                    }
                }
                // 调用这个函数更新错误提示板用户tag
                this.checkStatus(eventT, this.handle, this.dev);
                break;
            case 1251:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;

            case 1254:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case 1261:
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    AlertToast.showAlertCenter(getBaseContext(), getString(R.string.airplug_rc_not_match));
                }
                break;
        }
    }

    /**
     * Taps within 300 ms of the previous one are dropped. Outside group mode, a tap also needs an
     * online device and a loaded aplug. The power cell plays a different sound when turning on
     * than when turning off.
     */
    protected void gridItemClick(int position) {
        if (AppTimerManager.clickInTime(300L)) {
            return;
        }

        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            if (!(dev != null && dev.is_online)) {
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
                return;
            }

            if (aplug == null) {
                CLib.showRSErro(getBaseContext(), dev.last_err);
                return;
            }
        }

        // 开机按钮，开机声音不一样
        if (position == GRID_POSITION_POWER) {
            if (!aplug.onoff) {
                soundUtls.playSound(3);
            } else {
                soundUtls.playSound(2);
            }
        } else {
            soundUtls.playSound(1);
        }

        switch (position) {
            case GRID_POSITION_TIMER_ONOFF: {
                onClickTimerOnOff();
            }

                break;
            case GRID_POSITION_POWER: {
                onClickPower();
            }

                break;
            case GRID_POSITION_FAN: {
                onClickWindTo();
            }

                break;
            case GRID_POSITION_TIMER: {
                // With learn/snapshot support this cell acts as the first custom key; without it,
                // it opens the timer list. Group mode refuses both.
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    if (aplug.is_support_learn_snapshort) {
                        onClickCustomKey(position);
                    } else {
                        onClickTimer();
                    }
                } else {
                    AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
                }

            }
            break;
            case GRID_POSITION_MODE: {
                onClickMode();
            }

                break;
            case GRID_POSITION_SPEED: {
                onClickSpeed();
            }

                break;
            default: {
                // Positions from GRID_POSITION_MAX up are custom key cells, or the add cell; group
                // mode refuses them.
                if (MyUtils.isArrayEmpty(mGroupHandles)) {
                    onClickCustomKey(position);
                } else {
                    AlertToast.showAlert(this, getString(R.string.group_operate_not_support));
                }

            }

                break;
        }
    }

    /**
     * A key that already holds a snapshot or learned code is sent at once. A key without a code
     * opens the learn page for its id, and an empty cell offers to add a key.
     */
    private void onClickCustomKey(int position) {
        AirPlugNoScreenKeyInfo magicKey = getKeyInfoByGridPosition(position);

        if (magicKey != null) {
            if (magicKey.is_snapshot_key || magicKey.is_learn_code) {
                int err = CLib.ClAcCtrKey(this.handle, magicKey.key_id);
                if (err != 0) {
                    CLib.showRSErro(this, err);
                }
            } else {
                showWukongLearnActivity(magicKey.key_id, SF_ACTION_KEY_LEARN, true);
            }
        } else {
            showLearnDialog();
        }
    }

    /**
     * Returns false for the add cell, so a long press there is not consumed.
     */
    private boolean onLongClickCustomKey(int position) {
        AirPlugNoScreenKeyInfo magicKey = getKeyInfoByGridPosition(position);

        if (magicKey != null) {
            showLearnKeyEditDialog(magicKey.key_id, magicKey.is_snapshot_key, magicKey.name);
            return true;
        }

        return false;
    }

    /**
     * The text content (an empty string when the name is null) makes getGridChildView build a text
     * cell; the add drawable id gives an image cell.
     */
    private Object getCustomItemContent(int position) {
        AirPlugNoScreenKeyInfo magicKey = getKeyInfoByGridPosition(position);
        if (magicKey != null) {
            return magicKey.name != null ? magicKey.name : "";
        }
        return R.drawable.tcm_ctrl_add;
    }

    /**
     * Callers pass only the timer position or positions from GRID_POSITION_MAX up. The timer maps
     * to keys[0], and other positions map to position - 6 + 1, so 6 → keys[1] and 7 → keys[2].
     * Null means no key, including when the list is empty.
     */
    private AirPlugNoScreenKeyInfo getKeyInfoByGridPosition(int position) {
        AirPlugNoScreenKeyInfo magicKey = null;

        if (keys == null || keys.length == 0) {
            return magicKey;
        }

        switch (position) {
            case GRID_POSITION_TIMER: {
                if (0 <= 0 && 0 < keys.length) {
                    magicKey = keys[0];
                }
            }

                break;
            default: {
                // 定时位置占用第0个自定义键, 固定按键之后依次为其余自定义键
                int index = position - GRID_POSITION_MAX + 1;
                if (index >= 0 && index < keys.length) {
                    magicKey = keys[index];
                }
            }

                break;
        }

        return magicKey;
    }

    /**
     * Shows the unmatched toast and opens the edit page for this handle once, until onResume
     * clears the flag.
     */
    private void gotoWukongMatchPage() {
        if (!this.isEventToMatchPage) {
            AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
            Intent it = new Intent(this, SmartSocketEditInfoActivity.class);
            it.putExtra("dev_handle", handle);
            it.putExtra("isFromControlerBar", true);
            startActivity(it);
            isEventToMatchPage = true;
        }
    }

    /**
     * Offered only when the device uses the same code for on and off. The tapped item is matched
     * by its label to tell the device whether it is now on or off.
     */
    private boolean onLongClickPower() {
        if (aplug.ajust_info.is_same_onoff_code) {
            String[] items = {
                    getString(R.string.smart_match_set_power_on),
                    getString(R.string.smart_match_set_power_off)
            };

            int[] colors = {
                    stripDialogItemColor,
                    stripDialogItemColor,
            };

            showAdjustDialog(items, colors, new StripDialog.ItemOnClickListener() {
                @Override
                public void onItemClick(StripDialog dialog, String str, int idx) {
                    if (str.equals(getString(R.string.smart_match_set_power_on))) {
                        aplug.ModifyMatchOnoffStatus(true);
                    } else if (str.equals(getString(R.string.smart_match_set_power_off))) {
                        aplug.ModifyMatchOnoffStatus(false);
                    }
                }
            }, getString(R.string.smart_match_same_power_title));

            return true;
        }

        return false;
    }

    /**
     * Offered only when the fan setting is shared; the chosen label sets the fan state on aplug.
     */
    private boolean onLongClickFan() {
        if (aplug.ajust_info.is_same_fan) {
            String[] items = {
                    getString(R.string.plug_on),
                    getString(R.string.plug_off)
            };

            int[] colors = {
                    stripDialogItemColor,
                    stripDialogItemColor,
            };

            showAdjustDialog(items, colors, new StripDialog.ItemOnClickListener() {
                @Override
                public void onItemClick(StripDialog dialog, String str, int idx) {
                    dialog.dismiss();
                    if (str.equals(getString(R.string.plug_on))) {
                        aplug.SetFanStat(true);
                    } else if (str.equals(getString(R.string.plug_off))) {
                        aplug.SetFanStat(false);
                    }
                }
            }, getString(R.string.windmode_adjust));

            return true;
        }

        return false;
    }

    /**
     * No adjustment for speed; returning false leaves the long press unconsumed.
     */
    private boolean onLongClickWind() {

        return false;
    }

    public void showAdjustDialog(String[] items, int[] colors, StripDialog.ItemOnClickListener listener, String title) {
        showAdjustDialog(items, colors, listener, title, 0);
    }

    /**
     * A null title keeps the dialog untitled, and a cancel color of 0 keeps the default cancel
     * color.
     */
    public void showAdjustDialog(String[] items, int[] colors, StripDialog.ItemOnClickListener listener, String title, int cancelTextColor) {
        StripDialog dialog = new StripDialog(this);
        dialog.setItems(items, colors);
        if (title != null) {
            dialog.setStripTitle(title);
        }

        if (cancelTextColor != 0) {
            dialog.setCancelButtonTextColor(cancelTextColor);
        }

        dialog.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Either choice first checks the key limit; new keys are started with key id 0, as learn or as
     * snapshot.
     */
    private void showLearnDialog() {
        String[] items = {
                getString(R.string.wukong_learn_dialog_title),
                getString(R.string.wukong_learn_dialog_wait_title),
        };

        int[] colors = {
                stripDialogItemColor,
                stripDialogItemColor,
        };

        showAdjustDialog(items, colors, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String str, int idx) {
                dialog.dismiss();
                if (aplug.isKeysNumOutOffLimit()) {
                    AlertToast.showAlertCenter(getApplicationContext(), getString(R.string.wukong_learn_dialog_out_of_limit));
                    return;
                }

                if (str.equals(getString(R.string.wukong_learn_dialog_title))) {
                    showWukongLearnActivity((byte) 0, SF_ACTION_KEY_LEARN, true);
                } else if (str.equals(getString(R.string.wukong_learn_dialog_wait_title))) {
                    showWukongLearnActivity((byte) 0, SF_ACTION_KEY_SNAPSHOT, true);
                }
            }
        }, null, stripDialogItemColor);
    }

    /**
     * Snapshot keys offer no relearn item. Items are matched by label, and any label other than
     * rename or relearn falls through to delete, which is the last item in both lists.
     */
    private void showLearnKeyEditDialog(final byte keyId, final boolean isSnapshot, final String name) {
        String[] items;

        int[] colors;

        if (isSnapshot) {
            items = new String[]{
                    getString(R.string.wukong_edit_learn_key_name),
                    getString(R.string.common_del_dev),
            };

            colors = new int[]{
                    stripDialogItemColor,
                    stripDialogItemRedColor,
            };
        } else {
            items = new String[]{
                    getString(R.string.wukong_edit_learn_key_name),
                    getString(R.string.wukong_edit_learn_key_relearn),
                    getString(R.string.common_del_dev),
            };

            colors = new int[]{
                    stripDialogItemColor,
                    stripDialogItemColor,
                    stripDialogItemRedColor,
            };
        }


        showAdjustDialog(items, colors, new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String str, int idx) {
                dialog.dismiss();
                if (str.equals(getString(R.string.wukong_edit_learn_key_name))) {
                    showWukongLearnActivity(keyId, isSnapshot ? SF_ACTION_KEY_SNAPSHOT : SF_ACTION_KEY_LEARN, false);
                } else if (str.equals(getString(R.string.wukong_edit_learn_key_relearn))) {
                    WuKongLearnWaitActivity.showThisPage(WuKongActivity.this, handle, keyId, true, name);
                } else {
                    int err = CLib.ClAcDeleteKey(handle, keyId);
                    if (err != 0) {
                        CLib.showRSErro(getApplicationContext(), err);
                    }
                }
            }
        }, null, stripDialogItemColor);
    }

    /**
     * Passes handle, key id, action code and the learn-code flag under the SF_ extra names.
     */
    final void showWukongLearnActivity(byte keyId, int actionKey, boolean needLearnCode) {
        Bundle b = new Bundle();
        b.putInt("handle", this.handle);
        b.putByte(SF_KEY_ID, keyId);
        b.putInt(SF_ACTION_KEY, actionKey);
        b.putBoolean(SF_ACTION_NEED_LEARN_CODE, needLearnCode);

        Intent it = new Intent(this, WuKongLearnActivity.class);
        it.putExtras(b);
        startActivity(it);
    }

    /**
     * Text content gets a text cell; anything else, such as a drawable id, gets an image cell.
     */
    protected View getGridChildView(GridItemData data) {
        return data.getContent() instanceof String ? buildGridTxtItem() : buildGridImgItem(0);
    }

    protected View getGridChildView(int position) {
        return buildGridImgItem(0);
    }

    private class MyGridViewAdapter extends BaseAdapter {
        /**
         * The mask keeps main_color's RGB and limits alpha to 0x50; an opaque main color gives a
         * pressed color with alpha 0x50.
         */
        private int normalPressedColor = 0x50FFFFFF & main_color;
        private int lineColor = 0xFFe5e7e7;
        private int strokeWidth = 1;

        public MyGridViewAdapter() {
            // The stroke is given as 1 dp and turned into pixels once here.
            strokeWidth = ScreenUtil.dp2px(getBaseContext(), strokeWidth);
        }

        @Override
        public int getCount() {
            return mGridItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemData griData = mGridItemList.get(position);
            GridItemHolder holder;
            ViewGroup parentView;
            // 不复用convertView, 每次重新构建
            if (false) {
                holder = (GridItemHolder) convertView.getTag();
            } else {
                boolean isFirstRow = position < F_GRID_CUM_NUM;
                // 仅非最右一列画右边线
                boolean rightLine = (position + 1) % F_GRID_CUM_NUM != 0;
                parentView = buildGridItemContentView(normalPressedColor, lineColor, strokeWidth, false, isFirstRow, rightLine, true);
                View childView = getGridChildView(griData);
                parentView.addView(childView);
                holder = new GridItemHolder(parentView, childView);
            }

            holder.setGridItemData(griData);

            holder.getParentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

            holder.getParentView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClick(position);
                }
            });

            return holder.getParentView();
        }

        final void onItemClick(int position) {
            gridItemClick(position);
        }

        /**
         * Long presses work only when the device supports parameter adjustment; only power, fan,
         * speed, the timer cell and custom cells are handled.
         */
        final boolean onItemLongClick(int position) {
            if (aplug == null || !aplug.is_support_param_ajust) {
                return false;
            }

            boolean isHanled = false;

            if (position == GRID_POSITION_POWER) {
                isHanled = onLongClickPower();
            } else if (position == GRID_POSITION_FAN) {
                isHanled = onLongClickFan();
            } else if (position == GRID_POSITION_SPEED) {
                isHanled = onLongClickWind();
            } else if (position == GRID_POSITION_TIMER || position >= GRID_POSITION_MAX) {
                isHanled = onLongClickCustomKey(position);
            }
            return isHanled;
        }
    }

    /**
     * Content, color and enabled state are read from aplug each time, so notifyDataSetChanged
     * shows new state without rebuilding the list.
     */
    private class MyGridViewData implements GridItemData {
        int idx;

        public MyGridViewData(int index) {
            this.idx = index;
        }

        @Override
        public Object getContent() {
            Object obj;
            switch (idx) {
                case GRID_POSITION_TIMER_ONOFF: {
                    // Shows the timer-off icon while powered on and timer-on while off, matching
                    // the opposite state that onClickTimerOnOff schedules.
                    obj = aplug.onoff ? Integer.valueOf(R.drawable.tcm_ctrl_timer_off) : Integer.valueOf(R.drawable.tcm_ctrl_timer_on);
                }

                    break;
                case GRID_POSITION_POWER: {
                    obj = R.drawable.tcm_ctrl_power;
                }

                    break;
                case GRID_POSITION_FAN: {
                    obj = R.drawable.tcm_ctrl_fan;
                }

                    break;
                case GRID_POSITION_TIMER: {
                    obj = aplug.is_support_learn_snapshort ? getCustomItemContent(idx) : Integer.valueOf(R.drawable.tcm_ctrl_timer);
                }

                    break;
                case GRID_POSITION_MODE: {
                    obj = R.drawable.tcm_ctrl_mode;
                }

                    break;
                case GRID_POSITION_SPEED: {
                    obj = R.drawable.tcm_ctrl_speed;
                }

                    break;
                default: {
                    obj = getCustomItemContent(idx);
                }

                    break;
            }
            return obj;
        }

        @Override
        public int getColor() {
            // Only the power cell is enabled, so it alone takes the panel color; every other cell
            // uses the grey unabled color.
            return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
        }

        @Override
        public boolean isEnabled() {
            return idx == GRID_POSITION_POWER;
        }
    }
}
