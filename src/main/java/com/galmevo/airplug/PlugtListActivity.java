/*
 * Lists the slaves of one device grouped by area in an expandable list, with every group expanded.
 * The device comes from the "handle" extra, and each refresh (onStart and callback event 4)
 * rebuilds groupData and childData from dev.areas by matching each area's item handles against the
 * device's slave objects. Tapping a slave shows its handle in a toast and opens
 * VideoTimerListActivity with that handle. Index i of childData always holds the slaves of area i
 * in groupData.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

public class PlugtListActivity extends BaseActivity {

	private ExpandableListView exList_Eqlist;
	private ExpandAdapter adapter;
	private Bundle Extras;
	private int handle = 0;
	/**
	 * Looked up again on every showAllEquipment; initChild reads its slave range and objs array.
	 */
	private DevInfo dev;
	private List<Area> groupData = new ArrayList<Area>();
	/**
	 * Parallel to groupData: one list of matched slaves per area, kept at the same index.
	 */
	List<List<Slave>> childData = new ArrayList<List<Slave>>();
	/**
	 * Collects each matched handle and is cleared on every rebuild; a slave listed in two areas is
	 * added twice.
	 */
	private List<Integer> addedItem = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_plug_list);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			dev = CLib.DevLookup(handle);
		}
		// initView uses exList_Eqlist, which initSubView looks up.
		initView();
		setTitleVisibility(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the grouping on every start.
		showAllEquipment();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		exList_Eqlist = (ExpandableListView) findViewById(R.id.ExpandableListView_page_plug_list);
	}

	private void initView() {
		exList_Eqlist.setDivider(null);
		adapter = new ExpandAdapter(this);
		exList_Eqlist.setAdapter(adapter);
	}

	/**
	 * All three lists are cleared first, so a null or empty areas array leaves an empty list.
	 */
	private void initGroup(Area[] areas) {
		groupData.clear();
		childData.clear();
		addedItem.clear();
		if (areas == null || areas.length <= 0)
			return;
		for (int i = 0; i < areas.length; i++) {
			Area area = areas[i];
			groupData.add(area);
			initChild(area);
		}
	}

	private void initChild(Area area) {
		List<Slave> tmpData = new ArrayList<Slave>();

		// Scans num_slave objects starting at idx_slave: for example, idx_slave 3 and num_slave 2
		// check objs[3] and objs[4], each cast to Slave.
		for (int j = dev.idx_slave; j < dev.idx_slave + dev.num_slave; j++) {
			Slave slave = (Slave) dev.objs[j];
			// Children therefore follow the device's slave order, not the order of the area's
			// items.
			for (int m = 0; m < area.item_count; m++) {
				if (area.items[m] == slave.handle) {
					addedItem.add(area.items[m]);
					tmpData.add(slave);
				}
			}
		}
		// An area with no matching slaves still gets an empty list, which keeps the indices
		// aligned with groupData.
		childData.add(tmpData);
	}

	/**
	 * show all equip in area
	 */
	private void showAllEquipment() {
		// If the device is no longer found, the previous contents stay unchanged.
		dev = CLib.DevLookup(handle);
		if (dev == null)
			return;
		initGroup(dev.areas);
		adapter.notifyDataSetChanged();
		// Every group is expanded after each rebuild, so the list never opens collapsed.
		for (int i = 0; i < adapter.getGroupCount(); i++)
			exList_Eqlist.expandGroup(i);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int userData) {
		super.CallbackHandler(event, objHandle, userData);
		switch (event) {
		// Only event 4 triggers a rebuild; every event is first passed to BaseActivity.
		case 4:
			showAllEquipment();
			break;
		}
	}

	public class ExpandAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;

		public ExpandAdapter(Context context) {
			this.mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Depends on childData having one entry per group, which initGroup guarantees.
			return childData.get(groupPosition).size();
		}

		@Override
		public Area getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public Slave getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is unique only within its group, which matches hasStableIds returning false.
			return childPosition;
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
				convertView = mInflater.inflate(
						R.layout.liststyle_exlist_group, null);
				holder.image_right_arrow = (ImageView) convertView
						.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
				holder.title = (TextView) convertView
						.findViewById(R.id.TextView_liststyle_exlist_group_title);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			Area area = groupData.get(groupPosition);
			holder.title.setText(area.area_name);
			// The arrow drawable follows the expansion state on every bind.
			if (isExpanded) {
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			} else {
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.txt_list_defualt_desp1);
				holder.bar = (View) convertView
						.findViewById(R.id.rel_list_defualt);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			Slave slave = childData.get(groupPosition).get(childPosition);
			holder.title.setText(slave.name);

			// Attached on every bind because recycled views carry earlier positions.
			addChildListener(holder, groupPosition, childPosition);

			return convertView;
		}

		private void addChildListener(ChildViewHolder holder,
				final int groupPosition, final int childPosition) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the slave at click time, using the positions captured when the row was
					// bound.
					Slave s = childData.get(groupPosition).get(childPosition);
					AlertToast.showAlert(PlugtListActivity.this, s.handle + "~~~");
					Intent intent = new Intent(PlugtListActivity.this,
							VideoTimerListActivity.class);
					// The slave handle is passed under the "handle" extra.
					intent.putExtra("handle", s.handle);
					startActivity(intent);
				}
			});
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	private class ChildViewHolder {
		TextView title;
		View bar;
	}

	private class GroupViewHolder {
		TextView title;
		ImageView image_right_arrow;
	}

}
