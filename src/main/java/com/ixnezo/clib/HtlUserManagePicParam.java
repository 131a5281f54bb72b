/*
 * Plain data holder pairing a user entry with a picture id.
 */
package com.ixnezo.clib;

/**
 * Picture of a Hutlon lock user.
 */
public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}
