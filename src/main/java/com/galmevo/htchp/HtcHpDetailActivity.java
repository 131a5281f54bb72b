/*
 * Shows live temperature and operating readings of one heat pump device as two groups of label and
 * value rows, all expanded at start. refreshData copies readings from the device info into the
 * values grid and redraws the adapter. onStart calls it once, and CallbackHandler calls it on cmd
 * 4. A Timer fires every five seconds and posts message 0 to a main-thread Handler, which asks the
 * device's UDP info to refresh itself. onDestroy cancels the timer and clears the handler so no
 * further requests are made.
 */
package com.galmevo.htchp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 机组详细信息界面
 */
public class HtcHpDetailActivity extends BaseActivity {

	ExpandableListView list;
	Button btOk;
	int handle;
	/**
	 * Maps each group label to its array of child labels; a duplicate group label would overwrite
	 * the earlier group's rows.
	 */
	HashMap<String, String[]> details = new HashMap<String, String[]>();
	ArrayList<String> groupLabels = new ArrayList<String>();
	DetailAdapter adapter;
	/**
	 * Row 0 holds four temperatures; row 1 holds heat capacity, heat time and saving power. Child
	 * rows index straight into this grid, so no group may have more than four child labels.
	 */
	int[][] values = new int[2][4];

	@Override
	protected void initSubView() {
		list = (ExpandableListView) this.findViewById(R.id.expand_list);
		btOk = (Button) this.findViewById(R.id.button_ok);
		btOk.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_expand_listview);
		getIntentData();
		initData();
		initView();

