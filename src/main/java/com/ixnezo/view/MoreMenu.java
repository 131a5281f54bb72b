/*
 * Builds a popup menu of preset and custom entries for one activity and runs the matching action
 * when an entry is picked. Callers call setActivity, then add entries, then addToActivity, which
 * hands the row list and this listener to the activity's setMoreMenu or setLeftMoreMenu. Each add
 * appends a MoreMenuData row and its click handler at the same index, so onClick can find the
 * handler by matching the picked title. The icon and title tables are static, shared by every
 * menu, indexed by ItemId ordinal and filled lazily on first use.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SwitchAccountActivity;

import java.util.ArrayList;

public class MoreMenu implements CustomDialogInterface.OnClickListener{
	/**
	 * Holds a string resource id, not the URL itself; the FAQ handler resolves it with getString
	 * at click time.
	 */
	static final int FAQ_URL = R.string.more_menu_faq_url_root;
	/**
	 * The handlers read curActivity and handle when clicked, not when added, so a later
	 * setActivity changes what existing handlers act on.
	 */
	Activity curActivity = null;
	int handle = 0;
	/**
	 * menuDatas and clickHandlers are parallel lists: index i in both belongs to the same entry,
	 * which onClick relies on.
	 */
	private ArrayList<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
	/**
	 * Records preset ids so add(ItemId) can reject duplicates; custom entries append CUSTOM each
	 * time and are never deduplicated.
	 */
	private ArrayList<ItemId> ids = new ArrayList<MoreMenu.ItemId>();
	private ArrayList<OnClickItem> clickHandlers = new ArrayList<OnClickItem>();
	private static ArrayList<Integer> iconIds;
	public static ArrayList<String> titles;
	/**
	 * List position must equal the ItemId ordinal and match initTitles: 14 entries cover FAQ
	 * through PHONE_SWITCH, e.g. REBOOT has ordinal 7 and gets more_menu_reboot. QUIT, BACK and
	 * PHONE_SWITCH share the quit icon, and LANG_CN and LANG_EN share one icon.
	 */
	public static void initIcons(){
		ArrayList<Integer> listIcons = new ArrayList<Integer>();
		listIcons.add(R.drawable.more_menu_faq);
		listIcons.add(R.drawable.more_menu_feedback);
		listIcons.add(R.drawable.more_menu_upgrade);
		listIcons.add(R.drawable.more_menu_about);
		listIcons.add(R.drawable.more_menu_quit);
		listIcons.add(R.drawable.more_menu_phone);
		listIcons.add(R.drawable.more_menu_settings);
		listIcons.add(R.drawable.more_menu_reboot);
		listIcons.add(R.drawable.more_menu_quit);
		listIcons.add(R.drawable.more_menu_match);
		listIcons.add(R.drawable.more_menu_mod_pwd);
		listIcons.add(R.drawable.more_menu_lang);
		listIcons.add(R.drawable.more_menu_lang);
		listIcons.add(R.drawable.more_menu_quit);
		iconIds = listIcons;
	}
	/**
	 * Titles are indexed by ItemId ordinal, like the icons. They are read once and cached
	 * statically; Config.setLanguage resets titles to null so a new language is read again.
	 */
	public static void initTitles(){
		ArrayList<String> listTitles = new ArrayList<String>();
		Context appContext = CLibApplication.getAppContext();
		listTitles.add(appContext.getString(R.string.more_menu_faq));
		listTitles.add(appContext.getString(R.string.more_menu_feedback));
		listTitles.add(appContext.getString(R.string.more_menu_upgrade));
		listTitles.add(appContext.getString(R.string.more_menu_about));
		listTitles.add(appContext.getString(R.string.more_menu_quit));
		listTitles.add(appContext.getString(R.string.more_menu_phone));
		listTitles.add(appContext.getString(R.string.more_menu_sys_settings));
		listTitles.add(appContext.getString(R.string.more_menu_reboot));
		listTitles.add(appContext.getString(R.string.more_menu_back));
		listTitles.add(appContext.getString(R.string.more_menu_match));
		listTitles.add(appContext.getString(R.string.more_menu_phone_pwd));
		listTitles.add(appContext.getString(R.string.more_menu_lang_cn));
		listTitles.add(appContext.getString(R.string.more_menu_lang_en));
		listTitles.add(appContext.getString(R.string.more_menu_quit));
		titles = listTitles;
	}
	@Override
	public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
		// Compares the picked text with each row's Title in add order and runs only the first
		// match; which is ignored. PHONE_SWITCH uses the same title string as QUIT, so with both
		// in one menu either click runs whichever was added first. No match does nothing, and item
		// must be non-null.
		for(int i = 0; i< menuDatas.size(); i++){
			if(item.equals(menuDatas.get(i).Title)){
				clickHandlers.get(i).onClick(item.toString());
				break;
			}
		}
	}
	public interface OnClickItem{

		public void onClick(String item);
	}
	public enum ItemId{
		FAQ, FEED_BACK, UPGRADE, ABOUT, QUIT, PHONE, SETTINGS, REBOOT, BACK, MATCH, PHONE_PWD, LANG_CN, LANG_EN, PHONE_SWITCH, CUSTOM, MAX
	}
	/**
	 * Only ordinals 0 to 13 have table entries; CUSTOM and MAX are past the end, so get throws
	 * IndexOutOfBoundsException for them. Custom rows go through the three-argument add.
	 */
	public void add(ItemId id){
		if(!ids.contains(id)){
			ids.add(id);
			if(iconIds == null){
				initIcons();
			}
			if(titles == null){
				initTitles();
			}
			MoreMenuData data = new MoreMenuData(
					iconIds.get(id.ordinal()),
					titles.get(id.ordinal()));
			menuDatas.add(data);
			// Each id in the switch appends exactly one handler, keeping clickHandlers aligned
			// with the row just added to menuDatas.
			addCallback(id);
		}
	}
	/**
	 * With bTitle the rows go to the left menu along with handle; otherwise to the plain menu. The
	 * activity must be a BaseTabActivity or a BaseActivity, since any other type fails the cast
	 * with ClassCastException.
	 */
	public void addToActivity(boolean bTitle){
		if(bTitle){
			if(curActivity instanceof BaseTabActivity){
				((BaseTabActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
			}else{
				((BaseActivity)curActivity).setLeftMoreMenu(true, menuDatas, handle, this);
			}
		}else{
			if(curActivity instanceof BaseTabActivity){
				((BaseTabActivity)curActivity).setMoreMenu(true, menuDatas, this);
			}else{
				((BaseActivity)curActivity).setMoreMenu(true, menuDatas, this);
			}
		}

	}
	/**
	 * The caller supplies icon, text and handler. There is no duplicate check, so two rows with
	 * the same text both appear but only the first one's handler ever runs.
	 */
	public void add(int resId, String item, OnClickItem clkItem){
		ids.add(ItemId.CUSTOM);
		MoreMenuData data = new MoreMenuData(resId, item);
		menuDatas.add(data);
		clickHandlers.add(clkItem);
	}
	/**
	 * Must be called before addToActivity and before any click. handle is passed on to the
	 * handlers for device lookup, the settings page, the password page and the account switch.
	 */
	public void setActivity(Activity act, int hdl){
		curActivity = act;
		handle = hdl;
	}
	private void addCallback(ItemId id){
		switch(id){
		case FAQ:
			addFaqCallback();
			break;
		case FEED_BACK:
			addFeedbackCallback();
			break;
		case UPGRADE:
			addUpgradeCallback();
			break;
		case QUIT:
			addQuitCallback();
			break;
		case ABOUT:
			addAboutCallback();
			break;
		case PHONE:
			addPhoneCallback();
			break;
		case SETTINGS:
			addSettingsCallback();
			break;
		case REBOOT:
			addRebootCallback();
			break;
		case BACK:
			addBackCallback();
			break;
		case MATCH:
			addMatchCallback();
			break;
		case PHONE_PWD:
			addPwdCallback();
			break;
		case LANG_CN:
			addLangCnCallback();
			break;
		case LANG_EN:
			addLangEnCallback();
			break;
		case PHONE_SWITCH:
			addPhoneSwitchCallback();
			break;
		// Reached only for CUSTOM and MAX, which get no handler here.
		default:
			break;
		}
	}
	private void addQuitCallback(){
		OnClickItem call = new OnClickItem(){
			public void onClick(String item){
				//正在升级中，不允许退出操作
				UserManager mInstance = UserManager.sharedUserManager();
				 // Checks run in order: any upgrading device shows a toast; otherwise, if a smart
				 // device exists for this user type, a confirmation dialog opens; otherwise the
				 // app exits at once.
				 if (mInstance.hasUpgradingDev()){
					 AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
				 } else if (mInstance.hasSmartDev(isPhoneUser()))
					 showQuitDialog();
				 else
					 ActivityManagement.getInstance().AppExit(curActivity,false);

			}
		};
		clickHandlers.add(call);
	}
	final void showQuitDialog() {
		CustomSlidDialog dialog =  CustomSlidDialog.msgQuitDialog(curActivity);
		dialog.setMsgHeight();
		dialog.show();
	}
	public void showRebootDialog(DevInfo dev){
		// The dialog gets the device handle and the serial number formatted for display.
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(curActivity, dev.handle, MyUtils.formatSnShow(dev.sn));
		dialog.show();
	}
	/**
	 * Same cast rule as addToActivity: the flag is read from whichever base class the activity
	 * extends.
	 */
	final boolean isPhoneUser(){
		if(curActivity instanceof BaseTabActivity){
			return ((BaseTabActivity) curActivity).isPhoneUser;
		}
		return ((BaseActivity) curActivity).isPhoneUser;
	}
	private void addFaqCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				// The web page is titled with the cached FAQ title, so the static titles must
				// already be loaded, which add did when the entry was created.
				UIHelper.showWebViewPage(curActivity, curActivity.getString(FAQ_URL), titles.get(ItemId.FAQ.ordinal()));
			}
		};
		clickHandlers.add(call);
	}
	private void addFeedbackCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
			}
		};
		clickHandlers.add(call);
	}
	private void addUpgradeCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {

				// Starts a download only if the device is found and isUpgradeRead returns true;
				// otherwise the click does nothing.
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
				if(dev != null){
					if(dev.isUpgradeRead()){
						dev.upInfo.download();
					}
				}
			}
		};
		clickHandlers.add(call);
	}
	private void addAboutCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				Intent intent = new Intent();
				UserManager mInstance = UserManager.sharedUserManager();
				ArrayList<UserInfo> mDatas = mInstance.getAllUserInfo();
				// Passes the first user's handle, or 0 when the user list is null or empty.
				intent.putExtra("handle", (mDatas != null && mDatas.size() > 0) ? mDatas.get(0).UserHandle : 0);
				intent.putExtra("is_v3_list", true);
				intent.setClass(curActivity, AppAboutActivity.class);
				curActivity.startActivity(intent);
			}
		};
		clickHandlers.add(call);
	}
	private void addPhoneCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				//正在升级中，不允许做用户注册操作
				 UserManager mInstance = UserManager.sharedUserManager();
				 if (mInstance.hasUpgradingDev())
					 AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
				 else{
					 Intent int1 = new Intent();
					 Bundle bd = new Bundle();
					 bd.putBoolean("isRegister", true);// 注册
					 bd.putBoolean("is_v3_login", true);
					 // The linkage setting picks the captcha page or the number input page; both
					 // get the same bundle.
					 if(Config.getInstance(curActivity).is_support_linkage)
						 int1.setClass(curActivity, PhoneInputCaptchaActivity.class);
					 else 
						 int1.setClass(curActivity, PhoneInputNumActivity.class);
					 int1.putExtras(bd);
					 curActivity.startActivity(int1);
				 }
			}
		};
		clickHandlers.add(call);
	}
	private void addSettingsCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				UIHelper.showSystemSettingPage(curActivity, handle, 1);
			}
		};
		clickHandlers.add(call);
	}
	private void addRebootCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
				// A missing device and an offline device both show the offline toast.
				if(dev != null && dev.is_online){
					showRebootDialog(dev);
				}
				else{
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
				}
			}
		};
		clickHandlers.add(call);
	}
	private void addBackCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				// Only BaseActivity instances get showBindTip set; any other activity just
				// finishes.
				if(curActivity instanceof BaseActivity) {
					BaseActivity phoneLoginActy = (BaseActivity) curActivity;
					phoneLoginActy.showBindTip = true;
				}
				curActivity.finish();
			}
		};
		clickHandlers.add(call);
	}
	private void addMatchCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser());
				if(dev != null && dev.is_online){
					// The edit page gets the device handle and the isLongChangematch flag.
					Intent  intent = new Intent(curActivity, SmartSocketEditInfoActivity.class);
				    intent.putExtra("dev_handle", dev.handle);
					intent.putExtra("isLongChangematch", true);

				    curActivity.startActivity(intent);
				}
				else{
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.sys_dev_offline));
				}
			}
		};
		clickHandlers.add(call);
	}
	private void addPwdCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				Intent intent = new Intent();
                Bundle bd = new Bundle();
                // The current handle goes into the bundle under "handle" for the password page.
                bd.putInt("handle", handle);
    			intent.setClass(curActivity, PhoneChangePwdActivity.class);
    			intent.putExtras(bd);
    			curActivity.startActivity(intent);
			}
		};
		clickHandlers.add(call);
	}
	private void addLangCnCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				Config cfg = Config.getInstance(curActivity);
				// The activity restarts through the splash screen so the new language is applied.
				// setLanguage resets the cached titles so they are read again in the new language.
				String name = cfg.switchLanguage("zh", curActivity.getBaseContext());
				cfg.setLanguage(name);
				Intent intent = new Intent();

				intent.setClass(curActivity, SplashActivity.class);
				curActivity.startActivity(intent);
				curActivity.finish();
			}
		};
		clickHandlers.add(call);
	}
	private void addLangEnCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {
				Config cfg = Config.getInstance(curActivity);
				// Same steps as the Chinese handler, with "en" as the language code.
				String name = cfg.switchLanguage("en", curActivity.getBaseContext());
				cfg.setLanguage(name);
				Intent intent = new Intent();
				intent.setClass(curActivity, SplashActivity.class);
				curActivity.startActivity(intent);
				curActivity.finish();
			}
		};
		clickHandlers.add(call);
	}
	private void addPhoneSwitchCallback(){
		OnClickItem call = new OnClickItem(){
			@Override
			public void onClick(String item) {

				//正在升级中，不允许切换用户操作
				UserManager mInstance = UserManager.sharedUserManager();
				if (mInstance.hasUpgradingDev())
					AlertToast.showAlert(curActivity, curActivity.getString(R.string.v3_is_upgrating));
				else{
					Intent intent = new Intent(curActivity, SwitchAccountActivity.class);
					 Bundle bd = new Bundle();
					 // If the lookup returns null the bundle stays empty, so SwitchAccountActivity
					 // starts without handle or username; the current activity finishes either
					 // way.
					 UserInfo info = CLib.UserLookup(handle);
					 if(info != null){
						 bd.putInt("handle", handle);
						 bd.putString("username", info.username);
					 }
					 intent.putExtras(bd);
					curActivity.startActivity(intent);
					curActivity.finish();
				}
			}
		};
		clickHandlers.add(call);
	}
}
