/*
 * Keeps one colour filter on both the image and the background, whether the filter or the
 * background is set first.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Arrow hinting that the page scrolls on; its picture is the background, which the colour filter
 * tints as well.
 */
public class GuideArrowView extends ImageView {
	private ColorFilter tint;

	public GuideArrowView(Context context) {
		super(context);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		super.setColorFilter(cf);
		// Stored so a background set later gets the same filter.
		tint = cf;
		if (getBackground() != null) {
			getBackground().mutate().setColorFilter(cf);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (background != null && tint != null) {
			// mutate gives this view its own copy of the drawable state, so the filter doesn't
			// reach other users of the same resource.
			background = background.mutate();
			background.setColorFilter(tint);
		}
		super.setBackgroundDrawable(background);
	}
}
