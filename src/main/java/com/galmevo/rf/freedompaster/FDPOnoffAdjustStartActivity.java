/*
 * Runs the first step of the on/off calibration, where the user states whether the unit is on or
 * off right now. The chosen state is uploaded for mHandle; if the upload is accepted, the next
 * adjust page opens through UIHelper. A true result from that page makes this page send a
 * broadcast and close, while a false result keeps it open with an error title so the user can
 * start again.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 空调贴自由贴调整的第一個页面
 */
public class FDPOnoffAdjustStartActivity extends BaseActivity{

	/**
	 * Device handle from the "handle" extra; it stays 0 if the extras bundle is missing.
	 */
	private int mHandle;
	private Slave mSlave;
	
	private TextView mTvAjustTitle;
	private View mViewPositivePress;
	private View mViewNegativePress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust_step1);
		this.setTitle(this.getString(R.string.rf_wukong_onoff_check));
		
	}
	
	private void getExtraData(){
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			mHandle = extra.getInt("handle");
		}else{
			Log.Activity.e("error param! extra bundle is null!");
		}
	}

	/**
	 * 初始化或刷新Slave
	 * @return  false失败
	 */
	private boolean initOrRefreshSlave(){
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return mSlave != null;
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustTitle = (TextView) findViewById(R.id.tv_start_adjust_title);
		mViewPositivePress = findViewById(R.id.lil_positive_container);
		mViewNegativePress = findViewById(R.id.lil_negative_container);
		
		// Both option panels get the same background, built from the white_40 stroke colour and
		// the white_10 fill colour.
		int strokes = getResources().getColor(R.color.white_40);
		int solids = getResources().getColor(R.color.white_10);
		mViewPositivePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, strokes, solids));
		mViewNegativePress.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, strokes, solids));
		
		// Taps are routed by the base class to baseViewOnClickListerCallBack.
		this.setSubViewOnClickListener(mViewPositivePress);
		this.setSubViewOnClickListener(mViewNegativePress);
		
		// Opens in the normal prompt state; only a failed adjustment switches it to the error
		// title.
		showPageStatus(false);
	}
	
	private void showPageStatus(boolean showFailStatus){
		if(showFailStatus){
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_error_restart);
		}else{
			mTvAjustTitle.setText(R.string.rf_wukong_adjust_choose_onoff);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int viewId = v.getId();
		if (viewId == R.id.lil_positive_container) { //方向开
			sendOnoffstatusAndToNextPage(true);
		} else if (viewId == R.id.lil_negative_container) { //方向关
			sendOnoffstatusAndToNextPage(false);
		}
	}
	
	private void sendOnoffstatusAndToNextPage(boolean onoff){
		// A result of 0 means the device accepted the state; any other code is shown as an error
		// and the user stays here to choose again.
		int ret = RfWukongStat.uploadAirconCurrentStatus(mHandle, onoff);
		if(ret == 0){
			UIHelper.showRFWukongNextAdjustActivity(this, mHandle);
		}else{
			CLib.showRSErro(this, ret);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so the title stays as it was.
		if(resultCode == Activity.RESULT_OK){
			// A missing extra reads as false and is handled as a failed adjustment.
			boolean adjustResult = data.getBooleanExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, false);
			if(adjustResult){
				//当调整成功后， 关闭调整的起始页
				if(!isFinishing()){
					// Success is announced with a broadcast carrying the same result key before
					// this page closes.
					Intent intent = new Intent("com.galmevo.rf.wukong.adjust");
					intent.putExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, true);
					this.sendBroadcast(intent);
					this.finish();
				}
			}else{
				//若调整失败则显示错误提示
				showPageStatus(true);
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int cmd, int param, int lparam) {
		super.CallbackHandler(cmd, param, lparam);
		switch (cmd) {
		case 4:
			// Command 4 refreshes the device object before the shared status check.
			initOrRefreshSlave();
			checkStatus(cmd, param, mSlave);
			break;
		}
	}
}
