/*
 * Three flags telling how the learned codes differ; no behaviour.
 */
package com.ixnezo.clib;

/**
 * Learned-code adjustments of an air-conditioner partner.
 */
public class WkParamAdjust {
	public boolean is_fan_speed_opposite;
	public boolean is_same_fan;
	public boolean is_same_onoff_code;
}
