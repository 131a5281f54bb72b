/*
 * One entry of a family's key/value store, with both sides kept as raw bytes.
 */
package com.ixnezo.clib;

/**
 * A key/value entry a family keeps in the linkage cloud.
 */
public class ClibLnkgDict {
	public byte[] key;
	public byte[] value;
}
