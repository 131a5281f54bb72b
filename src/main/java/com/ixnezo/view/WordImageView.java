package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that carries its word (android:text) on its drawable, stretched to hold the word: the
 * word shows, hides and takes taps with the image.
 */
public class WordImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String word;

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		word = fit(this, attrs, paint);
	}

	public String getWord() {
		return word;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		draw(this, canvas, word, paint);
	}

	/** Reads the word of v and makes v at least as wide as the word, with room at its ends, and as tall. */
	static String fit(ImageView v, AttributeSet attrs, Paint paint) {
		TypedArray a = v.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		String word = a.getString(0);
		a.recycle();
		paint.setTextSize(14 * v.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		v.setScaleType(ScaleType.FIT_XY);
		v.setMinimumWidth(Math.max(v.getMinimumWidth(), (int) Math.ceil(paint.measureText(word) + paint.getTextSize()) + v.getPaddingLeft() + v.getPaddingRight()));
		v.setMinimumHeight(Math.max(v.getMinimumHeight(), paint.getFontMetricsInt(null) + v.getPaddingTop() + v.getPaddingBottom()));
		return word;
	}

	/** Draws the word in the middle of v, white on a dark colour of its drawable, else black. */
	static void draw(ImageView v, Canvas canvas, String word, Paint paint) {
		Drawable d = v.getDrawable() == null ? null : v.getDrawable().getCurrent();
		paint.setColor(d instanceof GradientDrawable && Color.luminance(((GradientDrawable) d).getColor().getDefaultColor()) < 0.18f ? Color.WHITE : Color.BLACK);
		canvas.drawText(word, v.getWidth() / 2f, (v.getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
