/*
 * Describes a device whose state is a CarInfo held in com_udp_info.device_info, and supplies its
 * icons, strings, pages and power handling to the WuDev base. Power changes go through
 * CLib.ClCarCtrlOn. The list text, its color, getPowerStat and isDevOpen all read CarInfo.on, and
 * the text also shows the temperature. getDevDescTextAndColor joins getDevDescText and
 * getDevDescColor into one colored span whenever the superclass gives no result. Opening a group
 * chooses between two activities by the AirPlug pan type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugPanelActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class WuKongForCar extends WuDev {

	public static final int CAR_CTRL_EVENT_ON = 1;
	public static final int CAR_CTRL_EVENT_OFF = 2;
	
	public static final int CAR_ELE_EVENT_FULL = 3;
	public static final int CAR_ELE_EVENT_FILLING = 4;
	public static final int CAR_ELE_EVENT_LESS = 5;
	
	public static final int CAR_CTRL_ALARM_ON_FAILED = 100;
	public static final int CAR_CTRL_ALARM_AC_ON_FAILED = 101;
	public static final int CAR_CTRL_ALARM_VALTAGE = 102;
	
	public WuKongForCar(int[] pids, ArrayList<String> sub_ids) {
		super(pids, sub_ids);
	}
	
	public WuKongForCar(int[] pids, int[][] sub_types, ArrayList<String> sub_fps) {
		super(pids, sub_types, sub_fps);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_czwk;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.czwk_icon;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
		
	@Override
	public void gotoControlPage(BaseActivity act, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(act, AirPlugForCarActivity.class);
		act.startActivity(intent);
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity act, Bundle bundle) {
		bundle.putString("class_name", AirPlugForCarActivity.class.getName());
		bundle.putString("slave_dev_name", act.getString(R.string.czwk));
		Intent intent = new Intent(act, EplugModInfoActivity.class);
		intent.putExtras(bundle);
		act.startActivity(intent);	
	}

	@Override
	public int getDevListTabColorRid() {
		return 0;
	}

	@Override
	public boolean setPower(DevInfo di, boolean isOn) {
		if(CLib.ClCarCtrlOn(di.handle, isOn) == 0)
			return true;
		else 
			return false;
	}

	@Override
	public int getPowerStat(DevInfo di) {
		if(di != null && di.com_udp_info != null && di.com_udp_info.device_info != null){
			return ((CarInfo)di.com_udp_info.device_info).on == true ? 0 : 1;
		}else 
			return 2;
	}

	@Override
	public void setPowerEffect(SoundUtls sound_util, boolean isOn) {
		if(isOn)
			sound_util.playSound(3);
		else
			sound_util.playSound(2);			
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo di) {
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(cxt, di);
		
		if(ssb == null){
			StringBuffer sb = new StringBuffer();
			
			sb.append(getDevDescText(cxt, di));
			int s_len = sb.length();
			ssb = new SpannableStringBuilder(sb);
			int color = getDevDescColor(cxt, di);
			
	        ForegroundColorSpan span = new ForegroundColorSpan(color); 
	        ssb.setSpan(span, 0, s_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
	        
		}
		
		return ssb;
	}

	@Override
	public String getDevDescText(Context cxt, DevInfo di) {
		String status_desc = null;
		
        // The online flag and the presence of device info are checked before the cast.
        if(di != null && di.is_online && di.com_udp_info != null && di.com_udp_info.device_info != null){
        	CarInfo car = (CarInfo) di.com_udp_info.device_info;
            StringBuilder  sb = new StringBuilder();
            
            // Both branches show the temperature label, value and unit. The off state only
            // prefixes the standby string and a space: standby, space, label, space, value, unit.
            if(car.on){
            	sb.append(cxt.getString(R.string.czwk_car_temp));
    			sb.append(" ");
    			sb.append(MyUtils.getDisplayTemp(cxt, car.temp));
    			sb.append(MyUtils.getTempUintString(cxt));
            }else{
            	sb.append(cxt.getString(R.string.czwk_standby));
            	sb.append(" ");
            	sb.append(cxt.getString(R.string.czwk_car_temp));
            	sb.append(" ");
    			sb.append(MyUtils.getDisplayTemp(cxt, car.temp));
    			sb.append(MyUtils.getTempUintString(cxt));
            }
            status_desc = sb.toString();
        }else{
        	// When the device is offline or lacks device info, the generic text from the
        	// superclass is used.
        	status_desc = super.getDevDescText(cxt, di);
        }		
		return status_desc;
	}
	
	@Override
	public int getDevDescColor(Context cxt, DevInfo _dev) {
		int status_color = 0;
		int color_id = cxt.getResources().getColor(R.color.read_gray);
		int color_id_err = cxt.getResources().getColor(R.color.air_plug_list_statu_warn);
		int color_id_run = cxt.getResources().getColor(R.color.green);
		
        // A network state of -1, or any nonzero last_err up to 14 (negative values included),
        // gives the warning color before login or online state is checked. For example, last_err 3
        // gives a warning, while 20 falls through to the checks below.
        if(SystemInfo.getInstance().netState == -1 || (_dev.last_err != 0 && _dev.last_err <= 14)){
        	status_color = color_id_err;
        }else{
           // Green is used only when the device is logged in, online and CarInfo.on is true. Every
           // other case gets read_gray.
           if(!_dev.is_login || !_dev.is_online || _dev.com_udp_info == null || _dev.com_udp_info.device_info == null)
               status_color = color_id;
           else{
        	   if(((CarInfo) _dev.com_udp_info.device_info).on)
        		   status_color = color_id_run;
        	   else
        		   status_color = color_id;
           } 
        }		
		return status_color;
	}

	@Override
	public boolean checkData(DevInfo di) {
		// Data counts as valid when getSubDevInfo from the superclass returns a non-null object
		// for this device.
		if(getSubDevInfo(di) == null)
			return false;
		return true;
	}

	/**
	 * Looks the device up by handle for the given user kind and returns its CarInfo. It returns
	 * null when the device or its UDP info is absent, and device_info itself may also be null.
	 */
	public static CarInfo getCarInfo(boolean isPhoneUser, int handle){
		DevInfo dev = WuDev.getDevInfo(isPhoneUser, handle);
		CarInfo car_info = null;
		if(dev != null && dev.com_udp_info != null)
			car_info = (CarInfo)dev.com_udp_info.device_info;
		return car_info;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_AIRPLUG;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wukong;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_808;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wukong;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wukong1;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null && dev.isDevOnline()) {
			Object subObj = getSubDevInfo(dev);
			// The instanceof test makes any other sub-info type return false instead of being
			// cast.
			if (subObj != null && subObj instanceof CarInfo) {
				CarInfo carInfo = (CarInfo) subObj;
				return carInfo.on;
			}
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isPower) {
		boolean success = false;
		if (dev != null && dev.isDevOnline()) {
			int rc = CLib.ClCarCtrlOn(dev.handle, isPower);
			if (rc == 0) {
				success = true;
			}
		}
		return success;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	//点击组详情
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo groupDev, Bundle bundle) {
		if (isWindowAirplug(groupDev)) {
			//窗机
			gotoSpecificPage(act, bundle, AirPlugPanelActivity.class);
		} else {
			// Any pan type other than 1, or a group without airPlug, opens WuKongActivity.
			gotoSpecificPage(act, bundle, WuKongActivity.class);
		}
		// The page is always reported as handled.
		return true;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_TEMP_CONTROL;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	private boolean isWindowAirplug(DevInfo dev) {
		AirPlug plug = null;
		if (dev != null && dev.airPlug != null) {
			plug = dev.airPlug;
		}
		// A missing airPlug makes this false, so only pan type 1 selects the panel page.
		return (plug != null) && (plug.current_pan_type == 1);
	}
}
