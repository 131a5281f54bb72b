package com.ixnezo.viewpager.impl;

/**
 * A page of OverViewPagerLib that changes as it moves: the pager tells it where the middle of the
 * pager is and where the page is now, both as ViewPager transform positions.
 */
public interface ITransformNormalAddr {

	/**
	 * @param position the transform position of a page in the middle of the pager
	 */
	void setNormalPosition(float position);

	/**
	 * @param transOffset the page's transform position now
	 */
	void onPageTransform(float transOffset);
}
