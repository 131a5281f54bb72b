/*
 * Presents an RF door lock. It reads the lock state object from the slave that a device handle
 * resolves to and derives list text, lock, guard and battery flags, an alarm flag and a JSON
 * snapshot from it. Two getDoorLockState overloads share the lookup: the DevInfo form resolves the
 * slave through UserManager and then uses the Slave form, which returns null unless the RF device
 * type and lock state are present. Opening the lock and setting guard both go through one native
 * door lock call, which differs only in its second byte, and succeed only when that call returns
 * 0.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorLockControlActivity;
import com.galmevo.rf.lock.DoorLockTabActivity;

import java.util.ArrayList;

public class RFDoorLockDev extends RFSlaveDev {

	public RFDoorLockDev(int[] categorys, ArrayList<String> desps) {
		super(categorys, desps);
	}
	public RFDoorLockDev(int[] _dev_type, int[][] _category_capab_map, ArrayList<String> desps) {
		super(_dev_type, _category_capab_map, desps);
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_bolt;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.img_gate_lock;
	}

	@Override
	public void gotoControlPage(BaseActivity context, Bundle bl) {
		UIHelper.showGatelockControlPage(context, bl);
	}
	
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}
 
	@Override
	public String getDevDescText(Context context, DevInfo dev){
		// Builds the lock's own text only when the superclass returns null; a non-null superclass
		// description is returned unchanged.
		String desc = super.getDevDescText(context, dev);
		if(desc == null){
			RFDoorLockState stat = getDoorLockState(dev);
			if(stat != null){
				// The text has three parts in a fixed order, guard, door and lock, separated by
				// four spaces.
				StringBuffer buffer = new StringBuffer();
				if(stat.is_guard){
					buffer.append(context.getString(R.string.guard_open));
				}else{
					buffer.append(context.getString(R.string.guard_close));
				}
				if(stat.is_door_open){
					buffer.append("    ").append(context.getString(R.string.gatelock_door_open));
				}else{
					buffer.append("    ").append(context.getString(R.string.gatelock_door_close));
				}
				if(stat.is_look_open){
					buffer.append("    ").append(context.getString(R.string.lock_open));
				}else{
					buffer.append("    ").append(context.getString(R.string.lock_close));
				}
				return buffer.toString();
			}else{
				// Missing lock state is shown as offline.
				return context.getString(R.string.sys_dev_state_offline);
			}
		}
		return desc;
	}
	
	@Override
	public boolean setPower(DevInfo devInfo, boolean power) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo devInfo) {
		return 0;
	}
	
	private RFDoorLockState getDoorLockState(DevInfo dev){
		// The slave is looked up through the application context rather than a caller context, so
		// this works from any caller holding only a DevInfo.
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle,
				Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		return getDoorLockState(slave); 
	}
	
	@Override
    public int hasAlarm(DevInfo dev) {
        RFDoorLockState stat = getDoorLockState(dev);
        // Raises an alarm (1) only for an online lock (obj_status 2) whose battery value is 103 or
        // from 1 to 14; for example, 10 gives 1, while 0 and 50 give 0.
        return (stat != null && dev.obj_status == 2 && (stat.battary == 103 || (stat.battary > 0 && stat.battary < 15))) ? 1 : 0;
	}

	private RFDoorLockState getDoorLockState(Slave slave){
		
		RFDoorLockState stat  = null;
		// dev_type 2 marks a door lock
		if(slave!=null && slave.rfdev!=null &&  slave.rfdev.dev_priv_data!=null  && slave.rfdev.dev_type == 2){
			RFDoorLockInfo info = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
			// A lock info without a stat object yields null, exactly as a missing slave does.
			if(info.stat !=null ){
				stat  = info.stat ;
			}
		}
		return stat;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_door;
	}
	
	@Override
	public Class<?> getHistoryActivity() {
		return DoorLockTabActivity.class;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
        RFDoorLockState stat = getDoorLockState(slave);
        if (stat == null || slave.dev_info == null) {
            return super.toJsonObject(slave);
        }
        JSONObject json = new JSONObject();
        json.put("snapshot", Integer.valueOf(1));
        json.put("device", "bolt");
        // Both flags are written as 1 or 0: "onoff" from the lock-open state and "garrison" from
        // the guard state.
        json.put(
                "then_result",
                buildJsonArray(buildConfig("onoff", mapLockOpenStateToJson(stat.is_look_open)),
                        buildConfig("garrison", mapGuardStateToJson(stat.is_guard))));
        json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        return json;
	}

	private int mapGuardStateToJson(boolean is_guard) {
	    return is_guard ? 1: 0;
    }
	
	private int mapLockOpenStateToJson(boolean is_open) {
	    return is_open ? 1 : 0;
	}
	
	@Override
	public boolean isPowerFull(DevInfo dev) {
		boolean is_powerfull = true;
		RFDoorLockState stat = getDoorLockState(dev);
		// Any battery value below 15, including 0, counts as not full; 103 counts as full,
		// although hasAlarm raises an alarm for it.
		if(stat !=null && stat.battary<15){
			is_powerfull = false;
		}
		return is_powerfull;
	}
	
	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_DOORLOCK;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_doorlock;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_bolt;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_doorlock;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_doorlock1;
	}
	
	@Override
	public boolean isDevOpen(DevInfo device) {
		boolean bstatus=false;
		if (device != null && device.isDevOnline()) {
			RFDoorLockState stat = getDoorLockState(device);
			if(stat!=null ){
				// Open means the lock itself is open, not the door; an offline device or missing
				// state reads as closed.
				bstatus = stat.is_look_open;
			}
		}
		return bstatus;
	}
	@Override
	public boolean isDevDefence(DevInfo device) {
		boolean bstatus=false;
		if (device != null && device.isDevOnline()) {
			RFDoorLockState stat = getDoorLockState(device);
			if(stat!=null ){
				bstatus = stat.is_guard;
			}
		}
		return bstatus;
	}
	

	@Override
	public boolean setDevOpen(DevInfo device, boolean open) {
		// Starts as true but is cleared both for a non-zero return code and for an offline or null
		// device.
		boolean bstatus=true;
		if (device != null && device.isDevOnline()) {
			// This call passes 1 as the second byte, while setDevDefence passes 2; the boolean
			// carries the requested state.
			int ret = CLib.ClRFDoorLockCtrl(device.handle,(byte)0, (byte)1, open);
			if(ret!=0){
				bstatus = false;
			}
		}else{
			bstatus = false;
		}
		return bstatus;
	}
	
	@Override
	public boolean setDevDefence(DevInfo device, boolean open) {
		boolean bstatus=false;
		if (device != null && device.isDevOnline()) {
			int ret = CLib.ClRFDoorLockCtrl(device.handle,(byte)0, (byte)2, open);
			if(ret ==0){
				bstatus=true;
			}
		}
		return bstatus;
	}
	
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH_DEFENCE;
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo groupDevInfo, Bundle bl) {
		gotoSpecificPage(context, bl, DoorLockControlActivity.class);
		return true;
	}
	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
	}
	@Override
	public int getGroupType() {
		return 2;
	}
	
	@Override
	public boolean compareTo(Object o1, Object o2) {
		// Reports equal only when the first slave has lock state and RFDoorLockState.equals
		// accepts the second's; two slaves that both lack state compare as unequal.
		boolean result=false;
		if(o1!=null && o2!=null){
			RFDoorLockState oldstat =getDoorLockState((Slave)o1);
			RFDoorLockState newStat =getDoorLockState((Slave)o2);
			if( oldstat!=null ){
				result = oldstat.equals(newStat);
			}
		}
		return result;
	}
}
