/*
 * Adapts a thermostat device, reached through DevInfo.com_udp_info.device_info, to the WuDev list,
 * group and power interface. The status and text methods all read the device's
 * LinkonThermostatInfo through getLinkonThermostInfo; its stat fields hold temperatures in tenths
 * of a degree and a power flag. List text is assembled in buildDevDescText, and
 * getDevDescTextAndColor wraps it in one colour span chosen by getDevDescColor. Switching on or
 * off goes to the native CLib.ClLinkonCtrl call, whose zero return counts as success, and the
 * navigation methods start LinkonTabActivity, EplugModInfoActivity or LinkonControlActivity with
 * the caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkon.LinkonControlActivity;
import com.galmevo.linkon.LinkonTabActivity;

import java.util.ArrayList;

public class LinkonDev extends WuDev
{

	public LinkonDev(int[] modNames, ArrayList<String> dev_names)
	{
		super(modNames, dev_names);
	}
	public LinkonDev(int[] modNames, int[][] moduleIds,
							  ArrayList<String> devNames) {
		super(modNames, moduleIds, devNames);
	}
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_gwcd_linkon;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.linkon_dev;
	}

	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public int getCategory()
	{
		return CATEGORY_WUKONG;
	}

	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_blue);
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setClass(activity, LinkonTabActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
	{
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		mIntent.setClass(activity, EplugModInfoActivity.class);
		activity.startActivity(mIntent);
	}

	@Override
	public boolean checkData(DevInfo devInfo)
	{
		return getSubDevInfo(devInfo) != null;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo devInfo)
	{
		// A non-null superclass result is returned unchanged; only when it is null is the text
		// built here from getDevDescText, indoor temperature included, and coloured from start to
		// end.
		SpannableStringBuilder spannableString = super.getDevDescTextAndColor(context, devInfo);
		if (null == spannableString)
		{
			int color;
			StringBuffer text = new StringBuffer();

			text.append(getDevDescText(context, devInfo));
			color = getDevDescColor(context, devInfo);
			int strLen = text.length();
			spannableString = new SpannableStringBuilder(text);
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps any text a caller appends later outside the colour
			// span.
			spannableString.setSpan(new ForegroundColorSpan(color), 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
	
	@Override
	public SpannableString getDevMoreDesc(DevInfo info)
	{
		SpannableString moreDesc = null;
		//temp info
		Context context = CLibApplication.getAppContext();
		// getLinkonThermostInfo returns null for a null info, so calling it before the null check
		// on info does not throw.
		LinkonThermostatInfo linkonInfo = getLinkonThermostInfo(info);
		if (null != info && info.is_online && null != linkonInfo)
		{
			String desc;
			StringBuffer sb = new StringBuffer();
			int green = context.getResources().getColor(R.color.black_20);
			
			// "room" is a placeholder covered by the icon span below
			desc = "room";
			// house_temp is in tenths, so a value of 218 becomes 21.8 before MyUtils formats it
			// for display.
			desc += " " + MyUtils.getDisplayTemp(context, linkonInfo.stat.house_temp / 10.0f);
			desc += MyUtils.getTempUintString(context);
			sb.append(desc);
			moreDesc = new SpannableString(sb.toString());
			
			Drawable setDrawable = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
			int dw = MyUtils.dip2px(context, 14);
			int dh = MyUtils.dip2px(context, 14);
			setDrawable.setBounds(0, 0, dw, dh);
			ImageSpan imageSpan = new ImageSpan(setDrawable);
			// The span end comes from the same literal, so the icon covers exactly the four
			// placeholder characters; the two strings have to change together.
			moreDesc.setSpan(imageSpan, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else
			moreDesc = new SpannableString("");
		
		return moreDesc;
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo devInfo)
	{
		// Zero marks that no thermostat-specific colour was chosen. It stays zero when the device
		// is not both logged in and online or has no thermostat info, and then
		// getDevCommStatusColor supplies the colour.
		int redID = 0;
		if (null != devInfo && devInfo.is_login && devInfo.is_online)
		{
			LinkonThermostatInfo temper = getLinkonThermostInfo(devInfo);
			if (null != temper &&  temper.stat.power)
			{
				redID = R.color.green;
			}	
			else if (null != temper &&  !temper.stat.power)
			{
				redID = R.color.read_gray;
			}
		}
		if (0 == redID)
		{
			redID = getDevCommStatusColor(devInfo);
		}
		return context.getResources().getColor(redID);
	}

	@Override
	public SpannableString getDevMainDesc(DevInfo devInfo)
	{
		SpannableString mainDesc;
		// Online devices get the shorter text without indoor temperature; if their thermostat info
		// is missing, buildDevDescText still falls back to the superclass text.
		if (null != devInfo && devInfo.isDevOnline())
		{
			Context context = CLibApplication.getAppContext();
			String desc = buildDevDescText(context, devInfo, false);
			mainDesc = new SpannableString(desc);
			
		}
		else
			mainDesc = super.getDevMainDesc(devInfo);
		return mainDesc;
	}

	@Override
	public String getDevDescText(Context context, DevInfo devInfo)
	{
		return buildDevDescText(context, devInfo, true);
	}
	
	/**
	 * showCurTemp decides whether the indoor temperature is appended; getDevDescText passes true
	 * and getDevMainDesc passes false. A device that is offline or has no thermostat info gets the
	 * superclass text instead.
	 */
	private String buildDevDescText(Context context, DevInfo devInfo, boolean showCurTemp)
	{
		String desc;
		LinkonThermostatInfo linkonInfo = getLinkonThermostInfo(devInfo);
		if (null != devInfo && devInfo.is_online && null != linkonInfo)
		{
			StringBuffer sb = new StringBuffer();
			
			if (linkonInfo.stat.power)
			{
			    float temp = getSettingTemp(linkonInfo);
				// Modes 0 and 1 print their label plus the setpoint from getSettingTemp, and mode
				// 2 prints only its label. Any other value leaves the buffer empty, so with
				// showCurTemp the text begins with the spacer.
				switch (linkonInfo.stat.running_mode)
				{
				case 0: 
					sb.append(context.getResources().getString(R.string.eq_air_btn_hot));
					sb.append(" ").append(MyUtils.getDisplayTemp(context, temp)).append(MyUtils.getTempUintString(context));
					break;
				case 1:
					sb.append(context.getResources().getString(R.string.eq_air_btn_cold));
					sb.append(" ").append(MyUtils.getDisplayTemp(context, temp)).append(MyUtils.getTempUintString(context));
					break;
				case 2: 
					sb.append(context.getResources().getString(R.string.eq_air_btn_aeration));
					break;
				}
			}
			else
			{
				// A powered-off device replaces the buffer with the power-down label; the indoor
				// temperature can still be appended below.
				sb=new StringBuffer(context.getString(R.string.v3_board_power_down));
			}

			if (showCurTemp) {
				sb.append("     " + context.getResources().getString(R.string.v3_list_indoor_temp_no_int));
				sb.append(" ").append(MyUtils.getDisplayTemp(context, linkonInfo.stat.house_temp / 10.0f));
				sb.append(MyUtils.getTempUintString(context));
			}
			
			desc = sb.toString();
		}
		else
			desc = super.getDevDescText(context, devInfo);
		return desc;
	}

	/**
	 * Chooses the setpoint by work_mode: 1 uses save_temp, 2 uses go_out_temp, and any other value
	 * keeps const_temp. The tenths value is then scaled, so save_temp 235 under work_mode 1 gives
	 * 23.5. linkonInfo and its stat must be non-null.
	 */
	public static float getSettingTemp(LinkonThermostatInfo linkonInfo)
	{
	    float temp = 0f;
	    short temp10 = linkonInfo.stat.const_temp;
	    
        switch (linkonInfo.stat.work_mode)
        {
        case 1:
            temp10 = linkonInfo.stat.save_temp;
            break;
        case 2:
            temp10 = linkonInfo.stat.go_out_temp;
            break;
        }

        temp = temp10 / 10.0f;
        
        return temp;
	}
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo)
	{
		return null != devInfo && null != devInfo.com_udp_info && null != devInfo.com_udp_info.device_info;
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_wukong;

	}
	/**
	 * Returns null unless devInfo, com_udp_info and device_info are all present; a device_info of
	 * any other type makes the cast throw ClassCastException.
	 */
	public static LinkonThermostatInfo getLinkonThermostInfo(DevInfo devInfo)
	{
		LinkonThermostatInfo themost;
		
		if (null != devInfo && null != devInfo.com_udp_info && null != devInfo.com_udp_info.device_info)
			themost =  (LinkonThermostatInfo) devInfo.com_udp_info.device_info;
		else
			themost = null;
		
		return themost;
	}

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        int ret = 0;
        // Unlike setDevOpen, this sends the command without checking that the device is online,
        // and only a zero return from ClLinkonCtrl counts as success.
        if (on)
        {
            ret = CLib.ClLinkonCtrl(dev.handle, (byte) 0, 1);
        }
        else
        {
            ret = CLib.ClLinkonCtrl(dev.handle, (byte) 0, 0);
        }
        return (ret == 0);
    }

    @Override
    public void setPowerEffect(SoundUtls mySound, boolean on)
    {
        if (on)
        {
            mySound.playSound(3);
        }
        else
        {
            mySound.playSound(2);
        }
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // The result is 0 when stat.power is true, 1 when it is false, and 2 when no thermostat
        // info is available.
        LinkonThermostatInfo linkonInfo = getLinkonThermostInfo(dev);
        int curPowerStat;
        if (null != linkonInfo)
        {
            curPowerStat = linkonInfo.stat.power ? 0 : 1;
        }
        else
        {
            curPowerStat = 2;
        }
        return curPowerStat;
    }
    
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
	
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_LINKON;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_linkon;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_gwcd_linkon;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_linkon;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_linkon1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo devInfo)
	{
		// Open is reported only for an online device with thermostat info and a non-null stat
		// whose power flag is set; every other case yields false.
		boolean open = false;
		if (null != devInfo && devInfo.isDevOnline())
		{
			LinkonThermostatInfo linkonInfo = getLinkonThermostInfo(devInfo);
			if (null != linkonInfo && null != linkonInfo.stat)
			{
				open = linkonInfo.stat.power;
			}
		}
		return open;
	}

	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean open)
	{
		int ret;
		boolean success = true;
		if (null != devInfo && devInfo.isDevOnline())
		{
			// The boolean becomes 1 or 0 for ClLinkonCtrl; null or offline devices return false
			// without any native call.
			byte onOff = (byte) (open ? 1 : 0);
			ret = CLib.ClLinkonCtrl(devInfo.handle, (byte) 0, onOff);
			if (ret != 0)
				success = false;
		}
		else
			success = false;
		return success;
	}
	
    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH;
    }
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle)
    {
        gotoSpecificPage(activity, bundle, LinkonControlActivity.class);
        return true;
    }
    
    @Override
    public int getAppliType()
    {
    	return APPLI_TYPE_TEMP_CONTROL;
    }
    @Override
    public int getLnkgType()
    {
	return LNKG_TYPE_NOT_SUPPORT;
    }
}
