/*
 * A family label: its id, name and the serial numbers of its devices.
 */
package com.ixnezo.clib;

/**
 * A label of a family and the devices it holds.
 */
public class ClibLnkgLabel {
	public short id;
	public String label_name;
	public long[] sn;
}
