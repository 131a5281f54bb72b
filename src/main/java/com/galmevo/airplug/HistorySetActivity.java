/*
 * Keeps two parallel lists, devs and names, which are cleared and refilled together from
 * ListDataHelper's grouped device lists so that a row index also indexes its DevLabelItem. The
 * rows are rebuilt on resume and on callback events 1, 2 and 4; other events are ignored.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * History tab of the linkage main page: the devices of the current family that keep a history;
 * a tap opens the device's history page on its history tab.
 */
public class HistorySetActivity extends BaseActivity {

	private List<DevLabelItem> devs = new ArrayList<DevLabelItem>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		setTitleVisibility(false);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DevLabelItem item = devs.get(position);
				// Only devices with a history activity are listed, so getHistoryActivity is
				// non-null for every row built by refreshDevs.
				Intent intent = new Intent(HistorySetActivity.this, item.wuDev.getHistoryActivity());
				intent.putExtra("handle", item.handle);
				// The flag is sent under both key spellings, so a history page that reads either
				// one opens on its history tab.
				intent.putExtra("is_show_history", true);
				intent.putExtra("isShowHistory", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevs();
	}

	private void refreshDevs() {
		devs.clear();
		names.clear();
		List<DevLabelItem> groups = new ArrayList<DevLabelItem>();
		List<List<DevLabelItem>> childs = new ArrayList<List<DevLabelItem>>();
		ListDataHelper.getInstance().filterDevToGroup(this, groups, childs);
		// Group headers are not listed; only the child devices of every group are flattened into
		// one list, in group order.
		for (List<DevLabelItem> list : childs) {
			for (DevLabelItem item : list) {
				if (item.wuDev != null && item.wuDev.getHistoryActivity() != null) {
					devs.add(item);
					names.add(item.devName);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 1 || event == 2 || event == 4) {
			refreshDevs();
		}
	}
}
