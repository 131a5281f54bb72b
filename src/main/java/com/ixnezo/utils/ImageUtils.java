/*
 * Makes a grey version of a drawable resource by turning its saturation to zero through a colour
 * matrix filter.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Image helpers: a grey copy of a drawable for disabled buttons.
 */
public class ImageUtils {

	public static Drawable getGreyDrawable(Context context, int resId) {
		// mutate gives this drawable its own state, so the grey filter does not reach other
		// drawables loaded from the same resource.
		Drawable drawable = context.getResources().getDrawable(resId).mutate();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawable;
	}
}
