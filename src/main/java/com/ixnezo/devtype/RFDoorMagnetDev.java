/*
 * Describes a door-magnet slave device to the device-list framework. Most getters return fixed
 * resources or flags, while answers that depend on state come from the RFDoorMagnetState held in
 * the slave's rfdev private data. A DevInfo is resolved to its Slave through UserManager by
 * handle, and the Slave overload then checks the rf dev_type and casts the private data, returning
 * null if any step is missing. Callers treat that null as "no data": no alarm, full battery, not
 * guarded, logging-in text, or the superclass JSON. The guard on/off state is written back through
 * CLib.ClRFDevComCtrl.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.DoorsensorActivity;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class RFDoorMagnetDev extends RFSlaveDev {

	public RFDoorMagnetDev(int[] dev_types, ArrayList<String> sys_ver_keys) {
		super(dev_types, sys_ver_keys);
	}

	public RFDoorMagnetDev(int[] dev_types, int[][] dev_type_ranges,
                           ArrayList<String> sys_ver_keys) {
		super(dev_types, dev_type_ranges, sys_ver_keys);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_magnet;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_door_magnet;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		UIHelper.showMagneticControlPage(activity, bundle);
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	@Override
	public int hasAlarm(DevInfo dev) {
		RFDoorMagnetState stat = getDoorMagnetState(dev);
		// An alarm needs obj_status 2 plus a battery reading of 1 to 14 or exactly 103. For
		// example, battary 10 gives 1, while 0 or 15 gives 0, so a zero reading never raises this
		// alarm.
		if(stat != null && dev.obj_status==2 && ( (stat.battary>0&&stat.battary<15) ||stat.battary==103) ){
			return 1;
		}
		return 0;	
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		// The superclass text wins whenever it is non-null. Only a null result falls through to
		// the guard-state text, and missing state yields the logging-in string instead.
		String text = super.getDevDescText(context, dev);
		if (text == null) {
			StringBuffer desc_text = new StringBuffer();
			RFDoorMagnetState stat = getDoorMagnetState(dev);
			if (stat != null) {
				if(stat.is_guard){
					desc_text.append(context.getString(R.string.guard_open));
				}else{
					desc_text.append(context.getString(R.string.guard_close));
				}
				text = desc_text.toString();
			} else {
				text = context.getString(R.string.sys_dev_state_logining);
			}
		}
		return text;
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean power) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return 0;
	}
	
	private RFDoorMagnetState getDoorMagnetState(DevInfo dev){
		// The handle lookup depends on whether the current login is a phone user, read from
		// Config. The result is cast to Slave, so the handle must resolve to a Slave or to null.
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		return getDoorMagnetState((Slave) UserManager.getObjByHandle(
				dev.handle, cfg.getAirPlugIsPhoneUser()));
	}

	private RFDoorMagnetState getDoorMagnetState(Slave slave) {
		RFDoorMagnetState stat = null;
		if (slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
			return stat;
		}
		// Only these four rf dev_type values are read as RFDoorMagnetInfo. Any other type returns
		// null even when private data is present.
		if (slave.rfdev.dev_type == 3 || 
				slave.rfdev.dev_type == 6 ||
				slave.rfdev.dev_type == 18 ||
				slave.rfdev.dev_type == 27) {
			RFDoorMagnetInfo info = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
			if (info != null && info.stat != null) {
				stat = info.stat;
			}
		}
		return stat;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_magnet;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return MagneticTabActivity.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
	    return true;
	}
	
	@Override
	public JSONObject toJsonObject(Slave slave) {
		JSONObject jObj = null;
		final RFDoorMagnetState stRFDoorMagnetState = getDoorMagnetState(slave);
		// Both state and dev_info are required. then_result carries a single "garrison" config
		// holding the guard flag as 1 or 0, and then_sn pairs the serial from dev_info with the
		// slave's own serial. Otherwise the superclass encoding is returned.
		if (stRFDoorMagnetState != null && slave.dev_info != null) {
			jObj = new JSONObject();
			jObj.put("snapshot", 1);
			jObj.put("device", "magnetometer");
			JSONObject[] thenLinkages = new JSONObject[]{
					buildConfig("garrison", mapGuardStateToJson(stRFDoorMagnetState.is_guard))};
			jObj.put("then_result", buildJsonArray(thenLinkages));
			jObj.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		} else {
			jObj = super.toJsonObject(slave);
		}
		return jObj;
	}
	
	
	/**
	 * 布防对象从CLIB 到 json编码
	 */
	private int mapGuardStateToJson(boolean is_guard) {
		return is_guard ? 1 : 0;
	}
	
	@Override
	public boolean isPowerFull(DevInfo dev){
		RFDoorMagnetState stat = getDoorMagnetState(dev);
		// Unknown state counts as full. Any reading below 15, including 0, counts as not full, so
		// the 0 that hasAlarm ignores still shows low power here, while 103 counts as full.
		boolean isFull = true;
		if(stat==null){
			isFull = true;
		}else if(stat.battary<15){
			isFull = false;
		}
		return isFull;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_MEGNETIC;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_magnetic;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_magnet;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_magnetic;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_magnetic1;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null) {
			RFDoorMagnetState stat  = getDoorMagnetState(dev);
			return stat != null ? stat.is_guard : false;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		// An offline or null device returns false without sending anything.
		if (dev != null && dev.isDevOnline()) {
			byte on = (byte) (open ? 1 : 0);
			// The on/off byte goes as the last argument with 2 in the fourth position. Only a 0
			// return from CLib counts as success.
			if (0 == CLib.ClRFDevComCtrl(dev.handle, (byte) 0, (byte) 0,
					(byte) (2 & 0xff), on)) {
				return true;
			}
		}
		return false;
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_DEFENCE;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle) {
		gotoSpecificPage(activity, bundle, DoorsensorActivity.class);
		return true;
	}
	
	@Override
	public  int getAppliType(){
		return APPLI_TYPE_SECURITY;
	}
	
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
	}
	@Override
	public int getGroupType() {
		return 3;
	}
	
	@Override
	public boolean compareTo(Object ob1, Object ob2) {
		boolean b = false;
		// This is true only when the first slave has state and that state equals the second's
		// under RFDoorMagnetState.equals. A null argument or missing first state gives false.
		if ((ob1 != null) && ob2 != null) {
			RFDoorMagnetState st1 = getDoorMagnetState((Slave) ob1);
			RFDoorMagnetState st2 = getDoorMagnetState((Slave) ob2);
			if (st1 != null) {
				b = st1.equals(st2);
			}
		}
		return b;
	}
	@Override
	public int dttype2Exttype(int dt_type){
		int ext_type = 0;
		// dt_type 27 maps to ext_type 67, and exttype2DtType below reverses it. Other values defer
		// to the superclass, so both overrides must change together to stay inverse.
		switch(dt_type){
		case 27:
			ext_type = 67;
			break;
		default:
			ext_type = super.dttype2Exttype(dt_type);
			break;
		}
		return ext_type;
	}
	
	@Override
	public int exttype2DtType(int ext_type){
		int dt_type = 0;
		switch(ext_type){
		case 67:
			dt_type = 27;
			break;
		default:
			dt_type = super.exttype2DtType(ext_type);
			break;
		}
		return dt_type;
	}
	
}
