/*
 * Hosts one device's screens as four tabs: control, history records, chart and smart settings. The
 * device comes from the handle passed in the launch extras. onCreate reads the extras, looks up
 * the device object and adds handle, devType and sn to that same Bundle. initPage then copies the
 * Bundle into each tab's Intent. A tab-change listener resets all four indicators to their
 * unfocused look, highlights the chosen one and shows the back button only on the control tab. A
 * history query helper is built in onStart and saved and dropped in onPause; a public static field
 * lets other code reach it.
 */
package com.galmevo.rf.ch2o;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.common.CommHistoryQueryHelper;

public class Ch2oTabActivity extends BaseTabActivity {
    // 全局变量
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    /**
     * The launch extras. onCreate adds entries to this Bundle before it is copied into the tab
     * Intents, so each tab sees the handle and, when known, the device type and serial number.
     */
    private Bundle Extras;
    private int handle;
    private int devType;
    private Obj obj;
    TabwidgetHolder tvTab1;
    TabwidgetHolder tvTab2;
    TabwidgetHolder tvTab3;
    TabwidgetHolder tvTab4;

    int fontFocusColor;

    int panelTabBgColor;

    private int fontColor;

    /**
     * Overwritten in onCreate with 2 dp in pixels, e.g. 6 px at density 3, and applied as padding
     * on each side of every tab icon.
     */
    private int imgPadding = 2;

    private boolean isShowHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opaque white, used for the selected tab's title and for the line drawn under every tab.
        fontFocusColor = 0xFFFFFFFF;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);

        // Must run before initData, which looks up the device by this handle. Without extras the
        // handle keeps its default of 0.
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        Extras.putInt("handle", handle);
        // devType and sn are added only when the device object exists and has rfdev data;
        // otherwise the tabs get only the handle.
        if (obj != null && ((Slave) obj).rfdev != null) {
            devType = ((Slave) obj).rfdev.dev_type;
            Extras.putInt("devType", devType);
            Extras.putLong("sn", obj.sn);
        }
        // Has to follow the putInt and putLong calls above, because Intent.putExtras copies the
        // Bundle's entries at the moment it is called.
        initPage();
        // initPage has already selected tab 0; switching to index 1 here opens the history tab and
        // runs the listener so that tab is highlighted.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 启动后就重新构建请求历史的Helper
        try {
            // Rebuilt on every start, so coming back from the background begins a fresh query with
            // the current handle.
            sharedHistoryQueryHelper =
                    new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle,
                            isPhoneUser);
        }
        catch (Exception e) {
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }
        if (null != sharedHistoryQueryHelper) {
            sharedHistoryQueryHelper.startQueryHistory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时查找 请求历史的Helper并释放
        if (null != sharedHistoryQueryHelper) {
            // Clears the remaining count and saves the histories before the reference is dropped,
            // so that pausing keeps what was already fetched.
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }

    public void initData() {
        // Runs again on every tab change, so the device object and title are refreshed each time
        // the user switches tabs.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

    private void initPage() {
        Intent controlIntent = new Intent(this, Ch2oControlActivity.class);
        controlIntent.putExtras(Extras);

        Intent recordIntent = new Intent(this, Ch2oHistoryActivity.class);
        recordIntent.putExtras(Extras);

        Intent chartIntent = new Intent(this, Ch2oChartActivity.class);
        chartIntent.putExtras(Extras);

        Intent settingIntent = new Intent(this, Ch2oSmartSettingActivity.class);
        settingIntent.putExtras(Extras);
        // 创做tab页标题
        tabHost.setup();
        // Each tab inflates its own indicator, because one View can have only one parent.
        View tabillum = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabillum);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View tabhistory = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabhistory);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View tabChart = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabChart);
        tvTab3.tabwidget_title.setText(getString(R.string.hcho_tab_chart));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);

        View tabSetting = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab4 = new TabwidgetHolder();
        tvTab4.initHolderView(tabSetting);
        tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
        // 初始化四个样式
        clearTabImgFilter();
        // 初始化选种第一个
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        // 添加tabhhost页
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control))
                .setIndicator(tabillum)
                .setContent(controlIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
                .setIndicator(tabhistory)
                .setContent(recordIntent));

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hcho_tab_chart))
                .setIndicator(tabChart)
                .setContent(chartIntent));

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(tabSetting)
                .setContent(settingIntent));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // Tab 0 is already current after the first addTab, so this call leaves the selection where
        // it is.
        tabHost.setCurrentTab(0);
        // Every tab gets the same background, both here and in each branch of the listener.
        setTabItemBackgroudColor(panelTabBgColor);
    }

    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            initData();
            clearTabImgFilter();
            // Becomes true only in the control-tab branch. The back button is therefore shown on
            // the control tab and hidden on the other three.
            boolean isTabTopPage = false;
            if (getString(R.string.gatelock_control).equals(tabId)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                isTabTopPage = true;
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.gatelock_record).equals(tabId)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.hcho_tab_chart).equals(tabId)) {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart_foc);
                tvTab3.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.tab_settings).equals(tabId)) {
                tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
                tvTab4.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            setBackButtonVisibility(isTabTopPage);
        }
    };

    /**
     * Needs all four holders from initPage; it puts every tab back to its plain icon, the
     * unfocused text colour and no colour filter.
     */
    final void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        tvTab4.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);

        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
        tvTab4.tabwidget_title.setTextColor(fontColor);
    }

    /**
     * Paints the whole indicator view of each of the four tabs, not just the title or icon.
     */
    final void setTabItemBackgroudColor(int backgroundColor) {
        tvTab1.content.setBackgroundColor(backgroundColor);
        tvTab2.content.setBackgroundColor(backgroundColor);
        tvTab3.content.setBackgroundColor(backgroundColor);
        tvTab4.content.setBackgroundColor(backgroundColor);
    }

    /**
     * Caches the views of one inflated tab indicator so that the listener can restyle it without
     * repeated lookups.
     */
    public class TabwidgetHolder {

        View content;

        TextView tabwidget_title;

        ImageView img_line;

        public void initHolderView(View view) {
            content = view;
            tabwidget_title =
                    (TextView) view.findViewById(com.galmevo.airplug.R.id.TextView_tabwidget_title);
            img_line =
                    (ImageView) view.findViewById(com.galmevo.airplug.R.id.ImageView_tabwidget_line);
            // This line takes the focus colour on every tab, whether or not that tab is selected.
            view.findViewById(com.galmevo.airplug.R.id.View_tab_line)
                    .setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }
}
