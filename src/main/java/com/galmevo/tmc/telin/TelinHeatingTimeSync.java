/*
 * Shows the phone's clock next to the heater's clock, both ticking once per second, and lets the
 * user sync the device clock by hand or toggle automatic sync. The device time is estimated from
 * the last reported dev_time plus the seconds elapsed since local_update_time. It is then advanced
 * locally by SecondTimer, whose background Timer posts to mHandler. onStart asks the device to
 * refresh its time, and callback type 4 for this handle reloads the device object and rebuilds the
 * device clock. The timer starts in onResume and stops in onDestroy.
 */
package com.galmevo.tmc.telin;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class TelinHeatingTimeSync extends BaseActivity{
	private TeLinHeating teLinHeating;
	private Button btnSetHandleSync;
	private View viewSetAutoSync;
	private View viewCheck;
	private int btnNormalColor;
	private int btnPressedColor;
	private int btnFbdColor;
	private int btnWhite;
	private int cornerSize;
	private int strokeSize;
	private int handle;
	/**
	 * Started in onResume only when it is not already running, so coming back to the screen does
	 * not reseed the phone clock. It is stopped only in onDestroy.
	 */
	private SecondTimer secondTimer;
	private static final String TIME_FORMAT = "HH:mm:ss";
	/** 时间格式化 */
	SimpleDateFormat timeFormat;
	/** 手机时间的成员 */
	TextView txtvPhoneSyncTime;
	/** 设备时间的成员 */
	TextView txtvAutoSyncTime;
	/** 手机时间的显示 */
	Date datePhone;
	/** 设备时间的显示 */
	Date dateDev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle comes first because refreshData needs it. refreshUI follows setContentView
		// because it uses viewCheck, which initSubView looks up.
		getExtraData();
		initResData();
		refreshData();
		setContentView(R.layout.activity_telin_heating_time_sync);
		refreshUI();
		setTitle("时钟同步");
		secondTimer = new SecondTimer(mHandler);
		// The handler reads timeFormat only after the timer starts in onResume, so creating it
		// last in onCreate is early enough.
		timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshDevTime();
	}

	/**
	 * 获取额外数据
	 */
	private void getExtraData() {
		Bundle extras = getIntent().getExtras();
		// Reads the device handle from the launching intent; a missing key yields 0 through
		// Bundle.getInt.
		handle = extras.getInt("handle");
	}

	/**
	 * 初始化资源数据
	 */
	private void initResData() {

		Resources resources = getResources();
		this.btnFbdColor = resources.getColor(R.color.read_gray);
		this.btnWhite = resources.getColor(R.color.smoke_white);
		this.btnPressedColor = resources.getColor(R.color.main_color);
		this.btnNormalColor = resources.getColor(R.color.main_color);
		int defaultRadius = resources.getDimensionPixelSize(R.dimen.control_main);
		// The corner radius is half the control_main dimension in pixels.
		this.cornerSize = defaultRadius / 2;
		// One density unit in pixels, truncated; for example, density 2.75 gives a 2-pixel stroke.
		this.strokeSize = (int) (resources.getDisplayMetrics().density * 1.0F);
	}

	/**
	 * 更新数据
	 */
	private void refreshData() {
		DevInfo dev;
		dev = MyUtils.getDevByHandle(this.handle, isPhoneUser);

		if (dev != null && dev.com_udp_info != null) {
			this.teLinHeating = (TeLinHeating) dev.com_udp_info.device_info;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		this.txtvPhoneSyncTime = (TextView) findViewById(R.id.txtv_phone_sync);
		this.txtvAutoSyncTime = (TextView) findViewById(R.id.txtv_auto_sync);
		this.btnSetHandleSync = (Button) findViewById(R.id.btn_telin_handl_sync);
		this.viewSetAutoSync = findViewById(R.id.lil_telin_check_box);
		this.viewCheck = findViewById(R.id.imgv_telin_check_box);

		// 初始化按钮
		GradientDrawable disabledBg = ViewUtils.buildShapeStrokeDrawable(this.btnFbdColor, this.btnWhite, this.strokeSize, this.cornerSize);
		GradientDrawable pressedBg = ViewUtils.buildShapeStrokeDrawable(this.btnPressedColor, this.btnPressedColor, this.strokeSize, this.cornerSize);
		GradientDrawable defaultBg = ViewUtils.buildShapeStrokeDrawable(this.btnNormalColor, this.btnWhite, this.strokeSize, this.cornerSize);
		this.btnSetHandleSync.setBackgroundDrawable(ViewUtils.buildStateListDrawable(disabledBg, null, pressedBg, defaultBg));
		this.btnSetHandleSync.setTextColor(ViewUtils.buildColorStateListDrawable(this.btnFbdColor, this.btnWhite, this.btnWhite, this.btnNormalColor));
		// 设置监听器
		setSubViewOnClickListener(this.btnSetHandleSync);
		setSubViewOnClickListener(this.viewSetAutoSync);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		// 手动同步
		if (id == R.id.btn_telin_handl_sync) {
			sendHandleSyncCmd();
		} else if (id == R.id.lil_telin_check_box) {
			// The check mark is flipped before the command is sent, and sendAutoSyncCmd flips it
			// back if the call returns an error.
			this.viewCheck.setSelected(!this.viewCheck.isSelected());
			sendAutoSyncCmd(this.viewCheck.isSelected());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果定时器已经启动了，就不再启动
		if (!this.secondTimer.isRunning()) {
			// “手机当前时间”的初始化
			this.datePhone = new Date(System.currentTimeMillis());
			this.secondTimer.startSecondTimer();
		}

	}

	/**
	 * 刷新ui
	 */
	private void refreshUI() {
		if (this.teLinHeating != null) {
			this.viewCheck.setSelected(this.teLinHeating.is_auto_sync);
			initDevTimer();
		}
	}

	private void refreshDevTime() {
		if (this.teLinHeating != null) {
			// Only requests a refresh; dateDev changes when a later type 4 callback runs refreshUI
			// again.
			teLinHeating.ctrlRefreshDevTime(this.handle);
		}
	}

	/** 根据设备的时间进行初始化 */
	private void initDevTimer() {
		if (this.teLinHeating != null && this.teLinHeating.is_data_valid) {
			// Device seconds equal now + dev_time - local_update_time; for example, now 1000,
			// dev_time 5000 and local_update_time 990 give 5010. The multiply by 1000L widens to
			// long, so the milliseconds do not overflow int.
			int dev_last_time = (int) (System.currentTimeMillis() / 1000) + this.teLinHeating.dev_time
					- this.teLinHeating.local_update_time;
			this.dateDev = new Date(dev_last_time * 1000L);
		}
	}

	/**
	 * Created during field setup on the activity's thread, so messages are handled there and may
	 * touch views. Each message from SecondTimer shows both clocks and then moves them forward by
	 * 1000 ms.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (datePhone != null) {
				txtvPhoneSyncTime.setText(timeFormat.format(datePhone));
				datePhone.setTime(datePhone.getTime() + 1000);
			}

			if (dateDev != null) {
				txtvAutoSyncTime.setText(timeFormat.format(dateDev));
				dateDev.setTime(dateDev.getTime() + 1000);
			} else {
				// dateDev stays null until valid device data arrives, so a placeholder text is
				// shown instead.
				txtvAutoSyncTime.setText("获取中...");
			}
			return true;
		}
	});

	/** 1000ms的定时器 用于刷新时间 */
	class SecondTimer {
		private TimerTask mTask;
		private Timer mTimer;

		Handler handler;
		AtomicInteger atomicInteger;
		private boolean isRunning;

		public SecondTimer(Handler handler) {
			this.handler = handler;
			atomicInteger = new AtomicInteger();
			atomicInteger.set(0);
		}

		/**
		 * Any previous Timer is cancelled first, so only one task posts messages. A cancelled
		 * TimerTask cannot be scheduled again, which is why mTask is cleared and rebuilt.
		 */
		public void startSecondTimer() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTask = null;
			}

			mTimer = new Timer();
			if (mTask == null) {
				mTask = new TimerTask() {

					@Override
					public void run() {

						// Counts ticks for getSecondTime. The counter is atomic because the Timer
						// thread writes it.
						atomicInteger.incrementAndGet();

						handler.sendEmptyMessage(0);
					}
				};
			}

			// The first tick runs at once, then every 1000 ms on the Timer's own thread.
			mTimer.schedule(mTask, 0, 1000);// 1000ms
			isRunning = true;
		}

		public void stop() {
			pause();
			// Unlike pause, stop also resets the tick count.
			atomicInteger.set(0);
		}

		public void pause() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
				mTask = null;
			}
			isRunning = false;
		}

		public void reset() {
			atomicInteger.set(0);
		}

		public int getSecondTime() {
			return atomicInteger.get();
		}

		/** 返回是否正在运行 */
		public boolean isRunning() {
			return isRunning;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the Timer thread, so it no longer posts messages after the activity is gone.
		secondTimer.stop();
	}

	/** 发送手机同步的命令 */
	private void sendHandleSyncCmd() {
		if (this.teLinHeating != null) {
			// A zero result counts as success and is confirmed with a toast; other values are
			// error codes shown to the user.
			int rs = this.teLinHeating.ctrlSync(this.handle);
			if (rs != 0) {
				CLib.showRSErro(TelinHeatingTimeSync.this, rs);
			} else {
				AlertToast.showAlert(TelinHeatingTimeSync.this, "同步成功");
			}
		}
	}

	/** 发送自动同步的命令 */
	private void sendAutoSyncCmd(boolean isSelected) {
		if (this.teLinHeating != null) {
			// The new state is stored on the device object before ctrlAutoSync is called with only
			// the handle.
			this.teLinHeating.is_auto_sync = isSelected;
			int rs = this.teLinHeating.ctrlAutoSync(this.handle);
			if (rs != 0) {
				CLib.showRSErro(TelinHeatingTimeSync.this, rs);
				this.viewCheck.setSelected(!this.viewCheck.isSelected());
			}
		}
	}

	@Override
	protected void CallbackHandler(int type, int para1, int para2) {
		super.CallbackHandler(type, para1, para2);
		// Callbacks for other devices are ignored.
		if (para1 != this.handle) {
			return;
		}
		switch (type) {
		case 4:
			refreshData();
			refreshUI();
			break;
		default:
			break;
		}
	}
}
