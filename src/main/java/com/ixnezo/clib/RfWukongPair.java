/*
 * Holds the progress of an air-conditioner pairing run: current and maximum step, an error code
 * from the MS_WK_ERR_* set where 0 means none, and the matched id data.
 */
package com.ixnezo.clib;

public class RfWukongPair {
	public final static byte MS_WK_ERR_NONE 	= 0; 
	public final static byte MS_WK_ERR_DEV_NETWORK          = 1;
	public final static byte MS_WK_ERR_DEV_BUSY             = 2;
	public final static byte MS_WK_ERR_WAIT_DEV_RESP 		= 3; 
	public final static byte MS_WK_ERR_DEV_WAIT_IR_TIME_OUT = 4; 
	public final static byte MS_WK_ERR_DEV_TRANS_IR         = 5; 
	public final static byte MS_WK_ERR_SERVER_NETWORK       = 6; 
	public final static byte MS_WK_ERR_SERVER_RESP 			= 7; 
	public final static byte MS_WK_ERR_SERVER_IR 			= 8;
	public final static byte MS_WK_ERR_SERVER_DOWNLOAD_CODE = 9; 
	public final static byte MS_WK_ERR_IR_TO_DEVICE_TIMEOUT = 10;
	
	
	public byte max_step;
	public byte cur_step;
	public byte error;
	
	public short matched_id;
	public short num;
	public short[] matched_ids;
}
