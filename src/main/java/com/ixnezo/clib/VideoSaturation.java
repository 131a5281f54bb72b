/*
 * Plain holder of four picture values: brightness, contrast, gain and saturation.
 */
package com.ixnezo.clib;

/**
 * Picture settings of a camera.
 */
public class VideoSaturation {
	public int brightnessVal;
	public int contrastVal;
	public int gainVal;
	public int saturationVal;
}
