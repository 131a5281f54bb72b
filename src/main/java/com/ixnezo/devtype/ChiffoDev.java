/*
 * Defines a device type whose state is read from a ChiffoWall sub-device record. Control opens
 * ChiffoWallControl. Power is switched through CLib and read back from the record's is_on flag.
 * The status color turns green only when the device is logged in, online and on. Grouping,
 * new-style icons, open state and linkage are all turned off.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class ChiffoDev extends WuDev
{

    public ChiffoDev(int[] tmc, ArrayList<String> slave_mods) 
    {
        super(tmc,slave_mods);
    }

    public ChiffoDev(int[] tmc, int[][] tmc_key_seqlist, ArrayList<String> slave_mods) 
    {
        super(tmc,tmc_key_seqlist,slave_mods);
    }
    
    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_chiffo;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.dev_chiffo;
    }

    @Override
    public int getUpgradeTipRid() 
    {
        return R.string.v3_dev_upgrate_desc;
    }
    
    @Override
    public void gotoControlPage(BaseActivity baseActivity, Bundle data)
    {    
    	Intent intent = new Intent();
    	intent.putExtras(data);
    	intent.setClass(baseActivity, ChiffoWallControl.class);
        baseActivity.startActivity(intent);
    }
    
    @Override
    public void gotoSmartconfigNextPage(BaseActivity baseActivity, Bundle data)
    {
            
        // These extras are written into the caller's bundle before putExtras copies it, so
        // EplugModInfoActivity receives the control page class name and the display name; putting
        // them after the copy would leave them out.
        data.putString("class_name", ChiffoWallControl.class.getName());
        data.putString("slave_dev_name", baseActivity.getString(R.string.slave_chiffo));
        
        Intent intent = new Intent(baseActivity,EplugModInfoActivity.class);
        intent.putExtras(data);
        baseActivity.startActivity(intent);           
    }


	@Override
	public boolean checkData(DevInfo dev) 
	{
		// A device with no sub-device record fails, unlike cameras, where any non-null device
		// passes.
		return getSubDevInfo(dev) != null;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,
			DevInfo device) {
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, device);
		// This is the same fallback as CameraDev's: it is used only when the base returns null,
		// and the whole text is colored with getDevDescColor.
		if(ssb == null)
		{
		
			StringBuffer buffer = new StringBuffer();
			String str = this.getDevDescText(ctx, device);
			buffer.append(str);
			int end_index = buffer.length();
			ssb = new SpannableStringBuilder(buffer);
			int color = getDevDescColor(ctx, device);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			ssb.setSpan(span, 0, end_index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	@Override
	public int getDevDescColor(Context ctx,DevInfo dev)
	{
		// 0 marks that no color has been chosen; any case not set to green falls back to the
		// common status color below.
		int color_rid = 0;
		if(dev != null && dev.is_login && dev.is_online)
		{ 
			// The cast assumes this device's sub-device record is a ChiffoWall.
			ChiffoWall subinfo = (ChiffoWall)getSubDevInfo(dev);
			if(subinfo != null && subinfo.is_on)
			{
				color_rid = R.color.green;
			}
		}
		if(color_rid == 0)
		{
			color_rid = getDevCommStatusColor(dev);
		}
		return ctx.getResources().getColor(color_rid);
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		if(dev == null) return false;
		return true;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) 
	{
		String str = super.getDevDescText(ctx, dev);
		return str;
	}

	@Override
	public int getDevListTabColorRid() 
	{
		return R.color.tab_color_tmc_yl;
	}
	
    // Each decimal digit is shown as a hex digit, so error codes such as "F1" come out readable
    public static String getTemperBCDShow(int temper)
    {
        String strtemp = null;
        // Values from 10 up are split into tens and units. For 151, the tens 15 give "F" and the
        // units 1 give "1", making "F1"; 241 gives "18" plus "1", making "181". Values below 10,
        // negatives included, print in decimal, so 7 gives "7".
        if(temper >= 10 )
        {
            strtemp = Integer.toHexString(temper/10).toUpperCase()+Integer.toHexString(temper%10).toUpperCase();
        }
        else
        {
            strtemp = String.valueOf(temper);
        }
        return strtemp;
    }
    
    public static boolean isF1Temper(int st1temper,int st2temper)
    {
        String str1 = ChiffoDev.getTemperBCDShow(st1temper);
        String str2 = ChiffoDev.getTemperBCDShow(st2temper);
        boolean isF1 = false;
        // Through getTemperBCDShow, "F1" arises only from the value 151, so this is true when
        // either reading equals 151.
        if((str1!=null&&(str1.equals("F1")||str1.equals("f1")))||(str2!=null&&(str2.equals("F1")||str2.equals("f1")) ))
        {
            isF1 = true;
        }
        return isF1;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        // dev must be non-null because its handle is read directly; a return code of 0 from CLib
        // counts as success.
        return CLib.ClChiffoCtrlOnoff(dev.handle, on) == 0;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // This returns 0 when the record says on and 1 when off. A missing record, or one of
        // another type, fails instanceof and gives 2. dev and its com_udp_info must be non-null.
        if(dev.com_udp_info.device_info instanceof ChiffoWall)
        {
            ChiffoWall chiffoinfo = (ChiffoWall)dev.com_udp_info.device_info;
            return chiffoinfo.is_on ? 0 : 1;
        }
        else
        {
            return 2;
        }
    }

    @Override
    public boolean isSupportGroup()
    {
        // Grouping is off: there is no group, and the group and new-style icon resources are 0,
        // which is not a valid Android resource id, so callers must check before loading them.
        return false;
    }

    @Override
    public WuGroup getDevGroup()
    {
        return null;
    }

    @Override
    public int getGroupIconRid()
    {
        return 0;
    }

    @Override
    public int getGroupNameRid()
    {
        return 0;
    }

    @Override
    public int getDevIconNewRid()
    {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo dev)
    {
        // The device is always reported closed, and setDevOpen returns false too.
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen)
    {
        return false;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle data)
    {
        return false;
    }

    @Override
    public int getAppliType()
    {
        // The device is placed under APPLI_TYPE_IGNORE_CNT, whereas cameras use the security type.
        return APPLI_TYPE_IGNORE_CNT;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_NOT_SUPPORT;
    }
}
