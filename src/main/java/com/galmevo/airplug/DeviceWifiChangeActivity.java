/*
 * Lets the user send the phone's current Wi-Fi network name and a typed password to the device
 * named by the "handle" extra. Creation ends early with a toast when checkState does not return 3
 * or when isIn5GFreq reports true for the SSID. Otherwise the SSID is shown and the device record
 * is looked up. The change button reads the password and, if it is empty, asks for confirmation
 * first; sendCmd then passes the SSID (raw bytes when available) and the password to CLib. The
 * outcome arrives later through CallbackHandler: event 1297 shows success and closes the page, and
 * event 1298 reports failure.
 */
package com.galmevo.airplug;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class DeviceWifiChangeActivity extends BaseActivity {

	/**
	 * Set by refreshDev; it can stay null when no user matches the handle.
	 */
	private DevInfo dev;
	private int handle;
	private String ssid;
	/**
	 * Captured from the edit text on each change click, so a later sendCmd from the confirm dialog
	 * uses the same value.
	 */
	private String pwd;
	/**
	 * Octet form of the SSID; when non-empty, sendCmd sends it instead of the string form.
	 */
	private byte[] rawSsid;
	private WifiConnect wifiConnect;
	private EditText edtPwd;
	private TextView txtSsid;
	private ImageView imgWifi;
	private Button btnChange;
	private UserManager userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dev_reset_ssid);

		setTitle(getString(R.string.page_dev_reset_device_wifi));

		// Defaults to 0 when the extra is absent.
		handle = getIntent().getIntExtra("handle", 0);

		wifiConnect = new WifiConnect(getApplicationContext());
		// finish() does not stop onCreate by itself, so the return skips the rest of setup.
		if (wifiConnect.checkState() != 3) {
			AlertToast.showAlert(this, getString(R.string.check_wifi));
			finish();
			return;
		}
		rawSsid = wifiConnect.getOctetSSid();
		// 获取连接wifi的ssid
		ssid = wifiConnect.getSSID();
		if (wifiConnect.isIn5GFreq(ssid)) {
			AlertToast.showAlert(this, getString(R.string.remind_content3));
			finish();
			return;
		}
		userManager = UserManager.sharedUserManager();

		// 设置ssid显示
		setTxtSsid();
		refreshDev();
	}

	@Override
	protected void onStart() {
		super.onStart();
		checkStatus(0, handle, dev);
		return;
	}

	/**
	 * Phone users resolve the handle directly as a device; other users resolve it as a user and
	 * take its master device. When no user matches, dev keeps its previous value.
	 */
	private void refreshDev() {
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		} else {
			UserInfo info = userManager.findUserByHandle(handle);
			if (info != null) {
				dev = info.getMasterDeviceInfo();
			}
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		imgWifi = (ImageView) this.findViewById(R.id.imgv_reset_ssid);
		txtSsid = (TextView) this.findViewById(R.id.txtv_ssid);
		edtPwd = (EditText) this.findViewById(R.id.edt_pwd);
		btnChange = (Button) findViewById(R.id.btn_change);

		AppStyleManager.setEditTextStyle(this, edtPwd);
		AppStyleManager.setBtnClickSelectorStyle(this, btnChange);

		imgWifi.setColorFilter(main_color);
		imgWifi.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, Color.TRANSPARENT, 2.0f));
		setSubViewOnClickListener(btnChange);
		setSubViewOnClickListener(imgWifi);
		return;
	}

	/**
	 * Re-reads the SSID and raw bytes only when checkState returns 3, so both fields keep their
	 * earlier values otherwise. The label is left unchanged for null or the literal "NULL".
	 */
	private void setTxtSsid() {
		int state = wifiConnect.checkState();
		if (state == 3) {
			ssid = wifiConnect.getSSID();
			rawSsid = wifiConnect.getOctetSSid();
			if (ssid != null && !ssid.equals("NULL")) {
				txtSsid.setText(ssid);
			}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);

		switch (view.getId()) {
			case R.id.imgv_reset_ssid :
				refreshSSID();
				break;
			case R.id.btn_change :
				onClickChange();
				break;
		}
		return;
	}

	private void refreshSSID() {
		setTxtSsid();
		return;
	}

	private void onClickChange() {
		pwd = edtPwd.getText().toString();
		ViewUtils.tryHideSoftInput(this, getCurrentFocus());
		// An empty password is accepted, but only after the user confirms it in a dialog.
		if (TextUtils.isEmpty(pwd)) {
			showWifiPwdConfirDialog();

		} else {
			sendCmd();
		}
		return;
	}

	private void showWifiPwdConfirDialog() {
		View v = getLayout(R.layout.pop_tips_nopwd);
		TextView txtv = (TextView) v.findViewById(R.id.txt_nopwd_tip1);
		txtv.setText(ssid);

		// The height is four 56dp rows converted to pixels.
		final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
		dialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56f) * 4);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.smart_config_mode_change));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(v);

		dialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends with the empty password the user just confirmed.
				sendCmd();
				dialog.dismiss();

			}
		});

		dialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	private void showComfirDialog() {
		CustomDialog confirmation = new CustomDialog(this);
		confirmation.setTitle(getString(R.string.warn)).setMessage(getString(R.string.slave_resetwifi_sure)).setCancelable(true)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence clicktext) {
						sendCmd();

					}
				}).setNegativeButton(getString(R.string.slave_reboot_cancel), null).show();

	}

	final void sendCmd() {
		int r;
		// A non-empty byte form takes precedence over the string SSID.
		if (rawSsid != null && rawSsid.length > 0) {
			r = CLib.ClResetDevWifiRaw(handle, rawSsid, pwd);
		} else {
			r = CLib.ClResetDevWifi(handle, ssid, pwd);
		}
		// A nonzero return code is shown right away; the result of the change itself comes back
		// later as an event in CallbackHandler.
		if (r != 0) {
			CLib.showRSErro(getBaseContext(), r);
		}
		return;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int result) {
		super.CallbackHandler(event, obj_handle, result);
		// Phone users receive every event regardless of handle; other users only receive events
		// for this page's handle.
		if (handle != obj_handle && !isPhoneUser) {
			return;
		}
		switch (event) {
			case 4 :
				// dev is looked up again before checkStatus so the status check sees the current
				// record.
				refreshDev();
				checkStatus(event, obj_handle, dev);
				break;
			case 1297 :
				AlertToast.showAlert(this, getString(R.string.common_success));
				finish();
				break;
			case 1298 :
				AlertToast.showAlert(this, getString(R.string.common_changewifi_failed));
				break;
			default :
				break;
		}

	}

}
