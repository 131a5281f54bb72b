/*
 * Shows the water sensor's state and lets the user pause its alarm. initDevInfo reads the sensor's
 * stat and pause end time from the slave for the handle, and it runs again on resume, on device
 * events and from a delayed refresh. refreshUI then redraws the circle, battery, history curve and
 * button, and it starts or stops the countdown and the repeating alarm sound. A pause sent through
 * sendCmd blocks event redraws until refreshRunnable runs 10 s later. The countdown lives in
 * remainTime, which TimeRefreshHandler lowers on each tick from timeTriggerUtils.
 */
package com.galmevo.rf.watersensor;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Control page of the RF water sensor (first tab of WaterSensorTab): alarm state on the water
 * view, pause/resume of the alarm with a countdown, battery level and the recent history curve.
 */
public class WaterSensorPanelActivity extends BaseActivity {

	/**
	 * Shared by all instances; getFormatTime applies a new pattern before each format, so the
	 * empty starting pattern is never used for output.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

	private int SHOW_TIME = 2 * 1000; // 演示持续时间
	private int refreshSpace = 10 * 1000; // 下发控制后，延时刷新的时间(ms)
	/**
	 * Delay in ms before the first alarm sound and between repeats.
	 */
	private final int SOUND_PLAY_SPACE = 2 * 1000;

	private TextView tvAlarmTitle;
	private TextView tvAlarmMsg;
	private ImageButton ibCheck;
	private WaterSensorView waterSensorView;
	TextView tvAlarmTime;
	private TextView tvPower;
	private ImageView imgvPower;
	private CurveScroll dCurveScroll;

	private int handle;
	private boolean showTitle;
	private Obj obj;
	private DevInfo dev;
	CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;
	/**
	 * Copied from the stat each time initDevInfo finds one, and it gates every use of the shared
	 * history helper on this page.
	 */
	private boolean isSupportNewHistory = false;

	// 输入的数据集
	ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();

	/**
	 * Hands curvList to dCurveScroll, so refreshHistory only has to change the list and notify.
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {
		/**
		 * Adapts curvList for CurveScroll; index must lie within 0 to getCount() - 1.
		 */
		public CurveScroll.CurveScrollData getItemData(int index) {
			return curvList.get(index);
		}

