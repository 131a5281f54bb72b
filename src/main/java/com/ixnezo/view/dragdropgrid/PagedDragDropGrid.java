/*
 * Horizontal scroll view that holds a single DragDropGrid and moves between pages as wide as its
 * own measured width. A gesture detector turns fast flings into one-page moves, and any other
 * release snaps to the nearest page. Each page move updates activePage and notifies the
 * OnPageChangedListener. The grid calls back through PagedContainer to scroll pages and to toggle
 * ancestor touch interception. The adapter supplies the page count that bounds forward scrolling.
 */
package com.ixnezo.view.dragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class PagedDragDropGrid extends HorizontalScrollView implements GestureDetector.OnGestureListener, PagedContainer
{
	/**
	 * Fling speed threshold in pixels per second, as GestureDetector reports it. Slower flings
	 * fall through to the snap on release.
	 */
	private static final int FLING_VELOCITY = 500;
	
	private DragDropGrid grid;
	private PagedDragDropGridAdapter adapter;
	private View.OnClickListener listener;
	
	private int activePage = 0;
	/**
	 * Set by restoreCurrentPage so that the scroll waits until onLayout, when the measured width
	 * is known.
	 */
	private boolean activePageRestored = false;
	
	private OnPageChangedListener pageChangedListener;
	
	GestureDetector gestureScanner;

	public PagedDragDropGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initPagedScroll();
		initGrid();
	}
	
	private void initGrid()
	{
		grid = new DragDropGrid(getContext());
		addView(grid);

	}
	
	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initPagedScroll();
		initGrid();
	}
	
	
	public PagedDragDropGrid(Context context)
	{
		super(context);
		
		initPagedScroll();
		initGrid();		
	}
	
	public PagedDragDropGrid(Context context, PagedDragDropGridAdapter adapter)
	{
		super(context);
		
		this.adapter = adapter;
		initPagedScroll();
		initGrid();	
	}
	
	public PagedDragDropGrid(Context context, AttributeSet attrs, PagedDragDropGridAdapter adapter)
	{
		super(context, attrs);
		this.adapter = adapter;
		
		initPagedScroll();
		initGrid();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle, PagedDragDropGridAdapter adapter)
	{
		super(context, attrs, defStyle);
		this.adapter = adapter;
		
		initPagedScroll();
		initGrid();
	}

	public void initPagedScroll()
	{
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		
		if (!isInEditMode())
		{
			gestureScanner = new GestureDetector(getContext(), this);
		}
		
		setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					// A fling the detector handles consumes the event. Otherwise only UP or CANCEL
					// is consumed, after snapping, and every other event returns false so
					// HorizontalScrollView's own dragging still runs.
					boolean b = gestureScanner.onTouchEvent(event);

					if (!b)
					{
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						{
							int scrollX = getScrollX();
							
							int featureWidth = view.getMeasuredWidth();
							
							// snap to the page whose centre is nearest
							int activePage = (scrollX + (featureWidth / 2)) / featureWidth;
							
							scrollToPage(activePage);
							
							b = true;
						}
					}
					
					return b;
				}
			});
	}
	
	public void setOnPageChangedListener(OnPageChangedListener pageChangedListener)
	{
		this.pageChangedListener = pageChangedListener;
	}

	public void setAdapter(PagedDragDropGridAdapter adapter)
	{
		this.adapter = adapter;
		grid.setAdapter(adapter);
		grid.setContainer(this);
	}
	
	public void setClickListener(View.OnClickListener listener)
	{
		this.listener = listener;
		grid.setOnClickListener(listener);
	}
	
	public boolean onLongClick(View view)
	{
		return grid.onLongClick(view);
	}

	/**
	 * Discards the old grid and builds a fresh one, then re-attaches the stored adapter, container
	 * and click listener so it redraws from the current adapter data.
	 */
	public void notifyDataSetChanged()
	{
		removeAllViews();

		initGrid();

		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnClickListener(listener);
	}
	
	/**
	 * Page n starts at n times the measured width; for example, page 2 of a 1000 px view scrolls
	 * to x 2000. The listener is told at once, before the smooth scroll ends.
	 */
	public void scrollToPage(int activePage)
	{
		this.activePage = activePage;
		
		this.smoothScrollTo(getMeasuredWidth() * activePage, 0);
		
		pageChangedListener.onPageChanged(this, activePage);
	}
	
	@Override
	public void scrollLeft()
	{
		int previousPage = activePage - 1;
		
		if (canScrollToPreviousPage())
		{
			scrollToPage(previousPage);
		}
	}

	@Override
	public void scrollRight()
	{
		int nextPage = activePage + 1;
		
		if (canScrollToNextPage())
		{
			scrollToPage(nextPage);
		}
	}
	
	@Override
	public int currentPage()
	{
		return activePage;
	}
	
	@Override
	public void enableScroll()
	{
		// Lets ancestor views intercept touches again; disableScroll asks them not to.
		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void disableScroll()
	{
		requestDisallowInterceptTouchEvent(true);
	}
	
	public boolean canScrollToNextPage()
	{
		// Requires an adapter, and the last valid page index is pageCount()-1.
		return (activePage + 1) < adapter.pageCount();
	}
	
	public boolean canScrollToPreviousPage()
	{
		return (activePage - 1) >= 0;
	}
	
	/**
	 * Only records the page; the scroll happens on the next layout pass.
	 */
	public void restoreCurrentPage(int activePage)
	{
		this.activePage = activePage;
		activePageRestored = true;
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		if (activePageRestored)
		{
			activePageRestored = false;
			scrollToRestoredPage();
		}
	}
	
	private void scrollToRestoredPage()
	{
		scrollToPage(activePage);
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning false makes the detector report ACTION_DOWN as unhandled, so the touch
		// listener passes it on to the scroll view.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Negative velocity means the finger moved left, which advances a page. For example, -800
		// scrolls right, +800 scrolls left, and -300 returns false so the release snaps instead.
		boolean b = true;
		
		if (velocityX < -FLING_VELOCITY)
		{
			scrollRight();
		}
		else
		{
			if (velocityX > FLING_VELOCITY)
			{
				scrollLeft();
			}
			else
			{
				b = false;
			}
		}

		return b;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
}
