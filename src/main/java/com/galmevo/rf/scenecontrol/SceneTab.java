/*
 * Shows a three-tab screen for one device, chosen by an integer handle taken from the launching
 * intent: control, history and settings, each an embedded activity started with the same extras.
 * onCreate reads the extras before building anything, initData looks up the device object and
 * title, and initPage inflates three indicator views wrapped in TabwidgetHolder and registers the
 * listener that recolours them and swaps the title buttons. A static history helper is created in
 * onStart and flushed, then set to null, in onPause.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

public class SceneTab extends BaseTabActivity {

	/**
	 * Bundle from the launching intent, forwarded unchanged to every child and editor intent;
	 * stays null when the activity is started without extras.
	 */
	Bundle Extras;
	/**
	 * Stays 0 when there are no extras, and Bundle.getInt also yields 0 when the key is absent.
	 */
	private int handle;

	Obj obj;
	private DevInfo dev;

	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	private int fontColor;
	int fontFocusColor;
	int panelTabBgColor;
	/**
	 * The literal 2 is replaced in onCreate before any TabwidgetHolder applies it as padding.
	 */
	private int imgPadding = 2;
	private boolean isShowHistory;

	/**
	 * Public and static so the child tab activities can reach the same helper; it is non-null only
	 * between a successful onStart and the next onPause.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The colours and padding are read before super.onCreate and before initPage, because the
		// holders and clearTabImgFilter use them.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0f);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Must run before initData and initPage, which both depend on handle and Extras.
		getExtraData();
		setContentView(R.layout.viewpager);
	    setTitleVisibility(true);
		initData();
		initPage();
		addTitleBtn();
		// initPage always selects tab 0; this then moves to the history tab, index 1, so the
		// listener highlights it.
		if (isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
			// Writes the value back so the key is present for child activities; if it was missing,
			// they receive 0.
			Extras.putInt("handle", handle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// If construction throws, the helper stays null and no query is started.
			sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		} catch (Exception e) {
			e.printStackTrace();
			sharedHistoryQueryHelper = null;
		}

		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.startQueryHistory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The pending count is cleared and histories are saved before the reference is dropped, so
		// a new helper in onStart starts fresh.
		if (sharedHistoryQueryHelper != null) {
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}

	public void initData() {
		// dev is only replaced when both the object and its dev_info exist, so a failed lookup
		// keeps the previous value; the title is set either way.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			if(obj.dev_info != null){
				dev = obj.dev_info;
			}
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Acts only for devices with the upgrade flag, and only on the first click per serial
		// number: the serial is recorded and the menu restored, so later clicks do nothing here.
		if(dev != null && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> menuData = new ArrayList<MoreMenuData>();
		menuData.add(new MoreMenuData(R.drawable.more_menu_rename, getString(R.string.rf_group_rename)));
		menuData.add(new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_info_title)));
		setMoreMenu(true, menuData, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface customDialog, int which, CharSequence msg) {
				// Items are matched by their displayed localized text, so labels must stay
				// identical to the strings added above.
				if (msg.equals(getString(R.string.rf_group_rename))) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SceneRenameActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				} else if (msg.equals(getString(R.string.dev_info_title))) {
					if (null != obj) {
						UIHelper.showSlaveInfoPage(SceneTab.this, obj);
					}
				}
			}
		});
	}

	final void addTitleBtn() {
		addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The editor opens only when LinkageManager has at least one rule; a null or empty
				// list shows the reminder dialog instead.
				List ruleslist = LinkageManager.getInstance().getRules();
				if (null != ruleslist && ruleslist.size() != 0) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), SceneEditActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				} else {
					showRemindDialog();
				}
			}
		});
	}
	
	final void showRemindDialog(){
		// fontSize is read in pixels and converted to sp, first for the title and then reused for
		// the message size.
		int fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_big);
    	
    	final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);
    	dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
        dialog.setTitleSize(ScreenUtil.px2sp(this,fontSize), 2);
        
        fontSize = getResources().getDimensionPixelSize(R.dimen.text_size_default);
        dialog.setMsgSize(ScreenUtil.px2sp(this,fontSize));
        dialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
            	
        dialog.setPositiveButton(getString(R.string.common_ok),new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
	    dialog.show();
	}

	private void initPage() {
		Intent tab1Intent = new Intent(this, SceneControlActivity.class);
		tab1Intent.putExtras(Extras);

		Intent tab2Intent = new Intent(this, SceneHistoryActivity.class);
		tab2Intent.putExtras(Extras);

		Intent tab3Intent = new Intent(this, SceneSmartSettingsActivity.class);
		tab3Intent.putExtras(Extras);

		// A TabHost must be set up before tabs are added to it.
		tabHost.setup();

		View viewTab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(viewTab1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View viewTab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(viewTab2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

		View viewTab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(viewTab3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// The change listener is not registered yet, so the first tab is highlighted by hand here.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		// Each tab tag is its localized title, and onTabChanged compares against these same
		// strings to tell the tabs apart.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(viewTab1).setContent(tab1Intent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(viewTab2).setContent(tab2Intent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(viewTab3).setContent(tab3Intent));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String arg0) {
			// Set to true only on the control tab and used to show the back button; the other two
			// tabs hide it.
			boolean isSmartSetting = false;
			// The device lookup and title are refreshed on every tab switch.
			initData();
			clearTabImgFilter();
			if (getString(R.string.gatelock_control).equals(arg0)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				addTitleBtn();
				setTabItemBackgroudColor(panelTabBgColor);
				isSmartSetting = true;
			} else if (getString(R.string.gatelock_record).equals(arg0)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(arg0)) {
				// The settings tab uses a different style: the other two tabs get their focus
				// icons tinted with main_gray_color, its own title uses main_color, and the
				// background becomes -1, which is opaque white as an ARGB int.
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				cleranTitleButton();
				setTabItemBackgroudColor(-1);
			}
			// The more menu is hidden after every switch, whichever tab is chosen.
			setMoreMenuGone(true);
			setBackButtonVisibility(isSmartSetting);
		}
	};

	/**
	 * Resets all three tabs to their unfocused icons, no tint and fontColor; each branch of the
	 * listener then highlights only the selected tab.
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

	final void setTabItemBackgroudColor(int bgColor) {
		tvTab1.content.setBackgroundColor(bgColor);
		tvTab2.content.setBackgroundColor(bgColor);
		tvTab3.content.setBackgroundColor(bgColor);
	}

	@Override
	protected void CallbackHandler(int type, int result, int handle) {
		super.CallbackHandler(type, result, handle);
		switch (type) {
			default:
				break;
		}
	}
	
	/**
	 * An inner class rather than a static one so it can read fontFocusColor and imgPadding from
	 * the activity.
	 */
	public class TabwidgetHolder {
		View content;
		ImageView img_line;
		TextView tabwidget_title;

		public void initHolderView(View view) {
			content = view;
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			// The indicator's divider view is always painted in the focus colour, white.
			view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
