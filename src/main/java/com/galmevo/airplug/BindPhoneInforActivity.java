/*
 * Shows one pending phone-bind request and lets the user accept or deny it. onCreate copies the
 * request fields from the launching intent's extras into a BindPhoneItem, and initView fills the
 * labels from it. The two buttons reach baseViewOnClickListerCallBack, which sends the chosen
 * action together with the request's uuid for the handle. The outcome arrives later through
 * CallbackHandler: event 22 pulls the operation result from the library and shows either a dialog
 * or a toast before closing, and event 0 toasts and closes as well.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.BindPhoneResult;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class BindPhoneInforActivity extends BaseActivity {

	TextView text_phone_name;
	TextView text_phone_modle;
	TextView text_time;
	TextView text_phone_number;
	TextView text_mesg;
	Button button_approve;
	Button button_reject;
	
	/**
	 * Library handle from the "handle" extra, 0 when absent; both library calls in this class pass
	 * it.
	 */
	int handle;
	int login_type;
	
	/**
	 * Request being decided; it stays null when the activity is started without extras.
	 */
	BindPhoneItem bind_info;
	
	private Bundle Extras;
	
	
	
	
	/**
	 * Only the return code is logged here; the screen stays open until CallbackHandler reacts to
	 * the library's events.
	 */
	public void onClickApprove(View v)
	{
		int ret = CLib.ClUserBindPhoneOperation(handle, BindPhone.BIND_PHONE_ACCEPT, bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("允许操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_ACCEPT));
	}
	
	/**
	 * Same as accept but with the deny action; the uuid was already trimmed in onCreate.
	 */
	public void onClickReject(View v)
	{
		int ret = CLib.ClUserBindPhoneOperation(handle, BindPhone.BIND_PHONE_DENY, bind_info.bind_uuid.trim());
		Log.CLib.i(String.format("拒绝操作： ret=%d, handle=0x%08x, action=%d", ret, handle, BindPhone.BIND_PHONE_DENY));
	}
	
	@Override
	protected void initSubView() {
		text_phone_name = (TextView) findViewById(R.id.text_phone_name);
		text_phone_modle = (TextView) findViewById(R.id.text_phone_modle);
		text_time = (TextView) findViewById(R.id.text_time);
		text_phone_number= (TextView) findViewById(R.id.text_phone_number);
		text_mesg = (TextView) findViewById(R.id.text_mesg);
		button_approve = (Button) findViewById(R.id.button_approve);
		button_reject = (Button) findViewById(R.id.button_reject);
		
		// Registers both buttons with the base class; clicks then come back by view id through
		// baseViewOnClickListerCallBack.
		this.setSubViewOnClickListener(findViewById(R.id.button_approve));
		this.setSubViewOnClickListener(findViewById(R.id.button_reject));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null){
			switch(v.getId()){
			case R.id.button_approve:
				onClickApprove(v);
				break;
			case R.id.button_reject:
				onClickReject(v);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_operation);
		this.setTitleVisibility(true);
		this.setTitle(getString(R.string.bind_apply_op));
		
		Extras =getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			
			bind_info = new BindPhoneItem();
			// Every field is trimmed as it is copied, so the uuid sent later and the labels carry
			// no surrounding whitespace.
			bind_info.bind_message = Extras.getString("bind_message").trim();
			bind_info.bind_name = Extras.getString("bind_name").trim();
			bind_info.bind_uuid= Extras.getString("bind_uuid").trim();
			bind_info.phone_model = Extras.getString("phone_model").trim();
			bind_info.phone_number = Extras.getString("phone_number").trim();
			bind_info.timestamp = Extras.getString("timestamp").trim();
		}

		initView();
	}
	
	private void initView()
	{
		text_phone_name.setText(bind_info.bind_name);
		text_phone_modle.setText(bind_info.phone_model);
		// Each label is a localized prefix followed by the raw value from the request.
		text_time.setText(getString(R.string.bind_apply_time)+bind_info.timestamp);
		text_mesg.setText(getString(R.string.bind_decs)+bind_info.bind_message);
		// An empty number (after the trim in onCreate) hides the row rather than showing a bare
		// prefix.
		if(bind_info.phone_number.equals(""))
		{
			text_phone_number.setVisibility(View.GONE);
		}
		else
		{
			text_phone_number.setText(getString(R.string.phone_number)+ bind_info.phone_number);
		}
	}

	protected void onStart() {
		super.onStart();
		
	}
	
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void CallbackHandler(int event_type, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event_type,obj_handle,callback_handle));
		// The base class handles every event first, then this screen's own cases run.
		super.CallbackHandler(event_type, obj_handle, callback_handle);
		switch (event_type)
		{
			case 0:
				AlertToast.showAlert(BindPhoneInforActivity.this, getString(R.string.common_success));
				finish();
				break;
				
			// On event 22 the operation result is read from the library for this handle; a null
			// result leaves the screen unchanged.
			case 22:
				BindPhoneResult ret = CLib.ClUserGetBindPhoneOpResult(handle);
				if(ret!=null)
				{
					Log.CLib.i(String.format("操作返回值： err_code=%d", ret.err_code));
				}
				else
				{
					break;
				}
				
				// err_code 7 shows a dialog with the name, message and time the library returned,
				// and the screen closes only when OK is pressed; err_code 0 toasts and closes at
				// once; any other code leaves the screen open.
				if(ret.err_code == 7)
				{
					String message  = getString(R.string.bind_apply_name)  +ret.bind_name + "\n" 
									+getString(R.string.bind_decs)  +ret.bind_message + "\n" 
									+getString(R.string.bind_apply_time)  +ret.timestamp ;
					new CustomDialog(this).setTitle(getString(R.string.bind_done)).setMessage(message)
					.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
						@Override
						public void onClick(CustomDialogInterface dialog,int which, CharSequence which_text) {
							dialog.dismiss();
							finish();
						}
					})
						.show();
				}
				else if(ret.err_code == 0)
				{
					AlertToast.showAlert(BindPhoneInforActivity.this, getString(R.string.common_success));
					finish();
				}
				
				break;
				
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
