/*
 * Normalizes text typed into an edit field: spaces are stripped, short digit-only input is
 * regrouped in blocks of four, and input that grows too long is rolled back to a snapshot. An
 * optional handler is told when the field becomes empty.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class SnTextWatcher  implements TextWatcher{
    public static final int MSGWHAT_CLEARPWD = 0x1234;
	private String lastStr = new String();
	private String before = null;
	private Handler handler = null;
	
	public SnTextWatcher() {
		
	}
	
	public SnTextWatcher(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		count++;
		count--;
		if(count==2){
			count=0;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Takes the snapshot only on pure insertions, where no characters are replaced; too-long
		// input is rolled back to it.
		if(count==0){
			before =s.toString();
			count=0;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			String cs = s.toString();
			// Replacing s runs this method again, so text equal to the last processed value is
			// skipped.
			if (!lastStr.equals(cs)) {
				lastStr = new String(cs);
				String str = cs.replaceAll(" ", "");
				if(str.length()==0 && handler != null){
                    handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
				}
				// Byte length exceeds character length when the text has multibyte characters; up
				// to 16 UTF-8 bytes are then kept.
				if (str.length() < str.getBytes().length) {
					if (str.getBytes("UTF-8").length <= 16) {
						s.replace(0, s.length(), str);
					} else {
						s.replace(0, s.length(), before);
					}
				} else {
					// Digit-only input of 12 digits or fewer is grouped; other text over 16
					// characters is rolled back.
					if (str.matches("[0-9]+") && str.length() < 13) {
						String ret = formatId(str);
						s.replace(0, s.length(), ret);
					} else {
						if (str.length() > 16) {
							s.replace(0, s.length(), before);
						} else {
							s.replace(0, s.length(), str);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// groups the digits in blocks of four separated by spaces
	private String formatId(String id) {
		String formatStr = new String();
		// Example: 10 digits give cnt 3 and "1234 5678 90".
		int cnt = id.length() / 4;
		if (id.length() % 4 > 0)
			cnt++;

		for (int i = 0; i < cnt; i++) {
			if (i + 1 < cnt) {
				formatStr += id.substring(i * 4, i * 4 + 4) + " ";
			} else {
				formatStr += id.substring(i * 4);
			}
		}
		return formatStr;
	}

}
