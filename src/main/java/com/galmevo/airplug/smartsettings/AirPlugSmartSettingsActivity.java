/*
 * Builds the settings screen for an air-conditioner plug as an ordered list of SmartSettingsItem
 * rows, read from the device's AirPlug state each time onProvideItems runs. Each row's listener
 * either opens another screen or hands a CMD_SMART_* id and the new value to cmdHandler, and
 * doSendCmd switches on those same ids to call the device library and show any nonzero error code.
 * onStart asks cmdHandler for an immediate refresh. The LED colour screen returns its choice
 * through onActivityResult into selectLedColorIndex, which getColorArrayPosition reads the next
 * time the list is built.
 */
package com.galmevo.airplug.smartsettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.AirconSetLedColorActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.ParaAdjustActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups rows into titled sections: the first row of each section gets setTitleMsg and the last
 * gets setLastItem(true), so changing which rows are optional must keep those calls on whichever
 * row ends up first or last.
 */
public class AirPlugSmartSettingsActivity extends BaseSmartSettingsActivity {

    /**
     * Request code passed to startActivityForResult for the colour screen; onActivityResult reads
     * the colour result only when this code comes back.
     */
    private static final int REQUEST_CODE_LED_COLOR = 0xFFFF;
    /**
     * These ids are both the first argument to cmdHandler.onHappened in the row listeners and the
     * case labels in doSendCmd, so each must stay distinct.
     */
    private static final int CMD_SMART_OPEN         = 0x01; // 功能开关
    private static final int CMD_SMART_WARM         = 0x02;
    private static final int CMD_SMART_SLEEP        = 0x03;
    private static final int CMD_SMART_CHILD_LOCK   = 0x04; // 童锁(可扩展)
    private static final int CMD_SMART_LED          = 0x05; // 关灯模式(可扩展)
    private static final int CMD_SMART_PUSH         = 0x06;
    private static final int CMD_SMART_CURVE        = 0x07; // 温度曲线

    /**
     * Cached from devInfo on each successful build and read by doSendCmd and the feature checks;
     * it stays null until a build finds an AirPlug.
     */
    AirPlug                 airPlug                 = null;
    /**
     * Thermostat settings of the plug; when null there is no thermostat row and the sleep row
     * carries the section title instead.
     */
    private AcTempCtrl      acTempCtrl              = null;
    /**
     * Expanded or collapsed state of the child-lock list, kept in a field so a rebuild keeps the
     * list open; it returns to false once a choice has been sent.
     */
    boolean                 mChildExsensible        = false;
    /**
     * Same role as mChildExsensible, for the LED mode list.
     */
    boolean                 mLedExsensible          = false;
    /**
     * Loaded in initUIParams; its length is the bound for every valid LED colour index, and the
     * row text is read from colorStringArray at the same position.
     */
    private int[]           colorArray              = null;
    private String[]        colorStringArray        = null;
    // 优先显示新的颜色索引
    private int             selectLedColorIndex     = -1;

    @Override
    protected void obtainExtrasData(Bundle bundle) {
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_AIRPLUG;
    }

    /**
     * isSupportLedColor and getColorArrayPosition dereference colorArray, so these arrays must be
     * loaded before the item list is built.
     */
    @Override
    protected void initUIParams() {
        // 隐藏标题
        setTitleVisibility(false);
        // 初始化颜色数组
        colorArray = getResources().getIntArray(R.array.arr_led_color);
        // 初始化颜色字符串数组
        colorStringArray = getResources().getStringArray(R.array.led_color_items);
    }

