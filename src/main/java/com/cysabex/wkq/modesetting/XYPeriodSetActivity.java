/*
 * Edits one period of a smart schedule: its temperature and its start and end times, which are
 * kept as half-hour indexes where 0 is 0:00 and 48 is 24:00. The intent supplies the period's
 * current values and its place in the schedule. initSubView builds a three-row list, and tapping a
 * row opens a wheel dialog. Confirming a dialog checks the choice, updates the row text and calls
 * setSmartModeCache. That method writes the period into the shared SmartModeCache singleton and
 * reshapes the other periods of the same day around it.
 */
package com.cysabex.wkq.modesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixnezo.clib.XYWkqTp;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.cysabex.wkq.KeyValue;
import com.cysabex.wkq.R;
import com.cysabex.wkq.SimpleListAdapter;
import com.cysabex.wkq.XYBaseActivity;
import com.cysabex.wkq.dev.XYWkqDev;
import com.cysabex.wkq.utils.StringFormatutil;
import com.cysabex.wkq.utils.TempUtil;

import java.util.ArrayList;
import java.util.List;

public class XYPeriodSetActivity extends XYBaseActivity {

	private ListView lv;
	SimpleListAdapter adapter;
	/**
	 * Modes for showTimeDialog, selecting whether the wheels edit startTime or endTime.
	 */
	private static final int START = 0;
	private static final int END = 1;
	private int intellType;
	private int weekIndex;
	int periodIndex;
	int tempe;
	/**
	 * Half-hour indexes; for example 15 is 7:30.
	 */
	int startTime;
	int endTime;
	
	String[] key;
	/**
	 * Row texts for temperature, start and end, in list order; refreshUI overwrites these
	 * defaults, and since rows index both key and value up to listSize, key must not hold more
	 * than three entries.
	 */
	String[] value = {"25℃", "7:00", "8:00"};
	List<KeyValue> list = new ArrayList<KeyValue>();
	int listSize;
	
	/**
	 * Labels of the minute wheel: index 0 is on the hour and 1 is half past, matching the low bit
	 * of a time index.
	 */
	private ArrayList<String> halfHourList = new ArrayList<String>();
	/**
	 * Current wheel picks in the time dialog; hour*2 + halfHour gives the time index.
	 */
	int hour, halfHour;
	private static final int INTELL_TIME_MIN = 0;
	private static final int INTELL_TIME_MAX = 23;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A single device handle is read when oprType is 0, otherwise an array of handles.
		oprType = intent.getIntExtra("oprType", 0);
		if(oprType==0)
			handle = intent.getIntExtra("handle", 0);
		else
			handleArr = intent.getIntArrayExtra("handleArr");
		   
		// Missing extras default to 0.
		periodIndex = intent.getIntExtra("periodIndex", 0);
		tempe = intent.getIntExtra("tempe", 0);
		startTime = intent.getIntExtra("startTime", 0);
		endTime = intent.getIntExtra("endTime", 0);
		weekIndex = intent.getIntExtra("weekIndex", 0);
		intellType = intent.getIntExtra("intellType", 0);
	
		setContentView(R.layout.activity_listview);
		
