/*
 * A RelativeLayout that combines a centered, full-width, single-line EditText with a TextView
 * pinned to the right edge, which shows a "current/max" character counter. The view registers
 * itself as the EditText's TextWatcher, so each edit recounts the text and rewrites the counter.
 * init builds both children and applies the length limit, then commitConfig attaches them.
 * setTextMarginRight only takes effect when commitConfig runs again and re-adds the TextView.
 */
package com.ixnezo.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEditTextView extends RelativeLayout implements TextWatcher {

    private float mTextSize = 15;
    private float mEditSize = 20;
    private int mEditColor = 0xff444444;
    private int mTextColor = 0xff444444;
    private short mTextMaxLength = 6;
    private short mTextCurLength = 0;
    private int mTextRMargin = 15;
    private TextView mTextView = null;
    private EditText mEditText = null;

	public CustomEditTextView(Context context) {
        super(context);
        init();
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Children must exist before setMaxLenth and commitConfig run, because both dereference
     * mEditText.
     */
    private void init() {
        mTextView = new TextView(getContext());
        mTextView.setTextColor(mTextColor);
        mTextView.setTextSize(mTextSize);

        mEditText = new EditText(getContext());
        mEditText.setMaxLines(1);
        mEditText.setTextColor(mEditColor);
        mEditText.setTextSize(mEditSize);
        mEditText.addTextChangedListener(this);

        // Applies the default limit of 6 through an InputFilter.
        setMaxLenth(mTextMaxLength);
        commitConfig();
    }

    private void addEditTextView() {
        // Removing the child first lets commitConfig be called repeatedly, because adding a view
        // that already has a parent throws.
        this.removeView(mEditText);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(mEditText, layParams);
    }

    private void addTextView() {
        this.removeView(mTextView);
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Reads mTextRMargin at attach time, so a new right margin only shows after the next
        // commitConfig.
        layParams.setMargins(0, 0, mTextRMargin, 0);
        
        this.addView(mTextView, layParams);
    }
    
    
   
    public  void setTextMarginRight(int marginRight)
    {
    	mTextRMargin = marginRight;
    }

    public String getEditTextContent() {
        return mEditText.getText().toString().trim();
    }

    public int getEditLength() {
        return mTextCurLength;
    }

    public void setEditHint(String hint){
    	mEditText.setHint(hint);
    }
    
    public void setEditText(String inEdit)
    {
    	mEditText.setText(inEdit);
    }
    
    public void setEditColor(int ncolor) {
        mEditColor = ncolor;
        mEditText.setTextColor(mEditColor);
    }

    public void setTextColor(int nColor) {
        mTextColor = nColor;
        mTextView.setTextColor(mTextColor);
    }

    public void setTextSize(float size) {
        mTextSize = size;
        mTextView.setTextSize(mTextSize);
    }

    /**
     * The limit is stored as a short, and the filter caps the raw character count including
     * spaces.
     */
    public void setMaxLenth(int maxLenth) {
    	mTextMaxLength= (short) maxLenth;
        InputFilter[] filters = { new InputFilter.LengthFilter(mTextMaxLength) };
        mEditText.setFilters(filters);
    }


    private void changeText() {
        // The counter reads the stored max, so a changed limit only appears after the next text
        // change.
        String showText = mTextCurLength + "/" + mTextMaxLength;
        mTextView.setText(showText);
    }

    public void commitConfig() {
        addEditTextView();
        addTextView();
        // Writing the trimmed text back fires afterTextChanged, which fills in the counter. With
        // empty text and the default limit it shows "0/6".
        mEditText.setText(mEditText.getText().toString().trim());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Counts the trimmed length, so "  ab " shows 2 even though the filter counted 5
        // characters.
        mTextCurLength = (short) editable.toString().trim().length();
        changeText();
    }
}
