/*
 * Builds the whole dialog in its constructor: the title, the inflated directions layout as
 * content, cancelable, and a single OK button that only dismisses it.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.view.LayoutInflater;

import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Usage directions of the Youtai door lock in a dialog, offered from the device list's more
 * menu; it shows the same directions page as YtLockDirectActivity.
 */
public class AlertDirectDialog extends CustomDialog {

	public AlertDirectDialog(Activity activity) {
		super(activity);
		setTitle(activity.getString(R.string.ytlock_more_menu_direct));
		// Inflated without a parent, since the dialog attaches the view itself.
		setView(LayoutInflater.from(activity).inflate(R.layout.page_ytlock_direct, null));
		setCancelable(true);
		setPositiveButton(activity.getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				dialog.dismiss();
			}
		});
	}
}
