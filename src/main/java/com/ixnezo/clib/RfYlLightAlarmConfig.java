/*
 * Holds one device's light-alarm timing settings and sends them to CLib; the send path first
 * forces the timing fields into range.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

public class RfYlLightAlarmConfig {
    public static final byte ALARM_MODE_ALWAYS	= 0;
    public static final byte ALARM_MODE_ONCE	= 1;
    public static final byte ALARM_MODE_LOOP	= 2;
    public byte alarm_mode = ALARM_MODE_LOOP;
    public short on_time = 0;
    public int off_time = 0;
    public int total_time = 0;

    
    /**
     * Calls checkValid first, so out-of-range values on this object are overwritten before sending
     * and stay changed afterwards.
     */
    public int ClRfYlLightLampCtrl(int dev_id) {
    	checkValid();
    	Log.Activity.d("DEBUG " + toString());
    	return CLib.ClRfYlLightAlarmConfig(dev_id, this);

    }
    
    /**
     * Loop mode resets an on_time outside 5..255 and an off_time outside 5..65535 to 5, so an
     * on_time of 300 becomes 5. Once mode checks only on_time. Always mode and unknown modes are
     * left as set, and total_time is never checked.
     */
    public void checkValid() {
    	if(ALARM_MODE_LOOP == alarm_mode) {
    		if(5 > on_time || 255 < on_time) on_time = 5;
    		if(5 > off_time || 65535 < off_time) off_time = 5;
    	} else if(ALARM_MODE_ONCE == alarm_mode) {
    		if(5 > on_time || 255 < on_time) on_time = 5;
    	}
    }
    
    public void resetTime() {
    	on_time = 0;
    	off_time = 0;
    	total_time = 0;
    }
    
    public void setMode(byte mode) {
    	alarm_mode = mode;
    }
    
    public void setOnTime(short time) {
    	on_time = time;
    }
    
    public void setOffTime(int time) {
    	off_time = time;
    }
    
    public void setTotalTime(int time) {
    	total_time = time;
    }
    
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("alarm_mode = " + alarm_mode);
		strBuff.append(", on_time = " + on_time);
		strBuff.append(", off_time = " + off_time);
		strBuff.append(", total_time = " + total_time);
		return strBuff.toString();
	}
    
    
}
