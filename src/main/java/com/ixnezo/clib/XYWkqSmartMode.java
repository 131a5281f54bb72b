/*
 * Pairs a mode byte with its time-point array; the constructor keeps the array by reference and
 * does not copy it.
 */
package com.ixnezo.clib;

/**
 * Smart mode of the XY thermostat: the mode and its time points (6 a day, 7 days a mode).
 */
public class XYWkqSmartMode {
	public byte mode;
	public XYWkqTp[] timepoint;

	public XYWkqSmartMode() {
	}

	public XYWkqSmartMode(byte mode, XYWkqTp[] timepoint) {
		this.mode = mode;
		this.timepoint = timepoint;
	}
}
