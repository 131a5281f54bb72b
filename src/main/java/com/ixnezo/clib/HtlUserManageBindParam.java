/*
 * Plain data holder naming the two user entries to bind.
 */
package com.ixnezo.clib;

/**
 * Binds a Hutlon lock user to another.
 */
public class HtlUserManageBindParam {
	public int cindex;
	public short index;
}
