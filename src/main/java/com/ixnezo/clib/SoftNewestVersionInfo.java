/*
 * Plain holder of the newest version number and its description text.
 */
package com.ixnezo.clib;

/**
 * Newest app version the server knows.
 */
public class SoftNewestVersionInfo {
	public float android_newest_version;
	public String desc_android_ch;
}
