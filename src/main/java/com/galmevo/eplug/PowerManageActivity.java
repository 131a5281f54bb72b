/*
 * Shows a plug device's peak and valley electricity time ranges and, when the device is online,
 * opens a setting dialog for either one. The device is looked up from the "handle" extra. onStart
 * and certain device events call refreshUI, which re-reads the device, closes the screen if it is
 * not found, and writes both ranges. Each range is built from a start minute and a duration and
 * formatted as "HH:MM - HH:MM".
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.PeakTime;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/*
 * 电量管理
 */

public class PowerManageActivity extends BaseActivity {

	private RelativeLayout mRlValley = null; // 谷时段设置
	private RelativeLayout mRlPeak = null; // 峰时段设置
	private TextView mTxtValley = null; // 谷时段
	private TextView mTxtPeak = null;// 峰时段

	/**
	 * Replaced on each refresh; the click handler reads its online flag.
	 */
	private DevInfo devInfo = null;
	private int mHandle = 0; // 对象句柄
	private String mTitle = null;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtrasData();
		setContentView(R.layout.activity_power_manage);
		setTitle(mTitle);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshUI();
	}

	/**
	 * Without extras, the handle stays 0 and the title stays null.
	 */
	private void getExtrasData() {
		Bundle bl = getIntent().getExtras();
		if (bl != null) {
			mHandle = bl.getInt("handle");
			mTitle = bl.getString("title");
		}
	}

	/**
	 * On lookup failure, shows the offline toast and finishes the screen; callers must stop when
	 * it returns false.
	 */
	private boolean initDevInfo() {
		devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (devInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			this.finish();
			return false;
		}
		return true;

	}

	private void refreshUI() {

		if (!initDevInfo()) {
			return;
		}

		// 峰时段
		String peak = getPeakValleyInfo(devInfo.eplug, true);
		// A null or empty result shows the fixed default range.
		peak = TextUtils.isEmpty(peak) ? "08:30 - 18:30" : peak;
		mTxtPeak.setText(peak);

		// 谷时段
		String valley = getPeakValleyInfo(devInfo.eplug, false);
		valley = TextUtils.isEmpty(valley) ? "08:30 - 18:30" : valley;
		mTxtValley.setText(valley);
	}

	/*
	 * 获取峰谷时间信息
	 */
	private String getPeakValleyInfo(EPlug eplug, boolean isPeak) {
		// Returns null if any link in the chain is missing, or if either time record is missing,
		// even when the requested one exists.
		if (eplug == null || eplug.elec_info == null
				|| eplug.elec_info.getElecStatInfo() == null) {
			return null;
		}
		PeakTime peak = eplug.elec_info.getElecStatInfo().peak_time;
		PeakTime valley = eplug.elec_info.getElecStatInfo().valley_time;
		if(peak == null || valley == null){
			return null;
		}
		
		//由起始分钟和持续分钟计算起止时间
		int start_minute;
		int shutdown_minute;
		if (isPeak) {
			start_minute = peak.begin_minute;
			shutdown_minute = peak.last_minute;
		} else {
			start_minute = valley.begin_minute;
			shutdown_minute = valley.last_minute;
		}
		
		// Example: begin 510 and last 600 give start hour 8, end hour 1110/60 = 18 and both
		// minutes 30, so "08:30 - 18:30". Begin 1320 and last 480 give end hour 30, which wraps to
		// 6: "22:00 - 06:00".
		int start_hour = start_minute / 60;
		int shutdown_hour = (start_minute + shutdown_minute) / 60;
		
		// The end minute is taken before start_minute is reduced, because the sum needs the full
		// start minute.
		shutdown_minute = (start_minute + shutdown_minute) % 60;
		start_minute = start_minute % 60;
		
		start_hour = start_hour >= 24 ? start_hour - 24 : start_hour;
		shutdown_hour = shutdown_hour >= 24 ? shutdown_hour - 24 : shutdown_hour;
		
		StringBuffer sb = new StringBuffer();
		sb.append(formatTime(start_hour, start_minute));
		sb.append(" - ");
		sb.append(formatTime(shutdown_hour, shutdown_minute));
		
		return sb.toString();
	}
	
	/*
	 * 格式化时间
	 */
	private StringBuffer formatTime(int hour, int minute){
		// Zero-pads each part below 10 to two digits, so 6 and 5 give "06:05"; larger values are
		// appended as they are.
		StringBuffer sb = new StringBuffer();
		
		if (hour < 10) {
			sb.append("0").append(hour);
		} else {
			sb.append(hour);
		}
		sb.append(":");

		if (minute < 10) {
			sb.append("0").append(minute);
		} else {
			sb.append(minute);
		}
		
		return sb;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mRlValley = (RelativeLayout) subFindViewById(R.id.rel_elec_valley_setting);
		mRlPeak = (RelativeLayout) subFindViewById(R.id.rel_elec_peak_setting);
		mTxtPeak = (TextView) subFindViewById(R.id.txtv_peak_time);
		mTxtValley = (TextView) subFindViewById(R.id.txtv_valley_time);

		// Taps on both rows go to baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mRlPeak);
		setSubViewOnClickListener(mRlValley);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.rel_elec_valley_setting:
			// Uses the devInfo from the last refresh; a missing or offline device shows the
			// offline toast instead. The valley row passes 2 and the peak row passes 1.
			if (devInfo != null && devInfo.is_online) {
				ElecSetUtils settingMainDialog = new ElecSetUtils(this, mHandle,
						devInfo.sub_type, 2);
				settingMainDialog.show();
			} else {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			}
			break;
		case R.id.rel_elec_peak_setting:
			if (devInfo != null && devInfo.is_online) {
				ElecSetUtils settingMainDialog = new ElecSetUtils(this, mHandle,
						devInfo.sub_type, 1);
				settingMainDialog.show();
			} else {
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void CallbackHandler(int op, int obj_handle, int err_no) {
		Log.Activity
				.i(String
						.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
								op, obj_handle, err_no));
		super.CallbackHandler(op, obj_handle, err_no);
		// 设备事件，刷新界面
		switch (op) {
		// For the listed event codes, the refresh runs before checkStatus so that checkStatus
		// receives the freshly looked-up devInfo.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			checkStatus(op, obj_handle, devInfo);
			break;
		default:
			break;
		}
	}

}
