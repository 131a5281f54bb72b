/*
 * Receives the title of the PopMenu row that was tapped.
 */
package com.ixnezo.view.popmenu;

/**
 * Told which PopMenu row was tapped, by its title.
 */
public interface PopMenuItemClickListener {
	public void onItemClick(String title);
}
