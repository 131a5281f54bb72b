/*
 * Edits the daily peak or valley electricity period of a plug through four cyclic wheels for start
 * and end hour and minute. The setting_action extra picks which period. initData finds the device,
 * and getAirplugTime turns its stored begin minute and length into wheel positions. Each finished
 * scroll updates the stored fields and the matching time label. When the user leaves with back,
 * setTimeInBackEvent converts the fields back to minutes and writes the edited period together
 * with its complement, so the two periods sent fill the 24 hours.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;

public class AirplugElecTimeSetActivity extends BaseActivity {

	// ===========handle 相关
	private int handle;
	/**
	 * SETTING_PEAK edits the peak period; any other value, including 0 when the extra is missing,
	 * edits the valley period.
	 */
	private int action;

	private DevInfo devInfo;
	private AirPlug airPlug;

	public static final int SETTING_PEAK = 1;
	public static final int SETTING_VALLEY = 2;

	private OnWheelScrollListener scrollListener;
	WheelView hourWheelStart;
	WheelView hourWheelEnd;
	WheelView minuWheelStart;
	WheelView minuWheelEnd;
	private int txtSize = 0;
	private int itemHeight;

	/**
	 * Wheel state in hours 0-23 and minutes 0-59, filled by getAirplugTime and by scroll
	 * callbacks, and read back when saving.
	 */
	int startHour = 0;
	int startMinu = 0;
	int endHour = 0;
	int endMinu = 0;
	/**
	 * Set by the delayed task in onResume, so resumes after that task has run skip it.
	 */
	boolean isAdjusted = false;
	private TextView txtvBegin;
	private TextView txtvEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airplug_elec_set);
		
		txtSize = this.getResources().getDimensionPixelSize(R.dimen.font_defualt) + 5;
		itemHeight = this.getResources().getDimensionPixelSize(R.dimen.wheel_height) - 34;
		Bundle extras = this.getIntent().getExtras();
		if (null != extras) {
			handle = extras.getInt("handle");
			action = extras.getInt("setting_action");
		}
		// initData must run before the wheels are positioned, since it fills startHour through
		// endMinu; the wheel setup also attaches scrollListener, which initSubView builds.
		initData();
		initTimeHourWheels(hourWheelStart);
		initTimeHourWheels(hourWheelEnd);
		initTimeMinuWheels(minuWheelStart);
		initTimeMinuWheels(minuWheelEnd);
		hourWheelStart.setCurrentItem(startHour);
		hourWheelEnd.setCurrentItem(endHour);
		minuWheelStart.setCurrentItem(startMinu);
		minuWheelEnd.setCurrentItem(endMinu);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if (!isAdjusted) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isAdjusted = true;
					hourWheelStart.scroll(0, 1000);
					hourWheelEnd.scroll(0, 1000);
					minuWheelStart.scroll(0, 1000);
					minuWheelEnd.scroll(0, 1000);
				}
			}, 1000);
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		setTimeInBackEvent();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setTimeInBackEvent();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initSubView() {
		hourWheelStart = (WheelView) findViewById(R.id.hour_selector_start);
		hourWheelEnd = (WheelView) findViewById(R.id.hour_selector_end);
		minuWheelStart = (WheelView) findViewById(R.id.min_selector_start);
		minuWheelEnd = (WheelView) findViewById(R.id.min_selector_end);
		txtvBegin = (TextView) findViewById(R.id.txtv_begin_time);
		txtvEnd = (TextView) findViewById(R.id.txtv_end_time);
		
		scrollListener = new OnWheelScrollListener(){
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Each wheel stores its own field; the -1 passed for the other part tells
				// setStartTime or setEndTime to reuse the stored value.
				if(wheel.equals(hourWheelStart)){
					startHour = wheel.getCurrentItems();
					setStartTime(startHour, -1);
				}else if(wheel.equals(hourWheelEnd)){
					endHour = wheel.getCurrentItems();
					setEndTime(endHour, -1);
				}else if(wheel.equals(minuWheelStart)){
					startMinu = wheel.getCurrentItems();
					setStartTime(-1, startMinu);
				}else if(wheel.equals(minuWheelEnd)){
					endMinu = wheel.getCurrentItems();
					setEndTime(-1, endMinu);
				}
			}
		};
	}
	
	

	private void initData(){
		if(action == SETTING_PEAK){
			setTitle("峰电设置");
		} else {
			setTitle("谷电设置");
		}
		if (isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		} else {
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (null != info)
				devInfo = info.getMasterDeviceInfo();
		}
		
		if (null != devInfo && null != devInfo.airPlug) {
			airPlug = devInfo.airPlug;
		}
		
		if (null == airPlug) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		getAirplugTime();
	}
	
	private void getAirplugTime() {
		int beginMinute;
		int lastMinu;
		if(action == SETTING_PEAK){
			beginMinute = airPlug.elec_stat_info.peak_time.begin_minute;
			lastMinu = airPlug.elec_stat_info.peak_time.last_minute;
		}else {
			beginMinute = airPlug.elec_stat_info.valley_time.begin_minute;
			lastMinu = airPlug.elec_stat_info.valley_time.last_minute;
		}
		// Example: begin 1380 with length 480 gives a start of 23:00 and an end minute of 1860,
		// which is 31:00 and wraps to 07:00.
		int startHour = beginMinute/60;
		int endHour = (beginMinute+lastMinu)/60;
		
		int startMinu = beginMinute%60;
		int endMinu = (beginMinute+lastMinu)%60;
		
		if(endHour >= 24){
			endHour -=24;
		}
		// A begin minute of 1440 or more is also folded back into 0-23.
		if(startHour >= 24){
			startHour -= 24;
		}
		this.startHour = startHour;
		this.startMinu = startMinu;
		this.endHour = endHour;
		this.endMinu = endMinu;
	}
	private void setTimeInBackEvent(){
		System.out.println("处理返回保存问题");
		// Nothing is written unless a device was found and is online; devInfo is non-null whenever
		// airPlug is.
		if(airPlug != null && devInfo.is_online){
			int mStartTime = startHour * 60 + startMinu;
			int mEndTime = endHour * 60 + endMinu;
			int mLastTime;
			// An end at or before the start wraps past midnight: 22:00 to 06:00 gives 360 - 1320 +
			// 1440 = 480 minutes, and equal times give a full 1440.
			if(mEndTime > mStartTime){
				mLastTime = mEndTime - mStartTime;
			} else {
				mLastTime = mEndTime - mStartTime + 24 * 60;
			}
			if(action == SETTING_PEAK){
				// The local model is updated along with the device call. The complement then
				// starts at the end minute and lasts the rest of the day, e.g. from 06:00 for 960
				// minutes after the example above.
				airPlug.elec_stat_info.peak_time.begin_minute =mStartTime;
				airPlug.elec_stat_info.peak_time.last_minute = mLastTime;
				CLib.ClSaAirSetPeakTime(handle, (short)mStartTime, (short)mLastTime);
				CLib.ClSaAirSetValleyTime(handle, (short)mEndTime, (short)(24*60-mLastTime));
			} else {
				// Mirror of the peak branch: the valley takes the edited period and the peak gets
				// the complement.
				airPlug.elec_stat_info.valley_time.begin_minute =mStartTime;
				airPlug.elec_stat_info.valley_time.last_minute = mLastTime;
				CLib.ClSaAirSetValleyTime(handle, (short)mStartTime, (short)mLastTime);
				CLib.ClSaAirSetPeakTime(handle, (short)mEndTime, (short)(24*60-mLastTime));
			}
		}
	}
	final void setStartTime(int hour, int minute){
		StringBuffer sb = new StringBuffer();
		// A negative argument means that part comes from the stored start time.
		if(hour < 0){
			hour = startHour;
		}
		// Pads single digits so the label reads HH:MM, e.g. 7 and 5 give 07:05.
		if(hour < 10){
			sb.append("0").append(hour);
		} else {
			sb.append(hour);
		}
		sb.append(":");
		if(minute < 0){
			minute = startMinu;
		}
		if(minute < 10){
			sb.append("0").append(minute);
		} else {
			sb.append(minute);
		}
		if(startHour == endHour && startMinu == endMinu){	// 当开始时间和结束时间相同时，使结束分钟往下滚动一个
			minuWheelEnd.scroll(1, 1000);
		}
		txtvBegin.setText(sb);
	}
	
	final void setEndTime(int hour, int minute){
		StringBuffer sb = new StringBuffer();
		// Same formatting as setStartTime, but negative parts fall back to the stored end time.
		if(hour < 0){
			hour = endHour;
		}
		if(hour < 10){
			sb.append("0").append(hour);
		} else {
			sb.append(hour);
		}
		sb.append(":");
		if(minute < 0){
			minute = endMinu;
		}
		if(minute < 10){
			sb.append("0").append(minute);
		} else {
			sb.append(minute);
		}
		if(startHour == endHour && startMinu == endMinu){	// 当开始时间和结束时间相同时，使开始分钟往上滚动一个
			minuWheelStart.scroll(-1, 1000);
		}
		txtvEnd.setText(sb);
	}
	
	
	private void initTimeHourWheels(WheelView hourwheel) {
		hourwheel.SetTimerWheel(-1);
		// Hours 0-23 shown as two digits; the wheel is cyclic, so scrolling past 23 continues at
		// 00.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23,
				"%02d");
		hourwheel.setAdapter(hourAdapter);
		hourwheel.setCyclic(true);
		hourwheel.addScrollingListener(scrollListener);
		hourwheel.setTextSize(txtSize);
		hourwheel.setItemHeight(itemHeight);
	}
	private void initTimeMinuWheels(WheelView minuwheel) {
		minuwheel.SetTimerWheel(-1);
		// Minutes 0-59, otherwise set up like the hour wheels, with the same listener and sizes.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 59,
				"%02d");
		minuwheel.setAdapter(hourAdapter);
		minuwheel.setCyclic(true);
		minuwheel.addScrollingListener(scrollListener);
		minuwheel.setTextSize(txtSize);
		minuwheel.setItemHeight(itemHeight);
	}
}
