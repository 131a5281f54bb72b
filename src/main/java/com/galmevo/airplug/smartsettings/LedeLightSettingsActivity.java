/*
 * Builds the settings list for a lamp device: a timer entry, Wi-Fi reset, reboot, factory restore
 * and, when the device reports a valid power-on state, a switch for keeping state after power
 * loss. Selecting an item opens another screen, shows a confirmation dialog or hands a command id
 * to cmdHandler. doSendCmd routes CMD_OFFLINE_RESTORE to doOfflineRestore, which reuses the
 * mLedOnStat cached while building the list and writes it through CLib.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLedOnStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.common.TimerListActivity;

import java.util.ArrayList;

public class LedeLightSettingsActivity extends BaseSmartSettingsActivity {
	/**
	 * Command id passed to cmdHandler when the power-loss switch changes, and matched again in
	 * doSendCmd.
	 */
	private static final int CMD_OFFLINE_RESTORE = 0x02;
	/**
	 * Power-on state read from the device's lamp info in onProvideItems; stays null if that info
	 * is absent, which hides the power-loss switch.
	 */
	private LedeLedOnStat mLedOnStat = null;
	
	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		
		// The do/while(false) lets a failed initDefaultDevInfo break out and return an empty list.
		do{
			if(!initDefaultDevInfo()){
				break;
			}
			
			// 计时控制设置
			SmartSettingsItem<String> mTimerItem = obtainTimerItem(new OnSelectedListener<String>() {
				
				@Override
				public void onSelected(View convertView, String oldValue,
						String value) {
					Intent intent = new Intent(mActivity, TimerListActivity.class);
					// The timer screen gets this screen's extras plus the handle, with its own
					// title shown and immersive mode off.
					intent.putExtras(mBundle);
					intent.putExtra("handle", mHandle);
					intent.putExtra("ShowTitle", true);
					intent.putExtra("immerse", false);
					mActivity.startActivity(intent);
				}
			});
			mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			items.add(mTimerItem);
			
			// 重置WiFi设置
			SmartSettingsItem<String> resetWIFIItem = SmartSettingsItem.
					buildRightNoneItem(getString(R.string.dev_reset_wifi),
							null,
							null,
							new OnSelectedListener<String>() {
								
								@Override
								public void onSelected(View convertView, String oldValue,
										String value) {
									UIHelper.showResetDevWifiPage(mActivity, mHandle);
								}
							});
			resetWIFIItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
			items.add(resetWIFIItem);
			
			// 重启设备
			SmartSettingsItem<String> rebootItem = obtainRebootItem();
			items.add(rebootItem);
			
			// 恢复出厂设置
			SmartSettingsItem restoreItem = SmartSettingsItem.
					buildRightNoneItem(getString(R.string.restore_factory), null, null, 
							new OnSelectedListener<String>() {
						
						@Override
						public void onSelected(View convertView, String oldValue,
								String value) {
							showRestoreDialog();
						}
					});
			
			// Both levels are checked before the cast; if either is null, mLedOnStat keeps
			// whatever it already held.
			if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null) {
				LedeLampInfo device_info = (LedeLampInfo)devInfo.com_udp_info.device_info;
				if(device_info != null)
				{
					mLedOnStat = device_info.on_stat;
				}
			}
			
			// With a valid state, the restore entry is added here without the last-item flag and
			// restoreItem is repointed to the switch, so the switch closes the list; otherwise the
			// restore entry itself is marked last below.
			if (mLedOnStat != null && mLedOnStat.valid != false) {
				items.add(restoreItem);

				// 断电保持
				SmartSettingsItem<Boolean> lightStateRegainfig  = SmartSettingsItem.buildSingleChoiceItem(
						getString(R.string.led_regain_setting), getString(R.string.led_regain_setting_desc),
						mLedOnStat.enable,
						new OnSelectedListener<Boolean>() {

							@Override
							public void onSelected(View convertView,
									Boolean oldValue, Boolean value) {
								// Only the new value is sent; doOfflineRestore turns it into the
								// full state object.
								cmdHandler.onHappened(CMD_OFFLINE_RESTORE, value);
							}
						});
				restoreItem = lightStateRegainfig;
			}
			restoreItem.setLastItem(true);
			items.add(restoreItem);
		}while(false);
		
		return items;
	}
	
	/**
	 * On OK, a zero result from ClSetDevRestoreFactory closes this screen and shows a success
	 * toast, and any other code goes to CLib.showRSErro; the dialog is dismissed in both cases.
	 */
	final void showRestoreDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setMsg(getString(R.string.slave_restore_sure));
        dialog.setTitle(getString(R.string.warn));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ret = CLib.ClSetDevRestoreFactory(mHandle);
                if (ret == 0) {
                    finish();
                    AlertToast.showAlert(mActivity, getString(R.string.sys_dev_restore_ok));
                } else
                    CLib.showRSErro(mActivity, ret);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.slave_reboot_cancel), new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
             });
        dialog.show();
    }
	
	@Override
	protected void doSendCmd(int CmdID, Object data, boolean waitRsp) {
		super.doSendCmd(CmdID, data, waitRsp);
		
		switch(CmdID){
		case CMD_OFFLINE_RESTORE:
			doOfflineRestore(data);
			break;
		default:break;
		}
	}
	
	private void doOfflineRestore(Object data) {
		// Data that is not a Boolean, including null, is treated as false.
		boolean value = false;
        if (data instanceof Boolean) {
            value = (Boolean)data;
        }
        // Edits the cached state in place when present, so its other fields are sent as they are;
        // otherwise starts from a new default object.
        LedeLedOnStat ledt60 = mLedOnStat == null ? new LedeLedOnStat() : mLedOnStat;
        ledt60.enable = value;
        // The type is the inverse of the switch: true gives TYPE_ON_STAT_OFF, false gives
        // TYPE_ON_STAT_ON.
        if (ledt60.enable == true) {
        	ledt60.type = LedeLedOnStat.TYPE_ON_STAT_OFF;
        } else {
        	ledt60.type = LedeLedOnStat.TYPE_ON_STAT_ON;
        }
        CLib.ClLEDEOnStateConfig(mHandle, ledt60);
	}
	
	@Override
	protected void initUIParams() {
		// 隐藏默认标题栏
		setTitleVisibility(false);
	}
	
	@Override
	protected void obtainExtrasData(Bundle bundle) {
		// 取出是否开启沉浸模式
		setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
		
		// The same "immerse" extra, false when absent, drives both the immersive adjustment and
		// the tab style.
		setTabImmerseStyle(bundle.getBoolean("immerse", false));
	}


	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_LEDELIGHT;
	}
}
