/*
 * Shows one checkbox that turns the device's LAN-user management flag on or off through CLib. The
 * handle comes from the intent. Device info is read again on resume and on callback message 4. The
 * checkbox is synced, and clicks are acted on, only when the device reports LAN-user support and
 * lum_info.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

/**
 * @Description:智能守卫
 */
@Deprecated
public class IntelligentSafetyActivity extends BaseActivity {
	private static final byte ACT_DISABLE = 0;
	private static final byte ACT_ENABLE = 1;
	
	private CheckBox mCbEnable;
	
	private int mHandle;	// 当前设备句柄
	private DevInfo mDev;	// 当前设备信息
	/**
	 * Overwritten by each toggle before it is sent, so the initial value is never sent.
	 */
	private byte mCurAction = ACT_ENABLE;	// 当前动作
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtras();
		setContentView(R.layout.activity_intelligent_safety_setting);
	}
	
	private void getExtras() {
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			mHandle = extras.getInt("handle", 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshData();
		refreshUI();
	}
	
	@Override
	protected void initSubView() {
		setTitle(getString(R.string.linage_intelligent_safety));
		mCbEnable = (CheckBox) findViewById(R.id.cb_intelligent_safety_enable);
		setSubViewOnClickListener(mCbEnable);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if(v.getId() == R.id.cb_intelligent_safety_enable) {
			// 点击开关
			handleSwitch();
		}
		
	}
	
	// 处理开关点击
	private void handleSwitch() {
		if(mDev != null && mDev.com_udp_info != null
				&& mDev.com_udp_info.support_lanusers_manage
				&& mDev.com_udp_info.lum_info != null) {
			// Sends the opposite of the cached state: enable true sends ACT_DISABLE (0). The
			// checkbox flips on its own when clicked, and the next refresh sets it from device
			// data.
			mCurAction = mDev.com_udp_info.lum_info.enable ? ACT_DISABLE : ACT_ENABLE;
			
			// The second argument is always 1, and the return code is only logged.
			int iRet = CLib.ClLanuserCtrl(mHandle, (byte) 1, mCurAction);
			Log.Activity.d("ClLanuserCtrl ret:" + iRet);
		}
	}
	
	// 刷新数据
	private void refreshData() {
		// 获取最新设备信息
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
	}
	
	// 刷新界面
	private void refreshUI() {
		if(mDev != null && mDev.com_udp_info != null
				&& mDev.com_udp_info.support_lanusers_manage
				&& mDev.com_udp_info.lum_info != null) {
			boolean enable = mDev.com_udp_info.lum_info.enable;
			mCbEnable.setChecked(enable);
		}
	}
	
	@Override
	protected void CallbackHandler(int MsgID, int p1, int p2) {
		super.CallbackHandler(MsgID, p1, p2);
		switch(MsgID) {
		// Message 4 reads the device again and syncs the checkbox; the base handler has already
		// seen every message.
		case 4:
			refreshData();
			refreshUI();
			break;
		default:
			break;
		}
	}

}
