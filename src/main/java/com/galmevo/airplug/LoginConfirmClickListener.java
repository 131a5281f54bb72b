/*
 * Reads the password typed into the dialog and, if it is non-empty, records the device serial and
 * a try-login flag on the activity. It then either sends a login change to the native library or
 * stores a user record, depending on isPhoneUser.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * 登陆确认事件监听类
 *
 */
class LoginConfirmClickListener implements View.OnClickListener {
	final CustomSlidDialog dialog;
	final DevInfo dev;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	LoginConfirmClickListener(WujiaListActivity activity, CustomSlidDialog dialog, DevInfo dev) {
		this.activity = activity;
		this.dialog = dialog;
		this.dev = dev;
	}

	public void onClick(View v) {
		String pwd = dialog.getTypeString();
		// Null or empty input shows a prompt and leaves the dialog open.
		if (pwd != null && pwd.length() > 0) {
			activity.try_login_dev_sn = dev.sn;
			activity.is_try_login = true;
			if (activity.isPhoneUser) {
				// 登录设备
				int result = CLib.ClUserModifyLogin(dev.handle, pwd, 1);
				// A non-zero return is an error code passed to showRSErro; the dialog still
				// closes.
				if (result != 0) {
					CLib.showRSErro(activity.getBaseContext(), result);
				}
			} else {
				// 添加用户密码
				UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev.sn), pwd, dev.sub_type);
				// Saves the whole user list after each add.
				UserManager.sharedUserManager().saveAllUserInfo(activity);
			}
			
			dialog.dismiss();
		} else {
			AlertToast.showAlert(activity, activity.getString(R.string.sys_settings_pwd_desp));
		}
	}
}
