/*
 * Shows and controls one temperature controller, or a batch of them when the intent carries
 * handleArr, with buttons for target temperature, power, mode, lock and schedule settings. Each
 * tap edits localInfo, a clone of the device snapshot xywkq, and redraws at once. A delayer per
 * control then sends the value through CLib, to every handle in batch mode. OpRecorder counts
 * edits still held and commands still awaiting a reply, and refreshData replaces localInfo from
 * the device only once both counts are zero, so device events don't undo taps in flight. Replies
 * arrive through CallbackHandler, and a 4 second timeout reloads from the device if they don't
 * come.
 */
package com.cysabex.wkq;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.XYWkq;
import com.ixnezo.clib.XYWkqTp;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.ImageUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.StringUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.cysabex.wkq.dev.XYWkqDev;
import com.cysabex.wkq.modesetting.SmartModeCache;
import com.cysabex.wkq.modesetting.XYIntellActivity;
import com.cysabex.wkq.modesetting.XYModeSettingActivity;
import com.cysabex.wkq.utils.DenseHitDelayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields handle, handleArr, oprType, dev, user, xywkq, isPhoneUser and myHandler are not
 * declared here and are inherited from XYBaseActivity.
 */
public class XYWkqPanelActivity extends XYBaseActivity {
    private ImageView imgvMore;
    /**
     * Milliseconds the batch progress dialog stays up before processDialogRunnable dismisses it.
     * Each postShowAndDismissDialog call restarts this window.
     */
    private final static int SF_PROCESS_DELAY_TIME = 5000;
    private TextView tempTv;
    private TextView tempUnitTv;
    private TextView modeTv;
    private TextView targetTempTv;
    private TextView targetTempUnitTv;

    private ImageView xywk_temp_asc;
    private ImageView xywk_on;
    private ImageView xywk_model;
    private ImageView xywk_temp_desc;
    private ImageView xywk_lock;
    private ImageView xywk_set;

    private SoundUtls soundUtls;

    /**
     * One delayer per control. Each one holds OpRecorder from the tap until its doAct sends the
     * command.
     */
    private TempDelayer tempDelayer = new TempDelayer();
    private PowerDelayer PowerDelayer = new PowerDelayer();
    private ModeDelayer modeDelayer = new ModeDelayer();
    private LockDelayer LockDelayer = new LockDelayer();

    /**
     * Created on first use by showProcessBarDialog and reused after that.
     */
    private CustomProgressBarDialog cpBarDialog;

    /**
     * Shared by the delayers, CallbackHandler and refreshData to decide when device state may
     * overwrite localInfo.
     */
    OpRecorder opRecorder = new OpRecorder();

    /**
     * The smart sub-mode picker currently open. ModeDelayer dismisses it and clears this field
     * when it sends another mode.
     */
    private StripDialog dialog;

