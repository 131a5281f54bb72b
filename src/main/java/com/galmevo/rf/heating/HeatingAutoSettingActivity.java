/*
 * Edits one weekday's heating schedule for a device: a heat and an economy temperature, plus four
 * switch times in two groups. On each resume it reads the device's data by handle and copies it
 * into the editable hValveDate and dayPeriod. It then builds list rows as Bundles, which
 * ParaItemAdapter renders. Tapping a row opens a two-wheel dialog chosen by the row title;
 * confirming it checks and orders the times, then rebuilds the rows. The OK title button sends the
 * temperatures first and then the day's period, to one handle or to every handle in mGroupHandles.
 */
package com.galmevo.rf.heating;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveDayPeriod;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class HeatingAutoSettingActivity extends BaseActivity
{
	/**
	 * Taken from the looked-up object in refreshData and passed to checkStatus by CallbackHandler,
	 * so it stays null until device data has been found.
	 */
	private DevInfo devInfo = null;
	private ListView listview;
	private ParaItemAdapter paraItemAdapter;
	/**
	 * Row models for ParaItemAdapter, rebuilt wholesale by refreshListDate; the adapter reads them
	 * by index.
	 */
	private List<Bundle> datalist;
	int handle;
	/**
	 * Zero-based weekday from the intent: it indexes week_array for the title and value.day_period
	 * for the data, and is sent as position + 1 in the period command.
	 */
	int position;
	/**
	 * Editable copies that the dialogs change and the OK button sends; they stay null until
	 * refreshData finds matching device data.
	 */
	HeatingValveTemp hValveDate;
	HeatingValveDayPeriod dayPeriod;
	/**
	 * The device's own array element for this day, never edited here; rejected dialog input is
	 * restored from it.
	 */
	HeatingValveDayPeriod curPeriod;
	/**
	 * Selectable temperatures in degrees, ascending from HEATING_TEMP_MIN by HEATING_TEMP_STUP; a
	 * wheel index is also an index into this array.
	 */
	private float tempValues[];
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setTitle, because position indexes week_array; without extras both
		// handle and position stay 0.
		getExtraData();
		datalist = new ArrayList<Bundle>();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		setTitle(getResources().getStringArray(R.array.week_array)[position]);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rebuilding from device state on every resume overwrites hValveDate and dayPeriod, so
		// changes not yet sent are discarded when data is found.
		initTempValue();
		refreshUI();
	}
	
	@Override
	protected void initSubView()
	{
		super.initSubView();
		listview = (ListView)findViewById(R.id.listview_para);
		paraItemAdapter = new ParaItemAdapter();
		listview.setAdapter(paraItemAdapter);
		subFindViewById(R.id.view_top).setVisibility(View.VISIBLE);
		addTitleButton(getString(R.string.common_ok), new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both copies come only from refreshData, so null here means no device data was
				// found.
				if(hValveDate == null || dayPeriod == null){
					AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.sys_dev_offline));
					return;
				}
				// In group mode the period command is sent only to handles whose temperature
				// command returned 0; failures are skipped and the screen closes anyway.
				if(!MyUtils.isArrayEmpty(mGroupHandles)){
					for(int handle : mGroupHandles){
						if( 0 == CLib.ClHeatingValveTempCtrl(handle, hValveDate))
							CLib.ClHeatingValvePeriodCtrl(handle, (byte)(position + 1), dayPeriod.hh1, dayPeriod.hm1, dayPeriod.eh1, dayPeriod.em1,
									dayPeriod.hh2, dayPeriod.hm2, dayPeriod.eh2, dayPeriod.em2);
					}
					finish();
					return;
					
				}
				// The && short-circuits, so the period is only sent after the temperature command
				// returns 0; either failure keeps the screen open with a fail toast.
				if( 0 == CLib.ClHeatingValveTempCtrl(handle, hValveDate) &&
				0 == CLib.ClHeatingValvePeriodCtrl(handle, (byte)(position + 1), dayPeriod.hh1, dayPeriod.hm1, dayPeriod.eh1, dayPeriod.em1,
						dayPeriod.hh2, dayPeriod.hm2, dayPeriod.eh2, dayPeriod.em2) ){
					finish();
				}else{
					AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.common_fail));
				}
			}});
	}	
	
	//初始化温度选择值数据
	private void initTempValue(){
		// Entry count is span / step + 1 so both ends are included; for example a span of 5 to 30
		// with step 0.5 gives 50 + 1 = 51 entries.
		tempValues = new float[(int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP) + 1];
		for(int i = 0; i < tempValues.length; i++){
			// Rounded to one decimal so that exact float comparison in getHeatTempId can match
			// values built from tenths.
			tempValues[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP * i, 1).floatValue();
		}
	}
	
	private void getExtraData()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			handle = extras.getInt("handle");
			position = extras.getInt("position");
		}
	}
	
	//根据handle的值获取ui显示数据
	private boolean refreshData()
	{
		HeatingValveStat stat = null;
		// Data is only found when the object is a Slave whose rfdev private data is a
		// HeatingValue; any other shape leaves the fields as they were.
		Obj obj = UserManager.getObjByHandle(handle , isPhoneUser);
		if(null != obj && null != obj.dev_info)
		{
			devInfo = obj.dev_info;
			if(obj instanceof Slave)
			{
				Slave dev = (Slave) obj;
				if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null)
				{
					HeatingValue value = (HeatingValue)dev.rfdev.dev_priv_data;

					if(value != null){
						if(null != value.stat)
							stat = value.stat;
						if(stat != null){
							// Copied field by field into new objects so dialog edits don't touch
							// the device's cached stat until they are sent.
							hValveDate = new HeatingValveTemp();
							hValveDate.economy_temp = stat.economy_temp;
							hValveDate.heat_temp = stat.heat_temp;
							hValveDate.manual_temp = stat.manual_temp;
						}
						// The length check stops an out-of-range position from reading past the
						// array; in that case dayPeriod stays unset.
						if(value.day_period != null && value.day_period.length > position){
							dayPeriod = new HeatingValveDayPeriod();
							curPeriod = value.day_period[position];
							dayPeriod.hh1 = curPeriod.hh1;
							dayPeriod.hm1 = curPeriod.hm1;
							dayPeriod.eh1 = curPeriod.eh1;
							dayPeriod.em1 = curPeriod.em1;
							dayPeriod.hh2 = curPeriod.hh2;
							dayPeriod.hm2 = curPeriod.hm2;
							dayPeriod.eh2 = curPeriod.eh2;
							dayPeriod.em2 = curPeriod.em2;
						}
					}
				}
			}
		}
		// True only when both parts exist, possibly from an earlier call, since the fields are
		// never reset to null here.
		return (hValveDate != null && dayPeriod != null);
	}

	private void refreshUI()
	{
		if (refreshData())
			refreshListDate();
	}
	
	/**
	 * Row titles built here must match, string for string, the comparisons in showWhellDialog,
	 * because a tapped row's title selects which field its dialog edits.
	 */
	final void refreshListDate() {
		datalist.clear();
		datalist.add(setItemData(getString(R.string.heating_temp_set), null, getString(R.string.heating_temp_desc),
				hValveDate.getHotEconTempDesc(HeatingAutoSettingActivity.this), true, false, true, true, true));
		datalist.add(setItemData(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp), null, getString(R.string.heating_time_desc),
				dayPeriod.getHotTimePeriod1Desc(true), true, false, true, false, true));
		datalist.add(setItemData(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp), null, null,
				dayPeriod.getEconomicTimePeriod1Desc(true), true, false, false, true, true));
		datalist.add(setItemData(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp), null, null,
				dayPeriod.getHotTimePeriod2Desc(true), true, false, true, false, true));
		datalist.add(setItemData(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp), null, null,
				dayPeriod.getEconomicTimePeriod2Desc(true), true, false, false, true, true));
		// The extra note row appears only when the second economy time is not 23:59; it has
		// show_content false, so its clickable content is hidden.
		if(dayPeriod.eh2 != 23 || dayPeriod.em2 != 59){
			datalist.add(setItemData(null, null, "\n" + getString(R.string.heating_last_time)	+ dayPeriod.getHotTimePeriod3Desc(true) + getString(R.string.heating_hot_temp), null,
					false, false, true, false, false));
		}
		if(null != paraItemAdapter)
			paraItemAdapter.notifyDataSetChanged();
	}
	
	//设置item显示数据
	private Bundle setItemData(String str_title, String str_desc, String ext_desc,
			String ringhtSetValue, boolean showRightIc, boolean checkState,
			boolean showExt, boolean showViewLong, boolean showContent)
	{
		Bundle bundle = new Bundle();
		bundle.putString("title", str_title);
		bundle.putString("str_desc", str_desc);
		bundle.putString("ext_desc", ext_desc);
		bundle.putString("right_set_value", ringhtSetValue);
		bundle.putBoolean("show_right_ic", showRightIc); //显示右箭头
		bundle.putBoolean("check_state", checkState); //  右侧switch选中
		bundle.putBoolean("show_ext", showExt);
		bundle.putBoolean("show_view_long", showViewLong);
		bundle.putBoolean("show_content", showContent);
		return bundle;
	}
	
	/**
	 * Converts a stored tenth-degree value to a wheel index, e.g. 215 becomes 21.5 and matches the
	 * entry equal to 21.5; with no exact match it falls back to index 0, the lowest temperature.
	 */
	private int getHeatTempId(short value){
		for(int i = 0; i < tempValues.length; i++){
			if(value / 10.0f == tempValues[i]){ 
				return i;
			}
		}
		return 0;
	}
	
	/**
	 *@param  value：
	 *			|--含义：Item中的string
	 *			|--范围：getString中的string
	 *			|--值用法：用于显示对话框名称
	 *		    valueView：显示时间的textview
	 *@return 创建选择控 dialog，并弹出           
	 */
	final void showWhellDialog(String value,final TextView valueView)
	{
		WheelViewDialogAttach wheelViewDialog = new WheelViewDialogAttach(this,null);
		wheelViewDialog.initWheelVisibleItems(5);

		wheelViewDialog.wheel1.setVisibility(View.VISIBLE);
		wheelViewDialog.wheel1.setCyclic(false);
		wheelViewDialog.wheel2.setVisibility(View.VISIBLE); 
		wheelViewDialog.wheel2.setCyclic(false); 
		
		wheelViewDialog.wheelDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

		// The value string decides the mode: the temperature row fills both wheels with
		// tempValues; every other row uses hour 0-23 and minute-step wheels.
		if(value.equals(getString(R.string.heating_temp_set))){
			wheelViewDialog.wheel1.setAdapter(getTempAdapter());
			wheelViewDialog.wheel1.setLabel(MyUtils.getTempUintString(this));
			wheelViewDialog.wheel1.setCurrentItem(getHeatTempId(hValveDate.heat_temp));
			wheelViewDialog.wheel2.setAdapter(getTempAdapter());
			wheelViewDialog.wheel2.setLabel(MyUtils.getTempUintString(this));
			wheelViewDialog.wheel2.setCurrentItem(getHeatTempId(hValveDate.economy_temp));	
		}else{
			wheelViewDialog.wheel1.setAdapter(getHourAdapter());
			wheelViewDialog.wheel1.setLabel(getString(R.string.timeformat_hour));
			wheelViewDialog.wheel2.setAdapter(getMinAdapter());
			wheelViewDialog.wheel2.setLabel(getString(R.string.timeformat_min));
			if(value.equals(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp))){
				wheelViewDialog.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", "00:00"));
				wheelViewDialog.wheel1.setCurrentItem(dayPeriod.hh1);
				// Minutes map to wheel indices in steps of ten, so 35 selects index 3 (30); saving
				// writes index * 10, so minutes always return as multiples of ten.
				wheelViewDialog.wheel2.setCurrentItem(dayPeriod.hm1 / 10);
			}else if(value.equals(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp))){
				wheelViewDialog.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime1()));
				wheelViewDialog.wheel1.setCurrentItem(dayPeriod.eh1);
				wheelViewDialog.wheel2.setCurrentItem(dayPeriod.em1 / 10);
			}else if(value.equals(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp))){
				wheelViewDialog.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getEconomicTime1()));
				wheelViewDialog.wheel1.setCurrentItem(dayPeriod.hh2);
				wheelViewDialog.wheel2.setCurrentItem(dayPeriod.hm2 / 10);
			}else if(value.equals(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp))){
				wheelViewDialog.wheelDesp.setText(getString(R.string.heating_dialog_time_tip).replaceAll("@", dayPeriod.getHotTime2()));
				wheelViewDialog.wheel1.setCurrentItem(dayPeriod.eh2);
				wheelViewDialog.wheel2.setCurrentItem(dayPeriod.em2 / 10);
			}
		}
		
		showDialog(wheelViewDialog,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(value.equals(getString(R.string.heating_temp_set))){
					// Turns wheel indices back into tenths of a degree, e.g. index 3 with MIN 5
					// and step 0.5 gives (5 + 1.5) * 10 = 65.
					hValveDate.heat_temp = (short) ((HeatingValveStat.HEATING_TEMP_MIN + 
							HeatingValveStat.HEATING_TEMP_STUP * (wheelViewDialog.wheel1.getCurrentItems() )) * 10);
					hValveDate.economy_temp = (short) ((HeatingValveStat.HEATING_TEMP_MIN + 
							HeatingValveStat.HEATING_TEMP_STUP * (wheelViewDialog.wheel2.getCurrentItems() )) * 10);
					valueView.setText(hValveDate.getHotEconTempDesc(HeatingAutoSettingActivity.this));
					
				}else if(value.equals(getString(R.string.heating_group1) + getString(R.string.heating_hot_temp))){
					dayPeriod.hh1 = (byte) wheelViewDialog.wheel1.getCurrentItems();
					dayPeriod.hm1 = (byte)(wheelViewDialog.wheel2.getCurrentItems() * 10);
					// 00:00 is rejected as the first heat time; every later time must be strictly
					// after the time before it.
					if( (dayPeriod.hh1 * 60 + dayPeriod.hm1) <= 0){
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						// A rejected edit restores the device's value from curPeriod, not an
						// earlier edit made on this screen, and returns before the list is
						// rebuilt.
						dayPeriod.hh1 = curPeriod.hh1;
						dayPeriod.hm1= curPeriod.hm1;
						return;
					}
					valueView.setText(dayPeriod.getHotTimePeriod1Desc(true));
				}else if(value.equals(getString(R.string.heating_group1) + getString(R.string.heating_economic_temp))){
					dayPeriod.eh1 = (byte) wheelViewDialog.wheel1.getCurrentItems();
					dayPeriod.em1 = (byte)(wheelViewDialog.wheel2.getCurrentItems() * 10);
					if( (dayPeriod.eh1 * 60 + dayPeriod.em1) <= (dayPeriod.hh1* 60 + dayPeriod.hm1) ){
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.eh1 = curPeriod.eh1;
						dayPeriod.em1= curPeriod.em1;
						return;
					}
					valueView.setText(dayPeriod.getEconomicTimePeriod1Desc(true));
				}else if(value.equals(getString(R.string.heating_group2) + getString(R.string.heating_hot_temp))){
					dayPeriod.hh2 = (byte) wheelViewDialog.wheel1.getCurrentItems();
					dayPeriod.hm2 = (byte)(wheelViewDialog.wheel2.getCurrentItems() * 10);
					if( (dayPeriod.hh2 * 60 + dayPeriod.hm2) <= (dayPeriod.eh1* 60 + dayPeriod.em1) ){
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.hh2 = curPeriod.hh2;
						dayPeriod.hm2= curPeriod.hm2;
						return;
					}
					valueView.setText(dayPeriod.getHotTimePeriod2Desc(true));
				}else if(value.equals(getString(R.string.heating_group2) + getString(R.string.heating_economic_temp))){
					dayPeriod.eh2 = (byte) wheelViewDialog.wheel1.getCurrentItems();
					dayPeriod.em2 = (byte)(wheelViewDialog.wheel2.getCurrentItems() * 10);
					if( (dayPeriod.eh2 * 60 + dayPeriod.em2) <= (dayPeriod.hh2* 60 + dayPeriod.hm2) ){
						AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.heating_end_time_tip));
						dayPeriod.eh2 = curPeriod.eh2;
						dayPeriod.em2= curPeriod.em2;
						return;
					}
					valueView.setText(dayPeriod.getEconomicTimePeriod2Desc(true));
				}
				// The steps below keep hh1:hm1 < eh1:em1 < hh2:hm2 < eh2:em2 in that order. Each
				// time that is not later than the one before is moved to ten minutes after it. A
				// value of 60 rolls over to :00 of the next hour, and any result at hour 23 or
				// later is set to 23:50.
				if( (dayPeriod.hh1 * 60 + dayPeriod.hm1) <= 0){
					dayPeriod.hm1 = 10;
				}
				if( (dayPeriod.eh1 * 60 + dayPeriod.em1) <= (dayPeriod.hh1* 60 + dayPeriod.hm1)){
					dayPeriod.eh1 = dayPeriod.hh1;
					dayPeriod.em1 = (byte) (dayPeriod.hm1 + 10);
					// For example, 08:50 followed by an earlier end time gives em1 = 60, which
					// becomes eh1 = 9, em1 = 0, so the end is 09:00.
					if(dayPeriod.em1 > 50){
						dayPeriod.em1 = 0;
						dayPeriod.eh1++;
					}
					if(dayPeriod.eh1 >= 23){
						dayPeriod.eh1 = 23;
						dayPeriod.em1 = 50;
					}
				}
				if( (dayPeriod.hh2 * 60 + dayPeriod.hm2) <= (dayPeriod.eh1* 60 + dayPeriod.em1)){
					dayPeriod.hh2 = dayPeriod.eh1;
					dayPeriod.hm2 = (byte) (dayPeriod.em1 + 10);
					if(dayPeriod.hm2 > 50){
						dayPeriod.hm2 = 0;
						dayPeriod.hh2++;
					}
					if(dayPeriod.hh2 >= 23){
						dayPeriod.hh2 = 23;
						dayPeriod.hm2 = 50;
					}
				}
				if( (dayPeriod.eh2 * 60 + dayPeriod.em2) <= (dayPeriod.hh2* 60 + dayPeriod.hm2)){
					dayPeriod.eh2 = dayPeriod.hh2;
					dayPeriod.em2 = (byte) (dayPeriod.hm2 + 10);
					if(dayPeriod.em2 > 50){
						dayPeriod.em2 = 0;
						dayPeriod.eh2++;
					}
					if(dayPeriod.eh2 >= 23){
						dayPeriod.eh2 = 23;
						dayPeriod.em2 = 50;
					}
				}
				// Rebuilds every row, so rows whose times were moved by the steps above also show
				// their new values.
				refreshListDate();
			}
		},value + getString(R.string.heating_timing));
	}
	
	private void showDialog(WheelViewDialogAttach wheelViewDialog,OnClickListener listener,String title)
	{
		UIHelper.showDefualtDialog(this, wheelViewDialog, listener, title);
		
	}

	private StringWheelAdapter getTempAdapter()
	{
		ArrayList<String> list = new ArrayList<String>();	
		for(int i = 0; i < tempValues.length; i++)
		{
			// Labels use MyUtils.getDisplayTemp, but indices still map to tempValues, so the
			// conversion back in the confirm handler works from the index, not the label.
			list.add("" +  MyUtils.getDisplayTemp(this, tempValues[i]));
		}
		return new StringWheelAdapter(list, 0);
	}

	private StringWheelAdapter getHourAdapter()
	{
		ArrayList<String> list = new ArrayList<String>();	
		for(int i=0;i<24;i++)
		{
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}
	
	private StringWheelAdapter getMinAdapter()
	{
		ArrayList<String> list = new ArrayList<String>();	
		// Six entries, 00 to 50, matching the ten-minute steps used when indices are converted to
		// minutes.
		for(int i=0;i<60;i=i+10)
		{
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}
	
	@Override
	protected void CallbackHandler(int cmd, int flag, int handle)
	{
		// Logs before calling super, so every event is recorded whatever the base class does with
		// it.
		Log.CLib.i( String.format( "Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				cmd, flag, handle ) );
		super.CallbackHandler(cmd, flag, handle);
		// Only these three event codes are handled here; 1297 closes the screen and 1298 shows the
		// same fail toast as the OK button.
		switch (cmd) 
		{
			case 4:
				checkStatus( cmd, flag, devInfo);
				break;
			case 1297:
				finish();
				break;
				
			case 1298:
				AlertToast.showAlert(HeatingAutoSettingActivity.this, getString(R.string.common_fail));
				break;
		}
	}
	
	class ParaItemHodler 
	{
		private View itemRoot;
		private RelativeLayout itemContent;
		private TextView title;
		private ImageView rightIc;
		private CheckBox checkbox;
		private TextView txvExtDesc;
		private TextView extDesc;
		private View viewBottomLong;
		private View viewBottomShort;
		private RelativeLayout itemExt;
		TextView ringhtSetValue;
		
		public ParaItemHodler(ViewGroup parent)
		{
			// Inflated with attachToRoot false so the adapter can return itemRoot itself as the
			// row view.
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.liststyle_heating_setting, parent, false);
			itemContent = (RelativeLayout) subFindViewById(R.id.item_content, itemRoot);
			title = (TextView) subFindViewById(R.id.item_title, itemRoot);
			ringhtSetValue = (TextView) subFindViewById(R.id.item_set_value, itemRoot);
			rightIc = (ImageView) subFindViewById(R.id.item_right_ic, itemRoot);
			checkbox = (CheckBox) subFindViewById(R.id.item_checkbox, itemRoot);
			itemExt = (RelativeLayout) subFindViewById(R.id.item_ext_content, itemRoot);
			txvExtDesc = (TextView) subFindViewById(R.id.txv_ext_desc, itemRoot);
			extDesc = (TextView) subFindViewById(R.id.item_desc, itemRoot);
			viewBottomShort = subFindViewById(R.id.view_bottom_short, itemRoot);
			viewBottomLong = subFindViewById(R.id.view_bottom_long, itemRoot);
		}
		//Item content条目的点击事件
		private void setBarOnclickListenre(final String title)
		{
			// Replaces any earlier listener on each bind, so a recycled row opens the dialog for
			// its current title and updates its own set-value TextView.
			itemContent.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					showWhellDialog(title, ringhtSetValue);
				}
			});
		}
	}
	
	private class ParaItemAdapter extends BaseAdapter 
	{
		@Override
		public int getCount() 
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Views are recycled through the tag holder, so every visibility and text is set again on
		 * each call; skipping a branch would leave state from another row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ParaItemHodler holder = null;
			if (null != convertView) 
			{
				holder = (ParaItemHodler) convertView.getTag();
			} 
			else 
			{
				holder = new ParaItemHodler(parent);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			}
			
			Bundle itemData = datalist.get(position);
			if (itemData.getBoolean("show_content")) 
			{
				holder.itemContent.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.itemContent.setVisibility(View.GONE);
			}
			
			if (itemData.getBoolean("show_ext")) 
			{
				holder.itemExt.setVisibility(View.VISIBLE);
			} 
			else 
			{
				holder.itemExt.setVisibility(View.GONE);
			}
			
			holder.txvExtDesc.setText(itemData.getString("ext_desc"));
			holder.title.setText(itemData.getString("title"));
			String strDesc=itemData.getString("str_desc");
			if(strDesc!=null)
			{
				holder.extDesc.setVisibility(View.VISIBLE);
				holder.extDesc.setText(strDesc);
			}
			else
			{
				holder.extDesc.setVisibility(View.GONE);
			}
			holder.ringhtSetValue.setText(itemData.getString("right_set_value"));
			
			if (itemData.getBoolean("show_right_ic")) 
			{
				holder.rightIc.setVisibility(View.VISIBLE);
				holder.checkbox.setVisibility(View.GONE);
			} 
			else 
			{
				holder.rightIc.setVisibility(View.GONE);
				holder.checkbox.setVisibility(View.VISIBLE);
				// The checkbox state is only applied when the arrow is hidden; every row built in
				// refreshListDate passes true for show_right_ic, so the checkbox stays hidden.
				holder.checkbox.setChecked(itemData.getBoolean("check_state"));
			}

			if (itemData.getBoolean("show_view_long")) 
			{
				holder.viewBottomLong.setVisibility(View.VISIBLE);
				holder.viewBottomShort.setVisibility(View.GONE);
			} 
			else 
			{
				holder.viewBottomLong.setVisibility(View.GONE);
				holder.viewBottomShort.setVisibility(View.VISIBLE);
			}
			holder.setBarOnclickListenre(itemData.getString("title"));
			return convertView;
		}
	}
}
