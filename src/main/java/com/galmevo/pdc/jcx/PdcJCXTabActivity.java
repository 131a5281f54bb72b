/*
 * Hosts three tab pages for one device: real-time control, monthly electricity, and the error
 * list, each started from an intent that carries the same Extras bundle with the device handle.
 * onCreate builds that bundle and initPages creates the tabs. The tab change listener maps the tab
 * id back to pageIndex, then refreshes the window title and the title-bar menu. initData finds the
 * device for the handle and titles the window with the device or user name followed by the current
 * tab title. initTitle builds the more-menu entries, dispatches taps by comparing label text, and
 * adds a delete button on the error tab.
 */
package com.galmevo.pdc.jcx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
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

import java.util.ArrayList;
import java.util.List;

public class PdcJCXTabActivity extends BaseTabActivity {

	int handle = 0;
	private Bundle Extras;
	/**
	 * Read from ConfigUtils in onCreate and used in every device lookup, choosing between a direct
	 * lookup and the user's master device.
	 */
	private boolean isPhoneUser = false;
	/**
	 * Parallel to tabTitles and tabIntents: index 0 real-time, 1 electricity, 2 errors; tab index
	 * 2 is what initTitle checks for the delete button.
	 */
	private int[] tabIcons;
	ArrayList<TabwidgetHolder> tabHolders = new ArrayList<TabwidgetHolder>();
	ArrayList<String> tabTitles = new ArrayList<String>();
	private ArrayList<View> tabIndicators = new ArrayList<View>();
	private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
	/**
	 * Index of the selected tab, used in initData to pick the title suffix; if a tab change
	 * matches no title, the old value is kept.
	 */
	int pageIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Bundle extras = getIntent().getExtras();
		// A missing intent extras bundle is replaced by an empty one, so handle falls back to 0.
		if (extras == null)
			extras = new Bundle();
		// Extras is the bundle copied into every tab intent, so each page receives the same handle
		// and a false ShowTitle.
		if (Extras == null)
			Extras = new Bundle();
		handle = extras.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		initPages();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
		// Passes 0 rather than pageIndex, so no delete button is added here even when the error
		// tab is current.
		initTitle(true, 0);
	}

	private void initPages() {
		tabIcons = new int[] { R.drawable.jcx_tab_realtime, R.drawable.jnb_international_tab_electric, R.drawable.jxc_tab_err };

		tabTitles.add(getString(R.string.pdc_jcx_tab_realtime));
		tabTitles.add(getString(R.string.jnb_inter_tab_electric));
		tabTitles.add(getString(R.string.pdc_jcx_tab_err));

		Intent intent = new Intent(this, PdcJcxControlActivity.class);
		intent.putExtras(Extras);
		tabIntents.add(intent);

		intent = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
		intent.putExtras(Extras);
		tabIntents.add(intent);
		
		intent = new Intent(this, PdcJCXExceptions.class);
		intent.putExtras(Extras);
		tabIntents.add(intent);

		// setup must come before addTab; each tab's id is its title, which onTabChanged later
		// matches to find the index.
		tabHost.setup();
		for (int i = 0; i < tabTitles.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tabIndicators.add(v);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(v);
			holder.tabwidget_title.setText(tabTitles.get(i));
			holder.img_line.setImageResource(tabIcons[i]);
			// Every tab starts grey; only the tab at pageIndex (0 at first) is recoloured below.
			holder.img_line.setColorFilter(main_gray_color);
			holder.tabwidget_title.setTextColor(main_gray_color);

			if (i == pageIndex) {
				AppStyleManager.setTextColorStyle(this, holder.tabwidget_title);
				holder.img_line.setColorFilter(main_color);
			}

			tabHolders.add(holder);
		}

		for (int i = 0; i < tabHolders.size(); i++) {
			tabHost.addTab(tabHost.newTabSpec(tabTitles.get(i)).setIndicator(tabIndicators.get(i))
					.setContent(tabIntents.get(i)));
		}

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		setTabPage(0);
	}

	private void setTabPage(int i) {
		tabHost.setCurrentTab(i);
		pageIndex = i;
	}

	/**
	 * Tab ids are the titles, so with two equal titles the first match wins. Clearing the icon
	 * filters first, then recolouring every holder, leaves only the selected tab highlighted. The
	 * title buttons are cleared before initTitle so the error tab's delete button does not stay on
	 * other tabs.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			clearIconColor();
			int index = pageIndex;
			for (int i = 0; i < tabTitles.size(); i++) {
				if (tabId.equals(tabTitles.get(i))) {
					index = i;
					break;
				}
			}
			pageIndex = index;
			initData();
			cleranTitleButton();// 清空所有按钮
			initTitle(true, pageIndex);

			for (int i = 0; i < tabHolders.size(); i++) {
				TabwidgetHolder holder = tabHolders.get(i);
				if (i == index) {
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(PdcJCXTabActivity.this, holder.tabwidget_title);
				} else {
					holder.img_line.setColorFilter(main_gray_color);
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};

	final void clearIconColor() {
		for (TabwidgetHolder holder : tabHolders) {
			holder.img_line.clearColorFilter();
		}
	}
	
	/**
	 * Only the first tap for a device with an upgrade ready records its serial and restores the
	 * normal menu icon; initTitle then no longer shows the upgrade badge for that serial.
	 */
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}

	/**
	 * The menu always holds settings, reboot and about, plus an upgrade entry when the device
	 * reports one; the badge icon is set only while the serial is not yet recorded as checked.
	 */
	final void initTitle(boolean titleVisible, int typeIndex) {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		list.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
	
		list.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			list.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		list.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		// Looked up once when the menu is built, and used by the logout branch.
		final UserInfo user = CLib.UserLookup(handle);

		setMoreMenu(titleVisible, list, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				// Looks the device up again on each tap, which also refreshes the window title, so
				// the branches see its current online and upgrade state.
				DevInfo dev = initData();
				if (text.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(PdcJCXTabActivity.this, handle, 6);// 系统设置
				} else if (text.equals(getString(R.string.pdc_jcx_del_err))){
					CLib.ClCommUdpClearDevErrInfo(handle, 0) ;
				}  else if (text.equals(getString(R.string.sys_dev_reroot))) {
					// Rebooting needs a device that is online; otherwise only a toast is shown.
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					}else{
						AlertToast.showAlert(PdcJCXTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (text.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(PdcJCXTabActivity.this, handle);
				} else if (text.equals(getString(R.string.phone_main_title))) {
					BaseActivity.showBindTip = true;// 返回显示提示绑定
					finish();
				} else if (text.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;// 返回显示提示绑定
					finish();
				} else if (text.equals(getString(R.string.phone_more_exit))) {
					CLib.ClUserLogout(user.UserHandle);
					CLib.removeUserByUserHandle(user.UserHandle);
					finish();
				} else if(text.equals(getString(R.string.more_menu_upgrade))) {
					// Starting the download closes this screen; without a ready upgrade nothing
					// happens.
					if(dev != null && dev.isUpgradeRead()) {
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
		
		// Only the error tab (index 2) gets a delete button, which asks CLib to clear the device's
		// error info with second argument 0.
		if (typeIndex == 2) {
			addTitleButton(R.drawable.actionbar_del, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CLib.ClCommUdpClearDevErrInfo(handle, 0) ;
				}
			});
		}
	}
	
	final void showRebootDialog(DevInfo dev){
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}

	/**
	 * Returns null when no device is found, and then leaves the title unchanged; a non-empty local
	 * nickname of the user takes priority over the device's name.
	 */
	final DevInfo initData() {
		DevInfo dev = null;
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
			if (dev != null) {
				setTitle(dev.getShowNickorName() + " - " + tabTitles.get(pageIndex));
			}
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
				if (user.local_nickname != null && user.local_nickname.length() > 0) {
					setTitle(user.local_nickname+ " - " + tabTitles.get(pageIndex));
				} else if (dev != null){
					setTitle(dev.getShowNickorName()+ " - " + tabTitles.get(pageIndex));
				}
			}
		}
		return dev;
	}

	/**
	 * Holds the title text and icon views of one tab indicator, so the listener can recolour them
	 * without searching the layout.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View root) {
			tabwidget_title = (TextView) root.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) root.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
