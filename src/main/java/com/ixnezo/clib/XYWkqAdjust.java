/*
 * Plain holder of six byte adjustments, with an empty constructor and one that takes all six in
 * field order.
 */
package com.ixnezo.clib;

/**
 * Temperature adjustments of the XY thermostat: calibration (stored +20), upper limit, tolerance,
 * outside temperature, protection trigger and length.
 */
public class XYWkqAdjust {
	public byte temp_adj;
	public byte temp_top;
	public byte temp_tolr;
	public byte temp_otemp;
	public byte temp_prottrig;
	public byte temp_protlen;

	public XYWkqAdjust() {
	}

	/**
	 * Arguments are stored as given: the +20 offset of temp_adj is not applied here, so callers
	 * pass the stored value.
	 */
	public XYWkqAdjust(byte temp_adj, byte temp_top, byte temp_tolr, byte temp_otemp, byte temp_prottrig,
			byte temp_protlen) {
		this.temp_adj = temp_adj;
		this.temp_top = temp_top;
		this.temp_tolr = temp_tolr;
		this.temp_otemp = temp_otemp;
		this.temp_prottrig = temp_prottrig;
		this.temp_protlen = temp_protlen;
	}
}
