/*
 * Holds an e-plug socket's power and LED state and answers the TimerApi calls by forwarding them
 * to elec_info, an AirPlug subclass that carries the timers and electricity figures. Every
 * forwarding method checks elec_info for null first and falls back to an empty answer (empty
 * string, empty array, null, false or a blank AirplugTimer). This lets callers use the object
 * before any electricity data is set. The next-action text combines the next on or off time kept
 * in elec_info with on_off.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

/**
 * State of an e-plug socket.
 */
public class EPlug implements TimerApi {
	/**
	 * May be null; every timer method below tests it before use.
	 */
	public ElecInfo elec_info;
	public boolean is_support_ctrl_led;
	public int led_color_mode;
	public int led_onoff;
	public boolean on_off;
	public boolean on_off_valid;

	/* The e-plug is read and driven through the same calls as the air-conditioner partner: its
	 * timers and electricity are in elec_info. */

	/**
	 * The next timed action against the power state on, as AirPlug writes it: the next off while
	 * on, the next on while off, or "" when that timer is not in effect.
	 */
	public String getTimerNextAction(Context ctx, boolean on) {
		if (elec_info == null) {
			return "";
		}
		if (on && elec_info.off_effect) {
			return nextAction(ctx, elec_info.next_off_day, elec_info.next_off_hour, elec_info.next_off_min,
					R.string.timer_poweroff);
		}
		if (!on && elec_info.on_effect) {
			return nextAction(ctx, elec_info.next_on_day, elec_info.next_on_hour, elec_info.next_on_min,
					R.string.timer_poweron);
		}
		return "";
	}

	private static String nextAction(Context ctx, int day, int hour, int min, int actionId) {
		// Day 0 gives no day text, 1 the "tomorrow" string, 7 "7" plus the "days later" string,
		// and any other value a weekday name from TimeUtils. So day 0, hour 7, minute 5 yields "
		// 07:05 " plus the action text, starting with a space.
		String strDay = day == 0 ? "" : (day == 1 ? ctx.getString(R.string.e_plug_task_tomorrow)
				: (day == 7 ? "7" + ctx.getString(R.string.e_plug_task_day_later) : TimeUtils.getWeekDay(ctx, day)));
		return strDay + " " + String.format("%02d:%02d", hour, min) + " " + ctx.getString(actionId);
	}

	@Override
	public String getTimerNextAction(Context ctx, DevInfo dInfo) {
		// Reads the plug's own on_off; dInfo is not used.
		return elec_info == null ? "" : getTimerNextAction(ctx, on_off);
	}

	@Override
	public int[] getSupportTimerSytle() {
		// An empty array rather than null, so callers can loop over the result.
		return elec_info == null ? new int[0] : elec_info.getSupportTimerSytle();
	}

	@Override
	public DevTimer[] getTimers() {
		return elec_info == null ? null : elec_info.getTimers();
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return elec_info == null ? null : elec_info.getPeriodTimers();
	}

	@Override
	public boolean isPeriodTimer() {
		return elec_info != null && elec_info.isPeriodTimer();
	}

	@Override
	public boolean isLedTimer() {
		return false;
	}

	@Override
	public void gotoTimerEditPage(Activity act, int dev_handle, int id, int style) {
		if (elec_info != null) {
			elec_info.gotoTimerEditPage(act, dev_handle, id, style);
		}
	}

	@Override
	public DevTimer generateTimer() {
		// Unlike the other fallbacks, this one returns a fresh AirplugTimer instead of null.
		return elec_info == null ? new AirplugTimer() : elec_info.generateTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return elec_info == null ? null : elec_info.generatePeriodTimer();
	}

	@Override
	public int refreshTimer(int devHandle) {
		// Refreshes through the AirPlug call whether or not elec_info is set.
		return CLib.ClRefreshAirPlugTimer(devHandle);
	}

	/** Electricity data of an e-plug, read through the same calls as the air-conditioner partner's. */
	public static class ElecInfo extends AirPlug {
		public int current_power;
		public boolean is_support_elec_info;
	}
}
