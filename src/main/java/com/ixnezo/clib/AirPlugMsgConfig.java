/*
 * Notification switches for a plug; onoff acts as a master switch over the other eight flags.
 */
package com.ixnezo.clib;

public class AirPlugMsgConfig {
    public boolean onoff;
    public boolean timer;
    public boolean sync;
    public boolean temp_ctrl;
    public boolean curve;
    public boolean sleep;
    public boolean smart_on;
    public boolean poweron_restore;
    public boolean linkage_ctrl;
    
    /**
     * Overwrites all eight other flags with the current onoff value, so any individual settings
     * made before the call are lost.
     */
    public void setMsgConfig(){
        if(onoff){
            this.timer=true;
            this.sync=true;
            this.temp_ctrl=true;
            this.curve=true;
            this.sleep=true;
            this.smart_on=true;
            this.poweron_restore=true;
            this.linkage_ctrl=true;
        }else{
            this.timer=false;
            this.sync=false;
            this.temp_ctrl=false;
            this.curve=false;
            this.sleep=false;
            this.smart_on=false;
            this.poweron_restore=false;
            this.linkage_ctrl=false;
        }
    }
}
