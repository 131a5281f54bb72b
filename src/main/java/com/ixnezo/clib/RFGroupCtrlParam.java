/*
 * Bundles a handle and group id with optional control data for a group command.
 */
package com.ixnezo.clib;

public class RFGroupCtrlParam {
	public static int GDT_NONE_SPCAIL = 0;
	public static int GDT_LAMP_COLOR_CTRL = 1;
	public int gw_handle;
	public int group_id;
	public int flag;
	public Object  data;
	
	/**
	 * data is kept only when it is an RFLightState, which also sets flag to GDT_LAMP_COLOR_CTRL;
	 * any other object, or null, leaves data null and flag at 0.
	 */
	public RFGroupCtrlParam(int handle, int group, Object data){
		this.gw_handle = handle;
		this.group_id = group;
		if(data instanceof RFLightState){
			flag =   GDT_LAMP_COLOR_CTRL;
			this.data = data;
		}
	}
}