    /**
     * Returns the rows in display order. An empty list comes back when no default device info can
     * be set up or the device has no AirPlug, so every later step may assume airPlug is non-null.
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        if (!initDefaultDevInfo()) {
            return items;
        }

        if (devInfo.airPlug == null) {
            return items;
        }
        // Both fields are refreshed on every build so that doSendCmd acts on the latest device
        // state.
        airPlug = devInfo.airPlug;
        acTempCtrl = airPlug.tempCtrl;

        // 智能恒温控制
        if (acTempCtrl != null) { // 判断当前设备是否有智能恒温
            String tempInfo = null;
            // The subtitle under the thermostat row is only built while the thermostat is enabled;
            // otherwise tempInfo stays null.
            if (acTempCtrl.enable) { // 判断底下描述信息是否显示
                String modeString = null;
                // Mode 1 is shown as heating; every other mode value is shown as cooling.
                if (acTempCtrl.mode == 1) {
                    modeString = getString(R.string.appli_air_mode_hot);
                } else {
                    modeString = getString(R.string.appli_air_mode_cold);
                }
                // Raw limits are converted to the display unit; a result of zero or below counts
                // as invalid and suppresses the subtitle.
                int start_temp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
                int end_temp = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);

                // The subtitle is also left out when the language field is "en". With display
                // limits 24 and 26 the text is "24-26", then the unit string, a space and the
                // mode; with 25 and 25 only "25" plus unit and mode.
                if (start_temp > 0 && end_temp > 0 && !"en".equals(language)) { // 判断温度是否异常
                    if (start_temp == end_temp)
                        tempInfo = start_temp
                                + MyUtils.getTempUintString(getApplicationContext()) + " " + modeString;
                    else
                        tempInfo = start_temp + "-" + end_temp
                                + MyUtils.getTempUintString(getApplicationContext()) + " " + modeString;
                }
            }
            // The String listener opens the thermostat screen, while the Boolean listener forwards
            // the new switch value as CMD_SMART_WARM.
            SmartSettingsItem<Boolean> tempItem = SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.smart_tempe), null, acTempCtrl.enable,
                    tempInfo, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            UIHelper.showSmartThermostat(mActivity, mHandle);
                        }
                    }, new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                            cmdHandler.onHappened(CMD_SMART_WARM, newValue);
                        }

                    });
            // As the first row of the control section, the thermostat row carries the section
            // title and a link to the FAQ web page.
            tempItem.setTitleMsg(getString(R.string.smart_control),
                    getString(R.string.click_to_detail), true, false,
                    new SmartSettingsItem.OnSelectedListener<Void>() {
                        @Override
                        public void onSelected(View view, Void oldValue, Void newValue) {
                            // 跳转至网页
                            UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url),
                                    getString(R.string.sys_settings_faq));
                        }
                    });
            items.add(tempItem);
        }

        // 休眠设置
        SmartSettingsItem<Boolean> smartSleepItem = SmartSettingsItem.buildSingleChoiceItem(
                getString(R.string.v3_smart_sleep),
                null, airPlug.smart_sleep_enable,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                        cmdHandler.onHappened(CMD_SMART_SLEEP, newValue);
                    }
                });

        // With no thermostat the sleep row is first in the section, so it takes over the same
        // title and FAQ link.
        if (acTempCtrl == null) {
            // 不带"智能恒温"时, 在此处显示
            smartSleepItem.setTitleMsg(getString(R.string.smart_control),
                    getString(R.string.click_to_detail), true, false,
                    new SmartSettingsItem.OnSelectedListener<Void>() {
                        @Override
                        public void onSelected(View view, Void oldValue, Void newValue) {
                            // 跳转至网页
                            UIHelper.showWebViewPage(mActivity, getString(R.string.more_menu_faq_url),
                                    getString(R.string.sys_settings_faq));
                        }
                    });
        }
        // The sleep switch sends CMD_SMART_SLEEP with the new Boolean; doSendCmd stores it locally
        // only after the device accepts it.
        items.add(smartSleepItem);

        // 温度曲线
        if(isSupportTemperCurve()) {
            boolean curveOn;
            // Only the first curve entry decides the switch state; a null or empty curve array
            // shows the switch as off.
            if (airPlug.tempCurve != null && airPlug.tempCurve.length > 0) {
                curveOn = airPlug.tempCurve[0].enable;
            } else {
                curveOn = false;
            }
            smartSleepItem = SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.tempe_curve), null, curveOn, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            UIHelper.showTemperCurve(mActivity, mHandle);
                        }
                    },
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldvalue, Boolean newValue) {
                            // airPlug is read at tap time because the field is replaced on each
                            // rebuild.
                            if(airPlug == null) return;

                            // With no curve data there is nothing to toggle, so the switch opens
                            // the curve editor instead of sending a command.
                            if (airPlug.tempCurve != null && airPlug.tempCurve.length > 0) {
                                cmdHandler.onHappened(CMD_SMART_CURVE, newValue);
                            } else {
                                UIHelper.showTemperCurve(mActivity, mHandle);
                            }
                        }
                    });
            items.add(smartSleepItem);
        }
        smartSleepItem.setLastItem(true);

        // 定时器
        SmartSettingsItem<String> timerItem = obtainTimerItem(new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
                intent.putExtra("handle", mHandle);
                startActivity(intent);
            }
        });
        items.add(timerItem);
        // The title is set after add, which works because the list holds the same object.
        timerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);

        // 推送
        if (airPlug.is_support_msg_config) {
            if (airPlug.msg_config != null) {
                SmartSettingsItem<Boolean> pushItem = SmartSettingsItem.buildSingleChoiceItem(
                        getString(R.string.v3_smart_notice), null, airPlug.msg_config.onoff,
                        new SmartSettingsItem.OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean oldValue, Boolean newValue) {
                                cmdHandler.onHappened(CMD_SMART_PUSH, newValue);
                            }
                        });
                items.add(pushItem);
            }
        }

        // 童锁
        List<SmartSettingsItem> childLockList = new ArrayList<SmartSettingsItem>();
        // Child-lock choices map to values 0 (off), 1 (all) and 2 (power); any other stored value
        // leaves no child checked.
        childLockList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off), getString(R.string.childlock_desp_off), airPlug.child_lock_value == 0));
        childLockList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all), getString(R.string.childlock_desp_all), airPlug.child_lock_value == 1));
        childLockList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power), getString(R.string.childlock_desp_power), airPlug.child_lock_value == 2));
        // The summary defaults to the "off" label, so an unknown child_lock_value is shown as off.
        String tempString = getString(R.string.childlock_desp_short_off);
        if (airPlug.child_lock_value == 1) {
            tempString = getString(R.string.childlock_desp_short_all);
        } else if (airPlug.child_lock_value == 2) {
            tempString = getString(R.string.childlock_desp_short_power);
        }
        SmartSettingsItem<String> childLockItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.childlock_title), null, tempString, mChildExsensible, childLockList, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                // An empty old value with "true" or "false" as the new one is an expand or
                // collapse event and only updates mChildExsensible. Any other call carries the
                // chosen short label, for example the "all" label, which doSendCmd maps back to 1;
                // the list then collapses.
                if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue) || "false".equalsIgnoreCase(newValue))) {
                    mChildExsensible = Boolean.valueOf(newValue);
                } else {
                    cmdHandler.onHappened(CMD_SMART_CHILD_LOCK, newValue);
                    mChildExsensible = false;
                }
            }
        });
        items.add(childLockItem);

        // 空调亮灯方式
        List<SmartSettingsItem> ledList = new ArrayList<SmartSettingsItem>();
        // LED mode children follow the same 0/1/2 scheme as the child lock, read from
        // air_led_smart_on_off.
        ledList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), airPlug.air_led_smart_on_off == 0));
        ledList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), airPlug.air_led_smart_on_off == 1));
        ledList.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), airPlug.air_led_smart_on_off == 2));
        // tempString is reused from the child-lock summary and reset to the "off" label, which
        // again covers unknown values.
        tempString = getString(R.string.v3_led_mode_off);
        if (airPlug.air_led_smart_on_off == 1) {
            tempString = getString(R.string.v3_led_mode_on);
        } else if (airPlug.air_led_smart_on_off == 2) {
            tempString = getString(R.string.v3_led_mode_smart);
        }
        SmartSettingsItem<String> airLedItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.v3_led_mode_ctl), null, tempString, mLedExsensible, ledList, new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View view, String oldValue, String newValue) {
                // Same expand/collapse versus choice split as the child-lock listener, sending
                // CMD_SMART_LED with the chosen label.
                if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue) || "false".equalsIgnoreCase(newValue))) {
                    mLedExsensible = Boolean.valueOf(newValue);
                } else {
                    cmdHandler.onHappened(CMD_SMART_LED, newValue);
                    mLedExsensible = false;
                }
            }
        });
        items.add(airLedItem);

        // “智能指示灯颜色”
        if (isSupportLedColor()) {
            // The colour row is stored in airLedItem so the setLastItem call after this block
            // lands on the colour row when it exists, or otherwise on the LED mode row.
            airLedItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.v3_style_color_set),
                    null, colorStringArray[getColorArrayPosition()],
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            Intent intent = new Intent(mActivity, AirconSetLedColorActivity.class);
                            intent.putExtra("handle", mHandle);
                            // The result comes back through onActivityResult under
                            // REQUEST_CODE_LED_COLOR.
                            startActivityForResult(intent, REQUEST_CODE_LED_COLOR);
                        }
                    });
            // The returned index is used for one build only; clearing it makes later builds show
            // the device's own colour indices.
            selectLedColorIndex = -1;
            items.add(airLedItem);
        }
        airLedItem.setLastItem(true);

        // Tracks whether a row in the parameter section already carries the section title, so only
        // the first of the optional rows gets it.
        boolean hasTitle = false;
        SmartSettingsItem<String> eleAdjustItem;

        // 用电管家
        if (isSupportElecManager()) {
            eleAdjustItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.elec_manage), null, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            Intent intent = new Intent(mActivity, EleAdjustActivity.class);
                            intent.putExtra("handle", mHandle);
                            intent.putExtra("title", getString(R.string.elec_manage));
                            mActivity.startActivity(intent);
                        }
                    });
            // Electricity management is the first optional row, so it takes the title when
            // supported.
            eleAdjustItem.setTitleMsg(getString(R.string.parameter_adjust),
                    null, true, false, null);
            items.add(eleAdjustItem);
            hasTitle = true;
        }

        // 运行参数调整
        if (isSupportParaAdjust()) {
            eleAdjustItem = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.parameter_adjust), null, null,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldValue, String newValue) {
                            Intent intent = new Intent(mActivity, ParaAdjustActivity.class);
                            intent.putExtra("handle", mHandle);
                            startActivity(intent);
                        }
                    });

            // Parameter adjustment only takes the title when the electricity row was absent.
            if (!hasTitle) {
                eleAdjustItem.setTitleMsg(getString(R.string.parameter_adjust),
                        null, true, false, null);
                hasTitle = true;
            }
            items.add(eleAdjustItem);
        }

        // 长按配对
        eleAdjustItem = SmartSettingsItem.buildRightMoreItem(
                getString(R.string.v3_list_long_changmatch), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        // Pairing needs the device online; otherwise only a toast is shown. This
                        // screen gets the handle under "dev_handle", unlike the others.
                        if(devInfo != null && devInfo.is_online) {
                            Intent intent = new Intent(mActivity, SmartSocketEditInfoActivity.class);
                            intent.putExtra("dev_handle", mHandle);
                            intent.putExtra("isLongChangematch", true);
                            startActivity(intent);
                        } else {
                            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                        }
                    }
                });
        // The pairing row is always present, so it carries the title when neither optional row
        // did.
        if (!hasTitle) {
            eleAdjustItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
        }
        items.add(eleAdjustItem);

        // 重启设备
        SmartSettingsItem<String> rebootItem = obtainRebootItem();
        // The reboot row closes the parameter section.
        rebootItem.setLastItem(true);
        items.add(rebootItem);


        // 设备信息
        eleAdjustItem = SmartSettingsItem.buildRightMoreItem(
                getString(R.string.dev_settings_info), null, null,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View view, String oldValue, String newValue) {
                        // The device is looked up again at tap time and written back to the shared
                        // devInfo field; a null lookup is reported as the device being offline.
                        devInfo = MyUtils.getDevByHandle(mHandle,
                                isPhoneUser);
                        if (devInfo != null) {
                            Intent intent = new Intent(mActivity,
                                    DevInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // DevInfoActivity receives name, handle, serial number and subtype,
                            // plus isAirPlug set to true.
                            bundle.putString("slave_name",
                                    devInfo.getShowNickorName());
                            bundle.putInt("slave_handle", devInfo.handle);
                            bundle.putLong("slave_sn", devInfo.sn);
                            bundle.putInt("slave_type", devInfo.sub_type);
                            bundle.putBoolean("isAirPlug", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
                        }
                    }
                });
        eleAdjustItem.setTitleMsg(getString(R.string.dev_settings_info),
                null, true, false, null);
        items.add(eleAdjustItem);

        // 设备升级
        SmartSettingsItem upgradeItem = obtainUpgradeItem();
        // The upgrade row closes the device-info section, the last section of the list.
        upgradeItem.setLastItem(true);
        items.add(upgradeItem);

        return items;
    }

    /**
     * Requests a refresh each time the screen becomes visible, including the return from the
     * thermostat, curve or colour screens, so that changes made there show up.
     */
    @Override
    protected void onStart() {
        super.onStart();

        cmdHandler.doRefreshNow();
    }

