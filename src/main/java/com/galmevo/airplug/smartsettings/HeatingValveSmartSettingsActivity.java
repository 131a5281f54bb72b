/*
 * Builds the settings list for a heating valve and turns each user action into a device command.
 * onProvideItems first calls initDevInfo, which looks the device up by mHandle and loads its valve
 * state into heatingValveStat and its type-6 timer into commTimerExtHv; without valve state the
 * list stays empty. Toggle listeners write the new value into those shared fields, then call
 * cmdHandler.onHappened with a command type, and doSendCmd, given that type, reads the field back
 * to build the CLib call. Manual-mode items appear only while heatingValveStat.mode is false, and
 * an editor result of 1 or event 1298 leads to a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingNewTimerListActivity;
import com.galmevo.rf.heating.HeatingSetTimeActivity;
import com.galmevo.rf.heating.HeatingTimerEditActivity;

import java.util.ArrayList;

public class HeatingValveSmartSettingsActivity extends BaseSmartSettingsActivity {

	/**
	 * Request code for the temperature curve editor; onActivityResult checks it before refreshing.
	 */
	public static final int MODFIY_CONTECT_TEMP=254;

	/**
	 * Command types passed to cmdHandler.onHappened and dispatched in doSendCmd; each one selects
	 * which shared field gets sent.
	 */
	private static final int CMD_TYPE_WINDOW_FUN = 1;
	private static final int CMD_TYPE_CHILD_LOCK = 2;
	private static final int CMD_TYPE_SMART_TEMP = 3;

	/**
	 * Set by initDevInfo; listeners write into it and doSendCmd reads it, so items are built only
	 * once it is non-null.
	 */
	HeatingValveStat heatingValveStat = null;
	/**
	 * Type-6 timer from the device's timer list, or a fresh CommTimerExtHv when none is found;
	 * replaced on every initDevInfo call.
	 */
	CommTimerExtHv commTimerExtHv;

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {

		ArrayList<SmartSettingsItem> dataItems = new ArrayList<SmartSettingsItem>();
		// Without valve state no item can be built, so the screen shows an empty list.
		if (!initDevInfo()) {
			return dataItems;
		}

		SmartSettingsItem<Boolean> windowfunItem = obtainWindowfunItem();
		// Opens the device control group, which setLastItem(true) on the time item closes.
		windowfunItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		dataItems.add(windowfunItem);

		SmartSettingsItem<String> setTimeItem = obtainSetDevTimeItem();
		setTimeItem.setLastItem(true);
		dataItems.add(setTimeItem);

		//手动模式，才显示以下配置
		if(!heatingValveStat.mode){
			// The child lock item carries the heading of the second group, and the timer item
			// closes that group.
			SmartSettingsItem<Boolean> childlockItem = obtainChildlockItem();
			childlockItem.setTitleMsg(getString(R.string.heating_manual_mode), null, true, false, null);
			dataItems.add(childlockItem);

			dataItems.add(obtainSmartTempItem());

			SmartSettingsItem<String> timerItem = obtainTimerItem();
			timerItem.setLastItem(true);
			dataItems.add(timerItem);
		}
		return dataItems;
	}

	private SmartSettingsItem<Boolean> obtainWindowfunItem() {
		SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
				getString(R.string.open_window), getString(R.string.open_window_desc),
				heatingValveStat.windowfun,
				new SmartSettingsItem.OnSelectedListener<Boolean>() {

					@Override
					public void onSelected(View v, Boolean lastSelStatus, Boolean curSelStatus) {
						// 检查长连接通道
						slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
						// The slave is looked up again at tap time so local state is changed only
						// while the device is reachable; otherwise just a toast is shown.
						if (slaveInfo != null)
						{
							// Must be set before onHappened, because doSendCmd builds the command
							// from heatingValveStat.windowfun, not from curSelStatus.
							heatingValveStat.windowfun = curSelStatus;
							cmdHandler.onHappened(CMD_TYPE_WINDOW_FUN, 0);
						} else {
							AlertToast.showAlert(HeatingValveSmartSettingsActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				});
		return item;
	}


	/**
	 * 设备时间设置项
	 */
	protected SmartSettingsItem<String> obtainSetDevTimeItem() {
		SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.heating_dev_time),
				null,null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastSelStatus, String curSelStatus) {
						gotoDevTimeEditActivity();//设备时间设置
					}
				});
		return item;
	}

	private SmartSettingsItem<Boolean> obtainChildlockItem() {
		SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
				getString(R.string.childlock_title), null,
				heatingValveStat.child_proof,
				new SmartSettingsItem.OnSelectedListener<Boolean>() {

					@Override
					public void onSelected(View v, Boolean lastSelStatus, Boolean curSelStatus) {
						// 检查长连接通道
						slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
						if (slaveInfo != null)
						{
							// Same order as the window item: doSendCmd reads child_proof, so it is
							// written first.
							heatingValveStat.child_proof = curSelStatus;
							cmdHandler.onHappened(CMD_TYPE_CHILD_LOCK, 0);
						} else {
							AlertToast.showAlert(HeatingValveSmartSettingsActivity.this,
									getString(R.string.sys_dev_offline));
						}
					}
				});
		return item;
	}


	protected SmartSettingsItem<Boolean> obtainSmartTempItem() {
		// The switch shows commTimerExtHv.enable with the range text from getSmartTemp; tapping
		// the row opens the curve editor, tapping the switch toggles the timer.
		SmartSettingsItem<Boolean> item = SmartSettingsItem
				.buildProSingleChoiceItem(getString(R.string.smart_tempe), null, commTimerExtHv.enable, getSmartTemp(mActivity),
						new SmartSettingsItem.OnSelectedListener<String>() {
							@Override
							public void onSelected(View v, String lastSelStatus, String curSelStatus) {
								gotoTempCurveActivity();
							}
						}, new SmartSettingsItem.OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View v, Boolean lastSelStatus, Boolean curSelStatus) {
								// With no stored timer there is nothing to enable, so the switch
								// opens the editor instead.
								if (commTimerExtHv.id == 0) {//一个都没设置过
									gotoTempCurveActivity();
									return;
								}
								// enable is changed before onHappened so that doSendCmd sends the
								// updated timer through ClRfTimerSet.
								commTimerExtHv.enable = curSelStatus;
								cmdHandler.onHappened(CMD_TYPE_SMART_TEMP, 0);
								getSmartTemp(mActivity);
							}
						});

		return item;
	}

	/**
	 * Returns null unless the timer has a nonzero id and is enabled. Each bound is integer part
	 * plus tenths, e.g. min_tmp_int 20 with min_tmp_dec 5 gives 20.5 and max 22 with 0 gives 22.0,
	 * shown as both converted values with the unit joined by "-".
	 */
	final String getSmartTemp(Context context) {
		String smartTemp = null;
		if (commTimerExtHv.id != 0 && commTimerExtHv.enable) {
			float minTemp = commTimerExtHv.min_tmp_int + ((float) commTimerExtHv.min_tmp_dec) / 10;
			float maxTemp = commTimerExtHv.max_tmp_int + ((float) commTimerExtHv.max_tmp_dec) / 10;
			// The lower clamp limit is HEATING_TEMP_MIN plus one HEATING_TEMP_STUP, not
			// HEATING_TEMP_MIN itself.
			minTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, minTemp);
			maxTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, maxTemp);
			smartTemp = MyUtils.getFormat(MyUtils.getDisplayTemp(context, minTemp), 1).toString() + MyUtils.getTempUintString(context);
			// Compared after clamping, so two bounds that clamp to the same limit show as a single
			// value.
			if (minTemp != maxTemp) {
				smartTemp += "-" + MyUtils.getFormat(MyUtils.getDisplayTemp(context, maxTemp), 1).toString() + MyUtils.getTempUintString(context);
			}
		}
		return smartTemp;
	}

	/**
	 * 定时器列表项
	 */
	protected SmartSettingsItem<String> obtainTimerItem() {
		SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.common_timer),
				null,null,
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastSelStatus, String curSelStatus) {
						gotoTimerListActivity();
					}
				});
		return item;
	}

	/**
	 * Passes the handle, the current timer id and style 6; started for a result so
	 * onActivityResult can refresh after an edit.
	 */
	final void gotoTempCurveActivity() {
		Intent i = new Intent();
		i.setClass(HeatingValveSmartSettingsActivity.this, HeatingTimerEditActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", mHandle);
		b.putInt("id", commTimerExtHv.id);
		b.putInt("style", 6);
		i.putExtras(b);
		startActivityForResult(i, MODFIY_CONTECT_TEMP);
	}

	final void gotoTimerListActivity() {
		Intent i = new Intent(this, HeatingNewTimerListActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", mHandle);
		i.putExtras(b);
		startActivity(i);
	}

	final void gotoDevTimeEditActivity() {
		Intent i = new Intent(this, HeatingSetTimeActivity.class);
		Bundle b = new Bundle();
		b.putInt("handle", mHandle);
		i.putExtras(b);
		startActivity(i);
	}

	/**
	 * Reloads device data on each call: valve state is taken only when dev_priv_data is a
	 * HeatingValue, and commTimerExtHv is reset first so a removed timer is not kept. Returns true
	 * only when heatingValveStat is set.
	 */
	private boolean initDevInfo() {

		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if (slaveInfo != null && slaveInfo.rfdev != null &&
			slaveInfo.rfdev.dev_priv_data != null) {
			devInfo = slaveInfo.dev_info;

			if (slaveInfo.rfdev.dev_priv_data instanceof HeatingValue) {
				HeatingValue rfSet = (HeatingValue) slaveInfo.rfdev.dev_priv_data;
				if (rfSet != null && rfSet.stat != null) {
					heatingValveStat = rfSet.stat;
				}
			}

			setTitle(WuDev.getWuDevName(slaveInfo));

			commTimerExtHv = null;
			ArrayList<CommTimer> timers;
			if (slaveInfo.comm_timer != null && (timers = slaveInfo.comm_timer.timers) != null && timers.size() != 0) {
				// There is no break, so when several timers have type 6 the last one in the list
				// is kept.
				for (CommTimer timer : timers) {
					// 智能温控定时器
					if (timer.type == 6) {
						commTimerExtHv = (CommTimerExtHv) timer;
					}
				}
			}

			// Keeps later reads of commTimerExtHv from meeting null when the device has no such
			// timer.
			if (commTimerExtHv == null) {
				commTimerExtHv = new CommTimerExtHv();
			}
		}
		return heatingValveStat == null ? false : true;
	}


	@Override
	protected void doSendCmd(int cmdType, Object cmd, boolean bLocalMode) {
		// Each case reads the field its listener wrote before onHappened, sending byte 1 for on
		// and 0 for off.
		switch (cmdType) {
		case CMD_TYPE_WINDOW_FUN:
			if (heatingValveStat.windowfun) {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 1);
			} else {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_WINDOW, (byte) 0);
			}
			break;

		case CMD_TYPE_CHILD_LOCK:
			if (heatingValveStat.child_proof) {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 1);
			} else {
				CLib.ClHeatingValveCtrl(mHandle, HeatingValue.ACT_HEATING_VALVE_CHILD_LOCK, (byte) 0);
			}
			break;

		case CMD_TYPE_SMART_TEMP:
			// The whole timer object is sent; any nonzero return is reported as a failure toast.
			int ret = CLib.ClRfTimerSet(mHandle, commTimerExtHv, 0);
			if (ret != 0) {
				AlertToast.showAlert(this, getString(R.string.common_fail));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected BaseSmartSettingsActivity.UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected void obtainExtrasData(Bundle bundle) {}

	@Override
	protected void initUIParams(){
		setTitleVisibility(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 from the curve editor triggers the immediate refresh; any other
		// result leaves the list as it is.
		if (requestCode == MODFIY_CONTECT_TEMP && resultCode == 1) {
			cmdHandler.doRefreshNow();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void CallbackHandler(int event, int arg1, int arg2) {
		// super runs first, so base handling of every event happens before the extra case.
		super.CallbackHandler(event, arg1, arg2);
		switch (event) {
			// Event 1298 is treated as a failed command: after the toast, a command refresh is
			// requested from cmdHandler.
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			default:
				break;
		}
	}
}
