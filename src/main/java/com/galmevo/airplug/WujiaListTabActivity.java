/*
 * Shows a two-tab screen, a device list and a group list, each tab hosting its own child activity
 * that receives the same intent extras. onCreate reads the extras first, because the tab setup,
 * the more menu and the add button all use the handle and the tab label strings it stores. Each
 * tab's id is its localized label, so currentPage holds a label. The title add button uses it to
 * choose between the add-device dialog and the group editor. On each tab change, both tabs are
 * grayed and then the selected one is tinted with the main color.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.MoreMenu;

public class WujiaListTabActivity extends BaseTabActivity {
	/**
	 * Holds the id of the selected tab, which is its label string; set to deviceStr in initPage.
	 */
	String currentPage;// 当前界面
	String deviceStr, groupStr;
	private Bundle Extras;
	private int handle;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);

		initPage();
		initMoreMenu();
		addTitleAddBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the more menu each time the screen returns to the foreground.
		setMoreMenuVisible(false);
	}

	private void addTitleAddBtn() {
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevStripDialog();
			}
		});

	}

	public void addDevStripDialog() {
		// Any tab other than the device tab opens the group editor, passing the same handle.
		if (currentPage.equals(deviceStr)) {
			UIHelper.showAddDevDialog(this, handle);
		} else {
			UIHelper.showEditGroupPage(this, handle);
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		// A missing extras bundle becomes an empty one, so handle falls back to 0 and the tab
		// intents still get extras.
		if (Extras == null) {
			Extras = new Bundle();
		}
		handle = Extras.getInt("handle", 0);
		deviceStr = getString(R.string.device);
		groupStr = getString(R.string.list_tab_group);
		ActivityManagement.ActivityData data = new ActivityManagement.ActivityData(this, Extras);
		ActivityManagement.getInstance().setMainActivity(data);
	}

	private void initMoreMenu() {
		MoreMenu menu = new MoreMenu();
		menu.setActivity(this, handle);
		// Phone users get the phone-password entry and later the switch entry; other users get the
		// phone entry only when it is supported and the language is "zh", and they end with Quit.
		if (isPhoneUser) {
			menu.add(MoreMenu.ItemId.PHONE_PWD);
		} else if (ConfigUtils.is_support_phone && "zh".equals(language)) {
			menu.add(MoreMenu.ItemId.PHONE);
		}
		if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
			menu.add(MoreMenu.ItemId.FAQ);
		}

		ConfigUtils.setListMoreMenu(menu);
		menu.add(MoreMenu.ItemId.ABOUT);
		if (isPhoneUser) {
			menu.add(MoreMenu.ItemId.PHONE_SWITCH);
		} else {
			menu.add(MoreMenu.ItemId.QUIT);
		}
		menu.addToActivity(true);
		setLeftMoreMenuDismissTouchOutSize();
	}

	private void initPage() {
		// Matches tab 0 selected below, so the add button opens the add-device dialog before any
		// tab change.
		currentPage = deviceStr;
		Intent it1 = new Intent(this, WujiaListActivity.class);
		it1.putExtras(Extras);
		Intent it2 = new Intent(this, WujiaListGroupActivity.class);
		it2.putExtras(Extras);
		tabHost.setup();
		View tabEle_dev = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabEle_dev);
		tvTab1.tabwidget_title.setText(deviceStr);
		tvTab1.img_line.setImageResource(R.drawable.tab_dev);

		View tabEle_group = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabEle_group);
		tvTab2.tabwidget_title.setText(groupStr);
		tvTab2.img_line.setImageResource(R.drawable.img_tab_list_group);
		// Grays both tabs, then the next line tints only the device title.
		clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(main_color);
		tabHost.addTab(tabHost
				.newTabSpec(deviceStr)
				.setIndicator(tabEle_dev).setContent(it1));
		tabHost.addTab(tabHost
				.newTabSpec(groupStr)
				.setIndicator(tabEle_group).setContent(it2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	final void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	};

	final void setCurrentTabImg(int index) {
		int img1 = R.drawable.tab_dev;
		int img2 = R.drawable.img_tab_list_group;

		// Both cases set the same drawables and differ only in the device icon tint: main color
		// for 0, gray for 1; any other index leaves the tints unchanged.
		switch (index) {
		case 0:
			img1 = R.drawable.tab_dev;
			img2 = R.drawable.img_tab_list_group;
			tvTab1.img_line.setColorFilter(main_color);
			break;
		case 1:
			img1 = R.drawable.tab_dev;
			img2 = R.drawable.img_tab_list_group;
			tvTab1.img_line.setColorFilter(main_gray_color);
			break;
		}
		tvTab1.img_line.setImageResource(img1);
		tvTab2.img_line.setImageResource(img2);
	};

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			currentPage = tabId;
			clearTabImgFilter();
			// A tabId that matches neither label leaves both tabs gray.
			if (deviceStr.equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			} else if (groupStr.equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
		}
	};

	/**
	 * initHolderView must run on the inflated tabwidget view before either field is used.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

}
