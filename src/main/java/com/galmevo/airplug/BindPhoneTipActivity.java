/*
 * Tells the user about the bind state and offers a way to request binding. onCreate reads handle
 * and login_type from the extras, and initView swaps in the unbound texts when login_type equals
 * DevInfo.LT_UNBIND; otherwise the layout's own texts remain. Pressing the button opens the apply
 * screen with the same handle and login type and closes this one.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;

public class BindPhoneTipActivity extends BaseActivity {

	
	TextView text_bind_sta;
	TextView text_bind_dec;
	Button button_approve;
	int handle;
	int login_type;
	
	/**
	 * Passes handle, login_type and is_login=true to the apply screen; finish() takes this screen
	 * off the back stack, so Back from there does not return here.
	 */
	public void applyBind(View v)
	{
		Intent intent = new Intent(this, BindPhoneApplytActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("login_type", login_type);
		intent.putExtra("is_login", true);
		startActivity(intent);
		finish();
	}
	
	
	@Override
	protected void initSubView() {
		text_bind_sta = (TextView) findViewById(R.id.text_bind_sta);
		text_bind_dec = (TextView) findViewById(R.id.text_bind_dec);
		button_approve= (Button) findViewById(R.id.button_apply);
		this.setSubViewOnClickListener(findViewById(R.id.button_apply));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v!=null){
			switch(v.getId()){
			case R.id.button_apply:
				applyBind(v);
				break;
			}
		}
	}

	private Bundle Extras;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_tip);
		this.setTitleVisibility(true);
		this.setTitle(getString(R.string.bind_phone));
		
		Extras =getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
			// Missing keys default to 0, so login_type is 0 unless it is supplied.
			login_type = Extras.getInt("login_type", 0);
		}

		initView();
	}
	
	private void initView()
	{
		// Only the unbound case replaces the texts; any other login_type keeps what the bind_tip
		// layout defines.
		if(login_type == DevInfo.LT_UNBIND)
		{
			text_bind_sta.setText(getString(R.string.unbind_phone));
			text_bind_dec.setText(getString(R.string.unbind_phone_dec));
			button_approve.setText(getString(R.string.apply_bind));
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
		// Beyond logging, every event is left to the base class.
		super.CallbackHandler(event_type, obj_handle, callback_handle);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
