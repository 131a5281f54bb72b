/*
 * Shows one RF door lock as a three-tab screen (control, record, settings), each tab hosting its
 * own activity. onCreate reads the device handle from the intent extras, looks up the device
 * object, adds handle, devType and sn to the same extras bundle, and then passes that bundle to
 * every tab's intent in initPage. A tab-change listener restyles the tab indicators and refreshes
 * the title. A history query helper is created in onStart and saved and dropped in onPause; it is
 * held in a public static field so other classes can reach it.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.graphics.Color;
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
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.DoorLockSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;

import java.util.ArrayList;
import java.util.List;

public class DoorLockTabActivity extends BaseTabActivity {

    /**
     * Title color for unselected tabs; fontFocusColor is the selected-tab color and also paints
     * each indicator's underline view.
     */
    private int fontColor;
    int             fontFocusColor;
    int             panelTabBgColor;

    private int devType;
    /**
     * Intent extras, also used as the argument bundle for all three tabs; onCreate writes into it,
     * so the launching intent is expected to carry extras.
     */
    private Bundle Extras;
    // 设备句柄 , 插座句柄
    int handle;

    /**
     * Padding in pixels around each tab icon; onCreate replaces the default with 2dp converted for
     * the screen.
     */
    private int imgPadding = 2;

    /**
     * Tag of the selected tab. Tags are the localized tab titles, so comparisons go through
     * getString.
     */
    String currentPage;

    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;
    TabwidgetHolder tvTab3;

    /**
     * Read from "is_show_history" (default false); when true, onCreate opens tab index 1, the
     * record tab.
     */
    private boolean isShowHistory;

    Obj obj;
    DevInfo devInfo = null;

    /**
     * Rebuilt on each onStart and set to null on each onPause, so it is non-null only while the
     * activity is started.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Colors and padding are set first because TabwidgetHolder.initHolderView reads
        // fontFocusColor and imgPadding when initPage builds the indicators.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        setTitle(this.getString(R.string.slave_magnet));
        initData();
        // These puts must come before initPage, which copies Extras into each tab intent. devType
        // and sn are added only when the object has rfdev data.
        Extras.putInt("handle", handle);
        if ((obj != null) && (((Slave) obj).rfdev != null)) {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        initPage();
        // initPage already selected tab 0; switching to tab 1 here fires the listener, which
        // restyles the record tab as focused.
        if(isShowHistory){
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            // A missing "handle" key reads as 0.
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (currentPage != null && getString(R.string.gatelock_control).equals(currentPage)) {
        }
        // Builds a new helper on every start with the application context. If construction throws,
        // the field stays null and no query is started.
        try {
            sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
        } catch (Exception e) {
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }
        if(sharedHistoryQueryHelper != null){
            sharedHistoryQueryHelper.startQueryHistory();
        }
    }

    @Override
    protected void onPause() {
        // Clears the remaining count and persists the collected histories before dropping the
        // reference; the next onStart then builds a fresh helper.
        super.onPause();
        if(sharedHistoryQueryHelper != null){
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }

    /**
     * Title choice, in order: the default lock title; in group mode, the name of the group found
     * by "group_id" (default 0) if that name is non-empty; otherwise the WuDev name for a Slave;
     * and if the result is empty, the object's own name. With no object, the default title stays.
     * It runs again on every tab change.
     */
    final void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        String title = getString(R.string.slave_hutlon_lock);
        if (obj != null) {
            boolean groupCtrl = Extras.getBoolean("is_group_ctrl", false);
            if(groupCtrl) {
                byte group_id = Extras.getByte("group_id", (byte)0);
                RFDevGroupInfo rfGroup = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
                if(null != rfGroup && !TextUtils.isEmpty(rfGroup.name)) {
                    title = rfGroup.name;
                }
            } else {
                if(obj instanceof Slave){
                    title = WuDev.getWuDevName((Slave)obj);
                }
            }
            if(TextUtils.isEmpty(title)) {
                title = obj.getObjName();
            }
        }
        setTitle(title);
    }

    @Override
    public void onClickImageMore() {
        // Runs only once per serial number while DevUpgradeRunCheck remembers it: the sn is
        // recorded before the menu is restored, so later clicks skip this.
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead() && (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
            restoreMoreMenu();
        }
    }

    /**
     * Builds a menu with the single device-info entry. The click handler matches the clicked label
     * against four localized strings, so only the device-info branch can be reached from this
     * list.
     */
    @Deprecated
    private void initMoreMenu() {
        List<MoreMenuData> menudata = new ArrayList<MoreMenuData>();
        int resid = R.drawable.img_gate_lock;
        menudata.add(new MoreMenuData(resid, getString(R.string.dev_info_title)));
        setMoreMenu(true, menudata, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int position, CharSequence item) {
                if (item.equals(getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.putExtra("is_v3_list", true);
                    intent.setClass(DoorLockTabActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (item.equals(getString(R.string.dev_info_title))) {
                    if (obj != null)
                        UIHelper.showSlaveInfoPage(DoorLockTabActivity.this, obj);
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {
                    if (devInfo != null && devInfo.is_online)
                        showRebootDialog(devInfo);
                    else {
                        AlertToast.showAlert(DoorLockTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (item.equals(getString(R.string.more_menu_upgrade))) {
                    // Picks the download callback handler by group support, then by phone versus
                    // non-phone user. It then starts the download and closes this screen.
                    if (devInfo != null) {
                        if (devInfo.isUpgradeRead()) {
                            if (ConfigUtils.is_support_group) {
                                devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                            } else {
                                if (isPhoneUser) {
                                    devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                                } else {
                                    devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                                }
                            }
                            devInfo.upInfo.download();
                            finish();
                        }
                    }
                }
            }
        });
    }

    final void showRebootDialog(DevInfo devInfo) {
        // The dialog is given the device handle and the serial number formatted for display.
        CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
    }

    private void initPage() {
        // 页面部分
            currentPage = getString(R.string.gatelock_control);
        // Each tab intent carries the extras prepared in onCreate, so every child activity gets
        // the same handle, devType and sn.
        Intent it_control = new Intent(this, DoorLockControlActivity.class);
        it_control.putExtras(Extras);

        Intent it_recode = new Intent(this, DoorLockRecordActivity.class);
        it_recode.putExtras(Extras);

        Intent intent = new Intent(this, DoorLockSmartSettingsActivity.class);
        intent.putExtras(Extras);

        // setup must run before addTab, because the tabs are added by code rather than declared in
        // layout.
        tabHost.setup();

        View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(view);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(view2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(view3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        // Focus styling for tab 1 is applied by hand, because the change listener is attached only
        // after the tabs are added and so does not style the initial tab.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view).setContent(it_control));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(view2).setContent(it_recode));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(view3).setContent(intent));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
    }

    /**
     * Resets every indicator, then highlights the selected one. The settings tab uses main_color
     * on a white background and grays the other two tabs with a color filter; the control and
     * record tabs use the white focus color on the panel background.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // back button is shown only on the control tab
            boolean showBack = false;
            // Saved before initData and the branches below, which compare against it.
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            if (getString(R.string.gatelock_control).equals(currentPage)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
                showBack = true;
            } else if (getString(R.string.gatelock_record).equals(currentPage)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.tab_settings).equals(currentPage)) {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
                setTabItemBackgroudColor(0xffffffff);
            }
            setMoreMenuGone(true);
            setBackButtonVisibility(showBack);
        }
    };

    /**
     * Puts all three indicators back to their unfocused icons, with no color filter and fontColor
     * text. It needs the holders created in initPage.
     */
    final void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        

        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }

    /**
     * Colors the root view of each indicator, which is the whole tab cell.
     */
    final void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }

    /**
     * Holds references to one inflated tabwidget indicator: its root, its title text and its icon.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        /**
         * Also colors the indicator's underline with fontFocusColor and pads the icon by
         * imgPadding, so both values must be set before this is called.
         */
        public void initHolderView(View viewTemp) {
            this.content = viewTemp;
            tabwidget_title = (TextView) viewTemp.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) viewTemp.findViewById(R.id.ImageView_tabwidget_line);

            View line = viewTemp.findViewById(R.id.View_tab_line);
            line.setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }

    }

}
