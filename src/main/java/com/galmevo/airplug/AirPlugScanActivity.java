/*
 * A code-built ListView over two parallel lists, devs and items, which refreshDevs always clears
 * and fills together so that a row index also indexes its LanDevInfo. The list is rebuilt from the
 * library's probe list on resume and on every library callback, whatever its event or handle.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "Add a plugged-in air plug" from the device list: the air plugs the LAN probe finds (master or
 * independent ones), a tap opens the add page with the serial filled in.
 */
public class AirPlugScanActivity extends BaseActivity {

	private List<LanDevInfo> devs = new ArrayList<LanDevInfo>();
	private List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		setContentView(listView);
		setTitleVisibility(true);
		setTitle(getString(R.string.add_pluged_air));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AirPlugScanActivity.this, PhoneAddDeviceActivity.class);
				intent.putExtra("isAddAir", true);
				// The add page gets the FormatSn form of the serial, while the row shows the
				// formatSnShow form.
				intent.putExtra("scansn", MyUtils.FormatSn(devs.get(position).dev_sn));
				startActivity(intent);
				// Finishing after the start removes the scan page, so back from the add page does
				// not return here.
				finish();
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
		items.clear();
		LanDevInfo[] probe = CLib.ClGetProbeList();
		if (probe != null) {
			for (LanDevInfo info : probe) {
				// Null entries and devices in any other run mode are skipped.
				if (info != null && (info.dev_run_mode == DevInfo.DR_MODE_MASTER || info.dev_run_mode == DevInfo.DR_MODE_INDPD)) {
					devs.add(info);
					items.add(MyUtils.formatSnShow(info.dev_sn));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		refreshDevs();
	}
}
