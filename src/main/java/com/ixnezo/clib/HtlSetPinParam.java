/*
 * Plain data holder for a password with its count and time values.
 */
package com.ixnezo.clib;

/**
 * A temporary password for a Hutlon lock.
 */
public class HtlSetPinParam {
	public byte cnt;
	public String pwd;
	public short time;
}
