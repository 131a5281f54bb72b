/*
 * Shows a four-tab control screen for one light device picked by the integer handle in the
 * launching intent. The tabs are color panel, picture color pick, scene and settings, and each is
 * an embedded activity started with the same extras bundle. On each tab change the listener resets
 * every indicator to its unfocused look, highlights the chosen one, and sets the title background,
 * back button and add button. The title add button is routed by the current tab id: the picture
 * tab forwards to the embedded picker, and the settings tab goes to timer creation. The device
 * snapshot is re-read by handle in onStart, on every tab change and before each menu action.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class LedeTabActivity extends BaseTabActivity  implements View.OnClickListener
{
	/**
	 * Last device snapshot found by handle, replaced by initData; the menu handler checks it for
	 * null before acting.
	 */
	private DevInfo dev;
	private DevTimer[] timers;
	/**
	 * Only updated when getTimers returns a non-null array, so a null result keeps the previous
	 * count.
	 */
	private int timerCount = 0;
	/**
	 * Replaced in onCreate by 2dp in pixels before the tabs are built; TabwidgetHolder pads each
	 * indicator image with it.
	 */
	private int imgPadding = 2;
	int handle;
	/**
	 * Shared by every tab intent: handle, ShowTitle false, is_from_list as the inverse of
	 * isPhoneUser, and immerse true.
	 */
	private Bundle Extras;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	TabwidgetHolder tvTab4;
	/**
	 * Holds the id of the selected tab, which is its localized label string; onClick compares it
	 * to pick the add-button action.
	 */
	String currentPage;
	int fontFocusColor;
	private int fontColor;
	TimerApi timerObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The colors and padding must be set before initPage, which uses them to style and pad the
		// indicators.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Bundle data = getIntent().getExtras();
		// Without extras an empty bundle is used, so the handle falls back to 0.
		if (data==null){
			Log.Activity.e("getExtras return null");
			data = new Bundle();
		}
		Extras = new Bundle();
		handle = data.getInt("handle", 0);
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", handle);
		Extras.putBoolean("is_from_list", !isPhoneUser);
		Extras.putBoolean("immerse", true);
		
		setTitle(getString(R.string.lede_panel_title));
		// Runs after Extras is filled, because every tab intent copies that bundle.
		initPage();
		setTitleBackgroudColor(getResources().getColor(R.color.transparent));
		setImmerseStyle(true,true);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		//初始化必要数据
		initData();
	}

	/**
	 * Looks up the device by handle, retitles the screen with its name and returns the snapshot so
	 * callers can act on fresh data.
	 */
	public DevInfo initData()
	{
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(dev));
		return dev;
	}

	@Override
	public void onClickImageMore()
	{
		// The first press of the more button for a device with an upgrade ready records its
		// serial, so restoreMoreMenu runs once per serial.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null) {
			if(devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}

	/**
	 * Settings and reboot are always added; restore and Wi-Fi reset depend on the device's UDP
	 * support flags; upgrade is added when one is ready, with a badge icon until the serial has
	 * been checked.
	 */
	@Deprecated
	private void initTitle() 
	{
		List<MoreMenuData> menu = new ArrayList<MoreMenuData>();
		
		menu.add(new MoreMenuData(R.drawable.air_plug_menu_settin,getString(R.string.system_settings)));
		
		menu.add(new MoreMenuData(R.drawable.more_menu_reboot,getString(R.string.sys_dev_reroot)));
		
		if(dev!=null && dev.com_udp_info!=null){
			if(dev.com_udp_info.is_support_dev_restory_factory){
				menu.add(new MoreMenuData(R.drawable.air_plug_menu_restore,getString(R.string.dev_restore)));
			}
			if(dev.com_udp_info.is_support_dev_set_wifi_param){
				menu.add(new MoreMenuData(R.drawable.air_plug_menu_resetwifi,getString(R.string.dev_reset_wifi)));
			}
		}
		DevInfo devInfo =MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null) {
			if(devInfo.isUpgradeRead()){
				menu.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
				if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
					this.setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
		}
		this.setMoreMenu(true, menu, new CustomDialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence text) 
			{
				// Fetches the device again, and any action is refused with an offline toast when
				// it is missing or offline.
				DevInfo dev = initData();
				if(dev==null || !dev.is_online)
				{
					AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				// The clicked item is matched by its label text, so these comparisons must use the
				// same string resources as the menu entries.
				if(text.equals(getString(R.string.dev_settings_info))){
					UIHelper.showEPlugDevInfoPage(LedeTabActivity.this, dev);
				}else if(text.equals(getString(R.string.system_settings))){
					UIHelper.showSystemSettingPage(LedeTabActivity.this, handle, 7);
				}else if(text.equals(getString(R.string.sys_dev_reroot))){
					showRebootDialog(dev);
				}else if(text.equals(getString(R.string.dev_restore))){
					showRestoreDialog(dev.handle);
				}else if(text.equals(getString(R.string.dev_reset_wifi))){
					UIHelper.showResetDevWifiPage(LedeTabActivity.this, handle);
				}else if(text.equals(getString(R.string.more_menu_upgrade))){
					// The upgrade download is started and the screen closes.
					if (dev.isUpgradeRead()) {
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Asks the device type class for its timer API and loads the timers; it returns false only
	 * when no API is available. When the type lookup gives null, a timerObj fetched earlier is
	 * reused.
	 */
	private boolean getTimerInfo() 
	{
		WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(wuDev!=null)
		{
			timerObj = wuDev.getTimerApi(dev);
		}
		if(timerObj==null)
			return false;
		timers = timerObj.getTimers();
		if(timers!=null)
			timerCount = timers.length;
		return true;
	}
	
	final void setAddBtnVisible(boolean visible)
	{
		if(visible){
			// Existing title buttons are cleared first so repeated calls don't stack add buttons.
			this.cleranTitleButton();
			this.addTitleButton(R.drawable.com_title_add, this);
		}else{
			this.cleranTitleButton();
		}
	}
	
	/**
	 * Turns the supported style codes into button labels and opens the timer edit page with style
	 * 0 for on/off or 1 for period. For example, styles {1} shows only the period button.
	 */
	private void showStyeChooseDialog() 
	{
		StripDialog sd =new  StripDialog(this);
		int styles[] = timerObj.getSupportTimerSytle();
		
		String btns[] = new String[styles.length];
		// The style codes are used as indexes here, so they must be 0 or 1.
		String allBtns[] = {getString(R.string.timer_style_onoff),getString(R.string.timer_style_period)};
		for(int i=0;i<btns.length;++i)
			btns[i] = allBtns[styles[i]];
		sd.setItems(btns);
		sd.setOnClickListener(new StripDialog.ItemOnClickListener() {
			
			@Override
			public void onItemClick(StripDialog dialog, String itemStr, int position) 
			{
				if (itemStr.equals(getString(R.string.timer_style_onoff))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 0);
				} else if (itemStr.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 1);
				}
			}
		});
		sd.show();
	}

	private void timerListAddBtnClick() 
	{
		initData();
		if(!getTimerInfo())
		{
			return ;
		}
		else
		{
			// Caps timers at 20: with 20 already present, a toast formatted with 20 is shown and
			// no dialog opens.
			if (timerCount >= 20)
			{
				AlertToast.showAlert(this, String.format(
						getString(R.string.v3_board_max_timer),
						20));
				return;
			}
			showStyeChooseDialog();
		}
	}
	
	private void pictureAddBtnClick() 
	{
		// Forwards only when the embedded activity currently shown is the picture picker.
		Activity currentActivity = this.getCurrentActivity();
		if(currentActivity instanceof LedePictureColorPickActivity){
			((LedePictureColorPickActivity) currentActivity).showPickPictureDialog();
		}
	}

	final void showRebootDialog(DevInfo dev){
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle,MyUtils.formatSnShow(dev.sn));
		dialog.show();
	}

	final void showRestoreDialog(final int devHandle){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setMsg(getString(R.string.slave_restore_sure));
		dialog.setTitle(getString(R.string.warn));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A return code of 0 means success, and the screen then closes with a toast; any
				// other code is passed to showRSErro. The dialog is dismissed in both cases.
				int err = CLib.ClSetDevRestoreFactory(devHandle);
				if(err==0){
					finish();
					AlertToast.showAlert(LedeTabActivity.this, getString(R.string.sys_dev_restore_ok));
				}else{
					CLib.showRSErro(LedeTabActivity.this, err);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The tab ids are the localized label strings, the same strings the tab-change listener and
	 * onClick compare against.
	 */
	private void initPage() 
	{
		currentPage = getString(R.string.lede_tab_colorpanel);
		LayoutInflater inflater = LayoutInflater.from(this);
		Intent intent1 = new Intent(this, LedePanelActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, LedePictureColorPickActivity.class);
		intent2.putExtras(Extras);
        Intent intent3 = new Intent(this, LedeScenceActivity.class);
        intent3.putExtras(Extras);
        Intent intent5 = new Intent(this,LedeLightSettingsActivity.class);
		intent5.putExtras(Extras);

		tabHost.setup();
		View tabView = inflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabView);
		tvTab1.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));

		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);

		tabView = inflater.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabView);
		tvTab2.tabwidget_title.setText(getString(R.string.lede_tab_picture));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);

		tabView = inflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabView);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		
		tabView = inflater.inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(tabView);
		tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
		
		// Resets all four indicators to the unfocused look, then focuses tab 1 by hand to match
		// the first tab shown.
		clearTabImgFilter();
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel)).setIndicator(tvTab1.content)
				.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture)).setIndicator(tvTab2.content)
				.setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(tvTab3.content)
				.setContent(intent3));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tvTab4.content)
				.setContent(intent5));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// The first addTab already made tab 0 current, and TabHost ignores a switch to the current
		// tab, so the listener does not run here.
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
	}
	
	final void setTabItemBackgroudColor(int bgColor){
		tvTab1.content.setBackgroundColor(bgColor);
		tvTab2.content.setBackgroundColor(bgColor);
		tvTab3.content.setBackgroundColor(bgColor);
		tvTab4.content.setBackgroundColor(bgColor);
	}
	
	final void clearTabImgFilter(){
		tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);		
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
		tvTab4.tabwidget_title.setTextColor(fontColor);
	}
	
	
	/**
	 * Order matters: clear every highlight, record the tab id, refresh the device, then focus one
	 * tab. Only the color panel shows the back button. The add button is shown only on the picture
	 * tab, where the title gets a drawable background.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() 
	{
		@Override
		public void onTabChanged(String tabId) 
		{
			boolean visible = false,back = false;
			clearTabImgFilter(); //清除所有TAB的图标
			currentPage = tabId;
			initData();
			if (getString(R.string.lede_tab_colorpanel).equals(tabId)) 
			{    // XXX:显示彩灯面板的内容
				tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);
				back = true;
			} 
			else if (getString(R.string.lede_tab_picture).equals(tabId)) 
			{    // XXX:显示彩灯取色的内容
				tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture_focus);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				//调整标题背景
				setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
				visible = true;
				back = false;
			} 
			else if(getString(R.string.tab_scene).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene_focus);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(0);
				back = false;
				visible = false;
			}
			else if(getString(R.string.tab_settings).equals(tabId))
			{
				
				tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
				tvTab4.tabwidget_title.setTextColor(fontFocusColor);
				setTitleBackgroudColor(getResources().getColor(R.color.dark));
			}
			
			// The color panel uses foreground_light for the tab strip, the timer id uses dark, and
			// any other id uses background.
			if(getString(R.string.lede_tab_colorpanel).equals(tabId))
			{
				setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
			}
			else if (getString(R.string.lede_panel_timer).equals(tabId)) {
				setTabItemBackgroudColor(getResources().getColor(R.color.dark));
			} else {
				setTabItemBackgroudColor(getResources().getColor(R.color.background));
			}
			setBackButtonVisibility(back);
			setMoreMenuVisible(false);
			setAddBtnVisible(visible);
		}
	};
	
	/**
	 * Caches the title, icon and root view of one inflated tabwidget; initHolderView must run
	 * before these fields are used.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;
		View content;
	
		public void initHolderView(View parent)
		{
			content = parent;
			tabwidget_title = (TextView) parent.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)parent.findViewById(R.id.ImageView_tabwidget_line);
			// The layout's separator line is hidden on every tab.
			parent.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	/**
	 * Runs for the title add button and acts by the current tab id; other tabs do nothing.
	 */
	@Override
	public void onClick(View v) 
	{
		if(this.getString(R.string.lede_tab_picture).equals(currentPage)){
			pictureAddBtnClick();
		}else if (this.getString(R.string.tab_settings).equals(currentPage)) {
			timerListAddBtnClick();
		}
	}
}
