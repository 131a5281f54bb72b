/*
 * Dialog button handler that closes the dialog and restarts matching, which resends the start
 * command and resets the step counter and match flag.
 */
package com.galmevo.rf.freedompaster;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class RetryMatchClickListener implements View.OnClickListener {
	final FDPMatchEncodeActivity activity;
	final CustomSlidDialog dialog;
	RetryMatchClickListener(FDPMatchEncodeActivity act, CustomSlidDialog dlg) {
		activity = act;
		dialog = dlg;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
        activity.startMatch();
	}
	
}
