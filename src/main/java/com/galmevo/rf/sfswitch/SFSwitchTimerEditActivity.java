/*
 * Edits one timer of an RF switch slave chosen by the intent's handle and id, saves it with
 * modify, and closes with result 9527. onCreate reads the intent, loads the slave's timer list and
 * either finds the matching MlDHXTimer or builds a default one; onStart then fills two ListViews
 * from it. The wheel dialog writes time changes straight into MlTimer. Day, road and switch edits
 * are held in tmpWeek, tmpRoad and mLow until the save button folds them into week and
 * on_off_stat. A clash callback that arrives within 300 ms of a successful modify cancels the
 * delayed finish.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerRoadSetAttacher;
import com.galmevo.common.CommTimerWeekSetAttacher;

import java.util.ArrayList;
import java.util.Calendar;

public class SFSwitchTimerEditActivity extends BaseActivity
{

	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	/**
	 * Selectors for showTimeSelecDialog: they pick the dialog title, the wheels' starting values
	 * and which timer fields the OK button writes.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	private ListView listTime;
	private ListView listDetail;
	/**
	 * Row models for the time list and the detail list. getListItems clears and rebuilds them on
	 * every refreshUi, then hands the same list objects to the two adapters.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	private CommTimerInfo timerInfo;							// 定时信息
	private ArrayList<CommTimer> commTimers;					// 定时列表

	/**
	 * Slave handle from the intent, defaulting to 0; used for the slave lookup, modify and status
	 * checks.
	 */
	int handle;
	/**
	 * Timer being edited: either the entry in the slave's timer list whose id matches timerId, or
	 * a new default built in refreshData.
	 */
	MlDHXTimer MlTimer;
	Intent mIntent;
	private RFSwitchStat rfSwitchStat;
	private DevInfo devInfo;
	/**
	 * 定时id
	 */
	private int timerId;
	/**
	 * Page mode from the intent. 4 shows begin, end and repeat rows and gives a new timer a
	 * 30-minute duration; 5 shows one time row plus the switch checkbox; other values get no time
	 * rows.
	 */
	private int style;
	/**
	 * Unsaved repeat-day and road selections; only the save button copies them into MlTimer.
	 */
	int tmpWeek = 0;
	int tmpRoad = 0;

	/**
	 * Chooses white styling for the page, the wheel dialogs and the rows; the other branch applies
	 * dark colors.
	 */
	private boolean styleWhite = true;
	/**
	 * Bit mask covering every switch group. getDetailListItem sets it from group_num (1 gives 1, 2
	 * gives 3, 3 gives 7) and leaves it unchanged for any other count.
	 */
	int mAllStatus = 7;
	int mLow = 0;		//低16位的路的状态
	/**
	 * Cleared by the clash callback (2004) so that a pending runnableRef skips finishing; the
	 * runnable resets it to true after each run.
	 */
	boolean saveOk = true;
	Handler handler = new Handler();
	/**
	 * Posted 300 ms after a successful modify, which leaves time for a clash callback to arrive
	 * first; only if none came does it return 9527 with the original intent and close.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Must run first, because refreshData reads handle, timerId and style.
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the rows from MlTimer each time the page starts; initUi has already attached
		// the adapters.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Takes timerInfo, the RF switch state and a virtual DevInfo from the slave at handle. If no
	 * slave is found, these fields keep their previous values, which are null on the first load.
	 */
	private void refreshDev() {
		Slave s = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != s) {
			timerInfo = s.comm_timer;
			// rfSwitchStat is set only when the private data is an RFSwitchStat, so it can stay
			// null and each later use checks it.
			if (s.rfdev != null && s.rfdev.dev_priv_data instanceof RFSwitchStat) {
				rfSwitchStat = (RFSwitchStat) s.rfdev.dev_priv_data;
			}
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, s.dev_info);
		}
	}

	private void refreshData() {
		refreshDev();

		// 寻找timer
		if (-1 != timerId
				&& !isTimerNull()) {
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					MlTimer = (MlDHXTimer) timer;
					break;
				}
			}
		}
		// No list or no match: build a default enabled timer at the current hour and minute.
		if (null == MlTimer) {
			MlTimer = new MlDHXTimer();
			MlTimer.id = 0;
			MlTimer.enable = true;
			MlTimer.type = (byte) style;
			// Upper half 0x7fff, lower half 0; the road decode below turns this into tmpRoad 0,
			// with no road bit selected.
			MlTimer.on_off_stat = 0x7fff0000;
			MlTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			MlTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			MlTimer.duration = (4 == style) ? (short)30 : (short)0;
		}

		tmpWeek = MlTimer.week;
		// The upper 15 bits store the inverted road mask. Example: on_off_stat 0x7ffc0003 inverts
		// to 0x8003fffc, masks to 0x00030000 and shifts to tmpRoad 3 (bits 0 and 1).
		tmpRoad = ((~MlTimer.on_off_stat)&0x7fff0000) >> 16;
		// Period mode starts with every low bit on; other modes keep the timer's saved low 16
		// bits.
		if (style == 4) {
			mLow = 0xffff;
		} else {
			mLow = (MlTimer.on_off_stat)&(0xffff);
		}
	}

	/**
	 * 判断定时列表是否为空
	 *
	 * @return true: 定时列表为空；false: 定时列表不为空
	 */
	private boolean isTimerNull() {
		boolean ret = true;

		// commTimers is assigned here as a side effect whenever timerInfo is non-null, and
		// refreshData relies on that.
		if (null != timerInfo) {
			commTimers = timerInfo.getTimerList();
			if (null != commTimers
					&& 0 != commTimers.size()) {
				ret = false;
			}
		}

		return ret;
	}

	final void refreshUi()
	{
		getListItems();
		// The separator is hidden when there is no detail row.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void getListItems()
	{
		// Both lists are cleared first, so repeated refreshes do not duplicate rows.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private void setTimerPageStyle()
	{
		// White style tints the page, the lists and the divider views with fixed ARGB values; dark
		// style only recolors the title bar.
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		}else{
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	private void initUi()
	{
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();

		// The title follows style: 4 gets the period title, any other value gets the one-way
		// title.
		if (style == 4) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.timer_edit_one_way);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				MlTimer.week = (byte)tmpWeek;
				// Packs the pending edits. The low half is mLow limited to the selected roads, and
				// the upper half is the inverted road mask. Example: tmpRoad 3 and mLow 3 give 3 |
				// (0x7ffc << 16) = 0x7ffc0003, which refreshData decodes back to tmpRoad 3.
				MlTimer.on_off_stat = (mLow & tmpRoad) | (((~tmpRoad)&(0x00007fff)) << 16);
				MlTimer.enable = true;
				// Type is set to 5 on every save, whatever style the page was opened with.
				MlTimer.type = (byte)5;
				Log.d("DEBUG", MlTimer.toString());
				// A non-zero result shows a failure toast and the page stays open; zero only
				// schedules the delayed finish.
				int res = MlTimer.modify(handle, 0);
				if (res != 0) {
					AlertToast.showAlert(SFSwitchTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					// Removing the pending callback first means repeated taps queue at most one
					// finish.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}

	private void getIntentData()
	{
		// Missing extras give handle 0, id -1 (new timer) and style 0.
		Bundle b = getIntent().getExtras();
		handle = b.getInt("handle", 0);
		timerId = b.getInt("id", -1);
		style = b.getInt("style", 0);
		// This same intent is returned with result 9527 after a save.
		mIntent = getIntent();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	/**
	 * Labels run 00 to 23 from index 0, so a wheel index equals the hour value, which
	 * setCurrentItem and getCurrentItems rely on.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		StringWheelAdapter adapter = new StringWheelAdapter(list, 0);

		return adapter;
	}

	/**
	 * Labels run 00 to 59 from index 0, so a wheel index equals the minute value.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		StringWheelAdapter adapter = new StringWheelAdapter(list, 0);

		return adapter;
	}

	/**
	 * White style uses the default dialog helper; dark style uses the wheel dialog helper.
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach attach, android.view.View.OnClickListener okLsn, String title)
	{
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, attach, okLsn, title);
		} else {
			UIHelper.showWheelDialog(this, attach, okLsn, title);
		}
	}

	/**
	 * Opens an hour and minute picker. timeType selects the title, the starting position and which
	 * fields OK writes, and the rows are rebuilt afterwards.
	 */
	final void showTimeSelecDialog(final int timeType)
	{
		final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this,
				null);
		String title = "";
		attach.initWheelVisibleItems(5);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		attach.wheel1.setAdapter(getHourAdapter());
		attach.wheel1.setLabel(getString(R.string.timeformat_hour));
		// Dark style recolors both wheels and the dialog background.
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
			attach.setBackgroundColor(getResources()
					.getColor(R.color.timer_list_item_normal));
		}

		switch (timeType) {
			case TYPE_ONOFF:
				title = getString(R.string.lock_time);
				attach.wheel1.setCurrentItem(MlTimer.hour);
				attach.wheel2.setCurrentItem(MlTimer.min);
				break;
			case TYPE_PERIOD_START:
				title = getString(R.string.v3_electric_begin_time);
				attach.wheel1.setCurrentItem(MlTimer.hour);
				attach.wheel2.setCurrentItem(MlTimer.min);
				break;
			case TYPE_PERIOD_END:
				title = getString(R.string.v3_electric_end_time);
				// End time starts from the timer's computed off hour and minute.
				attach.wheel1.setCurrentItem(MlTimer.getOffHour());
				attach.wheel2.setCurrentItem(MlTimer.getOffMin());
				break;
		}

		showWheelDialog(attach, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switch (timeType) {
					// Start and single-time edits write hour and min directly and leave duration
					// unchanged.
					case TYPE_ONOFF:
					case TYPE_PERIOD_START:
						MlTimer.hour = (byte) attach.wheel1
								.getCurrentItems();
						MlTimer.min = (byte) attach.wheel2
								.getCurrentItems();
						break;
					case TYPE_PERIOD_END:
						// End time is stored as minutes from the start, wrapped past midnight.
						// Example: start 22:30 (1350) and end 01:15 (75) give 75 - 1350 = -1275,
						// plus 1440 = 165. An end equal to the start gives 0.
						int offDuration = attach.wheel1.getCurrentItems() * 60
								+ attach.wheel2.getCurrentItems();
						int onDuration = MlTimer.hour * 60 + MlTimer.min;
						MlTimer.duration = (short) (offDuration - onDuration);
						if (MlTimer.duration < 0) {
							MlTimer.duration += 24 * 60;
						}
						break;
					default:
						break;
				}

				// Rebuilds the rows so the new time and the next-day marker appear.
				refreshUi();
			}
		}, title);
	}

	private enum WeekBtTags {
		WEEK_BT_SUN,
		WEEK_BT_MON,
		WEEK_BT_TUES,
		WEEK_BT_WED,
		WEEK_BT_THUR,
		WEEK_BT_FRI,
		WEEK_BT_SAT,
		WEEK_BT_ALL_DAY,
		WEEK_BT_OK,
		WEEK_BT_CANCEL
	}
	/**
	 * In white style, makes the container white and gives the OK and cancel containers main_color
	 * text and dialog selectors. Every other id is cast to a Button and given black text on a gray
	 * background.
	 */
	private void checkStyle(View v, int[] ids) {
		if (styleWhite) {
			v.setBackgroundColor(0xffffffff);

			for (int i = 0; i < ids.length; i++) {
				if (R.id.ok_container == ids[i]) {
					View rl = v.findViewById(ids[i]);
					TextView tv = (TextView) rl.findViewById(R.id.bt_ok);
					tv.setTextColor(main_color);
					rl.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == ids[i]) {
					View rl = v.findViewById(ids[i]);
					TextView tv = (TextView) rl.findViewById(R.id.bt_cancel);
					tv.setTextColor(main_color);
					rl.setBackgroundResource(R.drawable.selector_dialog_centor);
				} else {
					Button b = (Button) v.findViewById(ids[i]);
					b.setTextColor(Color.BLACK);
					b.setBackgroundResource(R.drawable.week_bt_bg_gray);
				}
			}
		}
	}

	/**
	 * Event 4 re-checks device status, 2002 shows a failure toast, and 2004 reports a clashing
	 * timer and blocks the pending finish.
	 */
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2)
	{
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
			case 4:
				checkStatus(what, handle, devInfo);
				break;
			case 2002:
				AlertToast.showAlert(getApplicationContext(),
						getString(R.string.phone_adddevice_fail));
				break;
			case 2004:
				// This takes effect only if it arrives before runnableRef runs, 300 ms after the
				// save.
				saveOk = false;
				AlertToast.showAlert(getApplicationContext(),
						getString(R.string.v3_timer_exist_clash));
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the time rows for styles 4 and 5; any other style gets none.
	 */
	private void getTimeListItems() {
		if (MlTimer == null) {
			return;
		}
		if (style == 4) {
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.v3_electric_begin_time);
			item1.time = MlTimer.getTimerDesc(this);
			item1.week = null;
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);

			TimerEditItem item2 = new TimerEditItem();
			item2.title = getString(R.string.v3_electric_end_time);
			item2.time = MlTimer.getOffTimeDesc(this);

			// When the off time falls on the next day, the end row shows a next-day marker.
			if (MlTimer.isCrossDay()) {
				item2.week = getString(R.string.intell_temp_nextday);
			} else {
				item2.week = null;
			}

			item2.colorVisible = false;
			item2.checkBox = false;
			timeItems.add(item2);

			TimerEditItem item3 = new TimerEditItem();
			item3.title = getString(R.string.time_repeat);
			byte tmp = MlTimer.week;		//保存实际的week
			MlTimer.week = (byte) tmpWeek; 	//因为在设置界面week可能没有保存进实际定时器中使其跟用户的选择不一致。
			item3.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = tmp;
			item3.week = null;
			item3.colorVisible = false;
			item3.checkBox = false;
			timeItems.add(item3);
		} else if (style == 5) {
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.record_set_time);
			item1.time = MlTimer.getTimerDesc(this);
			item1.week = null;
			item1.colorVisible = false;
			item1.checkBox = false;
			timeItems.add(item1);

			TimerEditItem item3 = new TimerEditItem();
			item3.title = getString(R.string.time_repeat);
			byte tmp = MlTimer.week;		//保存实际的week
			MlTimer.week = (byte) tmpWeek; 	//因为在设置界面week可能没有保存进实际定时器中使其跟用户的选择不一致。
			item3.time = MlTimer.getRepeatDescV2(this);
			MlTimer.week = tmp;
			item3.week = null;
			item3.colorVisible = false;
			item3.checkBox = false;
			timeItems.add(item3);
		}
	}
	
	/**
	 * Adds a switch checkbox row for style 5 and a road chooser when the switch has more than one
	 * group. It then sets mAllStatus from group_num, which getView reads when it binds the
	 * checkboxes.
	 */
	private void getDetailListItem() {
		if (MlTimer == null) {
			return;
		}
		
		if (style == 5) {
			TimerEditItem item3 = new TimerEditItem();
			item3.title = getString(R.string.linkon_switch);
			item3.time = null;
			item3.week = null;
			item3.onoffRoad = mLow;
			item3.colorVisible = false;
			item3.checkBox = true;
			item3.power = MlTimer.type;
			detailItems.add(item3);
		}

		if (rfSwitchStat != null && rfSwitchStat.group_num > 1) {
			TimerEditItem item2 = new TimerEditItem();
			item2.title = getString(R.string.rf_switch_choose);
			item2.time = null;
			item2.week = null;
			item2.onoffRoad = MlTimer.on_off_stat;
			item2.colorVisible = false;
			item2.checkBox = true;
			item2.power = MlTimer.type;
			detailItems.add(item2);
		}
		
		if (rfSwitchStat != null && rfSwitchStat.group_num == 1) {
			mAllStatus = 1;
		} else if (rfSwitchStat != null && rfSwitchStat.group_num == 2) {
			mAllStatus = 3;
		} else if (rfSwitchStat != null && rfSwitchStat.group_num == 3){
			mAllStatus = 7;
		}
	}

	/**
	 * Row model. getView and the click handler match title against string resources to choose a
	 * row's layout and its action.
	 */
	class TimerEditItem
	{
		String title;
		String time;
		String week;
		int color;
		int onoffRoad;
		int power;
		boolean colorVisible;
		boolean checkBox;
	}

	/**
	 * Adapter shared by both lists. When binding, it reads the activity's pending state (tmpWeek,
	 * tmpRoad, mLow, mAllStatus) directly.
	 */
	class TimerEditAdapter extends BaseAdapter
	{
		private ArrayList<TimerEditItem> listData;

		public void setListData(ArrayList<TimerEditItem> l)
		{
			listData = l;
		}

		@Override
		public int getCount()
		{
			// A null list, before setListData has run, counts as empty.
			return null == listData ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position)
		{
			return listData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is ignored, so each bind
			// attaches fresh listeners based on the current state.
			View view = getLayoutInflater().inflate(
					R.layout.list_style_mldhx_timer_edit, null);
			final TimerEditItem item = getItem(position);
			final TextView tvTitle = (TextView) view
					.findViewById(R.id.timer_edit_title);
			final TextView tvTime = (TextView) view
					.findViewById(R.id.timer_edit_time);
			final TextView tvWeek = (TextView) view
					.findViewById(R.id.timer_edit_week);
			final ImageView ivColor = (ImageView) view
					.findViewById(R.id.timer_edit_color);
			final CheckBox cbEnable = (CheckBox) view
					.findViewById(R.id.timer_edit_enable);
			final ImageView ivArrow = (ImageView) view
					.findViewById(R.id.timer_edit_right_arrow);
			final TextView ivlight = (TextView) view.findViewById(R.id.timer_edit_light);
			if (styleWhite) {
				view.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(
						0xffffffff);
				tvTitle.setTextColor(0xda000000);
				tvTime.setTextColor(0x9a000000);
				tvWeek.setTextColor(0x9a000000);
				ivArrow.setColorFilter(0x9a000000);
			}

			if (styleWhite) {
				cbEnable.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}
			tvTitle.setText(item.title);
			if (null != item.time) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(item.time);
			} else {
				tvTime.setVisibility(View.GONE);
			}

			final TextView weekTitle;
			// 重复
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					weekTitle = ((TextView) view.findViewById(R.id.timer_week_title));
					weekTitle.setTextColor(getResources().getColor(R.color.black));
				}
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup)view.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub)view.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher commTimerWeekSetAttacher = new CommTimerWeekSetAttacher(rootLayout);
				commTimerWeekSetAttacher.setWeek(tmpWeek);
				commTimerWeekSetAttacher.setStyle(
						styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK
					);
				commTimerWeekSetAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					@Override
					public void itemClick(int week) {
						tmpWeek = week;
					}
				});
				commTimerWeekSetAttacher.buildAttacer();
			}else if (getString(R.string.rf_switch_choose).equals(item.title)) {
				if (styleWhite) {
					weekTitle = ((TextView) view.findViewById(R.id.timer_road_title));
					weekTitle.setTextColor(getResources().getColor(R.color.black));
				}
				view.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup)view.findViewById(R.id.rel_road_style)).setVisibility(View.VISIBLE);
				((ViewStub)view.findViewById(R.id.vs_road)).setVisibility(View.VISIBLE);
				ViewGroup rootLayout = (ViewGroup) view.findViewById(R.id.lil_road_kit_layout);
				CommTimerRoadSetAttacher commTimerRoadSetAttacher = new CommTimerRoadSetAttacher(rootLayout);
				commTimerRoadSetAttacher.setOnOffRoad(tmpRoad,
						rfSwitchStat.group_num);
				commTimerRoadSetAttacher.setStyle(
						styleWhite ? CommTimerRoadSetAttacher.RoadLayoutStyle.WHITE : CommTimerRoadSetAttacher.RoadLayoutStyle.BLACK
				);
				commTimerRoadSetAttacher.setRoadItemClickListener(new CommTimerRoadSetAttacher.RoadItemClickListener() {
					@Override
					public void itemClick(int road) {
						tmpRoad = road;
					}
				});
				commTimerRoadSetAttacher.buildAttacer();
			}
			judgeViewVisible(view, item);

			if (null != item.week) {
				tvWeek.setVisibility(View.VISIBLE);
				tvWeek.setText(item.week);
			} else {
				tvWeek.setVisibility(View.GONE);
			}

			if (item.colorVisible) {
				ivColor.setVisibility(View.VISIBLE);
				ivColor.setColorFilter(item.color);
			} else {
				ivColor.setVisibility(View.GONE);
			}

			if (item.checkBox) {
				cbEnable.setVisibility(View.VISIBLE);
				ivArrow.setVisibility(View.GONE);
				// Checked when any low bit inside the group mask is set. Example: mAllStatus 3 and
				// mLow 0x4 give 0, so the box is unchecked.
				if ((mLow & mAllStatus) == 0) {
					cbEnable.setChecked(false);
				} else {
					cbEnable.setChecked(true);
				}
				// The listener is attached after setChecked, so setting the initial state does not
				// rewrite mLow. Toggling sets mLow to the full group mask or to 0.
				cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if(arg1 == true){
							mLow = mAllStatus;
						} else {
							mLow = 0;
						}
					}
				});
			} else {
				cbEnable.setVisibility(View.GONE);
				ivArrow.setVisibility(View.VISIBLE);
			}

			// Click handling also goes by title; the repeat row does nothing here because its
			// picker handles its own taps.
			view.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String s = getItem(position).title;
							if (s.equals(getString(R.string.v3_electric_begin_time))) {
								showTimeSelecDialog(TYPE_PERIOD_START);
							} else if (s.equals(getString(R.string.v3_electric_end_time))) {
								showTimeSelecDialog(TYPE_PERIOD_END);
							} else if (s.equals(getString(R.string.record_set_time))) {
								showTimeSelecDialog(TYPE_ONOFF);
							} else if (s.equals(getString(R.string.time_repeat))) {

							}
						}
					});

			return view;
		}

		/**
		 * Type 5 timers show every row; other types hide only a row titled with the choose-color
		 * string.
		 */
		private void judgeViewVisible(View view, final TimerEditItem item) {
			if (5 == MlTimer.type) {
				view.setVisibility(View.VISIBLE);
			} else {
				if (getString(R.string.timer_edit_choose_color).equals(
						item.title)) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
