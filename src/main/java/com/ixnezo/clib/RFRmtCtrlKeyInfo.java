/*
 * Per-key remote data; valid only when real_count is positive.
 */
package com.ixnezo.clib;

public class RFRmtCtrlKeyInfo {
	public int lamp_type;
	public int real_count;
	public int slave_count;
	public int slave_handle[];

	public boolean isValid() {
		return real_count > 0;
	}
}
