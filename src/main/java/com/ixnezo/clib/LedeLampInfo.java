/*
 * Holds a Lede lamp's colour, brightness and power state and sends it to one lamp or to a group
 * through CLib. It answers the TimerApi calls with plain on/off timers edited on the common timer
 * page. The colour is kept as separate r, g and b ints that rgb and setValues pack and unpack as
 * 0xRRGGBB.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.typeapis.TimerApi;
import com.galmevo.common.TimerEditActivity;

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
	public LedeLampTimerInfo[] timers;
	/**
	 * Set by setReadScence and not cleared anywhere in this class.
	 */
	private boolean readScence;

	/** Sends this colour and power to the lamp. */
	public int LEDECtrState(int handle) {
		return CLib.ClLEDECtrState(handle, this);
	}

	/** Sends the same state to every lamp of a group; the last failure is returned. */
	public int LEDECtrState(int[] handles) {
		// Every handle is tried even after a failure. An empty array returns 0, and results 0, -5,
		// 0 return -5.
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
		// Assumes each part is 0 to 255; r 255, g 128, b 0 give 0xFF8000.
		return (r << 16) | (g << 8) | b;
	}

	/** Colour (0xRRGGBB), brightness, colour temperature, mode, and action (0 colour, 1 white). */
	public void setValues(int rgb, int l, int cold, int modeId, int action) {
		// Masking keeps one byte per part and ignores any alpha bits above 0xFFFFFF.
		r = (rgb >> 16) & 0xff;
		g = (rgb >> 8) & 0xff;
		b = rgb & 0xff;
		this.l = l;
		this.cold = cold;
		this.modeId = modeId;
		this.action = action;
	}

	/* Timers: plain on/off timers with the colour they set, edited on the common timer page. */

	@Override
	public int[] getSupportTimerSytle() {
		return new int[]{0, 1};
	}

	@Override
	public DevTimer[] getTimers() {
		return timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return null;
	}

	@Override
	public boolean isPeriodTimer() {
		return false;
	}

	@Override
	public boolean isLedTimer() {
		return true;
	}

	@Override
	public void gotoTimerEditPage(Activity act, int dev_handle, int id, int style) {
		Intent intent = new Intent(act, TimerEditActivity.class);
		intent.putExtra("handle", dev_handle);
		intent.putExtra("id", id);
		intent.putExtra("style", style);
		// Request code 255 is what the calling Activity's onActivityResult receives.
		act.startActivityForResult(intent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		// Same class as the elements of timers, so a new timer carries the same colour fields.
		return new LedeLampTimerInfo();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return null;
	}

	/** A lamp shows no next timed action. */
	@Override
	public String getTimerNextAction(Context ctx, DevInfo dInfo) {
		return "";
	}

	@Override
	public int refreshTimer(int devHandle) {
		// Uses the common UDP refresh, not the AirPlug one that EPlug uses.
		return CLib.ClCommUdpRefreshTimer(devHandle);
	}
}
