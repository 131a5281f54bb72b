/*
 * Application subclass that, when asked to set the device type, turns off the guide, registers
 * XYTypeHelper as the device-type callback and has it apply its config.
 */
package com.cysabex.wkq;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.cysabex.wkq.dev.XYTypeHelper;

public class XYApplication extends CLibApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void OnSetAppDevType()
    {
        Config.getInstance(this).setShowGuide(false);
        ShareData.setDevTypeCallback(new XYTypeHelper());
        ShareData.getDevTypeCallback().setConfig();
    }
}
