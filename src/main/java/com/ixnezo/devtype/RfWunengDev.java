/*
 * Describes one kind of RF slave plug for the device list and group views. It supplies icons,
 * strings and colors, opens its control pages, and reads and switches its power. Every state query
 * goes through getRfKateDev, which finds the slave by handle and returns its KateRfEPlug data or
 * null. Both setPower and setDevOpen send the native ClKaiteRfCtrl call and treat a zero result as
 * success.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RfWunengDev extends RFSlaveDev
{
	public RfWunengDev(int[] dev_types, ArrayList<String> ignore_productIds)
	{
		super(dev_types, ignore_productIds);
	}
	
	public RfWunengDev(int[] dev_types, int[][] adds_rfids, ArrayList<String> ignore_productIds)
	{
		super(dev_types, adds_rfids, ignore_productIds);
	}
	
	
	@Override
	public int getGroupTitleRid()
	{
	    return R.string.rf_smart_plug_dev;
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.dev_kate_rf;
	}

	
	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public boolean isSupportSetPower()
	{
		return true;
	}
	
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle data)
	{
		Intent i=new Intent();
		// The "rfSlave" flag is written into the caller's bundle before it is copied into the
		// intent, so data must not be null and the caller's bundle is changed too.
		data.putBoolean("rfSlave", true);
		i.putExtras(data);
		i.setClass(act, JnbInterTabActivity.class);
		act.startActivity(i);
	}
	
	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.dev_kate_rf_gw;
	}
	
	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
	}
	
	/**
	 * Chooses the power-button drawable from the given state.
	 */
	public int getSwitchImage(boolean on){
		return on?R.drawable.eplug_btn_power_on:R.drawable.eplug_btn_power_off;
	}
	
	@Override
	public int getDevDescColor(Context context,  DevInfo dev)
	{
	    // When no plug data is found (no slave for the handle, or no matching private data), the
	    // warning color is used; otherwise the base class decides.
	    KateRfEPlug dst=getRfKateDev(dev.handle);
	    if(dst==null)
	    {
	    	return context.getResources().getColor(R.color.air_plug_list_statu_warn);
	    }
		return super.getDevDescColor(context, dev);
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		// The base class text takes priority; only when it is null is the text built here: on or
		// off from the plug status, or offline when no plug data exists.
		String desp = super.getDevDescText(context, dev);
		
        if (desp == null)
        {
        	 KateRfEPlug dst=getRfKateDev(dev.handle);
        	if(dst!=null)
        	{
        		if (dst.stat.onoff)
        		{
        			desp = context.getString(R.string.state_on);
        		}
        		else
        		{
        			desp = context.getString(R.string.state_off);
        		}
        	}
        	else
        	{
        		desp = context.getString(R.string.sys_dev_state_offline);
        	}
        }

		return desp;
	}
	
	@Override
	public int getPowerStat(DevInfo dev)
	{
		 // Returns 0 when the plug reports on, 1 when it reports off, and 2 when no plug data is
		 // available.
		 KateRfEPlug dst=getRfKateDev(dev.handle);
		 if(dst!=null)
		 {
			 return dst.stat.onoff ? 0 : 1;
		 }
		 return 2;
	}

	 @Override
	 public boolean setPower(DevInfo dev, boolean isOn)
	 {
	 	// 67: on/off control operation
	 	int rt = CLib.ClKaiteRfCtrl(dev.handle, (byte)67, (byte)(isOn?
		 		1:0)
);
		 // Any non-zero native result is treated as failure.
		 return rt == 0;
	 }
	 
	 @Override
	 public TimerApi getTimerApi(DevInfo dev) 
	 {
		 return super.getTimerApi(dev);
	 }
	 
	 /**
	  * Looks up the slave by handle, using the phone-user flag from the app Config. It returns
	  * rfdev's private data cast to KateRfEPlug only when rfdev exists, its dev_type is 9 and the
	  * data is present; every other case yields null.
	  */
	 private KateRfEPlug getRfKateDev(int handle)
	 {
		 Slave slave=MyUtils.getSlaveBySlaveHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		 if(slave!=null)
		 {
			 if(slave.rfdev!=null && slave.rfdev.dev_type==9 
			 		&& slave.rfdev.dev_priv_data!=null)
			 {
				 KateRfEPlug ep=(KateRfEPlug) slave.rfdev.dev_priv_data;
				 return ep;
			 }
		 }
		 return null;
	 }

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wuneng;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.slave_101;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		// Reports closed unless the device is online and its plug data has a status; in that case
		// the status onoff flag is returned.
		boolean open = false;
		if (dev != null && dev.isDevOnline()) {
			KateRfEPlug kateState = getRfKateDev(dev.handle);
			if (kateState != null && kateState.stat != null) {
				open = kateState.stat.onoff;
			}
		}
		return open;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean onoff) {
		// Sends the same control as setPower, but only for an online device; a null or offline
		// device returns false without sending anything.
		boolean rst = true;
		if (dev != null && dev.isDevOnline()) {
			rst = (CLib.ClKaiteRfCtrl(dev.handle, (byte)67, (byte)(onoff? 1:0))==0);
		} else {
			rst = false;
		}
		return rst;
	}
	
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		// Starts from the base actions and adds bit 5 only when the device is online and its plug
		// data is found.
		BitSet bs = super.getSlideActions(devInfo);
		if (devInfo != null && devInfo.isDevOnline() && getRfKateDev(devInfo.handle) != null) {
			bs.set(5);
		}
		return bs;
	}
	
	@Override 
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev, Bundle data) {
		// A null bundle is replaced so the "rfSlave" flag can always be added; the page is opened
		// and false is returned.
		if (data == null) {
			data = new Bundle();
		}
		data.putBoolean ("rfSlave", true);
		gotoSpecificPage(act, data, EPlugContralActivity.class);
		return false;
	}
	
	@Override
	public int getAppliType(){
		return APPLI_TYPE_MINI_APPLIANCE;
	}
	
	@Override
	public int getLnkgType(){
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
