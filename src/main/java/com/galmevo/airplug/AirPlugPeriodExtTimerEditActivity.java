/*
 * Lets the parent editor build its timer first. Then, only for a new timer (no "id" extra) of the
 * air plug type, it switches that timer to the extended format and fills it from the device's
 * airPlug object.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.utils.MyUtils;

/**
 * Timer editor of air plugs that support extended period timers; AirPlug opens it instead of
 * PeriodTimerEditActivity, with the same extras.
 */
public class AirPlugPeriodExtTimerEditActivity extends PeriodTimerEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new timer takes the plug's extended format (type 2, with its mode and temperature),
		// which Save sends by ClCommUdpExtPeriodTimerSet.
		if (timer instanceof AirplugPeriodTimer && getIntent().getIntExtra("id", 0) == 0) {
			AirplugPeriodTimer t = (AirplugPeriodTimer) timer;
			t.ext_data_type = 2;
			t.setTimerValues(MyUtils.getDevByHandle(getIntent().getIntExtra("handle", 0), isPhoneUser).airPlug);
		}
	}
}
