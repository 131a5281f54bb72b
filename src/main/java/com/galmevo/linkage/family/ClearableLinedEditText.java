/*
 * A RelativeLayout that inflates an input field, a clear button, a length counter and an underline
 * from one layout. Length is limited twice: a LengthFilter caps the character count at mMaxLen,
 * and afterTextChanged restores the text saved by beforeTextChanged when the byte length exceeds
 * mMaxLen. onTextChanged shows or hides the clear button and counter unless they are pinned
 * visible, then passes the trimmed text to the listener with a flag that is false after setText.
 * The counter shows bytes, or bytes divided by three in Chinese.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

import java.util.Locale;

/**
 * 带删除按钮和文字长度显示的输入框
 */
public class ClearableLinedEditText extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener{
    /**
     * Used as both the character cap of the filter and the byte limit of the counter and rollback.
     */
    private static final int DEF_MAX_LEN = 24;
    /**
     * Bytes counted per Chinese character in the counter, matching the UTF-8 size of common
     * Chinese characters.
     */
    private static final int ZH_CHAR_LEN = 3;
    EditText mEtInput;
    ImageView  mIvClear;
    TextView mTvTextLen;
    private View mLine;
    private OnTextChangeListener mListener;

    // 存储上次输入
    private String lastInput = "";
    /**
     * 是否有长度限制
     */
    private boolean hasLenthLimit = true;

    /**
     * 是否来自用户输入（通过setText设置时为false）
     */
    private boolean isFromInput = true;

    /**
     * 文本长度是否可见
     */
    private boolean mShowTextLen;

    /**
     * 最大长度
     */
    private int mMaxLen = DEF_MAX_LEN;

