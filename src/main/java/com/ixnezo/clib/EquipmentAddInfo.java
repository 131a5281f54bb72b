/*
 * Plain data holder passed when adding an equipment; it has no behaviour.
 */
package com.ixnezo.clib;

/**
 * Data for adding an equipment.
 */
public class EquipmentAddInfo {
	public int area_handle;
	public int dev_type;
	public int eq_001e_handle;
	public int group_num;
	public boolean is_more_ctrl;
	public String name;
}
