/*
 * Regroups the edit box's text after every change: all spaces are removed and one space is put
 * before every fourth character, so "12345678" shows as "1234 5678". Writing the text back fires
 * this watcher again, so a flag makes that nested call return at once.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a serial number typed into an edit box in groups of four digits split by spaces; readers
 * strip the spaces again.
 */
public class SnTextWatcherUtils implements TextWatcher {
	private static final int GROUP = 4;

	private EditText editText;
	private boolean formatting;

	public SnTextWatcherUtils(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		String digits = s.toString().replaceAll(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % GROUP == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		String text = sb.toString();
		// Only a text that differs is written back, so a box that is already grouped is left alone
		// and its caret is not moved.
		if (!text.equals(s.toString())) {
			formatting = true;
			editText.setText(text);
			// The caret goes after the last character, so typing carries on at the end.
			editText.setSelection(text.length());
			formatting = false;
		}
	}
}
