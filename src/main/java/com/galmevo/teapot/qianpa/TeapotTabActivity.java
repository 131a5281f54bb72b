/*
 * Hosts three tabs, control, timer and more, for one teapot device, and each tab runs its own
 * activity. All three tab intents share the Extras bundle, which carries the handle, a flag hiding
 * their titles and is_from_list. Tab ids are the localized tab title strings: the tab change
 * listener, the title add button and onCreate all compare currentPage with those strings to decide
 * the highlighting and what the add button opens. initData resolves the device through UserManager
 * for non-phone users or through CLib.DevLookup for phone users, and titles the page with its
 * nickname.
 */
package com.galmevo.teapot.qianpa;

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
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;

/**
 * 茶壶操作页面通过tab页面显示
 */
public class TeapotTabActivity extends BaseTabActivity
{
	/**
	 * Read from the intent extras; 0 when the key is missing.
	 */
	private int handle;
	private boolean isPhoneUser = false;

	/**
	 * Must be filled in onCreate before initPage runs, because initPage copies it into each tab
	 * intent; filled any later, the tabs would receive no handle.
	 */
	Bundle Extras;
	/**
	 * Id of the selected tab, which is its title string; initPage sets it to the control tab.
	 */
	String currentPage;
	TabwidgetHolder tvTab1;
	TabwidgetHolder tvTab2;
	TabwidgetHolder tvTab3;
	/**
	 * On each change the listener refreshes the title through initData, greys every tab and clears
	 * the title buttons, then colours the selected tab. Only the control and timer tabs get the
	 * add button back, so the more tab ends up with no title button.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId)
		{
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.tea_qianpa_tab_control).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				setBackButtonVisibility(true);
				addTitleAddBtn();
			}
			else if (getString(R.string.tea_qianpa_tab_timer).equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				addTitleAddBtn();
			}
			else if (getString(R.string.tea_qianpa_tab_more).equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.viewpager);
		cleranTitleButton();
		Bundle extras = this.getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// On a new instance the field is still null, so a new bundle is created here before it is
		// filled.
		if (Extras == null) {
			Extras = new Bundle();
		}
		this.handle = extras.getInt("handle", 0);
		this.isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		Extras.putBoolean("ShowTitle", false);
		Extras.putInt("handle", this.handle);
		// Tabs are told they come from a list whenever the user is not a phone user.
		Extras.putBoolean("is_from_list", !this.isPhoneUser);
		
		this.setTitle(getString(R.string.v3_tab));

		initPage();

		if (currentPage == null) {
			addTitleAddBtn();
		}
		else if (getString(R.string.tea_qianpa_tab_control).equals(currentPage)
				|| getString(R.string.tea_qianpa_tab_timer).equals(currentPage)) {
			// 控制页和定时页显示添加按钮
			addTitleAddBtn();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		this.initData();
	}

	/**
	 * Returns the resolved device, or null when none is found. For a non-phone user, a non-empty
	 * local_nickname takes precedence as the title; with an empty or null nickname, the device's
	 * show name is used instead, and only if the device exists.
	 */
	public DevInfo initData()
	{
		UserInfo userInfo = null;
		DevInfo dev = null;
		if (isPhoneUser == false) {
			userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
			if (userInfo != null) {
				dev = userInfo.getMasterDeviceInfo();
				if (userInfo.local_nickname != null
						&& userInfo.local_nickname.length() > 0)
					setTitle(userInfo.local_nickname);
				else {
					if (dev != null)
						setTitle(dev.getShowNickorName());
				}
			}
		}
		else {
			dev = CLib.DevLookup(handle);
			if (dev != null)
				setTitle(dev.getShowNickorName());
		}
		return dev;
	}

	private void initPage()
	{

		currentPage = getString(R.string.tea_qianpa_tab_control);
		// 遥控器界面
		Intent qianpaControlIntent = new Intent(this,
				TeapotControlActivity.class);
		qianpaControlIntent.putExtras(Extras);

		// 定时器界面
		Intent timerListIntent = new Intent(this, TeapotTimerListActivity.class);
		timerListIntent.putExtras(Extras);

		// 更多界面
		Intent moreIntent = new Intent(this, TeaPotMoreActivity.class);
		moreIntent.putExtras(Extras);

		// TabHost needs setup() before any addTab call.
		tabHost.setup();

		View view1 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view1);
		tvTab1.tabwidget_title
				.setText(getString(R.string.tea_qianpa_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_tab_ap_panel);

		View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.tea_tab_timer);

		View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.tea_qianpa_tab_more));
		tvTab3.img_line.setImageResource(R.drawable.tea_tab_more);

		// All three tabs are greyed first and then the control tab is coloured, matching the tab
		// selected at the end of this method.
		this.clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tea_qianpa_tab_control))
				.setIndicator(view1).setContent(qianpaControlIntent));
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tea_qianpa_tab_timer))
				.setIndicator(view2).setContent(timerListIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tea_qianpa_tab_more))
				.setIndicator(view3).setContent(moreIntent));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// The icon state for tab 0 is applied directly here rather than through the change
		// listener.
		this.tabHost.setCurrentTab(0);
		this.setCurrentTabImg(0);
	}

	final void clearTabImgFilter()
	{
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * Starts every tab at its default icon and swaps in the clicked drawable only for index 1 or
	 * 2. Example: index 2 sets tea_tab_more_click on the third tab and the defaults on the others;
	 * index 0, or any other value, leaves all three at their defaults.
	 */
	final void setCurrentTabImg(int index)
	{
		int res_img1 = R.drawable.img_tab_ap_panel;
		int res_img2 = R.drawable.tea_tab_timer;
		int res_img3 = R.drawable.tea_tab_more;
		switch (index) {
		case 0:
			break;
		case 1:
			res_img2 = R.drawable.tea_tab_timer_click;
			break;
		case 2:
			res_img3 = R.drawable.tea_tab_more_click;
			break;
		default:
			break;
		}
		tvTab1.img_line.setImageResource(res_img1);
		tvTab2.img_line.setImageResource(res_img2);
		tvTab3.img_line.setImageResource(res_img3);
	}

	final void addTitleAddBtn()
	{
		// currentPage is read when the button is clicked, not when the listener is created, so a
		// single listener follows tab switches. The control tab opens the scene editor, the timer
		// tab opens the timer page, and any other tab does nothing; both targets receive Extras.
		View.OnClickListener addListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (getString(R.string.tea_qianpa_tab_control).equals(
						currentPage)) {
					Intent addPage = new Intent(TeapotTabActivity.this, TeaPotSceneEditActivity.class);
					addPage.putExtras(Extras);
					startActivity(addPage);
				}
				else if (getString(R.string.tea_qianpa_tab_timer).equals(
						currentPage)) {
					Intent addPage = new Intent(TeapotTabActivity.this, TeapotTimerActivity.class);
					addPage.putExtras(Extras);
					startActivity(addPage);
				}
			}
		};
		addTitleButton(R.drawable.list_add_btn, addListener);
	}

	@Override
	public void CallbackHandler(int what, int result, int arg3)
	{
		super.CallbackHandler(what, result, arg3);
	}

	/**
	 * Holds the title text and icon of one tab indicator view inflated from the tabwidget layout.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v)
		{
			tabwidget_title = (TextView) v
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
