/*
 * Callback receiving the grid container and the page index it scrolled to.
 */
package com.ixnezo.view.dragdropgrid;

public interface OnPageChangedListener
{
	public void onPageChanged(PagedDragDropGrid container, int page);
}
