/*
 * Builds a vertical layout of two titled charts and asks the device once, in onCreate, for fresh
 * 24-hour lines. onResume and every callback for this handle then draw whatever lines the device
 * info holds. Air plug data is used first, other devices fall back to com_udp_info, and a device
 * with neither leaves both charts empty.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.rf.ch2o.Ch2oDensityChartView;

/**
 * 24-hour curves of an air plug or thermostat ("handle", from the tab's more menu): room
 * temperature and humidity of the last 24 hours, one point per hour, refreshed from the device
 * when the page opens.
 */
public class AirPlugCurveNewActivity extends BaseActivity {

	private int handle;
	private Ch2oDensityChartView tempChart;
	private Ch2oDensityChartView humiChart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without the extra, handle stays 0 and both the lookups and the refresh request use
			// that value.
			handle = extras.getInt("handle", 0);
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(main_color);
		tempChart = addChart(layout, getString(R.string.tempe_curve));
		humiChart = addChart(layout, getString(R.string.humi_curve));
		setContentView(layout);
		setTitleVisibility(true);
		setTitle(getString(R.string.curve_title));
		// Both curves come back through the one refresh request.
		CLib.ClRefresh24HourLine(handle, (byte) 0);
	}

	private Ch2oDensityChartView addChart(LinearLayout layout, String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		layout.addView(tv);
		Ch2oDensityChartView chart = new Ch2oDensityChartView(this);
		// Each chart takes the full width and a fixed height of 200 dp converted to pixels.
		layout.addView(chart, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(this, 200)));
		return chart;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCurves();
	}

	private void refreshCurves() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null) {
			return;
		}
		if (dev.airPlug != null) {
			showLine(tempChart, dev.airPlug.room_temp_line);
			showLine(humiChart, dev.airPlug.humi_line);
		} else if (dev.com_udp_info != null) {
			showLine(tempChart, dev.com_udp_info.room_temp_line);
			showLine(humiChart, dev.com_udp_info.humi_line);
		}
	}

	/** Points are hourly values, oldest first; the x labels count the hours back from now. */
	private void showLine(Ch2oDensityChartView chart, Line24Hour line) {
		// An invalid or missing line leaves the chart's previous data in place rather than
		// clearing it.
		if (line == null || !line.is_valid || line.value == null) {
			return;
		}
		float[] data = new float[line.value.length];
		String[] xAxis = new String[line.value.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = line.value[i];
			// With 24 values, index 0 is 23 hours ago and index 23 is 0. Only multiples of 6 are
			// labelled ("-18", "-12", "-6", "0"); the other labels stay null.
			int hoursAgo = data.length - 1 - i;
			xAxis[i] = hoursAgo % 6 == 0 ? String.valueOf(-hoursAgo) : null;
		}
		chart.setXAxisDesc(xAxis);
		chart.setData(data);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other handles are ignored, and any event for this one redraws both charts.
		if (obj_handle == handle) {
			refreshCurves();
		}
	}
}
