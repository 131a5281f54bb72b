/*
 * Extends the alarm-slave settings screen with alarm push controls for a common detector.
 * onProvideItems reads detector stat and alarm time from the slave's private data. For device type
 * 21 it adds an expandable once/always choice and, in always mode, a push period row, and every
 * list ends with the inherited alarm-set item. A selection updates the cached stat or alarm time,
 * passes through cmdHandler to doSendCmd, which issues the library control call, and then requests
 * a refresh; a 1298 callback shows a failure toast and refreshes again.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;
import java.util.List;

public class SensorSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

    /**
     * Set by initDevInfo only when the slave's private data is a CommDetector; otherwise it keeps
     * its earlier value, which starts as null and skips the push rows.
     */
    CommDetectorStat commStat;
    private CommDetectorAlarmTime alarm_time;

    /**
     * Action codes used both as cmdHandler command ids and as the action argument of
     * ClRFDevComCtrl.
     */
    private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 0x02;
    private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 0x03;
    /**
     * Alarm type byte sent to the device: 0x01 when pushing once, 0x00 when pushing always.
     */
    private final byte ALARM_TYPE_ALWAYS = 0x00;
    private final byte ALARM_TYPE_ONCE = 0x01;

    /**
     * Whether the push-type item is shown expanded; it survives list rebuilds and is cleared after
     * a child is chosen.
     */
    boolean mChildExsensible = false;

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        super.obtainExtrasData(bundle);
    }

    @Override
    protected BaseSmartSettingsActivity.UIType obtainUIType() {
        return null;
    }

    @Override
    protected void initUIParams() {
        super.initUIParams();
        setTitleVisibility(false);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        // initDevInfo always returns true, so the alarm-set item is added even when no slave was
        // found.
        if (initDevInfo()) {
            SmartSettingsItem item;

            if (devType == 21 && commStat != null) {
                List<SmartSettingsItem> children = new ArrayList<>();
                children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_once),
                        getString(R.string.sos_alarm_push_once_desp), commStat.is_alarm_once));
                children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_always),
                        getString(R.string.sos_alarm_push_always_desp), !commStat.is_alarm_once));
                String curInfo = commStat.is_alarm_once ? getString(R.string.sos_alarm_push_once) :
                        getString(R.string.sos_alarm_push_always);
                item = SmartSettingsItem.buildExtensibleItem(getString(R.string.sos_alarm_push),
                        getString(R.string.sos_alarm_push_desp), curInfo, mChildExsensible, children,
                        new SmartSettingsItem.OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String itemMark, String infoKey) {
                                // An empty mark with a "true" or "false" key is an expand or
                                // collapse toggle and only stores that state. Anything else is a
                                // child choice, matched against the push-once label.
                                if (TextUtils.isEmpty(itemMark) && ("true".equalsIgnoreCase(infoKey) || "false".equalsIgnoreCase(infoKey))) {
                                    mChildExsensible = Boolean.valueOf(infoKey);
                                } else {
                                    if (getString(R.string.sos_alarm_push_once).equalsIgnoreCase(infoKey)) {
                                        commStat.is_alarm_once = true;
                                    } else {
                                        commStat.is_alarm_once = false;
                                    }
                                    // Sends the new mode as a Boolean, which doSendCmd turns into
                                    // the alarm type byte, then refreshes so the period row
                                    // appears or disappears.
                                    cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
                                    cmdHandler.doRefreshNow();
                                    mChildExsensible = false;
                                }
                            }
                        });
                item.setTitleMsg(getString(R.string.sos_alarm_push), null, true, commStat.is_alarm_once, null);

                items.add(item);

                if (!commStat.is_alarm_once) {
                    item = SmartSettingsItem.buildRightMoreItem(getString(R.string.sos_alarm_push_period), null, getPeriodTime() + getString(R.string.ele_units_second),
                            new SmartSettingsItem.OnSelectedListener<String>() {
                                @Override
                                public void onSelected(View view, String itemMark, String infoKey) {
                                    UIHelper.showSosAlertTimerSelectDialog(mActivity, getPeriodTime(), new UIHelper.OnTimeSelectedListener() {
                                        @Override
                                        public void onTimeSelected(int time) {
                                            setPeriodTime(time);
                                            cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, time);
                                            cmdHandler.doRefreshNow();
                                        }
                                    });
                                }
                            });
                    item.setLastItem(true);
                    items.add(item);
                }
            }

            item = obtainAlarmSetItem();
            item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(item);
        }
        return items;
    }

    /**
     * Loads the slave for the handle and caches its dev_info and, for CommDetector data, its stat
     * and alarm time.
     */
    private boolean initDevInfo() {
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
            devInfo = slaveInfo.dev_info;
            if (slaveInfo.rfdev.dev_priv_data instanceof CommDetector) {
                commStat = ((CommDetector) (slaveInfo.rfdev.dev_priv_data)).stat;
                alarm_time = ((CommDetector) (slaveInfo.rfdev.dev_priv_data)).alarm_time;
            }
        }
        return true;
    }

    /**
     * Reads the period in seconds from index 2 of alarm_time.time. It falls back to 10 when the
     * array is missing or has fewer than three entries, or when the value lies outside 10 to 60;
     * for example, 75 gives 10 and 45 gives 45.
     */
    final int getPeriodTime() {
        int realTime = 10;
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3 ) {
            realTime = alarm_time.time[2] < 10 || alarm_time.time[2] > 60 ? 10 : alarm_time.time[2];
        }
        return realTime;
    }

    /**
     * Writes the clamped value into the cached array only; nothing happens when the array is
     * missing or too short.
     */
    final void setPeriodTime(int time) {
        int realTime;
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3 ) {
            realTime = time < 10 || time > 60 ? 10 : time;
            alarm_time.time[2] = realTime;
        }
    }

    @Override
    protected void CallbackHandler(int type, int para, int errno) {
        super.CallbackHandler(type, para, errno);

        switch (type) {
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    protected void doSendCmd(int cmd, Object params, boolean isFront) {
        super.doSendCmd(cmd, params, isFront);

        switch (cmd) {
            case ACT_COM_DETECTOR_CTRL_REPORT_FREQ:
                // The period is sent in 5-second units, so 30 seconds becomes 6; the cast to byte
                // keeps only the low eight bits.
                byte time = (byte) ((Integer) params / 5);
                CLib.ClRFDevComCtrl(mHandle, (byte)0 , (byte)0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ, time);
                break;
            case ACT_COM_DETECTOR_CTRL_ALARM_TYPE:
                byte isAlarmType = (byte) ((Boolean)params ? ALARM_TYPE_ONCE: ALARM_TYPE_ALWAYS);
                CLib.ClRFDevComCtrl(mHandle, (byte)0 , (byte)0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, isAlarmType);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the sensor tab's history helper the page was left, then refreshes device state
        // each time the screen returns.
        if (SensorTab.sharedHistoryQueryHelper != null) {
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
        cmdHandler.doRefreshNow();
    }
}
