/*
 * Holds the bath heater's reported switches, timer and wind level, and decides whether the power
 * key acts as a global off. The timer and wind values do not count toward that decision.
 */
package com.ixnezo.clib;

/**
 * State of the Aupu bath heater appliance.
 */
public class IaBathHeaterAupu {
	public boolean anion;
	public boolean dry;
	public boolean light;
	public boolean onoff;
	public int timer;
	public boolean ventilat;
	public int wind;

	/** Something is running (heating, light, anion, drying or ventilation), so the power key turns
	 * it all off. */
	public boolean isPowerEnable() {
		return onoff || light || anion || dry || ventilat;
	}
}
