/*
 * Hosts the tabbed screen for one curtain, identified by the "handle" extra. refreshData resolves
 * that handle either to an RF slave wrapped in a virtual DevInfo or to a Wi-Fi device, and records
 * which kind in the static isRFDev. initPage passes a copy of the extras to each child activity.
 * The tab listener refreshes the device, recolors the tabs and sets the title and back button. A
 * receiver registered in onCreate rebuilds the more menu on curtain type changes, and timer edit
 * results are rebroadcast from onActivityResult.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;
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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;

import java.util.List;

/**
 * 窗帘泛型主界面
 *
 */
public class ZhCurtainTabActivity extends BaseTabActivity {

	DevInfo mDev;
	/**
	 * Copy of the launching extras with ShowTitle off and is_from_list set, handed to every tab
	 * and to the timer editor.
	 */
	Bundle Extras;
	/**
	 * Static, so it is shared across instances; every refreshData call overwrites it with the kind
	 * of the last handle resolved.
	 */
	public static boolean isRFDev = false;
	public static final String ACTOIN_CHANGE_CURTAIN_TYPE = "ACTOIN_CHANGE_CURTAIN_TYPE";
	private int handle;
	private Obj obj;
	private boolean isPhoneUser = false;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	/**
	 * Id of the visible tab, which is its title string.
	 */
	String currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read first because getExtraData stores its inverse as is_from_list and refreshData uses
		// it for the lookup.
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		getExtraData();
		refreshData();
		setContentView(R.layout.viewpager);
		// getShowNameByType shows the plain curtain title if mDev is null.
		setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
		initPage();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	private void registerReceiver() {
		// The filter also takes broadcast_whether_has_rule, but onReceive acts only on
		// ACTOIN_CHANGE_CURTAIN_TYPE.
		IntentFilter filter = new IntentFilter("broadcast_whether_has_rule");
		filter.addAction(ACTOIN_CHANGE_CURTAIN_TYPE);
		registerReceiver(broadcastReceiver, filter);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTOIN_CHANGE_CURTAIN_TYPE.equals(intent.getAction())) {
				initMoreMenu(true);
			}
		}
	};

	private void getExtraData() {
		// Expects the intent to carry extras; a missing handle becomes 0. Copying the bundle keeps
		// the added flags out of the intent's own extras.
		Bundle data = getIntent().getExtras();
		handle = data.getInt("handle", 0);
		Extras = new Bundle(data);
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", (isPhoneUser == false));
	}

	final DevInfo refreshData() {
		// An Obj means an RF slave; otherwise the handle is looked up as a Wi-Fi device, and mDev
		// may end up null.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj) {
			isRFDev = true;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle,
					((Slave) obj).dev_info);
		} else {
			isRFDev = false;
			mDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		}
		return mDev;
	}


	protected void onStart() {
		super.onStart();
		refreshData();
		// Redraws the control title on return only while the control tab is showing, or before any
		// tab is recorded.
		if (currentPage == null
				|| getString(R.string.curtain_tab_control).equals(currentPage)) {
			initControlTitle();
		}
	}

	
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onClickImageMore() {
		// Restores the menu once per serial of an upgrade-ready device; later clicks for that
		// serial do nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.isUpgradeRead()) {
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	final void initControlTitle() {
		refreshData();
		cleranTitleButton();
		initMoreMenu(true);
	}

	final void initMoreMenu(boolean isControlPage) {
	}
	
	/**
	 * True only when the curtain has motor data and at least one other curtain can bind to its
	 * type.
	 */
	private boolean hasBindableDev() {
		ZhMotorInfo info = ZhCurtainDevUtils.getMotorInfo(handle);
		if (null == info) {
			return false;
		}
		List<DevInfo> list = ZhCurtainDevUtils.findAllBindableDev(handle,
				info.type);
		if (null == list || list.isEmpty()) {
			return false;
		}
		return true;
	}
	
	private void changeOpenType() {
		ZhMotorInfo info = ZhCurtainDevUtils.getMotorInfo(handle);
		if (null != info) {
			// Type 0 becomes 1, and any other type becomes 0.
			byte dstType = 0;
			if (info.type == 0) {
				dstType = 1;
			}

			int ret = -1;
			// RF slaves and Wi-Fi devices use different library calls, both given the motor index.
			if (isRFDev) {
				ret = CLib.ClZhMotorTypeSet(handle, dstType, info.index);
			} else {
				ret = CLib.ClZhclSetType(handle, dstType, info.index);
			}

			// The partner sharing this motor's magic is set to the same new type, so both curtains
			// of a pair match.
			DevInfo bindDev = ZhCurtainDevUtils.findBindDev(handle,
					info.magic, info.type);
			if (null != bindDev) {
				ZhMotorInfo subInfo = ZhCurtainDevUtils
						.getMotorInfo(bindDev.handle);
				if (null != subInfo) {
					int subRet = -1;
					if (isRFDev) {
						subRet = CLib.ClZhMotorTypeSet(bindDev.handle, dstType, subInfo.index);
					} else {
						subRet = CLib.ClZhclSetType(bindDev.handle, dstType, subInfo.index);
					}
					if (ret == 0 && subRet == 0) {
						AlertToast.showAlert(this,
								getString(R.string.curtain_change_type_success));
					} else {
						AlertToast.showAlert(this,
								getString(R.string.curtain_change_type_success));
					}
				}
			} else {
				if (ret == 0) {
					AlertToast.showAlert(this,
							getString(R.string.curtain_change_type_success));
				} else {
					AlertToast.showAlert(this,
							getString(R.string.curtain_change_type_success));
				}
			}
		}
	}

	
	private void initTimerTitle() {// 添加按钮，当定时器大于等于5个的时候，不能添加新定时
		cleranTitleButton();
		initMoreMenu(false);
		// 添加定时按钮
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the limit, a centered tip naming 5 shows for 3000 ms. Otherwise the editor
				// opens with request 15003, whose result onActivityResult rebroadcasts.
				if (isReachMaxSize()) {
					String msg = String.format(
							getString(R.string.v3_board_max_timer),
							5);
					AlertToast.showCenterTips(ZhCurtainTabActivity.this,
							msg,
							3000);
				} else {
					Intent intent = new Intent(ZhCurtainTabActivity.this,
							ZhCurtainTimerEditActivity.class);
					intent.putExtras(Extras);
					startActivityForResult(intent, 15003);
				}
			}
		});
	}

	/**
	 * Timers come from the RF slave or, for a handle that resolves to a device, from mDev's UDP
	 * info. Timers with id above 0 are counted only once the list holds at least five: six entries
	 * with two of id 0 give 4, so not full. A static timer list of five or more also counts as
	 * full.
	 */
	final boolean isReachMaxSize() { // 暂时5个定时器
		CommTimerInfo comm_timer = null;
		Slave s = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (s != null) {
			comm_timer = s.comm_timer;
		} else {
			DevInfo d = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (d == null || mDev.com_udp_info == null) {
				comm_timer = null;
			} else {
				comm_timer = mDev.com_udp_info.comm_timer;
			}
		}
		if (comm_timer != null && comm_timer.timers != null
				&& comm_timer.timers.size() >= 5) {
			int cnt = 0;
			for (CommTimer t : comm_timer.timers) {
				if (t.id > 0) {
					cnt++;
				}
			}
			if (cnt >= 5) {
				return true;
			}
		}
		if (ZhCurtainTimerListActivity.mTimers != null && ZhCurtainTimerListActivity.mTimers.size() >= 5){
			return true;
		}
		return false;
	}

	private void initPage() {
		currentPage = getString(R.string.curtain_tab_control);
		Intent intentView1 = new Intent(this, ZhCurtainControlActivity.class);
		intentView1.putExtras(Extras);
		Intent intentView2 = new Intent(this, ZhCurtainTimerListActivity.class);
		intentView2.putExtras(Extras);
		Intent intentView3 = new Intent(this, CurtainSmartSettingsActivity.class);
		intentView3.putExtras(Extras);
		
		tabHost.setup();
		View tabview1 = LayoutInflater.from(this).inflate( R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);
		
		View tabview2 = LayoutInflater.from(this).inflate( R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview2);
		tvTab2.tabwidget_title.setText(getString(R.string.curtain_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
		
		View tabview3 = LayoutInflater.from(this).inflate( R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);

		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		
		// Each tab is keyed by its title string, which the change listener compares against.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_control)).setIndicator(tabview1).setContent(intentView1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(tabview3).setContent(intentView3));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Back shows only on the control tab; any unknown tab id also hides it.
			boolean ShowBack = true;
			// Each change records the tab, refreshes the device and greys all tabs before
			// highlighting the chosen one.
			currentPage = tabId;
			refreshData();
			clearTabImgFilter();
			if (getString(R.string.curtain_tab_control).equals(tabId)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				initControlTitle();
				setCurrentTabImg(0);
				setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
				ShowBack = true;
			} else if (getString(R.string.curtain_tab_timer).equals(tabId)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				setCurrentTabImg(1);
				setTitle(getString(R.string.curtain_page_timer_list));
				ShowBack = false;
			} else {
				if (getString(R.string.tab_settings).equals(tabId)) {
					tvTab3.img_line.setColorFilter(main_color);
					tvTab3.tabwidget_title.setTextColor(main_color);
					setCurrentTabImg(2);
					setTitle(getString(R.string.tab_settings));
				}
				ShowBack = false;
			}
			setBackButtonVisibility(ShowBack);
		}
	};

	/**
	 * Greys every icon and title so that the caller can color only the selected tab.
	 */
	final void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);

		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * Index 0 to 2 gives that tab its focused image and the others their normal ones; any other
	 * index changes nothing.
	 */
	final void setCurrentTabImg(int currentItem) {
		switch(currentItem) {
		case 0:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;
		case 1:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;
		case 2:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
			break;
		}
	}
	
	/**
	 * Holds the title and line views of one inflated tabwidget layout; initHolderView must run
	 * before the fields are read.
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View root){
			tabwidget_title = (TextView) root.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) root.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the timer editor is rebroadcast with action ACTION_CURTAIN_EDIT_TIMER,
		// so that receivers of that action get the returned extras. Other results are dropped.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 15003) {
				if (data != null) {
					data.setAction("ACTION_CURTAIN_EDIT_TIMER");
					sendBroadcast(data);
				}
			}
		}
	}
}
