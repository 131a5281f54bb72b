/*
 * Plain data holder with the meter's readings, serial number and version texts.
 */
package com.ixnezo.clib;

/**
 * Readings of the JCX power meter.
 */
public class PdcJCXInfo {
	public int active_power;
	public float elec;
	public int frequency;
	public String jcx_hardware_ver;
	public long jcx_sn;
	public String jcx_soft_ver;
	public int power_factor;
	public int reactive_power;
	public float voltage;
}
