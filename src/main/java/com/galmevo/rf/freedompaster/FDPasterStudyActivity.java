/*
 * Runs the signal-study screen for a paired RF device. onCreate reads the handle, device type and
 * serial from the intent extras before inflating the layout. onResume looks up the pairing state
 * and disables the confirm button once it is found. Callback actions 1 to 4 and 11 re-enable the
 * button, attach its click listener, switch the image to the finished drawable, and pass devInfo
 * to checkStatus. Action 1298 shows a failure toast.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPasterStudyActivity extends BaseActivity {
	private ImageView mIvFdpAircondition = null;
	private Button mBtnSureSignal = null;
	private int handle = 0;
	private int mDevType = 0;
	private long mDevSn = 0;
	private DevInfo devInfo = null;
	private RfWukongPair rfWukongPair = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_study);
		setTitleVisibility(true);
		setTitle(getString(R.string.study_signal));
	}
	private void getExtraData() {
		Bundle bdl = this.getIntent().getExtras();
		if(bdl != null) {
			// Without extras, handle, mDevType and mDevSn keep their default of 0.
			handle = bdl.getInt("handle");
			mDevType = bdl.getInt("devType", 0);
			mDevSn = bdl.getLong("sn");
		}
	}
	@Override
	protected void initSubView() {
		super.initSubView();
		mIvFdpAircondition = (ImageView) this.subFindViewById(R.id.fdp_iv_aircondition);
		mBtnSureSignal = (Button) this.subFindViewById(R.id.fdp_btn_sure_signal);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(initDevInfo()) {
			// The button is only disabled when pairing state exists; otherwise its current state
			// is left unchanged.
			mBtnSureSignal.setEnabled(false);
		}
	}
	private void refreshUI() {
		
	}
	private void gotoMakeSureSignal() {
		
		mBtnSureSignal.setEnabled(true);
		// The click listener is attached here rather than in initSubView, so the button only
		// responds after a qualifying callback.
		this.setSubViewOnClickListener(mBtnSureSignal);
		mIvFdpAircondition.setImageResource(R.drawable.ic_fdp_study_finish);
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.fdp_btn_sure_signal:
			
			break;
		}
	}
	@Override
	protected void CallbackHandler(int action, int error, int msg_index) {
		super.CallbackHandler(action, error, msg_index);
		switch (action) {

		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			gotoMakeSureSignal();
			// devInfo is whatever initDevInfo last stored, and may still be null if no object was
			// found for the handle.
			checkStatus(action, error, devInfo);
			break;
		case 30:
			refreshUI();
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			refreshUI();
			break;
		}
	}
	/**
	 * Walks Obj to Slave to rfdev to dev_priv_data to match_stat, and stops at the first null.
	 * rfWukongPair is never cleared, so once it is found later calls keep returning true.
	 */
	private boolean initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null
						&& slave.rfdev.dev_priv_data != null) {
					RfWukongInfo wukong = (RfWukongInfo) slave.rfdev.dev_priv_data;
					if (wukong != null && wukong.match_stat != null) {
						rfWukongPair = wukong.match_stat;
					}
					
				}
			}
		} 
		if (rfWukongPair != null) {
			return true;
		}
		return false;
	}
}
