/*
 * Formats digit-only phone input as space-separated groups of 3, 4 and the rest, and sends
 * MSGWHAT_CLEARPWD to the handler whenever the field holds no digits or other characters.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class EditViewPhoneTextWatcher implements TextWatcher {

	private final int MSGWHAT_CLEARPWD=0x00001234;
	private Handler handler;
	private String lastStr = new String();
	private String before = null;
	private int count = 0;
	public EditViewPhoneTextWatcher() {

	}

	public EditViewPhoneTextWatcher(Handler ha) {
		handler = ha;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int beef, int count) {
		count++;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (count == 0) {
			before = s.toString();
			count++;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		try {
			String str = s.toString();
			if (lastStr.equals(str)) {
				return;
			} else {
				lastStr = new String(str);
			}

			// Spaces are stripped first so text already formatted is regrouped from its bare
			// digits; only all-digit strings shorter than 12 are rewritten.
			str = str.replaceAll(" ", "");
			if (str.length() == 0) {
				handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
			}
			if (str.matches("[0-9]+")) {
				int maxlen = 12;
				if (str.length() < maxlen) {
					String show_str = formatId(str);
					s.replace(0, s.length(), show_str);
				}
			}
		} catch (Exception e) {
		}
	}

	private String formatId(String str) {
		int length = str.length();
		String show_str = new String();
		if (length <= 3) {
			show_str = str.substring(0, str.length());
		} else if (length > 3 && length < 8) {
			show_str = str.substring(0, 3) + " " + str.substring(3, str.length());
		} else if (length >= 8) {
			// e.g. "13812345678" becomes "138 1234 5678", "1234567" becomes "123 4567" and "12345"
			// becomes "123 45".
			show_str = str.substring(0, 3) + " " + str.substring(3, 7) + " " + str.substring(7, str.length());
		}
		return show_str;
	}

}
