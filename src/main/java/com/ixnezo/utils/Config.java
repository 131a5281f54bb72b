package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ListView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLibInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.skin.Skin;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class Config {
	public interface ListMenuOemCustomInterface {
		void setMoreMenu(MoreMenu moreMenu);
	}

	public interface ListMenuHeaderViewCustomInterface {
		void setListHeaderView(ListView headerView);
	}

	public interface ListBannerImgCustomInterface {
		String[] getWebUrls(Context context);
		int[] getImgResIds(Context context);
	}

	public static final String APPTYPE = "public";

	public static final byte APP_TYPE_DEFUALT = 0;
	public static final byte APP_TYPE_INTEL_HOME = 1;
	public static final byte APP_TYPE_SMART_HOME = 2;
	public static final byte APP_TYPE_AIR_PLUG = 3;
    public static final byte APP_TYPE_YI_LIN = 4;
	public static final byte APP_TYPE_HTC = 5;
	public static final byte APP_TYPE_QPCP = 6;
	public static final byte APP_TYPE_LINKAGE = 7;

	public static final String SF_LOGOUT_KEY = "config.logout";
	public static final String SERVER_IP = "" ;
	public static final int DEF_PWD_ENCRYPT_SEED = 0x00;
	public static final int FASTCLICK_TIME = 1000;
	private final String PREF_IHOME = "iHome";
	private final String config_options_MaxMsgExcepteNum = "MaxMsgExcepteNum_";
	private final String config_options_MaxUUID = "MaxUUID_";
	private final String config_options_SystemDiy = "SystemDiy";
	private final String config_options_eq_sort = "EqSort";
	private final String config_options_temp_uint = "temp_unit";
	private final String config_floating_window = "floating_window";
	private final String config_XMPush_regid = "XMPUSH_REGID";
	private final String config_linkage_user = "config_linkage_user";
	private final String config_linkage_run_once = "linkage_run_once";
	private final String config_linkage_module_time = "linkage_module_time";

	private CLibInfo clib_info;
	private SharedPreferences ihomePref;

	public byte clib_app_type = APP_TYPE_AIR_PLUG;
	private int currentAppType = APP_TYPE_AIR_PLUG;

	// 逻辑控制区域
	public boolean is_support_gohome = true;
	public boolean is_copy_no_support_dev = false;
	public boolean is_support_debug = true;
	public boolean is_support_chinese = true;
	public boolean is_support_white_bg_menu = true;
	public boolean is_support_linkage = true;
	public boolean is_support_temp_set = true;
	public boolean is_support_group = true;
	public boolean is_support_share = true;
	public boolean is_support_phone = true;
	public boolean use_local_about = true;
	public boolean is_switch_theme = true;
	public boolean is_support_setting = true;
	public boolean is_support_background = true;
	public boolean is_support_add_guide = false;
	public boolean is_support_banner = true;
	public boolean is_expo = false;
	public boolean is_support_sliding_left_menu_list = false;
	public boolean is_support_history = true;
	public boolean is_huton_expo = false;
	public boolean is_hutlon_support_server_history = true;
	public boolean is_support_show_about_detail = false;
	public boolean is_support_dev_display_stat = true;
	public boolean is_support_label = true;
	public ListMenuOemCustomInterface menuOemCustomInterface = null;
	public ListMenuHeaderViewCustomInterface menuHeaderViewCustomInterface = null;
	public ListBannerImgCustomInterface bannerImgCustomInterface = null;
	public boolean is_support_auto_jump = true;
	public boolean is_support_scan_invite = false;
	public boolean is_show_all_type =false;
	public boolean is_support_app_upgrade=false;
	public boolean is_support_show_airplug_webview=true;
	public boolean is_support_ad=true;

	public static final String VENDORID_PUBLIC = "nologo";
	public static final String VENDORID_GALAXY = "ixnezo";
	public static final String DEFAULT_VENDER_ID = VENDORID_PUBLIC;
	public static final String APPTYPE_PUBLIC = "acpartner";
	public static final String APPTYPE_GALAXY = "808";

	public static final String APPTYPE_GOOGLE = "googleplay";
	public String airplug_vendorid = "ixnezo";
	public String airplug_apptype = "808";

	public static final String vendorid = "public";
	public static Config _instance = null;

	private List<AlarmMsg> UnreadAlarmLogs;

	public boolean supportFAQ = false;
	public boolean isGoogleType = false;
	public static boolean IS_SUPPORT_WUKONG_PANEL = true;
	private int versionCode;

	private float localVersion;
	public static final float MinVersionGalaxywnd = 7.0f;
	public static final float MinVersionPublic = 2.0f;
	public static final float MinVersionLVC = 2.0f;
	
	

	public static final boolean IS_SUPPORT_LAMP_RMT_CTRL = true;
	public static final boolean SUPPORT_DAEMON_THREAD = true;
	public static final boolean SENDCRASH_LOG = false;
	public static final boolean IS_AIRPLUG_ONLY = true;
	public static final boolean IS_AIRPLUG_DEVICELOGIN = false;

	public static final boolean SUPPORT_IA_CHIFFOA9 = true;
	public static final boolean SUPPORT_IA_YCYTOil = true;
	public static final boolean SUPPORT_IA_YCYTOil_ONLY = false ;
	public static final boolean IS_SUPPORT_RF= true;
	public static final boolean SUPPORT_XIAOMI_PUSH = false;

	public boolean isClibInit = false;

	/**
	 * Only the Yilin and HTC types change the flags; any other value just records the type.
	 */
	public void initAppType(int type) {
		currentAppType = type;
		switch (type) {
		case APP_TYPE_YI_LIN:
			initYilinAppConfig();
			break;
		case APP_TYPE_HTC:
			initHtcAppConfig();
			break;
		default:
			break;
		}
	}

	public Skin Skin;
	public Skin[] Skin_list;

	/**
	 * Flags are loaded from resources in the constructor, so the field initialisers above only
	 * hold until then; initAppType and the setOEM setters may change them again later.
	 */
	private Config(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// an Activity alive.
		this.context = context.getApplicationContext();
		Resources res = context.getResources();
		is_support_debug = res.getBoolean(R.bool.is_support_debug);
		is_support_chinese = res.getBoolean(R.bool.is_support_chinese);
		is_support_white_bg_menu = res.getBoolean(R.bool.is_support_white_bg_menu);
		is_support_linkage = res.getBoolean(R.bool.is_support_linkage);
		is_support_temp_set = res.getBoolean(R.bool.is_support_temp_set);
		is_support_group = res.getBoolean(R.bool.is_support_group);
		is_support_share = res.getBoolean(R.bool.is_support_share);
		is_support_phone = res.getBoolean(R.bool.is_support_phone);
		use_local_about = res.getBoolean(R.bool.use_local_about);
		is_switch_theme = res.getBoolean(R.bool.is_switch_theme);
		is_support_setting = res.getBoolean(R.bool.is_support_setting);
		is_support_background = res.getBoolean(R.bool.is_support_background);
		is_support_add_guide = res.getBoolean(R.bool.is_support_add_guide);
		is_support_banner = res.getBoolean(R.bool.is_support_banner);
		is_expo = res.getBoolean(R.bool.is_expo);
		 is_support_sliding_left_menu_list =
		 res.getBoolean(R.bool.is_support_sliding_left_menu_list);
		 is_support_auto_jump =res.getBoolean(R.bool.is_support_auto_jump );
		is_support_scan_invite = res.getBoolean(R.bool.is_support_scan_invite);
		is_show_all_type=res.getBoolean(R.bool.is_show_all_type);
		is_support_app_upgrade=res.getBoolean(R.bool.is_support_app_upgrade);
		is_support_show_airplug_webview=res.getBoolean(R.bool.is_support_show_airplug_webview);
		supportFAQ = res.getBoolean(R.bool.supportFAQ);
		isGoogleType = res.getBoolean(R.bool.isGoogleType);
		is_support_history = res.getBoolean(R.bool.is_support_history);
		is_huton_expo = res.getBoolean(R.bool.is_huton_expo);
		is_hutlon_support_server_history = res
				.getBoolean(R.bool.is_hutlon_support_server_history);
		is_copy_no_support_dev = res.getBoolean(R.bool.is_copy_no_support_dev);
		is_support_dev_display_stat = res.getBoolean(R.bool.is_support_dev_display_stat);
		is_support_show_about_detail = res.getBoolean(R.bool.is_support_show_about_detail);
		is_support_child_lock = res.getBoolean(R.bool.is_support_child_lock);
		// This writes a static field from an instance constructor, so its value comes from
		// whichever context first created the singleton.
		IS_SUPPORT_WUKONG_PANEL = res.getBoolean(R.bool.is_support_wukong_panel);
		is_support_gohome = res.getBoolean(R.bool.is_support_gohome);
		is_support_label = res.getBoolean(R.bool.is_support_label);
		is_auto_build_oem = res.getBoolean(R.bool.is_auto_build_oem);
		airplug_vendorid = res.getString(R.string.airplug_vendorid);
		airplug_apptype = res.getString(R.string.airplug_apptype);

		ihomePref = context.getSharedPreferences(PREF_IHOME, 0);

		initLocalVersion();

		UnreadAlarmLogs = new ArrayList<AlarmMsg>();

		// Only "zh", "en" and "fr" are recognised; other codes are skipped. The default is set
		// only if it matches one of the recognised entries.
		ArrayList<LanguageId> ids = new ArrayList<LanguageId>();
		String[] tmp = res.getStringArray(R.array.support_lang);
		String tmpdefault_language = res.getString(R.string.default_lang);
		LanguageId defaultid = null;
		// An empty or missing support_lang array falls back to English and Chinese, and no default
		// language is set.
		if (tmp != null && tmp.length > 0) {
			for (String tmpid : tmp) {
				LanguageId lid = null;
				if (tmpid.equals("zh")) {
					lid = LanguageId.LANG_ZH;
				} else if (tmpid.equals("en")) {
					lid = LanguageId.LANG_EN;
				} else if (tmpid.equals("fr")) {
					lid = LanguageId.LANG_FR;
				}
                if (lid instanceof LanguageId) {
                    ids.add(lid);
                    if (!TextUtils.isEmpty(tmpdefault_language)) {
                        if (tmpid.equals(tmpdefault_language)) {
                            defaultid = lid;
                        }
                    }

                }
			}
			if (!ids.isEmpty()) {
				// The language manager used here is assigned by a field initialiser, which runs
				// before this constructor body, so it is already set.
				languageManager.setSupportLanguage(ids);
			}
			if (defaultid instanceof LanguageId) {
				languageManager.setDefLanguage(defaultid);
			}
		} else {
			ArrayList<LanguageId> language_ids = new ArrayList<LanguageId>();
			language_ids.add(LanguageId.LANG_EN);
			language_ids.add(LanguageId.LANG_ZH);
			languageManager.setSupportLanguage(language_ids);
		}

	}

	/**
	 * Lazy creation is not synchronised; callers are expected to reach it from one thread, or two
	 * instances may be built.
	 */
	public static Config getInstance(Context context) {
		if (_instance == null)
			_instance = new Config(context);
		return _instance;
	}

	public static Config getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	public LanguageManager languageManager = LanguageManager.getInstance();

	public boolean isWujia() {
		return airplug_vendorid.equals(VENDORID_GALAXY);
	}

	public int getCurrentAppType() {
		return currentAppType;
	}

	private void initYilinAppConfig() {
		use_local_about = true;
		is_support_phone = false;
		is_switch_theme = false;
		airplug_vendorid = "yl";

	}

	public boolean is_support_child_lock = true;
	
	private void initHtcAppConfig() {
		use_local_about = true;
		is_support_phone = false;
	}

	public boolean is_auto_build_oem = false;
	
	public void setListMoreMenu(MoreMenu menu) {
		if (menuOemCustomInterface != null) {
			menuOemCustomInterface.setMoreMenu(menu);
		}
	}
	
	public boolean setListMoreMenuHeaderViewCustom(ListView list) {
		
		if (menuHeaderViewCustomInterface != null) {
			menuHeaderViewCustomInterface.setListHeaderView(list);
			return true;
		}
		return false;
	}
	

	public boolean isWujiaListInTabPage() {
		// The tab page is used when groups are supported, or when linkage is on for a user who is
		// not a phone user.
		return (is_support_group) || (is_support_linkage && !getAirPlugIsPhoneUser());
	}

	public boolean isAppSupportDevice(int type, int reqSubType) {
		return ShareData.getDevTypeCallback().isSupportDev(type, reqSubType);

	}

	/**
	 * A stored 0 (TEMP_UNIT_NONE or no value) means no choice yet; the unit is then derived from
	 * the language, e.g. "zh" gives Celsius and anything else Fahrenheit. The result is not
	 * written back.
	 */
	public int getTempUnit() {
		int ret = ihomePref.getInt(config_options_temp_uint, TEMP_UNIT_NONE);
        if (ret == TEMP_UNIT_NONE) {
            String language = getLanguage();
            // If the saved language is "default" or not supported, the system locale is used
            // instead.
            if (!languageManager.isSupportLanguage(language)) {
                language = Locale.getDefault().getLanguage();
            }
            if (language.equals("zh")) {
                ret = TEMP_UINT_CENTI;
            } else {
                ret = TEMP_UINT_FAH;
            }
        }
		return ret;
	}
	
	public void setTempUnit(int tmpUnit){
		ihomePref.edit().putInt(config_options_temp_uint , tmpUnit ).commit();
	}
	
	
	/**
	 * The key is built from the formatted serial, so setter and getter must both use FormatSn for
	 * the same key.
	 */
	public void setLogsMaxUUID(long sn , int maxUUID){
		String dev_sn = MyUtils.FormatSn(sn);
		ihomePref.edit().putInt(this.config_options_MaxUUID + dev_sn, maxUUID).commit();	
	}
	
	public int getLogsMaxUUID(long sn){
		String dev_sn = MyUtils.FormatSn(sn);
		return ihomePref.getInt(this.config_options_MaxUUID + dev_sn , 0);
	}
	
	public void setLanguage(String language) {
		ihomePref.edit().putString("language", language).commit();
		MoreMenu.titles = null;
	}

	public String getLanguage() {
		return ihomePref.getString("language", "default");
	}

	/**
	 * Showing the guide is stored as an empty version name; hiding it stores the current version,
	 * so a new version shows the guide again.
	 */
	public void setShowGuide(boolean showguide) {
		String name = showguide ? "" : SystemInfo.getInstance().getVersionName();
		ihomePref.edit().putString("show_guide_versionname", name).commit();
	}

	public boolean getShowGuide() {
		String name = ihomePref.getString("show_guide_versionname", "");
		// The guide is hidden only when the stored name matches the running version exactly.
		if (!name.isEmpty() && name.equals(SystemInfo.getInstance().getVersionName()))
			return false;
		else
			return true;
	}

	/**
	 * Here the serial is used as given, unlike the UUID keys, which are formatted.
	 */
	public void setMsgMaxExcepteNum(String dev_sn, long maxExceptionNum) {
		ihomePref.edit().putLong(config_options_MaxMsgExcepteNum + dev_sn, maxExceptionNum).commit();	
	}

	public long getMsgMaxExcepteNum(String dev_sn) {
		return ihomePref.getLong(config_options_MaxMsgExcepteNum + dev_sn, 0);
	}

	/**
	 * Removing and then putting in the same edit gives the same result as a plain put; commit
	 * returns whether the write succeeded.
	 */
	public boolean saveBooleanPrefValue(final String key, final boolean value) {
		Editor editor = ihomePref.edit();
		editor.remove(key);
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean getBooleanPrefValue(final String key, boolean defaultValue) {
		return ihomePref.getBoolean(key, defaultValue);
	}

	public boolean saveIntPrefValue(final String key, final int value) {
		Editor editor = ihomePref.edit();
		editor.remove(key);
		editor.putInt(key, value);
		return editor.commit();
	}

	public int getIntPrefValue(final String key) {
		return ihomePref.getInt(key, 0);
	}

	/**
	 * Class names are joined with "-", e.g. {A, B} gives "A-B". A null array leaves the stored
	 * value unchanged.
	 */
	public void setSystemDiy(Class<?>[] clss) {
		if (clss != null) {
			String className = "";

			for (int i = 0; i < clss.length; i++) {
				if (i == clss.length - 1) {
					className += clss[i].getName()+ "";
				} else {
					className += clss[i].getName() + "-";
				}
			}
			ihomePref.edit().putString(config_options_SystemDiy, className).commit();
		}
	}

	/**
	 * With nothing stored this returns a one-element array holding "", never null.
	 */
	public String[] getSystemDiy() {
		String config = ihomePref.getString(config_options_SystemDiy, "");
		String[] classNames = config.split("-");
		return classNames == null ? null : classNames;
	}

	private Context context = null;
    public static final int TEMP_UNIT_NONE = 0;
    public static final int TEMP_UINT_CENTI = 1;
    public static final int TEMP_UINT_FAH = 2;

	public void DataConversionForOldVersion() {

		float versionForOldVersion = ihomePref.getFloat("localVersion", 0);

		// 版本判别，sp数据结构其五车变更2.0以上SP结构大变，一下代码为2.0版本以前的使用，为 兼容旧版本 数据转化
		String dns = ihomePref.getString("dns", null);
		if (versionForOldVersion < 2 || dns != null) {
			// The whole preference file is cleared before migration, so every key in this class
			// falls back to its getter default afterwards.
			ihomePref.edit().clear().commit();

			SQLiteHelper db = SQLiteHelper.getInstance();
			db.create_main_db(context);
			
			// Old users are read before the "user" table is dropped below; reading them after
			// DelTable would find nothing to carry over.
			ArrayList<UserInfo> list = db.get_all_old_user(context);
			// 保留UUID
			String uuid = db.get_old_uuid(context);
			if (uuid != null) {
				File file = new File(context.getFilesDir().getPath(),
						"ihome_p_uuid.txt");
				// An existing UUID file is never overwritten, so a UUID written earlier wins over
				// the one read from the old database.
				if (!file.exists()) {
					try {
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(uuid.getBytes("utf-8"));
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The table is dropped and the main database created again, then the saved users are
			// written back, marking a user as failed when last_err is above zero.
			db.DelTable(context, "user");
			db.create_main_db(context);
			if (list != null) {
				UserInfo user;
				for (int i = 0; i < list.size(); i++) {
					user = list.get(i);
					db.update_or_insert_user(context, user, user.last_err > 0, 0);
				}
			}
		}
		// 更新本地版本号
		ihomePref.edit().putFloat("localVersion",localVersion).commit();
	}

	private void initLocalVersion() {
		// 寻找包信息，并从 Manifest.xml 中取版本号信息，取到未 xx.xx.xx x.x字符串
		try {
			String sName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// 记录versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// Only the text before the first space is parsed, e.g. "2.5 beta" gives 2.5; a name
			// like "2.5.1" throws NumberFormatException, which is not caught here and escapes from
			// the constructor.
			localVersion = Float.parseFloat(sName.split(" ")[0].trim());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	

	public int getVersionCode() {
		return versionCode;
	}
	
	public float getLocalVersion(){
		return localVersion;
	}
	
	public void setCLibInfo(CLibInfo info) {
		clib_info = info;
	}
	
	public CLibInfo getCLibInfo() {
		return clib_info;
	}
	
	public void setAirPlugIsPrompted() {
		ihomePref.edit().putBoolean("air_plug_phone_manager", true).commit();
	}
	
	public boolean getAirPlugIsPrompted() {
		return ihomePref.getBoolean("air_plug_phone_manager", false);
	}

	public void setLinkageUser(String user) {
		ihomePref.edit().putString(config_linkage_user, user).commit();
	}

	public String getLinakgeUser() {
		return ihomePref.getString(config_linkage_user, "");
	}
	
	/**
	 * Written only when linkage is off; with linkage on, the getter below always reports false
	 * whatever is stored.
	 */
	public void setAirPlugIsPhoneUser() {
		if(!is_support_linkage)
			ihomePref.edit().putBoolean("is_air_plug_phone_user", true).commit();
	}
	
	public boolean getAirPlugIsPhoneUser() {
		if(!is_support_linkage)
			return ihomePref.getBoolean("is_air_plug_phone_user", false);
		else
			return false;
	}
	
	/**
	 * Unlike getAirPlugIsPhoneUser, this reads the raw stored flag without checking linkage
	 * support.
	 */
	public boolean isPrefPhoneUser(){
		return ihomePref.getBoolean("is_air_plug_phone_user", false);
	}
	
	public void setPrefPhoneUser(boolean isPhoneUser){
		ihomePref.edit().putBoolean("is_air_plug_phone_user", isPhoneUser).commit();
	}
	
	public boolean setSoundEnable(final boolean enable) {
		return ihomePref.edit().putBoolean("is_air_plug_sound", enable).commit();
	}

	public boolean setViabrateEnable(final boolean enable) {
		return ihomePref.edit().putBoolean("is_air_plug_vibrate", enable).commit();
	}

	/**
	 * Push is keyed per serial; an unset serial defaults to enabled in getPushEnable.
	 */
	public boolean setPushEnable(final String sn, final boolean enable) {
		return ihomePref.edit().putBoolean(sn+"_push", enable).commit();
	}

	public boolean setDetectEnable(final boolean enable) {
		return ihomePref.edit().putBoolean("is_air_plug_detect", enable).commit();
	}
	
	public boolean getSoundEnable() {
		return ihomePref.getBoolean("is_air_plug_sound", true);
	}
	
	public boolean getViabrateEnable() {
		return ihomePref.getBoolean("is_air_plug_vibrate", true);
	}
	
	public boolean getPushEnable(final String sn) {
		return ihomePref.getBoolean(sn+"_push", true);
	}
	
	public boolean getDetectEnable() {
		return ihomePref.getBoolean("is_air_plug_detect", false);
	}
	
	public boolean setAirPlugBannerInfoDevSn(final String devsn) {
		return ihomePref.edit().putString("is_air_plug_banner_sn", devsn).commit();
	}
	
	public String getAirPlugBannerInfoDevSn() {
		return ihomePref.getString("is_air_plug_banner_sn", "");
	}
	
	public boolean setAppStyle(final int style) {
		return ihomePref.edit().putInt("is_air_plug_style", style).commit();
	}
	
	public int getAppStyle() {
		return ihomePref.getInt("is_air_plug_style", 0);
	}

	public boolean setUpdateAlert(final boolean isAlert) {
		return ihomePref.edit().putBoolean("is_show_update_alert", isAlert).commit();
	}
	
	public boolean getUpdateAlert() {
		return ihomePref.getBoolean("is_show_update_alert", true);
	}

	public boolean setGwNewDevAlert(final boolean isAlert) {
		return ihomePref.edit().putBoolean("is_show_gw_new_dev_alert", isAlert).commit();
	}
	
	public boolean getGwNewDevAlert() {
		return ihomePref.getBoolean("is_show_gw_new_dev_alert", false);
	}
	
	public boolean setAppUpgradeEnable(final boolean isEnable) {
		return ihomePref.edit().putBoolean("isNewAppVersion", isEnable).commit();
	}

	public boolean getAppUpgradeEnable() {
		return ihomePref.getBoolean("isNewAppVersion", true);
	}

	public String getAppNewVersion() {
		return ihomePref.getString("appNewVersion", "");
	}
	public boolean setAppNewVersion(String AppNewVersion) {
		return ihomePref.edit().putString("appNewVersion",AppNewVersion).commit();

	}

	public void setOEMAppAbout(final boolean need) {
		use_local_about = need;
	}
	
	public void setOEMAppTheme(final boolean need) {
		is_switch_theme = need;
	}
	
	public void setOEMAppVendor(final String vendor) {
		airplug_vendorid = vendor;
	}
	
	public void setOEMAppType(final String type) {
		airplug_apptype = type;
	}
	
	public void setSupportPhone(final boolean need) {
		is_support_phone = need;
	}

	public void setSupportFAQ(final boolean need) {
		supportFAQ = need;
	}
	
	public boolean setCurLinkageCommunityId( final int id ) {
		return ihomePref.edit().putInt("current_linkage_community_id", id).commit();
	}
	
	public int getCurLinkageCommunityId() {
		return ihomePref.getInt("current_linkage_community_id", 0);
	}
	
	public boolean setLastInputCommunityName( final String name ) {
		return ihomePref.edit().putString("last_input_linkage_community_name", name).commit();
	}
	
	public String getLastInputCommunityName() {
		return ihomePref.getString("last_input_linkage_community_name", "");
	}
	
	/**
	 * A null or empty key falls back to the shared "linkage_user_passwd" entry, so callers without
	 * a key share one slot.
	 */
	public boolean setLinkageUserPwd( final String key , final String value ) {
		String temp = key;
		if(temp == null || temp.isEmpty())
			temp = "linkage_user_passwd";
		return ihomePref.edit().putString(temp, MyCrypt.encrypt_passwd(Config.DEF_PWD_ENCRYPT_SEED, value)).commit();
	}
	
	public String getLinkageUserPwd( final String key ) {
		String temp = key;
		if(temp == null || temp.isEmpty())
			temp = "linkage_user_passwd";
		// A missing entry is decrypted from an empty string.
		return MyCrypt.decrypt_passwd(Config.DEF_PWD_ENCRYPT_SEED, ihomePref.getString(temp, ""));
	}
	
	public boolean setGuidedSign( final String str , boolean sign ) {
		return ihomePref.edit().putBoolean(str, sign).commit();
	}
	
	public boolean getGuidedSign( final String str ) {
		return ihomePref.getBoolean(str, false);
	}

	public void setSystemDiyEqSort(final int sort) {
		// Any value other than area or type is stored as sort by area.
		int temp_sort = (sort == Config.EQ_SORT_BY_AREA || sort == Config.EQ_SORT_BY_TYPE) ? sort : Config.EQ_SORT_BY_AREA;
		ihomePref.edit().putInt(config_options_eq_sort, temp_sort).commit();
	}

	public int getSystemDiyEqSort() {
		return ihomePref.getInt(config_options_eq_sort, EQ_SORT_BY_AREA);
	}

	public String switchLanguage(String language, Context context) {
		return languageManager.switchLanguage(context, language);
	}

	public void addUnreadPush(AlarmMsg[] msg) {
		if(msg != null) {
			for(AlarmMsg tmp : msg) {
				UnreadAlarmLogs.add(tmp);
			}
		}
	}
	
	public void clearUnreadPush() {
		UnreadAlarmLogs.clear();
	}
	
	/**
	 * Goes backwards so that removing an entry does not shift entries still to be checked.
	 */
	public void clearUnreadPush(long sn) {
		for(int i = UnreadAlarmLogs.size()-1; i >= 0; i--) {
			if(UnreadAlarmLogs.get(i).dev_sn == sn) {
				UnreadAlarmLogs.remove(i);
			}
		}
	}
	
	/**
	 * The live list is returned, so changes by the caller affect the unread set held here.
	 */
	public List<AlarmMsg> getUnreadPush() {
		return UnreadAlarmLogs;
	}

	public final static int EQ_SORT_BY_AREA = 1;
	public final static int EQ_SORT_BY_TYPE = 2;

	public boolean haveShowFloatTip() {
		return ihomePref.getBoolean(config_floating_window, false);
	}
	
	public void setShowFloatTip() {
		ihomePref.edit().putBoolean(config_floating_window, true).commit();
	}
	
	public boolean isExitSafely() {
		return ihomePref.getBoolean(Config.SF_LOGOUT_KEY, false);
	}

	public void setExitSafely(boolean safely) {
		ihomePref.edit().putBoolean(Config.SF_LOGOUT_KEY, safely).commit();
	}
	
	public void storeIntValue(int value, String key){
		ihomePref.edit().putInt(key, value).commit();
	}
	
	public int restoreIntValue(String key){
		return ihomePref.getInt(key, 0);
	}
	
	public void setXMPushRegID(String value){
		ihomePref.edit().putString(config_XMPush_regid, value).commit();
	}
	
	public String getXMPushRegID(){
		return ihomePref.getString(config_XMPush_regid, "");
	}
	
	public boolean isLinakgeFirstRun() {
		return ihomePref.getBoolean(config_linkage_run_once, true);
	}
	
	public void setLinkageFirstRun() {
		ihomePref.edit().putBoolean(config_linkage_run_once, false).commit();
	}

	public void setLnkgModuleTime( int time ) {
		ihomePref.edit().putInt(config_linkage_module_time, time).commit();
	}
	
	public int getLnkgeModuleTime() {
		return ihomePref.getInt(config_linkage_module_time, 0);
	}
	
	public void setHutlonAdminPwd( long sn , String pwd ) {
		ihomePref.edit().putString("hutlon_pwd_" + sn, pwd).commit();
	}
	
	public String getHutlonAdminPwd( long sn ) {
		return ihomePref.getString("hutlon_pwd_" + sn, "");
	}
	
	public void setHutlonAdminTimeStamp( long sn , long time ) {
		ihomePref.edit().putLong("hutlon_time_" + sn, time).commit();
	}
	
	public long getHutlonAdminTimeStamp( long sn ) {
		return ihomePref.getLong("hutlon_time_" + sn, 0);
	}
}