    /**
     * The base handling runs first; each case then calls the device library and reports any
     * nonzero return code through CLib.showRSErro.
     */
    @Override
    protected void doSendCmd(int cmdId, Object args, boolean needRefresh) {
        super.doSendCmd(cmdId, args, needRefresh);
        int ret;
        switch (cmdId) {
            case CMD_SMART_OPEN:
                if (airPlug != null) {
                    // This case ignores args and flips the current smart_on_enable flag; the local
                    // flag only changes when the device call returns 0.
                    ret = airPlug.SaAirSetSmartPowerON(!airPlug.smart_on_enable);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    } else {
                        airPlug.smart_on_enable = !airPlug.smart_on_enable;

                        if (airPlug.smart_on_enable) {
                            // Turning the feature on starts the cell tracking service; turning it
                            // off stops it only when hasSmartDev reports no other such device for
                            // this user.
                            CellIdInfoService.startCellTrackService(getBaseContext());
                        } else {
                            /* 当无智能开功能，且当前用户下无其它设备启用该功能，关闭后台基站定位 */
                            if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
                                CellIdInfoService.stopCellTrackService();
                            }
                        }
                    }

                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                }
                break;
            case CMD_SMART_WARM:
                if (acTempCtrl != null) {
                    // A temp_min of 0 is taken as a thermostat that has never been set up, so the
                    // toggle opens the thermostat screen instead of sending a command.
                    if (acTempCtrl.temp_min == 0) {
                        UIHelper.showSmartThermostat(mActivity, mHandle);
                    } else {
                        // The enable flag is changed on the shared acTempCtrl before sending, so
                        // it stays changed even when setTempCtrl fails.
                        acTempCtrl.enable = Boolean.valueOf(args.toString());
                        ret = airPlug.setTempCtrl(mHandle, acTempCtrl);
                        if (ret != 0) {
                            CLib.showRSErro(getBaseContext(), ret);
                        }
                    }
                }
                break;
            case CMD_SMART_SLEEP:
                if (airPlug != null) {
                    // args arrives as the switch's Boolean, and its text is parsed back into a
                    // boolean.
                    boolean flag = Boolean.valueOf(args.toString());
                    ret = airPlug.SaAirSetSmartSleep(flag);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    } else {
                        airPlug.smart_sleep_enable = flag;
                    }
                }
                break;
            case CMD_SMART_CHILD_LOCK: {
                // Maps the chosen label back to a code: the "all" label gives 1, the "power" label
                // gives 2, anything else gives 0.
                byte value = 0;
                if (getString(R.string.childlock_desp_short_all).equalsIgnoreCase(args.toString())) {
                    value = 1;
                } else if (getString(R.string.childlock_desp_short_power).equalsIgnoreCase(args.toString())) {
                    value = 2;
                }
                // The local value is updated before the device call, whatever the call returns.
                airPlug.child_lock_value = value;
                ret = airPlug.SetChildLockStat(value);
                if (ret != 0) {
                    CLib.showRSErro(getBaseContext(), ret);
                }
            }
            break;
            case CMD_SMART_LED: {
                // LED labels map the same way: "on" gives 1, "smart" gives 2, anything else 0. The
                // local field is not updated here, so the next refresh decides what is shown.
                int value = 0;
                if (getString(R.string.v3_led_mode_on).equalsIgnoreCase(args.toString())) {
                    value = 1;
                } else if (getString(R.string.v3_led_mode_smart).equalsIgnoreCase(args.toString())) {
                    value = 2;
                }
                if (airPlug != null) {
                    ret = airPlug.SaAirCtrlLedPower(value);
                    if (ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                }
            }
            break;
            case CMD_SMART_PUSH: {
                // The push setting is written into msg_config and sent without checking a return
                // code.
                airPlug.msg_config.onoff = Boolean.valueOf(args.toString());
                airPlug.msg_config.setMsgConfig();
                CLib.ClSaSetAirMsgConfig(mHandle, airPlug.msg_config);
            }
            break;
            case CMD_SMART_CURVE:
                // Toggling needs at least one curve entry with a non-empty curves array; otherwise
                // the curve editor opens so the user can create one.
                if (airPlug != null && airPlug.tempCurve != null && airPlug.tempCurve.length > 0
                        && airPlug.tempCurve[0].curves != null && airPlug.tempCurve[0].curves.length > 0) {
                    AcTempCurve data = airPlug.tempCurve[0];
                    // The flag is flipped in place on the shared curve object, so the switch state
                    // read at the next build follows this change even if the send fails.
                    data.enable = !data.enable;
                    ret = AirPlug.AcCtrTempCurve(mHandle, data);

                    if(ret != 0) {
                        CLib.showRSErro(getBaseContext(), ret);
                    }
                } else {
                    UIHelper.showTemperCurve(mActivity, mHandle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 是否支持“智能指示灯颜色”
     * @return 是, 返回true, 否则返回false
     */
    private boolean isSupportLedColor() {
        // The row is offered when the support flag is set and at least one of the on and off
        // colour indices lies in 0 to colorArray.length-1.
        boolean withDev = airPlug != null;
        boolean withAbility = airPlug.is_support_led_color;
        boolean inRangeOn = airPlug.led_color_on >= 0 && airPlug.led_color_on < colorArray.length;
        boolean inRangeOff = airPlug.led_color_off >= 0 && airPlug.led_color_off < colorArray.length;

        return withDev && withAbility && (inRangeOn || inRangeOff);
    }

    /**
     * 获取颜色索引
     * @return 预设颜色索引, 用于读取颜色字符串
     */
    private int getColorArrayPosition() {
        // Index 0 is the fallback. A returned choice in range wins. Otherwise the device value is
        // used only when the on and off colours match, e.g. both 3 with 8 colours gives 3, while
        // on 2 and off 5 gives 0.
        int poisition = 0;

        if (selectLedColorIndex >= 0 && selectLedColorIndex < colorArray.length) {
            // 优先使用手动更改后的返回索引
            poisition = selectLedColorIndex;
        } else if (airPlug.led_color_on == airPlug.led_color_off) {
            // 在亮灯和灭灯指示灯颜色相同的情况下, 使用开灯或关灯索引
            if (airPlug.led_color_on > 0 && airPlug.led_color_on < colorArray.length) {
                poisition = airPlug.led_color_on;
            } else if (airPlug.led_color_off > 0 && airPlug.led_color_off < colorArray.length) {
                poisition = airPlug.led_color_off;
            }
        }

        // 超出范围的都使用索引 0
        return poisition;
    }

    /**
     * 功能扩展: “参数调整项”
     * @return 是, 返回true, 否则返回false
     */
    private boolean isSupportParaAdjust() {
        // Either the parameter-adjust flag or the room-temperature-adjust flag is enough to show
        // the parameter row.
        return airPlug != null && (airPlug.is_support_param_ajust || airPlug.is_support_room_temp_ajust);
    }

    /**
     * 功能扩展: “用电管家”
     * @return 是, 返回true, 否则返回false
     */
    private boolean isSupportElecManager() {
        // Shows the electricity-management row only when the plug reports electricity statistics
        // support.
        return airPlug != null ? airPlug.is_support_elec_stat : false;
    }

    /**
     * 功能扩展：（温控设备）支持“温度曲线”
     * @return 是, 返回true, 否则返回false
     */
    private boolean isSupportTemperCurve() {
        // Controls both whether the curve row is built and therefore which row closes the control
        // section.
        return airPlug != null && airPlug.is_support_temp_curve;
    }

    /**
     * Stores the colour index chosen on the colour screen; getColorArrayPosition uses it on the
     * next build, then onProvideItems clears it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or missing data leaves the previous index as it was; a missing extra
        // stores -1.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LED_COLOR
                && data != null) {
            // 获取手动选择的“颜色索引”
            selectLedColorIndex = data.getIntExtra("select_color_index", -1);
        }
    }
}
