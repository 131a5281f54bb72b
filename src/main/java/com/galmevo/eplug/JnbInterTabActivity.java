/*
 * Hosts a device's screens as tabs. There is always a control tab. An electricity tab is added
 * only for a non-RF device that reports electricity support. The settings tab's activity depends
 * on whether the device is an RF slave. onCreate copies the "handle" and "rfSlave" extras into one
 * bundle that every tab activity receives, then initPages builds titles, icons, intents and
 * indicator views in matching order and registers the tab-change listener. On start and on every
 * tab change, initData looks the device up again and sets the window title from its name.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class JnbInterTabActivity extends BaseTabActivity {
	
	private Obj obj;
	private Slave slave;
	private boolean rfSlave;
	int handle;
	/**
	 * Shared bundle passed to every tab intent; carries ShowTitle set to false plus the handle and
	 * RF flag.
	 */
	private Bundle Extras;

	/**
	 * Holders, intents and indicator views are indexed by tab position and must stay aligned with
	 * tabTitles, tabIcons and tabIconsFocused.
	 */
	ArrayList<TabwidgetHolder> tabHolders = new ArrayList<TabwidgetHolder>();
	private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
	private ArrayList<View> tabIndicators = new ArrayList<View>();
	
	DevInfo devInfo = null;
	boolean isPhoneUser = false;

	/**
	 * Titles double as tab tags, which is how the change listener maps a tab id back to its index.
	 */
	ArrayList<String> tabTitles = new ArrayList<String>();
	int[] tabIcons;
	int[] tabIconsFocused;

	/**
	 * Index of the selected tab; drives the focused styling in initPages and is updated by the
	 * listener and by setTabPage.
	 */
	int pageIndex = 0;
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			// Filters are cleared first so only those set below remain; the last tab's unselected
			// icon gets no gray filter and keeps its drawable's own colors.
			clearIconColor();
			for (int i = 0; i < tabTitles.size(); i++) {
				// If no title matches the tag, pageIndex keeps its previous value.
				if (tabId.equals(tabTitles.get(i))) {
					pageIndex = i;
					break;
				}
			}
			initData();
			// The back button shows only on the first tab, and title buttons are cleared on every
			// tab except the last (settings).
			if (pageIndex == (tabTitles.size() - 1)) {
				setBackButtonVisibility(false);
			} else {
				if (pageIndex == 0) {
					setBackButtonVisibility(true);
				} else {
					setBackButtonVisibility(false);
				}
				cleranTitleButton();
			}
			for (int i = 0; i < tabHolders.size(); i++) {
				TabwidgetHolder holder = tabHolders.get(i);
				if (i == pageIndex) {
					holder.img_line.setImageResource(tabIconsFocused[i]);
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
					
				} else {
					holder.img_line.setImageResource(tabIcons[i]);
					if (i != tabTitles.size() - 1) {
						holder.img_line.setColorFilter(main_gray_color);
					}
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// Missing extras act as an empty bundle, so handle defaults to 0 and rfSlave to false.
		Bundle Extras2 = getIntent().getExtras();
		if (Extras2 == null) {
			Extras2 = new Bundle();
		}
		if (Extras == null) {
			Extras = new Bundle();
		}
		handle = Extras2.getInt("handle", 0);
		rfSlave = Extras2.getBoolean("rfSlave", false);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("rfSlave", rfSlave);
		Extras.putInt("handle", handle);
		// Runs after handle, rfSlave and isPhoneUser are set, because isSupportElec reads all
		// three.
		initPages();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the device on every start so the title shows its current name.
		initData();
	}
	
	/**
	 * True only for a non-RF device found by handle whose eplug and elec_info both exist and flag
	 * support; any missing link gives false.
	 */
	private boolean isSupportElec(){
		if(!rfSlave){    //不是rf的子设备
			DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
			
			if(dev != null && dev.eplug!= null && dev.eplug.elec_info != null){
				if(dev.eplug.elec_info.is_support_elec_info){
					return true;
				}
				
			}
		}
		
		return false;
	}

	private void initPages() {
		tabIcons = new int[]{
						R.drawable.img_tab_ap_panel,
						R.drawable.img_tab_ap_elec,
						R.drawable.img_ap_tab_setting
		};
		tabIconsFocused = new int[] {
								R.drawable.img_tab_ap_panel,
								R.drawable.img_tab_ap_elec_focused,
								R.drawable.img_ap_tab_setting
		};
		
		//如果不存在电量信息，则没有电量页面
		if(!isSupportElec()){
			tabIcons = new int[]{
								R.drawable.img_tab_ap_panel,
								R.drawable.img_ap_tab_setting
			};
			tabIconsFocused = new int[] {
									R.drawable.img_tab_ap_panel,
									R.drawable.img_ap_tab_setting
									
			};
		}

	
		  // Titles, icons and intents follow the same order: control, optional electricity,
		  // settings. Without electricity support, index 1 is settings in all three.
		  tabTitles.add( getString(R.string.jnb_inter_tab_ctrl));
          if(isSupportElec()){
        	  tabTitles.add(getString(R.string.jnb_inter_tab_electric));
          }
          tabTitles.add( getString(R.string.tab_settings));
          
		
		
		Intent intent = new Intent(this,EPlugContralActivity.class);
		intent.putExtras(Extras);
		tabIntents.add(intent);

		
		if(isSupportElec()){
			Intent electric = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
			electric.putExtras(Extras);
			tabIntents.add(electric);
		}
		
		Intent set;
		// RF slaves get the RF settings screen, other devices the plug settings screen.
		if (rfSlave) {
			set = new Intent(this, RfWunengSmartSettingsActivity.class);
		} else {
			set = new Intent(this, EPlugSmartSettingsActivity.class);
		}
		set.putExtras(Extras);
		tabIntents.add(set);

		// The TabHost is set up before any tab is added.
		tabHost.setup();
		
		
		// One indicator per title; only the tab at pageIndex (0 here) starts with the focused text
		// style and main color filter.
		for (int i = 0; i < tabTitles.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.tabwidget,
					null);
			tabIndicators.add(v);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(v);
			holder.tabwidget_title.setText(tabTitles.get(i));
			holder.img_line.setImageResource(tabIcons[i]);
			if (i == pageIndex) {
				AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
				holder.img_line.setColorFilter(main_color);
			} else {
				holder.tabwidget_title.setTextColor(main_gray_color);
			}
			tabHolders.add(holder);
		}

		for (int i = 0; i < tabHolders.size(); i++) 
		{
			// Each tab's tag is its title, which the change listener depends on; its content is
			// the activity started from the matching intent.
			tabHost.addTab(tabHost
					.newTabSpec(tabTitles.get(i))
					.setIndicator(tabIndicators.get(i))
					.setContent(tabIntents.get(i)));
		}
		// The listener is attached after all tabs exist, then tab 0 is selected and pageIndex
		// synced.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		setTabPage(0);
	}

	private void setTabPage(int pageIndex) {
		tabHost.setCurrentTab(pageIndex);
		this.pageIndex = pageIndex;
	}

	final void clearIconColor() {
		for (TabwidgetHolder holder : tabHolders) {
			holder.img_line.clearColorFilter();
		}
	}
	/**
	 * Caches the title and icon views of one inflated indicator layout.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	@Override
	public void onClickImageMore(){
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null){
			if(dev.isUpgradeRead()){
				if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
					DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
					super.restoreMoreMenu();
				}
			}
		}
	}
	
	@Deprecated
	private void initRfTitle(boolean isOnline){
		List<MoreMenuData> data = new ArrayList<MoreMenuData>();
		data.add(new MoreMenuData(R.drawable.dev_kate_rf, getString(R.string.dev_info_title)));
		CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int id,
					CharSequence data) {
				if (data.equals(getString(R.string.dev_info_title))) {
					Obj dev = UserManager.getObjByHandle(handle,isPhoneUser);
					if (dev != null) {
						UIHelper.showSlaveInfoPage(JnbInterTabActivity.this, dev);
					}
				} else if (data.equals(getString(R.string.sys_dev_reroot))) {
					if(devInfo != null && devInfo.is_online){
						showRebootDialog(devInfo);
					}else{
						AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
			}
		};
		
		setMoreMenu(true, data, listener);
	}
	
	@Deprecated
	private void initTitle(boolean isOnline) {
		if(rfSlave){
			initRfTitle(isOnline);
		}else{
			List<MoreMenuData> data = new ArrayList<MoreMenuData>();
			data.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
			data.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
			final DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null && devInfo.isUpgradeRead()){
				data.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
				if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)){
					setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
			data.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
			// Looked up when the menu is built and used later by the exit entry.
			final UserInfo user_info = CLib.UserLookup(handle);

			CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener() {

				@Override
				public void onClick(CustomDialogInterface dialog, int id,
						CharSequence data) {
					// Re-reads the device at click time, so reboot and upgrade act on the current
					// online and upgrade state rather than the state when the menu was built.
					DevInfo dev = initData();
					// Entries are matched by label text against string resources, so labels must
					// equal those added above.
					if (data.equals(getString(R.string.system_settings))) {
						UIHelper.showSystemSettingPage(JnbInterTabActivity.this,
								handle,3);
					} else if (data.equals(getString(R.string.sys_dev_reroot))) {
						if(dev != null &&  dev.is_online){
							showRebootDialog(dev);
						}else{
							AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
						}
					}else if (data.equals(getString(R.string.sys_settings_about))) {
						UIHelper.showEPlugDevAboutPage(JnbInterTabActivity.this,
								handle);
					}else if (data.equals(getString(R.string.phone_main_title))) {
						BaseActivity.showBindTip = true;
						finish();
					}else if(data.equals(getString( R.string.v3_list_back_title))){
						BaseActivity.showBindTip = true;
						finish();
					}else if(data.equals(getString( R.string.phone_more_exit))){
						CLib.ClUserLogout(user_info.UserHandle);
						CLib.removeUserByUserHandle(user_info.UserHandle);
						finish();
					}else if(data.equals(getString(R.string.more_menu_upgrade))){
						if(dev != null
								&& dev.isUpgradeRead()){
							// Starts the upgrade download, then closes this screen.
							dev.upInfo.download();
							finish();
						}
					}
				}
			};

			setMoreMenu(isOnline, data, listener);
		}
	}
	
	/**
	 * Opens the slide reboot dialog for the device's handle, showing its serial formatted for
	 * display.
	 */
	final void showRebootDialog(DevInfo devInfo){
		CustomSlidDialog rebuilt_dlg = CustomSlidDialog.msgDevRebootDialog(
				JnbInterTabActivity.this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
		rebuilt_dlg.show();
	}

	/**
	 * Sets the window title from the RF slave or device found by handle. Only the non-RF case
	 * returns the device, so RF callers always get null.
	 */
	public DevInfo initData() {
		DevInfo dev = null;
		if (rfSlave) 
		{
			Slave slave = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
			if (slave != null) {
				setTitle(WuDev.getWuDevName(slave));
			}
		} 
		else 
		{
			dev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (dev != null) {
				setTitle(WuDev.getWuDevName(dev));
			}
		}
		
		return dev;
	}

}
