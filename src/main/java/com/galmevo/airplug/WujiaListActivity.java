/*
 * Shows the device list page. It is an expandable list whose groups and rows come from a
 * device-type callback, with a banner header and a final group of devices found by LAN probing,
 * plus swipe actions, long-press and strip menus, and dialogs for renaming, passwords, deletion,
 * firmware upgrades and gateway reminders. getDataByDev fills the parallel lists groupData and
 * childData, ExpandAdapter reads them, and ChildViewHolder maps a row's group and child index back
 * to a DevInfo whose actions call back into the activity. CallbackHandler receives library events
 * and rebuilds the list through showAllDevs. Shared flags coordinate the automatic jump, password
 * checks and prompts across these paths: isJumpingToControlBoard, is_try_login with
 * try_login_dev_sn, and the static isGWReminded, is_onlyone_first and showUpgradeHandler.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.http.AppUpgradeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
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
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.DevCommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Registers itself with ActivityManagement as the main activity. Every back press goes through
 * gotoBackground, which either hides the app or exits it on a quick second press.
 */
@SuppressLint("NewApi")
public class WujiaListActivity extends BaseActivity
{
	/**
	 * Row height rule used by getItemHeight: the space below the header is split into this many
	 * rows, but a row is capped at LIST_ITEM_DP.
	 */
	private static int LIST_ITEM_SHOW_NUM = 5;
	private static int LIST_ITEM_DP = 72;
	/**
	 * Milliseconds initSubView waits before scrolling the list past the banner and title on Wujia
	 * builds.
	 */
	private static final int REFRESH_BANNER_DELAY = 2000;
	/**
	 * Static, so a "later" or "don't show" answer in showRFGWNewDevRemind silences the gateway
	 * reminder for the rest of the process. While it is still false, onCreate seeds it from the
	 * stored setting.
	 */
	static boolean isGWReminded = false;
	
	SwipeListView list_air_plug;
	private ImageView img_alert;
	BaseBannerView bannerView;
	ExpandAdapter airplug_adapter;	
	/**
	 * Flattened list position of the LAN-scan group as counted by getFirstScanindex. It is passed
	 * to the list through setUnScrollPos and checked before the add-device guide runs.
	 */
	private int firstScanItemIndex;
	/**
	 * Phone-user handle read from the "handle" intent extra, 0 when absent. It is passed on to the
	 * banner, the more menu, the add dialog and the scan pages.
	 */
	int handle;
	
	/**
	 * Users shown by the latest refresh. For local users it is replaced by the user manager's
	 * list; for phone users it is cleared and refilled by the callback. Its size decides the
	 * single-device automatic jump, and showUpgradeAlertDialog scans it for upgradeable devices.
	 */
	ArrayList<UserInfo> sql_users=new ArrayList<UserInfo>();

	/**
	 * groupData and childData are parallel: entry i of groupData is the title of group i and entry
	 * i of childData holds its rows. Both are cleared and rebuilt together in getDataByDev. The
	 * adapter, getListPos and getFirstScanindex index one by the other, so the two must keep the
	 * same length.
	 */
	List<String> groupData = new ArrayList<String>();
	private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();

	private List<Integer> addedItem = new ArrayList<Integer>();
	private boolean is_phone_menu = false;//手机用户设置菜单
	
	/**
	 * Set together by changePwd just before the new password is sent. CallbackHandler clears them
	 * on events 3, 6 and 11 for the matching device, and shows a failure toast when that device
	 * did not log in again.
	 */
	boolean is_try_login = false;//表示试图登录设备了
	long try_login_dev_sn = 0;//修改密码后正试图登录的设备
	/**
	 * True during the one-second wait before GotoControlBoard opens the control page. While set,
	 * CallbackHandler drops every event and no second jump is started.
	 */
	boolean isJumpingToControlBoard = false;//自动跳控制板
	DoorHistoryLocalUtil doorHistoryLocalUtil;
    /**
     * Two separate players: setListInfoPower uses eplugSoundUtls for WunengDev, LedeLightDev and
     * RFLightDev types and soundUtls for every other type.
     */
    private SoundUtls soundUtls = null;
    private SoundUtls eplugSoundUtls = null;

    /**
     * One-shot per activity instance: the first upgradeable row drawn in getChildView clears it
     * and posts the upgrade alert message, so later redraws do not post again.
     */
    private boolean isShowUpgradeAlert = true;
    
    /**
     * Set by ShowUpgradeHandler when the alert could not be shown because another page was in
     * front or a jump was pending. onResume then shows the alert and clears this flag.
     */
    private boolean onResumeIsShowUp = false;
    /**
     * Cleared by GotoControlBoard so the upgrade alert cannot cover a pending jump, and set back
     * to true on the next onResume.
     */
    private boolean isCanshowUpgrade = true;
    
    /**
     * Latest upgrade alert built by showUpgradeAlertDialog. isShowAlertDialog, GotoControlBoard
     * and showRFGWNewDevRemind check it so prompts do not stack.
     */
    CustomSlidDialog upgradeDialog = null;
    
	/**
	 * Cached newest-version result. Once it is non-null checkAppUpdata does nothing more, which is
	 * why a null library result is replaced by an empty object.
	 */
	private SoftNewestVersionInfo NewestVersionInfo;
	private CustomDialog mUpgrade;
	
	NewFeatureGuideUtils featureGuideUtils;
	GuideAddDevHelper guideAddDevHelper = null;
	GuideAddDevHelper guideDevInfoHelper = null;
	/**
	 * Last dialog shown by modName, changePwd or showRFGWNewDevRemind. isShowAlertDialog reads it
	 * to keep a second prompt from opening on top.
	 */
	private Dialog mCurrentDialog;
	/**
	 * Holds the first row's info button once setInfoImgClick stores it. A click on a bar or an
	 * info button resets it to null, so the next bound row can take it.
	 */
	ImageButton mInfoBtn = null;	//info按键
	/**
	 * Each player loads its own sound pool and starts with the current sound and vibration
	 * settings. onStart applies those settings again because they can change on other pages.
	 */
	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(this.getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		eplugSoundUtls = new SoundUtls();
		eplugSoundUtls.initEplugSoundPool(this);
		eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	/**
	 * The order of steps matters. getExtraData reads the handle before the layout is set.
	 * list_air_plug must already be bound when initBaseBannerView adds the banner header. The
	 * header is added before initListView sets the adapter, which older ListView versions require.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_equipment_list);
  		if (ConfigUtils.is_support_sliding_left_menu_list) {
			setMenuSlideMode(BaseTabActivity.SlideMode.LEFT_OPEN);
		}
  		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
			}
		}, 1000);
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);
		
		// Local users are loaded from saved storage before the list is built; phone users get
		// their devices from the callback in getDataByDev instead.
		if(!isPhoneUser)
			UserManager.sharedUserManager().initFormLocalSaveInfo(this);
		
		initBaseBannerView(list_air_plug, handle);
		
		initListView();
		addTitleAddBtn();

		// showTitle decides both whether the title bar is visible and whether the more menu is
		// built at all.
		if (showTitle())
		{
			setTitleVisibility(true);
			initMoreMenu();
		}
		else
		{
			setTitleVisibility(false);
		}
		this.initSound();
		showUpgradeHandler = new ShowUpgradeHandler();
		// Stays true once set in this process; otherwise it picks up the stored "don't show again"
		// choice.
		isGWReminded = isGWReminded?isGWReminded:ConfigUtils.getGwNewDevAlert();;
		new AppUpgradeHelper(this, false).CheckNewVersion();
		doorHistoryLocalUtil = new DoorHistoryLocalUtil(this);
		// Paired with unRegistLinkageReceiver in onDestroy, so the receiver lives exactly as long
		// as the page.
		registLinkageReceiver();
	}
	
	/**
	 * Each call makes a new guide helper of kind 0 and stops if the guide was already shown or is
	 * showing. The work is posted to the list so it runs after layout. It is skipped when the
	 * container height is still 0 or when onPause has dropped the helper in the meantime.
	 */
	final void showHtlGuide()
	{
		guideAddDevHelper = new GuideAddDevHelper(this, 0);
		if(guideAddDevHelper.getGuideShowStatu() || guideAddDevHelper.isShowing())
		{
			return;
		}
		guideAddDevHelper.setShowingStatu(true);
		list_air_plug.post(new Runnable() {
			@Override
			public void run() {
				if(SystemInfo.getInstance().containerHeight == 0 || guideAddDevHelper == null)
				{
					return;
				}
				new GuideAddDevRunnable(WujiaListActivity.this).run();
			}
		});
	}
	
	/**
	 * True only when grouping is off and linkage does not apply to this user. For example, with
	 * grouping off and linkage on, a phone user gets the title but a local user does not.
	 */
	private boolean showTitle()
	{
		return !ConfigUtils.is_support_group && !(ConfigUtils.is_support_linkage && !isPhoneUser);
	}
	/**
	 * Records this activity and its extras as ActivityManagement's main activity. The extras
	 * bundle is expected to be present, since the handle is read from it directly.
	 */
	private void getExtraData()
	{
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		ActivityManagement.ActivityData data = new ActivityManagement.ActivityData(this, bundle);
		ActivityManagement.getInstance().setMainActivity(data);
	}

	/**
	 * 初始化banner并加入列表头部
	 */
	private void initBaseBannerView(ListView containner, int handle)
	{
		// Without a custom image provider the banner uses one built-in image and is initialised
		// below with the current language; with a provider it takes the provider's images and web
		// links. The banner becomes a list header only when banners are supported, which is why
		// getListPos counts one extra position in that case.
		if(ConfigUtils.bannerImgCustomInterface == null)
		{
			bannerView = new BaseBannerView(this, R.drawable.banner_air_con_a, handle);
		}
		else
		{
			bannerView = new BaseBannerView(this, ConfigUtils.bannerImgCustomInterface.getImgResIds(getApplicationContext()),
				ConfigUtils.bannerImgCustomInterface.getWebUrls(getApplicationContext()), handle);
		}
		if (Config.getInstance(this).is_support_banner)
		{
			containner.addHeaderView(bannerView);
			if(ConfigUtils.bannerImgCustomInterface == null)
			{
				bannerView.initBannerImg(language);
			}
		}
	}
	
	/**
	 * Binds the list and alert views and forces the list to fill its parent. Two seconds later, on
	 * Wujia builds, the list scrolls down by getRealListPosition pixels, the banner height plus
	 * the title height.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		
		list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		img_alert = (ImageView) findViewById(R.id.ImageView_page_equipment_list_alert);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)list_air_plug.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		list_air_plug.setLayoutParams(layoutParams);
		
		Layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout()
			{
				Layout_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		Layout_content.post(new Runnable(){
			@Override
			public void run()
			{
			}
		});
		Layout_content.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				if(ConfigUtils.isWujia())
				{
					list_air_plug.smoothScrollBy(getRealListPosition(),0);
				}
			}
		},REFRESH_BANNER_DELAY);
	}
	/**
	 * Clears the banner's remembered serial number and re-applies the sound settings to both
	 * players, since they may have changed while the page was hidden.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		bannerView.clearLastSn();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	/**
	 * Steps in order: allow the upgrade alert again, show any alert deferred while the page was
	 * hidden, hide the more menu when no title is used, and rebuild the list. After 500 ms it
	 * tries the add-device guide, provided the list, banner and adapter exist.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		bannerView.onResume();
	    if(!isCanshowUpgrade) isCanshowUpgrade = true;
	    if(onResumeIsShowUp)
	    {
	    	showUpgradeAlertDialog();
	    	onResumeIsShowUp = false;
	    }
		if (!showTitle())
		{
			setMoreMenu(false,null,null);
		}
		showAllDevs();
		if (ConfigUtils.is_support_add_guide)
		{
			list_air_plug.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (firstScanItemIndex != 0 && list_air_plug != null && bannerView != null && airplug_adapter != null)
					{
						showHtlGuide();
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Dismisses and drops both guide helpers. The runnables posted by showHtlGuide and
	 * showClickInfoGuide check these fields for null and then do nothing.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		bannerView.onPause();
		if(guideAddDevHelper != null)
		{
			guideAddDevHelper.dismiss();
			guideAddDevHelper = null;
		}
		if(guideDevInfoHelper!= null)
		{
			guideDevInfoHelper.dismiss();
			guideDevInfoHelper = null;
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * The thread started in getChildView checks this static field for null before sending, so
	 * after this it no longer reaches the destroyed page.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unRegistLinkageReceiver();
		showUpgradeHandler=null;
	}
	
	/**
	 * Back never finishes the page directly; gotoBackground decides between hiding and exiting.
	 */
	@Override
	public void onBackPressed() {

		gotoBackground();	
	}
	
	/**
	 * 显示所有设备
	 */
	final void showAllDevs()
	{
		// Rebuilds the data lists first. Every caller, including CallbackHandler and DelLoacalDev,
		// relies on this call to show the current devices.
		getDataByDev();		
		// isEmptyList is only updated inside getGroupCount, so this call refreshes the flag before
		// it is read below.
		airplug_adapter.getGroupCount();		
		if (!airplug_adapter.isEmptyList)
		{
			// Expands every group so all rows are visible; the group click listener can still
			// collapse them afterwards.
			for(int i=0,count=airplug_adapter.getGroupCount();i<count;i++)
			{
				list_air_plug.expandGroup(i);
			}
		}
		// The scan position must be computed after the lists are rebuilt, because it counts their
		// rows; the result is then passed to setUnScrollPos.
		firstScanItemIndex = getFirstScanindex();
		list_air_plug.setUnScrollPos(firstScanItemIndex);
		// The adapter is notified after the groups are expanded so it redraws with the new lists.
		// The banner is then refreshed with the first device's serial number.
		airplug_adapter.notifyDataSetChanged();
		initLocalListBanner();
	}

	/**
	 * When linkage is supported, replaces the contents of the given list with virtual users built
	 * from the current community's devices. A null device list leaves the list empty; without
	 * linkage the list is untouched.
	 */
	private void filtLinkageDev(ArrayList<UserInfo> userInfoList)
	{
		if(ConfigUtils.is_support_linkage)
		{
			userInfoList.clear();
			ArrayList<DevInfo> devInfoList = LinkageManager.getInstance().getCurCommunityDevs();
			if(devInfoList != null)
			{
				for(DevInfo devInfo : devInfoList)
				{
					userInfoList.add(devInfo.buildVirtualUserInfo());
				}
			}
		}
	}

	private void getDataByDev()
	{
		// All three lists are cleared first, so the callback and getScanDevs append to empty
		// lists.
		groupData.clear();
		childData.clear();
		addedItem.clear();

		// For phone users, sql_users is cleared and filled by the callback along with the groups.
		// For local users it becomes the user manager's full list, and the callback only builds
		// groups and rows from it.
		if(isPhoneUser)
		{
			sql_users.clear();
			ShareData.getDevTypeCallback().addPhoneDev(this,handle,sql_users, groupData, childData);
		}		
		else
		{
			sql_users = UserManager.sharedUserManager().getAllUserInfo();
			ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
		}

		// Automatic jump conditions: exactly one user, no jump already pending, the slide guide
		// neither pending nor showing, and auto jump enabled. When they hold, a supported online
		// master device is opened directly.
		if(sql_users != null && sql_users.size() == 1 && !isJumpingToControlBoard && !isSlideGuideShown() && ConfigUtils.is_support_auto_jump){

			UserInfo userInfo = sql_users.get(0);
			if(userInfo.dev != null && userInfo.getMasterDeviceInfo() != null){
				
				DevInfo dev = userInfo.getMasterDeviceInfo();
				if(ShareData.getDevTypeCallback().isSupportDev(dev.sub_type, dev.ext_type) && dev.is_online){
					GotoControlBoard(dev);
					// Static and cleared after the first attempt, so later refreshes in this
					// process do not jump again; GotoControlBoard checks the same flag.
					is_onlyone_first = false;
				}				
			}		
		}

		// The scan group is appended after the callback's groups, so whenever it is present it is
		// the last group.
		getScanDevs();			
		// Publishes the same list objects application-wide, so the clears and refills done here
		// are seen through those references.
		CLibApplication.groupData = groupData;
		CLibApplication.childData = childData;
	}
	
	/**
	 * Only probed devices running in master or independent mode are offered.
	 */
	private boolean isLanDevValid(LanDevInfo lanDevInfo) {
		return (lanDevInfo.dev_run_mode == DevInfo.DR_MODE_MASTER
				|| lanDevInfo.dev_run_mode == DevInfo.DR_MODE_INDPD);
	}
	
	/**
	 * Decides whether a probed device is already known and must be hidden. In the family view it
	 * matches the device serial against each user's username read as a number (0 when the username
	 * is not numeric) or against the master device's serial. In the community view it asks
	 * LinkageManager for the serial.
	 */
	private boolean findLanDev(LanDevInfo lanDevInfo, boolean isCurCommunitySupport) {
		boolean found = false;
		if (!isCurCommunitySupport) {
			// 家庭界面遍历列表
			for (int j = 0; j < sql_users.size(); j++) {
				UserInfo user = sql_users.get(j);
	
				long devsn = 0;
				try {
					devsn = Long.valueOf(user.username);
				} catch (NumberFormatException e) {
				}
				if (lanDevInfo.dev_sn == devsn
						|| (null != user.getMasterDeviceInfo() && lanDevInfo.dev_sn == user
								.getMasterDeviceInfo().sn)) {
					found = true;
					break;
				}
			}
		} else {
			// 小区界面拿到该UDP设备的SN，根据小区里是否已经有该设备来决定是否显示
			found = (LinkageManager.getInstance().findDevBySn(lanDevInfo.dev_sn) != null);
		}
		
		return found;
	}
	private void getScanDevs()
	{
		LanDevInfo[] scanDev = null;
		ArrayList<UserInfo> user_save = new ArrayList<UserInfo>();
		int length = 0;
		// The probe list can be null, which is treated as an empty list.
		scanDev = CLib.ClGetProbeList();
		if (null != scanDev)
		{
			length = scanDev.length;
		}
		for (int i = 0; i < length; ++i)
		{
			LanDevInfo scan_temp = scanDev[i];
			// Probed devices already shared into a community and present in the family platform
			// are skipped first, then devices already listed.
			if (scan_temp.isLnkgAndJoinedCommunity())
			{	// 只有小区共享并且家庭平台里已经有了，就忽略此设备
				continue;
			}
			if (findLanDev(scan_temp, ConfigUtils.is_support_linkage)) {
				continue;
			}
			// A device is kept only when its run mode is valid and the app supports its device
			// type and extension type.
			if (isLanDevValid(scan_temp) 
					&& Config.getInstance(this).isAppSupportDevice(scan_temp.dev_type, scan_temp.ext_type)) {
				// Each kept device is wrapped in a user holding a single DevInfo marked isLanDev.
				// A tap on such a row goes to addScanDev instead of the control page.
				UserInfo user = new UserInfo();
				DevInfo scan_dev = new DevInfo();
				scan_dev.sn = scan_temp.dev_sn;
				scan_dev.sub_type = scan_temp.dev_type;
				scan_dev.ext_type = scan_temp.ext_type;
				scan_dev.la_info = scan_temp.la_info;
				scan_dev.isLanDev = true;		//是否局域网设备
				user.dev = new DevInfo[1];
				user.dev[0] = scan_dev;
				user.local_devsn = scan_temp.dev_sn;
				user.local_devtype = scan_temp.dev_type;
				user.local_devExtType = scan_temp.ext_type;

				user_save.add(user);
			}
		}

		if (user_save.size() > 0)
		{
			// 按类别 1、2、3 依次排列
			ArrayList<UserInfo> scan_slave_dev = new ArrayList<UserInfo>();
			// Three passes order the rows by category: CATEGORY_WUKONG, then CATEGORY_WUNENG, then
			// CATEGORY_OTHER, keeping the probe order within each. For example, probes [other A,
			// wukong B, wuneng C] become [B, C, A]. A row whose category is none of the three is
			// left out of the group.
			for (UserInfo temp : user_save)
			{
				WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(temp.dev[0]);
				if (dev_type_class.getCategory() == WuDev.CATEGORY_WUKONG)
				{
					scan_slave_dev.add(temp);
				}
			}
			
			for (UserInfo temp : user_save)
			{
				WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(temp.dev[0]);
				if (dev_type_class.getCategory() == WuDev.CATEGORY_WUNENG)
				{
					scan_slave_dev.add(temp);
				}
			}
			
			for (UserInfo temp : user_save)
			{
				WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(temp.dev[0]);
				if (dev_type_class.getCategory() == WuDev.CATEGORY_OTHER)
				{
					scan_slave_dev.add(temp);
				}
			}
			// getChildView and getFirstScanindex recognise the scan group only by this exact title
			// string, so a callback group with the same title would be treated as scan rows.
			groupData.add(getString(R.string.slave_lan_scan));
			childData.add(scan_slave_dev);
		}
	}
	final void addDevStripDialog()
	{
		// A second tap in quick succession is ignored, so the add dialog does not open twice.
		boolean inFastClick = MyUtils.isFastDoubleClick();
		if(inFastClick)
		{
			return;
		}
		UIHelper.showAddDevDialog(this,handle);
	}
	/**
	 * 单独配置list_air_plug的listview
	 */
	private void initListView()
	{
		// A divider drawable is set but its height is 0, so no line is drawn between groups.
		img_alert.setVisibility(View.GONE);
		list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));// 设置分组数之间的分割线
		list_air_plug.setDividerHeight(0);
		airplug_adapter = new ExpandAdapter(this);
		list_air_plug.setAdapter(airplug_adapter);// 注册适配器
		// Swipe events go to SwipeNotifyListener, which is given this activity.
		list_air_plug.setOnSwipeListner(new SwipeNotifyListener(this));

