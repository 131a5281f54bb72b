/*
 * Lists the faults and protections now active on one heat pump device in an expandable list, and
 * moves on to the personal-info screen when the button is pressed. onCreate reads the device
 * handle from the intent. initData then builds one BreakdownItem per code from parallel string
 * resources, and collects the active bit positions of the device's fault and guard words into
 * breakdownBits. BreakdownAdapter shows a single group whose children are those positions, and the
 * view holders map each position back to a BreakdownItem for its text. Tapping a child row opens
 * the fault-reason screen.
 */
package com.galmevo.htchp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpFaultStat;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class HtcHpBreakdownActivity extends BaseActivity {

	ExpandableListView list;
	Button btOk;
	int handle;
	/**
	 * Group titles from resources; the group row reads index 0 as its title and index 1 as its
	 * summary text, so the array needs at least two entries.
	 */
	ArrayList<String> groupLabels = new ArrayList<String>();
	BreakdownAdapter adapter;
	/**
	 * One entry per fault or protection code, in resource order; the values in breakdownBits are
	 * indexes into this list.
	 */
	ArrayList<BreakdownItem> breakdownItems = new ArrayList<BreakdownItem>();
	/**
	 * Indexes into breakdownItems, faults first: an active fault bit i is stored as i, an active
	 * guard bit i as i + 9. Its size is the child count of group 0.
	 */
	ArrayList<Integer> breakdownBits = new ArrayList<Integer>();
	/**
	 * Position in breakdownBits read by the reason and procedure rows; nothing in this class
	 * changes it from 0.
	 */
	int selectIndex = 0;

	@Override
	protected void initSubView() {
		list = (ExpandableListView) this.findViewById(R.id.expand_list);
		btOk = (Button) this.findViewById(R.id.button_ok);
		btOk.setText(this.getString(R.string.htchp_breakdown_btn));
		// Registers the button with the base activity's click dispatch;
		// baseViewOnClickListerCallBack below then matches it by id.
		this.setSubViewOnClickListener(this.findViewById(R.id.button_ok));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null && v.getId() == R.id.button_ok) {
			onClickOk();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_expand_listview);
		// Order matters: initData needs handle from the intent, and initView builds the adapter
		// over the lists that initData filled.
		getIntentData();
		initData();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs after onCreate has set the adapter, so group 0 exists; the group opens on each
		// start, showing every active entry without a tap.
		list.expandGroup(0);
	}

	/**
	 * The activity must be started with extras, since getExtras() is used without a null check; a
	 * missing "handle" key falls back to 0.
	 */
	private void getIntentData() {
		Bundle bd = this.getIntent().getExtras();
		handle = bd.getInt("handle", 0);
	}

	/**
	 * The names, reasons and procedures arrays must be at least as long as codes, because they are
	 * read with the same index.
	 */
	private void initData() {
		// 显示的组
		String[] labels = this.getResources().getStringArray(
				R.array.htchp_breakdown_labels);
		for (String label : labels) {
			groupLabels.add(label);
		}
		// 故障
		String[] codes = this.getResources().getStringArray(
				R.array.htchp_breakdown_codes);
		String[] names = this.getResources().getStringArray(
				R.array.htchp_breakdown_names);
		String[] reasons = this.getResources().getStringArray(
				R.array.htchp_breakdown_reasons);
		String[] procedures = this.getResources().getStringArray(
				R.array.htchp_breakdown_procedures);

		for (int i = 0; i < codes.length; i++) {
			BreakdownItem item = new BreakdownItem();
			item.code = codes[i];
			item.name = names[i];
			// Each reason string holds several lines separated by '|', so "A|B" gives two entries;
			// the backslashes are needed because split takes a regular expression.
			for (String text : reasons[i].split("\\|")) {
				item.reasons.add(text);
			}
			for (String text : procedures[i].split("\\|")) {
				item.procedures.add(text);
			}
			breakdownItems.add(item);
		}

		// 获取故障位
		breakdownBits.clear();
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// With no device, no UDP info, or a device that is not an HtcHp, the method stops here and
		// breakdownBits stays empty, so group 0 has no children.
		if (dev == null || dev.com_udp_info == null
				|| dev.com_udp_info.device_info == null
				|| !(dev.com_udp_info.device_info instanceof HtcHp)) {
			return;
		}
		HtcHp device_info = (HtcHp) dev.com_udp_info.device_info;
		if (device_info.fault_stat.dev_fault != 0) {
			ArrayList<Integer> allBits = MyUtils
					.getSetBits(device_info.fault_stat.dev_fault);
			// The loop treats element i of the returned list as the value of bit i, and keeps i
			// only when it is 1 and listed in faultValidBit; the break keeps a bit from being
			// added twice.
			for (int i = 0; i < allBits.size(); i++) {
				for (int j = 0; j < HtchpFaultStat.faultValidBit.length; j++) {
					if (allBits.get(i) == 1
							&& i == HtchpFaultStat.faultValidBit[j]) {
						breakdownBits.add(i);
						break;
					}
				}
			}
		}
		if (device_info.fault_stat.dev_guard != 0) {
			ArrayList<Integer> allBits = MyUtils
					.getSetBits(device_info.fault_stat.dev_guard);
			for (int i = 0; i < allBits.size(); i++) {
				for (int j = 0; j < HtchpFaultStat.protectValidBit.length; j++) {
					if (allBits.get(i) == 1
							&& i == HtchpFaultStat.protectValidBit[j]) {
						// 保护位排在故障位之后
						breakdownBits.add(i + 9);
						break;
					}
				}
			}
		}
	}

	void initView() {
		this.setTitleVisibility(true);
		this.setTitle(this.getString(R.string.htchp_breakdown_title));
		this.setBackButtonVisibility(true);

		// main_color comes from the base activity and also tints the group arrow.
		btOk.setBackgroundColor(this.main_color);

		list.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list.setDivider(this.getResources().getDrawable(
				R.drawable.com_line_bottom_bond));
		list.setDividerHeight(2);

		adapter = new BreakdownAdapter();
		list.setAdapter(adapter);
	}

	/**
	 * Passes the same handle on to HtcHpPersonalInfo and finishes, so back navigation does not
	 * return to this screen.
	 */
	private void onClickOk() {
		Bundle bd = new Bundle();
		Intent it = new Intent();
		bd.putInt("handle", handle);
		it.putExtras(bd);
		it.setClass(this, HtcHpPersonalInfo.class);
		this.startActivity(it);
		finish();
	}

	// 展开的adapter
	private class BreakdownAdapter extends BaseExpandableListAdapter {

		/**
		 * A single group holds every active entry as its children.
		 */
		@Override
		public int getGroupCount() {
			return 1;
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
			// Views are recycled: a new row gets a holder stored as its tag, a reused row takes
			// its holder back, and refresh rebinds it either way.
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = HtcHpBreakdownActivity.this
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
			return groupLabels.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int ret = 0;
			switch (groupPosition) {
			case 0: {
				ret = breakdownBits.size();
			}
				break;
			}
			return ret;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = HtcHpBreakdownActivity.this
						.getLayout(R.layout.expand_list_style_arrow);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.refresh(groupPosition, childPosition);
			if (groupPosition == 0) {
				// The listener is set on every bind because a recycled row may have shown another
				// position; each call replaces the previous listener.
				holder.addCodeListener(childPosition);
			}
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

		/**
		 * Every holder uses the expand_list_style_arrow layout, so each of these ids must exist in
		 * it.
		 */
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
		 * For group 0 the summary text is label 1. The arrow shows only when there are two or more
		 * entries, and its drawable follows whether the list has group 0 expanded.
		 */
		@Override
		void refresh(int groupPosition, int childPosition) {
			icon.setVisibility(View.GONE);
			title.setText(groupLabels.get(groupPosition));
			arrow.setColorFilter(main_color);
			String str = "";
			switch (groupPosition) {
			case 0: {
				str = groupLabels.get(1);
				if (breakdownBits.size() > 1) {
					arrow.setVisibility(View.VISIBLE);
					if (list.isGroupExpanded(0)) {
						arrow.setImageDrawable(getResources().getDrawable(
								R.drawable.arrow_down));
					} else {
						arrow.setImageDrawable(getResources().getDrawable(
								R.drawable.air_plug_led_expland));
					}
				} else {
					arrow.setVisibility(View.INVISIBLE);
				}
			}
				break;
			case 1: {
				for (int i = 0; i < breakdownBits.size(); i++) {
					str += " "
							+ breakdownItems.get(breakdownBits.get(i)).name;
				}
				if (str.length() > 12) {
					str = str.substring(0, 9) + "...";
				}
				arrow.setVisibility(View.INVISIBLE);
			}
				break;
			default: {
				arrow.setVisibility(View.VISIBLE);
			}
				break;
			}
			content.setText(str);
		}
	}

	// 子项视图
	public class ChildViewHolder extends ViewHolder {
		/**
		 * Group 0 rows show the item's code as the title and its name as the content; the item is
		 * found through breakdownBits[childPosition], so the position must be below
		 * breakdownBits.size().
		 */
		@Override
		void refresh(int groupPosition, int childPosition) {
			String c = "";
			String n = "";
			icon.setVisibility(View.GONE);
			arrow.setVisibility(View.INVISIBLE);
			switch (groupPosition) {
			case 0: {
				c = breakdownItems.get(breakdownBits.get(childPosition)).code;
				n = breakdownItems.get(breakdownBits.get(childPosition)).name;
			}
				break;
			case 1: {
				c = breakdownItems.get(breakdownBits.get(childPosition)).name;
				n = "";
			}
				break;
			case 2: {
				c = breakdownItems.get(breakdownBits.get(selectIndex)).reasons
						.get(childPosition);
				n = "";
			}
				break;
			case 3: {
				c = breakdownItems.get(breakdownBits.get(selectIndex)).procedures
						.get(childPosition);
				n = "";
			}
				break;
			}
			title.setText(c);
			content.setText(n);
		}

		/**
		 * Opens HtcHpFaultReasonActivity with an empty intent, so every entry leads to the same
		 * screen.
		 */
		void addCodeListener(final int childPosition) {
			bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(HtcHpBreakdownActivity.this,
							HtcHpFaultReasonActivity.class);
					HtcHpBreakdownActivity.this.startActivity(it);
				}
			});
		}
	}

	/**
	 * Text for one code; reasons and procedures keep the '|'-separated parts in their original
	 * order.
	 */
	private class BreakdownItem {
		int id;
		String code;
		String name;
		ArrayList<String> reasons = new ArrayList<String>();
		ArrayList<String> procedures = new ArrayList<String>();
	}
}
