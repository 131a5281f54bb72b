/*
 * Plain pair of a start time and a duration.
 */
package com.ixnezo.clib;

/**
 * A recording on a camera's card.
 */
public class VtapInfo {
	public int begin_time;
	public int duration;
}
