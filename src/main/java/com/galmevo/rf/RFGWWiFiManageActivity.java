/*
 * Lets the user send a WiFi SSID and password to the device whose integer handle arrives in the
 * launching intent, then shows the device's reported WiFi state as it changes. onCreate reads the
 * handle, copies the device's reported state into mConfigStat, sets the layout, and prefills the
 * fields from the device's stored credentials or the phone's current network. Pressing the config
 * button runs checkInput, which either calls doConfig or asks for confirmation of an empty
 * password first. Later state arrives through CallbackHandler event 4 and goes to setConfigStat.
 * setConfigStat updates the status text and button, and runs a countdown while the state is
 * connecting.
 */
package com.galmevo.rf;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.ClearableLinedEditText.OnTextChangeListener;

/**
 * 描述：网关WiFi管理界面
 */
public class RFGWWiFiManageActivity extends BaseActivity{
	
	/**
	 * Countdown length in seconds; the timer multiplies it by 1000 for its total time, and
	 * mCntDownTime is reset to it.
	 */
	private final static int DEF_CONFIG_TIME = 60;
	/**
	 * State codes compared against the device's dev_wifi_state values in setConfigStat.
	 */
	private final static byte WIFI_STAT_NO_CONFIG = 0;
	private final static byte WIFI_STAT_CONNECTED = 1;
	private final static byte WIFI_STAT_CONNECTING = 2;
	private final static byte WIFI_STAT_GETTING_IP = 3;
	private final static byte WIFI_STAT_UPLINK_ERR = 4;
	private final static byte WIFI_STAT_CONNECT_FAIL = 5;
	
	private int mHandle;
	private DevInfo mDev;
	private String mSSID;
	private String mPasswd;
	/**
	 * Seconds shown in the connecting message, decremented once per tick.
	 */
	int mCntDownTime = DEF_CONFIG_TIME;
	/**
	 * Starts as no-config; refreshData overwrites it when the device reports its state, and a
	 * timer timeout sets it to connect-fail.
	 */
	int mConfigStat = WIFI_STAT_NO_CONFIG;
	/**
	 * Null whenever no countdown is running; start and stop keep at most one timer alive.
	 */
	private CountDownTimer mCntDownTimer = null;
	String mCntDownFormat;
	
	ClearableLinedEditText mEtSSID;
	ClearableLinedEditText mEtPwd;
	TextView mTvStat;
	Button mBtnConfig;
	
