/*
 * Shows automatic guard settings for a door-magnet sensor reached through a slave handle.
 * initDevInfo loads the sensor's auto_on and auto_off records into onGuardInfo and offGuardInfo.
 * onProvideItems builds a switch for each; toggling one sets its enable flag and passes a command
 * id to cmdHandler, and doSendCmd matches that id to send the record with CLib.ClRFCtrlAutoGuard.
 * A callback of type 1298 shows a failure toast and requests a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class MagneticSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity{
	private static final int CMD_TYPE_WIFI_ON = 1;
	private static final int CMD_TYPE_WIFI_OFF = 2;
	
	/**
	 * Read from the "devType" extra in obtainExtrasData, 0 when absent; values 6 and 27 hide the
	 * guard switches.
	 */
	private int devType = 0;
	
	/**
	 * Shared by the switch callbacks and doSendCmd: the callbacks edit enable on these objects and
	 * doSendCmd sends the same objects.
	 */
	RFAutoGuardInfo onGuardInfo = null;
	RFAutoGuardInfo offGuardInfo = null;
	
    @Override
    protected void onResume() {
        super.onResume();
        // The shared helper is static and may be unset, so it is checked before marking that the
        // history page was left.
        if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
            MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
    }
    
	@Override
	protected void initUIParams() {
		super.initUIParams();
		
		// 隐藏默认标题栏
		setTitleVisibility(false);
	}
	
	/**
	 * Returns true only when both guard records are set; devInfo is refreshed whenever the slave
	 * has private data, even if it is not a door magnet.
	 */
	private boolean initDevInfo() {
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			devInfo = slaveInfo.dev_info;			
	    	if (slaveInfo.rfdev.dev_priv_data instanceof RFDoorMagnetInfo) {
	    		RFDoorMagnetInfo info = (RFDoorMagnetInfo) slaveInfo.rfdev.dev_priv_data;
		    	// Both records must be present; otherwise neither field is updated.
		    	if(info.auto_off != null && info.auto_on != null) {
		    		onGuardInfo = info.auto_on;
		    		offGuardInfo = info.auto_off;
		    	}
	    	}
		}
		
		return onGuardInfo != null && offGuardInfo != null;
	}

	@Override
	protected void doSendCmd(int CmdID, Object data, boolean waitRsp) {
		super.doSendCmd(CmdID, data, waitRsp);
		
		switch(CmdID){
		case CMD_TYPE_WIFI_ON:
			// CMD_TYPE_WIFI_ON sends the auto-off record and CMD_TYPE_WIFI_OFF the auto-on record;
			// the data argument is not read, the fields are sent instead.
			CLib.ClRFCtrlAutoGuard(mHandle, offGuardInfo);
			Log.Activity.d(" autoUnLock = " + offGuardInfo.enable);
			break;
		case CMD_TYPE_WIFI_OFF:
			CLib.ClRFCtrlAutoGuard(mHandle, onGuardInfo);
			Log.Activity.d(" autoGuard = " + onGuardInfo.enable);
			break;
		default:break;
		}
	}
	
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		
		do {
			if(!initDevInfo()){
				break;
			}
			
			// For devType 6 or 27 only the reminder entry is listed.
			if(devType != 6 && devType != 27 ){
				// 自动撤防
				SmartSettingsItem<Boolean> autoLockItem = SmartSettingsItem.buildSingleChoiceItem(
						getString(R.string.magnet_unguard), getString(R.string.magnet_unguard_des),
						offGuardInfo.enable,
						new OnSelectedListener<Boolean>() {

							@Override
							public void onSelected(View convertView,
									Boolean oldValue, Boolean value) {
								offGuardInfo.enable = value;
								// enable is set before dispatch so the object doSendCmd sends
								// already holds the new value.
								cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
							}
						});
				autoLockItem.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
				autoLockItem.setLargeItem(true);
				items.add(autoLockItem);
				
				
				SmartSettingsItem<Boolean> guardItem = SmartSettingsItem.buildSingleChoiceItem(
						getString(R.string.magnet_guard), getString(R.string.magnet_guard_des),
						onGuardInfo.enable, 
						new OnSelectedListener<Boolean>() {

							@Override
							public void onSelected(View convertView,
									Boolean oldValue, Boolean value) {
								onGuardInfo.enable = value;
								cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
							}
						});
				guardItem.setLastItem(true);
				guardItem.setLargeItem(true);
				items.add(guardItem);
			}
			
			//提醒设置
			SmartSettingsItem<String> notifyItem = obtainAlarmSetItem();
			notifyItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(notifyItem);
		} while (false);
		return items;
	}
	
	@Override
	protected void obtainExtrasData(Bundle bundle) {
		super.obtainExtrasData(bundle);
		
		devType = bundle.getInt("devType");

	}
	
	@Override
	protected String obtainListHead() {
		return getString(R.string.magnet_auto_guard_des);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_MAGNETIC;
	}
    
    @Override
    protected void CallbackHandler(int type, int result, int hand) {
        super.CallbackHandler(type, result, hand);
        switch (type) {
            // On event type 1298, after the base handler has run, a failure toast is shown and
            // cmdHandler is asked to refresh.
            case 1298:
            {
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
            }
                break;
            default:
                break;
        }
    }
}
