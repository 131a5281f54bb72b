/*
 * Plain holder of one scene's set temperature and gear.
 */
package com.ixnezo.clib;

/**
 * Temperature and fan speed of a thermostat scene.
 */
public class TmcSetScene {
	public int gear;
	public int set_tmp;
}
