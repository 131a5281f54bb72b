/*
 * Hosts a three-tab device page for one device, picked by the "handle" extra: a control tab, a
 * history tab and a settings tab, each an embedded activity. onCreate reads the extras, looks up
 * the device object, sets resource values and builds the tabs. The tab-change listener and the two
 * reset helpers restyle all three tab indicators on each switch. While the activity is between
 * onStart and onPause it also keeps a static history query helper that it creates, starts, and on
 * pause saves and drops.
 */
package com.galmevo.rf.soundlight;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SoundlightSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;

public class SoundLightTab extends BaseTabActivity{

	/**
	 * Launch extras; the same bundle is copied into each tab's Intent, so every tab gets the same
	 * "handle" and flags.
	 */
	private Bundle Extras;
	private int handle;
	private Obj obj;
	private boolean isShowHistory;

	/**
	 * Views of each tab indicator; they are filled in initPage and must exist before the listener
	 * or the reset helpers run.
	 */
	TabHolder tabHolder1, tabHolder2, tabHolder3;
	/**
	 * Localized tab titles, also used as the tab tags, so onTabChanged matches a tab by comparing
	 * its tag string to these.
	 */
	String tabName1, tabName2, tabName3;
	
	int panelTabBgColor,fontFocusColor;
	private int fontColor;
	/**
	 * Starts as 2 raw pixels and is replaced by 2 dp in initRes, which runs before initPage reads
	 * it in TabHolder.initHolderView.
	 */
	private int imgPadding = 2;

	/**
	 * Public and static so other classes can reach the running helper; it is null outside the
	 * onStart to onPause span and after a failed constructor.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setTitle, because getTitleName reads the bundle stored here.
		getExtraData();
		this.setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getTitleName());
		if (!initData()) {
			Log.Activity.e("the obj is null !!!");
			finish();
		}

		initRes();
		initPage();
	}

	
	@Override
	protected void onStart() {
		
		super.onStart();
		try{
			// A new helper is built on each start because onPause discards the previous one.
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		}catch(Exception e){
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}
		if(sharedHistoryQueryHelper != null)
			sharedHistoryQueryHelper.startQueryHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(sharedHistoryQueryHelper != null){
			// The remaining count is cleared before saving; the field is then nulled so no caller
			// uses a helper of a paused page.
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}
	
	private void initRes(){
		
		fontFocusColor = 0xffffffff;
		fontColor = 0x66ffffff;
		panelTabBgColor = 0xff18668a;
		imgPadding = ScreenUtil.dp2px(this, 2);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history",false);
			// Writes the handle back, so the key is present (0 when it was absent) in the bundle
			// later copied into the tab Intents.
			Extras.putInt("handle", handle);
		}
	}

	/**
	 * Reloads the device object for the current handle and user mode; it returns false when no
	 * object is found, and the tab listener calls it again on each switch.
	 */
	public boolean initData() {
		this.obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null == obj) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the caller-supplied "showedTitle" when it is non-empty, and otherwise the device name
	 * looked up from the handle.
	 */
	private String getTitleName() {
		String showedTitle = Extras.getString("showedTitle");
		if(TextUtils.isEmpty(showedTitle)){
			return WuDev.getWuDevName(handle,isPhoneUser);
		}else{
			return showedTitle;
		}
	}
	
	
	/**
	 * Builds the three tabs the same way: an Intent with the shared extras, an inflated indicator
	 * with its title and icon, and a tag equal to the title.
	 */
	private void initPage() {
		Intent it;
		View localView;

		it = new Intent(SoundLightTab.this, SoundLightControlActivity.class);
		it.putExtras(Extras);
		tabName1 = getString(R.string.rf_soundlight_tab_control);
		localView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder1 = new TabHolder();
		tabHolder1.initHolderView(localView);
		tabHolder1.desp.setText(tabName1);
		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel);
		tabHost.addTab(tabHost.newTabSpec(tabName1).setIndicator(localView).setContent(it));

