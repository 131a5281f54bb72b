/*
 * Shows the saved devices and the devices probed on the LAN in a two-level swipe list, and routes
 * row taps, strip menus and swipe actions to rename, password change, reboot, video, power,
 * upgrade and delete flows. showAllDevs rebuilds the parallel groupData and childData lists from
 * UserManager users and the CLib probe list, then ExpandAdapter and ChildViewHolder render them,
 * sizing each row from getItemHeight. Flat list positions assume one banner header and every group
 * expanded, and showAllDevs sets up both before getListPos or getFirstScanindex are used.
 * CallbackHandler reacts to library events by refreshing the list, jumping to a single device's
 * control page or reporting errors. A background check in getChildView feeds ShowUpgradeHandler,
 * which shows the firmware upgrade prompt or defers it to onResume.
 */
package com.galmevo.airplug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CPDev;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class AirPlugListActivty extends BaseActivity  {

	/**
	 * Flat position of the LAN scan group header, set from getFirstScanindex in showAllDevs and
	 * passed to the list's setUnScrollPos.
	 */
	private int firstScanItemIndex;
	/**
	 * Number of rows that should fit in the height left under the title; getItemHeight divides the
	 * free height by it.
	 */
	private static int LIST_ITEM_SHOW_NUM = 5;
	/**
	 * Upper bound on the row height: it is compared against the height in dp and, when exceeded,
	 * applied through sp2px.
	 */
	private static int LIST_ITEM_DP = 72;
	ExpandAdapter airplug_adapter;
	SwipeListView list_air_plug;
	/**
	 * Saved users from the last getDataByDev; getScanDevs compares probe results with it,
	 * showUpgradeAlertDialog counts upgrades in it and autoToControlBoard checks that it holds
	 * exactly one user.
	 */
	ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
	/**
	 * groupData.get(i) is the title of group i and childData.get(i) holds its rows; both are
	 * cleared and filled together and must stay the same length, since the adapter reads both with
	 * one group position.
	 */
	List<String> groupData = new ArrayList<String>();
	private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
	private List<Integer> addedItem = new ArrayList<Integer>();
	private ImageView img_alert;
	/**
	 * Allows the automatic jump to a control page until autoIntentTo first runs and clears it.
	 */
	boolean is_onlyone_first = true;
	boolean is_phone_menu = false;
	/**
	 * Pending password-change state: changePwd sets is_try_login, and callbacks 3, 6 and 11 clear
	 * it together with try_login_dev_sn; callback 11 reports a failure when the matching device
	 * has last_err 3.
	 */
	boolean is_try_login = false;
	long try_login_dev_sn = 0;
	/**
	 * True during the one-second wait before autoIntentTo; while set, goToDev ignores taps,
	 * CallbackHandler drops events and autoToControlBoard refuses a second jump.
	 */
	boolean isJumpingToControlBoard = false;
	/**
	 * True between onResume and onPause; CallbackHandler drops every event while it is false, and
	 * the delayed jump clears it before leaving.
	 */
	private boolean isVisible = false;
	
	SoundUtls soundUtls = null;
	SoundUtls eplugSoundUtls = null;
	private BaseBannerView bannerView;
	/**
	 * Assigned in onCreate with the no-argument Handler constructor, so its messages run on the
	 * thread that created the activity; the background upgrade check started in getChildView posts
	 * to it from another thread.
	 */
	public static ShowUpgradeHandler showUpgradeHandler;
	/**
	 * Lets getChildView start the background upgrade check once per activity instance; the first
	 * qualifying row clears it.
	 */
	private boolean isShowUpgradeAlert = true;
	/**
	 * Set when ShowUpgradeHandler receives message 1 while this activity is not current or prompts
	 * are blocked; onResume then shows the prompt once and clears it.
	 */
	private boolean onResumeIsShowUp = false;
	/**
	 * Cleared by autoToControlBoard so an upgrade message during the jump is deferred instead of
	 * shown; onResume sets it back.
	 */
	private boolean isCanshowUpgrade = true;
	/**
	 * Upgrade prompt currently built by showUpgradeAlertDialog; each of its buttons dismisses it
	 * and sets this to null, and autoToControlBoard holds back the jump while it is showing.
	 */
	CustomSlidDialog upgradeDialog = null;
	
	private NewFeatureGuideUtils featureGuideUtils;
	
	/**
	 * Builds the air-plug sound pool in every case and the eplug pool only in the wujia style;
	 * both take the sound and vibration switches from ConfigUtils.
	 */
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		if (ConfigUtils.isWujia()) {
			eplugSoundUtls = new SoundUtls();
			eplugSoundUtls.initEplugSoundPool(this);
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
					ConfigUtils.getViabrateEnable());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);
		
		// Triggers a network re-check one second after creation through a Handler on the creating
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				NetWorkChgSerciver.netChanged();
			}
		}, 1000);
		// With group support the base title bar is hidden; the title text and back image below are
		// still set.
		if (ConfigUtils.is_support_group) {
			setTitleVisibility(false);
		}
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);

		// Local users are loaded here so the first showAllDevs in onStart has data to show.
		UserManager.sharedUserManager().initFormLocalSaveInfo(this);
		// The banner is added as a list header before getViews sets the adapter, because on older
		// platform versions addHeaderView after setAdapter throws; this single header is also why
		// every flat position count starts at 1.
		initBaseBannerView(list_air_plug, 0);
		getViews();
		addTitleAddBtn();
		initTitle();
		initSound();
		
		showUpgradeHandler = new ShowUpgradeHandler();
		
	}

	/**
	 * 初始化banner
	 * @param listView
	 */
	private void initBaseBannerView(ListView listView,int position) {
		// The banner shows the three drawables in imgIds; bannerTexts holds three null entries and
		// only its length is used to pair with the images.
		System.out.println("---xxConfigUtils.bannerImgCustomInterface ="+ConfigUtils.bannerImgCustomInterface );	
		int[] imgIds = new int[] {R.drawable.banner_qp_tea,
				R.drawable.banner_qp_pot, R.drawable.banner_qp_pbj };
		// 自定义banner文本,bannerTexts的长度一定要跟imgIds的个数一致
		String[] bannerTexts = new String[3];
		bannerView = new BaseBannerView(this,imgIds,bannerTexts,position);
		// Adds one flat position ahead of all groups, which getListPos, getFirstScanindex and the
		// row click lookup all account for.
		listView.addHeaderView(bannerView);
	}

	@Override
	protected void initSubView() {		
		super.initSubView();
		// The list height is forced to wrap_content in code, overriding whatever height the layout
		// gives it.
		list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) list_air_plug.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		list_air_plug.setLayoutParams(lp);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The list is rebuilt on every start, so devices added or removed on other screens appear
		// when the user returns.
		showAllDevs();
		initLocalListBanner();
		// Sound and vibration switches are read again on each start, so a change made while this
		// activity was stopped takes effect.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		if (ConfigUtils.isWujia()) {
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
					ConfigUtils.getViabrateEnable());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		bannerView.onResume();
		// Re-allows upgrade prompts after an automatic jump cleared the flag.
		if(!isCanshowUpgrade){
			isCanshowUpgrade = true;
		}
		//返回的this页面的请求
		if((onResumeIsShowUp)){
				showUpgradeAlertDialog();
				onResumeIsShowUp = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		bannerView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bannerView.onDesdroy();
	}

	@Override
	public void onBackPressed() {
		// The exit prompt appears only until ConfigUtils records it as prompted; showExitIdenDiag
		// sets that only in its phone branch, so otherwise each back press goes straight to
		// gotoBackground.
		is_phone_menu = false;
		if (!ConfigUtils.getAirPlugIsPrompted()) {
			showExitIdenDiag();
		} else {
			gotoBackground();
		}
	}

	private void showAllDevs() {
		getDataByDev();
		// 先调用一次以刷新 isEmptyList
		airplug_adapter.getGroupCount();
		// Every group is expanded so that the flat order is banner header, then each group header
		// followed by all its children, the layout getListPos and getFirstScanindex count on.
		if (!airplug_adapter.isEmptyList) {
			int groupCount = airplug_adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
				list_air_plug.expandGroup(i);
			}
		}
		// In the wujia style this is the scan group header position; otherwise getFirstScanindex
		// returns 1, the first group header.
		firstScanItemIndex = getFirstScanindex();
		list_air_plug.setUnScrollPos(firstScanItemIndex);
		airplug_adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the data in order: clear all lists, reload saved users, let AddLocalDev append the
	 * saved-device groups, then append the scan group, so the scan group comes after every group
	 * AddLocalDev adds.
	 */
	private void getDataByDev() {
		groupData.clear();
		childData.clear();
		addedItem.clear();
		sql_users = UserManager.sharedUserManager().getAllUserInfo();
		
		ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
		getScanDevs();
	}
	
	/**
	 * Only devices running in master or independent mode are listed; any other run mode is hidden
	 * from the scan group.
	 */
	private boolean isLanDevValid(LanDevInfo scanInfo)
	{
		boolean ret = false;		
		if ((scanInfo.dev_run_mode == DevInfo.DR_MODE_MASTER) || (scanInfo.dev_run_mode == DevInfo.DR_MODE_INDPD)) {
			ret = true;
		}
		return ret;
	}
	/**
	 * Turns the CLib probe list into a scan group of placeholder users; a null probe list leaves
	 * the data without a scan group.
	 */
	private void getScanDevs() {
		LanDevInfo[] devs;
		ArrayList<UserInfo> lan_devs = new ArrayList<UserInfo>();
		devs = CLib.ClGetProbeList();
		if (null != devs) {
			for (int i = 0; i < devs.length; i++) {
				LanDevInfo scanInfo = devs[i];
				boolean isExit = false;
				// A probed device is treated as already saved when a user's username parses to its
				// sn or the user's master device has that sn; a non-numeric username counts as sn
				// 0.
				for (int j = 0; j < sql_users.size(); j++) {
					UserInfo userInfo = sql_users.get(j);
					long dev_sn = 0;		
					try
			        {
						dev_sn = Long.valueOf(userInfo.username);
			        }
			        catch(NumberFormatException e)
			        {
			        	dev_sn = 0;
			        }		
					if (scanInfo.dev_sn == dev_sn) {
						isExit = true;
						break;
					}
					if(userInfo.getMasterDeviceInfo() != null && scanInfo.dev_sn == userInfo.getMasterDeviceInfo().sn) {
						isExit = true;
						break;
					}
				}

				// A new device also needs a valid run mode and app support for its type pair; it
				// becomes a UserInfo with one DevInfo carrying sn and types, and the local_ fields
				// repeat them for code that rebuilds a DevInfo from the user.
				if (!isExit && isLanDevValid(scanInfo)) {
					if(Config.getInstance(this).isAppSupportDevice(scanInfo.dev_type, scanInfo.ext_type))
					{
						UserInfo scanUserInfo = new UserInfo();
						scanUserInfo.dev = new DevInfo[1];
						DevInfo devWrap = new DevInfo();		
						devWrap.sn = scanInfo.dev_sn;
						devWrap.sub_type = scanInfo.dev_type;
						devWrap.ext_type = scanInfo.ext_type;
						
						scanUserInfo.dev[0] = devWrap;
						scanUserInfo.local_devsn = scanInfo.dev_sn;
						scanUserInfo.local_devtype = scanInfo.dev_type;
						scanUserInfo.local_devExtType = scanInfo.ext_type;
						lan_devs.add(scanUserInfo);
					}
				}
			}
			// Rows are reordered in three passes by category: WUKONG first, then WUNENG, then
			// OTHER, and a device in any other category is left out. Example: probed [other,
			// wukong, wuneng] becomes [wukong, wuneng, other].
			if (lan_devs.size() > 0) {
				ArrayList<UserInfo> lan_sock_devs = new ArrayList<UserInfo>();
				for(UserInfo devInfo : lan_devs)
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo.dev[0]);
					if(dev.getCategory() == WuDev.CATEGORY_WUKONG)
					{
						lan_sock_devs.add(devInfo);
					}
				}
				for(UserInfo devInfo : lan_devs)
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo.dev[0]);
					if(dev.getCategory() == WuDev.CATEGORY_WUNENG)
					{
						lan_sock_devs.add(devInfo);
					}
				}
				for(UserInfo devInfo : lan_devs)
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo.dev[0]);
					if(dev.getCategory() == WuDev.CATEGORY_OTHER)
					{
						lan_sock_devs.add(devInfo);
					}
				}
				// The scan group exists only when at least one row survives; its title string is
				// how getChildView, onGroupClick and getFirstScanindex recognise it, so it must
				// not collide with a saved group title.
				groupData.add(getString(R.string.slave_lan_scan));
				childData.add(lan_sock_devs);
			}
		}
	}

	public void addDevStripDialog() {
		// Opens the add-device dialog in mode 0; the other add paths in this activity pass 4.
		UIHelper.showAddDevDialog(this, 0);
	}
	/**
	 * Two-item slide dialog used by the title add button and the empty-list view: item 0 opens the
	 * add-device dialog in mode 4, item 1 opens the AddAirPlug chooser.
	 */
	public void addDevCustomDialog() {
		int color = getResources().getColor(R.color.dialog_text_gray);
		CustomSlidDialog dialog = new CustomSlidDialog(this);
		dialog.setDialogBackgound(getResources()
				.getDrawable(android.R.color.white));
		dialog.setItemTextColor(color);
		dialog.setCancelable(true);
		dialog.setStripTextSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(
				R.dimen.text_size_big)));
		dialog.setLineColor(color);
		dialog.setImageFilterColor(color);
		CustomSlidDialog.CustomSlidDialogItemOnClickListener listener = new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
			
			@Override
			public void onItemClick(CustomSlidDialog dialog, String item, int which) {
				// The slide dialog is dismissed before acting, so the next dialog or screen does
				// not open on top of it.
				if (dialog instanceof Dialog)
					((Dialog) dialog).dismiss();
				switch (which) {
				case 0:		
					String ap_name = "";
					if (ConfigUtils.getCLibInfo() != null
							&& ConfigUtils.getCLibInfo().supported_types != null){
						for(int i = 0; i < ConfigUtils.getCLibInfo().supported_types.length; i ++){
							if (ConfigUtils.getCLibInfo().supported_types[i].type == 2) {
								ap_name = ConfigUtils.getCLibInfo().supported_types[i].name;
							}
						}
					}
					
					UIHelper.showAddDevDialog(AirPlugListActivty.this, 4);
					break;
				case 1:
					AddAirPlug();
					break;			
				default:
					break;
				}
			}
		};
		dialog.setStripItems(new String[] { getString(R.string.add_new_air), getString(R.string.add_pluged_air) }, new int[]{R.drawable.list_add_btn, R.drawable.list_add_btn}, listener);
		dialog.setStripItemStyle(0);
		dialog.show();
	}
	/**
	 * Same two choices in a CustomDialog titled "please choose": item 0 opens the add-device
	 * dialog in mode 4, item 1 starts AirPlugScanActivity, and the dialog is dismissed after
	 * either choice.
	 */
	public void AddAirPlug() {
		final String addAirPlugs[] = { getString(R.string.add_new_air), getString(R.string.add_pluged_air)};
		final CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.please_choose));
		dialog.setCancelable(true);
		dialog.setOutsideCancelable(true);
		dialog.setItems(addAirPlugs, new CustomDialogInterface.OnClickListener() {
		    public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				switch (which) {
				case 0:
					String ap_name = "";
					if (ConfigUtils.getCLibInfo() != null
							&& ConfigUtils.getCLibInfo().supported_types != null){
						for(int i = 0; i < ConfigUtils.getCLibInfo().supported_types.length; i ++){
							if (ConfigUtils.getCLibInfo().supported_types[i].type == 2) {
								ap_name = ConfigUtils.getCLibInfo().supported_types[i].name;
							}
						}
					}
					
					UIHelper.showAddDevDialog(AirPlugListActivty.this, 4);
					break;
				case 1:	
					Intent intent = new Intent(AirPlugListActivty.this, AirPlugScanActivity.class);
					AirPlugListActivty.this.startActivity(intent);
					
					break;
				default:
					break;
				}
				dialog.dismiss();
		        }
		   
		});
		dialog.show();
	}

	private void getViews() {
		img_alert.setVisibility(View.GONE);
		// Background, divider and adapter are set once here; the data itself is filled later by
		// showAllDevs in onStart.
		list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list_air_plug.setDivider(getResources().getDrawable(
				R.drawable.com_line_bottom_bond));
		// With a divider height of 0 the divider drawable takes no space between rows.
		list_air_plug.setDividerHeight(0);
		airplug_adapter = new ExpandAdapter(this);
		list_air_plug.setAdapter(airplug_adapter);
		list_air_plug.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions include the banner header and group headers, so the item is read from
				// the list's own adapter; only device rows return a UserInfo, and a row whose user
				// has no master device does nothing.
				Object obj = list_air_plug.getAdapter().getItem(position);
				if (obj instanceof UserInfo) {
					final UserInfo user_info = (UserInfo) obj;
					DevInfo dev_conf = user_info.getMasterDeviceInfo();
					if (null != user_info && null != dev_conf) {
						// Any exception thrown by goToDev is caught and dropped, so the tap simply
						// has no effect.
						try {
							goToDev(user_info, dev_conf);
						} catch (Exception e) {
						}
					}
				}
			}
		});

		list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Returning true consumes the click, so the LAN scan group stays expanded; every
				// other group collapses and expands as usual.
				if(groupData.get(groupPosition).equals(getString(R.string.slave_lan_scan)))
					return true;
				else{
					return false;
				}
				
			}

		});

	}

	/**
	 * Builds the more menu: PHONE only for Chinese with phone support, FAQ in the wujia style or
	 * when FAQ is supported, ABOUT always; the menu is handed to ConfigUtils before QUIT is
	 * appended and then attached to the activity.
	 */
	private void initTitle() {
		MoreMenu menu = new MoreMenu();

		menu.setActivity(this, 0);
		if (ConfigUtils.is_support_phone && "zh".equals(language)) {
			menu.add(MoreMenu.ItemId.PHONE);
		}
		if (ConfigUtils.isWujia() || ConfigUtils.supportFAQ) {
			menu.add(MoreMenu.ItemId.FAQ);
		}
		menu.add(MoreMenu.ItemId.ABOUT);
		ConfigUtils.setListMoreMenu(menu);
		menu.add(MoreMenu.ItemId.QUIT);
		menu.addToActivity(true);
		
	}
	private void addTitleAddBtn(){
	 // The add button opens addDevCustomDialog, the same dialog as the empty-list view.
	 addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevCustomDialog();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press first closes a showing feature guide and drops it.
		if (featureGuideUtils != null) {
			featureGuideUtils.dissmiss();
			featureGuideUtils = null;
		}
		// The first back event (repeat count 0) is consumed here and sends the app to the
		// background; repeated back events and other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			is_phone_menu = false;
			gotoBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The prompt appears only when the language is not English and phone support is on; it is
	 * marked as prompted right away, so onBackPressed skips it afterwards. In every other case the
	 * app just goes to the background.
	 */
	private void showExitIdenDiag() {
		if (!"en".equals(language) && Config.getInstance(this).is_support_phone) {
			ConfigUtils.setAirPlugIsPrompted();
			final CustomDialog dialog = new CustomDialog(this);
			dialog.setTitle(getString(R.string.v3_list_prompt));
			dialog.setMessage(getString(R.string.v3_list_phone_manage_content));
			dialog.setCancelable(true);
			dialog.setPositiveButton(getString(R.string.v3_list_userphone),
					new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
							// The superclass field mShowing is set to true by reflection and any
							// failure is ignored; the cancel below runs either way.
							DialogInterface shutDialog;
							try {
								Field field;
								field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
								   field.setAccessible(true); 
								   field.set(dialog, true);  
								   } catch (Exception e) { 
								} 
								shutDialog = (DialogInterface) dialog;
								shutDialog.cancel();
								// Records that the phone path was chosen, then opens the phone
								// login at once if the permission is held, or after the grant
								// arrives in onRequestPermissionsResult.
								is_phone_menu = true;
								String permission = null;
								PackageManager pm = AirPlugListActivty.this
										.getPackageManager();
								permission = Manifest.permission.WEB_PRIVACY_OPENURL;
								boolean permission_flag = (PackageManager.PERMISSION_GRANTED == pm
										.checkPermission(permission, getPackageName()));
								if (permission_flag) {
									gotoBuildinBrowser();
								} else {
									gotoRequestPermission();	
								}
							}
					});
			dialog.setNegativeButton(getString(R.string.common_cancle),
					new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
							DialogInterface shutDialog;
							try {
								Field field;
								field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
								   field.setAccessible(true); 
								   field.set(dialog, true);  
								   } catch (Exception e) { 
								} 
								shutDialog = (DialogInterface) dialog;
								shutDialog.cancel();
								gotoBackground();
						}
					});
			dialog.show();
		} else {
			gotoBackground();
		}
	}
	
	@Override
	protected void gotoBackground() {
		// With background support the users are saved and the home screen is brought forward,
		// leaving the app running; otherwise the app exits only when clickInTime(2000) reports
		// true, and any other press shows the press-again toast.
		if (ConfigUtils.is_support_background) {
			UserManager.sharedUserManager().saveAllUserInfo(this);	
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			if (AppTimerManager.clickInTime(2000)) {
				exitApp();
			}
			else
			{
				AlertToast.showAlert(this, getString(R.string.common_click_exit));
			}
		}
	}

	@Override
	protected void exitApp() {
		// Users are saved before AppExit so nothing changed since the last save is lost.
		UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this, false);
	}
	
	/**
	 * Row height is the activity height field minus the fixed list offset, split over five rows
	 * and capped at 72. Example: height 1920 px, offset 320 px gives 320 px; at density 3 that is
	 * about 107 dp, above 72, so the cap sp2px(72) is used, 216 px at a font scale of 3.
	 */
	public float getItemHeight() {
		float height = (float)(AirPlugListActivty.this.height - getListPostion()) / LIST_ITEM_SHOW_NUM;
		if (ScreenUtil.px2dp(this, height) > LIST_ITEM_DP) {
			height = ScreenUtil.sp2px(this, LIST_ITEM_DP);
		}
		return height;
	}
	
	/**
	 * Fixed offset made of two dimension resources, used only for row sizing; getRealListPosition
	 * uses the live banner height instead and places the slide guide.
	 */
	public int getListPostion(){
		return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		
	}
	
	public int getRealListPosition() {
		// Banner height plus title size: the screen offset of the first row under the banner.
		return bannerView.getBannerViewHeight() + getResources().getDimensionPixelSize(R.dimen.custom_title_size); 
	}

	/**
	 * Adapter over groupData and childData with an empty state: when there are no groups it
	 * reports one placeholder group drawn as the banner's empty view.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {
		public boolean isNotified = false;
		private View emptylistView;
		private boolean isEmptyList;
		
		public ExpandAdapter(Context context) {
		}
		
		@Override
		public boolean isEmpty(){
			return isEmptyList;
		}
		
		/**
		 * Makes sure SystemInfo knows the container size before the banner builds the empty view;
		 * tapping that view opens the add-device dialog.
		 */
		private void initEmptyView() {
			SystemInfo sInfo = SystemInfo.getInstance();
			if (sInfo.containerHeight <= 0) {
				sInfo.initWindowSizeInfo(Layout_content);
			}
			emptylistView = bannerView.buildEmptyDispalyView(list_air_plug,
					getString(R.string.v3_list_no_aplug),
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									addDevCustomDialog();
								}
							});
		}
		
		/**
		 * Also recomputes isEmptyList, so it must run before the other getters are trusted.
		 * Example: groupData empty gives count 1 and isEmptyList true, and then getChildrenCount
		 * returns 0 while getGroup and getChild return null.
		 */
		@Override
		public int getGroupCount() {			
			
			int groupCount = groupData.size();
			if (groupCount > 0) {
				isEmptyList = false;
			}else {
				isEmptyList = true;
				groupCount = 1;
			}
			
			return groupCount;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = isEmptyList ? 0 : childData.get(groupPosition).size();
			return count;
		}

		@Override
		public String getGroup(int groupPosition) {
			String rst = isEmptyList ? null : groupData.get(groupPosition);
			return rst;
		}

		@Override
		public UserInfo getChild(int groupPosition, int childPosition) {
			UserInfo rst = isEmptyList ? null : childData.get(groupPosition).get(childPosition);
			return rst;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so rows carry no identity across
			// rebuilds.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * In the empty state the banner-built empty view is created once and returned each time.
		 * Otherwise a recycled view is reused only when tagged with a GroupViewHolder, which drops
		 * the untagged empty view once data returns; new group rows are inflated from list_empty.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (isEmptyList) {
				if (emptylistView == null) {
					initEmptyView();
				}
				convertView = emptylistView;
			}else {
				if (convertView != null) {
					Object obj = convertView.getTag();
					if (null != obj && obj instanceof GroupViewHolder) {
						GroupViewHolder gHodler = (GroupViewHolder) convertView
								.getTag();
					}else {
						convertView = null;
					}
				} 
				if (convertView == null ) {
					GroupViewHolder gView = new GroupViewHolder();
					convertView = getLayout(R.layout.list_empty);
					convertView.setTag(gView);
				
				}
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled view keeps the ChildViewHolder stored in its tag when it was first
			// inflated; setData then points the holder at this row so getDev and getListPos
			// resolve the right device.
			ChildViewHolder holder;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.dev_list_item);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();

			}

			// Click selector style is reapplied on every bind because the bar may come from a
			// recycled row.
			AppStyleManager.setListItemClickSelectorStyle(
					AirPlugListActivty.this, holder.bar);
			holder.setData(groupPosition, childPosition);

			String title = null;
			String desc_line2 = null;
			int icon = 0;
			UserInfo user = childData.get(groupPosition).get(childPosition);
			DevInfo dev = holder.getDev();

			// Scan rows show the formatted sn as title and a type line, hide the slide containers,
			// upgrade tab and arrow area, and tint the icon gray; in the wujia style the right
			// image uses main_color, otherwise a gray disabled image that is not clickable.
			if (getGroup(groupPosition).equals(
					getString(R.string.slave_lan_scan))) {
				
				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.rightImgContainer1.setVisibility(View.GONE);
				holder.rightImgContainer2.setVisibility(View.GONE);
				holder.rightImgContainer3.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.GONE);
				holder.upgradeTab.setVisibility(View.GONE);
				holder.upgradeClicker.setVisibility(View.GONE);
				holder.btn_long_click_area.setVisibility(View.GONE);
				if (Config.getInstance(AirPlugListActivty.this).isWujia()) {
					holder.btn_long_click
							.setVisibility(View.VISIBLE);
					Drawable scan = getResources().getDrawable(
							R.drawable.air_plug_led_expland);
					scan.setColorFilter(main_color,
							PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(scan);
					
				} else {
					holder.btn_long_click
					.setVisibility(View.VISIBLE);
					Drawable scan = getResources().getDrawable(
							R.drawable.dev_list_righ_btn_dis);
					scan.setColorFilter(getResources()
							.getColor(R.color.read_gray),
							PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(scan);
					holder.btn_long_click.setBackgroundDrawable(null);
					holder.btn_long_click.setClickable(false);
				}
				
				holder.setLayout(convertView, true);
				holder.image.setColor(getResources().getColor(
						R.color.read_gray));
				title = MyUtils.formatSnShow(Long.valueOf(dev.sn));
				desc_line2 = getString(R.string.slave_type)
						+ getString(ShareData.getDevTypeCallback().getScanTextRid(dev.sub_type,dev.ext_type));
				icon = ShareData.getDevTypeCallback().getDevIcon(dev);
				if (icon != 0) {
					holder.image.setImageRid(icon);
				}
				holder.txt_desp_line2.setText(desc_line2);
				holder.title.setText(title);
				holder.setBarClickNormal();
				holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				SpannableStringBuilder fulltitle = new SpannableStringBuilder();
				
				holder.txt_desp_line2.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				// Outside the wujia style the right button opens onLongClickAPlug; its image is
				// the alert variant when the device is online and upInfo status is 0, the tinted
				// normal image otherwise, and with upInfo null no image is set here.
				if (!Config.getInstance(AirPlugListActivty.this).isWujia()) {
					holder.rightImgContainer1.setVisibility(View.GONE);
					holder.rightImgContainer2.setVisibility(View.GONE);
					holder.rightImgContainer3.setVisibility(View.GONE);
					holder.btn_long_click_area.setVisibility(View.GONE);
					holder.btn_long_click
							.setVisibility(View.VISIBLE);
					Drawable del_img = getResources().getDrawable(
							R.drawable.dev_list_righ_btn);
					del_img.setColorFilter(main_color,
							PorterDuff.Mode.SRC_ATOP);
					if (dev.upInfo == null) {
					} else {
						if (dev.is_online
								&& dev.upInfo.getCurrentStatus() == 0) {
							holder.btn_long_click
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.dev_list_righ_btn_alert));
						} else {

							holder.btn_long_click
									.setImageDrawable(del_img);
						}
					}
					holder.setInfoImgClick();
					holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.btn_long_click
							.setBackgroundDrawable(null);
				} else {
					// In the wujia style the row shows the one-time slide guide, fills its swipe
					// actions and lets the arrow area open them.
					showLeftSlideGuide();
					holder.setSlideImges(dev);
					holder.btn_long_click
							.setVisibility(View.VISIBLE);
					holder. btn_long_click_area.setVisibility(View.VISIBLE);
					Drawable del_img = getResources().getDrawable(
							R.drawable.air_plug_led_expland);
					del_img.setColorFilter(main_color,
							PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click
							.setBackgroundDrawable(del_img);
					holder.setArrowSlideClick();
					if (dev.upInfo == null) {
						holder.upgradeTab.setVisibility(View.GONE);
						holder.upgradeClicker.setVisibility(View.GONE);
						holder.upgradeClicker.setClickable(false);
					} else {
						if (dev.is_online
								&& dev.isUpgradeRead()) {
							// When alerts are enabled, the first online, upgrade-ready row starts
							// a thread that checks every user for a logged-in master with an
							// upgrade ready and, in the wujia style, posts message 1 to
							// ShowUpgradeHandler; clearing isShowUpgradeAlert first keeps this to
							// one run.
							if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) {
								isShowUpgradeAlert = false;
								// 根据配置来决定是否需要弹出升级提示界面
								// 在后台线程中检查已登录设备是否有新固件
									Thread newThread = new Thread(new Runnable() {

										@Override
										public void run() {
											boolean isUpgrade = false;
											for (UserInfo userInfo : UserManager.sharedUserManager().getAllUserInfo()) {
												DevInfo dev_conf = userInfo.getMasterDeviceInfo();
												if (dev_conf != null && dev_conf.is_login
														&& dev_conf.isUpgradeRead()) {
													isUpgrade = true;
												}
											}
											if (ConfigUtils.isWujia() && isUpgrade )
												showUpgradeHandler.sendEmptyMessage(1);
											
										}
									});
									newThread.start();
								
							}
							// The visible tab's larger clicker opens the upgrade prompt directly.
							holder.upgradeTab.setVisibility(View.VISIBLE);
							holder.upgradeClicker.setVisibility(View.VISIBLE);
							holder.upgradeClicker
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											showUpgradeAlertDialog();
										}
									});
						} else {
							holder.upgradeTab.setVisibility(View.GONE);
							holder.upgradeClicker.setVisibility(View.GONE);
							holder.upgradeClicker.setClickable(false);
						}
					}
				}
				holder.setLayout(convertView, false);
				// The device class supplies the icon's category color and the title prefix; with
				// no class, fulltitle starts empty and the icon keeps its previous colors.
				WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(devClass != null)
				{
					int color = devClass.getCategoryColor(AirPlugListActivty.this);
					holder.image.setColors(color, color);
					fulltitle = devClass.getDevListItemTitle(getBaseContext(),dev,user);
				}
				
				// Title priority is device nickname, then local nickname, then formatted serial.
				// fulltitle stays empty when getDevTypeClass returns null.
				if (dev.nickname != null && !dev.nickname.isEmpty()) {
					title = dev.nickname;
					fulltitle.append(title);				
				} else if(user.local_nickname != null && !user.local_nickname.isEmpty()){
					title = user.local_nickname;
					fulltitle.append(title);
				}
				else {
					title = MyUtils.formatSnShow(Long.valueOf(dev.sn));
					fulltitle.append(title);
				}
				holder.title.setText(fulltitle);
				
				SpannableStringBuilder desc_content = ShareData.getDevTypeCallback().getDevDescTextAndColor(
						AirPlugListActivty.this, dev);
				if (desc_content != null) {
					holder.txt_desp_line3.setText(desc_content);
				}
				icon = ShareData.getDevTypeCallback().getDevIcon(dev.sub_type,dev.ext_type);
				if (icon != 0) {
					holder.image.setImageRid(icon);
				}
				
				holder.setBarClickNormal();
				// Row id encodes both positions as group * 100 + child; example: group 1, child 3
				// gives 103.
				convertView.setId((groupPosition) * 100 + childPosition);
				
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Per-row view references plus the group and child index of the row being shown; all sizes are
	 * ratios of the itemHeight computed in setLayout.
	 */
	public class ChildViewHolder {
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float TAB_IMG_HW_RATE = 0.68f; // 高:宽
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float IMG_RATE = 0.65f;
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_RATE = 0.4f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		private static final float SLIDE_IMG_WIDTH_RATE = 0.5F;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15F;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03F;
	    /**
	     * Width of each swipe action container as a multiple of the row height; the row's slide
	     * width is this width times the number of actions.
	     */
	    private static final float DEL_WIDTH_RATE = 1.2F;
	    private static final float SLIDE_TEXT_SIZE = 0.14F;
	    
		public View bar;
		public View divider;
		public BaseButton image;
		public TextView title;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public TextView txt_extra_desp;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;
		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;
		private int childIndex;
		int groupIndex;
		
		private float itemHeight;
		
		/**
		 * Flat position of this row, counting the banner header and each earlier group's header
		 * and children. Example: group 1, child 2, with group 0 holding 3 rows: 1 + (3 + 1) = 5,
		 * then 5 + 2 + 1 = 8.
		 */
		private int getListPos(){
			int count = 1;
			for (int i = 0; i < groupIndex; i++) {
				count += (childData.get(i).size() + 1);
			}
			return count + childIndex + 1;

		}

		/**
		 * Prefers the user's master device; without one it builds a DevInfo from the saved user
		 * fields, parsing username as the sn (0 when not numeric). A device type of 0xFF is
		 * replaced by the local type when that is not 0xFF. Returns null only when the stored user
		 * is null.
		 */
		private DevInfo getDev() {
			UserInfo info = childData.get(groupIndex).get(childIndex);
			if (info == null)
				return null;
			DevInfo dev = info.getMasterDeviceInfo();

			if (dev == null) {
				dev = new DevInfo();
				dev.name = info.username;
				dev.nickname = info.local_nickname;
				dev.password = info.password;
				dev.sub_type = info.local_devtype;
				dev.ext_type = info.local_devExtType;
				try {
					dev.sn = Long.valueOf(info.username);
				} catch (NumberFormatException e) {
					dev.sn = 0;
				}
				dev.is_login = info.is_login;
				dev.last_err = info.last_err;
			}
			if(dev.sub_type == 0xFF && info.local_devtype != 0xFF)
			{
				dev.sub_type = info.local_devtype;
			}
			if(dev.ext_type == 0xFF && info.local_devExtType != 0xFF)
			{
				dev.ext_type = info.local_devExtType;
			}
			return dev;
		}

		/**
		 * The whole bar opens the strip menu of onClickEditImg for this row's device.
		 */
		public void setBarClickNormal() {
			final DevInfo dev = getDev();
			if (null != dev) {
				bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickEditImg(dev);
					}
				});
			}
		}

		/**
		 * The right button opens the icon menu of onLongClickAPlug; the device is resolved once,
		 * when the listener is set.
		 */
		public void setInfoImgClick() {
			final DevInfo dev = getDev();
			if (null != dev) {
				btn_long_click.setClickable(true);
				btn_long_click
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								onLongClickAPlug(dev);

							}
						});
			}
		}
		
		/**
		 * Opens the row's swipe area by flat position, using the arrow button's width and mode 2,
		 * and only while the arrow area is visible.
		 */
		public void setArrowSlideClick() {
			btn_long_click_area
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(btn_long_click_area.getVisibility() == View.VISIBLE){
								list_air_plug.showRight(getListPos(), btn_long_click.getWidth(), 2);
							}
						}
					});
		}

		/**
		 * Looks up every child view once per inflated row; the holder then stays in the row's tag.
		 */
		public void initHolderView(View view) {
			image = (BaseButton) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) view.findViewById(R.id.tab);
			upgradeClicker = (ImageView) view.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) view
					.findViewById(R.id.txt_list_defualt_desp3);
			txt_extra_desp = (TextView) view
					.findViewById(R.id.txt_list_extra_desp);
			btn_long_click = (ImageButton) view
					.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area= (Button) view
					.findViewById(R.id.right_arrow_click_area);
			divider = (View) view.findViewById(R.id.top_divider);
			
			rightImgContainer1 = (RelativeLayout) view.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) view.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) view.findViewById(R.id.slide_img3_container);
			rightImg1 = (ImageView) view.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) view.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) view.findViewById(R.id.slide_img3);
			rightText1 = (TextView) view.findViewById(R.id.slide_text1);
			rightText2 = (TextView) view.findViewById(R.id.slide_text2);
			rightText3 = (TextView) view.findViewById(R.id.slide_text3);


			bar = view.findViewById(R.id.rel_list_defualt);
		}
		
		/**
		 * Must run before getDev, getListPos or any callback setter, since all of them read these
		 * indexes.
		 */
		public void setData(int groupIndex , int childIndex) {
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
			
		}
		
		/**
		 * Every size comes from getItemHeight. Example with itemHeight 216: title text about 62.9
		 * px, description about 49.4 px, title top margin (0.25 - 0.233 * 0.25) * 216 ≈ 41, bottom
		 * margin (0.25 - 0.183 * 0.25) * 216 ≈ 44.
		 */
		public void setLayout(View convertView, boolean isScanGroup) {
			getActivitySize();
			ScreenUtil.initTextSizeTable(AirPlugListActivty.this);
			itemHeight = getItemHeight();
			
			final float desc_text_size = itemHeight * (DESC_TEXT_RATE * 1.25f);//描述字段的字体大小
			final float title_text_size = TITLE_TEXT_RATE * 1.25f * itemHeight;//设备名称的大小
			final float title_bottom_margin = (BOTTOM_PADDING_RATE - DESC_TEXT_RATE * 0.25f) * itemHeight;
			final float title_top_margin = (TOP_PADDING_RATE - TITLE_TEXT_RATE * 0.25f) * itemHeight;
			
			final float title_text = ScreenUtil.getTextSp((int)title_text_size);
			float desc_text = ScreenUtil.getTextSp((int)desc_text_size);
			
			// Row height goes on the list-level layout params; a view without params gets new ones
			// with MATCH_PARENT width.
			AbsListView.LayoutParams al = (AbsListView.LayoutParams) convertView
					.getLayoutParams();
			if (al == null) {
				al = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)itemHeight);
			} else {
				al.height = (int)itemHeight;
				al.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			convertView.setLayoutParams(al);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bar
					.getLayoutParams();
			lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
			// The bar takes the activity's width field rather than the list's width.
			lp.width = width;
			bar.setLayoutParams(lp);
			
			// Icon is square at 0.65 of the row height with equal side margins; with itemHeight
			// 216 it is 140 px with 36 px margins.
			RelativeLayout.LayoutParams img = (RelativeLayout.LayoutParams) image
					.getLayoutParams();
			img.height = (int) (itemHeight * IMG_RATE);
			img.width = img.height;
			img.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
			img.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
			img.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(img);
			divider.setVisibility(View.VISIBLE);
			
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);
			
			RelativeLayout.LayoutParams tt = (RelativeLayout.LayoutParams) title
					.getLayoutParams();
			tt.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			tt.topMargin = (int) title_top_margin;
			title.setLayoutParams(tt);
			title.setTextSize(title_text);
			
			// Tab height is 0.2 of the row and width is height / 0.68. Example: itemHeight 216
			// gives 43 px high, 63 px wide, left margin 8.
			RelativeLayout.LayoutParams tab = (RelativeLayout.LayoutParams) upgradeTab
					.getLayoutParams();
			tab.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
			tab.width = (int) (tab.height / TAB_IMG_HW_RATE);
			tab.leftMargin = (int) (tab.height * 0.2f);
			tab.bottomMargin = (int) (title_text_size * 0.2f);
			upgradeTab.setLayoutParams(tab);
			// The clicker doubles both factors for a larger touch area: itemHeight 216 gives 86 px
			// high and (int)(86 / 0.68 * 2) = 252 px wide.
			RelativeLayout.LayoutParams click = (RelativeLayout.LayoutParams) upgradeClicker
					.getLayoutParams();
			click.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
			click.width = (int) (click.height / TAB_IMG_HW_RATE * 2);
			click.leftMargin = (int) (click.height * 0.2f);
			click.bottomMargin = (int) (title_text_size * 0.2f);
			upgradeClicker.setLayoutParams(click);

			if (isScanGroup) {
				RelativeLayout.LayoutParams tad2 = (RelativeLayout.LayoutParams) txt_desp_line2
						.getLayoutParams();
				tad2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tad2.addRule(RelativeLayout.ALIGN_LEFT,
						R.id.txt_list_defualt_desp1);
				tad2.bottomMargin = (int) title_bottom_margin;
				txt_desp_line2.setLayoutParams(tad2);
				txt_desp_line2.setTextSize(desc_text);
				
			} else {
					RelativeLayout.LayoutParams tad3 = (RelativeLayout.LayoutParams) txt_desp_line3
							.getLayoutParams();
					tad3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					tad3.addRule(RelativeLayout.ALIGN_LEFT,
							R.id.txt_list_defualt_desp1);
					tad3.bottomMargin = (int) title_bottom_margin;
					txt_desp_line3.setLayoutParams(tad3);
					txt_desp_line3.setTextSize(desc_text);
			}
			// Outside the wujia style the button spans the row height with a side margin of 0.167
			// row; with itemHeight 216 the margin is 36 and the width 86 + 72 = 158. A slide width
			// of 0 gives the row no swipe area.
			if(!Config.getInstance(AirPlugListActivty.this).isWujia()){
				final int btn_deault_margin = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				
				RelativeLayout.LayoutParams btn = (RelativeLayout.LayoutParams) btn_long_click
						.getLayoutParams();
				btn.height = (int) (itemHeight);
				btn.width = (int) (itemHeight * BUTTON_RATE) + btn_deault_margin * 2;
				btn_long_click.setLayoutParams(btn);
				btn_long_click.setPadding(btn_deault_margin, 0, btn_deault_margin, 0);
				list_air_plug.setSlideWidth(getListPos(), 0);
			}else{
				// Wujia sizes: arrow 0.25 of the row (54 px at 216), arrow area 0.575 of the row
				// (124 px), each action container 1.2 rows (259 px) with a square image of half a
				// row.
				RelativeLayout.LayoutParams btn = (RelativeLayout.LayoutParams) btn_long_click
						.getLayoutParams();
				btn.height = (int)  (itemHeight * BUTTON_ARROW_RATE);
				btn.width = btn.height;
				btn.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				btn_long_click.setLayoutParams(btn);
				RelativeLayout.LayoutParams btnArea = (RelativeLayout.LayoutParams) btn_long_click_area
						.getLayoutParams();
				btnArea.height = (int) (itemHeight);
				btnArea.width = (int) (btnArea.height * BUTTON_ARROW_AREA_RATE);
				btn_long_click_area.setLayoutParams(btnArea);
				LinearLayout.LayoutParams rl1 = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
				rl1.width = (int)(itemHeight * DEL_WIDTH_RATE);
				rightImgContainer1.setLayoutParams(rl1);
				
				RelativeLayout.LayoutParams rimg = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
				rimg.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE); // 等比例
				rimg.height = rimg.width;
				rimg.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rimg.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);	
				rightImg1.setLayoutParams(rimg);
				
				// Action label size is 0.14 of the row height converted from px to sp.
				int text_spsize = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText1.setTextSize(text_spsize);
				
				LinearLayout.LayoutParams rl2 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
				rl2.width = (int)(itemHeight * DEL_WIDTH_RATE);
				rightImgContainer2.setLayoutParams(rl2);
				
				rimg = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
				rimg.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE); // 等比例
				rimg.height = rimg.width;
				rimg.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rimg.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);	
				rightImg2.setLayoutParams(rimg);
				
				text_spsize = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText2.setTextSize(text_spsize);
				
				LinearLayout.LayoutParams rl3 = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
				rl3.width = (int)(itemHeight * DEL_WIDTH_RATE);
				rightImgContainer3.setLayoutParams(rl3);
				
				rimg = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
				rimg.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE); // 等比例
				rimg.height = rimg.width;
				rimg.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
				rimg.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);	
				rightImg3.setLayoutParams(rimg);
				
				text_spsize = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText3.setTextSize(text_spsize);
				
				// Slide width equals one action width times the number of actions, for example 259
				// * 2 = 518 px for two actions; an offline RC panel, a device with no class or a
				// null device gets 0.
				final DevInfo dev = getDev();
				if (null != dev) {
					WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);				
					if(devClass != null){
						if(devClass instanceof WuKongRcPanelDev){
							if (!dev.is_online) {
								list_air_plug.setSlideWidth(getListPos(), 0);
								return;
							}
						}
						BitSet actions = devClass.getSlideActions(dev);
						list_air_plug.setSlideWidth(getListPos(), (int)(itemHeight * DEL_WIDTH_RATE) *actions.cardinality());
						return;
					}
				}
				list_air_plug.setSlideWidth(getListPos(), 0);
			}
		}
		
		/**
		 * Picks the set action bits from high to low and fills the containers from the third one
		 * back, so the highest bit lands in container 3, the next in container 2, then container
		 * 1.
		 */
		public void setSlideImges(DevInfo dev){
			WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);				
			if(devClass != null){
				BitSet actions = devClass.getSlideActions(dev);
				int[] allImg = WuDev.getSlideActionsDrawbles();
				int[] useImg = new int[actions.cardinality()];
				int[] useInt = new int[actions.cardinality()];
				int flag = 0;
				for (int i = 15; i >= 0; i--) {
					if(actions.get(i)){
						useImg[flag] = allImg[i];
						useInt[flag] = i;
						flag++;
					}
				}
				// All three containers are hidden first, so a recycled row shows only the
				// containers used by this device.
				rightImgContainer1.setVisibility(View.GONE);
				rightImgContainer2.setVisibility(View.GONE);
				rightImgContainer3.setVisibility(View.GONE);
				ImageView img = null;
				TextView text = null;
				RelativeLayout container = null;
				for (int j = 0; j < useInt.length; j++) {
					switch (j) {
					case 0:
						img = rightImg3;
						text = rightText3;
						container = rightImgContainer3;
						break;
					case 1:
						img = rightImg2;
						text = rightText2;
						container = rightImgContainer2;
						break;
					case 2:
						img = rightImg1;
						text = rightText1;
						container = rightImgContainer1;
						break;
					default:
						img = null;
						text = null;
						container = null;
						break;
					}
					img.setBackgroundColor(getResources().getColor(R.color.transparent));
					img.clearColorFilter();						
					container.setVisibility(View.VISIBLE);
					img.setImageResource(useImg[j]);
					// Bit 10 gets the edit label, bit 5 a power label colored by getPowerStat (0
					// off, 1 on, anything else neutral), bit 0 the upgrade label; other bits keep
					// the image set above with no new label.
					if(useInt[j] == 10){
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						text.setText(getString(R.string.common_edit));
					}else if(useInt[j] == 5){
						text.setTextColor(getResources().getColor(R.color.white));
						int state = devClass.getPowerStat(dev);
						if(state == 0){
							container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
							text.setText(getString(R.string.timer_poweroff));
						}else if(state == 1){
							container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							text.setText(getString(R.string.timer_poweron));
						}else{
							container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							text.setText(getString(R.string.timer_power));
						}
					}else if(useInt[j] == 0){
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						text.setText(getString(R.string.common_upgrade));
					}
					// The click action is chosen by the same bit number as the image.
					setSlideCallback(container, useInt[j], dev);
				}
			}
		}
		
		/**
		 * Maps action bits to handlers: 15 delete, 13 password, 12 rename, 10 edit, 5 power, 0
		 * upgrade; any other bit makes the container not clickable.
		 */
		private void setSlideCallback(View slideView , int res , DevInfo dev){
			switch (res) {
			case 15:
				setDelCallback(slideView,dev);
				break;
			case 13:
				setModPwdCallback(slideView,dev);
				break;
			case 12:
				setRenameCallback(slideView,dev);
				break;
			case 10:
				setEditCallback(slideView,dev);
				break;
			case 5:
				setPowerback(slideView,dev);
				break;
			case 0:
				setUpgradeCallback(slideView,dev);
				break;
			default:
				slideView.setClickable(false);
				break;
			}
		}
		
		private void setUpgradeCallback(View slideView , final DevInfo dev){
			// Each action handler closes the swipe area after starting its action.
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.ShowDevUpgrade(
							AirPlugListActivty.this, null,
							dev);
					list_air_plug.hideRight();
				}
			});
		}
		
		private void setEditCallback(View slideView , final DevInfo dev){
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDev(dev);
					list_air_plug.hideRight();
				}
			});
		}
		
		private void setPowerback(View slideView , final DevInfo dev){
			// Sends power on when the device reports state 0 and power off otherwise; a result of
			// 0 shows the command-received toast, and a device with no class returns without
			// closing the swipe area.
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WuDev mdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);	
					int state = 0;
					if(mdev != null){
						state = mdev.getPowerStat(dev);
					}else{
						return;
					}
					if(state == 0){
						state = CLib.ClDevPowerOn(dev.handle);
					}else {
						state = CLib.ClDevPowerOff(dev.handle);
					}
					if(state == 0){
						AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.recv_cmd_now_recv), Toast.LENGTH_LONG);
					}
					list_air_plug.hideRight();
				}
			});
		}
		
		private void setRenameCallback(View slideView , final DevInfo dev){
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					modName(dev);
					list_air_plug.hideRight();
				}
			});
		}
		
		private void setModPwdCallback(View slideView , final DevInfo dev){
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changePwdActivity(dev);
					list_air_plug.hideRight();
				}
			});
		}
		
		/**
		 * The user is read from childData when delete is tapped, and DelDev runs only if that user
		 * still has a master device when the confirmation is accepted.
		 */
		private void setDelCallback(View slideView , final DevInfo dev){
			slideView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final UserInfo user_info = childData.get(groupIndex).get(
							childIndex);
					UIHelper.showCustomDialog(
							AirPlugListActivty.this,
							(RelativeLayout) AirPlugListActivty.this
									.findViewById(R.id.RelativeLayout_page_equipment_list),
							MyUtils.formatSnShow(dev.sn),
							new String[] { getString(R.string.v3_list_long_del_dev) },
							new int[] { getResources().getColor(R.color.red) },
							new String[] { getString(R.string.common_ok), },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The user taken when delete was tapped is used, so it matches
									// the device named in the dialog.
									final UserInfo userInfo = user_info;
									DevInfo masterDevice = null;
									if (userInfo != null) {
										masterDevice = userInfo
												.getMasterDeviceInfo();
									}
									if (user_info != null && masterDevice != null) {
										DelDev(masterDevice);
									}
								}
							});
					list_air_plug.hideRight();
				}
			});
		}
	}

	/**
	 * Group row holder: getGroupView uses the no-argument constructor only as a tag marker, while
	 * the parent constructor inflates list_empty and adds a gray, padded, vertically centered text
	 * view.
	 */
	public class GroupViewHolder {
		public TextView tabText;
		public ImageView tabImg;

		public View bar;
		
		public void initHolderTitle(String title) {
			tabText.setText(title);
		}

		public void initHolderView(View view) {
			tabText = (TextView) view.findViewById(R.id.txt_tab);
			tabImg = (ImageView) view.findViewById(R.id.img_tab);
			bar = view;
		}
		
		public GroupViewHolder(){};
		public GroupViewHolder(ViewGroup parent) {
			
			LinearLayout layout = (LinearLayout) LayoutInflater
					.from(parent.getContext()).inflate(R.layout.list_empty,
							parent, false);
			
			bar = layout;
			tabText= new TextView(parent.getContext());
			
			// The header height comes from a dimension resource and its width matches the parent.
			ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = getResources().getDimensionPixelSize(
					R.dimen.control_sunb_small);
			bar.setLayoutParams(layoutParams);
			bar.setBackgroundColor(getResources().getColor(
					R.color.smoke_white));
			layout.addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			tabText.setGravity(Gravity.CENTER_VERTICAL);
			tabText.setTextColor(getResources().getColor(R.color.gray_black));
			tabText.setPadding(getResources().getDimensionPixelSize(
					R.dimen.padding_big), 0, 0, 0);
		}
	}

	/**
	 * Opens PhoneAddDeviceActivity with the device handle and its sn formatted by FormatSn.
	 */
	final void addScanDev(DevInfo dev) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", dev.handle);
		bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
		intent.setClass(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Strip menu for a tapped row; fullMenu (logged in and online) decides whether the full list
	 * or only delete is offered, and the click handler maps positions back to actions with the
	 * same flag.
	 */
	final void onClickEditImg(DevInfo dev) {
		final DevInfo devInfo = dev;
		final boolean fullMenu = dev.is_login && dev.is_online;
		final StripDialog dialog = new StripDialog(this);
		String title = MyUtils.formatSnShow(Long.valueOf(dev.sn));
		dialog.setStripTitle(title);
		// For sub_type 0x1E only slaves get an item: bind in the normal color when offline, unbind
		// in red when online; other devices of this type get no items set.
		if (dev.sub_type == 0x1E) {
			if (dev.is_slave) {
				String[] items = { getString(R.string.sys_dev_action_bind) };
				int[] colors = { getResources().getColor(R.color.strip_text) };
				if (dev.is_online) {
					items = new String[] { getString(R.string.sys_dev_action_unbind)};
					colors = new int[] { getResources().getColor(R.color.red)};
				}
				dialog.setItems(items, colors);
			}
		} else {
			// Online, logged-in cameras list rename, password, reboot, video, delete; RC panels
			// list rename, password, set-top box match, TV match; other devices rename, password,
			// delete; anything else only delete.
			if (dev.is_login && dev.is_online) {
				
				WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(devTypeClass != null && devTypeClass instanceof CameraDev){
					dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2),
							getString(R.string.v3_list_long_changpwd),
							getString(R.string.dev_reroot),
							getString(R.string.watch_video),
							getString(R.string.v3_list_long_del_dev) }, new int[] {
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.red) });
				}else if(devTypeClass != null && devTypeClass instanceof WuKongRcPanelDev) {
					dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2),
							getString(R.string.v3_list_long_changpwd),
							getString(R.string.airplug_rc_match_stb),
							getString(R.string.airplug_rc_match_tv), }, new int[] {
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text), });
					dialog.setStripTitle(dev.nickname);
				}
				else{
					dialog.setItems(new String[] { getString(R.string.v3_list_long_rename2),
							getString(R.string.v3_list_long_changpwd),
							getString(R.string.v3_list_long_del_dev) }, new int[] {
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.strip_text),
							getResources().getColor(R.color.red) });
				}
			} else {
				dialog.setItems(new String[] { getString(R.string.v3_list_long_del_dev) },
						new int[] { getResources().getColor(R.color.red) });
			}
		}
		dialog.setOnClickListener(new StripDialog.I_StripDialog() {

			@Override
			public void onClick(int position) {
				// Position 0 of a 0x1E slave unbinds it when online and binds it when offline,
				// updating both the library and the owning user.
				if (dev.sub_type == 0x1e) {
					if (position == 0) {
						if (dev.is_slave) {
							if (dev.is_online) {
								CLib.ClDelSlave(dev.handle, dev.sn);
								
								UserInfo userinfo = UserManager.sharedUserManager().findUserByHandle(dev.handle);
								userinfo.delSlave();
								
							} else {
								CLib.ClAddSlave(dev.handle, dev.sn);
								
								UserInfo userinfo = UserManager.sharedUserManager().findUserByHandle(dev.handle);
								userinfo.addSlave();
								AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.sys_dev_action_bind)+getString(R.string.recv_cmd_now_recv));
							}
						}
					}
				} else {
					// Without the full menu every position means delete (4); position 2 also means
					// delete for devices that are neither camera nor RC panel, since delete is
					// their third item.
					int item = position;
					if (!fullMenu) {
						item = 4;
					} else if (position == 2
							&& !(ShareData.getDevTypeCallback().getDevTypeClass(dev) instanceof CameraDev)
							&& !(ShareData.getDevTypeCallback().getDevTypeClass(dev) instanceof WuKongRcPanelDev)) {
						item = 4;
					}
					switch (item) {
					case 0:
						modName(dev);
						break;
					case 1:
						// Password change is refused offline; the wujia style uses the password
						// screen, other styles the inline dialog.
						if (!dev.is_online) {
							AlertToast.showAlert(
									AirPlugListActivty.this,
									"离线模式不允许该操作.");
							return;
						}
						if(ConfigUtils.isWujia()){
							changePwdActivity(dev);
						}else{
							changePwd(dev);
						}
						break;
					// Position 2 reboots a camera or opens the RC panel in STB matching (ir_type
					// 0), each only while online.
					case 2:
						WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						if(devTypeClass != null){
							if(devTypeClass instanceof CameraDev){
								if (!dev.is_online) {
									AlertToast.showAlert(
											AirPlugListActivty.this,
											"离线模式不允许该操作.");
									return;
								}
								else{
									UIHelper.showDevReboot(AirPlugListActivty.this,dev);
								}
							}else if(devTypeClass instanceof WuKongRcPanelDev){
								if (!dev.is_online) {
									AlertToast.showAlert(
											AirPlugListActivty.this,
											"离线模式不允许该操作.");
									return;
								}
								else{
									Intent intent = new Intent(AirPlugListActivty.this,WuKongLanRcPanelActivity.class);
									Bundle bundle = new Bundle();	
									bundle.putInt("dev_handle", dev.handle);
									bundle.putInt("ir_type", 0);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						}
						break;
					// Position 3 opens a camera's recordings through the selected slave's handle
					// when the camera has slaves, or the RC panel in TV matching (ir_type 1).
					case 3:
						if(dev == null) return;
						if (!dev.is_online) {
							AlertToast.showAlert(
									AirPlugListActivty.this,
									"离线模式不允许该操作.");
							return;
						}
						devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						int handle =dev.handle;
						if(devTypeClass instanceof CameraDev){
							
							if (dev != null && dev.objs != null && dev.num_slave > 0) {
								Slave slave = (Slave) dev.objs[dev.idx_slave];
								if (slave != null) {
									handle = slave.handle;
								}
								
								CameraRecrodListActivity.intentTo(
										AirPlugListActivty.this, handle,
										CPDev.selectRecTypes);
							}
						}else if(devTypeClass instanceof WuKongRcPanelDev){
							Intent intent = new Intent(AirPlugListActivty.this,WuKongLanRcPanelActivity.class);
							Bundle bundle = new Bundle();	
							bundle.putInt("dev_handle", dev.handle);
							bundle.putInt("ir_type", 1);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						break;
					// The user is looked up by handle again when the confirmation is accepted, and
					// DelDev runs only if it still has a master device.
					case 4:
						UIHelper.showConfirmCustomDialog(
								AirPlugListActivty.this,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										final UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(dev.handle);
										DevInfo masterDevice = null;
										if (userInfo != null) {
											masterDevice = userInfo.getMasterDeviceInfo();
										}
										if (userInfo != null
												&& masterDevice != null) {
											DelDev(masterDevice);
										}
									}
								}, getString(R.string.v3_list_long_del_dev), MyUtils
										.formatSnShow(devInfo.sn),getResources().getColor(R.color.md_orange));
						break;
					}
				}
			}
		});
		dialog.show();
	}

	/**
	 * Icon menu for a row's right button; items are matched by label text, so getAplugItrem is
	 * called again at click time and must return the same list as when the dialog was built.
	 */
	final void onLongClickAPlug(final DevInfo dev) {
		final CustomSlidDialog dialog = new CustomSlidDialog(this);
		dialog.setTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
		int color = getResources()
				.getColor(R.color.dialog_text_grayer);
		dialog.setTitleTextColor(color);
		dialog.setLineColor(color);
		dialog.setCanceledOnTouchOutside(true); 
		dialog.setImageFilterColor(color);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setItemTextColor(color);
		dialog.setCancelable(true);
		dialog.setIconItems(getAplugItrem(dev),
				getAplugItemIcon(dev),
				new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
					@Override
					public void onItemClick(CustomSlidDialog d, String item, int which) {
						d.dismiss();
							String str = getAplugItrem(dev)[which];
							if (str.equals(getString(R.string.v3_list_long_rename2))) {
								modName(dev);
							} else if (str.equals(getString(R.string.v3_list_long_changpwd))) {
								// Offline devices get a toast instead of the password change.
								if (!dev.is_online) {
									AlertToast.showAlert(
											AirPlugListActivty.this,
											getString(R.string.control_eplug_offline_do));
									return;
								}
								if(ConfigUtils.isWujia()){
									changePwdActivity(dev);
								}else{
									changePwd(dev);
								}
							} else if (str.equals(getString(R.string.watch_video))) {
								// Video opens only online and only when the device has slaves; the
								// selected slave's handle replaces the device handle when present.
								if (!dev.is_online) {
									AlertToast.showAlert(
											AirPlugListActivty.this,
											getString(R.string.control_black_offline_do));
									return;
								}
								if (dev == null)
									return;
								int handle = dev.handle;
								if (dev != null && dev.objs != null
										&& dev.num_slave > 0) {
									Slave slave = (Slave) dev.objs[dev.idx_slave];
									if (slave != null) {
										handle = slave.handle;
									}
									CameraRecrodListActivity.intentTo(
											AirPlugListActivty.this, handle,
											CPDev.selectRecTypes);
								}
							} else if (str
									.equals(getString(R.string.v3_dev_upgrate_desc))) {// 固件升级
								UIHelper.ShowDevUpgrade(AirPlugListActivty.this,
										null, dev);
							} else if (str.equals(getString(R.string.dev_reroot))) {
								UIHelper.showDevReboot(AirPlugListActivty.this,dev);
							} else if (str.equals(getString(R.string.common_del_dev))) {
								UIHelper.showConfirmCustomDialog(
										AirPlugListActivty.this,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												final UserInfo userInfo = UserManager
														.sharedUserManager().findUserByHandle(
																dev.handle);
												DevInfo masterDevice = null;
												if (userInfo != null) {
													masterDevice = userInfo
															.getMasterDeviceInfo();
												}
												if (userInfo != null
														&& masterDevice != null) {
													DelDev(masterDevice);
												}
											}
										}, getString(R.string.sys_common_del_dev), MyUtils
												.formatSnShow(dev.sn),getResources().getColor(R.color.md_orange));
							}
					}
				});
		dialog.show();
	}

	/**
	 * Returns null when no item is added, which happens for an offline device in the wujia style.
	 * The upgrade item is added only when upInfo is present.
	 */
	private String[] getAplugItrem(DevInfo dev) {
		List<String> list = new ArrayList<String>();
		if (null != dev && dev.is_online) {
			
			list.add(getString(R.string.v3_list_long_rename2));// 改名字
			list.add(getString(R.string.v3_list_long_changpwd));// 改密码
			if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {// 判断是否需要升级
				list.add(getString(R.string.v3_dev_upgrate_desc));
			}
			// Sub-types 55 and 3 add a video item when the selected slave has recordings, then a
			// reboot item.
			if(dev.sub_type == 55 || dev.sub_type == 3){
				if(dev.num_slave > 0 && dev.objs.length > dev.idx_slave
						&& ((Slave) dev.objs[dev.idx_slave]).has_video_record){
					list.add(getString(R.string.watch_video));
				}
				list.add(getString(R.string.dev_reroot));
			}
		}
		// Delete is offered in every style except wujia, where it lives among the swipe actions.
		if (!Config.getInstance(this).isWujia()) {
			list.add(getString(R.string.common_del_dev));// 删除
		}
		String[] temp = null;
		if (list.size() != 0) {
			int size = list.size();
			temp = new String[size];
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					temp[i] = list.get(i);
				}
			}
		}
		return temp;
	}

	/**
	 * Mirrors getAplugItrem condition by condition so icon i belongs to label i; a change to one
	 * list needs the same change to the other. Returns null when no icon is added.
	 */
	private int[] getAplugItemIcon(DevInfo dev) {
		List<Integer> list = new ArrayList<Integer>();
		if (null != dev && dev.is_online) {
			list.add(R.drawable.air_plug_phone_set_name);// 改名字
			list.add(R.drawable.air_plug_phone_set_pwd);// 改密码
			if (dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0) {// 判断是否需要升级
				list.add(R.drawable.v3_dev_upgrate);
			}
			if(dev.sub_type == 55
					|| dev.sub_type == 3){
				if(dev.num_slave > 0 && dev.objs.length > dev.idx_slave
						&& ((Slave) dev.objs[dev.idx_slave]).has_video_record){
					list.add(R.drawable.watch_video);
				}
				list.add(R.drawable.menu_reboot);
			}
		}
		if (!Config.getInstance(this).isWujia()) {
		list.add(R.drawable.air_plug_list_del_dev);
		}
		int[] data = null;
		if (list.size() != 0) {
			int size = list.size();
			data = new int[size];
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					data[i] = list.get(i);
				}
			}
		}
		return data;
	}
	
	/**
	 * Reboot dialog titled with the sn; for a camera with slaves the selected slave's handle is
	 * sent instead of the device handle.
	 */
	final void showRebootDialog(DevInfo dev){
		if(dev != null){
			
			int handle = dev.handle;
			WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(devTypeClass != null){
				if(devTypeClass instanceof CameraDev){
					if(dev != null && dev.objs != null && dev.num_slave > 0){
						Slave slave = (Slave) dev.objs[dev.idx_slave];
						if (slave != null) {
							handle = slave.handle;
						}					
					}
				}
			}
			CustomSlidDialog.msgDevRebootDialog(this, handle,
					MyUtils.formatSnShow(dev.sn)).show();
		}
	}

	 /**
	  * Rename dialog prefilled with the current nickname; the length limit from the CLib info,
	  * when present, is applied while typing and checked again on OK.
	  */
	 protected void modName(final DevInfo dev){
		if(dev != null){
			
		 	int color = getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
			if (dev.nickname != null && dev.nickname.length() > 0) {
				dialog.setEditText(dev.nickname);
			}
			dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
			if(ConfigUtils.getCLibInfo() != null
					&& ConfigUtils.getCLibInfo().limit != null){
				dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
			}
			dialog.setTitleTextColor(color);
			dialog.setButtonTextColor(color);
			dialog.setEditInputType(1);
			dialog.setEditTextColor(color);
			dialog.initEditInputType();
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.slave_input_name));
			dialog.setLineColor(color);
			dialog.setTitleSize(ScreenUtil.px2sp(this, getResources()
					.getDimensionPixelSize(R.dimen.text_size_big)), 2);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int handle = dev.handle;
					// A non-local device must be logged in with last_err 0 or lower before a
					// rename is sent; otherwise the user is told to go online first and the dialog
					// stays open.
					if (!dev.is_local) {
						if (dev.is_login && dev.last_err <= 0) {
							
						} else {
							AlertToast.showAlert(AirPlugListActivty.this,
									getString(R.string.nick_online_first));
							return;
						}
					}
					// Leading and trailing spaces are removed before the length check and the
					// send.
					String name = dialog.getEditView().getText().toString().trim();
					// 按字节长度判断名称是否超长
					if (CLib.ClGetStringUTFCharsLength(name) <= ConfigUtils.getCLibInfo().limit.max_user_name_len) {
						// The rename is sent, then a waiting dialog is shown; cancelling it shows
						// the same sending text as a toast.
						CLib.ClModifyNickName(handle, name);
						UIHelper.showDialog(AirPlugListActivty.this, "",
					getString(R.string.rename_and_sending), new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							AlertToast.showAlert(AirPlugListActivty.this,
									getString(R.string.rename_and_sending));
						}
					});
					}else {
						AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.rename_length_too_long));
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	 /**
	  * Offline or null devices get a toast; otherwise PhoneChangePwdActivity opens with the handle
	  * and dev_pwd true.
	  */
	 protected void changePwdActivity(DevInfo dev){
		 if (dev == null || !dev.is_online){
			 AlertToast.showAlert(this.getBaseContext(),getString(R.string.sys_dev_offline));
			 return;
		 }
		 Intent intent = new Intent(this,PhoneChangePwdActivity.class);
		 Bundle bundle = new Bundle();	
		 bundle.putInt("handle", dev.handle);
		 bundle.putBoolean("dev_pwd", true);
		 intent.putExtras(bundle);
		 startActivity(intent);
	 }
	 

	/**
	 * Inline password dialog; the maximum length from the CLib info limits typing when that info
	 * exists.
	 */
	protected void changePwd(final DevInfo dev) {
		int color = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		if(ConfigUtils.getCLibInfo() != null
				&& ConfigUtils.getCLibInfo().limit != null){
			dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		}
		dialog.setTitleTextColor(color);
		dialog.setButtonTextColor(color);
		dialog.setEditTextColor(color);
		dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(color);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources()
				.getDimensionPixelSize(R.dimen.text_size_big)), 2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String pwd = dialog.getEditView().getText().toString().trim();
				// An empty password shows a hint; a non-empty one must pass isValidStr with the
				// allowed characters and the min and max length when limits are known.
				if (pwd != null && pwd.length() > 0) {
					if(ConfigUtils.getCLibInfo() != null
							&& ConfigUtils.getCLibInfo().limit != null){
						 if (!CLib.isValidStr(pwd,ConfigUtils.getCLibInfo().limit.passwd_valid_chs,ConfigUtils.getCLibInfo().limit.min_user_passwd_len,ConfigUtils.getCLibInfo().limit.max_user_passwd_len)) {
								AlertToast.showAlert(AirPlugListActivty.this,getString(R.string.v3_pwd_format_wrong));
								return;
						}
					}
					
					// The request carries the current user name and the new password joined by a
					// colon, for example "name:1234", and marks a password change as pending.
					String passwd = AppProperty.getInstance().getCurrentUserName()
							+ ":" + pwd;
					CLib.ClModifyPassword(dev.handle, passwd);
					is_try_login = true;
				} else {
					AlertToast.showAlert(AirPlugListActivty.this,
							getString(R.string.device_password_hint));
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Saves and redraws the list before the delete is queued to CLibService.DelDevHandler with the
	 * device handle, so the list shown may still contain the device until a later refresh.
	 */
	final void DelDev(DevInfo dev) {
		UserManager.sharedUserManager().saveAllUserInfo(this);
		showAllDevs();
		Message msg = CLibService.DelDevHandler.obtainMessage();
		msg.what = CLibService.DEL_HANDLER_WHAT_DEL_DEV;
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		msg.setData(b);
		CLibService.DelDevHandler.sendMessage(msg);
	}

	@Override
	public void CallbackHandler(int operCode, int err_code, int pdata) {
		super.CallbackHandler(operCode, err_code, pdata);
		if (isJumpingToControlBoard||!isVisible) {
			return;
		}
			
		// err_code is used as the device handle to find the user.
		final UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(err_code);
		DevInfo masterDevice = null;
		if (userInfo != null) {
			masterDevice = userInfo.getMasterDeviceInfo();
		}
		// Events for an unknown user or a user without a master device are dropped, except 901,
		// which only refreshes.
		if (userInfo == null || masterDevice == null) {
			if (operCode != 901) {
				return;
			}
		}
		switch (operCode) {
		// Codes 1, 2 and 4 just rebuild the list.
		case 1:
		case 2:
		case 4:
			showAllDevs();
			break;
		case 3:
			// Code 3 clears a pending password change for the same sn, saves users and may jump to
			// the control page.
			if (is_try_login && masterDevice != null && masterDevice.sn == try_login_dev_sn) {
				is_try_login = false;
				try_login_dev_sn = 0;
			}
			UserManager.sharedUserManager().saveAllUserInfo(this);
			autoToControlBoard(userInfo);
			break;
		case 6://修改密码失败.
			try_login_dev_sn = 0;
			is_try_login = false;
			AlertToast.showAlert(AirPlugListActivty.this,
					getString(R.string.v3_modify_pwd_failed));
			break;
		// Code 39 carries upgrade progress in pdata; at 100 or more the success toast shows and
		// the device's upgrade status is reset before the refresh.
		case 39:// 升级百分比
			if (pdata >= 100) {
				AlertToast.showAlert(AirPlugListActivty.this,
						getString(R.string.v3_upgrate_ok));
				masterDevice.upInfo.resetStatus();
			}
			showAllDevs();
			break;
		case 8:// 设置名称详细出错信息
			CLib.showModifyNameDetailError(pdata);
			break;
		// Code 11 refreshes, then ends a pending password change for the same sn, reporting
		// failure when last_err is 3.
		case 11:
			showAllDevs();
			if (userInfo != null) {
				if(is_try_login&&masterDevice != null&&masterDevice.sn==try_login_dev_sn){
					if(masterDevice.last_err == 3){
						AlertToast.showAlert(AirPlugListActivty.this,
								getString(R.string.v3_modify_pwd_failed));
					}
					is_try_login = false;
					try_login_dev_sn = 0;
				}
			}

			break;
		// Code 1261 opens the smart-socket edit screen for the handle and shows the unmatched
		// toast.
		case 1261:
			Intent intent = new Intent(AirPlugListActivty.this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", err_code);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_unmatch));
			break;
		case 901:
			showAllDevs();
			break;
		default:
			break;
		}
	}

	/**
	 * Shown once ever: the guided sign is saved before display. The highlight starts below the
	 * status bar (24 dp when its height reads 0) plus the banner and title, spans one row, and the
	 * guide area is 1.5 rows tall.
	 */
	private void showLeftSlideGuide(){
		if(airplug_adapter != null && !ConfigUtils.getGuidedSign("com.guide.list_slide")){
			ConfigUtils.setGuidedSign("com.guide.list_slide", true);
			featureGuideUtils = new NewFeatureGuideUtils(this);
			featureGuideUtils.setShown(true);
			
			int sysTempTop = ScreenUtil.getStatusBarHeight(getBaseContext());
			if (sysTempTop == 0) {
				sysTempTop = ScreenUtil.dp2px(getBaseContext(), 24.0f);
			}
			int height = (int) getItemHeight();
			int top = sysTempTop + getRealListPosition();
			list_air_plug.setSelection(list_air_plug.getTop());
			featureGuideUtils.setHightLightArea(top, top + height,AirPlugListActivty.this.width, (int)(height * 1.5f),R.drawable.img_guide_finger,getString(R.string.guide_list_slide));
			
			featureGuideUtils.display(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
		}
	}
	
	/**
	 * True in the wujia style until the slide guide has been recorded as shown, or while a guide
	 * is on screen; the automatic jump and the upgrade prompt both wait on it.
	 */
	private boolean isSlideGuideShown(){
		if((ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide")) 
				|| (featureGuideUtils != null && featureGuideUtils.isShown())){
			return true;
		}
		return false;
	}
	
	/**
	 * Jumps only when auto jump is supported, the device type is supported, this is the first
	 * jump, exactly one user is saved, the device is online and no upgrade prompt is showing.
	 */
	private void autoToControlBoard(UserInfo user){
		if(user == null || isJumpingToControlBoard || isSlideGuideShown()){
			return;
		}
		if (ConfigUtils.is_support_auto_jump && user.dev != null) {
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev == null) {
				return;
			}
			if(!ShareData.getDevTypeCallback().isSupportDev(dev.sub_type, dev.ext_type)){
				return;
			}
			
			showAllDevs();
			//如果是单用户还并且是第一次登录进去
			boolean is_auto = is_onlyone_first && sql_users != null
					&& sql_users.size() == 1 && dev != null && dev.is_online;
			if (is_auto&&(upgradeDialog == null || !upgradeDialog.isShowing())) {
				// Flags are set before the one-second delay so callbacks, taps and upgrade prompts
				// stay quiet until autoIntentTo runs.
				isJumpingToControlBoard = true;
				isCanshowUpgrade = false;
				AlertToast.showAlert(this.getBaseContext(),
						getString(R.string.v3_list_to_control_board));
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isVisible = false;
						autoIntentTo(dev);
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Opens the device's control page with its handle, then clears the jump flag and the
	 * first-time flag, so later logins no longer jump.
	 */
	final void autoIntentTo(DevInfo dev_longin) {
		Bundle bd = new Bundle();
		bd.putInt("handle", dev_longin.handle);
		ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type
				, dev_longin.ext_type, this, bd);
		isJumpingToControlBoard = false;
		is_onlyone_first = false;
	}

	/**
	 * Row tap: online devices open their control page, an offline master with last_err 3 gets a
	 * password prompt, otherwise the device description is shown; blocked while upgrading.
	 */
	final void goToDev(UserInfo user_info, DevInfo dev) {
		// A tap while a row is swiped open, or during an automatic jump, is ignored.
		if (list_air_plug.isSwiped() || isJumpingToControlBoard) {
			return;
		}
		// 正在升级中不允许进入控制界面
		if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1) {
			AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
		} else if (ShareData.getDevTypeCallback().getDevTypeClass(dev) == null) {
			AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
		} else if (dev.is_online) {
			Bundle bd = new Bundle();
			bd.putInt("handle", dev.handle);
			ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, bd);
		} else if (!dev.is_slave && dev.last_err == 3) {
			changePwd(dev);
		} else {
			AlertToast.showAlert(getBaseContext(),
					ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
		}
	}

	/**
	 * Edit action of a swiped row: the row's strip menu.
	 */
	final void editDev(DevInfo dev) {
		onClickEditImg(dev);
	}

	/**
	 * Phone-user choice of the exit prompt: opens the phone account login inside the app.
	 */
	private void gotoBuildinBrowser() {
		startActivity(new Intent(this, PhoneLoginActivity.class));
	}

	/**
	 * Asks for the permission to open the phone account pages; the login opens once granted.
	 */
	private void gotoRequestPermission() {
		requestPermissions(new String[] { Manifest.permission.WEB_PRIVACY_OPENURL }, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			gotoBuildinBrowser();
		}
	}

	/**
	 * Enables auto scroll with 800 and 40 and opens the swipe area at position 0 in mode 2.
	 */
	final void showItemExtraContent(){
		list_air_plug.setAutoScrollEnable(true,800,40);
		list_air_plug.showRight(0,0,2);
	}
	
	final void hideItemExtraContent(){
		list_air_plug.hideRight();
	}
	
	/**
	 * Only the wujia style loads banner images for the current language.
	 */
	private void initLocalListBanner(){
		if(ConfigUtils.isWujia()){
			bannerView.initBannerImg(language, "true");
		}
	}
	
	/**
	 * Flat position of the scan group header, counting the banner and each earlier group with its
	 * rows. Example: one saved group of 3 rows before the scan group gives 1 + (3 + 1) = 5;
	 * without the wujia style, or with no scan group before the end, the count covers what was
	 * passed.
	 */
	private int getFirstScanindex(){
		int count = 1;
		if(Config.getInstance(this).isWujia()){
			 for (int i = 0 ; i < childData.size(); i++) {
				if (groupData.get(i).equals(getString(R.string.slave_lan_scan))) {
					break;
				}
				count += (childData.get(i).size() + 1);
			}
			 }
		return count;
	}

	/**
	 * Handles upgrade notices on the creating thread: 1 shows the prompt now or defers it to
	 * onResume, -1 reports a failed update and refreshes.
	 */
	public class ShowUpgradeHandler extends Handler {

		public ShowUpgradeHandler() {
			super();
		}
		
		public ShowUpgradeHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.Activity
						.d("AirPlugListActivty----"+ActivityManagement.getInstance().currentActivity());
				// The prompt shows only when this activity is the current one and prompts are
				// allowed; otherwise onResume shows it later.
				if(ActivityManagement.getInstance().currentActivity() == AirPlugListActivty.this
						&& isCanshowUpgrade){
					showUpgradeAlertDialog();
				}else{
					onResumeIsShowUp = true;
				}
				break;
			case -1:
				AlertToast.showAlert(AirPlugListActivty.this, getString(R.string.htchp_firmware_update_fail));
				showAllDevs();
				break;
			default:
				break;
			}
		}
	}	
	
	
	/**
	 * Builds the upgrade prompt unless the slide guide is pending or showing.
	 */
	private void showUpgradeAlertDialog(){
		UserInfo u = null;
		// The initial true is replaced right away by isSlideGuideShown.
		boolean isShowAlert = true;isShowAlert = isSlideGuideShown();
		if (isShowAlert) {
			return;
		}
		int upgradeCount = 0;
		DevInfo mDev = null;
		UserInfo mUser = null;
		// Counts online devices with upgrade info that report an upgrade ready, remembering the
		// last one for the single-device text.
		for(int i = 0; i < sql_users.size(); i++){
			u = sql_users.get(i);
			DevInfo dev_conf = u.getMasterDeviceInfo();
			if (null != dev_conf
					&& dev_conf.upInfo != null
					&& dev_conf.is_online) {
				if(dev_conf.isUpgradeRead()){
					mDev = dev_conf;
					mUser = u;
					upgradeCount++;
				}
			}
		}	
		
		View view = LayoutInflater.from(AirPlugListActivty.this).inflate(R.layout.pop_tips_upgrade_alert, null,false);
		upgradeDialog = CustomSlidDialog.msgDefualtDialog(AirPlugListActivty.this);
		// Dialog height is five rows of 56 dp.
		upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0f) * 5);
		upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
		upgradeDialog.setContentView(view);
		TextView tipsView = (TextView)view.findViewById(R.id.tx_upgrade_alert_tips);
		// The "%@" placeholder takes the count, or for one device its list title or formatted sn.
		// Example: three ready devices put "3" into the multi-device text; with no ready device
		// the text is left as inflated.
		if(upgradeCount > 1){
			tipsView.setText(getString(R.string.upgrade_alert_tips_n).replace("%@",String.valueOf(upgradeCount)));
		}else if(upgradeCount == 1){
			WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(mDev);				
			SpannableStringBuilder devName = null;
			if(devClass != null){
				devName = devClass.getDevListItemTitle(getBaseContext(),mDev,mUser);
			}
			String tip = getString(R.string.upgrade_alert_tips_1).replace("%@",
					devName != null ? devName : MyUtils.formatSnShow(mDev.sn));
			tipsView.setText(tip);
		}
		view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(upgradeDialog != null)
				{
					upgradeDialog.dismiss();
					upgradeDialog = null;
				}
				// Start asks CLibService.updateHandler with message 0 to upgrade and shows a
				// waiting dialog.
				Message msg = CLibService.updateHandler.obtainMessage();
				msg.what = 0;
				CLibService.updateHandler.sendMessage(msg);
				UIHelper.showDialog(AirPlugListActivty.this,"",getString(R.string.v3_upgrate_iner_tips));
			}
		});
		
		view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(upgradeDialog != null)
				{
					upgradeDialog.dismiss();
					upgradeDialog = null;
				}
			}
		});		
		// Turns the alert setting off, so getChildView no longer starts the upgrade check.
		view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(upgradeDialog != null)
				{
					upgradeDialog.dismiss();
					upgradeDialog = null;
				}
				ConfigUtils.setUpdateAlert(false);
			}
		});		
		upgradeDialog.show();
	}

}
