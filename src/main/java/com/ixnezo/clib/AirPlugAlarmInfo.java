/*
 * Unpacks one packed alarm word from the plug into byte fields, with constants for action, trigger
 * and alarm-type values. Only the constructor holds logic, and it fills the fields once.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.Log;

/**
 * 智能插座告警
 * 
 */
public class AirPlugAlarmInfo {

	/* 告警行为 */
	public static final byte ACTION_TYPE_OFF = 0x00;
	public static final byte ACTION_TYPE_ON = 0x01;
	public static final byte ACTION_TYPE_MODIFY = 0x02; // 修改模式、温度、风速

	/* 告警触发方式 */
	public static final byte SHORTCUT_TIMER = 0x01; // 定时
	public static final byte GENERNAL_TIMER = 0x02; // 定时
	public static final byte OUT_SET_TIME = 0x03;// 超过设定的超时时间

	public static final byte CURVE_TIME_TRIGGER = 0x01;
	public static final byte SLEEP_ROOM_TEMP = 0x01;
	public static final byte POWER_RECOVER = 0x01;
	public static final byte BACK_HOME = 0x01;
	public static final byte LEAVE_HOME = 0x02;

	public static final byte ROOM_TEMP_LOW = 0x01;
	public static final byte ROOM_TEMP_HIGH = 0x02;

	public static final byte CLIENT_APP = 0x01;
	public static final byte CLIENT_WEIXIN = 0x02;

	/* 告警类型 */
	public static final int ALARM_TYPE_TIMER = 11; // 定时
	public static final int ALARM_TYPE_SYNC_CONTROLLER = 12;// 遥控器 同步主机 值为0
	// 设备上传
	public static final int ALARM_TYPE_SMART_CONSANT_TEMP = 13;// 智能恒温
	public static final int ALARM_TYPE_TEMP_CURVE = 14;// 温度曲线 值不为0时 设备上传
	public static final int ALARM_TYPE_SMART_SLEEP = 15;// 智能睡眠 值不为0时 设备上传
	public static final int ALARM_TYPE_SMART_ONOFF = 16;// 智能开关
	public static final int ALARM_TYPE_RECOVER_STATE = 17;// 来电恢复 值不为0时 设备上传
	public static final int ALARM_TYPE_CLIENT = 18; // 远程控制（app客户端） 1_app
													// 2_微信
	public static final int ALARM_TYPE_LINKAGE = 19;// 联动 值不为0时 设备上传

	public byte action ;
	public byte trigger ;
	public byte key ;
	public byte mode;
	public byte onoff ;
	public byte temp ;
	public byte speed;
	public byte direction ;
	

	
	
    /**
     * Each field is a bit slice of data: direction bits 5-7, speed 8-10, temp 11-15, key 16-19,
     * mode 20-22, onoff 23, action 24-27, trigger 28-31; bits 0-4 are not read. For example,
     * 0x01A05100 gives action 1, onoff 1, mode 2, key 0, temp 10, speed 1 and direction 0. The
     * masks keep every result non-negative even when data is negative.
     */
    public  AirPlugAlarmInfo(int data) {
        // Logs the raw word at error level before decoding it.
        Log.Activity.e("AirPlugAlarmInfo   err_data = "+data);

        direction   =(byte) ((data >> 5) &0x07);
        speed       =(byte)((data >> 8) & 0x07);
        temp        =(byte)((data >>11) & 0x1F);
        key         =(byte)((data >>16) & 0x0F);
        mode        =(byte)((data >>20) & 0x07);
        onoff       =(byte)((data >>23) & 0x01);
        action      =(byte)((data >>24) & 0x0F);
        trigger     =(byte)((data >>28) & 0x0F);
    }

}
