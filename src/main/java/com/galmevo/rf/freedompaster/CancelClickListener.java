/*
 * Dialog button handler that closes the given dialog and then ends the match activity, so the user
 * leaves the matching screen entirely.
 */
package com.galmevo.rf.freedompaster;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class CancelClickListener implements View.OnClickListener {
	final FDPMatchEncodeActivity activity;
	final CustomSlidDialog dialog;
	CancelClickListener(FDPMatchEncodeActivity act, CustomSlidDialog dlg) {
		activity = act;
		dialog = dlg;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
        activity.finish();
	}
	
}
