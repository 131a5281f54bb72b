/*
 * Holds the display options of one load; cloneNew gives a separate config that shares the same
 * Animation object.
 */
package com.ixnezo.Bitmap;

import android.view.animation.Animation;

/**
 * How a cached bitmap is shown: the animation started on the view, none by default.
 */
public class BitmapDisplayConfig {
	private Animation animation;

	public Animation getAnimation() {
		return animation;
	}

	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.animation = animation;
		return config;
	}
}
