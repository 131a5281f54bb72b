/*
 * Shows one device, chosen by the "handle" extra, as a two-tab screen: a control tab hosting
 * VRVCtrlActivity and a settings tab hosting ThermostSmartSettingsActivity. Both tabs are launched
 * with one adjusted copy of the incoming extras. Each tab change looks the device up again by
 * handle, refreshes the title and recolours the tab indicators. Selecting the control tab also
 * rebuilds the more-menu (system settings, reboot, an upgrade item when one is available, about).
 * onCreate must read the extras before initPage builds the tab intents from them.
 */
package com.galmevo.thermost;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.ThermostSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 恒温阀
 */
public class ThermostTabActivity extends BaseTabActivity {
    /**
     * Latest result of initData; null when the handle no longer resolves to a device.
     */
    private DevInfo dev;
    /**
     * Device handle from the launching intent, 0 when absent; used for every lookup and to filter
     * callbacks.
     */
    int handle;
    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;

    /**
     * Bundle handed to both child tabs; it is built by getExtraData and stays null until then.
     */
    private Bundle Extras;
    /**
     * Tag of the selected tab, which is a localized string; onStart compares it to decide whether
     * to rebuild the menu.
     */
    String currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initPage, which copies Extras into the tab intents.
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(getString(R.string.v3_tab));
        initPage();
    }

    /**
     * The launching intent must carry an extras bundle, since it is read without a null check.
     */
    private void getExtraData() {
        Intent it = getIntent();
        Bundle d = it.getExtras();
        handle = d.getInt("handle", 0);
        // Copies the bundle so the child-only flags below do not change the intent's own extras;
        // is_from_list is the inverse of isPhoneUser.
        Extras = new Bundle(d);
        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("is_from_list", !isPhoneUser);
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Stored first so that a later onStart knows which tab is showing.
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            boolean isShowMoreMenu = false;
            boolean isShowBack = true;

            // Control tab: highlights tab 1 and shows both the back button and the more-menu.
            if (getString(R.string.v3_tab_control).equals(tabId)) { // 第1个tab
                setCurrentTabImg(0);

                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                isShowMoreMenu = true;
                initMenu();
            } else {
                // Any tab other than the control tab hides the back button and more-menu, but only
                // the settings tab tag gets highlighted.
                if (getString(R.string.tab_settings).equals(tabId)) { // 第2个tab
                    setCurrentTabImg(1);

                    tvTab2.img_line.setColorFilter(main_color);
                    tvTab2.tabwidget_title.setTextColor(main_color);
                }
                isShowBack = false;
            }

            setBackButtonVisibility(isShowBack);
            setMoreMenuVisible(isShowMoreMenu);
        }
    };
    
    /**
     * Refreshes the device and title after the screen returns, and rebuilds the menu only while
     * the control tab is shown, so that a newly available upgrade appears there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
        if(currentPage != null) {
            if (getString(R.string.v3_tab_control).equals(currentPage)) { // 第1个tab
                initMenu();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * When the lookup fails, the title keeps its previous text and null is returned; callers such
     * as the menu handler must check for it.
     */
    public DevInfo initData() {
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev) {
            setTitle(WuDev.getWuDevName(dev));
        }
        return dev;
    }

    /**
     * The first time the menu opens for a device with a pending upgrade, its serial is recorded,
     * so initMenu stops setting the upgrade badge icon for that serial.
     */
    @Override
    public void onClickImageMore() {

        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev) {
            if (dev.isUpgradeRead()) {// 如果有新版本
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                    DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                    restoreMoreMenu();
                }
            }
        }
        return;
    }

    /**
     * Builds items in the order settings, reboot, upgrade, about; the upgrade item appears only
     * when an upgrade is ready. Example: an unseen upgrade gives four items plus the badge icon,
     * while a seen upgrade gives four items and no badge.
     */
    private void initMenu() {
        List<MoreMenuData> moreList = new ArrayList<MoreMenuData>();
        moreList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        moreList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev) {
            if (dev.isUpgradeRead()) {// 如果有新版本
                moreList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }
        }
        moreList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
        CLib.UserLookup(handle);
        setMoreMenu(true, moreList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence data) {
                DevInfo tDev = initData();
                if (data.equals(getString(R.string.sys_settings_about))) {
                    Intent aboutLink = new Intent();
                    aboutLink.putExtra("handle", handle);
                    aboutLink.putExtra("is_v3_list", true);
                    aboutLink.setClass(ThermostTabActivity.this, AppAboutActivity.class);
                    startActivity(aboutLink);

                } else if (data.equals(getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(ThermostTabActivity.this, handle, 2);

                } else if (data.equals(getString(R.string.sys_dev_reroot))) {
                    // Reboot needs a device that exists and is online; otherwise only a toast is
                    // shown.
                    if (null != tDev && tDev.is_online) {
                        showRebootDialog(tDev);
                    } else {
                        String message = getString(R.string.sys_dev_offline);
                        AlertToast.showAlert(ThermostTabActivity.this, message);
                    }

                } else if (data.equals(getString(R.string.more_menu_upgrade))) {
                    // The download callback goes to the list screen that matches the user mode.
                    // This screen then closes, and it does nothing if the upgrade is no longer
                    // ready.
                    if (null != tDev && tDev.isUpgradeRead()) {// 如果有新版本
                        if (isPhoneUser) {
                            tDev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            tDev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        tDev.upInfo.download();
                        finish();
                        return;
                    }
                }
            }
        });

    }

    final void showRebootDialog(DevInfo tDev) {
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, tDev.handle, MyUtils.formatSnShow(tDev.sn));
        dialog.show();
    }

    /**
     * Sets currentPage to the control tab before the tabs exist, so onStart can rebuild the menu
     * even if no tab change has fired yet.
     */
    private void initPage() {
        currentPage = getString(R.string.v3_tab_control);
        Intent tab1Intent = new Intent(ThermostTabActivity.this, VRVCtrlActivity.class);
        tab1Intent.putExtras(Extras);
        Intent tab2Intent = new Intent(ThermostTabActivity.this, ThermostSmartSettingsActivity.class);
        tab2Intent.putExtras(Extras);

        // A TabHost must be set up before tabs are added to it.
        tabHost.setup();

        View tab1View = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tab1View);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

        View tab2View = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tab2View);
        tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);

        // The highlight is applied by hand because the change listener is only registered after
        // the tabs are added.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(tab1View).setContent(tab1Intent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tab2View).setContent(tab2Intent));

        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
    }

    /**
     * Greys both indicators; callers then colour the selected tab.
     */
    final void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);

        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
    }

    final void setCurrentTabImg(final int position) {
    }

    @Override
    public void CallbackHandler(int type, int handle, int arg) {
        super.CallbackHandler(type, handle, arg);
        if (handle == this.handle) {
            switch (type) {
            default:
                break;
            }
        }
    }

    /**
     * Holds the title and line views of one inflated tabwidget layout; initHolderView must run
     * before either field is used.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View parent) {
            tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) parent.findViewById(R.id.ImageView_tabwidget_line);
        }
    }
}
