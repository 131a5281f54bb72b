/*
 * Plain holder for one side-menu entry; callers read and write its public fields directly.
 */
package com.galmevo.linkage.menu;

/**
 * One entry under a linkage side-menu group: a family (community) or a family member.
 */
public class MenuItemChild {
    public int id;
    /**
     * The constructor leaves this at 0 until a caller assigns it.
     */
    public int handle;
    public String title;
    public boolean isSelected;

    public MenuItemChild(int id, String title, boolean isSelected) {
        this.id = id;
        this.title = title;
        this.isSelected = isSelected;
    }
}
