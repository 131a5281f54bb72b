/*
 * Closes the login dialog without touching the device or the activity's login fields.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * 登陆取消事件监听类
 *
 */
class LoginCancelListener implements View.OnClickListener {
	/**
	 * Dialog created by the caller; this listener only dismisses it.
	 */
	final CustomSlidDialog dialog;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	LoginCancelListener(WujiaListActivity activity, CustomSlidDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
	}
}
