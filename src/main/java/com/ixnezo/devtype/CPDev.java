/*
 * Holds one static, app-wide bit mask that any page can read or change.
 */
package com.ixnezo.devtype;

/**
 * Camera-player settings of the camera pages: the record types the camera record list asks
 * for (a bit mask, all types by default).
 */
public class CPDev {
	public static int selectRecTypes = 0xff;
}
