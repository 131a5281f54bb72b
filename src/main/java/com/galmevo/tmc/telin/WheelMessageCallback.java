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
			case 1:
				activity.setHour = msg.arg1;
				activity.refreshStart();
				break;
			case 2:
				activity.setMinute = msg.arg1;
				activity.refreshStart();
				break;
			case 5:
				activity.setTemp = msg.arg1 + 5;
				activity.refreshTemp();
				break;
           default:
               ret = false;
    	}
		return ret;
	}

}
