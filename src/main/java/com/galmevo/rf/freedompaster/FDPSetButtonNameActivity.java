/*
 * Presents a button-name entry screen with a text field and an OK button whose taps reach
 * baseViewOnClickListerCallBack through the base activity's click registration.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnezo.view.CustomEditTextView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPSetButtonNameActivity extends BaseActivity {
	private Button mBtnSure = null;
	private CustomEditTextView mEdtInput = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fdp_set_button_name);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mBtnSure = (Button)subFindViewById(R.id.fdp_btn_ok);
		mEdtInput = (CustomEditTextView)subFindViewById(R.id.fdp_edt_name);
		// Registered so that taps reach baseViewOnClickListerCallBack, where the OK button is
		// matched by its id.
		setSubViewOnClickListener(mBtnSure);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(v.getId() == R.id.fdp_btn_ok){
			mEdtInput.getEditTextContent();
		}
	}
	
}