    /**
     * Set by an item click in the picker, so its dismiss listener knows whether to put
     * localInfo.mode back.
     */
    boolean chooseSubMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent. In batch mode, commands go to handleArr instead.
        handle = intent.getIntExtra("handle", 0);
        handleArr = intent.getIntArrayExtra("handleArr");
        setContentView(R.layout.activity_xywkq_panel);
        setStatusErrFullScreenEnabled(true);
        // oprType 0 means a single device and 1 means batch. Every send path branches on it.
        if (handleArr == null) {
            this.oprType = 0;//单个
        } else {
            this.oprType = 1;//批量操作
        }
        soundUtls = new SoundUtls();
        soundUtls.initRCKeySoundPool(this.getBaseContext());
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }

    private void changeMode() {
        // modes cycle: 1 constant, 2 smart, 3 holiday
        localInfo.mode++;
        // Wraps after 3, so mode 3 becomes 4 and then 1.
        if (localInfo.mode > 3)
            localInfo.mode = 1;
        // Entering smart mode sets the sub mode to -1. getSmartDesp's default branch shows that as
        // the plain label until the picker sets 0, 1 or 2.
        if (localInfo.mode == 2) {
            localInfo.smart_mode.mode = -1;
        }
        // The command is sent from ModeDelayer.doAct, which opens the sub-mode picker instead when
        // the mode is 2.
        modeDelayer.delayAct();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Order matters: refreshData loads the dev and xywkq that refreshUI reads. clean then
        // drops any hold or pending count left from earlier, so later device events can refresh
        // localInfo again.
        refreshData();
        refreshUI();
        opRecorder.clean();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        initTitleBar();
        tempTv = (TextView) findViewById(R.id.tempTv);
        tempUnitTv = (TextView) findViewById(R.id.tempUnitTv);
        modeTv = (TextView) findViewById(R.id.modeTv);
        targetTempTv = (TextView) findViewById(R.id.targetTempTv);
        targetTempUnitTv = (TextView) findViewById(R.id.targetTempUnitTv);

        xywk_temp_asc = (ImageView) findViewById(R.id.xywk_temp_asc);
        xywk_on = (ImageView) findViewById(R.id.xywk_on);
        xywk_model = (ImageView) findViewById(R.id.xywk_model);
        xywk_temp_desc = (ImageView) findViewById(R.id.xywk_temp_desc);
        xywk_lock = (ImageView) findViewById(R.id.xywk_lock);
        xywk_set = (ImageView) findViewById(R.id.xywk_set);
        setOnClickListner(xywk_temp_asc, xywk_on, xywk_model, xywk_temp_desc, xywk_lock, xywk_set);
    }

    @Override
    protected void refreshData() {
        // In batch mode the first handle stands for the whole group. An empty handleArr leaves 0.
        int targetHandle = 0;
        if (this.oprType == 0) {
            targetHandle = handle;
        } else {
            if (handleArr.length > 0)
                targetHandle = handleArr[0];
        }
        if (isPhoneUser) {
            user = CLib.UserLookup(targetHandle);
            dev = CLib.DevLookup(targetHandle);
        } else {
            user = UserManager.sharedUserManager().findUserByHandle(targetHandle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        // finish only schedules closing, so the method carries on. The null check on xywkq below
        // keeps the clone step from running on null.
        if (dev == null || user == null) {
            this.finish();
        }
        xywkq = XYWkqDev.getXYWkq(isPhoneUser, targetHandle);
        if (xywkq == null) {
            this.finish();
        }
        // localInfo is replaced only when no edit is held or awaiting a reply, so a device event
        // doesn't overwrite a value the user just tapped.
        if (xywkq != null && opRecorder.isOpFinish()) {
            Log.Activity.i("xywkq " + xywkq.toString());
            localInfo = xywkq.clone();
        }
    }

    /**
     * Picks the target field by mode: 1 uses cons_temp, 2 uses cur_dst_temp, 3 uses holiday_temp.
     * Any other mode leaves the text unchanged. Called with either the device snapshot or
     * localInfo.
     */
    final void setTargetTemp(XYWkq xywkq) {
        Log.Activity.d("xxxddd xy cons temp = " + xywkq.cons_temp + " smart temp = " + xywkq.cur_dst_temp
                + " holiday temp = " + xywkq.holiday_temp);
        switch (xywkq.mode) {
            case 1:
                targetTempTv.setText("" + MyUtils.getDisplayTemp(this, xywkq.cons_temp));
                break;
            case 2:
                targetTempTv.setText("" + MyUtils.getDisplayTemp(this, xywkq.cur_dst_temp));
                break;
            case 3:
                targetTempTv.setText("" + MyUtils.getDisplayTemp(this, xywkq.holiday_temp));
                break;
        }
    }

    /**
     * Holiday mode formats only the low byte of remain_time; for example 0x0134 becomes 0x34,
     * which is 52. A mode outside 1 to 3 leaves the label unchanged.
     */
    final void setMode(XYWkq xywkq) {
        switch (xywkq.mode) {
            case 1:
                modeTv.setText(getString(R.string.const_temp));
                break;
            case 2:
                modeTv.setText(getSmartDesp(xywkq));
                break;
            case 3:
                modeTv.setText(getString(R.string.holiday)
                        + StringUtil.getremainTime(this, (short) (xywkq.remain_time & 0xff)));
                break;
        }
    }

    /**
     * onoff values other than 0 and 1 leave the buttons as they are.
     */
    private void setViewByPower(XYWkq xywkq) {
        switch (xywkq.onoff) {
            case 0:
                setOffUI();
                break;
            case 1:
                setOnUI();
                break;
        }
    }

    @Override
    protected void refreshUI() {
        if (dev == null || xywkq == null) {
            return;
        }
        if (oprType == 0) {
            if (!StringUtil.isEmpty(dev.nickname)) {
                setTitle(dev.nickname);
            } else {
                setTitle(String.valueOf(dev.sn));
            }
        } else
            setTitle(getString(R.string.xywkq_batch_manage));
        // root_temp is divided by ten before unit conversion, so 235 shows as 23.5.
        tempTv.setText("" + MyUtils.getDisplayTempFloat(this, xywkq.root_temp / 10.f));
        tempUnitTv.setText(MyUtils.getTempUintString(this));
        setMode(xywkq);
        setTargetTemp(xywkq);
        targetTempUnitTv.setText(MyUtils.getTempUintString(this));
        // refreshUI always draws from the device snapshot xywkq, not from localInfo.
        setViewByPower(xywkq);
        setLock(xywkq);
        Log.Activity.d("xxxddd mode = " + xywkq.mode);
    }

    /**
     * Appends the sub-mode label for 0, 1 or 2. For -1 or any other value it returns the plain
     * smart label.
     */
    private String getSmartDesp(XYWkq xywkq) {
        String mode = getString(R.string.intell);
        if (xywkq != null && xywkq.smart_mode != null) {
            switch (xywkq.smart_mode.mode) {
                case 0:
                    mode = mode + "  " + getString(R.string.one_seven);
                    break;
                case 1:
                    mode = mode + "  " + getString(R.string.five_two);
                    break;
                case 2:
                    mode = mode + "  " + getString(R.string.five_one_one);
                    break;
                default:
                    return mode;

            }
        }
        return mode;
    }

    private void setLock(XYWkq xywkq) {
        if (xywkq.lock == 0)
            xywk_lock.setImageResource(R.drawable.xywk_unlocked);
        else
            xywk_lock.setImageResource(R.drawable.xywk_locked);
    }

    /**
     * Greys out and disables every control except the power button, so while off only power can be
     * toggled.
     */
    private void setOffUI() {
        xywk_on.setBackgroundResource(R.drawable.xywk_grey_ring);
        xywk_on.setImageResource(R.drawable.xywk_on_grey);

        xywk_temp_asc.setClickable(false);
        xywk_temp_asc.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_temp_asc));
        xywk_temp_asc.setBackgroundResource(R.drawable.xywk_grey_ring);

        xywk_temp_desc.setClickable(false);
        xywk_temp_desc.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_temp_desc));
        xywk_temp_desc.setBackgroundResource(R.drawable.xywk_grey_ring);

        xywk_lock.setClickable(false);
        xywk_lock.setBackgroundResource(R.drawable.xywk_grey_ring);
        xywk_lock.setColorFilter(getResources().getColor(R.color.gray));

        xywk_model.setClickable(false);
        xywk_model.setBackgroundResource(R.drawable.xywk_grey_ring);
        xywk_model.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_model));

        xywk_set.setClickable(false);
        xywk_set.setBackgroundResource(R.drawable.xywk_grey_ring);
        xywk_set.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_set));

    }

    /**
     * Reads mode from the field xywkq, not from localInfo, so the arrows follow the last device
     * snapshot. Mode 1 enables them, modes 2 and 3 grey them out, and any other mode leaves them
     * as they were.
     */
    private void setOnUI() {
        xywk_on.setBackgroundResource(R.drawable.xywk_blue_ring);
        xywk_on.setImageResource(R.drawable.xywk_on);
        switch (xywkq.mode) {
            case 1:
                xywk_temp_asc.setClickable(true);
                xywk_temp_asc.setImageResource(R.drawable.xywk_temp_asc);
                xywk_temp_asc.setBackgroundResource(R.drawable.xywk_blue_ring);
                xywk_temp_desc.setClickable(true);
                xywk_temp_desc.setImageResource(R.drawable.xywk_temp_desc);
                xywk_temp_desc.setBackgroundResource(R.drawable.xywk_blue_ring);
                break;
            case 2:
            case 3:
                xywk_temp_asc.setClickable(false);
                xywk_temp_asc.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_temp_asc));
                xywk_temp_asc.setBackgroundResource(R.drawable.xywk_grey_ring);

                xywk_temp_desc.setClickable(false);
                xywk_temp_desc.setImageDrawable(ImageUtils.getGreyDrawable(this, R.drawable.xywk_temp_desc));
                xywk_temp_desc.setBackgroundResource(R.drawable.xywk_grey_ring);
                break;
        }
        xywk_lock.setClickable(true);
        xywk_lock.setBackgroundResource(R.drawable.xywk_blue_ring);
        xywk_lock.clearColorFilter();

        xywk_model.setClickable(true);
        xywk_model.setBackgroundResource(R.drawable.xywk_blue_ring);
        xywk_model.setImageResource(R.drawable.xywk_model);

        xywk_set.setClickable(true);
        xywk_set.setBackgroundResource(R.drawable.xywk_blue_ring);
        xywk_set.setImageResource(R.drawable.xywk_set);
    }

    @Override
    protected void onclickMoreListener() {
        super.onclickMoreListener();
    }

    private void initTitleBar() {
        List<MoreMenuData> tempList = new ArrayList<MoreMenuData>();
        tempList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.param_settings)));
        tempList.add(new MoreMenuData(R.drawable.xy_dev_info, getString(R.string.xy_dev_info)));
        tempList.add(new MoreMenuData(R.drawable.menu_reboot, getString(R.string.sys_dev_reroot)));
        // Looked up from handle alone, even in batch mode.
        DevInfo tempdev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (tempdev != null) {
            // 如果支持升级
            if (tempdev.isUpgradeRead()) {
                tempList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
                // The upgrade badge icon is set only for devices that DevUpgradeRunCheck has not
                // yet recorded.
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(tempdev.sn)) {
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }
        }
        setMoreMenu(true, tempList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface d, int which, CharSequence text) {
                // Items are matched by their displayed text, so these strings must equal the ones
                // given to MoreMenuData above.
                if (text.equals(getString(R.string.param_settings))) {
                    // getIntent keeps the original extras, and the extras put here override them.
                    Intent intent = getIntent();
                    intent.setClass(XYWkqPanelActivity.this, XYSettingsActivity.class);
                    intent.putExtra("oprType", oprType);
                    if (oprType == 0)
                        intent.putExtra("handle", handle);
                    else
                        intent.putExtra("handleArr", handleArr);
                    startActivity(intent);
                } else if (text.equals(getString(R.string.xy_dev_info))) {
                    if (dev != null && dev.is_online) {
                        Intent intent = new Intent(XYWkqPanelActivity.this, XYDevInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("slave_name", dev.getShowNickorName());
                        bundle.putInt("slave_handle", dev.handle);
                        bundle.putLong("slave_sn", dev.sn);
                        bundle.putInt("slave_type", dev.sub_type);
                        bundle.putBoolean("isAirPlug", true);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        AlertToast.showAlert(XYWkqPanelActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                    if (dev != null && dev.is_online) {
                        showRebootDialog(dev);
                    } else {
                        AlertToast.showAlert(XYWkqPanelActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (text.equals(getString(R.string.more_menu_upgrade))) {
                    // Starts the download with the list screen's handler chosen by user type, then
                    // closes this screen.
                    if (dev != null && dev.isUpgradeRead()) {
                        if (isPhoneUser) {
                            dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        dev.upInfo.download();
                        XYWkqPanelActivity.this.finish();
                    }
                }
            }
        });
    }

    final void showRebootDialog(DevInfo dev) {
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    public void showIntellModeDialog(final Activity activity) {
        dialog = new StripDialog(activity);
        String[] stringItem = new String[] { activity.getString(R.string.one_seven),
                activity.getString(R.string.five_two), activity.getString(R.string.five_one_one) };
        dialog.setItems(stringItem);
        dialog.setStripTitle(getString(R.string.wkq_intell_title2));
        // Reset for each showing, so only a click made in this picker counts as a choice.
        chooseSubMode = false;
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String text, int position) {
                chooseSubMode = true;
                if (text.equals(activity.getString(R.string.one_seven))) {
                    localInfo.smart_mode.mode = 0;
                } else if (text.equals(activity.getString(R.string.five_two))) {
                    localInfo.smart_mode.mode = 1;
                } else if (text.equals(activity.getString(R.string.five_one_one))) {
                    localInfo.smart_mode.mode = 2;
                }
                // A sub mode with no valid time point is not sent. Its schedule editor opens
                // instead.
                if (checkDataVaildByIntelltype(localInfo.smart_mode.mode)) {
                    if (setSmartMode(localInfo)) {// 设置成功
                        setMode(localInfo);
                        setTargetTemp(localInfo);
                    }
                } else {
                    // Caches the device's own schedule for this sub mode, for XYIntellActivity to
                    // start from.
                    SmartModeCache.getInstance().setModeData(xywkq.smart_mode, localInfo.smart_mode.mode);
                    gotoIntellSet(text, activity, localInfo.smart_mode.mode);
                }
                // Dismissing runs the listener below after a choice as well, with chooseSubMode
                // already true.
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Releases the hold that ModeDelayer.doAct kept by opening this picker instead of
                // calling super.doAct.
                opRecorder.unHold();
                /* 如果取消掉了要恢复 */
                if (!chooseSubMode)
                    localInfo.mode = xywkq.mode;
            }
        });
        dialog.show();

    }

    /**
     * Scans localInfo's block for this sub mode; for example, mode 1 checks indices 42 to 83.
     * Returns true if any point has a nonzero valid. The timepoint array must hold at least (mode
     * + 1) * 42 entries.
     */
    protected boolean checkDataVaildByIntelltype(int mode) {
        // each smart sub mode owns a block of 42 time points
        XYWkqTp slot[] = localInfo.smart_mode.timepoint;
        boolean soc = false;
        int start = mode * 42;
        for (int i = start; i < start + 42; i++) {
            if (slot[i].valid != 0) {
                soc = true;
                break;
            }
        }
        return soc;
    }

    /**
     * Passes the single or batch target the same way as the other settings screens, plus the
     * chosen sub mode as intellType.
     */
    protected void gotoIntellSet(String text, Activity activity, int submode) {
        Intent intent = getIntent();
        intent.setClass(activity, XYIntellActivity.class);
        intent.putExtra("oprType", oprType);
        if (oprType == 0)
            intent.putExtra("handle", handle);
        else
            intent.putExtra("handleArr", handleArr);
        intent.putExtra("intellType", submode);
        startActivity(intent);
    }

    /**
     * Sends the mode to one handle or to every handle, but only the first handle's return is
     * counted. Each counted unit becomes one pending op awaiting a reply event. Returns true only
     * when the count is 2, which also adds two pending ops.
     */
    protected boolean setSmartMode(XYWkq xywkq) {
        int count = 0;
        if (oprType == 0) {
            count = xywkq.setMode(handle);
        } else {
            for (int i = 0; i < handleArr.length; i++) {
                if (i == 0)
                    count = xywkq.setMode(handleArr[i]);
                else
                    xywkq.setMode(handleArr[i]);
            }
        }
        for (int i = 0; i < count; i++) {
            opRecorder.incOp();
        }
        Log.Activity.d("xxxddd mode count = " + count);
        if (count == 2)
            return true;
        else
            return false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
            case R.id.xywk_temp_asc:
                // Edits only localInfo and redraws; tempDelayer sends later. The value is clamped
                // at adjust.temp_top.
                localInfo.cons_temp++;
                if (localInfo.cons_temp > localInfo.adjust.temp_top) {
                    localInfo.cons_temp = localInfo.adjust.temp_top;
                }
                tempDelayer.delayAct();
                setTargetTemp(localInfo);
                soundUtls.playSound(1);
                break;
            case R.id.xywk_on:
                // XOR flips between 0 and 1. The buttons redraw from localInfo at once.
                localInfo.onoff ^= 1;
                PowerDelayer.delayAct();
                setViewByPower(localInfo);
                soundUtls.playSound(1);
                break;
            case R.id.xywk_model:
                changeMode();
                soundUtls.playSound(1);
                break;
            case R.id.xywk_temp_desc:
                localInfo.cons_temp--;
                // Floor of 5: a press at 5 keeps 5 but still schedules a send.
                if (localInfo.cons_temp < 5) {
                    localInfo.cons_temp = 5;
                }
                tempDelayer.delayAct();
                setTargetTemp(localInfo);
                soundUtls.playSound(1);
                break;
            case R.id.xywk_lock:
                // XOR toggles the lock in localInfo between 0 and 1.
                localInfo.lock ^= 1;
                LockDelayer.delayAct();
                setLock(localInfo);
                soundUtls.playSound(1);
                break;
            case R.id.xywk_set:
                // Opens the schedule settings screen with the same single or batch target extras.
                Intent intent = getIntent();
                intent.setClass(XYWkqPanelActivity.this, XYModeSettingActivity.class);
                intent.putExtra("oprType", oprType);
                if (oprType == 0)
                    intent.putExtra("handle", handle);
                else
                    intent.putExtra("handleArr", handleArr);
                startActivity(intent);
                soundUtls.playSound(1);
                break;
        }
    }

    /**
     * holdRef counts taps taken but not yet sent, and opCount counts commands awaiting a reply
     * event. Work counts as finished only when both are zero.
     */
    class OpRecorder {
        private int opCount = 0;
        private int holdRef = 0;
        /**
         * Runs 4 seconds after the last incOp. If anything is still pending, it drops both counts
         * and reloads from the device, which discards unconfirmed edits in localInfo.
         */
        private Runnable opRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isOpFinish()) {
                    clean();
                    //operation failed
                    refreshData();
                    refreshUI();
                }
            }
        };

        public int getOpCount() {
            return opCount;
        }

        public void incOp() {
            opCount++;
            final int OP_TIMEOUT = 4000;
            // Removing first keeps at most one timeout queued, so each new op restarts the 4
            // second window.
            opHandler.removeCallbacks(opRunnable);
            opHandler.postDelayed(opRunnable, OP_TIMEOUT);
        }

        public void decOp() {
            opCount--;
            // Clamped at zero, so a reply that arrives after clean or after the timeout can't
            // drive the count negative.
            if (opCount < 0)
                opCount = 0;
        }

        public boolean isOpFinish() {
            if (holdRef > 0 || opCount > 0)
                return false;
            return true;
        }

        public void hold() {
            holdRef++;
        }

        public void unHold() {
            // Clamped at zero like decOp, so an extra release after clean leaves the count at 0.
            holdRef--;
            if (holdRef < 0)
                holdRef = 0;
        }

        public void clean() {
            holdRef = 0;
            opCount = 0;
        }
    }

    /**
     * Built with the no-argument Handler constructor during activity construction, so the timeout
     * runs on the main thread with the UI code.
     */
    private Handler opHandler = new Handler();

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Only events for the shown device's handle or its user's handle are handled. In batch
        // mode, handle is whatever the intent supplied.
        if (handle == arg1 || (user != null && user.UserHandle == arg1)) {
            switch (what) {
                // Updates the data only; the screen is not redrawn for this event.
                case 1:
                    refreshData();
                    break;
                // xywkq is always reloaded even when localInfo is kept. The screen redraws only
                // when nothing is pending, so in-flight edits stay visible.
                case 4:
                    refreshData();
                    if (opRecorder.isOpFinish()) {
                        refreshUI();
                    }
                    checkStatus(what, arg1, dev);
                    break;
                // Events 1297 and 1298 each settle one pending op. Event 1298 also shows a failure
                // toast.
                case 1297:
                    opRecorder.decOp();
                    break;
                case 1298:
                    opRecorder.decOp();
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                    break;
                default:
                    break;
            }
            Log.Activity.d("xxxddd event = " + what + "opcount = " + opRecorder.getOpCount() + "holdref = "
                    + opRecorder.holdRef);
        }
    }

    /**
     * A nonzero result shows a toast naming the device. If the device can't be found, no toast is
     * shown.
     */
    private void showFailedToast(int result, int handle) {
        if (result != 0) {
            DevInfo devFailed = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (devFailed != null) {
                AlertToast.showAlert(this, devFailed.getShowName() + getString(R.string.processing_failed));
            }
        }
    }

    /**
     * Restarting the timer keeps a single dismissal queued, 5 seconds after the latest call.
     */
    private void postShowAndDismissDialog() {
        myHandler.removeCallbacks(processDialogRunnable);
        myHandler.postDelayed(processDialogRunnable, getProcessDelayTime());
        showProcessBarDialog();
    }

    private int getProcessDelayTime() {
        return SF_PROCESS_DELAY_TIME;
    }

    private void showProcessBarDialog() {
        if (cpBarDialog == null) {
            cpBarDialog = new CustomProgressBarDialog(this);
            cpBarDialog.setCancelable(true);
            cpBarDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set only when the dialog is first shown, not on repeat calls while it is
        // up.
        if (!cpBarDialog.isShowing()) {
            cpBarDialog.show();
            cpBarDialog.setMsg(getString(R.string.processing_msg));
        }
    }

    private Runnable processDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissProcessBarDialog();
        }
    };

    final void dismissProcessBarDialog() {
        if (cpBarDialog != null && cpBarDialog.isShowing()) {
            cpBarDialog.dismiss();
        }
    }

    /**
     * Ties each delayer to OpRecorder: every delayAct adds a hold, and doIdle or doAct releases
     * one. doAct also records one pending op before a subclass sends, and it does not call
     * super.doAct.
     */
    private class XyDelayer extends DenseHitDelayer {

        @Override
        public void delayAct() {
            super.delayAct();
            opRecorder.hold();
        }

        @Override
        public void doIdle() {
            super.doIdle();
            opRecorder.unHold();
        }

        @Override
        public void doAct() {
            opRecorder.unHold();
            opRecorder.incOp();
        }

    }

    /**
     * Sends localInfo.cons_temp. In single mode the result is not checked; in batch mode each
     * failing handle gets a toast.
     */
    private class TempDelayer extends XyDelayer {
        @Override
        public void doAct() {
            super.doAct();
            if (oprType == 0) {
                // 修改温度
                CLib.ClXyCtrlTemp(handle, localInfo.cons_temp);
            } else {
                // Called both before and after the loop, so the 5 second dismissal counts from the
                // end of the sends.
                postShowAndDismissDialog();
                for (int i = 0; i < handleArr.length; i++) {
                    // 修改温度
                    int result = CLib.ClXyCtrlTemp(handleArr[i], localInfo.cons_temp);
                    showFailedToast(result, handleArr[i]);
                }
                postShowAndDismissDialog();
            }
        }
    }

    /**
     * Sends localInfo.onoff the same way TempDelayer sends the temperature.
     */
    private class PowerDelayer extends XyDelayer {
        @Override
        public void doAct() {
            super.doAct();
            Log.Activity.d("xxxddd set power to " + localInfo.onoff);
            if (oprType == 0) {
                // 修改开关
                CLib.ClXyCtrlOnoff(handle, localInfo.onoff);

            } else {
                postShowAndDismissDialog();
                for (int i = 0; i < handleArr.length; i++) {
                    int result = CLib.ClXyCtrlOnoff(handleArr[i], localInfo.onoff);
                    showFailedToast(result, handleArr[i]);
                }
                postShowAndDismissDialog();
            }
        }
    }

    private class ModeDelayer extends XyDelayer {
        @Override
        public void doAct() {
            // Mode 2 needs a sub mode first, so the picker opens. The hold from delayAct stays
            // until the picker is dismissed.
            if (localInfo.mode == 2) {
                showIntellModeDialog(XYWkqPanelActivity.this);
                return;
            }
            super.doAct();
            // Closes a picker still open from an earlier pass through smart mode before the new
            // mode is drawn and sent.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            setMode(localInfo);
            setTargetTemp(localInfo);
            if (oprType == 0) {
                // 修改模式
                CLib.ClXyCtrlMode(handle, localInfo.mode);
            } else {
                postShowAndDismissDialog();
                for (int i = 0; i < handleArr.length; i++) {
                    // 修改模式
                    int result = CLib.ClXyCtrlMode(handleArr[i], localInfo.mode);
                    showFailedToast(result, handleArr[i]);
                }
                postShowAndDismissDialog();
            }
        }
    }

    /**
     * Sends localInfo.lock the same way TempDelayer sends the temperature, with per-handle failure
     * toasts in batch mode.
     */
    private class LockDelayer extends XyDelayer {
        @Override
        public void doAct() {
            super.doAct();
            if (oprType == 0) {
                // 修改锁定
                CLib.ClXyCtrlLockOnoff(handle, localInfo.lock);
            } else {
                postShowAndDismissDialog();
                for (int i = 0; i < handleArr.length; i++) {
                    // 修改锁定
                    int result = CLib.ClXyCtrlLockOnoff(handleArr[i], localInfo.lock);
                    showFailedToast(result, handleArr[i]);
                }
                postShowAndDismissDialog();
            }
        }
    }

    /**
     * Edited copy of the device state that taps change and commands send. refreshData replaces it
     * with a clone of xywkq only when OpRecorder reports finished.
     */
    XYWkq localInfo;

}
