/*
 * The adapter is bound to the months list once, in onCreate. onResume and every callback for this
 * handle look the device up again, resolve its ElecApi through the device type class, rebuild the
 * rows and notify the adapter. Only onResume asks the device for fresh data, and that answer
 * arrives through CallbackHandler.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Electricity tab of sockets and meters ("handle", optional "showTitle"): the consumption of each
 * month from the device's ElecApi; a month opens its details (the peak/valley page for air plugs,
 * the type's month page otherwise).
 */
public class AirPlugElecticMonthsInfoActivity extends BaseActivity {

	private int handle;
	private DevInfo dev;
	private ElecApi elecObj;
	private List<String> months = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		boolean showTitle = false;
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			showTitle = extras.getBoolean("showTitle", false);
		}
		setContentView(R.layout.page_elec_months);
		setTitleVisibility(showTitle);
		setTitle(getString(R.string.v3_electric_detail));

		ListView list = (ListView) findViewById(R.id.list_elec_months);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, months);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickMonth(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initElec()) {
			elecObj.refreshElecInfo(handle);
		}
		refreshMonths();
		// checkStatus gets event 0 here and the real event in CallbackHandler.
		checkStatus(0, handle, dev);
	}

	/**
	 * Resolves dev and elecObj again on each call, so a device that can no longer be found clears
	 * both; returns whether an ElecApi exists.
	 */
	private boolean initElec() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		elecObj = null;
		if (dev != null) {
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wudev != null) {
				elecObj = wudev.getElecApi(dev);
			}
		}
		return elecObj != null;
	}

	/**
	 * One row per month index; raw values are in Wh / 1000 steps, shown as kWh with one decimal.
	 */
	private void refreshMonths() {
		months.clear();
		if (elecObj != null) {
			// Row i is month i + 1; there are twelve rows when an ElecApi exists and none
			// otherwise.
			for (int i = 0; i < 12; i++) {
				// Sums the values for first arguments 1, 2 and 0; for example 1200 + 300 + 0 gives
				// 1500, shown as "1.5" followed by the kWh string.
				int value = elecObj.getElecValueByMonth(1, i) + elecObj.getElecValueByMonth(2, i) + elecObj.getElecValueByMonth(0, i);
				months.add((i + 1) + getString(R.string.rf_ds_month) + "    "
						+ String.format(Locale.getDefault(), "%.1f", value / 1000f) + getString(R.string.plug_kwh));
			}
		}
		// The adapter is notified even after the list is emptied, so a lost device leaves no stale
		// rows.
		adapter.notifyDataSetChanged();
	}

	final void onClickMonth(int position) {
		if (dev == null || elecObj == null) {
			return;
		}
		// The air plug page gets position unchanged, while the type's month page gets position + 1
		// and the current calendar year.
		if (dev.airPlug != null) {
			Intent intent = new Intent(this, AirPlugElectricDetailActivity.class);
			intent.putExtra("handle", handle);
			intent.putExtra("position", position);
			startActivity(intent);
		} else {
			elecObj.gotoElecMonthPage(this, handle, Calendar.getInstance().get(Calendar.YEAR), position + 1);
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (obj_handle == handle) {
			initElec();
			refreshMonths();
			checkStatus(event, obj_handle, dev);
		}
	}
}
