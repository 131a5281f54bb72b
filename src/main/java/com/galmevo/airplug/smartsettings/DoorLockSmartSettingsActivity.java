/*
 * Builds the smart-settings list for an RF door lock slave and turns the user's choices into
 * native library calls. initDevInfo takes the Wi-Fi lock rules and the lock state out of the
 * slave's private data, and onProvideItems builds rows only when both are present. Each listener
 * first writes its new value into those shared objects and then hands a CMD_TYPE code to
 * cmdHandler. doSendCmd switches on the same codes and reads the values back from mDoorWifiLock or
 * mDoorLockState, so the fields must be updated before the command is queued.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.RemoteCtrlManageActivity;

import java.util.ArrayList;
import java.util.List;

// Rf门锁智能设置页面
public class DoorLockSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	/**
	 * Command codes that the listeners pass to cmdHandler.onHappened and that doSendCmd matches
	 * on; each code must stay distinct.
	 */
	private static final int CMD_TYPE_WIFI_ON = 1;
	private static final int CMD_TYPE_WIFI_OFF = 2;
	private static final int CMD_TYPE_PUSH_WARN = 3;
	private static final int CMD_TYPE_NOTIFY_UNCLOSE = 4;

	/**
	 * initDevInfo sets these from the slave's private data, and the listeners and doSendCmd share
	 * them; they stay null when that data is missing.
	 */
	RfDoorWifiLock mDoorWifiLock = null;
	RFDoorLockState mDoorLockState = null;

	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}


	/**
	 * Returns true only when both lock objects are available; when it returns false,
	 * onProvideItems returns an empty list.
	 */
	private boolean initDevInfo() {
		if (this.initDefaultSlaveInfo() && slaveInfo.rfdev != null
				&& slaveInfo.rfdev.dev_priv_data != null) {
			// dev_priv_data is cast to RFDoorLockInfo, so any other private-data type throws a
			// ClassCastException here.
			RFDoorLockInfo doorLockInfo = (RFDoorLockInfo) slaveInfo.rfdev.dev_priv_data;
			if (doorLockInfo.wifilock != null && doorLockInfo.stat != null) {
				mDoorWifiLock = doorLockInfo.wifilock;
				mDoorLockState = doorLockInfo.stat;
				// A zero timeout is replaced by 5 before the UI reads it, so the unclosed-door row
				// shows 5 with the minute unit instead of 0.
				if (mDoorLockState.unlock_timeout == 0) {
				    mDoorLockState.unlock_timeout = 5;
				}
			}
		}
		return mDoorWifiLock != null && mDoorLockState != null;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> itemArrays = new ArrayList<SmartSettingsItem>();
		if (initDevInfo()) {

			// 远程门锁
			SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
				getString(R.string.lock_unguard),
				getString(R.string.lock_unguard_des), mDoorWifiLock.don_enable,
				new OnSelectedListener<Boolean>() {

					@Override
					public void onSelected(View view, Boolean oldVlue,
							Boolean newValue) {
						Log.Activity.d(" 接入开锁 = " + newValue);
						// The hours are reset to 8 and 24 on every toggle, and doSendCmd sends the
						// enable flag and both hours from these fields.
						mDoorWifiLock.don_enable = newValue;
						mDoorWifiLock.don_starthour = 8;
						mDoorWifiLock.don_endhour = 24;
						cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);
					}
				});
			// The first row carries the smart-control header, and the lock-off row below closes
			// that section with setLastItem.
			item.setTitleMsg(getString(R.string.smart_control), null, true,
					false, null);
			item.setLargeItem(true);
			itemArrays.add(item);

			// 关锁
			item = SmartSettingsItem
					.buildSingleChoiceItem(getString(R.string.lock_guard),
							getString(R.string.lock_guard_des),
							mDoorWifiLock.doff_enable,
							new OnSelectedListener<Boolean>() {

								@Override
								public void onSelected(View view,
										Boolean oldVlue, Boolean newValue) {
									Log.Activity.d(" 断开关锁 = " + newValue);
									mDoorWifiLock.doff_enable = newValue;
									mDoorWifiLock.doff_starthour = 8;
									mDoorWifiLock.doff_endhour = 24;
									cmdHandler.onHappened(CMD_TYPE_WIFI_OFF,
											mDoorWifiLock);
								}
							});
			item.setLastItem(true);
			item.setLargeItem(true);
			itemArrays.add(item);

			// 推送提醒
	        item = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.push_warn_notify),
	        					                          null,
	        					                          mDoorLockState.is_guard,
	        					                          new OnSelectedListener<Boolean>() {
	            @Override
	            public void onSelected(View view, Boolean oldVlue,
	                    Boolean newValue) {
	                // is_guard is updated locally first because the unclosed-door switch below
	                // checks it before it sends its own command.
	                mDoorLockState.is_guard = newValue;
	                cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, newValue);
	                cmdHandler.doRefreshNow();
	            }
	        });
	        item.setTitleMsg(getString(R.string.push_message), null, true, false, null);
	        itemArrays.add(item);

	        // 门未关闭提醒
	        String showTip = mDoorLockState.unlock_timeout + " "
	                + getString(R.string.common_time_unit_min);
	        SmartSettingsItem<String> subSwitch = SmartSettingsItem.buildExtensibleSwitchChild(
	                getString(R.string.warn_notify_unlock_door_time),
	                null, showTip, new OnSelectedListener<String>() {
	                    @Override
	                    public void onSelected(View view, String oldValue, String newValue) {
	                        // Opens the picker at the current timeout; the chosen minute is stored
	                        // before the command is queued, so doSendCmd sends the new value with
	                        // enable true.
	                        UIHelper.showLockAlertTimerSelectDialog(
	                                mActivity, mDoorLockState.unlock_timeout,
	                                new UIHelper.OnTimeSelectedListener() {
	                                    @Override
	                                    public void onTimeSelected(int minute) {
	                                        Log.Activity.d("minute:" + minute);
	                                        mDoorLockState.unlock_timeout = (byte) minute;
	                                        cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
	                                        cmdHandler.doRefreshNow();
	                                    }
	                                });
	                    }
	                });
	        List<SmartSettingsItem> subItems = new ArrayList<SmartSettingsItem>();
	        subItems.add(subSwitch);
	        // The switch shows as on only when push warnings and the unclosed-door timeout are
	        // both enabled; with is_guard false it always shows as off.
	        boolean checked = mDoorLockState.is_guard && mDoorLockState.unlock_timeout_enable;
	        item = SmartSettingsItem.buildExtensibleSwitchItem(
	                getString(R.string.warn_notify_unlock_door),
	                null, checked, subItems, new OnSelectedListener<Boolean>() {
	                    @Override
	                    public void onSelected(View view, Boolean oldValue, Boolean newValue) {
	                        // With push warnings off, no command is sent: the refresh redraws the
	                        // switch from the stored state, and the toast asks the user to turn
	                        // push warnings on first.
	                        if (!mDoorLockState.is_guard) {
	                            cmdHandler.doRefreshNow();
	                            AlertToast.showAlert(mActivity, getString(R.string.open_push_warn));
	                        } else {
	                            cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, newValue);
	                        }
	                    }
	                });
	        item.setLastItem(true);
	        itemArrays.add(item);

			// 设备控制
			SmartSettingsItem<String> moreItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.remote_controller_manage),
														 null, null,
														 new OnSelectedListener<String>() {
				@Override
				public void onSelected(View view, String oldVlue, String newValue) {
					gotoPage(RemoteCtrlManageActivity.class, null);
				}

			});
			moreItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			itemArrays.add(moreItem);

			// Appends the parent class's alarm-settings row as the final entry.
			itemArrays.add(obtainAlarmSetItem());
		}
		return itemArrays;
	}


	@Override
	protected void doSendCmd(int cmdType, Object obj, boolean isNoReturnInfo) {
		Log.Activity.d("obj = " + obj);
		// The two Wi-Fi cases ignore obj and read the rule from mDoorWifiLock; the other two unbox
		// obj as a Boolean, so they need a non-null Boolean.
		switch (cmdType) {
		case CMD_TYPE_WIFI_ON: {
			// Passes 1 here and 2 in the off case, together with that rule's enable flag and
			// hours; the return code is only logged, never checked.
			int ret_onoff = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 1,
					mDoorWifiLock.don_enable, mDoorWifiLock.don_starthour,
					mDoorWifiLock.don_endhour);
			Log.Activity.d(" 设置自动开锁[" + mDoorWifiLock.don_enable + "]的结果："
					+ ret_onoff);
			break;
		}
		case CMD_TYPE_WIFI_OFF: {
			int ret_onoff = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 2,
					mDoorWifiLock.doff_enable, mDoorWifiLock.doff_starthour,
					mDoorWifiLock.doff_endhour);
			Log.Activity.d(" 设置自动关锁[" + mDoorWifiLock.doff_enable + "]的结果："
					+ ret_onoff);
			break;
		}
		case CMD_TYPE_PUSH_WARN: {
			boolean enable = (Boolean) obj;
			int ret_onoff = CLib.ClRFDoorLockCtrl(mHandle, (byte) 0,
					(byte) 2, enable);
			Log.Activity.d("设置报警提醒开关：" + enable + "，设置结果：" + ret_onoff);
			break;
		}
		case CMD_TYPE_NOTIFY_UNCLOSE: {
		    boolean enable = (Boolean) obj;
            // Sends the enable flag with the stored unlock_timeout, so a minute picked in the
            // dialog reaches the device together with enable true.
            int ret = CLib.ClRFDoorSetUnlockTimeout(mHandle, enable,
                                                    mDoorLockState.unlock_timeout);
            Log.Activity.d("设置门未关报警提醒开关：" + enable + "，设置结果：" + ret);
            break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DoorLockTabActivity owns this shared helper and it may be null; when present, its
		// leave-history flag is cleared on every resume.
		if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
			DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		}
	}

	@Override
	protected String obtainListHead() {
		return getString(R.string.lock_auto_guard_des);
	}


	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_LOCK;
	}

	@Override
	protected void CallbackHandler(int event, int arg1, int arg2) {
		super.CallbackHandler(event, arg1, arg2);
		switch (event) {
		// After the parent has handled this event, a failure toast is shown and
		// cmdHandler.doCmdRefresh reloads the displayed values.
		case 1298: {
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		}
		default:
			break;
		}
	}
}
