/*
 * Tells the user that a permission is missing, with the app name filled into the message, and
 * offers a button that opens the permission page through MyUtils.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 花瓶灯联系人未授权 提配页面
 *
 */
public class RFGWVaseUnPermissionActivity extends BaseActivity
{
	private TextView mTxtUnPremission = null;
	private Button mBtnSettings = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rfgw_vase_unpermission);
		setTitle(getString(R.string.gw_vase_contact));
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		mTxtUnPremission = (TextView) subFindViewById(R.id.txt_vase_unpermission);
		mTxtUnPremission.setText(String.format(getString(R.string.gw_vase_unpermission), getString(R.string.app_name)));
		mBtnSettings = (Button) subFindViewById(R.id.btn_vase_goto_setting);
		// Registering through the base class routes this button's clicks to
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mBtnSettings);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// Runs for any routed view without checking which one, and the settings button is the only
		// one registered.
		MyUtils.openPermissionActivity(this);
	}
}
