/*
 * Drives the screen that finishes a phone account setup. In the normal mode it takes a captcha and
 * a new password, and in linkage mode it takes a user name and password to create a linkage-module
 * account. onCreate reads the phone number and mode flags from the intent and starts a countdown
 * thread, which posts ticks to myMessageHandler until resending is allowed again. OkBtnClick
 * validates the input and starts a request through CLib or LinkageManager. Results arrive later as
 * numbered events in CallbackHandler, which logs in, opens the next page, or restores the save
 * button. str_phone and str_pwd carry the submitted values to those callbacks, and TimeOutHandler
 * holds delayed timeout messages that removeMessage cancels.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

public class PhoneInputCaptchaActivity extends BaseActivity{
	
	/**
	 * Comes from the intent extra in onCreate. In linkage mode OkBtnClick replaces it with the
	 * trimmed name field, and the callbacks and the login timeout then use that value.
	 */
	String str_phone;
	private boolean is_v3_login = false;
	/**
	 * Defaults to true when the extra is absent, and decides whether a resend calls ClUserRegister
	 * or ClUserResetPasswd.
	 */
	private boolean isRegister = true;
	/**
	 * Length of the resend countdown in ticks of about one second each, so 300 ticks make roughly
	 * five minutes.
	 */
	private static final int CAPTCHA_OUTTIME = 300;
	/**
	 * Minimum captcha length, checked after spaces are removed, so "123 456" becomes "123456" and
	 * passes with length 6.
	 */
	private static final int CAPTCHA_LEN = 6;
	/**
	 * Counted as UTF-8 bytes: a 15-character ASCII name passes, but 6 CJK characters at 3 bytes
	 * each make 18 bytes and are rejected.
	 */
	private static final int MAX_LINKAGE_USER_NAME_LEN = 15;	// 联动模块可支持用户名最大长度(字节数)
	
	private View view_bg;
	private PopupWindow mPopLogin;
	private PopupWindow mPopRegister;	// 注册时的弹窗
	private TextView txt_sent_phone;
	private TextView txt_sent_tip;
	private EditText edit_captcha, edit_setpwd, edit_setpwd_again, edit_phone;
	Button btn_resend, btn_save;
	private TextView txt_had_user;
	/**
	 * 65000 ms, so a registration or login with no result event within 65 seconds is treated as
	 * failed.
	 */
	private static final int LOGIN_TIMEOUT_DELAY = 65000;		// 登录或注册超时
	/**
	 * The login timeout is sent with what 0, so both kinds can be told apart and cancelled
	 * separately.
	 */
	private static final int MSGWHAT_REG_TIMEOUT = 0x0001;	// 注册超时
	/**
	 * Keeps gotoLinkageTab from navigating twice when several linkage events arrive one after
	 * another.
	 */
	private boolean alreadyGoLinkageTab = false;				// 是否已跳转到联动模块
	private RelativeLayout layout_declare;
	private TextView txt_declare_link;							// 应用条款
	/**
	 * Read in onCreate; null means there was no linkage user before, which makes the
	 * registration-success event finish the screen instead of logging in.
	 */
	private String oldLinkageUserName = null;
	/**! 取消注册、登录超时消息 */
	final void removeMessage() {
		if (TimeOutHandler != null) {
			TimeOutHandler.removeMessages(0);
			TimeOutHandler.removeMessages(MSGWHAT_REG_TIMEOUT);
		}
	}
	
	/**
	 * Created while the activity is built on the main thread, so it uses that thread's looper.
	 * What 1 only dismisses the registration popup; any other what logs out the linkage user,
	 * dismisses the login popup and shows an error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSGWHAT_REG_TIMEOUT) {
				if (ConfigUtils.is_support_linkage) {
					// 超时取消注册
					dismissRegPop();
				}
			}
			else {
				if (ConfigUtils.is_support_linkage) {
					// 超时注销
					LinkageManager.getInstance().userLogout(str_phone);
				}
				dismissLoginPop();
				AlertToast.showAlert(PhoneInputCaptchaActivity.this, getString(R.string.sys_login_err));
			}
			return true;
		}
	});

	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.RelativeLayout_user_register_identifying);
		txt_sent_phone = (TextView) findViewById(R.id.TextViewt_user_register_identifying_phone);
		edit_captcha = (EditText) findViewById(R.id.editText_user_register_identifying);
		btn_resend =(Button) findViewById(R.id.Button_user_register_identifying_resend);
		edit_setpwd = (EditText) findViewById(R.id.EditText_user_register_set_pwd);
		edit_setpwd_again = (EditText) findViewById(R.id.EditText_user_register_set_pwd_again);
		btn_save  = (Button) findViewById(R.id.btn_user_register_save);
		edit_phone = (EditText) findViewById(R.id.EditText_user_register_user_name);
		txt_sent_tip = (TextView) findViewById(R.id.TextViewt_user_register_identifying_phone_title);
		layout_declare = (RelativeLayout) findViewById(R.id.rl_register_declare);
		txt_declare_link = (TextView) findViewById(R.id.txt_register_clause);
		txt_had_user = (TextView) findViewById(R.id.txt_linkage_had_user);
		setSubViewOnClickListener(btn_resend);
		setSubViewOnClickListener(btn_save);
		setSubViewOnClickListener(txt_declare_link);
		setSubViewOnClickListener(txt_had_user);
		setButtonEnableListener();
		// Linkage mode hides every captcha view, shows the name field and the terms link, and
		// builds the two loading popups; in the normal mode both popups stay null.
		if (ConfigUtils.is_support_linkage) {
			txt_sent_tip.setVisibility(View.INVISIBLE);	// 隐藏验证码相关
			txt_sent_phone.setVisibility(View.GONE);
			edit_captcha.setVisibility(View.GONE);
			btn_resend.setVisibility(View.GONE);
			edit_phone.setVisibility(View.VISIBLE);
			layout_declare.setVisibility(View.VISIBLE);
			txt_had_user.setVisibility(View.VISIBLE);
			View pop_layout = getLayout(R.layout.pop_loading);
			// 设置密码输入类型
			edit_setpwd.setInputType(0x81);			// TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD
			edit_setpwd_again.setInputType(0x81);
			// 登录PopuWindow
			mPopLogin = new PopupWindow(pop_layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPopLogin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Inflated a second time because one view instance cannot belong to two popups; this
			// copy gets the signing-up text.
			pop_layout = getLayout(R.layout.pop_loading);
			// 注册PopuWindow
			TextView ppwd_reg_text = (TextView)pop_layout.findViewById(R.id.TextView_pop_loading_text);
			ppwd_reg_text.setText(R.string.sys_dev_signingup);
			mPopRegister = new PopupWindow(pop_layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mPopRegister.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Dispatches on view id to the click handlers; ids not listed here are ignored.
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_user_register_save:
				OkBtnClick(v);
				break;
			case R.id.Button_user_register_identifying_resend: 
				ResetBtnClick(v);
				break;
			case R.id.txt_register_clause:
				declareTextClick();
				break;
			case R.id.txt_linkage_had_user:
				hadUserClick();
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_inputcaptcha);
		// The view fields used here must already be assigned by initSubView, or null views would
		// be styled.
		AppStyleManager.setEditTextStyle(this, edit_phone, edit_captcha, edit_setpwd, edit_setpwd_again);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_resend, btn_save);
		// Without extras the defaults stay in force: str_phone null, isRegister true, is_v3_login
		// false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			str_phone = bundle.getString("str_phone"); 
			isRegister = bundle.getBoolean("isRegister", true);
			is_v3_login = bundle.getBoolean("is_v3_login", false);
		}
		if (ConfigUtils.is_support_linkage) {
			setTitle(getString(R.string.login_register));
		}
		else {
			setTitle(getString(R.string.login_phone_captcha_title));
		}
		txt_sent_phone.setText(str_phone);
		if (ConfigUtils.is_support_linkage) {
			oldLinkageUserName = LinkageManager.getInstance().getUserName();
		}
		// The resend button starts disabled, because a captcha is assumed to have just been sent.
		setReSendTimer();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag ends the loop at its next check, so no more ticks are posted; the
		// thread may still finish a sleep of up to one second first.
		if(timeout!=null && !timeout.getStop())
		{
			timeout.setStop(true);
		}
	}
	
	// 设置button是否可用的监听
	private void setButtonEnableListener() {
		btn_save.setTag(R.string.tag_id1, false);// 验证码输入框的状态
		btn_save.setTag(R.string.tag_id2, false);// 密码输入框的状态
		btn_save.setTag(R.string.tag_id3, false);// 密码再次输入框的状态
		btn_save.setEnabled(false);
		// 验证码输入框监听
		edit_captcha.addTextChangedListener(new TextInputWatcher(edit_captcha).setTextInputListener(new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean txtIsEmpty) {
				if(txtIsEmpty == false
						&& (Boolean)btn_save.getTag(R.string.tag_id2) == true
						&& (Boolean)btn_save.getTag(R.string.tag_id3) == true) {
					btn_save.setEnabled(true);
				}
				else {
					btn_save.setEnabled(false);
				}
				// The tag is updated after the check, so the check reads only the other two
				// fields' states.
				btn_save.setTag(R.string.tag_id1, !txtIsEmpty);
			}
		}));

		// 密码输入框监听
		edit_setpwd.addTextChangedListener(new TextInputWatcher(edit_setpwd).setTextInputListener(new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean txtIsEmpty) {
				if(txtIsEmpty == false
						&& (Boolean)btn_save.getTag(R.string.tag_id1) == true
						&& (Boolean)btn_save.getTag(R.string.tag_id3) == true) {
					btn_save.setEnabled(true);
				}
				else {
					btn_save.setEnabled(false);
				}
				btn_save.setTag(R.string.tag_id2, !txtIsEmpty);
				// In linkage mode this overrides the three-tag result above. Save is then enabled from
				// phone and both passwords only, not the captcha, which is hidden in linkage mode.
				setBtnEnableForLinkage();
			}
		}));
		// 密码再次输入框监听
		edit_setpwd_again.addTextChangedListener(new TextInputWatcher(edit_setpwd_again).setTextInputListener(new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean txtIsEmpty) {
				if(txtIsEmpty == false
						&& (Boolean)btn_save.getTag(R.string.tag_id1) == true
						&& (Boolean)btn_save.getTag(R.string.tag_id2) == true) {
					btn_save.setEnabled(true);
				}
				else {
					btn_save.setEnabled(false);
				}
				btn_save.setTag(R.string.tag_id3, !txtIsEmpty);
				setBtnEnableForLinkage();
			}
		}));
		// Only affects linkage mode; in the normal mode setBtnEnableForLinkage returns at once.
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).setTextInputListener(new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean txtIsEmpty) {
				setBtnEnableForLinkage();
			}
		}));
	}
	
	/** 输入文本变化时是否设置完成按钮可用 */
	final void setBtnEnableForLinkage() {
		if (!ConfigUtils.is_support_linkage) {
			return;
		}
		String mobile = edit_phone.getText().toString();
		String setpwd = edit_setpwd.getText().toString();
		String setpwd_again = edit_setpwd_again.getText().toString();
		boolean btn_enable = true;
		// isEmpty does not trim, so a field holding only spaces counts as filled here; the name is
		// trimmed later in OkBtnClick.
		if(mobile.isEmpty() || setpwd.isEmpty() || setpwd_again.isEmpty()) {
			btn_enable = false;
		}
		btn_save.setEnabled(btn_enable);
	}
	
	/**
	 * Holds the most recently started countdown; onDestroy stops only this one.
	 */
	private TimeOutThread timeout;
	private void setReSendTimer() {
		btn_resend.setBackgroundResource(R.drawable.controls_btn_backgroudlight_selector);
		btn_resend.setEnabled(false);
		timeout = new TimeOutThread(CAPTCHA_OUTTIME );
		timeout.start();
	}
	
	/**
	 * Restarts the countdown before sending, so the button is disabled even if the request fails;
	 * a non-zero result is shown through showRSErro.
	 */
	public void ResetBtnClick(View v) {
		setReSendTimer();
		int rs;
		if(isRegister){
			rs = CLib.ClUserRegister(str_phone, 1);
		}else {
			rs = CLib.ClUserResetPasswd(str_phone,  1);
		}
		
	  	if (rs != 0){
	  		CLib.showRSErro(this, rs);
	  	}
	}
	
	private String str_pwd;
	/**
	 * The checks run in order and only the first failure is shown as a toast. If all pass, a
	 * linkage account creation or a CLib captcha submission starts, and its outcome arrives later
	 * in CallbackHandler.
	 */
	public void OkBtnClick(View v) {
		int rs;
		String vcode = edit_captcha.getText().toString().replace(" ", "");
		str_pwd = edit_setpwd.getText().toString();
		String str_setpwd_again = edit_setpwd_again.getText().toString();
		if (ConfigUtils.is_support_linkage) {
			str_phone = edit_phone.getText().toString().trim();
		}
		
		// In linkage mode the captcha and phone-format checks are both skipped, so validation
		// starts with the password checks.
		if (!ConfigUtils.is_support_linkage && vcode.length() < CAPTCHA_LEN) {		// 联动模块不校验手机号码格式
			AlertToast.showAlert(this, getString(R.string.info_phone_input_rightvcode));
		} else if(!ConfigUtils.is_support_linkage && !MyUtils.isPhoneNumber(str_phone)){
			AlertToast.showAlert(this, getString(R.string.info_phone_rightnum));
		} else if(str_pwd.length() <= 0) {
			AlertToast.showAlert(this, this.getString(R.string.info_phone_input_pwd));
		} else if(str_setpwd_again.length() <= 0) {
			AlertToast.showAlert(this, this.getString(R.string.info_phone_input_pwd_again));
		} else if(!str_pwd.equals(str_setpwd_again)) {
			AlertToast.showAlert(this, this.getString(R.string.info_phone_input_not_same));
		}
		else {
			if (ConfigUtils.is_support_linkage) {
				// 支持联动模块，创建联动模块账户
				ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
				try {
					if (str_phone.getBytes("UTF-8").length > MAX_LINKAGE_USER_NAME_LEN) {
						AlertToast.showAlert(this, getString(R.string.common_name_too_long));
						return;
					}
				} catch (Exception e) {
					Log.Activity.e("str_phone utf8 tranvers failed , name = " + str_phone + " errmsg = " + e.getMessage());
					return;
				}
				rs = LinkageManager.getInstance().userCreate(str_phone, str_pwd);
				Log.Activity.d("userCreate--name:" + str_phone);
				if (rs == 0) {
					// The popup and the registration timeout are set up only when the request was
					// accepted; a non-zero rs falls through to showRSErro below.
					showRegPop();
					TimeOutHandler.sendEmptyMessageDelayed(MSGWHAT_REG_TIMEOUT, LOGIN_TIMEOUT_DELAY);	// 注册超时
				}
			}
			else {
				rs = CLib.ClUserSendVcode(str_phone, str_pwd, vcode, 1);
			}
		  	if (rs != 0){
		  		CLib.showRSErro(this, rs);
		  	}
			else {
				// Blocks duplicate submits. Failure events 13, 17, 2120, event 11 in the normal
				// mode, and a failed login in event 16 make the button clickable again.
				btn_save.setClickable(false);
			}
		}
	}
	
	@Override
	public void CallbackHandler(int msg, int param, int err_no) {
		super.CallbackHandler(msg,param,err_no);
		UserInfo info = new UserInfo();	
		info.is_phone_user = true;
		switch (msg) {	
		case 16:
			// Logs in with the values OkBtnClick kept. On success the handle is added to
			// CLib.UserList with its credentials, unless a lookup already finds it.
			int l_rs = CLib.ClUserLogin(info, str_phone, str_pwd,1);
			if (l_rs != 0){
				CLib.showRSErro(this, l_rs);
				btn_save.setClickable(true);
			}
			else if(CLib.UserLookup(info.UserHandle) == null ){
				info.username = str_phone;
				info.password = str_pwd;
				CLib.UserList.add(info);
			}
			break;
		case 13:
			AlertToast.showAlert(this,getString(R.string.info_login_err_register));
			btn_save.setClickable(true);
			break;
		case 11:
			if (!ConfigUtils.is_support_linkage) {
				// Logs out the handle in param, then uses that user's last_err to pick a message
				// through showErrAlert; if the lookup finds no entry, a generic error is shown.
				CLib.ClUserLogout(param);
				if (info != null && info.is_phone_user){
					UserInfo info_old = new UserInfo();
					info_old = CLib.UserLookup(param);
					if (info_old != null) {
						showErrAlert(info_old.last_err);
					}
					else {
						AlertToast.showAlert(this, getString(R.string.info_login_err));
					}
				}
				btn_save.setClickable(true);
			}
			break;
		case 17:
			AlertToast.showAlert(this,getString(R.string.info_phone_input_rightvcode));
			btn_save.setClickable(true);
			break;
		case 2:
		case 3:
			// param is treated as a user handle, and only a phone user found by the lookup goes
			// on.
			UserInfo use = CLib.UserLookup(param);
			if (info != null && use != null && use.is_phone_user) {
				// V3 data and the phone-user preferences are updated only when arriving from a v3
				// login or when not already a phone user.
				if (is_v3_login || !isPhoneUser){// 从v3登录或非号码用户时更新信息
					info.addAPlugV3(use, getBaseContext());
					ihomePref.edit().putBoolean("v3_phone_user", true).commit();
					if (!ConfigUtils.getAirPlugIsPhoneUser()) {
						ConfigUtils.setAirPlugIsPhoneUser();
					}
				}
				// The user is saved before the list page opens, and the not-first-login flag is
				// set afterwards.
				SQLiteUtils.update_or_insert_user(this, use, true, 0);
				UIHelper.showWujiaListPage(this, param, true);	
				ihomePref.edit().putBoolean("not_first_login", true).commit();
			}		
			break;
		/** 联动模块回调	 {*/
		case 2101:
			Log.Activity.d("event:" + msg);
			gotoLinkageTab();
			break;
		case 2120:
			dismissRegPop();
			removeMessage();
			Log.Activity.e("联动用户创建失败");
			String errMsg = LinkageCommunityUtils.showLinkageErrMsg(this, err_no);
			if(TextUtils.isEmpty(errMsg)){
				AlertToast.showAlert(this, getString(R.string.linkage_user_register_err));
			}
			btn_save.setClickable(true);
			Log.Activity.d("err_no/callback_handle:" + err_no);
			break;
		case 2102:
		case 2123:
			Log.Activity.d("event:" + msg);
			gotoLinkageTab();
			break;
		case 2121:
			dismissRegPop();
			removeMessage();
			// With no earlier linkage user, registration alone is enough; otherwise the new
			// account is logged in at once and guarded by the login timeout.
			if (oldLinkageUserName == null) {
				AlertToast.showAlert(this, getString(R.string.linkage_user_register_success));
				finish();
			}
			else {
				// 已有联动用户时，用新账户重新登录
				showLoginPop();
				int rs = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
				// On an immediate failure no timeout is scheduled, so the timeout handler cannot
				// repeat the error.
				if (rs != 0) {	// 失败直接提示
					dismissLoginPop();
					AlertToast.showAlert(this, getString(R.string.sys_login_err));
				} else {
					TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);		// 登录超时
				}
			}
			break;
		// Cancels both timeouts, so the timeout handler cannot log out or show a second error
		// after this one.
		case 2122:
			Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + err_no);
			dismissLoginPop();
			removeMessage();
			AlertToast.showAlert(this, getString(R.string.info_login_err));
			break;
		/*! } */
		default:
			break;
		}
	}
	
	/**
	 * Closes any open LinkageTabActivity before starting a new one, so only one tab page exists,
	 * and then finishes this screen.
	 */
	private void gotoLinkageTab() {
		if (!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone)) {
			Log.Activity.d("联动用户登录成功!");
			alreadyGoLinkageTab = true;
			removeMessage();
			dismissLoginPop();
			ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
			UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
			finish();
		}
	}
	
	/**
	 * Codes 1 to 4 each pick a login error message; any other code shows nothing.
	 */
	private void showErrAlert(int errCode){
		switch (errCode) {
		case 1:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongsn));
			break;
		case 2:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickname));
			break;
		case 3:
			AlertToast.showAlert(this, getString(R.string.info_login_wrongnickpwd));
			break;
		case 4:
			AlertToast.showAlert(this, getString(R.string.info_login_noregister));
			break;
		default:
			break;
	}}		

	public void onClickBk(View v){
		showExitIdenDiag();
	}
	
	/**
	 * Only the first key-down of a back press counts; repeats from a held key have a non-zero
	 * count and go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The dialog is shown and the back key is consumed; other keys are passed on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) & (event.getRepeatCount() == 0)) {		
			showExitIdenDiag();
			return true;
		}  
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Both paths cancel pending timeouts before finishing; linkage mode leaves without asking, and
	 * the normal mode asks for confirmation first.
	 */
	private void showExitIdenDiag() {
		if (ConfigUtils.is_support_linkage) {
			removeMessage();
			finish();	
		}
		else {
			new AlertDialog.Builder(this)   
			.setIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_alert))   
			.setTitle(this.getString(R.string.info_phone_exit_setpwd))  
			.setPositiveButton(this.getString(R.string.common_ok), new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) { 
				removeMessage();
				finish();
				dialog.dismiss();  
			}   
			})
			.setNegativeButton(this.getString(R.string.common_cancle), null).show(); 		
		}
	}

	/**
	 * Counts down from time, posting a 0x100 tick with the remaining count before each sleep of
	 * about one second, then a single 0x101 message at zero before it stops. Example: time 3 posts
	 * 3, 2 and 1, then 0x101 after about three seconds.
	 */
	public class TimeOutThread extends Thread {
		private int time;		
		private boolean stop = false;		
		public void setStop(boolean stop) {
			this.stop = stop;
		}
		public boolean getStop(){	
			return this.stop;
		}

		public void setTime(int time){
			this.time = time;
		}
		public int getTime(){
			return this.time;
		}
		
		public TimeOutThread(){
			this.time = 0;
		}
		
		public TimeOutThread(int time){
			this.time = time;
		}	
		@Override
		public void run() {
			while (!stop) {
				if (time > 0) {
					try {
						Message msg = new Message();
						msg.what = 0x100;
						msg.arg1 = time;
						myMessageHandler.sendMessage(msg);						
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag; the loop still ends only through the stop
						// flag or time reaching zero.
						Thread.currentThread().interrupt();
					}
					time--;
				} else {
					Message msg1 = new Message();
					msg1.what = 0x101;
					myMessageHandler.sendMessage(msg1);
					stop = true;					
					break;
				}
			}
		}	
	}
	
	/**
	 * Created on the main thread, so the countdown thread's messages update btn_resend on the UI
	 * thread.
	 */
	Handler myMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0x100:
				// arg1 is the remaining count, formatted as a duration followed by the
				// remaining-time suffix.
				btn_resend.setText(TimeUtils.durationFormatSecond(PhoneInputCaptchaActivity.this, msg.arg1)+ 
						getString(R.string.login_captcha_remaintime));
				
				break;
			case 0x101:
				// Expiry re-enables resend and restores the selector style that setReSendTimer
				// replaced.
				btn_resend.setEnabled(true);
				AppStyleManager.setBtnClickSelectorStyle(PhoneInputCaptchaActivity.this, btn_resend);
				btn_resend.setText(getString(R.string.login_captcha_timeout));
				break;
			}
			return false;
		}
	});
		
	private void declareTextClick() {
		startActivity(new Intent(this, PhoneAppDeclareActivity.class));
	}
	
	/**
	 * Passes is_v3_login on to the login page and cancels pending timeouts before closing this
	 * screen.
	 */
	private void hadUserClick() {
		Intent intent = new Intent();       
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		intent.setClass(this, PhoneLoginActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		removeMessage();
		finish();
	}
	
	/**! 显示联动登录弹窗 */
	private void showLoginPop() {
		// A no-op when the popup is null, which is the case outside linkage mode, or when it is
		// already showing.
		if (mPopLogin != null && !mPopLogin.isShowing()) {
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}

	/**! 关闭联动登录弹窗 */
	final void dismissLoginPop() {
		if (mPopLogin != null && mPopLogin.isShowing()) {
			mPopLogin.dismiss();
		}
	}

	/**! 显示联动注册弹窗 */
	private void showRegPop() {
		if (mPopRegister != null && !mPopRegister.isShowing()) {
			mPopRegister.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	/**! 关闭联动注册弹窗 */
	final void dismissRegPop() {
		// Safe to call from any callback or timeout, since a missing or hidden popup is left
		// alone.
		if (mPopRegister != null && mPopRegister.isShowing()) {
			mPopRegister.dismiss();
		}
	}
}
