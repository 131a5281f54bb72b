/*
 * Keeps an EditText's text within a length limit. beforeTextChanged saves the text as it was
 * before each edit. afterTextChanged measures the new text with CLib.ClGetStringUTFCharsLength; if
 * the result exceeds maxlen, it shows errMsg and puts the saved text back. A static helper also
 * makes the Enter key clear an EditText's focus.
 */
package com.ixnezo.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

public class EditTextWatcher implements TextWatcher {

	private String lastStr = new String();
	private int maxlen;
	private String before = null;

	private EditText mEditText = null;
	private String errMsg = null;

	public void setEditText(EditText editText, String msg) {
		mEditText = editText;
		errMsg = msg;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		before = s.toString();
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String str = s.toString();
			// Skips a callback whose text matches the last one handled; putting the saved text
			// back below fires this method again with the restored text, which then passes the
			// limit check.
			if (lastStr.equals(str)) {
				return;
			} else {
				lastStr = new String(str);
			}
			// The error is shown only when setEditText has supplied both a view and a non-empty
			// message; the text is reverted either way.
			if (CLib.ClGetStringUTFCharsLength(str) > maxlen) {
				if (mEditText != null && !TextUtils.isEmpty(errMsg)) {
					if (Config.getInstance().isWujia()) {
						AlertToast.showAlert(mEditText.getContext(), errMsg);
					} else {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
						mEditText.setError(errMsg);
					} else {
						AlertToast.showAlert(mEditText.getContext(), errMsg);
					}
				}
				}

				// Reverts the whole edit, e.g. with maxlen 10 a paste that takes the length from 8
				// to 14 leaves the earlier 8-length text.
				s.replace(0, s.length(), before);
			}
		} catch (Exception e) {
		}
	}

	public EditTextWatcher(int maxlen){
		this.maxlen = maxlen;
	}

	
	public static boolean EditInputSpace(EditText editText){
		if(null!=editText){
			editText.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean ret=false;
					// Consumes Enter so it clears focus instead of reaching the field; other keys
					// pass through.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						editText.clearFocus();
						ret =true;
					}
					return ret;
				}
			});
		}
		return false;
	}
	

}
