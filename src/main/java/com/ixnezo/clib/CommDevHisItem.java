/*
 * One history record with the device's serial number, its index, its time and a validity flag;
 * implementing Serializable lets it be stored.
 */
package com.ixnezo.clib;

import java.io.Serializable;

/**
 * One record of a device history, with its index and time; kept on the phone serialized.
 */
public class CommDevHisItem implements Serializable {
	public long sn;
	public int index;
	public int timestamp;
	public boolean valid;
}
