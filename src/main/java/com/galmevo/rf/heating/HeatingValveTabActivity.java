/*
 * Hosts a two-tab screen for one device, identified by the "handle" intent extra: a control page
 * and a smart-settings page. Both tabs are launched with a copy of the same extras bundle. The
 * window title is the group name when "is_group_ctrl" is set, and the object name otherwise.
 * initData recomputes the title on create, on start and on every tab switch. Tab indicators are
 * highlighted by first graying both with clearTabImgFilter, then coloring the selected one with
 * main_color. The tab tag strings are the same localized strings the change listener compares
 * against.
 */
package com.galmevo.rf.heating;

import android.content.Intent;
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
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveTabActivity extends BaseTabActivity{

	String currentPage;
	private Bundle Extras;
	private int handle;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	Obj obj;
	private boolean isPhoneUser = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		this.setContentView(R.layout.viewpager);
		setTitleVisibility(false);
		// Placeholder title only; initData on the next line replaces it with the group or object
		// name, or with an empty string when no object matches the handle.
		this.setTitle(getString(R.string.slave_magnet));
		initData();
		
		// Writes the handle back into the shared bundle, which initPage then copies into both tab
		// intents.
		Extras.putInt("handle", handle);
		this.initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-reads the object so the title shows its current name each time the activity becomes
		// visible.
		initData();
		if (currentPage!=null && getString(R.string.v3_tab_control).equals(currentPage)){
			
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	public void initData() {
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		String objName = "";
		if (obj != null) {
			// In group mode the title comes from the RF group looked up by "group_id" (default 0)
			// on the object's dev_info. If that group is missing or its name is empty, the title
			// stays empty rather than falling back to the object name.
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte rfgroupId = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo groupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, rfgroupId);

				if (groupInfo != null && !TextUtils.isEmpty(groupInfo.name)) {
					objName = groupInfo.name;
				}

			} else {
				objName = obj.getObjName();
			}

		}
		this.setTitle(objName);

	}

	@Override
	public void onClickImageMore() {
		// Acts only for a found device whose isUpgradeRead is true and whose sn is not yet
		// recorded in the DevUpgradeRunCheck singleton. The sn is recorded before the menu is
		// restored, so later clicks for the same sn do nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}

	private void initMoreMenu() {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		menuList.add(new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title)));
		this.setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence content) {
				// Builds a DevInfo from the current obj rather than from the device list. The
				// nickname falls back to the serial number when the name is empty, for example sn
				// 12345 gives "12345".
				if (content.equals(getString(R.string.dev_info_title))) {
					if (obj != null) {
						DevInfo info = new DevInfo();
						info.is_slave = true;
						info.sn = obj.sn;
						info.handle = obj.handle;
						info.nickname = (TextUtils.isEmpty(obj.name))?String.valueOf(obj.sn):obj.name;
						info.sub_type = obj.dev_info.sub_type;
						UIHelper.showEPlugDevInfoPage(HeatingValveTabActivity.this, info);
					}
				}
			}
		});
	}

	private void initPage() {
		this.currentPage = getString(R.string.heating_control_title);
		Intent intent1 = new Intent(this, HeatingValveControlActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, HeatingValveSmartSettingsActivity.class);
		intent2.putExtras(Extras);
		// setup must run before addTab, so this line has to stay ahead of the tab specs.
		tabHost.setup();
		View tabIndicator1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		this.tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabIndicator1);
		tvTab1.tabwidget_title.setText(getString(R.string.heating_control_title));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View tabIndicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		this.tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabIndicator2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		// Grays both indicators, then colors the first one, to match setCurrentTab(0) below.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.heating_control_title)).setIndicator(tabIndicator1)
				.setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabIndicator2).setContent(intent2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// tabId is the tag given in newTabSpec, the localized title string. Switching to
			// settings grays both tabs and colors only tvTab2; an unmatched id leaves both gray.
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			if (getString(R.string.heating_control_title).equals(tabId)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			} 
		}

	};

	/**
	 * Dereferences both holders, so it may only run after initPage has created tvTab1 and tvTab2.
	 */
	final void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		/**
		 * Must be called on an inflated tabwidget layout before the holder's fields are used,
		 * since both fields stay null until then.
		 */
		public void initHolderView(View view) {
			this.tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			this.img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	@Override
	public void CallbackHandler(int type, int param, int userdata) {
		super.CallbackHandler(type, param, userdata);
		// Events for other devices are ignored here after the base class has handled them.
		if (param == handle) {
			switch (type) {
			default:
				break;
			}
		}
	}
}
