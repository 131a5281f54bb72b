/*
 * Holds one timer's settings (name, id, hour, minute, week, and the enable and once flags) along
 * with static time helpers. getZone and getUtcTimeInMillis read the zone and daylight offsets from
 * Calendar, and setDefault fills editing views with the current time and fixed defaults. The
 * getTime overloads convert epoch seconds or milliseconds to and from formatted strings.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Timer {
	public String 	name;
	public int 		id;
	public int          hour;
	public int          minute;

	public boolean 	is_once;
	public boolean 	enable;
	public int	 	last;

	public int sort;

	public int week;
	public int location_time;

	static public int  getZone(){
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); // 获取当前时区对应的时差(milliseconds)
		int dstOffset = cal.get(Calendar.DST_OFFSET); // 获取当前时区夏令时对应的时差(milliseconds)
		// Integer division drops fractions: an offset of 5.5 hours (19800000 ms) gives 5.
		int zone = (zoneOffset + dstOffset) / 1000 / 3600;
		return zone;
	}

	/**
	 * 把本地时间信息转换成utc时间
	 */
	static public  long getUtcTimeInMillis() {
		long ret = 0;
		Calendar cal = Calendar.getInstance();
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET); // 获取当前时区对应的时差(milliseconds)
		int dstOffset = cal.get(Calendar.DST_OFFSET); // 获取当前时区夏令时对应的时差(milliseconds)
		// In UTC+8, the result is eight hours less than the current epoch milliseconds.
		cal.add(Calendar.MILLISECOND,-(zoneOffset + dstOffset));
		ret = cal.getTimeInMillis();
		return ret;
	}

	public static void setDefault(Context mContext, TextView name,
			TextView interval, TextView last, TextView withweek, int mode) {
		Calendar calendar = Calendar.getInstance();
		int shour = calendar.get(Calendar.HOUR_OF_DAY);
		int sminute = calendar.get(Calendar.MINUTE);

		name.setText(mContext.getString(R.string.timer_name) + mode);
		// Hour and minute are not zero-padded, so 9:05 shows as 9:5.
		interval.setText(shour + ":" + sminute);
		withweek.setText(mContext.getString(R.string.timer_week_no_day));
		last.setText("00:30");
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTime(int utc, String format,Context mContext) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM");
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
		SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		// Widening to long before multiplying by 1000 keeps values beyond about 24.8 days of
		// seconds from overflowing int.
		Long mutc = (long) utc;
		mutc *= 1000;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String str = sdf1.format(new Date(mutc));
		// Current year and month in the same "yyyy-MM" form as str.
		String nowDate = sdf1.format(calendar.getTime());
		String  hmm = sdf3.format(mutc);
		int  d= Integer.parseInt(sdf2.format(new Date(mutc)));
		String s = sdf.format(new Date(mutc));
		// This applies only within the current month: a time on the 5th, shown on the 6th, becomes
		// the yesterday string plus HH:mm, and any other day keeps the caller's format.
		if(str.equals(nowDate)){
			if(day==d){
				s=mContext.getString(R.string.v3_electric_today)+ " " +  hmm;
			}else if(day == d+1 ){
				s=mContext.getString(R.string.v3_electric_yesday)+ " " +  hmm;
			}
		}
		return s;
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(int utc, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Long mutc = (long) utc;
		mutc *= 1000;
		return sdf.format(new Date(mutc));
	}
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Long mutc, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(mutc));
	}
	@SuppressLint("SimpleDateFormat")
	public static int getTime(String str, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// Returns epoch seconds; an unparseable string is logged and gives 0.
			return (int) (sdf.parse(str).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
