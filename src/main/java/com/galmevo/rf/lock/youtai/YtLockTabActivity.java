/*
 * Shows a door lock as a screen of three tabs: lock state, history records and smart settings.
 * Each tab is a child activity started with the launch intent's extras, plus the lock's handle and
 * device type. The lock is found by its handle through UserManager, and the slave field is fetched
 * again on resume and on certain callback events, so the top-right menu always reads fresh lock
 * state. That menu offers password setup, device info and, when available, a firmware upgrade.
 * Switching tabs restyles the tab indicators and refreshes the title, and the back button and menu
 * show only on the lock state tab.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.YTDoorLockSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class YtLockTabActivity extends BaseTabActivity {
    /**
     * Chooses which user's object list UserManager and MyUtils search when a handle is looked up.
     */
    boolean isPhoneUser = false;
    /**
     * Read by the menu click handler at click time, so it must be kept current; it is fetched
     * again in onResume, initMoreMenu and CallbackHandler.
     */
    Slave slave;
    /**
     * Comes from the intent extras and stays 0 when the extras or the key are missing.
     */
    int handle;

    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;
    TabwidgetHolder tvTab3;
    /**
     * When true, onCreate opens the history tab (index 1) instead of the state tab.
     */
    private boolean isShowHistory;
    /**
     * Holds the id of the selected tab, which is the localized tab title string.
     */
    String currentPage;
    /**
     * The launch intent's bundle; handle and devType are added to it, and then every tab's intent
     * gets a copy of it.
     */
    private Bundle Extras;

    /**
     * Built from the slave in initMoreMenu and used by the menu handlers; it stays null when no
     * slave is found for the handle.
     */
    DevInfo devInfo = null;
    private Obj obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: extras and handle must be read before initData, and handle and devType
        // must be put into Extras before initPage copies Extras into the tab intents.
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(getString(R.string.slave_gatelock));
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        initData();
        Extras.putInt("handle", handle);
        // The object is assumed to be a Slave; devType is added only when it has an RF device
        // record.
        if (obj != null) {
            if (((Slave) obj).rfdev != null)
                Extras.putInt("devType", ((Slave) obj).rfdev.dev_type);
        }
        initPage();
        initMoreMenu();
        // Runs after initPage has made tab 0 current, so this switch fires the tab change
        // listener.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        // getExtras may return null, in which case handle stays 0 and isShowHistory stays false.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentPage != null
                && getString(R.string.youtai_lock_state).equals(currentPage)) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each resume so the menu handler sees the lock state as it is after
        // other screens.
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        // 如果是群组控制，显示的是群组名
        String title = "";
        if (null != obj) {
            // For group control the title is the group's name, looked up by group_id (default 0);
            // a missing group or an empty name leaves the title blank.
            boolean isGroupCtrl = Extras.getBoolean("is_group_ctrl", false);
            if (isGroupCtrl) {
                byte groupId = Extras.getByte("group_id", (byte) 0);
                RFDevGroupInfo grpInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info,
                                                                         groupId);
                if (null != grpInfo) {
                    title = TextUtils.isEmpty(grpInfo.name) ? ""
                            : grpInfo.name;
                }
            } else {
                title = obj.getObjName();
            }
        }

        // Always called, so a missing object gives a blank title; it also replaces the fixed title
        // set in onCreate, and runs again on every tab change.
        setTitle(title);
    }

    @Override
    public void onClickImageMore() {
        // Looks up the device fresh; on the first tap after an upgrade becomes available, it
        // records the serial as checked and restores the menu, so the upgrade badge no longer
        // shows for that device.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead()
                && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
            restoreMoreMenu();
        }
    }

    // 初始化右上角下拉菜单
    private void initMoreMenu() {
        // Two fixed entries; the upgrade entry is added only when the device reports an available
        // upgrade.
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        data.add(new MoreMenuData(R.drawable.yt_lock_pwd, getString(R.string.ytlock_password)));
        data.add(new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_settings_info)));

        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (slave != null) {
            devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
        }

        if (devInfo != null) {
        }

        // The title badge shows only while the serial is not yet recorded in DevUpgradeRunCheck,
        // the same record that onClickImageMore updates.
        if (devInfo != null && devInfo.isUpgradeRead()) {
            data.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
                this.setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }

        this.setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {

                // Entries are matched by their shown text, so each comparison must use the same
                // string resource used to build the menu.
                if (text.equals(getString(R.string.ytlock_password)))
                {
                    // Lock state stays null when the slave, its RF record or its private data is
                    // missing, and that case is reported as the device being offline.
                    RFDoorLockState lockState = null;
                    if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                        lockState = ((RFDoorLockInfo) slave.rfdev.dev_priv_data).stat;
                    }
                    if (lockState == null) {
                        AlertToast.showAlert(YtLockTabActivity.this,
                                             getString(R.string.sys_dev_offline));
                    } else {
                        Intent intent = new Intent(YtLockTabActivity.this,
                                                   YtSetPasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", handle);
                        // true means no open password exists yet, so the next screen sets a new
                        // one; false means an existing password is being changed.
                        if (lockState.has_open_passwd == false) {
                            bundle.putBoolean("set_or_change", true);
                        } else {
                            bundle.putBoolean("set_or_change", false);
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if (text.equals(getString(R.string.dev_settings_info))) {
                    UIHelper.showEPlugDevInfoPage(YtLockTabActivity.this, devInfo);
                } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot is offered only for an online device; otherwise an offline toast is
                    // shown.
                    if (devInfo != null && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    } else {
                        AlertToast.showAlert(YtLockTabActivity.this,
                                             getString(R.string.sys_dev_offline));
                    }
                } else if (text.equals(getString(R.string.more_menu_upgrade))) {
                    if (devInfo != null && devInfo.isUpgradeRead()) {
                        // The download progress handler comes from the list screen in use; group
                        // support is checked before phone user, and this screen closes once the
                        // download starts.
                        if (ConfigUtils.is_support_group) {
                            devInfo.upInfo
                                    .setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        } else if (isPhoneUser) {
                            devInfo.upInfo
                                    .setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            devInfo.upInfo
                                    .setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        devInfo.upInfo.download();
                        finish();
                    }
                }

            }

        });
    }

    /**
     * The reboot dialog is keyed by the device handle and shows the formatted serial.
     */
    final void showRebootDialog(DevInfo devInfo) {
        CustomSlidDialog.msgDevRebootDialog(this,
                                            devInfo.handle,
                                            MyUtils.formatSnShow(devInfo.sn)).show();
    }

    private void initPage() {
        // Tab ids are the localized title strings, and the change listener compares them with
        // getString, so both sides stay in step.
        currentPage = getString(R.string.youtai_lock_state);
        Intent intent1 = new Intent(YtLockTabActivity.this,
                                    YtLockControlActivity.class);
        intent1.putExtras(Extras);
        Intent intent2 = new Intent(YtLockTabActivity.this,
                                    YtLockHistoryActivity.class);
        intent2.putExtras(Extras);
        Intent intent3 = new Intent(YtLockTabActivity.this,
                                    YTDoorLockSmartSettingsActivity.class);
        intent3.putExtras(Extras);
        tabHost.setup();

        View viewTab1 = (View) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(viewTab1);
        tvTab1.tabwidget_title.setText(getString(R.string.youtai_lock_state));
        tvTab1.img_line.setImageResource(R.drawable.ms_tab_details_click);

        View viewTab2 = (View) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(viewTab2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.yt_tab_history_unclick);

        View viewTab3 = (View) LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(viewTab3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        // Every indicator is greyed first, then tab 1 is tinted to match its selection at start.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost
                .newTabSpec(getString(R.string.youtai_lock_state)).setIndicator(viewTab1)
                .setContent(intent1));
        tabHost.addTab(tabHost
                .newTabSpec(getString(R.string.gatelock_record)).setIndicator(viewTab2)
                .setContent(intent2));
        tabHost.addTab(tabHost
                .newTabSpec(getString(R.string.tab_settings)).setIndicator(viewTab3)
                .setContent(intent3));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // The first added tab is already current, so this call does not notify the listener, which
        // is why the icons are set directly on the next line.
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Rerunning initData refreshes the title from the current object or group each time
            // the tab changes.
            currentPage = tabId;
            initData();

            clearTabImgFilter();
            // back button and more menu are shown only on the lock state tab
            boolean bShowSet = false;
            // Title buttons are cleared first; the back button and the more menu are then shown
            // only when the state tab is selected.
            cleranTitleButton();
            if (getString(R.string.youtai_lock_state).equals(tabId)) {
                bShowSet = true;
                setCurrentTabImg(0);
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
            } else if (getString(R.string.gatelock_record).equals(tabId)) {
                bShowSet = false;
                setCurrentTabImg(1);
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
            } else if (getString(R.string.tab_settings).equals(tabId)) {
                bShowSet = false;
                setCurrentTabImg(2);
                tvTab3.img_line.setColorFilter(main_color);
                tvTab3.tabwidget_title.setTextColor(main_color);
            }

            setBackButtonVisibility(bShowSet);
            setMoreMenuVisible(bShowSet);
        }
    };

    /**
     * Resets every tab's icon tint and title colour to grey; callers then tint the selected tab.
     */
    final void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab3.img_line.setColorFilter(main_gray_color);

        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
        tvTab3.tabwidget_title.setTextColor(main_gray_color);
    }

    /**
     * Starts from each tab's default icon and swaps in the "click" icon for the given index; an
     * index outside the switch cases leaves all defaults.
     */
    final void setCurrentTabImg(int tab) {
        int tab_0_res = R.drawable.ms_tab_details_unclick;
        int tab_1_res = R.drawable.yt_tab_history_unclick;
        int tab_2_res = R.drawable.rf_ds_tab_set;

        switch (tab) {
        case 0:
            tab_0_res = R.drawable.ms_tab_details_click;
            break;
        case 1:
            tab_1_res = R.drawable.yt_tab_history_click;
            break;
        case 2:
            tab_0_res = R.drawable.ms_tab_details_click;
            break;
        }
        tvTab1.img_line
                .setImageResource(tab_0_res);
        tvTab2.img_line
                .setImageResource(tab_1_res);
        tvTab3.img_line
                .setImageResource(tab_2_res);
    }

    /**
     * The superclass handles the event first; events 1 to 4 and 11 then cause the slave to be
     * fetched again, so later menu clicks read current lock data.
     */
    @Override
    public void CallbackHandler(int event,
                                int obj_handle, int arg2) {

        // %08x pads the handle to eight hex digits, so handle 255 logs as 0x000000ff.
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                                 event, obj_handle, arg2));
        super.CallbackHandler(event, obj_handle, arg2);

        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
                break;
        }

    }

    /**
     * Holds the title and line image of one inflated tab indicator; initHolderView must run before
     * either field is used.
     */
    public class TabwidgetHolder {

        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View v) {
            this.tabwidget_title = (TextView) v
                    .findViewById(R.id.TextView_tabwidget_title);
            this.img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
        }
    }
}
