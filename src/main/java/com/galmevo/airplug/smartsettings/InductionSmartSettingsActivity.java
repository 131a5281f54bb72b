/*
 * Builds the settings for a body-sensing alarm slave: a detect-time row plus the alarm item from
 * obtainAlarmSetItem. initDevInfo reads the HmBodyInfo private data and keeps its alarm_time,
 * whose time[2] holds the detect time in seconds; without it the list is empty. Choosing a time in
 * the wheel dialog sends it to the device in five-second units through CLib.ClRFDevComCtrl, stores
 * it in time[2] and refreshes, and getHMBodyDetectTimeDesp turns time[2] back into a label in the
 * same format as the wheel entries.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InductionSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

	/**
	 * Shared state: set by initDevInfo, written by the dialog's OK handler and read for the row
	 * label.
	 */
	CommDetectorAlarmTime alarm_time = null;
	/**
	 * Two-digit padding makes generated labels such as "05" match the wheel entries exactly.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("00");
	/**
	 * Returns true only when initDefaultSlaveInfo succeeds and the private data yields a non-null
	 * alarm_time.
	 */
	private boolean initDevInfo() {
		if (initDefaultSlaveInfo() && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			HmBodyInfo ha_info = (HmBodyInfo) slaveInfo.rfdev.dev_priv_data;
			alarm_time = ha_info.alarm_time;
		}

		return alarm_time == null ? false : true;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {

		ArrayList<SmartSettingsItem> dataItems = new ArrayList<SmartSettingsItem>();
		if (!initDevInfo()) {
			return dataItems;
		}

		SmartSettingsItem<String> timetItem = SmartSettingsItem.buildRightMoreItem(
				getString(R.string.rf_induction_settime),
				null, getHMBodyDetectTimeDesp(),
				new SmartSettingsItem.OnSelectedListener<String>() {
					@Override
					public void onSelected(View v, String lastSelStatus, String curSelStatus) {
						//感应时间配置
						showHMBodyDetectTimeDialog(curSelStatus);
					}
				}
		);
		timetItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
		dataItems.add(timetItem);
		SmartSettingsItem<Boolean> alarmSetItem = obtainAlarmSetItem();
		dataItems.add(alarmSetItem);

		return dataItems;
	}

	final void showHMBodyDetectTimeDialog(String value) {
		ArrayList<String> timeData = new ArrayList<String>();
		// Entries are in ascending order, and the OK handler maps their index back to seconds, so
		// this list and that switch must stay in step.
		timeData.add("05" + getString(R.string.timeformat_seconds_full));
		timeData.add("10" + getString(R.string.timeformat_seconds_full));
		timeData.add("30" + getString(R.string.timeformat_seconds_full));
		timeData.add("45" + getString(R.string.timeformat_seconds_full));
		timeData.add("01" + getString(R.string.timeformat_mins_full));
		timeData.add("02" + getString(R.string.timeformat_mins_full));
		timeData.add("03" + getString(R.string.timeformat_mins_full));
		timeData.add("05" + getString(R.string.timeformat_mins_full));
		timeData.add("10" + getString(R.string.timeformat_mins_full));
		timeData.add("15" + getString(R.string.timeformat_mins_full));
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.GONE);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setLabel("");
		attach.wheel1.setAdapter(new StringWheelAdapter(timeData, 1));
		attach.wheel2.setVisibility(View.GONE);

		// Works because getHMBodyDetectTimeDesp builds labels in this exact format, e.g. 60
		// seconds gives "01" plus the minutes unit, which is index 4.
		int position = timeData.indexOf(value);
		attach.wheel1.setCurrentItem(position);
		UIHelper.showDefualtDialog(InductionSmartSettingsActivity.this, attach,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int curPos = attach.wheel1.getCurrentItems();
						int time = 5;// 默认5秒
						// Index to seconds: 0 to 3 are 5, 10, 30 and 45 seconds; 4 to 9 are 1, 2,
						// 3, 5, 10 and 15 minutes.
						switch (curPos) {
							case 0:
								time = 5;
								break;
							case 1:
								time = 10;
								break;
							case 2:
								time = 30;
								break;
							case 3:
								time = 45;
								break;
							case 4:
								time = 60 * 1;
								break;
							case 5:
								time = 60 * 2;
								break;
							case 6:
								time = 60 * 3;
								break;
							case 7:
								time = 60 * 5;
								break;
							case 8:
								time = 60 * 10;
								break;
							case 9:
								time = 60 * 15;
								break;
							default:
								break;
						}

						// The device receives the time in five-second steps, e.g. 30 s sends 6; 15
						// minutes gives 180, which as a Java byte is -76, so the log prints -76
						// while the sent bit pattern is 180.
						int ret = CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0, (byte) 2, (byte) (time / 5));
						Log.Activity.i(
								"----set (byte) (time / 5): " + (byte) (time / 5)
										+ ", ret: " + ret
						);
						// time[2] is written next, so a missing array or one shorter than three is
						// replaced first.
						if (alarm_time.time == null || alarm_time.time.length < 3) {
							alarm_time.time = new int[3];
						}

						alarm_time.time[2] = time;
						// The refresh rebuilds the row so it shows the new label from time[2].
						cmdHandler.doRefreshNow();
					}
				},
				getString(R.string.rf_induction_settime_set)
		);
	}

	private String getHMBodyDetectTimeDesp() {
		// The 10-second label is shown when no time is stored or time[2] is 0.
		String detectTimeDesp = "10" + getString(R.string.timeformat_seconds_full);
		if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
			int time = alarm_time.time[2];
			if (time != 0) {
				detectTimeDesp = getHmBodyShowTime(time);
			}
		}
		return detectTimeDesp;
	}

	/**
	 * Splits seconds into minutes and remainder: 90 gives "01" minutes then "30" seconds, 600
	 * gives "10" minutes only, 45 gives "45" seconds, and 0 gives an empty string.
	 */
	private String getHmBodyShowTime(int time) {
		int rmins = time/60;
		int rseconds = time%60;
		String mins = getString(R.string.timeformat_mins_full);
		String senconds = getString(R.string.timeformat_seconds_full);
		String str = "";
		if (rmins==0 && rseconds==0) {
			str = "";
		} else if (rmins==0 && rseconds!=0) {
			str = decimalFormat.format(rseconds)+senconds;
		} else if (rmins!=0 && rseconds==0) {
			str = decimalFormat.format(rmins)+mins;
		} else {
			str = decimalFormat.format(rmins)+mins+decimalFormat.format(rseconds)+senconds;
		}
		return str;
	}
}
