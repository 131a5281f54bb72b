/*
 * Adapts a thermostat-style device to the device list, group and control screens, reading its
 * state from the KxmThermost object held in the device's com_udp_info.device_info. The text,
 * colour, room line and power state all go through getKxmThermostInfo. When that object or its
 * chain is missing, these fall back to the base class text or the communication-status colour
 * instead of failing. Power and open requests go through the native CLib.ClKxmTherCtrl call, where
 * a zero return counts as success. The supoortCtrl flag, fixed at construction, picks icon,
 * description and colour, and decides whether smart-config setup continues.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.thermost.VRVCtrlActivity;
import com.galmevo.thermost.VRVTimerEditActivity;

import java.util.ArrayList;

public class ThermostDev extends WuDev
{
	/**
	 * Defaults to true; only the four-argument constructor can clear it, which switches the type
	 * to its web icon, text and blue colour and stops smart-config setup.
	 */
	private boolean	supoortCtrl=true;
	public ThermostDev(int[] tids, ArrayList<String> categorys)
	{
		super(tids, categorys);
	}

	public ThermostDev(int[] tids, int[][] devTids, ArrayList<String> categorys)
	{
		super(tids, devTids, categorys);
	}
	public ThermostDev(int[] tids, int[][] devTids, ArrayList<String> categorys,boolean suport)
	{
		super(tids, devTids, categorys);
		supoortCtrl=suport;
	}
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_gwcd_thermost;
	}
	@Override
	public boolean isSupportSetPower()
	{
		return false;
	}
	@Override
	public int getScanDevDescRid()
	{
		return supoortCtrl ? R.string.slave_gwcd_thermost : R.string.slave_gwcd_thermost_web; 
	}

	@Override
	public int getDevIconRid()
	{
		return supoortCtrl ? R.drawable.img_list_kochem_therm : R.drawable.img_list_kochem_therm_web;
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
		return supoortCtrl ? context.getResources().getColor(R.color.thermost_green) :  context.getResources().getColor(R.color.thermost_web_blue);
	}
	/**
	 * The single-device entry only shows a tip; group control opens VRVCtrlActivity instead.
	 */
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle data)
	{
		AlertToast.showAlert(ctx, ctx.getString(R.string.tip_control));
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data)
	{
		// Unsupported types show a toast through the application context and close the
		// configuration activity, ending setup there; supported ones forward the same bundle to
		// EplugModInfoActivity.
		if(!supoortCtrl)
		{
			AlertToast.showAlert(CLibApplication.getAppContext(),CLibApplication.getAppContext().getString(R.string.common_not_support_dev_type));
			ActivityManagement.getInstance().finishActivity(SmartSocketConfigerTwoActivity.class);
		}else
		{
			Intent intent = new Intent();
			intent.putExtras(data);
			intent.setClass(activity, EplugModInfoActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	public boolean checkData(DevInfo dev)
	{
		return getSubDevInfo(dev) != null;
	}
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) 
	{
		// The base class result wins; only when it is null is the whole description coloured as
		// one span, e.g. a 12-character text gets the colour from index 0 to 12.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
		if(ssb == null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx,dev));
			int end = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(ctx,dev);
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			ssb.setSpan(span, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	@Override
	public int getDevDescColor(Context ctx,DevInfo dev)
	{
		// Zero means no colour chosen yet: an online, logged-in device with thermostat data is
		// green when on and read_gray when off, and every other case, including a null dev, uses
		// the communication-status colour.
		int colorRid = 0;
		if ((null != dev && dev.is_login && dev.is_online))
		{
			KxmThermost kxm = getKxmThermostInfo(dev);
			if  (kxm != null && kxm.onoff)
			{
				colorRid = R.color.green;
			}
			else if (kxm != null && !kxm.onoff)
			{
				colorRid = R.color.read_gray;
			}
		}
		if (colorRid == 0)
		{
			colorRid = getDevCommStatusColor(dev);
		}
		return ctx.getResources().getColor(colorRid);
	}
	
	/**
	 * Returns an empty string when the device is offline or has no thermostat data, so callers
	 * fall back to the base text. When on, modes 1 to 4 each give their label, a space, the set
	 * temperature and the unit; other modes leave the text empty. When off, the power-down string
	 * is used. With supportRoomTemp, the indoor string plus unit becomes a format pattern whose
	 * argument is the displayed room temperature, and the result is appended.
	 */
	private String buildDescText(Context ctx, DevInfo dev, boolean supportRoomTemp)
	{
		String desc = "";
		KxmThermost info = getKxmThermostInfo(dev);
		if ((null != dev && dev.is_online && info != null))
		{
			if (info.onoff)
			{
				switch (info.mode)
				{
					case 1:
						StringBuffer str = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
						str.append(" ").append(MyUtils.getDisplayTemp(ctx, info.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desc = str.toString();
						break;
					case 2:
						str = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_fan_hot));
						str.append(" ").append(MyUtils.getDisplayTemp(ctx, info.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desc = str.toString();
						break;
					case 3:
						str = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_water_hot));
						str.append(" ").append(MyUtils.getDisplayTemp(ctx, info.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desc = str.toString();
						break;
					case 4:
						str = new StringBuffer(ctx.getResources().getString(R.string.thermost_btn_hot));
						str.append(" ").append(MyUtils.getDisplayTemp(ctx, info.setting_temp)).append(MyUtils.getTempUintString(ctx));
						desc = str.toString();
						
						break;
					default:
						break;
				}
			}
			else
			{
				desc = ctx.getString(R.string.v3_board_power_down);
			}
			
			if (supportRoomTemp)
			{
				desc = desc + String.format(ctx.getString(R.string.v3_list_indoor_temp) + MyUtils.getTempUintString(ctx), MyUtils.getDisplayTemp(ctx, info.room_temp));
			}
		}
		return desc;
	}
	
	@Override
	public SpannableString getDevMainDesc(DevInfo dev)
	{
		// The short list text leaves out the room temperature and uses the application context,
		// since no context is passed in.
		String str = buildDescText(CLibApplication.getAppContext(), dev, false);
		if (TextUtils.isEmpty(str))
			str = super.getDevDescText(CLibApplication.getAppContext(), dev);
		return new SpannableString(str);	
	}
	
	
	@Override
	public String getDevDescText(Context ctx,DevInfo dev)
	{
		// The full text includes the room temperature; an empty result falls back to the base
		// description.
		String str = buildDescText(ctx, dev, true);
		if (TextUtils.isEmpty(str))
			str = super.getDevDescText(ctx, dev);
		return str;
	}
	@Override
	public TimerApi getTimerApi(DevInfo dev)
	{
		if (dev.com_udp_info == null)
			return null;
		return (TimerApi)dev.com_udp_info;
	}
	@Override
	public boolean isSubDevInfoValid(DevInfo dev) 
	{
		// Needs the whole chain dev, com_udp_info and device_info to be non-null, the same check
		// getKxmThermostInfo makes before its cast.
		return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null;
	}

	@Override
	public int getDevListTabColorRid() 
	{
		return R.color.tab_color_wukong;
	}
	/**
	 * Static so it can be called without an instance; returns null rather than casting when any
	 * link of the chain is missing.
	 */
	public static KxmThermost getKxmThermostInfo(DevInfo dev)
	{
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null)
		{
			return (KxmThermost) dev.com_udp_info.device_info;
		}
		return null;
	}

	@Override
	public SpannableString getDevMoreDesc(DevInfo dev) {
		Context ctx = CLibApplication.getAppContext();
		SpannableString ss = null;
		if (null != dev && dev.is_online)
		{
			KxmThermost kxm = getKxmThermostInfo(dev);
			if (kxm != null)
			{
				String roomStr = "room";
				int color = ctx.getResources().getColor(R.color.black_20);
				// The leading word only holds the icon's place: the ImageSpan covers its four
				// characters, so for a displayed temperature of 24, indices 0 to 4 of "room 24"
				// plus unit draw as a 14 dp square icon.
				String str = roomStr + " " + MyUtils.getDisplayTemp(ctx, kxm.room_temp) + MyUtils.getTempUintString(ctx);
				ss = new SpannableString(str);
				Drawable d = ctx.getResources().getDrawable(R.drawable.list_roomteper_icon);
				d.setBounds(0, 0, MyUtils.dip2px(ctx, 14), MyUtils.dip2px(ctx, 14));
				ImageSpan span = new ImageSpan(d);
				ss.setSpan(span, 0, roomStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				return ss;
			}
		}
		// Offline devices or missing data give an empty string rather than null.
		ss = new SpannableString("");
		return ss;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean on)
	{
		// Command 1 with value 1 switches on and value 0 switches off; a zero native return means
		// success.
		int ret = on ? CLib.ClKxmTherCtrl(dev.handle, (byte)1, (byte)1) : 
			CLib.ClKxmTherCtrl(dev.handle, (byte)1, (byte)0);
		return ret == 0;
	}
	@Override
	public void setPowerEffect(SoundUtls sound, boolean on)
	{
		if(on)
			sound.playSound(3);
		else
			sound.playSound(2);
	}
	@Override
	public int getPowerStat(DevInfo dev)
	{
		KxmThermost kxm = getKxmThermostInfo(dev);
		// 0 means on, 1 off and 2 no thermostat data.
		return (kxm != null) ? (kxm.onoff ? 0 : 1) : 2;
	}

	@Override
	public Class<?> getTimerEditPageClass() {

		return VRVTimerEditActivity.class;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_THERMOST;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_thermost;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.slave_gwcd_thermost;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_thermost;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_thermost1;
	}
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if(dev != null)
		{
			KxmThermost info = getKxmThermostInfo(dev);
			if(info != null)
				return info.onoff;
		}
		return false;
	}
	@Override
	public boolean setDevOpen(DevInfo dev, boolean on) {
		// Refuses null or offline devices before sending the same power command that setPower
		// uses.
		if(dev == null || !dev.isDevOnline())
			return false;
		byte on_off = (byte)(on ? 1 : 0);
		int ret = CLib.ClKxmTherCtrl(dev.handle, (byte)1, on_off);
		return (ret == 0);
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo smallGroupSingleDev, Bundle data)
	{
		// The chosen device is not used; the bundle alone goes to VRVCtrlActivity and the request
		// is reported as handled.
		gotoSpecificPage(activity, data,VRVCtrlActivity.class);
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
