/*
 * Shows the state of an RF door lock and lets the user lock or unlock it, with a scrolling
 * timeline of its history below. The device handle and type come from the launching intent.
 * initDevInfo resolves the handle through UserManager into a Slave whose private RF data holds the
 * lock state, and refreshUI draws from that state. Toggling the switch stores the wanted state in
 * protectState and hands it to cmdHandler, whose doFirst and doLast callbacks call doSendCmd; it
 * sends the command to the device or to each group handle, then redraws. Device events arrive
 * through CallbackHandler, which reloads state, shows vibration alarms or rebuilds the history
 * held by the helper shared from DoorLockTabActivity.
 */
package com.galmevo.rf.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomPopupWindow;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.DoorsensorPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoorLockControlActivity extends BaseActivity {
    /**
     * Shared by all calls to getFormatTime, which sets its pattern before each format, so no
     * caller can rely on the pattern left by an earlier call.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
    /**
     * handle addresses the device, and devType 2 selects the lock branch of refreshUI; both stay 0
     * when the intent carries no extras.
     */
    private int handle, devType;
    private DevInfo devInfo = null;
    private Obj obj;
    private RFDoorMagnetState doorState = null;
    /**
     * Lock state taken from the slave's private RF data, null until initDevInfo finds it; the
     * drawing methods read it directly, so they are reached only after initDevInfo has returned
     * true or a send succeeded.
     */
    private RFDoorLockState gateLockState = null;

    private DoorsensorPanel dPanel;
    private AnimSwitchView dSwitchView;
    private CurveScroll dCurveScroll;
    private ImageView imgvPower;
    private TextView tvPower;
    private CustomPopupWindow popupWindow = null;
    /**
     * Switch position the user last chose, starting as protected; doSendCmd reads it when the
     * queued command fires, and refreshUI overwrites it from the device state.
     */
    private boolean protectState = true;

    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initDevInfo, which looks the device up by handle.
        getExtraData();
        // finish() only schedules closing, so the layout below is still set on this pass.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        setContentView(R.layout.activity_gatelock_control);
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }

        // Both setters take milliseconds: 10000 for refreshes and 600 for commands.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(600);

    }

    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            devType = bundle.getInt("devType");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgvPower = (ImageView) findViewById(R.id.imgv_door_power);
        tvPower = (TextView) findViewById(R.id.tv_door_power);
        dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
        dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
        dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
        dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.lock_unprotected));// 左边图标
        dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.lock_protected));// 右边图标
        dSwitchView.setmCenterDesc(getString(R.string.lock_switch_proteced),
                getString(R.string.lock_switch_unproteced));
        // Every switch change goes through setDSProtect, so the command is queued in cmdHandler
        // rather than sent from the listener.
        dSwitchView
                .setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
                    @Override
                    public void onSwitchStatusChangeListener(AnimSwitchView view,
                                                             boolean isCheck) {
                        setDSProtect(isCheck);
                    }
                });
        // The adapter reads curvList live, so refreshHistory must notify it after each rebuild.
        dCurveScroll.setCurveScrollAdapter(adapter);
    }

    /**
     * Records the wanted state and passes it to cmdHandler under index 100. The command is sent
     * later from doFirst or doLast, which read protectState again, so the value in effect when the
     * handler fires is what gets sent.
     */
    final void setDSProtect(boolean prot) {
        protectState = prot;
        cmdHandler.onHappened(100,
                protectState);
        Log.Activity.d("lock control result : " + protectState);
    }

    /**
     * Sends the current protectState and, only if the send went out, updates is_look_open locally
     * so the screen changes before the device reports back. Example: protectState true stores
     * is_look_open false, and refreshUI then derives protectState true again.
     */
    final void doSendCmd() {
        Log.Activity.d("start send lock control cmd:" + protectState);
        if (sendGateLockCmd(protectState)) {
            gateLockState.is_look_open = !protectState;
            Log.Activity.d("sended lock control cmd:"
                    + gateLockState.is_look_open);
            refreshUI();
        }
    }

    // 门锁控制
    private boolean sendGateLockCmd(boolean protect) {
        // Returns true only when a command went out; false leaves the stored lock state unchanged
        // in doSendCmd.
        boolean ret = false;
        if (null == gateLockState) {
            return ret;
        }
        // Locking while the state reports the door open is refused: the switch is flipped back to
        // its previous position, !protect, and the reminder is shown instead of sending.
        if (protect && gateLockState.is_door_open) {
            // 出现异常门开着却锁门
            dSwitchView.immeSwitch(!protect); // 这里需要传入旧值
            showRemind();
        } else {
            Log.Activity.d("real send cmd:" + protect);
            // With no group handles the single device is addressed; otherwise each group handle
            // gets the same command. The last argument is !protect, the same value doSendCmd then
            // stores in is_look_open.
            if (MyUtils.isArrayEmpty(mGroupHandles))
            {
            	CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 1, !protect);
            }else{
                for (int groupHandle : mGroupHandles)
                {
                	CLib.ClRFDoorLockCtrl(groupHandle, (byte) 0, (byte) 1, !protect);
                }
            }
            // Tells the shared history helper a control command went out; skipped when the tab
            // activity has not created the helper.
            if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                DoorLockTabActivity.sharedHistoryQueryHelper.doControlCmd();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only with a resolved lock state does the page mark the history page as visible, rebuild
        // the timeline, ask for an immediate refresh and check online status with event 0.
        if (initDevInfo()) {
            if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                DoorLockTabActivity.sharedHistoryQueryHelper
                        .setLeaveHistoryPage(false);
            }
            refreshHistory();
            cmdHandler.doRefreshNow();
            checkStatus(0, handle, devInfo);
        }
    }

    /**
     * Looks the handle up again on each call and copies devInfo and the lock state from it. The
     * lock state is replaced only when a new one is found, so after one success this keeps
     * returning true even if a later lookup yields nothing.
     */
    final boolean initDevInfo() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != obj && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null
                        && slave.rfdev.dev_priv_data != null) {
                    RFDoorLockInfo lockInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                    if (lockInfo != null && lockInfo.stat != null) {
                        gateLockState = lockInfo.stat;
                    }
                }
            }
        }
        return gateLockState != null;
    }

    /**
     * Formats a millisecond timestamp with the given pattern; a negative timestamp yields an empty
     * string.
     */
    private String getFormatTime(String format, long timestamp) {
        String strTime = "";
        if (timestamp < 0) {
            strTime = "";
        } else {
            sDateFormat.applyPattern(format);
            strTime = sDateFormat.format(new Date(timestamp));
        }
        return strTime;
    }

    /**
     * Builds a date header row for the timeline: the year as the action text and month and day as
     * the time text, with the rf_ds_month string between them. A negative timestamp gives the
     * unsynchronised-time labels instead.
     */
    private CurveScroll.CurveScrollData buildTimeTitle(long timestamp) {
        CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
        if (timestamp < 0) {
            data.mAction = getString(R.string.lock_time);
            data.mTime = getString(R.string.lock_unsynchronous);
        } else {
            data.mAction = getFormatTime("yyyy", timestamp);
            data.mTime = getFormatTime("MM"
                    + getString(R.string.rf_ds_month) + "dd", timestamp);
        }
        data.mPointColor = Color.WHITE;
        return data;
    }

    /**
     * Rebuilds curvList from the helper's histories. Timestamps are in seconds and become
     * milliseconds through 1000L, which keeps the product in long arithmetic.
     */
    private void refreshHistory() {
        mHistoryList.clear();
        if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }

        curvList.clear();
        // "#" can never equal a formatted date, so the first item always gets a header; later
        // headers appear only when the day differs from the previous item. Example: two items on
        // one day and one on the next give header, item, item, header, item, five rows. Items of
        // the same day that are not adjacent each start a new header.
        String lastTime = "#";
        for (RfCommHistoryItem item : mHistoryList) {
            long time = item.timestamp * 1000L;
            String currentTime = getFormatTime("yyyy-MM-dd", time);
            if (!lastTime.equals(currentTime)) {
                curvList.add(buildTimeTitle(time));
                lastTime = currentTime;
            }

            CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
            data.mAction = getHistoryAction(item);
            data.mTime = getFormatTime("HH:mm", time);
            data.mPointColor = getHistoryColor(item);
            curvList.add(data);
        }
        // CurveScroll redraws from the adapter only after this notification.
        adapter.notifyDataSetChanged();
    }

    /**
     * Point colour per history item, using the type codes also handled in getHistoryAction. Door
     * events (type 0) and lock events (type 4) pick a colour by whether value is 1, and low power
     * (type 3) has its own. Vibration (type 1), a lock event whose value is not 1 and any unknown
     * type stay yellow.
     */
    private int getHistoryColor(RfCommHistoryItem item) {
        int color = Color.YELLOW;
        switch (item.type) {
            case 0:
                if (item.value == 1) {
                    color = Color.parseColor("#FF70C7");
                } else {
                    color = Color.parseColor("#28EDFF");
                }
                break;
            case 3:
                color = Color.parseColor("#FB8797");
                break;
            case 4:
                if (item.value == 1) {
                    color = Color.parseColor("#FE0770");
                } else {
                    color = Color.YELLOW;
                }
                break;
            case 1:
                color = Color.YELLOW;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Label for a history item: type 0 is the door, 1 unexpected vibration, 3 low power and 4 the
     * lock. For door and lock events value 1 selects the "on" string and anything else the "off"
     * string. Unknown types show the guard_desp_error string.
     */
    private String getHistoryAction(RfCommHistoryItem item) {
        String value = "";
        switch (item.type) {
            case 1:
                value = getString(R.string.his_type_unexpected_vibrate);
                break;
            case 4:
                if (item.value == 1) {
                    value = getString(R.string.his_type_lock_on);
                } else {
                    value = getString(R.string.his_type_lock_off);
                }
                break;
            case 3:
                value = getString(R.string.his_type_low_power);
                break;
            case 0:
                if (item.value == 1) {
                    value = getString(R.string.his_type_door_on);
                } else {
                    value = getString(R.string.his_type_door_off);
                }
                break;
            default:
                value = getString(R.string.guard_desp_error);
                break;
        }
        return value;
    }

    final void refreshUI() {// 刷新UI
        // For devType 2, protectState is the inverse of is_look_open, and a motor fault raises a
        // centre tip that stays until a refresh without the fault. The switch is then re-enabled
        // and snapped to protectState, and the status text, panel and battery are redrawn from
        // gateLockState.
        if (devType == 2) {
            protectState = !gateLockState.is_look_open;
            if (gateLockState.has_moto_fault) {
                showCenterTips(getString(R.string.lock_tip_open_fail));
            } else {
                cancelCenterTips();
            }
        } else {
            protectState = doorState.is_guard;
        }
        dSwitchView.setSwitchEnable(true);
        dSwitchView.immeSwitch(protectState);
        setGateState();
        setProtectSate();
        setGatePower(gateLockState.battary);
    }

    /**
     * Shows at most one tip: while one is showing, new text is ignored until cancelCenterTips
     * clears the reference.
     */
    private void showCenterTips(String tips) {
        if (popupWindow == null) {
            popupWindow = new CustomPopupWindow(this, tips, true);
            popupWindow.showCenter();
        }
    }

    private void cancelCenterTips() {
        if (popupWindow != null) {
            popupWindow.cancel();
            popupWindow = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the tip here keeps the popup from outliving the visible page; the next refreshUI
        // raises it again if the fault remains.
        cancelCenterTips();
    }

    private void setProtectSate() {
        // A limit fault takes priority; the success text needs both a closed door and the
        // protected state; every other case shows the failure text.
        StringBuilder sb = new StringBuilder();// 中间状态
        if (gateLockState.has_limit_fault) {
            sb.append(getString(R.string.lock_brokedown));
        } else if (!gateLockState.is_door_open && protectState) {
            // 关好门且设为布防状态
            sb.append(getString(R.string.lock_close_succ));
        } else {
            sb.append(getString(R.string.lock_close_fail));
        }
        dPanel.setOuterClosed(!gateLockState.is_door_open);// 外圈状态
        // With the door open, the inner ring is shown as open whatever the lock reports; with it
        // closed, it follows is_look_open.
        if (gateLockState.is_door_open) {// 内圈状态
            dPanel.setPanelShowStatus(true, gateLockState.is_door_open);
        } else {
            dPanel.setPanelShowStatus(gateLockState.is_look_open,
                    gateLockState.is_door_open);
        }
        dPanel.setActionStr(sb.toString());
        dPanel.setInnerClosed(protectState);
        dPanel.refreshView();
    }

    // 锁门未成功提示
    private void showRemind() {
        // Shown when locking is refused with the door open; the "XX" placeholder in the reminder
        // becomes the door name, and as a regex "XX" matches only that literal text.
        if (null != obj) {
            AlertToast.showAlertCenter(
                    this,
                    getString(R.string.rf_ds_protect_remind).replaceAll("XX",
                            getString(R.string.rf_door)));
        }
    }

    /**
     * Shows the opening or closing text and disables the switch until refreshUI turns it back on;
     * the status text is cleared meanwhile.
     */
    private void setTempState(boolean open) {
        if (open) {
            dPanel.setActionStr(getString(R.string.lock_state_opening));
        } else {
            dPanel.setActionStr(getString(R.string.lock_state_closing));
        }
        dSwitchView.setSwitchEnable(false);
        dPanel.setStatusStr(""); // 清除状态
        dPanel.refreshView();
    }

    // 外锁状态
    private void setGateState() {
        // Door open gives the door state and the lock state separated by " | "; door closed with
        // the lock open shows only the lock state; door closed and locked shows both closed
        // states.
        StringBuilder sb = new StringBuilder();
        if (gateLockState.is_door_open) {
            sb.append(getString(R.string.door_state_open));
            sb.append(" | ");
            if (gateLockState.is_look_open) {
                sb.append(getString(R.string.lock_state_open));
            } else {
                sb.append(getString(R.string.lock_state_close));
            }
        } else {
            if (gateLockState.is_look_open) {
                sb.append(getString(R.string.lock_state_open));
            } else {
                sb.append(getString(R.string.door_state_close));
                sb.append(" | ");
                sb.append(getString(R.string.lock_state_close));
            }
        }
        dPanel.setStatusStr(sb.toString());
        dPanel.refreshView();
    }

    // 外锁电量
    private void setGatePower(int power) {
        // A value above 100, such as 255, hides the battery icon. Otherwise the value goes
        // straight to the image level, and the percentage text is filled in but kept hidden.
        if (power > 100) {
            imgvPower.setVisibility(View.INVISIBLE);
            tvPower.setVisibility(View.GONE);
        } else {
            imgvPower.setImageLevel(power);
            tvPower.setVisibility(View.GONE);
            tvPower.setText(String.valueOf(power) + "%");
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity
                .i(String
                        .format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                                event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        // The base handler runs first. Events 1, 2, 3 and 11 reload the state and check whether
        // the device is online; 4 requests a refresh; 1275 and 1284 are the two vibration alarm
        // paths; 1285 starts a history query and 1286 pulls the results and redraws the timeline;
        // 1298 reports failure and refreshes, so the switch returns to the device's state.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(event, obj_handle, devInfo); // 检查设备是否在线
                break;
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            case 1275:
                alarmInfo(obj_handle);
                break;
            case 1284:
                comAlarmInfo(obj_handle);
                break;
            case 1285:
                if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                    DoorLockTabActivity.sharedHistoryQueryHelper
                            .startQueryHistory();
                }
                break;
            case 1286:
                if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                    DoorLockTabActivity.sharedHistoryQueryHelper
                            .obtainHisFromSDK();
                    refreshHistory();
                }
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    private void comAlarmInfo(int slave_handle) {
        // Alarms for other devices are ignored; obj is only reloaded for this page's handle.
        if ((slave_handle == handle) && ((obj = UserManager.getObjByHandle(slave_handle, isPhoneUser)) != null)) {
            // Type 8 outlines the panel with the unexpected-vibration tip. The obj reloaded above
            // is the same field showRemind checks.
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null) {
                    RfCommAlarmInfo cminfo = slave.rfdev.cai;
                    Log.Activity.d("RfCommAlarmInfo  info.type = "
                            + (int) cminfo.type + ",alarm info.time = "
                            + cminfo.record_time);
                    if (cminfo.type == 8) {
                        // The format argument is empty, so any placeholder in the tip string is
                        // filled with nothing.
                        String tips = String
                                .format(getString(R.string.lock_state_unexcp_vibrance),
                                        "");
                        dPanel.setAlertStroke(true, tips);
                        dPanel.postRefreshView();
                        Log.Activity.d("RfCommAlarmInfo info tips = " + tips);
                    }
                }
            }
        } else {
            Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
        }
    }

    private void alarmInfo(int slave_handle) {
        // The private data is read here as RFDoorMagnetInfo, unlike initDevInfo, and info_type 1
        // shows the same vibration outline as comAlarmInfo; obj is reloaded only when the handle
        // matches this page.
        if ((slave_handle == handle) && ((obj = UserManager.getObjByHandle(slave_handle, isPhoneUser)) != null)) {
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                if (slave != null && slave.rfdev != null
                        && slave.rfdev.dev_priv_data != null) {
                    RFDoorMagnetInfo lockInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
                    if (lockInfo != null) {
                        RFDoorAlarmInfo info = lockInfo.alarm_info;
                        if (info != null) {
                            Log.Activity.d("RFDoorAlarmInfo  info.type = "
                                    + (int) info.info_type + ",alarm info.time = "
                                    + info.time_stamp);
                        }
                        if (info != null && info.info_type == 1) {// 不可预知震动
                            String tips = String
                                    .format(getString(R.string.lock_state_unexcp_vibrance),
                                            "");
                            Log.Activity.d("RFDoorAlarmInfo device tips = "
                                    + tips);
                            dPanel.setAlertStroke(true, tips);
                            dPanel.postRefreshView();
                        }
                    }
                }
            }
        } else {
            Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
        }
    }

    /**
     * Rows drawn by CurveScroll, mixing date headers and history items; only refreshHistory
     * rebuilds it.
     */
    ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
    private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {
        @Override
        public int getCount() {
            return curvList.size();
        }

        @Override
        public CurveScroll.CurveScrollData getItemData(int position) {
            return curvList.get(position);
        }
    };
    /**
     * doFirst and doLast both send the command and ignore their index and obj arguments, since
     * doSendCmd reads protectState, so the latest switch position is what reaches the device.
     * doRefresh redraws only when a lock state has been resolved.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doLast(int index, Object obj) {
            doSendCmd();

        }

        @Override
        public void doFirst(int index, Object obj) {
            doSendCmd();
        }

        @Override
        public void doRefresh() {
            if (initDevInfo()) {
                refreshUI();
            }
        }
    };
}
