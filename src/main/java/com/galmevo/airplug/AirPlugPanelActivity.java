/*
 * Drives a control panel for a screenless air-conditioner plug whose remote keys are learned
 * before they can be sent. refreshData resolves the device, its AirPlug and its electricity API
 * from the handle passed in the intent, and refreshControler then enables and colours the key
 * views or asks for key info and waits. Clicks either send a learned key code or open the learning
 * page, and touches recolour the pressed key. Library events reaching CallbackHandler reload the
 * data, and a timer running between onResume and onPause asks for fresh power figures.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugNoScreenKeyInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class AirPlugPanelActivity extends BaseActivity {
    private static final int VIEW_COLOR_SET_ACTION_REFRESH = 2;
    /**
     * Has the same value as the refresh action, so setBindViewFilterColor colours a released key
     * and a refreshed key the same way.
     */
    private static final int VIEW_COLOR_SET_ACTION_KEYUP = VIEW_COLOR_SET_ACTION_REFRESH;
    private static final int VIEW_COLOR_SET_ACTION_KEYDOWN = 1;
    /**
     * Period in milliseconds, used both as the first delay and as the repeat interval of
     * elecTimer.
     */
    private static final int POWER_REFRESH_SPACE = 5000;
    private ImageView imgPower;
    private TextView txtvCurOnOff, txtvCurPower, txtvCurTemp, txtvTempUnit; // 开关机状态、电量功率、当前温度、温度单位
    private ImageView imgModeCold, imgModeHot, imgModeSweep, imgModeSave; // 模式
    private ImageView imgTempAdd, imgTempCut; // 温度
    private ImageView imgWindAdd, imgWindCut; // 风量
    private ImageView imgTempThermometer, imgFanIcon; // 温度、风量icon
    private View tempAdd, tempCut, windAdd, windCut; // 监测点击事件
    private Button btnLearningMode; // 学习模式
    private LinearLayout llDisplayBoard; // 显示面板
    /**
     * Filled by addAllImageViews2Array in initSubView, so refreshControler and
     * setAllViewColorFilter need initSubView to have run before them.
     */
    private ImageView[] imageViews; // 遥控器按钮

    private Timer elecTimer; // 更新电费信息的定时器
    /**
     * Device handle read from the intent extras, defaulting to 0; it is used for device lookup,
     * learning-page extras, refresh requests and timer refreshes.
     */
    int handle;
    DevInfo dev;
    ElecApi elecObj;

    private AirPlug airplug;
    private SoundUtls soundUtls;
    /**
     * Set on ACTION_DOWN and reused on ACTION_UP; it is not cleared afterwards, so a later release
     * reuses it unless a new press replaces it.
     */
    private AirPlugNoScreenKeyInfo lastPressDownKeyInfo; // 最新一次按下的按钮

    /**
     * Also used as the learned-key colour and as the tint of the thermometer and fan icons.
     */
    private int colorNormalbg = 0xff59b7de; // 按键恢复成默认色彩
    private int colorLearned; // 已学习的按键
    private int colorPressed; // 点下了的按键
    private int colorFbd; // 不可用的按键
    private int colorLearning; // 学习状态的按键

    private CustomProgressBarDialog cpbDialog; // 等待样式视图
    private boolean isLearningMode = false; //是否处于学习模式

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent has no extras, handle keeps 0 and learning mode stays off.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle", 0);
            // The isNewDev extra starts the panel in learning mode, so every key tap opens the
            // learning page.
            isLearningMode = b.getBoolean("isNewDev", false);
        }

        // Runs before the layout is set, because it only resolves dev, airplug and elecObj and
        // touches no views.
        refreshData();

        soundUtls = new SoundUtls();
        soundUtls.initAirPlugSoundPool(this.getBaseContext());
        boolean soundOn = ConfigUtils.getSoundEnable();
        boolean viabrateOn = ConfigUtils.getViabrateEnable();
        soundUtls.setSoundAndViabrate(soundOn, viabrateOn);

        setContentView(R.layout.air_plug_page_control_board_new);

        setTitleVisibility(false);
        // 打开错误状态
        setStatusErrFullScreenEnabled(true);

        initThemeRes();
        // Needs both the views from initSubView and the theme colours from initThemeRes, so it
        // must stay after those steps.
        refreshControler();
        setLearningModeViewText();
        setCurPower();

    }

    @Override
    protected void initSubView() {
        super.initSubView();

        btnLearningMode = (Button) findViewById(R.id.btn_learning_mode);
        llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);

        txtvCurPower = (TextView) findViewById(R.id.txt_cur_power);
        txtvCurOnOff = (TextView) findViewById(R.id.txt_cur_onoff);
        txtvCurTemp = (TextView) findViewById(R.id.tv_disply_temp_num);
        txtvTempUnit = (TextView) findViewById(R.id.tv_disply_temp_sign);

        imgTempAdd = (ImageView) findViewById(R.id.ib_temp_add);
        imgTempCut = (ImageView) findViewById(R.id.ib_temp_cut);
        imgWindAdd = (ImageView) findViewById(R.id.ib_fan_add);
        imgWindCut = (ImageView) findViewById(R.id.ib_fan_cut);

        imgTempThermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);
        imgFanIcon = (ImageView) findViewById(R.id.iv_fan_thermometer);

        tempAdd = (View) findViewById(R.id.ib_temp_add_);
        tempCut = (View) findViewById(R.id.ib_temp_cut_);
        windAdd = (View) findViewById(R.id.ib_fan_add_);
        windCut = (View) findViewById(R.id.ib_fan_cut_);

        imgPower = (ImageView) findViewById(R.id.ib_air_plug_switch);

        imgModeCold = (ImageView) findViewById(R.id.img_mode_set_cold);
        imgModeHot = (ImageView) findViewById(R.id.img_mode_set_hot);
        imgModeSweep = (ImageView) findViewById(R.id.img_mode_set_sweep);
        imgModeSave = (ImageView) findViewById(R.id.img_mode_save);

        // Tags must be set before any touch or click arrives, because both callbacks cast getTag()
        // to Byte.
        bindKeyId();

        // 设置视图的点击事件
        setOnClickListner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold,
                imgModeHot, imgModeSave, imgModeSweep, btnLearningMode);
        // 设置视图的触摸事件
        setViewsTouchListenner(tempAdd, tempCut, windAdd, windCut, imgPower, imgModeCold,
                imgModeHot,  imgModeSave, imgModeSweep);

        // 填充数组
        addAllImageViews2Array(imgTempAdd, imgTempCut, imgWindAdd,
                imgWindCut, imgPower, imgModeCold, imgModeHot,
                imgModeSave, imgModeSweep);

        imgTempThermometer.setColorFilter(colorNormalbg);
        imgFanIcon.setColorFilter(colorNormalbg);

        //点击状态视图触发动作
        setErrStausClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 将view 添加到数组中
    private void addAllImageViews2Array(ImageView... views) {
        imageViews = views;
    }

    // 将views设置为touchLisenter
    private void setViewsTouchListenner(View... views) {
        for (View view : views) {
            setSubViewOnTouchListener(view);
        }
    }

    // 设置所有的view的过滤器
    private void setAllViewColorFilter(int color) {
        for (ImageView view : imageViews) {
            view.setColorFilter(color);
        }
    }

    // 设置所有的view的是否可用
    private void setAllViewEnable(boolean enable) {
        btnLearningMode.setEnabled(enable);
        tempAdd.setEnabled(enable);
        tempCut.setEnabled(enable);
        windAdd.setEnabled(enable);
        windCut.setEnabled(enable);

        imgModeCold.setEnabled(enable);
        imgModeHot.setEnabled(enable);
        imgModeSave.setEnabled(enable);
        imgModeSweep.setEnabled(enable);

        imgPower.setEnabled(enable);
        llDisplayBoard.setEnabled(enable);
    }

    /**
     * 绑定按钮的ID
     */
    private void bindKeyId() {
        // 温度增减
        // setTag 将键值和视图绑定
        tempAdd.setTag((byte) 2);
        tempCut.setTag((byte) 3);

        // 风量增减
        windAdd.setTag((byte) 4);
        windCut.setTag((byte) 5);

        // 温度增减
        imgTempAdd.setTag((byte) 2);
        imgTempCut.setTag((byte) 3);
        // 风量增减
        imgWindAdd.setTag((byte) 4);
        imgWindCut.setTag((byte) 5);

        imgModeCold.setTag((byte) 6);
        imgModeHot.setTag((byte) 7);
        imgModeSweep.setTag((byte) 8);
        imgModeSave.setTag((byte) 9);

        imgPower.setTag((byte) 1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reads the current sound and vibration preferences again on each restart, then reloads
        // the device and redraws the keys.
        boolean soundOn = ConfigUtils.getSoundEnable();
        boolean viabrateOn = ConfigUtils.getViabrateEnable();
        soundUtls.setSoundAndViabrate(soundOn, viabrateOn);
        refreshData();
        refreshControler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes event 0 so the status check runs once on every resume, before any library event
        // arrives.
        checkStatus(0, handle, dev);
        startRefreshElecTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timer exists only while the page is in the foreground; startRefreshElecTimer creates
        // a new one on the next resume.
        stopRefreshTimer();
    }

    /**
     * initThemeRes 初始化主题颜色
     */
    private void initThemeRes() {
        Resources res = getResources();
        // 学习过的为默认色彩
        colorLearned = colorNormalbg;
        colorFbd = res.getColor(R.color.main_offline);
        colorPressed = res.getColor(R.color.statu_pressed_deep);
        colorLearning = res.getColor(R.color.read_gray);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // 该设备不支持
        if (airplug == null) {
            return;
        }
        // 播放按键音
        soundUtls.playSound(1);

        // 判断是什么操作
        if (v.getId() == R.id.btn_learning_mode) {
            isLearningMode = !isLearningMode;
            setLearningModeViewText();
        } else {
            // 根据view 将key_id 传递给 airplug
            AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((Byte) v.getTag());
            if (keyInfo != null) {
                handleClickEvent(keyInfo);
            }
        }
    }

    // 点击事件处理
    private void handleClickEvent(AirPlugNoScreenKeyInfo keyInfo) {
        // 判断是否是处于学习状态
        if (isLearningMode) {
            toLearnKeyPage(keyInfo);
        } else {
            // 判断按键是否是已学习的
            if (keyInfo.is_learn_code) {
                // 发送命令
                sendCmd(keyInfo);
            } else {
                toLearnKeyPage(keyInfo);
            }
        }
        Log.Activity.d(keyInfo.toString());
    }

    // 执行点击事件
    private void toLearnKeyPage(AirPlugNoScreenKeyInfo keyInfo) {

        // Keys that cannot be learned do nothing when tapped, whatever the mode.
        if (!keyInfo.is_support_learn) { // 不支持学习
            return;
        }

        Bundle b = new Bundle();
        b.putInt("handle", handle);
        // The learning page receives the same handle plus the tapped key_id so it can find the key
        // again.
        b.putByte("key_id", keyInfo.key_id); // 将点击的键ID传递了进去
        Intent intent = new Intent(this, AirPlugLearnPageActivity.class);
        intent.putExtras(b);
        this.startActivity(intent);
    }

    // 发送命令
    private void sendCmd(AirPlugNoScreenKeyInfo keyInfo) {
        int ret = airplug.AcCtrKey(keyInfo.key_id);
        Log.Activity.d("click sendCmd key_id=" + keyInfo.key_id);
        // A non-zero return from AcCtrKey is passed to CLib.showRSErro for display; on zero
        // nothing is shown.
        if (ret != 0) {
            CLib.showRSErro(this, ret);
        }
    }

    // 设置学习模式
    private void setLearningModeViewText() {
        btnLearningMode.setSelected(isLearningMode);
        if (isLearningMode) {
            btnLearningMode.setTextColor(Color.GREEN);
        } else {
            btnLearningMode.setTextColor(Color.WHITE);
        }
    }

    // 显示弹出对话框
    private void showWaitDialog() {
        // The dialog is created once, on the first call, and reused; the isShowing check stops it
        // from being shown twice.
        if (cpbDialog == null) {
            cpbDialog = new CustomProgressBarDialog(this);
            cpbDialog.setCancelable(true);
            cpbDialog.setMsg("");
        }

        if (!cpbDialog.isShowing()) {
            cpbDialog.show();
        }

    }

    // 消失弹出对话框
    private void dismissWaitDialog() {

        // Safe to call before any dialog exists, which is the path refreshControler takes when
        // data is valid on first load.
        if (cpbDialog != null && cpbDialog.isShowing()) {
            cpbDialog.dismiss();
        }
    }

    @Override
    protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
        super.baseOnTouchListenerCallBack(v, event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Looks up the key by the touched view's tag; the result may be null, and
                // setBindViewFilterColor then paints the unavailable colour.
                lastPressDownKeyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYDOWN);

                break;
            case MotionEvent.ACTION_UP:
                // A release without a recorded press looks the key up again from the released
                // view.
                if (lastPressDownKeyInfo == null) {
                    lastPressDownKeyInfo = getKeyInfoByKeyId((Byte) v.getTag());
                }
                setBindViewFilterColor(v, lastPressDownKeyInfo, VIEW_COLOR_SET_ACTION_KEYUP);

                break;
            default:
                break;
        }
    }

    // 设置绑定的view的icon颜色
    // 第二个参数有可能为空值，需谨记
    private void setBindViewFilterColor(View v, AirPlugNoScreenKeyInfo keyInfo, int action) {
        // Colour choice, checked in order: no key gives colorFbd, then key-down gives
        // colorPressed, then an unlearned key gives colorLearning, else colorLearned. For example,
        // releasing a learned key leaves colorLearned, and pressing an unlearned key gives
        // colorPressed.
        int color = colorLearned;
        int viewId = v.getId();
        if (keyInfo == null) {
            color = colorFbd;
        } else if (action == VIEW_COLOR_SET_ACTION_KEYDOWN) {
            color = colorPressed;
        } else if (!keyInfo.is_learn_code) {
            color = colorLearning;
        }

        // The four touch areas are plain views, so their colour goes to the matching icon; every
        // other caller passes an ImageView and is tinted directly.
        if (viewId == R.id.ib_temp_add_ || viewId == R.id.ib_temp_cut_
                || viewId == R.id.ib_fan_add_ || viewId == R.id.ib_fan_cut_) {
            // 过滤转化
            filterSwap(viewId, color);
        } else {
            ImageView vImageView = (ImageView) v;
            vImageView.setColorFilter(color);
        }
    }

    // 过滤转化
    private void filterSwap(int viewId, int color) {
        // Any other id leaves all four icons unchanged.
        if (viewId == R.id.ib_temp_add_) {
            imgTempAdd.setColorFilter(color);
        } else if (viewId == R.id.ib_temp_cut_) {
            imgTempCut.setColorFilter(color);
        } else if (viewId == R.id.ib_fan_add_) {
            imgWindAdd.setColorFilter(color);
        } else if (viewId == R.id.ib_fan_cut_) {
            imgWindCut.setColorFilter(color);
        }

    }

    /**
     * @param id 获取绑定的KEYID定义的对象
     * @return AirPlugNoScreenKeyInfo
     */
    private AirPlugNoScreenKeyInfo getKeyInfoByKeyId(byte id) {
        // Linear scan returning the first entry whose key_id matches, or null. airplug must be
        // non-null here, since its keys are read directly.
        AirPlugNoScreenKeyInfo tmpKeyInfo = null;
        for (AirPlugNoScreenKeyInfo keyInfo : airplug.keys) {
            if (keyInfo.key_id == id) {
                tmpKeyInfo = keyInfo;
                break;
            }
        }
        return tmpKeyInfo;
    }

    // onStart
    @Override
    protected void onStart() {
        super.onStart();
    }

    // onDestroy
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (soundUtls != null) {
            soundUtls.release();
            soundUtls = null;
        }

        // stopRefreshTimer checks for null, so calling it again after onPause does no harm.
        stopRefreshTimer();
    }

    private void startRefreshElecTimer() {
        if (elecTimer == null) {
            elecTimer = new Timer();
            // TimerTask runs on the timer's own thread, not the UI thread; it only requests a
            // refresh and updates no views.
            elecTimer.schedule(new TimerTask() {
                public void run() {
                    // Skips the request while the API is missing or the device is offline, but the
                    // timer keeps firing every 5000 ms.
                    if (elecObj != null && dev != null && dev.is_online) {
                        elecObj.refreshElecInfo(handle);
                    }
                }
            }, POWER_REFRESH_SPACE, POWER_REFRESH_SPACE);
        }
    }

    private void stopRefreshTimer() {
        if (elecTimer != null) {
            elecTimer.cancel();
            elecTimer = null;

        }
    }

    private void refreshData() {
        // Phone users look the device up directly by handle; other users go through the user found
        // for the handle and take its master device.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo userinfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userinfo != null) {
                dev = userinfo.getMasterDeviceInfo();
            } else {
                dev = null;
            }

        }
        if (dev != null) {
            airplug = dev.airPlug;
        } else {
            airplug = null;
        }
        // dev may be null here and is still handed to the type lookup.
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        // When no device type is found, elecObj keeps whatever it held before, which is null on
        // first load.
        if (wudev != null) {
            elecObj = wudev.getElecApi(dev);
        }
        if (elecObj == null) {
            Log.Activity.e("elecObj is null!");
        }
    }

    private void refreshControler() {
        // Valid data means an AirPlug that supports the switch panel and has at least one key.
        if (isPageDataValid()) {
            setAllViewEnable(true);
            // 设置图片颜色
            for (ImageView view : imageViews) {
                AirPlugNoScreenKeyInfo keyInfo = getKeyInfoByKeyId((Byte) view.getTag());
                setBindViewFilterColor(view, keyInfo, VIEW_COLOR_SET_ACTION_REFRESH);
            }

            // 解除对话框
            dismissWaitDialog();
        } else {
            // Without valid data, key info is requested for the handle and the page waits behind
            // the dialog with every key greyed out and disabled; a later event 4 runs this method
            // again and takes the valid branch.
            CLib.ClAcRefreshKeyInfo(handle);
            showWaitDialog();

            // 设置视图颜色
            setAllViewColorFilter(colorFbd);
            // 设置视图无效
            setAllViewEnable(false);
        }
        // Runs in both branches, and setCurOnOff comes last so the display board's enabled state
        // follows the on/off flag rather than the value set by setAllViewEnable.
        setCurRoomtemp();
        setCurOnOff();
    }

    /**
     * setCurPower 设置当前的电量功率
     */
    private void setCurPower() {
        // The string resource holds an XX placeholder that is replaced by the power value.
        String normal = getString(R.string.airplug_learn_key_cur_power);
        if (elecObj != null) {

            // Divides by 1000 and rounds half-up to one decimal place. For example, 1234 becomes
            // 1.234 and shows as 1.2, while 1250 becomes 1.25 and shows as 1.3.
            BigDecimal b = new BigDecimal(elecObj.getCurPower() / 1000f);
            b = b.setScale(1, BigDecimal.ROUND_HALF_UP);
            String finalStr = normal.replaceFirst("XX", String.valueOf(b
                    .floatValue()));
            txtvCurPower.setText(finalStr);
        } else {
            // Without an electricity API the placeholder shows 0.
            txtvCurPower.setText(normal.replaceFirst("XX", "0"));
        }

    }

    private void setCurRoomtemp() {
        if (airplug != null) {
            // The raw room temperature goes through MyUtils.getDisplayTemp, and the unit text
            // comes from MyUtils.getTempUintString. When airplug is null, both fields keep their
            // previous text.
            txtvCurTemp.setText(String.valueOf(MyUtils.getDisplayTemp(this,
                    airplug.room_temp)));
            txtvTempUnit.setText(MyUtils.getTempUintString(this));
        }
    }

    private void setCurOnOff() {
        if (airplug != null) {
            if (airplug.onoff) {
                txtvCurOnOff.setText(getString(R.string.plug_power_on));
            } else {
                txtvCurOnOff.setText(getString(R.string.v3_board_power_down));
            }
            // The display board is enabled only while the device is on.
            llDisplayBoard.setEnabled(airplug.onoff);
        }
    }

    /**
     * isPageDataValid 判断页面数据是否可用
     *
     * @return boolean
     */
    private boolean isPageDataValid() {
        // Checks are ordered so that airplug and keys are tested for null before any field or
        // length is read.
        return (airplug != null && airplug.is_support_switch_pan && airplug.keys != null
                && airplug.keys.length > 0);
    }

    @Override
    protected void CallbackHandler(int e, int h, int statu) {
        super.CallbackHandler(e, h, statu);
        Log.Activity.d("--handle：" + handle + "--event-obj_handle：" + h
                + "-->controller event: " + e);

        // Events 1, 2, 3 and 11 only re-run the status check. Event 4 reloads the device, redraws
        // the keys and power, then checks the status. Events 1251 and 1254 show a control-failed
        // toast.
        switch (e) {
            case 1:
                checkStatus(e, h, dev);
                break;
            case 2:
                checkStatus(e, h, dev);
                break;
            case 3:
                checkStatus(e, h, dev);
                break;
            case 11:
                checkStatus(e, h, dev);
                break;
            case 4:
                refreshData();
                refreshControler();
                setCurPower();
                checkStatus(e, h, dev);
                break;
            case 1251:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            case 1254:
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
                break;
            default:
                break;
        }
    }

}
