/*
 * Describes an RF water sensor slave for the app's lists, groups and pages, mostly through fixed
 * resource ids and constants. getState resolves the Slave by handle and returns its CommDetector
 * only for RF device type 12; hasAlarm, getDevDescText, isPowerFull and getDevDescColor read it
 * and fall back when it is null. hasAlarm also needs obj_status 2, while the description text does
 * not. Power control sends nothing, opening only reports online state, and tapping opens the
 * sensor page through UIHelper.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.util.ArrayList;

public class RFWaterSensorDev extends RFSlaveDev {

	public RFWaterSensorDev(int[] dev_type, ArrayList<String> conf_url) {
		super(dev_type, conf_url);	
	}	
	
	public RFWaterSensorDev(int[] dev_type, int[][] ext_type, ArrayList<String> conf_url) {
		super(dev_type, ext_type, conf_url);
	}	
	
	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_new_rfgwd_watersensor;
	}
	
	@Override
	public int getCategoryColor(Context mContext) {
		Resources res = mContext.getResources();
		int cl = res.getColor(R.color.main_color);
		return cl;
	}
	
	@Override 
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}
	
	@Override
	public int getGroupTitleRid(){
		return R.string.rf_smart_water_sensor;
	}
	
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}
	
	@Override	
	public boolean setPower(DevInfo dev, boolean is_power_on){
		return false;
	}
	
	@Override
	public int getPowerStat(DevInfo dev){
		return 0;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}

	
	@Override
	public int getDevIconRid(){
		return R.drawable.img_rf_water_sensor;
	}
	
	@Override
	public int hasAlarm(DevInfo dev) {
		CommDetector detector = getState(dev);
		// Warnings are raised only while obj_status is 2; an unpaused alarm wins over a low
		// battery, and a paused one falls through to the battery test.
		if (null != detector && null != detector.stat && dev.obj_status == 2){
			if(detector.stat.is_alarm){
				if(!detector.stat.is_pause_alarm){
					// alarm is active
					return 3;
				}
			}
			// 103 counts as low like any reading from 1 to 14, while 0 raises no warning.
			if(detector.stat.abc_battery == 103 || (detector.stat.abc_battery > 0 && detector.stat.abc_battery < 15)){
				// low battery warning
				return 1;
			}
		}
		
		return 0;
	}
	
	@Override
	public String	getDevDescText(Context mContext, DevInfo dev){
		// A non-null text from the base class takes priority over the detector state.
		String ext = super.getDevDescText(mContext, dev);
		if(null != ext){
			return ext;
		}
	
		CommDetector detector = getState(dev);
		// No obj_status check here: any present detector state reads as online or paused, and only
		// missing state reads as offline.
		if (null != detector && null != detector.stat){
			StringBuffer sf = new StringBuffer();
			if(detector.stat.is_pause_alarm){
				sf.append(mContext.getString(R.string.guard_desp_pause));
			} else {
				sf.append(mContext.getString(R.string.sys_dev_state_online));
			}
			return sf.toString();
		}
		
		return mContext.getString(R.string.sys_dev_state_offline);
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public boolean isPowerFull(DevInfo dev) {
		CommDetector detector = getState(dev);
		// Readings above 100 are judged on their own: 103 is not full, any other such value is, so
		// 120 gives true and 103 false.
		if (null != detector && null != detector.stat)
			if (detector.stat.abc_battery > 100) {
				return (detector.stat.abc_battery != 103);
			}
		// For 100 or less the limit is 15, so 15 gives true and 14 false; missing state counts as
		// full.
		return (detector == null || detector.stat == null || detector.stat.abc_battery >= 15);
	}
		
	@Override
	public int getDevDescColor(Context mContext, DevInfo dev) {
		// Missing detector state is drawn in the warning colour; otherwise the base class picks
		// it.
		CommDetector detector = getState(dev);
		if (detector == null)
			return mContext.getResources().getColor(R.color.air_plug_list_statu_warn);
		return super.getDevDescColor(mContext, dev);
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return WaterSensorTab.class;
	}
	

	private CommDetector getState(DevInfo dev) {
		Config config = Config.getInstance(CLibApplication.getAppContext());
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, config.getAirPlugIsPhoneUser());
		// The type check guards the cast, so private data of any other RF type yields null.
		if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data && slave.rfdev.dev_type == 12) {
			return (CommDetector) slave.rfdev.dev_priv_data;
		}
		return null;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_WATER;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_water;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_water_sensor; 
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_water;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_water1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev) {
		// Open state mirrors online state, and a null device reads as closed.
		if (dev != null)
			return (dev.isDevOnline());
		return false;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) 
	{
		if (dev != null)
			return (dev.isDevOnline());
		return false;
	}	

	@Override
	public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo dev, Bundle data) 
	{
		return false;
	}

	@Override
	public void gotoControlPage(BaseActivity mActivity,
			Bundle bundle) {
		// The page gets the handle from the bundle and false; a bundle without a handle passes 0.
		UIHelper.showRFWaterSensorPage(mActivity,
				bundle.getInt("handle"), false);
		
	}
}
