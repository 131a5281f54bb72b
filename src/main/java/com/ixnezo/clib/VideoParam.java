/*
 * Plain holder of width, height and the frame rates as an array.
 */
package com.ixnezo.clib;

/**
 * Picture size and frame rate of a camera.
 */
public class VideoParam {
	public int[] fps;
	public int height;
	public int width;
}