		setTitle(R.string.intell_mode);
	
		
	}
	final void setSmartModeCache()
	{
		int SmartIndex = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex, periodIndex);
		int i = 0;
		// Number of consecutive days written. For intellType 1, weekIndex 0 covers five days and
		// weekIndex 5 covers two; for intellType 2, weekIndex 0 covers five; every other case
		// writes one day.
		int maxSise = 1;
		switch(intellType)
		{
		case 1:
			if(weekIndex == 0)
				maxSise = 5;
			else
			if(weekIndex == 5)
				maxSise = 2;
			else
				maxSise = 1;
			break;
		case 2:
			if(weekIndex == 0)
				maxSise = 5;
			else
				maxSise = 1;
		break;
		}
		
		for(i = 0; i < maxSise; i++)
		{
			// Each later day's copy of the period lies 6 slots further on, because a day holds six
			// periods.
			XYWkqTp select = SmartModeCache.getInstance().getTimerPoint(SmartIndex + 6*i);
			select.valid = 1;
			select.start_index = (byte) startTime;
			select.end_index = (byte) endTime;
			select.temp = (byte) tempe;
			int j = 0;
			// Trim or drop the other periods of the same day that overlap the edited one
			for(j = 0; j < 6; j++)
			{
				int SmartIndexNow = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex + i, j);
				XYWkqTp tp = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow);
				if(j == periodIndex)
					continue;
				
				// Example with the edited period at 14..20: a period at 10..16 is cut to 10..14,
				// one at 16..18 is invalidated, and one at 18..24 now starts at 20.
				if(tp.start_index < select.start_index)
				{
					if(tp.end_index > select.start_index)
						tp.end_index = select.start_index;
				}
				else
				if(tp.start_index == select.start_index)
				{
					if(tp.end_index <= select.end_index)
					{
						
						tp.setInvalide();
					}
					else
						tp.start_index  = select.end_index;
					
				}
				else
				if(tp.start_index > select.start_index)
				{
					if(tp.end_index <= select.end_index)
					{
						
						tp.setInvalide();
					}
					else
					{
						if(tp.start_index < select.end_index)
							tp.start_index = select.end_index;
					}
				}
			}
			
			// Valid periods are cloned in slot order and written back from slot 0, so they are
			// packed to the front of the day; the slots left over are invalidated.
			XYWkqTp[] Arrays = new XYWkqTp[6];
			int size = 0;
			for(j = 0; j < 6; j++)
			{
				int SmartIndexNow = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex + i, j);
				XYWkqTp tp = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow);
				if(tp.isInvalide())
					continue;
				Arrays[size++] = tp.clone();
				
			}
			
			for(j = 0; j < 6; j++)
			{
				int SmartIndexNow = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex + i, j);
				if(Arrays[j] != null)
					SmartModeCache.getInstance().setPoint(Arrays[j], SmartIndexNow);
				else
				{
					XYWkqTp tp = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow);
					tp.setInvalide();
				}
				
			}
			
			// Packing may have moved the edited period, so it is found again and its neighbours
			// are made to meet it. The slot before ends at its start. The slot after starts at its
			// end, or is invalidated when the edited period runs to 48.
			for(j = 0; j < 6; j++)
			{
				int SmartIndexNow = XYWkqDev.getXYWkqTpIndexByInfo(intellType, weekIndex + i, j);
				XYWkqTp tp = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow);
				if(tp.equals(select))
				{					
					if(j > 0)
					{
						XYWkqTp tpPoind = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow - 1);
						tpPoind.end_index = tp.start_index;					
					}
					if(j < 5)
					{
						XYWkqTp tpPoind = SmartModeCache.getInstance().getTimerPoint(SmartIndexNow + 1);
						if(tp.end_index != 48)
						{
							tpPoind.start_index = tp.end_index;
							
							// A following slot whose end is 0 gets the end of the day, 48.
							if(tpPoind.end_index == 0)
								tpPoind.end_index = 48;
						}
						else
							tpPoind.setInvalide();
					}
					
					break;
				}
				
			}
			
			
		}
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		lv = (ListView) findViewById(R.id.lv);
		// Row labels come from the period_set array, and listSize follows its length.
		key = getResources().getStringArray(R.array.period_set);
		listSize = key.length;	
		halfHourList.add("00");
		halfHourList.add("30");
		adapter = new SimpleListAdapter(list, this, true);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				
				switch(position)
				{
				case 0:
					showTempDialog(position);
					break;
				case 1:
					// Tapping the start row of the first period does nothing.
					if(periodIndex != 0)
						showTimeDialog(START, position);
					break;
				case 2:
					showTimeDialog(END, position);
					break;
				}
			}
	});
	
	}
	
	
	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}
	
	@Override
	protected void refreshUI() {
		list.clear();
		// Rebuilds all rows from the current temperature and time indexes.
		value[0] = MyUtils.getDisplayTemp(this, tempe) + MyUtils.getTempUintString(this);
		value[1] = StringFormatutil.getTime(startTime);
		value[2] = StringFormatutil.getTime(endTime);
		
		for(int i = 0; i < listSize; i++)
		{
			list.add(new KeyValue(key[i], value[i]));
		}
		adapter.refreshData(list);
	
	}
	final void showTempDialog(final int keyIndex) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(new NumericWheelAdapter(this, 5, TempUtil.getMaxTemp(xywkq.adjust.temp_top), 31));
		// Item index is the temperature minus 5, so 25 degrees is item 20.
		attach.wheel1.setCurrentItem(tempe - 5);
		final OnWheelScrollListener takeValue = new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The chosen value is only stored when OK is pressed. Cancelling keeps the
				// earlier temperature.
				tempe = attach.wheel1.getCurrentItems() + 5;
			}
		};
		showDialog(attach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the wheel here, because this listener is never attached to the wheel.
				takeValue.onScrollingFinished(attach.wheel1);
				value[0] = MyUtils.getDisplayTemp(getApplicationContext(), tempe) + MyUtils.getTempUintString(getApplicationContext());
				
				list.clear();
				for(int i = 0; i < listSize; i++)
				{
					list.add(new KeyValue(key[i], value[i]));
				}
				adapter.refreshData(list);
				// The cache is written only after the rows show the new temperature.
				setSmartModeCache();
				
			}
		}, key[keyIndex]);
	}
	
	final void showTimeDialog(final int timeType, int keyIndex) {
		
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.centerView.setText(":");
		attach.initWheelVisibleItems(3);
		
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// Hours run from 0 to 23. 24:00 is reached only by picking 0:00 as an end time.
		attach.wheel1.setAdapter(new NumericWheelAdapter(INTELL_TIME_MIN, INTELL_TIME_MAX));
		attach.wheel1.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour = attach.wheel1.getCurrentItems();
			}
		});
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(new StringWheelAdapter(halfHourList, 0));
		attach.wheel2.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				halfHour = attach.wheel2.getCurrentItems();
			}
		});
		
		// The wheels open at the stored time; for example index 15 gives hour 7 and halfHour 1,
		// shown as 7:30.
		switch(timeType)
		{
		case START:
			hour = startTime / 2;
			halfHour = startTime % 2;
			break;
		case END:
			hour = endTime / 2;
			halfHour = endTime % 2;
			break;
		}
		attach.wheel1.setCurrentItem(hour);
		attach.wheel2.setCurrentItem(halfHour);
		showDialog(attach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				switch (timeType) {
				case START:
					// A start must lie strictly before the current end. On rejection the handler
					// returns before the rows are rebuilt.
					if(hour*2 + halfHour >= endTime)
					{
						AlertToast.showAlert(XYPeriodSetActivity.this, getString(R.string.start_time_tip));
						return;
					}
					startTime = hour*2 + halfHour;
					value[1] = StringFormatutil.getTime(hour, halfHour);
					setSmartModeCache();
					break;
				case END:
					// 0:00 as an end means the end of the day, index 48.
					if(hour == 0 && halfHour == 0)
						hour = 24;
					// The end of the sixth period cannot be changed; the alert is shown and
					// nothing is stored.
					if(periodIndex == 5)
					{
						AlertToast.showAlert(XYPeriodSetActivity.this, getString(R.string.end_time_tip2));
						return;
					}
					
					// An end must lie after the start. Otherwise only an alert is shown, but the
					// rows below are still rebuilt from the unchanged values.
					if(hour*2 + halfHour > startTime)
					{
						endTime = hour * 2 + halfHour;
						value[2] = StringFormatutil.getTime(hour, halfHour);
						setSmartModeCache();
					}
					else
						AlertToast.showAlert(XYPeriodSetActivity.this, getString(R.string.end_time_tip));
					break;
				}
				list.clear();
				for(int i = 0; i < listSize; i++)
				{
					list.add(new KeyValue(key[i], value[i]));
				}
				adapter.refreshData(list);
			}
		}, key[keyIndex]);
	}
	
	/**
	 * Opens the shared wheel dialog; okClickListener runs when the user confirms.
	 */
	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener okClickListener, final String title) {
		UIHelper.showDefualtDialog(this, attach, okClickListener, title);
	}
	
	}
