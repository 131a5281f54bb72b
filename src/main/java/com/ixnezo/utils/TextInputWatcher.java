/*
 * Reports to one listener whether an edit box is empty. Setting the listener reports the current
 * state at once, and every later text change reports it again.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an edit box and tells its listener, when it is set and after each change, whether the box is empty.
 */
public class TextInputWatcher implements TextWatcher {

	/** Told the box's state when set, then after each change of the text. */
	public interface TextListener {
		void txtChangeListener(boolean isEmpty);
	}

	private EditText editText;
	private TextListener listener;

	public TextInputWatcher(EditText editText) {
		this.editText = editText;
	}

	public TextInputWatcher setTextInputListener(TextListener listener) {
		this.listener = listener;
		// Calls the change handler directly, so the listener learns the starting state without
		// waiting for the first edit; returning this lets the call be chained.
		afterTextChanged(editText.getText());
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			// Reads the box itself rather than s, so the answer always reflects the box's current
			// text.
			listener.txtChangeListener(editText.getText().length() == 0);
		}
	}
}
