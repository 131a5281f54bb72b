/*
 * Screen that renames a device and, when the device supports it, sets a new password. onCreate
 * reads the handle and an optional next-page class name from the intent, looks up the device,
 * fills the serial and name fields and shows or hides the password fields. The OK button validates
 * input, sends the nickname request and, if supported, the password request through CLib, then
 * shows a loading popup and arms a 30-second timeout. CallbackHandler events move the two
 * MOD_STATE fields, and once neither is START, doEvent closes the popup and either leaves for the
 * next page or resets the states for another try. A separate 10-second loading timeout covers
 * waiting for LAN device info.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoNewActivity extends BaseActivity
{
	/**
	 * NONE means idle and START means a request was sent and no result has arrived yet.
	 * CallbackHandler sets SUCESS or FAIL.
	 */
	enum MOD_STATE {
		NONE,
		START,
		SUCESS,
		FAIL
	}
	/**
	 * Shared with TimeOutCallback, which resets both to NONE when the modify timeout fires.
	 */
	MOD_STATE modNickname = MOD_STATE.NONE;
    MOD_STATE modPasswd = MOD_STATE.NONE;

	/**
	 * checkInput refuses this exact password and opens a dialog instead, so it is only sent
	 * through that dialog.
	 */
	private static final String DEF_PWD = "123456";
	
	/**
	 * Limit in UTF-8 bytes, not characters. initData replaces it with the library's
	 * max_user_name_len when limit info exists. For example, 11 Chinese characters at 3 bytes each
	 * make 33 bytes, which is over 32 and is rejected.
	 */
	private int MAX_NICKNAME_LEN = 32;
	
	/**
	 * Stays 0 when the intent has no "handle" extra. It is used for the device lookup and is
	 * forwarded to the next page.
	 */
	private int mHandle = 0;
	private String mNextPageClassName = null;
	private EditText mEtDevSn;
	private EditText mEtDevName;
	/**
	 * Package-private so ClearPwdClickListener can clear and refocus them.
	 */
	EditText mEtDevPwd;
	EditText mEtDevPwdConfirm;
	private Button mBtnOk;
	private DevInfo mDev;
    private View mViewPage;

    private PopupWindow mPopLoading;
    private View mPopView;
    private TextView mTvPopText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The handle must be read before refreshDev looks the device up, and refreshDev must run
		// before initData and checkSupportPwd, which both read mDev.
		getIntentData();
		
		setContentView( R.layout.smart_socket_edit_info_entry );
		refreshDev();
		initData();
		checkSupportPwd();
	}
	
	private void getIntentData()
	{
		Intent intent = getIntent();
		mHandle = intent.getIntExtra("handle", 0);
		Bundle b = intent.getExtras();
		if (b != null) {
			// Optional. When it is null or empty, next() chooses a control page from the device
			// type.
			mNextPageClassName = b.getString("class_name");
		}
	}
	
	@Override
	protected void initSubView() 
	{
		setTitle( getString(R.string.e_plug_info_title) );
		mViewPage = findViewById( R.id.rl_smart_socket_info_entry );
		mEtDevSn = (EditText) findViewById(R.id.edit_socket_sn);
        mEtDevName = (EditText) findViewById(R.id.edit_socket_name);
        mEtDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
        mEtDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
        findViewById(R.id.btn_begin_match).setVisibility(View.GONE);        // 不需要匹配按钮
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
        mBtnOk.setVisibility(View.VISIBLE);

        mPopView = getLayout( R.layout.pop_loading );
        mTvPopText = (TextView) mPopView.findViewById( R.id.TextView_pop_loading_text );
        // Full-screen and not focusable. The transparent ColorDrawable(0) background leaves the
        // page visible under the spinner.
        mPopLoading = new PopupWindow( mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false );
        mPopLoading.setBackgroundDrawable( new ColorDrawable( 0 ));
        // The serial is display-only: TYPE_NULL keeps the keyboard from opening, and the field is
        // disabled.
        mEtDevSn.setInputType( InputType.TYPE_NULL );
        mEtDevSn.setEnabled( false );
        
        AppStyleManager.setBtnClickSelectorStyle( this, mBtnOk );
        AppStyleManager.setEditTextStyle( this, mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm );
        
        setSubViewOnClickListener( mBtnOk );
	}
	
	private void initData()
	{
		if (ConfigUtils.getCLibInfo().limit != null) {
			MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
		}
		// The text is set once here. showLoadingPop(true) shows it while device info loads, and
		// showLoadingPop(false) hides it during a modify.
		mTvPopText.setText(R.string.linage_loading_dev_info);
		refreshShowDevInfo();
	}
	
	private void refreshShowDevInfo()
	{
		// Fills the fields only while the serial field is still empty, so a repeat call from event
		// 4 does not overwrite a name the user has already typed.
		String sn = mEtDevSn.getText().toString().trim();
		if(mDev != null && TextUtils.isEmpty(sn))
		{
			mEtDevSn.setText( Long.toString( mDev.sn ) );
			mEtDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(mDev.sub_type, mDev.ext_type));
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// shownLoading stops a second loading task from being scheduled after one has shown the
		// popup. No loading is scheduled when la_info is null.
		if( !shownLoading && mDev != null && mDev.la_info != null && !mDev.la_info.is_valid )
		{
			//设备详细信息尚未有效时，延迟显示loading并等待设备信息
			mViewPage.postDelayed(new LoadingShowTask(this), 1000);
		}
	}
	
	@Override
	protected void onPause() 
	{
	    super.onPause();
	    
	    // Both timeouts are cancelled with the popup so that no timeout toast or reload fires
	    // while the page is in the background.
	    dismissLoadingPop();

	    mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
        mTimeOutHandler.removeMessages(MSG_MODIFY);
	}
	
	final void refreshDev()
	{
		// May leave mDev null. la_info is reloaded from LAN info by serial on each call, which
		// lets event 4 and the loading timeout pick up newer data.
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if(mDev != null)
		{
			mDev.la_info = DevUtils.getLanDevInfo(mDev.sn);
		}
	}
	
	/**
     * 根据device info判断是否需支持修改密码
     */
	final void checkSupportPwd()
	{
		if(mDev != null)
		{
			if(mDev.isSupportChangePwd())  //支持修改密码
			{
				mEtDevPwd.setVisibility(View.VISIBLE);
				mEtDevPwdConfirm.setVisibility(View.VISIBLE);
			}
			else
			{
				mEtDevPwd.setVisibility(View.GONE);
				mEtDevPwdConfirm.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch(v.getId())
		{
		// There is no break, so control falls into default, which only breaks.
		case R.id.btn_linkage_ok:
		onClickOk();
			
				
		default:
			break;
		}
	}

	private void onClickOk()
	{
		// Ignores repeat taps while any tracked request is still pending.
		if(isModifying() == true)
		{
			return;
		}
		
		if( !checkInput() )
		{
		    return ;
		}
		
		// The keyboard is hidden before doModify shows the loading popup.
		hideSoftware();
		doModify();
	}
	

	/**
	 * Busy means a tracked state is not NONE. The password state only counts when the device
	 * supports changing passwords.
	 */
	private boolean isModifying()
	{
		boolean ret = false;
		if(mDev != null && mDev.isSupportChangePwd())
		{
			if(modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE)
			{
				ret = true;
			}
		}
		else
		{
			if(modNickname != MOD_STATE.NONE)
			{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Checks run in this order: name empty, name too long, then, only for devices that support a
	 * password, password empty, confirmation empty, mismatch, default password. Only the first
	 * failing check shows a message. The default password returns false but opens a dialog that
	 * can still send it.
	 */
	private boolean checkInput()
	{
		boolean ret = false;
        String devName = mEtDevName.getText().toString().trim();
        String devPwd      = mEtDevPwd.getText().toString().trim();
        String devCfmPwd   = mEtDevPwdConfirm.getText().toString().trim();
        
        if( TextUtils.isEmpty( devName ) )
        {
            AlertToast.showAlertCenter(this, getString( R.string.eplug_modinfo_nickname_empty ) );
        }
        else
        {
        	/*昵称按utf-8字节长度校验*/
            int len = 0;
            try {
				// Counts bytes so the limit matches the library's byte length. For example, "abc"
				// gives 3.
				len = devName.getBytes("utf-8").length;
			} catch (UnsupportedEncodingException e) {
				AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_invalid));
				return ret;
			}
            
            if (len > this.MAX_NICKNAME_LEN) {
            	AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_toolong));
            	return ret;
            }

            if(mDev == null || mDev.isSupportChangePwd() != true)
            {  //设备不支持修改密码，不具备输入密码的规则
                ret = true;
            }
            else{  //设备支持修改密码，需要完成原有密码的规则
            	if( TextUtils.isEmpty( devPwd ) )
            	{
            		AlertToast.showAlertCenter(this, getString( R.string.eplug_modinfo_passwd_empty ) );
            		return ret;
            	}
            	
            	if(TextUtils.isEmpty(devCfmPwd) )
            	{
            		AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
            		return ret;
            	}
            	
                if(devCfmPwd.equals(devPwd) == true)
                {
                    // Typing 123456 in both fields leaves ret false and opens the default-password
                    // dialog instead.
                    if (DEF_PWD.equals(devPwd))
                    {
                        showDefPasswordNotice();
                    }
                    else
                    {
                        ret = true;
                    }
                }
                else
                {
                    AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
                }
            }
        }    
        
        return ret;
	}
	
	/**
	 * Sends the nickname first, and the password only if the nickname call returned 0. A non-zero
	 * return resets both states so OK can be pressed again. On success, completion depends on
	 * CallbackHandler events or the MSG_MODIFY timeout. Package-private so
	 * ModifyAgainClickListener can call it and skip checkInput.
	 */
	final void doModify()
	{
		if(mDev == null)
    	{
    		AlertToast.showAlertCenter(EplugModInfoNewActivity.this, getString(R.string.eplug_modinfo_dev_not_find) );
    		finish();
    	}
    	else
    	{
    		String devName = mEtDevName.getText().toString().trim();
    	    String devPwd = mEtDevPwd.getText().toString().trim();
    		// START is set before the call so isModifying already blocks new taps.
    		modNickname = MOD_STATE.START;
    	    int nameRet = CLib.ClUserModifyNickname(mDev.handle, devName);
    	    if(nameRet != 0)
    	    {
    	    	Log.Activity.d("nameRet=" + nameRet);
    	    	AlertToast.showAlertCenter(EplugModInfoNewActivity.this, getString(R.string.sys_settings_nickname_fail));
    	    	modNickname = MOD_STATE.NONE;
    	    	modPasswd = MOD_STATE.NONE;
    	    }
    	    else
    	    {
    	    	if(mDev.isSupportChangePwd())
        	    {
        	    	modPasswd = MOD_STATE.START;
        	    	int pwdRet = CLib.ClUserModifyPassword(mDev.handle, devPwd);
        	    	if(pwdRet != 0)
        	    	{
        	    		Log.Activity.d("pwdRet=" + pwdRet);
        		    	AlertToast.showAlertCenter(EplugModInfoNewActivity.this, getString(R.string.sys_settings_pwd_fail));
        		    	modNickname = MOD_STATE.NONE;
        		    	modPasswd = MOD_STATE.NONE;
        		    	return;
        	    	}
        	    }
        	    showLoadingPop(false);
        	    // If no result event arrives within 30 s, TimeOutCallback resets the states and
        	    // shows a failure toast.
        	    mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
    	    }
    	}
	}
	
	 private void showDefPasswordNotice()
     {
         // The button labelled eplug_modinfo_dialog_yes clears the fields for a new password. The
         // one labelled eplug_modinfo_dialog_no sends the default password anyway through
         // doModify.
         final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
         dialog.setCancelable(true);
         dialog.setTitle( getString( R.string.smart_config_mode_change ) );
         dialog.setMsg( getString( R.string.eplug_modinfo_passwd_is_def  ) );
         dialog.setCanceledOnTouchOutside(true);
         dialog.setNegativeButton( getString( R.string.eplug_modinfo_dialog_yes ),
                                   new ClearPwdClickListener(this, dialog ) );// 修改界面的密码
         dialog.setPositiveButton( getString( R.string.eplug_modinfo_dialog_no ),
                                   new ModifyAgainClickListener(this, dialog ));
         dialog.show();
     }
	
	@Override
	protected void CallbackHandler(int event, int ret, int data) {
		super.CallbackHandler(event, ret, data);
		Log.Activity.d("mod, event = " + event + " err = " + data);
		switch(event)
	    {
	    case 4:    // 设备信息更新
	    	refreshDev();
			checkSupportPwd();
	    	refreshShowDevInfo();

			// Once valid LAN info arrives, the 10-second loading timeout is cancelled and the
			// popup closed early.
			if(shownLoading && mDev != null && mDev.la_info != null && mDev.la_info.is_valid )
			{
				mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
				dismissLoadingPop();
			}
			break;
	    case 5:    // 修改密码成功
	    	UserManager.sharedUserManager().saveAllUserInfo(this);
	    	modPasswd = MOD_STATE.SUCESS;
	    	doEvent();
    		break;
	    case 6:    // 修改密码失败
	    	modPasswd = MOD_STATE.FAIL;
	    	doEvent();
	    	break;
	    case 7:    // 修改昵称成功
	    case 1214:
	    	UserManager.sharedUserManager().saveAllUserInfo(this);
	    	modNickname = MOD_STATE.SUCESS;
	    	doEvent();
	    	break;
	    case 8:    // 修改昵称失败
	    case 1260:
	    	modNickname = MOD_STATE.FAIL;
	    	doEvent();
	    	break;
	    default:
	    	break;
	    }
	}

	/**
	 * True when no tracked request is still START. For example, with password support, nickname
	 * SUCESS and password START return false, so doEvent keeps waiting.
	 */
	private boolean checkMod()
    {
    	boolean mod = false;
    	
    	if(mDev != null && mDev.isSupportChangePwd())
    	{
    		if(modPasswd != MOD_STATE.START && modNickname != MOD_STATE.START)
    		{
    			mod = true;
    		}
    	}
    	else
    	{
    		if(modNickname != MOD_STATE.START)
    		{
    			mod = true;
    		}
    	}
    	return mod;
    }
    
    /**
     * Joins failure texts into one toast; if both fail, the nickname message, a space and the
     * password message. Returns true only when every tracked state is SUCESS.
     */
    private boolean checkModifyResult()
    {
    	boolean res = false;
    	String fail = "";
    	if(modNickname == MOD_STATE.FAIL)
    	{
    		fail += getString(R.string.sys_settings_nickname_fail);
    	}
    	if(mDev != null && mDev.isSupportChangePwd() && modPasswd== MOD_STATE.FAIL)
    	{
    		if(!TextUtils.isEmpty(fail))
    			fail += " ";
    		fail += getString(R.string.sys_settings_pwd_fail);
    	}
    	if(!TextUtils.isEmpty(fail))
    	{
    		AlertToast.showAlertCenter(this, fail);
    	}
    	else
    	{
    		if(mDev != null && mDev.isSupportChangePwd())
        	{
    		    if(modNickname == MOD_STATE.SUCESS && modPasswd == MOD_STATE.SUCESS)
    		    {
    		    	res = true;
    	    	}
        	}
    		else
    		{
    			if(modNickname == MOD_STATE.SUCESS)
    			{
    				res = true;
    			}
    		}
    	}
    	return res;
    }
    
    /**
     * Acts only once every tracked request has finished: it closes the popup, cancels the modify
     * timeout, then moves on or resets.
     */
    private void doEvent() 
    {
	    if(checkMod())
	    {
	    	dismissLoadingPop();
	    	mTimeOutHandler.removeMessages(MSG_MODIFY);
	    	if(checkModifyResult())
	    	{
	    	    next();
	    	}
	    	else
	    	{
	    		// Resetting to NONE lets the user correct the input and press OK again.
	    		modPasswd = MOD_STATE.NONE;
	    		modNickname = MOD_STATE.NONE;
	    	}
	    }
	}
    
    /**
     * Checked in order: a low device version just finishes; a next-page class name opens that
     * page; otherwise the control page opens. A device whose isWunengDev returns true opens the
     * control page only when eplug has a valid on/off value, and otherwise opens the list page
     * with an alert.
     */
    private void next()
    {
    	if(mDev != null && mDev.isDevVersionLow())
		{
    		finish();
		}
		else
		{
			// isFinishing keeps a page from being started by an activity that is already closing.
			if(!TextUtils.isEmpty(mNextPageClassName) && !isFinishing())
			{
				Bundle extras = new Bundle();
				extras.putInt("handle", mHandle);
				UIHelper.showPage(this, mNextPageClassName, extras);
				finish();
			}
			else//没有传下一个类的地址
			{
				if(mDev != null && !isFinishing())
				{
					WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
					if (dev == null || !dev.isWunengDev())
					{
						Bundle extras = new Bundle();
						extras.putInt("handle", mHandle);
						ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, extras);
						finish();
					}
					else//物能设备需有插座开关信息才进入控制页
					{
						if(mDev.eplug != null && mDev.eplug.on_off_valid)
						{
							Bundle extras = new Bundle();
							extras.putInt("handle", mHandle);
							ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, extras);
							finish();
						}
						else//获取不到插座实时开关信息
						{
							AlertToast.showAlert(this, getString(R.string.info_adddevice_no_data));
							UIHelper.showWujiaListPage(this, mHandle, isPhoneUser);
							finish();
						}
					}
				}
			}
		}
    }

    /**
     * Does nothing if the popup is already showing, so the text visibility only changes on a fresh
     * show.
     */
    final void showLoadingPop( boolean showText ){
        if (mPopLoading != null && !mPopLoading.isShowing() ){
            if (showText)
            {
                mTvPopText.setVisibility( View.VISIBLE );
            }
            else
            {
                mTvPopText.setVisibility( View.GONE );
            }
            mPopLoading.showAtLocation( mViewPage , Gravity.CENTER, 0, 0 );
        }
    }

    final void dismissLoadingPop(){
        if(mPopLoading != null && mPopLoading.isShowing()){
            mPopLoading.dismiss();
        }
    }
    
    /**
     * Set true by LoadingShowTask and read by onResume and event 4.
     */
    boolean shownLoading = false;
    static final int DEF_LOADING_TIME = 10*1000;  //需要显示loading的默认时间为10秒
    static final int MSG_LOADING_DEV_INFO = 0;
    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the activity. Its
     * messages are handled by TimeOutCallback.
     */
    Handler mTimeOutHandler = new Handler(new TimeOutCallback(this));

    /**
     * Message codes 0 and 1 let TimeOutCallback tell the two timeouts apart.
     */
    static final int MSG_MODIFY = 1;
    private static final int DEF_MODIFY_TIME = 30*1000;
    
    private void hideSoftware()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view and window token there is no keyboard to hide, so the call is
		// skipped.
		if(getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null)
		{
	    	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
