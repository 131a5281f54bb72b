/*
 * Shows the static fault-reason layout under a hard-coded Chinese title, with no data of its own;
 * the breakdown list opens it.
 */
package com.galmevo.htchp;

import android.os.Bundle;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class HtcHpFaultReasonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htchp_fault_reason);

		this.setTitle("故障原因");
	}
}
