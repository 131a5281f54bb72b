/*
 * Fits the text to the width by trying sizes downward in 1 px steps, starting from the size set at
 * construction. Each line is measured separately, and the search stops at the first size where the
 * widest line fits, or at minTextSize. refitText runs on every text change, on every width change,
 * and when the minimum is set.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, down to a minimum size, until each line fits its width.
 */
public class AutoScaleTextView extends TextView {
	private float maxTextSize;
	private float minTextSize;
	private Paint testPaint = new Paint();

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The size from the layout or theme at construction is the largest ever used, and the
		// minimum defaults to half of it.
		maxTextSize = getTextSize();
		minTextSize = maxTextSize / 2;
	}

	/**
	 * @param size in pixels
	 */
	public void setMinTextSize(float size) {
		minTextSize = size;
		refitText(getText().toString(), getWidth());
	}

	private void refitText(String text, int viewWidth) {
		int available = viewWidth - getPaddingLeft() - getPaddingRight();
		// Before layout the width is 0, so nothing is fitted until onSizeChanged supplies a real
		// width.
		if (available <= 0) {
			return;
		}
		float size = maxTextSize;
		// Copies the view's paint, so the measurements match the drawn typeface without altering
		// the paint used for drawing.
		testPaint.set(getPaint());
		while (size > minTextSize) {
			testPaint.setTextSize(size);
			float widest = 0;
			for (String line : text.split("\n")) {
				widest = Math.max(widest, testPaint.measureText(line));
			}
			if (widest <= available) {
				break;
			}
			size -= 1;
		}
		// Never goes below minTextSize. With max 20 and min 10.5, the sizes tried are 20, 19 … 11;
		// if 11 is still too wide the loop stops at 10, and 10.5 is used.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize));
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
