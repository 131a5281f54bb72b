package com.ixnezo.clib;

import com.ixnezo.typeapis.TimerApi;

/**
 * State of a Lede lamp.
 */
public class LedeLampInfo implements TimerApi {
	public int action;
	public int b;
	public int cold;
	public int g;
	public int l;
	public int modeId;
	public LedeLedOnStat on_stat;
	public boolean onoff;
	public int r;
	private boolean readScence;

	/** Sends this colour and power to the lamp. */
	public int LEDECtrState(int handle) {
		return CLib.ClLEDECtrState(handle, this);
	}

	/** Sends the same state to every lamp of a group; the last failure is returned. */
	public int LEDECtrState(int[] handles) {
		int ret = 0;
		for (int handle : handles) {
			int r = CLib.ClLEDECtrState(handle, this);
			if (r != 0) {
				ret = r;
			}
		}
		return ret;
	}

	/** The reading scene was chosen here; the lamp reports it as mode 0. */
	public boolean isReadScence() {
		return readScence;
	}

	public void setReadScence() {
		readScence = true;
	}

	/** The colour as 0xRRGGBB. */
	public int rgb() {
		return (r << 16) | (g << 8) | b;
	}

	/** Colour (0xRRGGBB), brightness, colour temperature, mode, and action (0 colour, 1 white). */
	public void setValues(int rgb, int l, int cold, int modeId, int action) {
		r = (rgb >> 16) & 0xff;
		g = (rgb >> 8) & 0xff;
		b = rgb & 0xff;
		this.l = l;
		this.cold = cold;
		this.modeId = modeId;
		this.action = action;
	}
}
