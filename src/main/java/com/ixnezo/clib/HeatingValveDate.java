/*
 * Stores a device date and time in byte and short fields and formats them for display.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

public class HeatingValveDate {
	public short year;
	public byte minute;
	public byte hour;
	public byte day;
	public byte month;
	public String getDevData(){

		// Each field is passed through MyUtils.limitalue with fixed bounds and written back, so
		// calling this getter changes the object.
		month = (byte)MyUtils.limitalue((float)1,(float)12,month);
		day = (byte) MyUtils.limitalue((float)1,(float)31,day);
		// The year is printed unpadded, while month and day are zero-padded to two digits; for
		// example, month 3 prints as 03.
		String fmt = year+"/"+String.format("%02d",month)+"/"+String.format("%02d",day);
		return fmt;
	}

	public String getDevTime(){

		hour =(byte) MyUtils.limitalue((float)0,(float)23,hour);
		minute = (byte)MyUtils.limitalue((float)0,(float)59,minute);
		// Both parts are zero-padded; for example, hour 7 and minute 5 give 07:05.
		String fmt = String.format("%02d",hour)+":"+String.format("%02d",minute);
		return fmt;
	}

}
