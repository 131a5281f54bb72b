/*
 * Describes one matched remote code as a single display line built from its power, mode,
 * temperature and fan fields. Only getCodeInfoString holds logic.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * 插座匹配码信息类
 * 
 */
public class AirPlugMatchCodeInfo {

    /**
     * Offset added to the stored temp before display, so a stored 9 shows as 25.
     */
    public static final int JUST_TEMP = 16;
    public int c_id;
    public boolean is_on;
    public int mode;
    public int temp;
    public int fan;
    public int fan_dir;
    public int key;

    /**
     * Joins the parts with two spaces: the power text, the mode label, the temperature (only for
     * auto, cold and hot), then the fan label. An unknown mode or fan value falls back to the auto
     * label, and an unknown mode also leaves out the temperature. For example, on, mode 4, temp 6,
     * fan 3 gives power on, hot, 22 with the centigrade unit, then low.
     */
    public String getCodeInfoString(Context context) {
        // This local shadows the field, so the rest of the method sees the offset value.
        int temp =this.temp + JUST_TEMP;
        StringBuffer buffer =new StringBuffer();
        boolean add_temp =false;
        buffer.append(
                context.getString(this.is_on ? R.string.plug_power_on : R.string.v3_board_power_down))
                .append("  ");
        switch (mode) {
        case 0x00:// 自动
            buffer.append(context.getString(R.string.eq_air_btn_auto)).append("  ");
            add_temp =true;
            break;
        case 0x01:// 制冷
            buffer.append(context.getString(R.string.eq_air_btn_cold)).append("  ");
            add_temp =true;
            break;
        case 0x02:// 除湿
            buffer.append(context.getString(R.string.eq_air_btn_hum)).append("  ");
            break;
        case 0x03:// 通风
            buffer.append(context.getString(R.string.eq_air_btn_wind)).append("  ");
            break;
        case 0x04:// 制热
            buffer.append(context.getString(R.string.eq_air_btn_hot)).append("  ");
            add_temp =true;
            break;
        default :
            buffer.append(context.getString(R.string.eq_air_btn_auto)).append("  ");
            break;
        }
        if(add_temp){
        	// Adds extra padding for a one-digit value, which occurs only when the stored temp is
        	// between -16 and -7.
        	if(temp < 10 && temp >=0){
        		buffer.append("  ");
        	}
            buffer.append(temp).append(context.getString(R.string.temp_unit_centi)).append("  ");
        }
        switch (fan) {
        case 0x00:// 自动
            buffer.append(context.getString(R.string.appli_fan_gear_center_auto));
            break;
        case 0x01:// 高速
            buffer.append(context.getString(R.string.appli_fan_gear_center_hi));
            break;
        case 0x02:// 中速
            buffer.append(context.getString(R.string.appli_fan_gear_center_mid));
            break;
        case 0x03:// 低速
            buffer.append(context.getString(R.string.appli_fan_gear_center_low));
            break;
        default :
            buffer.append(context.getString(R.string.appli_fan_gear_center_auto));
            break;

        }

        return buffer.toString();
    }

}
