/*
 * Presents an RF sub-device whose RFCh2oStat carries a density reading, an alarm state and a
 * battery value, for the RFSlaveDev list and group interface. Its data comes from the static
 * getState and getAvgHistory helpers. They resolve a handle to a Slave through UserManager,
 * require rfdev.dev_type 36 and read the RFCh2oInfo stored in dev_priv_data. getDevDescText,
 * hasAlarm and getDevDescColor all build on getState, so a null state shows as offline text and a
 * warning colour. Power control is not offered: setPower returns false.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oInfo;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.ch2o.Ch2oTabActivity;

import java.util.ArrayList;

public class RFCh2oDev extends RFSlaveDev
{
	public RFCh2oDev(int[] modNames, ArrayList<String> dev_names)
	{
		super(modNames, dev_names);
	}
	public RFCh2oDev(int[] modNames, int[][] moduleIds,
			ArrayList<String> devNames) 
	{
		super(modNames, moduleIds, devNames);
	}
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_rf_hcho;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.img_rf_hcho;
	}
	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_rfgw_hcho;
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle)
	{
		UIHelper.showPage(activity, Ch2oTabActivity.class, bundle);
	}
	
	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public boolean isSupportSetPower()
	{
		return false;
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo devInfo)
	{
		// The superclass text takes priority, and only a null result leads to the state-based
		// text; devInfo must be non-null there because its handle is read.
		String text = super.getDevDescText(context, devInfo);
		if (null == text)
		{
			RFCh2oStat ch2o = getState(devInfo.handle);
			if (null != ch2o)
			{
				StringBuffer sb = new StringBuffer();
				// A valid reading shows the density, prefixed by the exceed message and a
				// separator when isAlarm is true; an invalid one shows the connecting message
				// instead.
				if (ch2o.valid)
				{
					if (ch2o.isAlarm())
					{
						sb.append(context.getString(R.string.hcho_density_exceed));
						sb.append(" | ");
					}
					// getDensityMgPerStere converts cur_ch2o, and the unit is appended as a fixed
					// literal rather than a resource.
					sb.append(RFCh2oStat.getDensityMgPerStere(ch2o.cur_ch2o) + "mg/m³");
				}
				else
					sb.append(context.getString(R.string.sys_connecting));
				
				text =  sb.toString();
			}
			else
				text = context.getString(R.string.sys_dev_state_offline);

		}
		return text;
	}

    @Override
    public int hasAlarm(DevInfo dev)
    {
        // Only a present state with obj_status 2 can raise a level. An alarm gives 2; otherwise a
        // battery of 103 or 1 to 14 gives 1, so battery 10 yields 1 while 0 or 15 yields 0.
        RFCh2oStat curStat = getState(dev.handle);
        if (null != curStat && dev.obj_status == 2)
        {
            if (curStat.isAlarm())
            {
                return 2;
            }
            else if (curStat.battery == 103 || (curStat.battery > 0 && curStat.battery < 15))
            {
                return 1;
            }
        }
        return 0;
    }

	@Override
	public int getDevDescColor(Context context, DevInfo devInfo)
	{
		// A missing state forces the warning colour, matching the offline text getDevDescText
		// shows in that case; otherwise the superclass chooses the colour.
		RFCh2oStat ch2o = getState(devInfo.handle);
		if (null == ch2o)
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		else
			return super.getDevDescColor(context, devInfo);
	}

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        return 0;
    }
    
    @Override
    public Class<?> getHistoryActivity()
    {
        return Ch2oTabActivity.class;
    }
    
    @Override
    public boolean hasPushAlarm()
    {
    	return true;
    }
    

    
    /**
     * Returns null when the handle resolves to nothing, rfdev or its private data is missing,
     * dev_type is not 36, or stat is null. The phone-user flag from Config is passed to the lookup
     * together with the handle.
     */
    public static RFCh2oStat getState(int handle)
    {
    	Config config = Config.getInstance(CLibApplication.getAppContext());
		Slave sub = (Slave) UserManager.getObjByHandle(handle, config.getAirPlugIsPhoneUser());
		RFCh2oStat stat = null;
		
    	if (null != sub && null != sub.rfdev && null != sub.rfdev.dev_priv_data&& sub.rfdev.dev_type == 36)
		{
			RFCh2oInfo ch2o = (RFCh2oInfo) sub.rfdev.dev_priv_data;
			if (null != ch2o && null != ch2o.stat)
			{
				stat = ch2o.stat;
			}
		}
		return stat;
    
    }
    
	/**
	 * Uses the same lookup and checks as getState but returns the items array, or null when any
	 * link in the chain is missing.
	 */
	public static RFCh2oHistoryItem[] getAvgHistory(int handle)
	{
		Config config = Config.getInstance(CLibApplication.getAppContext());
    	Slave sub = (Slave) UserManager.getObjByHandle(handle, config.getAirPlugIsPhoneUser());
    	RFCh2oHistoryItem[] items = null;
    	if (null != sub && null != sub.rfdev && null != sub.rfdev.dev_priv_data&& sub.rfdev.dev_type == 36)
		{
    		RFCh2oInfo ch2o = (RFCh2oInfo) sub.rfdev.dev_priv_data;
			if (null != ch2o && null != ch2o.items)
			{
				items = ch2o.items;
			}
		}
		return items;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_CH2O;
	}
	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_ch2o;
	}
	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_rf_hcho;
	}
	@Override
	public int getDevIconNewRid()
	{
		return  R.drawable.dev_icon_ch2o;
	}
	@Override
	public int getDevBigIconNewRid()
	{
		return  R.drawable.dev_icon_ch2o1;
	}
	@Override
	public boolean isDevOpen(DevInfo devInfo)
	{
		// Open simply follows isDevOnline; setDevOpen likewise sends nothing and only reports
		// whether the device is online.
		boolean open = false;
		if (null != devInfo && devInfo.isDevOnline())
		{
			open = true;
		}
		return open;
	}
	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean open)
	{
		if (null != devInfo && devInfo.isDevOnline())
		{
			return true;
		}
		return false;
	}
    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
		return false;
	}
    
    @Override
    public int getAppliType()
    {
    	return APPLI_TYPE_SECURITY;
    }
    
    @Override
    public int getLnkgType()
    {
	return LNKG_TYPE_TRIGGER;
    }
    
}
