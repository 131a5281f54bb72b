/*
 * Screen for creating or editing one thermostat timer on the device whose handle arrives in the
 * intent extras. onCreate reads the extras and loads the device's timer list. It then either takes
 * the timer whose id matches or builds a new one from the clock and the thermostat's present
 * state, and binds two ListViews to TimerEditAdapter instances. Each refreshUi rebuilds the time
 * rows and detail rows from lkTimer and tmpWeek. Row clicks open wheel dialogs whose confirm
 * handlers write straight into lkTimer and call refreshUi again. The week mask is held in tmpWeek
 * and copied into lkTimer only by the save button, which sends the timer with modify and closes
 * the screen 300 ms later unless callback code 2004 arrives first.
 */
package com.galmevo.linkon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;

public class LinkonTimerEditActivity extends BaseActivity {
	/**
	 * Read from the "handle" extra; used to look up the device and passed to modify and
	 * checkStatus.
	 */
	int handle; // 设备句柄
	/**
	 * From the "id" extra, -1 when absent; -1 or an id not in the device's list makes refreshData
	 * build a new timer.
	 */
	private int timerId;// 定时器id
	/**
	 * From the "style" extra; 4 builds begin, end and repeat rows, 5 builds time, repeat and
	 * switch rows, and the value is also written into a new timer's type.
	 */
	private int style; // 定时类型
	private CommTimerInfo timerInfo;
	/**
	 * Assigned only inside isTimerNull, so it stays null until that method has run with a non-null
	 * timerInfo.
	 */
	private ArrayList<CommTimer> commTimers;
	/**
	 * The timer being edited; every dialog and the enable checkbox change it in place, and save
	 * sends it as a whole.
	 */
	LkThermostatTimer lkTimer;
	private DevInfo devInfo;
	Intent mIntent;
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	private LinkonThermostatInfo thermostInfo;
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;
	enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL, 
	}
	/**
	 * Working copy of the week bit mask, one bit per day in WeekBtTags order (bit 0 for
	 * WEEK_BT_SUN), so 127 means all seven days; it reaches lkTimer.week only on save.
	 */
	int tmpWeek = 0;
	private ListView listTime;
	private ListView listDetail;
	private boolean styleWhite = true;
	/**
	 * One row's display data; a null time, week or light hides that text view, and power is
	 * compared with 5 to check the checkbox.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		String light;
		int color;
		boolean colorVisible;
		boolean checkBox;
		int power;
	}
	
	/**
	 * Shared by both lists; which rows it shows depends only on the list passed to setListData,
	 * and refreshUi passes the rebuilt lists each time.
	 */
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem>listData;
		public void setListData(ArrayList<TimerEditItem> data){
			listData = data;
		}

		@Override
		public int getCount() {
			return null == listData ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so listeners
			// and the week attacher are rebuilt per bind.
			View listitem = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			final TimerEditItem edit = getItem(position);
			TextView title = (TextView)listitem.findViewById(R.id.timer_edit_title);
			TextView time = (TextView)listitem.findViewById(R.id.timer_edit_time);
			TextView week = (TextView)listitem.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView)listitem.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox)listitem.findViewById(R.id.timer_edit_enable);
			ImageView right = (ImageView)listitem.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView)listitem.findViewById(R.id.timer_edit_light);
			if (styleWhite) {
				listitem.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0Xffffffff);
				title.setTextColor(0Xda000000);
				time.setTextColor(0X9a000000);
				week.setTextColor(0X9a000000);
				right.setColorFilter(0X9a000000);
			}
			if (styleWhite) {
				enable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			if(null != edit.light){
				light.setText(edit.light);
				light.setVisibility(View.VISIBLE);
			}else{
				light.setVisibility(View.GONE);
			}
			title.setText(edit.title);
			if(null != edit.time){
				time.setVisibility(View.VISIBLE);
				time.setText(edit.time);
			}else{
				time.setVisibility(View.GONE);
			}
			// The repeat row is recognised by its title text; it swaps the normal layout for an
			// inline week picker seeded from tmpWeek.
			if (getString(R.string.time_repeat).equals(edit.title)) {
				if (styleWhite) {
					((TextView)listitem.findViewById(R.id.timer_week_title)).setTextColor(getResources().getColor(R.color.black));
				}
				listitem.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup) listitem.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub) listitem.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup vg = (ViewGroup) listitem.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(vg);
				attacher.setWeek(tmpWeek);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int editWeek) {
						// Day taps write only tmpWeek; the row text stays the same until the next
						// refreshUi, and lkTimer.week changes only on save.
						tmpWeek = editWeek;
					}
				});
				attacher.buildAttacer();
			}
			if(null != edit.week){
				week.setVisibility(View.VISIBLE);
				week.setText(edit.week);
			}else{
				week.setVisibility(View.GONE);
			}
			if(edit.colorVisible){
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(edit.color);
			}else{
				color.setVisibility(View.GONE);
			}
			if(edit.checkBox){
				enable.setVisibility(View.VISIBLE);
				right.setVisibility(View.GONE);
				// Checked when the row's power, copied from lkTimer.type in getDetailListItem, is
				// 5.
				enable.setChecked(5 == edit.power);
			}else{
				enable.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
			}
			listitem.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The action is chosen by comparing the row title with string resources, so a
					// row whose title matches none of them does nothing on click.
					String title = getItem(position).title;
					if(title.equals(getString(R.string.v3_electric_begin_time))){
						showTimeSelecDialog(TYPE_PERIOD_START);
					}else if(title.equals(getString(R.string.v3_electric_end_time))){
						showTimeSelecDialog(TYPE_PERIOD_END);
					}else if(title.equals(getString(R.string.record_set_time))){
						showTimeSelecDialog(TYPE_ONOFF);
					}else if(title.equals(getString(R.string.time_repeat))){
						// the repeat row is edited in place through the week attacher
					}else if(title.equals(getString(R.string.timer_edit_choose_temp))
							|| title.equals(getString(R.string.timer_edit_choose_wind))
							|| title.equals(getString(R.string.timer_edit_choose_mode))
							|| title.equals(getString(R.string.timer_edit_choose_scene))){
						showLinkonSelecDialog(title);
					}
				}
			});
			enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the type between 5 and 2; any other value becomes 5. refreshUi then
					// rebuilds the rows, and addLinkonTimerData drops the thermostat rows when
					// style is 5 and type is 2.
					lkTimer.type = (byte)(5 ==lkTimer.type ? 2 : 5);
					refreshUi();
				}
			});
			judgeViewVisible(listitem,edit);
			return listitem;
		}
		/**
		 * Hides the whole row only when it carries the choose-color title and lkTimer.type is not
		 * 5; every other row is made visible.
		 */
		private void judgeViewVisible(View v,TimerEditItem edit){
			System.out.println("xxxaaa judgeViewVisible : get item title"+edit.title);
			if( 5 == lkTimer.type){
				v.setVisibility(View.VISIBLE);
			}else{
				if(getString(R.string.timer_edit_choose_color).equals(edit.title)){
					v.setVisibility(View.GONE);
				}else{
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * The list data must be rebuilt before the notify calls, because the adapters read the lists
	 * at draw time.
	 */
	final void refreshUi(){
		getListItems();
		if(0 == detailItems.size()){
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		System.out.println("xxxaaa detailAdpater.getCount()---->"+detailAdpater.getCount());
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}
	
	/**
	 * Both lists are cleared and refilled from lkTimer on every call, so rows never accumulate
	 * across refreshes.
	 */
	private void getListItems(){
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}
	
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0X0c000000);
			listTime.setBackgroundColor(0Xffffffff);
			listDetail.setBackgroundColor(0Xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0X1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0X1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0X1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0X1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0X1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}
	
	/**
	 * Uses listTime and listDetail, which initSubView assigns, and style, which getIntentData sets
	 * first.
	 */
	private void initUi(){
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		if (4 == style) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.timer_edit_one_way);
		}
		
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}
	
	/**
	 * Cleared by callback code 2004 and reset to true each time runnableRef runs, so a rejected
	 * save keeps the screen open and the next save can close it.
	 */
	boolean saveOk = true;
	Handler handler = new Handler();
	/**
	 * Runs 300 ms after a save that modify accepted; if code 2004 arrives within that delay the
	 * result is not set and the activity stays.
	 */
	Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			if (saveOk) {
				setResult(9527, mIntent);
				finish();
			}
			saveOk = true;
		}
	};

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int ret;
				// tmpWeek is copied in here only, so week edits that are never saved leave
				// lkTimer.week as it was.
				lkTimer.week = (byte) tmpWeek;
				lkTimer.enable = true;
				Log.d("DEBUG", lkTimer.toString());
				// A non-zero return shows the failure toast at once; zero only schedules the
				// close, whose outcome still depends on a later callback.
				ret = lkTimer.modify(handle, 1);
				if (0 != ret) {
					AlertToast.showAlert(LinkonTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					// Removing any pending run first means repeated taps leave one scheduled
					// close, 300 ms after the last accepted save.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		// getExtras can return null when no extras were sent, in which case this call throws.
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id",-1);
		style = bundle.getInt("style", 0);
		mIntent = getIntent();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Extras must be read before refreshData, which needs handle, timerId and style.
		getIntentData();
		refreshData();
		initUi();
	}

	/**
	 * When no device matches the handle, the handle is tried as a slave and a virtual DevInfo is
	 * built from the slave's dev_info; devInfo stays null if neither is found.
	 */
	private void refreshDev() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo == null) {
			Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (slave != null) {
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			}
		}
	}

	private void refreshData() {
		refreshDev();
		// thermostInfo and timerInfo keep their earlier values when the matching fields are null.
		if (null != devInfo && null != devInfo.com_udp_info) {
			if( null != devInfo.com_udp_info.device_info){
				thermostInfo = (LinkonThermostatInfo)devInfo.com_udp_info.device_info;
				Log.d("DEBUG", thermostInfo.toString());
			}
			if (null != devInfo.com_udp_info.comm_timer) {
				timerInfo = devInfo.com_udp_info.comm_timer;
			}
		}
		
		// With no id given, no timers known for the device, or an id not among them, a new timer
		// is built from the current time and the thermostat's present state.
		if(-1 == timerId || isTimerNull() || !hasTimer(timerId))
		{
			lkTimer = new LkThermostatTimer();
			lkTimer.id =  0;
			lkTimer.enable = true;
			lkTimer.type = (byte)style;
			lkTimer.hour = (byte)Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ;
			lkTimer.min = (byte)Calendar.getInstance().get(Calendar.MINUTE) ;
			// A new period timer starts with a duration of 30; with start 08:15 the end row would
			// show 08:45.
			lkTimer.duration = (short) (4 == style ? 30 : 0);
			if(null != thermostInfo){
				lkTimer.wind_speed = thermostInfo.stat.wind_speed;
				lkTimer.tmp = thermostInfo.getIntTemp();
				lkTimer.scene_mode = thermostInfo.stat.work_mode;
				lkTimer.run_mode = thermostInfo.stat.running_mode;
			}
		}
		else
		{
			// hasTimer has already confirmed that a timer in the list has this id.
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					lkTimer = (LkThermostatTimer) timer;
					break;
				}
			}
		}
		// Seeds the working mask from the chosen or new timer's week; a new timer's week is
		// whatever LkThermostatTimer's constructor leaves.
		tmpWeek = lkTimer.week;
	}
	
	/**
	 * Needs commTimers set, so it is called only after isTimerNull returned false.
	 */
	private boolean hasTimer(int id){
		for (CommTimer timer : commTimers) {
			if (id == timer.id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has a side effect: it stores timerInfo's list in commTimers, which hasTimer and
	 * refreshData's lookup loop then read.
	 */
	private boolean isTimerNull(){
		if (null != timerInfo) {
			commTimers = timerInfo.getTimerList();
			if(null == commTimers || 0 == commTimers.size())
				return true;
			else
				return false;
		}else
		{
			return true;			
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = ((ListView)findViewById(R.id.timer_edit_time_list));
		listDetail = ((ListView)findViewById(R.id.timer_edit_detail_list));
	}
	
	
	/**
	 * The receive string picks the values by matching a row title; any title other than the four
	 * listed yields a single-entry list.
	 */
	private StringWheelAdapter getLinkonDataAdapter(String receive){
		ArrayList<String> arrayValue = new ArrayList<String>();

		if (receive.equals(getString(R.string.timer_edit_choose_temp))) {
			// 61 entries from 5.0 to 35.0 in steps of 0.5, so wheel index i means 5.0 + 0.5*i
			// degrees; index 41 is 25.5.
			for (int i = 0; i <= 60; i++) {
				arrayValue.add("" + MyUtils.getDisplayTemp(LinkonTimerEditActivity.this, 5.0f + 0.5f * i));
			}
		} else{
			String [] strValues = {"null"};
			if (receive.equals(getString(R.string.timer_edit_choose_wind))) {
				strValues = getResources().getStringArray(R.array.linkon_wind);
			} else if (receive.equals(getString(R.string.timer_edit_choose_mode))) {
				strValues = getResources().getStringArray(R.array.linkon_mode);
			} else if (receive.equals(getString(R.string.timer_edit_choose_scene))) {
				strValues = getResources().getStringArray(R.array.linkon_scene);
			}
			for (int i = 0; i < strValues.length; i++) {
				arrayValue.add(strValues[i]);
			}
		}
		return new StringWheelAdapter(arrayValue, 0);
	}
	
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> arrayValue = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			// Two-digit labels, so the wheel index equals the hour value and can be written
			// straight into lkTimer.hour.
			arrayValue.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(arrayValue, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> arrayValue = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			arrayValue.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(arrayValue, 0);
	}
	
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener click, String title){
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, attach, click, title);
		} else {
			UIHelper.showWheelDialog(this, attach, click, title);
		}
	}
	
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
	/**
	 * i selects which field the wheels show and which field the confirm handler writes;
	 * TYPE_PERIOD_END reads the end time from getOffHour/getOffMin and saves it back as a
	 * duration.
	 */
	final void showTimeSelecDialog(final int i) {
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		if (!styleWhite) {
			attach.wheel1.setValueColor(getResources().getColor(R.color.white));
			attach.wheel1.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			attach.wheel1.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			attach.wheel1.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			attach.wheel1.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
		}
		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(false);
		attach.wheel2.setAdapter(getMinAdapter());
		attach.wheel2.setLabel(getString(R.string.timeformat_min));
		if (!styleWhite) {
			attach.wheel2.setValueColor(getResources().getColor(R.color.white));
			attach.wheel2.setLabelColr(getResources().getColor(R.color.timer_edit_wheel_dialog_label_color));
			attach.wheel2.setItemsColor(getResources().getColor(R.color.timer_edit_wheel_dialog_value_color));
			attach.wheel2.setWheelBgColor(getResources().getColor(R.color.timer_list_item_normal));
			attach.wheel2.setCenterRectBgColor(getResources().getColor(R.color.timer_edit_wheel_dialog_title_bg));
			attach.setBackgroundColor(getResources().getColor(R.color.timer_list_item_normal));
		}
		String title = "";
		switch (i) {
		case TYPE_ONOFF:
			// For TYPE_ONOFF the dialog title switches on lkTimer.type being 1.
			if (1 == lkTimer.type) {
				title = getString(R.string.airplug_on_time);
			} else {
				title = getString(R.string.airplug_off_time);
			}
			attach.wheel1.setCurrentItem(lkTimer.hour);
			attach.wheel2.setCurrentItem(lkTimer.min);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			attach.wheel1.setCurrentItem(lkTimer.hour);
			attach.wheel2.setCurrentItem(lkTimer.min);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			
			attach.wheel1.setCurrentItem(lkTimer.getOffHour());
			attach.wheel2.setCurrentItem(lkTimer.getOffMin());
			break;
		default:
			break;
		}
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (i) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					lkTimer.hour = (byte) attach.wheel1.getCurrentItems();
					lkTimer.min = (byte) attach.wheel2.getCurrentItems();
					break;
				case TYPE_PERIOD_END:
					// End time minus start time in minutes, wrapped past midnight; start 23:30 and
					// end 01:00 give 60 - 1410 = -1350, plus 1440 = 90.
					int endMin = attach.wheel1.getCurrentItems() * 60 + attach.wheel2.getCurrentItems();
					int startMin = lkTimer.hour *60 + lkTimer.min;
					// The end time is not stored itself, so changing the start afterwards moves
					// the end with it by keeping the duration.
					lkTimer.duration = (short) (endMin - startMin);
					if (lkTimer.duration < 0) {
						lkTimer.duration = (short) (lkTimer.duration + 1440);
					}
					break;
				}
				refreshUi();
			}
		};
		showWheelDialog(attach, click, title);
	}
	
	final void showLinkonSelecDialog(final String s){
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getLinkonDataAdapter(s));
		
	    if(s.equals(getString(R.string.timer_edit_choose_temp))){
	    	attach.wheel1.setLabel(MyUtils.getTempUintString(LinkonTimerEditActivity.this));
	    	// tmp is held in tenths of a degree; 255 gives (25.5 - 5.0) / 0.5 = 41, the wheel
	    	// index that getLinkonDataAdapter labels 25.5.
	    	attach.wheel1.setCurrentItem((int) ((lkTimer.tmp / 10.0f - 5.0f) / 0.5f));
        }else if(s.equals(getString(R.string.timer_edit_choose_wind))){
	    	// For wind, mode and scene the wheel index is used directly as the stored byte value,
	    	// so the string arrays must list values in that order.
	    	attach.wheel1.setCurrentItem(lkTimer.wind_speed);
        }else if(s.equals(getString(R.string.timer_edit_choose_mode))){
	    	attach.wheel1.setCurrentItem(lkTimer.run_mode);
        }else if(s.equals(getString(R.string.timer_edit_choose_scene))){
	    	attach.wheel1.setCurrentItem(lkTimer.scene_mode);
        }
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(s.equals(getString(R.string.timer_edit_choose_temp))){
					// Inverse of the mapping above: index 41 gives (5.0 + 20.5) * 10 = 255 tenths.
					lkTimer.tmp = (short) ((5.0 + 0.5 * attach.wheel1.getCurrentItems()) * 10.0);	
					Log.d("DEBUG", "onClick lkTimer.tmp = " + lkTimer.tmp);
	        	}else if(s.equals(getString(R.string.timer_edit_choose_wind))){
					lkTimer.wind_speed = (byte)attach.wheel1.getCurrentItems();
	        	}else if(s.equals(getString(R.string.timer_edit_choose_mode))){
					lkTimer.run_mode = (byte)attach.wheel1.getCurrentItems();
	        	}else if(s.equals(getString(R.string.timer_edit_choose_scene))){
					lkTimer.scene_mode = (byte)attach.wheel1.getCurrentItems();
	        	}
				refreshUi();
			}
		};
		showWheelDialog(attach, click, s);
	}
	
	private void showWeekDialog() {
		final CustomSlidDialog dialog;
		if (styleWhite) {
			dialog = CustomSlidDialog.weekDefaultSelectDialog(this);
		} else {
			dialog = CustomSlidDialog.weekSelectDialog(this);
		}
		View week_content = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		dialog.setContentViewOnly(week_content);
		// The order of these ids must match WeekBtTags, because each view's tag is taken by its
		// index in values().
		final int[] bt_ids = new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur,
				R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };
		checkStyle(week_content, bt_ids);
		final ArrayList<View> list = new ArrayList<View>();
		for (int i = 0; i < bt_ids.length; i++) {
			View bt = week_content.findViewById(bt_ids[i]);
			list.add(bt);
			bt.setTag(WeekBtTags.values()[i]);
			if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
				WeekBtTags weekbt = (WeekBtTags) bt.getTag();
				// The first seven buttons start selected when their day bit is set; with tmpWeek 5
				// Sunday (bit 0) and Tuesday (bit 2) are selected.
				if ((tmpWeek & (1 << weekbt.ordinal())) > 0) {
					list.get(weekbt.ordinal()).setSelected(true);
				} else {
					list.get(weekbt.ordinal()).setSelected(false);
				}
			}
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WeekBtTags tag = (WeekBtTags) v.getTag();
					switch (tag) {
					case WEEK_BT_ALL_DAY:
						for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
							// Toggles all days together: a full mask of 127 clears every day, any
							// other mask selects all seven.
							list.get(i).setSelected(tmpWeek == 127 ? false : true);
						}
						tmpWeek = (tmpWeek == 127 ? 0 : 127);
						break;
					case WEEK_BT_OK:
						dialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_CANCEL:
						dialog.dismiss();
						refreshUi();
						break;	
					default:
						// Flips this day's selection and sets or clears its bit; clearing Tuesday
						// from 5 gives 5 & (127 - 4) = 5 & 123 = 1.
						v.setSelected(v.isSelected() ? false : true);
						if (v.isSelected()) {
							tmpWeek = tmpWeek | (1 << tag.ordinal());
						} else {
							tmpWeek = tmpWeek & (127 - (1 << tag.ordinal()));
						}
						break;
					}
				}
			});
		}
		dialog.show();
	}
	
	/**
	 * Only the white style restyles the buttons; the OK and cancel containers get the main color
	 * text, and the day buttons get black text on a gray background.
	 */
	private void checkStyle(View view, int[] bt_ids){
		if (styleWhite) {
			view.setBackgroundColor(0Xffffffff);
			for (int i = 0; i < bt_ids.length; i++) {
				if (R.id.ok_container == bt_ids[i]) {
					View layout = (View) view.findViewById(bt_ids[i]);
					TextView bt = (TextView) layout.findViewById(R.id.bt_ok);
					bt.setTextColor(main_color);
					layout.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == bt_ids[i]) {
					View layout = (View) view.findViewById(bt_ids[i]);
					TextView bt = (TextView) layout.findViewById(R.id.bt_cancel);
					bt.setTextColor(main_color);
					layout.setBackgroundResource(R.drawable.selector_dialog_centor);
				} else {
					Button bt = (Button) view.findViewById(bt_ids[i]);
					bt.setTextColor(0Xff000000);
					bt.setBackgroundResource(R.drawable.week_bt_bg_gray);
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt each time the screen starts, after onCreate has set lkTimer.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}
	
	@Override
	protected void CallbackHandler(int msg, int arg1, int arg2) {
		super.CallbackHandler(msg, arg1, arg2);
		switch(msg)
		{
			case 4:
				checkStatus(msg, handle, devInfo);
				break;

			case 2002:
				AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
				break;

			case 2004:
				saveOk = false;
				AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
				break;

			default:
				break;
		}
	}

	/**
	 * Rows are built only once lkTimer exists, and only for style 4 or 5; any other style leaves
	 * the time list empty.
	 */
	private void getTimeListItems(){
		if(null != lkTimer){
			if(4 == style){
				TimerEditItem t1 = new TimerEditItem();
				t1.title = getString(R.string.v3_electric_begin_time);
				t1.time = lkTimer.getTimerDesc(this);
				t1.week = null;
				t1.colorVisible = false;
				t1.checkBox = false;
				timeItems.add(t1);
				
				TimerEditItem t2 = new TimerEditItem();
				t2.title = getString(R.string.v3_electric_end_time);
				t2.time = lkTimer.getOffTimeDesc(this);
				// The end row shows the next-day label when isCrossDay reports the end past
				// midnight.
				if(lkTimer.isCrossDay()){
					t2.week = getString(R.string.intell_temp_nextday);
				}else{
					t2.week = null;
				}				
				t2.colorVisible = false;
				t2.checkBox = false;
				timeItems.add(t2);
				
				TimerEditItem t3 = new TimerEditItem();
				t3.title = getString(R.string.time_repeat);
				byte week = lkTimer.week;
				// getRepeatDescV2 reads lkTimer.week, so the unsaved tmpWeek is swapped in for the
				// text and the saved value is put back straight after.
				lkTimer.week = (byte) tmpWeek;
				t3.time = lkTimer.getRepeatDescV2(this);
				lkTimer.week = week;
				t3.week = null;			
				t3.colorVisible = false;
				t3.checkBox = false;
				timeItems.add(t3);
			}else if(5 == style){
				TimerEditItem t1 = new TimerEditItem();
				t1.title = getString(R.string.record_set_time);
				t1.time = lkTimer.getTimerDesc(this);
				t1.week = null;
				t1.colorVisible = false;
				t1.checkBox = false;
				timeItems.add(t1);
				
				TimerEditItem t2 = new TimerEditItem();
				t2.title = getString(R.string.time_repeat);
				byte week = lkTimer.week;
				lkTimer.week = (byte) tmpWeek;
				t2.time = lkTimer.getRepeatDescV2(this);
				lkTimer.week = week;
				t2.week = null;
				t2.colorVisible = false;
				t2.checkBox = false;
				timeItems.add(t2);
			}
		}
	}
	
	private void getDetailListItem(){
		if(null != lkTimer){
			if(5 == style){
				TimerEditItem t1 = new TimerEditItem();
				t1.title = getString(R.string.linkon_switch);
				t1.time = null;
				t1.week = null;
				t1.colorVisible = false;
				t1.checkBox = true;
				// The switch row mirrors lkTimer.type, so the checkbox state follows the toggle in
				// getView after refreshUi.
				t1.power = lkTimer.type;
				detailItems.add(t1);
			}
			// The thermostat rows are added only for this sub type and ext type pair, and only
			// when devInfo is known.
			if(null != devInfo && 0x60 == devInfo.sub_type && 0x09 == devInfo.ext_type)
			{
				addLinkonTimerData();
			}
		}
	}
	
	private void addLinkonTimerData(){
		System.out.println("xxxaaa current type--->"+lkTimer.type);
		// When style is 5 and type is 2 none of the thermostat rows are added, so the detail list
		// holds only the switch row.
		if(!(5 == style && 2 == lkTimer.type)){
			TimerEditItem t1 = new TimerEditItem();
			// A run_mode of 2 drops the temperature row, while the wind, mode and scene rows are
			// still added.
			if(2 != lkTimer.run_mode){
				t1.title = getString(R.string.timer_edit_choose_temp);
				t1.time = lkTimer.getTemp(this);
				t1.week = null;
				t1.colorVisible = false;
				t1.checkBox = false;
				detailItems.add(t1);
			}
			
			TimerEditItem t2 = new TimerEditItem();
			t2.title = getString(R.string.timer_edit_choose_wind);
			t2.time = lkTimer.getWindSpeed(this);
			t2.week = null;
			t2.colorVisible = false;
			t2.checkBox = false;
			detailItems.add(t2);
			
			TimerEditItem t3 = new TimerEditItem();
			t3.title = getString(R.string.timer_edit_choose_mode);
			t3.time = lkTimer.getRunningMode(this);
			t3.week = null;
			t3.colorVisible = false;
			t3.checkBox = false;
			detailItems.add(t3);
			
			TimerEditItem t4 = new TimerEditItem();
			t4.title = getString(R.string.timer_edit_choose_scene);
			t4.time = lkTimer.getWorkMode(this);
			t4.week = null;
			t4.colorVisible = false;
			t4.checkBox = false;
			detailItems.add(t4);
		}
	}
}
