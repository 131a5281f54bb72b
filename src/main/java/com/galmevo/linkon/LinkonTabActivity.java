/*
 * Hosts a two-tab device page with a control tab and a settings tab. Each tab is started with a
 * copy of this activity's extras, plus ShowTitle set to false and an is_from_list flag. onCreate
 * reads the extras before building the tabs, since both tab intents use the copied bundle. On
 * start and on every tab change, the device is looked up again by handle to update the title. The
 * tab listener highlights the selected tab and sets the back and title buttons.
 */
package com.galmevo.linkon;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 灵控宝页面,包含灵控页面和设置页面
 */
public class LinkonTabActivity extends BaseTabActivity {
	
	/**
	 * Holds the title and line image of one inflated tab indicator; initHolderView must run before
	 * its fields are used.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View convertView) {
			tabwidget_title = (TextView)convertView.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)convertView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	private Bundle Extras;
	TabwidgetHolder tvTab1, tvTab2;
	int handle;
	private DevInfo dev;
	/**
	 * Tag of the selected tab. Tags are localized strings, so comparisons go through getString.
	 */
	String currentPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initPage();
	}
	
	/**
	 * The launching intent must carry extras, and handle falls back to 0 when it is absent.
	 * is_from_list is the inverse of isPhoneUser.
	 */
	private void getExtraData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		handle = bundle.getInt("handle", 0);	
		Extras = new Bundle(bundle);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", isPhoneUser ? false : true);
	}

    @Override
    protected void onStart() {
        super.onStart();
		initData();
		if(currentPage != null && getString(R.string.v3_tab_control).equals(currentPage))
        {}
    }

    @Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Refreshes the cached device and the title. Returns null when no device matches the handle,
	 * so callers check the result.
	 */
	public DevInfo initData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null) {
		    setTitle(WuDev.getWuDevName(dev));
		}
		return dev;
	}

	@Override
	public void onClickImageMore() {
		DevInfo devInfo;
		devInfo = MyUtils.getDevByHandle(handle, this.isPhoneUser);
		if(devInfo == null)
			return;
		if(devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	private TabHost.OnTabChangeListener MyTabChangedListener  = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			boolean isShowBack = false;
			currentPage = tabId;
			initData();			
			clearTabImgFilter();
			if (getString(R.string.v3_tab_control).equals(currentPage)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				isShowBack = true;
			} else if (getString(R.string.tab_settings).equals(currentPage)) {
				tvTab2.img_line.setColorFilter(main_color);	
				tvTab2.tabwidget_title.setTextColor(main_color);
				cleranTitleButton();
			}

			setMoreMenuGone(true);
			setBackButtonVisibility(isShowBack);
		}
	};

	/**
	 * Menu entries run settings, curve (only when a room temperature or humidity line is valid),
	 * reboot, upgrade (only when one is ready), about. Clicks are matched by label text, so the
	 * labels must differ.
	 */
	@Deprecated
	private void initMenu() {
		int icon ;
		List<MoreMenuData> listData = new ArrayList<MoreMenuData>();
		DevInfo dev = null;
		icon = R.drawable.air_plug_menu_settin;
		listData.add(new MoreMenuData(icon, getString(R.string.system_settings)));	
		
		dev = initData();
		if(dev != null && dev.com_udp_info != null){
			if((dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid)||
				(dev.com_udp_info.humi_line != null && dev.com_udp_info.humi_line.is_valid)) {
					icon = R.drawable.air_plug_curve;
					listData.add(new MoreMenuData(icon, getString(R.string.curve_title)));
			}
		}

		listData.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo != null && devInfo.isUpgradeRead()) {
			listData.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			// The badge icon marks an upgrade whose serial onClickImageMore has not yet recorded.
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		icon = R.drawable.air_plug_menu_about;
		listData.add(new MoreMenuData(icon, getString(R.string.sys_settings_about)));
		CLib.UserLookup(handle);
		setMoreMenu(true, listData, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence sequence) {
				DevInfo dev;
				dev = initData();
				if (sequence.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(LinkonTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
				else if (sequence.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(LinkonTabActivity.this,
							handle, 2);
				} 
				else if(sequence.equals(getString(R.string.curve_title))) {
					UIHelper.showAirplugCurve(LinkonTabActivity.this, handle);
				} else if (sequence.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot is offered only to an online device; an offline or missing device
					// gets a message instead.
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(LinkonTabActivity.this, getString(R.string.sys_dev_offline));
					} else {
						showRebootDialog(dev);
					}
				} else if (sequence.equals(getString(R.string.more_menu_upgrade)) && dev != null && dev.isUpgradeRead()) {
					// The download callback goes to PhoneSlaveListActivity for phone users and to
					// AirPlugListActivty otherwise, and this page closes after starting the
					// download.
					if(isPhoneUser) {
						dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
					} else {				
						dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
					}
					dev.upInfo.download();
					finish();
				}
			}
		});
	}
	
	final void showRebootDialog(final DevInfo dev) {
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dialog.show();
	}
	

	/**
	 * Tab 0 is control and tab 1 is settings, tagged with the localized strings that the listener
	 * compares. The first added tab is already current, so setCurrentTab(0) fires no change, and
	 * the initial highlight is applied here by hand.
	 */
	private void initPage() {
		
		currentPage = getString(R.string.v3_tab_control);

		Intent i1 = new Intent(this, LinkonControlActivity.class);
		i1.putExtras(Extras);
		Intent i2 = new Intent(this, LinkonSettingActivity.class);
		i2.putExtras(Extras);

		tabHost.setup();
		View v;
		v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);

		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);	

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control))
				.setIndicator(v).setContent(i1));	
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(v2).setContent(i2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * Grays both tabs; callers then color the selected one.
	 */
	final void clearTabImgFilter(){
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);

		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	@Override
	protected void CallbackHandler(int id, int handle, int zero) {
		super.CallbackHandler(id, handle, zero);
		switch (id) {
			default:
	        break;
		}
	}
}