		list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{

			@Override
			public boolean onGroupClick(ExpandableListView pListView,
					View v, int groupPosition, long id)
			{
				if(pListView.isGroupExpanded(groupPosition))
				{
					pListView.collapseGroup(groupPosition);
				}
				else
				{
					pListView.expandGroup(groupPosition);
				}
				// Returning true consumes the click, so the list's default handling is skipped and
				// the toggle above is the only effect.
				return true;
			}
		});
	}
	private void initMoreMenu()
	{
		// Menu entries appear in the order they are added: the phone password or phone item, FAQ,
		// items from ConfigUtils.setListMoreMenu, about, one vendor-only entry, then phone switch
		// or quit. The phone item is added for local users only when the language is "zh".
		MoreMenu menu = new MoreMenu();
		menu.setActivity(this, handle);
		if(isPhoneUser)
		{
			menu.add(MoreMenu.ItemId.PHONE_PWD);
		}
		else if (ConfigUtils.is_support_phone&&"zh".equals(language))
			menu.add(MoreMenu.ItemId.PHONE);
		if (ConfigUtils.isWujia()||ConfigUtils.supportFAQ)
			menu.add(MoreMenu.ItemId.FAQ);
			
		ConfigUtils.setListMoreMenu(menu);
		menu.add(MoreMenu.ItemId.ABOUT);

		// For one vendor id only, this adds an entry that opens AlertDirectDialog.
		if("youtai".equals(ConfigUtils.airplug_vendorid))
		{
			menu.add(R.drawable.more_menu_faq,  this.getString(R.string.ytlock_more_menu_direct), new MoreMenu.OnClickItem()
			{
				@Override
				public void onClick(String item)
				{
					new AlertDirectDialog(WujiaListActivity.this).show();
				}
			});
		}

		if(isPhoneUser)
		{
			menu.add(MoreMenu.ItemId.PHONE_SWITCH);
		}
		else
			menu.add(MoreMenu.ItemId.QUIT);
		menu.addToActivity(true);
		if (!showTitle())
		{
			setMoreMenu(false,null,null);
		}
	}
	
	private void addTitleAddBtn()
	{
		// The title's add button opens the same add-device dialog as the empty-list placeholder.
		addTitleButton(R.drawable.list_add_btn, new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				addDevStripDialog();
			}
		});
	}
	
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Any key first closes the slide feature guide if one is open.
		if(featureGuideUtils != null){
			featureGuideUtils.dissmiss();
			featureGuideUtils = null;
		}
		
		boolean back = false;
		// Only the first back event is handled here; repeats go to the base class. It sends the
		// page to the background and reports the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			is_phone_menu = false;
			gotoBackground();
			back = true;
		}
		else
			back = super.onKeyDown(keyCode, event);
		return back;
	 }
	
	@Override
	protected void gotoBackground()
	{
		// A showing loading dialog takes the back press: it is dismissed after setHandler, and
		// nothing else happens.
		if (LoadingDialog.getInstance(this).isShowing()){
			setHandler();
			LoadingDialog.getInstance(this).dismiss();
			
			return;
		}
		// With background support, the user list is saved and the home screen is launched, so this
		// page stays alive. Otherwise a second press within 2000 ms exits, and a first press only
		// shows a hint.
		if (ConfigUtils.is_support_background)
		{
			if(!isPhoneUser)
				UserManager.sharedUserManager().saveAllUserInfo(this);
			Intent home = new Intent(Intent.ACTION_MAIN);
	        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        home.addCategory(Intent.CATEGORY_HOME);
	        startActivity(home);
		}
		else
        {
            if(AppTimerManager.clickInTime(2000L))
            {
                exitApp();
            }
            else
            {
                AlertToast.showAlert(this, getString(R.string.common_click_exit));
            }
        }
	}
	@Override
	protected void exitApp()
	{
		// Local users are saved before ActivityManagement closes the app, so changes made in this
		// session are written first.
		if(!isPhoneUser)
			UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this,isPhoneUser);
	}
	
	public float getItemHeight()
	{
		// Example: a height of 1280 px and a getListPostion of 200 px give (1280 - 200) / 5 = 216
		// px. At density 2 that is 108 dp, above 72, so 144 px is returned. At density 3 it is 72
		// dp, not above the cap, so 216 px is returned.
		float flaotItem = (float) (height - getListPostion()) / LIST_ITEM_SHOW_NUM;//单位像素
		if (ScreenUtil.px2dp(this, flaotItem) > LIST_ITEM_DP)
		{
			return ScreenUtil.dp2px(this, LIST_ITEM_DP);
		}
		else 
		return flaotItem;
	}
	
	/**
	 * 获取列表项的位置
	 * @return
	 */
	public int getListPostion()
	{
		// Built from fixed dimensions only, unlike getRealListPosition, which uses the banner's
		// measured height.
		return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
	}

	public int getRealListPosition()
	{
		// Measured banner height plus title size, used for the delayed initial scroll and for the
		// slide guide highlight. It therefore depends on the banner having been laid out.
		return bannerView.getBannerViewHeight()+ getResources().getDimensionPixelSize(R.dimen.custom_title_size);
	}
	/**
	 * 切换电源
	 * @param dev
	 */
	final void setListInfoPower(DevInfo dev)
	{
		// getPowerStat gives the current state, and setPower receives stat != 0: stat 0 sends
		// false, 1 or 2 send true. The sound feedback follows the same value, except that stat 2
		// always plays soundUtls with true. For example, stat 1 on a WunengDev sends true and
		// plays eplugSoundUtls with true.
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null != dev_type_class)
		{
			int stat = dev_type_class.getPowerStat(dev);
			dev_type_class.setPower(dev,(stat!=0));
			if (stat != 2)
			{
				if (dev_type_class instanceof WunengDev || dev_type_class instanceof LedeLightDev|| dev_type_class instanceof RFLightDev)
				{
					dev_type_class.setPowerEffect(eplugSoundUtls, (stat != 0));
				}
				else
				{
					dev_type_class.setPowerEffect(soundUtls, (stat != 0));
				}
			}
			else
			{
				dev_type_class.setPowerEffect(soundUtls, true);
			}
		}
	}
	
	protected void setListInfoProtect(DevInfo dev, boolean is_protect)
	{
		// Sends one batch request for the gateway handle; a return of 0 shows success and any
		// other value shows failure.
		int ret = CLib.ClRfSetDefenseBatch(dev.handle,is_protect);
		if (ret == 0)
		{
			AlertToast.showShortAlert(getApplicationContext(), this.getString(R.string.common_success));
		}
		else
		{
			AlertToast.showShortAlert(getApplicationContext(), this.getString(R.string.common_fail));
		}
	}
	
	/**
	 * 切换挂失状态
	 * @param dev
	 */
	final void setListReportLoss(DevInfo dev)
	{
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null != dev_type_class)
		{
			// Toggles the flag: a loss flag of 0 sends true, any other value sends false.
			int stat = dev_type_class.getLossFlag(dev);
			dev_type_class.setLossFlag(dev,(stat==0));
		}
	}
	
	// 加扫描到的设备
	final void addScanDev(DevInfo dev)
	{
		// Fills in LAN info from the serial when the row lacks it, then refuses devices already in
		// another community. Otherwise it opens PhoneAddDeviceActivity with the device handle and
		// the formatted serial.
		if(null == dev.la_info)
		{
			dev.la_info = DevUtils.getLanDevInfo(dev.sn);
		}
		if(dev.isJoinedOtherCommunity())
		{
			AlertToast.showAlert(this, getString(R.string.linage_dev_in_other_community));
			return;
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", dev.handle);
		bundle.putString("scansn", MyUtils.FormatSn(dev.sn));
		intent.setClass(this, PhoneAddDeviceActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	// 编辑名称图片点击
	final void onClickEditImg(final DevInfo dev)
	{
		// Builds the strip menu items for one device. Each branch builds a colour array with one
		// entry per item, with the unbind or delete entry last in red. The label item reads "edit"
		// when the current community already has labels and "add" otherwise.
		StripDialog strip = new StripDialog(this);
		strip.setStripTitle(MyUtils.formatSnShow(dev.sn));

		String strLable = "";
		if (LabelHelper.getInstance().existLabelInCurCommunitity()) {
			strLable = getString(R.string.label_edit);
		} else {
			strLable = getString(R.string.label_add);
		}
		
		// sub_type 30 rows split into slaves and masters. An offline slave gets only a toast and
		// no menu.
		if(dev.sub_type == 30)
		{
			if(dev.is_slave)
			{
				if(!dev.is_online)
				{
					 AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
					 return;
				}
				// A slave defaults to bind only. obj_status 2 or 3 gives rename, label and unbind;
				// obj_status 1 gives rename and label.
				String[] action = new String[]{getString(R.string.sys_dev_action_bind)};
				int[] iscolor = new int[]{getResources().getColor(R.color.strip_text)};
				if(dev.obj_status == 2 || dev.obj_status == 3)
				{
					action = new String[]{getString(R.string.v3_list_long_rename2),strLable,getString(R.string.sys_dev_action_unbind)};
					iscolor = new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)};
				}
				else if(dev.obj_status == 1)
				{
					action = new String[]{getString(R.string.v3_list_long_rename2),strLable};
					iscolor = new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text)};
				}
				strip.setItems(action, iscolor);
			}
			else
			{
				// Online masters get rename, label, change password when isSupportChangePwd allows
				// it, and delete. Offline masters get label and delete.
				if(dev.is_online)
				{
					String[] action ;
					int[] iscolor ;

					if(dev.isSupportChangePwd())
					{
						action = new String[]{getString(R.string.v3_list_long_rename2),strLable,getString(R.string.v3_list_long_changpwd),getString(R.string.v3_list_long_del_dev)};
						iscolor = new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)};
					}
					else
					{
						action = new String[]{getString(R.string.v3_list_long_rename2),strLable,getString(R.string.v3_list_long_del_dev)};
						iscolor = new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)};
					}
					strip.setItems(action, iscolor);
				}
				else
				{
					strip.setItems(new String[]{strLable,getString(R.string.v3_list_long_del_dev)}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)});
				}
			}
		}
		else if(dev.sub_type == 152 && dev.ext_type == 3)
		{
			// For sub_type 152 with ext_type 3, only rename and label are offered.
			strip.setItems(new String[]{getString(R.string.v3_list_long_rename2),strLable}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text)});
		}
		else if(dev.is_login && dev.is_online)
		{			
			// Logged-in, online cameras also get reboot. They get watch video when their first
			// online slave has recordings. The change-password entry depends on
			// isSupportChangePwd.
			WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(null != dev_type_class && dev_type_class instanceof CameraDev)
			{					
				Slave s = dev.getFirstOnlineSlave();
				if(dev.isSupportChangePwd())
				{
					if (null != s && s.has_video_record)
					{
						strip.setItems(new String[] { getString(R.string.v3_list_long_rename2), strLable, getString(R.string.v3_list_long_changpwd),
								getString(R.string.dev_reroot), getString(R.string.watch_video), getString(R.string.v3_list_long_del_dev) }, new int[] { getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.red) });
					}
					else
					{
						strip.setItems(new String[] { getString(R.string.v3_list_long_rename2), strLable, getString(R.string.v3_list_long_changpwd), getString(R.string.dev_reroot),
								getString(R.string.v3_list_long_del_dev) }, new int[] { getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),
								getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red) });
					}
				}
				else
				{
					if (null != s && s.has_video_record)
					{
						strip.setItems(new String[] { getString(R.string.v3_list_long_rename2), strLable, getString(R.string.dev_reroot), getString(R.string.watch_video),
								getString(R.string.v3_list_long_del_dev) },
								new int[] { getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),
										getResources().getColor(R.color.strip_text), getResources().getColor(R.color.red) });
					}
					else
					{
						strip.setItems(new String[] { getString(R.string.v3_list_long_rename2), strLable, getString(R.string.dev_reroot), getString(R.string.v3_list_long_del_dev) },
								new int[] { getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text), getResources().getColor(R.color.strip_text),
										getResources().getColor(R.color.red) });
					}
				}
			}
			else if(null != dev_type_class && dev_type_class instanceof WuKongRcPanelDev)
			{
				// The remote panel gets rename and two matching entries but no label or delete.
				// When its nickname is set, the nickname replaces the serial as the title.
				strip.setItems(new String[]{getString(R.string.v3_list_long_rename2),getString(R.string.airplug_rc_match_stb),getString(R.string.airplug_rc_match_tv)}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text)});
				if(!TextUtils.isEmpty(dev.nickname))
					strip.setStripTitle(dev.nickname);
			}
			else
			{
				if(dev.isSupportChangePwd())
				{
					strip.setItems(new String[]{getString(R.string.v3_list_long_rename2),strLable,getString(R.string.v3_list_long_changpwd),getString(R.string.v3_list_long_del_dev)}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)});
				}
				else
				{
					strip.setItems(new String[]{getString(R.string.v3_list_long_rename2),strLable,getString(R.string.v3_list_long_del_dev)}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)});
				}
			}		
		}
		else 
			strip.setItems(new String[]{strLable,getString(R.string.v3_list_long_del_dev)}, new int[]{getResources().getColor(R.color.strip_text),getResources().getColor(R.color.red)});
		// StripItemClickListener receives the device, whichever item is chosen.
		strip.setOnClickListener(new StripItemClickListener(this, dev));
		
		strip.show();
	}
	
	final void editLabel(DevInfo dev)
	{
		Intent intent = new Intent(this, LabelListActivity.class);
		intent.putExtra("sn", dev.sn);
		startActivity(intent);
	}
	
	//长按一个设备
	final void onLongClickAPlug(final DevInfo dev)
	{
		// The title is the nickname for sub_type 152 devices, falling back to the type's scan
		// description when the nickname is empty. Every other device gets its formatted serial.
		CustomSlidDialog cusdlg = new CustomSlidDialog(this);
		if(dev.sub_type == 152)
		{
			if(!"".equals(dev.nickname))
			{
				cusdlg.setTitle(""+dev.nickname);
			}
			else
			{
				WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if(null != dev_type_class)
				{
					cusdlg.setTitle(getString(dev_type_class.getScanDevDescRid()));
				}
			}
			
		}
		else
		{
			cusdlg.setTitle(MyUtils.formatSnShow(dev.sn));
		}
		int text_color_grayer = getResources().getColor(R.color.dialog_text_grayer);
		cusdlg.setTitleTextColor(text_color_grayer);
		cusdlg.setLineColor(text_color_grayer);
		cusdlg.setCanceledOnTouchOutside(true);
		cusdlg.setImageFilterColor(text_color_grayer);
		cusdlg.setDialogBackgound(getResources().getDrawable(R.color.white));
		cusdlg.setItemTextColor(text_color_grayer);
		cusdlg.setCancelable(true);
		// The dialog is shown only when both helpers return arrays of equal length. getAplugItrem
		// and getAplugItemIcon must therefore add entries in the same order under the same
		// conditions; on a null or a mismatch nothing is shown.
		if (getAplugItrem(dev) != null && 
				getAplugItemIcon(dev) != null && 
				getAplugItrem(dev).length == getAplugItemIcon(dev).length)
		{
			// Both helpers are called again here, and each rebuilds its array from the current
			// device state.
			cusdlg.setIconItems(getAplugItrem(dev), getAplugItemIcon(dev), new SlidItemClickListener(this, dev));
			cusdlg.show();
		}
	}
	
	// 解绑一个从设备
	final void clickUnbind(DevInfo dev)
	{
		// Clean-up order: tell the service, drop the door history and last time, remove the ring
		// item, delete the communication history, then remove the device from its gateway.
		sendDelRFNotifi(dev.sn);
		doorHistoryLocalUtil.delLastTimeToJSON(dev.sn);
		doorHistoryLocalUtil.delHistoryToJSON(dev.sn);
		CommRingHelper.getHelper(this).removeRingItem(dev.sn);
		try
		{
			// If this throws InvalidObjectException, the local history stored under the serial is
			// deleted instead.
			new CommHistoryQueryHelper(this, dev.handle, isPhoneUser).deleteHistory();
		}
		catch (InvalidObjectException e)
		{
			e.printStackTrace();
			new CommLocHisHelper<>(this, dev.sn, RfCommHistoryItem.class).deleteHistory();
		}
		// Removal goes through the master's handle, with this slave's handle and serial.
		RFDevGwInfo.RFGWDevDel(dev.main_handle, new int[]{dev.handle}, dev.sn);
	}
	
	protected void sendDelRFNotifi(long sn)
	{
		// Does nothing when the service's handler is not set; otherwise it sends message 123
		// carrying the serial.
		if(CLibService.UnBindDevHandler != null)
		{
			Message msg = CLibService.UnBindDevHandler.obtainMessage();
			msg.what = 123;
			Bundle msgData = new Bundle();
			msgData.putLong("sn", sn);
			msg.setData(msgData);
			CLibService.UnBindDevHandler.sendMessage(msg);
		}
	}
	
	// 长按菜单文字
	private String[] getAplugItrem(DevInfo dev)
	{
		// Builds the long-press item texts. For online devices with a type class, slide-action
		// entries come first, in bit order from 16 down to 0, and only bits 3, 4 and 5 produce
		// text. Entries by device kind follow. Returns null when nothing was added.
		ArrayList<String> items = new ArrayList<String>();
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null != dev_type_class && dev != null && dev.is_online)
		{
			BitSet bitSet = dev_type_class.getSlideActions(dev);
			int[] usefulAction = new int[bitSet.cardinality()];
			int tmp_index = 0;
			// Highest bit first: bits {3, 5} yield [5, 3], so the power entry comes before
			// protect.
			for (int i = 16; i >= 0; i--)
			{
				if (bitSet.get(i))
				{
					usefulAction[tmp_index++] = i;
				}
			}
			for (int action : usefulAction)
			{
				switch (action)
				{
					case 3:
						items.add(getString(R.string.magnet_left_slid_protect));
						break;
					case 4:
						items.add(getString(R.string.magnet_left_slid_unprotect));
						break;
					case 5:
					{
						// The power text follows getPowerStat: 0 gives the "off" label, 1 the "on"
						// label, and any other value the plain power label.
						int dev_power_status = dev_type_class.getPowerStat(dev);
						if(dev_power_status == 0)
						{
							items.add(getString(R.string.list_info_quick_power_off));
						}
						else if(dev_power_status == 1)
						{
							items.add(getString(R.string.list_info_quick_power_on));
						}
						else
						{
							items.add(getString(R.string.list_info_quick_power));
						}
					}
					break;
					default:
						break;
				}
			}
		}
		if(dev.sub_type == 30)
		{
			// An offline slave gets no entries here, so unless slide actions were added the method
			// returns null.
			if(dev.is_slave)
			{
				if(dev.is_online)
				{
					// The loss entry appears only for bound (obj_status 2) online slaves whose
					// type supports it. A flag of 0 shows the "unloss" text, any other value the
					// "loss" text.
					if(dev.obj_status == 2 && dev_type_class != null && dev_type_class.isSupportReportLoss())
					{
						if(dev_type_class.getLossFlag(dev) == 0)
						{
							items.add(getString(R.string.common_report_unloss));
						}
						else
						{
							items.add(getString(R.string.common_report_loss));
						}
					}
					if(dev.obj_status == 2 || dev.obj_status == 3)
					{
						items.add(getString(R.string.v3_list_long_rename2));
						items.add(getString(R.string.sys_dev_action_unbind));
					}
					else if(dev.obj_status == 1)
					{
						items.add(getString(R.string.v3_list_long_rename2));
					}
					else
					{
						items.add(getString(R.string.sys_dev_action_bind));
					}
				}
			}
			else
			{
				if(dev.is_online)
				{
					items.add(getString(R.string.v3_list_long_rename2));
					if(dev.isSupportChangePwd())
					{
						items.add(getString(R.string.v3_list_long_changpwd));
					}
					// Upgrade is offered only when the upgrade info reports status 0.
					if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
					{
						items.add(getString(R.string.v3_dev_upgrate_desc));
					}
				}
				// Masters always get delete, even when offline; rename, password and upgrade are
				// added only when online.
				items.add(getString(R.string.v3_list_long_del_dev));
			}
		}
		else if(dev.sub_type == 152 && dev.ext_type == 3)
		{
			items.add(getString(R.string.v3_list_long_rename2));
		}
		else if(dev.is_login && dev.is_online)
		{
			if(null != dev_type_class && dev_type_class instanceof CameraDev)
			{
				items.add(getString(R.string.v3_list_long_rename2));
				items.add(getString(R.string.v3_list_long_changpwd));
				if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
				{
					items.add(getString(R.string.v3_dev_upgrate_desc));
				}
				Slave s = dev.getFirstOnlineSlave();
				if(null != s && s.has_video_record)
				{
					items.add(getString(R.string.watch_video));
				}
				items.add(getString(R.string.dev_reroot));
				items.add(getString(R.string.v3_list_long_del_dev));
			}
			else if(null != dev_type_class && dev_type_class instanceof WuKongRcPanelDev)
			{
				items.add(getString(R.string.v3_list_long_rename2));
				items.add(getString(R.string.airplug_rc_match_stb));
				items.add(getString(R.string.airplug_rc_match_tv));
			}
			else
			{
				items.add(getString(R.string.v3_list_long_rename2));
				if(dev.isSupportChangePwd())
				{
					items.add(getString(R.string.v3_list_long_changpwd));
				}
				if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
				{
					items.add(getString(R.string.v3_dev_upgrate_desc));
				}
				items.add(getString(R.string.v3_list_long_del_dev));
			}
		}
		else if(null != dev_type_class && !(dev_type_class instanceof CameraDev))
		{
			// Devices that are not logged in or are offline get delete only, except cameras, which
			// get nothing.
			items.add(getString(R.string.v3_list_long_del_dev));
		}
		if(items.size() == 0)
		{
			return null;
		}
		// Copied into an array in list order, which is the order the dialog shows.
		String[] result = new String[items.size()];
		for(int i = 0; i < items.size(); i++)
		{
			result[i] = items.get(i);
		}
		return result;
	}
	
	// 长按菜单图标
	private int[] getAplugItemIcon(DevInfo dev)
	{
		// Mirrors getAplugItrem branch for branch, so index i of both arrays describes the same
		// entry. Unlike the texts, the loss and power icons do not change with the device state.
		ArrayList<Integer> icons = new ArrayList<Integer>();
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null != dev_type_class && dev != null && dev.is_online)
		{
			BitSet bitSet = dev_type_class.getSlideActions(dev);
			int[] usefulAction = new int[bitSet.cardinality()];
			int tmp_index = 0;
			for (int i = 16; i >= 0; i--)
			{
				if (bitSet.get(i))
				{
					usefulAction[tmp_index++] = i;
				}
			}
			for (int action : usefulAction)
			{
				switch (action)
				{
					case 3:
						icons.add(R.drawable.info_proctect);
						break;
					case 4:
						icons.add(R.drawable.info_unproctect);
						break;
					case 5:
						icons.add(R.drawable.info_power);
						break;
					default:
						break;
				}
			}
		}
		if(dev.sub_type == 30)
		{
			if(dev.is_slave)
			{
				if(dev.is_online)
				{
					if(dev.obj_status == 2 && dev_type_class != null && dev_type_class.isSupportReportLoss())
					{
						icons.add(R.drawable.air_plug_phone_report_loss);
					}
					if(dev.obj_status == 2 || dev.obj_status == 3)
					{
						icons.add(R.drawable.air_plug_phone_set_name);
						icons.add(R.drawable.air_plug_phone_unbind);
					}
					else if(dev.obj_status == 1)
					{
						icons.add(R.drawable.air_plug_phone_set_name);
					}
					else
					{
						icons.add(R.drawable.air_plug_phone_bind);
					}
				}
			}
			else
			{
				if(dev.is_online)
				{
					icons.add(R.drawable.air_plug_phone_set_name);
					if(dev.isSupportChangePwd())
					{
						icons.add(R.drawable.air_plug_phone_set_pwd);
					}
					if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
					{
						icons.add(R.drawable.v3_dev_upgrate);
					}
				}
				icons.add(R.drawable.air_plug_list_del_dev);
			}
		}
		else if(dev.sub_type == 152 && dev.ext_type == 3)
		{
			icons.add(R.drawable.air_plug_phone_set_name);
		}
		else if(dev.is_login && dev.is_online)
		{
			if(null != dev_type_class && dev_type_class instanceof CameraDev)
			{
				icons.add(R.drawable.air_plug_phone_set_name);
				icons.add(R.drawable.air_plug_phone_set_pwd);
				if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
				{
					icons.add(R.drawable.v3_dev_upgrate);
				}
				Slave s = dev.getFirstOnlineSlave();
				if(null != s && s.has_video_record)
				{
					icons.add(R.drawable.watch_video);
				}
				icons.add(R.drawable.menu_reboot);
				icons.add(R.drawable.air_plug_list_del_dev);
			}
			else if(null != dev_type_class && dev_type_class instanceof WuKongRcPanelDev)
			{
				icons.add(R.drawable.air_plug_phone_set_name);
				icons.add(R.drawable.air_menu_stb);
				icons.add(R.drawable.air_menu_tv);
			}
			else
			{
				icons.add(R.drawable.air_plug_phone_set_name);
				if(dev.isSupportChangePwd())
				{
					icons.add(R.drawable.air_plug_phone_set_pwd);
				}
				if(dev.upInfo != null && dev.upInfo.getCurrentStatus() == 0)
				{
					icons.add(R.drawable.v3_dev_upgrate);
				}
				icons.add(R.drawable.air_plug_list_del_dev);
			}
		}
		else if(null != dev_type_class && !(dev_type_class instanceof CameraDev))
		{
			icons.add(R.drawable.air_plug_list_del_dev);
		}
		if(icons.size() == 0)
		{
			return null;
		}
		int[] result = new int[icons.size()];
		for(int i = 0; i < icons.size(); i++)
		{
			result[i] = icons.get(i);
		}
		return result;
	}
	
	final void showRebootDialog(DevInfo dev)
	{
		if(dev == null)
		{
			return;
		}
		int dev_handle = dev.handle;
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		// For a camera with slaves, the reboot targets the slave at idx_slave when that slot is
		// non-null. The title still shows the camera's serial.
		if(null != dev_type_class && dev_type_class instanceof CameraDev && dev.objs != null && dev.num_slave > 0)
		{	// 摄像头重启从设备
			Slave slave = (Slave) dev.objs[dev.idx_slave];
			if(slave != null)
			{
				dev_handle = slave.handle;
			}
		}
		CustomSlidDialog.msgDevRebootDialog(this, dev_handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
	protected void modName(final DevInfo dev)
	{
		if(dev == null)
		{
			return;
		}
		// A slave with obj_status 1 cannot be renamed; the user only gets a hint.
		if(dev.is_slave && dev.obj_status == 1)
		{
			AlertToast.showAlert(this, getString(R.string.sys_bind_undo));
			return;
		}
		int text_color_gray = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog cusdlg = CustomSlidDialog.editDialog(this);
		cusdlg.setEditHintText(getString(R.string.sys_settings_nickname_desp));
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			EditTextWatcher watcher;
			// The length watcher is added only when library limits are known: slaves allow 15
			// characters, other devices max_user_name_len.
			if(dev.isSlave())
			{
				watcher = new EditTextWatcher(15);
			}
			else
			{
				watcher = new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len);
			}
			watcher.setEditText(cusdlg.getEditView(), getString(R.string.edt_nickname_long));
			cusdlg.addEditTextWatcher(watcher);
		}
		cusdlg.setTitleTextColor(text_color_gray);
		cusdlg.setButtonTextColor(text_color_gray);
		cusdlg.setEditInputType(InputType.TYPE_CLASS_TEXT);
		cusdlg.setEditTextColor(text_color_gray);
		cusdlg.initEditInputType();
		cusdlg.setCancelable(true);
		cusdlg.setCanceledOnTouchOutside(true);
		cusdlg.setTitle(getString(R.string.slave_input_name));
		cusdlg.setLineColor(text_color_gray);
		cusdlg.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		cusdlg.setDialogBackgound(getResources().getDrawable(R.color.white));
		cusdlg.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// An empty name keeps the dialog open and shows a hint; otherwise the rename is
				// sent and the dialog closes. CallbackHandler passes event 8 with its error number
				// to CLib.showModifyNameDetailError.
				String name = cusdlg.getTypeString();
				if(TextUtils.isEmpty(name))
				{
					AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_settings_nickname_desp));
					return;
				}
				CLib.ClDevModifyName(dev.handle, name);
				cusdlg.dismiss();
			}
		});
		cusdlg.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cusdlg.dismiss();
			}
		});
		// Stored so that isShowAlertDialog sees it while it is open.
		mCurrentDialog = cusdlg;
		mCurrentDialog.show();
	}
	
	protected void changePwdActivity(DevInfo dev)
	{
		// Offline or null devices get an offline hint instead of the page. dev_pwd is passed as
		// true along with the handle.
		if(dev != null && dev.is_online)
		{
			Intent intent = new Intent(this, PhoneChangePwdActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("handle", dev.handle);
			bundle.putBoolean("dev_pwd", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else
		{
			AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}
	
	protected void changePwd(final DevInfo dev)
	{
		int text_color_gray = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog cusdlg = CustomSlidDialog.editDialog(this);
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			// The maximum length applies only when library limits are known.
			cusdlg.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		}
		cusdlg.setTitleTextColor(text_color_gray);
		cusdlg.setButtonTextColor(text_color_gray);
		cusdlg.setEditTextColor(text_color_gray);
		cusdlg.setEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cusdlg.setEditHintText(getString(R.string.v3_list_input_pwd));
		cusdlg.initEditInputType();
		cusdlg.setCancelable(true);
		cusdlg.setTitle(getString(R.string.v3_list_input_pwd_titile));
		cusdlg.setLineColor(text_color_gray);
		cusdlg.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		cusdlg.setDialogBackgound(getResources().getDrawable(R.color.white));
		cusdlg.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				String pwd = cusdlg.getTypeString();
				if(TextUtils.isEmpty(pwd))
				{
					AlertToast.showAlert(WujiaListActivity.this, getString(R.string.v3_list_input_pwd));
					return;
				}
				// The flags are set before the request is sent, so a callback for this device
				// already finds them. CallbackHandler later clears them and reports a failed
				// login.
				is_try_login = true;
				try_login_dev_sn = dev.sn;
				CLib.ClDevModifyPassword(dev.handle, pwd);
				cusdlg.dismiss();
			}
		});
		cusdlg.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				cusdlg.dismiss();
			}
		});
		mCurrentDialog = cusdlg;
		mCurrentDialog.show();
	}
	
	// 删除一个设备
	final void delDev(final DevInfo dev)
	{
		if (isPhoneUser)
		{
			// For phone users the library deletes the device. A non-zero result shows a failure
			// hint, but the service is notified either way.
			int ret = CLib.ClUserDelDev(dev.handle);
			if (ret != 0)
			{
				AlertToast.showAlert(this, getString(R.string.phone_delete_device_fail));
			}
			sendDelHandler(dev);
		}
		else
		{
			// Local devices that belong to a community (findDevCommunity non-zero) go through the
			// confirmation dialog; all others are deleted at once.
			if(ConfigUtils.is_support_linkage && dev!=null && LinkageManager.getInstance().findDevCommunity(dev.sn) != 0)
			{	// 设备已加入小区，弹框确认删除
				showDelDevLinkDialog(dev);
			}
			else
			{
				DelLoacalDev(dev);
			}
		}
	}
	
	final void DelLoacalDev(final DevInfo dev)
	{
		// Deletes the type's history when the type has one, removes the saved user, saves,
		// rebuilds the list, then notifies the service. The list therefore no longer shows the
		// device when the message is sent.
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null != dev_type_class && null != dev_type_class.getHistoryClass())
		{
			new DevCommHistoryQueryHelper(this, dev.handle, isPhoneUser, dev_type_class.getHistoryClass()).deleteHistory();
		}
		// The flag is 0 when dev.isSupportLa() is true and 1 otherwise, and deleteUserByName
		// receives it as a byte.
		int flag = (dev.isSupportLa()? 0:1);
		Log.Activity.d("flag:"+flag);
		UserManager.sharedUserManager().deleteUserByName(dev.name, (byte)flag);
		UserManager.sharedUserManager().saveAllUserInfo(this);
		showAllDevs();
		sendDelHandler(dev);
	}
	
	private void sendDelHandler(final DevInfo dev)
	{
		// Skipped when the service handler is not set; message 123 carries the handle and the
		// serial.
		if(CLibService.DelDevHandler != null)
		{
			Message msg = CLibService.DelDevHandler.obtainMessage();
			msg.what = 123;
			Bundle msgData = new Bundle();
			msgData.putInt("handle", dev.handle);
			if(dev != null)
				msgData.putLong("sn", dev.sn);
			msg.setData(msgData);
			CLibService.DelDevHandler.sendMessage(msg);
		}
	}

	private void showDelDevLinkDialog(final DevInfo dev)
	{
		String title = this.getString(R.string.linkage_del_dev_dialog_desp);
		// "XX" in the text is replaced with the device's group name.
		String tips = title.replaceAll("XX", this.getString(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type)));
		// When the stored info says the device lacks LA support, that fact is stored and the
		// device is deleted without asking.
		if(!DevLocalInfoUtil.getInstance().getDevIsSupportLa(dev))
		{	// 不支持局域网执行删除本地即可
			DevLocalInfoUtil.getInstance().setDevIsSupportLa(dev);
			DelLoacalDev(dev);
		}
		else
		{
			tips += getString(R.string.linkage_del_dev_return);

			LayoutInflater mInflater = LayoutInflater.from(this);
			View view = mInflater.inflate(R.layout.pop_tips_msg_alert, null, false);
			TextView msg = (TextView) view.findViewById(R.id.tx_msg_alert_tips);
			final CustomSlidDialog upgradeAlert = CustomSlidDialog.msgDefualtDialog(this);
			// Four rows of 56 dp: for example, 224 px at density 1 and 448 px at density 2.
			upgradeAlert.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
			upgradeAlert.setContentView(view);
			// The title is the delete label followed by the raw serial. OK deletes the device; the
			// other button only cancels.
			upgradeAlert.setTitle(this.getString(R.string.v3_list_long_del_dev) + dev.sn);
			msg.setText(tips);
			upgradeAlert.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					upgradeAlert.dismiss();
					DelLoacalDev(dev);
				}
			});
			upgradeAlert.setNegativeButton(getString(R.string.slave_reboot_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					upgradeAlert.cancel();
				}
			});
			upgradeAlert.show();
		}
	}

	private void checkAppUpdata() {
		// Runs only on Wujia builds, and only until NewestVersionInfo is set.
		if(ConfigUtils.isWujia() && NewestVersionInfo == null)
		{
			NewestVersionInfo = CLib.ClUpdateGetNewestVersion();
			final String vendorid = "public";

			if (NewestVersionInfo != null && vendorid.equals("ijhome"))
			{
				// A prompt needs the local version to be below the newest and no stored
				// "no_remind" value equal to the local version. It also needs no live download
				// binder; it then binds and starts UpdateService before showing the dialog.
				if (ConfigUtils.getLocalVersion() < NewestVersionInfo.android_newest_version
						&& !(ihomePref.getString("no_remind", "").length() != 0 && ihomePref.getString("no_remind", "").equals(""+ConfigUtils.getLocalVersion())))
				{
					if (binder==null||(binder!=null&&binder.isCancelled()))
					{
						newVer = "" + NewestVersionInfo.android_newest_version;

						Intent intent = new Intent(this, UpdateService.class);
						bindService(intent, UpdateConn, Context.BIND_AUTO_CREATE);
						startService(intent);
						
						
						showUpdate(this.getString(R.string.lowerversion).replace("%s", "" + NewestVersionInfo.android_newest_version) + "\n" + this.getString(R.string.lowerversion_desp) + "\n" + NewestVersionInfo.desc_android_ch, 0, NewestVersionInfo);
					}
				}
			}
			else if (NewestVersionInfo == null)
				NewestVersionInfo = new SoftNewestVersionInfo();
		}
	}
	/**
	 * Stores the download binder once connected. checkAppUpdata treats a null or cancelled binder
	 * as free to start again.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UpdateService.DownloadBinder) service;
		}
	};
	UpdateService.DownloadBinder binder = null;
	String newVer;
	private void showUpdate(String info, int x_type,
			final SoftNewestVersionInfo vesionInfo) {
		// Does nothing without version info or while another alert is open. The dialog cannot be
		// cancelled. When the checkbox is ticked, either button stores the local version under
		// "no_remind".
		if (vesionInfo==null)
		{
			return;
		}
		if (isShowAlertDialog())
		{
			return;
		}
		View view = getLayout(R.layout.update_dialog);
		TextView title = (TextView) view.findViewById(R.id.update_dialog_title);
		final CheckBox check = (CheckBox) view.findViewById(R.id.update_dialog_checkBox);
		
		title.setTextSize(18);
		title.setText(info);
			check.setVisibility(View.VISIBLE);
		

		mUpgrade = new CustomDialog(this).setTitle(this.getString(R.string.update))
			.setCancelable(false)
				.setView(view)
				.setPositiveButton(this.getString(R.string.update_now), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int _b, CharSequence text) {
						if (check.isChecked()) {
							ihomePref.edit().putString("no_remind", ConfigUtils.getLocalVersion()+"").commit();
						}
					}
				}).setNegativeButton(this.getString(R.string.remind_later), new CustomDialogInterface.OnClickListener() {
					public void onClick(CustomDialogInterface dialog, int _b, CharSequence text) {
						if (check.isChecked()) {
							ihomePref.edit().putString("no_remind", ConfigUtils.getLocalVersion()+"").commit();
						}
					}
				});
		mUpgrade.show();
	}
	
	/**
	 * Handles library events for this page. The base class handles each event first; while a jump
	 * is pending, everything else is dropped.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		
		System.out.println("-----xxxddd wujia-obj_handle: " + Integer.toHexString(obj_handle) + ", event: " + event);
		
		if(this.isJumpingToControlBoard)
		{
			return;
		}
		
		DevInfo dev = null;
		UserInfo user_tmp = null;
		// Handles below 0x02000000 are resolved to a device: phone users look it up in the
		// library, local users through the saved user. Local events whose user or device is
		// missing stop here, except event 901 and events 2100 to 2199. Handles at or above that
		// value leave dev null.
		if(obj_handle< 0x02000000)
		{
			if(isPhoneUser)
			{
				dev = CLib.DevLookup(obj_handle);
			}
			else
			{
				user_tmp = UserManager.sharedUserManager().findUserByHandle(obj_handle);
				dev = user_tmp!=null? user_tmp.getMasterDeviceInfo():null;
				if((user_tmp == null || dev == null ) 
						&& event != 901 
						&& !(event >= 2100 && event <= 2199))
				{
					System.out.println("被return"+Integer.toHexString(obj_handle)+", event: " + event);
					return;
				}
			}
		}
		switch(event)
		{
		// Events 1, 2, 4 and 901 only rebuild the list.
		case 1:
		case 2:
		case 4:
		case 901:
		{
			showAllDevs();
		}break;
		case 3:
		{
			// Event 3 checks for an app update, ends a pending password check for the matching
			// device, and for local users may jump straight to the control page.
			checkAppUpdata();
			if(is_try_login && dev != null && dev.sn == try_login_dev_sn)
			{
				is_try_login = false;
				try_login_dev_sn = 0;
			}
			
			if(!isPhoneUser)
			{
				autoToControlBoard(user_tmp);
			}
		}break;
		case 6: 
		{
			// Event 6 shows the password failure when the pending device is not logged in, and
			// always clears the pending check.
			if(dev != null && dev.sn == try_login_dev_sn && !dev.is_login)
			{
				AlertToast.showAlert(this,this.getString(R.string.v3_modify_pwd_failed));
			}
			try_login_dev_sn = 0;
			is_try_login = false;
		}break;
		case 8:
		{
			CLib.showModifyNameDetailError(err_no);
		}break;
		case 11:
		{
			showAllDevs();
			// Event 11 rebuilds the list. For the pending device it shows the failure only when
			// the device is not logged in with last_err 3 and the user is local, then clears the
			// check.
			if(dev != null && is_try_login && (dev != null && dev.sn == try_login_dev_sn))
			{
				if( !dev.is_login && dev.last_err==3 && !isPhoneUser)
				{
					AlertToast.showAlert(this,this.getString(R.string.v3_modify_pwd_failed));
				}
				
				is_try_login = false;
				try_login_dev_sn = 0;
			}
		}break;
		case 39:
		{
			if(dev!=null && dev.upInfo!=null)
			{
				// Event 39 shows a success hint only when err_no is at least 100 and the upgrade
				// status is 6, and then resets the status. The list is rebuilt in every case.
				if(err_no>=100 && dev.upInfo.getCurrentStatus()==6)
				{
					AlertToast.showAlert(this, this.getString(R.string.v3_upgrate_ok));
					dev.upInfo.resetStatus();
				}
			}
			showAllDevs();

		}break;
		case 1261:
		{
			// Event 1261 opens the edit page for the event's handle, marked as coming from the
			// control bar, and shows a mismatch hint.
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", obj_handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
		}break;
		case 2101:
		case 2102:
		case 2105:
		case 2118:
		{
			showAllDevs();
			// These community events rebuild the list and rebroadcast the event id and error
			// number to family pages.
			Intent intent = new Intent("broadcast_intent_action_update_family");
			intent.putExtra("EventId", event);
			intent.putExtra("ErrNo", err_no);
			sendBroadcast(intent);
		}break;
		case 2106:
		{
			showAllDevs();
			AlertToast.showAlert(this, getString(R.string.linkage_dev_del_fail));
		}break;
		case 2107:
		{
			// Event 2107 passes err_no as the community to select, then names that community in
			// the success hint when it can be found.
			LinkageManager.getInstance().setCurrentCommunity(err_no);
			if(LinkageCommunityUtils.getCurrentCommunity() != null)
			{
				AlertToast.showAlert(this, getString(R.string.linage_qradd_success).replace("XX", LinkageCommunityUtils.getCurrentCommunity().name));
			}
			showAllDevs();
			sendBroadcast(new Intent("broadcast_intent_action_update_family"));
		}break;
		// The remaining community events only show a hint.
		case 2111:
			AlertToast.showAlert(this, getString(R.string.linage_qradd_already));
			break;
		case 2119:
			AlertToast.showAlert(this, getString(R.string.linage_qradd_fail));
			break;
		case 2133:
			AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
			break;
		case 2137:
			AlertToast.showAlert(this, getString(R.string.linage_share_fail));
			break;
		case 2138:
			AlertToast.showAlert(this, getString(R.string.linage_share_success));
			break;
		default:
			break;
		}
	}

	/**
	 * 显示设备信息引导
	 */
	final void showClickInfoGuide()
	{
		// The helper (kind 2) is created once and kept. It is shown only while the page is visible
		// and the guide has not been shown, and it is marked as showing before the post.
		if(guideDevInfoHelper == null)
		{
			guideDevInfoHelper = new GuideAddDevHelper(this, 2);
		}
		if(airplug_adapter != null && !guideDevInfoHelper.getGuideShowStatu() && !guideDevInfoHelper.isShowing() && isPageVisible)
		{
			guideDevInfoHelper.setShowingStatu(true);
			list_air_plug.post(new Runnable() 
			{
				@Override
				public void run() {
					if(guideDevInfoHelper != null)
					{
						new GuideDevInfoRunnable(WujiaListActivity.this).run();
					}
				}
			});
		}
	}
	private void showLeftSlideGuide()
	{
		// Runs only while the stored sign "com.guide.list_slide" is unset and the page is visible.
		// getChildView calls it for every Wujia row, but the sign is stored immediately, so the
		// guide opens once.
		if(airplug_adapter!=null && !ConfigUtils.getGuidedSign("com.guide.list_slide")
				&&isPageVisible)
		{
			list_air_plug.setSelection(0);
			list_air_plug.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
				}
			},100);
			ConfigUtils.setGuidedSign("com.guide.list_slide", true);
			
			featureGuideUtils = new NewFeatureGuideUtils(this);
			featureGuideUtils.setShown(true);
			int offset = ScreenUtil.getStatusBarHeight(getBaseContext());
			// Example: a 72 px status bar, a 400 px banner and a 150 px title give an offset of
			// 622. With 216 px rows the highlight spans 622 to 838 at full width, and the fourth
			// argument is 1.5 rows, 324 px.
			if (offset == 0)
			{	// 不能获取的用默认值
				offset = ScreenUtil.dp2px(getBaseContext(), 24);
			}
			int posSize = (int)getItemHeight();
			offset += getRealListPosition();
			featureGuideUtils.setHightLightArea(offset, offset+posSize, width, (int)(posSize*1.5f), R.drawable.img_guide_finger,getString(R.string.guide_list_slide));
			// When the guide closes, the add-device guide follows if it is enabled.
			featureGuideUtils.display(new Runnable()
			{
				@Override
				public void run()
				{
					if (ConfigUtils.is_support_add_guide && firstScanItemIndex != 0)
					{
						showHtlGuide();
					}
				}
			});
		}
	}
	
	private boolean isSlideGuideShown()
	{
		// && binds tighter than ||: true while the Wujia slide guide has not yet been shown, or
		// while one is on screen. This blocks the automatic jump, the upgrade alert and non-S3
		// gateway reminders.
		return ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide")
				|| featureGuideUtils!=null && featureGuideUtils.isShown();
	}
	private boolean isShowAlertDialog()
	{
		// True when either the upgrade alert or the last stored dialog is open.
		return (upgradeDialog != null && upgradeDialog.isShowing())
				|| (mCurrentDialog != null && mCurrentDialog.isShowing());
	}
	private void autoToControlBoard(UserInfo userInfo)
	{
		if(userInfo!=null && !isJumpingToControlBoard && !isSlideGuideShown() && ConfigUtils.is_support_auto_jump)
		{
			DevInfo dev = userInfo.getMasterDeviceInfo();
			// Devices with a low version are not opened. showAllDevs runs before the jump, and its
			// getDataByDev may already start the jump and clear is_onlyone_first; in that case
			// GotoControlBoard below does nothing.
			if (dev != null && !dev.isDevVersionLow())
			{
				dev = userInfo.getMasterDeviceInfo();
				if(ShareData.getDevTypeCallback().isSupportDev(dev.sub_type, dev.ext_type))
				{
					showAllDevs();
					GotoControlBoard(dev);
				}				
			}
		}
	}
	/**
	 * Static. getDataByDev clears it after its first jump attempt, so that path jumps at most once
	 * per process.
	 */
	static boolean is_onlyone_first = true;
	private void GotoControlBoard(final DevInfo dev)
	{
		// Jumps only while is_onlyone_first is set, with exactly one user, an online device whose
		// sub_type is not 30 and whose version is not low, and no upgrade alert open.
		if (is_onlyone_first && sql_users!=null && sql_users.size() == 1 && dev.is_online && dev.sub_type != 30 && !dev.isDevVersionLow()
				&& (upgradeDialog==null || !upgradeDialog.isShowing()))
		{
			// Both flags are set before the delay: events are ignored, and the upgrade alert is
			// held back until the page resumes.
			isJumpingToControlBoard = true;
			isCanshowUpgrade = false;
			AlertToast.showAlert(this.getBaseContext(), getString(R.string.v3_list_to_control_board));
			// After 1000 ms the control page opens and the jump flag is cleared.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					UIHelper.gotoControl(WujiaListActivity.this, dev);
					isJumpingToControlBoard = false;
				};
			}, 1000);
		}
	}
	

	
	final void showItemExtraContent()
	{
		// Enables auto-scroll on the list and reveals the right-side actions; the arrow area of
		// Wujia rows calls it.
		list_air_plug.setAutoScrollEnable(true, 800, 40);
		list_air_plug.showRight(0,0,2);
	}
	final void hideItemExtraContent()
	{
		list_air_plug.hideRight();
	}
	
	final void initLocalListBanner()
	{
		// Wujia builds only; the banner is given the language and the first listed device's
		// serial.
		if(ConfigUtils.isWujia() && bannerView!=null )
		{
			bannerView.initOrRefreshBanner(language, getFistDeviceSn());
		}
	}

	/**
	 * 获取登录的第一个设备（控制板）的sn码
	 */
	private long getFistDeviceSn()
	{
		long first_dev_sn = 0;
		// The labelled break leaves both loops at the first user whose master device has a
		// non-zero serial. If none does, for example when the lists are empty, 0 is returned.
		dateFor:for(List<UserInfo> user_list : childData)
		{
			for(UserInfo user : user_list)
			{
				if(user == null)
				{
					continue;
				}
				DevInfo masterDev = user.getMasterDeviceInfo();
				if(masterDev != null && masterDev.sn != 0)
				{
					first_dev_sn = masterDev.sn;
					break dateFor;
				}
			}
		}
		return first_dev_sn;
	}

	private int getFirstScanindex()
	{
		// Starts at 1 and adds each earlier group's rows plus one for its header, stopping at the
		// scan group. Example: groups of 3 and 2 rows before the scan group give 1 + 4 + 3 = 8.
		// Non-Wujia builds always return 1, and without a scan group the count runs past every
		// group.
		int index = 1;
		if(Config.getInstance(this).isWujia())
		{
			for(int i =0,count = childData.size();i<count;i++)
			{
				if(groupData.get(i).equals(getString(R.string.slave_lan_scan)))
					break;
				index += childData.get(i).size()+1;
			}
		}
		return index;
	}
	
	private String getRFGwShowRemind(DevInfo dev)
	{
		List<?> unbindObjs = dev.getUnbindObjs();
		// One unbound object that is a Slave with a known type name gives the single-device text,
		// with "XX" replaced by the type, "YY" by the object name and "@" by the gateway's name.
		// Two or more objects give the count text. Anything else returns null, including one slave
		// with an empty type name.
		if(unbindObjs.size() == 1)
		{
			Obj obj = (Obj) unbindObjs.get(0);
			if(obj instanceof Slave)
			{
				String rfDevTypeName =RFSlaveDev.getRFDevTypeName(getBaseContext(), (Slave) obj);
				if(!TextUtils.isEmpty(rfDevTypeName))
				{
					// replaceFirst takes a regular expression; the class "[@]" matches the single
					// "@" character.
					return getString(R.string.rf_gw_find_new_single_slave).replaceFirst("XX", rfDevTypeName).replaceFirst("YY", obj.getObjName()).replaceFirst("[@]", dev.getShowName());
				}
			}
		}
		else if(unbindObjs.size()>1)
		{
			return getString(R.string.rf_gw_find_new_slave).replaceFirst("XX", String.valueOf(unbindObjs.size())).replaceFirst("[@]", dev.getShowName());
		}
		return null;
	}
	
	/**
	 * 网关发现新设备提示
	 * @param isNewS3Dev 是否新的S3网关设备
	 */
	@SuppressLint("InflateParams")
	private void showRFGWNewDevRemind(final DevInfo dev, final boolean isNewS3Dev)
	{
		// No reminder appears while another alert is open, after a "later" or "don't show" answer
		// in this process, or while the upgrade alert is open. The slide guide blocks only the
		// non-S3 case. Because getChildView calls this on every redraw, the open-dialog check
		// keeps reminders from stacking.
		if(isShowAlertDialog() || isGWReminded || (!isNewS3Dev && isSlideGuideShown())
				|| (upgradeDialog != null && upgradeDialog.isShowing()))
		{
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.pop_tips_upgrade_alert, null, false);
		final CustomSlidDialog remindDialog = CustomSlidDialog.msgDefualtDialog(this);
		remindDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
		remindDialog.setTitle(null);
		remindDialog.setContentView(view);
		TextView btn_start = (TextView) view.findViewById(R.id.btn_upgrade_alert_start);
		TextView btn_wait = (TextView) view.findViewById(R.id.btn_upgrade_alert_wait);
		TextView btn_noshow = (TextView) view.findViewById(R.id.btn_upgrade_alert_noshow);
		TextView tips = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);
		String remind = getRFGwShowRemind(dev);
		if(isNewS3Dev)
		{
			remind = getNewS3GwDevRemind(dev);
		}
		// Without a text, the built dialog is dropped without being shown.
		if(remind == null)
		{
			return;
		}
		tips.setText(remind);
		if(isNewS3Dev)
		{
			btn_start.setText(getString(R.string.rf_gw_s3_dev_add));
		}
		else
		{
			btn_start.setText(getString(R.string.rf_gw_bind));
		}
		// For a new S3 gateway the button starts the add flow; otherwise it opens the gateway's
		// control page.
		btn_start.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				if(isNewS3Dev)
				{
					addScanDev(dev);
				}
				else
				{
					UIHelper.gotoControl(WujiaListActivity.this, dev);
				}
			}
		});
		btn_wait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				// "Later" silences reminders for this process only, through the static flag;
				// "don't show" also stores the choice.
				isGWReminded = true;
			}
		});
		btn_noshow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				remindDialog.dismiss();
				isGWReminded = true;
				ConfigUtils.setGwNewDevAlert(true);
			}
		});
		mCurrentDialog = remindDialog;
		mCurrentDialog.show();
	}
	
	/**
	 * Returns null without a type class; otherwise "XX" becomes the type's group title and "YY"
	 * the device's name.
	 */
	private String getNewS3GwDevRemind(DevInfo dev)
	{
		WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if(null == dev_type_class)
		{
			return null;
		}
		return getString(R.string.rf_gw_s3_new_dev).replaceFirst("XX", getString(dev_type_class.getGroupTitleRid())).replaceFirst("YY", dev.getShowName());
	}
	
	@SuppressLint("InflateParams")
	private void showUpgradeAlertDialog()
	{
		// Skipped while the slide guide is pending or another alert is open.
		if(isSlideGuideShown() || isShowAlertDialog())
		{
			return;
		}
		int upgrade_count = 0;
		UserInfo upgrade_user = null;
		DevInfo upgrade_dev = null;
		// Counts online master devices with upgrade info that report isUpgradeRead. For the
		// single-device text the last match is kept.
		for(int i = 0; i < sql_users.size(); i++)
		{
			UserInfo user = sql_users.get(i);
			DevInfo masterDev = user.getMasterDeviceInfo();
			if(masterDev != null && masterDev.upInfo != null && masterDev.is_online && masterDev.isUpgradeRead())
			{
				upgrade_count++;
				upgrade_user = user;
				upgrade_dev = masterDev;
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.pop_tips_upgrade_alert, null, false);
		upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
		upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
		upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
		upgradeDialog.setContentView(view);
		TextView tips = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);
		// More than one match gives the count text, exactly one gives that device's title. With no
		// match the method returns after building the dialog object, without showing it.
		if(upgrade_count > 1)
		{
			tips.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(upgrade_count)));
		}
		else if(upgrade_count == 1)
		{
			WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(upgrade_dev);
			// A device with no type class gives a null title, and its show name is used instead.
			SpannableStringBuilder dev_title = null != dev_type_class ? dev_type_class.getDevListItemTitle(getBaseContext(), upgrade_dev, upgrade_user) : null;
			tips.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", null != dev_title ? dev_title : upgrade_dev.getShowName()));
		}
		else
		{
			return;
		}
		view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// The list is checked again at click time, so each device is handled by its state
				// at that moment.
				for(UserInfo user : sql_users)
				{
					DevInfo masterDev = user.getMasterDeviceInfo();
					if(masterDev != null && masterDev.upInfo != null && masterDev.is_online && masterDev.isUpgradeRead())
					{
						devUpgrade(masterDev);
					}
				}
			}
		});
		view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// Turning the alert setting off stops getChildView from posting the alert again.
				ConfigUtils.setUpdateAlert(false);
			}
		});
		upgradeDialog.show();
	}
	
	/**
	 * Adapter over groupData and childData. When groupData is empty it reports one group with no
	 * children, so the list can show a placeholder. isEmptyList is set only in getGroupCount, and
	 * the other methods rely on that call having come first.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter
	{
		// The list's own listener classes (SmartConfigClickListener, ShowRightClickListener) reach
		// the page through this field.
		final WujiaListActivity activity = WujiaListActivity.this;
		boolean isEmptyList;
		public boolean isNotified = false;
		/**
		 * The context is not used; the adapter reads the outer activity's lists directly.
		 */
		public ExpandAdapter(Context context)
		{
		}
		@Override
		public boolean isEmpty()
		{
			return isEmptyList;
		}
		private View initEmptyView()
		{
			View emptyView ;
			// Before the container height is known, a blank view is returned. Afterwards the
			// banner builds the "no device" view, whose click opens the add dialog.
			if(SystemInfo.getInstance().containerHeight <= 0){
				emptyView = new View(WujiaListActivity.this);
			}else{
				emptyView = bannerView.buildEmptyDispalyView(list_air_plug,
						WujiaListActivity.this.getString(R.string.v3_list_no_aplug),new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						addDevStripDialog();
					}
				});
			}
			return emptyView;
		}
		
		@Override
		public int getGroupCount()
		{
			// Example: 0 groups reports 1 and sets isEmptyList; 3 groups reports 3 and clears it.
			int count = groupData.size();
			if (count > 0)
			{
				isEmptyList = false;
			} else
			{
				count++;
				isEmptyList = true;
			}
			return count;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// In empty mode the single placeholder group has no children, so the empty childData
			// is never indexed.
			return isEmptyList ? 0 :childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition)
		{
			return isEmptyList ? null : groupData.get(groupPosition);
		}

		@Override
		public UserInfo getChild(int groupPosition, int childPosition)
		{
			return isEmptyList ? null : childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			GroupViewHolder holder = null;
			View convert = convertView;
			if(isEmptyList)
			{
				convert = initEmptyView();
			}
			else
			{
				if (convertView != null)
				{
					// A recycled view is reused only when it carries a GroupViewHolder tag. The
					// placeholder has no such tag, so after leaving empty mode a new header is
					// inflated.
					Object rs = convertView.getTag();
					if (null != rs && rs instanceof GroupViewHolder)
					{
						holder = (GroupViewHolder) convertView.getTag();						
					} 
					else
					{
						convert = null;
					}
				}
					
				if (convert == null)
				{
					holder = new GroupViewHolder();
					// Group headers use the list_empty layout with a bare holder, and no title is
					// set on them.
					convert = getLayout(R.layout.list_empty);
					convert.setTag(holder);
				}
			}
			return convert;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent)
		{
			ChildViewHolder holder = null;
			View view = convertView;
			// Row views are created only here, so a recycled one always carries a ChildViewHolder
			// tag.
			if (view == null)
			{
				holder = new ChildViewHolder();
				view = getLayout(R.layout.dev_list_item);
				holder.initHolderView(view);
				view.setTag(holder);
			}
			else
			{
				holder = (ChildViewHolder) view.getTag();
			}
			AppStyleManager.setListItemClickSelectorStyle(WujiaListActivity.this, holder.bar);
			// The indices must be set before getDev and every holder method below, because they
			// look up the row through them.
			holder.setData(groupPosition, childPosition);
			final UserInfo user_info = childData.get(groupPosition).get(childPosition);
			final DevInfo dev = holder.getDev();
			// Scan rows are told apart from managed rows only by the group title.
			if (getGroup(groupPosition).equals(getString(R.string.slave_lan_scan)))
			{
				// Scan rows show the serial and the type line and hide the swipe containers, the
				// third line and the upgrade tab. Their arrow is active on Wujia builds and greyed
				// out and unclickable elsewhere.
				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.rightImgContainer1.setVisibility(View.GONE);
				holder.rightImgContainer2.setVisibility(View.GONE);
				holder.rightImgContainer3.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.GONE);
				holder.upgradeTab.setVisibility(View.GONE);
				holder.upgradeClicker.setVisibility(View.GONE);
				holder.btn_long_click_area.setVisibility(View.GONE);
				if(Config.getInstance(WujiaListActivity.this).isWujia())
				{
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(drawable);
				}
				else
				{
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable rs = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
					rs.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(rs);
					holder.btn_long_click.setClickable(false);
				}
				
				holder.setLayout(view,true);
				holder.image.setColor(getResources().getColor(R.color.read_gray));
				holder.title.setText(MyUtils.formatSnShow(dev.sn));
				holder.txt_desp_line2.setText(WujiaListActivity.this.getString(R.string.slave_type)
								+ WujiaListActivity.this.getString(ShareData.getDevTypeCallback().getScanTextRid(dev.sub_type, dev.ext_type)));
				int icon = ShareData.getDevTypeCallback().getDevIcon(dev);
				if(icon != 0)
				{
					holder.image.setImageRid(icon);
				}
				else
				{
					holder.image.setImageRid(R.drawable.device_unknown);
				}
				// A new S3 gateway not yet in the current community raises the add reminder each
				// time its row is drawn, limited by the checks in showRFGWNewDevRemind.
				if(dev.isNewS3GwDev() && LinkageManager.getInstance().findDevBySn(dev.sn) == null)
				{
					showRFGWNewDevRemind(dev,true);
				}
				holder.setBarClickNormal();
			} 
			else
			{
				holder.txt_desp_line2.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				
				// Non-Wujia rows show an info button, with the alert icon when the device is
				// online and reports upgrade status 0. They show the gateway tab when
				// childviewExtraTabInfo finds unbound slaves.
				if(!Config.getInstance(WujiaListActivity.this).isWujia())
				{
					holder.rightImgContainer1.setVisibility(View.GONE);
					holder.rightImgContainer2.setVisibility(View.GONE);
					holder.rightImgContainer3.setVisibility(View.GONE);
					holder.btn_long_click_area.setVisibility(View.GONE);
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable rs = getResources().getDrawable(R.drawable.dev_list_righ_btn);
					rs.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					if(dev.upInfo != null && dev.is_online && dev.upInfo.getCurrentStatus() == 0)
					{
						holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
					}
					else
					{
						holder.btn_long_click.setImageDrawable(rs);
					}
					if(!childviewExtraTabInfo(holder, dev))
					{
						holder.upgradeTab.setVisibility(View.GONE);
						holder.upgradeClicker.setVisibility(View.GONE);
						holder.upgradeClicker.setClickable(false);
					}
					holder.setInfoImgClick();
				}
				else
				{
					// Wujia rows get the slide guide, the swipe images and the arrow. The upgrade
					// tab shows when the device is online and ready; otherwise the gateway tab may
					// take its place.
					showLeftSlideGuide();
					holder.setSlideImges(dev);
					holder.btn_long_click.setVisibility(View.VISIBLE);
					holder.btn_long_click_area.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(drawable);
					holder.setArrowSlideClick();
					if(dev.upInfo != null)
					{
						if(dev.is_online && dev.isUpgradeRead())
						{
							// Only the first ready row per activity posts, and only while the
							// alert setting is on. The message is queued to the handler's thread,
							// so the alert is built after this row is drawn, not during it.
							if(ConfigUtils.getUpdateAlert() && isShowUpgradeAlert){
								isShowUpgradeAlert = false;
								new Thread(new Runnable() 
								{
								    public void run() {
								    	if(showUpgradeHandler != null)
								    	{
								    		showUpgradeHandler.sendEmptyMessage(1);
								    	}
								    }
								  }).start();
							}
							
							holder.upgradeTab.setVisibility(View.VISIBLE);
							holder.upgradeTab.setImageResource(R.drawable.update_tab);
							RelativeLayout.LayoutParams lt = (RelativeLayout.LayoutParams) holder.upgradeTab.getLayoutParams();
							// Example: a 216 px row gives a tab 64 px high (216 × 0.3) and 94 px
							// wide (64 / 0.68).
							lt.height = (int) (getItemHeight()*ChildViewHolder.TAB_UPGRADE_HEIGHT);
							lt.width = (int) (lt.height/ChildViewHolder.TAB_IMG_HW_RATE);
							holder.upgradeTab.setLayoutParams(lt);
							holder.upgradeClicker.setVisibility(View.VISIBLE);
							holder.upgradeClicker.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showUpgradeAlertDialog();
								}
							});
						}
						else
						{
							if(!childviewExtraTabInfo(holder, dev))
							{
								holder.upgradeTab.setVisibility(View.GONE);
								holder.upgradeClicker.setVisibility(View.GONE);
								holder.upgradeClicker.setClickable(false);
							}
						}
					}
					else
					{
						holder.upgradeTab.setVisibility(View.GONE);
						holder.upgradeClicker.setVisibility(View.GONE);
						holder.upgradeClicker.setClickable(false);
					}
				}
				
				holder.setLayout(view,false);
				WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				SpannableStringBuilder string_builder = null;
				// The type class supplies the icon colours and the title; the description and icon
				// come from the callback.
				if(null != dev_type_class)
				{
					int color = dev_type_class.getCategoryColor(WujiaListActivity.this);
					holder.image.setColors(color,color);
					string_builder = dev_type_class.getDevListItemTitle(getBaseContext(), dev, user_info);
				}
				
				if(null != string_builder)
				{
					holder.title.setText(string_builder);
				}

				SpannableStringBuilder string_builder_desp = ShareData.getDevTypeCallback().getDevDescTextAndColor(WujiaListActivity.this, dev);
				if (null != string_builder_desp)
				{
					holder.txt_desp_line3.setText(string_builder_desp);
				}

				int icon = ShareData.getDevTypeCallback().getDevIcon(dev);
				if(icon != 0)
				{
					holder.image.setImageRid(icon);
				}
				else
				{
					holder.image.setImageRid(R.drawable.device_unknown);
				}
				holder.setBarClickNormal();
				// The id is group × 100 + child; for example, group 2, child 5 gives 205.
				view.setId(groupPosition*100+childPosition);
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		
		private boolean childviewExtraTabInfo(ChildViewHolder holder,DevInfo dev)
		{
			boolean result = false;
			// One vendor id, outside expo mode, uses a different unbound-slave check.
			boolean rfGwFoundNoBindDev	 = ConfigUtils.airplug_vendorid.equals("htllock") && !ConfigUtils.is_huton_expo?dev.rfGwFindHutlonNotBindSlave():dev.rfGwFoundNotBindSlave();
			if(dev.is_online && rfGwFoundNoBindDev)
			{
				holder.upgradeTab.setVisibility(View.VISIBLE);
				holder.upgradeTab.setImageResource(R.drawable.rf_gw_found_no_bind_dev);
				ViewGroup.LayoutParams lt = holder.upgradeTab.getLayoutParams();
				lt.height = (int) (getItemHeight()*ChildViewHolder.TAB_UPGRADE_HEIGHT);
				// The tab is five times as wide as it is high: a 216 px row gives 64 by 320 px.
				// Returns true only when the tab was shown, and in that case it also raises the
				// gateway reminder.
				lt.width = lt.height*5;
				holder.upgradeTab.setLayoutParams(lt);
				showRFGWNewDevRemind(dev,false);
				result = true;
			}
			return result;
		}

	}
	
	/**
	 * Row holder: remembers which group and child it shows, resolves that row's DevInfo, sizes
	 * every part from the row height, and binds the click and swipe actions.
	 */
	public class ChildViewHolder 
	{
		// The row listener classes (ChildViewHolderItemClickListener, PowerClickListener...) reach
		// the page through this field.
		final WujiaListActivity activity = WujiaListActivity.this;
		int groupIndex;
		private int childIndex;
		
		/**
		 * All rates below are fractions of the row height from getItemHeight.
		 */
		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float TAB_IMG_HW_RATE = 0.68f;
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float IMG_RATE = 0.65f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float BUTTON_RATE = 0.4f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
		private static final float SLIDE_TEXT_SIZE = 0.14f;
		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		private static final float DEL_WIDTH_RATE = 1.2f;
		private static final float TAB_UPGRADE_HEIGHT = 0.3f;
		private float itemHeight;

		public BaseButton image;
		public TextView title;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public TextView txt_extra_desp;
		public View bar;
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;
		
		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;
		public View divider;
		
		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;
		
		private int getListPos()
		{
			// Flat list position of this row: one for the banner header when banners are on, each
			// earlier group's rows plus its header, then this child plus its own group's header.
			// Example with a banner, childIndex 2 in group 1, and 3 rows in group 0: 1 + 4 + 2 + 1
			// = 8.
			int offset = (Config.getInstance(WujiaListActivity.this).is_support_banner) ? 1 : 0;
			
			for (int i = 0; i < groupIndex; i++)
			{
				offset += childData.get(i).size() + 1;
			}
			return offset + childIndex + 1;
		}
		private DevInfo getDev()
		{
			// Uses the master device when there is one. Otherwise a new DevInfo is filled from the
			// saved user, with the serial read from the username (0 when it is not a number), so
			// each call returns a fresh object.
			DevInfo dev_info = null;
			UserInfo user_check = childData.get(groupIndex).get(childIndex);
			if (null != user_check)
			{
				dev_info = user_check.getMasterDeviceInfo();	

				if(dev_info==null)
				{
					dev_info = new DevInfo();
					dev_info.name = user_check.username;
					dev_info.nickname = user_check.local_nickname;
					dev_info.password = user_check.password;
					dev_info.sub_type = user_check.local_devtype;
					dev_info.ext_type = user_check.local_devExtType;
					try
					{
						dev_info.sn = Long.valueOf(user_check.username);
					}
					catch (NumberFormatException e)
					{	
						dev_info.sn = 0;						
					}
					dev_info.is_login = user_check.is_login;
					dev_info.last_err = user_check.last_err;
				}
				// A type of 255 on the device is replaced by the stored type, unless the stored
				// one is also 255.
				if (dev_info.sub_type == 255  && user_check.local_devtype != 255)
					dev_info.sub_type = user_check.local_devtype;
				if (dev_info.ext_type == 255 && user_check.local_devExtType != 255)
					dev_info.ext_type = user_check.local_devExtType;
			}
			return dev_info;
		}
		public void setBarClickNormal()
		{
			final DevInfo dev_info = getDev();
			if (null != dev_info)
			{
				bar.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// LAN rows start the add flow, offline devices are ignored unless they are
						// new S3 gateways, and all others open the control page.
						if (dev_info.isLanDev)
						{
							addScanDev(dev_info);
							return;
						}
						if (!dev_info.is_online&&!dev_info.isNewS3GwDev())
						{
							return;
						}
						UIHelper.gotoControl(WujiaListActivity.this, dev_info);
						
						if(mInfoBtn != null)
						{
							mInfoBtn = null;
						}
					}
				});
			}

		}
		
		public void setInfoImgClick()
		{
			final DevInfo dev_info = getDev();
			if (null != dev_info)
			{
				// mInfoBtn takes the first bound row's button and keeps it until a click clears
				// it.
				if(mInfoBtn == null)
				{
					mInfoBtn = btn_long_click;
				}
				btn_long_click.setClickable(true);
				// An offline sub_type 30 slave only gets an offline hint.
				if(dev_info.sub_type==30 && dev_info.is_slave&&!dev_info.is_online)
				{
					btn_long_click.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AppStyleManager.setViewClickSelectorStyle(getApplicationContext(), mInfoBtn);
							AlertToast.showAlert(WujiaListActivity.this, getString(R.string.sys_dev_off_line));
							
							if(mInfoBtn != null)
							{
								mInfoBtn = null;
							}
						}
					});
				}
				else
				{
					btn_long_click.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (dev_info.isLanDev)
							{
								addScanDev(dev_info);
								return ;
							}
							AppStyleManager.setViewClickSelectorStyle(getApplicationContext(), mInfoBtn);
							if (!dev_info.is_online&&!dev_info.isNewS3GwDev())
							{
								return ;
							}
							UIHelper.gotoControl(WujiaListActivity.this, dev_info);
							
							if(mInfoBtn != null)
							{
								mInfoBtn = null;
							}
						}
					});
				}
			}
		}
		
		public void setArrowSlideClick()
		{
			btn_long_click_area.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showItemExtraContent(); 
				}
			});
		}
		
		public void initHolderView(View view)
		{
			image = (BaseButton) view.findViewById(R.id.img_list_defualt);
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) view.findViewById(R.id.tab);
			upgradeClicker = (ImageView)view.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
			txt_extra_desp = (TextView) view.findViewById(R.id.txt_list_extra_desp);
			btn_long_click = (ImageButton) view.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area = (Button) view.findViewById(R.id.right_arrow_click_area);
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
			
			bar = (View) view.findViewById(R.id.rel_list_defualt);
			
	    }

		public void setData(int groupIndex, int childIndex)
		{
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}
		
		public void setLayout(View view,boolean isScanDev)
		{
			// Sizes are recomputed from the row height on every bind. Example with a 216 px row:
			// title text 62 px (0.233 × 1.25 × 216), description 49 px, title top margin 41 px,
			// and a 140 px square image with 36 px side margins.
			getActivitySize();
			ScreenUtil.initTextSizeTable(WujiaListActivity.this);
			itemHeight = getItemHeight();
			
			float item_title_text = TITLE_TEXT_RATE*1.25f*itemHeight;
			float item_desp_text = itemHeight*(DESC_TEXT_RATE*1.25f);
			float item_title_size = ScreenUtil.getTextSp((int)item_title_text);
			float item_desp_size = ScreenUtil.getTextSp((int)item_desp_text);
			float margin_title_top = (1-TITLE_TEXT_RATE)/4*itemHeight;
			float margin_desp_bottom = (1-DESC_TEXT_RATE)/4*itemHeight;
			
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
			// A view without list layout params gets new full-width ones; otherwise only its
			// height and width are updated.
			if(params == null)
			{
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,(int)itemHeight);
			}
			else
			{
				params.height = (int) itemHeight;
				params.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			view.setLayoutParams(params);
			

			LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams ) bar.getLayoutParams();
			param1.height = LinearLayout.LayoutParams.MATCH_PARENT;
			param1.width = width;
			bar.setLayoutParams(param1);

			
			RelativeLayout.LayoutParams layout_img_Params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			layout_img_Params.height = (int) (itemHeight*IMG_RATE);
			layout_img_Params.width = layout_img_Params.height;
			layout_img_Params.leftMargin = (int) (itemHeight*IMG_LEFT_MARGIN_RATE);
			layout_img_Params.rightMargin = (int) (itemHeight*IMG_RIGHT_MARGIN_RATE);
			layout_img_Params.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(layout_img_Params);
			divider.setVisibility(View.VISIBLE);
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);
			RelativeLayout.LayoutParams layout_title_Params = (RelativeLayout.LayoutParams) title.getLayoutParams();
			layout_title_Params.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			layout_title_Params.topMargin = (int) (margin_title_top);
			title.setLayoutParams(layout_title_Params);
			title.setTextSize(item_title_size);
			
			RelativeLayout.LayoutParams layout_top_divierine_params = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
			// The tab is sized only while its width is still MATCH_PARENT, which is the first
			// bind. getChildView and childviewExtraTabInfo set their own tab sizes afterwards.
			if(layout_top_divierine_params.width == RelativeLayout.LayoutParams.MATCH_PARENT){
				layout_top_divierine_params.height = (int) (itemHeight*TAB_IMG_HEIGHT_RATE);
				layout_top_divierine_params.width = (int) (layout_top_divierine_params.height/TAB_IMG_HW_RATE);
				layout_top_divierine_params.leftMargin = (int) (layout_top_divierine_params.height*TAB_IMG_HEIGHT_RATE);
				layout_top_divierine_params.bottomMargin = (int) (item_title_text*TAB_IMG_HEIGHT_RATE);
				upgradeTab.setLayoutParams(layout_top_divierine_params);
			}
			

			RelativeLayout.LayoutParams layout_top_divierine_clickerParams = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			// The click area is twice the tab's height and four times the height-to-width ratio in
			// width: a 216 px row gives 86 px high and 252 px wide.
			layout_top_divierine_clickerParams.height = (int) (itemHeight*TAB_IMG_HEIGHT_RATE*2);
			layout_top_divierine_clickerParams.width = (int) (layout_top_divierine_clickerParams.height/TAB_IMG_HW_RATE*2);
			layout_top_divierine_clickerParams.leftMargin = (int) (layout_top_divierine_clickerParams.height*TAB_IMG_HEIGHT_RATE);
			layout_top_divierine_clickerParams.bottomMargin = (int) (item_title_text*TAB_IMG_HEIGHT_RATE);
			upgradeClicker.setLayoutParams(layout_top_divierine_clickerParams);
			
			
			// Scan rows anchor the second line to the bottom; managed rows anchor the third line.
			if(isScanDev)
			{
				RelativeLayout.LayoutParams layout_debug_2_param = (RelativeLayout.LayoutParams) txt_desp_line2.getLayoutParams();
				layout_debug_2_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout_debug_2_param.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				layout_debug_2_param.bottomMargin = (int) (margin_desp_bottom);
				txt_desp_line2.setLayoutParams(layout_debug_2_param);
				txt_desp_line2.setTextSize(item_desp_size);
			}
			else
			{
				RelativeLayout.LayoutParams layout_debug_3_param = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
				layout_debug_3_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layout_debug_3_param.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				layout_debug_3_param.bottomMargin = (int) (margin_desp_bottom);
				txt_desp_line3.setLayoutParams(layout_debug_3_param);
				txt_desp_line3.setTextSize(item_desp_size);
			}
			// Non-Wujia: the info button spans the row height and is 86 + 36 + 36 = 158 px wide
			// for a 216 px row, and the row gets no swipe width.
			if(!Config.getInstance(WujiaListActivity.this).isWujia())
			{
				int margin_button_left = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				int margin_button_right = (int) (itemHeight*BUTTON_RIGHT_MARGIN_RATE);
				int button_width = (int) (itemHeight*BUTTON_RATE);
				RelativeLayout.LayoutParams layout_bt_param = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				layout_bt_param.height = (int) (itemHeight);
				layout_bt_param.width = button_width + margin_button_left + margin_button_right;
				btn_long_click.setLayoutParams(layout_bt_param);
				btn_long_click.setPadding(margin_button_left, 0, margin_button_right, 0);
				list_air_plug.setSlideWidth(getListPos(), 0);
			}
			else
			{				
				// Wujia: for a 216 px row, a 54 px arrow sits inside a 124 px tap area, and each
				// swipe container is 259 px wide.
				RelativeLayout.LayoutParams layout_bt_param = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				layout_bt_param.height = (int) (itemHeight*BUTTON_ARROW_RATE);
				layout_bt_param.width = layout_bt_param.height;
				layout_bt_param.rightMargin = (int) (itemHeight*BUTTON_RIGHT_MARGIN_RATE);
				btn_long_click.setLayoutParams(layout_bt_param);
				
				RelativeLayout.LayoutParams layout_btn_long_click_area_param = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
				layout_btn_long_click_area_param.height = (int) (itemHeight);
				layout_btn_long_click_area_param.width = (int) (layout_btn_long_click_area_param.height*BUTTON_ARROW_AREA_RATE);
				btn_long_click_area.setLayoutParams(layout_btn_long_click_area_param);
				
				LinearLayout.LayoutParams container1param = (LinearLayout.LayoutParams ) rightImgContainer1.getLayoutParams();
				container1param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer1.setLayoutParams(container1param);
				RelativeLayout.LayoutParams img1param = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
				img1param.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
				img1param.height = img1param.width;
				img1param.topMargin = (int) (itemHeight *SLIDE_IMG_TOP_MARIN_RATE);
				img1param.bottomMargin = (int) (itemHeight *SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg1.setLayoutParams(img1param);
				int text1size = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText1.setTextSize(text1size);
				
				LinearLayout.LayoutParams container2param = (LinearLayout.LayoutParams ) rightImgContainer2.getLayoutParams();
				container2param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer2.setLayoutParams(container2param);
				RelativeLayout.LayoutParams img2param = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
				img2param.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
				img2param.height = img2param.width;
				img2param.topMargin = (int) (itemHeight *SLIDE_IMG_TOP_MARIN_RATE);
				img2param.bottomMargin = (int) (itemHeight *SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg2.setLayoutParams(img2param);
				int text2size = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText2.setTextSize(text2size);
				
				LinearLayout.LayoutParams container3param = (LinearLayout.LayoutParams ) rightImgContainer3.getLayoutParams();
				container3param.width = (int) (itemHeight * DEL_WIDTH_RATE);
				rightImgContainer3.setLayoutParams(container3param);
				RelativeLayout.LayoutParams img3param = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
				img3param.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
				img3param.height = img3param.width;
				img3param.topMargin = (int) (itemHeight *SLIDE_IMG_TOP_MARIN_RATE);
				img3param.bottomMargin = (int) (itemHeight *SLIDE_IMG_BOTTOM_MARIN_RATE);
				rightImg3.setLayoutParams(img3param);
				int text3size = ScreenUtil.px2sp(WujiaListActivity.this, itemHeight * SLIDE_TEXT_SIZE);
				rightText3.setTextSize(text3size);
				
				DevInfo dev_info = getDev();
				if (null != dev_info)
				{
					WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
					if (null != dev_type_class)
					{
						// An offline remote panel cannot swipe. Otherwise the swipe width is one
						// container per slide action; for example, two actions give 518 px. Rows
						// without a device or a type class get no swipe width.
						if(dev_type_class instanceof WuKongRcPanelDev && !dev_info.is_online)
						{
							list_air_plug.setSlideWidth(getListPos(), 0);
						}
						else
						{
							BitSet bitSet = dev_type_class.getSlideActions(dev_info);
							list_air_plug.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE)*bitSet.cardinality());	
						}
					}
					else
					{
						list_air_plug.setSlideWidth(getListPos(), 0);
					}
				}
				else
				{
					list_air_plug.setSlideWidth(getListPos(), 0);
				}
			}
		}
		
		public void setSlideImges(DevInfo dev_info)
		{
			// Fills up to three swipe containers from the type's slide actions. All containers are
			// hidden first, then positions 0, 1 and 2 are shown in containers 3, 2 and 1. When
			// scan invite is on and the share is valid with the user as super user, positions 0
			// and 1 swap containers.
			WuDev dev_type_class = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
			if (null != dev_type_class)
			{
				BitSet bitSet = dev_type_class.getSlideActions(dev_info);
				int[] imgs = WuDev.getSlideActionsDrawbles();
				int[] usefulImg = new int[bitSet.cardinality()];
				int[] usefulAction = new int[bitSet.cardinality()];
				int tmp_index = 0;
				// usefulImg and usefulAction are filled in step, highest bit first, and imgs is
				// indexed directly by bit number.
				for (int i = 16; i >= 0; i--)
				{
					if (bitSet.get(i))
					{
						usefulImg[tmp_index] = imgs[i];
						usefulAction[tmp_index++] = i;
					}
				}
				
				rightImgContainer1.setVisibility(View.GONE);
				rightImgContainer2.setVisibility(View.GONE);
				rightImgContainer3.setVisibility(View.GONE);
				for(int i = 0;i<usefulAction.length;i++)
				{
					ImageView tmpImg = null;
					TextView tempTxt = null;
					RelativeLayout tmpContainer = null;
					if (Config.getInstance(WujiaListActivity.this).is_support_scan_invite && dev_info.airPlug != null && dev_info.airPlug.share_info.is_share_data_valid && dev_info.airPlug.share_info.is_super_user) 
					{
						if(i == 1)
						{
							tmpImg = rightImg3;
							tempTxt = rightText3;
							tmpContainer = rightImgContainer3;
						}
						else if( i == 0)
						{
							tmpImg = rightImg2;
							tempTxt = rightText2;
							tmpContainer = rightImgContainer2;
						}
						else if(i==2)
						{
							tmpImg = rightImg1;
							tempTxt = rightText1;
							tmpContainer = rightImgContainer1;
						}
					}
					else
					{
						if(i == 0)
						{
							tmpImg = rightImg3;
							tempTxt = rightText3;
							tmpContainer = rightImgContainer3;
						}
						else if( i == 1)
						{
							tmpImg = rightImg2;
							tempTxt = rightText2;
							tmpContainer = rightImgContainer2;
						}
						else if(i==2)
						{
							tmpImg = rightImg1;
							tempTxt = rightText1;
							tmpContainer = rightImgContainer1;
						}
					}
					tmpImg.setBackgroundColor(getResources().getColor(R.color.transparent));
					tmpImg.clearColorFilter();
					tmpContainer.setVisibility(View.VISIBLE);
					tmpImg.setImageResource(usefulImg[i]);
					// Each action sets its own background, tint and text, and power and loss
					// choose theirs from the current device state. Other action codes keep only
					// the image.
					if(usefulAction[i] == 10)	// 编辑
					{
						tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						tmpImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						tempTxt.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						tempTxt.setText(getString(R.string.common_edit));
					}
					else if(usefulAction[i] == 5)	// 电源
					{
						tempTxt.setTextColor(getResources().getColor(R.color.white));
						// Power state 0 uses the "off" colour and text, 1 the "on" colour and
						// text, and other values the "on" colour with the plain power label.
						int dev_power_status = dev_type_class.getPowerStat(dev_info);
						
						if(dev_power_status == 0)
						{
							tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
							tempTxt.setText(getString(R.string.timer_poweroff));
						}
						else if(dev_power_status == 1)
						{
							tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							tempTxt.setText(getString(R.string.timer_poweron));
						}
						else
						{
							tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							tempTxt.setText(getString(R.string.timer_power));
						}
					}
					else if(usefulAction[i] == 0)	// 升级
					{
						tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						tmpImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						tempTxt.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						tempTxt.setText(getString(R.string.common_upgrade));
					}
					else if(usefulAction[i] == 14)	// 扫码邀请
					{
						tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_scan_invite));
						tmpImg.setColorFilter(getResources().getColor(R.color.white));
						tempTxt.setTextColor(getResources().getColor(R.color.white));
						tempTxt.setText(getString(R.string.scan_invite_slide_txt));
					}
					else if(usefulAction[i] == 3)	// 布防
					{
						tmpContainer.setBackgroundColor(getResources().getColor(R.color.one_key_protect));
						tmpImg.setColorFilter(getResources().getColor(R.color.white));
						tempTxt.setTextColor(getResources().getColor(R.color.white));
						tempTxt.setText(getString(R.string.magnet_left_slid_protect));
					}
					else if(usefulAction[i] == 4)	// 撤防
					{
						tmpContainer.setBackgroundColor(getResources().getColor(R.color.one_key_unprotect));
						tmpImg.setColorFilter(getResources().getColor(R.color.white));
						tempTxt.setTextColor(getResources().getColor(R.color.white));
						tempTxt.setText(getString(R.string.magnet_left_slid_unprotect));
					}
					else if(usefulAction[i] == 11)	// 挂失
					{
						tempTxt.setTextColor(getResources().getColor(R.color.white));
						// A loss flag of 0 shows the "unloss" text on the "on" colour; any other
						// value shows the "loss" text on the "off" colour.
						int report_loss_stat = dev_type_class.getLossFlag(dev_info);
						if(report_loss_stat == 0)
						{
							tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							tempTxt.setText(getString(R.string.common_report_unloss));
						}
						else
						{
							tmpContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
							tempTxt.setText(getString(R.string.common_report_loss));
						}
					}
					// The click handler is chosen by the action code, not by which container the
					// action landed in.
					setSlideCallback(tmpContainer,usefulAction[i],dev_info);
				}
			}	
		}

		private void setSlideCallback(View view,int action,DevInfo dev_info)
		{
			// Each known action code binds its handler; any other code leaves the container
			// unclickable.
			switch (action)
			{
			case 12:	// 改名
				setRenameCallback(view, dev_info);
				break;
			case 13:	// 改密码
				setModPwdCallback(view, dev_info);
				break;
			case 15:	// 删除
				setDelCallback(view, dev_info);
				break;
			case 0:	// 升级
				setUpgradeCallback(view, dev_info);
				break;
			case 10:	// 编辑
				setEditCallback(view, dev_info);
				break;
			case 5:	// 电源
				setPowerback(view, dev_info);
				break;
			case 3:	// 布防
				setOneKeyProtect(view, dev_info, true);
				break;
			case 4:	// 撤防
				setOneKeyProtect(view, dev_info, false);
				break;
			case 11:	// 挂失
				setLossCallback(view, dev_info);
				break;
			case 14:	// 扫码邀请
				setScanInviteCallback(view, dev_info);
				break;
				default:view.setClickable(false);break;
			}
		}
		/**
		 * Each setter below binds one container's click to an activity method for the captured
		 * device.
		 */
		private void setLossCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setListReportLoss(dev);
				}
			});
		}
		private void setUpgradeCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					devUpgrade(dev);
				}
			});
		}
		private void setEditCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(WujiaListActivity.this, SmartSocketEditInfoActivity.class);
					intent.putExtra("dev_handle", dev.handle);
					startActivity(intent);
				}
			});
		}
		private void setPowerback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setListInfoPower(dev);
				}
			});
		}
		private void setRenameCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					modName(dev);
				}
			});
		}
		private void setModPwdCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					changePwdActivity(dev);
				}
			});
		}
		private void setDelCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					delDev(dev);
				}
			});
		}

		private void setScanInviteCallback(View view,final DevInfo dev)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putInt("handle", dev.handle);
					UIHelper.showScanInfoActivity(WujiaListActivity.this, bundle);
				}
			});
		}
		
		private void setOneKeyProtect(View view, final DevInfo dev, final boolean is_protecte)
		{
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setListInfoProtect(dev,is_protecte);
				}
			 });
			
		}
	}
	/**
	 * getGroupView uses the no-argument constructor, which leaves every field null. The parent
	 * constructor builds a header with a padded text view, and initHolderView binds one from a
	 * layout.
	 */
	public class GroupViewHolder
	{
		public ImageView tabImg;
		public TextView tabText;
		public View bar;
		public GroupViewHolder()
		{
			
		}
		public GroupViewHolder(ViewGroup parent)
		{
			// Inflated without attaching to the parent, then given full width, a fixed height and
			// a smoke-white background before the text view is added.
			LinearLayout scan_lay = (LinearLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
			bar = scan_lay;
			tabText = new TextView(parent.getContext());
			ViewGroup.LayoutParams param = bar.getLayoutParams();
			param.width = ViewGroup.LayoutParams.MATCH_PARENT;
			param.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
			bar.setLayoutParams(param);
			bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
			scan_lay.addView(tabText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			tabText.setGravity(Gravity.CENTER_VERTICAL);
			tabText.setTextColor(getResources().getColor(R.color.gray_black));
			tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
		}
		public void initHolderTitle(String title)
		{
			tabText.setText(title);
		}

		public void initHolderView(View view)
		{
			tabText = (TextView) view.findViewById(R.id.txt_tab);
			tabImg = (ImageView) view.findViewById(R.id.img_tab);
			bar = view;
		}
	}
                                      
	/**
	 * Static and shared: created in onCreate, cleared in onDestroy, and also handed to each
	 * device's upgrade download as its callback.
	 */
	public static ShowUpgradeHandler showUpgradeHandler;
	 
	public class ShowUpgradeHandler extends Handler {
		public ShowUpgradeHandler() {
			super();
		}

		public ShowUpgradeHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Message 1 opens the alert only when this page is the current activity and no jump is
			// holding it back; otherwise onResume shows it later.
			if (msg.what == 1) {
				if (ActivityManagement.getInstance().currentActivity() == WujiaListActivity.this && isCanshowUpgrade) {
					showUpgradeAlertDialog();
				} else {
					onResumeIsShowUp = true;
				}
			} else if (msg.what == -1) {
				AlertToast.showAlert(
						WujiaListActivity.this,
						WujiaListActivity.this
								.getString(R.string.htchp_firmware_update_fail));
				showAllDevs();
			}
		}
	}
	
	public int getPhoneUserHandle()
	{
		return handle;
	}
	public void setPhoneUserHandle(int handle)
	{
		this.handle = handle;
	}
	
	final void devUpgrade(DevInfo dev)
	{
		// Offline or null devices are ignored silently, and a running RF slave upgrade blocks a
		// new one.
		if(dev != null && dev.is_online )
		{
			if (dev.rfSlaveUpgrade != null && dev.rfSlaveUpgrade.isUpgrading())
			{
				AlertToast.showAlert(getBaseContext(), this.getString(R.string.rf_gw_remind_upgrading));
				return;
			}
			if(dev.upInfo != null)
			{
				// The shared handler is attached before the download starts, so download messages
				// reach ShowUpgradeHandler.
				dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
				dev.upInfo.download();
			}
			else
			{	// 尚未准备好获取信息
				AlertToast.showAlert(getBaseContext(), this.getString(R.string.rf_gw_remind_upgrading_prepare));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		System.out.println("--onActivityResult:"+resultCode+", requestCode"+requestCode);
		// Only successful results are handled; the scanner's text arrives in the "RESULT" extra.
		if( RESULT_OK == resultCode )
		{
			switch (requestCode)
			{
				case UIHelper.REQEUST_CODE_SCAN_ADD_DEV:
				{
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d( "scan result received");
					scanAddDev(result);
					break;
				}
				case UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP:
				{
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d( "--scan  QR result received");
					scanJoinCommunity(result);
					break;
				}
				case UIHelper.REQEUST_CODE_SCAN_QR:
				{
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d( "--scan  QR result received");
					// An empty result opens the failure page. Otherwise three patterns are tried
					// in order: the device share form goes to scanAddDev, the second form to
					// scanJoinCommunity, the braced form to scanAuthorize, and anything else to
					// the failure page.
					if((TextUtils.isEmpty(result)))
					{
						UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
					}
					else if(result.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$"))
					{
						scanAddDev(result);
					}
					else if(result.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$"))
					{
						scanJoinCommunity(result);
					}
					else if(result.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$"))
					{
						scanAuthorize(result);
					}
					else
					{
						UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
					}
					break;
				}
			}
		}
	}

	private void scanAddDev(String codeStr)
	{
		// Codes longer than 64 bytes in the platform charset, or not in the device share form,
		// open the failure page. Otherwise the code and the handle go to ScanAddDevTipActivity.
		if(codeStr.getBytes().length>64 || !codeStr.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$"))
		{
			UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
			return;
		}
		Intent intent =new Intent(this, ScanAddDevTipActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("ShareCode", codeStr);
		startActivity(intent);
	}
	
	private void scanJoinCommunity(String result)
	{
		// Null or empty results are ignored. Joining needs the community to be online and a
		// network state other than disabled; otherwise a hint is shown.
		if (null == result || result.equals(""))
		{
			return;
		}
		if (LinkageManager.getInstance().isCommunityOnline() && SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED) 
		{	// 已经登录智能小区，可以执行加入分享
			// The join runs under the current community's handle, with this phone's description.
			int userHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
			String desc = DevUtils.getPhoneDesc();
			// The description is cut to at most 16 characters when its UTF-8 form is over 16 bytes.
			// Multi-byte text can still stay above 16 bytes after the cut.
			desc = (desc.getBytes().length>16)?desc.substring(0, Math.min(16, desc.length())): desc;	// 限制大小
			LinkageManager.getInstance().communityShareJoin(userHandle, result, desc);
		}
		else 
		{	// 没有登录小区无法执行加入分享
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
		}
	}

	/**
	 * 二维码扫描授权登录请求处理
	 * @param result
	 */
	private void scanAuthorize(String result)
	{
		// Passes the raw text on as "ScanResult" without further checks.
		Bundle bundle = new Bundle();
		bundle.putString("ScanResult", result);
		UIHelper.showPage(this, WujiaAuthQrLoginActivity.class, bundle);
	}

	/**
	 * Created along with the activity, registered in onCreate for list-update broadcasts, and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver mLinkageSwitchReceiver = new UpdateDevListReceiver(this);
	private void registLinkageReceiver()
	{
		// 接收设备列表更新广播
		IntentFilter intentFilter = new IntentFilter("broadcast_intent_action_update_dev_list");
		this.registerReceiver(mLinkageSwitchReceiver, intentFilter);
	}
	private void unRegistLinkageReceiver()
	{
		unregisterReceiver(mLinkageSwitchReceiver);
	}

}
