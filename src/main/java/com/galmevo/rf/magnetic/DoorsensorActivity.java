/*
 * Shows one door magnet sensor: its open or closed state, its guard (armed) state, its battery,
 * and a timeline of its history grouped by day. onCreate reads the device handle and devType from
 * the intent. initDevInfo then caches the device object and its doorState. refreshUI pushes that
 * state into the panel, switch and battery views, and rebuilds curvList, which the adapter feeds
 * to the CurveScroll. Guard switch changes go through cmdHandler, which calls doSendCmd to send
 * the control to the handle or to each group handle. History comes either from
 * MagneticTabActivity.sharedHistoryQueryHelper or from device records merged with locally stored
 * ones, which are saved in onPause and queried from lastTime in onResume.
 */
package com.galmevo.rf.magnetic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DoorsensorActivity extends BaseActivity {
	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000). refreshHistory uses it to slide its one-day
	 * window back.
	 */
	private long oneDayM = 86400000;
	/**
	 * Upper bound on how many one-day steps refreshHistory takes for a single record; reaching it
	 * ends the list.
	 */
	private int maxDecNum = 356;
	private DevInfo devInfo = null;
	private RFDoorMagnetState doorState = null;
	/**
	 * History read from local storage in onResume, merged with device records in refreshHistory.
	 */
	private List<RFDoorHistoryInfo> localHis = new ArrayList<RFDoorHistoryInfo>();
	/**
	 * Merged history that is displayed, and that onPause writes back to local storage.
	 */
	private List<RFDoorHistoryInfo> totalHis = new ArrayList<RFDoorHistoryInfo>();

	private Bundle Extras;
	private int handle;
	private int devType;

	private Obj obj;
	private CurveScroll dCurveScroll;
	private DoorsensorPanel dPanel;
	private AnimSwitchView dSwitchView;
	private BatteryView imgvPower;
	private TextView tvPower;
	/**
	 * Wanted guard state; set by the switch, and overwritten from doorState.is_guard in every
	 * refreshUI.
	 */
	private boolean protectState = true;
	private SimpleDateFormat simpleDateFormat;
	private SimpleDateFormat simpleDateFormatYear;
	private SimpleDateFormat simpleDateFormatDay;
	private Calendar loCalendar;
	private DoorHistoryLocalUtil doorHistory;

	private boolean isSupportNewHistory = false;	// 是否支持新历史记录
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	/**
	 * Shared formatter whose pattern is replaced by applyPattern on each getFormatTime call, so a
	 * format is only valid right after its own applyPattern.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());  // 日期格式化器

	/**
	 * Timestamp in seconds (records are multiplied by 1000L to get milliseconds) of the newest
	 * device record; passed to ClRFDevQueryHistory and saved in onPause.
	 */
	private int lastTime = 0;

	/**
	 * Both doFirst and doLast ignore data and send the current protectState, so whichever runs
	 * sends the latest switch value.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		@Override
		public void doLast(int cmd, Object data) {
			doSendCmd();
		}

		@Override
		public void doFirst(int cmd, Object data) {
			doSendCmd();
		}
		@Override
		public void doRefresh() {
			if(initDevInfo()){
				refreshUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
		// finish() does not stop this method, so the layout is still set after the offline toast.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		setContentView(R.layout.activity_magnetic_control);
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}
		// isSupportNewHistory was just set by initDevInfo; local storage exists only for the old
		// history path, and onResume and onPause check it for null.
		if(!isSupportNewHistory){
			doorHistory = new DoorHistoryLocalUtil(this);
		}
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);

	}

	/**
	 * Without extras, handle and devType stay 0.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			devType = Extras.getInt("devType");
		}
	}
	
	/**
	 * Returns the device's history array from the Slave's private data, or null when obj is not a
	 * Slave or any link is missing; dev_priv_data is cast to RFDoorMagnetInfo.
	 */
	private RFDoorHistoryInfo[] getHistories(){
		if (obj != null && obj.dev_info != null && obj instanceof Slave) {
			Slave obj = (Slave) this.obj;
			if (obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null) {
				RFDoorMagnetInfo dev_priv_data = (RFDoorMagnetInfo) obj.rfdev.dev_priv_data;
				if (dev_priv_data != null) {
					return dev_priv_data.his;
				}
			}
		}
		return null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgvPower = findViewById(R.id.imgv_door_power);
		tvPower = findViewById(R.id.tv_door_power);
		dCurveScroll = findViewById(R.id.gatelock_his);
		dPanel = findViewById(R.id.gatelock_panel);
		dSwitchView = findViewById(R.id.gatelock_switch);
		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
		dSwitchView.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
		// Switch changes are not sent directly; setDSProtect hands them to cmdHandler, which later
		// calls doSendCmd.
		dSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(
					AnimSwitchView animSwitchView, boolean tOn) {
				setDSProtect(tOn);
			}
		});
		dCurveScroll.setCurveScrollAdapter(adapter);

	}

	/**
	 * Stores the wanted state and reports event 100 to cmdHandler; the send happens later in
	 * doSendCmd.
	 */
	final void setDSProtect(boolean pro) {
		protectState = pro;
		cmdHandler.onHappened(100, pro);
	}

	/**
	 * Setting doorState.is_guard locally makes refreshUI, which copies is_guard back into
	 * protectState, show the requested state before the device reports it.
	 */
	final void doSendCmd(){
		sendMagnetCmd(protectState);
		doorState.is_guard = protectState;
		refreshUI();
	}

	/**
	 * Sends guard control value 1 for armed and 0 for disarmed, after first updating the local
	 * state and the panel.
	 */
	private void sendMagnetCmd(boolean pro){
		if(doorState != null){
			// Arming while the door is open still sends the command, and also shows a reminder
			// toast.
			if(pro && doorState.is_door_open){
				showRemind();
			}
			int pvalue;
			if(pro){
				pvalue = 1;
			}else {
				pvalue = 0;
			}
			doorState.is_guard = pro;
			protectState = pro;
			setProtectSate();
			// With no group handles only this screen's handle is controlled; otherwise every group
			// handle gets the same command.
			if(MyUtils.isArrayEmpty(mGroupHandles)){
				CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)2, (byte)pvalue);
			}else {
				for (int h : mGroupHandles) {
					CLib.ClRFDevComCtrl(h, (byte)0, (byte)0, (byte)2, (byte)pvalue);
				}
			}

			if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
				MagneticTabActivity.sharedHistoryQueryHelper.doControlCmd();
			}
		}
	}

	/**
	 * New path: marks the shared helper as being on the history page and draws its cached items.
	 * Old path: loads the stored history and lastTime for this serial number and asks the device
	 * for records from lastTime on. Both paths then force a refresh and a status check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()){
			if(isSupportNewHistory && MagneticTabActivity.sharedHistoryQueryHelper != null){
				MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
				refreshNewHistory();
			}else{
				if (obj != null && doorHistory != null) {
					lastTime = doorHistory.getDoorLastTime(obj.sn);
					localHis = doorHistory.getHistoryJsonData(obj.sn);
					Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
					CLib.ClRFDevQueryHistory(handle, lastTime);
				}
			}
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, devInfo);
		}
	}

	/**
	 * Re-fetches obj on every call. doorState and isSupportNewHistory change only when the private
	 * data has a stat, so earlier values are kept otherwise. Returns true if any doorState has
	 * been cached, even one from an earlier call.
	 */
	final boolean initDevInfo(){
		obj = UserManager.getObjByHandle(handle, this.isPhoneUser);

		if(obj != null && obj.dev_info != null){
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave obj = (Slave) this.obj;
				if (obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null) {
					RFDoorMagnetInfo dev_priv_data = (RFDoorMagnetInfo) obj.rfdev.dev_priv_data;
					if (dev_priv_data != null && dev_priv_data.stat != null) {
						doorState = dev_priv_data.stat;
						isSupportNewHistory = doorState.is_support_new_history;
					}
				}
			}
		}
		return doorState != null;
	}

	/**
	 * Rebuilds curvList from the helper's items in their given order. Timestamps are seconds,
	 * turned into milliseconds, and a title row is inserted whenever the yyyy-MM-dd date differs
	 * from the previous item's. Starting from "#" makes the first item always get a title.
	 * Example: items at 09:00 and 18:00 on one day, then one the next day, give title, item, item,
	 * title, item.
	 */
	private void refreshNewHistory() {
		mHistoryList.clear();
		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}

		curvList.clear();

		String itemsDate = "#";
		for (RfCommHistoryItem historyItem : mHistoryList) {
			long ts = historyItem.timestamp * 1000L;
			String date = getFormatTime("yyyy-MM-dd", ts);
			if (!itemsDate.equals(date)) {
				// 添加标题
				CurveScroll.CurveScrollData title = buildTimeTitle(ts);
				curvList.add(title);
				itemsDate = date;
			}
			// 历史记录
			CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
			data.mAction = getHistoryAction(historyItem);
			data.mTime = getFormatTime("HH:mm", ts);
			data.mPointColor = getHistoryColor(historyItem);
			curvList.add(data);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 本地化时间, 将时间戳换成本地化的 时间记录对象
	 * @param pattern 时间字符串格式
	 * @param timeMillis 时间戳, 毫秒
	 * @return if timeMillis < 0 then ""
	 */
	private String getFormatTime(String pattern, long timeMillis) {
		// A negative timestamp gives an empty string; otherwise the shared formatter is switched
		// to the pattern and formats in the default time zone.
		if (timeMillis < 0) {
			return "";
		} else {
			sDateFormat.applyPattern(pattern);
			Date _date = new Date(timeMillis);
			return sDateFormat.format(_date);
		}
	}

	/**
	 * 建立时间分割行
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(long timeMillis) {
		CurveScroll.CurveScrollData title = new CurveScroll.CurveScrollData();
		// A negative time gives the time / unsynchronised title instead of year and month-day.
		if (timeMillis < 0) {
			title.mAction = getString(R.string.lock_time);
			title.mTime = getString(R.string.lock_unsynchronous);
		} else {
			title.mAction = getFormatTime("yyyy", timeMillis);
			title.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeMillis);
		}
		// Title rows use point color -1, the same int as opaque white, as in the Date overload of
		// buildTimeTitle.
		title.mPointColor = -1;
		return title;
	}

	/**
	 * 获取历史动作名称
	 */
	private String getHistoryAction(RfCommHistoryItem item) {
		String action;
		// Types 0 and 4 choose their text by value == 1; type 2 and any unlisted type give the
		// error string.
		switch (item.type) {
			case 0:		// 门磁通断信息, 1-接通, 0-断开
				action = item.value == 1 ? getString(R.string.his_type_door_on)
						: getString(R.string.his_type_door_off);
				break;
			case 1:		// 意外振动
				action = getString(R.string.his_type_unexpected_vibrate);
				break;
			case 3:		// 低电量
				action = getString(R.string.his_type_low_power);
				break;
			case 4:		// 智能锁开关信息, 1-锁合, 0-解锁
				action = item.value == 1 ? getString(R.string.his_type_lock_on)
						: getString(R.string.his_type_lock_off);
				break;
			default:
				action = getString(R.string.guard_desp_error);
				break;
		}
		return action;
	}

	/**
	 * 获取历史的动作颜色
	 */
	private int getHistoryColor(RfCommHistoryItem item) {
		int color;
		// Type 1 shares the default yellow with all unlisted types.
		switch (item.type) {
			case 0:		// 门磁通断信息, 1-接通, 0-断开
				color = item.value == 1 ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
				break;
			case 3:		// 低电量
				color = Color.parseColor("#FB8797");
				break;
			case 4:		// 智能锁开关信息, 1-锁合, 0-解锁
				color = item.value == 1 ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
				break;
			case 1:		// 意外振动 & other
			default:
				color = Color.parseColor("#FFFF00");
				break;
		}
		return color;
	}

	/**
	 * Old history path. Valid device records are reversed, and the first one after reversing gives
	 * lastTime. combineHistoryList then merges localHis into that list, which becomes totalHis.
	 * Each record is placed in a one-day window (end, start], beginning at today 23:59:59. The
	 * window slides back one day at a time until the record fits, and a title row is added for the
	 * first record and after every slide.
	 */
	private void refreshHistory(){
		RFDoorHistoryInfo[] historyArr = getHistories();

		List<RFDoorHistoryInfo> datalist = new ArrayList<RFDoorHistoryInfo>();
		if (historyArr != null)
		{
			for(RFDoorHistoryInfo info : historyArr){
				if (info.is_valid)
				{
					datalist.add(info);
				}
			}
		}

		// With no valid device records, lastTime keeps its stored value, so the next query starts
		// from the same point.
		if(datalist.size() > 0){
			Collections.reverse(datalist);
			lastTime = datalist.get(0).time_stamp;
			Log.Activity.d("lastTime = " + lastTime);
		}
		totalHis.clear();
		DoorHistoryLocalUtil.combineHistoryList(localHis, datalist);
		totalHis.addAll(datalist);

		// loCalendar is built only once, so the starting day is the day of the first call; getTime
		// returns a new Date, so sliding startDate leaves the calendar unchanged.
		initCalendar();
		Date startDate = loCalendar.getTime();
		Date endDate = new Date(startDate.getTime() - oneDayM);
		Date datecut = new Date();
		curvList.clear();
		for (int i = 0; i < totalHis.size(); i++) {
			RFDoorHistoryInfo info = totalHis.get(i);
			// time_stamp is in seconds.
			datecut.setTime(info.time_stamp * 1000L);
			boolean bDateDecHis = i == 0;
			boolean bRemove = false;

			// 向前逐日移动日期窗口, 直到记录落在窗口内
			int numIndex = 0;
			// compareTo(startDate) < 1 means at or before the window end. Example: a record at
			// today 10:00 fits at once; one from two days ago at 08:00 slides the window twice and
			// gets a new title; a later record on that same day needs no slide and no title.
			while (numIndex < maxDecNum
					&& !(datecut.compareTo(startDate) < 1 && datecut
							.compareTo(endDate) > 0)) {
				// Only the first record is checked for being later than today's window. It is
				// dropped, and i-- makes the loop look at the new first record, which gets the
				// same check.
				if (i == 0 && datecut.compareTo(startDate) > 0) {
					totalHis.remove(i--);
					bRemove = true;
					break;
				}

				startDate.setTime(startDate.getTime() - oneDayM);
				endDate.setTime(endDate.getTime() - oneDayM);
				numIndex++;
				bDateDecHis = true;
			}

			// A record that no slide can fit within maxDecNum days ends the whole list, and the
			// records after it are not shown.
			if (numIndex == maxDecNum) {
				break;
			}

			if (!bRemove) {
				if (bDateDecHis) {
					CurveScroll.CurveScrollData dataCur = buildTimeTitle(datecut);
					curvList.add(dataCur);
				}

				CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
				data.mAction = getHistoryAction(info);
				data.mTime = simpleDateFormat.format(datecut);
				data.mPointColor = getHistoryColor(info);
				curvList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Window end is today at 23:59:59 in the default time zone; milliseconds keep their current
	 * value.
	 */
	private void initCalendar(){
		if(loCalendar == null){
			loCalendar = Calendar.getInstance();
			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}

	/**
	 * Uses the onCreate formatters, which have the same year and month-day patterns as the
	 * timestamp overload.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(Date datecut) {
		CurveScroll.CurveScrollData dataCur = new CurveScroll.CurveScrollData();
		dataCur.mAction = simpleDateFormatYear.format(datecut);
		dataCur.mTime = simpleDateFormatDay
				.format(datecut);
		dataCur.mPointColor = -1;
		return dataCur;
	}

	private int getHistoryColor(RFDoorHistoryInfo info) {
		int color;
		// Same mapping as the RfCommHistoryItem overload, but value is a boolean here.
		switch (info.info_type) {
		case 0:
			color = info.value ? Color.parseColor("#FF70C7") : Color
					.parseColor("#28EDFF");
			break;
		case 1:
			color = Color.parseColor("#FFFF00");
			break;
		case 3:
			color = Color.parseColor("#FB8797");
			break;
		case 4:
			color = info.value ? Color.parseColor("#FE0770") : Color
					.parseColor("#FFFF00");
			break;
		default:
			color = Color.parseColor("#FFFF00");
			break;
		}
		return color;
	}

	private String getHistoryAction(RFDoorHistoryInfo info) {
		String action;
		switch (info.info_type) {
		case 0:
			action = info.value ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
			break;
		case 1:
			action = getString(R.string.his_type_unexpected_vibrate);
			break;
		case 3:
			action = getString(R.string.his_type_low_power);
			break;
		case 4:
			action = info.value ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
			break;
		default:
			action = getString(R.string.guard_desp_error);
			break;
		}
		return action;
	}

	final void refreshUI()
	{
		// Copies the guard state from doorState, so the switch shows either the device value or
		// the one doSendCmd just set.
		protectState =  doorState.is_guard;
		dSwitchView.setSwitchEnable(true);
		dSwitchView.immeSwitch(protectState);

		setGateState();
		setProtectSate();
		// devType 6 and 27 report coded battery levels handled by setHmBattery; all other types
		// report a percentage.
		if(devType == 6 || devType == 27){
			setHmBattery(doorState.battary);
		}else {
			setGatePower(doorState.battary);
		}
		if(isSupportNewHistory) {
			refreshNewHistory();
		}else {
			refreshHistory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Old path only: saves at most DOORLOCAL_INFO_NUM records, taken from the start of
		// totalHis, plus lastTime, so the next onResume queries only newer records.
		if (!isSupportNewHistory) {
			if(doorHistory != null && !totalHis.isEmpty() && obj != null){
				if(totalHis.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
					doorHistory.saveNewHistoryToJSON(obj.sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
				}else{
					doorHistory.saveNewHistoryToJSON(obj.sn, totalHis);
				}
				doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
				Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
			}
		}
	}

	private void setHmBattery(int battary){
		// Only 103 (shown as empty) and 102 (shown as full) display the icon; any other value
		// hides it. tvPower is not changed here.
		if(battary == 103){
			imgvPower.setPower(0);
			imgvPower.setVisibility(View.VISIBLE);
		}else if(battary == 102){
			imgvPower.setPower(100);
			imgvPower.setVisibility(View.VISIBLE);
		}else{
			imgvPower.setVisibility(View.INVISIBLE);
		}
	}


	private void setProtectSate(){
		StringBuilder sb = new StringBuilder();
		if (protectState)
		{
			sb.append(getString(R.string.is_guard_open));
		}else{
			sb.append(getString(R.string.is_guard_close));
		}
		// The status is shown when disarmed or when the door is open; the second argument is the
		// inverse of the outer closed flag.
		dPanel.setPanelShowStatus(!protectState || doorState.is_door_open, !dPanel.isOuterClosed());
		dPanel.setActionStr(sb.toString());
		// Inner closed mirrors the armed state, and setGateState reads it back.
		dPanel.setInnerClosed(protectState);
		dPanel.refreshView();
	}

	private void showRemind() {
		if(obj != null){
			String dev_name = obj.getObjName();
			if(TextUtils.isEmpty(dev_name) || dev_name.equals(MyUtils.FormatSn(obj.sn))){
				dev_name = getString(R.string.rf_magnet_dev);
			}
			AlertToast.showAlertCenter(this, getString(R.string.rf_ds_protect_remind).replace("XX", dev_name));
		}
	}
	/**
	 * Shows an opening or closing text, disables the switch until refreshUI enables it again, and
	 * clears the status line.
	 */
	private void setTempState(boolean b)
	{
		if (b)
		{
			dPanel.setActionStr(getString(R.string.lock_state_opening));
		} else
		{
			dPanel.setActionStr(getString(R.string.lock_state_closing));
		}
		dSwitchView.setSwitchEnable(false);
		dPanel.setStatusStr("");
		dPanel.refreshView();
	}

	private void setGateState()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.rf_magnet_dev));
		if (doorState.is_door_open)
		{
			sb.append(getString(R.string.rf_ds_status_open));
		} else
		{
			sb.append(getString(R.string.rf_ds_status_close));
		}
		// Outer closed mirrors door closed, and setProtectSate reads it back.
		dPanel.setOuterClosed(!doorState.is_door_open);
		dPanel.setPanelShowStatus(dPanel.isInnerClosed(), doorState.is_door_open);
		dPanel.setStatusStr(sb.toString());
		dPanel.refreshView();
	}

	private void setGatePower(int powerP)
	{
		// Values above 100 hide both the icon and the text.
		if (powerP > 100)
		{
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		} else
		{
			imgvPower.setPower(powerP);
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(String.valueOf(powerP) + "%");
		}
	}

	@Override
	public void CallbackHandler(int nType, int hHandle, int hHandle2) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				nType, hHandle, hHandle2));
		super.CallbackHandler(nType, hHandle, hHandle2);
		// Events 1, 2, 3 and 11 reload device info and check status; 4 asks cmdHandler to refresh;
		// 1298 shows a failure toast and refreshes; 1275 and 1284 go to the alarm handlers.
		switch (nType) {
		case 1:
		case 2:
		case 3:
		case 11:{
			initDevInfo();
			checkStatus(nType, hHandle, devInfo);
			break;
		}
		case 4: {
			cmdHandler.doCmdRefresh();
			break;
		}
		case 1275:{
			alarmInfo(hHandle);
			break;
		}
		case 1298:{
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		}
		case 1284:{
			comAlarmInfo(hHandle);
			break;
		}
		// Events 1285 and 1286 are acted on only for devices on the new history path with a shared
		// helper present.
		case 1285:
			// 开始查询历史记录
			if (isSupportNewHistory) {
				if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
				}
			}
			break;

		case 1286:
			// 获取SDK历史记录，并显示到页面上
			if (isSupportNewHistory) {
				if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
					MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
					refreshNewHistory();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloading obj happens inside the condition, so a match also replaces the cached obj. Only
	 * alarm type 8 shows the vibration alert, with its placeholder filled by an empty string.
	 */
	private void comAlarmInfo(int hHandle){
		// Events for other handles are ignored; obj is only reloaded for this screen's handle.
		if (hHandle != handle || (obj = UserManager.getObjByHandle(hHandle, isPhoneUser)) == null)
		{	
			Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
			return;
		}
		if (obj instanceof Slave)
		{
			Slave obj = (Slave) this.obj;
			
			if (obj != null && obj.rfdev != null)
			{
				RfCommAlarmInfo info = obj.rfdev.cai;
				Log.Activity.d("RfCommAlarmInfo  info.type = " + info.type + ",alarm info.time = " + info.record_time);

				if(info.type == 8){
					String tipValue = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
					dPanel.setAlertStroke(true, tipValue);
					dPanel.postRefreshView();
					Log.Activity.d("RfCommAlarmInfo info tips = " + tipValue);
				}
			}
		}
	}
	
	private void alarmInfo(int hHandle)
	{
		// Same handle filter and obj reload as comAlarmInfo, but the alarm comes from the magnet
		// private data and alerts on info_type 1.
		if (hHandle != handle || (obj = UserManager.getObjByHandle(hHandle, this.isPhoneUser)) == null)
		{
			Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
			return;
		}
		if (obj instanceof Slave)
		{
			Slave obj = (Slave) this.obj;
			if (obj != null && obj.rfdev != null && obj.rfdev.dev_priv_data != null)
			{
				RFDoorMagnetInfo info = (RFDoorMagnetInfo) obj.rfdev.dev_priv_data;
				if (info != null && info.alarm_info != null){
					RFDoorAlarmInfo alarmInfo = info.alarm_info;
					Log.Activity.d("RFDoorAlarmInfo  info.type = " + alarmInfo.info_type + ",alarm info.time = " + alarmInfo.time_stamp);
					if(alarmInfo != null && alarmInfo.info_type == 1){
						String tipValue = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
						Log.Activity.d("RFDoorAlarmInfo device tips = " + tipValue);
						dPanel.setAlertStroke(true, tipValue);
						// postRefreshView is used for the alert redraw, while the other panel
						// updates call refreshView.
						dPanel.postRefreshView();
					}
				}
			}
		}
	}

	/**
	 * Shared by both history paths: it is cleared and rebuilt in full, then the adapter is
	 * notified, and the adapter reads it by position.
	 */
	ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public CurveScroll.CurveScrollData getItemData(int postion) {
			return curvList.get(postion);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};

	
}
