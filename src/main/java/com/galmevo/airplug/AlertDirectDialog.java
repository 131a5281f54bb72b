package com.galmevo.airplug;

import android.app.Activity;

import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Usage directions of the Youtai door lock, offered from the device list's more menu.
 */
public class AlertDirectDialog extends CustomDialog {

	public AlertDirectDialog(Activity activity) {
		super(activity);
		setTitle(activity.getString(R.string.ytlock_more_menu_direct));
		setMessage(activity.getString(R.string.ytlock_direct_desp));
		setCancelable(true);
		setPositiveButton(activity.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				dialog.dismiss();
			}
		});
	}
}
