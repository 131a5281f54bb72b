/*
 * Lets the user see a plug's serial number and rename its remote-control panel before remote code
 * matching starts. onCreate looks up dev and its airPlug from the handle extra, and finishes
 * without a layout when no airPlug is found. initSubView then fills the fields from dev.sn and
 * airPlug.priv_rc.name. Tapping the match button opens the match page with the same extras and
 * sends any non-empty name through CLib. checkDevStatus disables the button and checks server
 * status each second for up to ten seconds.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CountDownTimer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

public class AirPlugRcEditActivity extends BaseActivity {
	/**
	 * Ten seconds in milliseconds; with one-second ticks the label counts down from about 10.
	 */
	private final long COUNTDOWN_TIME = 10 * 1000;
	boolean isConnectingServer;
	CountDownTimer cdTimer;
	private int handle = 0;
	private DevInfo dev;
	private AirPlug airPlug;
	private EditText editSn, editName;
	Button btnMatch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (refreshData() != true) {
			Log.Activity.e("error param");
			finish();
		} else {
			setContentView(R.layout.activity_airplug_rc_edit_page);
			setTitle("匹配遥控器类型");

			setMatchBtnTxt();
		}

	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
		}
	}

	private boolean refreshData() {
		dev = MyUtils.getDevByHandle(handle, this.isPhoneUser);
		if (dev != null)
			airPlug = dev.airPlug;
		// Only a device with an attached airPlug counts as valid; when dev is null, airPlug keeps
		// its earlier value.
		return airPlug != null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		editSn = (EditText) findViewById(R.id.edit_airplug_sn);
		editName = (EditText) findViewById(R.id.edit_rc_panel_name);
		btnMatch = (Button) findViewById(R.id.btn_begin_match);
		AppStyleManager.setBtnClickSelectorStyle(this, btnMatch);
		AppStyleManager.setEditTextStyle(this, editSn, editName);
		setSubViewOnClickListener(btnMatch);
		editSn.setText(String.valueOf(dev.sn));
		editName.setText(airPlug.priv_rc.name);
		// TYPE_NULL gives the serial field no keyboard input, so it only displays the value.
		editSn.setInputType(InputType.TYPE_NULL);
	}

	private void checkDevStatus() {
		if (!isConnectServer()) {
			btnMatch.setEnabled(false);
			isConnectingServer = true;
			// The timer is built only once; later calls while cdTimer is set do not restart it.
			if (cdTimer == null) {
				cdTimer = new CountDownTimer(this.COUNTDOWN_TIME, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Seconds left are floored, e.g. 9400 ms shows 9.
						String countMsg = String.format(getString(R.string.edit_connect_server),
								String.valueOf(millisUntilFinished / 1000));
						btnMatch.setText(countMsg);
						// Coming online early restores the button and cancels the countdown.
						if (isConnectServer()) {
							setOriginalState();
							cdTimer.cancel();
						}
					}

					@Override
					public void onFinish() {
						setOriginalState();
						AlertToast.showAlertCenter(AirPlugRcEditActivity.this,
								getString(R.string.v3_edit_page_poor_connect));
					}

					public void setOriginalState() {
						isConnectingServer = false;
						btnMatch.setEnabled(true);
						setMatchBtnTxt();
					}
				};
				cdTimer.start();
			}
		}
	}

	final void setMatchBtnTxt() {
		btnMatch.setText("开始匹配机顶盒遥控器编码");
	}

	final boolean isConnectServer() {
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(handle);
		// Connected means a status record exists and its onlinetime is non-zero.
		return stat != null && stat.onlinetime != 0;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.btn_begin_match) {
			showRcMatchPage();
			// The rename is sent after the match page is requested, and its return code is only
			// logged.
			saveEditName();
		}
	}

	private void saveEditName() {
		String name = editName.getEditableText().toString();
		if (!TextUtils.isEmpty(name)) {
			int ret = CLib.ClRcChangeName(handle, name);
			Log.Activity.d("CLib.ClRcChangeName ret=" + ret);
		}
	}

	private void showRcMatchPage() {
		Bundle bundle = getIntent().getExtras();
		// Nothing opens when the activity was started without extras.
		if (bundle != null)
			UIHelper.showRcMatchPage(AirPlugRcEditActivity.this, bundle);
	}

	@Override
	protected void CallbackHandler(int type, int handle, int param) {
		super.CallbackHandler(type, handle, param);
	}

}
