/*
 * A screen that edits a gateway's access-point name and password. onCreate reads the device handle
 * from the extras, wires up the config button and fills both fields from the device's current
 * ap_config. saveConfig reads that config again, overwrites it with the typed values and enable =
 * 1, and passes it to CLib.ClSetApConfig. Both paths look the device up fresh through getApConfig
 * instead of caching it, so an offline device is still noticed at save time.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommApConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;

/**
 * Wireless hotspot of an RF gateway (from GatewaySmartSettingsActivity, "handle"): the name and
 * password of the gateway's own access point, sent with the hotspot switched on.
 */
public class RFGWHotPotsSettingActivity extends BaseActivity {

	private int mHandle;
	private ClearableLinedEditText mEtSSID;
	private ClearableLinedEditText mEtPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// Without extras, mHandle stays 0 and the device lookup runs with 0.
			mHandle = data.getInt("handle");
		}
		setContentView(R.layout.activity_rfgw_s3_wifi_manage);
		setTitle(getString(R.string.rf_gw_s4_ap_config));
		mEtSSID = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_ssid);
		mEtPwd = (ClearableLinedEditText) findViewById(R.id.clearable_text_wifi_manage_passwd);
		mEtSSID.setHint(getString(R.string.quik_ssid));
		Button btnConfig = (Button) findViewById(R.id.btn_rfgw_wifi_manage_config);
		btnConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveConfig();
			}
		});
		CommApConfig config = getApConfig();
		if (config != null) {
			mEtSSID.setText(config.ssid);
			mEtPwd.setText(config.passwd);
		}
	}

	private CommApConfig getApConfig() {
		// Returns null when the device or its com_udp_info is absent; both callers treat null as
		// an offline device.
		DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (dev == null || dev.com_udp_info == null) {
			return null;
		}
		return dev.com_udp_info.ap_config;
	}

	final void saveConfig() {
		CommApConfig config = getApConfig();
		String ssid = mEtSSID.getEditText().getText().toString();
		if (config == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		if (ssid.length() == 0) {
			AlertToast.showAlertCenter(this, getString(R.string.quik_config_null_ssid));
			return;
		}
		// Saving always switches the hotspot on. The config object read from the device is changed
		// in place before it is sent.
		config.enable = 1;
		config.ssid = ssid;
		config.passwd = mEtPwd.getEditText().getText().toString();
		// A non-zero return code is shown through showRSErro and keeps the page open; zero closes
		// the page.
		int ret = CLib.ClSetApConfig(mHandle, config);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			finish();
		}
	}
}
