/*
 * Caps an edited text at 63 UTF-8 bytes by restoring a snapshot taken in beforeTextChanged
 * whenever a change goes over the limit.
 */
package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;

public class TimerTextWatcher implements TextWatcher {
    /**
     * The last text handled; the replace calls re-enter afterTextChanged, and this match makes
     * that nested call return without replacing again.
     */
    private String lastStr = new String();
    private String before = null;
    int count = 0;
	public TimerTextWatcher() 
	{
	}

	@Override
	public void afterTextChanged(Editable s) {
		String curStr;
		try
		{
			curStr = s.toString();
			if (!lastStr.equals(curStr))
			{
				// 测试一个长度,超过的长度的话直接恢复原样
				lastStr = new String(curStr);
				// Counts bytes, not characters, so 21 three-byte CJK characters just fit.
				if (curStr.getBytes("UTF-8").length <= 63) {
				   s.replace(0, s.length(), curStr);
				}
				else {
				   s.replace(0, s.length(), before);
				}
			}
		} 
		catch (Exception e) {
			; 
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Here count is the parameter, so the snapshot is taken only when a change replaces no
		// characters.
		if ( count == 0 )
        {
            before = s.toString();
            count++;
        }
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if ( count == 2 ) count = 0;
        count ++;
	}

}
