/*
 * Edits one device timer on a screen of two lists and saves it back to the device. onCreate reads
 * the handle, timer id and style from the intent extras and resolves the device, falling back to a
 * virtual device built from an RF slave. It then gets the device's timer API and either generates
 * a new timer (id 0) or clones the matching existing one; if neither yields a timer, the activity
 * finishes. While editing, the weekday mask and the lamp colour values live in tmp fields, but
 * hour, minute, duration and onoff are written straight onto the working timer. The title-bar save
 * button copies the tmp fields over and calls modify, and every edit calls refreshUi to rebuild
 * both adapters' item lists.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTimerColorSetActivity;

import java.util.ArrayList;

public class TimerEditActivity extends BaseActivity{

	/**
	 * Null when the handle matches neither a device nor a slave; setTimerPageStyle dereferences
	 * it, so onCreate relies on refreshData having finished the page first.
	 */
	private DevInfo devInfo;
	/**
	 * Read from the "style" extra: 1 lists begin, end and repeat rows for a PeriodTimer, and 0
	 * lists one time, repeat and on/off rows. Any other value leaves both lists empty.
	 */
	private int style;
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private ListView listTime;
	private ListView listDetail;
	/**
	 * Device handle from the intent; the save button passes it to modify, and status checks use
	 * it.
	 */
	int handle;
	/**
	 * Zero asks the timer API for a new timer; any other value is looked up among the device's
	 * existing timers.
	 */
	private int timerId;
	/**
	 * Working timer: either a freshly generated one or the clone returned by findDevTimer.
	 */
	protected DevTimer timer;
	private TimerApi timerObj;
	
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/**
	 * Pending weekday bitmask, with bit 0 for Sunday through bit 6 for Saturday, following
	 * WeekBtTags order; 127 means every day. It reaches timer.week only when the user saves.
	 */
	int tmpWeek = 0;
	/**
	 * tmpR through tmpModeId hold pending lamp settings, seeded from a LedeLampTimerInfo. The save
	 * button copies them back only while the timer's onoff is true.
	 */
	int tmpR = 0;
	int tmpG = 0;
	int tmpB = 0;
	int tmpL = 0;
	int tmpAction = 0;
	int tmpCold = 0;
	int tmpModeId = 0;
	/**
	 * White styling is the default; only devices with sub_type 26 get the dark title bar instead.
	 */
	private boolean styleWhite = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Must run before refreshData, because handle and timerId drive the device and timer
		// lookup.
		getIntentData();
		refreshData();
		// refreshData may already have called finish, but initUi would still dereference timer, so
		// the method returns here.
		if(timer == null)
		{
			finish();
			return;
		}
		initUi();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the lists each time the page becomes visible, so changes made on another page
		// show up.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}
	
	private void refreshDev()
	{
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(devInfo == null)
		{
			// Fallback when the handle belongs to an RF slave rather than a device: a virtual
			// DevInfo is built from the slave's dev_info.
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if(slave != null)
			{
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			}
		}
	}

	private void refreshData() {
		refreshDev();
		if(devInfo != null)
		{
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if(wudev != null)
			{
				timerObj = wudev.getTimerApi(devInfo);
				if(timerObj != null) {
					// A timerId of 0 means a new timer is created; otherwise the existing one is
					// cloned, so edits stay off the API's own array until modify is called.
					if(timerId == 0) {
						timer = timerObj.generateTimer();
					}else {
						timer = findDevTimer(timerId);
					}
				}
				if(timer == null)
				{
					AlertToast.showAlert(TimerEditActivity.this, getString(R.string.timer_edit_timer_null));
					finish();
				}else 
				{
					// The tmp fields start from the timer's current values, so cancelling dialogs
					// or saving unchanged keeps the original settings.
					tmpWeek = timer.week;
					if(timer instanceof LedeLampTimerInfo)
					{
						LedeLampTimerInfo tmpLampTimer = (LedeLampTimerInfo) timer;
						tmpR = tmpLampTimer.r;
						tmpG = tmpLampTimer.g;
						tmpB = tmpLampTimer.b;
						tmpL = tmpLampTimer.l;
						tmpAction = tmpLampTimer.action;
						tmpCold = tmpLampTimer.cold;
						tmpModeId = 0;
					}
				}
			}
		}
	}

	final void refreshUi() {
		getListItems();
		// With no detail rows, the separator between the two lists is hidden.
		if(detailItems.size()==0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void getListItems() {
		// Both lists are cleared before each rebuild; otherwise rows would pile up on every
		// refresh. The adapters keep these same list instances.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
		
	}
	
	private void setTimerPageStyle() {
		if(devInfo.sub_type == 26) {
			styleWhite = false;
		}
		
		if(styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0C000000);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1A000000);
		}else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}
	
	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Save handler. The week mask is always applied, but lamp colour fields only when
				// the lamp timer switches on. The page finishes whether modify succeeds or returns
				// non-zero; the failure toast shows only in the second case.
				timer.week = tmpWeek;
				if(timer instanceof LedeLampTimerInfo)
				{
					LedeLampTimerInfo tmpLedeLampTimer = (LedeLampTimerInfo) timer;
					if(tmpLedeLampTimer.onoff == true)
					{
						tmpLedeLampTimer.r = tmpR;
						tmpLedeLampTimer.g = tmpG;
						tmpLedeLampTimer.b = tmpB;
						tmpLedeLampTimer.l = tmpL;
						tmpLedeLampTimer.action = tmpAction;
						tmpLedeLampTimer.cold = tmpCold;
						tmpLedeLampTimer.modeId = tmpModeId;
					}
				}

				if(timer.modify(handle)!=0)
				{
					AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
				}
				finish();
			}
		};
		addTitleButton(getString(R.string.common_save), l);
		// The title is set only when a timer API was found; style 1 reads as a period timer and
		// anything else as one-way.
		if(timerObj!=null)
		{
			if(style== 1)
			{
				setTitle(R.string.timer_edit_period);
			}else 
			{
				setTitle(R.string.timer_edit_one_way);
			}
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id", 0);
		// Falls back to the field's current value, which is 0 when the activity starts.
		style = bundle.getInt("style", style);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	/**
	 * Returns a clone of the first timer whose id matches. It returns null when the API is
	 * missing, has no timers, or none match.
	 */
	private DevTimer findDevTimer(int id)
	{
		DevTimer tmp = null;
		if(timerObj!=null)
		{
			DevTimer[] timers = timerObj.getTimers();
			if(timers!=null && timers.length> 0)
			{
				for (DevTimer devTimer : timers) 
				{
					if(devTimer.id == id)
					{
						tmp = devTimer.clone();
						break;
					}
				}
			}
		}

		return tmp;
	}


	
	private StringWheelAdapter getHourAdapter()
	{
		// Index equals value ("00" to "23"), so getCurrentItems can be used directly as the hour.
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}
	
	private StringWheelAdapter getMinAdapter()
	{
		// Entries "00" to "59", where position equals the minute.
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}
	
	
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener btnClickListener, String title)
	{
		UIHelper.showWheelDialog(this, attach, btnClickListener, title);
	}

	
	final void showTimeSelecDialog(final int timeType)
	{
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(TimerEditActivity.this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		attach.wheel1.setValueColor(getResources().getColor(R.color.white));
		attach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		attach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		attach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		attach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(getMinAdapter());
		attach.wheel2.setLabel(getString(R.string.timeformat_min));
		attach.wheel2.setValueColor(getResources().getColor(R.color.white));
		attach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
		attach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
		attach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
		attach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		
		attach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));

		attach.setFillFull(this);

		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Start and one-shot rows write hour and minute directly. The end row stores a
				// span instead of an end time.
				switch (timeType) {
				case TYPE_PERIOD_START:
				case TYPE_ONOFF:
					timer.hour = attach.wheel1.getCurrentItems();
					timer.minute = attach.wheel2.getCurrentItems();
					break;
					
				case TYPE_PERIOD_END:
					if(timer instanceof PeriodTimer)
					{
						PeriodTimer mTimer = (PeriodTimer) timer;
						int hour = attach.wheel1.getCurrentItems();
						int minute = attach.wheel2.getCurrentItems();
						// Span in minutes from start to end, wrapped past midnight. For example,
						// start 22:30 (1350) and end 01:15 (75) give 75 − 1350 = −1275, plus 1440
						// = 165. An end equal to the start gives 0.
						mTimer.duration = hour * 60 + minute - (mTimer.hour * 60 + mTimer.minute);
						if(mTimer.duration < 0)
						{
							mTimer.duration += 1440;
						}
					}
					break;

				default:
					break;
				}
				
				// Rebuilds the rows so the new time and any cross-day marker appear.
				refreshUi();
			}
		};
		
		String title = "";
		// Chooses the dialog title and preloads the wheels with the current value; the end row
		// derives its preset from the timer's start time plus duration accessors.
		switch (timeType) {
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			attach.wheel1.setCurrentItem(timer.hour);
			attach.wheel2.setCurrentItem(timer.minute);
			break;
			
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			if(timer instanceof PeriodTimer)
			{
				PeriodTimer tmp = (PeriodTimer) timer;
				attach.wheel1.setCurrentItem(tmp.getOffHour());
				attach.wheel2.setCurrentItem(tmp.getOffMin());		
			}
			break;
			
		case TYPE_ONOFF:
			// The one-shot title depends on whether the timer switches the device on or off.
			title = timer.onoff ? getString(R.string.airplug_on_time) : getString(R.string.airplug_off_time);
			attach.wheel1.setCurrentItem(timer.hour);
			attach.wheel2.setCurrentItem(timer.minute);
			break;

		default:
			break;
		}
		
		showWheelDialog(attach, l, title);	
	}

	final void showColorSelectPage()
	{
		if(timer!=null)
		{
			if(timer instanceof LedeLampTimerInfo)
			{
				// The colour page receives the pending tmp values, not the timer's own fields, so
				// unsaved choices carry across repeat visits.
				Intent intent = new Intent(this, LedeTimerColorSetActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("r", tmpR);
				bundle.putInt("g", tmpG);
				bundle.putInt("b", tmpB);
				bundle.putInt("l", tmpL);
				bundle.putInt("action", tmpAction);
				bundle.putInt("cold", tmpCold);
				intent.putExtras(bundle);
				startActivityForResult(intent, LEDECOLOR_ACTIVITY_REQUEST);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked: any returned data for this request overwrites the tmp
		// values. Extras that are missing become 0, and modeId comes back even though it is never
		// sent.
		if(requestCode == LEDECOLOR_ACTIVITY_REQUEST && data!= null)
		{
			tmpR = data.getIntExtra("r", 0);
			tmpG = data.getIntExtra("g", 0);
			tmpB = data.getIntExtra("b", 0);
			tmpL = data.getIntExtra("l", 0);
			
			tmpAction = data.getIntExtra("action", 0);
			tmpCold = data.getIntExtra("cold", 0);
			tmpModeId = data.getIntExtra("modeId", 0);

			refreshUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Ordinals 0 to 6 are the weekday bit positions, and they match the order of the ids array in
	 * showWeekDialog; WEEK_BT_ALL_DAY's ordinal marks where the day buttons end.
	 */
	enum WeekBtTags
	{
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT,
		WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}

	private void showWeekDialog() 
	{
		final CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
		
		View v = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		dialog.setContentViewOnly(v);

		int[] ids = new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, 
				R.id.bt_all_day, R.id.ok_container, R.id.cancel_container};
		final ArrayList<View> list = new ArrayList<View>();
		for (int i=0; i<ids.length; i++) 
		{
			View bt = v.findViewById(ids[i]);
			list.add(bt);
			// Tags are assigned by position, so the ids array and the enum must stay in the same
			// order.
			bt.setTag(WeekBtTags.values()[i]);
			if(i<WeekBtTags.WEEK_BT_ALL_DAY.ordinal())
			{
				// Each day button starts selected when its bit is set in the pending mask.
				if((tmpWeek&(1<<i))>0)
				{
					bt.setSelected(true);
				}else {
					bt.setSelected(false);
				}
			}

			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					WeekBtTags tag = (WeekBtTags)v.getTag();
					switch (tag) {
					
					case WEEK_BT_ALL_DAY:
					{
						for (int i=0; i<WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) 
						{
							// If not every day is set, all seven buttons are selected and the mask
							// becomes 127; if all are already set, every button is cleared and the
							// mask becomes 0.
							list.get(i).setSelected(tmpWeek != 127);
						}
						tmpWeek = tmpWeek != 127 ? 127 : 0;
						break;
					}
					
					case WEEK_BT_CANCEL:
					{
						// restore the week selection, then close like OK
						tmpWeek = timer.week;
			
					}
					// Reached both directly and by falling through from cancel. Closing the dialog
					// rebuilds the rows from tmpWeek.
					case WEEK_BT_OK:
					{
						dialog.dismiss();
						refreshUi();
						break;
					}
					
					default:
						// A day button toggles its own selection, then sets or clears its bit to
						// match.
						v.setSelected(!v.isSelected());
						if(v.isSelected())
						{
							tmpWeek = tmpWeek | (1<<tag.ordinal());
						}else {
							// Subtracting the bit from 127 gives a mask that clears only that day.
							// For example, Monday and Tuesday (6) with Monday removed: 6 & 125 =
							// 4.
							tmpWeek = tmpWeek & (127 - (1<<tag.ordinal()));
						}
						break;
					}

				}
			});

		}

		dialog.show();
	}

	@Override
	protected void CallbackHandler(int type, int handle, int value) {
		super.CallbackHandler(type, handle, value);
		switch (type) {
		case 4:
			// On callback type 4, the status check uses this page's handle field, not the handle
			// passed in.
			checkStatus(type, this.handle, devInfo);
			break;

		default:
			break;
		}
	}

	private void getTimeListItems()
	{
		// Period rows appear only in style 1 and only for a PeriodTimer; a style-1 timer of any
		// other type gets no time rows.
		if(style== 1 && timer instanceof PeriodTimer)
		{
			PeriodTimer mTimer = (PeriodTimer) timer;
			
			TimerEditItem on = new TimerEditItem();
			on.title = getString(R.string.v3_electric_begin_time);
			on.time = mTimer.getEditOnDesc(this);
			on.week = null;
			on.colorVisible = false;
			on.checkBox = false;
			timeItems.add(on);
			
			TimerEditItem off = new TimerEditItem();
			off.title = getString(R.string.v3_electric_end_time);
			off.time = mTimer.getEditOffDesc(this);
			// A period that ends past midnight labels its end row as next day.
			if(mTimer.isCrossDay())
			{
				off.week = getString(R.string.intell_temp_nextday);
			}else {
				off.week = null;
			}
			off.colorVisible = false;
			off.checkBox = false;
			timeItems.add(off);
			
			TimerEditItem week = new TimerEditItem();
			week.title = getString(R.string.time_repeat);
			int tmp = mTimer.week;
			// The pending mask is swapped in only long enough to build the description, then
			// restored, so timer.week itself changes only on save.
			mTimer.week = tmpWeek;
			week.time = mTimer.getRepeatDescV2(this);
			mTimer.week = tmp;
			week.week = null;
			week.colorVisible = false;
			week.checkBox = false;
			timeItems.add(week);

		}else if(style == 0)
		{
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.record_set_time);
			// A period timer here is a single on or off action: it reads its one time, not a span.
			item.time = timer instanceof PeriodTimer ? ((PeriodTimer) timer).getOnTimeDesc() : timer.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);
			
			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			int tmp = timer.week;
			timer.week = tmpWeek;
			item.time = timer.getRepeatDescV2(this);
			timer.week = tmp;
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);
			
			if(timer instanceof LedeLampTimerInfo)
			{
				LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
				item = new TimerEditItem();
				item.title = getString(R.string.timer_edit_choose_color);
				item.time = null;
				item.week = null;
				item.colorVisible = true;
				// The same swap-and-restore lets timerColor reflect the pending RGB without
				// altering the timer.
				int onr = ledeTimer.r;
				ledeTimer.r = tmpR;
				int ong = ledeTimer.g;
				ledeTimer.g = tmpG;
				int onb = ledeTimer.b;
				ledeTimer.b = tmpB;
				item.color = ledeTimer.timerColor();
				ledeTimer.r = onr;
				ledeTimer.b = onb;
				ledeTimer.g = ong;
				item.checkBox = false;
				// Action 1 shows the brightness percentage with a white swatch instead of the RGB
				// colour.
				if(tmpAction == 1)
				{
					item.light = tmpL + "%";
					item.color = Color.WHITE;
				}else {
					item.light = null;
				}
				timeItems.add(item);
			}
		}
	}
	
	private void getDetailListItem()
	{
		// In style 1, only lamp period timers get detail rows, and their swatch uses the timer's
		// stored colour. Other period timers get none, which hides the separator.
		if(style == 1 && timer instanceof PeriodTimer)
		{
			if(timer instanceof LedeLampTimerInfo)
			{
				LedeLampTimerInfo ledeTimer = (LedeLampTimerInfo) timer;
				
				TimerEditItem tColor = new TimerEditItem();
				tColor.title = getString(R.string.timer_edit_choose_color);
				tColor.time = null;
				tColor.week = null;
				tColor.colorVisible = true;
				tColor.color = ledeTimer.timerColor();
				tColor.checkBox = false;
				if(ledeTimer.action == 1)
				{
					tColor.light = tmpL + "%";
					tColor.color = Color.WHITE;
				}else {
					tColor.light = null;
				}
				detailItems.add(tColor);
				
				TimerEditItem tOnoff = new TimerEditItem();
				tOnoff.title = getString(R.string.eq_light_switch);
				tOnoff.time = null;
				tOnoff.week = null;
				tOnoff.colorVisible = false;
				tOnoff.checkBox = true;
				tOnoff.power = ledeTimer.onoff;
				detailItems.add(tOnoff);	
			}
		}else if(style == 0)
		{
			TimerEditItem onoff = new TimerEditItem();
			onoff.title = getString(R.string.eq_light_switch);
			onoff.time = null;
			onoff.week = null;
			onoff.colorVisible = false;
			onoff.checkBox = true;
			// The checkbox shows the timer's current onoff value; toggling it flips that field
			// directly.
			onoff.power = timer.onoff;
			detailItems.add(onoff);
		}
	}

	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;
	/**
	 * One row's display data. A null time, week or light hides that text, checkBox chooses between
	 * the checkbox and the arrow, and colorVisible shows the swatch.
	 */
	class TimerEditItem
	{
		String title;
		String time;
		String week;
		boolean checkBox;
		boolean power;
		
		boolean colorVisible;
		int color;
		
		String light; //色灯照明
	}


	
	class TimerEditAdapter extends BaseAdapter
	{
		private ArrayList<TimerEditItem> listData;
		
		public void setListData(ArrayList<TimerEditItem> data) {
			listData = data;
		}





		@Override
		public int getCount() {
			// Reports zero rows until setListData has been called.
			return listData == null ? 0 :listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}





		@SuppressLint("ViewHolder") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the listeners
			// below always attach to a new view.
			View v = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			final TimerEditItem item = getItem(position);
			TextView title = (TextView) v.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) v.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) v.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) v.findViewById(R.id.timer_edit_color);
			
			CheckBox enable = (CheckBox) v.findViewById(R.id.timer_edit_enable);
			ImageView arrow = (ImageView) v.findViewById(R.id.timer_edit_right_arrow);
			TextView tvLight = (TextView)v.findViewById(R.id.timer_edit_light);
			
			if(styleWhite) {
				v.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				title.setTextColor(0xDA000000);
				time.setTextColor(0x9A000000);
				week.setTextColor(0x9A000000);
				arrow.setColorFilter(0x9A000000);
			}
			if(item.light != null)
			{
				tvLight.setText(item.light);
				tvLight.setVisibility(View.VISIBLE);
			}else {
				tvLight.setVisibility(View.GONE);
			}
			
			title.setText(item.title);
			if(item.time !=null)
			{
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			}else {
				time.setVisibility(View.GONE);
			}
			
            if(timer instanceof LedeLampTimerInfo)
            {
                // For lamp timers, the repeat row swaps its normal layout for an inline week
                // picker that writes tmpWeek directly.
                if(getString(R.string.time_repeat).equals(item.title)){
                    v.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
                    ViewGroup weekContainer = (ViewGroup) v.findViewById(R.id.rel_week_style);
                    weekContainer.setVisibility(View.VISIBLE);
                    ((ViewStub)v.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
                    final ViewGroup weekGroup = (ViewGroup) v.findViewById(R.id.lil_week_kit_layout);
                    CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(weekGroup);
                    attacher.setWeek(tmpWeek);
                    attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
                    attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
                        
                        @Override
                        public void itemClick(int week) {
                            tmpWeek = week;
                        }
                    });
                    attacher.buildAttacer();
                }
            }
			
			if(item.week !=null)
			{
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			}else {
				week.setVisibility(View.GONE);
			}

			if(item.colorVisible)
			{
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(item.color);
			}else 
			{
				color.setVisibility(View.GONE);
			}

			if(item.checkBox)
			{
				enable.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
				enable.setChecked(item.power);
			}else 
			{
				enable.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
			}
			
			v.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
			    // Clicks are dispatched by matching the row title against resource strings, so any
			    // two rows with the same title behave the same.
			    String title = getItem(position).title;
                if(title.equals(getString(R.string.v3_electric_begin_time)))
                {
                    showTimeSelecDialog(TYPE_PERIOD_START);
                }else if(title.equals(getString(R.string.v3_electric_end_time)))
                {
                    showTimeSelecDialog(TYPE_PERIOD_END);
                }else if(title.equals(getString(R.string.record_set_time)))
                {
                    showTimeSelecDialog(TYPE_ONOFF);
                }else if(title.equals(getString(R.string.time_repeat)))
                {
                    // the week dialog; a lamp's repeat row is edited inline by the week attacher
                    showWeekDialog();
                }else if(title.equals(getString(R.string.timer_edit_choose_color)))
                {
                    showColorSelectPage();
                }
			}});
			
			enable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the timer's onoff and redraws only the time list, where
					// judgeViewVisible then shows or hides the colour row.
					timer.onoff = !timer.onoff;
					timeAdpater.notifyDataSetChanged();
				}
			});
			judgeViewVisible(v, item);
			return v;
		}
		
		private void judgeViewVisible(View v, TimerEditItem item) {
			// While the timer is off, the colour row is hidden, which matches the save handler
			// applying colour only when the timer is on. Every other row stays visible.
			if(timer.onoff) {
				v.setVisibility(View.VISIBLE);
				return;
			}
			
			if(getString(R.string.timer_edit_choose_color).equals(item.title)) {
				v.setVisibility(View.GONE);
			}else {
				v.setVisibility(View.VISIBLE);
			}
		}
		
	}

}
