/*
 * Describes a slave whose status block is a TmcJNBInfo, covering category, icons, colors, pages to
 * open, sounds and on/off handling. Nearly everything depends on work_status. A value of 0 means
 * off; other values choose a mode label and temperature in the description, green rather than gray
 * in the color, and open in isDevOpen when they lie between 1 and 29. Both setPower and setDevOpen
 * send ClCtrlTmcJNBOnoff and treat 0 as success; setDevOpen also returns false for offline devices
 * without sending.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.jnb.TmcJNBControl;

import java.util.ArrayList;

public class TMCJnbDev extends WuDev
{
	
	public TMCJnbDev(int[] dev_types, ArrayList<String> ignore_productIds)
	{
		super(dev_types, ignore_productIds);
	}


	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_tmc_jnb;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.dev_tmc_jnb;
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
		return context.getResources().getColor(R.color.dev_category_wukong);
	}
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle data)
	{
		Intent i=new Intent();
		i.putExtras(data);
		i.setClass(act, TmcJNBControl.class);
		act.startActivity(i);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity act , Bundle data)
	{
		// Stores the control page class name and the display name so the module-info page can open
		// them next; the caller's bundle is changed.
		data.putString("class_name", TmcJNBControl.class.getName());
		data.putString("slave_dev_name", act.getString(R.string.slave_tmc_jnb));
		Intent i=new Intent(act, EplugModInfoActivity.class);
		i.putExtras(data);
		act.startActivity(i);
	}

	@Override
	public boolean checkData(DevInfo dev)
	{
		// Data counts as ready once the sub-device info object exists.
		boolean rt = (getSubDevInfo(dev)!=null);
		return rt;
	}

	@Override
	public  SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
	{
		// Only when the base class gives no styled text is one built here: the plain description,
		// colored over its whole length with getDevDescColor.
		SpannableStringBuilder st = super.getDevDescTextAndColor(context, dev);
		if(st==null)
		{
			StringBuffer sb =new StringBuffer();
			sb.append(getDevDescText(context, dev));

			int stLen = sb.length();
	        st = new SpannableStringBuilder(sb);
	        st.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, stLen, 33);
		}

		return  st;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		TmcJNBInfo info;
		// 0 means no color chosen yet. A logged-in online device gets green when work_status is
		// non-zero, and gray when it is 0 or the info is missing. Every other device falls back to
		// the communication-status color.
		int color = 0; 
		if (dev.is_login && dev.is_online) 
		{
			info = (TmcJNBInfo)(getSubDevInfo(dev));
			if ((info != null) && (info.work_status != 0))
			{
				color = R.color.green;
			} 
			else
			{
				color = R.color.read_gray;
			}
		}
		if(0 == color)
		{
			color = getDevCommStatusColor(dev);
		}
		return context.getResources().getColor(color);
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		String desp;
		// Online devices are described from work_status; offline ones use the base text.
		if (dev.is_online)
		{
			TmcJNBInfo info = (TmcJNBInfo)(getSubDevInfo(dev));
			if (info == null)
			{
				// An online device with no status block reads as powered down, the same as
				// work_status 0.
				desp = context.getString(R.string.v3_board_power_down);
			}
			else
			{
				// work_status: 0 off, 1 defrost, 2 comfort, 3 economy, 4 auto, 5 holiday
				switch (info.work_status)
				{
					case 0:
						desp = context.getResources().getString(R.string.v3_board_power_down);
						break;

					case 1:
						StringBuffer strbuf1 = new StringBuffer(context.getResources().getString(R.string.tmc_jnb_mode_deforst));
						// Temperatures are stored in half degrees, so a temp_temperature of 45
						// shows as 22.5℃.
						strbuf1.append(" ").append(info.temp_temperature / 2.0f).append("\u2103");
						desp = strbuf1.toString();
						break;

					case 2:
						// Comfort mode shows comfort_temperaute and economy shows
						// economic_temperature; defrost, auto and holiday all show
						// temp_temperature.
						StringBuffer strbuf2 = new StringBuffer(context.getResources().getString(R.string.tmc_jnb_mode_comfort));
						strbuf2.append(" ").append(info.comfort_temperaute / 2.0f).append("\u2103");
						desp = strbuf2.toString();
						break;

					case 3:
						StringBuffer strbuf3 = new StringBuffer(context.getResources().getString(R.string.tmc_jnb_mode_economy));
						strbuf3.append(" ").append(info.economic_temperature / 2.0f).append("\u2103");
						desp = strbuf3.toString();
						break;

					case 4:
						StringBuffer strbuf4 = new StringBuffer(context.getResources().getString(R.string.tmc_jnb_mode_auto));
						strbuf4.append(" ").append(info.temp_temperature / 2.0f).append("\u2103");
						desp = strbuf4.toString();
						break;

					case 5:
						StringBuffer strbuf5 = new StringBuffer(context.getResources().getString(R.string.tmc_jnb_mode_holiday));
						strbuf5.append(" ").append(info.temp_temperature / 2.0f).append("\u2103");
						desp = strbuf5.toString();
						break;

					default:
						// Any work_status outside 0 to 5 shows the literal text "Error".
						desp = "Error";
						break;
				}
			}
		}
		else 
		{
			desp = super.getDevDescText(context, dev);
		}
		return desp;
    }
	@Override
	public void setPowerEffect(SoundUtls soundUtils, boolean cur_on)
	{
		// Sound 3 plays when cur_on is true and sound 2 otherwise.
		if (cur_on)
		{
			soundUtils.playSound(3);
		}
		else
		{
			soundUtils.playSound(2);
		}
	}
	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_tmc_jnb;
	}


	@Override
	public boolean setPower(DevInfo dev, boolean on)
	{
		// A zero result from the native call means success.
		int rt = CLib.ClCtrlTmcJNBOnoff(dev.handle, on);
		return rt==0;
	}

	@Override
	public int getPowerStat(DevInfo dev)
	{
		// Returns 0 when work_status is non-zero and 1 when it is 0. It returns 2 when device_info
		// is not a TmcJNBInfo, null included.
		if(dev.com_udp_info.device_info instanceof TmcJNBInfo)
		{
			TmcJNBInfo info= (TmcJNBInfo)dev.com_udp_info.device_info ;
			 return info.work_status!=0?0:1 ;
		}
		return 2;
	}
	 
    	@Override
	public boolean isSupportGroup() 
	{
		return false;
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
		boolean open = false;
		if (dev != null && dev.isDevOnline()) {
			Object tmpObj = getSubDevInfo(dev);
			if (tmpObj != null && tmpObj instanceof TmcJNBInfo) {
				TmcJNBInfo jnbInfo = (TmcJNBInfo)tmpObj;
				// Only a work_status from 1 to 29 counts as open, so 0 and values of 30 or more
				// read as closed.
				open = (jnbInfo.work_status > 0 && jnbInfo.work_status < 30);
			}
		}
		return open;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean onoff) {
		boolean rst = true;
		if (dev != null && dev.isDevOnline()) {
			// Same native call as setPower, sent only for an online device; a null or offline
			// device gets false.
			rst = (CLib.ClCtrlTmcJNBOnoff(dev.handle, onoff)==0);
		} else {
			rst = false;
		}
		return rst;
	}
	
	@Override 
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
			Bundle data) {
		gotoSpecificPage(act, data, TmcJNBControl.class);
		return true;
	}
	
	@Override
	public int getAppliType(){
		return APPLI_TYPE_TEMP_CONTROL;
	}
	
	@Override
	public int getLnkgType(){
		return LNKG_TYPE_NOT_SUPPORT;
	}
}
