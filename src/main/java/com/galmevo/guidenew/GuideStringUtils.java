/*
 * Builds styled guide text. The [@] placeholder in the front text is replaced by the keyword, and
 * the whole result is colored white at the front size. The first occurrence of the keyword then
 * gets its own color and size on top.
 */
package com.galmevo.guidenew;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class GuideStringUtils {
    /**
     * 构造字符串
     * @param frontText 普通内容文字
     * @param frontTextSize 普通内容文字大小
     * @param keywordText 特殊文字
     * @param keywordSize 特殊文字大小
     * @param keywordColor 特殊文字颜色
     * @return 字符串
     */
    public static SpannableStringBuilder getGuideString(String frontText,
                             int frontTextSize, String keywordText, int keywordSize, int keywordColor) {

        StringBuffer buffer = new StringBuffer();
        // Every [@] is replaced, but only the first occurrence of the keyword is styled below.
        buffer.append(frontText.replace("[@]", keywordText));
        int length = buffer.length();
        SpannableStringBuilder spanStr = new SpannableStringBuilder(buffer);
        spanStr.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan with an int takes its size in pixels.
        spanStr.setSpan(new AbsoluteSizeSpan(frontTextSize), 0, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // indexOf finds the first match, even one in the front text before the placeholder.
        // Example: "Tap [@] now" with "LED" gives "Tap LED now", start 4, end 7. If the keyword
        // never appears, start is -1 and setSpan throws.
        int start = buffer.toString().indexOf(keywordText);
        int end = keywordText.length() + start;
        spanStr.setSpan(new ForegroundColorSpan(keywordColor), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new AbsoluteSizeSpan(keywordSize), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return  spanStr;
    }
}
