/*
 * Errors a device reported: the stored list and the pushed list.
 */
package com.ixnezo.clib;

/**
 * Errors a device reported.
 */
public class DevErrInfo {
	public DevErrItem[] err_items;
	public DevErrItem[] push_err_items;
}
