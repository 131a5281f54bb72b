/*
 * Dismisses the rename dialog without applying any name.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * 重命名取消事件监听类
 *
 */
class RenameCancelListener implements View.OnClickListener {
	/**
	 * Dialog created by the caller; this listener only dismisses it.
	 */
	final CustomSlidDialog dialog;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	RenameCancelListener(WujiaListActivity activity, CustomSlidDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		dialog.dismiss();
	}
}
