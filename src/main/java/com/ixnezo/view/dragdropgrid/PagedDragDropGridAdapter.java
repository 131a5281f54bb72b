/*
 * Supplies the paged grid with row, column, page and item counts, each item's view, and callbacks
 * to swap, move an item to a neighbouring page, or delete it.
 */
package com.ixnezo.view.dragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter
{
	/**
	 * Placement constants for deleteDropZoneLocation.
	 */
	public static final int AUTOMATIC = -1;
	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	
	public int deleteDropZoneLocation();
	
	public boolean showRemoveDropZone();
	
	public int rowCount();
	
	public int columnCount();
	
	public int pageCount();
	
	public int itemCountInPage(int page);
	
	public void swapItems(int page, int position1, int position2);
	
	public void moveItemToNextPage(int page, int position);
	
	public void moveItemToPreviousPage(int page, int position);
	
	public void deleteItem(int page, int position);
	
	public void printLayout();
	
	public View view(int page, int position);
}
