/*
 * Learning starts once in onCreate, and the page finishes on every way out: a missing device, a
 * start error, a result event or a back press. isFinishing guards both the callback and stopLearn,
 * so a page that is already closing sends no second stop and ignores late events.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * Learning page of one key of a screenless air plug (AirPlugPanelActivity, extras "handle" and
 * "key_id"): learning starts when the page opens, the device's events 1266/1267 (failed) and
 * 1268 (learned) close it, and back stops the learning.
 */
public class AirPlugLearnPageActivity extends BaseActivity {
	private int handle;
	private byte key_id;
	private DevInfo dev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			key_id = bundle.getByte("key_id");
		}
		setContentView(R.layout.activity_wukong_learn_wait);
		setTitle(getString(R.string.wukong_learn_wait_page_title));
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Without an air plug the page finishes before learning starts, so dev.airPlug is non-null
		// whenever stopLearn gets past its check.
		if (dev == null || dev.airPlug == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		int ret = dev.airPlug.AcStartLearnKey(key_id);
		// A nonzero result is shown as an error and the page closes without sending a stop.
		if (ret != 0) {
			CLib.showRSErro(this, ret);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super; the stop request is sent and then the page finishes.
		stopLearn();
	}

	@Override
	protected void onBackBtnClick() {
		stopLearn();
	}

	private void stopLearn() {
		if (!isFinishing()) {
			dev.airPlug.AcStopLearnKey(key_id);
			finish();
		}
	}

	@Override
	public void CallbackHandler(int what, int obj_handle, int err_no) {
		super.CallbackHandler(what, obj_handle, err_no);
		if (obj_handle != handle || isFinishing()) {
			return;
		}
		switch (what) {
		case 1266:
		case 1267:
			AlertToast.showAlertCenter(this, getString(R.string.wukong_edit_learn_key_failed));
			finish();
			break;
		case 1268: // 学习到新按键
			AlertToast.showAlertCenter(this, getString(R.string.wukong_edit_learn_key_success));
			finish();
			break;
		default:
			break;
		}
	}
}
