/*
 * Data of a UDP device, filled by the SDK, that also serves as the ElecApi and TimerApi the shared
 * electricity and timer pages work through. Getters hand out the stored fields, setters and
 * refreshes go straight to native CLib calls, and two methods open the timer-edit and month pages.
 * The timer getters return period_timers, so they only hold data when the device reports period
 * timers. None of the methods here change the fields; they stay as the SDK last filled them.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.eplug.saudi.SaudiEplugTimerEditActivity;

/**
 * State common to the UDP devices: type-specific data, timers, history, errors and settings.
 */
public class CommUdpInfo implements ElecApi, TimerApi {
	public CommApConfig ap_config;
	public byte child_lock_value;
	public CommTimerInfo comm_timer;
	public DevErrInfo dev_err_info;
	public CommDevHistoryInfo dev_history;
	public int dev_wifi_state;
	public Object device_info;
	public CommDhcpConfig dhcp_Config;
	public boolean has_recv_flag_pkt;
	public boolean has_utc_temp_ctrl_data;
	public Line24Hour humi_line;
	public int is_lan_connect;
	public boolean is_support_ap_config;
	public boolean is_support_dev_err_info;
	public boolean is_support_dev_history;
	public boolean is_support_dev_restory_factory;
	public boolean is_support_dev_set_wifi_param;
	public boolean is_support_dev_wifi_state;
	public boolean is_support_dhcp_server;
	public boolean is_support_la;
	public boolean is_support_period_timer;
	public boolean is_support_public_child_lock;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_public_smart_on;
	public boolean is_support_public_utc_temp_ac_ctrl;
	public boolean is_support_repeat;
	public boolean is_support_utc_temp_curve;
	public boolean is_support_wan_config;
	public boolean is_suppport_elec_stat;
	public LumInfo lum_info;
	public boolean repeat_onoff;
	public Line24Hour room_temp_line;
	public ShortcutPower shortcuts_onoff;
	public boolean smart_on;
	public boolean support_lanusers_manage;
	public AcTempCtrl tac;
	public AcTempCurve[] temp_curve;
	public UdpPeriodTimer[] period_timers;
	/** power now in milliwatts */
	public int cur_power;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public CommWanConfig wan_config;

	/**
	 * id is the timer's byte id, as in DevTimer.id, and the native result code is returned
	 * unchanged.
	 */
	public static int ClCommTimerDel(int handle, byte id) {
		return CLib.ClCommUdpTimerDel(handle, id);
	}

	public static int ClCommTimerSet(int handle, CommTimer timer) {
		return CLib.ClCommUdpTimerSet(handle, timer);
	}

	/** The next run of the timers, off first when one is due, or "" when none is. */
	@Override
	public String getTimerNextAction(Context ctx, DevInfo dInfo) {
		if (comm_timer == null) {
			return "";
		}
		// next_off is checked first, so when both are valid the off time is shown. The boolean
		// tells CommTimer which of the two to format.
		if (comm_timer.next_off != null && comm_timer.next_off.next_valid) {
			return comm_timer.getTimerNextAction(ctx, true);
		}
		if (comm_timer.next_on != null && comm_timer.next_on.next_valid) {
			return comm_timer.getTimerNextAction(ctx, false);
		}
		return "";
	}

	/* Timers: the period timers kept by the device, edited on the UDP period timer page. */

	@Override
	public int[] getSupportTimerSytle() {
		return new int[]{0, 1};
	}

	@Override
	public DevTimer[] getTimers() {
		// This is the same array getPeriodTimers returns: UdpPeriodTimer is both a DevTimer and a
		// PeriodTimer, so one field serves both interfaces.
		return period_timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return period_timers;
	}

	@Override
	public boolean isPeriodTimer() {
		// The answer comes from the device's support flag, not from whether period_timers holds
		// entries.
		return is_support_period_timer;
	}

	@Override
	public boolean isLedTimer() {
		return false;
	}

