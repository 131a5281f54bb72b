package com.ixnezo.view;

/**
 * Wheel scrolling listener interface.
 * <p>Note that onScrollingFinished() is still called even the wheel has just been clicked,
 * because it is technically a scrolling but with distance = 0.
 */
public interface OnBWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(BetterWheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(BetterWheelView wheel);
}
