/*
 * Shows a door lock's history records as an expandable list grouped by calendar day, with a header
 * above the list that shows the date of the group at the top of the visible area. Records come
 * from the shared history helper on DoorLockTabActivity. They are copied into mHistoryList, then
 * split into the parallel lists groupData (one timestamp per day) and childData (that day's
 * records), which the adapter reads by group position. The list is rebuilt in onResume and when
 * callback event 1286 arrives. Remote-control records are labelled from a controller id-to-name
 * map built from the device's RFDoorLockInfo.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DoorLockRecordActivity extends BaseActivity
{
	/**
	 * Flat adapter position of the first visible row, counting group headers and children alike;
	 * it is updated on every scroll and turned into a group index by changeHeadView.
	 */
	int lastVisibleItemPosition = 0;/* 滑动时第一个Item */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	/**
	 * Seconds timestamp of the first record of each group; a negative value marks the single group
	 * of records whose time is not synchronised.
	 */
	private List<Integer> groupData;
	/**
	 * Holds the records of each group, at the same index as groupData.
	 */
	private List<List<RfCommHistoryItem>> childData;
	private SimpleDateFormat child_sdf, group_sdf_d, group_sdf_ym;

	private int handle;
	ExpandableListView listview;
	private ListItemAdapter listAdapter;
	private Drawable lightRedDrawable, blueDrawable, yellowDrawable, brownDrawable, 
			         greenDrawable, blackDrawable,redDrawable, violetDrawable,orangeDrawable;
	private TextView tvHeadDay, tvHeadMouth, tvHeadWeek, tvHeadYear;
	private View headLine;
	private DevInfo devInfo;
	private boolean isShowTitle;
	ImageView ivToTop;
	/**
	 * Maps a controller id, as a decimal string, to its name; it is rebuilt on each resume and
	 * used to label lock events whose ex_type is 2.
	 */
	private Map<String, String> mControllerMap = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reads handle and isShowTitle first, because the title branch below depends on
		// isShowTitle.
		getExtraData();
		child_sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        group_sdf_d = new SimpleDateFormat("dd", Locale.getDefault());
        group_sdf_ym = new SimpleDateFormat(getString(R.string.rf_ds_year_month), Locale.getDefault());
		setContentView(R.layout.page_gatelock_hisrec);
		if (isShowTitle) {
			setTitle(getString(R.string.title_hisrec));
			setTitleVisibility(true);

		}
		else
		{
			setTitleVisibility(false);
		}
		// Needs the header TextViews assigned in initSubView, so that method must already have
		// run. This shows today's date until the list data replaces it.
		setDefaultHead();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		initControllerNameMap();
		// Tells the shared helper that this page is showing again before the list is refilled from
		// it.
		if(DoorLockTabActivity.sharedHistoryQueryHelper != null) {
		    DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
        }
		checkStatus(0, handle, devInfo);
		refreshListItemData();
	}
	/**
	 * Empties the map first so controllers removed from the device do not keep their old names.
	 * The map stays empty unless the handle resolves to a Slave whose rfdev private data holds at
	 * least one controller.
	 */
	private void initControllerNameMap() {
		mControllerMap.clear();
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave) {
			devInfo = obj.dev_info;
			Slave s = (Slave) obj;
			if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null) {
				RFDoorLockInfo info = (RFDoorLockInfo) s.rfdev.dev_priv_data;
				if (info != null && info.controller != null && info.controller.length > 0) {
					RfDoorLockController[] cts = info.controller;
					for (int i = 0; i < cts.length; i++) {
						mControllerMap.put(String.valueOf(cts[i].id), cts[i].name);
					}
				}
			}
		}
	}

	/**
	 * Refreshes only devInfo; unlike initControllerNameMap it accepts any Obj type.
	 */
	private void initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			devInfo = obj.dev_info;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		violetDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_violet_color);
		redDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_red_color);
		blueDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_blue_color);
		lightRedDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_lightred_color);
		yellowDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_yellow_color);
		brownDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_brown_color);
		greenDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_green_color);
		blackDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_black_color);
		orangeDrawable = getResources().getDrawable(R.drawable.shape_circle_hollow_orange_color);
		tvHeadDay = (TextView) subFindViewById(R.id.hr_headtv_day);
		tvHeadMouth = (TextView) subFindViewById(R.id.hr_headtv_mouth);
		tvHeadWeek = (TextView) subFindViewById(R.id.hr_headtv_week);
		tvHeadYear = (TextView) subFindViewById(R.id.hr_headtv_year);
		headLine = subFindViewById(R.id.hr_headview);
		ivToTop = (ImageView) subFindViewById(R.id.iv_to_top);
		groupData = new ArrayList<>();
		childData = new ArrayList<List<RfCommHistoryItem>>();
		listview = (ExpandableListView) subFindViewById(R.id.hr_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		setBtnOnClick();
		setListTouchClick();
	}

	private void setDefaultHead()
	{
		// Current time in whole seconds, the unit Timer.getTime takes here and the unit of the
		// record timestamps.
		int timeSec = (int) (System.currentTimeMillis() / 1000);
		String day = Timer.getTime(timeSec, "dd");
		String mouth = Timer.getTime(timeSec, "MM");
		String year = Timer.getTime(timeSec, "yyyy" + getString(R.string.rf_ds_year_none));
		String week = Timer.getTime(timeSec, "E");
		tvHeadDay.setText(day);
		tvHeadMouth.setText(mouth);
		tvHeadYear.setText(year);
		tvHeadWeek.setText(week);

	}

	private void setBtnOnClick()
	{
		ivToTop.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Jumps to the first row and sets the header straight away, because setSelection
				// does not pass through the idle-scroll path that normally updates it.
				listview.setSelection(0);
				changeHeadView(0);
				ivToTop.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * A missing extras bundle leaves handle at 0 and the title hidden.
	 */
	private void getExtraData() {
		Intent i = this.getIntent();
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			isShowTitle = bundle.getBoolean("isShowTitle");
		}
	}

	/**
	 * All three lists are cleared together so groupData and childData stay index-aligned. With no
	 * shared helper the page shows as empty.
	 */
	private void refreshListItemData() {
	    mHistoryList.clear();
	    groupData.clear();
	    childData.clear();

		if(DoorLockTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }
        addGroupInfo();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
			// Every group is expanded after each refresh; the group click listener consumes
			// clicks, so they stay expanded.
			for (int i = 0; (!groupData.isEmpty()) && i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
		// Re-evaluates the header for the saved scroll position, since the group at that position
		// may differ after regrouping.
		changeHeadView(lastVisibleItemPosition);
	}

	/**
	 * 添加分组信息
	 */
	private void addGroupInfo()
	{
		/* 日期开头和不同的日期组 */
		String postfix = "";
		// Collects the records of the current day until a record from a different day closes the
		// group.
		List<RfCommHistoryItem> listItem = new ArrayList<RfCommHistoryItem>();

		for (RfCommHistoryItem info : mHistoryList)
		{

			// Records with timestamp 0 are skipped and never reach any group.
			if (info.timestamp != 0)
			{
				String suffix = getDateType(info.timestamp);
				// The first dated record opens the first group. Its own timestamp is stored as the
				// group's date, and it then falls through to the equal-suffix branch below.
				if (postfix.equals(""))
				{
					groupData.add(info.timestamp);
					postfix = suffix;
				}
				// Grouping depends on input order: only consecutive records from the same day
				// share a group. For days A, A, B, A the result is three groups of sizes 2, 1 and
				// 1.
				if (postfix.equals(suffix))
				{
					listItem.add(info);
				}
				else
				{
					// A day change stores the finished list and starts a new one holding this
					// record, keeping groupData and childData the same length.
					groupData.add(info.timestamp);
					childData.add(listItem);
					listItem = new ArrayList<RfCommHistoryItem>();
					listItem.add(info);
					postfix = suffix;
				}
			}
		}
		// The last open list is always appended, so with no dated records childData holds one
		// empty list while groupData stays empty.
		childData.add(listItem);
	}

	/**
	 * 以天为单位分组
	 */
	private String getDateType(int time)
	{
		// Every negative timestamp returns the same key, so all unsynchronised records that come
		// one after another fall into one group.
		if (time < 0) return "00";
		return Timer.getTime(time, "yyyyMMdd");
	}

	private void setListTouchClick()
	{
		listview.setOnGroupClickListener(new OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// 不允许消失
				return true;
			}
		});

		listview.setOnScrollListener(new OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// 当不滚动时
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Order matters here: the button is first shown whenever more than the first
					// row is visible, then hidden again when the list is at its very top.
					if (listview.getLastVisiblePosition() > 0)
					{
						ivToTop.setVisibility(View.VISIBLE);
					}
					if (listview.getFirstVisiblePosition() == 0)
					{
						ivToTop.setVisibility(View.GONE);
					}

					changeHeadView(lastVisibleItemPosition);
					break;
				default:
					break;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only stores the position; the header is updated once scrolling stops, not on
				// every scroll frame.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

	/**
	 * Turns a flat list position into a group index by adding up rows per group: each group takes
	 * one header row plus its children. With child counts [3, 2], positions 0 to 3 give group 0,
	 * and position 4 (group 1's header) gives g = 1, since 4 > 3 and then t becomes 3 + 1 + 2 = 6.
	 */
	final void changeHeadView(int index)
	{
		if (groupData.size() != 0)
		{
			// Starts from the last flat position of group 0: its header is at 0 and its children
			// run from 1 to the count.
			int t = childData.get(0).size();
			int g = 0;
			for (int i = 0; i < groupData.size(); i++)
			{
				// The second test stops the walk at the last group, so a position beyond the list
				// maps to the last group.
				if (index <= t || i + 1 >= childData.size())
				{
					break;
				}
				t += 1 + childData.get(i + 1).size();
				g++;
			}
			// Guards the groupData lookup below by falling back to the first group.
			if (g >= groupData.size())
			{
				g = 0;
			}

			// An unsynchronised group hides the day, year and divider and reuses the month and
			// week fields for a fixed label. The other branch restores the sizes, because the same
			// views switch between both layouts.
			if (groupData.get(g) < 0)
			{
				headLine.setVisibility(View.GONE);
				tvHeadDay.setVisibility(View.GONE);
				tvHeadYear.setVisibility(View.GONE);
				tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tvHeadMouth.setText(getString(R.string.lock_device));
				tvHeadWeek.setText(getString(R.string.lock_time_unsynchronous));
			}
			else
			{
				headLine.setVisibility(View.VISIBLE);
				tvHeadDay.setVisibility(View.VISIBLE);
				tvHeadYear.setVisibility(View.VISIBLE);
				tvHeadMouth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tvHeadWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				String day = Timer.getTime(groupData.get(g), "dd");
				String mouth = Timer.getTime(groupData.get(g), "MM");
				String year = Timer.getTime(groupData.get(g), "yyyy" + getString(R.string.rf_ds_year_none));
				String week = Timer.getTime(groupData.get(g), "E");
				tvHeadDay.setText(day);
				tvHeadMouth.setText(mouth);
				tvHeadYear.setText(year);
				tvHeadWeek.setText(week);
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int msg_param)
	{
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,
				msg_param));
		super.CallbackHandler(event, obj_handle, msg_param);
		// Events 1, 2, 3 and 11 re-read devInfo before the status check; 1285 starts a history
		// query; 1286 pulls results and redraws; 1298 shows a failure toast.
		switch (event)
		{
			case 1:
			case 2:
			case 3:
			case 11:
				initDevInfo();
				checkStatus(event, obj_handle, devInfo);
				break;
			case 1285:
				if(DoorLockTabActivity.sharedHistoryQueryHelper != null) {
					DoorLockTabActivity.sharedHistoryQueryHelper.startQueryHistory();
				}
				break;
			case 1286:
			    if(DoorLockTabActivity.sharedHistoryQueryHelper != null) {
                    // Results are pulled from the SDK into the helper before refreshListItemData
                    // copies them from it.
                    DoorLockTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshListItemData();
                }
				break;
			case 1298:
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the views of one group header row; it is stored as the row's tag so recycled rows skip
	 * the inflate and lookups.
	 */
	private class OperGroupItemHodler
	{
		private View view;
		private View liview;
		private TextView tvdItemDay;
		private TextView tvdItemYm;
		private LinearLayout llBackgroud ;


		public OperGroupItemHodler(ViewGroup parent)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_group, parent, false);
			liview = subFindViewById(R.id.hr_ditem_li, view);
			tvdItemDay = (TextView) subFindViewById(R.id.hr_ditem_day, view);
			tvdItemYm = (TextView) subFindViewById(R.id.hr_ditem_ym, view);
			llBackgroud = (LinearLayout) subFindViewById(R.id.ll_history_item_bg, view);
		}
	}

	/**
	 * Holds the views of one record row: the timeline lines above and below the dot, the coloured
	 * circle background, and the texts.
	 */
	private class OperChildItemHodler
	{
		private View view;
		private View iconTop;
		private View iconBottom;
		private View rlbg;
		private TextView tvItemTitle;
		private TextView tvItemDes;
		private TextView tvItemTime;

		public OperChildItemHodler(ViewGroup parent)
		{
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_gatelock_record_item_child, parent, false);
			iconTop = subFindViewById(R.id.hr_item_topline, view);
			iconBottom = subFindViewById(R.id.hr_item_bottomline, view);
			rlbg = subFindViewById(R.id.hr_title_rl, view);
			tvItemTitle = (TextView) subFindViewById(R.id.hr_item_title, view);
			tvItemDes = (TextView) subFindViewById(R.id.hr_item_dsp, view);
			tvItemTime = (TextView) subFindViewById(R.id.hr_item_time, view);
		}
	}

	public class ListItemAdapter extends BaseExpandableListAdapter
	{

		/**
		 * Shows the empty-state view when there are no groups and hides it otherwise; this runs on
		 * every refresh.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			View li = findViewById(R.id.lil_no_history);
            if (li == null) {
                Log.Activity.e("page_gatelock_hisrec.xml can not find view id=lil_no_history");
            }
			if (getGroupCount() == 0)
			{
                li.setVisibility(View.VISIBLE);
			}
			else
			{
                li.setVisibility(View.GONE);
			}
		}

		@Override
		public int getGroupCount()
		{
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Indexed by group position, so it relies on childData being at least as long as
			// groupData, which addGroupInfo keeps.
			return childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			// Rows are built straight from childData in getChildView, so this value is not needed
			// there.
			return null;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			OperGroupItemHodler hodler = null;
			if (convertView != null)
			{
				hodler = (OperGroupItemHodler) convertView.getTag();
			}
			else
			{
				hodler = new OperGroupItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}

			// The first group shows no date row, since the fixed header above the list already
			// shows that date.
			if (groupPosition == 0)
			{
				hodler.liview.setVisibility(View.GONE);
			}
			else
			{
				hodler.liview.setVisibility(View.VISIBLE);
				String day = "";
				String ym = "";
				// Group timestamps are seconds and are widened to long before multiplying by 1000
				// to avoid int overflow; a negative value stays negative and takes the
				// unsynchronised branch.
				long t = groupData.get(groupPosition) * 1000L;
				if (t < 0)
				{
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_bule);
					day = getString(R.string.lock_time_unsynchronous);
					hodler.tvdItemYm.setVisibility(View.GONE);
					hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.background_grayer));

				} else {
					hodler.llBackgroud.setBackgroundResource(R.drawable.shape_rect_white);
					hodler.tvdItemYm.setVisibility(View.VISIBLE);
					hodler.tvdItemDay.setTextColor(getResources().getColor(R.color.main_color));
					day = group_sdf_d.format(new Date(t));
					ym = group_sdf_ym.format(new Date(t));
					hodler.tvdItemYm.setText(ym);

				}
				hodler.tvdItemDay.setText(day);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			OperChildItemHodler hodler = null;
			if (convertView != null)
			{
				hodler = (OperChildItemHodler) convertView.getTag();
			}
			else
			{
				hodler = new OperChildItemHodler(parent);
				convertView = hodler.view;
				convertView.setTag(hodler);
			}

			// The timeline lines join the dots into one line across all groups: the very first
			// record hides the top line, the very last hides the bottom line, and a lone record
			// hides both.
			RfCommHistoryItem info = childData.get(groupPosition).get(childPosition);

			// Set Lines
			if (1 == groupData.size() && 1 == childData.get(0).size())
			{
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			}
			else if (groupPosition == 0 && childPosition == 0)
			{
				hodler.iconTop.setVisibility(View.INVISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}
			else if (groupPosition == groupData.size() - 1 && childPosition == childData.get(groupPosition).size() - 1)
			{
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.INVISIBLE);
			}
			else
			{
				hodler.iconTop.setVisibility(View.VISIBLE);
				hodler.iconBottom.setVisibility(View.VISIBLE);
			}

			// Set Description
			StringBuilder sb = new StringBuilder();
			// The record type chooses the circle colour and title. Type 0 uses value 1 or 0 for on
			// or off, type 3 picks its text by ex_type, and type 4 adds a source prefix before the
			// open or close text.
			switch (info.type)
			{
				case 0: // 设防/撤防
					if (info.value == 1)
					{
						hodler.rlbg.setBackgroundDrawable(lightRedDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
						sb.append(getString(R.string.guard_desp_on));
					}
					else if (info.value == 0)
					{
						hodler.rlbg.setBackgroundDrawable(blueDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
						sb.append(getString(R.string.guard_desp_off));
					}
					break;
				case 1:
					hodler.rlbg.setBackgroundDrawable(yellowDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
					sb.append(getString(R.string.guard_desp_nonnormal_vibrate2));
					break;
				case 3: // 低电量
					if (info.ex_type==1) {
						hodler.rlbg.setBackgroundDrawable(orangeDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						// ex_value is formatted into the low-battery text, which is expected to
						// hold a matching format placeholder.
						sb.append(String.format(getString(R.string.guard_desp_lower_battery), info.ex_value));
					} else if(info.ex_type == 2) {
						hodler.rlbg.setBackgroundDrawable(brownDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						sb.append(String.format(getString(R.string.guard_desp_low_battery), info.ex_value));
					} else {
						hodler.rlbg.setBackgroundDrawable(brownDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_low_title_battery));
						sb.append(getString(R.string.guard_comm_desp_low_battery));
					}
					break;
				case 4:
					if (info.ex_type == 1) {
						sb.append(getString(R.string.guard_desp_app));
					} else if(info.ex_type == 2) {
						// The lookup key is the decimal string of ex_value, matching how
						// initControllerNameMap stores ids. With no stored name the text becomes
						// the remote label followed by the id, for example the label plus "3" for
						// controller 3.
						String name = mControllerMap.get(String.valueOf(info.ex_value));
						sb.append(TextUtils.isEmpty(name) ? getString(R.string.guard_desp_remote)+ info.ex_value : name).append(" ");
					} else if(info.ex_type == 3) {
						sb.append(getString(R.string.guard_desp_physical));
					} else if(info.ex_type == 5) {
						sb.append(getString(R.string.guard_desp_system));
					} else if (info.ex_type == 4) {
						sb.append(getString(R.string.guard_desp_wifi));
					}
					// Any value other than 1 is shown as the closed state.
					if (info.value == 1)
					{
						hodler.rlbg.setBackgroundDrawable(redDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_on));
						sb.append(getString(R.string.guard_desp_lock_open));
					}
					else
					{
						hodler.rlbg.setBackgroundDrawable(violetDrawable);
						hodler.tvItemTitle.setText(getString(R.string.guard_title_off));
						sb.append(getString(R.string.guard_desp_lock_close));
					}
					break;
				default:
					hodler.rlbg.setBackgroundDrawable(yellowDrawable);
					hodler.tvItemTitle.setText(getString(R.string.guard_title_nonnormal_vibrate));
					sb.append(getString(R.string.guard_desp_error));
					break;
			}
			hodler.tvItemDes.setText(sb.toString());

			// Set Time
			if (info.timestamp < 0)
			{
				// Unsynchronised records show no time, and their circle is disabled so it can use
				// its disabled look. Both states are set every time because rows are recycled.
				hodler.tvItemTime.setVisibility(View.GONE);
				hodler.rlbg.setEnabled(false);
			} else {
				hodler.tvItemTime.setVisibility(View.VISIBLE);
				// Converts seconds to milliseconds as a long before building the Date, so large
				// timestamps do not overflow.
				Date date = new Date(Long.valueOf(info.timestamp) * 1000);
				String time = child_sdf.format(date);
				hodler.tvItemTime.setText(time);
				hodler.rlbg.setEnabled(true);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Record rows are display-only and do not respond to clicks.
			return false;
		}

	}
}
