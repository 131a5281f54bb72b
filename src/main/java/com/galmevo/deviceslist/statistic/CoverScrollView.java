/*
 * Extends ScrollView to forward every scroll change to an optional ScrollViewListener. On each
 * change it also tells an optional OnScrollToBottomListener whether the bottom has been reached.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CoverScrollView extends ScrollView {
	private ScrollViewListener scrollViewListener = null;
	private OnScrollToBottomListener mOnScrollToBottomListener;


	public CoverScrollView(Context context) {
		this(context, null);
	}

	public CoverScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Bottom means the visible height plus the scroll offset reaches the first child's
		// measured height, so a child must be present; with height 800 and a child of 2000, offset
		// 1200 counts. The callback repeats on every change, not only when the state flips.
		if (getHeight() + t >= getChildAt(0).getMeasuredHeight()) {
			if (mOnScrollToBottomListener != null) {
				mOnScrollToBottomListener.onScrollToBottom();
			}
		} else {
			if (mOnScrollToBottomListener != null) {
				mOnScrollToBottomListener.onNotScrollToBottom();
			}
		}
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public interface ScrollViewListener {
		void onScrollChanged(CoverScrollView scrollView, int x, int y,
				int oldx, int oldy);
	}

	/**
	 * 设置滑动到底 监听
	 *
	 * @param mOnScrollToBottomListener
	 */
	public void setScrollToBottomListener(OnScrollToBottomListener mOnScrollToBottomListener) {
		this.mOnScrollToBottomListener = mOnScrollToBottomListener;
	}

	/**
	 * 滑动到底 监听
	 */
	public interface OnScrollToBottomListener {
		/**
		 * 滑动到底时回调
		 */
		void onScrollToBottom();

		/**
		 * 未滑动到底的方法
		 */
		void onNotScrollToBottom();
	}

}