    /**
     * Called after each accepted change with the trimmed text; the flag is false for the change
     * caused by setText and true otherwise.
     */
    public interface OnTextChangeListener{
        void onTextChange(String newText, boolean isFormInput);
    }

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflated with this view as root, so the children attach directly to it; the filter set here
     * uses the default limit until setMaxLength replaces it.
     */
    private void init(Context context){
        View v = LayoutInflater.from(context).inflate(R.layout.layout_clearable_edit_text, this);

        mEtInput = (EditText) v.findViewById(R.id.et_clearable_edit_text_input);
        mIvClear = (ImageView) v.findViewById(R.id.iv_clearable_edit_text_clear);
        mTvTextLen = (TextView) v.findViewById(R.id.tv_clearable_edit_text_len);
        mLine = v.findViewById(R.id.view_clearable_edit_text_under_line);

        mEtInput.addTextChangedListener(this);
        mEtInput.setMaxEms(mMaxLen);
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});

        // Clearing goes through setText, so the text watchers run and the listener is told of the
        // empty text.
        mIvClear.setOnClickListener(v1 -> {
            mEtInput.setText("");
            if(!alwaysShowLenAndClear) {
                mIvClear.setVisibility(View.GONE);
            }
        });

        setTextLenVisible(mShowTextLen);
    }

    //========================= implement TextWatcher =========================

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String input = s.toString();
        // With the limit on, text longer than mMaxLen characters returns early: no visibility
        // change and no listener call.
        if (input.length() > mMaxLen && hasLenthLimit){
            return;
        }

        // The field defaults to true, so this toggling only happens after
        // setAlwaysShowLenAndClear(false).
        if(!alwaysShowLenAndClear) {
            if (s.length() > 0) {
                mIvClear.setVisibility(VISIBLE);
                setTextLenVisible(true);
            } else {
                mIvClear.setVisibility(GONE);
                setTextLenVisible(false);
            }
        }

        if(mListener != null){
            mListener.onTextChange(s.toString().trim(), isFromInput);
            // The flag is reset only when a listener is set, so setText before a listener exists
            // leaves it false for the next user edit.
            isFromInput = true;
        }
        // Refreshes the count for the new text; when the views are not pinned, the calls above
        // have already updated mShowTextLen.
        setTextLenVisible(mShowTextLen);
    }

    /**
     * 输入之前，存储上次输入
     * @param s
     * @param start
     * @param count
     * @param after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saved before every change so afterTextChanged can roll back an edit that breaks the byte
        // limit.
        lastInput = s.toString();
    }

    /**
     * The byte check covers multi-byte characters, which can pass the character-count filter while
     * going over the byte limit.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // 这里必须按字节长度来校验
        if (editable.toString().getBytes().length > mMaxLen && hasLenthLimit){
            // Example with limit 24: adding a three-byte Chinese character to 22 bytes of text
            // gives 25, so the saved 22-byte text comes back, and the watchers run again on it.
            mEtInput.setText(lastInput);
            Editable edt = mEtInput.getText();
            // Replacing the text moves the cursor, so it is put back at the end.
            mEtInput.setSelection(edt.length());
        }
    }

    /**
     * Has no effect, and this view never registers itself as a focus listener.
     */
    @Override
    public void onFocusChange(View view, boolean b) {

    }

    public void setOnTextChangeListener(OnTextChangeListener listener){
        mListener = listener;
    }

    // =========================== 对外接口 ======================================

    public void setHint(String hint){
        if (hint!= null && mEtInput != null ){
            mEtInput.setHint(hint);
        }
    }

    public void setText(String text){
        // Set even when text is null or the field is missing, and it stays false until the
        // listener is next called.
        isFromInput = false;
        if (text != null && mEtInput != null ){
            mEtInput.setText(text);
            // 让光标一直在尾部
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    mEtInput.setSelection(mEtInput.getText().length());
                }
            });
            setTextLenVisible(mShowTextLen);
        }
    }

    public void setTextSize(int textSize){
        mEtInput.setTextSize(textSize);
    }

    /**
     * 设置最大长度. 单位：字节
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength){
        // Values of zero or less fall back to 24; the filter is installed whatever hasLenthLimit
        // is, so setLengthLimitEnable(false) must come after this call to keep input uncapped.
        this.mMaxLen = maxLength>0? maxLength:DEF_MAX_LEN;
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
    }

    /**
     * 设置限制长度使能
     * @param hasLenthLimit true：限制输入数量；false：不限制输入数量。
     */
    public void setLengthLimitEnable(boolean hasLenthLimit) {
        // Turning the limit off removes every filter and also skips the byte rollback and the
        // early return in onTextChanged.
        this.hasLenthLimit = hasLenthLimit;
        if (this.hasLenthLimit) {
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        }else{
            mEtInput.setFilters(new InputFilter[]{});
        }
    }

    /**
     * 设置文字长度可见
     * @param shown true：可见；false：不可见
     */
    public void setTextLenVisible(boolean shown){
        // The flag is kept so later text changes keep the counter state; the count is only
        // recomputed while shown.
        mShowTextLen = shown;
        if(shown){
            mTvTextLen.setVisibility(VISIBLE);
            String countDisplay;
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                // 如果是中文，按照汉字长度显示
                countDisplay = String.format(Locale.US,"%d/%d", (mEtInput.getText().toString().getBytes().length + 2)/ZH_CHAR_LEN, mMaxLen/ZH_CHAR_LEN);
            }else {
                // Other languages show raw bytes, so "abc" with limit 24 shows 3/24.
                countDisplay = String.format(Locale.US, "%d/%d", mEtInput.getText().toString().getBytes().length, mMaxLen);
            }
            mTvTextLen.setText(countDisplay);
        }else{
            mTvTextLen.setVisibility(GONE);
        }
    }

    /**
     * 设置文字长度颜色
     * @param color 颜色
     */
    public void setTextLenColor(int color){
        mTvTextLen.setTextColor(color);
    }

    /**
     * 下划线可见
     * @param shown true：可见；false：不可见
     */
    public void setUnderLineVisible(boolean shown){
        if (shown) {
            mLine.setVisibility(VISIBLE);
        }else{
            mLine.setVisibility(GONE);
        }
    }

    /**
     * 获取EditText
     * @return EditText
     */
    public EditText getEditText() {
        return mEtInput;
    }

    /**
     * 获取文字长度提示
     * @return 提示控件
     */
    public TextView getLenTextView(){
        return mTvTextLen;
    }

    /**
     * 获取清理按钮
     * @return 清理按钮
     */
    public ImageView getClearImageView(){
        return mIvClear;
    }

    /**
     * 获取文字下划线
     * @return 下划线
     */
    public View getUnderLineView(){
        return mLine;
    }

    /**
     * 是否一直显示清理按钮和文字长度提示控件
     * 设为true：一直显示
     * 设为false：根据编辑框是否有输入自动显示
     */
    boolean alwaysShowLenAndClear = true;

    /**
     * 设置是否一直显示清理按钮和文字长度提示控件
     * @param alwaysShowLenAndClear true：一直显示；false：根据编辑框是否有输入自动显示
     */
    public void setAlwaysShowLenAndClear(boolean alwaysShowLenAndClear) {
        // True shows both views and pins them; false only clears the flags, leaving the views as
        // they are until the next text change.
        this.alwaysShowLenAndClear = alwaysShowLenAndClear;
        this.mShowTextLen = alwaysShowLenAndClear;
        if(this.alwaysShowLenAndClear){
            mTvTextLen.setVisibility(VISIBLE);
            mIvClear.setVisibility(VISIBLE);
        }
    }

    public void adjustEditTextPosition(){
        // Posted so widths are measured after layout; for example right margin 0, counter width
        // 40, counter margins 0 and 24, clear margins 0 and 48 and clear width 96 give 208 pixels
        // of left padding.
        post(() -> {
            RelativeLayout.LayoutParams etParams = (RelativeLayout.LayoutParams)mEtInput.getLayoutParams();
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams)mTvTextLen.getLayoutParams();
            RelativeLayout.LayoutParams clearParams = (RelativeLayout.LayoutParams)mIvClear.getLayoutParams();
            int paddingRight = etParams.rightMargin + mTvTextLen.getWidth()
                                                        + tvParams.leftMargin
                                                        + tvParams.rightMargin
                                                        + clearParams.leftMargin
                                                        + clearParams.rightMargin
                                                        + clearParams.width;
            mEtInput.setPadding(paddingRight, 0, 0, 0);
        });
    }
}
