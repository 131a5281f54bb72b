package com.ixnezo.clib;

import android.content.Context;
import com.ixnezo.typeapis.TimerApi;

/**
 * State of an e-plug socket.
 */
public class EPlug implements TimerApi {
	public ElecInfo elec_info;
	public boolean is_support_ctrl_led;
	public int led_color_mode;
	public int led_onoff;
	public boolean on_off;
	public boolean on_off_valid;

	public String getTimerNextAction(Context a0, boolean a1) {
		/*BODY*/return null;
	}

	public String getTimerNextAction(Context a0, DevInfo a1) {
		/*BODY*/return null;
	}

	/** Electricity data of an e-plug, read through the same calls as the air-conditioner partner's. */
	public static class ElecInfo extends AirPlug {
		public int current_power;
		public boolean is_support_elec_info;
	}
}
