/*
 * Holds the ordered items of one grid page and offers append, swap and removal by index over that
 * list.
 */
package com.ixnezo.view.dragdropgrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DragDropGridPage
{
	private List<DragDropGridItem> items = new ArrayList<DragDropGridItem>();
	
	public List<DragDropGridItem> getItems()
	{
		return items;
	}
	
	/**
	 * Keeps the caller's list itself as the backing list, so later edits through this page change
	 * that list.
	 */
	public void setItems(List<DragDropGridItem> items)
	{
		this.items = items;
	}
	
	public void addItem(DragDropGridItem item)
	{
		items.add(item);
	}
	
	public void swapItems(int j, int i)
	{
		Collections.swap(items, j, i);
	}
	
	public DragDropGridItem removeItem(int i)
	{
		DragDropGridItem dragItem = items.get(i);

		items.remove(i);

		return dragItem;
	}
	
	public void deleteItem(int i)
	{
		items.remove(i);
	}	
}
