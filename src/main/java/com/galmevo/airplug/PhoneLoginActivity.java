/*
 * Signs a user in with a phone number and password, or with a free-text user name and password
 * when ConfigUtils.is_support_linkage is set. LoginBtnClick validates the fields and starts either
 * a LinkageManager or a CLib login. It then shows a full-screen loading popup and arms a delayed
 * message on TimeOutHandler. Results arrive later in CallbackHandler, which cancels that message
 * and opens the device list page or LinkageTabActivity, or shows an error. If no result arrives in
 * time, the handler logs out and reports failure. A dropdown of saved accounts, backed by Accounts
 * and SQLiteUtils, can fill or delete credentials; str_phone, phone_handle and the login flags are
 * shared between these paths.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.EditViewPhoneTextWatcher;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import java.util.ArrayList;
import java.util.List;

public class PhoneLoginActivity extends BaseActivity{
	/**
	 * Holds a phone number, or a plain-text user name in linkage mode; LoginBtnClick strips spaces
	 * before using it.
	 */
	EditText edit_phone;
	EditText edit_pwd;
	Button btn_login;
	private TextView txt_problem;
	private TextView txt_register;//联动添加
	private Button btn_other;
	private View view_bg;
	/**
	 * Created lazily by MoreAccountClick, so its width is taken from edit_phone after layout
	 * rather than the zero width reported before it.
	 */
	PopupWindow mAccountPop;
	ListView userList;
	PopupAccountAdapter userListAdapter;
	/**
	 * Backing list for PopupAccountAdapter; reloaded from SQLite on each dropdown tap and shrunk
	 * in place when a row's delete icon is tapped.
	 */
	List<UserInfo> Accounts;
	/**
	 * The first visible row and its pixel offset, saved by the list's scroll listener and restored
	 * before the dropdown is shown again, so the list reopens where it was left.
	 */
	int scrollPos;
	int scrollTop;
	String str_phone;
	/**
	 * The only message code clearEditPwdHandler acts on, by emptying the password field.
	 */
	private final int	MSGWHAT_CLEARPWD	= 0x1234;
	
	/**
	 * Lets event kind 3 open the list page only once; event kind 11 sets it back to true so a
	 * later attempt can succeed.
	 */
	private boolean allow_to_mainpage = true;
	private String str_pwd;
	/**
	 * Milliseconds before TimeOutHandler's message 0 fires; every result path in CallbackHandler
	 * removes that message first.
	 */
	private static final int LOGIN_TIMEOUT_DELAY = 65000;
	/**
	 * Handle returned by CLib.ClUserLogin; outside linkage mode, CallbackHandler drops events for
	 * any other handle, and the timeout logs this handle out.
	 */
	int phone_handle = 0;
	/**
	 * Read from the launching extras outside linkage mode; when true, a successful phone login
	 * also runs addAPlugV3 and stores the v3 flags. ProblemTxtClick passes it on as well.
	 */
	private boolean is_v3_login = false;
	// 登录等待的弹出框
	private PopupWindow mPopLogin;
	/**
	 * When true, linkage passwords are stored at login and refilled when an account is picked from
	 * the dropdown.
	 */
	boolean is_support_save_pwd = true;
	private String username;
	/**
	 * Read from the intent in onCreate and forwarded to the register page.
	 */
	private boolean isKickedReloginFail = false;// 联动用户是否已经被踢

	/**
	 * Binds the views and routes all their clicks through baseViewOnClickListerCallBack. In
	 * linkage mode the phone field takes free text, the problem link and dropdown button are
	 * hidden, and the register link is shown.
	 */
	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.rel_phone_login);
		edit_phone = (EditText) findViewById(R.id.edit_loginphone_phone);
		edit_pwd = (EditText) findViewById(R.id.edit_loginphone_pwd);
		btn_login = (Button) findViewById(R.id.btn_loginphone_login);
		txt_problem = (TextView) findViewById(R.id.txt_loginphone_problem);
		btn_other = (Button) findViewById(R.id.btn_loginphone_save);// 切换密码登录
		txt_register = (TextView) findViewById(R.id.txt_loginphone_register_linkage_user);
		ImageButton btn_more = (ImageButton) findViewById(R.id.btn_loginphone_more);
		setSubViewOnClickListener(btn_more);
		setSubViewOnClickListener(btn_login);
		setSubViewOnClickListener(txt_problem);
		setSubViewOnClickListener(btn_other);
		setSubViewOnClickListener(view_bg);
		setSubViewOnClickListener(txt_register);
		//联动版本只支持密码登录
		if(ConfigUtils.is_support_linkage){
			txt_problem.setVisibility(View.GONE);
			btn_more.setVisibility(View.GONE);
			//修改输入提示
			edit_phone.setInputType(InputType.TYPE_CLASS_TEXT);
			edit_phone.setHint(R.string.linkage_user_register_hint);
			//显示注册声明和 点击事件
			txt_register.setVisibility(View.VISIBLE);
			
		}
	}
	
	
	/**   联动用户被踢时退出应用,其他透传   */
    @Override
	protected void onBackBtnClick() {
		if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()){
			ActivityManagement.getInstance().AppExit(this, isPhoneUser);
		}else{
			super.onBackBtnClick();
		}
	}

	/**
	 * Same rule as onBackBtnClick, so the system back key and the title back button behave alike.
	 */
	@Override
	public void onBackPressed() {
		if(ConfigUtils.is_support_linkage && LinkageManager.getInstance().isUserKicked()){
			ActivityManagement.getInstance().AppExit(this, isPhoneUser);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Closes the account dropdown whenever the base class's more menu is used.
	 */
	@Override
	protected void onclickMoreListener() {
		super.onclickMoreListener();
		dismissAccountPop();
	}

	/**
	 * Dispatches by view id; a null view or an unknown id does nothing.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		if(v != null){
			switch (v.getId()) {
			case R.id.btn_loginphone_more:
				MoreAccountClick(v);
				break;
			case R.id.btn_loginphone_login:
				LoginBtnClick(v);
				break;
			case R.id.txt_loginphone_problem:
				ProblemTxtClick(v);
				break;
			case R.id.btn_loginphone_save:
				onClickOtherLogin(v);
				break;
			case R.id.rel_phone_login:
				OnClickBg(v);
				break;
			case R.id.txt_loginphone_register_linkage_user:
				OnClickRegisterLkUser();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reloads saved phone users on every tap, then toggles the dropdown. The -3 vertical offset
	 * makes the popup overlap the bottom edge of the phone field by three pixels.
	 */
	public void MoreAccountClick(View v) {
		Accounts = SQLiteUtils.get_phone_user(this);
		userListAdapter.notifyDataSetChanged();
		if (mAccountPop == null) {
			initPopwindow();
		}
		if (mAccountPop.isShowing()) {
			mAccountPop.dismiss();
		} else {
			userListAdapter.notifyDataSetChanged();
			userList.setSelectionFromTop(scrollPos, scrollTop);
			mAccountPop.showAsDropDown(edit_phone, 0, -3);
		}
	}
	
	/**
	 * An empty phone field is reported before an empty password. Spaces are removed from the phone
	 * field only, so "138 0000 0000" is sent as "13800000000". The view argument is never read,
	 * which is why onAttachedToWindow can pass null.
	 */
	public void LoginBtnClick(View v) {
		dismissAccountPop();
		dissmissSoftKeyborad();
		str_phone = edit_phone.getText().toString().replace(" ", "");	
		str_pwd = edit_pwd.getText().toString();		
		if (str_phone.length() <= 0) 
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
		else if (str_pwd.length() <= 0)
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_login_pwd));
		else {
			System.out.println("---MyUtils.isPhoneNumber(str_phone): "+str_phone + ":"+ MyUtils.isPhoneNumber(str_phone));
			UserInfo user = new UserInfo();
			// A new linkage login starts only if the name differs from the last user, or the
			// previous attempt failed, had a wrong password, was kicked, or set loginErr.
			// Otherwise only the repeat-login toast appears. A return of 0 only means the request
			// was accepted; the outcome arrives in CallbackHandler.
			if(ConfigUtils.is_support_linkage){
				lastLkUser = LinkageManager.getInstance().getUserName();
				if(lastLkUser == null || !str_phone.equals(lastLkUser) || 
						LinkageManager.getInstance().isUserLoginFailed() ||
						LinkageManager.getInstance().isUserPwdErr() ||
						LinkageManager.getInstance().isUserKicked() || loginErr){
					// 记录用户名和密码
					if(is_support_save_pwd){
						// Saved before the call, so the password is stored even when userLogin
						// returns nonzero.
						ConfigUtils.setLinkageUserPwd(str_phone, str_pwd);
					}
					Log.Activity.d("userLogin name:"+str_phone);
					int ret = LinkageManager.getInstance().userLogin(str_phone, str_pwd);
					Log.Activity.d("userLogin ret:"+ret);
					if(ret!=0){
						// 登录失败
						AlertToast.showAlert(this, getString(R.string.sys_login_err));
					}else{
						// 登录成功
						LinkageManager.getInstance().setLastUserName(str_phone);
						// Clearing loginErr lets gotoLinkageTab proceed when the later success
						// events arrive.
						loginErr = false;		//置空登陆错误
						showLoginPop();
						TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
					}
				}else{
					// 提示不要重复登录
					AlertToast.showShortAlert(this, getString(R.string.linkage_user_login_repeat));
				}
			}else{
				// A nonzero ClUserLogin result with handle 0 ends with an error. With a nonzero
				// handle it asks CLib to relogin that handle and then waits like a normal login.
				if (MyUtils.isPhoneNumber(str_phone)) {
					if (CLib.ClUserLogin(user, str_phone, str_pwd, 1) != 0)
					{
						if (user.UserHandle == 0){
							AlertToast.showAlert(
									PhoneLoginActivity.this,
									getString(R.string.sys_login_err));
							return;
						}else{
							CLib.ClUserRelogin(user.UserHandle);
						}						
					}
					showLoginPop();					
					// Stored so CallbackHandler and the timeout act only on this handle.
					phone_handle = user.UserHandle;
					CLib.AddUser(user);
					TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
				} else {
					AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
				}
			}
			
		}
	}
	
	/**  跳转到注册联动用户页面  */
	private void  OnClickRegisterLkUser(){
		// Opens the register flow with isRegister and is_v3_login set to true, and forwards the
		// kicked flag. This page finishes itself, so backing out of registration does not return
		// here.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRegister", true);
		bundle.putBoolean("is_v3_login", true);
		intent.putExtra("IsKickedReloginFail", isKickedReloginFail);//传递联动用户是否已经被踢返回的登录页面
		intent.setClass(this, PhoneInputCaptchaActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Uses the login button's window token, which belongs to the same window as both text fields.
	 */
	private void dissmissSoftKeyborad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btn_login.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
	}
	
	/**
	 * Opens the number-input page with isRegister false, keeping the current v3 flag.
	 */
	public void ProblemTxtClick(View v) {
		dismissAccountPop();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_v3_login", is_v3_login);
		bundle.putBoolean("isRegister", false);
		intent.setClass(this, PhoneInputNumActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * This page is not finished, so back returns here from device login.
	 */
	public void onClickOtherLogin(View v) {
		dismissAccountPop();	
		startActivity(new Intent(this, DeviceLoginActivity.class));
	}
	
	public void OnClickBg(View v){
		dismissAccountPop();
	}

	/**
	 * In linkage mode a kicked user's relogin finishes every other activity. Otherwise username,
	 * password and the v3 flag come from the extras, with the cursor placed at the end of each
	 * prefilled field.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_phone_login);
		AppStyleManager.setEditTextStyle(this, edit_phone, edit_pwd);
		AppStyleManager.setBtnClickSelectorStyle(this, btn_login);
		if(ConfigUtils.is_support_linkage){
			isKickedReloginFail = getIntent().getBooleanExtra("IsKickedReloginFail", false);
			// 如果登录时发现已经被踢,关闭其他所有页面
			if(isKickedReloginFail){
				ActivityManagement.getInstance().finishOtherActivity(this);
			}
		}else{
			Bundle bundle = this.getIntent().getExtras();
			if(bundle != null){
				username = bundle.getString("username");
				String password = bundle.getString("password");
				if(username != null && username.length() >0){
					edit_phone.setText(username);
					edit_phone.setSelection(edit_phone.getText().toString().length());
				}
				if(password != null && password.length() >0){
					edit_pwd.setText(password);
					edit_pwd.setSelection(edit_pwd.getText().toString().length());
				}
				is_v3_login = bundle.getBoolean("is_v3_login", false);
			}
		}
		dismissLoginPop();	
		initViews();
		initLanMenu();
		setButtonEnableListener();
	}
	
	/**
	 * Two tags on the login button record whether the phone field (tag_id1) and the password field
	 * (tag_id2) are non-empty. Each watcher enables the button only if its own field is non-empty
	 * and the other tag is true. Example: typing a phone number sets tag_id1 to true but leaves
	 * the button disabled; typing a password then finds tag_id1 true and enables it.
	 */
	private void setButtonEnableListener(){
		btn_login.setTag(R.string.tag_id1, false);
		btn_login.setTag(R.string.tag_id2, false);
		btn_login.setEnabled(false);
		edit_phone.addTextChangedListener(new TextInputWatcher(edit_phone).
				setTextInputListener(new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean) btn_login.getTag(R.string.tag_id2)) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}				
				btn_login.setTag(R.string.tag_id1, !isEmpty);
			}
		}));
		
		
		edit_pwd.addTextChangedListener(new TextInputWatcher(edit_pwd).
				setTextInputListener(new TextInputWatcher.TextListener() {
			
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if (!isEmpty && (Boolean) btn_login.getTag(R.string.tag_id1)) {
					btn_login.setEnabled(true);
				} else {
					btn_login.setEnabled(false);
				}				
				btn_login.setTag(R.string.tag_id2, !isEmpty);
			}
		}));
		
	}
	
	/**
	 * Outside linkage mode only. The menu offers whichever language is not current; a choice
	 * switches the locale, restarts from SplashActivity and finishes this page. The choice is
	 * matched by its displayed text.
	 */
	private void initLanMenu(){
		if(!ConfigUtils.is_support_linkage){
			List<MoreMenuData> items = new ArrayList<MoreMenuData>();
			if(language.equals("en")){
				items.add(new MoreMenuData(R.drawable.more_menu_lang,getString(R.string.in_ch_cn)));
			}else{
				items.add(new MoreMenuData(R.drawable.more_menu_lang,getString(R.string.in_english)));
			}

			setMoreMenu(true, items, new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
					 if(text.equals(getString(R.string.in_english))){
		            		ConfigUtils.setLanguage(ConfigUtils.switchLanguage("en", getBaseContext()));   
		                	Intent intent = new Intent();
		        			intent.setClass(PhoneLoginActivity.this, SplashActivity.class);
		        			startActivity(intent);
		        			finish();
		            	}
		            	else if(text.equals(getString(R.string.in_ch_cn))){
		            		ConfigUtils.setLanguage(ConfigUtils.switchLanguage("zh", getBaseContext()));  
		            		Intent intent = new Intent();
		        			intent.setClass(PhoneLoginActivity.this, SplashActivity.class);
		        			startActivity(intent);
		        			finish();
		            	}
				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Auto-login when both fields were prefilled. If CLib already holds a logged-in phone user
	 * with that name, it is saved and the list page opens. A logged-in non-phone user gets the
	 * phone-number alert. Otherwise a normal login starts.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (edit_phone.getText().toString().length() > 0
				&& edit_pwd.getText().toString().length() > 0) {
			UserInfo user = CLib.UserLookupbyUsername(edit_phone.getText().toString().replaceAll(" ", ""));
			if (user != null && user.is_login) {
				if (user.is_phone_user) {
					// 更新用户表信息
					SQLiteUtils.update_or_insert_user(PhoneLoginActivity.this, user, true, 0);
					// 跳转无忌列表
					UIHelper.showWujiaListPage(this, user.UserHandle, true);
				} else {
					dismissLoginPop();
					AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.info_phone_rightnum));
				}
			} else {
				LoginBtnClick(null);
			}
		}

	}

	/**
	 * The phone watcher receives clearEditPwdHandler. Password length is capped only when CLib
	 * info and its limit exist. The loading popup fills the screen, is not focusable and has a
	 * transparent background. The account list is built here, but its popup is created later.
	 */
	private void initViews() {
		edit_phone.addTextChangedListener(new EditViewPhoneTextWatcher(clearEditPwdHandler));
		if (ConfigUtils.getCLibInfo() != null 
				&& ConfigUtils.getCLibInfo().limit != null)
			edit_pwd.addTextChangedListener(new EditTextWatcher(
					ConfigUtils.getCLibInfo().limit.max_user_passwd_len));	
		if(ConfigUtils.is_support_linkage){
			setTitle(getString(R.string.linkage_user_login));
		}else{
			setTitle(getString(R.string.login_phone_title));
		}
		
		btn_other.setVisibility(View.GONE);
		View v = getLayout(R.layout.pop_loading);
		mPopLogin = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		mPopLogin.setBackgroundDrawable(new ColorDrawable(0));
		Accounts = new ArrayList<UserInfo>();
		userList = new ListView(this);
		userListAdapter = new PopupAccountAdapter(this);
		userList.setAdapter(userListAdapter);
		userList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos is saved only when scrolling stops, while scrollTop is refreshed on
				// every state change; it is 0 when the list has no rows.
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = userList.getFirstVisiblePosition();
				}				
				if (Accounts != null) {
					View v = userList.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		userList.setDivider(null);
		colorUtils.SetBackgroundColor(userList, R.color.foreground);
	}
	
	/**
	 * View holder cached in each row's tag, so recycled rows skip their findViewById lookups.
	 */
	private class AccountHolder {
		public ImageView image;
		public TextView username;
		public ImageView delete;
		public View bar;
		
		public void initAccountHolder(View view) {
			if (view != null) {
				image = (ImageView) view.findViewById(R.id.img_list_defualt);
				username = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
				delete = (ImageView) view.findViewById(R.id.img_item_choose);
				bar = view.findViewById(R.id.rel_list_defualt);
			}
		}
	}

	/**
	 * Tapping a row fills the phone field and the password. With linkage saving on, the stored
	 * password is used, and the field is left unchanged if none is found. Otherwise the UserInfo
	 * password is used. Delete removes the user from SQLite and from Accounts, and closes the
	 * dropdown once the list is empty.
	 */
	private void addClickListener(AccountHolder holder,final int position) {

		holder.bar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserInfo user = Accounts.get(position);
				edit_phone.setText(user.username);
				edit_phone.setSelection(user.username.length());
				if(ConfigUtils.is_support_linkage && is_support_save_pwd){
					String pwd = ConfigUtils.getLinkageUserPwd(user.username);
					if (pwd != null && !pwd.isEmpty()) {
						edit_pwd.setText(pwd);
						edit_pwd.setSelection(pwd.length());
					}
				}else{
					edit_pwd.setText(user.password);
					edit_pwd.setSelection(user.password.length());
				}
				if (mAccountPop.isShowing()) {
					mAccountPop.dismiss();
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo user = Accounts.get(position);
				SQLiteUtils.remove_user(getApplicationContext(), user);
				Accounts.remove(position);

				if (Accounts.size() == 0) {
					if (mAccountPop.isShowing()) {
						mAccountPop.dismiss();
					}
				} else {
					userListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reads Accounts directly; getItem returns null, so row data always comes from Accounts by
	 * position.
	 */
	class PopupAccountAdapter extends BaseAdapter {
		private Context mContext;

		public PopupAccountAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return Accounts.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its cached holder. The listeners are re-attached on every bind
		 * because a recycled row may now show a different position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountHolder holder = null;
			View view = convertView;
			if (view == null) {
				view = getLayout(R.layout.liststyle_main);
				holder = new AccountHolder();
				holder.initAccountHolder(view);
				// 设置列表条目背景选择器
				AppStyleManager.setListItemClickSelectorStyle(PhoneLoginActivity.this, holder.bar);
				view.setTag(holder);
			} else {
				holder = (AccountHolder) view.getTag();
			}

			UserInfo user = Accounts.get(position);
			holder.image.setVisibility(View.VISIBLE);
			holder.username.setText(user.username);
			bitmapUtils.display(holder.image,R.drawable.bind_phone_incon);
			bitmapUtils.display(holder.delete,R.drawable.com_navigation_del);
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setClickable(true);
			addClickListener(holder,position);

			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Touches outside the popup dismiss it; the width stays fixed at the phone field's width at
	 * creation time.
	 */
	private void initPopwindow() {
		mAccountPop = new PopupWindow(userList, edit_phone.getWidth(), LayoutParams.WRAP_CONTENT);
		mAccountPop.setOutsideTouchable(true);

	}
	
	private void dismissAccountPop(){
		if(mAccountPop != null && mAccountPop.isShowing()){
			mAccountPop.dismiss();
		}
	}
	
	/**
	 * The isShowing check keeps repeated calls from showing the popup twice.
	 */
	private void showLoginPop(){
		if(mPopLogin != null && !mPopLogin.isShowing()){
			mPopLogin.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	
	final void dismissLoginPop(){
		if(mPopLogin != null && mPopLogin.isShowing()){
			mPopLogin.dismiss();
		}
	}
	
	/**
	 * Fires only for message 0 after LOGIN_TIMEOUT_DELAY. It logs out by name in linkage mode and
	 * by phone_handle otherwise, then hides the loading popup and shows the login error.
	 */
	private  Handler TimeOutHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(ConfigUtils.is_support_linkage){
                LinkageManager.getInstance().userLogout(str_phone);
            }else{
                CLib.ClUserLogout(phone_handle);
			}
			dismissLoginPop();
			AlertToast.showAlert(PhoneLoginActivity.this, getString(R.string.sys_login_err));
			return true;
		}
	});
	/**
	 * On the first back press (repeat count 0) the dropdown closes. In linkage mode, while the
	 * loading popup shows, it also cancels the login: the popup is hidden, the timeout removed,
	 * the user logged out and the key consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dismissAccountPop();
			if(ConfigUtils.is_support_linkage && mPopLogin!=null && mPopLogin.isShowing()){
				mPopLogin.dismiss();
				TimeOutHandler.removeMessages(0);
				LinkageManager.getInstance().userLogout(str_phone);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Gives a progress request from the base class the same loading popup and timeout as a manual
	 * login.
	 */
	@Override
	protected void showProgress() {
		showLoginPop();
		TimeOutHandler.sendEmptyMessageDelayed(0, LOGIN_TIMEOUT_DELAY);
	}
	

    //联动用户的登录回调处理① 登录成功	②登录失败
	private String lastLkUser;
	/**
	 * alreadyGoLinkageTab stops the tab page from opening twice. loginErr is set by event 2122; it
	 * blocks gotoLinkageTab and makes the next click log in again.
	 */
	private boolean alreadyGoLinkageTab = false;
	private boolean loginErr = false;
    /**
     * In linkage mode every event is handled; otherwise only events for phone_handle are.
     */
    @Override
    public void CallbackHandler(int handleKind, int handle, int param1) {
    	super.CallbackHandler(handleKind, handle, param1);
    	
    	if(!ConfigUtils.is_support_linkage && phone_handle != handle){
    		return;
    	}
    	System.out.println("---Integer.toHexString(obj_handle): "+Integer.toHexString(handle)+ " event = "+ handleKind);
        switch(handleKind)
        {
        // Kind 2 only cancels the timeout.
        case 2:
        	TimeOutHandler.removeMessages(0);
            break;
        // Kind 3: for a phone user it does the optional v3 registration, saves the user, opens the
        // list page and marks not_first_login. For any other user it just hides the loading popup.
        case 3:
        	TimeOutHandler.removeMessages(0);
        	if(allow_to_mainpage){
        		allow_to_mainpage = false;
        		UserInfo user = CLib.UserLookup(handle);
        		if(user != null){
        			System.out.println("--user.is_phone_user: "+user.is_phone_user);
        			if(user.is_phone_user){
        				if(is_v3_login){
        					user.addAPlugV3(user, getBaseContext());
        					ihomePref.edit().putBoolean("v3_phone_user", true).commit();
        					if(!ConfigUtils.getAirPlugIsPhoneUser()){
        						ConfigUtils.setAirPlugIsPhoneUser();
        					}
        				}
        				// 更新用户表信息
        				SQLiteUtils.update_or_insert_user(this, user, true, user.getUserType());
        				dismissLoginPop();
        				// 跳转无忌列表
        				UIHelper.showWujiaListPage(this, handle, true);
        				ihomePref.edit().putBoolean("not_first_login", true).commit();
        			}else{
        				dismissLoginPop();
        			}
        		}
        	}
            break;
        // Outside linkage mode: cancel the timeout, log the handle out, and show the message for
        // the user's last_err, or the generic one if the user is gone. allow_to_mainpage is then
        // re-armed.
        case 11:// 登录失败
        	if(!ConfigUtils.is_support_linkage){	//普通版本

				TimeOutHandler.removeMessages(0);
				CLib.ClUserLogout(handle);

				UserInfo user = new UserInfo();
				user = CLib.UserLookup(handle);
				if (user != null)
					showErrAlert(user.last_err);
				else
					AlertToast.showAlert(PhoneLoginActivity.this,getString(R.string.info_login_err));
				allow_to_mainpage = true;
				dismissLoginPop();
			}
            break;

       // All three kinds try gotoLinkageTab, which proceeds only once the user data is ready, so
       // the first event to find it ready opens the tab.
       case 2101:
       case 2102:
       case 2123:
        	gotoLinkageTab();
        	break;
        	
		// Only hides the loading popup and cancels the timeout.
		case 2132:
			dismissLoginPop();
			TimeOutHandler.removeMessages(0);
			break;
		// The generic alert is shown only when showLinkageErrMsg returns an empty message.
		case 2122: //联动用户登录失败
			loginErr = true;
			String errmsg = null;//android项目有返回码的错误提示 
			Log.Activity.e("联动用户登录失败! err_no/callback_handle:" + param1);
			dismissLoginPop();
			TimeOutHandler.removeMessages(0);
			errmsg = LinkageCommunityUtils.showLinkageErrMsg(this, param1);
			if(TextUtils.isEmpty(errmsg)){
				AlertToast.showAlert(PhoneLoginActivity.this,getString(R.string.info_login_err));
			}
        default:
            break;
        }

    }
    
    /**  去Main  */
    private void gotoLinkageTab(){
		// Proceeds only if the tab has not been opened yet, the user info for str_phone is ready,
		// loginErr is false and the manager's current user name equals str_phone. Any existing
		// LinkageTabActivity is finished first, so one instance remains, and this page finishes
		// afterwards.
		if(!alreadyGoLinkageTab && LinkageManager.getInstance().isUserInfoReady(str_phone) && !loginErr){
			String usename = LinkageManager.getInstance().getUserName();
			if(usename != null && usename.equals(str_phone)){
				Log.Activity.d("联动用户登录成功!");
				alreadyGoLinkageTab = true;//记录是否已经寻找到带登录用户的设备表
				TimeOutHandler.removeMessages(0);
				dismissLoginPop();
				// 进入列表主页面
				ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
				UIHelper.showPage(this, LinkageTabActivity.class, new Bundle());
				this.finish();
			}
		}
    }

	/**
	 * Maps last_err values 1 to 6, 8 and 9 to their messages; any other value, including 7, gets
	 * the generic login error.
	 */
	private void showErrAlert(int last_err) {
		switch (last_err) {
		case 1:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.info_login_wrongsn));
			break;
		case 2:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.info_login_wrongnickname));
			break;
		case 3:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.info_login_wrongnickpwd));
			break;
		case 4:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.info_login_noregister));
			break;
		case 5:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.bind_tip));
			break;
		case 6:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.bind_full));
			break;
		case 8:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.sys_dev_net_err));
			break;
		case 9:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.sys_dev_server_busy));
			break;
		default:
			AlertToast.showAlert(PhoneLoginActivity.this,
					getString(R.string.info_login_err));
			break;
		}
	}
	
	/**
	 * Returns false, so the Handler's own handleMessage still runs after this callback.
	 */
	private Handler	clearEditPwdHandler	= new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == MSGWHAT_CLEARPWD){
				edit_pwd.setText("");
			}
			return false;
		}
	});
}
