/*
 * Lays the adapter's items out in fixed cells, one screen-wide page after another, and lets a long
 * press start a drag that rewrites the adapter's order as the finger moves. The drag state is
 * draggedPage and draggedIndex; onLongClick sets it, onTouchEvent feeds moves into moveDragged(),
 * and a release clears it. Every change calls the adapter first and then addChildViews(), so the
 * child order always matches the adapter's page-by-page order. The PagedContainer is told to stop
 * scrolling during a drag and is asked to turn pages when the item reaches an edge.
 */
package com.ixnezo.view.dragdropgrid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of the adapter's items, its pages side by side. A long press picks an item up; dragging it
 * over another cell swaps the two, dragging it to a page edge moves it to the page beside.
 */
public class DragDropGrid extends ViewGroup implements View.OnLongClickListener
{
	/**
	 * Width of the band at each side of the page within which a dragged item moves to the
	 * neighbouring page.
	 */
	private static final int EDGE_DP = 24;

	private PagedDragDropGridAdapter adapter;
	private PagedContainer container;

	private int pageWidth;
	private int columns = 1;
	private int cellWidth;
	private int cellHeight;

	/**
	 * Both are -1 when nothing is being dragged; draggedIndex < 0 is the check used for that.
	 */
	private int draggedPage = -1;
	private int draggedIndex = -1;
	private int dragX;
	private int dragY;
	/**
	 * Allows one page move per visit to an edge band; it is cleared once the finger is back inside
	 * the page.
	 */
	private boolean movedAtEdge = false;

	public DragDropGrid(Context context)
	{
		super(context);
		// Without this, Android never calls getChildDrawingOrder, and the dragged item would be
		// drawn under the items that follow it.
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter)
	{
		this.adapter = adapter;
		addChildViews();
	}

	public void setContainer(PagedContainer container)
	{
		this.container = container;
	}

	private void addChildViews()
	{
		// Children are rebuilt from scratch in page-then-index order, which childIndex() and
		// onLongClick() depend on.
		removeAllViews();
		for (int page = 0; page < adapter.pageCount(); page++)
		{
			for (int i = 0; i < adapter.itemCountInPage(page); i++)
			{
				View view = adapter.view(page, i);
				view.setOnLongClickListener(this);
				if (page == draggedPage && i == draggedIndex)
				{
					view.setAlpha(0.6f);
				}
				addView(view);
			}
		}
	}

