/*
 * Security menu for one slave device. It stores the "handle" extra and opens either the alarm
 * phone management screen or the alarm log list, passing that same handle on as "handle".
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SecurityManageActivity extends BaseActivity{
	private Bundle Extras;
	/**
	 * Stays 0 when the activity starts without extras, and 0 is then passed to both child screens.
	 */
	int slave_handle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_security_management);
		setTitleVisibility(true);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			slave_handle = Extras.getInt("handle", 0);
		}
		setTitle(getString(R.string.tab_safe));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		View btn_phone_management = findViewById(R.id.RelativeLayout_security_management_phone);
		View btn_alarm_journal = findViewById(R.id.RelativeLayout_security_management_journal);
		
		// Clicks on both rows are routed through the base class to baseViewOnClickListerCallBack
		// below.
		setSubViewOnClickListener(btn_phone_management);
		setSubViewOnClickListener(btn_alarm_journal);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.RelativeLayout_security_management_phone:
			onClickPhoneManagement();
			break;
		case R.id.RelativeLayout_security_management_journal:
			onClickAlarmJournal();
			break;
		}
	}
	
	public void onClickPhoneManagement() {
		Intent intent = new Intent(this,AlarmPhoneManagementActivity.class);
		intent.putExtra("handle", slave_handle);
		this.startActivity(intent);
	}
	
	public void onClickAlarmJournal() {
		Intent intent = new Intent(this,AlarmLogListActivity.class);
		intent.putExtra("handle", slave_handle);
		this.startActivity(intent);
	}
}
