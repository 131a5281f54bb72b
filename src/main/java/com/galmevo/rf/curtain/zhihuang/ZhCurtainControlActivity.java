/*
 * Drives one or two curtain motors from a single control screen: the device whose handle arrives
 * in the launching Intent, plus any bound partner device found for it. refreshData decides whether
 * that handle is an RF slave or a Wi-Fi device, then fills the current and bound device and motor
 * fields that refreshUI, the click handlers and the seek-bar handlers all read. Each user action
 * animates the CurtainView at once and passes a CmdObj to mCmdHandler; the handler calls back into
 * doSendCmd, which goes through sendCmd. When group handles are present, sendCmd sends the command
 * to every group member instead of the single target.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.CurtainView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

/**
 * Listens to both seek bars and to the CurtainView, so a drag on either control is mirrored onto
 * the other.
 */
public class ZhCurtainControlActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, CurtainView.OnCurtainChangeListener {
    /**
     * 10 * 1000 = 10000 ms, passed to setRefreshDelayMs in onCreate.
     */
    private static final int DEF_REFRESH_DELAY = 10 * 1000;

    private LinearLayout mLlCurtainProgress;
    private LinearLayout mLlScreenProgress;
    private RelativeLayout mRlCurDevCtrl;
    private RelativeLayout mRlCurDevSeek;
    private RelativeLayout mRlBindDevCtrl;
    private RelativeLayout mRlBindDevSeek;

    private ImageButton mBtnCurDevClose;
    private ImageButton mBtnCurDevOpen;
    private ImageButton mBtnCurDevPause;
    private ImageButton mBtnBindDevClose;
    private ImageButton mBtnBindDevOpen;
    private ImageButton mBtnBindPause;

    private TextView mTvCurtainProgress;
    private TextView mTvCurDevOpen;
    private TextView mTvCurDevClose;
    private TextView mTvScreenProgress;
    private TextView mTvBindDevName;
    private TextView mTvBindDevClose;
    private TextView mTvBindDevOpen;
    private TextView mTvCurDevName;

    private CurtainView mCvCurtain;
    private SeekBar mBindDevBar;
    private SeekBar mCurDevBar;

    /**
     * Partner device looked up from the current device's handle, motor magic and motor type; while
     * null, refreshBindDev hides the whole bind panel.
     */
    private DevInfo mBindDev;
    private DevInfo mCurDev;
    private ZhMotorInfo mCurMotor;
    private ZhMotorInfo mBindMotor;
    /**
     * Target for current-device commands; while it is still 0, doSendCmd drops every command for
     * it.
     */
    private int mCurDevHandle;
    private int mBindDevHandle;

