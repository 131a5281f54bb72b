/*
 * Runs the device login screen: the user name and password come from intent extras, from a
 * drop-down of saved and LAN-probed accounts, or from a scanned code, and OnClickLogin hands them
 * to CLib. It shows a full-screen loading popup and arms a 65-second timeout. CallbackHandler then
 * reacts to asynchronous events for the same user handle by opening a device page, showing an
 * error dialog or logging out. The login, callback and timeout paths share login_user_handle,
 * isRecvLoginEvent and the two popups, and gotoPage, through gotoPageByType, decides which
 * activity is launched behind BridgeActivity.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SnTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceLoginActivity extends BaseActivity {
	
	/**
	 * Rows shown in the account drop-down; initAccounts rebuilds it from the database plus LAN
	 * probe results, and the adapter reads it live by position.
	 */
	List<UserInfo> Accounts;
	PopupWindow mAccountPop;
	private PopupWindow mPopLogin;
	ListView userList;
	PopupAccountAdapter userListAdapter;
	/**
	 * Set when the first success event for the current login is handled, so a repeated event
	 * cannot call gotoPage twice; OnClickLogin clears it before each attempt.
	 */
	private boolean isRecvLoginEvent = false;
	private RelativeLayout layout_page;
	
	EditText edt_username;
	EditText edt_password;
	String newVer ;
	UpdateService.DownloadBinder binder;
	private Button btn_login;
	private int handle;
	private CustomDialog UpdateDialog;
	/**
	 * Matches an optional "+86" followed by 1, one of the digits 3, 4, 5, 8 or 7, and nine more
	 * digits, so an 11-digit entry of that shape is rejected here with the
	 * login_device_input_phone hint.
	 */
	private Pattern pattern = Pattern.compile("(\\+86)?1[34587]\\d{9}");
	private Matcher matcher;
	/**
	 * scrollPos and scrollTop remember the drop-down's first visible row and its pixel offset, so
	 * reopening the popup restores the previous scroll position.
	 */
	int scrollPos;
	int scrollTop;
	

	/**
	 * 65 seconds after a login starts, TimeOutHandler logs the user out unless a callback event
	 * has removed the pending message first.
	 */
	private static final int LOGIN_TIMEOUT_DELAY = 65 * 1000;

	/**
	 * Clears the password field when the SnTextWatcher on the username field posts
	 * MSGWHAT_CLEARPWD; other message codes are ignored.
	 */
	private Handler clearEditPwdHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {
			if(arg0.what == SnTextWatcher.MSGWHAT_CLEARPWD)
			{
				edt_password.setText("");
			}
			return false;
		}
	});

	/**
	 * 登录页面的初始化操作
	 */
	@Override
	protected void initSubView() {
        edt_username = (EditText) findViewById(R.id.EditText_device_login_username);
        edt_password = (EditText) findViewById(R.id.EditText_device_login_pwd);
        btn_login = (Button) findViewById(R.id.Button_device_login_login);
        layout_page = (RelativeLayout) findViewById(R.id.RelativeLayout_page_device_login);
        
        // All four views route their clicks through the base class to
        // baseViewOnClickListerCallBack, which dispatches on the view id.
        setSubViewOnClickListener(findViewById(R.id.Button_device_login_login));
        setSubViewOnClickListener(findViewById(R.id.Button_device_login_more_account));
        setSubViewOnClickListener(findViewById(R.id.EditText_device_login_username));
        setSubViewOnClickListener(findViewById(R.id.RelativeLayout_device_login_main));
	}
	
	/**
	 *  点击事件的业务分支
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
    	if(v!=null){
    		
        	int id = v.getId();
        	
        	if(id == R.id.Button_device_login_login){
        		
        		OnClickLogin(v);
        		
        	} else if(id == R.id.Button_device_login_more_account){
        		
        		OnClickMoreAccount(v);
        		
        	} else if(id == R.id.EditText_device_login_username){
        		
        		OnClickEdtUsername(v);
        		
        	} else if(id == R.id.RelativeLayout_device_login_main){
        		
        		OnClickRoot(v);
        		
        	}
    	}
    }
	
	/**
	 * 程序入口函数 
	 */
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_device_login);
		setTitle(getString(R.string.login_device_title));
		initViews();
		// Extras prefill the fields before the window is attached, and onAttachedToWindow then
		// starts an automatic login when both fields are non-empty.
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			String user = bd.getString("username");
			String pwd = bd.getString("password");
			if(user!=null && user.length() > 0)
				edt_username.setText(user);
			if(pwd!=null && pwd.length() >0)
				edt_password.setText(pwd);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	protected void onDestroy() {
		dismissLoginPop();
		super.onDestroy();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
        // Spaces are removed before the lookup, matching how OnClickLogin cleans the name; an
        // already logged-in user skips the network login and goes straight to the page for its
        // handle.
        if(edt_username.getText().toString().length() > 0 && edt_password.getText().toString().length() > 0)
        {
    		UserInfo  ui = CLib.UserLookupbyUsername(edt_username.getText().toString().replaceAll(" ",""));
    		if(ui == null || !ui.is_login){
		    	OnClickLogin(null);
    		}
    		else
    		{
    			gotoPage(ui, ui.UserHandle);
    		}
        }
	}
	
	/**
	 * 初始化各个控件的处理事件（操作逻辑）
	 */
	public void initViews() {
		addTitleButton(getString(R.string.scan_bar_code), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OnClickScan();
			}
		});
		// The watcher gets clearEditPwdHandler so that edits to the user name can clear the stale
		// password.
		edt_username.addTextChangedListener(new SnTextWatcher(clearEditPwdHandler));

		Accounts = new ArrayList<UserInfo>();

		userList = new ListView(this);
		userListAdapter = new PopupAccountAdapter(this);
		userList.setAdapter(userListAdapter);
		// Only the idle state updates scrollPos, while scrollTop is read from the first visible
		// child on every state change, with 0 when the list has no children.
		userList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == SCROLL_STATE_IDLE)
				{
					scrollPos = userList.getFirstVisiblePosition();
				}
				
				if(Accounts != null)
				{
					View menuView = userList.getChildAt(0);
					scrollTop = menuView == null ? 0 : menuView.getTop();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		userList.setDivider(null);
		colorUtils.SetBackgroundColor(userList, R.color.foreground);

		
		View view = getLayout(R.layout.pop_loading);
		// Full-screen and focusable, so while the loading popup is up it covers the page and takes
		// touches.
		mPopLogin = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);

		mPopLogin.setOutsideTouchable(true);

	}

	/**
	 * 隐藏输入法的方法
	 */
	private void dissmissSoftKeyborad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * 点击登陆的方法
	 */
	public void OnClickLogin(View view) {
		
		dissmissSoftKeyborad();
		// Spaces are stripped from both fields, so a password made only of spaces counts as empty
		// and triggers the info_login_pwd alert.
		String username = edt_username.getText().toString().replaceAll(" ", "");
		String password = edt_password.getText().toString().replaceAll(" ", "");
		
		if (username.length() <= 0) {
			
			AlertToast.showAlert(this, getString(R.string.info_login_username));
			
		} else if (password.length() <= 0) {
			
			AlertToast.showAlert(this, getString(R.string.info_login_pwd));
			
		} else {
			
            matcher = pattern.matcher(username);
            if (matcher.matches()){
            	
            	AlertToast.showAlert(this, getString(R.string.login_device_input_phone));
            	
            } else{
    			UserInfo info = new UserInfo();
    			// The guard is reset before calling CLib, so the success event for this attempt is
    			// handled even if an earlier attempt had set it.
    			isRecvLoginEvent = false;
    			int res = CLib.ClUserLogin(info,  username, password, 1);
    			if (res != 0) // 0表示登陆 大于0表示重新连接
    			{
    				if (info.UserHandle == 0) { // UserHandle==0表示帐号无效
    					AlertToast.showAlert(this, getString(R.string.sys_login_err));
    					return;
    				}
    				// A non-zero result with a valid handle reuses the existing session by asking
    				// CLib to relogin rather than failing.
    				CLib.ClUserRelogin(info.UserHandle);
    			}
    			showLoginPop();
    			// Stored after the login call so that CallbackHandler and the timeout act only on
    			// this handle; events for any other handle are dropped.
    			this.login_user_handle = info.UserHandle;
    			CLib.AddUser(info);
    			// Message code 0 is the only one used, so CallbackHandler cancels the timeout with
    			// removeMessages(0).
    			TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
            	
            }
			
		}
	}

	/**
	 * Keeps the DownloadBinder of UpdateService and passes newVer to it as soon as the connection
	 * is made; the update dialog's positive button later calls start on this binder.
	 */
	private ServiceConnection UpdateConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder) {
            DeviceLoginActivity.this.binder = (UpdateService.DownloadBinder) binder;
            DeviceLoginActivity.this.binder.setVersion(newVer);

        }

       
    };

    /**
     * 显示账户的方法
     */
	public void OnClickMoreAccount(View view) {
		// The account list is rebuilt on every tap, so deletions and newly probed LAN devices show
		// up each time the drop-down opens.
		initAccounts();
		// The popup is created only on the first tap, taking the username field's width at that
		// moment as its width.
		if (mAccountPop == null) {
			initPopwindow();
		}

		// A second tap while the list is open acts as a toggle and closes it.
		if (mAccountPop.isShowing()) {
			mAccountPop.dismiss();
		} else {
			userListAdapter.notifyDataSetChanged();
			userList.setSelectionFromTop(scrollPos, scrollTop);
			// Anchored under the username field and shifted up by 3 pixels.
			mAccountPop.showAsDropDown(edt_username, 0, -3);
		}

	}
	
    /**
     * 点击用户名的弹出框的处理方法
     */
    
	public void OnClickEdtUsername(View view){
		if(mAccountPop != null && mAccountPop.isShowing()){
			mAccountPop.dismiss();
		}
	}
	
	 /**
     * 点击根布局的方法
     */
	
	public void OnClickRoot(View view){
		if(mAccountPop != null && mAccountPop.isShowing()){
			mAccountPop.dismiss();		}
	}

	/**
	 * 二维码扫描方法
	 */
	public void OnClickScan() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		// Request code 0 is the one onActivityResult checks before reading the scanned result.
		startActivityForResult(intent, 0);
	}

	/**
	 * 弹出框的初始化方法
	 */
	private void initPopwindow() {

		// Wraps the shared userList; outside touches are allowed, so tapping elsewhere can dismiss
		// it.
		mAccountPop = new PopupWindow(userList, edt_username.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mAccountPop.setOutsideTouchable(true);

	}

	/**
	 * 开启进度条的方法
	 */
	private void showLoginPop() {
		// The isShowing check prevents showing the loading popup twice when several logins start
		// in a row.
		if (mPopLogin != null && !mPopLogin.isShowing()) {
			mPopLogin.showAtLocation(layout_page, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 隐藏进度条的方法
	 */
	final void dismissLoginPop() {
		// Called from onDestroy as well as from callbacks, so it checks both null and visibility
		// before dismissing.
		if (mPopLogin != null && mPopLogin.isShowing()) {
			mPopLogin.dismiss();
		}
	}


	private void initAccounts() {

		// Saved accounts come first; probed devices that are not yet saved are appended after
		// them.
		Accounts = SQLiteUtils.get_device_user(this);

		LanDevInfo[] lans = CLib.ClGetProbeList();

		if (lans != null) {
			for (LanDevInfo lan : lans) {
				boolean is_saved = false;
				// A probed device counts as saved only when a non-phone account holds exactly one
				// device with the same serial, for example a saved account for serial A hides a
				// probed A, while a probed B is still added.
				for (UserInfo user : Accounts) {
					if (user.is_phone_user) {
						continue;
					}

					if (user.dev == null || user.dev.length != 1) {
						continue;
					}

					DevInfo dev = user.dev[0];
					if (dev != null && dev.sn == lan.dev_sn) {
						is_saved = true;
						break;
					}
				}

				// Only master or independent run modes are offered; a probed device in any other
				// mode is skipped.
				if (!is_saved && (lan.dev_run_mode == DevInfo.DR_MODE_MASTER || lan.dev_run_mode == DevInfo.DR_MODE_INDPD)) {
					UserInfo user = new UserInfo();
					// The formatted serial serves as both the user name and the device name, and
					// the password stays empty for the user to fill in.
					user.username = MyUtils.FormatSn(lan.dev_sn);
					user.password = "";
					user.num_dev = 1;
					user.dev = new DevInfo[user.num_dev];
					// A positive last_err is what makes getView label this row with the
					// slave_lan_scan text.
					user.last_err = 1;

					DevInfo dev = new DevInfo();
					dev.name = user.username;
					dev.password = "";
					dev.sn = lan.dev_sn;
					dev.sub_type = lan.dev_type;
					user.dev[0] = dev;
					user.is_phone_user = false;
					Accounts.add(user);
				}
			}
		}
		userListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("RESULT");
			String ReStr = "[0-9]*";
			Pattern p = Pattern.compile(ReStr);
			String sn = "";

			// Each character is tested on its own against a digit pattern, so only digits are
			// kept; for example "SN:1234-5678-9012" yields "123456789012".
			for (int i = 0; i < result.length(); i++) {
				Matcher m = p.matcher("" + result.charAt(i));
				if (m.matches()) {
					sn += result.charAt(i);
				}
			}

			// Exactly 12 digits are required; the password is cleared because it belonged to the
			// previously entered account.
			if (sn.length() == 12) {
				edt_username.setText(sn);
				edt_username.setSelection(edt_username.getText().toString()
						.length());
				edt_password.setText("");
			} else {
				AlertToast.showAlert(this,
						getString(R.string.scan_our_bar_code));

			}
		}
	}

	/**
	 * 按键的事件方法
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean firstKey = true;
		// Only the first, non-repeated back press is intercepted, and only while the account
		// drop-down is open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mAccountPop != null && mAccountPop.isShowing()) {
				mAccountPop.dismiss();
				firstKey = false;
			}
		}
		// When the drop-down was closed, super is skipped, so that back press does not leave the
		// activity.
		if (firstKey)
			return super.onKeyDown(keyCode, event);
		else
			return false;
	}

	private void showErrorDialog(int err) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.info_login_err));
		// Codes 1 to 6, 8 and 9 each select their own message; any other code, 7 included, keeps
		// the generic sys_login_err text.
		int resId = R.string.sys_login_err;
		switch (err) {
		case 1:
			resId = R.string.sys_dev_err_sn;
			break;
		case 2:
			resId = R.string.sys_dev_err_nikname;
			break;
		case 3:
			resId = R.string.sys_dev_err_pwd;
			break;
		case 4:
			resId = R.string.sys_dev_err_phone;
			break;
		case 5:
			resId = R.string.bind_tip;
			break;
		case 6:
			resId = R.string.bind_full;
			break;
		case 8:
			resId = R.string.sys_dev_net_err;
			break;
		case 9:
			resId = R.string.sys_dev_server_busy;
			break;
		}

		dialog.setMessage(getString(resId));
		// For code 5 the session stays open, which CallbackHandler ensures, so the dialog can
		// offer a bind application for user.UserHandle or log out on cancel; the dialog cannot be
		// dismissed without choosing.
		if (err == 5) {
			dialog.setCancelable(false);

			dialog.setPositiveButton(getString(R.string.bind_apply),
					new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
							Intent it = new Intent(DeviceLoginActivity.this,
									BindPhoneApplytActivity.class);
							it.putExtra("handle", user.UserHandle);
							it.putExtra("login_type", DevInfo.LT_UNBIND);
							it.putExtra("is_login", false);
							startActivity(it);
						}
					});

			dialog.setNegativeButton(getString(R.string.common_cancle),
					new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
							CLib.ClUserLogout(user.UserHandle);
						}
					});
		} else {
			// Both buttons only close the dialog, because CallbackHandler has already logged the
			// session out for these codes.
			dialog.setPositiveButton(getString(R.string.common_ok),null);

			dialog.setNegativeButton(getString(R.string.common_cancle),null);
		}
		dialog.show();
	}

	private void showUpdate(String str, int flag, final UserInfo info,
			final int objHandle) {
		View view = getLayout(R.layout.update_dialog);
		TextView textview = (TextView) view
				.findViewById(R.id.update_dialog_title);
		final CheckBox box = (CheckBox) view
				.findViewById(R.id.update_dialog_checkBox);
		textview.setTextSize(18);
		textview.setText(str);
		box.setVisibility(View.VISIBLE);
		String name = getString(R.string.update);
		CustomDialog dialog = new CustomDialog(this);
		// When the box is checked, both buttons store the newest version under "no_remind"; both
		// then continue to the device page, and only this one also starts the download through
		// binder.
		CustomDialogInterface.OnClickListener lis = new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
				if (box.isChecked()) {
					ihomePref
							.edit()
							.putString(
									"no_remind",
									info.NewestVersionInfo.android_newest_version
											+ "").commit();
				}
				binder.start();
				cdi.dismiss();
				AlertToast.showAlert(DeviceLoginActivity.this,
						getString(R.string.downloading_update));
				gotoPage(info, objHandle);
			}
		};
		dialog.setTitle(name).setCancelable(false)
				.setView(view)
				.setPositiveButton(getString(R.string.update_now), lis)
				.setNegativeButton(getString(R.string.remind_later),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
								if (box.isChecked()) {
									ihomePref
											.edit()
											.putString(
													"no_remind",
													info.NewestVersionInfo.android_newest_version
															+ "").commit();
								}
								cdi.dismiss();
								gotoPage(info, objHandle);
							}
						}).show();

	}

	/**
	 *  带转到其他页面的处理方法
	 */
	final void gotoPage(UserInfo info, int objHandle) {
		// The account is saved or updated before navigating, so it appears in the drop-down next
		// time.
		SQLiteUtils.update_or_insert_user(this, info, true, info.getUserType());

		// Phone users go to a slave list for objHandle; device users are routed by the sub type of
		// their first device, and a user with no devices gets no navigation.
		if (info.is_phone_user) {
			Intent it = new Intent();
			Bundle bd = new Bundle();
			bd.putInt("handle", objHandle);
			bd.putString("class", PhoneSlaveListActivity.class.getName());
			it.setClass(this, BridgeActivity.class);
			it.putExtras(bd);
			startActivity(it);
		} else {
			if (info.dev != null && info.dev.length > 0) {
				gotoPageByType(info.dev[0]);
			}
		}

		// Recorded on every call, whatever branch was taken.
		ihomePref.edit().putBoolean("not_first_login", true).commit();
	}


	 /**
	 *   登陆的时候点击QuikConfigerTip 提示框点击确定的处理方法
	 */
	public void QuikConfigerTip(final Long sn ){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.quik_add_suc))
		.setMessage(getString(R.string.quik_add_config_tip))
		.setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
						// The serial is passed to QuikConfigerOne as "dev_sn" so that the
						// configuration flow can find the device.
						Intent it = new Intent(DeviceLoginActivity.this,
								QuikConfigerOne.class);
						Bundle bd = new Bundle();
						bd.putLong("dev_sn", sn);
						it.putExtras(bd);
						startActivity(it);
						cdi.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle),
						new CustomDialogInterface.OnClickListener() {
							@Override
							public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
								cdi.dismiss();
							}
						}).show();
		
	}
	
	/**
	 * Fires only if no callback event for the handle arrived within LOGIN_TIMEOUT_DELAY: it ends
	 * the session, hides the loading popup and reports a login error.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	CLib.ClUserLogout(login_user_handle);
    		dismissLoginPop();
    		AlertToast.showAlert(DeviceLoginActivity.this,getString(R.string.sys_login_err));
        	return false;
        }
    });
	
	/**
	 * Set by the callback events that look the user up; the bind dialog for error 5 reads its
	 * UserHandle when a button is pressed.
	 */
	UserInfo user;
	int login_user_handle;
	
	/**
	 * 回调函数的处理方法基本上是按照服务器传回的结果对数据和UI进行处理
	 */
	@Override
	public void CallbackHandler(int msg_type, int objHandle, int param1) {
		super.CallbackHandler(msg_type, objHandle, param1);
		
	
			// Drops events for handles other than the one OnClickLogin most recently started.
			if (login_user_handle != objHandle)
				return ;
			this.handle = objHandle;
			switch (msg_type) {
			
			case 3:
			{
				TimeOutHandler.removeMessages(0);
				// The first success event navigates; repeated ones only cancel the timeout again.
				if(isRecvLoginEvent == false){
					isRecvLoginEvent = true;
	    			UserInfo info = CLib.UserLookup(objHandle);
	    			if(info != null)
	    				this.gotoPage(info,  objHandle);
				}
				//跳转到下一页面
				break;
				
			}
			case 2:
			{
				TimeOutHandler.removeMessages(0);
				this.dismissLoginPop();
				user = CLib.UserLookup(objHandle);
				// Only dev[0] is checked, and only when the dev array is non-empty. sub_type 3 gets
				// the quick-configure prompt and is logged out instead
				// of entering a device page.
				if (user != null && user.dev != null && user.dev.length > 0 && user.dev[0].sub_type == 3) {
					QuikConfigerTip(user.dev[0].sn);
					CLib.ClUserLogout(objHandle);
					break;
				}

				break;
			}
			case 11:
			{
				TimeOutHandler.removeMessages(0);
				dismissLoginPop();
				user = CLib.UserLookup(objHandle);
				if (user != null) {
					// Code 5 keeps the session open because the bind dialog needs the handle;
					// every other code logs out at once.
					showErrorDialog(user.last_err);
					if(user.last_err != 5)
					{
						CLib.ClUserLogout(user.UserHandle);
					}
				} else {
					AlertToast.showAlert(this,
							getString(R.string.sys_login_err));
					CLib.ClUserLogout(objHandle);
				}

			
			break;
			}
			case 901:
			{
				// Refreshes the drop-down data; this event does not touch the timeout or the
				// loading popup.
				initAccounts();
			
				break;
			}
			}
	}
	/**
	 * 默认状态设备页面
	 */
	public void gotoPageByType(DevInfo info) {
		if (null == info) {
			return;
		}
		int handle = info.handle;
		Intent it;
		Bundle bd;
		
		it = new Intent();
		bd = new Bundle();
		
		// Every branch fills the bundle with a target class name and handles, BridgeActivity
		// launches that target, and this activity finishes, so back does not return to the login
		// screen.
		switch (info.sub_type) {
		case 0:
		{
			bd.putInt("handle", handle);
			bd.putString("class", MainPageActivity.class.getName());
			break;
		}
		case 1:
		{
			bd.putInt("handle", handle);
			bd.putString("class", IRTabActivity.class.getName());
			break;
		}
		case 3:
		{
			// With has_ir a video tab page opens; without it the camera list opens with
			// isHostCamera set.
			if(info.has_ir)	{
				//带红外时进入视频页面
				bd.putInt("handle", handle);
				bd.putString("class", Video003YTabActivity.class.getName());
			}else{
				//如果没有，直接进摄像头列表
				bd.putInt("handle", handle);
				bd.putBoolean("isHostCamera", true);
				bd.putString("class", CameraListActivity.class.getName());
			}
			break;
		}	
		case 8: {
			// When objs is null the bundle gets subHandle 0 and the name of an empty Slave;
			// otherwise the first object supplies the slave's handle and name, and the device
			// handle travels separately as "dev_handle".
			Slave sub = new Slave();
			int subHandle = 0;
			if(info.objs != null){
				 sub = (Slave)info.objs[0];
				 subHandle = sub.handle;
			}
			bd.putInt("dev_handle",info.handle);
			bd.putInt("handle", subHandle);
			bd.putString("name", sub.name);
			bd.putString("class", PlugInforActivity.class.getName());
			
			break;
		}
		case 16: {
			bd.putInt("handle", handle);
			bd.putString("class", AirPlugTabActivity.class.getName());
			break;
		}
		case 48: {
			bd.putInt("handle", handle);
			bd.putString("class", AppliAirConditionActivity.class.getName());
		
			break;
		}
		case 49: {
			// The presence of the waterHeaterA9 data decides between the two water heater pages.
			if(info.waterHeaterA9 != null){
				bd.putInt("handle", handle);
				bd.putString("class", AppliChiffoActivity.class.getName());
			}else{
				bd.putInt("handle", handle);
				bd.putString("class", AppliWaterHeaterActivity.class.getName());
			}				
			
			break;
		}
		case 50: {
			// The presence of the airHeaterYcyt data picks the oil heater page over the generic
			// air heater page.
			if(info.airHeaterYcyt != null){
				bd.putInt("handle", handle);
				bd.putString("class", AppliAirHeaterOilYcytActivity.class.getName());
			}else{
				bd.putInt("handle", handle);
				bd.putString("class", AppliAirHeaterActivity.class.getName());
			}
			
			break;
		}
		case 51:{
			bd.putInt("handle", handle);
			bd.putString("class", AppliAirCleanerActivity.class.getName());
			break;
		}
		case 52:{
			bd.putInt("handle", handle);
			bd.putString("class", AppliEletricFanActivity.class.getName());
			break;
		}
		case 53:{
			bd.putInt("handle", handle);
			bd.putString("class", AppliBathHeaterAUPUActivity.class.getName());
			break;
		}
		// Unlisted sub types open the same page as sub type 0.
		default:
			//默认进入扩展页面
			bd.putInt("handle", handle);
			bd.putString("class", MainPageActivity.class.getName());
			break;

		}

		it.putExtras(bd);
		it.setClass(this, BridgeActivity.class);
		startActivity(it);
		finish();
		
	}

	/**
	 * Caches a row's child views in the view's tag, so recycled rows skip findViewById.
	 */
	private class AccountHolder {
		public ImageView image;
		public TextView username;
		public TextView desp;
		public ImageView delete;
		public View bar;

		public void initSubView(View view) {
			image = (ImageView) view.findViewById(R.id.img_list_defualt);
			username = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
			delete = (ImageView) view.findViewById(R.id.img_item_choose);
			desp = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
			bar = view.findViewById(R.id.rel_list_defualt);
		}
	}

	/**
	 * Listeners are rebound on every getView because a recycled row may now show a different
	 * position.
	 */
	private void addClickListener(final AccountHolder holder,
			final int position) {

		holder.bar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the chosen account into both fields with the cursor at the end, then
				// closes the drop-down.
				UserInfo user = Accounts.get(position);

				edt_username.setText(user.username);
				edt_username.setSelection(user.username.length());
				edt_password.setText(user.password);
				edt_password.setSelection(user.password.length());

				if (mAccountPop != null && mAccountPop.isShowing()) {
					mAccountPop.dismiss();
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				UserInfo user = Accounts.get(position);
				// Removes the account from the database and from the in-memory list, then
				// refreshes the adapter so the indices of the following rows shift down by one.
				SQLiteUtils.remove_user(
						DeviceLoginActivity.this.getApplicationContext(), user);
				Accounts.remove(position);
				userListAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 *  adapter 的处理方法
	 *
	 */
	class PopupAccountAdapter extends BaseAdapter {

		private Context mContext;

		public PopupAccountAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Reads the activity's current Accounts list, so reassigning it in initAccounts only
			// needs notifyDataSetChanged.
			return Accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			AccountHolder holder = null;
			// The layout is inflated only when no recycled view is supplied; otherwise the holder
			// is taken from the view's tag.
			if (convertView == null) {
				view = getLayout(R.layout.liststyle_main);
				holder = new AccountHolder();
				holder.initSubView(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (AccountHolder) view.getTag();
			}

			UserInfo info = Accounts.get(position);
			holder.username.setText(info.username);
			
			bitmapUtils.display(holder.delete,R.drawable.com_navigation_del);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);

			// Rows from the LAN probe have last_err 1 and show the slave_lan_scan description;
			// other rows hide the description, and both cases take the icon from the first
			// device's sub type.
			if (info.last_err > 0) {
				bitmapUtils.display(holder.image,DevInfo.getDevImg(info.dev[0].sub_type));
				holder.desp.setText(getString(R.string.slave_lan_scan));
				holder.desp.setVisibility(View.VISIBLE);
			} else {
				bitmapUtils.display(holder.image,DevInfo.getDevImg(info.dev[0].sub_type));
				holder.desp.setVisibility(View.GONE);
			}

			addClickListener(holder, position);

			return view;

		}
	}
	
	
	
}
