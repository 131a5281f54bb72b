/*
 * Pads the pager at the sides so each page is square, turns off clipping so the pages beside it
 * show in that padding, and passes every page that implements ITransformNormalAddr both the middle
 * position and its own transform position on each scroll. Page selections go on to an optional
 * listener of a single method.
 */
package com.ixnezo.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.viewpager.impl.ITransformNormalAddr;

/**
 * ViewPager with square pages that also shows the pages beside the current one in its side padding,
 * and passes each page its position as it moves, so pages can scale themselves.
 */
public class OverViewPagerLib extends ViewPager {

	public interface OnPageChangeListener {
		void pageChanged(int currentPage);
	}

	private OnPageChangeListener pageChangeListener;

	public OverViewPagerLib(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With clipping on, the pages in the side padding would not be drawn.
		setClipToPadding(false);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (page instanceof ITransformNormalAddr) {
					// ViewPager's transform positions are measured in this inner width.
					int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
					if (clientWidth > 0) {
						// The middle page starts where the left padding ends.
						((ITransformNormalAddr) page).setNormalPosition(getPaddingLeft() / (float) clientWidth);
					}
					((ITransformNormalAddr) page).onPageTransform(position);
				}
			}
		});
		// Only settled selections are passed on, not scroll progress.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.pageChanged(position);
				}
			}
		});
	}

	/**
	 * Each page is as wide as the pager is high; the side padding left over shows its neighbours.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// For 1080 by 600 without vertical padding, each side gets (1080 - 600) / 2 = 240, so the
		// middle position is 240 / 600 = 0.4; a pager taller than wide gets none.
		int side = Math.max(0, (w - (h - getPaddingTop() - getPaddingBottom())) / 2);
		setPadding(side, getPaddingTop(), side, getPaddingBottom());
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
}
