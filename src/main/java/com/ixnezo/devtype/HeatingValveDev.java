/*
 * Describes a heating valve attached as an RF slave, and reads its live state from the
 * HeatingValveStat held in the Slave's private RF data. Description text, the extra
 * room-temperature line, the battery flag and the open state are all derived from that one stat
 * lookup. A null stat counts as offline, full battery or closed, depending on the method. Opening
 * and closing never switch power. They rewrite the manual set temperature and send it with the
 * heat and economy temperatures through CLib. Group control opens the valve control page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingTimerEditActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;

import java.util.ArrayList;

public class HeatingValveDev extends RFSlaveDev {

	protected HeatingValveDev(int[] data, ArrayList<String> config_list) {
		super(data,config_list);
		
	}
	
	public HeatingValveDev(int[] data,int[][] dps,ArrayList<String> config_list) {
		super(data, dps, config_list);
		
	}
	
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_heating;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_heating;
	}
	
	@Override
	public void gotoControlPage(BaseActivity context,Bundle data) {
		UIHelper.showHeatingControlPage(context, data);
	}
	
	@Override
	public int getCategoryColor(Context context){
		return context.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public String getDevDescText(Context context,DevInfo devInfo)
	{		
		// The parent's text, such as an offline or upgrade message, takes precedence; only a null
		// result falls through to the valve state.
		String str = super.getDevDescText(context,devInfo);
		if(str!=null){
			return str;
		}
		HeatingValveStat state = getHeatingValveStat(devInfo);
		if(state!=null){
			StringBuffer sb = new StringBuffer();
			// Temperatures are stored in tenths of a degree, so the limits are scaled by 10; a
			// value at or below the minimum shows the minimum label, and one at or above the
			// maximum shows the maximum label.
			if(state.manual_temp <= (HeatingValveStat.HEATING_TEMP_MIN*10)){
				sb.append(context.getString(R.string.heating_temp_min));
			}else if(state.manual_temp >= (HeatingValveStat.HEATING_TEMP_MAX*10)){
				sb.append(context.getString(R.string.heating_temp_max));
			}else{
				// For example, a manual_temp of 215 becomes 21.5, is converted by getDisplayTemp,
				// goes through getFormat with 1, and gets the unit string appended.
				sb.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context,state.manual_temp/10f),1).floatValue() + MyUtils.getTempUintString(context));
			}
			return sb.toString();
		}else{
			return context.getString(R.string.sys_dev_state_offline);
		}
	}
	
	@Override
	public TimerApi getTimerApi(DevInfo devInfo) {
		return super.getTimerApi(devInfo);
	}
	
	@Override
	public boolean setPower(DevInfo devInfo,boolean on){
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo devInfo){
		return 0;
	}
	
	/**
	 * Looks up the Slave by handle, using the phone-user flag from Config, and returns its
	 * HeatingValveStat, or null when any link in the chain is missing.
	 */
	private HeatingValveStat getHeatingValveStat(DevInfo devInfo){
		Slave slave = (Slave) UserManager.getObjByHandle(
				devInfo.handle,
				Config.getInstance(CLibApplication.getAppContext())
						.getAirPlugIsPhoneUser());
		HeatingValveStat stat = null;
		// The private data is cast to HeatingValue only when the RF device type code is 10, so
		// other RF slaves never reach that cast.
		if(slave != null&& slave.rfdev!=null&&slave.rfdev.dev_priv_data!=null&&slave.rfdev.dev_type == 10){
			HeatingValue heating_value = (HeatingValue)(slave.rfdev.dev_priv_data);
			if(heating_value!=null && heating_value.stat!=null){
				stat = heating_value.stat;
			}
		}
		return stat;
	}
	
	@Override
	public SpannableString getDevMoreDesc(DevInfo devInfo) {
		Context context= CLibApplication.getAppContext();
		SpannableString ss;
		HeatingValveStat heatsate=getHeatingValveStat(devInfo);
		// The room line appears only for an online device with a stat and obj_status 2; in every
		// other case an empty string is returned instead of null.
		if (devInfo != null && devInfo.is_online && heatsate != null&& devInfo.obj_status==2){
			
			int color2=context.getResources().getColor(R.color.black_20);
			String temp;
			// With current_temp 235 this yields "room23.5" plus the unit, where 23.5 passes
			// through getDisplayTemp; the four characters of "room" are then covered by a 14dp
			// icon.
			temp="room"+ MyUtils.getDisplayTemp(context, heatsate.current_temp/10f)+MyUtils.getTempUintString(context);
			ss = new SpannableString(temp);
			Drawable d1 = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
			d1.setBounds(0,0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
			ss.setSpan(new ImageSpan(d1), 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}else{
			ss = new SpannableString ("");
		}
		return ss;

	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_heating;
	}
	
	@Override
	public Class<?> getTimerEditPageClass() {
		return HeatingTimerEditActivity.class;
	}
	
	@Override
	public boolean isPowerFull(DevInfo devInfo) {
		// A missing stat counts as full power; only a stat whose battery equals HEATING_POWER_LOW
		// reports low.
		HeatingValveStat hs = getHeatingValveStat(devInfo);
		if (hs == null || hs.battery != HeatingValveStat.HEATING_POWER_LOW) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HEATING;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_heating;
	}
	
	@Override
	public int getGroupNameRid() {
		return R.string.slave_heating;
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_heating;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_heating1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo devInfo) {
		if (devInfo != null && devInfo.isDevOnline()) {
			HeatingValveStat hs = getHeatingValveStat(devInfo);
			// The valve counts as open when its manual set temperature is above the minimum, which
			// is the same threshold setDevOpen uses to close it.
			if (hs != null && hs.manual_temp > (HeatingValveStat.HEATING_TEMP_MIN * 10)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean open) {
		if (devInfo != null && devInfo.isDevOnline()) {
			HeatingValveStat hs = getHeatingValveStat(devInfo);
			if (hs != null) {
				// an open request raises the manual temperature to the heat temperature; otherwise it is lowered to the minimum
				if (open) {
					// An open request changes only a valve sitting at or below the minimum, for
					// example from min*10 up to heat_temp; a close request drops any higher value
					// to exactly min*10.
					if (hs.manual_temp <= (HeatingValveStat.HEATING_TEMP_MIN * 10)) {
						hs.manual_temp = hs.heat_temp;
					}
				} else if (hs.manual_temp > (HeatingValveStat.HEATING_TEMP_MIN * 10)) {
					hs.manual_temp = (short)(HeatingValveStat.HEATING_TEMP_MIN * 10);
				}
				// The control call takes all three temperatures, so heat and economy are sent
				// again with their cached values next to the new manual value.
				HeatingValveTemp temp = new HeatingValveTemp();
				temp.manual_temp = hs.manual_temp;
				temp.heat_temp = hs.heat_temp;
				temp.economy_temp = hs.economy_temp;
				// The cached stat was already changed above, so it keeps the new manual_temp even
				// when the call returns non-zero and this method returns false.
				if (CLib.ClHeatingValveTempCtrl(devInfo.handle, temp) == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo devInfo, Bundle data) {
		// Opens the valve control page with the given bundle and always reports that it was
		// handled.
		gotoSpecificPage(ctx, data, HeatingValveControlActivity.class);
		return true;
	}
	
	@Override
	public int getAppliType() {
		return APPLI_TYPE_TEMP_CONTROL;
	}
	
	@Override
	public int getLnkgType(){ return LNKG_TYPE_NOT_SUPPORT;}
}
