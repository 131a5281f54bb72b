/*
 * One menu row: an icon resource and the title that is both shown and reported on a tap.
 */
package com.ixnezo.view.popmenu;

/**
 * One row of a PopMenu: an icon and a title.
 */
public class PopMenuItem {
	int iconId;
	String title;

	public PopMenuItem(int iconId, String title) {
		this.iconId = iconId;
		this.title = title;
	}
}
