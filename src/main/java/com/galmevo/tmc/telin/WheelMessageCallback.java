/*
 * Turns wheel change messages from TeLinHeatingTimePieceEdit into new edited values on that
 * activity and refreshes the matching label.
 */
package com.galmevo.tmc.telin;

import android.os.Handler;
import android.os.Message;

class WheelMessageCallback implements Handler.Callback {

	final TeLinHeatingTimePieceEdit activity;
	WheelMessageCallback(TeLinHeatingTimePieceEdit activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		// message codes match the wheel ids registered in TeLinHeatingTimePieceEdit
		switch(msg.what) {
			case TeLinHeatingTimePieceEdit.ON_HOUR_WHEEL_WHAT:
				// arg1 is the wheel index; the hour and minute adapters start at 0, so the index
				// equals the value, while the temperature wheel starts at 5.
				activity.setHour = msg.arg1;
				activity.refreshStart();
				break;
			case TeLinHeatingTimePieceEdit.ON_MIN_WHEEL_WHAT:
				activity.setMinute = msg.arg1;
				activity.refreshStart();
				break;
			case TeLinHeatingTimePieceEdit.TEMP_WHEEL_WHAT:
				activity.setTemp = msg.arg1 + 5;
				activity.refreshTemp();
				break;
           // Unknown codes return false, so the Handler's own handleMessage still runs.
           default:
               ret = false;
    	}
		return ret;
	}

}
