/*
 * Byte snapshot of a plug's power, mode, temperature and wind state, used for the key and receiver
 * status.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

/**
 * 智能插座无屏按键和接收端的状态
 */

public class   AirPlugKeyStat {
    public byte onoff ;
    public byte mode ;
    public byte temp ;
    public byte wind ;
    public byte wind_direct ;
    public byte key ;
    
    public AirPlugKeyStat(){}
    
    /**
     * Copies each plug value keeping only its low 8 bits, and always sets key to 0.
     */
    public AirPlugKeyStat(@NonNull AirPlug plug){
        //开关状态与设置指令的取值相反, 需要手动转换
        this.onoff = (byte) (plug.onoff ? 0 : 1);
        this.mode = (byte) plug.mode;
        this.temp = (byte) plug.temp;
        this.wind = (byte) plug.wind;
        this.wind_direct = (byte) plug.wind_direct;
        this.key = 0x0;
    }
    
}
