/*
 * Hosts a three-tab screen for one plug device: a control tab, a timer list tab and a settings
 * tab, each an embedded activity started from an Intent. The device handle comes from the
 * launching Intent and is copied, with display flags, into a shared Extras bundle that every tab
 * receives. initData re-resolves the device on each lifecycle start, tab switch and menu click, so
 * the title and menu logic always work on fresh state. The title bar changes per tab: the control
 * tab gets the more-menu, the timer tab an add button, the settings tab neither.
 */
package com.galmevo.eplug.qlny;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the tab host from BaseTabActivity; dev and handle are shared by the tab-change listener,
 * the menu listeners and the add-timer button.
 */
public class EplugQLTabActivity extends BaseTabActivity {
	/**
	 * Upper limit on timers: adding is refused once the device reports this many (20) timers.
	 */
	public static final int MAX_TIMER_COUNT = 20;
	DevInfo dev;
	int handle;
	/**
	 * Chooses how the device is resolved (CLib.DevLookup versus the owning user's master device)
	 * and which list receives upgrade callbacks.
	 */
	boolean isPhoneUser = false;
	/**
	 * Bundle copied into every tab Intent; it must be filled in onCreate before initPage builds
	 * those Intents.
	 */
	private Bundle Extras;
	TabwidgetHolder tvTab1, tvTab2, tvTab3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager); // 包含tabHost的控件
		Bundle extras = this.getIntent().getExtras();
		if (extras == null)
			extras = new Bundle();
		// The bundle is created once and reused, so each tab gets the same handle and flags.
		if (this.Extras == null) {
			this.Extras = new Bundle();
		}
		// A missing handle falls back to 0, because an empty Bundle replaces absent extras.
		handle = extras.getInt("handle", 0);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		this.Extras.putBoolean("ShowTitle", false);
		this.Extras.putInt("handle", handle);
		// Phone users are not treated as coming from a list, so the child tabs receive the inverse
		// of isPhoneUser.
		this.Extras.putBoolean("is_from_list", !isPhoneUser);
		this.setTitle(this.getString(R.string.v3_tab));
		initPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
		// Rebuilds the menu only while currentPage is null or still holds the control-tab string
		// set by initPage; once a tab change stores a tab id, that id must equal the same string
		// for the menu to be rebuilt here.
		if (currentPage == null
				|| this.getString(R.string.v3_tab_control).equals(currentPage)) {
			initTitle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Resets dev to null first, so callers get null whenever the user or device lookup fails, and
	 * updates the title as a side effect.
	 */
	public DevInfo initData() {
		dev = null;
		// Non-phone users: the device is the user's master device, and a non-empty local nickname
		// wins over the device's own name for the title.
		if (!isPhoneUser) {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (u != null) {
				dev = u.getMasterDeviceInfo();
				if (u.local_nickname != null && u.local_nickname.length() > 0) {
					this.setTitle(u.local_nickname);
				} else if (dev != null) {// 当名字为空，显示名字
					this.setTitle(dev.getShowNickorName());
				}
			}
		} else {
			// Phone users look the device up directly by handle.
			dev = CLib.DevLookup(handle);
			if (dev != null) {
				this.setTitle(dev.getShowNickorName());
			}
		}

		return dev;
	}

	/**
	 * Marks this device's serial as checked the first time the more button is tapped while an
	 * upgrade is ready, then restores the menu icon, so the upgrade badge set by initTitle is not
	 * shown again.
	 */
	@Override
	public void onClickImageMore() {
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (info != null && info.isUpgradeRead()) {
			if (DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn) == false) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
				this.restoreMoreMenu();
			}
		}
	}

	/**
	 * Builds the more-menu: settings, reboot, an upgrade entry only when the device has an upgrade
	 * ready, and about. Each click is dispatched by comparing the clicked title text with these
	 * string resources.
	 */
	final void initTitle() {
		List<MoreMenuData> menudata = new ArrayList<MoreMenuData>();
		menudata.add(new MoreMenuData(R.drawable.air_plug_menu_settin, this
				.getString(R.string.system_settings)));
		menudata.add(new MoreMenuData(R.drawable.more_menu_reboot, this
				.getString(R.string.sys_dev_reroot)));

		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.isUpgradeRead()) {
			menudata.add(new MoreMenuData(R.drawable.more_menu_upgrade, this
					.getString(R.string.more_menu_upgrade)));
			// The title icon shows the upgrade badge only until onClickImageMore records the
			// serial as checked.
			if (DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn) == false) {
				this.setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}

		menudata.add(new MoreMenuData(R.drawable.air_plug_menu_about,
				this.getString(R.string.sys_settings_about)));
		final UserInfo user = CLib.UserLookup(handle);
		this.setMoreMenu(true, menudata,
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog,
							int which, CharSequence menu_title) {
						// Reloads the device on every click, so online state and upgrade readiness
						// are current at the moment of the choice.
						DevInfo dev = initData();
						// Checked before the string comparisons; opens device info only for an
						// online device, otherwise shows the offline toast.
						if (SlaveStatInfo.is_gateway_title(
								EplugQLTabActivity.this, menu_title)) {
							if (dev != null && dev.is_online) {
								Intent intent = new Intent(
										EplugQLTabActivity.this,
										DevInfoActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("slave_name",
										dev.getShowNickorName());
								bundle.putInt("slave_handle", dev.handle);
								bundle.putLong("slave_sn", dev.sn);
								bundle.putInt("slave_type", dev.sub_type);
								bundle.putBoolean("isAirPlug", true);
								intent.putExtras(bundle);
								EplugQLTabActivity.this.startActivity(intent);
							} else {
								AlertToast.showAlert(EplugQLTabActivity.this,
										EplugQLTabActivity.this
												.getString(R.string.sys_dev_offline));
							}
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.sys_settings_about))) {
							Intent i = new Intent();
							i.putExtra("handle", handle);
							i.putExtra("is_v3_list", true);
							i.setClass(EplugQLTabActivity.this,
									AppAboutActivity.class);
							EplugQLTabActivity.this.startActivity(i);
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.system_settings))) {
							UIHelper.showSystemSettingPage(
									EplugQLTabActivity.this, handle,
									2);
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.sys_dev_reroot))) {
							if (dev != null && dev.is_online) {
								showRebootDialog(dev);
							} else {
								AlertToast.showAlert(EplugQLTabActivity.this,
										EplugQLTabActivity.this
												.getString(R.string.sys_dev_offline));

							}

						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.phone_more_exit))) {
							// Logs out and removes the user looked up when the menu was built,
							// then closes this screen.
							CLib.ClUserLogout(user.UserHandle);
							CLib.removeUserByUserHandle(user.UserHandle);
							EplugQLTabActivity.this.finish();
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.v3_list_back_title))) {
							// 返回
							BaseActivity.showBindTip = true;
							EplugQLTabActivity.this.finish();
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.phone_main_title))) {
							BaseActivity.showBindTip = true;
							EplugQLTabActivity.this.finish();
						} else if (menu_title
								.equals(EplugQLTabActivity.this
										.getString(R.string.more_menu_upgrade))) {
							// The upgrade callback goes to the group list when groups are
							// supported, otherwise to the phone-user or air-plug list; this screen
							// then finishes before the download completes.
							if (dev != null && dev.isUpgradeRead()) {
								if (ConfigUtils.is_support_group) {
									dev.upInfo
											.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
								} else if (isPhoneUser) {
									dev.upInfo
											.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
								} else {
									dev.upInfo
											.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
								}
								dev.upInfo.download();
								EplugQLTabActivity.this.finish();
							}
						}
					}
				});
	}

	
	/**
	 * Shows a confirmation dialog for rebooting the device, labelled with its formatted serial.
	 */
	final void showRebootDialog(DevInfo dev) {
		CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dlg.show();
	}

	/**
	 * Tab id of the visible tab, written by initPage and onTabChanged and read by onStart.
	 */
	String currentPage;

	/**
	 * Creates the three tab Intents from Extras, inflates one indicator view per tab and selects
	 * tab 0 with the highlight colour.
	 */
	private void initPage() {
		currentPage = this.getString(R.string.v3_tab_control);
		Intent intentSubContol = new Intent(this, EplugQLContolActivity.class);
		intentSubContol.putExtras(this.Extras);

		Intent intentSubTime = new Intent(this,
				SmartSocketTimerListActivity.class);
		intentSubTime.putExtras(this.Extras);

		
		Intent intentSubSet = new Intent(this, EplugQLSetActivity.class);
		intentSubSet.putExtras(this.Extras);

		// setup must run before any addTab call on the host.
		tabHost.setup();// 初始化TabWidget
		View view = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view);
		tvTab1.tabwidget_title.setText(getString(R.string.ql_tab_dev));
		tvTab1.img_line.setImageResource(R.drawable.eplug_ql_tab_control);
		View view2 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(view2);
		tvTab2.tabwidget_title.setText(getString(R.string.ql_tab_time));
		tvTab2.img_line.setImageResource(R.drawable.eplug_ql_tab_time);
		// 一次添加tab的切换图片和文字
		View view3 = LayoutInflater.from(this).inflate(R.layout.tabwidget,
				null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.ql_tab_set));
		tvTab3.img_line.setImageResource(R.drawable.eplug_ql_tab_setl);
		// Needs all three holders to exist; it greys every tab before tab 1 gets the highlight
		// colour.
		this.clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_dev))
				.setIndicator(view).setContent(intentSubContol));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_time))
				.setIndicator(view2).setContent(intentSubTime));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_set))
				.setIndicator(view3).setContent(intentSubSet));

		// Registered after the tabs are added, and setCurrentTab(0) then applies the first tab's
		// images.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	/**
	 * Runs on each tab change: greys all tabs, clears the title buttons, then highlights the
	 * selected tab and sets that tab's title controls.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			boolean showbackButton = true;
			boolean showmoremenu = false;
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			// Tabs are matched by their label strings, which also serve as tab ids in initPage.
			if (EplugQLTabActivity.this
					.getString(R.string.ql_tab_dev).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				showmoremenu = true;
				initTitle();
			} else if (EplugQLTabActivity.this
					.getString(R.string.ql_tab_time).equals(tabId)) {
				// Timer tab: the add button replaces the back button.
				addTitleAddBtn();
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				showbackButton = false;
			} else {
				if (EplugQLTabActivity.this
						.getString(R.string.ql_tab_set).equals(tabId)) {
					setCurrentTabImg(2);
					tvTab3.img_line.setColorFilter(main_color);
					tvTab3.tabwidget_title.setTextColor(main_color);
				}
				showbackButton = false;
			}

			setBackButtonVisibility(showbackButton);
			setMoreMenuVisible(showmoremenu);
		};
	};

	/**
	 * Holds the title and icon views of one inflated tab indicator.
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

	/**
	 * Resets all three tab icons and titles to the grey colour, before one tab is highlighted
	 * again.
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
	 * Swaps each icon for its selected or unselected drawable; e.g. pos 1 gives control2, time and
	 * set2. An out-of-range pos keeps the defaults, which match pos 0.
	 */
	final void setCurrentTabImg(int pos) {
		int img1id = R.drawable.eplug_ql_tab_control, img2id = R.drawable.eplug_ql_tab_time2, img3id = R.drawable.eplug_ql_tab_set2;
		switch (pos) {
		case 0:
			img1id = R.drawable.eplug_ql_tab_control;
			img2id = R.drawable.eplug_ql_tab_time2;
			img3id = R.drawable.eplug_ql_tab_set2;
			break;
		case 1:
			img1id = R.drawable.eplug_ql_tab_control2;
			img2id = R.drawable.eplug_ql_tab_time;
			img3id = R.drawable.eplug_ql_tab_set2;
			break;
		case 2:
			img1id = R.drawable.eplug_ql_tab_control2;
			img2id = R.drawable.eplug_ql_tab_time2;
			img3id = R.drawable.eplug_ql_tab_setl;
			break;
		}

		tvTab1.img_line.setImageResource(img1id);
		tvTab2.img_line.setImageResource(img2id);
		tvTab3.img_line.setImageResource(img3id);
	}

	/**
	 * Adds a title button that opens the timer editor for a new timer when the login check passes
	 * and the device type exposes a timer API.
	 */
	final void addTitleAddBtn() {
		int addimg = R.drawable.list_add_btn;

		addTitleButton(addimg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DevInfo.checkLoginType(handle, EplugQLTabActivity.this,
						getBaseContext())) {
					initData();
					// dev may be null after initData; nothing opens unless a TimerApi is found.
					WuDev typeClass = ShareData.getDevTypeCallback()
							.getDevTypeClass(dev);
					TimerApi timerApi = null;
					if (typeClass != null) {
						timerApi = typeClass.getTimerApi(dev);
					}

					if (timerApi != null) {
						DevTimer timers[] = timerApi.getTimers();
						// A null timer array means no timers yet, so the editor opens just as it
						// does below the limit.
						if (null == timers) {
							UIHelper.showPeriodTimerEditPage(
									EplugQLTabActivity.this, timerApi, handle,
										0);

						} else if (timers.length < MAX_TIMER_COUNT) {
							UIHelper.showPeriodTimerEditPage(
										EplugQLTabActivity.this, timerApi,
										handle, 0);
						} else {
							// With 20 timers already present, the toast is formatted with
							// MAX_TIMER_COUNT instead of opening the editor.
							AlertToast
									.showAlert(
											EplugQLTabActivity.this,
											String.format(
													getString(R.string.v3_board_max_timer),
													MAX_TIMER_COUNT));
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化右侧菜单
	 */
	private void initRightMenu() {
		// Builds a one-entry menu whose settings item opens EleAdjustActivity for this handle.
		List<MoreMenuData> menudata = new ArrayList<MoreMenuData>();
		menudata.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings)));

		setMoreMenu(true, menudata, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence menu_title) {
				initData();

				// Only the system-settings title is handled; any other title does nothing.
				if (menu_title.equals(getString(R.string.system_settings))) {
					Intent i = new Intent();
					i.putExtra("handle", handle);
					i.setClass(EplugQLTabActivity.this,
							EleAdjustActivity.class);
					EplugQLTabActivity.this.startActivity(i);
				}
			}
		});
	}

	/**
	 * 回调函数
	 */
	@Override
	public void CallbackHandler(int type, int handle, int arg) {
		// The base class handles every event first; only events for this device's handle are
		// considered here.
		super.CallbackHandler(type, handle, arg);
		if (handle == this.handle) {
			switch (type) {
			// Event type 4 rebuilds the more-menu, which can add or drop the upgrade entry and
			// badge.
			case 4:
				initTitle();
				break;
			default:
				break;
			}
		}
	}
}
