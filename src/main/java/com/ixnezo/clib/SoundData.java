/*
 * Plain holder of sample bytes with their bit depth, channel count and sample count.
 */
package com.ixnezo.clib;

/**
 * A block of PCM sound.
 */
public class SoundData {
	public int bits;
	public int channels;
	public byte[] data;
	public int samples;
}
