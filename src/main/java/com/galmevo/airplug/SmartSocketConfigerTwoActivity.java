/*
 * Runs the screen that joins a new device to the phone's current Wi-Fi network and then logs in to
 * it. A tap on the begin button goes through prepareConfig and enterMultiStat, which start the
 * native multicast session and a 240-second countdown. At 90 seconds left the phone switches to
 * its own hotspot, and at 30 seconds left it returns to Wi-Fi and only waits. Probe-list events
 * (901) compare the devices the library reports with a baseline snapshot, and the first qualifying
 * new one goes through a community check into login, whose result events open the next page. If
 * the countdown ends without a device, the user may start an advanced mode of twelve timed steps
 * driven by a second timer. The integer configStatus is shared by the click handlers, timer ticks
 * and library callbacks, most enter*Stat methods check it before changing it, and finish and
 * onDestroy stop the session and try to restore Wi-Fi.
 */
package com.galmevo.airplug;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.OperResult;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.DrawRingView;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.hutlon.view.GuideAddDevHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Keeps one configuration attempt in instance fields that the UI listeners, both countdown timers
 * and CallbackHandler read and write. A change to one transition therefore usually affects the
 * others through configStatus, newDevSn, mCoundDownTime and the two probe arrays.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SmartSocketConfigerTwoActivity extends BaseActivity
{

	
	/**
	 * rlWaveView is visible while idle or running; enterStopStat swaps it for rlConfigFail, and
	 * enterIdleStat swaps them back.
	 */
	private View rlWaveView, rlConfigFail;
	EditText etPwd;
	private TextView etSsid;
	/**
	 * Set by refreshWifiSSID and prepareConfig; startConfig, the advanced steps and the diagnosis
	 * page all read these values rather than the text fields.
	 */
	String ssid, pwd;// 网络名称
	Button btnBegin;
	/**
	 * A spacer shown when the password field is tapped while idle, and hidden whenever the
	 * keyboard is dismissed or back is pressed.
	 */
	View viewSpace;
	private DrawRingView drvWave;
	WifiConnect wifiConnect;

	/**
	 * lan_dev is the newest probe list, fetched on event 901. base_dev is the baseline: it is
	 * taken in prepareConfig and enterPhoneAPModeStat, and during multicast it is replaced by each
	 * new list, so DeviceExist skips any serial already seen.
	 */
	private LanDevInfo[] lan_dev, base_dev;
	private OperResult opret;
	/**
	 * Negative codes passed to enterStopStat choose which toast is shown; CONFIG_NO_ERR (0) stops
	 * without a toast.
	 */
	private static final int CONFIG_ERR_LONGI_FAIL = -1;
	private static final int CONFIG_ERR_NOT_FOUND = -2;
	private static final int CONFIG_ERR_TIME_OVER = -3;
	private final static boolean DEBUG_CONFIG = false;
	private final static boolean IS_SUPPORT_CHECK_COMMUNITY = true;
	private static final boolean IS_SPPORT_DIAGNOSIS_FUNC = false;
	private final static boolean IS_SUPPORT_ADVANCE_CONFIG = true;
	/**
	 * Total length in milliseconds of the 120-second timer built by startApTimer.
	 */
	private final int CONFIG_COUNT_TIME = 120 * 1000;
	private final int CONFIG_AP_LAST_TIME = 40;
	private List<WuDev> supportConfigDevs;
	private final static int MAX_SEARCH_TIMER = 4 * 60; // 一直搜索四分钟
	public static final String DEFAULT_PASSWORD = "123456";
	/**
	 * 1000 × 240 = 240000 ms for the main timer, which ticks every SF_COUNT_SPACE = 1000 ms, so
	 * each tick is one second.
	 */
	private static final int SF_COUNT_DOWN = 1000 * MAX_SEARCH_TIMER;
	private static final int SF_COUNT_SPACE = 1000;
	private static final int MAX_RELOGIN_COUNT = 3;
	/**
	 * Values returned by getCurrentWifiAuthType; the order is the order of the constants, not the
	 * order of the checks.
	 */
	private static final int WIFI_AUTH_MODE_WPA = 2;
	private static final int WIFI_AUTH_MODE_WEP = 1;
	private static final int WIFI_AUTH_MODE_NO_PASS = 0;
	private static final int WIFI_AUTH_MODE_WPA2 = 3;
	/**
	 * SSID and password of the hotspot the phone opens in startAp while the device is configured
	 * in hotspot mode.
	 */
	private static final String DEFAULT_PHONE_PASSWORD = "smartconfig";
	private final static String DEFAULT_PHONE_SSID = "ap_config";
	/**
	 * Durations in seconds of the advanced steps, selected in getAdvanceConfigTime.
	 * SF_ADVANCE_CONFIG_WIFI_WAIT is the remaining-seconds mark at which steps 0 to 5 stop sending
	 * and start waiting.
	 */
	private static final int SF_ADVANCE_CONFIG_MULTI = 30;
	private static final int SF_ADVANCE_CONFIG_WIFI_WAIT = 10;
	
	private static final int SF_ADVANCE_CONFIG_AP_WAIT = 30;
	private static final int SF_ADVANCE_CONFIG_AP_BROD = 40;
	private static final int SF_ADVANCE_CONFIG_AP_MULTI = 20;
	private static final int SF_ADVANCE_CONFIG_BROD = 50;
	/**
	 * Remaining-seconds marks on the 240-second main timer: at 90 the phone switches to hotspot
	 * mode, and at 30 it switches back to Wi-Fi and waits. With these values that gives 150 s of
	 * multicast, 60 s of hotspot and 30 s of waiting.
	 */
	private static final int SF_POINT_END_MULT_CONFIG = 90;
	private static final int SF_POINT_END_AP_CONFIG = 30;
	/**
	 * Row states kept in configStates and drawn by AdvanceConfigHolder.bindData.
	 */
	private static final int SF_ADVANCE_LIST_STATE_WAIT = 0;
	private static final int SF_ADVANCE_LIST_STATE_ACTIVE = 1;
	private static final int SF_ADVANCE_LIST_STATE_DONE = 2;
	/**
	 * Step 6, the first hotspot step, lasts 40 s, and step 11, the last one, lasts 50 s.
	 */
	private static final int SF_ADVANCE_FIRST_AP_TIME = 40;
	private static final int SF_ADVANCE_LAST_AP_TIME = 50;
	
	/**
	 * Values of configStatus. IDLE leads to WORKING_MUT or WORKING_AP, then WORKING_WAITING, then
	 * FOUND, then LOGIN, and STOP ends a run. AP_RESPONSE is set only by the deprecated
	 * enterLanDeviceProbeStat.
	 */
	private static final int CONFIG_STATUS_IDLE = 0;
	private static final int CONFIG_STATUS_STOP = 1;
	private static final int CONFIG_STATUS_FOUND = 2;
	private static final int CONFIG_STATUS_AP_RESPONSE = 3;
	private static final int CONFIG_STATUS_WORKING_MUT = 4;
	private static final int CONFIG_STATUS_WORKING_AP = 5;
	private static final int CONFIG_STATUS_WORKING_WAITING = 6;
	private static final int CONFIG_STATUS_LOGIN = 7;
	private static final int CONFIG_NO_ERR = 0;
	/**
	 * Number of advanced steps, indexed 0 to 11; it also sizes configStates.
	 */
	private static final int MAX_CONFIG_TYEP = 12;
	int configStatus = CONFIG_STATUS_IDLE; 					// 配置状态

	/**
	 * While 0, enterLanDevFoundStat accepts any non-zero serial; a non-zero value would limit
	 * acceptance to that one serial.
	 */
	private long apDevSn = 0;

	CountDownTimer cDownTimer;
	/**
	 * Seconds left on whichever timer ticked last, because both the main and the advanced timer
	 * write it. getCountDownTime and CallbackNetChange read it, and enterIdleStat resets it to 0.
	 */
	int mCoundDownTime = 0;

	/**
	 * Read from the intent extra "user_handle" (default 0) and passed to CLib.ClUserAddDev for
	 * phone users.
	 */
	private int user_handle;
	/**
	 * Serial of the device being logged in. A value of 0 means none, and the login events in
	 * CallbackHandler are ignored while it is 0.
	 */
	private long newDevSn = 0;
	/**
	 * Counts linkage re-logins after error 8; it is reset in enterLoginModeStat and capped at
	 * MAX_RELOGIN_COUNT (3).
	 */
	private int reloginCounter = 0;
	private TextView advanceConfigTitle;
	private ListView advanceList;
	private ViewGroup advanceContainer;
	/**
	 * Advanced steps come in groups of three: steps 0–2, 3–5, 6–8 and 9–11. Step 6 (3 × 2) is the
	 * first step that uses the phone hotspot.
	 */
	private static final int ADVANCE_CONFIG_GROUP_STEP = 3;

	GuideAddDevHelper guideAddDevHelper = null;
	private InputMethodManager inputMMgr = null;
	
	/**
	 * Refreshes the SSID field only when Wi-Fi is enabled and the reported name is neither null
	 * nor the literal "NULL", so otherwise the field keeps its old text.
	 */
	public void onClickSSID()
	{
		if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED)
		{
			ssid = wifiConnect.getSSID();
			if (ssid != null && !ssid.equals("NULL"))
			{
				etSsid.setText(ssid);
			}
		}
	}

	/**
	 * Installs the begin-button listener; the passed view is not used, and the listener always
	 * goes to btnBegin.
	 */
	public void configOnclick(View view)
	{
		btnBegin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// prepareConfig has already locked the inputs and read ssid and pwd; each branch
				// below either starts multicast or returns to idle or a confirmation dialog.
				if (prepareConfig())
				{
					// A network on the 5 GHz band is refused: a notice is shown and the screen
					// goes straight back to idle.
					if (wifiConnect.isIn5GFreq(ssid)) //wifi处于5g频段中不进行配置
					{
						showConfirWifiStatuDialog();
						enterIdleStat();
					} else if (pwd == null || pwd.isEmpty())
        			{   //空密码
						// With an empty password the user must confirm in a dialog, whose positive
						// button runs prepareConfig again before it calls enterMultiStat.
						showNullWifiPwdConfirDialog();
					}
					else
					{
						enterMultiStat();
					}
				}
			}
		});
	}

	
	/**
	 * Validates the input and records a baseline before any session starts. It returns false with
	 * a toast when Wi-Fi is off or no SSID can be read, and true after locking the inputs. The
	 * order of the steps matters: the keyboard is hidden first, the SSID is re-read before it is
	 * checked, and the inputs are locked last so that a failed check leaves them editable.
	 */
	final boolean prepareConfig()
	{
		hideSoftware();
		if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
		{
			AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.check_wifi));
			return false;
		}
		refreshWifiSSID();
		pwd = etPwd.getText().toString();

		// The probe list taken before configuration begins is the baseline: DeviceExist treats
		// these serials as old, so a device that was already on the LAN is not mistaken for the
		// newly configured one.
		base_dev = CLib.ClGetProbeList();

		if (ssid == null || ssid.length() == 0)
		{
			AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.check_wifi));
			return false;
		}

		setClickable(false);
		return true;
	}

	/**
	 * Shows viewSpace when the field is tapped while idle, and strips newline characters so that
	 * Enter closes the keyboard instead of adding a line.
	 */
	private void setEditListener(EditText et)
	{
		et.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (configStatus == CONFIG_STATUS_IDLE)
				{
					viewSpace.setVisibility(View.VISIBLE);
				}
			}
		});
		et.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Walks from the end towards the start, so removing one character never shifts an
				// index not yet visited. For "ab\n" (length 3) it removes index 2 and hides the
				// keyboard. Each replace also triggers this watcher again on the shorter text.
				int len = s.length();
				while (len > 0)
				{
					String str = s.subSequence(len - 1, len).toString();
					if (str.equals("\n"))
					{
						s.replace(len - 1, len, "");
						hideSoftware();
					}
					len--;
				}
			}
		});

	}

	/**
	 * If Wi-Fi is not enabled the activity finishes at once, so initDataAndView and the touch
	 * listener are set up only when Wi-Fi is on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_configer_two);
		AppStyleManager.setEditTextStyle(this, etPwd);
		drvWave.setRingColor(AppStyleManager.getStyleRGBColor(this));
		// On API 11 and later the ring view's layer type is set to LAYER_TYPE_NONE, which clears
		// any hardware or software layer for its animation.
		if (Build.VERSION.SDK_INT >= 11)
		{
			drvWave.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		wifiConnect = new WifiConnect(getApplicationContext());
		if (wifiConnect.checkState() != WifiManager.WIFI_STATE_ENABLED)
		{
			AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.check_wifi));
			finish();
		}
		else
		{
			initDataAndView();

			setCancelSoftwareListener();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The guide overlay is offered only when ConfigUtils.is_support_add_guide is set, and it
		// is rebuilt on every start because onStop dismisses it and clears the reference.
		if (ConfigUtils.is_support_add_guide){
			showHtlGuide();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		if(guideAddDevHelper != null){
			guideAddDevHelper.dismiss();
			guideAddDevHelper =null;
		}
	}
	
	/**
	 * Shows a two-point guide over the password field and the begin button. When getGuideShowStatu
	 * returns true, nothing is shown. Before the guide appears the keyboard is hidden, and after
	 * the guide is dismissed it is forced open on the password field.
	 */
	private void showHtlGuide(){
		
		guideAddDevHelper = new GuideAddDevHelper(this,1);
		if (guideAddDevHelper.getGuideShowStatu()) {
			return;
		}
		

		if (getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		
		}
		// The 500 ms delay lets the views be laid out first; before layout, getLocationOnScreen,
		// getWidth and getHeight report zero.
		etPwd.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				// onStop may have dismissed and cleared the helper while this runnable was still
				// queued.
				if (guideAddDevHelper == null)
				{
					return;
				}
				guideAddDevHelper.createAndInitGuideView();
				int[] location = new int[2];
				etPwd.getLocationOnScreen(location);

				// The first point is a quarter of the way across the field and halfway down it; a
				// field at (40, 300), 400 wide and 80 high, gives (140, 340).
				Point point1 = new Point(location[0] + etPwd.getWidth()/4,
						location[1] + etPwd.getHeight() / 2);

				Log.Activity.i("location[0] = " + location[0] + ",location[1] = "
						+ location[1] + ",point1 = " + point1.toString());

				btnBegin.getLocationOnScreen(location);

				// The second point is the centre of the button horizontally and three fifths of
				// its height down.
				Point point2 = new Point(
						location[0] + btnBegin.getWidth() / 2, location[1]
								+ btnBegin.getHeight() * 3 / 5);

				Log.Activity.i("location[0] = " + location[0] + ",location[1] = "
						+ location[1] + ",point2 = " + point2.toString());

				guideAddDevHelper.setPosition(point1, point2);

				// This runs when the guide closes; the reference is cleared first, and focus and
				// the keyboard are requested in a later post so that they happen after the overlay
				// has gone.
				guideAddDevHelper.show(new Runnable()
				{
					
					@Override
					public void run()
					{
						guideAddDevHelper = null;

						etPwd.post(new Runnable()
						{
							
							@Override
							public void run()
							{
								etPwd.requestFocus();
								//显式输出键盘
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.showSoftInput(etPwd, InputMethodManager.SHOW_FORCED);

								Log.Activity.e("open the inputMethod .....");
							}
						});

						Log.Activity.e("click the input password....");
					}
				});
			}
		}, 500);

	}
	
	/**
	 * Cancels both timers first, so no tick can restart a session, then brings Wi-Fi back if it is
	 * not connected, and finally stops any library session.
	 */
	@Override
	protected void onDestroy()
	{
		stopConfigTimer();
		checkWifiStateAndStart();
		stopConfig(configStatus);
		super.onDestroy();
	}

	DebugHandler debugHandler;

	/**
	 * Adds one menu entry; choosing it writes the debug buffer to its file and then offers that
	 * file for sending by email.
	 */
	private void initMoreMenu(){
		List<MoreMenuData> datas = new ArrayList<>();
		datas.add(new MoreMenuData(R.drawable.air_plug_menu_about, "SendConfigDebugInfo"));

		setMoreMenu(true, datas, new CustomDialogInterface.OnClickListener(){

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence field)
            {
                if (field.equals("SendConfigDebugInfo"))
                {
                   	debugHandler.saveDebugInfo();
                   	sendDebugTxt(debugHandler.CONFIG_DEBUG_FILE_PATH);
                }
            }});
	}

	/**
	 * Binds the views and gives the start image the theme colour. The advanced-mode list is built
	 * here but kept hidden until startAdvanceConfig shows it.
	 */
	@Override
	protected void initSubView()
	{
		super.initSubView();
		etSsid = (TextView) findViewById(R.id.smart_socket_configer_wifiname);
		etPwd = (EditText) findViewById(R.id.smart_socket_configer_wifipwd);
		rlWaveView = (View) findViewById(R.id.smart_socket_configer_wave);
		rlConfigFail = (View) findViewById(R.id.smart_socket_configer_fail);
		tvFailWhy = (TextView) findViewById(R.id.configer_fail_why);
		btnBegin = (Button) findViewById(R.id.smart_socket_configer_begin);

		drvWave = (DrawRingView) findViewById(R.id.smart_socket_configer_ring_img);
		viewSpace = (View) findViewById(R.id.rl_space_);
		ImageView img_start_config = (ImageView) findViewById(R.id.img_config_start);
		img_start_config.setColorFilter(main_color);
		setSubViewOnClickListener(etSsid);

		//高级配网的初始化
		if (IS_SUPPORT_ADVANCE_CONFIG)
		{
			initAdvanceConfig();
			advanceContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
			// Tapping the SSID field re-reads the network name, which picks up a network change
			// made since the screen opened.
			case R.id.smart_socket_configer_wifiname: 
				onClickSSID();
				break;
		
		}
	}

	/**
	 * Runs only when Wi-Fi is on. If no SSID can be read, it shows a toast and finishes before any
	 * timer is built; otherwise it creates the main timer, wires the fields and ends in the idle
	 * state.
	 */
	private void initDataAndView()
	{
		setTitle(getString(R.string.connect_socket));
		setNetworkEffect(false);
		setTitleVisibility(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		user_handle = getIntent().getIntExtra("user_handle", 0);
		configOnclick(btnBegin);
		ssid = wifiConnect.getSSID();
		// The string "NULL" is treated like null: the page closes, because configuration needs a
		// known SSID.
		if (ssid == null || ssid.equals("NULL"))
		{
			AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.check_wifi));
			finishPage();
			return;
		}
		etSsid.setText(ssid);
		// The main timer must exist before enterIdleStat, which cancels it.
		initTimer();
		initFailConfigPrompt();
		setEditListener(etPwd);
		initEditInputType(etPwd);
		ViewUtils.tryShowSoftInput(etPwd, 500); //自动弹出输入密码键盘
		enterIdleStat();
	}

	/**
	 * Builds the 240-second main countdown that drives the normal flow. Each tick stores the
	 * seconds left and shows them on the button; two marks switch modes, and onFinish decides
	 * between a failure, the offer of advanced mode, or a timeout.
	 */
	private void initTimer()
	{
		cDownTimer = new CountDownTimer(SF_COUNT_DOWN, SF_COUNT_SPACE, true)
		{

			@Override
			public void onTick(long millisUntilFinished)
			{
				// millisUntilFinished is truncated to whole seconds; for example, 90400 ms gives
				// 90, which triggers the switch to hotspot mode.
				int tickSeconds = (int) (millisUntilFinished / 1000);
				mCoundDownTime = tickSeconds;
				if (tickSeconds == SF_POINT_END_MULT_CONFIG)
				{
					enterPhoneAPModeStat();   //进入ap配网状态
				}
				else if (tickSeconds == SF_POINT_END_AP_CONFIG)
				{
					// At the 30-second mark the hotspot session stops and Wi-Fi is reopened; if
					// Wi-Fi cannot be reopened the run ends here, and otherwise the state becomes
					// WAITING so probe events are still handled.
					stopConfig(configStatus);
					if (!startWifi())
					{
						//打开wifi失败，配网停止
						enterStopStat(CONFIG_NO_ERR);
						AlertToast.showAlert(getBaseContext(), getString(R.string.quik_config_open_wifi_failure));
						return;
					}
					enterWaitStat();
				}
				btnBegin.setText(String.valueOf(tickSeconds));
			}

			@Override
			public void onFinish()
			{
				btnBegin.setText(getString(R.string.config_begin));
				// FOUND at the end means a device was seen but its login never completed, and this
				// is reported as a login failure.
				if (configStatus == CONFIG_STATUS_FOUND)
				{
					enterStopStat(CONFIG_ERR_LONGI_FAIL);

				}
				else if (!isAdvanceConfigMode)
				{
					showAdvanceConfigRemind();
				}
				else
				{
					enterStopStat(CONFIG_ERR_TIME_OVER);
				}
			}

		};
	}

	/**
	 * When the network callback reports Wi-Fi, it resumes the advanced timer that was paused on
	 * the last step and restarts probing while waiting.
	 */
	@Override
	protected void CallbackNetChange(int type)
	{
		if (type == SystemInfo.NET_STATE_WOKE_WIFI)
		{

			// This matches only the pause made by the advanced timer on step 11 at 30 seconds
			// left; the network state is checked again before the timer resumes.
			if(isAdvanceConfigMode && mCurAdvanceConfigStep == (MAX_CONFIG_TYEP - 1)
				&& mCoundDownTime == 30) {
				if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_WOKE_WIFI) {
					mAdvanceTimer.pause(false);
				}
			}
			// While waiting after a session, each Wi-Fi reconnection starts a new device probe,
			// whose results arrive as event 901.
			if (configStatus == CONFIG_STATUS_WORKING_WAITING)
			{
				CLib.ClStartProbeDevices();
			}
		}
	}
	CountDownTimer mAdvanceTimer;
	int mCurAdvanceConfigStep;
	/**
	 * Replaces cDownTimer with a 120-second timer. At 90 seconds left it switches to hotspot mode;
	 * if multicast is still running at the end, it returns to idle and offers the mode-change
	 * dialog, and otherwise it stops with a timeout.
	 */
	private void startApTimer()
	{
		cDownTimer = new CountDownTimer(CONFIG_COUNT_TIME, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				int tickSeconds = (int) (millisUntilFinished / 1000);
				if (tickSeconds == SF_POINT_END_MULT_CONFIG)
				{
					enterPhoneAPModeStat();
				}
				btnBegin.setText(String.valueOf(tickSeconds));
			}

			@Override
			public void onFinish()
			{
				btnBegin.setText(getString(R.string.config_begin));
				if (configStatus == CONFIG_STATUS_WORKING_MUT)
				{
					stopConfig(configStatus);
					enterIdleStat();
					showModeChangeDialog();
				}
				else
				{
					enterStopStat(CONFIG_ERR_TIME_OVER);
				}
			}

		};
	}

	private TextView tvFailWhy;

	/**
	 * The "why did it fail" link opens a tips dialog; confirming it re-reads the SSID and returns
	 * to idle so that a new attempt can start.
	 */
	private void initFailConfigPrompt()
	{
		tvFailWhy.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				View view = getLayout(R.layout.pop_tips);
				final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
				// The height is four rows of 56 dp, converted to pixels for the current screen
				// density.
				dialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketConfigerTwoActivity.this, 56) * 4);
				dialog.setTitle(getString(R.string.configer_fail_why));
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setPositiveButton(getString(R.string.positive_ok), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
						refreshWifiSSID();
						enterIdleStat();
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Asks the user to confirm configuring a network that has no password, showing the SSID in the
	 * message.
	 */
	final void showNullWifiPwdConfirDialog()
	{
		View view = getLayout(R.layout.pop_tips_nopwd);
		TextView tv_tip1 = (TextView) view.findViewById(R.id.txt_nopwd_tip1);
		tv_tip1.setText(ssid);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// prepareConfig runs again because the dialog may have been left open while the
				// network changed; enterMultiStat starts only if it passes.
				if (prepareConfig()) {
					enterMultiStat();
				}
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				enterIdleStat();
				dialog.dismiss();
			}
		});
		dialog.show();
		// The screen is put back to idle behind the dialog, so cancelling the dialog leaves the
		// screen ready for a new attempt.
		enterIdleStat();
	}
	
	/**
	 * Informs the user that the current network cannot be used and keeps the screen idle; both
	 * closing the dialog and confirming it leave the screen idle.
	 */
	final void showConfirWifiStatuDialog()
	{
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setCancelable(true);
		dialog.setMsgHeight();
		dialog.setTitle(getString(R.string.smart_config_mode_change));
		dialog.setMsg(getString(R.string.smart_config_mode_remind));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton(getString(R.string.positive_ok), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				enterIdleStat();
			}
		});
		dialog.show();
		enterIdleStat();
	}
	
	/**
	 * Offers hotspot-mode configuration. The positive button checks the input again and starts
	 * enterPhoneAPModeStat from idle, which also starts the timer and the wave.
	 */
	final void showApConfigDialog()
	{
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setMsgHeight();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_ap_title));
		dialog.setMsg(getString(R.string.smart_config_mode_ap_msg));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(prepareConfig()) {
					dialog.dismiss();
					enterPhoneAPModeStat();
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				enterIdleStat();
			}
		});
		dialog.show();
		enterIdleStat();
	}
	
	/**
	 * Offers to open the diagnosis page with the current SSID and password; its answer comes back
	 * through onActivityResult under request code 0x1001.
	 */
	private void showConfigDiagnosisPageDialog(){
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setMsgHeight();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
		dialog.setMsg(getString(R.string.config_diagnosis_msg));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton(getString(R.string.config_diagnosis_at_once), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("ssid", ssid);
				bundle.putString("password",pwd);
				Intent intent = new Intent();
				intent.setClass(SmartSocketConfigerTwoActivity.this, SmartConfigDiagnosisActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,0x1001);
			}
		});
		dialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
		enterIdleStat();
	}

	/**
	 * Shows the tips layout with its third line hidden, then leads to showApConfigDialog if the
	 * input still passes prepareConfig.
	 */
	final void showModeChangeDialog()
	{
		View view = getLayout(R.layout.pop_tips);
		View lineView = (View) view.findViewById(R.id.lin_tips_3);
		TextView tv_title = (TextView) view.findViewById(R.id.txt_tip_title);
		TextView tv_tip1 = (TextView) view.findViewById(R.id.txt_tip1);
		TextView tv_tip2 = (TextView) view.findViewById(R.id.txt_tip2);
		tv_title.setText(getString(R.string.smart_config_mode_change_msg_title));
		tv_tip1.setText(getString(R.string.smart_config_mode_change_msg1));
		tv_tip2.setText(getString(R.string.smart_config_mode_change_msg2));
		lineView.setVisibility(View.GONE);
		
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change_msg_title));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.setPositiveButton(getString(R.string.smart_config_mode_change_positive), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(prepareConfig())
				{
					dialog.dismiss();
					showApConfigDialog();
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.smart_config_mode_change_negtivie), new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				enterIdleStat();
			}
		});
		dialog.show();
		enterIdleStat();
	}
	
	/**
	 * 检测当前发现的设备是否已经在其它的community中,是则发提醒。
	 *
	 * @return true:该设备在别的community，设置了提醒 false:未设置提醒。
	 */
	private boolean checkScanDeviceInOtherCommunity(long devSn) {
		// Without linkage support no community check is made, and login goes ahead directly.
		if (!ConfigUtils.is_support_linkage)
		{
			return false;
		}

		// A community id of 0 is treated as "in no community" and never raises the conflict.
		int communityId = LinkageManager.getInstance().findDevCommunity(devSn);

		// 需要发提醒，并等待用户选择
		if(communityId != 0
				&& communityId != LinkageManager.getInstance().getCurrentCommunityId()) {
			String msg = getCommunityConfictMsg(devSn, communityId);
			if (msg != null) {
				// The main timer and the wave are paused while the dialog waits; both dialog
				// buttons resume them before they start the login.
				cDownTimer.pause(true);  // 暂停进度条
				cancalWaveAnimation();
				showCommunityConfictDialog(msg, communityId);
				return true;
			}
		}

		return false;
	}

	/**
	 * 提醒信息
	 * @return
	 */
	private String getCommunityConfictMsg(long sn, int confictCommunity) {
		// Builds the conflict message by replacing XX with the device name, YY with the device's
		// community and ZZ with the current community. It returns null, and logs which lookup
		// failed, when the device or either community name cannot be found; a null result lets the
		// caller skip the dialog.
		String tip = null;

		int curCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
		DevInfo dev = LinkageManager.getInstance().findDevBySn(sn);
		LinkageCommunityExport bean = LinkageManager.getInstance().findCommmunityById(confictCommunity);
		LinkageCommunityExport curBean = LinkageManager.getInstance().findCommmunityById(curCommunityId);
		if(dev == null) {
			Log.Activity.e("can not find devinfo, sn " + sn);
		} else if(bean == null || TextUtils.isEmpty(bean.name)) {
			Log.Activity.e("community error " + confictCommunity);
		} else if (curBean == null || TextUtils.isEmpty(curBean.name)) {
			Log.Activity.e("current community error " + curCommunityId);
		} else {
			tip = getString(R.string.quik_config_community_confict_msg)
					.replace("XX", WuDev.getWuDevName(dev))
					.replace("YY", bean.name)  // 设备原来的community
					.replace("ZZ", curBean.name); // 用户当前的community
		}
		return tip;
	}

	private void showCommunityConfictDialog(String msg, final int communityId) {
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(SmartSocketConfigerTwoActivity.this);
		dialog.setCancelable(true);
		dialog.setMsgHeight();
		dialog.setTitle(getString(R.string.kind_remind));
		dialog.setMsg(msg);
		// The later setCancelable(false) overrides the earlier true, so the user must pick one of
		// the two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.common_yes), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "Yes" keeps the current community and continues the login.
				showWaveAnimation();
				cDownTimer.pause(false);
				enterLoginModeStat();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_no), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// "No" first makes the device's own community current, then continues the login
				// the same way.
				switchCommunity(communityId);
				showWaveAnimation();
				cDownTimer.pause(false);
				enterLoginModeStat();

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Offered when the main timer ends outside advanced mode. "Yes" starts advanced step 0 and
	 * sets the mode flag; "No" returns to idle.
	 */
	final void showAdvanceConfigRemind()
	{
		cancalWaveAnimation();
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setCancelable(true);
		dialog.setMsgHeight();
		dialog.setTitle(null);
		dialog.setMsg(getString(R.string.config_fail_remind_advance_config));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.common_yes), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCurAdvanceConfigStep = 0;
				isAdvanceConfigMode = true;
				startAdvanceConfig(mCurAdvanceConfigStep);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_no), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				enterIdleStat();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sets the current community and broadcasts "broadcast_intent_action_update_dev_list" so that
	 * receivers of that action can refresh their device list.
	 */
	final void switchCommunity(int communityId)
	{
		LinkageManager.getInstance().setCurrentCommunity(communityId);
		sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
	}
	
	/**
	 * Same rules as onClickSSID: ssid is updated only while Wi-Fi is enabled, but it may become
	 * null or "NULL", in which case the field is left unchanged.
	 */
	final void refreshWifiSSID()
	{
		if (wifiConnect.checkState() == WifiManager.WIFI_STATE_ENABLED)
		{
			ssid = wifiConnect.getSSID();
			if (ssid != null && !ssid.equals("NULL"))
			{
				etSsid.setText(ssid);
			}
		}
	}

	/**
	 * Adds a second watcher with the same newline-stripping body as the one in setEditListener;
	 * both run on every edit of the password field.
	 */
	private void initEditInputType(EditText et)
	{
		et.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int len = s.length();
				while (len > 0)
				{
					String str = s.subSequence(len - 1, len).toString();
					if (str.equals("\n"))
					{
						s.replace(len - 1, len, "");
						hideSoftware();
					}
					len--;
				}
			}
		});

	}

	/**
	 * Opens the phone hotspot with the fixed SSID and password, and returns whether that
	 * succeeded.
	 */
	private boolean startAp()
	{
		//空配之前强制保存当前wifi配置信息
		if (wifiConnect.isWifiEnabled()) {
			wifiConnect.saveCurwificonfig();
        }
		return wifiConnect.stratWifiAp(DEFAULT_PHONE_SSID, DEFAULT_PHONE_PASSWORD);
	}

	/**
	 * Both calls always run, even if closing the hotspot fails, and the result is true only if
	 * both succeed.
	 */
	final boolean startWifi()
	{
		boolean result = wifiConnect.closeWifiAp();
		boolean ret = wifiConnect.openWifi();
		return result && ret;
	}
	
	/**
	 * Derives the auth mode from the text returned by getCurwifiConfigInfo for the current SSID;
	 * null or unmatched text means no password.
	 */
	private int getCurrentWifiAuthType(){
		String configString = wifiConnect.getCurwifiConfigInfo(ssid);
		int currentAuthType = WIFI_AUTH_MODE_NO_PASS;

		if(configString != null){
			// "WPA2" is tested before "WPA" because any string containing "WPA2" also contains
			// "WPA"; for example, "WPA2-PSK" gives 3, not 2.
			if (configString.contains("WPA2"))
			{
				currentAuthType = WIFI_AUTH_MODE_WPA2;
			}
			else if (configString.contains("WPA"))
			{
				currentAuthType = WIFI_AUTH_MODE_WPA;
			}
			else if (configString.contains("WEP"))
			{
				currentAuthType = WIFI_AUTH_MODE_WEP;
			}
		}
		return currentAuthType;
	}
	/**
	 * Resets the UI and state to the start point: the wave view is shown, the animation and main
	 * timer stop, the inputs are unlocked and focused, and the remaining-seconds value is cleared.
	 */
	final void enterIdleStat()
	{
		rlWaveView.setVisibility(View.VISIBLE);
		rlConfigFail.setVisibility(View.GONE);
		btnBegin.setText(getString(R.string.config_begin));
		cancalWaveAnimation();
		cDownTimer.cancel();
		setClickable(true);
		etPwd.setFocusableInTouchMode(true);
		etPwd.requestFocus();
		configStatus = CONFIG_STATUS_IDLE;
		mCoundDownTime = 0;
	}

	/**
	 * Only a running multicast or hotspot session may move to WAITING; any other state is just
	 * logged.
	 */
	final void enterWaitStat()
	{
		if (configStatus == CONFIG_STATUS_WORKING_AP
				|| configStatus == CONFIG_STATUS_WORKING_MUT)
		{
			configStatus = CONFIG_STATUS_WORKING_WAITING;
		}
		else
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
		}
	}

	/**
	 * Switches to the phone-hotspot session. It is allowed from multicast, idle or waiting. If the
	 * hotspot cannot be opened, it only logs and the current mode keeps running.
	 */
	final void enterPhoneAPModeStat()
	{
		if (configStatus != CONFIG_STATUS_WORKING_MUT
				&& configStatus != CONFIG_STATUS_IDLE
				&& configStatus != CONFIG_STATUS_WORKING_WAITING)
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
			return;
		}
		// The baseline is refreshed before the phone leaves Wi-Fi, so devices seen so far count as
		// old.
		base_dev = CLib.ClGetProbeList();
		if (!startAp())
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e \u542f\u52a8ap\u5931\u8d25 \u7ee7\u7eedwifi\u914d\u7f6e" + configStatus);
		}
		else
		{
			// Starting directly from idle, as the hotspot dialog does, also needs the wave and the
			// main countdown.
			if (configStatus == CONFIG_STATUS_IDLE)
			{
				showWaveAnimation();
				cDownTimer.start();
			}
			startConfig(CONFIG_STATUS_WORKING_AP);
			configStatus = CONFIG_STATUS_WORKING_AP;
		}
	}

	/**
	 * Starts the multicast session. From hotspot mode it first stops the session and reopens
	 * Wi-Fi, and stops the run if that fails. A second call during multicast does nothing, and
	 * from idle it starts the timer and the wave.
	 */
	final void enterMultiStat()
	{
		if (configStatus == CONFIG_STATUS_WORKING_AP)
		{
			stopConfig(configStatus);
			if (!startWifi())
			{
				enterStopStat(CONFIG_NO_ERR);
				AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.quik_config_open_wifi_failure));
				return;
			}
		}
		else if (configStatus == CONFIG_STATUS_WORKING_MUT)
		{
			return;
		}
		else if (configStatus == CONFIG_STATUS_IDLE)
		{
			cDownTimer.start();
			showWaveAnimation();
		}
		else
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
			return;
		}
		startConfig(CONFIG_STATUS_WORKING_MUT);
	}

	/**
	 * From hotspot mode it stops the session, reopens Wi-Fi without checking the result and marks
	 * AP_RESPONSE; it is reached through event 907.
	 */
	@Deprecated
	private void enterLanDeviceProbeStat()
	{
		if (configStatus == CONFIG_STATUS_WORKING_AP)
		{
			stopConfig(configStatus);
			startWifi();
			configStatus = CONFIG_STATUS_AP_RESPONSE;
		}
		else
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
		}
	}

	/**
	 * Accepts a discovered serial only during AP_RESPONSE, multicast or waiting, and only when it
	 * is non-zero. On acceptance it records the serial, marks FOUND and starts the login unless
	 * the community dialog has taken over. The return value tells setLanDev to stop scanning.
	 */
	private boolean enterLanDevFoundStat(long devSn)
	{
		if (configStatus != CONFIG_STATUS_AP_RESPONSE
				&& configStatus != CONFIG_STATUS_WORKING_MUT
				&& configStatus != CONFIG_STATUS_WORKING_WAITING)
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
		}
		else if (devSn != 0 && (apDevSn == 0 || apDevSn == devSn))
		{
			newDevSn = devSn;
			configStatus = CONFIG_STATUS_FOUND;
			if (!checkScanDeviceInOtherCommunity(devSn))	// 当前设备不在别的community
			{
				enterLoginModeStat();
			}

			return true;
		}

		return false;
	}

	/**
	 * Stops the configuration session before logging in, so broadcasting does not continue during
	 * login. It sets LOGIN and resets the re-login count; states other than FOUND, AP_RESPONSE and
	 * WAITING are only logged.
	 */
	final void enterLoginModeStat()
	{
		if (configStatus != CONFIG_STATUS_FOUND
				&& configStatus != CONFIG_STATUS_AP_RESPONSE
				&& configStatus != CONFIG_STATUS_WORKING_WAITING)
		{
			Log.CLib.e("\u4e00\u952e\u914d\u7f6e\u72b6\u6001\u9519\u8bef " + configStatus);
		}
		else
		{
			stopConfig(configStatus);
			loginDevice(newDevSn);
			configStatus = CONFIG_STATUS_LOGIN;
			reloginCounter=0;
		}
	}

	/**
	 * Ends a run and shows the failure view. The toast depends on the code: -2 gives the generic
	 * failure, -1 says a device was found, and other non-zero codes give that message only if the
	 * state was AP_RESPONSE or LOGIN.
	 */
	final void enterStopStat(int errOffset)
	{
		if (errOffset != CONFIG_NO_ERR)
		{
			if (errOffset == CONFIG_ERR_NOT_FOUND)
			{
				AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.config_fail));
			}
			else if (errOffset == CONFIG_ERR_LONGI_FAIL) // -1
			{
				AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.smart_config_found_dev));
			}
			else if (configStatus == CONFIG_STATUS_AP_RESPONSE
					|| configStatus == CONFIG_STATUS_LOGIN)
			{
				AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.smart_config_found_dev));
			}
		}

		stopConfig(configStatus);
		cDownTimer.cancel();
		newDevSn = 0;
		cancalWaveAnimation();
		rlWaveView.setVisibility(View.GONE);
		rlConfigFail.setVisibility(View.VISIBLE);
		if (IS_SUPPORT_ADVANCE_CONFIG)
		{
			stopAdvanceConfig();
		}
		// configStatus is still the old state here, so Wi-Fi is reopened only if the run ended
		// while waiting; it must be set to STOP only after this check.
		if (configStatus == CONFIG_STATUS_WORKING_WAITING)
		{
			if (!startWifi())
			{
				AlertToast.showAlert(SmartSocketConfigerTwoActivity.this, getString(R.string.quik_config_open_wifi_failure));
			}
		}
		
		configStatus = CONFIG_STATUS_STOP;
		isAdvanceConfigMode = false;
	}

	/**
	 * Starts the native session that matches the mode. Any non-zero return, including the default
	 * -1 for a mode other than AP or MUT, stops the run with CONFIG_ERR_NOT_FOUND; on success
	 * configStatus becomes the mode.
	 */
	private void startConfig(int mode)
	{
		int ret = -1;
		if (mode == CONFIG_STATUS_WORKING_AP)
		{
			ret = CLib.ClSmartMbroadcastConfigStartHotspot(ssid, pwd);
		}
		else if (mode == CONFIG_STATUS_WORKING_MUT)
		{
			ret = LanDevInfo.startAirKissConfig(ssid, pwd);
		}

		if (ret != 0)
		{
			enterStopStat(CONFIG_ERR_NOT_FOUND);
		}
		else
		{
			configStatus = mode;
		}
	}

	/**
	 * The same library stop call is made whatever mode is passed.
	 */
	final void stopConfig(int mode)
	{
		CLib.ClStopSmartConfig();
	}

	/**
	 * Adds the device under its serial as user name with DEFAULT_PASSWORD. Phone users go through
	 * CLib with user_handle; other users go through UserManager, using the linkage variant when
	 * linkage is supported. The result arrives later as events in CallbackHandler.
	 */
	private void loginDevice(long sn)
	{
		Log.Activity.d("scan dev sn = " + sn);
		if (isPhoneUser)
		{
			opret = CLib.ClUserAddDev(user_handle, String.valueOf(sn), DEFAULT_PASSWORD);
			if (opret == null)
			{
				Log.Activity.e("Phone add config device error!");
			}
		}
		else
		{
			if (ConfigUtils.is_support_linkage) {
				UserManager.sharedUserManager().linkageConfigAddUser(""+sn, DEFAULT_PASSWORD);
			}
			else
			{
				UserManager.sharedUserManager().addUser("" + sn, DEFAULT_PASSWORD);
			}
		}
	}

	// 判断是否支持添加成功以后的界面跳转，是否手机用户需要保存登录信息
	private boolean isDevExistAndPageChanged(DevInfo devInfo, boolean isFisrtTimeLogin)
	{
		// Returns true once the page is finished. An online device of a type the app supports
		// opens the next page. An online device of another type still finishes with the same toast
		// but without the next page. Error 3 on a first login re-adds the device with the default
		// password and returns false, as every other case does.
		boolean isFinish = true;
		if (devInfo == null)
		{
			isFinish = false;
		}
		else if (devInfo.is_online)
		{
			
			if (Config.getInstance(SmartSocketConfigerTwoActivity.this).isAppSupportDevice(devInfo.sub_type,devInfo.ext_type))
			{
				AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.finish_config));
				gotoNextPage(devInfo);
				finishPage();
				return isFinish;
			}
		}
		else if (devInfo.last_err == 3 && isFisrtTimeLogin)
		{
			if (isPhoneUser)
			{
				CLib.ClUserModifyLogin(devInfo.handle, DEFAULT_PASSWORD, 1);
			}
			else
			{
				if (ConfigUtils.is_support_linkage) {
					UserManager.sharedUserManager().linkageConfigAddUser(String.valueOf(devInfo.sn), DEFAULT_PASSWORD);
				}
				else
				{
					UserManager.sharedUserManager().addUser(String.valueOf(devInfo.sn), DEFAULT_PASSWORD);
				}
			}
			isFinish = false;
		}
		else
		{
			isFinish = false;
		}
		if (isFinish)
		{
			AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.finish_config));
			finishPage();
		}
		return isFinish;
	}

	/**
	 * Phone users look the device up in CLib by serial; other users get the master device of the
	 * UserManager user with that serial, or null when there is no such user.
	 */
	private DevInfo getDevInfo(long sn)
	{
		DevInfo devInfo = null;
		if (isPhoneUser)
		{
			devInfo = CLib.DevLookup(sn);
		}
		else
		{
			UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(sn);
			if (userInfo != null)
			{
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}
		return devInfo;
	}

	/**
	 * A touch on the wave area hides the keyboard.
	 */
	private void setCancelSoftwareListener()
	{
		rlWaveView.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The press is consumed only when a focused window had a keyboard to hide;
				// otherwise it falls through to the view.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
					{
						InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
						manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						viewSpace.setVisibility(View.GONE);
						return true;
					}

				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// Releasing the touch forwards a click so that the view's click handling and
					// accessibility still work.
					v.performClick();
				}

				return false;
			}
		});

	}

	final void showWaveAnimation()
	{
		drvWave.startAnim();
	}

	private void cancalWaveAnimation()
	{
		drvWave.stopAnim();
	}

	// 当网络配置启动时，连接点击时间失效
	private void setClickable(boolean click)
	{
		// Locks or unlocks the begin button and both fields together; prepareConfig locks them and
		// enterIdleStat unlocks them.
		btnBegin.setClickable(click);
		etSsid.setEnabled(click);

		etPwd.setEnabled(click);
		etPwd.setFocusable(click);
	}

	/**
	 * Clears the login result and the found serial before finishing, so later callbacks that check
	 * newDevSn ignore this run.
	 */
	private void finishPage()
	{
		opret = null;
		newDevSn = 0;
		finish();
	}

	// 找到第一个已经初始化完毕并且还没有添加的
	private void setLanDev()
	{
		// Scans the latest probe list in order and hands the first device that passes the checks
		// to enterLanDevFoundStat.
		if (lan_dev == null || lan_dev.length <= 0)
		{
			return;
		}
		for (int i = 0; i < lan_dev.length; i++)
		{
			// A device is skipped if its sm_success_time is negative or not below the seconds
			// elapsed, if it is already in the baseline, or if it is unsupported. For example,
			// with 100 s left on the main timer the elapsed time is 240 − 100 = 140, so 120 passes
			// and 150 is skipped.
			if (lan_dev[i].sm_success_time >= getCountDownTime()
					|| lan_dev[i].sm_success_time < 0
					|| DeviceExist(lan_dev[i].dev_sn)
					|| !isSupportDev(lan_dev[i]))
			{
				continue;
			}
			 // The scan stops at the first accepted device; a rejected one, such as one met in the
			 // wrong state, lets the loop try the next.
			 if (enterLanDevFoundStat(lan_dev[i].dev_sn))
			 {
				 return;
			 }
		}
	}
	private boolean isSupportDev(@NonNull LanDevInfo devInfo)
	{
		return Config.getInstance(this).isAppSupportDevice(devInfo.dev_type, devInfo.ext_type);
	}

	// 是否存默认设备
	private boolean DeviceExist(long check_dev_sn)
	{
		// Linear search of the baseline; a null baseline means every serial counts as new.
		boolean isExist = false;
		if (base_dev != null)
		{
			for (int i = 0; i < base_dev.length; i++)
			{
				if (check_dev_sn == base_dev[i].dev_sn)
				{
					return true;
				}
			}
		}
		return isExist;
	}

	/**
	 * Runs after super.finish(). If the phone is still in hotspot mode it reopens Wi-Fi, then it
	 * stops the session and drops the main timer so that no later tick can change the finished
	 * page.
	 */
	@Override
	public void finish()
	{
		super.finish();
		if (configStatus == CONFIG_STATUS_WORKING_AP)
		{
			startWifi();
		}
		
		stopConfig(configStatus);
		if (cDownTimer != null)
		{
			cDownTimer.cancel();
			cDownTimer = null;
		}
		cancalWaveAnimation();
	}

	/**
	 * Shows the done toast, opens the edit page with the handle, the serial and the new-device
	 * flag, then closes this page.
	 */
	private void gotoEditInfo(int dev_handle, long dev_sn)
	{
		AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.finish_config));
		Intent intent = new Intent(SmartSocketConfigerTwoActivity.this, SmartSocketEditInfoActivity.class);
		intent.putExtra("dev_handle", dev_handle);
		intent.putExtra("dev_sn", dev_sn);
		intent.putExtra("is_new_config_dev", true);
		startActivity(intent);
		finishPage();
	}


	/**
	 * Back only hides the spacer; the key is still passed on, so the default back handling
	 * follows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			viewSpace.setVisibility(View.GONE);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Passes the handle (under both "dev_handle" and "handle"), newDevSn and the new-device flag,
	 * and lets the device-type callback choose the page from sub_type and ext_type.
	 */
	private void gotoNextPage(DevInfo devInfo)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("dev_handle", devInfo.handle);
		bundle.putLong("dev_sn", newDevSn);
		bundle.putBoolean("is_new_config_dev", true);
		bundle.putInt("handle", devInfo.handle);
		ShareData.getDevTypeCallback().gotoSmartconfigNextPage(devInfo.sub_type, devInfo.ext_type, SmartSocketConfigerTwoActivity.this, bundle);
	}
	
	/**
	 * For a UserManager user found by handle whose master device is supported, this opens the next
	 * page, finishes the screen and saves all user info.
	 */
	private void devInfoReady(int handle)
	{
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user != null)
		{
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null)
			{
				if (Config.getInstance(SmartSocketConfigerTwoActivity.this).isAppSupportDevice(dev.sub_type,dev.ext_type))
				{
					AlertToast.showAlertCenter(SmartSocketConfigerTwoActivity.this, getString(R.string.finish_config));
					gotoNextPage(dev);
					finishPage();
					UserManager.sharedUserManager().saveAllUserInfo(SmartSocketConfigerTwoActivity.this);
					newDevSn = 0;
				}
			}
		}

	}
	
	/**
	 * Hides the spacer and the password keyboard together so the layout returns to its normal
	 * height.
	 */
	final void hideSoftware()
	{
		viewSpace.setVisibility(View.GONE);
		ViewUtils.tryHideSoftInput(this, etPwd);
	}

	/**
	 * Dispatches library events by id. Login results apply only while newDevSn is set, and probe
	 * results apply only during multicast or waiting.
	 */
	@Override
	public void CallbackHandler(int eid, int handle, int value)
	{
		super.CallbackHandler(eid, handle, value);
		Log.Activity.d("xxxddd config event = " + eid);
		switch (eid)
		{ 
			// Events 3, 4 and 26 re-check the found device and may finish the page; for non-phone
			// users the event must carry that device's handle.
			case 3:
			case 4:
			case 26:
			if (newDevSn != 0)
			{
				DevInfo devInfo = getDevInfo(newDevSn);
				if(devInfo == null || ( !isPhoneUser && devInfo.handle != handle )){
					return;
				}
				boolean isFinish = isDevExistAndPageChanged(devInfo, false);
				// Non-phone users keep their added device only after saveAllUserInfo, so it is
				// saved once the page has finished.
				if (isFinish && !isPhoneUser)
				{
					UserManager.sharedUserManager().saveAllUserInfo(getBaseContext());
				}
			}
			break;
			// Event 11 handles login errors for the found device, for phone users through CLib and
			// for other users through UserManager.
			case 11:
				if (newDevSn != 0)
				{
					if (isPhoneUser)
					{
						DevInfo devInfo = CLib.DevLookup(newDevSn);
						if (devInfo != null && devInfo.handle == handle)
						{
							// Error 3 retries with the default password. Error 13 is left alone,
							// and any other error removes the device, stops the run and shows the
							// error.
							if(devInfo.last_err == 3) {
								CLib.ClUserModifyLogin(devInfo.handle, DEFAULT_PASSWORD, 1);
							}
							else if (devInfo.last_err != 13)
							{
								CLib.ClUserDelDev(devInfo.handle);
								enterStopStat(CONFIG_ERR_LONGI_FAIL);
								CLib.showLastError(getBaseContext(), devInfo.last_err);
							}
						}

					}
					else
					{

						UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(newDevSn);
						if (userInfo != null &&  userInfo.UserHandle == handle)
						{
							// Error 3 adds the user again with the default password, using the
							// linkage variant when linkage is supported.
							if (userInfo.last_err == 3)
							{
								if (ConfigUtils.is_support_linkage) {
									UserManager.sharedUserManager().linkageConfigAddUser(userInfo.username, DEFAULT_PASSWORD);
								}
								else
								{
									UserManager.sharedUserManager().addUser(userInfo.username, DEFAULT_PASSWORD);
								}

							} else if(userInfo.last_err == 8) {
								// Error 8 re-logs in through linkage, but only while in LOGIN and
								// for at most three attempts; after that the event is ignored.
								if(ConfigUtils.is_support_linkage&& configStatus == CONFIG_STATUS_LOGIN &&reloginCounter<MAX_RELOGIN_COUNT){
									UserManager.sharedUserManager().linkageConfigAddUser(userInfo.username, DEFAULT_PASSWORD);
									reloginCounter+=1;
								}
							}
							else if (userInfo.last_err != 13)
							{
								// The error is shown first, then the user and its community entry
								// are deleted and the run stops.
								CLib.showLastError(getBaseContext(), userInfo.last_err);
								UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);
								LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
								enterStopStat(CONFIG_ERR_LONGI_FAIL);
							}
						}
					}
				}
				break;
			// Event 901 fetches the probe list; the list is evaluated only during multicast or
			// waiting.
			case 901:
				lan_dev = CLib.ClGetProbeList();
				if (configStatus == CONFIG_STATUS_WORKING_MUT
						|| configStatus == CONFIG_STATUS_WORKING_WAITING)
				{
					setLanDev();
					if (configStatus == CONFIG_STATUS_WORKING_MUT)
					{
						// During multicast the list just checked becomes the new baseline, so only
						// devices that appear later are considered in the next event.
						base_dev = lan_dev;
					}
				}
				break;
			// Event 907 goes through the deprecated hotspot-response transition.
			case 907:
				enterLanDeviceProbeStat();
				break;
			// The add failed. The message depends on value (1 selects the linkage wording), and the
			// device is removed from the community in both cases.
			case 2104:
				if (value == 1) {
					AlertToast.showAlert(this, getString(R.string.linage_home_adddev_fail));
				} else {
					AlertToast.showAlert(this, getString(R.string.phone_adddevice_fail));
				}
				LinkageManager.getInstance().communityDelDev(new long[]{newDevSn}, (byte) 1);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled result (0) and other request codes are ignored; only the diagnosis page's
		// 0x1001 is handled.
		if (resultCode == 0 || requestCode != 0x1001)
		{
			return;
		}
		// If the page extra is missing, it defaults to 6 and selects the device list used for
		// later configuration.
		int page = data.getIntExtra("com.galmevo.config.diagnosis.page", 6);
		if (data.getBooleanExtra("com.galmevo.config.diagnosis.finish", false))
		{
			finish();
		}
		else
		{
			// The diagnosis page can ask to finish this screen, or to start hotspot configuration
			// directly.
			boolean isStartAp = data.getBooleanExtra("com.galmevo.config.diagnosis.startap", false);
			supportConfigDevs = ShareData.getDevTypeCallback().getWuDevByRealTypeInfo(page);
			if (isStartAp)
			{
				enterPhoneAPModeStat();
			}
		}
	}

	public void sendDebugTxt(String path){
        String[] receiver = new String[]{"debug@mail.example"};
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, receiver);
        email.putExtra(Intent.EXTRA_TEXT, "DemoHome SmartConfig Debug Infomation");
        email.putExtra(Intent.EXTRA_SUBJECT, "DemoHome Debug");
        Uri uri = Uri.parse("file://" + path);
        email.putExtra(Intent.EXTRA_STREAM, uri);
        email.setType("text/*");
        email.setType("message/rfc882");
        Intent.createChooser(email, "Choose Email Client");
        startActivity(email);
    }

	// 从开始配置到当前步骤结束的秒数
	public int getCountDownTime()
	{
		// Returns the seconds elapsed since configuration began, used by setLanDev as a limit. In
		// normal mode this is 240 minus the seconds left, so 100 left gives 140.
		if (!isAdvanceConfigMode)
		{
			return MAX_SEARCH_TIMER - mCoundDownTime;
		}
		// In advanced mode it is a fixed end second for each step: steps 0–2 give 50, 100 and 150;
		// steps 3–5 give 180, 210 and 240; steps 6–8 give 280, 320 and 360; steps 9–11 give 380,
		// 400 and 420.
		if (mCurAdvanceConfigStep < 3)
		{
			return (mCurAdvanceConfigStep + 1) * 50;
		}
		else if (mCurAdvanceConfigStep < 6)
		{
			return (mCurAdvanceConfigStep % 3 + 1) * 30 + 150;
		}
		else if (mCurAdvanceConfigStep < 9)
		{
			return (mCurAdvanceConfigStep % 6 + 1) * 40 + 240;
		}
		return (mCurAdvanceConfigStep % 9 + 1) * 20 + 360;
	}

	/**
	 * Shows one row per entry of configStates, and the item is its position.
	 */
	private class AdvanceConfigAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return configStates.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its holder in its tag, so the row layout is inflated only when
			// there is no row to reuse.
			AdvanceConfigHolder holder = null;
			if (convertView != null) {
				holder = (AdvanceConfigHolder) convertView.getTag();
			}

			if (holder == null) {
				holder = new AdvanceConfigHolder(parent);
			}
			// A position past the end of the list is drawn as waiting (0) rather than read from
			// configStates.
			holder.bindData(position, configStates.size() <= position ?0:configStates.get(position));
			return holder.rooterView;
		}
	}
	/**
	 * Inflates a single-progress row and stores itself as the row's tag so getView can reuse it.
	 */
	private class AdvanceConfigHolder {
		int state;
		View rooterView,bottomDivider;
		TextView tvTitle,tvDesc;
		ProgressBar progressBar;
		AdvanceConfigHolder(ViewGroup parent){
			 rooterView =LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_single_progress_item, parent,
					 false);
			tvTitle = (TextView) rooterView.findViewById(R.id.item_title);
			tvDesc = (TextView) rooterView.findViewById(R.id.item_desc);
			progressBar = (ProgressBar) rooterView.findViewById(R.id.item_progress);
			bottomDivider =rooterView.findViewById(R.id.item_divider);
			rooterView.setTag(this);
		}

		/**
		 * Waiting rows are drawn in black_70 text, the active row in the theme colour with a
		 * spinner, and finished rows in grey with the failed label.
		 */
		void bindData(int pos,int status) {
			state = status;
			progressBar.setVisibility(status ==SF_ADVANCE_LIST_STATE_ACTIVE?View.VISIBLE:View.GONE);
			int textColor;
			if (status == SF_ADVANCE_LIST_STATE_WAIT) {
				textColor = getResources().getColor(R.color.black_70);
				tvDesc.setText(R.string.config_advance_wait);
			} else if (status ==SF_ADVANCE_LIST_STATE_ACTIVE) {
				textColor = main_color;
				tvDesc.setText(R.string.config_advance_ing);
			} else {
				textColor = getResources().getColor(R.color.read_gray);
				tvDesc.setText(R.string.config_advance_failed);
			}

			// The title is the "way" label followed by the numeral for pos + 1, built by
			// MyUtils.toChinesNormalNum from numberStrings.
			tvTitle.setText(getString(R.string.config_advance_way)+MyUtils.toChinesNormalNum(numberStrings,pos+1));
			tvTitle.setTextColor(textColor);
			tvDesc.setTextColor(textColor);
		}

	}

	/**
	 * One state per advanced step, filled with MAX_CONFIG_TYEP (12) entries by initAdvanceConfig.
	 */
	private List<Integer> configStates = new ArrayList<>();

	/**
	 * Resets all twelve rows to waiting and the step to 0. The views, the adapter and the numeral
	 * array are looked up only on the first call.
	 */
	private void initAdvanceConfig(){
		configStates.clear();
		mCurAdvanceConfigStep = 0;
		for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
			configStates.add(SF_ADVANCE_LIST_STATE_WAIT);
		}
		if(advanceList == null)
		{
			numberStrings = getResources().getStringArray(R.array.chines_normal_num);
			advanceContainer = (ViewGroup) subFindViewById(R.id.smart_config_advance_config_container);
			advanceList = (ListView) subFindViewById(R.id.config_avance_list);
			advanceConfigTitle = (TextView) subFindViewById(R.id.config_advance_title);
			advanceAdapter = new AdvanceConfigAdapter();
			advanceList.setAdapter(advanceAdapter);
		}

	}
	private AdvanceConfigAdapter advanceAdapter;
	/**
	 * Parameter passed to ClAdvanceSmartConfig, chosen by step modulo 6: steps 0–5 send 7, 9, 12,
	 * 1, 3 and 6, and steps 6–11 repeat the same values.
	 */
	int[] mAdvanceConfigSteps = {7, 9, 12, 1, 3, 6};

	/**
	 * Set when the user accepts advanced mode; it changes getCountDownTime and the main timer's
	 * onFinish, and enterStopStat clears it.
	 */
	boolean isAdvanceConfigMode = false;
	/**
	 * Shows the list and starts one advanced step. It sets configStatus from the step, marks the
	 * earlier rows done, the current row active and the later rows waiting, starts the step timer,
	 * and then starts the native call that suits the step.
	 */
	final void startAdvanceConfig(final int step)
	{
		advanceContainer.setVisibility(View.VISIBLE);
		initAdvanceConfigTimer();

		cancalWaveAnimation();
		setAdvanceConfigState(step);
		// "XX" becomes the step number out of 12; for example, step 2 shows "3/12".
		advanceConfigTitle.setText(getString(R.string.config_advance_trying).replaceAll("XX", ((step + 1) + "/" + MAX_CONFIG_TYEP)));
		for (int i = 0; i < MAX_CONFIG_TYEP; i++) {
			if (i == step) {
				configStates.set(i, SF_ADVANCE_LIST_STATE_ACTIVE);
			} else if (i < step) {
				configStates.set(i, SF_ADVANCE_LIST_STATE_DONE);
			} else {
				configStates.set(i, SF_ADVANCE_LIST_STATE_WAIT);
			}
		}

		// The step's duration in milliseconds comes from getAdvanceConfigTime, so one timer object
		// serves every step.
		mAdvanceTimer.start(getAdvanceConfigTime(step));
		advanceAdapter.notifyDataSetChanged();
		mCurAdvanceConfigStep = step;
		// Steps 7 to 11 run in hotspot state without reopening the hotspot; the previous session
		// is stopped and the new one starts one second later, unless the page is finishing by
		// then.
		if (step != ADVANCE_CONFIG_GROUP_STEP * 2 && configStatus == CONFIG_STATUS_WORKING_AP) {
			stopConfig(configStatus);
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						CLib.ClAdvanceSmartConfig(ssid, pwd, (byte)mAdvanceConfigSteps[step % (ADVANCE_CONFIG_GROUP_STEP * 2)]);
					}
				}
			}, 1000);
		}
		else if(step == ADVANCE_CONFIG_GROUP_STEP * 2 && !startAp())
		{
			// Step 6 opens the phone hotspot first and ends the run if that fails.
			enterStopStat(configStatus);
		}
		else
		{
			// Steps 0 to 5, and step 6 once the hotspot is up, start at once.
			CLib.ClAdvanceSmartConfig(ssid, pwd, (byte)mAdvanceConfigSteps[step % (ADVANCE_CONFIG_GROUP_STEP * 2)]);
		}
	}

    /**
     * Hides the list, stops the native session and cancels the step timer; it is called from
     * enterStopStat.
     */
    private void stopAdvanceConfig()
    {
        advanceContainer.setVisibility(View.GONE);
        stopConfig(configStatus);
        if (mAdvanceTimer != null)
		{
			mAdvanceTimer.cancel();
		}

    }
    
    /**
     * Cancels whichever of the two timers exists; either may still be null.
     */
    private void stopConfigTimer(){
    	if (mAdvanceTimer != null)
		{
			mAdvanceTimer.cancel();
		}
		if (cDownTimer != null) {
			cDownTimer.cancel();
        }
    }
    
    /**
     * Used on destroy so that the phone is not left without Wi-Fi after a hotspot step.
     */
    private void checkWifiStateAndStart(){
    	if (!SystemInfo.getInstance().isWifiConnected()) {
    		startWifi();
		}
    }

	private String[] numberStrings;

	/**
	 * Returns the step length in milliseconds: steps 0–2 last 50 s, steps 3–5 last 30 s, steps 6–8
	 * last 40 s, steps 9–10 last 20 s and step 11 lasts 50 s. For example, step 4 gives 30 × 1000
	 * = 30000.
	 */
	private int getAdvanceConfigTime(int nowStep)
	{
		int countTime = 0;

		if (nowStep >= ADVANCE_CONFIG_GROUP_STEP * 2)
		{
			if (nowStep == ADVANCE_CONFIG_GROUP_STEP * 2)
			{
				countTime = SF_ADVANCE_FIRST_AP_TIME;
			} else if (nowStep == MAX_CONFIG_TYEP - 1)
			{
				countTime = SF_ADVANCE_LAST_AP_TIME;
			} else if (nowStep >= ADVANCE_CONFIG_GROUP_STEP * 3)
			{
				countTime = SF_ADVANCE_CONFIG_AP_MULTI;
			} else {
				countTime = SF_ADVANCE_CONFIG_AP_BROD;
			}

		} else if (nowStep >= ADVANCE_CONFIG_GROUP_STEP){
			countTime = SF_ADVANCE_CONFIG_MULTI;
		} else{
			countTime = SF_ADVANCE_CONFIG_BROD;
		}

		return countTime * 1000;
	}

	/**
	 * Steps 6 and later are hotspot steps and the earlier ones are multicast steps;
	 * startAdvanceConfig and the tick handler read the state set here.
	 */
	private void setAdvanceConfigState(int step)
	{
		if (step >= ADVANCE_CONFIG_GROUP_STEP * 2)
		{
			configStatus = CONFIG_STATUS_WORKING_AP;
		} else
		{
			configStatus = CONFIG_STATUS_WORKING_MUT;
		}

	}
	
	/**
	 * Collects timestamped debug lines in memory and writes them all to one file under the app
	 * directory on external storage.
	 */
	public class DebugHandler {
        //  配网调试记录
        private StringBuffer sBuffer;
        //  文件绝对路径
        String CONFIG_DEBUG_FILE_PATH;

        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());

        /**
         * The path is fixed when the object is created: the SD path, then the app directory, then
         * config_debug/smart_config_debug.
         */
        public DebugHandler(Context context) {
            FileUtils utils = new FileUtils(context);
            CONFIG_DEBUG_FILE_PATH = utils.getSDPATH() + "/" + utils.dirForApp() +
                    "/config_debug/smart_config_debug";
        }

        private String formatCurrentTime()
        {
            return format.format(new Date(System.currentTimeMillis()));
        }

        /**
         * Starts a new buffer with an "on page init" line, then appends whatever the file already
         * holds; if the file is missing, it creates the file and its folders.
         */
        private void getOrBuildBuffer() {
            sBuffer = new StringBuffer(formatCurrentTime()).append(":on page init\n");

            //  根据文件是否存在返回sBuffer
            File sdCard = new File(CONFIG_DEBUG_FILE_PATH);
            if (sdCard.exists()) {
                //  读取文件数据到sBuffer
                FileInputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(sdCard);

                    byte lengthBuf[] = new byte[512];
                    int readLen;
                    // The file is read in 512-byte chunks, and each chunk is decoded as UTF-8 on
                    // its own.
                    while ((readLen = inputStream.read(lengthBuf)) != -1) {
                        sBuffer.append(new String(lengthBuf, 0, readLen, "UTF-8"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                try {
                    //  创建文件夹
                    sdCard.getParentFile().mkdirs();
                    //  createNewFile()只能用于创建文件，不能连同文件夹一起创建
                    sdCard.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The buffer is built on first use, so earlier file content is loaded before the first new
         * line; each line is "time:info".
         */
        public void appendSmartConfigDebugString(String info) {
            if (sBuffer == null){
                getOrBuildBuffer();
            }

            sBuffer.append(formatCurrentTime()).append(":").append(info).append("\n");
        }

        /**
         * Opening a FileOutputStream without append truncates the file, so the whole buffer,
         * including the old content it loaded, replaces it.
         */
        public void saveDebugInfo(){
            PrintStream debugStream = null;
            try {
                debugStream = new PrintStream(new FileOutputStream(CONFIG_DEBUG_FILE_PATH));
                debugStream.print(sBuffer.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (null != debugStream) {
                    debugStream.close();
                }
            }
        }
    }

	/**
	 * Builds the step timer only once; each step gives its own duration when it calls start.
	 */
	private void initAdvanceConfigTimer()
	{
		if(mAdvanceTimer == null) {
			mAdvanceTimer = new CountDownTimer(0, 1000, true) {
				@Override
				public void onTick(long millisUntilFinished) {
					int seconds = (int) (millisUntilFinished / 1000);
					mCoundDownTime = seconds;
					// On the last step, at 30 s left, the timer pauses and Wi-Fi is reopened;
					// CallbackNetChange resumes the timer once Wi-Fi is reported.
					if (mCurAdvanceConfigStep == (MAX_CONFIG_TYEP - 1)) {
						if (seconds == 30) {
							mAdvanceTimer.pause(true);
							if (!startWifi()) {
								enterStopStat(CONFIG_NO_ERR);
							}
							else
							{

								enterWaitStat();
							}
						}
					}
					else if (mCurAdvanceConfigStep < ADVANCE_CONFIG_GROUP_STEP * 2) {
						// On multicast steps 0 to 5, at 10 s left, the state moves to WAITING and
						// sending stops, so the rest of the step only waits for probe results.
						if (seconds == SF_ADVANCE_CONFIG_WIFI_WAIT) {
							enterWaitStat();
							stopConfig(configStatus);
						}
					}
				}

				@Override
				public void onFinish() {
					// When a step expires, the next step starts, unless a device has been found
					// and its login is under way. After step 11 the step index resets and the
					// flow stops with a timeout.
					if (configStatus == CONFIG_STATUS_FOUND || configStatus == CONFIG_STATUS_LOGIN) {
						return;
					}
					if (mCurAdvanceConfigStep < (MAX_CONFIG_TYEP - 1)) {
						mCurAdvanceConfigStep += 1;
						startAdvanceConfig(mCurAdvanceConfigStep);
					} else {
						mCurAdvanceConfigStep = 0;
						enterStopStat(CONFIG_ERR_TIME_OVER);
					}
				}

			};
		}
    
	}

}
