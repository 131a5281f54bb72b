/*
 * Plain data holder with no behaviour, filled with a device's linkage data.
 */
package com.ixnezo.clib;

/**
 * Linkage data a device reports on the LAN: whether it is a new linkage device and its family.
 */
public class LinkageLanInfo {
	public int home_id;
	public boolean is_la_new;
	public boolean is_valid;
}
