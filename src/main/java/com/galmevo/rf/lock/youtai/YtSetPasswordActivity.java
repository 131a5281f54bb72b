/*
 * Runs a screen that sets or changes the numeric password of a lock device, found by the integer
 * handle passed in the launching intent. The intent extras choose the mode. In set mode the
 * old-password field is hidden, and text watchers enable the OK button only once every required
 * field is non-empty. On OK the input is checked, then converted to integers and sent through
 * CLib; if the call is accepted, a loading popup appears and a timeout is scheduled.
 * CallbackHandler later closes the popup and either finishes the page or shows an error, and the
 * timeout reports failure if no reply arrives.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class YtSetPasswordActivity extends BaseActivity {
	
	/**
	 * Old, new and confirm fields; the old one is hidden in set mode and never read there.
	 */
	private EditText edit_old,edit_new,confirm;
	Button BtnOk;
	private View view_bg;
	/**
	 * Device handle from the intent, used both for the CLib calls and for looking up the device
	 * status on timeout.
	 */
	int handle = 0;
	private boolean setOrChange = true;			//true--设置密码   false--修改密码
	private Bundle Extras;
	
	private static final int DEF_LOADING_TIME = 10000;
	PopupWindow mPopLoading = null;
	/**
	 * Fires DEF_LOADING_TIME after a lock request is accepted. It only reports failure if the
	 * loading popup is still up. A reply that leaves the page open removes it, so it cannot fire
	 * during a retried request.
	 */
	private Handler TimeOutHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (mPopLoading != null && mPopLoading.isShowing()) {
				dismissLoadingPop();
				Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
				// status 2: device online
				if (null != slave && slave.status != 2) {
					AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.sys_dev_offline));
				}
				AlertToast.showAlert(YtSetPasswordActivity.this, getString(R.string.sys_settings_pwd_fail));
			}
			
			return true;
		}
	});
	
	/**
	 * Builds the full-screen, non-focusable popup the first time it is needed. Because
	 * dismissLoadingPop clears the field, each request after a reply builds a fresh popup.
	 */
	private void showLoadingPop() {
		if (mPopLoading == null) {
			View loadingView = getLayout(R.layout.pop_loading);
			TextView tv = (TextView) loadingView.findViewById(R.id.TextView_pop_loading_text);				
			tv.setText(R.string.common_wait);
			mPopLoading = new PopupWindow(loadingView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
		}
		if (mPopLoading != null && !mPopLoading.isShowing()) {
			mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
		}
	}
	/**
	 * Clearing mPopLoading here is what makes the timeout handler see no popup and stay silent
	 * after a reply.
	 */
	final void dismissLoadingPop() {
	
			if (mPopLoading != null && mPopLoading.isShowing()) {
				try {
					mPopLoading.dismiss();
					mPopLoading = null;	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout and listeners are set up, because setButtonEnableListener and
		// initSubView branch on setOrChange.
		this.getExtraData();
		this.setContentView(R.layout.page_ytlock_change_pwd);
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		AppStyleManager.setEditTextStyle(this, edit_new, edit_old, confirm);
		if(setOrChange)
			this.setTitle(this.getString(R.string.ytlock_set_password));
		else this.setTitle(this.getString(R.string.ytlock_mod_password));
		setButtonEnableListener();
		this.setStatusErrFullScreenEnabled(true);
		this.setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoadingPop();
		// Drops any pending timeout so it cannot show toasts after the page is gone.
		TimeOutHandler.removeMessages(0);
	}
	
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if(Extras!=null) {
			handle = Extras.getInt("handle", 0);
			// If extras exist but lack the key, this yields false (change mode); only a missing
			// extras bundle keeps the field default of set mode.
			setOrChange = Extras.getBoolean("set_or_change", false);
		}
	}

	@Override
	protected void initSubView() {
		view_bg = findViewById(R.id.lin_ytlock_change_pwd);
		edit_old = (EditText) this.findViewById(R.id.edit_changepwd_input1);
		edit_new = (EditText) this.findViewById(R.id.edit_changepwd_input2);
		confirm = (EditText) this.findViewById(R.id.edit_changepwd_input3);
		BtnOk=(Button) this.findViewById(R.id.btn_changepwd_ok);
		if(setOrChange) {
			edit_old.setVisibility(View.GONE);
		}
		else {
			edit_old.setVisibility(View.VISIBLE);
		}
		
		this.setSubViewOnClickListener(BtnOk);
	}
	
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v != null) {
			int id = v.getId();
			if(id == R.id.btn_changepwd_ok) {
				ChangePwdClick(v);
			}
		}
	}
	
	public void ChangePwdClick(View v)
	{
		// Checks run in order and stop at the first failure, so each failure shows exactly one
		// toast: empty new, short old (change mode), short new, old equal to new, then confirm
		// mismatch.
		String pwd_old = edit_old.getText().toString();
		String pwd_new = edit_new.getText().toString();
		String pwd_confirm = confirm.getText().toString();
		//check pwd
		if(pwd_new==null || pwd_new.length()<1) {
			AlertToast.showAlert(this, this.getString(R.string.layout_change_newpwd));
			return ;
		}
		if(setOrChange==false && pwd_old.length()<6) {
			AlertToast.showAlert(this, this.getString(R.string.ytlock_old_pwd_short));
			return ;
		}
		if(pwd_new.length()<6) {
			AlertToast.showAlert(this, this.getString(R.string.ytlock_new_pwd_short));
			return ;
		}
		if(setOrChange==false) {
			if(pwd_old==null || pwd_old.length()<1) {
				AlertToast.showAlert(this, this.getString(R.string.layout_change_oldpwd));
				return ;
			}
			if(pwd_old.equals(pwd_new)) {
				AlertToast.showAlert(this, this.getString(R.string.info_changepwd_same));
				return ;
			}	
		}
		if(!pwd_confirm.equals(pwd_new)) {
			AlertToast.showAlert(this, this.getString(R.string.info_changepwd_notsame));
			return ; 
		}
		// Example in set mode: new and confirm both "123456" pass every check, and CreatePwd is
		// called with the integer 123456. A non-zero return fails at once, with no popup or
		// timeout.
		int res = 0;
		if(setOrChange)
			res = CLib.ClYTRFDoorLockCreatePwd(handle, Integer.valueOf(confirm.getText().toString()));
		else 
			res = CLib.ClYTRFDoorLockModfiyPwd(handle, Integer.parseInt(edit_old.getText().toString())
				, Integer.parseInt(confirm.getText().toString()));
		if(res != 0)
			AlertToast.showAlert(this, this.getString(R.string.sys_settings_pwd_fail));
		else {
			showLoadingPop();
			// Message what 0 is the only one the handler and its removeMessages calls use.
			TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
		}
	}
	
	
	
	/**
	 * The three tags record whether the old, new and confirm fields are non-empty. Each listener
	 * enables OK only when its own field is non-empty and the other required tags are true, then
	 * stores its own state. Example in change mode: with old and new filled, typing into confirm
	 * enables the button, and clearing new disables it again. In set mode the old field gets a
	 * null listener and tag_id1 is never read.
	 */
	private void setButtonEnableListener() {
		// Tags start false so the listener casts never meet a null before the first edit.
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener OldTxtChange = null;  
		TextInputWatcher.TextListener NewTxtChange = null;
		TextInputWatcher.TextListener ConfirmTxtChange = null;
		
		
		if(setOrChange) {
			
			NewTxtChange = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !isEmpty);
				}
			};
			
			
			ConfirmTxtChange = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2))  {
						BtnOk.setEnabled(true);
					}else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !isEmpty);
				}
			};
			
			
		}else {
			OldTxtChange = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2) && (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id1, !isEmpty);
				}
			};
			
			NewTxtChange = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id3)) {
						BtnOk.setEnabled(true);
					}else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id2, !isEmpty);
				}
			};
			
			
			ConfirmTxtChange = new TextInputWatcher.TextListener() {
				
				@Override
				public void txtChangeListener(boolean isEmpty) {
					if(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id2)) {
						BtnOk.setEnabled(true);
					}else {
						BtnOk.setEnabled(false);
					}
					BtnOk.setTag(R.string.tag_id3, !isEmpty);
				}
			};
		}
		
		edit_old.addTextChangedListener(new TextInputWatcher(edit_old).setTextInputListener(OldTxtChange));
        edit_new.addTextChangedListener(new TextInputWatcher(edit_new).setTextInputListener(NewTxtChange));
        confirm.addTextChangedListener(new TextInputWatcher(confirm).setTextInputListener(ConfirmTxtChange));
	}
	
	@Override
	/**
	 * 处理c-lib的反馈消息
	 */
	public void CallbackHandler(int c_handle, int u_handle, int msg){
		// super runs first so the base activity handles the event before this page reacts.
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", c_handle, u_handle, msg));
		super.CallbackHandler(c_handle, u_handle, msg);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + c_handle);
		
		switch(c_handle)
		{
		
		// Set succeeded: the new password goes back to the caller under "pwd" with result code 1,
		// and the page closes.
		case 1277:
			dismissLoadingPop();
			AlertToast.showAlert(this, this.getString(R.string.ytlock_set_pwd_ok));
			Intent intent = new Intent();
			intent.putExtra("pwd", Integer.parseInt(confirm.getText().toString()));
			setResult(1, intent);
			finish();
			break;
		// Change succeeded: the page closes with no result data.
		case 1278:
			dismissLoadingPop();
			AlertToast.showAlert(this, this.getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		// This reply keeps the page open, so the pending timeout is removed as well as the popup,
		// leaving the user free to retry.
		case 1280:
			dismissLoadingPop();
			TimeOutHandler.removeMessages(0);
			AlertToast.showAlert(this, this.getString(R.string.ytlock_old_pwd_err));
			break;
		case 1298:
			dismissLoadingPop();
			TimeOutHandler.removeMessages(0);
			AlertToast.showAlert(this, this.getString(R.string.common_fail));
		default:
			break;
		}
	}
}
