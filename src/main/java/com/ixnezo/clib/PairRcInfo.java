/*
 * Plain data holder pairing a name with the TV and set-top box remotes.
 */
package com.ixnezo.clib;

/**
 * The remote controls (TV, set-top box) paired to a device.
 */
public class PairRcInfo {
	public String name;
	public RcInfo stb_info;
	public RcInfo tv_info;
}
