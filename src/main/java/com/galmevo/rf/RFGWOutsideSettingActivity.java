/*
 * Shows a page with two buttons that both open RFGWNetworkSettingsActivity for the gateway named
 * by the "handle" extra. One button is the lines button and the other the Wi-Fi button. onCreate
 * reads the handle before the layout is set. The click callback passes that handle on, together
 * with an ActivityShowType value that tells the next page which mode to show. Device callbacks for
 * other handles go only to the base class; callbacks for this handle are just logged.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWOutsideSettingActivity extends BaseActivity {
	private BaseButton mLines;
	private BaseButton mWifi;
	private LinearLayout mLineLayout;
	private LinearLayout mWifiLayout;
	/**
	 * Gateway handle from the launching intent. It stays 0 when the intent has no extras or no
	 * "handle" key. It is forwarded to the next page and used to filter callbacks.
	 */
	private int mHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_rfgw_s4_outside_setting);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getIntentData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mHandle = bundle.getInt("handle", 0);
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.rf_gw_s4_outside_setting));
		mLines = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_lines);
		mWifi = (BaseButton) findViewById(R.id.rfgw_s4_outside_setting_wifi);
		mLineLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_lines_layout);
		mWifiLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_wifi_layout);

		// Clicks on both buttons go to baseViewOnClickListerCallBack, which tells them apart by
		// view id.
		setSubViewOnClickListener(mLines);
		setSubViewOnClickListener(mWifi);

		mLines.setShape(3);
		mLines.setStyle(2);
		mLines.setImageRid(R.drawable.rfgw_s5_line);

		mWifi.setShape(3);
		mWifi.setStyle(2);
		mWifi.setImageRid(R.drawable.rfgw_s5_wireless);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// A new bundle is built on each click and carries the handle, so the settings page works
		// on the same gateway. ActivityShowType is 1 for the lines button and 2 for the Wi-Fi
		// button.
		Bundle bundle = new Bundle();
		bundle.putInt("handle", mHandle);
		if (v.getId() == R.id.rfgw_s4_outside_setting_lines) {
			bundle.putInt("ActivityShowType", 1);
			UIHelper.showPage(RFGWOutsideSettingActivity.this, RFGWNetworkSettingsActivity.class, bundle);
		} else if (v.getId() == R.id.rfgw_s4_outside_setting_wifi) {
			bundle.putInt("ActivityShowType", 2);
			UIHelper.showPage(RFGWOutsideSettingActivity.this, RFGWNetworkSettingsActivity.class, bundle);
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Events for other devices reach only the base handler; events for this handle are logged
		// here.
		if (obj_handle == mHandle) {
			Log.Activity.d("wifi manage event:" + event + ", obj_handle:" + obj_handle + ", err_no:" + err_no);
			switch (event) {
				default:
					break;
			}
		}
	}
}