	/**
	 * 开始倒计时
	 */
	private void startCountDownTimer(){
		// Cancels any previous timer first, so two timers never decrement mCntDownTime together.
		this.stopCountDownTimer();
		mCntDownTime = DEF_CONFIG_TIME;
		
		// 60000 ms total with a 1000 ms interval.
		mCntDownTimer = new CountDownTimer(DEF_CONFIG_TIME * 1000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The format is loaded on the first tick and reused; it must take one integer
				// argument.
				if (TextUtils.isEmpty(mCntDownFormat)) {
					mCntDownFormat = getString(R.string.rf_gw_s3_wifi_config_stat_connecting);
				}
				// The pre-decrement shows one less than the stored count, so 60 is displayed as
				// 59.
				mTvStat.setText(String.format(mCntDownFormat, --mCntDownTime ));
			}
			
			@Override
			public void onFinish() {
				// A timeout means no event moved the state out of connecting within 60 s, so it is
				// treated as a failed connection.
				mConfigStat = WIFI_STAT_CONNECT_FAIL;
				setConfigStat(mConfigStat);
				mCntDownTime = DEF_CONFIG_TIME;
				mBtnConfig.setEnabled(true);
				mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			}
		};
		mCntDownTimer.start();
	}
	
	/**
	 * 停止CD倒计时计数器
	 */
	private void stopCountDownTimer(){
		// Can be called when no timer exists, which setConfigStat relies on for every state.
		if( mCntDownTimer != null ){
			mCntDownTimer.cancel();
			mCntDownTimer = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The handle must be read first, because refreshData looks the device up by it.
		getIntentData();
		// refreshData touches only mDev and mConfigStat, not views, so it can run before
		// setContentView.
		refreshData();
		setContentView(R.layout.activity_rfgw_s3_wifi_manage);
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops ticks from writing to views after the activity is destroyed.
		this.stopCountDownTimer();
	}
	
	private void getIntentData() {
		Bundle data = getIntent().getExtras();
		if (null != data) {
			// Falls back to 0 when the extra is missing.
			mHandle = data.getInt("handle", 0);
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s3_wifi_management));
		
		mEtSSID = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_ssid);
		mEtPwd = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_passwd);
		mTvStat = (TextView) findViewById(R.id.tv_wifi_manage_config_stat);
		mBtnConfig = (Button) findViewById(R.id.btn_rfgw_wifi_manage_config);
		
		setSubViewOnClickListener(mBtnConfig);
		
		//隐藏字数显示并取消长度限制
		mEtSSID.setTextLenVisible(false);
		mEtPwd.setTextLenVisible(false);
		
		mEtSSID.setLengthLimitEnable(false);
		mEtPwd.setLengthLimitEnable(false);
		
		EditText ssidEdit = mEtSSID.getEditText();
		EditText pwdEdit = mEtPwd.getEditText();
		ssidEdit.setGravity(Gravity.LEFT);
		pwdEdit.setGravity(Gravity.LEFT);
		
		ssidEdit.setHintTextColor(getResources().getColor(R.color.white_40));
		pwdEdit.setHintTextColor(getResources().getColor(R.color.white_40));
		ssidEdit.setTextColor(getResources().getColor(R.color.white_60));
		pwdEdit.setTextColor(getResources().getColor(R.color.white_60));
		
		mEtSSID.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
		mEtPwd.getUnderLineView().setBackgroundColor(getResources().getColor(R.color.white_60));
		
		mEtSSID.setHint(getString(R.string.quik_ssid));
		mEtPwd.setHint(getString(R.string.quik_pwd));
		
		// Typed text turns white, while prefilled text keeps the dimmer white_60 colour set above.
		mEtSSID.setOnTextChangeListener(new OnTextChangeListener() {

			@Override
			public void onTextChange(String aString, boolean typing) {
				if (typing) {
					mEtSSID.getEditText().setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

		mEtPwd.setOnTextChangeListener(new OnTextChangeListener() {

			@Override
			public void onTextChange(String aString, boolean typing) {
				if (typing) {
					mEtPwd.getEditText().setTextColor(getResources().getColor(R.color.white));
				}
			}
		});
	}

	/**
	 * 设置Wifi信息
	 */
	private void setWiFiInfo() {
		// Prefers the SSID stored for the device; if there is none, falls back to the phone's
		// current SSID, skipping the literal "NULL".
		SlaveStatInfo dev = CLib.clLookupSlaveStatInfo(mHandle);
		if (null == dev || null == dev.ssidString || TextUtils.isEmpty(dev.ssidString)) {
			WifiConnect wificonn = new WifiConnect(getApplicationContext());
			String ssid = wificonn.getSSID();
			if (null != ssid && !ssid.equals("NULL")) {
				mEtSSID.setText(ssid);
			}
		}
		else {
			// The password is filled in only when the device supplied an SSID, never for the phone
			// fallback.
			mEtSSID.setText(dev.ssidString);
			if (null != dev.ssidString && !TextUtils.isEmpty(dev.ssidString)) {
				mEtPwd.setText(dev.wifiPasswdString);
			}
		}
		
	}
	
	private void initData(){
		setWiFiInfo();
		setConfigStat(mConfigStat);
		
		showSoftwareInput();
	}
	
	final void showSoftwareInput(){
		// Focus goes to the SSID field when it is empty, otherwise to the password field.
		final EditText editText = TextUtils.isEmpty(mEtSSID.getEditText().getText().toString()) ? mEtSSID.getEditText() : mEtPwd.getEditText();
		editText.postDelayed(new Runnable() {
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500); //延迟500毫秒后弹出软键盘

	}
	
	private void hideSoftwareInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly, matching
		// SHOW_IMPLICIT in showSoftwareInput.
		imm.hideSoftInputFromWindow(mEtPwd.getEditText().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private void refreshData(){
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		
		//更新配置状态
		if (null != mDev && null != mDev.com_udp_info) {
			// Devices that do not report WiFi state leave mConfigStat at its previous value.
			if (mDev.com_udp_info.is_support_dev_wifi_state) {
				mConfigStat = mDev.com_udp_info.dev_wifi_state;
			}
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		switch (view.getId()) {
		case R.id.btn_rfgw_wifi_manage_config:
			if (checkInput()) {
				doConfig();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true only for a non-empty SSID, a pair different from the stored one, and a
	 * non-empty password. An empty password opens a dialog and returns false; that dialog calls
	 * doConfig itself.
	 */
	private boolean checkInput(){
		
		boolean result = false;
		
		mSSID = mEtSSID.getEditText().getText().toString();
		mPasswd = mEtPwd.getEditText().getText().toString();
		
		if( TextUtils.isEmpty(mSSID) ){
			AlertToast.showAlertCenter(this, getString(R.string.quik_config_null_ssid));
			return result;
		}
		
		SlaveStatInfo dev = CLib.clLookupSlaveStatInfo(mHandle);
		// Both values must match to block; changing either the SSID or the password allows a new
		// config.
		if (null!= dev && mSSID.equals(dev.ssidString)  && mPasswd.equals(dev.wifiPasswdString)) {
			AlertToast.showAlertCenter(this, getString(R.string.rf_gw_s3_wifi_config_stat_connected));
			return result;
		}
		
		if(TextUtils.isEmpty(mPasswd)){
			showNullWifiPwdConfirDialog();
		}
		else result = true; 
		
		return result;
	}
	
	private void showNullWifiPwdConfirDialog(){
		View inflater = this.getLayout(R.layout.pop_tips_nopwd);
		TextView tip1 = (TextView)inflater.findViewById(R.id.txt_nopwd_tip1);
		tip1.setText(mSSID);
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		// Dialog height is four 56dp rows; at density 2 that is 112 px times 4, or 448 px.
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 4);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(inflater);
		dialog.setPositiveButton(getString(R.string.rf_gw_s3_wifi_management_config), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Uses the mSSID and mPasswd captured by checkInput, with the password empty.
				doConfig();
			}
		});
		
		dialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Declining returns the keyboard to the password field, since the SSID is
				// non-empty here.
				showSoftwareInput();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * A non-zero return shows a failure toast and leaves the button enabled. Zero disables the
	 * button until setConfigStat or the timer's onFinish re-enables it. The countdown starts only
	 * when an event later reports the connecting state.
	 */
	final void doConfig(){
		int ret;
		ret = CLib.ClResetDevWifi(mHandle, mSSID, mPasswd);
		if (0 != ret) {
			Log.Activity.d("ret=" + ret);
			AlertToast.showAlertCenter(this, getString(R.string.common_fail));
		}
		else {
			mBtnConfig.setEnabled(false);
		}
		
		hideSoftwareInput();
	}
	
	@Override
	protected void CallbackHandler(int what, int handle, int errtype) {
		super.CallbackHandler(what, handle, errtype);
		// Events for other device handles are ignored.
		if( handle == mHandle ){
			Log.Activity.d("wifi manage event:"+what+", obj_handle:"+handle+", err_no:"+errtype);
			switch (what) {
			// Event code 4 triggers a re-read of the device state and a redraw.
			case 4:
				refreshData();
				setConfigStat(mConfigStat);
				break;
			}
		}
	}
	
	/**
	 * The running timer is always stopped first, so leaving the connecting state ends the
	 * countdown. Every connecting report restarts it from 60. Connecting leaves the title empty so
	 * the tick text shows. Getting-IP keeps the button as it is. Unknown codes change nothing
	 * except stopping the timer.
	 */
	final void setConfigStat(int stat){
		String title = "";
		
		this.stopCountDownTimer();
		Log.Activity.d("mConfigStat:"+mConfigStat);
		switch( stat ){
		case WIFI_STAT_NO_CONFIG:
			title = getString(R.string.rf_gw_s3_wifi_config_stat_no_config);
			mBtnConfig.setEnabled(true);
			break;
			
		case WIFI_STAT_CONNECTED:
			title = getString(R.string.rf_gw_s3_wifi_config_stat_connected);
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_config);
			break;
			
		case WIFI_STAT_CONNECTING:
			this.startCountDownTimer();
			break;
			
		case WIFI_STAT_GETTING_IP:
			title = getString(R.string.rf_gw_s3_wifi_config_stat_getting_ip);
			break;
			
		case WIFI_STAT_UPLINK_ERR:
			title = getString(R.string.rf_gw_s3_wifi_config_stat_uplink_err);
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			break;
			
		case WIFI_STAT_CONNECT_FAIL:
			title = getString(R.string.rf_gw_s3_wifi_config_stat_connect_err);
			mBtnConfig.setEnabled(true);
			mBtnConfig.setText(R.string.rf_gw_s3_wifi_management_reconfig);
			break;
			
		default:
			break;
		}
		
		// An empty title keeps the previous status text.
		if( !TextUtils.isEmpty(title) ){
			mTvStat.setText(title);
		}
	}
}
