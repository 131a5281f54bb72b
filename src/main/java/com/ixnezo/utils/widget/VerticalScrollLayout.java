/*
 * Lays each child out at the layout's full size, one below the other, and moves between them by
 * scrolling the layout's own content. onInterceptTouchEvent takes a gesture once it moves
 * vertically past the touch slop, or at once if it starts during a snap. onTouchEvent then scrolls
 * with the finger within the pages, and on release snapToScreen picks a page from the fling speed
 * or from which page is nearer. The Scroller animates the snap through computeScroll, and curPage
 * is reapplied on every layout.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages stacked one above the other, each as large as the layout; a vertical swipe moves to the
 * next or previous page and the listener is told the page shown.
 */
public class VerticalScrollLayout extends ViewGroup {

	/** Told the index of the page that is now shown. */
	public interface PageListener {
		void page(int page);
	}

	private static final int SNAP_VELOCITY = 600;
	private static final int SNAP_TIME = 400;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private PageListener pageListener;
	/**
	 * Only stored for the owner; the paging itself counts children instead.
	 */
	private int pageCount;
	/**
	 * The page index kept across layouts; onLayout scrolls back to it.
	 */
	private int curPage = 0;
	private float lastY;
	private boolean dragging;

	public VerticalScrollLayout(Context context) {
		this(context, null);
	}

	public VerticalScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	/** The number of pages the owner has set. */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
	}

	/** Scrolls to the page (kept within the pages there are) and tells the listener. */
	public void snapToScreen(int page) {
		// Clamps to the children there are: with 3 children, 5 becomes 2 and -1 becomes 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		// Travel from the current scroll to the page's top, so a snap that starts mid-drag or
		// mid-animation ends exactly on the page.
		int dy = page * getHeight() - getScrollY();
		scroller.startScroll(0, getScrollY(), 0, dy, SNAP_TIME);
		curPage = page;
		invalidate();
		// The listener is told when the snap starts, not when it ends.
		if (pageListener != null) {
			pageListener.page(page);
		}
	}

	@Override
	public void computeScroll() {
		// Runs on each draw; while the Scroller is active it moves the content and asks for
		// another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly the layout's size, whatever its own layout params ask
		// for.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, r - l, (i + 1) * height);
		}
		// Puts the scroll back on the current page, since a new height moves where each page
		// starts.
		scrollTo(0, curPage * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A down while a snap is still running is taken at once, so the finger can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only vertical travel beyond the slop takes the gesture from the children.
			if (Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			// Up and cancel end the gesture.
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// One tracker per gesture; it is recycled and cleared on up or cancel.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY minus y means that moving the finger up scrolls toward later pages.
			int dy = (int) (lastY - event.getY());
			lastY = event.getY();
			int max = Math.max(0, (getChildCount() - 1) * getHeight());
			// The scroll is kept between the first page's top and the last page's top.
			scrollTo(0, Math.max(0, Math.min(getScrollY() + dy, max)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 make the velocity px per second, the unit SNAP_VELOCITY is compared
			// in.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			// A positive y velocity is a downward swipe, which goes back a page. Faster than 600
			// px/s either way moves one page; otherwise the layout settles on the page that is
			// more than half shown. For example, scrollY 1300 with height 800 gives (1300 + 400) /
			// 800 = 2.
			if (velocity > SNAP_VELOCITY && curPage > 0) {
				snapToScreen(curPage - 1);
			} else if (velocity < -SNAP_VELOCITY && curPage < getChildCount() - 1) {
				snapToScreen(curPage + 1);
			} else {
				snapToScreen((getScrollY() + getHeight() / 2) / Math.max(1, getHeight()));
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
