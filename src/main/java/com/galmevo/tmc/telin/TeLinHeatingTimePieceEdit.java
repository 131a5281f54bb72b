/*
 * Lets the user edit one heating time piece, which is a target temperature from 5 to 35 plus a
 * start hour and minute, and hands the result back to the calling activity. Starting values come
 * from the intent extras under the ACTION_* keys. Wheel moves reach WheelMessageCallback through
 * mWheelListener, which writes setTemp, setHour and setMinute and refreshes the labels. On save or
 * back, setSenBackData returns RESULT_OK with the new values under the same keys, or
 * RESULT_CANCELED when nothing changed.
 */
package com.galmevo.tmc.telin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.BetterWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceEdit extends BaseActivity {
	public static final String ACTION_TEMP = "com.galmevo.telin_edit.temp";
	public static final String ACTION_HOURS = "com.galmevo.telin_edit.hours";
	public static final String ACTION_MINUTES = "com.galmevo.telin_edit.minutes";
	
	/**
	 * setTemp, setHour and setMinute are the values being edited and are written by
	 * WheelMessageCallback; temp, hour and minute keep the values received, for the change check.
	 */
	int setTemp, setHour, setMinute;
	private int temp, hour, minute;
	
	private BetterWheelView wheelSetTemp, wheelSetStartH, wheelSetStartM;
	private ViewGroup wheelTempSet, wheelStartTimeSet;
	private TextView txtvTemp, txtvStartTime;
	private Handler mWheelListener = new Handler(new WheelMessageCallback(this));
    private String tempUnit;
    
    /**
     * Message "what" codes the wheels send; WheelMessageCallback switches on them.
     */
    static final int TEMP_WHEEL_WHAT = 5;
	static final int ON_HOUR_WHEEL_WHAT = 1;
	static final int ON_MIN_WHEEL_WHAT = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// Out-of-range input ends the activity at once with RESULT_CANCELED; a missing key reads
		// as 0, which fails the temperature check.
		if(!isDataAlready()){
			this.setResult(RESULT_CANCELED);
			finish();
		}else{
			setContentView(R.layout.activity_telin_heating_time_piece_edit);
			setTitle("温控器");
		}
	}
	
	private boolean isDataAlready() {
		// Valid input is a temperature of 5 to 35, an hour of 0 to 23 and a minute of 0 to 59, all
		// inclusive.
		if((temp > 35 || temp < 5) || (hour > 23 || hour < 0) 
				|| (minute > 59 || minute < 0)){
			return false;
		}
		return true;
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		temp = bundle.getInt(ACTION_TEMP);
		hour = bundle.getInt(ACTION_HOURS);
		minute = bundle.getInt(ACTION_MINUTES);
		setTemp = temp;
		setHour = hour;
		setMinute = minute;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		txtvTemp = (TextView)findViewById(R.id.txtv_temp_set);
		txtvStartTime = (TextView)findViewById(R.id.txtv_start_set);
		txtvTemp.setTextColor(main_color);
		txtvStartTime.setTextColor(main_color);
		wheelTempSet = (ViewGroup)findViewById(R.id.telin_time_temp_set);
		wheelStartTimeSet = (ViewGroup)findViewById(R.id.telin_time_start);
		wheelSetTemp = (BetterWheelView)findViewById(R.id.wheel_temp);
        wheelSetStartH = (BetterWheelView)findViewById(R.id.wheel_timer_hour_on);
        wheelSetStartM = (BetterWheelView)findViewById(R.id.wheel_timer_min_on);
        
        wheelSetTemp.SetTimerWheel(-1);
        wheelSetTemp.setAdapter(getTempAdapter());
        wheelSetTemp.setCyclic(false);
        wheelSetTemp.regsterListener(mWheelListener, TEMP_WHEEL_WHAT);
        // Wheel index 0 is 5 degrees, so 20 degrees selects index 15, and WheelMessageCallback
        // adds the 5 back.
        wheelSetTemp.setCurrentItem(setTemp - 5);
        
        wheelSetStartH.SetTimerWheel(0);
        wheelSetStartH.setAdapter(getHourAdapter());
        // The hour and minute wheels wrap, so scrolling past 23 comes back to 00.
        wheelSetStartH.setCyclic(true);
        wheelSetStartH.regsterListener(mWheelListener, ON_HOUR_WHEEL_WHAT);
        wheelSetStartH.setCurrentItem(setHour);
       
        wheelSetStartM.SetTimerWheel(1);
        wheelSetStartM.setAdapter(getMinAdapter());
        wheelSetStartM.setCyclic(true);
        wheelSetStartM.regsterListener(mWheelListener, ON_MIN_WHEEL_WHAT);
        wheelSetStartM.setCurrentItem(setMinute);
        
        setSubViewOnClickListener(findViewById(R.id.btn_save));
        findViewById(R.id.btn_save).setBackgroundColor(main_color);
        setSubViewOnClickListener(findViewById(R.id.rel_temp_set));
        setSubViewOnClickListener(findViewById(R.id.rel_start_set));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.btn_save) {
			setSenBackData();
			finish();
		} else if (id == R.id.rel_temp_set) {
			// Each tap shows the tapped panel and hides the other one.
			if(wheelTempSet.getVisibility() == View.GONE){
				wheelTempSet.setVisibility(View.VISIBLE);
			}
			wheelStartTimeSet.setVisibility(View.GONE);
		} else if (id == R.id.rel_start_set) {
			if(wheelStartTimeSet.getVisibility() == View.GONE){
				wheelStartTimeSet.setVisibility(View.VISIBLE);
			}
			wheelTempSet.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The unit is read on every start, so a unit changed elsewhere shows on return; it must be
		// set before refreshTemp appends it.
		tempUnit = MyUtils.getTempUintString(TeLinHeatingTimePieceEdit.this);
		refreshTemp();
		refreshStart();
	}
	
	@Override
	protected void onBackBtnClick() {
		// Both back paths set the result first, so edits are returned even without pressing save.
		setSenBackData();
		super.onBackBtnClick();
	}
	
	@Override
	public void onBackPressed() {
		setSenBackData();
		super.onBackPressed();
	}
	
	private void setSenBackData() {
		// For example, receiving 20 degrees at 07:30 and moving the hour wheel to 8 gives
		// RESULT_OK with 20, 8 and 30; moving it back to 7 before leaving gives RESULT_CANCELED.
		if( (temp == setTemp) && (hour == setHour) && (minute == setMinute)){
			this.setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra(ACTION_TEMP, setTemp);
			intent.putExtra(ACTION_HOURS, setHour);
			intent.putExtra(ACTION_MINUTES, setMinute);
			setResult(RESULT_OK, intent);
		}
	}
	
	final void refreshTemp()
    {
    	txtvTemp.setText(MyUtils.getDisplayTemp(this, setTemp) + tempUnit);
	 }
	final void refreshStart()
	{
		txtvStartTime.setText(TimeUtils.formatTime(setHour, setMinute));
	}
	
	private NumericWheelAdapter getHourAdapter() {
		// The "%02d" format shows 5 as "05".
		return new NumericWheelAdapter(0, 23, "%02d");
	}
	
	private NumericWheelAdapter getMinAdapter() {
		return new NumericWheelAdapter(0, 59, "%02d");
	}
	
	private NumericWheelAdapter getTempAdapter() {
		return new NumericWheelAdapter(this, 5, 35, 31);
	}

}
