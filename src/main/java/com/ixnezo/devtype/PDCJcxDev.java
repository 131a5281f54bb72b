/*
 * Describes a device whose PdcJCXInfo carries elec and voltage readings, for the WuDev list, group
 * and power interface. The only live data path is getDevDescText, which casts device_info and
 * formats both readings to one decimal; getDevDescTextAndColor then colours that text with the
 * communication-status colour. Power and group features are reported as unsupported: setPower and
 * gotoGroupControlPage return false, getPowerStat returns 2, and the open state only mirrors
 * whether the device is online.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PDCJcxDev extends WuDev
{
	public PDCJcxDev(int[] modNames, ArrayList<String> dev_names)
	{
		super(modNames, dev_names);

	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_pdc_jcx;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.dev_pdc_jcx;
	}

	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, PdcJCXTabActivity.class);
		activity.startActivity(intent);
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
	{
		// The target activity name and display name are written into the caller's bundle, so the
		// bundle passed in is modified before EplugModInfoActivity receives it.
		bundle.putString("class_name", PdcJCXTabActivity.class.getName());
		bundle.putString("slave_dev_name", activity.getString(R.string.slave_pdc_jcx));
		Intent mIntent = new Intent(activity, EplugModInfoActivity.class);
		mIntent.putExtras(bundle);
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
		// A non-null superclass result is returned as is; otherwise the whole text gets a single
		// colour from getDevDescColor.
		SpannableStringBuilder spannableString = super.getDevDescTextAndColor(context, devInfo);
		if (null == spannableString)
		{
			int color;
			StringBuffer text = new StringBuffer();

			text.append(getDevDescText(context, devInfo));
			color = getDevDescColor(context, devInfo);
			int strLen = text.length();
			spannableString = new SpannableStringBuilder(text);
			spannableString.setSpan(new ForegroundColorSpan(color), 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo devInfo)
	{
		// The colour depends only on communication status and never on the readings.
		int id = getDevCommStatusColor(devInfo);
		return context.getResources().getColor(id);
	}

	@Override
	public String getDevDescText(Context context, DevInfo devInfo)
	{
		String desc;
		PdcJCXInfo spray=null;
		// device_info is cast without a type check: an object of another type throws
		// ClassCastException, while a null one leads to the superclass text.
		if ((null != devInfo) && (null != devInfo.com_udp_info)){
			spray=(PdcJCXInfo) devInfo.com_udp_info.device_info;
		}
		if (null != devInfo && devInfo.is_online
				&& null != spray)
		{
			// elec is divided by 1000 and voltage by 100, then rounded half-up to one decimal, so
			// elec 1250 gives 1.3 and voltage 22000 gives 220.0. The float is widened to double
			// before BigDecimal sees it, so the rounding acts on its binary value.
			BigDecimal b1 = new BigDecimal(spray.elec/1000.0F).setScale(1,BigDecimal.ROUND_HALF_UP); 
			BigDecimal b2 = new BigDecimal(spray.voltage/100.0F).setScale(1,BigDecimal.ROUND_HALF_UP); 
			StringBuffer sb = new StringBuffer();
			sb.append(context.getResources().getString(R.string.pdc_jcx_ele_a));
			sb.append(" ").append(b1+context.getResources().getString(R.string.ele_units_a));
			sb.append("  ").append(context.getResources().getString(R.string.pdc_jcx_ele_v));
			sb.append(" ").append(b2+context.getResources().getString(R.string.ele_units_v));
			desc = sb.toString();
			
		}
		else
			desc = super.getDevDescText(context, devInfo);
		return desc;
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_pdc_jcx;

	}
	
	@Override
    public boolean isSupportSetPower()
    {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // Fixed at 2 regardless of device state, alongside isSupportSetPower returning false.
        return 2;
    }
    @Override
    public Class<?> getHistoryActivity()
    {
        return PdcJCXTabActivity.class;
    }
    
	@Override
	public boolean isSupportGroup()
	{
		return false;
	}
	
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_NONE;
	}
	
	@Override
	public int getGroupIconRid()
	{
		return 0;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_pdc_jcx;
	}

	@Override
	public int getDevIconNewRid()
	{
		// Zero means no new-style icon resource is supplied, as in getGroupIconRid and
		// getDevBigIconNewRid.
		return 0;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return 0;
	}

	@Override
	public boolean isDevOpen(DevInfo devInfo)
	{
		// Open simply tracks isDevOnline; no reading is consulted.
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
		// No command is sent; the result only reports whether the device is online, whatever open
		// asks for.
		if (null != devInfo && devInfo.isDevOnline())
		{
			return true;
		}
		return false;
	}
	
    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH;
    }
    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle)
    {
        return false;
    }
    
    @Override
    public int getAppliType()
    {
    	return APPLI_TYPE_MINI_APPLIANCE;
    }
    @Override
    public int getLnkgType()
    {
	return LNKG_TYPE_NOT_SUPPORT;
    }
    
}
