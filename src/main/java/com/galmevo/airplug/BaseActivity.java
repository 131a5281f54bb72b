/*
 * Base screen for the app: it wraps each subclass layout inside a shared main page with a custom
 * title bar, a left or right drawer menu and an offline/error banner, and it routes native library
 * events to callbacks that subclasses can override. onCreate loads the shared singletons, the
 * language and the style, and registers myHandler with CLib; onResume registers it again, and
 * onDestroy clears it only if it is still the registered one. setContentView must run before any
 * title, menu or status method, because those use the views it finds. A banner image is cached per
 * language on external storage and refetched through an HTTP request and a file download when
 * stale, with isDownloading blocking overlapping requests for up to 60 seconds. onResume also
 * rechecks network and linkage login state, and stops at the first check that opens a dialog or
 * page.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.BannerImgDown;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.ColorUtils;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DownloadFile;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity.SlideMode;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("RtlHardcoded")
public class BaseActivity extends FragmentActivity {
	/**
	 * Counts title-bar buttons, with the fixed more button as 1; addTitleButton increments it
	 * before checking, so the first added button takes slot 2 and the next slot 3, and
	 * cleranTitleButton resets it to 1.
	 */
	private int btn_count = 1;
	protected Bundle _mExtras;
	/**
	 * When false, both checkStatus overloads that read it return at once, so neither network nor
	 * device state drives the offline banner.
	 */
	protected boolean isNetworkEffect = true;
	/**
	 * Set by setDownloadStart and cleared by setDownloadStop or by the 60-second downloadCancel
	 * timeout; while it is true, GetBannerbg sends no new request.
	 */
	protected boolean isDownloading = false;
	/**
	 * True only between onResume and onPause of this instance.
	 */
	public boolean isPageVisible = false;

	public boolean isPhoneUser = false;
	public boolean is_net_ok = true;
	public
	Config ConfigUtils;
	protected SQLiteHelper SQLiteUtils;
	protected BitmapUtils bitmapUtils;
	/**
	 * Preference keys in ihomePref for the cached banner; BANNER_IMG_NAME is appended to a
	 * language code to form the file name, e.g. "en" gives "en_banner_img.png".
	 */
	private static final String BANNER_IMG_PATH = "banner_path";
	private static final String BANNER_IMG_NAME = "_banner_img.png";
	private static final String BANNER_LANGUAGE = "banner_language";
	private static final String BANNER_TXT_COLIR = "banner_txt_color";
	public static final String PREF_IHOME = "i+Home";
	/**
	 * Static, so one value is shared by every activity; while true, event 20 from MyHandler opens
	 * the bind-request dialog.
	 */
	public static boolean showBindTip = true;

	/**
	 * Set by showErrTopMessage while a non-empty message is shown; while it is set, both network
	 * and device checkStatus calls leave the banner untouched.
	 */
	private boolean isShownErrMsg = false;

	protected CLibApplication application;
	/**
	 * Filled by getActivitySize with the screen width and the height minus the status bar; they
	 * stay 0 until it runs, and all menu sizing multiplies from them.
	 */
	public int width, height;
	
	protected ColorUtils colorUtils;
	
	public LinearLayout Layout_content;
	protected DrawerLayout Layout_more_menu;
	protected LinearLayout Layout_title;
	protected View TitleView;
	
	protected View ViewBack;
	protected ImageView imgvMore;
	protected ImageView imgvBtn2;
	protected ImageView imgvBtn3;
	protected TextView textBtn2;
	protected TextView textBtn3;
	protected TextView text_title;

	protected MoreMenuListAdapter MoreMenuAdapter;
	protected ListView List_more_menu;
	protected CustomDialogInterface.OnClickListener MoreMenuListener;
	protected List<MoreMenuData> moreMenuData;
	protected EnvMonitorInfo env_info;

	protected ImageView ivWeatherIc;
	protected TextView tvWeatherAir, tvWeatherTemp;

	protected SharedPreferences ihomePref;
	protected String banner_img_path;
	public ImageView img_title_bg;

	protected RelativeLayout banner_bg;

	protected View view_dev_offline;
	protected TextView tv_dev_offline;
	public int main_color;
	public int main_light_color;
	protected MyHandler myHandler;

	protected LinearLayout llLeftContainer, llRightContainer;

	/**
	 * Receives the banner download result. Message 1193046 ends the download state, then tries to
	 * display the file: on failure it wipes the cache and falls back to black weather text; on
	 * success it applies the stored text colour and records a time stamp that initBannerImg
	 * compares against. Any other what returns false, so the message is not consumed.
	 */
	Handler DownloadLogoHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1193046:
					setDownloadStop();
					if (!bitmapUtils.display(banner_bg, banner_img_path)) {
						cleanCache(banner_img_path);
						// 使用黑色字体
						setWeatherTxtColor(Color.BLACK);
					} else {
						setWeatherTxtColor(ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK));

						Time now = new Time();
						now.setToNow();
						// Minutes since the start of the month, (monthDay*24+hour)*60+minute; day
						// 3 at 10:15 gives (72+10)*60+15 = 4935. The month is stored as month+1
						// because Time.month counts from 0, matching the comparison in
						// initBannerImg.
						int daynum = now.monthDay * 24 + now.hour;
						daynum = daynum * 60 + now.minute;
						ihomePref.edit().putString(BANNER_IMG_PATH, banner_img_path)
								.putInt("last_banner_time_year", now.year).putInt("last_banner_month", now.month + 1)
								.putInt("last_banner_time", daynum).commit();
					}
					break;
				default:
					return false;
			}
			return true;
		};
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All shared state is set before super.onCreate, so by the time a subclass's onCreate
		// continues past its super call, the config, style, language and handler are already in
		// place.
		application = (CLibApplication) getApplication();
		Context ctx = application.getApplicationContext();
		bitmapUtils = BitmapUtils.getInstance(ctx);
		colorUtils = ColorUtils.getInstance(ctx);
		SQLiteUtils = SQLiteHelper.getInstance();
		ConfigUtils = Config.getInstance(ctx);
		
		myHandler = new MyHandler();

		main_color = AppStyleManager.getStyleRGBColor(this);
		main_light_color = AppStyleManager.getStyleRGBLightColor(this);

		// Registers this activity with its launch extras in the shared activity list; onDestroy
		// removes it again.
		ActivityManagement.getInstance().addActivity(this, getIntent().getExtras());

		ihomePref = getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);

		// Decides whether the left menu header shows the CLib user name and whether exitApp and
		// gotoBackground save user info.
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		initGroupData();
		
		setSuperLanguage();
		setActivityStyle();
		setHandler();

		super.onCreate(savedInstanceState);
		Log.AirPlug.d(getClass().getName() + " onCreate called");
	}

	public int[] mGroupHandles = null;
	public String mGroupTitle = null;
	/**
	 * Reads the "handles" and "showedTitle" extras; with no extras both stay null. A non-empty
	 * handle array marks a group page: onStart shows a toast, and the device checkStatus hides the
	 * offline banner while any member is online.
	 */
	private void initGroupData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mGroupHandles = bundle.getIntArray("handles");
			mGroupTitle = bundle.getString("showedTitle");
		}
	}
	
	/**
	 * Unchecked cast: a mismatched T fails with ClassCastException where the result is assigned,
	 * not inside this method.
	 */
	protected <T extends View>T subFindViewById(int id) {
		return (T) findViewById(id);
	}
	
	protected <T extends View>T subFindViewById(int id, View parent) {
		return (T) parent.findViewById(id);
	}
	
	protected void setActivityStyle() {
		AppStyleManager.setActivityStyle(this);
	}
	
	protected void setNetworkEffect(boolean isNetworkEffect) {
		this.isNetworkEffect = isNetworkEffect;
	}
	
	/**
	 * A stored language that LanguageManager does not support falls back to the device locale;
	 * switchLanguage applies it to the base context and returns the code kept in language. Calling
	 * it again on configuration changes keeps the chosen locale after the system resets the
	 * configuration.
	 */
	protected void setSuperLanguage() {
		language = ConfigUtils.getLanguage();

		if (!LanguageManager.getInstance().isSupportLanguage(language)) {
			language = Locale.getDefault().getLanguage();
		}
		language = ConfigUtils.switchLanguage(language, this.getBaseContext());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSuperLanguage();
	}

	protected String language;
	/**
	 * Handles the HTTP reply to GetBannerbg. The reply's "language" maps "english" to "en" and
	 * anything else, including a missing value, to "zh"; only the first BannerImgDown in the list
	 * is used. This handler also runs the downloadCancel timeout.
	 */
	private Handler GetBannerbgHandler = new MyHandler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			DownloadFile fileUtils = new DownloadFile(BaseActivity.this);
			ArrayList<BannerImgDown> downList = (ArrayList<BannerImgDown>) bundle.getSerializable("BannerImgDownList");
			String getlang = bundle.getString("language");
			String langname;
			if (getlang != null && getlang.equals("english"))
				langname = "en";
			else
				langname = "zh";
			
			if (downList != null && downList.size() > 0) {
				
				String down_url = downList.get(0).down_url;
				String str_img_name = downList.get(0).str_img_name;
				String str_txt_color = downList.get(0).str_txt_color;
				
				if (str_txt_color != null && !str_txt_color.isEmpty()) {
					try {
						// The colour is parsed as hex after lowercasing and dropping "0x":
						// "0xFFFFFF" becomes "ffffff" = 16777215. Text that is not hex, or above
						// 7fffffff, throws NumberFormatException, which is caught, and the stored
						// colour stays as it was.
						Integer color = Integer.valueOf(str_txt_color.toLowerCase(Locale.getDefault()).replaceAll("0x", ""), 16);

						if (color != null) {
							// 文字颜色设置为指定颜色
							ihomePref.edit().putInt(BANNER_TXT_COLIR, color).commit();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				// banner_img_path is set to the same path the download writes (folder
				// "banner_imgs", name langname plus suffix), so DownloadLogoHandler displays and
				// records exactly that file.
				banner_img_path = getBannerPath(langname);
				String file_name = langname + BANNER_IMG_NAME;
				fileUtils.startDownloadFile(down_url, file_name, "banner_imgs", 2, DownloadLogoHandler);
			}
		}
	};

	// 获取banner图片信息
	private void GetBannerbg(String devsn, String vendorid, String version) {

		// Sends a GET "GetBannerImg" with serial, vendor id, version, app type and a language name
		// whose reply goes to GetBannerbgHandler; if HttpPacket.clone returns null, nothing is
		// sent and isDownloading stays false.
		if (!isDownloading) {

			HttpPacket pPacket = HttpPacket.clone(this, "GetBannerImg", GetBannerbgHandler);

			if (pPacket != null) {
				Bundle bundle = new Bundle();

				bundle.putString("devsn", devsn);
				bundle.putString("vendorid", vendorid);
				bundle.putString("version", version);
				bundle.putString("apptype", Config.getInstance(this).airplug_apptype);

				// Only the code "en" is sent as "english"; every other language is sent as
				// "chinese".
				if (language.equals("en"))
					bundle.putString("language", "english");
				else
					bundle.putString("language", "chinese");

				pPacket.makeSendBuffer(bundle);
				pPacket.SendRequest("GET");
                // Marks the download started only after the request is sent; the 60-second timeout
                // frees the flag if no download result ever arrives.
                setDownloadStart();
			}
		}

	}

	protected void initWeatherView() {
		ivWeatherIc = (ImageView) findViewById(R.id.iv_weather_ic);
		tvWeatherTemp = (TextView) findViewById(R.id.tv_weather_temp);
		tvWeatherAir = (TextView) findViewById(R.id.tv_weather_info);
	}

	/**
	 * Removes every banner preference key, including the time stamps, so the next initBannerImg
	 * reads year 0 and refetches; it also drops the bitmap cache entry and deletes the file.
	 */
	final void cleanCache(String path) {
		Log.Activity.d("cleanCache  " + path);
		ihomePref.edit().remove(BANNER_TXT_COLIR).remove(BANNER_LANGUAGE).remove(BANNER_IMG_PATH)
				.remove("last_banner_time_year").remove("last_banner_month").remove("last_banner_time").commit();

		bitmapUtils.clearCache(path);
		new FileUtils(getBaseContext()).deleteSDFile(path);
	}

	/**
	 * Builds <app dir>/banner_imgs/<lang>_banner_img.png; a null argument uses the current
	 * language, so "en" yields ".../banner_imgs/en_banner_img.png".
	 */
	final String getBannerPath(String getlang) {
		FileUtils fileUtils = new FileUtils(getBaseContext());
		String langname = getlang;
		if (null == langname) {
			langname = language;
		}
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(fileUtils.dirForApp());
		stringBuffer.append("/banner_imgs/");
		stringBuffer.append(langname);
		stringBuffer.append(BANNER_IMG_NAME);

		return stringBuffer.toString();
	}

	protected void initBannerImg(RelativeLayout bannerBg, String devSn, String vendorId) {
		Time now = new Time();
		now.setToNow();
		banner_bg = bannerBg;

		FileUtils fileUtils = new FileUtils(this);

		// Without external storage the banner is neither shown nor requested.
		if (!fileUtils.hasSD()) {
			return;
		}

		String bannerPath = getBannerPath(language);
		int lastYear = ihomePref.getInt("last_banner_time_year", 0);
		int lastMonth = ihomePref.getInt("last_banner_month", 0);
		int lastDay = ihomePref.getInt("last_banner_time", 0);

		int daynum = now.monthDay * 24 + now.hour;
		daynum = daynum * 60 + now.minute;

		// 图片不存在或缓存已超过一天时重新获取, 否则直接显示
		if (!fileUtils.FileExists(bannerPath) || lastYear < now.year || (lastYear == now.year && lastMonth < now.month + 1)
				|| (lastYear == now.year && lastMonth == now.month + 1 && (daynum - lastDay) > 24 * 60) ) {
			String version = ConfigUtils.getLocalVersion() + "." + ConfigUtils.getVersionCode();
			// Clearing before the request means a failed fetch leaves no old path or colour
			// behind.
			cleanCache(bannerPath);

			if (null == vendorId) {
				vendorId = "";
			}

			GetBannerbg(devSn, vendorId, version);
			return;
		}

		// A file that exists but cannot be displayed is removed, so the next call takes the
		// refetch branch.
		if (bannerPath != null && !bannerPath.isEmpty() && !bitmapUtils.display(banner_bg, bannerPath))
			cleanCache(bannerPath);	
	}

	protected boolean initWeatherInfo(LinearLayout layout, int handle) {
		// initWeatherView must have run first, since ivWeatherIc is checked here; a zero handle or
		// missing layout also returns false without touching the layout.
		if (null == layout || handle == 0 || null == ivWeatherIc)
			return false;

		env_info = CLib.ClEnvMonitorGetInfo(handle);
		// With no city the whole weather block is hidden and false is returned.
		if (null == env_info || null == env_info.city || (env_info.city.equals(""))) {
			layout.setVisibility(View.GONE);
			return false;
		}
		
		if(null != env_info.weather && !env_info.weather.trim().isEmpty()) {
			ivWeatherIc.setColorFilter(AppStyleManager.getStyleRGBColor(this));
			ivWeatherIc.setImageResource(getWeatherIconRes(env_info.weather));
		}
		// Temperature is always written, converted and suffixed with the unit from MyUtils; air
		// quality is only written when present, so an empty value leaves the previous text.
		tvWeatherTemp.setText(MyUtils.getDisplayTemp(this, env_info.temperature) + MyUtils.getTempUintString(this));
		if (null != env_info.air_quality && !env_info.air_quality.equals("")) {
			tvWeatherAir.setText(env_info.air_quality);
		}

		int color = ihomePref.getInt(BANNER_TXT_COLIR, Color.BLACK);
		
		// Two vendor ids always get white text and a white icon; every other vendor uses the
		// colour stored from the banner reply, black by default.
		if(!Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("tb")
					&& !Config.getInstance(CLibApplication.getAppContext()).airplug_vendorid.equals("htc")) {
			// 文字颜色设置为指定颜色
			setWeatherTxtColor(color);
		} else {
			setWeatherTxtColor(getResources().getColor(R.color.white));
			ivWeatherIc.setColorFilter(getResources().getColor(R.color.white));
		}
		
		// The weather block is hidden whenever the language is "en", even when data was found and
		// true is returned.
		if ("en".equals(language))
			layout.setVisibility(View.GONE);
		else
			layout.setVisibility(View.VISIBLE);

		final int handle2 = handle;
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getBaseContext(), EnvironmentInfo.class);
				intent.putExtra("handle", handle2);
				startActivity(intent);
			}
		});

		return true;
	}

	/**
	 * Checks localized weather words in a fixed order and the first match wins, so a text
	 * containing both the snow and rain words gets the snow icon; text with none of them keeps the
	 * default icon.
	 */
	private int getWeatherIconRes(String weatherInfo) {
		int weatherIc = R.drawable.env_sunshine_cloudy; //默认晴转阴的图标

		if(weatherInfo.contains(getString(R.string.env_snow)))
			weatherIc = R.drawable.ic_weather_snow;
		else if(weatherInfo.contains(getString(R.string.env_thunder)))
			weatherIc = R.drawable.ic_weather_thunder;
		else if(weatherInfo.contains(getString(R.string.env_rain)))
			weatherIc = R.drawable.ic_weather_rain;
		else if(weatherInfo.contains(getString(R.string.env_cloudy)))
			weatherIc = R.drawable.ic_weather_cloudy;
		else if(weatherInfo.contains(getString(R.string.env_sunshine_cloudy)))
			weatherIc = R.drawable.ic_weather_cloud;
		else if(weatherInfo.contains(getString(R.string.env_sunshine)))
			weatherIc = R.drawable.ic_weather_sunny;
		else if(weatherInfo.contains(getString(R.string.env_fog)))
			weatherIc = R.drawable.ic_weather_fog;
		
		return weatherIc;
	}

	final void setWeatherTxtColor(int color) {
		if(null != tvWeatherAir && null != tvWeatherTemp) {
			// Forces full alpha, so a parsed RGB such as 0xFFFFFF becomes opaque white 0xFFFFFFFF
			// instead of fully transparent; it does nothing before initWeatherView has found the
			// text views.
			color |= 0xFF000000;
			tvWeatherAir.setTextColor(color);
			tvWeatherTemp.setTextColor(color);
		}
	}

	/**
	 * Runs banner loading, then view lookup, then weather data; an empty vendor id falls back to
	 * the configured one before the banner request uses it.
	 */
	public void initEnvInfo(RelativeLayout banner_bg, LinearLayout layout, int handle, String deviceSn, String vendorId) {
		this.banner_bg = banner_bg;

		if (null == vendorId || vendorId.equals("")) {
			vendorId = ConfigUtils.airplug_vendorid;
		}
		initBannerImg(banner_bg, deviceSn, vendorId);
		initWeatherView();
		initWeatherInfo(layout, handle);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The requested layout is not set as the window content; main_page is, and initViews
		// inflates the requested layout into its content area before the initSubView hook runs.
		super.setContentView(R.layout.main_page);

		initViews(layoutResID);
		initSubView();
	}

	/**
	 * Hook run right after the shared frame and the subclass layout are built, so all base views
	 * exist there.
	 */
	protected void initSubView() {

	}

	/**
	 * Hook run on a tap of the more button just before the right drawer opens, so a subclass can
	 * refresh the menu first.
	 */
	protected void onclickMoreListener() {
	};

	protected void baseViewOnClickListerCallBack(View v) {
	};
	
	protected void baseViewOnLongClickListenCallBack(View v) {
	};
	
	protected void baseOnTouchListenerCallBack(View v, MotionEvent event) {
	};
	
	protected void setSubViewOnClickListener(View v) {
		if(v != null)
			v.setOnClickListener(getBaseOnClickListener());
	}
	
	protected void setSubViewOnLongClickListener(View v) {
		if (v != null) {
			v.setOnLongClickListener(getBaseOnLongClickListener());
		}
	}

	protected void setSubViewOnTouchListener(View v) {
		if(v != null) {
			v.setOnTouchListener(getBaseOnTouchListener());
		}
	}
	
	/**
	 * Created once and shared by all views passed to setSubViewOnTouchListener. Each event goes to
	 * baseOnTouchListenerCallBack; on ACTION_UP it calls performClick so the view's click listener
	 * fires, and other actions return true, consuming them.
	 */
	protected OnTouchListener getBaseOnTouchListener() {
		if(baseOnTouchListener == null) {
			baseOnTouchListener = new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					baseOnTouchListenerCallBack(v, event);
					if(event.getAction() == MotionEvent.ACTION_UP)
						return v.performClick();
					return true;
				}
			};
		}
		return baseOnTouchListener;
	}
	
	/**
	 * One listener instance serves every view given to setSubViewOnClickListener; the callback
	 * receives the tapped view, so subclasses dispatch on it.
	 */
	protected OnClickListener getBaseOnClickListener() {
		if(baseOnClickListener == null) {
			baseOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					baseViewOnClickListerCallBack(v);
				}
			};
		}
		return baseOnClickListener;
	}

	/**
	 * Returns true after the callback, consuming the long press so no click follows it.
	 */
	protected OnLongClickListener getBaseOnLongClickListener() {
		if (baseOnLongClickListener == null) {
			baseOnLongClickListener = new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					baseViewOnLongClickListenCallBack(v);
					return true;
				}
			};
		}
		return baseOnLongClickListener;
	}
	
	protected View.OnClickListener baseOnClickListener;

	protected View.OnTouchListener baseOnTouchListener;

	protected View.OnLongClickListener baseOnLongClickListener;
	
	/**
	 * Inflated with no parent, so the layout's root LayoutParams from XML are not applied; callers
	 * supply their own when adding the view.
	 */
	protected View getLayout(int layout) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		return layoutInflater.inflate(layout, null);
	}

	public void restoreMoreMenu() {
		imgvMore.setImageResource(R.drawable.com_title_btn_more);
	}

	/**
	 * 以底部导航栏的样式来显示内容
	 */
	public void setImmerseAdjustEnable(boolean immerse) {
		// Must be set before setContentView, because initViews reads it while adding the content
		// view.
		tabImmerseAdjust = immerse;
	}

	public void setTabImmerseStyle(boolean immerse) {
		// Like setImmerseAdjustEnable, only takes effect if set before setContentView, when
		// initViews styles the offline view.
		tabImmerseStyle = immerse;
	}

	protected void setImmerseStyle(boolean immerse) {
		if (immerse)
			Layout_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	protected void setTitleBackgrouDrawable(Drawable drawable) {
		TitleView.setBackgroundDrawable(drawable);
	}
	
	protected void setTitleBackgroudColor(int color) {
		TitleView.setBackgroundColor(color);
	}

	protected void initViews(int cotentLayout) {
		initViews(getLayout(cotentLayout));
	}

	private boolean tabImmerseAdjust = false;
	private boolean tabImmerseStyle = false;
	protected LinearLayout containerMoreMenu;
	protected ImageView moreMenuBottomImg;
	protected TextView moreMenuBottomText;
	/**
	 * Finds the main_page views, inflates custom_title into the title container and adds the
	 * content view. With tabImmerseAdjust, the top padding grows by the title height and the
	 * bottom by the tab height so content clears bars drawn over it. It wires the more and back
	 * buttons, starts an empty menu and locks the drawer closed.
	 */
	protected void initViews(View view) {

		TitleView = LayoutInflater.from(this).inflate(R.layout.custom_title, null);
		Layout_title = (LinearLayout) findViewById(R.id.LinearLayout_main_page_title);
		Layout_content = (LinearLayout) findViewById(R.id.LinearLayout_main_page_content);
		Layout_more_menu = (DrawerLayout) findViewById(R.id.DrawerLayout_main_page_title);
		containerMoreMenu = (LinearLayout) findViewById(R.id.more_menu_container); 
		moreMenuBottomImg = (ImageView) findViewById(R.id.more_menu_bottom_img);
		moreMenuBottomText = (TextView) findViewById(R.id.more_menu_bottom_text);
		List_more_menu = (ListView) findViewById(R.id.ListView_main_page_more_menu);
		view_dev_offline = findViewById(R.id.rl_control_dev_offline);
		tv_dev_offline = (TextView) findViewById(R.id.tv_dev_offline_txt);

		// The same MATCH_PARENT params object is used for both the title view and the content
		// view.
		LayoutParams title_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		Layout_title.addView(TitleView, title_layoutParams);

		if (tabImmerseAdjust) {
			int pt = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			pt += view.getPaddingTop();
			int pb = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
			pb += view.getPaddingBottom();
			view.setPadding(view.getPaddingLeft(), pt, view.getPaddingRight(), pb);
		}
		Layout_content.addView(view, title_layoutParams);

		ViewBack = (View) TitleView.findViewById(R.id.Button_custom_title_back);
		img_title_bg = (ImageView) TitleView.findViewById(R.id.img_title_bg);
		llLeftContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_back);
		llRightContainer = (LinearLayout) findViewById(R.id.LinearLayout_custom_title_right);

		imgvMore = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn1);
		imgvBtn2 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn2);
		imgvBtn3 = (ImageView) TitleView.findViewById(R.id.img_custom_title_btn3);
		text_title = (TextView) TitleView.findViewById(R.id.TextView_custom_title_title);
		
		imgvMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onclickMoreListener();
				Layout_more_menu.closeDrawer(Gravity.RIGHT);
				Layout_more_menu.openDrawer(Gravity.RIGHT);
			}
		});
		ViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackBtnClick();
			}
		});

		// The menu stays empty until setMoreMenu or setLeftMoreMenu supplies data to the adapter.
		moreMenuData = new ArrayList<MoreMenuData>();
		MoreMenuAdapter = new MoreMenuListAdapter(this);
		
		if(ConfigUtils.is_support_white_bg_menu) {
			List_more_menu.setDivider(getResources().getDrawable(R.color.linkage_black_transparent_10));
			List_more_menu.setDividerHeight(2);
		} else {
			// 侧边栏更多菜单列表样式: 分割则设为白色无透明度
			List_more_menu.setDivider(getResources().getDrawable(R.color.white));
			List_more_menu.setDividerHeight(1);
		}
		// Locked closed, the user cannot swipe the drawer open; the more button and back button
		// still open it with openDrawer.
		setMenuSlideMode(SlideMode.ALL_CLOSE);
		
		// In tab immerse style the offline view fills the page, is transparent, and is padded down
		// by the title height so its text sits below the title bar.
		if(tabImmerseStyle) {
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
			view_dev_offline.setLayoutParams(params);
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.transparent));
			int tPixels = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			view_dev_offline.setPadding(0, tPixels, 0, 0);
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(R.layout.main_page);
		initViews(view);
		initSubView();
	}

	/**
	 * Falls back to the window's decor view until setContentView has built the drawer, so it can
	 * be called at any time.
	 */
	public View getBaseView() {
		return null == Layout_more_menu ? getWindow().getDecorView() : Layout_more_menu;
	}
	
	/**
	 * Reads the current task's top entry from getRunningTasks(1); when its base and top activity
	 * have the same class name and that class is neither LinkageTabActivity nor
	 * PhoneLoginActivity, it opens the device list page, so leaving that screen lands on the list.
	 */
	private void restorMainPage() {
		ActivityManager actManagement = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		if(actManagement == null)
			return ;
		List<RunningTaskInfo> runningTasks = actManagement.getRunningTasks(1);
		
		String lastclassName = runningTasks.get(0).baseActivity.getClassName();
		String topclassName = runningTasks.get(0).topActivity.getClassName();
		
		if(!lastclassName.equals(topclassName))
			return ;
		
		if(lastclassName.equals(LinkageTabActivity.class.getName()) || lastclassName.equals(PhoneLoginActivity.class.getName()))
			return ;
		
		UIHelper.showWujiaListPage(this, 0, false);
	}

	/**
	 * Finishes first, then checks the task, like onBackPressed does after the default back
	 * handling.
	 */
	protected void onBackBtnClick() {
		this.finish();
		restorMainPage();
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		restorMainPage();
	}

	/**
	 * Writes to the custom title text view rather than the window title, so it needs
	 * setContentView to have run.
	 */
	@Override
	public void setTitle(@NonNull CharSequence title) {
		text_title.setText(title);
	}
	
	public String getTitleString() {
		return text_title.getText().toString();
	}

	@Override
	public void setTitle(int titleId) {
		text_title.setText(getString(titleId));
	}

	protected void setTitleVisibility(boolean show) {
		if(show)
			Layout_title.setVisibility(View.VISIBLE);
		else
			Layout_title.setVisibility(View.GONE);
	}
	
	protected void setBackButtonVisibility(boolean show) {
		if(show)
			ViewBack.setVisibility(View.VISIBLE);
		else
			ViewBack.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Hides both image slots, removes any text buttons from the right container and resets the
	 * counter, then re-measures the title width.
	 */
	protected void cleranTitleButton() {
		btn_count = 1;
		
		imgvBtn2.setVisibility(View.GONE);
		imgvBtn2.setOnClickListener(null);
		imgvBtn3.setVisibility(View.GONE);
		imgvBtn3.setOnClickListener(null);
		
		if(textBtn2 != null) {
			llRightContainer.removeView(textBtn2);
			textBtn2 = null;
		}
		
		if(textBtn3 != null) {
			llRightContainer.removeView(textBtn3);
			textBtn3 = null;
		}
		
		postAdjustTitleSize();
	}
	
	/**
	 * The incremented counter picks the slot: the 2nd button goes to imgvBtn2, the 3rd to
	 * imgvBtn3, and a 4th returns false. The counter rises even when it returns false for ImgID <=
	 * 0, so a following valid call takes the next slot.
	 */
	protected boolean addTitleButton(int ImgID, View.OnClickListener Listener) {
		btn_count++;
		if(btn_count <= 3 && ImgID > 0) {
			switch (btn_count) {
			case 2:
				imgvBtn2.setImageResource(ImgID);
				imgvBtn2.setOnClickListener(Listener);
				imgvBtn2.setVisibility(View.VISIBLE);
				break;
			case 3:
				imgvBtn3.setImageResource(ImgID);
				imgvBtn3.setOnClickListener(Listener);
				imgvBtn3.setVisibility(View.VISIBLE);
				break;

			default:
				return false;
			}
		} else {
			return false;
		}
		postAdjustTitleSize();
		return true;
	}

	/**
	 * Shares the counter with the image version, so one image and one text button fill both slots.
	 * Slot 2 text is inserted at child index 2 and slot 3 at index 1, placing the later text
	 * button before the earlier one.
	 */
	protected boolean addTitleButton(String txt, OnClickListener listener) {
		btn_count++;
		if (btn_count <= 3) {
			switch (btn_count) {
			case 2:
				textBtn2 = buildTitleTextView(txt, 14);
				textBtn2.setOnClickListener(listener);
				llRightContainer.addView(textBtn2, 2);
				break;
			case 3:
				textBtn3 = buildTitleTextView(txt, 14);
				textBtn3.setOnClickListener(listener);
				llRightContainer.addView(textBtn3, 1);
				break;

			default:
				return false;
			}
		} else {
			return false;
		}
		postAdjustTitleSize();
		return true;
	}

	/**
	 * 设置标题右侧容器的padding值
	 *
	 */
	protected void setRightContainerPadding(int left, int top, int right, int bottom) {
		llRightContainer.setPadding(left, top, right, bottom);
	}
	
	/**
	 * The label is at least as wide as the custom_title_size dimension, centered, 14sp white text
	 * by default call, on the title item selector background.
	 */
	private TextView buildTitleTextView(String title, int txtSize) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		TextView textView = new TextView(this);
		textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.custom_title_size));
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
		textView.setLayoutParams(params);
		textView.setTextColor(Color.WHITE);
		textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_custom_title_item));
		return textView;
	}

	@SuppressWarnings("deprecation")
	public void setLeftMoreMenu(boolean showback, List<MoreMenuData> sublist, int devHandle, CustomDialogInterface.OnClickListener listener) {
		getActivitySize();
		imgvMore.setVisibility(View.GONE);
		setMoreMenuWidth(true);
		setMoreMenuBg(true);
		if (showback) {
			ViewBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Layout_more_menu.closeDrawer(Gravity.LEFT);
					Layout_more_menu.openDrawer(Gravity.LEFT);
				}
			});
			ViewBack.setVisibility(View.VISIBLE);
		} else {
			ViewBack.setVisibility(View.GONE);
			Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		addLeftHeaderView(devHandle);

		moreMenuBottomImg.setColorFilter(getResources().getColor(R.color.white));
		// The settings row takes a twentieth of the space below the header: height 1848 gives
		// 1848*0.73/20 = 67.45, so a 67 px icon and a 10 px text margin.
		float bottomLen = height * (1 - hRate) / 20;
		LayoutParams params = (LayoutParams) moreMenuBottomImg.getLayoutParams();
		params.width = (int) bottomLen;
		params.height = (int) bottomLen;
		moreMenuBottomImg.setLayoutParams(params);
		params = (LayoutParams) moreMenuBottomText.getLayoutParams();
		params.height = (int) bottomLen;
		params.leftMargin = (int)(0.15F * bottomLen);
		moreMenuBottomText.setLayoutParams(params);
		
		MoreMenuListener = listener;
		moreMenuData = sublist;
		int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding, 0, 0, 0);
		// Divider height 0, because in left mode each row draws its own divider view in the
		// adapter.
		List_more_menu.setDividerHeight(0);
		
		// The bottom settings row is shown only when the config supports it; a tap closes
		// whichever side the menu is on, then opens the system settings page.
		if(ConfigUtils.is_support_setting) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.more_menu_bottom_container);
			layout.setVisibility(View.VISIBLE);
			layout.setPadding(padding, 0, 0, padding * 3);
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}
					UIHelper.showSystemSettingPage(BaseActivity.this, 0, 1);
				}
			});
			
			if(ConfigUtils.is_support_white_bg_menu) {
				ImageView img = (ImageView) layout.findViewById(R.id.more_menu_bottom_img);
				TextView txt = (TextView) layout.findViewById(R.id.more_menu_bottom_text);
				Resources res = getResources();
				img.setColorFilter(res.getColor(R.color.main_color));
				txt.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
			}
		}
		// Setting the adapter after replacing moreMenuData makes getCount read the new list.
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

    /**
     * 设置侧边栏模式
     *
     */
    protected void setMenuSlideMode(SlideMode mode) {
        // Does nothing before initViews; LEFT_OPEN and RIGHT_OPEN unlock every drawer, the same as
        // ALL_OPEN, since the lock mode is set without a gravity.
        if (Layout_more_menu == null)
            return;

        switch (mode) {
            case ALL_OPEN: // 面板可左右拉动
                Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case LEFT_OPEN:
            case RIGHT_OPEN:
                Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                break;
            case ALL_CLOSE:
                Layout_more_menu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
        }
    }
	
	/**
	 * Height excludes the status bar: a 1920 px screen with a 72 px bar gives height 1848.
	 */
	protected void getActivitySize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;
		
		int statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		height = height - statusBarHeight;
	}

	public static final int LIST_MORE_PADDING = 10;
	
	public static final int MORE_MENU_RIGHT = 0;
	public static final int MORE_MENU_LEFT = 1;
	boolean  moreMenuLeft = false;
	/**
	 * Fraction of the screen width the drawer takes: 1080 px gives 810 px.
	 */
	public float moreMenuWidRate = 0.75F;
	/**
	 * moreMenuLeft is read by the adapter and the click handlers to choose the drawer side and row
	 * sizes; width must come from getActivitySize first, or the drawer gets width 0.
	 */
	private void setMoreMenuWidth(boolean left) {
		DrawerLayout.LayoutParams menuParams = (DrawerLayout.LayoutParams) containerMoreMenu.getLayoutParams();
		if(left)
			menuParams.gravity = Gravity.LEFT;
		else
			menuParams.gravity = Gravity.RIGHT;
		moreMenuLeft = left;
		menuParams.width = (int) (width * moreMenuWidRate);
		containerMoreMenu.setLayoutParams(menuParams);
	}

	/**
	 * A right menu gets the dark list colour while a left menu keeps the layout's own background;
	 * the white-background config overrides both.
	 */
	private void setMoreMenuBg(boolean left) {
		if(!left)
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.air_plug_list_black));
		if(ConfigUtils.is_support_white_bg_menu)
			containerMoreMenu.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Share of the height given to the left header; the remaining 0.73 is split into rows of a
	 * seventh and a settings row of a twentieth.
	 */
	float hRate = 0.27F;
	/**
	 * A custom header from the config replaces this one when setListMoreMenuHeaderViewCustom
	 * returns true. With height 1848 and width 1080: header 498 px, logo 164 px square, left
	 * margin (810-164)*0.45 = 290, top margin 114.
	 */
	private void addLeftHeaderView(int devHandle) {
		if (!ConfigUtils.setListMoreMenuHeaderViewCustom(List_more_menu)) {
			getActivitySize();
			
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headerView = inflater.inflate(R.layout.more_menu_header, List_more_menu, false);
			RelativeLayout itemLayout = (RelativeLayout) headerView.findViewById(R.id.more_menu_header_container);
			BaseButton imgvMenu = (BaseButton) headerView.findViewById(R.id.more_menu_header_img);
			TextView txtvMenu = (TextView) headerView.findViewById(R.id.more_menu_header_title);
			
			AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) itemLayout.getLayoutParams();
			itemParams.height = (int) (height * hRate);
			itemParams.width = AbsListView.LayoutParams.MATCH_PARENT;
			itemLayout.setLayoutParams(itemParams);
			
			LayoutParams imgParams = (LayoutParams) imgvMenu.getLayoutParams();
			imgParams.height = (int) (height * hRate * 0.33F);
			imgParams.width = imgParams.height;
			imgParams.leftMargin = (int) ((width * moreMenuWidRate - imgParams.width) * 0.45F);
			imgParams.topMargin = (int) (height * hRate * 0.23F);
			imgvMenu.setLayoutParams(imgParams);

			int startColor = getResources().getColor(R.color.menu_logo_color);
			int endColor = getResources().getColor(R.color.menu_logo_color_light);
			if (ConfigUtils.is_auto_build_oem) {
				imgvMenu.setShape(1);
				imgvMenu.setColor(Color.TRANSPARENT);
			} else {
				imgvMenu.setStrok(getResources().getColor(R.color.white), 2);
				imgvMenu.setColors(startColor, endColor);
				imgvMenu.setShape(3);
			}
			imgvMenu.setStyle(2);
			imgvMenu.setClickable(true);
			imgvMenu.setImageRid(R.drawable.more_menu_logo);

			String str_title = null;
			// Phone users see the CLib user name for devHandle, falling back to the default title
			// when the lookup returns null; others always see the default title.
			if(isPhoneUser) {
				UserInfo userInfo = CLib.UserLookup(devHandle);
				if(userInfo == null)
					str_title = getString(R.string.v3_left_more_menu_title);
				else 
					str_title = userInfo.username;
			} else {
				str_title = getString(R.string.v3_left_more_menu_title);
			}
			
			// The title's left margin uses its measured width at the big text size, the same 0.45
			// rule as the logo, so both line up near the centre.
			float len = ScreenUtil.getTextWidth(str_title, getResources().getDimensionPixelSize(R.dimen.text_size_big));
			
			LayoutParams titleParams = (LayoutParams) txtvMenu.getLayoutParams();
			titleParams.leftMargin = (int) ((width * moreMenuWidRate - len) * 0.45F);
			txtvMenu.setLayoutParams(titleParams);
			txtvMenu.setText(str_title);
			txtvMenu.setTextColor(getResources().getColor(R.color.white));
			
			// Added as a non-selectable header, so adapter positions still index moreMenuData from
			// 0.
			List_more_menu.addHeaderView(headerView, null, false);
			
			if(ConfigUtils.is_support_white_bg_menu)
				txtvMenu.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
		}
		
		
	}
	
	protected void setMoreMenuDrawable(int resId) {
		imgvMore.setImageResource(resId);
	}
	
	/**
	 * Configures a right-side menu; hiding the more button also locks the drawer, leaving no way
	 * to open it from the title bar.
	 */
	public void setMoreMenu(boolean ShowMoreMenu, List<MoreMenuData> sublist, CustomDialogInterface.OnClickListener listener) {
		if (ShowMoreMenu) {
			imgvMore.setVisibility(View.VISIBLE);
		} else {
			imgvMore.setVisibility(View.GONE);
			setMenuSlideMode(SlideMode.ALL_CLOSE);
		}

		getActivitySize();

		setMoreMenuWidth(false);
		setMoreMenuBg(false);
		
		int padding = MyUtils.dip2px(this, LIST_MORE_PADDING);
		List_more_menu.setPadding(padding, 0, 0, 0);
		
		MoreMenuListener = listener;
		moreMenuData = sublist;
		List_more_menu.setAdapter(MoreMenuAdapter);
		MoreMenuAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.AirPlug.d(getClass().getName() + " onStart called");

		if(autoAdjustTitleSize)
			postAdjustTitleSize();
		
		// Restarts the background service if it is not running, fetching the application again in
		// case onCreate's value is missing.
		if(!CLibService.isServiceRunning(getBaseContext(), CLibService.class.getName())) {
			if(application == null)
				application = (CLibApplication)getApplication();
			application.startService();
		}

		Intent intent = getIntent();
		boolean needReLogin = true;
		if (intent != null) {
			// "IsKickedReloginFail" is put on the intent by handleLoginFailed and handlePasswdErr
			// when they open the login page, so that page does not show the kicked dialog again.
			needReLogin = !intent.getBooleanExtra("IsKickedReloginFail", false);
		}
		if (ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked() && needReLogin) {
			showKickedTipDialog();
		}

		if(!MyUtils.isArrayEmpty(mGroupHandles)) {
			AlertToast.showShortAlertCenter(this, getString(R.string.group_operate_page));
		}
	}

	protected boolean autoAdjustTitleSize = true;
	protected Runnable adjustSizeTask;
	/**
	 * The runnable is created once and posted 10 ms later on the title view, so container widths
	 * are measured before adjustTitleSize reads them; nothing is posted before the title view
	 * exists.
	 */
	protected void postAdjustTitleSize() {
		if(adjustSizeTask == null) {
			adjustSizeTask = new Runnable() {
				
				@Override
				public void run() {
					adjustTitleSize();
				}
			};
		}
		
		if(text_title != null) {
			text_title.postDelayed(adjustSizeTask, 10);
		}
	}
	
	protected void adjustTitleSize() {

		if (Layout_title.getVisibility() != View.GONE && text_title.getVisibility() != View.GONE) {
			int leftWidth = llLeftContainer.getWidth();
			int rightWidth = llRightContainer.getWidth();
			
			if(leftWidth > 0 || rightWidth > 0) {
				// Keeps the centered title clear of the wider side on both edges: screen 1080 with
				// side containers 180 and 120 gives 1080 - 2*180 = 720. Both widths 0 (not yet
				// laid out) or a result <= 0 leave the title alone, and an unchanged width skips
				// the relayout.
				int adjustWidth = SystemInfo.getInstance().widthPx - Math.max(leftWidth, rightWidth) * 2;
				ViewGroup.LayoutParams params = null;
				if(adjustWidth > 0) {
					params = text_title.getLayoutParams();
					if(params.width == adjustWidth) {
						return ;
					}
					params.width = adjustWidth;
					Log.Activity.d("adjustWidth = " + adjustWidth);
					text_title.setLayoutParams(params);
				}
			}
		}
	}

	public void showBindTips(final int handle) {

		// Shows nothing when there is no bind-request list; otherwise "XX" in the prompt is
		// replaced by the request count, and "look" opens the bind page with the handle and
		// view_apply set.
		BindPhone bodyptr = CLib.ClUserGetBindPhoneRequestList(handle);
		if (bodyptr == null || bodyptr.items == null)
			return;

		String message = getString(R.string.bind_resave_tip).replace("XX", "" + bodyptr.items.length)
				+ getString(R.string.bind_phone_apply);

		new CustomDialog(this).setTitle(getString(R.string.common_prompt)).setMessage(message)
				.setNegativeButton(getString(R.string.common_cancle), null)
				.setPositiveButton(getString(R.string.common_look), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int whichButton, CharSequence etChars) {
						Intent intent = new Intent(BaseActivity.this, BindPhoneTabActivity.class);
						intent.putExtra("handle", handle);
						intent.putExtra("view_apply", true);
						startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.AirPlug.d(getClass().getName() + " onRestart called");
	}

    private boolean isShowAppVersionLowDiglog = false; // 标记版本过低提示框是否展示, 防止重复弹出
	@Override
	protected void onResume() {
		super.onResume();
		Log.AirPlug.d(getClass().getName() + " onResume called");
		
		isPageVisible = true;
		
		// The flag is cleared by doCommOnStop when the app leaves the foreground, so this runs on
		// the first resume after returning and tells CLib the phone is in the foreground again.
		if (!application.getisAppActive()) {
			CLib.ClSetPhoneBackground(false);
			application.setisAppActive(true);
			Log.Activity.d("The app enters from the backstage.");
		}

		// Registering again on each resume makes this activity's handler the one most recently
		// passed to CLib.setServiceHandler, even after another activity set its own.
		setHandler();
		
		checkStatus(SystemInfo.getInstance().netState);

		checkAbnormal();
	}

    /**
     * Runs version, password and login checks in that order; || stops at the first that returns
     * true, so at most one is acted on per resume.
     */
    private boolean checkAbnormal() {
		return checkAppVersionLow()
				|| checkLnkgUserLoginPwdErr()
				|| checkLnkgUserLoginFailed();
    }

	/**
	 * 检测APP版本是否低于服务器最低版本,
	 * 小于则需要用户更新,
	 */
	protected boolean checkAppVersionLow() {
		// The flag set in showAppVersionTooLowTip makes this dialog appear at most once per
		// activity instance.
		if (ConfigUtils.is_support_linkage
				&& LinkageManager.getInstance().isAppVersionLow()
				&& !isShowAppVersionLowDiglog) {
			showAppVersionTooLowTip();
			return true;
		}
		return false;
	}

	/**
	 * 检测APP用户登录验证失败状态,
	 * 验证失败则需要打开登录界面并提示用户原因,
	 */
	protected boolean checkLnkgUserLoginFailed() {
		if(ConfigUtils.is_support_linkage
				&& LinkageManager.getInstance().isUserLoginFailed()) {
			handleLoginFailed();
			return true;
		}

		return false;
	}

	/**
	 * 检测APP用户登录验证失败的原因是否为密码错误,
	 * 是则打开登录界面提示用户原因,
	 */
	protected boolean checkLnkgUserLoginPwdErr() {
		if(ConfigUtils.is_support_linkage
				&& LinkageManager.getInstance().isUserPwdErr()) {
			handlePasswdErr();
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPageVisible = false;
		Log.AirPlug.d(getClass().getName() + " onPause called");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.AirPlug.d(getClass().getName() + " onStop called");
		doCommOnStop();
	}

	protected void doCommOnStop() {
		// Only when no screen of the app is in the foreground does CLib get told the phone is in
		// the background, the counterpart of the onResume branch.
		if (!ActivityManagement.isAppOnForeground(this)) {
			CLib.ClSetPhoneBackground(true);
			application.setisAppActive(false);
			Log.Activity.d("The app runs in the background.");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration only if it is still this activity's handler, so destroying an
		// old screen after a newer one resumed does not remove the newer handler.
		if(CLib.isSameHandler(myHandler)) {
			CLib.setServiceHandler(null);
		}
		ActivityManagement.getInstance().removeActivity(this);
		Log.AirPlug.d(getClass().getName() + " onDestroy called");
	}

	protected void setHandler() {
		CLib.setServiceHandler(myHandler);
	}

	protected void showPushDialog(AlarmMsgList alarmMsgList) {

		// Needs a non-empty alarm list for a device CLib knows; otherwise no logs are stored and
		// no dialog appears.
		if (alarmMsgList == null || alarmMsgList.msg.length <= 0
				|| CLib.DevLookup(alarmMsgList.dev_sn) == null)
			return;

		AlarmMsg msg = alarmMsgList.msg[0];
		AlarmMsg[] list = alarmMsgList.msg;

		if (list != null) {
			int max_uuid = 0;
			// Every alarm in the list is marked read and stored, and the last entry's alarm_uuid
			// is saved as the max UUID for that device; only the first alarm is shown.
			for(int i = 0; i < list.length; i++) {
				list[i].is_read = true;
			}
			SQLiteUtils.insertLogs(BaseActivity.this, alarmMsgList.dev_sn, list);

			if (list.length > 0)
				max_uuid = list[list.length - 1].alarm_uuid;
			ConfigUtils.setLogsMaxUUID(alarmMsgList.dev_sn, max_uuid);
		}

		View view = getLayout(R.layout.liststyle_safe_push);

		View layout = view.findViewById(R.id.RelativeLayout_safepush_main);
		ImageView icon = (ImageView) view.findViewById(R.id.img_safepush);
		TextView title = (TextView) view.findViewById(R.id.text_safepush_name);
		TextView sms = (TextView) view.findViewById(R.id.text_safepush_sms);
		TextView start = (TextView) view.findViewById(R.id.text_safepush_start);
		TextView last = (TextView) view.findViewById(R.id.text_safepush_last);
		TextView sn = (TextView) view.findViewById(R.id.text_safepush_sn);

		layout.setBackgroundResource(0);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.getDefault());

		bitmapUtils.display(icon, Equipment.getEqImg(msg.alarm_type));
		title.setText(msg.alarm_name);
		sms.setText(msg.alarm_msg);
		sn.setText("S/N: " + MyUtils.FormatSn(msg.dev_sn));
		// alarm_time is in seconds; multiplying by 1000L gives long milliseconds, since 1700000000
		// * 1000 would overflow an int.
		start.setText(sdf.format(new Date(msg.alarm_time * 1000L)));
		// A negative duration shows as 0; exactly 1 second uses "1" plus the second unit, others
		// go through TimeUtils.durationFormatSecond.
		if (msg.alarm_duration < 0)
			msg.alarm_duration = 0;

		if (msg.alarm_duration == 1)
			last.setText(getString(R.string.timer_desp_last) + "1" + getString(R.string.timeformat_second));
		else
			last.setText(getString(R.string.timer_desp_last)
						+ TimeUtils.durationFormatSecond(this, msg.alarm_duration));

		new CustomDialog(this)
				.setTitle(getString(R.string.safe_detail_log_title)).setView(view)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int whichButton, CharSequence etChars) {
					}
				}).show();
	}
	
	/**
	 * Network messages pass "net_state" to CallbackNetChange and then checkStatus. Any other
	 * message reads "event", "obj_handle" and "err_no", with missing keys read as 0; event 503
	 * loads and shows the alarm list, and the rest go to CallbackHandler, with event 20 also
	 * opening bind tips while showBindTip is true.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case SystemInfoBroadcast.NETWORK_STATE_HANDLE_MSG:
					Bundle data = msg.getData();
					if(data != null) {
						int state = data.getInt("net_state");
						CallbackNetChange(state);
						checkStatus(state);
					}
					break;
				default:
					Bundle dataBundle = msg.getData();
					int event = dataBundle.getInt("event");
					int handle = dataBundle.getInt("obj_handle");
					int value = dataBundle.getInt("err_no");

					if (event == 503) {
						AlarmMsgList alarmList = CLib.ClGetAlarmMsg(handle);
						showPushDialog(alarmList);
					} else {
						CallbackHandler(event, handle, value);

						if (showBindTip && event == 20)
							showBindTips(handle);
					}
					break;
			}
		}
	}

	/**
	 * Acts only with linkage support: event 2132 shows the kicked dialog and 2150 the server
	 * message. Subclass overrides that skip super lose both.
	 */
	protected void CallbackHandler(int event, int handle, int value) {
		if (ConfigUtils.is_support_linkage) {
			switch (event) {
				case 2132:
					showKickedTipDialog();
					break;

				case 2150:
					showServerPushMsg();
					break;
			}
		}
	}

	protected void CallbackNetChange(int netstate) {
		
	}
	
	/**
	 * Only -1 shows the network error text and clears is_net_ok; any other value hides the banner.
	 * It does nothing while an error message is pinned or before initViews.
	 */
	protected void checkStatus(int netstate) {
		if (!isNetworkEffect || isShownErrMsg)
			return;
		if(view_dev_offline == null)
			return; 
		
		Log.Activity.d("检查网络状态");
		if (netstate == -1) {
			tv_dev_offline.setText(R.string.sys_net_err);
			view_dev_offline.setVisibility(View.VISIBLE);
			is_net_ok = false;
		} else {
			view_dev_offline.setVisibility(View.GONE);
			is_net_ok = true;
		}
	}

	/**
	 * Returns true at the first online member: a device with is_online, or, when the handle is not
	 * a device, a slave with status 2. mGroupHandles must be non-null; the caller checks it first.
	 */
	private boolean handleGroupCheckStatus() {
		boolean isOnline = false;
		for (int handle : mGroupHandles) {
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null) {
				if(devInfo.is_online) {
					isOnline = true;
					break;
				}
			} else {
				Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
				if(slave != null) {
					if(slave.status == 2) {
						isOnline = true;
						break;
					}
				}
			}
		}

		return isOnline;
	}

	/**
	 * Returns early on a handle mismatch or a null device, and while the network is -1, which the
	 * other overload reports. In a linkage group page any online member hides nothing and returns.
	 * Otherwise: net state 1 with the device online shows the device network error; offline shows
	 * the password text for last_err 3, the logging-in text for 0, else offline; an online slave
	 * with obj_status outside 0 to 2 shows the offline text.
	 */
	protected void checkStatus(int netstate, int handle, DevInfo onedev) {
		if (!isNetworkEffect || isShownErrMsg || onedev == null || handle != onedev.handle)
			return;

		if (SystemInfo.getInstance().netState == -1)
			return;

		int txt = R.string.sys_dev_offline;

		// 分组界面中有设备在线时不显示离线提示
		if(ConfigUtils.is_support_linkage && !MyUtils.isArrayEmpty(mGroupHandles)) {
			boolean isOnline = handleGroupCheckStatus();
			if(isOnline)
				return ;
		}

		boolean visble = false;

		if (netstate == 1 && onedev.is_online) {
			txt = R.string.sys_dev_net_err;
			visble = true;
		} else if (!onedev.is_online) {
			visble = true;
			if (onedev.last_err == 3)
				txt = R.string.sys_dev_err_pwd;
			else if (onedev.last_err == 0)
				txt = R.string.sys_dev_state_logining;
		} else if(onedev.is_slave) {
			if (onedev.obj_status != 0 &&
					onedev.obj_status != 1 &&
					onedev.obj_status != 2) {
				visble = true;
			}
		}
		tv_dev_offline.setText(txt);
		view_dev_offline.setVisibility(visble ? View.VISIBLE : View.GONE);
	}

	 /* 控制界面通过此函数调整使用
     *
     */
	protected void checkStatus(int netstate, int handle, Obj obj) {
		// A null object or status other than 2 means offline; if the banner is already visible it
		// returns, keeping the current message. With status 2, null hides the banner and clears
		// isShownErrMsg, so the device overload below can run; while an offline message is pinned
		// that overload returns at once.
		String txt = obj == null || obj.status != 2 ?
				getString(R.string.sys_dev_offline) : null;
		if (txt != null && isShownErrTopMessage())
			return;

		showErrTopMessage(txt);
		if (obj == null || obj.dev_info == null)
			return;
		checkStatus(netstate, obj.dev_info.handle, obj.dev_info);
	}

	/**
	 * 显示错误信息在界面顶层
	 */
    protected void showErrTopMessage(String errStr) {
    	// Null or empty text hides the banner and unpins it; any other text shows it and pins it,
    	// blocking the network and device checks.
    	if (tv_dev_offline == null)
    		return;

    	int visble;
    	if (!TextUtils.isEmpty(errStr)) {
			tv_dev_offline.setText(errStr);
    		visble = View.VISIBLE;
    		isShownErrMsg = true;
    	} else {
    		visble = View.GONE;
    		isShownErrMsg = false;
    	}
        view_dev_offline.setVisibility(visble);
    }

	/**
	 * 获取错误状态的显示控件是否显示
	 *
	 */
    protected boolean isShownErrTopMessage() {
    	return view_dev_offline.getVisibility() == View.VISIBLE;
    }

    /**
     * Width always becomes full; height becomes full only for true, and false leaves the current
     * height rather than restoring it.
     */
    protected void setStatusErrFullScreenEnabled(boolean isFullScreen) {
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view_dev_offline.getLayoutParams();
    	params.width = LayoutParams.MATCH_PARENT;
        if (isFullScreen)
        	params.height = LayoutParams.MATCH_PARENT;
        
    	view_dev_offline.setLayoutParams(params);
		if (tabImmerseStyle)
			view_dev_offline.setBackgroundColor(getResources().getColor(R.color.trans_black));
    }
    
    /**
     * 设置离线提示区域的点击事件
     *
     */
    protected void setErrStausClickListener(View.OnClickListener listener) {
    	// A null listener is ignored, so this cannot clear a listener already set.
    	if (listener != null) {
    		view_dev_offline.setOnClickListener(listener);
    	}
    }

    /**
     * If no result arrives within 60000 ms, downloadCancel clears isDownloading so the next
     * initBannerImg can request again.
     */
    protected void setDownloadStart() {
        if (null == downloadCancel) {
            downloadCancel = new Runnable() {
                @Override
                public void run() {
                    isDownloading = false;
                }
            };
        }

        isDownloading = true;
        GetBannerbgHandler.postDelayed(downloadCancel, 60000);
    }

    protected void setDownloadStop() {
        GetBannerbgHandler.removeCallbacks(downloadCancel);
        isDownloading = false;
    }

    protected Runnable downloadCancel;

	/**
	 * On confirm, marks isKickedAndLogin and logs in again with the last linkage user name and its
	 * saved password; a non-zero return shows a login error toast, zero calls the showProgress
	 * hook. The later outcome is picked up by the checks in onResume.
	 */
	private void showKickedTipDialog() {
		FamilyDialogHelper.showKickedDialog(this, new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				isKickedAndLogin = true;
				String lastLnkgUserName = LinkageManager.getInstance().getLastUserName();
				String passwd = ConfigUtils.getLinkageUserPwd(lastLnkgUserName);
				Log.Activity.d("userLogin name:" + lastLnkgUserName);
				int ret = LinkageManager.getInstance().userLogin(lastLnkgUserName, passwd);
				if(ret != 0)
					AlertToast.showAlert(BaseActivity.this, getString(R.string.sys_login_err));
				else
					showProgress();
				Log.Activity.d("userLogin ret:" + ret);
			}
		});
	}

	protected void showProgress() {
		// 由子类实现
	}

    // 是否已经用重新连接后再登录 用来在登录失败后的处理
	boolean isKickedAndLogin = false;
	/**
	 * Acts only after a re-login started from the kicked dialog; it opens the login page unless
	 * that page is already the last activity.
	 */
	private void handleLoginFailed() {
		if(isKickedAndLogin) {
			String activity = ActivityManagement.getInstance().getLastActivityName();
			if(!PhoneLoginActivity.class.getName().equals(activity)) {
				Intent intent = new Intent();
				intent.putExtra("IsKickedReloginFail", true);
				intent.setClass(this, PhoneLoginActivity.class);
				startActivity(intent);
				AlertToast.showAlert(this, getString(R.string.sys_login_err));
			}
		}
	}

	/**
	 * Unlike handleLoginFailed it needs no earlier re-login and also finishes this activity after
	 * opening the login page.
	 */
	private void handlePasswdErr() {
		String activity = ActivityManagement.getInstance().getLastActivityName();
		if(!PhoneLoginActivity.class.getName().equals(activity)) {
			Intent intent = new Intent();
			intent.putExtra("IsKickedReloginFail", true);
			intent.setClass(this, PhoneLoginActivity.class);
			startActivity(intent);
			AlertToast.showAlert(this, getString(R.string.sys_dev_err_pwd));
			finish();
		}
	}

    /**
     * A Chinese UI shows cn_msg when present; otherwise en_msg is shown if present, including in a
     * Chinese UI with an empty cn_msg; with neither, or no notify, nothing appears.
     */
    private void showServerPushMsg() {
        LinkageNotify notify = LinkageManager.getInstance().getNotify();
        if(notify != null) {
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)
                    && !TextUtils.isEmpty(notify.cn_msg)) {
                FamilyDialogHelper.showServerPushMsg(this, notify.cn_msg);
            } else if (!TextUtils.isEmpty(notify.en_msg)) {
                FamilyDialogHelper.showServerPushMsg(this, notify.en_msg);
            }
        }
    }

    /**
     * Sets the flag before showing, so checkAppVersionLow does not open a second dialog; "[@]" in
     * the text is replaced by the app name.
     */
    private void showAppVersionTooLowTip() {
		isShowAppVersionLowDiglog = true;
		FamilyDialogHelper.showAppVersionLowDialog(this,
				getString(R.string.linage_app_version_low_tip)
                .replace("[@]", getString(R.string.app_name)));
	}

	/**
	 * With background support it saves user info for non-phone users and sends a home intent,
	 * leaving the app running. Otherwise AppTimerManager.clickInTime(2000) decides between exiting
	 * now and showing the press-again toast.
	 */
	protected void gotoBackground() {
		if (ConfigUtils.is_support_background) {
			if (!isPhoneUser)
				UserManager.sharedUserManager().saveAllUserInfo(this);
			Intent i = new Intent(Intent.ACTION_MAIN);
			  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			  i.addCategory(Intent.CATEGORY_HOME);
			  startActivity(i);
		} else {
			if(AppTimerManager.clickInTime(2000))
				exitApp();
			else
				AlertToast.showAlert(this, getString(R.string.common_click_exit));
		}
	}
	
	protected void exitApp() {
		if (!isPhoneUser)
			UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this, false);
	}
	
	/**
	 * Restarts this same class with its current intent; FLAG_ACTIVITY_CLEAR_TOP closes activities
	 * above an existing instance in the task.
	 */
	public void startSelfActivity() {
		Intent intent = getIntent();
        intent.setClass(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

	/**
	 * Reads the outer moreMenuData on every call, so replacing the list and calling
	 * notifyDataSetChanged refreshes the menu.
	 */
	public class MoreMenuListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public MoreMenuListAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			return moreMenuData != null ? moreMenuData.size() : 0;
		}

		@Override
		public MoreMenuData getItem(int position) {
			return moreMenuData == null || position >= moreMenuData.size() ? null : moreMenuData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			MoreMenuViewHolder holder;
			if (convertView == null) {
				holder = new MoreMenuViewHolder();
				convertView = mInflater.inflate(R.layout.list_more_menu, parent, false);
				holder.initSubView(convertView);
				
				AppStyleManager.setMenuItemClickSelectorStyle(mContext, holder.bar);
				
				convertView.setTag(holder);
			} else {
				holder = (MoreMenuViewHolder) convertView.getTag();
			}

			MoreMenuData menuData = moreMenuData.get(position);
			
			if(moreMenuLeft) {
				holder.divider.setVisibility(View.VISIBLE);
				holder.divider.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				holder.divider.setVisibility(View.GONE);
			}

			float len;
			if(moreMenuLeft) {
				len = height * (1 - hRate) / 7;
			} else {
				len = height / 10.0F;
			}
			AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			itemParams.height = (int) len;
			convertView.setLayoutParams(itemParams);

			len = len / 2.5F;
			
			RelativeLayout.LayoutParams imgvParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
			imgvParams.height = (int) (len);
			imgvParams.width = (int) (len);
			imgvParams.rightMargin = ScreenUtil.dp2px(BaseActivity.this, 8);

			holder.image.setColorFilter(getResources().getColor(R.color.white));
			holder.image.setImageResource(menuData.ResID);

			holder.title.setText(menuData.Title);
			holder.title.setTextColor(getResources().getColor(R.color.white));
			
			// Items are recognised by their localized title: the upgrade item gets a badge, the
			// exit item loses the arrow. The else branches reset recycled rows that showed them
			// before.
			if(menuData.Title.equals(getString(R.string.more_menu_upgrade))) {
				int padding = ScreenUtil.sp2px(BaseActivity.this, 4);
				holder.title.setCompoundDrawablePadding(padding);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.update_tab), null);
			} else {
				holder.title.setCompoundDrawables(null, null, null, null);
			}
			
			if(menuData.Title.equals(getString(R.string.phone_more_exit))) {
				holder.rightImg.setVisibility(View.GONE);
			} else {
				holder.rightImg.setVisibility(View.VISIBLE);
				float arrowLen = 0.6F * len;

				imgvParams = (RelativeLayout.LayoutParams) holder.rightImg.getLayoutParams();
				imgvParams.height = (int) arrowLen;
				imgvParams.width = (int) arrowLen;
				imgvParams.rightMargin = (int) len;
				holder.rightImg.setLayoutParams(imgvParams);

				holder.rightImg.setImageResource(R.drawable.more_menu_arrow);
				holder.rightImg.setColorFilter(getResources().getColor(R.color.white));
			}
			
			// The white-background config overrides the white colours set above, including the
			// title's colour state list and the row press selector.
			if(ConfigUtils.is_support_white_bg_menu) {
				Resources res = getResources();
				holder.divider.setBackgroundColor(res.getColor(R.color.linkage_black_transparent_10));
				holder.image.setColorFilter(res.getColor(R.color.main_color));
				holder.title.setTextColor(res.getColorStateList(R.color.selector_linkage_menu_text));
				holder.rightImg.setColorFilter(res.getColor(R.color.main_color));
				holder.bar.setBackgroundDrawable(res.getDrawable(R.drawable.selector_menu_list_item_press_light_blue));
			}
			addClickListener(holder, position);
			return convertView;
		}
		
		
		/**
		 * The listener gets a null dialog, the list position and the title, then the drawer closes
		 * on the side the menu uses.
		 */
		private void addClickListener(MoreMenuViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MoreMenuData menuData = moreMenuData.get(position);
					if (MoreMenuListener != null) {
						MoreMenuListener.onClick(null, position, menuData.Title);
					}
					
					if (moreMenuLeft) {
						Layout_more_menu.closeDrawer(Gravity.LEFT);
					} else {
						Layout_more_menu.closeDrawer(Gravity.RIGHT);
					}
				}
			});
		}
	}
	
	private class MoreMenuViewHolder {
		public ImageView image;
		public TextView title;
		public ImageView rightImg;
		public View divider;
		public View bar;
		
		public void initSubView(View view) {
			image = (ImageView) view.findViewById(R.id.img_list_defualt); 
			title = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			rightImg = (ImageView) view.findViewById(R.id.img_item_choose);
			divider = view.findViewById(R.id.top_divider);
			bar = view.findViewById(R.id.rel_list_defualt);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The hardware menu key is consumed and does nothing; other keys follow the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}
	
	public String getLanguage() {
		return language;
	}

	/**
	 * Has an effect only when the back view is an ImageView.
	 */
	protected void setBackBtnImg(int iconRes) {
		if(ViewBack instanceof ImageView) {
			((ImageView) ViewBack).setImageResource(iconRes);
		}
	}
	
	protected void setBackBtnColorFilter(int color) {
		if(ViewBack instanceof ImageView) { 
			((ImageView) ViewBack).setColorFilter(color);
		}
	}
	
	protected void setTitleTxtColor(int color) {
		text_title.setTextColor(color);
	}
	
	protected void setMoreMenuBtnColorFilter(int id) {
		imgvMore.setColorFilter(id);		
	}

	/**
	 * Every non-null view is routed to the shared click listener and so to
	 * baseViewOnClickListerCallBack.
	 */
	protected void setOnClickListner(View ...views) {
		for(View v : views) {
			setSubViewOnClickListener(v);
		}
	}

	protected void setOnLongClickListner(View ...views) {
		for (View v : views) {
			setSubViewOnLongClickListener(v);
		}
	}

}
