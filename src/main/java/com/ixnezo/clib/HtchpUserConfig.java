package com.ixnezo.clib;

/**
 * User settings of the HTC heat pump.
 */
public class HtchpUserConfig {
	public boolean onoff;
	public int temp;
	public int work_mode;
}
