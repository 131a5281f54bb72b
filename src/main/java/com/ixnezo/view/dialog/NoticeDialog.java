/*
 * Notice dialog with an optional title, a message and one confirm button, which closes when tapped
 * outside or when the button is pressed. The title and message come only from the three-argument
 * constructor and are applied in onCreate, when the dialog is first created.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class NoticeDialog extends Dialog implements android.view.View.OnClickListener {
	private TextView btnSure;
	private TextView Content;
	private TextView mTitle;
	private String label;
	private String title;
	private OnCateGoryListener onBirthListener;

	public NoticeDialog(Context context) {
		super(context, R.style.dialog_notice_style);
	}

	public NoticeDialog(Context context, String title, String label) {
		super(context, R.style.dialog_notice_style);
		this.title = title;
		this.label = label;
	}

	/**
	 * An empty title hides the title view. An empty label leaves whatever text the layout defines.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsvw_layout_notice_dialog);

		Content = (TextView) findViewById(R.id.tv_notice_content);
		mTitle = (TextView) findViewById(R.id.tv_notice_title);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnSure.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		} else {
			mTitle.setVisibility(View.GONE);;
		}

		if (!TextUtils.isEmpty(label)) {
			Content.setText(label);
		}
		setCanceledOnTouchOutside(true);
	}

	public void setBirthdayListener(OnCateGoryListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	/**
	 * Only btnSure registers this handler in the code here. Its listener runs first, and then the
	 * dialog closes.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (onBirthListener != null) {
				onBirthListener.onClick();
			}
		} else {
			dismiss();
		}
		dismiss();
	}

	public interface OnCateGoryListener {
		public void onClick();
	}

}
