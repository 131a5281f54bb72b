/*
 * Plain data holder for one history sample, with both values as bytes.
 */
package com.ixnezo.clib;

/**
 * One temperature and humidity record.
 */
public class HmHistory {
	public byte hum;
	public byte temp;
}
