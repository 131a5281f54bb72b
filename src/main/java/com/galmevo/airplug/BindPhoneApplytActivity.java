/*
 * A form where this phone applies, with a name and a message, to be bound to the user behind
 * handle. login_type from the extras picks the title and button text. The is_login and is_phone
 * flags decide whether leaving the page logs the user out or logs in again. OnClickApply builds a
 * BindPhoneItem from the fields and sends it with ClUserBindPhone. The outcome arrives later in
 * CallbackHandler: event 11 checks the user's last error, and events 18 and 19 either show a
 * dialog or open BindPhoneTabActivity and log in again.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class BindPhoneApplytActivity extends BaseActivity{
    private Bundle Extras;
	String bind_txt;
	int handle;
	EditText phone_name;
	EditText phone_dec;
	Button button_apply;
	BindPhoneItem bind_info;
	int login_type;
	boolean is_login = false;
	boolean is_phone;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void initSubView() {
		phone_name  = (EditText)findViewById(R.id.editText_ph_name);
		phone_dec = (EditText)findViewById(R.id.editText_bind_dec);
		button_apply = (Button)findViewById(R.id.button_apply);
		setSubViewOnClickListener(findViewById(R.id.button_apply));
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		if(v!=null)
		{
			switch(v.getId())
			{
			case R.id.button_apply:
				OnClickApply(v);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_apply);
		setTitleVisibility(true);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			// Missing extras leave handle and login_type at 0 and both flags false, so leaving
			// through finishPage logs out and does not log in again.
			handle = Extras.getInt("handle", 0);
			login_type = Extras.getInt("login_type", 0);
		    is_login = Extras.getBoolean("is_login", false);
		    is_phone = Extras.getBoolean("is_phone", false);
		}
		// LT_NORMAL titles the page as binding my phone; every other login_type titles it as an
		// application.
		bind_txt  = login_type == DevInfo.LT_NORMAL? getString(R.string.bind_my_phone):getString(R.string.bind_phone_apply);
		setTitle(bind_txt);
		String textStr = login_type == DevInfo.LT_NORMAL? getString(R.string.bind_my_phone):getString(R.string.bind_apply);
		button_apply.setText(textStr);
		// The watcher is given the library's max_bind_name_len as its limit for the name.
		phone_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_bind_name_len));
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The exit path used by the dialogs logs out only if the page was opened without is_login. It
	 * logs in again only when is_phone is set, then finishes.
	 */
	public void finishPage()
	{
		if(!is_login)
			CLib.ClUserLogout(handle);
		
		if(is_phone)
			CLib.ClUserRelogin(handle);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event logs out, so holding the key does not repeat the logout. super
		// still handles the key afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(!is_login)
			CLib.ClUserLogout(handle);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onBackBtnClick() {
		if(!is_login)
			CLib.ClUserLogout(handle);
		finish();
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("收到事件, event = " + event);
		switch( event )
        {
		case 11:  
        	UserInfo user = CLib.UserLookup(obj_handle);
        	if(user!=null)
        	{
        		// On last_err 6 the logout is deferred. The break below leaves the switch, and the
        		// logout happens in finishPage once OK is pressed.
        		if(user.last_err == 6)
        		{
        			new CustomDialog(this).setTitle(getString(R.string.common_prompt))
        			.setMessage(getString(R.string.bind_full))
        			.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
        				@Override
        				public void onClick(CustomDialogInterface dialog, int which,
        						CharSequence info) {
        					dialog.dismiss();	
        					finishPage();
        				}
        			})
        			.show();
        			break;
        		}
        	}
        	// For any other outcome the user is logged out right away unless is_login was set.
        	if(!is_login)
        		CLib.ClUserLogout(handle);
        	break;
        	
		case 18:
		case 19:
			
			// With LT_UNBIND a dialog is shown and the page closes through finishPage once it is
			// confirmed. Any other type opens BindPhoneTabActivity with the handle, logs in again
			// and finishes.
			if(login_type == DevInfo.LT_UNBIND)
			{
				Log.BindPhone.i("申请绑定： login_type = LT_UNBIND");
				
				new CustomDialog(this).setTitle(getString(R.string.bind_send)).setCancelable(true)
				.setMessage(getString(R.string.bind_wait_respons))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence info) {
						dialog.dismiss();
						finishPage();
					}
				})
				.show();
			}else
			{	
				AlertToast.showAlert(this, getString(R.string.bind_succe));
				Intent intent = new Intent(this, BindPhoneTabActivity.class);
				intent.putExtra("handle", handle);
				startActivity(intent);
				int ret = CLib.ClUserRelogin(handle);
				Log.BindPhone.i("绑定本机： login_type = LT_NORMAL  重新登陆ret= " + ret);
				finish();
			}
			break;
		}
	
	}
	
	public void OnClickApply(View v)
	{
		String bind_name = phone_name.getText().toString();
		String message = phone_dec.getText().toString();
		String bind_uuid;
		// With no user for handle the click does nothing, not even the empty-name check.
		UserInfo info = CLib.UserLookup(handle);
		if(info!=null)
		{
			bind_uuid = DevInfo.getUUID(this.getApplicationContext());
			// A name made only of spaces counts as empty and stops the request.
			if(bind_name == null||bind_name.trim().equals(""))
			{
				/** 绑定名不能为空 */
				AlertToast.showAlert(this,getString(R.string.common_null_name));
				return;
			}
			bind_info = new BindPhoneItem();
	        bind_info.bind_name = bind_name;
	        bind_info.bind_message = message;
	        bind_info.bind_uuid = bind_uuid;
	        if(info!=null)
	        {
	        	// The username is sent as the phone number only for phone-number users; all others
	        	// send an empty string.
	        	if(info.is_phone_user)
	        		bind_info.phone_number = info.username;
	        	else
	        		bind_info.phone_number = "";
	        }
	        else
	        	bind_info.phone_number = "";
	        long systemTime = System.currentTimeMillis();
	        // Drops the milliseconds before formatting. For example, 123456789 ms becomes 123456 s
	        // and then 123456000 ms.
	        int td = (int)(systemTime/1000);
	        java.util.Date d = new Date(td*1000L);
			bind_info.timestamp = sdf.format(d);
	        bind_info.phone_model = android.os.Build.MODEL;
	        // ret is only logged; success or failure is handled when the callback events arrive.
	        int ret = CLib.ClUserBindPhone(handle,bind_info);
	        Log.BindPhone.i("类型："+bind_txt+",结果："+ret+",handle:"+handle+","+phone_name.getText().toString());
	        
		}
	}

}
