/*
 * Describes an RF SOS sensor slave for the app's device lists, groups and pages, mostly through
 * fixed resource ids and constants. Live state comes from getState, which finds the Slave by the
 * device handle and returns its CommDetector only when the RF device type is 21. hasAlarm,
 * getDevDescText, isPowerFull and getDevDescColor all read that detector and fall back to defaults
 * when it is null. setPower sends nothing, and opening the device only reports whether it is
 * online. Tapping the device starts SensorTab for the handle with history hidden.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFSosSensorDev extends RFSlaveDev {

	public RFSosSensorDev(int[] dev_type, ArrayList<String> conf_url) {
		super(dev_type, conf_url);	
	}	
	
	public RFSosSensorDev(int[] dev_type, int[][] ext_type, ArrayList<String> conf_url) {
		super(dev_type, ext_type, conf_url);
	}	
	
	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_new_rfgwd_sossensor;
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
		return R.string.rf_smart_sos_sensor;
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
		return R.drawable.img_rf_sos_sensor;
	}
	
	@Override
	public int hasAlarm(DevInfo dev) {
		CommDetector detector = getState(dev);
		// The check order lets an unpaused alarm win over a low battery; a paused alarm falls
		// through to the battery test, so a paused sensor with abc_battery 10 still returns 1.
		if (null != detector && null != detector.stat){
			if(detector.stat.is_alarm){
				if(!detector.stat.is_pause_alarm){
					// alarm is active
					return 3;
				}
			}
			// 103 counts as low just like any reading from 1 to 14, while 0 raises no warning.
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
		// The online or paused text needs both detector state and obj_status 2; every other case,
		// including missing state, reads as offline.
		if (null != detector && null != detector.stat && dev.obj_status == 2){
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
		// Readings above 100 are judged on their own: 103 is not full and any other such value is,
		// so 120 gives true and 103 gives false.
		if (null != detector && null != detector.stat)
			if (detector.stat.abc_battery > 100) {
				return (detector.stat.abc_battery != 103);
			}
		// Reached for readings of 100 or less, or when state is missing; missing state counts as
		// full, and otherwise 15 is the lowest full value, so 15 gives true and 14 gives false.
		return (detector == null || detector.stat == null || detector.stat.abc_battery >= 15);
	}
		
	@Override
	public int getDevDescColor(Context mContext, DevInfo dev) {
		CommDetector detector = getState(dev);
		// Missing detector state is drawn in the warning colour; otherwise the base class picks
		// the colour.
		if (detector == null)
			return mContext.getResources().getColor(R.color.air_plug_list_statu_warn);
		return super.getDevDescColor(mContext, dev);
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}
	

	private CommDetector getState(DevInfo dev) {
		Config config = Config.getInstance(CLibApplication.getAppContext());
		// The handle is resolved through UserManager together with the phone-user flag kept in
		// Config.
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, config.getAirPlugIsPhoneUser());
		// The type check guards the cast, so private data of any other RF device type yields null
		// rather than a ClassCastException.
		if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data && slave.rfdev.dev_type == 21) {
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
		return WuGroup.GROUP_SOS;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_sos;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_sos_sensor; 
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_sos;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_sos1;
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
		// Nothing is switched; the result is the online state, as in isDevOpen.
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
		// SensorTab gets isShowHistory false and the handle from the bundle; a bundle without a
		// handle passes 0, the default of Bundle.getInt.
		Intent it = new Intent(mActivity,
				SensorTab.class);
		it.putExtra("isShowHistory", false);
		it.putExtra("handle",
				bundle.getInt("handle"));
		mActivity.startActivity(it);	
	}
}
