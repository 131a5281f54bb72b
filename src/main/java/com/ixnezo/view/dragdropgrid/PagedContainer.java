/*
 * DragDropGrid reads currentPage to place the finger, asks canScroll before moving an item across
 * pages, and turns scrolling off for the length of each drag.
 */
package com.ixnezo.view.dragdropgrid;

/**
 * The pager that holds a DragDropGrid, as the grid moves between its pages during a drag.
 */
public interface PagedContainer
{
	public int currentPage();

	public void scrollLeft();

	public void scrollRight();

	public boolean canScrollToNextPage();

	public boolean canScrollToPreviousPage();

	public void enableScroll();

	public void disableScroll();
}
