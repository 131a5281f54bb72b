/*
 * Lets an image carry a word from its attributes: fit sets a minimum size large enough for the
 * word and stretches the drawable to fill it, and draw paints the word centred on top. The word's
 * colour is picked each draw by rendering the drawable's centre into one shared pixel and choosing
 * white or black by luminance, so it follows state changes, tints and filters. The static helpers
 * also serve WordImageButton.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that carries its word (android:text) on its drawable, stretched to hold the word: the
 * word shows, hides and takes taps with the image.
 */
public class WordImageView extends ImageView {
	/** One pixel to draw the middle of a drawable into, to read the colour that shows there. */
	private static final Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	/**
	 * Shared by every instance; each read starts by erasing it.
	 */
	private static final Canvas shownCanvas = new Canvas(shown);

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

	/**
	 * Reads the word of v and makes v at least as wide as the word, with room at its ends, and as tall.
	 * Its own minimum size comes from its attributes, as View.getMinimumWidth() exists only from API 16.
	 */
	static String fit(ImageView v, AttributeSet attrs, Paint paint) {
		TypedArray a = v.getContext().obtainStyledAttributes(attrs, new int[] { android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.text });
		int minWidth = a.getDimensionPixelSize(0, 0);
		int minHeight = a.getDimensionPixelSize(1, 0);
		String word = a.getString(2);
		a.recycle();
		paint.setTextSize(14 * v.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		v.setScaleType(ScaleType.FIT_XY);
		// The word plus one text size, half at each end, plus padding; a 56 px word at a 28 px
		// text size needs 84 px plus padding.
		v.setMinimumWidth(Math.max(minWidth, (int) Math.ceil(paint.measureText(word) + paint.getTextSize()) + v.getPaddingLeft() + v.getPaddingRight()));
		// One line of text in height, plus padding, unless minHeight is larger.
		v.setMinimumHeight(Math.max(minHeight, paint.getFontMetricsInt(null) + v.getPaddingTop() + v.getPaddingBottom()));
		return word;
	}

	/**
	 * Draws the word in the middle of v, in white or black, whichever has the higher contrast on the
	 * colour that shows there: its drawable in its state, with the tint or colour filter the page set.
	 */
	static void draw(ImageView v, Canvas canvas, String word, Paint paint) {
		paint.setColor(contrasting(shownColor(v)));
		// Centres the text vertically: height 100, ascent -26 and descent 7 put the baseline at
		// 59.5.
		canvas.drawText(word, v.getWidth() / 2f, (v.getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}

	/** The colour in the middle of v's drawable as drawn (ImageView puts its tint and filter on it), over white. */
	private static int shownColor(ImageView v) {
		Drawable d = v.getDrawable();
		// Transparent parts then read as white, as if drawn over it.
		shown.eraseColor(Color.WHITE);
		if (d != null) {
			Rect b = d.getBounds();
			shownCanvas.save();
			// Moves the drawable's centre onto the one pixel, so the pixel read is the one at its
			// middle.
			shownCanvas.translate(-b.exactCenterX(), -b.exactCenterY());
			d.draw(shownCanvas);
			shownCanvas.restore();
		}
		return shown.getPixel(0, 0);
	}

	/** White or black, whichever contrasts more with c; the luminance is Color.luminance's, which exists only from API 24. */
	private static int contrasting(int c) {
		double l = 0.2126 * linear(Color.red(c)) + 0.7152 * linear(Color.green(c)) + 0.0722 * linear(Color.blue(c));
		// Compares the contrast of white, 1.05 over l + 0.05, with that of black, l + 0.05 over
		// 0.05; mid grey 128 gives l about 0.216, white 3.95 against black 5.32, so black.
		return 1.05 / (l + 0.05) >= (l + 0.05) / 0.05 ? Color.WHITE : Color.BLACK;
	}

	private static double linear(int channel) {
		double s = channel / 255.0;
		// Undoes the sRGB gamma on one channel, giving its linear share from 0 to 1.
		return s <= 0.04045 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
	}
}
