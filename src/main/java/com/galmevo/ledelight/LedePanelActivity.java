/*
 * Drives a lamp, or a group of lamps, through a LightPanelView. The lamp's state comes from device
 * info looked up by handle. Power, brightness, colour and mode changes on the panel are written
 * into the lamp info object and sent with LEDECtrState. Changes not made by the user are dropped
 * inside a throttle window. Each successful send raises a counter and pauses refreshes from device
 * state; events 1297 and 1298 lower it, and two seconds after it reaches zero refreshes resume.
 * The launching intent must carry extras with a "handle" value, because onCreate reads it without
 * a null check.
 */
package com.galmevo.ledelight;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LedePanelActivity extends BaseActivity{

    /**
     * Throttle window passed to AppTimerManager.appearInTime for changes not made by the user. It
     * starts at the network value, and initDevInfo switches it to the LAN value when
     * is_lan_connect is 1. Nothing here ever sets it back.
     */
    int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
    public static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 1000;// 网络 throttle
    public static final int SEND_CTRL_SIGN_SPACE_LANDEV = 100;// 局域网 throttle

    /**
     * A power tap that AppTimerManager.clickInTime reports as inside this 300 ms window is
     * ignored.
     */
    private static final int CLICK_CTRL_SPACE = 300;

    private LightPanelView lightPanelView;

    private int handle;

    private Handler delayRefreshHandler;// 延时
    private int refreshDelaySpace = 2000;
    private CustomProgressBarDialog cpBarDialog;
    private Runnable refreshRunable;
    private Runnable dismissRunnable;
    private DevInfo devInfo = null;
    LedeLampInfo lampInfo = null;
    private boolean isOffline = false;
    boolean isSwitchCliked = false;
    /**
     * Set by controlClick on each successful send. While it is true, refreshUI does not reapply
     * lamp state over the user's pending edits. refreshRunable clears it.
     */
    boolean isLocalRefreshEvent = false;

    // 控制控制条展开的亮度值
    public static int globleLightValues = 255;
    SoundUtls soundUtls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is static and outlives each instance, so every new panel resets it to full
        // brightness.
        globleLightValues = 255;
        lightPanelView = new LightPanelView(this);
        setTabImmerseStyle(true);
        setContentView(lightPanelView);
        setStatusErrFullScreenEnabled(true);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

        Bundle bundle = getIntent().getExtras();
        handle = bundle.getInt("handle", 0);

        // A non-empty mGroupTitle means group control, so the title is always shown. Otherwise the
        // "ShowTitle" extra decides.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        delayRefreshHandler = new Handler();

        initViewClickListener();
 
        // Posted by onclickEvent 2000 ms after the pending-command count reaches zero. It
        // re-enables refreshUI and restores the shared brightness to 255.
        refreshRunable = new Runnable() {

            @Override
            public void run() {
                isLocalRefreshEvent = false;
                globleLightValues = 255;
            }
        };

        dismissRunnable = new Runnable() {

            @Override
            public void run() {
                dismissProcessBarDialog();
            }
        };

        // If no LedeLampInfo is found for the handle, the panel shows an offline toast and closes.
        boolean isDevExist = initDevInfo();
        if (isDevExist) {
            // isOffline stores lampInfo.onoff as reported, and onClickSwitch toggles from this
            // stored value.
            isOffline = lampInfo.onoff;
            initPanelViewType();

            setErrStausClickListener(new View.OnClickListener() {
            	@Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            AlertToast.showAlert(this,this.getString(R.string.sys_dev_offline));
            Log.Activity.e("lampInfo is null, handle=" + handle);
            finish();
        }

    }

    private void initPanelViewType() {
        Drawable moon = getResources().getDrawable(R.drawable.rf_light_value);
        lightPanelView.setLeftModeDrawable(moon);
        lightPanelView.isLeftNotAlwaysEnable = true;

        // Three extra quick modes, labelled 20%, 50% and 100%. onClickLightMode converts the
        // chosen one to a brightness with getLightValueScale.
        lightPanelView.supportExtraMode = 3;
        lightPanelView.setQuickCtrlDesc("20%", "50%",
                "100%");

        if (lampInfo != null) {
            lightPanelView.setPowerStatus(isOffline);
            lightPanelView.setLightValue(lampInfo.l);
            lightPanelView.setRgbValue(lampInfo.rgb());

            // Action 1 is shown as panel mode 3, the same mapping refreshUI uses.
            if (lampInfo.action == 1) {
                lightPanelView.setModeStatus(3);
            }
        }

        lightPanelView.postRefreshView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device info is read again because it may have changed while paused. Passing true to
        // refreshUI forces the mode to resync even when commands are pending.
        boolean isDevExist = initDevInfo();
        if (isDevExist) {
            refreshUI(true);
            checkStatus(0, handle, devInfo);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        globleLightValues = 255;
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    final void onClickSwitch() {

        if (lampInfo != null) {
            // Requests the opposite of the last known state. On failure the flag is restored, so
            // lampInfo matches the device again. On success isSwitchCliked blocks colour,
            // brightness and mode edits until refreshUI calls switchLineState.
            lampInfo.onoff = !isOffline;
            int ret;
            // With no group handles, the single lamp is addressed; otherwise the whole group.
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                ret = lampInfo.LEDECtrState(handle);
            } else {
                ret = lampInfo.LEDECtrState(mGroupHandles);
            }
            if (ret != 0) {
                lampInfo.onoff = isOffline;
                CLib.showRSErro(getBaseContext(), ret);
            } else {
                isSwitchCliked = true;
            }
        }
        // The click sound plays even when lampInfo is null or the send failed.
        soundUtls.playSound(1);
    }

    private void initViewClickListener() {
        lightPanelView.setPanelClickListener(new LightPanelView.LightPanelClickListener() {
            @Override
            public void onClickSwitchPanel(LightPanelView parent, int newModel) {
                // Mode changes apply only while the lamp is on and no power toggle is pending.
                // Mode 1 sends action 0 with the current colour, mode 3 sends action 1, and any
                // other value changes only the view.
                if (lampInfo != null && lampInfo.onoff && !isSwitchCliked) {
                    switchPanelStyle(newModel);
                    if (newModel == 1) {
                        lampInfo.setValues(parent.getRgbValue(),
                                lampInfo.l, 0, 0, 0);
                        sendCmd();
                    } else if (newModel == 3) {
                        parent.setInnerProgressVisible(true);
                        lampInfo.setValues(parent.getRgbValue(),
                                lampInfo.l, 0, 0, 1);
                        sendCmd();
                    }
                }
            }

            @Override
            public void onClickPower(LightPanelView parent, int powerValueOld) {
                if (!AppTimerManager.clickInTime(CLICK_CTRL_SPACE)) {
                    onClickSwitch();
                }

            }

            @Override
            public void onClickPowerLeft(LightPanelView parent) {
                parent.setInnerProgressOpposed();

            }

            @Override
            public void onClickLightMode(LightPanelView parent, int powerValue) {
                parent.setColourTempValueSelected(powerValue);

                // A result of 0 from getLightValueScale sends nothing and leaves the slider
                // unchanged.
                int lightValue = parent.getLightValueScale(powerValue);
                if (lightValue != 0) {
                    setLightValues(lightValue, true);
                    parent.setLightValue(lightValue);
                }

            }

            @Override
            public void onCtrlRGBColor(LightPanelView parent, int newColor,
                    boolean fromUser) {
                // Colour changes made by the user are always sent; others only outside the
                // sendSpace window. Because cold and action are set to 0, a colour pick also
                // returns the lamp to colour mode.
                if (!isSwitchCliked && lampInfo != null
                        && (fromUser || !AppTimerManager.appearInTime(sendSpace))) {
                    setLedeValues(Color.red(newColor), Color.green(newColor),
                            Color.blue(newColor), lampInfo.l, 0, 0);
                    sendCmd();
                }

            }

            @Override
            public void onChangeCtrlColdValue(LightPanelView parent, int newLightValue,
                    boolean fromUser) {
                if (lampInfo != null) {
                    soundUtls.playSound(1);
                }

            }

            @Override
            public void onLightValueChange(LightPanelView parent, int newLightValue,
                    boolean fromUser) {
                if (!isSwitchCliked) {
                    // Records the latest brightness in the shared static field before any
                    // throttling. onCreate, onDestroy and refreshRunable reset it to 255.
                    globleLightValues = newLightValue;
                    setLightValues(newLightValue, fromUser);
                    soundUtls.playSound(2);
                }

            }
        });
    }

    final void switchPanelStyle(int style) {
        lightPanelView.setModeStatus(style);

        lightPanelView.refreshView();
    }

    final void setLightValues(int valueData, boolean fromUser) {
        // Uses the same throttle rule as the colour handler, and also skips the send when the
        // brightness is unchanged. Colour, cold and action keep their current values.
        if (fromUser || !AppTimerManager.appearInTime(sendSpace)) {
            if (lampInfo != null && lampInfo.l != valueData) {
                setLedeValues(lampInfo.r, lampInfo.g, lampInfo.b, valueData,
                        lampInfo.cold, lampInfo.action);
                sendCmd();
            }
        }
    }

    final void setLedeValues(int r, int g, int b, int l, int cold, int action) {
        lampInfo.r = r;
        lampInfo.g = g;
        lampInfo.b = b;
        lampInfo.l = l;
        lampInfo.cold = cold;
        lampInfo.action = action;
        // Every local change clears modeId to 0.
        lampInfo.modeId = 0;
    }

    /**
     * A failed send shows the error and is not counted as pending. Only a successful send reaches
     * controlClick.
     */
    final void sendCmd() {
        int ret = 0;
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            ret = lampInfo.LEDECtrState(handle);
        } else {
            ret = lampInfo.LEDECtrState(mGroupHandles);
        }

        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
            return;
        }
        controlClick();
    }

    private boolean initDevInfo() {
        devInfo = MyUtils.getDevByHandle(handle,this.isPhoneUser);
        // lampInfo is only ever assigned, never cleared. So if later device info has no
        // LedeLampInfo, the earlier object is kept and the method still returns true.
        if (devInfo != null && devInfo.com_udp_info != null) {
            if (devInfo.com_udp_info.device_info != null 
                    && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
                lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
            }

            if (devInfo.com_udp_info.is_lan_connect == 1) {
                sendSpace = SEND_CTRL_SIGN_SPACE_LANDEV;
            }
        }

        return lampInfo != null;

    }

    /**
     * Without pending local edits, lamp state is applied to the panel. The mode is resynced only
     * on resume or when the counter is below 1. While local edits are pending, only a pending
     * power toggle is settled, and only once the counter has dropped to zero.
     */
    private void refreshUI(boolean isFormResume) {
        if (lampInfo != null && !isLocalRefreshEvent) {
            if ((isFormResume || controlCounter < 1)) {
                cleanClickControl();
                if (lampInfo.action == 0) {
                    switchPanelStyle(1);
                    lightPanelView.setRgbValue(lampInfo.rgb());
                } else {
                    switchPanelStyle(3);
                }
            }

            lightPanelView.setLightValue(lampInfo.l); 
            isOffline = lampInfo.onoff;
            switchLineState(lampInfo.onoff);
        } else {
            if ((lampInfo != null) && (controlCounter < 1) && isSwitchCliked) {
                isOffline = lampInfo.onoff;
                switchLineState(lampInfo.onoff);
            }
        }

    }

    private void switchLineState(boolean isNewLightState) {
        isSwitchCliked = false;
        lightPanelView.setPowerStatus(isNewLightState);
    }

    /**
     * 显示等待进度条
     * 
     */
    private void showProcessBarDialog() {
        // The dialog is created once and reused. Each time it is shown, a dismissal is scheduled
        // 2000 ms later, replacing any earlier one.
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);    // 允许 BACK 键取消进度条
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        if (!cpBarDialog.isShowing()) {
            cpBarDialog.show();

            delayRefreshHandler.removeCallbacks(dismissRunnable);
            delayRefreshHandler.postDelayed(dismissRunnable, 2000);
        }
    }

    final void dismissProcessBarDialog() {
        if (cpBarDialog != null && cpBarDialog.isShowing()) {

            cpBarDialog.dismiss();
        }
    }

    /**
     * Used when the device reports an event for this handle, or on a forced resync: pending
     * commands are forgotten and the wait dialog is closed.
     */
    private void cleanClickControl() {
        controlCounter = 0;
        dismissProcessBarDialog();

    }

    private int controlCounter = 0;
    private static final int MAX_HANDLING_MSG = 50;
    /**
     * Each event counts down one pending command. For example, three sends give 3; the third event
     * brings it to 0 and posts refreshRunable after refreshDelaySpace. A further event would give
     * -1, which is clamped back to 0 without posting again.
     */
    private void onclickEvent() {
        controlCounter--;
        if (controlCounter == 0) {
            delayRefreshHandler.removeCallbacks(refreshRunable);
            delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);

        }
        if (controlCounter <= 0) {
            dismissProcessBarDialog();
            controlCounter = 0;
        }
    }
    /**
     * Once 50 sends are pending without a counting-down event, the wait dialog is shown.
     */
    private void controlClick() {

        controlCounter++;
        isLocalRefreshEvent = true;

        if (controlCounter >= MAX_HANDLING_MSG) {
            showProcessBarDialog();

        }

    }

    @Override
    protected void CallbackHandler(int what, int param1, int param2) {
        super.CallbackHandler(what, param1, param2);
        // Events 1, 2, 3 and 11 reload the device info and report status. When the event is for
        // this handle, pending commands are cleared. Event 4 refreshes the panel from device
        // state. Events 1297 and 1298 each count down one pending command.
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(what, param1, devInfo);
                if (handle == param1) {
                    cleanClickControl();
                }
                break;
            case 4:
                if (initDevInfo()) {
                    refreshUI(false);
                    checkStatus(what, param1, devInfo);
                }
                break;
            case 1297:
                onclickEvent();
                break;
            case 1298:
                onclickEvent();
                break;

            default:
                break;
        }
    }

}