		it = new Intent(SoundLightTab.this, SoundLightHistoryActivity.class);
		it.putExtras(Extras);
		tabName2 = getString(R.string.rf_soundlight_tab_history);
		localView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder2 = new TabHolder();
		tabHolder2.initHolderView(localView);
		tabHolder2.desp.setText(tabName2);
		tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his);
		tabHost.addTab(tabHost.newTabSpec(tabName2).setIndicator(localView).setContent(it));

		it = new Intent(SoundLightTab.this, SoundlightSmartSettingsActivity.class);
		it.putExtras(Extras);
		tabName3 = getString(R.string.tab_settings);
		localView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tabHolder3 = new TabHolder();
		tabHolder3.initHolderView(localView);
		tabHolder3.desp.setText(tabName3);
		tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set);
		tabHost.addTab(tabHost.newTabSpec(tabName3).setIndicator(localView).setContent(it));
		
		tabHost.setup();
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		

		// The first tab is styled as selected by hand, because opening on the tab that is already
		// current raises no change event; for the history case setCurrentTab(1) then fires the
		// listener, which restyles.
		resetTabWidgetStat();
		setTabItemBackgroudColor(panelTabBgColor);
		tabHolder1.desp.setTextColor(fontFocusColor);
		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		if(isShowHistory)
			tabHost.setCurrentTab(1);
		else 
			tabHost.setCurrentTab(0);
		
	}

	/**
	 * Each switch first resets every indicator and clears title buttons, then styles only the
	 * chosen one; the back button is shown only on the control tab.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String s) {
			boolean show = false;
			initData();
			resetTabWidgetStat();
			cleranTitleButton();
			if (s.equals(tabName1)) {
				tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tabHolder1.desp.setTextColor(fontFocusColor);
				show = true;
				setTabItemBackgroudColor(panelTabBgColor);
			} else if(s.equals(tabName2)) {
				tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tabHolder2.desp.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (s.equals(tabName3)) {
				
				// The settings tab inverts the scheme: a white bar with the chosen tab tinted
				// main_color, and the other two drawn with focused icons tinted gray.
				// resetTabWidgetStat clears these filters on the next switch.
				tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tabHolder3.img.setColorFilter(main_color);
				tabHolder3.desp.setTextColor(main_color);
				setTabItemBackgroudColor(Color.WHITE);
				
				//选中设置时需要反亮其余的两个
            	tabHolder1.img.setImageResource( R.drawable.rf_ds_tab_panel_foc );
            	tabHolder2.img.setImageResource( R.drawable.rf_ds_tab_his_foc );
            	tabHolder1.img.setColorFilter(main_gray_color);
				tabHolder2.img.setColorFilter(main_gray_color);
				
				tabHolder1.desp.setTextColor(main_gray_color);
				tabHolder2.desp.setTextColor(main_gray_color);
			}
			setBackButtonVisibility(show);
		}
	};
	
	/**
	 * Holds the title, icon and root view of one indicator; initHolderView reads fontFocusColor
	 * and imgPadding, so initRes must have run first.
	 */
	public class TabHolder {
		TextView desp;
		ImageView img;
		View content;

		public void initHolderView(View mcontent) {
			content = mcontent;
			desp = (TextView) mcontent.findViewById(R.id.TextView_tabwidget_title);
			img = (ImageView) mcontent.findViewById(R.id.ImageView_tabwidget_line);
			content.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	/**
	 * Restores the unfocused look on all three tabs: no tint, plain icons and the dimmed font
	 * color.
	 */
	final void resetTabWidgetStat() {
		tabHolder1.img.clearColorFilter();
		tabHolder2.img.clearColorFilter();
		tabHolder3.img.clearColorFilter();

		tabHolder1.img.setImageResource(R.drawable.rf_ds_tab_panel);
		tabHolder2.img.setImageResource(R.drawable.rf_ds_tab_his);
		tabHolder3.img.setImageResource(R.drawable.rf_ds_tab_set);
		
		tabHolder1.desp.setTextColor(fontColor);
		tabHolder2.desp.setTextColor(fontColor);
		tabHolder3.desp.setTextColor(fontColor);
	}

	final void setTabItemBackgroudColor(int color) {
		tabHolder1.content.setBackgroundColor(color);
		tabHolder2.content.setBackgroundColor(color);
		tabHolder3.content.setBackgroundColor(color);
	}
	

}
