/*
 * Shows a three-tab screen for one RF door-magnet slave device: a control panel, a history list
 * and smart settings, each run as a child activity that gets a copy of this activity's intent
 * extras. onCreate reads the device handle from the intent, looks up the device object through
 * UserManager and sets the title. It then adds the handle, device type and serial number to the
 * shared extras bundle and builds the tabs. On every tab change all three tab indicators are reset
 * and the chosen one is highlighted. A public static history query helper is created in onStart
 * when the device supports the new history format, and is saved and dropped in onPause.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.RFDoorMagnetInfo;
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
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class MagneticTabActivity extends BaseTabActivity
{
	/**
	 * Intent extras bundle; initPage copies it into every tab intent, so keys must be added to it
	 * before initPage runs.
	 */
	private Bundle Extras;
	/**
	 * Indicator holders for the control, history and settings tabs, in that order; set in initPage
	 * and used without null checks by clearTabImgFilter and the tab listener.
	 */
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	int fontFocusColor;
	private int fontColor;
	/**
	 * Icon padding in pixels; onCreate replaces the default with 2dp converted to pixels, e.g. 6px
	 * at density 3.
	 */
	private int imgPadding=2;
	/**
	 * Device handle from the intent, 0 when the intent has no extras; used for every UserManager
	 * and MyUtils lookup.
	 */
	int panelTabBgColor,handle;
	/**
	 * Tag of the visible tab, which is the tab's localized title string.
	 */
	String currentPage;
	DevInfo devInfo = null;
	private int devType;
	private boolean isShowHistory;
	Obj obj;
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding are set before any tab view is inflated, because
		// TabwidgetHolder.initHolderView reads fontFocusColor and imgPadding.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Must run before initData, which reads handle and Extras.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));
		initData();
		
		Extras.putInt("handle", handle);
		// devType and sn are added only when the object has RF device data; devType otherwise
		// stays 0.
		if( null != obj && (((Slave)obj).rfdev != null) )
		{
			devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		// Besides the flag check, this call refreshes obj and devInfo from the current handle.
		if (isSupportNewHistory()){		
			// 把本地已有的老历史记录转移到新历史记录中去
			HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
		}
		// Index 1 is the history tab; this overrides the tab 0 selection made in initPage.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}
	
	
	/**
	 * Looks up the object again by handle and caches its dev_info. Returns the stat flag of the
	 * door-magnet data, or false when the object is not a Slave or any link in the chain is null.
	 */
	private boolean isSupportNewHistory() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (null != slave && null != slave.rfdev
						&& null != slave.rfdev.dev_priv_data) {
					// The private data of this RF device is read as door-magnet info.
					RFDoorMagnetInfo doorMagnetInfo = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
					if (null != doorMagnetInfo && null != doorMagnetInfo.stat) {
						return doorMagnetInfo.stat.is_support_new_history;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * With no extras, handle stays 0 and isShowHistory stays false.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null && getString(R.string.gatelock_control).equals(currentPage))
		{
		}
		// 获取新历史隐藏的历史记录
		if (isSupportNewHistory()){
			// A new helper is built each time the screen becomes visible; if construction throws,
			// the field stays null and no query starts.
			try {
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			} catch (Exception e) {
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			if (null != sharedHistoryQueryHelper) {
				sharedHistoryQueryHelper.startQueryHistory();
			}
		}
	}
	
	/**
	 * Clears the remaining count and saves all histories before dropping the helper, so the next
	 * onStart starts from saved data.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != sharedHistoryQueryHelper) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}

	
	/**
	 * Title rule: in group control, the group's name if it is not empty; otherwise the WuDev name
	 * for a Slave; the object's own name if the result is empty. If no object is found, the
	 * default lock string is kept.
	 */
	final void initData()
	{
		String name = getString(R.string.slave_hutlon_lock);
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if( null != obj )
		{
			if(Extras.getBoolean("is_group_ctrl", false))
			{
				// Group id defaults to 0 when the intent does not carry one.
				byte group_id = Extras.getByte("group_id", (byte)0);
				RFDevGroupInfo rfGroup =RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if(rfGroup!=null && !TextUtils.isEmpty(rfGroup.name))
				{
					name = rfGroup.name;
				}
			}
			else
			{
				if( obj instanceof Slave )
				{
					name = WuDev.getWuDevName((Slave)obj);
				}
			}
			if(TextUtils.isEmpty(name))
				name = obj.getObjName();
		}
		setTitle(name);
	}
	/**
	 * Acts only the first time per serial number on a device that reports an upgrade: it records
	 * the serial in DevUpgradeRunCheck and restores the more menu. Later taps for the same serial
	 * do nothing.
	 */
	@Override
	public void onClickImageMore() 
	{
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null )
		{
			if(dev.isUpgradeRead())
			{
				if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))
				{
					DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
					restoreMoreMenu();
				}
			}
		}
	}
	@Deprecated
	private void initMoreMenu()
	{
		// Builds a one-entry menu whose icon is the gate-lock image when devType is 2; the click
		// handler matches the tapped entry by its localized title.
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		int res = R.drawable.img_rf_door_magnet;
		if(devType == 2)
			res = R.drawable.img_gate_lock;
		data.add(new MoreMenuData(res, getString(R.string.dev_info_title)));
		setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence title) 
			{
				if(title.equals(getString(R.string.sys_settings_about)))
				{
				    Intent it = new Intent();
					it.putExtra("handle", handle);
					it.putExtra("is_v3_list", true);
					it.setClass(MagneticTabActivity.this, AppAboutActivity.class);
					startActivity(it);
				}
				else if(title.equals(getString(R.string.dev_info_title)))
				{
					if (obj != null) {
						UIHelper.showSlaveInfoPage(MagneticTabActivity.this, obj);
					}
				}
				else if(title.equals(getString(R.string.sys_dev_reroot)))
				{
					// Reboot needs device info that reports online; otherwise an offline toast is
					// shown.
					if(devInfo != null && devInfo.is_online)
						showRebootDialog(devInfo);
					else
						AlertToast.showAlert(MagneticTabActivity.this, getString(R.string.sys_dev_offline));
				}
				else if(title.equals(getString(R.string.more_menu_upgrade)))
				{
					// Upgrade goes ahead only when device info reports an upgrade. The download
					// callback comes from the group list, phone slave list or plug list, chosen by
					// group support and phone-user mode; the screen then closes.
					if(devInfo == null ||!devInfo.isUpgradeRead())
						return;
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
	/**
	 * Builds the reboot dialog from the device handle and its formatted serial number.
	 */
	final void showRebootDialog(DevInfo devInfo)
	{
		CustomSlidDialog alertDialog = CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
		alertDialog.show();
	}
	/**
	 * Tab tags are the localized titles, which the change listener compares against. All three
	 * holders exist before clearTabImgFilter runs. Tab 0 is styled as focused by hand, so its
	 * highlight does not depend on a change callback.
	 */
	private void initPage() {
		currentPage = getString(R.string.gatelock_control);
		 Intent panel = new   Intent(MagneticTabActivity. this,  DoorsensorActivity. class);
		 panel.putExtras(Extras);
		 Intent history = new   Intent(MagneticTabActivity. this, MagneticHistoryActivity. class);
		 history.putExtras(Extras);
		 Intent settings = new   Intent(MagneticTabActivity. this, MagneticSmartSettingsActivity. class);
		 settings.putExtras(Extras);
		 tabHost.setup();
		 LayoutInflater inflater = LayoutInflater.from(MagneticTabActivity. this);
		 View tab1 = inflater.inflate(R.layout. tabwidget, null );
		 tvTab1 =  new TabwidgetHolder();
		 tvTab1.initHolderView(tab1);
		 tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		 tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		 View tab2 = inflater.inflate(R.layout. tabwidget, null );
		 tvTab2 =  new TabwidgetHolder();
		 tvTab2.initHolderView(tab2);
		 tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		 tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		 View tab3 = inflater.inflate(R.layout. tabwidget, null );
		 tvTab3 =  new TabwidgetHolder();
		 tvTab3.initHolderView(tab3);
		 tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		 tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		 clearTabImgFilter();
		 tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		 tvTab1.img_line.setImageResource(R .drawable.rf_ds_tab_panel_foc);
		 tabHost.addTab(tabHost.newTabSpec(getString( R. string.gatelock_control)).setIndicator(tab1).setContent( panel));
		 tabHost.addTab(tabHost.newTabSpec(getString( R.string.gatelock_record)).setIndicator(tab2).setContent( history));
		 tabHost.addTab(tabHost.newTabSpec(getString( R .string.tab_settings)).setIndicator(tab3).setContent( settings));
		 tabHost.setOnTabChangedListener(MyTabChangedListener);
		 tabHost.setCurrentTab(0 );
		 setTabItemBackgroudColor(panelTabBgColor);
	}
	
    /**
     * Saves the new tag, refreshes the title through initData, and resets every indicator before
     * highlighting the selected one. The control and history tabs use white tint on the panel
     * background colour. Only the control tab shows the back button, and the more menu is hidden
     * on every change.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener(){
		public void onTabChanged(String tabId) 
		{
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean showBackButton = false;
			 if (getString( R .string.gatelock_control).equals(tabId)) 
			 {			
				 tvTab1.img_line.setImageResource(R .drawable.rf_ds_tab_panel_foc);
				 tvTab1.img_line.setColorFilter(Color .WHITE);
				 tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				 setTabItemBackgroudColor(panelTabBgColor);
				 showBackButton = true;
			 } else if (getString( R .string.gatelock_record).equals(tabId)) 
			 {		
				 tvTab2.img_line.setImageResource(R .drawable.rf_ds_tab_his_foc);
				 tvTab2.img_line.setColorFilter(Color .WHITE);
				 tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				 setTabItemBackgroudColor(panelTabBgColor);
			 } else if (getString( R .string.tab_settings).equals(tabId)) 
			 {		
				 tvTab3.img_line.setImageResource(R .drawable.rf_ds_tab_set_foc);
				 // The settings tab uses a white background, so its focus uses main_color instead
				 // of white.
				 tvTab3.tabwidget_title.setTextColor(main_color );
				 tvTab3.img_line.setColorFilter(main_color);				 
				 setTabItemBackgroudColor(Color.WHITE);
				 // On the settings tab the other two tabs show their focus icons tinted gray, not
				 // the default icons.
				 tvTab1.img_line.setImageResource(R .drawable.rf_ds_tab_panel_foc);
				 tvTab2.img_line.setImageResource(R .drawable.rf_ds_tab_his_foc);
				 tvTab1.img_line.setColorFilter(main_gray_color);
				 tvTab1.tabwidget_title.setTextColor(main_gray_color);	 
				 tvTab2.img_line.setColorFilter(main_gray_color);
				 tvTab2.tabwidget_title.setTextColor(main_gray_color);
			 }
			 setMoreMenuGone(true);
			 setBackButtonVisibility(showBackButton);
        }
	};
	
	/**
	 * Restores the unfocused icons and the default font colour on all three tabs; callers then
	 * highlight one tab.
	 */
	final void clearTabImgFilter()
	{
			tvTab1.img_line.clearColorFilter();
			tvTab2.img_line.clearColorFilter();
			tvTab3.img_line.clearColorFilter();
			tvTab1.img_line.setImageResource(R .drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
			tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
			tvTab1.tabwidget_title.setTextColor(fontColor);
			tvTab2.tabwidget_title.setTextColor(fontColor);
			tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	/**
	 * Applies one background colour to all three indicator views.
	 */
	final void setTabItemBackgroudColor( int color)
	{
		 tvTab1.content .setBackgroundColor(color);
		 tvTab2.content .setBackgroundColor(color);
		 tvTab3.content .setBackgroundColor(color);
	}
	/**
	 * Inner class so initHolderView can read the activity's fontFocusColor and imgPadding.
	 */
	public  class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public  void initHolderView(View view)
		{
			content = view;
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			// The divider line in every tab takes the focus colour, which is white.
			view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
