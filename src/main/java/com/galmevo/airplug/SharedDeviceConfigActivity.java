/*
 * Shares a device, identified by the device_sn launch extra, with another user. Tapping the
 * complete button checks the receiver entry and requires a note if the checkbox is ticked. It then
 * sets the fields on the shared FansBoxHttpConnect instance, sends a request tagged 1003 and shows
 * a progress dialog. The handler toasts the outcome, closes the screen on success and dismisses
 * the dialog; finish also dismisses it.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixnezo.http.FansBoxHttpConnect;
import com.ixnezo.view.AlertToast;

public class SharedDeviceConfigActivity extends BaseActivity {

	private FansBoxHttpConnect fbcConnect;
	private Handler handler;
	EditText sInf;
	Context context;
	EditText dUser;
	CheckBox cBox;
	ProgressDialog pDialog;
	
	private String device_sn;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_device_config);
		context = this;
		init();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		dUser = (EditText) findViewById(R.id.share_receiver);
		cBox = (CheckBox) findViewById(R.id.check_send_message);
		sInf = (EditText) findViewById(R.id.share_inf);
		
		setSubViewOnClickListener(findViewById(R.id.share_complete));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		
		int id = v.getId();
		
		switch (id) {
		case R.id.share_complete:
			confirm();
			break;

		default:
			break;
		}
	}

	public void confirm() {
		String toUser = dUser.getText().toString();
		String msg = sInf.getText().toString();
		// The receiver must be exactly 11 characters; a 10- or 12-character entry shows
		// notifi_input_right.
		if (toUser!=null&&toUser.length()==11) {
			if (toUser.equals(username)) {
				AlertToast.showAlert(context,getString(R.string.cannot_share_to_self));
			} else {
				sendMsg(toUser, msg);
			}
		} else {
			AlertToast.showAlert(context,getString(R.string.notifi_input_right));
		}
	}
	
	public void init() {
		fbcConnect = FansBoxHttpConnect.getInstance();
		Intent intent = getIntent();
		device_sn = intent.getStringExtra("device_sn");
		if (device_sn==null) {
			AlertToast.showAlert(this,getString(R.string.cant_find_device));
			finish();
		}
		username = intent.getStringExtra("username");
		if (username==null) {
			// An absent username becomes empty, which an 11-character entry never equals, so the
			// self-share check then never fires.
			username = "";
		}
		setTitle(getString(R.string.device)+" sn_"+device_sn);
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what==1003) {
					Bundle bundle = msg.getData();
					String str = bundle.getString("result");
					if (str==null) {
						AlertToast.showAlert(context,getString(R.string.share_fail));
					} else if (str.equals("fail")) {
						AlertToast.showAlert(context,bundle.getString("errormsg"));
					} else if (str.equals("success")) {
						AlertToast.showAlert(context, getString(R.string.share_success));
						finish();
					} else {
						AlertToast.showAlert(context,getString(R.string.share_fail));
					}
				}
				// Runs for every message; the null check is needed because finish, called on
				// success above, already dismissed and cleared pDialog.
				if (pDialog!=null) {
					pDialog.dismiss();
					pDialog = null;
				}
				
				return false;
			}
		});
	}
	
	protected void sendMsg(String toUser, String msg) {
			fbcConnect.setUsername(toUser);
			fbcConnect.setDevice_sn(device_sn);
			if (cBox.isChecked()) {
				// With the box ticked, an empty note aborts before any request is sent or dialog
				// shown.
				if (msg==null||msg.equals("")) {
					AlertToast.showAlert(context,getString(R.string.notifi_input_content));
					return;
				}
				// The flag is passed as the string true or false.
				fbcConnect.setIs_send_msg("true");
				fbcConnect.setMsg(msg);
			} else {
				fbcConnect.setIs_send_msg("false");
			}
			fbcConnect.sendPostRequest(this, handler, 1003, 2);
			pDialog = ProgressDialog.show(context, "", getString(R.string.handling));
			pDialog.setCancelable(true);
	}
	
	@Override
	public void finish() {
		// Dismissing here keeps the dialog from outliving the activity whichever path closes it.
		if (pDialog!=null) {
			pDialog.dismiss();
			pDialog = null;
		}
		super.finish();
	}
}
