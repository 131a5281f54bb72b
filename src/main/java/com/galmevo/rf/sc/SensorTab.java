/*
 * Shows a three-tab screen (control, history, settings) for the RF sensor whose handle comes in
 * the launching intent, and styles the tab indicators to match the selected tab. onCreate reads
 * the intent extras and looks up the device object. It adds the device type and serial number to
 * the bundle and hands that bundle to each tab's activity. Every tab switch goes through
 * MyTabChangedListener, which resets all indicators with clearTabImgFilter and then highlights the
 * chosen one. When the device supports the newer history format, onStart creates a static
 * CommHistoryQueryHelper, and onPause saves its histories and releases it.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SensorSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class SensorTab extends BaseTabActivity {
	/**
	 * Public and static, so other classes can reach it. It is non-null only from onStart until
	 * onPause, and only for devices that pass isSupportNewHistory.
	 */
	public  static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
	/**
	 * Bundle from the launching intent; handle, devType and sn are added to it before it is copied
	 * into each tab's intent.
	 */
	private Bundle Extras;
	TabwidgetHolder tvTab1,  tvTab2,  tvTab3;
	private int handle;
	private int devType;
	/**
	 * Starts at 2, but onCreate replaces it with 2dp in pixels, for example 6 px at density 3.
	 */
	private int imgPadding = 2;
	int fontFocusColor;
	private int fontColor;
	Obj obj;
	private boolean isShowHistory;
	int panelTabBgColor;
	/**
	 * Id of the selected tab, which is that tab's localized title string.
	 */
	String currentPage; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Colors and padding are set before initPage because TabwidgetHolder.initHolderView reads
		// fontFocusColor and imgPadding.
		fontColor = getResources().getColor(R.color.trans_font_light);
		fontFocusColor = Color.WHITE;
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		// Extras must be complete before initPage, which copies it into each tab intent.
		Extras.putInt("handle", handle);

		// devType and sn are added only when the object has RF device data; otherwise the tabs get
		// just the handle and the history flag.
		if(obj != null && ((Slave)obj).rfdev != null){
		    devType = ((Slave)obj).rfdev.dev_type;
		    Extras.putInt("devType", devType);
		    Extras.putLong("sn", obj.sn);
		}
		
		initPage();
		// obj is non-null here, because isSupportNewHistory returns true only after loading a
		// Slave into obj.
		if(isSupportNewHistory()){
			HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
		}
		
		// Selects the history tab (index 1) once all three tabs exist.
		if(isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}

	private boolean isSupportNewHistory() {
		// Reassigns the obj field as a side effect.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj==null || obj.dev_info==null || !(obj instanceof Slave))
			return false;
		
		Slave slave = (Slave)obj;
		if(slave==null || slave.rfdev == null || !(slave.rfdev.dev_priv_data instanceof CommDetector))
			return false;
		
		CommDetector commDetector = (CommDetector)slave.rfdev.dev_priv_data;
		// A detector whose stat is still null counts as unsupported.
		if(commDetector.stat!=null)
			return commDetector.stat.is_support_new_history;
		return false;
	}

	/**
	 * 获取Intent携带的数据
	 */
	private void getExtraData() {
		Intent intent = this.getIntent();
		Extras = intent.getExtras();
		if(null==Extras) {
            return;
        }
		
		// Missing keys read as 0 for handle and false for is_show_history.
		handle = Extras.getInt("handle");
		isShowHistory = Extras.getBoolean("is_show_history", false);
	}

	@Override
	protected void onStart(){
		super.onStart();
		if(null!=currentPage)
		{
			if(getString(R.string.gatelock_control).equals(currentPage)){
			}
		}
		
		// The helper is rebuilt on each start; if the constructor throws, the helper is left null
		// so onPause skips it.
		if(isSupportNewHistory()){
			try {
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			} catch (Exception e) {
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			
			if(sharedHistoryQueryHelper!=null)
				sharedHistoryQueryHelper.startQueryHistory();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears the remaining count, writes out all histories and drops the reference, so the
		// next onStart creates a fresh helper.
		if(sharedHistoryQueryHelper!=null){
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	@Override
	public void onClickImageMore() {
		DevInfo info = MyUtils.getDevByHandle(handle,isPhoneUser);
		// Runs at most once per serial number: the sn is recorded before the menu is restored, so
		// later taps skip this block.
		if(info!=null&&info.isUpgradeRead()&&!DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
			restoreMoreMenu();
		}
	}
	
	@SuppressWarnings("unused")
	@Deprecated
	private void initMoreMenu() {
	
		List<MoreMenuData> lmenu = new ArrayList<MoreMenuData>();
		int icon_id = R.drawable.yt_dev_info;

		// A few devType codes get their own icon; any other code keeps the generic device-info
		// icon.
		if(14==devType) icon_id = R.drawable.img_rf_co_sensor;
		else if(15==devType) icon_id = R.drawable.img_rf_smoke_sensor;
		else if(11==devType) icon_id = R.drawable.rf_gas;
		else if(21==devType) icon_id = R.drawable.img_rf_sos_sensor;
		
		lmenu.add(new MoreMenuData(icon_id, getString(R.string.dev_info_title)));
		setMoreMenu(true, lmenu, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence text) {
				// Matches on the localized label of the only menu item added above.
				if (text.equals(getString(R.string.dev_info_title))) {
					// 设备信息
					if(obj==null) {
						return;
					}
					UIHelper.showSlaveInfoPage(SensorTab.this, obj);
				} 
			
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initPage() {
		
		// Tab ids are the localized title strings, and the listener compares tabId against the
		// same strings.
		currentPage = getString(R.string.gatelock_control);

		Intent intent_control = new Intent(this, SensorControlActivity.class);
		intent_control.putExtras(Extras);

		Intent intent_history = new Intent(this, SensorHistoryActivity.class);
		intent_history.putExtras(Extras);

		Intent intent_settings = new Intent(this, SensorSmartSettingsActivity.class);
		intent_settings.putExtras(Extras);

		// setup must run before addTab on a TabHost.
		tabHost.setup();
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		//History
		View view2 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		View view3 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		// The control tab starts selected, so it is highlighted here directly after all three
		// indicators are reset.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		tabHost.addTab(tabHost.newTabSpec(
				getString(R.string.gatelock_control)).setIndicator(view)
				.setContent(intent_control));
		tabHost.addTab(tabHost.newTabSpec(
				getString(R.string.gatelock_record)).setIndicator(view2)
				.setContent(intent_history));
		tabHost.addTab(tabHost.newTabSpec(
				getString(R.string.tab_settings)).setIndicator(view3)
				.setContent(intent_settings));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		// Every indicator gets the panel background to match the initially selected control tab.
		setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * 选项卡切换监听
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId) {

			currentPage = tabId;
			// Reloads obj and the title on every tab switch.
			initData();
			// Resetting all indicators first leaves only the branch below to decide which tab
			// looks selected, and it removes the gray filters the settings branch applies.
			clearTabImgFilter();
			cleranTitleButton();
			
			
			// The back button is shown only when the control tab is selected.
			boolean bBack = false;
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				bBack = true;
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				// On the settings tab, the other two tabs show their focused images with a gray
				// filter, on a white background.
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				setTabItemBackgroudColor(Color.WHITE);
			}
			
			// The more menu is hidden after every switch, whichever tab is chosen.
			setMoreMenuGone(true);
			setBackButtonVisibility(bBack);
			
		}
	};
	
	/**
	 * Returns each indicator to its unfocused image, with no color filter and the normal font
	 * color.
	 */
	final void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
	
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	/**
	 * Colors the root view of each indicator, so all three share one background.
	 */
	final  void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
    }
	
	
	/**
	 * An inner class, so it can read the activity's fontFocusColor and imgPadding; both must be
	 * set before initHolderView runs.
	 */
	public class TabwidgetHolder {
		ImageView img_line;
		TextView tabwidget_title;
		View content;
		public void initHolderView(View content) {
			this.content = content;
			tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
            View bottom_view = content.findViewById(R.id.View_tab_line);
            // The bottom line takes fontFocusColor, which onCreate sets to white.
            bottom_view.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
