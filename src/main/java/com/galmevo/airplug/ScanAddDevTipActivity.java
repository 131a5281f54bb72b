/*
 * Adds the user or device named by the scanned "ShareCode" extra and shows the outcome. onCreate
 * shows a logging-in title and calls qrLogin. qrLogin uses the phone-user path or the device path
 * depending on the inherited isPhoneUser flag. A return of 0 leaves the screen waiting for
 * callback event 3 (success) or 11 (failure). A return of 1 shows an already-exists toast and
 * closes the screen, and any other value fails at once. The tip and back button stay hidden until
 * an outcome arrives.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;

public class ScanAddDevTipActivity extends BaseActivity 
{
	private TextView mTvTitle;
	private TextView mTvTip;
	private Button mBtnBack;
	private int mHandle;
	private String mShareCode;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_add_dev_tip);
		initView();
		initData();
	}

	private void initView()
	{
		setTitle(R.string.scan_invite_title_scan_add);
		mTvTitle = (TextView) findViewById(R.id.tv_scan_invite_result_title);
		mTvTip = (TextView) findViewById(R.id.tv_scan_invite_result_tip);
		mBtnBack = (Button) findViewById(R.id.btn_scan_invite_result_back);
		
		mBtnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mTvTip.setVisibility(View.INVISIBLE);
		mBtnBack.setVisibility(View.INVISIBLE);
	}

	private void initData()
	{
		// The handle defaults to 0 when absent and is passed only on the phone-user path.
		mHandle = getIntent().getIntExtra("handle", 0);
		mShareCode = getIntent().getStringExtra("ShareCode");
		mTvTitle.setText(R.string.scan_invite_logining);
		qrLogin();
	}

	private void qrLogin()
	{
		int ret;
		if (isPhoneUser)
		{
			Log.Activity.d("phone user login.");
			ret = UserManager.sharedUserManager().phoneUserAddDevByQr(mHandle, "", mShareCode);
		}
		else
		{
			Log.Activity.d("dev login.");
			ret = UserManager.sharedUserManager().addUserByQr("", mShareCode);
		}
		Log.Activity.d("ret = " + ret);
		
		switch(ret)
		{
		case 0: //成功
			// The outcome arrives later through CallbackHandler, so the screen keeps the
			// logging-in title for now.
			break;
		case 1: //用户已经存在
			AlertToast.showAlert(this, getString(R.string.scan_invite_already_exist));
			finish();
			break;
		default:
			loginFailed();
			break;
		}
	}
	
	@Override
	protected void CallbackHandler(int eventType, int handel, int arg1)
	{
		super.CallbackHandler(eventType, handel, arg1);
		Log.Activity.d("receive event:" + eventType);
		
		switch(eventType)
		{
		case 3:
			loginSuccess();
			break;
		case 11:
			loginFailed();
			break;
		default:
			break;
		}
	}
	
	private void loginSuccess()
	{
		// After success the device list is refreshed, and user info is saved only for non-phone
		// users.
		UserManager.getAllDevInfo(isPhoneUser);
		if (!isPhoneUser) 
		{
			UserManager.sharedUserManager().saveAllUserInfo(this);
		}
		
		mTvTitle.setText(R.string.scan_invite_scan_success);
		mTvTip.setText(R.string.scan_invite_scan_success_tip);
		mTvTip.setVisibility(View.VISIBLE);
		mBtnBack.setVisibility(View.VISIBLE);
	}
	
	private void loginFailed()
	{
		mTvTitle.setText(R.string.scan_invite_scan_failed);
		mTvTip.setText(R.string.scan_invite_scan_failed_tip);
		// The tip is revealed here, but the back button keeps the visibility it already had.
		mTvTip.setVisibility(View.VISIBLE);
	}
}
