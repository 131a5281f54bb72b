/*
 * Gets its word and minimum size from WordImageView.fit and draws the word after the image with
 * WordImageView.draw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A WordImageView that is an ImageButton. */
public class WordImageButton extends ImageButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String word;

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs in the constructor, so the minimum size is set before the first measure.
		word = WordImageView.fit(this, attrs, paint);
	}

	public String getWord() {
		return word;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		WordImageView.draw(this, canvas, word, paint);
	}
}
