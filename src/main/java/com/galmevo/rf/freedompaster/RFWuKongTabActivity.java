/*
 * Hosts a two-tab screen for one device object looked up by the integer handle from the launching
 * intent: a control tab and a settings tab, each a child activity given the same extras bundle.
 * Switching tabs recolors the tab indicators and, on the control tab only, installs a more-menu
 * for matching, device info and parameter adjustment. A broadcast receiver registered in onCreate
 * and removed in onDestroy jumps back to the control tab when an adjustment result arrives. The
 * device object and title are looked up again on start and on callback event 4.
 */
package com.galmevo.rf.freedompaster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无孔风扇Tab页
 */
public class RFWuKongTabActivity extends BaseTabActivity {

    /**
     * Device object resolved from handle; it can be null after a failed lookup, which the
     * more-menu handler checks before acting.
     */
    Slave slave;
    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;

    //完成调整动作
    public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.rf.wukong.orient";
    public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.rf.wukong.adjust";

    /**
     * Stays 0 when the intent carries no extras, and that 0 is still passed to the children and to
     * the lookup.
     */
    private int handle;
    /**
     * Shared by both child tab intents: the handle plus ShowTitle set to false.
     */
    private Bundle childPageExtra;
    private IntentFilter mIntentFilter = new IntentFilter();
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        //只有调整参数和风向成功时，会收到Action对应的广播
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The orientation broadcast switches to tab 0 and shows the success dialog without
            // checking any result flag.
            if (SF_ORIENTATION_PAGE_ACTION.equals(action)) {
                RFWuKongTabActivity.this.tabHost.setCurrentTab(0);
                showOrientationAdjustSuccessDialog();
            } else if (SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)) {
                // Defaults to false, so an adjust broadcast without this extra, or with false,
                // changes nothing.
                if (intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false)) {
                    RFWuKongTabActivity.this.tabHost.setCurrentTab(0); //跳转到第一个tab页
                    AlertToast.showAlert(RFWuKongTabActivity.this, getString(R.string.rf_wukong_adjust_alert_msg_success));
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handle must be read before the lookup, and childPageExtra must exist before initPage
        // builds the tab intents.
        getExtraData();
        initOrRefreshSlave();
        setContentView(R.layout.viewpager);
        // Runs after setContentView so the layout is in place before the tabs are built.
        initPage();
        mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
        mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);
        // Paired with unregisterReceiver in onDestroy, so broadcasts are handled for the whole
        // lifetime, even while the activity is stopped.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    /**
     * 显示风向调整成功框
     */
    final void showOrientationAdjustSuccessDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.rf_wukong_adjust_success));
        dialog.setMsg(getString(R.string.rf_wukong_adjust_success_msg));
        // The dialog can be closed by back, by touching outside, or by the complete button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setPositiveButton(getString(R.string.common_complete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        // Always created, so the children receive a handle even when the intent has no extras.
        childPageExtra = new Bundle();
        if (b != null) {
            handle = b.getInt("handle");

        }
        childPageExtra.putInt("handle", handle);
        childPageExtra.putBoolean("ShowTitle", false);
    }

    private boolean initOrRefreshSlave() {
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        // Reports whether the lookup found an object; slave is replaced either way, possibly with
        // null.
        return slave != null;
    }

    /**
     * 设置标题
     */
    private void initOrRefreshTitle() {
        this.setTitle(WuDev.getWuDevName(slave));

    }

    /**
     * 初始化更多菜单
     */
    private void initMoreMenu() {
        List<MoreMenuData> menus = new ArrayList<MoreMenuData>();
        menus.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch)));
        menus.add(new MoreMenuData(R.drawable.rf_wukong_gw_ic, getString(R.string.dev_info_title)));
        menus.add(new MoreMenuData(R.drawable.img_para_adjust_icon, getString(R.string.parameter_adjust)));

        // Items are told apart by their label text, so the labels added above and the comparisons
        // below must use the same strings.
        this.setMoreMenu(true, menus, new CustomDialogInterface.OnClickListener() {


            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                // Every item is blocked with an offline toast when the object is missing or not
                // online.
                if (slave == null || (!slave.isBindingOnline())) {
                    AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
                } else {

                    if (text.equals(getString(R.string.dev_info_title))) {
                        UIHelper.showSlaveInfoPage(RFWuKongTabActivity.this, slave);
                    } else if (text.equals(getString(R.string.v3_list_long_changmatch))) {
                        gotoRFWukongMatchPage();
                    } else if (text.equals(getString(R.string.parameter_adjust))) {
                        gotoParamAjustPage();
                    }

                }

            }
        });
    }

    /**
     * 打开码队时候
     */
    final void gotoRFWukongMatchPage() {

        Bundle params = new Bundle();
        params.putInt("handle", handle);
        // Only the handle is passed to the match page.
        UIHelper.showFDPEncodeMatchPage(this, params);
    }

    /**
     * 跳转到参数调整界面
     */
    final void gotoParamAjustPage() {
        Intent intent = new Intent();
        intent.putExtra("handle", handle);
        intent.setClass(this, FDPParamAdjustActivity.class);
        startActivity(intent);
    }

    @SuppressLint("InflateParams")
    private void initPage() {

        Intent intent1 = new Intent(this, RFWuKongPanelActivity.class);
        intent1.putExtras(childPageExtra);

        Intent intent2 = new Intent(this, RFWukongSmartSettingActivity.class);
        intent2.putExtras(childPageExtra);

        tabHost.setup();

        // Each indicator is its own inflated tabwidget view, kept in a holder so the tab listener
        // can recolor it.
        View tabview = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabview);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

        View tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabview2);
        tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);

        // Tab tags are the localized labels, and onTabChanged compares tabId with the same
        // strings, so changing one side alone stops the highlighting.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabview).setContent(intent1));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabview2).setContent(intent2));
        // The first addTab already made tab 0 current, and that happened before this listener was
        // attached.
        tabHost.setOnTabChangedListener(MyTabChangedListener);

        // 设置第一个tab为主页
        tabHost.setCurrentTab(0);

        // setCurrentTab(0) on the tab that is already current fires no change event, so the
        // listener is called by hand to highlight the first tab and build the more-menu.
        MyTabChangedListener.onTabChanged(getString(R.string.gatelock_control));

    }

    /**
     * Holds the title text and underline image of one tab indicator.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View view) {
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Looks the object up again each time the activity becomes visible, so the title matches
        // the current object.
        initOrRefreshSlave();
        initOrRefreshTitle();

    }

    @Override protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    final void clearTabImgFilter() {
        // Needs tvTab1 and tvTab2, so it works only after initPage has run.
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);

    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean initMoreMenu = false;
            // Both tabs are reset to gray first, then only the selected one gets main_color.
            clearTabImgFilter();
            cleranTitleButton();
            if (getString(R.string.gatelock_control).equals(tabId)) {
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                initMoreMenu = true;
                initMoreMenu();
            } else if (getString(R.string.tab_settings).equals(tabId)) {
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
            }

            // The flag is true only for the control tab, so back button visibility follows the
            // selected tab; an unknown tabId leaves both tabs gray and the flag false.
            setBackButtonVisibility(initMoreMenu);

        }
    };

    @Override protected void CallbackHandler(int eType, int lParam, int wParam) {
        super.CallbackHandler(eType, lParam, wParam);

        switch (eType) {
        // Event 4 refreshes the object and the title; other events only reach the base handler.
        case 4:
            initOrRefreshSlave();
            initOrRefreshTitle();
            break;
        default:
            break;
        }

    }

}