	@Override
	public void gotoTimerEditPage(Activity act, int dev_handle, int id, int style) {
		// The page gets the device handle, the timer id and the style. Request code 255 lets the
		// caller's onActivityResult tell this result apart from others.
		Intent intent = new Intent(act, SaudiEplugTimerEditActivity.class);
		intent.putExtra("handle", dev_handle);
		intent.putExtra("id", id);
		intent.putExtra("style", style);
		act.startActivityForResult(intent, 255);
	}

	@Override
	public DevTimer generateTimer() {
		// New timers are always UdpPeriodTimer, matching the array the getters return.
		return new UdpPeriodTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return new UdpPeriodTimer();
	}

	@Override
	public int refreshTimer(int devHandle) {
		return CLib.ClCommUdpRefreshTimer(devHandle);
	}

	/* Electricity, read and set through the same calls as the air-conditioner partner's. */

	@Override
	public int getCurPower() {
		return cur_power;
	}

	/** timeStyle 1 peak, 2 valley, else normal use of a month. */
	@Override
	public int getElecValueByMonth(int timeStyle, int month) {
		// month is used as the array index exactly as given, and a month above 12 returns 0 before
		// any array is read.
		if (month > 12) {
			return 0;
		}
		// Example: timeStyle 1 with month 3 reads month_peak[3], while timeStyle 0 or 3 falls
		// through to month_normal[3].
		if (timeStyle == 1) {
			return elec_stat_info.month_peak[month];
		}
		if (timeStyle == 2) {
			return elec_stat_info.month_valley[month];
		}
		return elec_stat_info.month_normal[month];
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return total_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return period_elec;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return last_on_elec;
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return elec_stat_info;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Day data not marked is_info_valid is returned as null, and gotoElecMonthPage relies on
		// that null to decide whether to open the page.
		return elec_days_info != null && elec_days_info.is_info_valid ? elec_days_info : null;
	}

	@Override
	public int setPeakTime(int devHandle, int begin, int last) {
		// The time and price setters reuse the air-conditioner partner's native calls with the
		// same handle. begin and last are cast to short, which keeps only their low 16 bits.
		return CLib.ClSaAirSetPeakTime(devHandle, (short) begin, (short) last);
	}

	@Override
	public int setValleyTime(int devHandle, int begin, int last) {
		return CLib.ClSaAirSetValleyTime(devHandle, (short) begin, (short) last);
	}

	@Override
	public int setPeakPrice(int devHandle, int price) {
		return CLib.ClSaAirSetPeakPrice(devHandle, price);
	}

	@Override
	public int setValleyPrice(int devHandle, int price) {
		return CLib.ClSaAirSetValleyPrice(devHandle, price);
	}

	@Override
	public int setFlatPrice(int devHandle, int price) {
		// The flat price goes to the normal-price call.
		return CLib.ClSaAirSetNormalPrice(devHandle, price);
	}

	@Override
	public int refreshElecInfo(int devHandle) {
		return CLib.ClCommUdpRefreshElecInfo(devHandle);
	}

	@Override
	public int clearElecInfo(int devHandle, int clearStyle) {
		return CLib.ClCommUdpClearElecStatInfo(devHandle, clearStyle);
	}

	@Override
	public void gotoElecMonthPage(Activity act, int dev_handle, int year, int month) {
		// Without valid day data the page is not opened, and the caller gets no sign of it.
		if (getElecDaysInfo() == null) {
			return;
		}
		Intent intent = new Intent(act, JnbInterElecMonthActivity.class);
		intent.putExtra("handle", dev_handle);
		intent.putExtra("month", month);
		intent.putExtra("year", year);
		// The page is opened with startActivity, so no result comes back, unlike the timer page.
		act.startActivity(intent);
	}

	/** Asks the device for all its data again. */
	public void refreshData(int handle) {
		// Unlike the other calls here, the native result code is not returned to the caller.
		CLib.ClCommUdpRefreshDevAllInfo(handle);
	}

	/** Light-sensor setting of a gateway. */
	public static class LumInfo {
		public boolean enable;
	}
}
