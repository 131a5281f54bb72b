/*
 * Plain room record; items holds the object handles with item_count beside it, and every room uses
 * the same default picture.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * A room of a device, with the handles of the objects placed in it.
 */
public class Area {
	public int area_handle;
	public String area_name;
	public int create_time;
	public int img_resv;
	public int item_count;
	public int[] items;

	public int getAreaDefaultImg() {
		return R.drawable.sys_area;
	}
}
