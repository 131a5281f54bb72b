/*
 * When the box is ticked, stores the newest version under "no_remind" exactly as the dismiss
 * listener does, then starts the download through the activity's binder and closes the dialog.
 */
package com.galmevo.airplug;

import android.widget.CheckBox;

import com.ixnezo.clib.SoftNewestVersionInfo;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * 勾选不再提醒时记录该版本号，然后开始下载升级
 *
 */
class NoRemindStartListener implements CustomDialogInterface.OnClickListener {
	final CheckBox box;
	final SoftNewestVersionInfo newestVersionInfo;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	NoRemindStartListener(
			WujiaListActivity activity,
			CheckBox box, SoftNewestVersionInfo newestVersionInfo) {
		this.activity = activity;
		this.box = box;
		this.newestVersionInfo = newestVersionInfo;
	}
	
	public void onClick(CustomDialogInterface dialog, int which, CharSequence info) {
		if (box.isChecked()) {
			activity.ihomePref.edit().putString("no_remind",
					"" + newestVersionInfo.android_newest_version).commit();
		}

		// Requires binder to have been set already by UpdateServiceConnection.onServiceConnected.
		activity.binder.start();
		// 释放对话框
		dialog.dismiss();
	}
}
