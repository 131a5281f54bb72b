/*
 * Lets a user change a password: the old, new and confirm fields are checked on the device, then
 * the change is sent either through LinkageManager (linkage supported and not a device password)
 * or through CLib using the handle from the intent extras. A zero return only means the request
 * went out: isHandling is set to block repeat taps, and the result arrives later in
 * CallbackHandler as an event number, which shows a message and closes the screen on success.
 * isHandling is cleared by a 5-second posted runnable or by event 6 or 2130. The OK button stays
 * disabled until all three fields are non-empty, tracked through three view tags.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;

public class PhoneChangePwdActivity extends BaseActivity {
	
	private EditText edit_old;
	private EditText edit_new;
	private EditText confirm;
	Button BtnOk;
	private Bundle Extras;
	/**
	 * CLib user handle from the "handle" extra, 0 when absent; passed to ClUserSamePassword,
	 * ClUserModifyPassword and UserLookup.
	 */
	private int handle = 0;
	/**
	 * When true, the title shows the device-password mode, the CLib path is taken even if linkage
	 * is supported, and the stored user record is not updated.
	 */
	private boolean dev_pwd = false;

	/**
	 * Milliseconds, as postDelayed expects, so the guard lifts after 5 seconds.
	 */
	private static final int DELAY_CLEAR_RUNNABLE = 5000;
	private Runnable clearHandleEvent;
	boolean isHandling = false;
	@Override
	protected void initSubView() {

		edit_old = (EditText)findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText)findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText)findViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button)findViewById(R.id.btn_changepwd_ok);
		
		clearHandleEvent = new Runnable() {
			
			@Override
			public void run() {
				isHandling = false;
			}
		};
		setSubViewOnClickListener(BtnOk );
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null)
		{
			if (v.getId() == R.id.btn_changepwd_ok) {
				ChangePwdClick(v);
			} 
		}		
	}	
	
	public void ChangePwdClick(View v) {
		// Ignores taps while a sent request awaits its callback or timeout.
		if(isHandling)
			return;
		String old_name=edit_old.getText().toString();
		String new_name=edit_new.getText().toString();
		String confirmpwd=confirm.getText().toString();
		// Compared against the raw length: with a limit of 16, a 17-character password is
		// rejected.
		int max_user_passwd_len=ConfigUtils.getCLibInfo().limit.max_user_passwd_len;
		
		// Checks run in order and only the first failing one is shown; for example, a mismatch
		// with confirm is reported only after the length check passes.
		if (old_name == null || old_name.length() < 1) {
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));

		} else if (new_name == null || new_name.length() < 1
				) {
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
		}
		else if(old_name.equals(new_name)){
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
		}
		else if (new_name.length() > max_user_passwd_len) {
			AlertToast.showAlert(this, "密码过长!");
		}
		else if(!confirmpwd.equals(new_name))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));
		}
		else {

			if(ConfigUtils.is_support_linkage&&!dev_pwd)
			{
				LinkageManager manager=LinkageManager.getInstance();
				// The old password is checked locally before any modify request is sent.
				if(manager.isSameUserPassword(old_name))
				{
					// confirmpwd equals new_name here, because the mismatch branch has already
					// been ruled out.
					int ret = manager.userModify(LinkageManager.getInstance().getUserName(), confirmpwd);
					if(ret==0)
					{
						isHandling = true;
						// Removing before posting keeps only one pending reset, so the 5 seconds
						// count from the latest request.
						BtnOk.removeCallbacks(clearHandleEvent);
						BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
					}
					else
						CLib.showRSErro(this, ret);
				}
				else
				{
					AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				}
			}
			else
			{
				if(!CLib.ClUserSamePassword(handle, old_name))
				{
					AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));
				}
				else {				
						int ret = CLib.ClUserModifyPassword(handle, new_name);
						if(ret==0)
						{
							isHandling = true;
							BtnOk.removeCallbacks(clearHandleEvent);
							BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
							// Only phone users on the normal password path get their saved SQLite
							// record rewritten with the new password, so a later login uses it.
							if(isPhoneUser&&dev_pwd==false) {
								UserInfo user_info = CLib.UserLookup(handle);
								if (user_info != null) {
									user_info.password = new_name;
									SQLiteUtils.update_or_insert_user(this, user_info, true, user_info.getUserType());
								}
							}

						}
						else
						{
							AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
						}

				}
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_change_pwd);
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new,edit_old,confirm);
		Extras = getIntent().getExtras();
		
		if (Extras != null) {
			// Both values keep their defaults (0 and false) when the screen is opened without
			// extras.
			handle = Extras.getInt("handle", 0);
			dev_pwd = Extras.getBoolean("dev_pwd", false);
		}
		if(dev_pwd)
			setTitle(getString(R.string.mode_dev_pwd));
		else
			setTitle(getString(R.string.page_change_password_title));
		setButtonEnableListener();
	}
	private void setButtonEnableListener() {
		// tag_id1 tracks the new field, tag_id2 the old field and tag_id3 the confirm field, each
		// true when non-empty. Each listener enables the button only if its own field is non-empty
		// and the other two tags are true, then stores its own state. For example, with old and
		// confirm filled, typing in new enables the button.
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2) && (Boolean)BtnOk.getTag(R.string.tag_id3)){
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				BtnOk.setTag(R.string.tag_id1, !isEmpty);
			}
		}));

		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id3)){
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				BtnOk.setTag(R.string.tag_id2, !isEmpty);
			}
		}));
		confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id2)){
					BtnOk.setEnabled(true);
				}else{
					BtnOk.setEnabled(false);
				}
				BtnOk.setTag(R.string.tag_id3, !isEmpty);
			}
		}));
	}
	
	@Override
	public void CallbackHandler(int msg, int handle, int erroCode) {
		// The object handle is printed as eight hex digits.
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg, handle, erroCode));
		super.CallbackHandler(msg, handle, erroCode);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + msg);
		switch (msg) {
		case 5: // password modified
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			// Phone users are skipped here; their record was already written in ChangePwdClick.
			if(!isPhoneUser)
				UserManager.sharedUserManager().saveAllUserInfo(this);
			finish();
			break;
		case 6: // password modification failed
			isHandling = false;
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
			break;
		case 7: // nickname modified
			AlertToast.showAlert(this, getString(R.string.sys_settings_nickname_ok));
			if(!isPhoneUser)
				UserManager.sharedUserManager().saveAllUserInfo(this);
			this.finish();
			break;
		case 8: // nickname modification failed
			CLib.showModifyNameDetailError(erroCode);
			break;
		case 2130: // linkage user modified
			isHandling=false;
			// Reads the confirm field when the event arrives, so the stored linkage password is
			// whatever the field holds at that moment.
			ConfigUtils.setLinkageUserPwd(LinkageManager.getInstance().getUserName(),confirm.getText().toString( ));
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		case 2131: // linkage user modification failed
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));
			break;
		}

	}
}
