/*
 * Models a repeating timer that starts at the inherited hour and minute and runs for duration
 * minutes, and checks whether two such timers clash. The off time is worked out from the start
 * plus duration, and both times feed the text descriptions. checkConflict first compares timers on
 * the days they share, using checkConflictSameDay. It then checks whether either timer runs past
 * midnight into a day the other uses, by testing the spilled-over minutes as a timer that starts
 * at 00:00. del and modify return -1 here, and QianpaPanPeriodTimer overrides them with CLib
 * calls.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.TimerDaySelectActivity;

public class PeriodTimer extends DevTimer {
	public final static int OFF_TIMER_DISABLE = 0xffff;

	public int duration; // in min;
	public int scene_id;
	public int ext_data_type;
	public static final int PT_EXT_DT_QPCP = 1;
	public static final int PT_EXT_DT_808 = 2;
	public static final int PT_EXT_DT_101_OEM = 3;
	public static final int PT_EXT_DT_QP_POT = 4;
	public static final int PT_EXT_DT_QP_PBJ = 5;
	public static final int PT_EXT_DT_HX_YSH = 6;
	public PeriodTimer() {
		super();
	}

	/**
	 * Copy constructor; only the fields that copyData copies are taken from the source.
	 */
	public PeriodTimer(PeriodTimer timer) {
		super();
		this.copyData(timer);
	}

	/**
	 * Copies the schedule fields and duration but not scene_id or ext_data_type, so those keep
	 * their current values.
	 */
	public void copyData(PeriodTimer timer) {
		this.id = timer.id;
		this.hour = timer.hour;
		this.minute = timer.minute;
		this.enable = timer.enable;
		this.onoff = timer.onoff;
		this.week = timer.week;
		this.duration = timer.duration;
	}

	public int getOffHour() {
		int hour;
		// With onoff false the off time is the start time. Otherwise minute+duration carries whole
		// hours into hour, wrapped at 24: 23:30 plus 90 min gives (120/60 + 23) % 24 = 1.
		if (onoff == false) {
			hour = this.hour;
		} else {
			hour = ((this.duration + this.minute) / 60 + this.hour) % 24;
		}
		return hour;
	}

	public int getOffMin() {
		int min;
		if (onoff == false) {
			min = minute;
		} else {
			// For 23:30 plus 90 min this is 120 % 60 = 0, so the off time reads 01:00.
			min = (this.minute + this.duration) % 60;
		}
		return min;
	}

	public String getOnTimeDesc() {
		return String.format("%02d:%02d", hour, minute);
	}

	public String getOffTimeDesc() {
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}

	@Override
	public String getTimerDesc(Context ctx) {
		return String.format("%02d:%02d - %02d:%02d", hour, minute,
				getOffHour(), getOffMin());
	}

	/**
	 * The base timer changes nothing and reports -1 for both del and modify.
	 */
	@Override
	public int del(int dev_id) {
		return -1;
	}

	@Override
	public int modify(int dev_id) {
		return -1;
	}


	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_SAME = 1;
	public static final int CONFLICT_OVERLAP = 2;
	public static final int CONFLICT_SELFT = 3;
	/**
	 * Compares two timers as if they fall on the same day, in minutes since midnight. The
	 * intervals are closed, so 08:00 for 60 min, [480,540], and 09:00 for 30 min, [540,570], count
	 * as overlapping.
	 */
	@SuppressWarnings("boxing")
	private int checkConflictSameDay(PeriodTimer periodTimer) {
		int ret = CONFLICT_OVERLAP;
		int start_min = this.hour * 60 + this.minute;
		int end_min = start_min + this.duration;
		int start_min_c = periodTimer.hour * 60 + periodTimer.minute;
		int end_min_c = start_min_c + periodTimer.duration;
		// An identical start time counts as SAME only when the durations also match; otherwise it
		// is an overlap.
		if ((this.hour == periodTimer.hour) && (this.minute == periodTimer.minute)) {
			if (this.duration == periodTimer.duration)
				ret = CONFLICT_SAME;
			else
				ret = CONFLICT_OVERLAP;
		} else {
				// The three tests cover this start lying inside the other interval, this end lying
				// inside it, and this interval enclosing the other.
				if(((start_min >= start_min_c)&&(start_min <= end_min_c))||
							((end_min >= start_min_c)&&(end_min <= end_min_c)) ||
							((start_min <= start_min_c)&&(end_min >= end_min_c)))
					ret = CONFLICT_OVERLAP;
				else 
					ret = CONFLICT_NONE;

		}
		return ret;
	}
	/**
	 * Gives true when the end reaches or passes 1440 minutes, so a timer ending exactly at
	 * midnight also counts as crossing.
	 */
	public boolean isCrossDay() {
		int start_min = this.hour * 60 + this.minute;
		int end_min = start_min + this.duration;
		
		if(end_min >= 1440) {
			return true;
		}
		return false;
		
	}
	/**
	 * Returns the first conflict found. The same-day check runs only when the timers share a week
	 * bit or both week masks are zero. The next-day checks can only report CONFLICT_OVERLAP, so
	 * ret is still CONFLICT_NONE when the end is reached.
	 */
	public int checkConflict(PeriodTimer periodTimer) {
		int ret = CONFLICT_NONE;
		int check_week = this.week & periodTimer.week;
		int cp_check_week = 0;
		if ((check_week !=0)||((this.week == 0) && (periodTimer.week == 0))) {
			ret = this.checkConflictSameDay(periodTimer);
			if (ret != CONFLICT_NONE) {
				return ret;
			}


		}
		// shift the week bits to the next day, wrapping Saturday around to the first bit
		cp_check_week = this.week;
		if ((cp_check_week & TimerDaySelectActivity.satBit) !=0) {
			cp_check_week = (cp_check_week<<1) | 1 ;
		} else {
			cp_check_week <<= 1;
		}
		// This timer's spill into the next day is tested as a timer from 00:00 lasting the minutes
		// past midnight: 23:00 plus 120 min gives 1380 + 120 - 1440 = 60 minutes.
		if ((cp_check_week & periodTimer.week) != 0 && (this.isCrossDay())) { //check from yesterday
			PeriodTimer temp = new PeriodTimer();
			temp.hour = 0;
			temp.minute = 0;
			temp.duration = (this.hour * 60 + this.minute + this.duration) - 24*60;
			if(temp.checkConflictSameDay(periodTimer) != CONFLICT_NONE )
				return CONFLICT_OVERLAP;
		}
		// The same test with the roles swapped, so the other timer's spill into this timer's days
		// is also caught.
		cp_check_week = periodTimer.week;
		if ((cp_check_week & TimerDaySelectActivity.satBit) !=0) {
			cp_check_week = (cp_check_week<<1) | 1 ;
		} else {
			cp_check_week <<= 1;
		}
		if ((cp_check_week & this.week) != 0 && (periodTimer.isCrossDay())) { //check from yesterday
			PeriodTimer temp = new PeriodTimer();
			temp.hour = 0;
			temp.minute = 0;
			temp.duration = (periodTimer.hour * 60 + periodTimer.minute + periodTimer.duration) - 24*60;
			if(temp.checkConflictSameDay(this) != CONFLICT_NONE )
				return CONFLICT_OVERLAP;
		}
		
		return ret;
	}
	
	/**
	 * A zero duration is rejected as CONFLICT_SELFT; the 0 returned otherwise equals
	 * CONFLICT_NONE.
	 */
	public int check() {
		if (this.duration == 0) {
			return CONFLICT_SELFT;
		}
		
		return 0;
	}
	/**
	 * Both edit labels are empty here; QianpaPanPeriodTimer returns localized text instead.
	 */
	public String getPeriodEditOnDesc(Context ctx) {
		return "";
	}
	public String getPeriodEditOffDesc(Context ctx) {
		return "";
	}

}
