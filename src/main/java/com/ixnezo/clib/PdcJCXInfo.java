package com.ixnezo.clib;

/**
 * Readings of the JCX power meter.
 */
public class PdcJCXInfo {
	public int active_power;
	public float elec;
	public int frequency;
	public int jcx_hardware_ver;
	public int jcx_sn;
	public int jcx_soft_ver;
	public int power_factor;
	public int reactive_power;
	public float voltage;
}
