/*
 * Input filter that rejects typing a newline, backslash, single quote, double quote, percent sign
 * or space, plus static helpers that measure a string's length with extra weight for characters
 * above 127.
 */
package com.ixnezo.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class EditTextEnterFilter implements InputFilter {
	private Context context;
	
	public EditTextEnterFilter(Context context, String defaultZigbeeName) {
		this.context = context;
	}
	

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
        // Only inserted text equal to exactly one of these strings is rejected; a longer paste
        // containing them passes through.
        boolean isSubsection = source.equals("\n")||source.equals("\\")||source.equals("\'")||source.equals("\"")||source.equals("%")||source.equals(" ");
		if (isSubsection) {
            // Returning the replaced span of dest keeps the existing text, which cancels the edit.
            return dest.subSequence(dstart, dend);
        }else {
			return source;
		}
	}
	private static final EditTextEnterFilter StringUtils = null;

	/**
	 * @param str
	 * @return 获得字符长度，每个非单字节字符额外加2
	 */
	public static int getCharacterNum(String str) {
		// Null or empty gives 0; two ASCII letters plus one character above 127 give 3 + 2 = 5.
		return (str == null || "".equals(str)) ? 0 : (str.length() + getChineseNum(str));
	}

	/**
	 * @param str
	 * @return 非单字节字符个数的两倍
	 */
	public static int getChineseNum(String str) {
		int num = 0;
		char[] temp = str.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			// The byte cast keeps the low 8 bits and sign-extends back, so only chars 0 to 127
			// compare equal; anything above adds 2.
			if (((char)(byte)temp[i]) != temp[i]) {
				num += 2;
			}
		}
		return num;
	}
}
