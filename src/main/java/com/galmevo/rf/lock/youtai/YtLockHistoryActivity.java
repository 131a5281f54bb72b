/*
 * Builds a plain list of the lock's history, one text row per record with its time and event, and
 * keeps it in step with a history query helper. onCreate creates the helper for the handle from
 * the intent. onResume marks the page as shown and redraws, and onPause marks it as left and saves
 * the records. Device events drive the query: a summary event starts it, and each item event pulls
 * the new records into the helper and rebuilds the rows.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.RfCommHistoryItem;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;

import java.io.InvalidObjectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * History tab of the Youtai door lock (YtLockTabActivity): the lock's records, newest first,
 * fetched through the RF history query while the page is shown.
 */
public class YtLockHistoryActivity extends BaseActivity {

	private int handle;
	private CommHistoryQueryHelper mHistoryQueryHelper;
	/**
	 * Backing list of the adapter, which was built on this same list; refreshHistory clears and
	 * refills it in place, so the adapter sees the change once notifyDataSetChanged runs.
	 */
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The handle stays 0 when the intent carries no extras.
			handle = extras.getInt("handle");
		}
		ListView listView = new ListView(this);
		setContentView(listView);
		setTitleVisibility(false);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		try {
			mHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
		} catch (InvalidObjectException e) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHistoryQueryHelper.setLeaveHistoryPage(false);
		refreshHistory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHistoryQueryHelper.setLeaveHistoryPage(true);
		mHistoryQueryHelper.saveAllHistories();
	}

	private void refreshHistory() {
		rows.clear();
		for (RfCommHistoryItem item : mHistoryQueryHelper.getAllHistories()) {
			// A negative timestamp is shown as a fixed text; otherwise the seconds become
			// milliseconds for Date, e.g. 60 becomes 60000.
			String time = item.timestamp < 0 ? getString(R.string.lock_time_unsynchronous)
					: sdf.format(new Date(item.timestamp * 1000L));
			rows.add(time + "  " + getHistoryDesc(item));
		}
		adapter.notifyDataSetChanged();
	}

	private String getHistoryDesc(RfCommHistoryItem item) {
		// Checks run in this order: the break-in, doorbell and low-power type checks win over the
		// value checks, and an item that matches none is shown as an opening.
		if (item.type == RfCommHistoryItem.TYPE_YT_INBREAK) {
			return getString(R.string.ytlock_his_inbreak);
		} else if (item.type == RfCommHistoryItem.TYPE_YT_DOORBELL) {
			return getString(R.string.ytlock_his_doorbell);
		} else if (item.type == RfCommHistoryItem.TYPE_LOW_POWER) {
			return getString(R.string.guard_comm_desp_low_battery);
		} else if (item.value == RfCommHistoryItem.VALUE_YT_PWD_ERROR) {
			return getString(R.string.ytlock_his_pwd_error);
		} else if (item.value == RfCommHistoryItem.VALUE_YT_FINGER_ERROR) {
			return getString(R.string.ytlock_his_finger_error);
		} else if (item.value == RfCommHistoryItem.VALUE_YT_CARD_ERROR) {
			return getString(R.string.ytlock_his_card_error);
		}
		return getString(R.string.ytlock_his_open);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1285: // SAE_RF_DEV_COMM_HISTORY_SUMMARY
			mHistoryQueryHelper.startQueryHistory();
			break;
		case 1286: // SAE_RF_DEV_COMM_HISTORY_ITEM
			mHistoryQueryHelper.obtainHisFromSDK();
			refreshHistory();
			break;
		default:
			break;
		}
	}
}
