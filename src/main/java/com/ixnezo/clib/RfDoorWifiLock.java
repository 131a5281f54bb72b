package com.ixnezo.clib;

/**
 * Auto unlock and lock windows, each given as start and end hour.
 */
public class RfDoorWifiLock {
	public final static byte RDL_CTRL_UNLOCK = 1;//开锁
	public final static byte RDL_CTRL_LOCK = 2;//关锁
	
	public boolean don_enable; //是否需要开锁
	public byte don_starthour; //开锁开始时间（小时)
	public byte don_endhour;   //开锁结束时间（小时)
	public boolean doff_enable;//是否需要关锁
	public byte doff_starthour;//关锁开始时间（小时)
	public byte doff_endhour;  //关锁结束时间（小时)
}
