package com.ixnezo.clib;

import android.content.Context;
import com.ixnezo.typeapis.TimerApi;

import com.ixnezo.typeapis.ElecApi;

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
	public CommWanConfig wan_config;

	public static int ClCommTimerDel(int handle, byte id) {
		return CLib.ClCommUdpTimerDel(handle, id);
	}

	public static int ClCommTimerSet(int handle, CommTimer timer) {
		return CLib.ClCommUdpTimerSet(handle, timer);
	}

	public String getTimerNextAction(Context a0, DevInfo a1) {
		/*BODY*/return null;
	}

	/** Asks the device for all its data again. */
	public void refreshData(int handle) {
		CLib.ClCommUdpRefreshDevAllInfo(handle);
	}

	/** Light-sensor setting of a gateway. */
	public static class LumInfo {
		public boolean enable;
	}
}
