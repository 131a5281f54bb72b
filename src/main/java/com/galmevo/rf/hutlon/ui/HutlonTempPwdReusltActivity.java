/*
 * Shows the temporary PIN from the picker screen with a "10" prefix and a trailing "#", plus a
 * description of its period and use count. The user can hand that description to an SMS composer.
 * On resume the screen asks the native library for the lock's PIN info via ClHtlSampleCtrl. When
 * event 1240 arrives, getNewestPinAndRefresh reads the lock's last PIN and redraws, or closes the
 * screen if that PIN is not valid.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

public class HutlonTempPwdReusltActivity extends BaseActivity{
	private TextView mTxtPwdTip=null;
	TextView mTxtPassword=null;
	private Button mBtnSendPwd=null;
	
	private String mGeneratePwd=null;
	private int mSelectCount=0;
	private int mSelectTimeMinute=0;
	private int handle=0;
	private String mDescPin=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentExtras();
		setContentView(R.layout.activity_htl_temp_pwd_send);
		setTitleVisibility(true);
		setTitle(getString(R.string.htl_temp_pwd));
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkOffilneStatus(0, handle);
		//when enter this pager to get pin info
		CLib.ClHtlSampleCtrl(handle, (byte)0x67, 0);
	}
	
	private void getIntentExtras(){
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			handle=extras.getInt("handle");
			mSelectCount=extras.getInt("select_count");
			mSelectTimeMinute=extras.getInt("select_total_minute");
			// Prefixes "10" to the six-digit PIN, so "000042" is shown as "10000042#".
			mGeneratePwd = "10" + extras.getString("temp_pwd");
			// desc_pin is optional; when it is empty, refreshUI builds the description itself.
			mDescPin=extras.getString("desc_pin");
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTxtPwdTip=(TextView) subFindViewById(R.id.txt_temp_pwd_tips);
		mTxtPassword=(TextView) subFindViewById(R.id.txt_temp_pwd_pasword);
		mBtnSendPwd=(Button) subFindViewById(R.id.btn_htl_temp_pwd_send);
		setSubViewOnClickListener(mBtnSendPwd);
		
		// Posted so the password view's width and height are read after initSubView. The shader
		// paints the digits with a top-to-bottom gradient between the two colors.
		mTxtPassword.post(new Runnable() {
			
			@Override
			public void run() {
				int centerX=mTxtPassword.getWidth()/2;
				int startColor=getResources().getColor(R.color.temp_pwd_start_color);
				int endColor=getResources().getColor(R.color.temp_pwd_end_color);
				LinearGradient linearGradient=new LinearGradient(centerX, 0, centerX, mTxtPassword.getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
				mTxtPassword.getPaint().setShader(linearGradient);
			}
		});
	}
	
	/**
	 * Needs mTxtPassword and mTxtPwdTip to have been found already; the description is rendered
	 * from HTML markup.
	 */
	private void refreshUI(){
		mTxtPassword.setText(mGeneratePwd+"#");
		String str="";
		if (TextUtils.isEmpty(mDescPin)) {
			str=HtlHelper.generateTempPwdDesc(this, mSelectTimeMinute, mSelectCount,mGeneratePwd);
		}else{
			str=new String(mDescPin);
		}
		mTxtPwdTip.setText(Html.fromHtml(str));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// The SMS carries a reminder label and the tip text, not the password view; "smsto:" with
		// no number leaves the recipient for the user to choose.
		String smsText=getString(R.string.htl_reminder)+"  "+mTxtPwdTip.getText().toString().trim();
		Log.Activity.i("sms length = "+smsText.length());
		Uri smsUri=Uri.parse("smsto:");
		Intent params=new Intent(Intent.ACTION_SENDTO, smsUri);
		params.putExtra("sms_body", smsText);
		startActivity(params);
	}
	
	private void checkOffilneStatus(int event,int _handle){
		Slave slave=MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		// Ignores events for other handles and does nothing when the lock object is not found.
		if(slave!=null && _handle==handle){
			checkStatus(event, _handle, slave);
		}
	}
	
	
	
	private HtlSetPinParam getHtlSetPinParam(){
		HtlSetPinParam param=null;
		Slave slaveObj=MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if(slaveObj!=null && slaveObj instanceof Slave){
			Slave slave=slaveObj;
			if(slave.rfdev!=null && slave.rfdev.dev_priv_data!=null){
				// Only device type 13 has its private data cast to HtlLockInfo to read last_pin;
				// any other type yields null.
				if(slave.rfdev.dev_type==13){
					param=((HtlLockInfo)slave.rfdev.dev_priv_data).last_pin;
				}
			}
		}
		return param;
	}
	
	private void getNewestPinAndRefresh(){
		HtlSetPinParam param=getHtlSetPinParam();
		// A PIN with an empty password, a zero count or a zero period counts as invalid and closes
		// the screen.
		if(param!=null && !TextUtils.isEmpty(param.pwd) &&
				param.cnt!=0 && param.time!=0){
			// The masks undo the signed narrowing done when the PIN was set: byte -1 becomes 255
			// and short -1 becomes 65535.
			mSelectCount=param.cnt&0X000000FF;
			mSelectTimeMinute=param.time&0X0000FFFF;
			mGeneratePwd="10"+param.pwd;
			// Clearing mDescPin makes refreshUI regenerate the description from the new values.
			mDescPin=null;
			refreshUI();
		}else{
			Log.Activity.e("last pin is not valid. ");
			AlertToast.showAlert(this, getString(R.string.htl_temp_pwd_invalid));
			finish();
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d" , event , obj_handle , err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 11:
			checkOffilneStatus(event, obj_handle);
			break;
		case 1240:{
			getNewestPinAndRefresh();
		}
		break;
		default:
			break;
		}
	}
}
