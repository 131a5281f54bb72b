/*
 * Shows one device's alarm logs in an expandable list, grouped by the equipment that raised them,
 * and lets the user delete one log or all of them. onCreate reads the device handle and an
 * optional alarm id from the intent. onStart rebuilds the list through showAllLogs and then marks
 * logs read in SQLite. showAllLogs remembers which groups were collapsed, reloads the parallel
 * groupData/childData lists through initData, and then restores the expand state. The adapter
 * reads those two lists directly. Unread uuids are captured before logs are marked read, so rows
 * that were unread when the page opened still render in the alarm colour.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlarmLogDetailListActivity extends BaseActivity {

	DevInfo dev;
	int handle;
	private int alarm_id;
	List<AlarmMsg> logs_data = new ArrayList<AlarmMsg>();
	/**
	 * Month, day and hour are not zero-padded; minutes and seconds are.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-M-d H:mm:ss");
	/**
	 * Holds the uuids of logs that were unread when initData last ran; isLogRead consults it while
	 * rows are drawn.
	 */
	private List<Integer> unread_uuid = new ArrayList<Integer>();


	private Bundle Extras;

	private RelativeLayout rel_banner_bg;

	private ExpandableListView exList_Cameralist;

	/**
	 * Parallel to childData: childData index i holds the logs for groupData index i, so both lists
	 * must always be added to and removed from together.
	 */
	private List<Equipment> groupData = new ArrayList<Equipment>();

	List<List<AlarmMsg>> childData = new ArrayList<List<AlarmMsg>>();

	private ExpandAdapter adapter;

	private RelativeLayout layout_no_content;

	private TextView text_no_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_camera_list);
		setTitleVisibility(true);

		Extras = this.getIntent().getExtras();

		if (Extras != null) {
			// Both values default to 0 when absent; an alarm_id of 0 makes onStart mark every log
			// of the device read.
			handle = Extras.getInt("handle", 0);
			alarm_id = Extras.getInt("alarm_id", 0);
			dev = CLib.DevLookup(handle);
		}
		initViews();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		rel_banner_bg = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_camera_list);
		exList_Cameralist  = (ExpandableListView) this.findViewById(R.id.ExpandableListView_page_camera_list);
		layout_no_content = (RelativeLayout) this.findViewById(R.id.RelativeLayout_page_camera_list_no_content);
		text_no_content = (TextView) this.findViewById(R.id.TextView_page_camera_list_no_content);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.showAllLogs();
		// This runs after showAllLogs, so unread_uuid already reflects the state before marking.
		// With an alarm id, only that alarm's logs are marked, and unreadLogs drops by the count
		// set_log_read returns; otherwise every log is marked and the counter is zeroed.
		if (dev != null && alarm_id > 0) {
			dev.unreadLogs -= SQLiteUtils
					.set_log_read(this, dev.sn, alarm_id);
		} else if (dev != null) {
			SQLiteUtils.set_all_log_read(this, dev.sn);
			dev.unreadLogs = 0;
		}
	}

	private void initViews() {
		setTitle(this.getString(R.string.alarm_log));
		rel_banner_bg.setVisibility(View.GONE);

		adapter = new ExpandAdapter(this);
		exList_Cameralist.setAdapter(adapter);

		this.addTitleButton(R.drawable.content_discard,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CustomDialog dialog = new CustomDialog(
								AlarmLogDetailListActivity.this)
								.setTitle("清空报警日志")
								.setMessage("是否确认清空本页所有报警日志?")
								.setCancelable(true)
								.setPositiveButton(
										AlarmLogDetailListActivity.this.getString(R.string.common_yes),
										new CustomDialogInterface.OnClickListener() {
											@Override
											public void onClick(
													CustomDialogInterface cdi,
													int arg1, CharSequence arg2) {
												// Logs are fetched again from CLib and each one is
												// deleted from SQLite by uuid under the device
												// serial. If the fetch returns null, nothing is
												// deleted and the dialog stays open.
												logs_data = CLib.getAlarmLogsByHandle(
														getApplicationContext(),
														handle);
												if (logs_data != null) {
													for (int i = 0; i < logs_data
															.size(); i++) {
														SQLiteUtils.delete_log(
																getApplicationContext(),
																dev.sn,
																logs_data.get(
																		i).alarm_uuid);
													}
													AlarmLogDetailListActivity.this
															.showAllLogs();
													cdi.dismiss();
												}
											}
										})
								.setNegativeButton(
										AlarmLogDetailListActivity.this
												.getString(R.string.common_no),
										new CustomDialogInterface.OnClickListener() {

											@Override
											public void onClick(
													CustomDialogInterface cdi,
													int arg1, CharSequence arg2) {
												cdi.dismiss();
											}
										});
						dialog.show();

					}
				});

	}


	/**
	 * When showing the placeholder, a null msg keeps whatever text the placeholder already had.
	 */
	private void showLayoutNoContent(boolean is_show, String msg) {
		if (is_show) {
			exList_Cameralist.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);

			if (msg != null) {
				text_no_content.setText(msg);
			}
		} else {
			exList_Cameralist.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the groups that were collapsed before a reload. They are matched by equals afterwards
	 * because group indices can shift when groups are added or removed.
	 */
	private List<Equipment> neededCollapseGroup = new ArrayList<Equipment>();
	final void showAllLogs() {
		showLayoutNoContent(false, "");
		
		neededCollapseGroup.clear();
		// getGroupCount still reflects the previous load here, so the indices line up with the old
		// groupData.
		for(int i=0;i<adapter.getGroupCount();i++){
			if(!exList_Cameralist.isGroupExpanded(i)){
				neededCollapseGroup.add(groupData.get(i));
			}
		}
		
		//设备状态判断
		dev = CLib.DevLookup(handle);
		if(dev!=null){
			if(!dev.is_online){
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				return;
			}else{
				initData();
				// Every group not found in the snapshot is expanded, so groups that appear for the
				// first time open expanded.
				for(int i=0;i<adapter.getGroupCount();i++){
					boolean collapse=false;
					for(int j=0;j<neededCollapseGroup.size();j++){
						if(neededCollapseGroup.get(j).equals(groupData.get(i))){
							collapse=true;
							break;
						}
					}
					if(collapse){
						exList_Cameralist.collapseGroup(i);
					}else{
						exList_Cameralist.expandGroup(i);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		
		//无警报数据时做处理
		if(childData!=null&&childData.size()>0){
		}else{
			// The placeholder covers both a device with no logs and a missing device whose earlier
			// childData is empty.
			showLayoutNoContent(true, getString(R.string.info_no_alarm_log));
		}
	}

	// 设备的 群 对应位置
	private int PositionInGroup(Equipment eq) {
		// Matches on local_id and dev_type only, not equals, and returns the first matching index,
		// or -1.
		int posit = -1;

		int i = 0;
		for (i = 0; i < groupData.size(); i++) {
			Equipment equipment = groupData.get(i);
			if (equipment.local_id == eq.local_id && equipment.dev_type == eq.dev_type) {
				posit = i;
				return posit;
			}
		}

		return posit;
	}

	private void initData(){
		// Child lists are emptied but groups are kept, so surviving groups hold their positions
		// and new groups are appended. Example: groups [A,B] with fresh logs only for B and C
		// become [A(empty),B,C], and the cleanup below leaves [B,C].
		for (int i = 0; i < childData.size(); i++) {
			List<AlarmMsg> logList = childData.get(i);
			logList.clear();
		}

		unread_uuid.clear();

		logs_data = CLib.getAlarmLogsByHandle(this, handle);
		if (logs_data == null) {
			logs_data = new ArrayList<AlarmMsg>();
		}

		for(int i = 0; i < logs_data.size(); i++){
			AlarmMsg alarmMsg = logs_data.get(i);

			// The alarm id is used as the equipment's local id. If no equipment is found, or its
			// type differs, a stand-alone Equipment is built from the alarm's own fields, so the
			// log still gets a group.
			Equipment temp_eq = CLib.EquipmentLookupByLocalID(handle, alarmMsg.alarm_id);
			if (temp_eq==null || temp_eq.dev_type!=alarmMsg.alarm_type) {
				temp_eq = new Equipment();
				temp_eq.name = alarmMsg.alarm_name;
				temp_eq.dev_type = alarmMsg.alarm_type;
				temp_eq.local_id = alarmMsg.alarm_id;
			}

			int position = PositionInGroup(temp_eq);

			if (alarmMsg.is_read != true) {
				unread_uuid.add(alarmMsg.alarm_uuid);
			}

			if (position<0) {
				// 如果群组还不存在，新建
				groupData.add(temp_eq);

				// 加入相应的 警报LOG信息
				List<AlarmMsg> logsList = new ArrayList<AlarmMsg>();
				logsList.add(alarmMsg);
				childData.add(logsList);
			}else{
				List<AlarmMsg> logsList = childData.get(position);
				logsList.add(alarmMsg);
			}
		}

		// 去掉已没有警报信息的群组
		for (int i = 0; i < childData.size(); i++) {
			List<AlarmMsg> logsList = childData.get(i);

			if (logsList.size() <= 0) { // 没有LOG信息
				// Removing shifts later entries down one place; decrementing i re-checks the same
				// index, so two empty groups in a row are both removed.
				childData.remove(i);
				groupData.remove(i);
				--i;
				continue;
			}
		}

	}

	@Override
	public void CallbackHandler(int type,int msg_id,int local_id) {
		super.CallbackHandler(type, msg_id, local_id);
	}


	/**
	 * Any uuid not listed in unread_uuid counts as read, including logs loaded before the list was
	 * filled.
	 */
	private boolean isLogRead(int alarm_uuid) {
		boolean is_read = true;
		for (int i = 0; i < unread_uuid.size(); i++) {
			if (unread_uuid.get(i) == alarm_uuid) {
				is_read = false;
				break;
			}
		}
		return is_read;
	}

	private class GroupViewHolder{
		ImageView image_right_arrow;
		TextView title;
		View bar;
		public void initHolderView(View v) {
			image_right_arrow = (ImageView) v.findViewById(R.id.ImageView_liststyle_exlist_group_right_arrow);
			title = (TextView) v.findViewById(R.id.TextView_liststyle_exlist_group_title);
			bar = v.findViewById(R.id.RelativeLayout_liststyle_exlist_group);
		}
	}

	private class ChildViewHolder{
		ImageView image;
		TextView name,sms,start,last;
		View bar;
		public void initHolderView(View v) {
			image = (ImageView) v.findViewById(R.id.img_safepush);
			name = (TextView) v.findViewById(R.id.text_safepush_name);
			sms = (TextView) v.findViewById(R.id.text_safepush_sms);
			start = (TextView) v.findViewById(R.id.text_safepush_start);
			last = (TextView) v.findViewById(R.id.text_safepush_last);
			bar = v.findViewById(R.id.RelativeLayout_safepush);
		}
	}

	//警报LOG
	public class ExpandAdapter extends BaseExpandableListAdapter {

		public ExpandAdapter(Context context) {
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}

		@Override
		public Equipment getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public AlarmMsg getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so the list does not keep row
			// identity across reloads.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if(convertView==null){
				holder = new GroupViewHolder();
				convertView = getLayout(R.layout.liststyle_exlist_group);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (GroupViewHolder) convertView.getTag();
			}


			Equipment e = groupData.get(groupPosition);

			holder.title.setText(e.name);

			if(isExpanded){
				// The arrow points down for an expanded group and right for a collapsed one.
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_down_arrow);
			}else{
				bitmapUtils.display(holder.image_right_arrow, R.drawable.com_right_arrow);
			}

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if(convertView==null){
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.liststyle_safe_push);
				holder.initHolderView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ChildViewHolder) convertView.getTag();
			}

			final AlarmMsg logData = childData.get(groupPosition).get(
					childPosition);

			bitmapUtils.display(holder.image, Equipment.getEqImg(logData.alarm_type));

			holder.name.setText(logData.alarm_name);
			holder.sms.setText(logData.alarm_msg);
			// alarm_time is in seconds and is multiplied by 1000L to give the milliseconds Date
			// expects; the long literal keeps the product from overflowing int.
			holder.start.setText(sdf.format(new Date(logData.alarm_time*1000L)));

			// A negative duration is clamped to 0 in the AlarmMsg itself, so the change persists
			// for later redraws.
			if(logData.alarm_duration<0){
				logData.alarm_duration = 0;
			}
			// A duration of exactly 1 is written as the literal "1" plus the second unit; every
			// other value, including 0, goes through TimeUtils.durationFormatSecond.
			if(logData.alarm_duration==1){
				holder.last.setText(getString(R.string.timer_desp_last)+"1"+getString(R.string.timeformat_second));
			}else{
				holder.last.setText(getString(R.string.timer_desp_last)+TimeUtils.durationFormatSecond(AlarmLogDetailListActivity.this, logData.alarm_duration));
			}

			// Logs that were read at load time use the main colour, and unread ones use the alarm
			// colour.
			if (isLogRead(logData.alarm_uuid)) {
				colorUtils.SetTextColor(holder.name, R.color.main_color);
				colorUtils.SetTextColor(holder.sms, R.color.main_color);
				colorUtils.SetTextColor(holder.start, R.color.main_color);
				colorUtils.SetTextColor(holder.last, R.color.main_color);
			} else {
				colorUtils.SetTextColor(holder.name, R.color.alarm_font);
				colorUtils.SetTextColor(holder.sms, R.color.alarm_font);
				colorUtils.SetTextColor(holder.start, R.color.alarm_font);
				colorUtils.SetTextColor(holder.last, R.color.alarm_font);
			}

			// The listener is re-attached on every bind, so a recycled row view always captures
			// its current positions.
			addChildListener(holder, groupPosition, childPosition);
			return convertView;
		}

		// 增加子控件响应
		private void addChildListener(ChildViewHolder holder, final int groupPosition,
				final int childPosition) {
			// 注册长按事件
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The delete menu appears only when DevInfo.checkLoginType returns
							// true. Returning false leaves the long press unconsumed.
							if (DevInfo.checkLoginType(handle,
									AlarmLogDetailListActivity.this,
									getBaseContext())) {
								final AlarmMsg logData = childData.get(
										groupPosition).get(childPosition);
								CustomDialog dialog = new CustomDialog(
										AlarmLogDetailListActivity.this)
										.setTitle(logData.alarm_name)
										.setCancelable(true)
										.setItems(
												new String[] { AlarmLogDetailListActivity.this
														.getString(R.string.delete_alarm_log) },
												new CustomDialogInterface.OnClickListener() {
													@Override
													public void onClick(
															CustomDialogInterface cdi,
															int pos,
															CharSequence str) {
														// The chosen item is matched by its text, since the
														// menu holds only the delete entry.
														if (str.equals(AlarmLogDetailListActivity.this
																.getString(R.string.delete_alarm_log))) {
															if (dev != null) {
																// Deletion needs dev for its serial. After deleting,
																// the whole list is rebuilt, which also refreshes
																// unread state and group expansion.
																SQLiteUtils.delete_log(
																		AlarmLogDetailListActivity.this,
																		dev.sn,
																		logData.alarm_uuid);
																AlarmLogDetailListActivity.this
																		.showAllLogs();
															}
														}
													}
												});

								dialog.show();
							}
							return false;
						}
					});
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
