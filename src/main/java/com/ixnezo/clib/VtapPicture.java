/*
 * Plain pair of image bytes and their time.
 */
package com.ixnezo.clib;

/**
 * A picture from a camera's card.
 */
public class VtapPicture {
	public byte[] pic;
	public int pic_time;
}
