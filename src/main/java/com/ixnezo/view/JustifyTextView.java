/*
 * Draws each line itself from the TextView's layout: a wrapped line is spread by an equal gap
 * between its characters so it fills the width, while a paragraph's last line is drawn as is. Line
 * breaks come from the normal layout, so only spacing within a line changes.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that spreads the characters of each wrapped line over the full width; the last line of
 * a paragraph stays as it is.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// Drawing by hand skips TextView's own setup, so the current colour and state are put on
		// the paint here.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			float y = getPaddingTop() + layout.getLineBaseline(i);
			// A line ending in a newline closes a paragraph; the newline itself is never drawn.
			boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
			String shown = line.replace("\n", "");
			if (lastOfParagraph || shown.length() < 2) {
				canvas.drawText(shown, getPaddingLeft(), y, paint);
				continue;
			}
			// Width 300 with a 13-character line measuring 240 gives a gap of 5 px between
			// characters.
			float gap = (width - paint.measureText(shown)) / (shown.length() - 1);
			float x = getPaddingLeft();
			for (int c = 0; c < shown.length(); c++) {
				String ch = String.valueOf(shown.charAt(c));
				canvas.drawText(ch, x, y, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