		public int getCount() {
			return curvList.size();
		}
	};

	/**
	 * While false, refreshUI returns at once. sendCmd clears it so device events do not redraw
	 * until refreshRunnable sets it again, and onDestroy clears it for good.
	 */
	boolean isEventRefresh = true;
	private Handler postHandler = new Handler();
	private Runnable refreshRunnable = new Runnable() {
		public void run() {
			// Set before initDevInfo so the refresh is marked as coming from an event.
			isEventRefresh = true;
			// The UI is redrawn only when initDevInfo reports a change.
			boolean isRefresh = initDevInfo();
			if (isRefresh)
				refreshUI();
		}
	};
	/**
	 * True for the SHOW_TIME ms of a demo; during that time refreshCircleUI shows the alarm look
	 * even with no real alarm.
	 */
	boolean demonstraSign = false;
	/**
	 * Seconds left of the alarm pause; a value of 0 also hides the pause button when no alarm is
	 * on.
	 */
	int remainTime = 0;

	SoundUtls soundUtls;
	/**
	 * Keeps the sound runnable from being posted twice; stopAlarmSound clears it, which also ends
	 * the runnable's reposting.
	 */
	boolean isStartAlarmSound;
	final Handler soundPlayHandler = new Handler();
	private Runnable mSoundPlayRunnable = new Runnable() {
		public void run() {
			if (isStartAlarmSound) {
				soundUtls.playSound(4);
				// Reposts itself every 2000 ms, so the sound repeats until isStartAlarmSound turns
				// false.
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
				doErrorStatus();
			}
		}
	};

	/**
	 * Each message from timeTriggerUtils lowers remainTime by one, down to 0, and shows the
	 * result, e.g. 61 becomes 60 and shows 01:00.
	 */
	private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			int remain = 0;
			if (remainTime > 0) {
				remainTime--;
			}
			// Only a remaining time from 0 to 3599 seconds is shown; anything else stops the
			// countdown and shows 0.
			if ((remainTime >= 0) && (remainTime < 3600)) {
				remain = remainTime;
			} else {
				stopCountDown();
			}
			refreshCountDownTxt(remain);
			return true;
		}
	});
	private TimeTriggerUtils timeTriggerUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			showTitle = bundle.getBoolean("isShowTitle");
		}
		// Created before initDevInfo, so the stopCountDown in onDestroy finds it even when the
		// page closes at once for an offline device.
		timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);

		// Without the sensor stat the page has nothing to show, so it closes before the layout is
		// set.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.activity_water_sensor_panel);
		setTitleVisibility(showTitle);

		// 初始化并设置声音、震动
		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		waterSensorView = (WaterSensorView) findViewById(R.id.water_sensor_view);
		imgvPower = (ImageView) findViewById(R.id.imgv_ws_power);
		tvPower = (TextView) findViewById(R.id.tv_ws_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		tvAlarmTime = (TextView) findViewById(R.id.txtv_ws_alarm_time);
		tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck = (ImageButton) findViewById(R.id.btn_check);

		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(waterSensorView);
		dCurveScroll.setCurveScrollAdapter(adapter);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Taps are ignored until initDevInfo has found the stat.
		if (commStat == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_check: // 暂停/恢复报警
			soundUtls.playSound(1);
			// A paused alarm is resumed by sending 0; otherwise the user picks a pause length
			// first.
			if (commStat.is_pause_alarm) {
				if (sendCmd(0)) {
					AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
					stopCountDown();
					refreshCountDownTxt(remainTime);
				}
				// This runs whether or not the send succeeded, so the page shows the alarm as
				// resumed and restarts its sound if the sensor is still alarming.
				commStat.is_pause_alarm = false;
				tvAlarmTime.setVisibility(View.GONE);
				refreshStopButton(commStat.is_pause_alarm);
				if (commStat.is_alarm) {
					startAlarmSound();
				}
			} else {
				showTimeDialog();
			}
			break;
		case R.id.water_sensor_view: // 演示
			// No demo starts while one is running or while a real alarm is shown.
			if (demonstraSign || commStat.is_alarm) {
				break;
			}
			AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
			demonstraSign = true;
			refreshCircleUI();
			soundUtls.playSound(4);
			// After SHOW_TIME ms the sound plays again and the circle goes back to the real state.
			postHandler.postDelayed(new Runnable() {
				public void run() {
					soundUtls.playSound(4);
					// Clears the demonstration flag before redrawing so the circle leaves demo
					// mode.
					demonstraSign = false;
					refreshCircleUI();
				}
			}, SHOW_TIME);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is refreshed when the stat cannot be found.
		if (!initDevInfo()) {
			return;
		}
		// Marks the shared helper's history page as shown again while this page is in front.
		if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
			WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
		}
		// Forces this redraw even if an earlier send left the flag false.
		isEventRefresh = true;
		refreshUI();
		checkStatus(0, handle, dev);
		doErrorStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sound and countdown stop while the page is hidden; onResume starts them again through
		// refreshUI.
		stopAlarmSound();
		stopCountDown();
	}

	@Override
	protected void onDestroy() {
		// Cleared first so that CallbackHandler no longer redraws views during teardown.
		isEventRefresh = false;
		// Drops both the pending refreshRunnable and any pending demo end.
		postHandler.removeCallbacksAndMessages(null);
		stopCountDown();
		stopAlarmSound();
		super.onDestroy();
		// soundUtls is still null when onCreate ended early for an offline device.
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	@Override
	public void CallbackHandler(int cmd, int param1, int param2) {
		super.CallbackHandler(cmd, param1, param2);
		switch (cmd) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// The redraw happens only outside the quiet time after a send and only while the stat
			// is found; the status check and offline handling run for every one of these events.
			if (isEventRefresh && initDevInfo()) {
				refreshUI();
			}
			checkStatus(cmd, param1, dev);
			doErrorStatus();
			break;
		case 1285: // SAE_RF_DEV_COMM_HISTORY_SUMMARY
			if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
				WaterSensorTab.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case 1286: // SAE_RF_DEV_COMM_HISTORY_ITEM
			if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
				WaterSensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;
		default:
			break;
		}
	}

	final void doErrorStatus() {
		// When the base page shows its offline view, the countdown and the alarm sound are
		// stopped.
		if (view_dev_offline != null && view_dev_offline.getVisibility() == View.VISIBLE) {
			stopCountDown();
			stopAlarmSound();
		}
	}

	/**
	 * 初始化设备信息: the water sensor keeps a CommDetector in the private data of its rf
	 * device (dev_type 12).
	 *
	 * @return 是否成功
	 */
	final boolean initDevInfo() {
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// Reset first so that a lookup that fails returns false instead of the previous stat.
		commStat = null;
		if (obj != null && obj.dev_info != null) {
			dev = obj.dev_info;
			Slave slave = (Slave) obj;
			// obj and dev stay set even when this check fails; only commStat decides the result.
			if (slave.rfdev != null && slave.rfdev.dev_type == 12 && slave.rfdev.dev_priv_data != null) {
				CommDetector detector = (CommDetector) slave.rfdev.dev_priv_data;
				commStat = detector.stat;
				alarm_time = detector.alarm_time;
				if (commStat != null) {
					isSupportNewHistory = commStat.is_support_new_history;
				}
			}
		}
		return commStat != null;
	}

	/**
	 * 发送指令至SDK
	 *
	 * @param time 暂停时长(秒)，0 表示恢复
	 * @return 是否成功
	 */
	final boolean sendCmd(int time) {
		// The byte 1 and the time in seconds go to the SDK, and a return of 0 counts as success;
		// only then are remainTime and the pause flag updated.
		boolean ret = CLib.ClRfSetAlarmTime(handle, (byte) 1, time) == 0;
		if (ret) {
			remainTime = time;
			commStat.is_pause_alarm = time != 0;
		}
		// Whatever the result, event redraws stop and one refresh is scheduled 10 s after this
		// send, replacing any pending one.
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, refreshSpace);
		isEventRefresh = false;
		return ret;
	}

	/**
	 * 刷新UI显示
	 */
	final void refreshUI() {
		// Skips the redraw while a send is still waiting for refreshRunnable.
		if (!isEventRefresh) {
			return;
		}
		refreshCircleUI();
		refreshPowerStatus(commStat.abc_battery);
		refreshHistory();
		if (commStat.is_pause_alarm) {
			// The device reports the pause end as an absolute time in seconds in time[0].
			if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
				// For example, a time[0] 1000 s after now gives a remainTime of 1000; an end
				// already past leaves remainTime unchanged.
				int diff = alarm_time.time[0] - (int) (System.currentTimeMillis() / 1000);
				if (diff > 0) {
					remainTime = diff;
				}
			}
			// A pause silences the alarm; without a pause, the sound follows is_alarm.
			startCountDown();
			stopAlarmSound();
			tvAlarmTime.setVisibility(View.VISIBLE);
		} else {
			tvAlarmTime.setVisibility(View.GONE);
			stopCountDown();
			if (commStat.is_alarm) {
				startAlarmSound();
			} else {
				stopAlarmSound();
			}
		}
		refreshStopButton(commStat.is_pause_alarm);
	}

	private void startAlarmSound() {
		// Only the first call posts the sound, and that first sound plays SOUND_PLAY_SPACE ms
		// later.
		if (!isStartAlarmSound) {
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}
	}

	final void stopAlarmSound() {
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}

	final void refreshCircleUI() {
		boolean status;
		// A demo and a real alarm both give the alarm texts and the alarm state of the view.
		if (demonstraSign || commStat.is_alarm) { // 报警
			status = true;
			tvAlarmTitle.setText(getString(R.string.guard_title_alarm));
			tvAlarmMsg.setText(getString(R.string.guard_desp_alarm));
		} else { // 解除报警
			status = false;
			tvAlarmTitle.setText(getString(R.string.guard_title_safe));
			tvAlarmMsg.setText(getString(R.string.guard_desp_safe));
		}
		// The view is changed only when its state differs, so repeated refreshes leave it alone.
		if (status != waterSensorView.getStatus()) {
			waterSensorView.setStatus(status);
			waterSensorView.setWaveStatus(status);
		}
	}

	/**
	 * 刷新显示电池电量: 0..100 map to levels 0..4 in steps of 25; 102 means adapter power.
	 */
	private void refreshPowerStatus(int error) {
		int battery_value = 0;
		// Both 100 and 102 give the full level 4; e.g. 60 gives 60 / 25 = 2, while 101 and
		// anything above 102 give 0.
		if (error == 102 || error == 100) {
			battery_value = 4;
		} else if (error < 100) {
			battery_value = error / 25;
		}
		imgvPower.setImageLevel(battery_value);
		// The text is never shown; only the image level is used.
		tvPower.setVisibility(View.INVISIBLE);
	}

	/**
	 * 刷新暂停按钮显示
	 */
	final void refreshStopButton(boolean isPause) {
		// The button hides when no pause time is left and no alarm is on; otherwise it shows start
		// while paused and pause when not.
		if (remainTime == 0 && !commStat.is_alarm) {
			ibCheck.setVisibility(View.GONE);
		} else {
			ibCheck.setVisibility(View.VISIBLE);
			ibCheck.setImageResource(isPause ? R.drawable.btn_start : R.drawable.btn_pause);
		}
	}

	/**
	 * 刷新倒计时时间, mm:ss
	 *
	 * @param time 单位:秒
	 */
	final void refreshCountDownTxt(int time) {
		// For example, 125 s shows as 02:05.
		tvAlarmTime.setText(String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60));
	}

	/**
	 * Rebuilds the curve from the shared history helper, with one date title per day.
	 */
	private void refreshHistory() {
		// The list is always emptied, so the curve is cleared when the new history is not
		// supported.
		curvList.clear();
		if (isSupportNewHistory && WaterSensorTab.sharedHistoryQueryHelper != null) {
			// Starts with a value that no formatted date equals, so the first item always gets a
			// date title.
			String prevFormatDate = "#";
			for (RfCommHistoryItem item : WaterSensorTab.sharedHistoryQueryHelper.getAllHistories()) {
				long time = item.timestamp * 1000L;
				// Negative times format as an empty date, so they all share one title.
				String currFormatDate = getFormatTime("yyyy-MM-dd", time);
				if (!prevFormatDate.equals(currFormatDate)) {
					CurveScroll.CurveScrollData title = new CurveScroll.CurveScrollData();
					// Records with a negative time get fixed texts instead of a year and day.
					if (time < 0) {
						title.mAction = getString(R.string.lock_time);
						title.mTime = getString(R.string.lock_unsynchronous);
					} else {
						title.mAction = getFormatTime("yyyy", time);
						title.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", time);
					}
					// Title rows get the colour -1 rather than a history colour.
					title.mPointColor = -1;
					curvList.add(title);
					prevFormatDate = currFormatDate;
				}
				CurveScroll.CurveScrollData data = new CurveScroll.CurveScrollData();
				data.mAction = getHistoryAction(item);
				data.mTime = getFormatTime("HH:mm", time);
				data.mPointColor = getHistoryColor(item);
				curvList.add(data);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private String getFormatTime(String format, long date) {
		// A negative time has no date, so an empty string is returned.
		if (date < 0)
			return "";
		// The pattern is set on the shared formatter on every call, so the pattern from the
		// previous call never carries over.
		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(date));
	}

	private String getHistoryAction(RfCommHistoryItem item) {
		// Type 0 gives safe or alarm, type 1 pause cancelled or paused, type 3 normal or low
		// power, with value 0 as the first of each pair; any other type shows as an alarm.
		if (item.type == 0) {
			return getString(item.value == 0 ? R.string.guard_title_safe : R.string.guard_title_alarm);
		} else if (item.type == 1) {
			return getString(item.value == 0 ? R.string.guard_title_pause_canel : R.string.guard_title_pause);
		} else if (item.type == 3) {
			return getString(item.value == 0 ? R.string.guard_title_normal_power : R.string.guard_title_low_power);
		}
		return getString(R.string.guard_title_alarm);
	}

	private int getHistoryColor(RfCommHistoryItem item) {
		Resources res = getResources();
		// Uses the same types and values as getHistoryAction to pick a colour for each record.
		if (item.type == 0) {
			return res.getColor(item.value == 0 ? R.color.rf_alarm_realarm : R.color.rf_alarm_alarm);
		} else if (item.type == 1) {
			return res.getColor(item.value == 0 ? R.color.rf_alarm_restart : R.color.rf_alarm_pause);
		} else if (item.type == 3) {
			return res.getColor(item.value == 0 ? R.color.rf_alarm_rebattery : R.color.rf_alarm_battery_low);
		}
		return res.getColor(R.color.rf_alarm_alarm);
	}

	/**
	 * 暂停报警时长对话框: 5, 10, 15, 30, 45 or 60 minutes.
	 */
	private void showTimeDialog() {
		ArrayList<String> options = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			options.add("" + i * 5);
		}
		for (int i = 2; i <= 4; i++) {
			options.add("" + i * 15);
		}
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		// The text and the selected row 2 both start at 15 minutes, so they agree before the wheel
		// is moved.
		wheelDialogAttach.wheelDesp.setText("15" + getString(R.string.slave_rf_pause_desp));
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_min));
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(options, 1));
		wheelDialogAttach.wheel1.setCurrentItem(2);
		wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(final WheelView wheel, final int oldValue, final int newValue) {
				// Reads the wheel's current row rather than newValue, so the text always matches
				// what is selected.
				final int m = wheel.getCurrentItems();
				int t = 0;
				if (m < 3) {
					// Wheel rows 0-2 map to 5, 10, 15 and rows 3-5 to 30, 45, 60; any other row
					// shows 0.
					t = (m + 1) * 5;
				} else if (m < 6) {
					t = (m - 1) * 15;
				}
				wheelDialogAttach.wheelDesp.setText(t + getString(R.string.slave_rf_pause_desp));
			}
		});
		UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {
			public void onClick(View paramView) {
				int time = 0;
				int m = wheelDialogAttach.wheel1.getCurrentItems();
				if (m < 3) {
					time = (m + 1) * 5;
				} else if (m < 6) {
					// Same mapping as the wheel listener: rows 0-2 give 5/10/15, rows 3-5 give
					// 30/45/60, anything else 0.
					time = (m - 1) * 15;
				}
				// The value is in minutes, so it is sent as seconds, e.g. row 4 gives 45 * 60 =
				// 2700.
				if (sendCmd(time * 60)) {
					// Local state changes only after sendCmd reports success, so a failed send
					// leaves the alarm untouched.
					commStat.is_pause_alarm = true;
					startCountDown();
					stopAlarmSound();
					refreshStopButton(commStat.is_pause_alarm);
					// Shows one second less right away, matching what the first countdown tick
					// will display.
					refreshCountDownTxt(remainTime - 1);
					tvAlarmTime.setVisibility(View.VISIBLE);
				}
			}
		}, getString(R.string.slave_rf_pause));
	}

	/**
	 * 开始倒计时
	 */
	final void startCountDown() {
		// A countdown that is already running is left alone, so a refresh during a pause does not
		// restart it.
		if (!timeTriggerUtils.isRunning()) {
			timeTriggerUtils.reset();
			timeTriggerUtils.startSecondTimer();
		}
	}

	/**
	 * 停止倒计时
	 */
	final void stopCountDown() {
		// Zeroing remainTime here means that after a stop the pause button hides unless an alarm
		// is on.
		remainTime = 0;
		timeTriggerUtils.stop();
	}
}
