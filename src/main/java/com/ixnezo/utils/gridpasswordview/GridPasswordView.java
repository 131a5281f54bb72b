/*
 * Builds a six-box numeric PIN entry. A hidden edit box, 1 px wide, takes the keystrokes, and a
 * text watcher fills one box with a dot for each digit typed. Clicking the row focuses that edit
 * box and asks for the soft keyboard. getPassWord reads the digits back from the edit box.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of boxes for a numeric password: the digits typed into a hidden edit box show as one dot
 * per box; tapping the row opens the keyboard.
 */
public class GridPasswordView extends LinearLayout {
	private static final int PASSWORD_LENGTH = 6;
	private static final String MASK = "\u25CF";

	/**
	 * Holds the real digits; the boxes only show how many there are.
	 */
	private final ImeDelBugFixedEditText input;
	private final TextView[] boxes = new TextView[PASSWORD_LENGTH];

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		input = new ImeDelBugFixedEditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter caps input at six digits, so the watcher never sees more digits than
		// there are boxes.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		input.setCursorVisible(false);
		// Transparent text, a transparent background and no cursor keep the edit box invisible
		// while it still takes input.
		input.setTextColor(Color.TRANSPARENT);
		input.setBackgroundColor(Color.TRANSPARENT);
		// A width of 1 px keeps the edit box in the layout and able to take focus, without taking
		// space from the boxes.
		addView(input, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			boxes[i] = box;
			// Width 0 with weight 1 splits the remaining width evenly among the six boxes.
			addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					// Rewrites every box on each change, so deleting a digit also clears the last
					// box. With 3 digits, boxes 0–2 show the dot and boxes 3–5 are empty.
					boxes[i].setText(i < s.length() ? MASK : "");
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus comes first so that showSoftInput targets the edit box.
				input.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public String getPassWord() {
		// Returns the digits as typed, anywhere from 0 to 6 of them.
		return input.getText().toString();
	}
}
