/*
 * Shows and controls one RF alarm detector (CO, smoke, gas or SOS, chosen by the slave's type)
 * found by the handle passed in the intent. initDevInfo reloads the slave and its CommDetector
 * state into commStat, and refreshUI redraws the alarm circle, battery, history curve, pause
 * countdown and alarm sound from that state. SDK events reach CallbackHandler, which reloads and
 * redraws, except during the refreshSpace window after a command, when isEventRefresh is false and
 * refreshRunnable later turns it back on. History comes either from the shared SensorTab helper or
 * from the detector's own array merged with records saved locally in onStop.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorControlActivity extends BaseActivity {

	/**
	 * Shared formatter whose pattern is empty until getFormatTime applies one, so every use must
	 * apply its pattern first.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

	/**
	 * Milliseconds in one day (24 × 3600 × 1000), used to slide the one-day window back in
	 * refreshHistory.
	 */
	private long oneDayM = 86400000L;
	/**
	 * In refreshHistory, an item that needs this many one-day steps ends the whole pass, so it and
	 * every later item are left off the curve.
	 */
	private int maxDecNum = 365; // 最多回溯的天数
	private CommHistoryUtils commHistoryUtils;// 读取历史记录工具类
	private SimpleDateFormat simpleDateFormat;// 格式化时间
	private SimpleDateFormat simpleDateFormatYear; // 格式化年字段
	private SimpleDateFormat simpleDateFormatDay; // 格式化日字段
	private Calendar loCalendar; // 获取当前时间
	private int SHOW_TIME = 2 * 1000; // 演示持续时间

	private int refreshSpace = 10 * 1000; // 下发控制后，延时刷新的时间(ms)

	// UI控件变量控件
	private TextView tvAlarmTitle;
	private TextView tvAlarmMsg;
	private TextView tvCenter;
	private ImageButton ibCheck;
	private CircleFlowView mCircleFlowView;
	private Bitmap mBitmap;// 需要转动的图片
	TextView tvAlarmTime;

	private TextView tvPower;
	private ImageView imgvPower;

	// CurveScrollView
	private CurveScroll dCurveScroll;

	private int querySpace = 5;

	// 数据变量
	private int handle;
	private long sn;// 子设备 sn

	private Obj obj;
	private DevInfo dev;

	/**
	 * Merged history in display order; rebuilt on each old-protocol refresh and saved in onStop,
	 * capped at DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM entries.
	 */
	private List<CommHistoryUtils.CommHistory> totalHis = new ArrayList<CommHistoryUtils.CommHistory>(100);
	CommDetectorStat commStat;
	private CommDetectorAlarmTime alarm_time;

	/**
	 * Loaded in onResume for the old protocol only, then merged with fresh device records in
	 * refreshHistory.
	 */
	private List<CommHistoryUtils.CommHistory> localHis; // 保存到本地的历史记录
	/**
	 * Timestamp in seconds of the newest device record; sent as the start of the history query and
	 * saved alongside the history.
	 */
	private int lastTime = 0;

	private int mDevType; // 传感器类型

	private boolean showTitle;

	// 新的协议
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	// 输入的数据集
	ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();

	/**
	 * CurveScroll reads rows through this adapter, so each refresh method rebuilds curvList and
	 * then calls notifyDataSetChanged.
	 */
	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {
		@Override
		public CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}
	};

	/**
	 * While false, refreshUI does nothing, so device events that arrive right after a command
	 * cannot overwrite the state set locally.
	 */
	boolean isEventRefresh = true;

	private Handler postHandler = new Handler();

	/**
	 * Posted refreshSpace ms after each command; it re-enables event refresh and redraws only if
	 * the device still resolves.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isEventRefresh = true;
			if (initDevInfo()) {
				refreshUI();
			}
		}
	};
	/**
	 * True during the tap demo; refreshCircleUI then shows the alarm look even though no alarm is
	 * active.
	 */
	boolean demonstraSign = false;
	/**
	 * Seconds left in an alarm pause; when it is 0 and no alarm is active, refreshStopButton hides
	 * the button.
	 */
	int remainTime = 0;
	private String sensorName = "";

	private final int SOUND_PLAY_SPACE = 2 * 1000;

	// 是否打开新协议
	private boolean isSupportNewHistory = false;

	SoundUtls soundUtls;
	boolean isStartAlarmSound;
	final Handler soundPlayHandler = new Handler();
	/**
	 * Reposts itself every SOUND_PLAY_SPACE ms while isStartAlarmSound is set. Clearing the flag
	 * or removing the callback ends the loop. doErrorStatus runs on each pass, so an offline view
	 * also stops the sound.
	 */
	private Runnable mSoundPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStartAlarmSound) {
				soundUtls.playSound(4);
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
				doErrorStatus();
			}
		}
	};

	/**
	 * Order matters: extras supply the handle before initDevInfo. timeTriggerUtils is created
	 * before the early finish because onDestroy calls stopCountDown. initDevInfo sets
	 * isSupportNewHistory before commHistoryUtils is made.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtraData();

		timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);

		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		// Only the old protocol keeps local history; onStop checks commHistoryUtils for null for
		// this reason.
		if (!isSupportNewHistory) {
			commHistoryUtils = new CommHistoryUtils(this);
		}
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		// Day title pattern: month, the localized month word, then day.
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());

		setContentView(R.layout.activity_sensor_ctrl_page);

		initFlowView();
		setTitleVisibility(showTitle);

		// 初始化并设置声音、震动
		soundUtls = new SoundUtls();
		soundUtls.initAlarmSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

	}

	/**
	 * Looks up views, routes clicks to baseViewOnClickListerCallBack, and attaches the curve
	 * adapter; an SOS device shows a cancel icon on the check button.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		mCircleFlowView = (CircleFlowView) findViewById(R.id.circleflowview);
		imgvPower = (ImageView) findViewById(R.id.imgv_ws_power);
		tvPower = (TextView) findViewById(R.id.tv_ws_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		tvAlarmTime = (TextView) findViewById(R.id.txtv_ws_alarm_time);
		tvCenter = (TextView) findViewById(R.id.txtv_center);
		tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck = (ImageButton) findViewById(R.id.btn_check);

		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(mCircleFlowView);
		dCurveScroll.setCurveScrollAdapter(adapter);

		if (mDevType == 21) { // SOS
			ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
		}
	}

	/**
	 * Every click is ignored until initDevInfo has found detector state.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		if (commStat == null) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_check: { // 暂停/恢复报警

			soundUtls.playSound(1);
			// SOS clears the alarm locally and on the device, then blocks event refresh for
			// refreshSpace so a late event cannot bring the alarm back on screen.
			if (mDevType == 21) { // SOS 报警停止

				commStat.is_alarm = false;
				int ret = CLib.ClRfSetAlarmClc(handle);
				postHandler.removeCallbacks(refreshRunnable);
				postHandler.postDelayed(refreshRunnable, refreshSpace);
				isEventRefresh = false;

				stopAlarmSound();
				refreshStopButton(commStat.is_pause_alarm);
				refreshCircleUI();

				Log.Activity.d("==== ClRfSetAlarmClc ==== ret = " + ret);
			} else {

				// A pause is active, so a zero-second pause resumes alarms; the local pause flag
				// is cleared even when the command fails.
				if (commStat.is_pause_alarm) {
					if (sendCmd(0)) {
						AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
						stopCountDown();
						refreshCountDownTxt(remainTime);
					}
					commStat.is_pause_alarm = false;
					tvAlarmTime.setVisibility(View.GONE);
					refreshStopButton(commStat.is_pause_alarm);

					if (commStat.is_alarm) {
						startAlarmSound();
					}
				} else {
					showTimeDialog();
				}
			}
			break;
		}
		case R.id.circleflowview: { // 演示

			// Taps are ignored while a demo runs or a real alarm is active.
			if (demonstraSign || commStat.is_alarm) {
				break;
			}

			AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
			demonstraSign = true;
			refreshCircleUI();
			soundUtls.playSound(4);
			// Ends the demo after SHOW_TIME; it runs on postHandler, so onDestroy removes it with
			// the other pending callbacks.
			postHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					soundUtls.playSound(4);
					demonstraSign = false;
					refreshCircleUI();
				}
			}, SHOW_TIME);
			break;
		}
		}
	}

	/**
	 * Sound and countdown stop while hidden; the refreshUI in onResume starts them again from
	 * device state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopAlarmSound();
		stopCountDown();
	}

	/**
	 * Reloads the device and redraws. The old protocol first loads saved history, then asks the
	 * device only for records newer than lastTime.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!initDevInfo()) {
			return;
		}

		if (isSupportNewHistory) { // 新协议
			if (SensorTab.sharedHistoryQueryHelper != null) {
				SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			}
			isEventRefresh = true;
			refreshUI();
		} else {
			if (obj != null) {

				localHis = commHistoryUtils.getHistoryJsonData(sn);
				lastTime = commHistoryUtils.getHistoryLastTime(sn);
				Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
				int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
				CLib.ClRFGWDevWorkQuery(dev.handle, new int[] { obj.handle });
				Log.Activity.d("query history ret=" + ret);
			}

			isEventRefresh = true;
			refreshUI();
		}

		// Both run even when no refresh happens, so the offline view can stop sound and countdown.
		checkStatus(0, handle, dev);

		doErrorStatus();
	}

	/**
	 * When the base offline view is visible, stops the countdown and the repeating alarm sound.
	 */
	final void doErrorStatus() {
		if (view_dev_offline.getVisibility() == View.VISIBLE) {
			Log.Activity.d("view_dev_offline.getVisibility() = " + view_dev_offline.getVisibility());
			stopCountDown();
			stopAlarmSound();
		}
	}

	/**
	 * Turns off event refresh and drops every pending postHandler callback (refresh and demo)
	 * before teardown.
	 */
	@Override
	protected void onDestroy() {
		isEventRefresh = false;
		postHandler.removeCallbacksAndMessages(null);
		stopCountDown();
		stopAlarmSound();
		super.onDestroy();
		// mCircleFlowView is null when onCreate closed the page before setContentView.
		if (mCircleFlowView != null) {
			mCircleFlowView.recly();
		}
		if (soundUtls != null) {
			soundUtls.release();
		}
	}

	/**
	 * Saves the first DOORLOCAL_INFO_NUM merged records and lastTime, so the next onResume queries
	 * only newer device history.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isSupportNewHistory && commHistoryUtils != null && !totalHis.isEmpty()) {
			if (totalHis.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) { // 最多保存 DOORLOCAL_INFO_NUM 条记录
				commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
			} else {
				commHistoryUtils.saveHistoryToJSON(sn, totalHis);
			}
			commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
			Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
		}
	}

	/**
	 * Events 1–4 and 11 carry device state; 1285 starts the shared history query and 1286 pulls
	 * new items and redraws the curve, both for the new protocol only.
	 */
	@Override
	protected void CallbackHandler(int cmd, int param1, int param2) {
		super.CallbackHandler(cmd, param1, param2);
		switch (cmd) {
		// 设备状态相关事件
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:

			// Redraw is skipped while isEventRefresh is false, but the status check below still
			// runs.
			if (isEventRefresh && initDevInfo()) {
				refreshUI();
			}

			checkStatus(cmd, param1, dev);
			doErrorStatus();

			break;

		case 1285: // SAE_RF_DEV_COMM_HISTORY_SUMMARY
			Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
			if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
				SensorTab.sharedHistoryQueryHelper.startQueryHistory();
			}

			break;

		case 1286: // SAE_RF_DEV_COMM_HISTORY_ITEM
			Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
			if (isSupportNewHistory && SensorTab.sharedHistoryQueryHelper != null) {
				SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshNewHistory();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Decodes a raw resource with RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		Options opt = new Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * 初始化FlowView 图标
	 */
	private void initFlowView() {
		// Picks bitmap, icon index and name from rfdev.dev_type: 14 → CO/0, 15 → smoke/1, 11 →
		// gas/2, 21 → SOS/3. Any other type leaves mBitmap unset and icon 0. For English, the
		// Latin names get a leading space because sensorName is appended to a message.
		if (obj != null) {
			RFDevStatu rfdev = ((Slave) obj).rfdev;
			int icon_res = 0;
			if (14 == rfdev.dev_type) {
				mBitmap = readBitMap(getApplicationContext(), R.drawable.co_icon);

				sensorName = "CO";
				if (language.equals("en")) {
					sensorName = " CO";
				}

				icon_res = 0;
			} else if (15 == rfdev.dev_type) {
				mBitmap = readBitMap(getApplicationContext(), R.drawable.smoke_ic);

				icon_res = 1;
				sensorName = getString(R.string.slave_rf_gas_smoke);
			} else if (11 == rfdev.dev_type) {
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
				icon_res = 2;

				sensorName = getString(R.string.slave_rf_gas_desp);
			} else if (21 == rfdev.dev_type) {
				mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
				icon_res = 3;

				sensorName = "SOS";
				if (language.equals("en")) {
					sensorName = " SOS";
				}
			}

			mCircleFlowView.initFlowView(mBitmap, icon_res);

		}
	}

	/**
	 * 发送指令至SDK
	 * 
	 * @param time
	 *            暂停时长(秒)，0 表示恢复
	 * @return 是否成功
	 */
	final boolean sendCmd(int time) {
		// Returns true only when CLib returns 0; success stores the pause length in seconds (e.g.
		// 15 min → 900), and 0 means resume. Event refresh is blocked for refreshSpace whether or
		// not the call succeeds.
		boolean ret = false;

		if (CLib.ClRfSetAlarmTime(handle, (byte) 1, time) == 0) {
			ret = true;
		}

		if (ret) {
			remainTime = time;
			commStat.is_pause_alarm = time == 0 ? false : true;
		}

		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, refreshSpace);
		isEventRefresh = false;

		return ret;
	}

	/**
	 * 初始化设备信息
	 * 
	 * @return 是否成功
	 */
	final boolean initDevInfo() {
		// Resolves the slave again on each call. commStat is set only for dev_type 30 with
		// ext_type 50, 51, 54, 56 or 57 and non-null private data. A null slave clears it; any
		// other non-matching slave keeps the earlier value. Returns whether commStat is set.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			sn = obj.sn;
			dev = obj.dev_info;

			int devtype;
			Slave slave = (Slave) obj;

			devtype = slave.dev_type;
			if (devtype == 30) {
				int exttype = slave.ext_type;
				if ((exttype == 54) || (exttype == 56) || (exttype == 50)
						|| (exttype == 51) || (exttype == 57)) {
					if (slave.rfdev.dev_priv_data != null) {
						commStat = ((CommDetector) slave.rfdev.dev_priv_data).stat;
						alarm_time = ((CommDetector) slave.rfdev.dev_priv_data).alarm_time;
						isSupportNewHistory = commStat.is_support_new_history;
					}
				}
			}

		} else {
			commStat = null;
		}

		return commStat != null;
	}

	/**
	 * 刷新UI显示
	 */
	final void refreshUI() {
		// Callers must have a non-null commStat. For SOS the check button shows only during an
		// alarm; other types show either the pause countdown or alarm sound.
		if (isEventRefresh) {
			refreshCircleUI();
			refreshPowerStatus(commStat.abc_battery);
			if (isSupportNewHistory) { // 是否支持新的红外协议
				refreshNewHistory();
			} else {
				refreshHistory();
			}

			if (mDevType == 21) { // SOS
				if (commStat.is_alarm) {
					startAlarmSound();
					ibCheck.setVisibility(View.VISIBLE);
				} else {
					stopAlarmSound();
					ibCheck.setVisibility(View.INVISIBLE);
				}

			} else {
				if (commStat.is_pause_alarm) {

					if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {

						// Remaining pause is the device end time minus phone time, both in
						// seconds: end 1000900, now 1000000 → 900 s → "15:00". Only a positive
						// difference replaces remainTime.
						int android_sec = (int) (System.currentTimeMillis() / 1000);
						int dev_sec = alarm_time.time[0];

						int diff = dev_sec - android_sec;

						if (diff > 0) {
							remainTime = diff;
						}
					}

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
		}
	}

	/**
	 * The first sound plays after SOUND_PLAY_SPACE; the flag keeps repeated refreshes from
	 * restarting that delay.
	 */
	private void startAlarmSound() {
		if (!isStartAlarmSound) {
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}
	}

	/**
	 * Removing the runnable and clearing the flag together end the repeat loop.
	 */
	final void stopAlarmSound() {
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}

	/**
	 * Title and message follow demo first, then real alarm, then idle. The circle view gets a new
	 * status only when it differs from its current one.
	 */
	final void refreshCircleUI() {
		boolean status;
		boolean flowex = status = commStat.is_alarm;
		String title;
		String msg;

		if (demonstraSign) {
			flowex = true;
			status = true;
			title = getString(R.string.slave_rf_alarminfo_alarm);
			msg = getString(R.string.slave_rf_senser_desp_noti) + sensorName;

		} else if (commStat.is_alarm) { // 报警
			status = true;
			title = getString(R.string.slave_rf_alarminfo_alarm);
			msg = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
		} else { // 解除报警
			status = false;
			title = getString(R.string.is_guard_open);
			msg = getString(R.string.slave_rf_senser_desp_noti_no) + sensorName;
		}

		// SOS has no title or message and shows its state in the centre text instead.
		if (mDevType == 21) { // SOS类型
			title = "";
			msg = "";
			if (!commStat.is_alarm && !demonstraSign) { // 不处于报警，显示解除报警
				tvCenter.setText(getString(R.string.slave_rf_alarminfo_realarm));
			} else {
				tvCenter.setText("SOS");
			}
		}

		tvAlarmTitle.setText(title);
		tvAlarmMsg.setText(msg);

		if (status != mCircleFlowView.getStatus()) {
			mCircleFlowView.setStatus(status);
			mCircleFlowView.setFlowStatus(flowex);
		}
	}

	/**
	 * 刷新显示电池电量
	 * 
	 * @param error
	 *            异常状态 或电量百分比
	 */
	private void refreshPowerStatus(int error) {
		// Percent to icon level: 100 → 4, 75–99 → 3, 50–74 → 2, 25–49 → 1, below 25 → 0. Values
		// above 100 are codes: 102 (adapter power) → 4, all others → 0. For example, 60 gives
		// level 2.
		int battery_value = 0;
		Log.Activity.d("error abc_battery=" + error);
		if (error > 100) {// 错误
			if (error == 102) {// 适配器供电
				battery_value = 4;
			}
		} else {
			if (error == 100) {// 已充满
				battery_value = 4;
			} else if (error < 100 && error >= 75) {
				battery_value = 3;
			} else if (error < 75 && error >= 50) {
				battery_value = 2;
			} else if (error < 50 && error >= 25) {
				battery_value = 1;
			} else {
				battery_value = 0;
			}
			tvPower.setVisibility(View.VISIBLE);
			tvPower.setText(String.valueOf(error) + "%");
		}

		// Expects the power image's drawable to be a LevelListDrawable.
		Drawable powerDraw = imgvPower.getDrawable();
		((LevelListDrawable) powerDraw).setLevel(battery_value);

		tvPower.setVisibility(View.INVISIBLE);
		if (!checkSupportBattery()) {
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 检查设备是否支持电池电量显示
	 * 
	 * @return 是否支持
	 */
	private boolean checkSupportBattery() {
		// Returns false only for a gas detector (rfdev.dev_type 11); a missing slave or rfdev
		// counts as supported.
		boolean ret = false;
		// 燃气探测器不支持电量检测
		if (obj == null) {
			return true;
		}

		RFDevStatu rfdev = ((Slave) obj).rfdev;
		if (rfdev == null) { // 为空 默认支持
			ret = true;
		} else {
			if (!(11 == rfdev.dev_type)) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * 刷新暂停按钮显示
	 * 
	 * @param isPause
	 *            是否处于暂停
	 */
	final void refreshStopButton(boolean isPause) {
		// Hidden when no pause time is left and no alarm is active; otherwise the icon shows start
		// while paused and pause while running, and SOS keeps its own icon.
		if (remainTime == 0 && !commStat.is_alarm) {
			ibCheck.setVisibility(View.GONE);
		} else {
			ibCheck.setVisibility(View.VISIBLE);
			if (mDevType != 21) { // SOS 时不切换图标
				if (isPause) {
					ibCheck.setImageResource(R.drawable.btn_start);
				} else {
					ibCheck.setImageResource(R.drawable.btn_pause);
				}
			}
		}
	}

	/**
	 * 刷新布防倒计时时间
	 * 
	 * @param time
	 *            单位:秒
	 */
	final void refreshCountDownTxt(int time) {
		// Formats seconds as zero-padded mm:ss with minutes uncapped, e.g. 125 → "02:05" and 3600
		// → "60:00".
		int min = time / 60;
		int sec = time % 60;

		StringBuffer sb = new StringBuffer();
		if (min < 10) {
			sb.append("0");
		}
		sb.append(min).append(":");

		if (sec < 10) {
			sb.append("0");
		}
		sb.append(sec);

		tvAlarmTime.setText(sb.toString());
	}

	/**
	 * 获取参数
	 */
	private void getExtraData() {
		// Missing int extras read as 0, so a missing devType is treated as a non-SOS type.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.handle = bundle.getInt("handle");
			mDevType = bundle.getInt("devType", 0);
			showTitle = bundle.getBoolean("isShowTitle");
		}
	}

	// 新协议
	private void refreshNewHistory() {

		// Rebuilds the curve in the helper's order and adds a date title whenever the yyyy-MM-dd
		// day changes. The "#" seed makes the first item always get a title.
		mHistoryList.clear();

		if (SensorTab.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(SensorTab.sharedHistoryQueryHelper.getAllHistories());
		}

		curvList.clear();

		String prevFormatDate = "#"; // 前一个格式化的数据
		String currFormatDate; // 当前历史的格式化数据
		for (RfCommHistoryItem item : mHistoryList) {
			// Record timestamps are seconds; Date needs milliseconds.
			long time = item.timestamp * 1000L;
			currFormatDate = getFormatTime("yyyy-MM-dd", time);
			// 每天只有一个时间标题
			if (!prevFormatDate.equals(currFormatDate)) {
				CurveScrollData title = buildTimeTitle(time);
				curvList.add(title);
				prevFormatDate = currFormatDate;
			}

			CurveScrollData data = new CurveScrollData();
			data.mAction = getHistoryAction(item);
			data.mTime = getFormatTime("HH:mm", time);
			data.mPointColor = getHistoryColor(item);
			curvList.add(data);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取一个格式化时间
	 * 
	 * @param format
	 *            格式
	 * @param date
	 *            要格式化的时间 有效性由调用这保证
	 * @return 格式化后的时间字符串
	 */
	private String getFormatTime(String format, long date) {
		// A negative time returns an empty string instead of a pre-epoch date.
		if (date < 0)
			return "";

		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(date));
	}

	/**
	 * 创建时间标题
	 * 
	 * @param time
	 *            时间(ms)，小于0表示未同步
	 * @return 时间标题
	 */
	private CurveScrollData buildTimeTitle(long time) {
		// A negative time marks an unsynced clock and gets a fixed label; title rows carry -1 as
		// their point color.
		CurveScrollData title = new CurveScrollData();
		if (time < 0) {
			title.mAction = getString(R.string.lock_time);
			title.mTime = getString(R.string.lock_unsynchronous);

		} else {
			title.mAction = getFormatTime("yyyy", time);
			title.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", time);
		}
		title.mPointColor = -1;
		return title;
	}

	/**
	 * 获取当前红外历史记录 Action
	 * 
	 * @return 记录描述
	 */
	private String getHistoryAction(RfCommHistoryItem item) {
		// New-protocol codes: type 0 is alarm (1) or clear (0), 3 is battery low/normal, 1 is
		// pause/restart. Unknown codes show the alarm text. These type numbers differ from the old
		// protocol's info_type.
		if (item.type == 0) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (item.type == 3) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (item.type == 1) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}

		return getString(R.string.slave_rf_alarminfo_alarm);
	}

	/**
	 * 获取当前历史记录显示颜色
	 * 
	 * @param item
	 *            当前记录
	 * @return 显示颜色
	 */
	private int getHistoryColor(RfCommHistoryItem item) {
		// Uses the same code mapping as getHistoryAction, and unknown codes fall back to the alarm
		// color.
		Resources res = getResources();// 获取资源

		if (item.type == 0) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_realarm);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_alarm);
			}
		} else if (item.type == 3) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_rebattery);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (item.type == 1) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_restart);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_pause);
			}
		}
		return res.getColor(R.color.rf_alarm_alarm);
	}

	/**
	 * 刷新历史
	 */
	private void refreshHistory() {
		// Keeps valid device records, merges them with local history, then walks a one-day window
		// back from today's end, adding a date title each time an item falls on a new day.
		CommDetectorHistory[] historys = getHistories();

		List<CommHistoryUtils.CommHistory> newHis = new ArrayList<CommHistoryUtils.CommHistory>();

		if (historys != null) {
			for (CommDetectorHistory rehis : historys) {
				if (rehis.is_valid) {
					CommHistoryUtils.CommHistory chs = new CommHistoryUtils.CommHistory(rehis);
					newHis.add(chs);
				}
			}
		}

		if (newHis.size() > 0) {
			// Collections.sort is stable, so reversing first puts records with equal keys in
			// reverse device order.
			Collections.reverse(newHis);
			Collections.sort(newHis);
			// After sorting, the first record gives lastTime for the next query.
			CommHistoryUtils.CommHistory lastHistory = newHis.get(0);
			lastTime = lastHistory.time_stamp;
		}

		totalHis.clear();

		// 组合数据
		SensorHistoryActivity.combineHistoryList(localHis, newHis);
		totalHis.addAll(newHis);

		// The calendar is fixed at 23:59:59 of the day of the first refresh and is reused
		// afterwards.
		initCalendar(); // 初始化日历控件信息

		// The window is (endDate, startDate], one day ending at the calendar time. It restarts on
		// every refresh but only moves backwards inside the loop, so items are expected newest
		// first.
		Date startDate = loCalendar.getTime();
		long startTime = startDate.getTime();
		Date endDate = new Date(startTime - oneDayM);

		Date currDate = new Date();

		curvList.clear();

		for (int i = 0; i < totalHis.size(); i++) { // 插入时发现是同一天：则不再插入标题

			CommHistoryUtils.CommHistory item = totalHis.get(i);
			currDate.setTime(item.time_stamp * 1000L);
			boolean isNew = i == 0;
			// 校验时间范围
			int decNum = 0;
			boolean isContinue = false;
			// Example: an item two days old fails twice, the window steps back two days, then it
			// matches and gets a title because isNew was set by the step.
			while (decNum < maxDecNum) {
				if (currDate.compareTo(startDate) < 1 && currDate.compareTo(endDate) > 0) {
					if (isNew) {
						isNew = false;
						CurveScrollData title = buildTimeTitle(currDate);
						curvList.add(title);
					}
					break;
				}

				// 第一个，大于now的忽略
				if (i == 0 && currDate.compareTo(startDate) > 0) {
					// 删除此项
					totalHis.remove(i);
					// Stepping i back to -1 makes the loop retry index 0, so every leading item
					// later than the window's end is dropped in turn.
					i--;
					isContinue = true;
					break;
				}
				startDate.setTime(startDate.getTime() - oneDayM);
				endDate.setTime(endDate.getTime() - oneDayM);

				isNew = true;
				decNum++;
			}

			// An item older than maxDecNum steps stops the pass, so no later item is drawn.
			if (decNum == maxDecNum) { // 未找到合适日历控件
				break;
			}

			if (isContinue) {
				continue;
			}

			CurveScrollData data = new CurveScrollData();
			data.mAction = getHistoryAction(item);
			// Item rows show only HH:mm; the year and day are in the title row.
			data.mTime = simpleDateFormat.format(currDate);
			data.mPointColor = getHistoryColor(item);

			curvList.add(data);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化日历控件
	 */
	private void initCalendar() {

		// Sets only the clock fields, so the milliseconds of the creation time remain.
		if (loCalendar == null) {
			loCalendar = Calendar.getInstance();

			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}

	/**
	 * 创建时间标题
	 * 
	 * @param date
	 *            标题日期
	 * @return 时间标题
	 */
	private CurveScrollData buildTimeTitle(Date date) {
		// Old-protocol title: year as the action, localized month/day as the time, -1 as the title
		// color.
		CurveScrollData title = new CurveScrollData();
		title.mAction = simpleDateFormatYear.format(date);
		title.mTime = simpleDateFormatDay.format(date);
		title.mPointColor = -1;

		return title;
	}

	/**
	 * 获取当前历史记录显示颜色
	 * 
	 * @param item
	 *            当前记录
	 * @return 显示颜色
	 */
	private int getHistoryColor(CommHistoryUtils.CommHistory item) {
		// Old-protocol codes: info_type 0 alarm, 1 battery, 2 pause/restart. Unknown codes are
		// drawn in black.
		Resources res = getResources();// 获取资源

		if (item.info_type == 0) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_realarm);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_alarm);
			}
		} else if (item.info_type == 1) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_rebattery);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (item.info_type == 2) {
			if (item.value == 0) {
				return res.getColor(R.color.rf_alarm_restart);
			} else if (item.value == 1) {
				return res.getColor(R.color.rf_alarm_pause);
			}
		}
		return Color.BLACK; // 黑色
	}

	/**
	 * 获取当前红外历史记录 Action
	 * 
	 * @return 记录描述
	 */
	private String getHistoryAction(CommHistoryUtils.CommHistory item) {
		// Unknown old-protocol codes show the clear-alarm text, unlike the new-protocol fallback.
		if (item.info_type == 0) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (item.info_type == 1) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (item.info_type == 2) {
			if (item.value == 0) {
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (item.value == 1) {
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return getString(R.string.slave_rf_alarminfo_realarm);
	}

	/**
	 * 获取红外探测器历史记录
	 * 
	 * @return 历史记录，无则返回 null
	 */
	private CommDetectorHistory[] getHistories() {
		// Uses the same type check as initDevInfo and returns the detector's own history array, or
		// null when that check fails.
		if (obj == null || obj.dev_info == null) {
		} else {
			int devtype;
			Slave slave = (Slave) obj;
			devtype = slave.dev_type;
			if (devtype == 30) {
				int exttype = slave.ext_type;
				if ((exttype == 51) || (exttype == 50) || (exttype == 54)
						|| (exttype == 56) || (exttype == 57)) {
					if (slave.rfdev.dev_priv_data != null) {
						CommDetectorHistory[] his = ((CommDetector) slave.rfdev.dev_priv_data).his;
						return his;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 暂停报警时长对话框
	 */
	private void showTimeDialog() {
		// Choices in minutes: 5, 10, 15, then 30, 45, 60.
		ArrayList<String> options = new ArrayList<String>();

		for (int i = 1; i <= 3; i++) {
			options.add("" + i * 5);
		}

		for (int i = 2; i <= 4; i++) {
			options.add("" + i * 15);
		}

		final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheelDesp.setText("15" + getString(R.string.slave_rf_pause_desp));
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setLabel(getString(R.string.timeformat_min));
		attach.wheel1.setAdapter(new StringWheelAdapter(options, 1));
		attach.wheel1.setCurrentItem(2);
		attach.wheel1.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int value = 0;
				// Index to minutes: below 3 → (i+1)×5, below 6 → (i−1)×15; index 3 → 30 and index
				// 5 → 60. The default index 2 is 15, matching the initial "15" text.
				newValue = wheel.getCurrentItems();
				if (newValue < 3) {
					value = (1 + newValue) * 5;
				} else if (newValue < 6) {
					value = (newValue - 1) * 15;
				}

				attach.wheelDesp.setText(value + getString(R.string.slave_rf_pause_desp));
			}
		});

		UIHelper.showDefualtDialog(this, attach, new OnClickListener() {
			@Override
			public void onClick(View v) { // 计算出设备时间
				int time = 0;
				int curr = attach.wheel1.getCurrentItems();
				if (curr < 3) {
					time = (1 + curr) * 5;
				} else if (curr < 6) {
					time = (curr - 1) * 15;
				}
				// Minutes are sent as seconds, e.g. 30 → 1800.
				if (sendCmd(time * 60)) {
					commStat.is_pause_alarm = true;
					startCountDown();
					stopAlarmSound();
					refreshStopButton(commStat.is_pause_alarm);
					// Shows one second less at once, matching the first decrement the countdown
					// will make.
					refreshCountDownTxt(remainTime - 1);
					tvAlarmTime.setVisibility(View.VISIBLE);

				}
			}
		}, getString(R.string.slave_rf_pause));
	}

	// 定时处理
	private TimeTriggerUtils timeTriggerUtils;

	/**
	 * Each trigger message takes one second off remainTime and hides the text at zero.
	 */
	private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (remainTime > 0) {
				remainTime--;
			} else {
				tvAlarmTime.setVisibility(View.INVISIBLE);
			}

			int time = remainTime;
			// A negative value or one of an hour or more shows 00:00 and stops the countdown,
			// which also zeroes remainTime.
			if (time < 0 || time >= 60 * 60) { // 过滤大于等于60分钟的布防
				time = 0;
				stopCountDown();
			}
			refreshCountDownTxt(time);

			return true;
		}
	});

	/**
	 * 开始倒计时
	 */
	final void startCountDown() {
		// Does nothing while already running, so repeated refreshes do not reset the timer.
		if (!timeTriggerUtils.isRunning()) {
			timeTriggerUtils.reset();
			timeTriggerUtils.startSecondTimer();

		}
	}

	/**
	 * 停止倒计时
	 */
	final void stopCountDown() {
		// Zeroing remainTime means a later refreshStopButton hides the button unless an alarm is
		// active.
		remainTime = 0;
		timeTriggerUtils.stop();
	}
}
