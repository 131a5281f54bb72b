/*
 * Holds one grid cell's id, name and drawable value; they are set once in the constructor and can
 * only be read.
 */
package com.ixnezo.view.dragdropgrid;

/**
 * One cell of a DragDropGrid page: an id, a name and an icon drawable.
 */
public class DragDropGridItem
{
	private long id;
	private String name;
	private int drawable;

	public DragDropGridItem(long id, String name, int drawable)
	{
		this.id = id;
		this.name = name;
		this.drawable = drawable;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getDrawable()
	{
		return drawable;
	}
}