		// The first tick comes 5000 ms after creation and then repeats every 5000 ms until
		// onDestroy cancels the timer.
		timer.schedule(task, 5000, 5000);
	}

	private void getIntentData() {
		Bundle bd = this.getIntent().getExtras();
		handle = bd.getInt("handle", 0);
	}

	/**
	 * Subtracted from each raw temperature, so a raw inwater_temp of 55 is stored and shown from
	 * the value 25.
	 */
	private static final int TEMP_MINUS_VALUE = 30;

	// 联动改变
	private void refreshData() {
		// If the device or its UDP info is missing, the old values stay and the list is still
		// redrawn. device_info must be an HtcHp here, since the cast has no type check.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.com_udp_info != null) {
			HtcHp device_info = (HtcHp) dev.com_udp_info.device_info;
			values[0][0] = device_info.temp_info.inwater_temp
					- TEMP_MINUS_VALUE;
			values[0][1] = device_info.temp_info.outwater_temp
					- TEMP_MINUS_VALUE;
			values[0][2] = device_info.temp_info.env_temp
					- TEMP_MINUS_VALUE;
			values[0][3] = device_info.temp_info.coil_temp
					- TEMP_MINUS_VALUE;
			values[1][0] = device_info.temp_info.heat_capacity;
			values[1][1] = device_info.temp_info.heat_time;
			values[1][2] = device_info.temp_info.saving_power;
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();

		refreshData(); // 初始化数组值
	}

	private Timer timer = new Timer();
	/**
	 * The task runs on the Timer's own thread, so it only posts message 0; the Handler, created
	 * with the activity on the main thread, does the work there.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// handler is set to null in onDestroy, so a tick that arrives after destruction sends
			// nothing.
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			switch (msg.what) {
			case 0: {
				DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
				if (dev != null && dev.com_udp_info != null) {
					// This only asks the device layer to refresh; the screen is redrawn later,
					// when CallbackHandler receives cmd 4 and calls refreshData.
					dev.com_udp_info.refreshData(handle);
				}
				ret = true;
			}
				break;
			}
			return ret;
		}
	});

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks, and clearing handler covers a tick already running,
		// because the task checks handler before sending.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		handler = null;
	}

	/**
	 * The label array must have exactly two entries, because arrays gets resource ids only in its
	 * first two slots and each slot is loaded in the loop.
	 */
	void initData() {
		String[] labels = this.getResources().getStringArray(
				R.array.htchp_detail_group_labels);
		for (String label : labels) {
			groupLabels.add(label);
		}
		int arrays[] = new int[labels.length];
		arrays[0] = R.array.htchp_detail_group_temp_labels;
		arrays[1] = R.array.htchp_detail_group_work_labels;
		for (int i = 0; i < groupLabels.size(); i++) {
			String[] array = this.getResources().getStringArray(arrays[i]);
			details.put(groupLabels.get(i), array);
		}
	}

	void initView() {
		this.setTitleVisibility(true);
		this.setTitle(this.getString(R.string.htchp_detail_title));
		this.setBackButtonVisibility(true);

		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(this.getResources().getDrawable(
				R.drawable.com_line_bottom_bond));
		list.setDividerHeight(2);

		adapter = new DetailAdapter();
		list.setAdapter(adapter);
		// Opens every group once; the group rows are plain headers without an arrow.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			list.expandGroup(i);
		}
	}

	@Override
	protected void CallbackHandler(int cmd, int handle, int result) {
		switch (cmd) {
		case 4: {
			refreshData();
		}
			break;
		}
	}

	// 展开的adapter
	private class DetailAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupLabels.size();
		}

		@Override
		public String getGroup(int groupPosition) {
			return groupLabels.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = HtcHpDetailActivity.this
						.getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.refresh(groupPosition, 0);
			return convertView;
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			String[] array = details.get(groupLabels.get(groupPosition));
			return array[childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group's child count is the length of the label array stored for its title.
			return details.get(groupLabels.get(groupPosition)).length;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = HtcHpDetailActivity.this
						.getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.refresh(groupPosition, childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false; // 让组及子都不产生监听 即可没有子项的监听
		}

	}

	// 定义视图结构
	public class ViewHolder {
		public View bar; // 列表点击时的背景
		public ImageView icon;
		public TextView title;
		public TextView content;
		public ImageView arrow; // 展开的箭头

		public void initHolderView(View convertView) {
			bar = convertView.findViewById(R.id.expand_list_arrow_layout);
			icon = (ImageView) convertView.findViewById(R.id.list_icon);
			title = (TextView) convertView.findViewById(R.id.list_title);
			content = (TextView) convertView.findViewById(R.id.list_content);
			arrow = (ImageView) convertView.findViewById(R.id.list_arrow);
		}

		void refresh(int groupPosition, int childPosition) {

		}
	}

	// 组视图
	public class GroupViewHolder extends ViewHolder {
		/**
		 * Group rows are plain headers, with a fixed background and only the title visible.
		 */
		@Override
		void refresh(int groupPosition, int childPosition) {
			bar.setBackgroundColor(getResources().getColor(
					R.color.air_plug_normal_bg));
			icon.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			title.setText(groupLabels.get(groupPosition));
		}
	}

	// 子项视图
	public class ChildViewHolder extends ViewHolder {
		@Override
		void refresh(int groupPosition, int childPosition) {
			String t = details.get(groupLabels.get(groupPosition))[childPosition];
			String c = "";
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			title.setText(t);

			// 内容靠右显示
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content
					.getLayoutParams();
			// Rules added to layout params stay on recycled views; adding the same rule again
			// keeps the value pinned to the right edge.
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			content.setTextColor(main_color);
			if (groupPosition == 0) {
				// Temperatures go through the app's display conversion and get the unit suffix
				// chosen by MyUtils.
				c = MyUtils.getDisplayTemp(HtcHpDetailActivity.this,
						values[groupPosition][childPosition])
						+ MyUtils.getTempUintString(HtcHpDetailActivity.this);
			} else if (groupPosition == 1) {
				if (childPosition == 0) {
					c = values[groupPosition][childPosition]
							+ getString(R.string.htchp_heat_capacity_unit);
				} else if (childPosition == 1) {
					// The value is treated as minutes and split into hours and minutes: 135 shows
					// as 2 plus the hour label, then 15 plus the minute label.
					c = String
							.format("%d", (values[groupPosition][childPosition] / 60))
							+ getString(R.string.appli_timer_hour)
							+ String.format("%d",
									(values[groupPosition][childPosition] % 60))
							+ getString(R.string.appli_timer_min);
				} else if (childPosition == 2) {
					c = values[groupPosition][childPosition]
							+ getString(R.string.htchp_saving_power_unit);
				}
			}
			content.setText(c);

		}
	}
}
