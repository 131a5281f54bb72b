/*
 * Holds one lamp timer with the colour it sets, deletes itself by id or saves itself through CLib,
 * and turns its colour into an Android colour value.
 */
package com.ixnezo.clib;

import android.graphics.Color;

/**
 * A timer of a Lede lamp, with the colour it sets.
 */
public class LedeLampTimerInfo extends DevTimer {
	public int action;
	public int b;
	public int cold;
	public int g;
	public int l;
	public int modeId;
	public int r;

	@Override
	public int del(int dev_handle) {
		// id is inherited from DevTimer and must belong to the lamp at dev_handle.
		return CLib.ClLEDETimerDel(dev_handle, id);
	}

	@Override
	public int modify(int dev_handle) {
		return CLib.ClLEDETimerSet(dev_handle, this);
	}

	/** The timer turns the lamp on in white light (action 1) rather than a colour. */
	public boolean isWhiteColor() {
		return action == 1;
	}

	/** The colour the timer sets, as an opaque ARGB colour. */
	public int timerColor() {
		// Color.rgb sets alpha to 0xFF, so r 255, g 0, b 0 give 0xFFFF0000.
		return Color.rgb(r, g, b);
	}
}
