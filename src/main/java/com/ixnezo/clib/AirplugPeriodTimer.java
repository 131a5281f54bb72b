/*
 * Plug period timer that adds a clock-style on time and off time, plus an air-conditioner setting,
 * to the inherited start hour, minute, duration and onoff. For ext_data_type 2, modify runs
 * resetTimeData (start and duration into on/off times), then trimTimeData (back again), before the
 * common UDP call. Other timers go to the air-specific calls unchanged.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AirplugPeriodTimer extends PeriodTimer {
	/**
	 * These values lie just past the valid hour and minute ranges and mark an unset on or off
	 * time, which is shown as --:--.
	 */
	public static final int INVALID_HOUR = 24;
	public static final int INVALID_MINUTE = 60;
	

	public int onHour = INVALID_HOUR;
	public int onMinutes = INVALID_MINUTE;
	public int offHour = INVALID_HOUR;
	public int offMinutes = INVALID_MINUTE;
	public boolean onOff;
	public byte mode;
	public byte temp;
	public byte fan_speed;
	public byte fan_dir;
	public byte key_id;
	/**
	 * False after trimTimeData when neither time is set; modify then returns -5.
	 */
	private boolean isTimerEffect = false;
	/**
	 * Once true, modify skips resetTimeData, so on/off times that are already set are kept.
	 */
	private boolean isReset = false;
	
	
	public AirplugPeriodTimer(){
		super();
	}
	
	/**
	 * The on/off hour and minute fields are not copied, so they start at their invalid defaults.
	 */
	public AirplugPeriodTimer(AirplugPeriodTimer ret) {
		this.onOff = ret.onOff;
		this.mode = ret.mode;
		this.temp = ret.temp;
		this.fan_speed = ret.fan_speed;
		this.fan_dir = ret.fan_dir;
		this.key_id = ret.key_id;
		this.ext_data_type = ret.ext_data_type;
		copyData(ret);
	}

	/**
	 * The off time is 30 minutes after the calendar time and wraps past midnight: 23:40 gives (23
	 * + 70 / 60) % 24 = 0 and 70 % 60 = 10, so 00:10.
	 */
	public AirplugPeriodTimer(Calendar cal, boolean isUseMode, AirPlug plug) {
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
		this.enable = true;
		this.onoff = true;
		this.onHour = this.hour;
		this.onMinutes = this.minute;
		this.offHour = (this.hour + (this.minute + 30) / 60) % 24;
		this.offMinutes = (this.minute + 30) % 60;
		this.temp = -1;
		this.fan_speed = -1;
		this.fan_dir = -1;
		this.key_id = 0;
		if (isUseMode) {
			this.ext_data_type = 2;
			setTimerValues(plug);
		}
		isReset = true;
	}

	/**
	 * A room temperature of 20 or below picks mode 4 (hot) at 22; otherwise it picks mode 1 (cold)
	 * at the plug's set temp.
	 */
	public void setTimerValues(AirPlug plug) {
		if (plug.room_temp <= 20) {
			mode = 4;
			temp = 22;
		} else if (plug.room_temp <= 20 && plug.room_temp > 26) {
			mode = 1;
			temp = 26;
		} else {
			mode = 1;
			temp = (byte) plug.temp;
		}

	}

	public void setSimpleTimerValues() {
		this.mode = -1;
		this.temp = -1;
	}

	/**
	 * A -1 in mode or temp marks a plain power timer with no mode setting.
	 */
	public boolean isSimpleTimer() {
		return this.mode == -1 || this.temp == -1;
	}

	public String getTempStr(Context ctx) {
		StringBuffer buffer = new StringBuffer(
				String.valueOf(MyUtils.getDisplayTemp(ctx, this.temp)));
		buffer.append(MyUtils.getTempUintString(ctx));
		return buffer.toString();
	}

	public String getOnTime() {
		return biuldTimeString(this.onHour, this.onMinutes);
	}

	public String getOffTime() {
		return biuldTimeString(this.offHour, this.offMinutes);
	}

	private String biuldTimeString(int hour, int minute) {
		String ret = "--:--";
		if (hour == INVALID_HOUR || minute == INVALID_MINUTE) {
			return ret;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		ret = dateFormat.format(date);
		return ret;
	}

	/**
	 * For a non-simple timer, a temp outside 16 to 30 becomes 16. Duration 0xFFFF means a single
	 * action: onoff true keeps only the on time, and false keeps only the off time. Otherwise off
	 * = start + duration; for example, 23:50 plus 20 gives 00:10.
	 */
	public void resetTimeData() {
		isReset = true;
		if (!this.isSimpleTimer() && (this.temp < 16 || this.temp > 30)) {
			this.temp = 16;
		}
		if (this.duration == 0xFFFF) {
			this.onHour = this.hour;
			this.onMinutes = this.minute;
			this.offHour = this.hour;
			this.offMinutes = this.minute;
			if (this.onoff) {
				this.offHour = INVALID_HOUR;
			} else {
				this.onHour = INVALID_HOUR;
			}
		} else {
			this.onHour = this.hour;
			this.onMinutes = this.minute;
			this.offHour = (this.hour + (this.minute + this.duration) / 60) % 24;
			this.offMinutes = (this.minute + this.duration) % 60;
		}
	}

	/**
	 * With both times set, start is the on time and duration is the gap wrapped by a day; for
	 * example, 22:00 to 06:00 gives 360 - 1320 + 1440 = 480. With only the on time set, duration
	 * is 0xFFFF and onoff is true. With only the off time set, duration is 0xFFFF, onoff is false
	 * and start is the off time.
	 */
	private void trimTimeData() {
		if (this.onHour == AirplugPeriodTimer.INVALID_HOUR || this.onMinutes == AirplugPeriodTimer.INVALID_MINUTE) {
			this.duration = 0xFFFF;
			this.isTimerEffect = false;
			this.onoff = false;
		} else {
			this.duration = 0;
			this.onoff = true;
			this.hour = onHour;
			this.minute = onMinutes;
			this.isTimerEffect = true;
		}

		if (this.offHour == AirplugPeriodTimer.INVALID_HOUR || this.offMinutes == AirplugPeriodTimer.INVALID_MINUTE) {
			if (this.isTimerEffect) {
				this.duration = 0xFFFF;
			}
		} else {
			this.isTimerEffect = true;
			if (this.duration == 0xFFFF) {
				this.hour = offHour;
				this.minute = offMinutes;
			} else {
				int computedTime = this.onHour * 60 + this.onMinutes;
				int setTime = this.offHour * 60 + this.offMinutes;
				this.duration = setTime - computedTime;
				if (this.duration < 0) {
					this.duration = this.duration + 24 * 60;
				}
			}
		}
		this.fan_speed = -1;
		this.fan_dir = -1;
		this.key_id = 0;
		onOff = this.onoff ? false : true;

	}

	/**
	 * Unknown modes, including -1, fall back to the cold label.
	 */
	public String getModeName(Context ctx) {
		String s = "";
		int resId = R.string.eq_air_btn_cold;
		switch (mode) {
		case 0x00:// 自动
			resId = R.string.eq_air_btn_auto;
			break;
		case 0x01:// 制冷
			resId = R.string.eq_air_btn_cold; // 制冷
			break;
		case 0x02:// 除湿
			resId = R.string.eq_air_btn_hum; // 除湿
			break;
		case 0x03:// 通风
			resId = R.string.eq_air_btn_wind; // 通风
			break;
		case 0x04:// 制热
			resId = R.string.eq_air_btn_hot;// 制热
			break;
		}
		s = ctx.getString(resId);
		return s;
	}

	@Override
	public int del(int did) {
		if (this.ext_data_type == 2) {
			return CLib.ClCommUdpPeriodTimerDel(did, this.id);
		} else {
			return CLib.ClSaAirDelPeriodTimer(did, this.id);
		}
	}

	@Override
	public int modify(int did) {
		// Trim reads the on/off times, so reset must come first. If neither time is set, the
		// method returns -5 without calling CLib.
		if (this.ext_data_type == 2) {
			if(!isReset)
				resetTimeData();
			trimTimeData();
			if(!isTimerEffect){
				return -5;
			}
			return CLib.ClCommUdpExtPeriodTimerSet(did, this, this);
		} else {
			return CLib.ClSaAirModifyPeriodTimer(did, this);
		}
		

	}



	@Override
	public String getOnDesc(Context ctx) {
		// Mode and temperature appear only for non-simple timers with ext_data_type 2.
		if (ext_data_type == 2) {
			if (isSimpleTimer()) {
				StringBuffer s = new StringBuffer(" ");
				s.append(ctx.getString(R.string.timer_poweron));
				return s.toString();
			}
			StringBuffer s = new StringBuffer(" ");
			s.append(ctx.getString(R.string.timer_poweron)).append(" ").append(getModeName(ctx)).append(" ").append(getTempStr(ctx));
			return s.toString();
		} else {
			StringBuffer s = new StringBuffer(" ");
			s.append(ctx.getString(R.string.timer_poweron));
			return s.toString();
		}
	}

	@Override
	public String getOffDesc(Context ctx) {
		return new StringBuffer(" ").append(ctx.getString(R.string.timer_poweroff)).toString();
	}

	@Override
	public String getPeriodEditOnDesc(Context ctx) {
		StringBuffer s = new StringBuffer(" ");
		s.append(ctx.getString(R.string.airplug_on_time));
		return s.toString();
	}

	@Override
	public String getPeriodEditOffDesc(Context ctx) {
		StringBuffer s = new StringBuffer(" ");
		s.append(ctx.getString(R.string.airplug_off_time));
		return s.toString();
	}

}
