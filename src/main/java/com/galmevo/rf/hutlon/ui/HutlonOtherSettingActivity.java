/*
 * Settings page for a lock's volume and language, shown as an expandable list with one group per
 * setting and one child row per option, plus a device-info row. refreshUI reads lock_stat from the
 * slave (initDevInfo), rebuilds the group and child items (initItemData), and binds
 * SettingAdapter. Tapping a child checks it, shows its title as the group value, and hands it to
 * cmdHandler. The handler calls sendCmd, which turns the title back into a numeric value and sends
 * it with action 100 or 101. Slave events from CallbackHandler re-read the lock status or trigger
 * a command refresh.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlLockStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HutlonOtherSettingActivity extends BaseActivity {

	/**
	 * Item type tags used inside this page; sendCmd maps them to the device action codes 100 and
	 * 101.
	 */
	private static final int CMD_LOCK_VOLUME = 1;
	private static final int CMD_LOCK_LANGUAGE = 2;
	private ExpandableListView mExpandableListView;
	private Obj obj;
	private int handle = 0;
	/**
	 * Last lock status read; if a later lookup fails, the earlier value stays and initDevInfo
	 * still returns true.
	 */
	private HtlLockStat mLockStat = null;
	/**
	 * Used both for group rows and for option rows. On an option, isExpandOrCheck means checked;
	 * groups always set it true. type holds the CMD_LOCK_* tag.
	 */
	class SettingItem {
		public String title;
		public String desc;
		public boolean isExpandOrCheck ;
		public byte type;

		private SettingItem() {}
	}
	/**
	 * Group order gives the group positions. mDatas has no equals or hashCode override, so it is
	 * keyed by the group objects themselves; both are rebuilt together on each refresh.
	 */
	List<SettingItem> mGroupItems = new ArrayList<SettingItem>();
	Map<SettingItem, List<SettingItem>> mDatas = new HashMap<SettingItem, List<SettingItem>>();
	SettingAdapter adapter;
	private String[] mGroupItemsDesc = null ;
	private String[][] mChildItemsDesc = null ;
	private View mDevInfo = null;
	private TextView mTxtDevInfoTitle = null;
	private TextView mTxtDevInfoDesc = null;
	CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doRefresh() {
			refreshUI();
		}

		@Override
		public void doLast(int type, Object obj) {
			sendCmd(type, obj);
		}

		@Override
		public void doFirst(int type, Object obj) {
			sendCmd(type, obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_other_setting);
		getExtas();
		setTitleVisibility(true);
		setTitle(getString(R.string.config_dev_type_other));
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setSlaveHandle(handle);
		// Option order encodes device values: volume position i means value i+1 (high 1 … mute 4),
		// and language Chinese is 1 and English is 2. initItemData and getValueFormSettingItem
		// both depend on this order.
		mGroupItemsDesc = new String[]{getString(R.string.set_lock_volume),getString(R.string.set_lock_language)} ;
		mChildItemsDesc = new String[][]{
				{getString(R.string.vol_high),getString(R.string.vol_middle),getString(R.string.vol_low),getString(R.string.vol_mute)},
				{getString(R.string.lang_chinese),getString(R.string.lang_english)},
		} ;
	}

	/**
	 * Needs mLockStat non-null and the string arrays from onCreate. It recreates every item, so
	 * checks set by taps are replaced by the status the lock reports.
	 */
	private void initItemData() {
		mGroupItems.clear();
		mDatas.clear();
		// 音量
		int index = mLockStat.vol - 1;
		SettingItem item = new SettingItem();
		item.title = mGroupItemsDesc[0] ;
		// Checked after subtracting, so vol 0 or 5 uses index 0 instead of going out of bounds;
		// e.g. vol 3 gives index 2, so "low" is shown and the third option is checked.
		if(mLockStat.vol < 1 || mLockStat.vol > 4){
			index = 0; 
		}
		item.desc = mChildItemsDesc[0][index];
		item.type = CMD_LOCK_VOLUME;
		item.isExpandOrCheck = true;
		mGroupItems.add(item);
		List<SettingItem> childs = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[0].length; i++) {
			SettingItem citem = new SettingItem();
			citem.title = mChildItemsDesc[0][i];
			citem.desc = "";
			citem.type = CMD_LOCK_VOLUME;
			if (index == i) {
				citem.isExpandOrCheck = true;
			} else {
				citem.isExpandOrCheck = false;
			}
			childs.add(citem);
		}
		mDatas.put(item, childs);

		// 语言
		index = mLockStat.lang - 1;
		item = new SettingItem();
		item.title = mGroupItemsDesc[1] ;
		// Language outside 1..2 falls back to the first option, the same way as volume.
		if(mLockStat.lang > 2 || mLockStat.lang < 1){
			index = 0;
		}
		item.desc = mChildItemsDesc[1][index];
		item.isExpandOrCheck = true;
		item.type = CMD_LOCK_LANGUAGE;
		mGroupItems.add(item);
		childs = new ArrayList<SettingItem>();
		for (int i = 0; i < mChildItemsDesc[1].length; i++) {
			SettingItem citem = new SettingItem();
			citem.title = mChildItemsDesc[1][i];
			citem.desc = "";
			citem.type = CMD_LOCK_LANGUAGE;
			if (index == i) {
				citem.isExpandOrCheck = true;
			} else {
				citem.isExpandOrCheck = false;
			}
			childs.add(citem);
		}
		mDatas.put(item, childs);
	}

	private void getExtas() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Handle stays 0 when there are no extras.
			handle = bundle.getInt("handle", 0);
		}
	}

	/**
	 * Does nothing until a lock status has been read or when obj is not a SettingItem. The value
	 * comes from the item's title; any type other than volume is sent as action 101.
	 */
	final void sendCmd(int type, Object obj) {
		if(mLockStat != null && obj instanceof SettingItem){
			SettingItem item = (SettingItem) obj;
			int value = getValueFormSettingItem(item);
			int cmd = 0;
			// 100: set volume, 101: set language
			switch (item.type) {
			case CMD_LOCK_VOLUME:
				cmd = 100;
				break;
			case CMD_LOCK_LANGUAGE:
			default:
				cmd = 101;
				break;
			}
			Log.Activity.e("send set cmd : action = " + cmd + ",value = " + value);
			CLib.ClHtlSampleCtrl(handle, (byte)cmd, value);
		}
	}

	/**
	 * Compares the title with the current localized option strings; e.g. a title equal to vol_low
	 * gives 3. An unmatched title or unknown type returns 1.
	 */
	public int getValueFormSettingItem(SettingItem item){
		int value = 1;
		switch (item.type) {
		case CMD_LOCK_VOLUME:
			if(getString(R.string.vol_high).equals(item.title))
				value = 1;
			else if(getString(R.string.vol_middle).equals(item.title))
				value = 2;
			else if(getString(R.string.vol_low).equals(item.title))
				value = 3;
			else if(getString(R.string.vol_mute).equals(item.title))
				value = 4;
			break;
		case CMD_LOCK_LANGUAGE:
			if(getString(R.string.lang_chinese).equals(item.title))
				value = 1;
			else if(getString(R.string.lang_english).equals(item.title))
				value = 2;
			break;
		}
		return value;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mExpandableListView = (ExpandableListView) findViewById(R.id.setting_other);
		// Clears every check in the tapped group and checks the tapped option. It copies that
		// title into the group value and redraws before sending, so the screen changes at once.
		// The next refresh rebuilds everything from lock_stat. Returning false leaves default
		// handling in place.
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				List<SettingItem> items = mDatas
						.get(mGroupItems.get(groupPosition));
				for (SettingItem item : items) {
					item.isExpandOrCheck = false;
				}
				SettingItem str = items.get(childPosition);
				str.isExpandOrCheck = true;
				mGroupItems.get(groupPosition).desc = str.title;
				adapter.notifyDataSetChanged();
				cmdHandler.onHappened(str.type, str);
				return false;
			}
		});
		mDevInfo = findViewById(R.id.set_htl_dev_info);
		// The device-info row reuses the parent-row layout ids: the title text shows the label,
		// and the description is left empty.
		mTxtDevInfoTitle = (TextView) mDevInfo.findViewById(R.id.setting_warming_category);
		mTxtDevInfoDesc = (TextView) mDevInfo.findViewById(R.id.setting_notify_category);
		mTxtDevInfoTitle.setText(getString(R.string.dev_info_title));
		mTxtDevInfoDesc.setText("");
		setOnClickListner(mDevInfo);
	}

	/**
	 * mDevInfo is the only view this class registers for clicks. It opens the device-info page for
	 * the slave, using the serial number as nickname when the name is empty.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj!=null){
			DevInfo dev = new DevInfo();
			dev.is_slave =true;
			dev.sn=obj.sn;
			dev.handle=obj.handle;
			dev.nickname = TextUtils.isEmpty(obj.name)?String.valueOf(obj.sn):obj.name;
			dev.sub_type = obj.dev_info.sub_type;
			UIHelper.showEPlugDevInfoPage(this,dev);
		}

	}

	/**
	 * The list is rebuilt only when a lock status is available, and checkStatus runs whenever a
	 * slave object was found.
	 */
	final void refreshUI(){
		if(initDevInfo()){
			initItemData();
			if (adapter == null) {
				adapter = new SettingAdapter();
				mExpandableListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		if(obj != null)
			checkStatus(0, handle, obj);
	}

	/**
	 * Returns whether any lock status is held, which may be one read on an earlier call.
	 */
	private boolean initDevInfo(){
		obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if(obj!=null && obj instanceof Slave){
			Slave slave =(Slave) obj;
			if(slave!=null && slave.rfdev!=null && slave.rfdev.dev_priv_data != null){
				// 13: Hutlon lock RF device type
				if(slave.rfdev.dev_type == 13){
					HtlLockInfo lockInfo =(HtlLockInfo)slave.rfdev.dev_priv_data;
					if(lockInfo != null){
						mLockStat = lockInfo.lock_stat;
					}
				}
			}
		}
		return mLockStat != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		cmdHandler.doRefreshNow();
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle,err_no));
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			// Refreshes obj and mLockStat without rebuilding the list; the list changes only on
			// the next refreshUI.
			initDevInfo();
			checkStatus(event, obj_handle, obj);
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			break;
		}
	}

	/**
	 * Reads mGroupItems and mDatas directly, so it reflects whatever initItemData last built. Ids
	 * are plain positions and are reported as stable.
	 */
	@SuppressLint("InflateParams")
	public class SettingAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupItems.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Relies on every group object also being a key in mDatas, which initItemData
			// guarantees by adding both together.
			return mDatas.get(mGroupItems.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupItems.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mDatas.get(mGroupItems.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_parent, null);
			}
			TextView mtvTitle = (TextView) convertView.findViewById(R.id.setting_warming_category);
			TextView mtvDesc = (TextView) convertView.findViewById(R.id.setting_notify_category);
			ImageView mivImage = (ImageView) convertView.findViewById(R.id.setting_notify_right);
			View viewLine = convertView.findViewById(R.id.view_article);
			SettingItem item = mGroupItems.get(groupPosition);
			mtvTitle.setText(item.title);
			mtvDesc.setText(item.desc);
			// The first group hides its top divider line.
			if (groupPosition == 0) {
				viewLine.setVisibility(View.GONE);
			} else {
				viewLine.setVisibility(View.VISIBLE);
			}
			// Arrow points down while the group is expanded and right while it is collapsed.
			if (isExpanded) {
				mivImage.setImageResource(R.drawable.hutlon_notify_down);
			} else {
				mivImage.setImageResource(R.drawable.hutlon_notify_right);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_setting_child, null);
			}
			SettingItem item = mDatas.get(mGroupItems.get(groupPosition)).get(
					childPosition);
			TextView mtvTitle = (TextView) convertView
					.findViewById(R.id.setting_child_category);
			TextView itemDesc = (TextView) convertView.findViewById(R.id.setting_child_category_detail);
			ImageView mivImage = (ImageView) convertView.findViewById(R.id.setting_notify_child_right);
			mtvTitle.setText(item.title);
			// Option rows are built with an empty desc, so their detail text stays hidden.
			if (TextUtils.isEmpty(item.desc))
				itemDesc.setVisibility(View.GONE);
			else {
				itemDesc.setVisibility(View.VISIBLE);
				itemDesc.setText(item.desc);
			}
			// INVISIBLE keeps the tick's space so unchecked rows stay aligned.
			if (item.isExpandOrCheck) {
				mivImage.setVisibility(View.VISIBLE);
			} else {
				mivImage.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

}
