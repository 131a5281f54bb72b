/*
 * Runs a lock's control page: it sends the open command through CLib, shows the battery level and
 * lets the user create or view a temporary password. onResume restarts a 15-minute page timer that
 * finishes the activity, sends command 103 and redraws the page through refreshUI. Native events
 * reach CallbackHandler, which calls checkStatus, refreshUI or refreshTempLock. The obj and
 * mHtlLockInfo fields are re-read from MyUtils by several methods and shared between them. After a
 * successful open, ControlTimerTask re-enables the disabled button.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

public class HutlonSmartControlActivity extends BaseActivity {
    private TextView mTxtTips = null;
    Button mBtnOpenLock = null;
    private Button mBtnTempPwd = null;
    private Button mBtnLookTempPwd = null;

    private BatteryView mBatteryView = null;
    private TextView mTxtBattery = null;

    /**
     * Slave handle taken from the intent extra "handle"; it stays 0 when the intent has no extras.
     */
    private int handle = 0;
    private Obj obj = null;
    private Handler mHandler = new Handler();
    private HtlLockInfo mHtlLockInfo = null;
    /**
     * Description of the last temporary pin, built by generateLastPinDesc; an empty value means no
     * valid pin, and the view button then refuses to open the result page.
     */
    private String mDescPin = "";

    /**
     * Time of the last command 103 or event 1240; the view handler subtracts the whole minutes
     * elapsed since then from the pin's remaining time.
     */
    private long queryPwdTime = 0;
    private static final int DELAY_TIME_CONTROL = 2000;
    private Runnable mRunControlTimer = new ControlTimerTask(this);

    /**
     * 60 * 15 * 1000 = 900000 ms, so the page closes after 15 minutes unless the timer is
     * restarted.
     */
    private static final int DELAY_TIME_PAGE = 60 * 15 * 1000;
    private Runnable mRunPageTimer = new PageTimerTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentExtras();
        setContentView(R.layout.activity_htl_smart_control);
        setTitleVisibility(false);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtTips = (TextView) subFindViewById(R.id.txt_htl_control_tip);
        mBtnOpenLock = (Button) subFindViewById(R.id.btn_htl_control_open_lock);
        mBtnTempPwd = (Button) subFindViewById(R.id.btn_htl_control_temp_pwd);
        mBtnLookTempPwd = (Button) subFindViewById(R.id.btn_htl_look_temp_pwd);
        // The view-password button and the battery views stay hidden until refreshTempLock finds a
        // valid pin and showPower gets a percentage.
        mBtnLookTempPwd.setVisibility(View.GONE);
        mBatteryView = (BatteryView) subFindViewById(R.id.imgv_lock_power);
        mTxtBattery = (TextView) subFindViewById(R.id.tv_lock_power);
        mBatteryView.setVisibility(View.GONE);
        mTxtBattery.setVisibility(View.GONE);
        // The open-lock button gets no listener here; refreshUI attaches one only when the device
        // is LAN-connected.
        setSubViewOnClickListener(mBtnTempPwd);
        setSubViewOnClickListener(mBtnLookTempPwd);
    }

    /**
     * Removing any pending run before posting means repeated calls (on resume and on each open
     * tap) restart the 15-minute countdown instead of queuing several finishes.
     */
    private void registerPageTimer() {
        unRegisterPageTimer();
        mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
        Log.Activity.i("register page timer");
    }

    private void unRegisterPageTimer() {
        mHandler.removeCallbacks(mRunPageTimer);
    }

    private void registerControlTimer() {
        unRegisterControlTimer();
        mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
        Log.Activity.i("register control timer");
    }

    private void unRegisterControlTimer() {
        mHandler.removeCallbacks(mRunControlTimer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPageTimer();
        // The reference time is reset just before command 103 is sent, so elapsed minutes count
        // from this request.
        queryPwdTime = System.currentTimeMillis();
        CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
        refreshUI(true);
    }

    /**
     * True only when the object, its dev_info and its com_udp_info all exist and is_lan_connect
     * equals 1; as a side effect it overwrites the shared obj field.
     */
    private boolean isRealLanDev() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null && obj.dev_info.com_udp_info != null && obj.dev_info.com_udp_info.is_lan_connect == 1) {
            return true;
        }
        return false;
    }

    /**
     * Compares the device serial, or 0 when dev_info is null, against every entry of CLib's probe
     * list; a null or empty list gives false.
     */
    @Deprecated
    private boolean isLanDev() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        long id = null == obj.dev_info ? 0 : obj.dev_info.sn;
        LanDevInfo[] lanDevInfos = CLib.ClGetProbeList();
        if (null == lanDevInfos || 0 == lanDevInfos.length) {
            return false;
        }
        for (int index = 0; index < lanDevInfos.length; index++) {
            if (id == lanDevInfos[index].dev_sn) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both timers are dropped while the page is paused, so a pending re-enable never runs; on
        // the next resume refreshUI sets the button state again.
        unRegisterPageTimer();
        unRegisterControlTimer();
    }

    /**
     * Shows the same value in the bar and as text, e.g. 80 becomes "80%".
     */
    private void showPower(int percent) {
        mBatteryView.setVisibility(View.VISIBLE);
        mTxtBattery.setVisibility(View.VISIBLE);
        mBatteryView.setPower(percent);
        mTxtBattery.setText(percent + "%");
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.btn_htl_control_temp_pwd) {
            // 生成临时密码
            gotoGenerateTempPwdPage();
        } else if (id == R.id.btn_htl_control_open_lock) {
            // Each open tap restarts the 15-minute page timer, so a page in use is not closed.
            registerPageTimer();
            int ret = CLib.ClHtlSampleCtrl(handle, (byte) 102, 0);
            // A non-zero return code is appended to the failure text; on 0 the button is disabled
            // and re-enabled by ControlTimerTask 2000 ms later.
            if (0 != ret) {
                // 打开失败，弹出提示
                AlertToast.showAlert(HutlonSmartControlActivity.this, getString(R.string.htl_open_lock_fail) + ret);
            } else {
                mBtnOpenLock.setEnabled(false);
                registerControlTimer();
            }
        } else if (id == R.id.btn_htl_look_temp_pwd) {
            Intent intent = new Intent(HutlonSmartControlActivity.this, HutlonTempPwdReusltActivity.class);
            intent.putExtra("handle", handle);
            // The masks keep the low 8 bits of cnt and the low 16 bits of time as non-negative
            // values. mHtlLockInfo is expected to be set here because this button is shown only
            // after refreshTempLock found valid pin data.
            int selectCount = mHtlLockInfo.last_pin.cnt & 0xff;
            int selectMin = mHtlLockInfo.last_pin.time & 0xffff;
            // Times of 6060 or more are passed on unchanged; smaller ones lose the whole minutes
            // since queryPwdTime, e.g. 30 with 750000 ms elapsed gives 750000 / 1000 / 60 = 12, so
            // 18 is left.
            if (selectMin < 6060) {
                selectMin = selectMin - (int) (System.currentTimeMillis() - queryPwdTime) / 1000 / 60;
            }
            // An expired pin or a missing description hides the view button and re-sends command
            // 103 instead of opening the result page.
            if (selectMin <= 0 || TextUtils.isEmpty(mDescPin)) {
                AlertToast.showAlert(HutlonSmartControlActivity.this, getString(R.string.htl_temp_pwd_invalid));
                mBtnLookTempPwd.setVisibility(View.GONE);
                CLib.ClHtlSampleCtrl(handle, (byte) 103, 0);
            } else {
                intent.putExtra("select_count", selectCount);
                intent.putExtra("select_total_minute", selectMin);
                intent.putExtra("temp_pwd", mHtlLockInfo.last_pin.pwd);
                intent.putExtra("desc_pin", mDescPin);
                startActivity(intent);
            }
        }
    }

    private void getIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            handle = extras.getInt("handle");
        }
    }

    private void gotoGenerateTempPwdPage() {
        Intent intent = new Intent(HutlonSmartControlActivity.this, HutlonTempPwdActivity.class);
        intent.putExtra("handle", handle);
        startActivity(intent);
    }

    /**
     * Reloads obj, runs checkStatus with event 0 on the device handle and then on the slave
     * handle, sets the open-lock state by LAN connection, shows the battery level and finally
     * updates the temporary-pin button.
     */
    private void refreshUI(boolean bRefreshPwd) {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (null != obj) {
            if (null != obj.dev_info) checkStatus(0, obj.dev_info.handle, obj.dev_info);
            checkStatus(0, handle, obj);
        }

        if (isRealLanDev()) {
            mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
            mBtnOpenLock.setEnabled(true);
            // The click listener is attached only in the LAN branch; the other branch disables the
            // button and cancels a pending control timer so that timer cannot re-enable it.
            setSubViewOnClickListener(mBtnOpenLock);
            mTxtTips.setVisibility(View.INVISIBLE);
        } else {
            mTxtTips.setVisibility(View.VISIBLE);
            mBtnOpenLock.setEnabled(false);
            mBtnOpenLock.setBackgroundResource(R.drawable.hutlon_temp_lock_unable);
            unRegisterControlTimer();
        }

        if (initDevInfo()) {
            showPower(mHtlLockInfo.lock_stat.battery);
        }

        refreshTempLock(bRefreshPwd);
    }

    /**
     * Sets mHtlLockInfo only when obj is a Slave with rfdev and private data and dev_type 13. It
     * never clears an earlier value, so it still returns true when a later lookup fails.
     */
    private boolean initDevInfo() {
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (null != obj && obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (null != slave.rfdev && null != slave.rfdev.dev_priv_data) {
                if (slave.rfdev.dev_type == 13) {
                    mHtlLockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
                }
            }
        }
        return mHtlLockInfo != null;
    }

    private void refreshTempLock(boolean bRefresh) {
        HtlSetPinParam lastPin = null;
        if (initDevInfo()) {
            lastPin = mHtlLockInfo.last_pin;
        }

        // A pin is invalid when absent, when its pwd is empty or when cnt or time is 0. A valid
        // pin with bRefresh false (event 4) leaves the button and mDescPin as they were.
        if (null == lastPin || TextUtils.isEmpty(lastPin.pwd) || 0 == lastPin.cnt || 0 == lastPin.time) {
            mBtnLookTempPwd.setVisibility(View.GONE);
            mDescPin = "";
            Log.Activity.e("last pin is not valid. ");
        } else if (bRefresh) {
            generateLastPinDesc(lastPin);
            mBtnLookTempPwd.setVisibility(View.VISIBLE);
        }
    }

    private void generateLastPinDesc(HtlSetPinParam lastPin) {
        int minute = lastPin.time & 0xffff;
        int maxCount = lastPin.cnt & 0xff;
        // The pin text passed to HtlHelper is prefixed with "10", e.g. pwd "1234" becomes
        // "101234".
        String pwd = "10" + lastPin.pwd;
        mDescPin = HtlHelper.generateTempPwdDesc(this, minute, maxCount, pwd);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);
        // Events 1, 2, 3 and 11 go to checkStatus; 4 redraws without rebuilding the pin text; 1239
        // shows the open-success toast; 1240 resets the reference time and rebuilds the pin
        // description.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if (null != obj) {
                    checkStatus(event, obj_handle, obj);
                }
                break;

            case 4:
                refreshUI(false);
                break;
            case 1239:
                AlertToast.showAlert(HutlonSmartControlActivity.this, getString(R.string.htl_open_lock_succ));
                break;
            case 1240:
                queryPwdTime = System.currentTimeMillis();
                refreshTempLock(true);
                break;
            default:
                break;
        }
    }
}
