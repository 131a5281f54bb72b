/*
 * Plain holder of the stream's size, rate, quality, transport and client count, with its picture
 * settings nested inside.
 */
package com.ixnezo.clib;

/**
 * Stream state of a camera.
 */
public class VideoStat {
	public int bitrate;
	public int client_count;
	public int fps;
	public int height;
	public boolean is_custom_quality;
	public boolean is_tcp;
	public int quality;
	public int rollSpeed;
	public VideoSaturation vedioSaturation;
	public int width;
}