	/**
	 * Turns a page and index into a child position; with pages of 6 and 4 items, page 1 index 2 is
	 * child 8.
	 */
	private int childIndex(int page, int index)
	{
		for (int p = 0; p < page; p++)
		{
			index += adapter.itemCountInPage(p);
		}
		return index;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		pageWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (pageWidth == 0)
		{
			// An unspecified width measures as 0, so the screen width is used instead.
			pageWidth = getResources().getDisplayMetrics().widthPixels;
		}
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int maxWidth = 1;
		cellHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			maxWidth = Math.max(maxWidth, getChildAt(i).getMeasuredWidth());
			cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
		}
		int pages = adapter == null ? 1 : Math.max(1, adapter.pageCount());
		// Without a column count from the adapter, as many of the widest items as fit are used:
		// 1080 pixels over 250 gives 4 columns of 270 pixels.
		columns = adapter != null && adapter.columnCount() > 0 ? adapter.columnCount() : Math.max(1, pageWidth / maxWidth);
		cellWidth = pageWidth / columns;
		int rows = 0;
		if (adapter != null && adapter.rowCount() > 0)
		{
			rows = adapter.rowCount();
		}
		else
		{
			for (int page = 0; adapter != null && page < adapter.pageCount(); page++)
			{
				// Rows are rounded up, so 10 items in 4 columns need (10 + 3) / 4 = 3 rows, and
				// the tallest page sets the height.
				rows = Math.max(rows, (adapter.itemCountInPage(page) + columns - 1) / columns);
			}
		}
		setMeasuredDimension(pageWidth * pages, rows * cellHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int page = 0; adapter != null && page < adapter.pageCount(); page++)
		{
			for (int i = 0; i < adapter.itemCountInPage(page); i++)
			{
				View child = getChildAt(childIndex(page, i));
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				// The item is centred in its cell, and the cell is offset by one page width for
				// each page before it.
				int left = page * pageWidth + (i % columns) * cellWidth + (cellWidth - w) / 2;
				int top = (i / columns) * cellHeight;
				if (page == draggedPage && i == draggedIndex)
				{
					// The item being dragged follows the finger.
					left = dragX - w / 2;
					top = dragY - h / 2;
				}
				child.layout(left, top, left + w, top + h);
			}
		}
	}

	/**
	 * The dragged item is drawn last, above the others.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i)
	{
		if (draggedIndex < 0)
		{
			return i;
		}
		// The dragged child moves to the last slot and the ones after it move down one: with 5
		// children and child 1 dragged, the order is 0, 2, 3, 4, 1.
		int dragged = childIndex(draggedPage, draggedIndex);
		if (i == childCount - 1)
		{
			return dragged;
		}
		return i >= dragged ? i + 1 : i;
	}

	@Override
	public boolean onLongClick(View view)
	{
		int index = indexOfChild(view);
		// A drag needs a container, because moveDragged() and the release call it without a null
		// check.
		if (index < 0 || container == null)
		{
			return false;
		}
		draggedPage = 0;
		// Subtracts page sizes until the index fits, for example child 8 with pages of 6 and 4
		// items becomes page 1 index 2.
		while (index >= adapter.itemCountInPage(draggedPage))
		{
			index -= adapter.itemCountInPage(draggedPage);
			draggedPage++;
		}
		draggedIndex = index;
		dragX = (view.getLeft() + view.getRight()) / 2;
		dragY = (view.getTop() + view.getBottom()) / 2;
		view.setAlpha(0.6f);
		// Stops the pager from taking the drag as a swipe until the release.
		container.disableScroll();
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// Once an item is held, every later touch goes to the grid and not to its children.
		return draggedIndex >= 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (draggedIndex < 0)
		{
			return super.onTouchEvent(event);
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_MOVE:
				dragX = (int) event.getX();
				dragY = (int) event.getY();
				moveDragged();
				requestLayout();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				draggedPage = -1;
				draggedIndex = -1;
				container.enableScroll();
				// Rebuilding the views after the state is cleared makes layout put the item back
				// into a cell.
				addChildViews();
				break;
		}
		return true;
	}

	/**
	 * Swaps the dragged item with the cell under the finger, or moves it to the next or previous
	 * page when the finger reaches that edge of the page shown.
	 */
	private void moveDragged()
	{
		int page = container.currentPage();
		int x = dragX - page * pageWidth;
		int edge = (int) (EDGE_DP * getResources().getDisplayMetrics().density);
		// The dragged item can be moved only while its own page is shown and the finger is within
		// it; before the first measure there is no cell height.
		if (page != draggedPage || x < 0 || x >= pageWidth || cellHeight == 0)
		{
			return;
		}
		if (x > pageWidth - edge || x < edge)
		{
			if (movedAtEdge)
			{
				return;
			}
			movedAtEdge = true;
			if (x > pageWidth - edge && container.canScrollToNextPage())
			{
				adapter.moveItemToNextPage(draggedPage, draggedIndex);
				container.scrollRight();
				draggedPage++;
			}
			else if (x < edge && container.canScrollToPreviousPage())
			{
				adapter.moveItemToPreviousPage(draggedPage, draggedIndex);
				container.scrollLeft();
				draggedPage--;
			}
			else
			{
				return;
			}
			// The moved item is taken to be the last one of its new page.
			draggedIndex = adapter.itemCountInPage(draggedPage) - 1;
			addChildViews();
			return;
		}
		movedAtEdge = false;
		// Cell under the finger, for example cells of 270 by 200 with 4 columns: x 600 and y 450
		// give row 2, column 2, target 10.
		int target = (dragY / cellHeight) * columns + x / cellWidth;
		// The target must be a filled cell, so an item is never swapped into the empty cells past
		// the page's last item.
		if (dragY >= 0 && target != draggedIndex && target < adapter.itemCountInPage(page))
		{
			adapter.swapItems(page, draggedIndex, target);
			draggedIndex = target;
			addChildViews();
		}
	}
}
