/*
 * Shows the custom_progressbar layout in a dialog, and setMsg replaces the text of its message
 * view.
 */
package com.ixnezo.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class CustomProgressBarDialog extends Dialog {
	private View viewGroup;
	public CustomProgressBarDialog(Context context) {
		super(context, R.style.ProgressDialog);
		initDialog();
	}

	public CustomProgressBarDialog(Context context, int theme) {
		super(context, theme);
		initDialog();
	}

	@SuppressLint("InflateParams")
	private void initDialog() {
		viewGroup = getLayoutInflater().inflate(R.layout.custom_progressbar,null);
		setContentView(viewGroup);
	}

	public void setMsg(String msg){
		// A null message leaves the current text unchanged; the view is looked up again on each
		// call.
		if(null != msg){
			TextView textView = (TextView) viewGroup.findViewById(R.id.tv_progress_msg);
			textView.setText(msg);
		}
	}

}
