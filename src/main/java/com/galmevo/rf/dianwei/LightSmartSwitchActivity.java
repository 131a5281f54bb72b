/*
 * Shows a power toggle for an RF light reached in one of three ways from the intent: a single
 * light by its own handle, a gateway group (group_id), or a remote-control key (remote_control_id
 * with key_id). initDevInfo resolves the light state, using the first member slave in group and
 * remote modes, and closes the activity when no state is found. A tap flips lampInfo.power and
 * sends it through the call that matches the mode, then holds off callback-driven redraws for 5 s.
 * While the activity is started, a self-repeating task asks the gateway for the light's work state
 * every 5 s.
 */
package com.galmevo.rf.dianwei;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightTabActivity;

public class LightSmartSwitchActivity extends BaseActivity {
    /**
     * Gap passed to AppTimerManager.clickInTime. Taps that clickInTime flags are ignored.
     */
    private static final int SF_CLICK_SPACE = 300; // 300ms
    /**
     * Serves both as the polling period of queryRunnable and as the length of time redraws stay
     * suppressed after a command.
     */
    private static final int SF_REFRESH_SPACE = 5000; // 5s

    protected RFLightState lampInfo = null;
    public DevInfo devInfo = null;
    protected Obj obj;
    protected int handle;
    private int rmtId;
    private int lampType;
    private byte keyId;
    private String titleStr;
    private int groupId;

    private ImageButton imgbPower;
    private ImageView imgvStatus;
    private SoundUtls soundUtls;
    private Runnable queryRunnable;
    /**
     * Holds the displayed on/off state. refreshUI resets it from lampInfo.power, and a tap flips
     * it and writes it back before sending.
     */
    private boolean mLocalStatus;

    // 用于查询状态的句柄
    int mQueryHandle;
    PopMenu mMenu;

    /**
     * sendCmd clears this and mPostRunable sets it again after SF_REFRESH_SPACE. Flag-4 callbacks
     * in between do not redraw the status image.
     */
    boolean mEnableRefresh = true;
    Handler mPostHandle = new Handler();

