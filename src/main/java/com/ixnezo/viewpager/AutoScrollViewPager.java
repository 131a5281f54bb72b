/*
 * Turns the pages by itself with a Handler runnable that calls scrollOnce() and reposts itself
 * every interval, from startAutoScroll() until stopAutoScroll(). A FactorScroller placed into
 * ViewPager by reflection makes those turns slower by autoScrollFactor, and only those, because
 * scrollOnce() puts the factor back to 1 afterwards. dispatchTouchEvent stops the loop when a
 * finger goes down and restarts it when it lifts, and in border mode cycle it jumps between the
 * first and last pages.
 */
package com.ixnezo.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to its next page every interval while auto scroll is on, more slowly than a
 * swipe by the duration factor; a touch holds it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {
	/** In border mode cycle, swiping past the first or last page goes to the other end. */
	private static final int SLIDE_BORDER_MODE_CYCLE = 1;
	/**
	 * In milliseconds, both between turns and before the first one.
	 */
	private static final int DEFAULT_INTERVAL = 1500;

	private long interval = DEFAULT_INTERVAL;
	private boolean isCycle = true;
	/**
	 * 0 keeps ViewPager's own ends, so a swipe past the first or last page goes nowhere.
	 */
	private int slideBorderMode = 0;
	private boolean isAutoScroll = false;
	/**
	 * Remembers that it was the touch that stopped auto scroll, so the lift restarts only a loop
	 * that was running.
	 */
	private boolean stoppedByTouch = false;
	private float downX;
	private FactorScroller scroller;
	private double autoScrollFactor = 1.0;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Because the runnable reposts itself, one loop keeps running until its callbacks are removed.
	 */
	private Runnable scrollRun = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller();
	}

	/**
	 * Puts a scroller whose durations can be stretched in place of ViewPager's own.
	 */
	private void setScroller() {
		try {
			// Any failure, such as a missing field, leaves scroller null, and every use of it
			// checks for null.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			// without it pages turn at the normal speed
			scroller = null;
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		autoScrollFactor = factor;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setSlideBorderMode(int mode) {
		slideBorderMode = mode;
	}

	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	public void startAutoScroll() {
		startAutoScroll((int) interval);
	}

	public void startAutoScroll(int delayTimeInMills) {
		isAutoScroll = true;
		// Old callbacks are removed first, so repeated starts still leave one loop running.
		handler.removeCallbacks(scrollRun);
		handler.postDelayed(scrollRun, delayTimeInMills);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollRun);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// When cycling, the turn after the last page goes back to page 0 with no animation.
		if (next >= count) {
			if (!isCycle) {
				return;
			}
			setCurrentItem(0, false);
			return;
		}
		if (scroller != null) {
			// The factor covers only this call's scroll; with factor 3, a 400 ms scroll takes 1200
			// ms, and swipes keep the normal speed.
			scroller.factor = autoScrollFactor;
		}
		setCurrentItem(next, true);
		if (scroller != null) {
			scroller.factor = 1.0;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			if (isAutoScroll) {
				stoppedByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
			stoppedByTouch = false;
			// After a touch, the first turn comes one full interval after the lift.
			startAutoScroll();
		}
		if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && action == MotionEvent.ACTION_UP && getAdapter() != null) {
			int count = getAdapter().getCount();
			int current = getCurrentItem();
			// A finger that ends to the right of where it went down on the first page sends the
			// pager to the last page, and one ending to the left on the last page sends it to the
			// first.
			if (count > 1 && current == 0 && ev.getX() > downX) {
				setCurrentItem(count - 1, true);
			} else if (count > 1 && current == count - 1 && ev.getX() < downX) {
				setCurrentItem(0, true);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Scroller whose scroll times are multiplied by factor.
	 */
	private static class FactorScroller extends Scroller {
		double factor = 1.0;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Only the length changes; the distance and start point are untouched.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
