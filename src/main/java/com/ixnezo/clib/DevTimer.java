/*
 * Plain timer data together with the texts the timer pages show: the action, the on and off words,
 * the time as HH:MM and the repeat days. Pages edit a clone and save it through del and modify,
 * which return -1 here until a subclass overrides them. The edit texts fall back to the list texts
 * unless a subclass overrides them.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

/**
 * A timer of a device: time, weekdays (bit 0 Sunday), on or off, and the texts the timer pages
 * show for it. Devices with their own timer calls subclass it and override del and modify.
 * Timers sort by time of day, as the timer lists show them.
 */
public class DevTimer implements Cloneable, Comparable<DevTimer> {
	public boolean enable;
	public int hour;
	public byte id;
	public int minute;
	public boolean onoff;
	public int week;

	public DevTimer() {
	}

	/**
	 * Copies the six fields into a plain DevTimer whatever the kind of other, whereas clone keeps
	 * the subclass.
	 */
	public DevTimer(DevTimer other) {
		enable = other.enable;
		hour = other.hour;
		id = other.id;
		minute = other.minute;
		onoff = other.onoff;
		week = other.week;
	}

	/** A copy of the same kind to edit, so the list keeps the timer until the change is saved. */
	@Override
	public DevTimer clone() {
		try {
			// Object.clone copies every field shallowly, subclass fields included, and keeps the
			// runtime class.
			return (DevTimer) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable; the unchecked error keeps
			// clone free of a throws clause.
			throw new AssertionError(e);
		}
	}

	@Override
	public int compareTo(DevTimer other) {
		// Timers compare by minutes since midnight, ignoring week, enable and onoff, so timers at
		// the same time compare equal. Example: 07:30 against 08:05 gives 450 - 485 = -35, so
		// 07:30 sorts first.
		return (hour * 60 + minute) - (other.hour * 60 + other.minute);
	}

	/** The plain timer has no device call; subclasses delete through their own. */
	public int del(int dev_handle) {
		// Callers must treat -1 as failure, because the plain timer cannot delete itself.
		return -1;
	}

	public int modify(int dev_handle) {
		return -1;
	}

	public String getAction(Context context) {
		return context.getString(onoff ? R.string.timer_on : R.string.timer_off);
	}

	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.timer_poweron);
	}

	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.timer_poweroff);
	}

	public String getEditOnDesc(Context context) {
		return getOnDesc(context);
	}

	public String getEditOffDesc(Context context) {
		return getOffDesc(context);
	}

	public String getTimerDesc(Context context) {
		// Example: hour 7 and minute 5 give 07:05.
		return String.format("%02d:%02d", hour, minute);
	}

	public String getRepeatDesc(Context context) {
		return TimeUtils.getWeek(week, context);
	}

	/** Same texts as CommTimer: no day, every day, workdays, weekend, or the days listed. */
	public String getRepeatDescV2(Context context) {
		CommTimer t = new CommTimer();
		// The cast keeps only the low 8 bits of week, which is enough for the seven day bits.
		t.week = (byte) week;
		return t.getRepeatDescV2(context);
	}
}
