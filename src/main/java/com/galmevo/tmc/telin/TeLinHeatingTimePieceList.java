/*
 * Shows the heater's timer periods as a list and lets the user edit each one on a separate edit
 * screen. The device is found by the integer handle passed in the intent. refreshData takes the
 * device's timer array into timerItems; the adapter draws that array, and onActivityResult changes
 * it in place. After the first edit returns, isDataChanged stops later refreshes from replacing
 * local edits. Leaving through the back button or the back key then sends the whole array with
 * settingTimer. Device callbacks of type 4 reload the data and redraw the list.
 */
package com.galmevo.tmc.telin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TeLinHeating;
import com.ixnezo.clib.TelinTimerItem;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class TeLinHeatingTimePieceList extends BaseActivity {
	private int handle;
	private ListView listview;
	private DevInfo dev;
	private TeLinHeating tlHeat;
	private View viewNoContent;

	private int textColor = 0xfff35a29;
	/**
	 * Row titles are chosen by list position, one per timer item, so this array needs at least as
	 * many entries as timerItems.
	 */
	private String[] listTitles = { "第一时段", "第二时段", "第三时段", "第四时段" };
	private String tempUnit;
	private TelinTimerItem[] timerItems;
	private TimeListAdapter adapter;
	/**
	 * Set once an edit comes back. While it is true, refreshData keeps the local array, and back
	 * navigation sends it to the device.
	 */
	private boolean isDataChanged = false;
	private CommUdpInfo udpInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handle must be read before refreshData, which uses it to find the device.
		getExtraData();
		// Data is loaded before the layout, so the adapter created in initPageView starts with
		// timerItems already filled.
		refreshData();
		setContentView(R.layout.activity_telin_heating_time_piece_list);
		initPageView();
	}

	@Override
	protected void onBackBtnClick() {
		super.onBackBtnClick();
		// Timers are pushed only when an edit has returned, so an unchanged list sends nothing.
		if (isDataChanged) {
			sendCmd();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (isDataChanged) {
			sendCmd();
		}
	}

	private void sendCmd() {
		if(isDataChanged) {
			// Sends the full array, not only the edited slot. A non-zero result is an error code
			// and is shown to the user.
			int rs = tlHeat.settingTimer(handle, timerItems);
			if (rs != 0) {
				CLib.showRSErro(getBaseContext(), rs);
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The unit string is read again on each start, so rows drawn afterwards use the current
		// temperature unit setting.
		tempUnit = MyUtils.getTempUintString(this);
		refreshData();
	}

	private void initPageView() {
		setTitle("采暖器");
		adapter = new TimeListAdapter();
		listview.setAdapter(adapter);
	}

	private void refreshData() {
		// Phone users look up the device directly by handle. Other users go through the user found
		// by that handle and take its master device.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(handle);
			if (u != null) {
				dev = u.getMasterDeviceInfo();
			} else {
				dev = null;
			}
		}

		if (dev != null) {
			udpInfo = dev.com_udp_info;
		} else {
			udpInfo = null;
		}
		// tlHeat is not cleared when no UDP info is found, so an earlier device object stays in
		// use.
		if (udpInfo != null) {
			tlHeat = (TeLinHeating) dev.com_udp_info.device_info;
		}
		if(tlHeat != null) {
			if(!isDataChanged) {
				// Skipped after an edit, so a device update does not replace changes that have not
				// been sent yet.
				timerItems = TelinTimerItem.copyTimerArray(tlHeat.time);
			}
		}
	}

	private void refreshUi() {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void getExtraData() {
		handle = getIntent().getIntExtra("handle", 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is the list position that toEditPage passed to startActivityForResult, so it
		// picks the slot. For example, temp 25 with hours 7 and minutes 30 are stored as shorts
		// 25, 7 and 30. Any other result code leaves the slot unchanged.
		if(resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			int temp = b.getInt("com.galmevo.telin_edit.temp");
			int hours = b.getInt("com.galmevo.telin_edit.hours");
			int minutes = b.getInt("com.galmevo.telin_edit.minutes");
			
			timerItems[requestCode].temp = (short) temp;
			timerItems[requestCode].hour = (short) hours;
			timerItems[requestCode].min = (short) minutes;
			refreshUi();
			isDataChanged = true;
		}
	}
	
	/**
	 * Sends the slot's current values to the edit screen and uses pos as the request code, so the
	 * result can be matched back to its row.
	 */
	final void toEditPage(int pos) {
		Intent intent = new Intent(this, TeLinHeatingTimePieceEdit.class);
		Bundle b = new Bundle();
		b.putInt("com.galmevo.telin_edit.temp", timerItems[pos].temp);
		b.putInt("com.galmevo.telin_edit.hours", timerItems[pos].hour);
		b.putInt("com.galmevo.telin_edit.minutes", timerItems[pos].min);
		intent.putExtras(b);
		startActivityForResult(intent, pos);
	}

	class TimeListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TimeListAdapter() {
			inflater = getLayoutInflater();
		}

		/**
		 * Reuses the holder stored as the recycled view's tag. Otherwise a new holder inflates a
		 * fresh row view.
		 */
		private TimeListHolder getHolderInstance(View convertView, LayoutInflater inflater, ViewGroup parent) {
			TimeListHolder holder = null;
			if (convertView != null) {
				holder = (TimeListHolder) convertView.getTag();
			}
			if (holder == null) {
				holder = new TimeListHolder(inflater, parent);
			}
			return holder;
		}

		@Override
		public int getCount() {
			return timerItems != null ? timerItems.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return timerItems != null ? timerItems[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TimeListHolder holder = getHolderInstance(convertView, inflater, parent);
			String str_time = TimeUtils.formatTime(timerItems[position].hour, timerItems[position].min);
			holder.title.setTextColor(textColor);
			holder.rightDesp.setTextColor(textColor);
			holder.title.setText(listTitles[position]);
			holder.desp.setText(str_time);// 开始时间
			holder.rightDesp.setText(MyUtils.getDisplayTemp(getBaseContext(), timerItems[position].temp) + tempUnit);// 温度
			// The listener is set again on every bind because a recycled row may now show a
			// different position.
			addItemListener(holder, position);
			return holder.bar;
		}

		/**
		 * 增加事件监听
		 */
		private void addItemListener(TimeListHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toEditPage(position);
				}
			});
		}
	}

	private class TimeListHolder {
		public TextView title;
		public TextView desp;
		public TextView rightDesp;
		public View bar;

		public TimeListHolder(LayoutInflater inflater, ViewGroup parent) {
			bar = inflater.inflate(R.layout.liststyle_noicon_item, parent, false);
			title = (TextView) bar.findViewById(R.id.title);
			desp = (TextView) bar.findViewById(R.id.desp);
			rightDesp = (TextView) bar.findViewById(R.id.right);
			// The tag lets getHolderInstance recover this holder when the row view is recycled.
			bar.setTag(this);
		}
	}

	@Override
	protected void CallbackHandler(int type, int para1, int para2) {
		super.CallbackHandler(type, para1, para2);
		switch (type) {
		// Only callback type 4 reloads the data and redraws the list; other types are ignored
		// here.
		case 4:
			refreshData();
			refreshUi();
			break;
		default:
			break;
		}
	}
}
