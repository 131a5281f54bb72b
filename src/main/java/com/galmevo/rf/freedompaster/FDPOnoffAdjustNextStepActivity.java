/*
 * Drives the second step of an on/off calibration. The page starts in a guide state with a "next"
 * title button; a tap shows a hint and, 3 seconds later, asks the device layer to advance for
 * mHandle. If that request is accepted, the page switches to an adjusting state that plays a frame
 * animation, sends a progress query every 10 seconds and arms a 120-second timeout. Status reports
 * reach adjustEventCome through CallbackHandler or the timeout, which return a boolean result to
 * the caller and finish. The shared Handler, the three runnables and isAdjustingStatus tie these
 * methods together, and the back keys depend on them.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOnoffAdjustNextStepActivity extends BaseActivity{

	/**
	 * Extra key for the boolean adjust result; the start page reads it with a default of false.
	 */
	public static final String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";
	/**
	 * Device handle from the launching intent's "handle" extra; it stays 0 when the extras bundle
	 * is missing and is passed to every device call here.
	 */
	int mHandle;
	private Slave mSlave;
	
	private ImageView mImgvAdjusting;
	private ImageView mImgvAdjustAnim;//调整进度动画显示组件
	private ImageView mImgvAdjustGuide;
	private RelativeLayout mRelAnimContainer;//动画的容器
	private ViewStub mVsAnimContainer;
	private TextView mTvAjustingTitle;//同步状态下的标题
	
	/**
	 * 120 * 1000 = 120000 ms before a missing report is handled as failure status 1.
	 */
	private final int TIME_OUT_SPACE = 120 * 1000;
	private boolean isAdjustingStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_fdp_onoff_adjust_step2);
		this.setTitle(this.getString(R.string.rf_wukong_onoff_check));
	}
	/**
	 * 获取Bundle的相关参数
	 */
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
		// Looked up again on each resume and each cmd 4 callback, so mSlave follows the object
		// currently registered for mHandle; it is null when the handle is unknown.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return mSlave != null;
	}
	/**
	 * 设置标题右上角的“下一步”点击事件状态
	 * @param enable
	 */
	private void setTitleNextStepClickEvent(boolean enable){
		if(enable){
			addTitleButton(this.getString(R.string.common_next), new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A second tap while the delayed request is still pending is ignored, so only
					// one request is queued.
					if(mPostRunnable == null){
						postToNextStep();
					}
				}
			});
		}else{
			// Runs when entering the adjusting state, so the next button cannot start a second
			// request during adjustment.
			cleranTitleButton();
		}
	}
	
	/**
	 * Created on the activity's thread, so the delayed next step, the polling and the timeout all
	 * run on the UI thread and may touch views.
	 */
	Handler mPostHandler = new Handler(); 
	/**
	 * Non-null only while the delayed next-step request waits; it also makes both back handlers do
	 * nothing.
	 */
	Runnable mPostRunnable = null;
	final void postToNextStep(){
		mPostRunnable = new Runnable() {
			
			@Override
			public void run() {
				// A result of 0 means the step was accepted; any other code is shown as an error
				// and the page stays in the guide state for a retry.
				int ret = RfWukongStat.checkAirconStepNext(mHandle);
				if(ret == 0){
					switchPageStatus (true);
					startCheckTime();
				}else{
					CLib.showRSErro(getBaseContext(), ret);
				}
				// Cleared after either outcome, so the next button and back keys work again.
				mPostRunnable = null;
			}
		};
		
		//显示提示语
		AlertToast.showAlert(this, this.getString(R.string.rf_wukong_next_step_remind));
		//延时3秒后执行下一步
		mPostHandler.postDelayed(mPostRunnable,  3 * 1000);
	}
	
	/********************************* 调整进度查询 *********************************/
	private Runnable mQueryRunable;
	/**
	 * 启动定时查询
	 */
	private void startQuery(){
		// Created once and reused; on a repeat call the pending instance is removed first, so only
		// one polling chain runs.
		if(mQueryRunable == null){
			mQueryRunable = new Runnable() {
				@Override
				public void run() {
					CLib.RfWukongShockQuery(mHandle);
					// Reposts itself, so queries continue every 10 s until stopQuery removes it;
					// the first query goes out 10 s after start, not at once.
					mPostHandler.postDelayed(this,  1000 * 10); //10秒发送一次查询
				}
			};
		}else{
			stopQuery();
		}
		mPostHandler.postDelayed(mQueryRunable, 1000 * 10);
	}
	/**
	 * 停止进度查询
	 */
	private void stopQuery(){
		if(mQueryRunable != null){
			mPostHandler.removeCallbacks(mQueryRunable);
		}
	}
	/********************************* 超时检测 *********************************/
	private Runnable mWaitTimeoutRunnable = null;
	/**
	 * 启动超时检测
	 */
	final void startCheckTime(){
		if(mWaitTimeoutRunnable == null){
			mWaitTimeoutRunnable = new  Runnable() {
				public void run() {
					//超时按调整失败处理
					adjustEventCome(1);
				}
			};
		}else{
			// Re-arming removes the pending timeout, so the full 120 s window restarts on every
			// call.
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
		mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE); //延时120秒执行
	}
	/**
	 * 停止计时线程
	 */
	private void stopCheckTime(){
		if(mWaitTimeoutRunnable != null){
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
		}
	}
	
	
	/**
	 * 电机调整进度状态改变事件
	 * @param adjust_status
	 */
	final void adjustEventCome(int adjust_status){
		// Events that arrive after finishing has begun are ignored, so a late report and the
		// timeout cannot both set the result.
		if(!isFinishing()){
			// Only status 0 counts as success. Status 255 (still adjusting) keeps the page waiting;
			// 1, any unknown code and the timeout all close the page with a false result.
			boolean adjusResult = adjust_status == 0;
			
			// Example: lparam 255 returns here and the page keeps waiting; lparam 0 gives true;
			// lparam 1, 7 or the timeout's 1 give false.
			switch (adjust_status) {
			case 255: // 表示正在调整中, 
				Log.Activity.d("Rfwukong adjusting");
				return;
			case 1: // 表示调整失败
			case 0: //表示调整成功
				break;

			default:
				Log.Activity.e("RfWukong onoff adjust status error, errn=" + adjust_status);
				break;
			}
			
			//返回调整结果并关闭当前页面
			Intent intent = new Intent();
			// RESULT_OK is sent for success and failure alike; only this boolean tells them apart.
			intent.putExtra(SF_ONOFF_ADJUST_RESULT, adjusResult);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		if(mPostRunnable != null){
			return;
		}
		// In the adjusting state, back cancels polling and the timeout and returns to the guide
		// state instead of closing the page.
		if(isAdjustingStatus){
			switchPageStatus(false);
		}else{
			super.onBackBtnClick();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mPostRunnable != null){
			return;
		}
		if(isAdjustingStatus){
			switchPageStatus(false);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustingTitle = (TextView) this.findViewById(R.id.txtv_rf_wukong_ajusting_title);
		mImgvAdjustGuide = (ImageView) findViewById(R.id.imgv_rf_wukong_adjust_guide);
		//动画组件需要延时启动
		mVsAnimContainer = (ViewStub) findViewById(R.id.vs_rf_wukong_adjusting_container);
		// Opens in the guide state, which also installs the next button.
		switchPageStatus(false);
	}
	
	/**
	 * 初始化动画相关组件
	 */
	private void initAnimView(){
		// These views exist only after the stub has been made visible, so this must follow that
		// step.
		mRelAnimContainer = (RelativeLayout)findViewById(R.id.rel_rf_wukong_adjust_container);
		mImgvAdjusting = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting);
		mImgvAdjustAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_adjusting_anim);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first adjusting state this only logs and returns, because the container is
		// still null.
		startAjustingAnim(true);
		initOrRefreshSlave();
		
		checkStatus(0, 0, mSlave);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The animation stops while the page is hidden and is restarted by onResume.
		startAjustingAnim(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending handler callbacks so nothing runs against a destroyed activity.
		if(mPostRunnable != null){
			mPostHandler.removeCallbacks(mPostRunnable);
			mPostRunnable = null;
		}
		stopCheckTime();
		stopQuery();
	}
	
	/**
	 * 切换当前记得页面转态
	 * @param isToAjustingStatus true则切换到调整过程状态, false则切换到调整提示状态
	 */
	final void switchPageStatus(boolean isToAjustingStatus){
		// Set first, so the back handlers see the new state at once.
		this.isAdjustingStatus = isToAjustingStatus;
		if(isToAjustingStatus){
			mImgvAdjustGuide.setVisibility(View.GONE);
			mVsAnimContainer.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjusting);
			initAnimView();
			startAjustingAnim(true);
			startQuery();
		}else{
			// Cancelling both here stops a stale timeout from closing the page with a failure
			// after the user has gone back to the guide.
			stopCheckTime();
			stopQuery();
			mImgvAdjustGuide.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.rf_wukong_adjust_press_onoff);
			// Null until the first adjusting state, which guards the call made from initSubView.
			if(mRelAnimContainer != null){
				mRelAnimContainer.setVisibility(View.GONE);
				startAjustingAnim(false);
			}
		}
		
		//当进入到调整状态的时候,隐藏“下一步”按钮
		setTitleNextStepClickEvent(!isToAjustingStatus);
	}
	
	/**
	 * 启动或暂停电机调整动画
	 * @param start
	 */
	private void startAjustingAnim(boolean start){
		if(mRelAnimContainer == null){
			Log.Activity.e("anim container view stub isnot visible!");
			return;
		}
		// The image's drawable is expected to be a frame animation; a null drawable is only
		// logged.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImgvAdjustAnim.getDrawable();
		if(mAnimationDrawable == null){
			Log.Activity.e("anim drawable is null!");
		}else{
			if(start){
				mAnimationDrawable.start();
			}else{
				mAnimationDrawable.stop();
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
			
		case 70:
			// Command 70 carries the adjust status in lparam and is treated like the timeout path,
			// so it closes this page unless adjustment is still running.
			this.adjustEventCome(lparam);
			break;
		}
	}

}
