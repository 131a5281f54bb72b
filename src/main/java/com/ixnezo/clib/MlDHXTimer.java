/*
 * Adds the on/off state a switch timer sets to the common timer fields.
 */
package com.ixnezo.clib;

/**
 * A timer of a switch.
 */
public class MlDHXTimer extends CommTimer {
	public int on_off_stat;
}