    // 延时刷新控件
    private Runnable mPostRunable = new Runnable() {
        @Override
        public void run() {
            // Redraws once at the end of the quiet window, because reports received during it were
            // not shown.
            mEnableRefresh = true;
            refreshUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        // When no state is found, initDevInfo has already finished the activity, so layout, sound
        // and polling are skipped. queryRunnable then stays null, and onStart posts nothing.
        if (initDevInfo()) {
            mLocalStatus = lampInfo.power;
            setContentView(R.layout.activity_rf_light_switch_panel);
            refreshUI();
            initMoreMenu();

            soundUtls = new SoundUtls();
            soundUtls.initEplugSoundPool(LightSmartSwitchActivity.this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

            // 定时查询设备状态
            queryRunnable = new Runnable() {
                public void run() {
                    int handle = LightSmartSwitchActivity.this.handle;
                    // Outside single mode the gateway is asked about the tracked member slave. If
                    // none was found, the handle sent is 0.
                    if (!isSingleLight()) {
                        handle = mQueryHandle;
                    }
                    if (devInfo != null) {
                        CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { handle });
                    }
                    // The task reschedules itself, so one post in onStart starts a loop that only
                    // removeCallbacks in onStop ends.
                    mPostHandle.postDelayed(this, SF_REFRESH_SPACE);
                }
            };
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galmevo.airplug.BaseActivity#initSubView()
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        imgvStatus = (ImageView) findViewById(R.id.img_rf_light_sw_status);
        imgbPower = (ImageButton) findViewById(R.id.img_rf_light_sw_power);
        setSubViewOnClickListener(imgbPower);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != soundUtls) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }

        if (queryRunnable != null)
            mPostHandle.post(queryRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (queryRunnable != null)
            mPostHandle.removeCallbacks(queryRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galmevo.airplug.BaseActivity#baseViewOnClickListerCallBack(android.view.View)
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        switch (v.getId()) {
            case R.id.img_rf_light_sw_power:// 开关
                if (!AppTimerManager.clickInTime(SF_CLICK_SPACE)) {
                    mLocalStatus = !mLocalStatus;
                    lampInfo.power = mLocalStatus;
                    // sendCmd runs before refreshUI, so the command carries the new power value
                    // and the image switches without waiting for the device.
                    sendCmd();
                    refreshUI();
                }
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.galmevo.airplug.BaseActivity#CallbackHandler(int, int, int)
     */
    @Override
    protected void CallbackHandler(int flag, int src_handle, int param) {
        super.CallbackHandler(flag, src_handle, param);

        // Events with a zero handle are dropped. In group and remote modes only events from handle
        // or mQueryHandle pass, while in single mode any nonzero source passes.
        if (handle == 0 || src_handle == 0 || !(isSingleLight() || handle == src_handle || mQueryHandle == src_handle)) {
            return;
        }

        switch (flag) {
            case 4:
                // initDevInfo reloads the state and closes the activity if the state is gone. The
                // redraw is skipped during the post-command window.
                if (initDevInfo()) // 设备状态更改,repeat connect or disconnected
                {
                    if (mEnableRefresh)
                        refreshUI();
                }
                break;
        }
    }

    // 是否是单灯
    final boolean isSingleLight()
    {
        // Group mode is taken whenever groupId is nonzero, even if rmtId is also set. Remote mode
        // applies only when groupId is 0.
        return rmtId == 0 && groupId == 0;
    }

    /**
     * 发命令
     */
    private void sendCmd() {
        lampInfo.ctrl_mode = 13;
        int rs = 0;
        // Single lights are set directly from lampInfo. Groups go through an RFGroupCtrlParam
        // built from handle, groupId and the state. Remote keys use ClRFLampRmtCtrl with rmtId and
        // keyId.
        if (isSingleLight()) {
            rs = lampInfo.setLightState(handle);
        } else if (groupId != 0) {
            RFGroupCtrlParam param = new RFGroupCtrlParam(handle, groupId, lampInfo);
            rs = CLib.ClRFGroupCtrl(param);
        } else {
            rs = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
        }
        if (rs != 0) {
            CLib.showRSErro(getBaseContext(), rs);
        } else {
            soundUtls.playSound(1);
            mEnableRefresh = false;
            // Removing the pending refresh first lets each successful command restart the window.
            // For example, two taps 3 s apart keep redraws off until 5 s after the second tap.
            mPostHandle.removeCallbacks(mPostRunable);
            mPostHandle.postDelayed(mPostRunable, SF_REFRESH_SPACE);
        }
    }

    // 获取传来的参数
    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Missing keys read as 0, except lamp_type, which defaults to 2 until initDevInfo
            // replaces it with the light's own type.
            handle = bundle.getInt("handle", 0);
            rmtId = bundle.getInt("remote_control_id");
            lampType = bundle.getInt("lamp_type", 2);
            keyId = bundle.getByte("key_id");
            titleStr = bundle.getString("title");
            groupId = bundle.getInt("group_id", 0);
        } else {
            Log.Activity.e("error extras data!");
        }
    }

    // 根据灯信息，刷新UI
    final void refreshUI() {
        refreshTitle();

        // 刷新灯状态
        mLocalStatus = lampInfo.power;
        int strId = mLocalStatus ? R.drawable.rf_light_sw_status_on : R.drawable.rf_light_sw_status_of;
        imgvStatus.setImageResource(strId);
    }

    /**
     * 初始化开关信息
     */
    protected boolean initDevInfo() {
        if (!isSingleLight()) {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            Slave slave;
            if (groupId != 0)
                slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
            else
                slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);

            // When the member slave has no state, lampInfo keeps any value from an earlier call
            // while mQueryHandle drops to 0.
            RFLightState lampInfoTmp = RFLightDev.getLightState(slave);
            if (lampInfoTmp != null) {
                lampInfo = lampInfoTmp;
                mQueryHandle = slave.handle;
            } else
                mQueryHandle = 0;

            if (groupId != 0 && devInfo != null) {
                RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
                if (groupInfo != null) {
                    titleStr = groupInfo.name;
                }
            }
        } else {
            // Single mode takes the state from the slave's rfdev private data. A non-Slave object
            // or a null rfdev leaves lampInfo unchanged.
            obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    Slave slave = (Slave) obj;
                    if (slave.rfdev != null) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        if (lampInfo == null) {
            AlertToast.showAlert(LightSmartSwitchActivity.this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else {
            lampType = lampInfo.lamp_type;
        }
        return lampInfo != null;
    }

    /**
     * 初始化三角菜单
     */
    protected void initMoreMenu() {
        // Only single lights get the more menu, and obj is set only in single mode for the device
        // info page.
        if (rmtId != 0 || groupId != 0) {
            return;
        }
        addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is built on the first tap and reused afterwards. Its single item opens
                // the slave info page when obj is set.
                if (mMenu == null) {
                    mMenu = new PopMenu(LightSmartSwitchActivity.this);
                    mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
                    mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                        @Override
                        public void onItemClick(String item) {
                            if (getString(R.string.dev_info_title).equals(item)) {
                                if (null != obj) {
                                    UIHelper.showSlaveInfoPage(LightSmartSwitchActivity.this, obj);
                                }
                            }
                        }
                    });
                }

                mMenu.show(v);
            }
        });
    }

    /**
     * 刷新标题栏
     */
    protected void refreshTitle() {
        // Remote mode uses the passed title or a default string. Groups take their name from
        // getRFGWGroupName, and single lights take theirs from the Slave object.
        if (rmtId != 0) {
            if (!TextUtils.isEmpty(titleStr)) {
                setTitle(titleStr);
            } else {
                setTitle(getString(R.string.rf_light_sw_dev));
            }
        } else {
            String name = "";
            if (groupId != 0) {
                name = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            } else {
                name = RFLightTabActivity.getRFLightName(this, (Slave) obj);
            }
            setTitle(name);
        }
    }

}
