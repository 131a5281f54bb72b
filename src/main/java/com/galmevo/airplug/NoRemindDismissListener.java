/*
 * If the checkbox is ticked, stores the newest Android version as a string under "no_remind" in
 * the activity's preferences, then dismisses the dialog either way.
 */
package com.galmevo.airplug;

import android.widget.CheckBox;

import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * 勾选不再提醒时记录该版本号，然后关闭对话框
 *
 */
class NoRemindDismissListener implements CustomDialogInterface.OnClickListener {
	final CheckBox box;
	final SoftNewestVersionInfo newestVersionInfo;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	NoRemindDismissListener(
			WujiaListActivity activity,
			CheckBox box, SoftNewestVersionInfo newestVersionInfo) {
		this.activity = activity;
		this.box = box;
		this.newestVersionInfo = newestVersionInfo;
	}
	
	public void onClick(CustomDialogInterface dialog, int which, CharSequence info) {
		if (box.isChecked()) {
			// commit() writes synchronously, so the value is saved before the dialog is dismissed.
			activity.ihomePref.edit().putString("no_remind",
					"" + newestVersionInfo.android_newest_version).commit();
		}
		// 释放对话框
		dialog.dismiss();
	}
}
