/*
 * Shows one device, picked by an integer handle from the launching intent, as a screen of tabs
 * that each host a child activity. onCreate reads the extras and looks up the device through
 * MyUtils. It then builds the tabs; which tabs appear depends on what the device and the app
 * config report. The device references arPlug and udpInfo, and the selected tab tag currentPage,
 * are shared state. They are refreshed on every start and every tab change. A tab change also
 * recolours the tab indicators and rebuilds the title buttons. getExtraData must run before
 * refreshData, which needs handle, and refreshData before initPage, which reads arPlug and
 * udpInfo.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;

import java.util.Locale;

@SuppressLint("NewApi")
public class AirPlugTabActivity extends BaseTabActivity{
	/**
	 * Device handle from the "handle" extra, default 0, used for every device lookup.
	 */
	int handle;
	/**
	 * Tag of the selected tab; addHour24Curve adds the more button only while this is null or the
	 * control tab's tag.
	 */
	String currentPage;
	/**
	 * Set only when a lookup finds the device, so a failed lookup leaves the previous references
	 * in place.
	 */
	private AirPlug arPlug;
	private CommUdpInfo udpInfo;
	PopMenu mMenu;
	private boolean isShowHistory;
	private boolean isPhoneUser = false;
	
	/**
	 * Extras handed to every tab's child activity, built from the launch extras by getExtraData.
	 */
	private Bundle Extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first because getExtraData uses it to set "is_from_list".
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		getExtraData();
		refreshData();
		setContentView(R.layout.viewpager);
		setTitle(getString(R.string.v3_tab));
		initPage();
		// Runs after initPage, so currentPage already holds the control tab's tag.
		addHour24Curve();//add curve item for menu

		// Uses the same tag as the history tab added in initPage, which exists only when udpInfo
		// reports history support.
		if(isShowHistory){
			tabHost.setCurrentTabByTag(getString(R.string.gatelock_record));
		}
	}
	
	private void getExtraData() {
		Bundle bd =  getIntent().getExtras();
		handle = bd.getInt("handle", 0);
		isShowHistory = bd.getBoolean("is_show_history", false);
		// A copy of the launch extras, so the "ShowTitle" and "is_from_list" keys added here stay
		// out of the intent's own bundle.
		Extras = new Bundle(bd);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", !isPhoneUser);
	}

	/**
	 * Looks the device up again on each call and returns null when none is found.
	 */
	private DevInfo refreshData(){
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null){
			arPlug = dev.airPlug;
			udpInfo = dev.com_udp_info;
		}
		return dev;
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Runs on every onStart and every tab change, so the title follows the device's current name.
	 */
	public DevInfo initData(){
		DevInfo dev = refreshData();
		if(dev != null){
			setTitle(WuDev.getWuDevName(dev));
		}
		return dev;
	}
	
	private boolean isWindowAirplug() {
		// panel type 1: window air plug
		return arPlug != null && arPlug.current_pan_type == 1;
	}

	@Override
	public void onClickImageMore() {
		// Acts only on the first click for each serial number: that number is recorded with
		// DevUpgradeRunCheck and the more menu is restored; later clicks for the same device do
		// nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4, tvTab5;
	
	/**
	 * Clears the title buttons on each call, then adds the more button only on the control tab of
	 * a device that supports the 24-hour curve. The popup is built once on first click and reused;
	 * its single item opens the curve screen for handle.
	 */
	final void addHour24Curve() {
		
		if (arPlug != null && arPlug.isSupportLine24Hour()) {
			
			cleranTitleButton();
			if(currentPage == null || getString(R.string.v3_tab_control).equals(currentPage)) {
				addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						if(mMenu == null) {
							mMenu = new PopMenu(AirPlugTabActivity.this);
							mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve, getString(R.string.curve_title)));
							mMenu.setOnItemClickListener(new PopMenuItemClickListener(){

								@Override
								public void onItemClick(String item) {
									if(getString(R.string.curve_title).equals(item)) {
										UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
									}
								}
							});
						}
						mMenu.show(arg0);
					}
				});
			}
		}
	}
	
	private void initPage() {
		currentPage = getString(R.string.v3_tab_control);
		Intent intent;
		// The control tab hosts the panel screen for window plugs and WuKongActivity for all other
		// devices.
		if(isWindowAirplug()) {
			intent = new Intent(this, AirPlugPanelActivity.class);
		} else {
			intent = new Intent(this, WuKongActivity.class);
		}
		intent.putExtras(Extras);
		Intent intent2 = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
		intent2.putExtras(Extras);
		Intent intent3 = new Intent(this, AirPlugSmartSettingsActivity.class);
		intent3.putExtras(Extras);
		Intent intent4 = new Intent(this, AirPlugRankActivity.class);
		intent4.putExtras(Extras);
		Intent intent5 = new Intent(this, AirPlugHistoryActivity.class);
		intent5.putExtras(Extras);
		// Prepares the host before any tab is added.
		tabHost.setup();
		
		// Indicators are inflated for all five tabs even when a tab is not added later, so the
		// colour helpers can reach every holder.
		View tabview1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview1);
		tvTab1.tabwidget_title.setText(getString(R.string.v3_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);
		
		View tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview2);
		tvTab2.tabwidget_title.setText(getString(R.string.v3_tab_eletric));
		tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_power);
		
		View tabview3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.img_ap_tab_setting);
		
		View tabview4 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(tabview4);
		tvTab4.tabwidget_title.setText(getString(R.string.rank_list));
		tvTab4.img_line.setImageResource(R.drawable.img_ap_tab_share);

		View tabview5 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab5 = new TabwidgetHolder();
		tvTab5.initHolderView(tabview5);
		tvTab5.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab5.img_line.setImageResource(R.drawable.tab_history);
		
		// Greys every indicator, then highlights the control tab, which is always added first and
		// selected below.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		// Tab order is control, electric (if supported), settings, history (if supported), then
		// rank. Indexes shift with that set: without electric stats, settings is index 1.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(tabview1).setContent(intent));
		if(arPlug != null && arPlug.is_support_elec_stat) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_eletric)).setIndicator(tabview2).setContent(intent2));
		}
		// The tag here is v3_tab_intell while the indicator text is tab_settings; the change
		// listener matches on the tag.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell)).setIndicator(tabview3).setContent(intent3));
		if(udpInfo != null && udpInfo.is_support_dev_history) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabview5).setContent(intent5));
		}
		// Rank appears only when sharing is enabled and either the configured language or the
		// system locale is "zh".
		if(ConfigUtils.is_support_share
				&& ("zh".equals(ConfigUtils.getLanguage()) 
						|| "zh".equals(Locale. getDefault().getLanguage()))) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.rank_list)).setIndicator(tabview4).setContent(intent4));
		}
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(0xFFFFFFFF);
	}
	
	/**
	 * Greys the icon and title of every indicator, added or not.
	 */
	final void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab5.img_line.setColorFilter(main_gray_color);
		
		if(tvTab4 != null) {
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
		tvTab5.tabwidget_title.setTextColor(main_gray_color);
	}
	
	/**
	 * Sets one background colour on the root view of all five indicators.
	 */
	final void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);		
		tvTab3.content.setBackgroundColor(color);		
		tvTab4.content.setBackgroundColor(color);
		tvTab5.content.setBackgroundColor(color);
	}

	/**
	 * tabId is the tag given to newTabSpec. Every change resets all indicators to grey on white,
	 * then highlights only the selected tab. The history tab instead draws white icon and text on
	 * rf_tab_bg behind all indicators. Only the control tab shows the back button.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {
			boolean clearTabVisible = false;
			currentPage = tabId;
			initData();
			
			clearTabImgFilter();
			setTabItemBackgroudColor(0xFFFFFFFF);
			if(getString(R.string.v3_tab_control).equals(tabId)){
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				clearTabVisible = true;

			}else if (getString(R.string.v3_tab_eletric).equals(tabId)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				
			}else if (getString(R.string.v3_tab_intell).equals(tabId)) {
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
				
			}else if (getString(R.string.rank_list).equals(tabId)) {
				tvTab4.img_line.setColorFilter(main_color);
				tvTab4.tabwidget_title.setTextColor(main_color);
			} else if(getString(R.string.gatelock_record).equals(tabId)){
				tvTab5.img_line.setColorFilter(0xFFFFFFFF);
				tvTab5.tabwidget_title.setTextColor(0xFFFFFFFF);
				setTabItemBackgroudColor(getResources().getColor(R.color.rf_tab_bg));
			}
			
			setBackButtonVisibility(clearTabVisible);
			// The more menu is hidden first, so addHour24Curve can put the button back only when
			// its conditions hold.
			setMoreMenuGone(true);
			addHour24Curve();//add curve item for menu
		}
	};


	/**
	 * Holds the root view, title and icon of one inflated tabwidget layout.
	 */
	public class TabwidgetHolder{		
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			content = v;
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
