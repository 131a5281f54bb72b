/*
 * One device error: its type, object type, data and time.
 */
package com.ixnezo.clib;

/**
 * One error a device reported.
 */
public class DevErrItem {
	public int err_data;
	public int err_obj_type;
	public long err_time;
	public int err_type;
}
