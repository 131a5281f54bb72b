/*
 * Shows a two-tab screen for one RF switch device: a control panel tab and a settings tab, each
 * run as an embedded activity that receives the same extras as this screen's launching intent.
 * onCreate reads the "handle" extra, looks up the device object through UserManager to set the
 * title, adds "devType" to the shared extras when the object is a Slave with an rfdev, and then
 * builds the tabs. On each tab switch the title is refreshed, both tabs are reset by
 * clearTabImgFilter, and the selected tab gets its own icon, tint, text color and background. The
 * tab holders are created in initPage before the listener is registered, because the listener and
 * clearTabImgFilter read them.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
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
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity;

/** 
 * @title      开关Tab主控页面
 */
@SuppressLint("NewApi")
public class SFSwitchTabActivity extends BaseTabActivity {
	/**
	 * Extras from the launching intent; both tab intents copy them, so keys added here before
	 * initPage reaches the child activities.
	 */
	private Bundle Extras;
	String currentPage;
	private int fontColor;
	int fontFocusColor;
	private int handle;
	private DevInfo devInfo = null;
	private Obj obj;
	private Slave slave;
    TabwidgetHolder tvTab1,tvTab2;

	private boolean isPhoneUser = false;

	/**
	 * The default of 2 is replaced in onCreate by 2dp converted to pixels, then applied as icon
	 * padding by initHolderView.
	 */
	private int imgPadding = 2;
	int panelTabBgColor;
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
            currentPage = tabId;
            initData();
            boolean isShowBack = false;
            clearTabImgFilter();
            cleranTitleButton();
            // Tab ids are localized titles, so they are compared through getString. The control
            // tab uses a white icon and text on the panel color and is the only tab that shows the
            // back button.
            if (getString(R.string.htchp_control_title).equals(tabId)) {
            	isShowBack = true;
            	tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
            	tvTab1.img_line.setColorFilter(Color.WHITE);
            	tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.tab_settings).equals(tabId)) {
            	tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
            	tvTab2.tabwidget_title.setTextColor(main_color);
            	tvTab2.img_line.setColorFilter(main_color);
            	setTabItemBackgroudColor(Color.WHITE);
            	tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
            	tvTab1.img_line.setColorFilter(main_gray_color);
            	tvTab1.tabwidget_title.setTextColor(main_gray_color);
            }
            setBackButtonVisibility(isShowBack);
        }
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding are set before the tabs are built, because initHolderView and
		// clearTabImgFilter read them.
		fontFocusColor = Color.WHITE;
	    fontColor = this.getResources().getColor(R.color.trans_font_light);
	    imgPadding = ScreenUtil.dp2px(this, 2.0F);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager); // 设置主布局
        setTitleVisibility(false);
        setTitle(getString(R.string.rf_dhx_page_title));
        // The lookup in initData keys on both handle and isPhoneUser, so this must be read first.
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        initData();
        // devType is added before initPage copies Extras into the tab intents, so both child
        // activities see it.
        if (this.obj instanceof Slave && ((Slave)this.obj).rfdev != null) {
            Extras.putInt("devType", ((Slave)this.obj).rfdev.dev_type);
        }
        initPage();
    }

	private void getExtraData() {
		Extras = getIntent().getExtras(); // 页面传递的数据
		handle = Extras.getInt("handle", 0);// 得到页面传递过来的参数值
	}

	public void initData() {
		// Title order: the group name when is_group_ctrl is set and a non-empty group name is
		// found, else the WuDev name for a Slave, else getObjName(). If no object matches the
		// handle, the title becomes "".
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String name = "";
		if (obj != null) {
		    if (Extras.getBoolean("is_group_ctrl", false)) {
		        byte groupid  = Extras.getByte("group_id", (byte) 0);
		        RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupid);
		        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
		            name = groupInfo.name;
		        }
		    } else if (obj instanceof Slave)
    			name = WuDev.getWuDevName((Slave) obj);
			if (TextUtils.isEmpty(name)) {
				name = obj.getObjName();
			}
		}
		setTitle(name);
	}

	private void initPage() {
	    // The starting page is the control tab, whose id matches the check in the tab listener.
	    currentPage = getString(R.string.htchp_control_title);
        Intent lightDaliyIntent = new Intent(this, MlSwitchCtrlPanelActivity.class);
        lightDaliyIntent.putExtras(Extras);
        Intent commTimerIntent = new Intent(this, SFSwitchSmarSettingActivity.class);
        commTimerIntent.putExtras(Extras);
        
        // 初始化控制Tab
		tabHost.setup();
		View itemTab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(itemTab1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		// 设置Tab
		View itemTab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(itemTab2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_setting);

        // Both tabs start unfocused, then the first tab is marked focused here by hand, matching
        // what the listener sets for the control tab.
        clearTabImgFilter();
        
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.htchp_control_title))
                .setIndicator(itemTab1).setContent(lightDaliyIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(itemTab2).setContent(commTimerIntent));
        tabHost.setOnTabChangedListener(MyTabChangedListener);// 设置回调监听
		tabHost.setCurrentTab(0);// 设置默认显示第一个Tab
		// Sets the panel background for the first tab, as the listener does when the control tab
		// is selected.
		setTabItemBackgroudColor(panelTabBgColor);
	}

    /**
     * Removes tints, restores the unfocused drawables and sets fontColor on both titles; callers
     * then style only the selected tab.
     */
    final void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set);
        
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
    }

	/**
	 * Holds the inflated tab indicator view with its icon and title, so tab styling can reach them
	 * without repeated lookups.
	 */
	public class TabwidgetHolder {
		View content;
        ImageView img_line;
        TextView tabwidget_title;

		public void initHolderView(View itemLayout) {
			this.content = itemLayout;
			tabwidget_title = (TextView) itemLayout.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) itemLayout.findViewById(R.id.ImageView_tabwidget_line);
            // The divider line is always drawn in fontFocusColor (white), whichever tab is
            // selected.
            itemLayout.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

    @Override
	public void CallbackHandler(int msg, int objHandle, int param) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                msg, objHandle, param));
        super.CallbackHandler(msg, objHandle, param);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + msg);
		// After the base handler runs, events 1–4 and 11 refetch the device object by handle and
		// cast it to Slave; all other events are handled only by the base class.
		switch (msg) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// 得到设备对象
			this.slave = (Slave) UserManager.getObjByHandle(handle, this.isPhoneUser);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both indicators get the same color, so the tab bar reads as one strip.
	 */
	final void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
    }
}
