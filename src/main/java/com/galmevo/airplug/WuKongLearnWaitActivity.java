/*
 * Waiting page for learning a single key. onCreate starts learning at once with ClAcStartLearnKey
 * and closes the page with an error if the call fails. CallbackHandler ends the page: events 1266
 * and 1267 report failure, and event 1268 saves the key name with the device's key state and also
 * closes WuKongLearnActivity. Both back paths stop learning before the page closes.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class WuKongLearnWaitActivity extends BaseActivity {
	private int handle;
	private byte key_id;
	private boolean is_edit;
	private String key_name;

	/**
	 * These extra keys must match the ones read in getExtraData.
	 */
	public static void showThisPage(Context context, int handle, byte key_id, boolean is_edit, String key_name) {
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putByte("key_id", key_id);
		bundle.putBoolean("is_edit", is_edit);
		bundle.putString("key_name", key_name);
		Intent intent = new Intent(context, WuKongLearnWaitActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle");
		key_id = bundle.getByte("key_id");
		key_name = bundle.getString("key_name");
		is_edit = bundle.getBoolean("is_edit");
		// A null name becomes an empty string, so the later replace calls never receive null.
		if (null == key_name) {
			key_name = "";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_wukong_learn_wait);
		setTitle(getString(R.string.wukong_learn_wait_page_title));
		// A nonzero result shows the error for that code and closes the page.
		int ret = CLib.ClAcStartLearnKey(handle, key_id);
		if (0 != ret) {
			CLib.showRSErro(this, ret);
			finish();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
	}

	@Override
	public void onBackPressed() {
		if (!handleBackClick()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onBackBtnClick() {
		if (!handleBackClick()) {
			super.onBackBtnClick();
		}
	}

	/**
	 * Always returns true, so the base back handling never runs. Learning is stopped and the page
	 * finished only once, while it is not already finishing.
	 */
	private boolean handleBackClick() {
		if (!isFinishing()) {
			CLib.ClAcStopLearnKey(handle, key_id);
			finish();
		}
		return true;
	}

	@Override
	protected void CallbackHandler(int what, int retValue, int subId) {
		super.CallbackHandler(what, retValue, subId);
		if (retValue != handle || isFinishing())
			return;
		switch (what) {
			case 1266:
			case 1267:
				showPageAlert(false);
				finish();
				break;
			case 1268://学习到新按键
				showPageAlert(true);
				DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
				if (null != devInfo && null != devInfo.airPlug) {
					// Uses the device's key_stat at the moment of the event. Nothing is saved if
					// the device is gone, and the result of the call is not checked.
					CLib.ClAcSetKeyInfoV2(handle, key_id, key_name, (byte) 0x29, devInfo.airPlug.key_stat);
				}
				// The naming page is closed as well, so the user skips past both pages.
				ActivityManagement.getInstance().finishActivity(WuKongLearnActivity.class);
				finish();
				break;
			default:
				break;
		}
	}

	private void showPageAlert(boolean success) {
		String alert;
		if (is_edit) {//编辑
			if (success) {
				alert = getString(R.string.wukong_edit_learn_key_success);
			} else {
				alert = getString(R.string.wukong_edit_learn_key_failed);
			}
		} else {
			if (success) {
				alert = getString(R.string.wukong_learn_fuc_success).replace("XX", key_name);
			} else {
				alert = getString(R.string.wukong_create_fuc_failed).replace("XX", key_name);
			}
		}
		AlertToast.showAlertCenter(this, alert);
	}
}
