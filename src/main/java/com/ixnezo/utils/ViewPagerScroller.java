/*
 * Makes every scroll last 800 milliseconds, whatever duration the caller asks for.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller put into a ViewPager to turn its pages more slowly, in a fixed time.
 */
public class ViewPagerScroller extends Scroller {
	private static final int SCROLL_DURATION = 800;

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is dropped, so flings and page turns both take SCROLL_DURATION.
		super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
	}
}
