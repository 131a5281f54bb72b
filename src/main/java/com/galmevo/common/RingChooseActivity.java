/*
 * Shows one kind of ring list, plays a ring when the user taps it and marks it, and on the title
 * confirm button saves the checked ring through the shared ring helper and returns its name to the
 * caller. The intent extras read in getExtraData decide which list is loaded, the value handed to
 * saveRingItem, the device handle and the name marked at start. The helper is given a Handler, and
 * each message it sends rebuilds the list, with the mark re-applied by name. For the
 * TYPE_DEFAULT_RINGS_HP kind a push checkbox is also shown. Clicks on it go through cmdHandler to
 * sendCmd, and callback events refresh it from the device info.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RingChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ListView ringList;
	private RingListAdapter mAdapter;
	private String mCurName = null;
	List<RingItem> mRingItems = new ArrayList<RingItem>();
	CommRingHelper mRingHelper = null;
	/**
	 * Read from the "sn" extra and passed unchanged to saveRingItem when the user confirms.
	 */
	long sn;
	// 1: default rings, 2: local rings, 3: gateway alarm rings
	private int type;
	private RelativeLayout mRlPush = null;
	private CheckBox mChbPush = null;
	/**
	 * Device handle from the "handle" extra, 0 if the extra is absent; used for CLib calls and for
	 * device lookup in refreshHpGwUI.
	 */
	private int handle = 0;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.page_ring_list);
		setTitleVisibility(true);
		mRingHelper = CommRingHelper.getHelper(this);
		// The message content is ignored: any message the helper sends rebuilds the list and
		// re-marks mCurName.
		mRingHelper.setHandle(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				updateRingAdapter();
			}
		});
		
		// A type that matches none of the three constants keeps whatever title the base activity
		// sets.
		if(type == CommRingHelper.TYPE_LOCAL_RINGS)
			setTitle(R.string.magnet_local_ring) ;
		else if(type == CommRingHelper.TYPE_DEFAULT_RINGS)
			setTitle(R.string.magnet_default_ring) ;
		else if(type == CommRingHelper.TYPE_DEFAULT_RINGS_HP)
			setTitle(getString(R.string.gw_vase_alarm_ring)) ;
		addTitleAddBtn();
		initRingList();
	}

	  /**
	   * doFirst and doLast both send the checkbox's current state, and doRefresh re-reads it from
	   * the device; when each one runs is decided inside CommCmdHandler.onHappened.
	   */
	  CommCmdHandler cmdHandler = new CommCmdHandler() {
			@Override
			public void doFirst(int cmd, Object param) {
				sendCmd(cmd, param);
			}

			@Override
			public void doLast(int cmd, Object param) {
				sendCmd(cmd, param);
			}

			@Override
			public void doRefresh() {
				refreshHpGwUI();
			}
		};
		/**
		 * cmd and param are ignored; the checkbox's checked state is sent for this device handle,
		 * and the return code is only logged. mChbPush must already exist, so this needs
		 * initSubView to have run.
		 */
		final void sendCmd(int cmd, Object param){
			boolean check = mChbPush.isChecked();
			int ret = CLib.ClHpGwConfigAppInfoOnOff(handle, check);
			Log.Activity.i("zzz ClHpGwConfigAppInfoOnOff ret = " + ret + " ,check : " + check);
		}
	/**
	 * When the intent has no extras, all fields keep their defaults: type and handle stay 0 and
	 * mCurName stays null.
	 */
	private void getExtraData(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			sn = bundle.getLong("sn");
			handle = bundle.getInt("handle");
			mCurName = bundle.getString("ringName");
			// A missing or empty name falls back to the system-default label, so the list can
			// still mark a matching entry.
			if(TextUtils.isEmpty(mCurName)){
				mCurName = getString(R.string.ring_system_default);
			}
		}
	}

	/**
	 * Reads type to decide whether the push row is shown, so the extras must be loaded first;
	 * onCreate calls getExtraData before setContentView for that reason.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		ringList = (ListView) subFindViewById(R.id.ring_list);
		mRlPush = (RelativeLayout) subFindViewById(R.id.rl_ring_push);
		mChbPush = (CheckBox)subFindViewById(R.id.chb_ring_push);
		if(type == CommRingHelper.TYPE_DEFAULT_RINGS_HP){
			mRlPush.setVisibility(View.VISIBLE);
			mChbPush.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cmdHandler.onHappened(0 , null);
				}
			});
		}else{
			mRlPush.setVisibility(View.GONE);
		}
	}
	/**
	 * If the device is not found or has no device info, the checkbox keeps its state. The device
	 * info is cast to the gateway type, and a null hpinfo counts as unchecked.
	 */
	final void refreshHpGwUI() {
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		checkStatus(0, handle, dev);
		if(dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null){
			RFDevGwInfo gw = (RFDevGwInfo) dev.com_udp_info.device_info;
			boolean b = false;
			if(gw.hpinfo != null)
				b = gw.hpinfo.support_appinfo;
			mChbPush.setChecked(b);
		}
	}
	/**
	 * The first updateRingAdapter call creates mAdapter, so it has to come before setAdapter.
	 */
	private void initRingList(){
		updateRingAdapter();
		ringList.setAdapter(mAdapter);
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
	}
	
	/**
	 * Refills the same list object the adapter holds, so after the first build a
	 * notifyDataSetChanged call is enough to redraw.
	 */
	final void updateRingAdapter(){
		mRingItems.clear();
		if(type == CommRingHelper.TYPE_DEFAULT_RINGS || type == CommRingHelper.TYPE_DEFAULT_RINGS_HP){
			mRingItems.addAll(mRingHelper.getDefaultRings());
		}else if(type == CommRingHelper.TYPE_LOCAL_RINGS){
			mRingItems.addAll(mRingHelper.getSystemRings());	
		}
		// Every item whose name equals mCurName is marked. If two entries share that name, both
		// show as selected.
		choseRingItem(mCurName);
		if(mAdapter == null)
			mAdapter = new RingListAdapter(this, mRingItems);
		else
			mAdapter.notifyDataSetChanged();
	}

	/**
	 * The saved ring comes from the ListView's checked position, not from the selected flags. If
	 * the user confirms without tapping a row, the position is INVALID_POSITION and the result is
	 * RESULT_CANCELED, even though the starting ring is drawn as marked.
	 */
	private void addTitleAddBtn(){
		addTitleButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Playback started by a tap is stopped before the screen closes, on both the save
				// and the cancel path.
				mRingHelper.releaseMediaPlay();
				int check = ringList.getCheckedItemPosition();
				Log.Activity.i("ring check pos = "  + check);
				if(check == ListView.INVALID_POSITION){
					setResult(RESULT_CANCELED);
				}else{
					RingItem item = mRingItems.get(check);
					Log.Activity.i("ring check item = "  + item);
					// A failed save also returns RESULT_CANCELED, so the caller only gets a name
					// back when saveRingItem succeeds.
					if(mRingHelper.saveRingItem(sn, item)){
						Intent intent = new Intent();
						intent.putExtra("ringName", item.name);
						setResult(RESULT_OK, intent);
					}else
						setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
	}
	
	@Override
	protected void onBackBtnClick() {
		mRingHelper.releaseMediaPlay();
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
		// Only the first back press is handled here. Repeats from a held key go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackBtnClick();
			consumed = true;
		} else
			consumed = super.onKeyDown(keyCode, event);
		
		return consumed;
	}

	/**
	 * The type parameter hides the field, which is why the field is read as this.type. Events 1 to
	 * 4 and 11 refresh the push checkbox, and only on the gateway alarm list.
	 */
	@Override
	protected void CallbackHandler(int type, int param1, int param2) {
		super.CallbackHandler(type, param1, param2);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + type);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			if(this.type == CommRingHelper.TYPE_DEFAULT_RINGS_HP){
				refreshHpGwUI();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Colour and radio state come from each item's selected flag, not from the ListView's checked
	 * position.
	 */
	private class RingListAdapter extends BaseListAdapter<RingItem> {
		public RingListAdapter(Context context, List<RingItem> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// Recycled rows reuse the holder stored in their tag, so every field is set again on
			// each call to clear stale values.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item_ring, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			RingItem item = mDataSource.get(position);
			holder.tvName.setText(item.name);
			holder.tvTime.setText(item.lenDesc);
			if (item.selected) {//勾选
				holder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.main_blue));
				holder.rButton.setChecked(true);				
			}
			else {//未勾选
				holder.tvName.setTextColor(RingChooseActivity.this.getResources().getColor(R.color.black));
				holder.rButton.setChecked(false);
			}
			
			return convertView;
		}
	}
	
	private class ViewHolder {
		TextView tvName, tvTime;
		RadioButton rButton;
		
		public ViewHolder(View v) {
			tvName = (TextView) v.findViewById(R.id.magnet_ringlist_name);
			tvTime = (TextView) v.findViewById(R.id.magnet_ringlist_time);
			rButton = (RadioButton) v.findViewById(R.id.magent_ringlist_check);
		}
	}
	
	/**
	 * Requires non-null item names. A null name, such as from an empty bundle, just marks nothing.
	 */
	private void choseRingItem(String name) {
		for (RingItem item : mRingItems) {
			if (item.name.equals(name))
				item.selected = true;
			else
				item.selected = false;
		}
	}
	/**
	 * Moves the mark to the tapped row, plays its uri through the helper and redraws. The
	 * ListView's own single-choice state records the position that the confirm button later reads.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
	 
		RingItem item = mRingItems.get(position);
			mCurName = item.name;
			choseRingItem(mCurName);
		Log.Activity.i("ring select item = "  + item);
		mRingHelper.playNormalRings(item.uri,null);
		mAdapter.notifyDataSetChanged();
	}
}
