/*
 * Shows and changes one on/off setting for the handle. onResume asks the library for a bind query,
 * and event 21 in CallbackHandler calls initData, which copies allow_normal into the checkbox.
 * Clicking the checkbox calls turn_allow, which sends the new checked state and shows a toast
 * based on the return code.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnezo.clib.BindPhone;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class BindPhoneSetActivity extends BaseActivity {

	CheckBox  login_set_checkBox;
	public void turn_allow(View v)
	{
		// The checkbox has already toggled by the time this click is handled, so the new state is
		// sent; a return of 0 counts as success and any other value as failure.
		boolean allow = login_set_checkBox.isChecked();
		int ret = CLib.ClUserBindPhoneAllowNormal(handle, allow);
		if(ret ==0)
		{
			AlertToast.showAlert(BindPhoneSetActivity.this, getString(R.string.common_success));
		}
		else
		{
			AlertToast.showAlert(BindPhoneSetActivity.this, getString(R.string.common_fail));
		}
	}
	
	@Override
	protected void initSubView() {
		login_set_checkBox = (CheckBox) findViewById(R.id.login_set_checkBox);
		this.setSubViewOnClickListener(findViewById(R.id.login_set_checkBox));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null){
			switch(v.getId()){
			case R.id.login_set_checkBox:
				turn_allow(v);
				break;
			}
		}
	}

	
	int handle;
	private Bundle Extras;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_set);
		this.setTitleVisibility(true);
		
		Extras =getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		
		this.setTitleVisibility(false);
	}
	
	private void initData()
	{
		BindPhone bind_phone = CLib.ClUserGetBindPhoneList(handle);
		// Without a list from the library the switch keeps its state.
		if(bind_phone!=null)
			login_set_checkBox.setChecked(bind_phone.allow_normal);
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void toVideoTimerPage(int handle) {
		Intent intent = new Intent(BindPhoneSetActivity.this, VideoTimerListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	
	protected void onResume() {
		super.onResume();
		BaseActivity.showBindTip = true;
		CLib.ClUserBindPhoneQuery(handle);
		
	}

	@Override
	public void CallbackHandler(int event_type, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event_type,obj_handle,callback_handle));
		super.CallbackHandler(event_type, obj_handle, callback_handle);
		switch (event_type){
			// Event 0 shows a success toast and then falls through to case 4, so it also starts
			// another bind query.
			case 0:
				AlertToast.showAlert(BindPhoneSetActivity.this, getString(R.string.common_success));
			case 4:
				CLib.ClUserBindPhoneQuery(handle);
				break;
			case 21:
				initData();
				break;
		
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