    /**
     * Derived from motor.type: a type of 0 keeps 0, and any other value becomes 1.
     */
    private int mType = 0;// 0：左右，1：上下
    /**
     * Starts at -1, which no mType value can equal, so the first refreshUI always applies the
     * layout style and sends the type broadcast.
     */
    private int mLastType = -1;
    /**
     * Set again on every refreshData call; it picks the RF (ClZhMotor*) or Wi-Fi (ClZhcl*) library
     * calls in sendCmd.
     */
    private boolean isRFDev = false;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // refreshData returns false when neither device resolved, and in that case the views
            // keep their previous state.
            if (refreshData()) {
                refreshUI();
            }
        }

        @Override
        public void doLast(int handle, Object cmd) {
            // The last and first callbacks behave the same way: each sends the command object it
            // is given to the handle it is given.
            doSendCmd(handle, cmd);
        }

        @Override
        public void doFirst(int handle, Object cmd) {
            doSendCmd(handle, cmd);
        }
    };

    final void doSendCmd(int handle, Object obj) {
        // A handle of 0 means no device was resolved, so nothing is sent.
        if (handle != 0) {
            // The handler only ever receives CmdObj instances from this class, so the cast holds;
            // any other type would throw ClassCastException.
            CmdObj cmdObj = (CmdObj) obj;
            if (null != cmdObj) {
                int ret = sendCmd(handle, cmdObj);
                Log.Activity.d("control key:" + handle);
                Log.Activity.d("control ret:" + ret);
            }
        }
    }

    private int sendCmd(int target, CmdObj cmdObj) {
        if (null != cmdObj) {
            // 先判断是否是组合控制
            if (sendGroupCmd(cmdObj)) {
                // In group mode the target handle is ignored, and 0 is returned no matter what
                // each member call returned.
                return 0;
            }
            // Status commands carry STAT_OPEN, STAT_CLOSE or STAT_STOP; location commands carry a
            // percent.
            if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                return isRFDev ? CLib.ClZhMotorSetState(target, cmdObj.cmdParam)
                        : CLib.ClZhclSetStatus(target, cmdObj.cmdParam);
            } else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                return isRFDev ? CLib.ClZhMotorSetLocation(target,
                        cmdObj.cmdParam)
                        : CLib.ClZhclSetLocation(target, cmdObj.cmdParam);
            }
        }
        // Reached for a null command or a cmdType other than 1 or 2.
        return -1;
    }

    /**
     * Returns true only when mGroupHandles is non-empty, and in that case it has already sent the
     * command to each member. Return codes from the individual calls are discarded.
     */
    private boolean sendGroupCmd(CmdObj cmdObj) {
        boolean ret = true;
        if (!MyUtils.isArrayEmpty(mGroupHandles)) {
            for (int handle : mGroupHandles) {
                // Each member picks its library by handle kind, so a single group can mix slave
                // motors and Wi-Fi devices, whatever isRFDev says.
                if (MyUtils.isSlaveHandle(handle)) {
                    if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhMotorSetState(handle, cmdObj.cmdParam);
                    } else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhMotorSetLocation(handle, cmdObj.cmdParam);
                    }
                } else {
                    if (cmdObj.cmdType == CmdObj.CMD_TYPE_STATUS) {
                        CLib.ClZhclSetStatus(handle, cmdObj.cmdParam);
                    } else if (cmdObj.cmdType == CmdObj.CMD_TYPE_LOCATION) {
                        CLib.ClZhclSetLocation(handle, cmdObj.cmdParam);
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_control);
        // The title bar is shown only when a group title is present; a single-device screen hides
        // it.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
        // 600 ms command delay, shorter than the 10 s refresh delay.
        mCmdHandler.setCmdDelayMs(600);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a collection after teardown; the VM decides whether one runs.
        System.gc();
    }

    @Override
    protected void initSubView() {
        // Open and close can be triggered from either the image button or its text label, and both
        // reach the same case in baseViewOnClickListerCallBack. Pause has only a button.
        mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
        mLlCurtainProgress = (LinearLayout) findViewById(R.id.ll_curtain_progress);
        mLlScreenProgress = (LinearLayout) findViewById(R.id.ll_window_screen_progress);

        mRlCurDevCtrl = (RelativeLayout) findViewById(R.id.rl_cur_dev_ctrl);
        mRlCurDevSeek = (RelativeLayout) findViewById(R.id.rl_cur_dev_seek);
        mRlBindDevCtrl = (RelativeLayout) findViewById(R.id.rl_bind_dev_ctrl);
        mRlBindDevSeek = (RelativeLayout) findViewById(R.id.rl_bind_dev_seek);

        mBtnCurDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_open);
        mBtnCurDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_close);
        mBtnCurDevPause = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_pause);

        mBtnBindDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_open);
        mBtnBindDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_close);
        mBtnBindPause = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_pause);

        mTvCurtainProgress = (TextView) findViewById(R.id.tv_curtain_progress);
        mTvCurDevName = (TextView) findViewById(R.id.curtain_cur_dev_name);
        mTvCurDevOpen = (TextView) findViewById(R.id.tv_cur_dev_ctrl_open);
        mTvCurDevClose = (TextView) findViewById(R.id.tv_cur_dev_ctrl_close);

        mTvScreenProgress = (TextView) findViewById(R.id.tv_window_screen_progress);
        mTvBindDevName = (TextView) findViewById(R.id.curtain_ctrl_bind_dev_name);
        mTvBindDevOpen = (TextView) findViewById(R.id.tv_curtain_ctr_bind_dev_open);
        mTvBindDevClose = (TextView) findViewById(R.id.tv_curtain_ctrl_bind_dev_close);

        mCurDevBar = (SeekBar) findViewById(R.id.pb_cur_dev_progress);
        mBindDevBar = (SeekBar) findViewById(R.id.pb_curtain_bind_dev_progress);

        mCurDevBar.setOnSeekBarChangeListener(this);
        mBindDevBar.setOnSeekBarChangeListener(this);
        mCvCurtain.setOnCurtainChangeListener(this);

        setSubViewOnClickListener(mBtnCurDevOpen);
        setSubViewOnClickListener(mBtnCurDevClose);
        setSubViewOnClickListener(mBtnCurDevPause);
        setSubViewOnClickListener(mBtnBindDevOpen);
        setSubViewOnClickListener(mBtnBindDevClose);
        setSubViewOnClickListener(mBtnBindPause);
        setSubViewOnClickListener(mTvCurDevOpen);
        setSubViewOnClickListener(mTvCurDevClose);
        setSubViewOnClickListener(mTvBindDevOpen);
        setSubViewOnClickListener(mTvBindDevClose);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches fresh device state on every return to the screen, so the screen does not wait
        // for the periodic refresh.
        mCmdHandler.doRefreshNow();
    }

    /**
     * Fills the fields for an RF slave. If getMotorInfo returns null, every field keeps its
     * previous value.
     */
    private void refreshRFData(int handle, Obj obj) {
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        if (motor != null) {
            mCurMotor = motor;
            // The Obj found by UserManager is assumed to be a Slave here; refreshData only calls
            // this method when that lookup succeeded.
            Slave slave = (Slave) obj;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, slave.dev_info);
            mCurDevHandle = obj.handle;
            // The bind fields are reassigned only when a partner is found. With no partner,
            // mBindDev becomes null but mBindDevHandle and mBindMotor are left untouched.
            mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
            if (mBindDev != null) {
                mBindDevHandle = mBindDev.handle;
                mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
            }
            if (motor.type == 0) {
                mType = 0;
            } else {
                mType = 1;
            }
        }
    }

    private void refreshWifiData(int handle) {
        // Wi-Fi path: the motor is read first, and the DevInfo is then looked up by handle for the
        // current user type.
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        if (motor != null) {
            mCurMotor = motor;
            // When no DevInfo is found, the bind lookup is skipped as well, and mCurDev stays null
            // for this refresh.
            mCurDev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (mCurDev != null) {
                mCurDevHandle = mCurDev.handle;
                mBindDev = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
                if (mBindDev != null) {
                    mBindDevHandle = mBindDev.handle;
                    mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
                }
            }

            if (motor.type == 0) {
                mType = 0;
            } else {
                mType = 1;
            }
        }
    }

    final boolean refreshData() {
        boolean ret = false;
        // Requires the launching Intent to carry extras; with extras but no "handle" key, getInt
        // yields 0 and no device will resolve.
        int handle = getIntent().getExtras().getInt("handle");
        // Finding the handle among the user's objects is what marks it as RF. Any other handle
        // goes down the Wi-Fi path.
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null) {
            isRFDev = true;
            refreshRFData(handle, obj);
        } else {
            isRFDev = false;
            refreshWifiData(handle);
        }

        // True when at least one of the two devices resolved, so a screen showing only the bound
        // device still refreshes.
        ret = mCurDev != null || mBindDev != null;
        return ret;
    }

    final void refreshUI() {
        // The style switch and broadcast run only when mType changes, not on every periodic
        // refresh.
        if (mLastType != mType) {
            // 切换上下/左右样式
            if (mType == 1) {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
            } else {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
            }
            mLastType = mType;
            // Other components can react to the orientation change through this action string and
            // the "CurrentType" extra (0 or 1).
            Intent intent = new Intent("ACTOIN_CHANGE_CURTAIN_TYPE");
            intent.putExtra("CurrentType", mType);
            sendBroadcast(intent);
        }

        // Button icons are reset on every refresh: up/down arrows for type 1, open/close icons for
        // left-right.
        if (mType == 1) {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_down);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_down);
        } else {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
        }

        // 默认都不显示
        mCvCurtain.setScreenVisible(false);
        // refreshCurDev and refreshBindDev turn these views back on by motor index. The bind
        // device runs second, so when both motors share an index, the bound motor's percent is
        // what the shared view and text finally show.
        mCvCurtain.setCurtainVisible(false);
        mLlCurtainProgress.setVisibility(View.GONE);
        mLlScreenProgress.setVisibility(View.GONE);

        // 当前设备
        refreshCurDev();
        // 绑定设备
        refreshBindDev();
    }

    /**
     * A missing bound motor still shows the bind panel and name, but leaves the CurtainView and
     * both progress rows as they were.
     */
    private void refreshBindDev() {
        if (mBindDev == null) {
            mRlBindDevCtrl.setVisibility(View.GONE);
            mRlBindDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.GONE);
        } else {
            // 子路 0：窗帘，1：窗纱
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }
            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }
            mRlBindDevCtrl.setVisibility(View.VISIBLE);
            mRlBindDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.VISIBLE);
            // The display name comes from ZhCurtainDevUtils based on the device, not from a raw
            // name field.
            mTvBindDevName.setText(ZhCurtainDevUtils.getShowNameByType(mBindDev).toString());
            if (mBindMotor != null) {
                if (mBindMotor.index == 0) {
                    mCvCurtain.setCurtain(mBindMotor.percent, false);
                    mTvCurtainProgress.setText((int) mBindMotor.percent + "%");
                }
                if (mBindMotor.index == 1) {
                    mCvCurtain.setScreen(mBindMotor.percent, false);
                    mTvScreenProgress.setText((int) mBindMotor.percent + "%");
                }
                // The seek bar is synced even when the index is neither 0 nor 1.
                mBindDevBar.setProgress(mBindMotor.percent);
            }
        }
    }

    /**
     * Mirrors refreshBindDev for the current device, using the separate cur-dev views and divider
     * IDs.
     */
    private void refreshCurDev() {
        if (mCurDev == null) {
            mRlCurDevCtrl.setVisibility(View.GONE);
            mRlCurDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.GONE);
        } else {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }
            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }
            mRlCurDevCtrl.setVisibility(View.VISIBLE);
            mRlCurDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.VISIBLE);
            mTvCurDevName.setText(ZhCurtainDevUtils.getShowNameByType(mCurDev).toString());
            if (mCurMotor != null) {
                if (mCurMotor.index == 0) {
                    mCvCurtain.setCurtain(mCurMotor.percent, false);
                    mTvCurtainProgress.setText((int) mCurMotor.percent + "%");
                }
                if (mCurMotor.index == 1) {
                    mCvCurtain.setScreen(mCurMotor.percent, false);
                    mTvScreenProgress.setText((int) mCurMotor.percent + "%");
                }
                mCurDevBar.setProgress(mCurMotor.percent);
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        // Each side acts on its own motor and handle; a null motor makes the action a no-op.
        switch (view.getId()) {
            case R.id.curtain_ctrl_cur_dev_open:
            case R.id.tv_cur_dev_ctrl_open:
                devOpen(mCurMotor, mCurDevHandle);
                break;
            case R.id.curtain_ctrl_cur_dev_close:
            case R.id.tv_cur_dev_ctrl_close:
                devClose(mCurMotor, mCurDevHandle);
                break;
            case R.id.curtain_ctrl_cur_dev_pause:
                devPause(mCurMotor, mCurDevHandle);
                break;
            case R.id.curtain_ctrl_bind_dev_open:
            case R.id.tv_curtain_ctr_bind_dev_open:
                devOpen(mBindMotor, mBindDevHandle);
                break;
            case R.id.curtain_ctrl_bind_dev_close:
            case R.id.tv_curtain_ctrl_bind_dev_close:
                devClose(mBindMotor, mBindDevHandle);
                break;
            case R.id.curtain_ctrl_bind_dev_pause:
                devPause(mBindMotor, mBindDevHandle);
                break;
            default:
                break;
        }
    }

    /**
     * The view animation starts before the command is queued, so the screen reacts before the
     * device answers. A motor whose index is neither 0 nor 1 only gets the command.
     */
    private void devOpen(ZhMotorInfo motor, int handle) {
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.openCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.openScreen();
            }
            mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS,
                    ZhMotorInfo.STAT_OPEN));
        }
    }

    /**
     * Same flow as devOpen, using the close animation and STAT_CLOSE.
     */
    private void devClose(ZhMotorInfo motor, int handle) {
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.closeCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.closeScreen();
            }
            mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS,
                    ZhMotorInfo.STAT_CLOSE));
        }
    }

    /**
     * Stops the view animation where it is and queues STAT_STOP.
     */
    private void devPause(ZhMotorInfo motor, int handle) {
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.pauseCurtain();
            }
            if (motor.index == 1) {
                mCvCurtain.pauseScreen();
            }
            mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_STATUS,
                    ZhMotorInfo.STAT_STOP));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 手动拖动
        if (fromUser) {
            // While dragging, only the percent text previews the rounded value. Nothing is sent
            // until the finger lifts in onStopTrackingTouch.
            int showProgress = ZhCurtainDevUtils.getRoundTenPercent(progress);
            // Any seek bar other than the current-device bar is treated as the bind bar.
            if (seekBar.getId() == R.id.pb_cur_dev_progress) {
                if (mCurMotor != null && mCurMotor.index == 0) {
                    mTvCurtainProgress.setText(showProgress + "%");
                }
                if (mCurMotor != null && mCurMotor.index == 1) {
                    mTvScreenProgress.setText(showProgress + "%");
                }
            } else {
                if (mBindMotor != null && mBindMotor.index == 0) {
                    mTvCurtainProgress.setText(showProgress + "%");
                }
                if (mBindMotor != null && mBindMotor.index == 1) {
                    mTvScreenProgress.setText(showProgress + "%");
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The released position is rounded by getRoundTenPercent and written back to the bar, so
        // the bar, the text and the sent location all agree.
        int loc = ZhCurtainDevUtils.getRoundTenPercent(seekBar.getProgress());
        seekBar.setProgress(loc);
        if (seekBar.getId() == R.id.pb_cur_dev_progress) {
            handleTrackingStop(mCurMotor, mCurDevHandle, loc);
        } else {
            handleTrackingStop(mBindMotor, mBindDevHandle, loc);
        }
    }

    /**
     * Moves the CurtainView without animation (the false argument) and queues a location command
     * for the rounded percent.
     */
    private void handleTrackingStop(ZhMotorInfo motor, int handle, int loc) {
        if (motor != null) {
            if (motor.index == 0) {
                mCvCurtain.setCurtain(loc, false);
                mTvCurtainProgress.setText(loc + "%");
            }
            if (motor.index == 1) {
                mCvCurtain.setScreen(loc, false);
                mTvScreenProgress.setText(loc + "%");
            }
            // The location travels as a byte, so only values in -128..127 survive the cast
            // unchanged.
            mCmdHandler.onHappened(handle, new CmdObj(CmdObj.CMD_TYPE_LOCATION, (byte) loc));
        }
    }

    /**
     * Intermediate positions during a CurtainView drag are ignored; only the stop callbacks update
     * other views.
     */
    @Override
    public void onCurtainChange(int percent) {
    }

    /**
     * When the curtain layer stops, the percent text is updated, and so is each seek bar whose
     * motor drives index 0; both bars move if both motors do.
     */
    @Override
    public void onCurtainStop(int percent) {
        mTvCurtainProgress.setText(percent + "%");
        if (mCurMotor != null && mCurMotor.index == 0) {
            mCurDevBar.setProgress(percent);
        }
        if (mBindMotor != null && mBindMotor.index == 0) {
            mBindDevBar.setProgress(percent);
        }
    }

    @Override
    public void onScreenChange(int percent) {
    }

    /**
     * Same as onCurtainStop for the screen layer, which is index 1.
     */
    @Override
    public void onScreenStop(int percent) {
        mTvScreenProgress.setText(percent + "%");
        if (mCurMotor != null && mCurMotor.index == 1) {
            mCurDevBar.setProgress(percent);
        }
        if (mBindMotor != null && mBindMotor.index == 1) {
            mBindDevBar.setProgress(percent);
        }
    }

    @Override
    protected void CallbackHandler(int what, int result, int handle) {
        super.CallbackHandler(what, result, handle);
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 11:
                // UI views are not redrawn directly here; only the data fields are reloaded.
                refreshData();
                checkStatus(what, result, mCurDev);
                // falls through to refresh commands as well
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Value pair queued through mCmdHandler: cmdType selects a status or location call, and
     * cmdParam is its single byte argument.
     */
    private class CmdObj {
        public static final byte CMD_TYPE_STATUS = 1;
        public static final byte CMD_TYPE_LOCATION = 2;

        public byte cmdType;
        public byte cmdParam;

        public CmdObj(byte cmdType, byte cmdParam) {
            this.cmdType = cmdType;
            this.cmdParam = cmdParam;
        }
    }

}
