/*
 * Hosts a two-tab screen for an RF device: a control tab running InductionControlActivity and a
 * settings tab running InductionSmartSettingsActivity, both started with the same extras bundle.
 * onCreate reads the handle, sets the title through initData, adds devType and sn when the object
 * is a Slave with rfdev, and then builds the tabs in initPage. On each tab change the title is
 * recomputed and the indicators are restyled through TabwidgetHolder, clearTabImgFilter and
 * setTabItemBackgroudColor. The more button calls restoreMoreMenu only for an upgrade-ready device
 * whose sn DevUpgradeRunCheck has not yet recorded.
 */
package com.galmevo.rf.induction;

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
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class InductionTabActivity extends BaseTabActivity {
	
	/**
	 * The intent's own bundle, extended here and handed to both tab intents, so each tab receives
	 * handle, devType, sn and any group flags.
	 */
	private Bundle Extras;
	int handle;
	Obj obj;
	private boolean isShowHistory;
	//TabWidget相关控件、资源
	TabwidgetHolder tvTab1, tvTab3;
	
	/**
	 * Title color for an unselected tab. fontFocusColor is also used to paint the line inside
	 * every indicator.
	 */
	private int fontColor;
	int fontFocusColor;
	int panelTabBgColor;
	private int imgPadding = 2;
	
	/**
	 * Holds the id of the current tab. Tab ids are the localized tab titles.
	 */
	String currentPage;
	/**
	 * Remains 0 unless the object is a Slave with rfdev. initMoreMenu shows the gate-lock image
	 * when it is 2.
	 */
	private int devType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding are read first because TabwidgetHolder.initHolderView and
		// clearTabImgFilter use them when initPage runs.
		fontColor = getResources().getColor(R.color.trans_font_light);
		fontFocusColor = Color.WHITE;
		
		imgPadding = ScreenUtil.dp2px(this, 2);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		
		super.onCreate(savedInstanceState);

		getExtraData();
		setContentView(R.layout.viewpager);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));
		initData();
		// Written back into the bundle so the tab activities receive the same handle.
		Extras.putInt("handle", handle);
		if(obj instanceof Slave){
			// Only a Slave reaches this cast; other Obj types skip the slave extras.
			if(((Slave)obj).rfdev != null){
			 devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
			}
		}
		initPage();
		// Selects tab 0, which initPage has already made current.
		if(isShowHistory==true)
			tabHost.setCurrentTab(0);
	}
	
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	/**
	 * Picks the title in order. A non-empty group name is used when is_group_ctrl is set and the
	 * group is found; otherwise a Slave gets the name from WuDev; anything still empty falls back
	 * to getObjName. If the object is not found, the title is empty.
	 */
	public void initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String name = "";
		if(obj != null)
		{
			if (Extras.getBoolean("is_group_ctrl", false))
			{
				// Missing group_id defaults to 0.
				byte gid = Extras.getByte("group_id", (byte)0);
				RFDevGroupInfo rfdev_group_info = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, gid);
				if((rfdev_group_info != null) && (!TextUtils.isEmpty(rfdev_group_info.name)))
					name = rfdev_group_info.name;
			}
			else if (obj instanceof Slave)
			{
				name = WuDev.getWuDevName((Slave)obj);
			}
			if (TextUtils.isEmpty(name)) name = obj.getObjName();
		}
		
		setTitle(name);
	}

	@Override
	public void onClickImageMore() {
		// Returns early when the device is missing, not upgrade-ready, or its sn is already
		// recorded. Otherwise it records the sn first, so a later click for the same sn stops at
		// the check above.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if((devInfo == null) || (!devInfo.isUpgradeRead()))
			return ;
		if(DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
			return;
		DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
		restoreMoreMenu();
	}
	
	/**
	 * The list built here holds only the device-info entry. The listener also handles about,
	 * reboot and upgrade entries by comparing their text with resource strings.
	 */
	@Deprecated
	private void initMoreMenu()
	{
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		int res1 = R.drawable.img_rf_induction;
		if (devType == 2)
			res1 = R.drawable.img_gate_lock ;
		list.add(new MoreMenuData(res1, getString(R.string.dev_info_title)));
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int position, CharSequence text) {
				if (text.equals(getString(R.string.sys_settings_about)))
				{
					Intent it = new Intent();
				    it.putExtra("handle",handle);
				    it.putExtra("is_v3_list", true);
					it.setClass(InductionTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				}
				else if (text.equals(getString(R.string.dev_info_title)))
				{
					if(obj != null)
						UIHelper.showSlaveInfoPage(InductionTabActivity.this, obj);
				}
				else if (text.equals(getString(R.string.sys_dev_reroot)))
				{
					// Uses the devInfo field declared below, not a local lookup.
					if (devInfo != null && devInfo.is_online)
					{
						showRebootDialog(devInfo);
						
					}
					else
					{
						AlertToast.showAlert(InductionTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				else if (text.equals(getString(R.string.more_menu_upgrade)))
				{
					if((devInfo == null) || (!devInfo.isUpgradeRead()))
						return ;
					// The download callback goes to the group list when groups are supported,
					// otherwise to the phone list for phone users, and otherwise to the plug list.
					// The screen then closes once the download has started.
					if(ConfigUtils.is_support_group)
						devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
					else if(isPhoneUser)
						devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
					else
						devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
					
					devInfo.upInfo.download();
					finish();
				}
			}
		});
	}
	DevInfo devInfo=null;
	final void showRebootDialog(DevInfo devInfo)
	{
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
	}
	
	/**
	 * Tab ids are the localized strings that onTabChanged compares against, so the tab specs and
	 * the listener must use the same resources. The control tab gets its selected styling by hand
	 * after clearTabImgFilter resets both tabs.
	 */
	private void initPage()
	{
		currentPage = getString(R.string.gatelock_control);
		
		Intent control = new Intent(InductionTabActivity.this, InductionControlActivity.class);
		control.putExtras(Extras);
		Intent settings = new Intent(InductionTabActivity.this,InductionSmartSettingsActivity.class);
		settings.putExtras(Extras);
		
		// TabHost requires setup() before addTab when the host comes from a layout.
		tabHost.setup();
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(v2);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(v1).setContent(control));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(v2).setContent(settings));
		// The listener is attached after the first tab has already become current, so it does not
		// run for the starting tab; this is why the starting styling is applied above.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		
		setTabItemBackgroudColor(panelTabBgColor);
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {				
			@Override
			public void onTabChanged(String tabId) {
				currentPage = tabId;
				
				// Recomputes the title on every switch, in case the tab activity changed it.
				initData();
				clearTabImgFilter();
				cleranTitleButton();
				boolean isControlPage = false;
				if(getString(R.string.gatelock_control).equals(tabId)){
					tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
					tvTab1.tabwidget_title.setTextColor(fontFocusColor);
					setTabItemBackgroudColor(panelTabBgColor);
					isControlPage = true;
				}else if(getString(R.string.tab_settings).equals(tabId)){
					// The settings tab is tinted with main_color, while the control tab is given
					// its focused icon tinted gray, and both backgrounds turn white.
					tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
					tvTab3.tabwidget_title.setTextColor(main_color);
					tvTab3.img_line.setColorFilter(main_color);
					tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
					tvTab1.img_line.setColorFilter(main_gray_color);
					tvTab1.tabwidget_title.setTextColor(main_gray_color);
					setTabItemBackgroudColor(Color.WHITE);
				}
				setMoreMenuGone(true);
				// The more menu is hidden on both tabs, and the back button appears only on the
				// control tab.
				setBackButtonVisibility(isControlPage);
			}
		};
		
	/**
	 * Resets both tabs to their unselected icons and title colors.
	 */	
	final void clearTabImgFilter()
	{
		// Color filters are cleared first, because the settings-tab styling tints both icons and
		// the tint would otherwise stay.
		tvTab1.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	final void setTabItemBackgroudColor(int color)
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
	
	/**
	 * content is the whole indicator view, so setTabItemBackgroudColor colors the full tab.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View v)
		{
			content = v;
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			
			View line = v.findViewById(R.id.View_tab_line);
			// The divider is painted in fontFocusColor, which onCreate must set before initPage
			// creates the holders.
			line.setBackgroundColor(fontFocusColor);

			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
