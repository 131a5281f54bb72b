/*
 * Describes a slave whose status block is an SbtThermostat, covering list text, colors, icons,
 * pages to open and on/off handling. The description is built from the thermostat's set
 * temperature, room temperature, auto flag and mode; colors come only from the communication
 * status. On/off goes through setDevOpen, which sends a full SbtCtrlWork via ClSbtCtrlStat.
 * setPower never acts and getPowerStat always reports 2.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.oem.sport.ui.ControlActivity;

import java.util.ArrayList;

public class SportDev  extends WuDev {
	
	public SportDev(int[] dev_types, ArrayList<String> ignore_productIds) {
		super(dev_types, ignore_productIds);
	}

	public SportDev(int[] dev_types,int[][] adds_rfIds, ArrayList<String> ignore_productIds) {
		super(dev_types,adds_rfIds, ignore_productIds);
	}
	

	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_oem_sport;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_oem_sport;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	public static String [] SCENES_DEFUALT_IMG_DESPS = null;
	
	
	
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle data) {
		Intent i = new Intent();
		i.putExtras(data);
		i.setClass(act, ControlActivity.class);
		act.startActivity(i);
	}

	
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity act , Bundle data)
	{
		// Stores the control page class name and the display name so the module-info page can open
		// them next; the caller's bundle is changed.
		data.putString("class_name", ControlActivity.class.getName());
		data.putString("slave_dev_name", act.getString(R.string.slave_oem_sport));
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
		// Color follows the communication status alone; thermostat state never affects it.
		int color = getDevCommStatusColor(dev);
		return context.getResources().getColor(color);
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null ;
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		// subInfo is null when dev or its com_udp_info is null; otherwise device_info is cast to
		// SbtThermostat.
		SbtThermostat subInfo = dev!=null && dev.com_udp_info !=null ? 
				(SbtThermostat)dev.com_udp_info.device_info : null;
		String desp;
		
		// When the device is online with a status, the state summary is shown, or the plain online
		// string if the summary is empty; every other case uses the base text.
		if(dev!=null && dev.is_online && subInfo!=null)
		{
			if (dev.is_online)
			{				
				desp=getCurStateDesp(subInfo);
				if(desp.equals(""))
				{
					desp = context.getString(R.string.sys_dev_state_online);	
				}
			}else {
				desp = context.getString(R.string.v3_board_power_down);
			}
		}
		else
		{
			desp= super.getDevDescText(context, dev);
		}
		return desp;
		
	}

	/**
	 * Builds text like "<settings> 26℃  <indoor> 23.5℃  <auto or manual>  <mode>". temp is shown
	 * as it is, while room_temp is in tenths, so 235 shows as 23.5. auto_mode 1 picks the auto
	 * label and any other value picks the manual one. A mode of 0 to 3 indexes sport_modes, so
	 * that array needs at least four entries; any other mode leaves the mode part empty.
	 */
	private String getCurStateDesp(SbtThermostat t){
		Context c = CLibApplication.getAppContext();
		Resources r = c.getResources();
		String dsps [] =r.getStringArray(R.array.sport_modes);
		String autoDsps = c.getString(R.string.tmc_yl_scene_hand);
		if(t.auto_mode==1){
			autoDsps = c.getString(R.string.tmc_jnb_mode_auto);
		}
		String stateDsps = "";
		if(t.mode >= 0 && t.mode <= 3){
			stateDsps = dsps[t.mode];
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(c.getString(R.string.settings)).append(" ")
		.append(t.temp).append("\u2103")
		.append("  ").append(c.getString(R.string.v3_list_indoor_temp_no_int)).append(" ")
		.append(t.room_temp/10.0f).append("\u2103")
		.append("  ").append(autoDsps).append("  ")
		.append(stateDsps);
		return sb.toString();
	}
	
	
	@Override
	public int getDevListTabColorRid()
	{
		return R.color.main_color;
	}
	
	
	@Override
	public boolean setPower(DevInfo dev, boolean on)
	 {
		 // Power control is not offered on this path, so it always returns false.
		 return false ;
	 }
	
	@Override
	 public int getPowerStat(DevInfo dev)
	 {
		// Always 2, the value the other types return when no state is available.
		return 2;
	 }
	


	/**
	 * Static lookup by the adrr flag and index; returns null when the device, its com_udp_info or
	 * its device_info is missing.
	 */
	public static SbtThermostat getSoprtInfo(boolean adrr,int index){
		 DevInfo dev = getDevInfo(adrr, index);
		if(dev!=null && dev.com_udp_info !=null && dev.com_udp_info.device_info!= null){
			return (SbtThermostat)dev.com_udp_info.device_info;
		}
		return null;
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
		// Reports closed unless the device is online with an SbtThermostat status; in that case
		// its onoff flag is returned.
		boolean open = false;
		if (dev != null && dev.isDevOnline()) {
			Object tmpObj = getSubDevInfo(dev);
			if (tmpObj != null && tmpObj instanceof SbtThermostat) {
				open = ((SbtThermostat) tmpObj).onoff;
			}
		}
		return open;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean onoff) {
		if (dev != null && dev.isDevOnline()) {
			Object tmpObj = getSubDevInfo(dev);
			if(tmpObj == null || !(tmpObj instanceof SbtThermostat)){
				return false;
			}
			SbtThermostat thermostat = (SbtThermostat) tmpObj;
			// A command is sent only on a change. It copies the current temp, mode and fan_speed
			// so only onoff differs. When the state already matches, nothing is sent and the
			// current onoff value is returned.
			if (thermostat.onoff != onoff) {
				SbtCtrlWork ctrlWork = new SbtCtrlWork();
				ctrlWork.onoff = onoff;
				ctrlWork.temp = thermostat.temp;
				ctrlWork.mode = thermostat.mode;
				ctrlWork.fan_speed = thermostat.fan_speed;
				int rst = CLib.ClSbtCtrlStat(dev.handle, ctrlWork);
				return rst == 0;
			} else {
				return thermostat.onoff;
			}
		} else {
			return false;
		}
	}
	
	@Override 
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
			Bundle data) {
		// Opens the control page and returns true.
		gotoSpecificPage(act, data, ControlActivity.class);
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
