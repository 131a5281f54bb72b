/*
 * Turns one plug history record into display text: getDevCommTypeMsg names the alarm type, and
 * buildAlarmStatusDesc describes the air-conditioner state that was recorded. Both read only this
 * object's fields and localised strings from the given Context.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * 智能插座告警
 * 
 */
public class AirPlugHistoryItem extends CommDevHisItem {
	/**
	 * Compared against the ALARM_TYPE_* values of AirPlugAlarmInfo, which run from 11 to 19.
	 */
	public byte	type;				//告警类型
	
	public byte action ;			//告警行为
	public byte key ;				//按键
	public byte condition;			//触发方式
	public boolean onoff ;			//开关
	public byte	temp ;			    //温度 
	public byte	mode;		
	public byte	wind;		
	public byte	winddir;							

	/**
	 * Starts from the generic "other" string and replaces it only when type matches one of the
	 * nine alarm types. Any other value, including 0, returns the generic text.
	 */
	public String getDevCommTypeMsg(Context ctx) {
		 String statusstr =ctx.getString(R.string.airplug_alarm_other);
		switch (type) {
			case AirPlugAlarmInfo.ALARM_TYPE_TIMER:
				statusstr =ctx.getString(R.string.airplug_alarm_timer);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_SYNC_CONTROLLER:
				    statusstr =ctx.getString(R.string.airplug_alarm_remote);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_SMART_CONSANT_TEMP:
				statusstr =ctx.getString(R.string.airplug_alarm_smart_temp);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_TEMP_CURVE:
				  statusstr =ctx.getString(R.string.airplug_alarm_smart_curve);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_SMART_SLEEP:
				   statusstr =ctx.getString(R.string.airplug_alarm_smart_off);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_SMART_ONOFF:
				statusstr =ctx.getString(R.string.airplug_alarm_smart_on);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_RECOVER_STATE:
				statusstr =ctx.getString(R.string.airplug_alarm_recover_state);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_CLIENT:
				  statusstr =ctx.getString(R.string.airplug_alarm_client_phone);
				break;
				
			case AirPlugAlarmInfo.ALARM_TYPE_LINKAGE:
				      statusstr =ctx.getString(R.string.airplug_alarm_linkage);
				break;
		}
		return statusstr;
	}
	
	/**
	 * 组装数据描述 - 格式为：开机 - 制冷 - 温度
	 */
	 public String buildAlarmStatusDesc(Context context) {
			// When the record is on, the text is the power-on label, a separator, the mode label,
			// a separator, then the displayed temperature and its unit. For example, onoff true
			// with mode 1 puts the cold label between the two separators. When it is off, only the
			// power-down text is returned, and mode and temp are ignored.
			String alarmDataDesc;
			if (onoff) {
	            StringBuffer powerDesStrs = new StringBuffer(context.getResources().getString(R.string.v3_board_power_on));
	            powerDesStrs.append(context.getResources().getString(R.string.dev_alarm_sign));
	            // A mode outside 0 to 4 appends nothing here, so the two separators end up next to
	            // each other.
	            switch (mode) {
	                case 0x00:
	                	powerDesStrs.append(context.getResources().getString(R.string.airplug_alarm_auto)); // 自动
	                    break;
	                case 0x01:// 制冷
	                	powerDesStrs.append(context.getResources().getString(R.string.airplug_alarm_cold)); // 制冷
	                    break;
	                case 0x02:// 除湿
	                	powerDesStrs.append(context.getResources().getString(R.string.airplug_alarm_hum));   //除湿
	                    break;
	                case 0x03:// 通风
	                	powerDesStrs.append(context.getResources().getString(R.string.airplug_alarm_wind)); // 通风
	                    break;
	                case 0x04:// 制热
	                	powerDesStrs.append(context.getResources().getString(R.string.airplug_alarm_hot)); // 制热
	                    break;
	            }
	            powerDesStrs.append(context.getResources().getString(R.string.dev_alarm_sign));
	            // The stored temp goes through MyUtils.getDisplayTemp rather than being printed
	            // directly, and the unit string follows it.
	            powerDesStrs.append(MyUtils.getDisplayTemp(context, temp)).append(
	                    MyUtils.getTempUintString(context));
	            alarmDataDesc = powerDesStrs.toString();
	        } else {
	        	alarmDataDesc = context.getString(R.string.v3_board_power_down);
	        }
			return alarmDataDesc;
		}
}
