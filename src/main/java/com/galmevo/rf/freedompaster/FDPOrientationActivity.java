/*
 * Runs the orientation auto-adjust page for a device as four states: guide, auto-adjusting, failed
 * and timed out. switchPageStatus is the only caller of the show methods: it records the state,
 * swaps texts, images and the pulsing overlay, and starts or stops a 10-second status poll that
 * runs only while adjusting. The button either sends the auto-adjust command or returns to the
 * guide state, and the back keys leave adjusting instead of closing the page. Results arrive
 * through CallbackHandler as event codes: success broadcasts an intent and closes the page, while
 * failure and timeout switch the state.
 */
package com.galmevo.rf.freedompaster;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPOrientationActivity extends BaseActivity {
	/**当前界面的句柄handle，由外界传递进来*/
	int mHandle;
	/** 修正方向动画的持续时间 */
	private final int ALPHA_ANIM_DURATION = 1000;

	/**
	 * Status object for the device; onCreate closes the page when it is null.
	 */
	private RfWukongStat rfWukongStat;
	private Slave mSlave;
	private TextView mTvStatus;			//显示页面当前状态
	private ImageView mIvGuideIc;		//显示方向指导图
	private ImageView mIvCenter;		//显示的主图
	ImageView mIvCenterAnim;			//显示的主图动画帧
	private Button mBtnClick;			//页面功能按钮

	//停止调校
	private final int UI_STATUE_GUIDE_ADJUST = 1;
	//自动调校
	private final int UI_STATUE_AUTO_ADJUST = 2;
	//调校失败
	private final int UI_STATUE_FAILED = 3;
	//调校超时
	private final int UI_STATUE_OUT_TIME = 4;

	//方向调校，方向值
	private final int ADJUST_TOP = 1;
	private final int ADJUST_RIGHT = 2;
	private final int ADJUST_BOTTOM = 3;
	private final int ADJUST_LEFT = 4;

	/**
	 * 当前界面的状态    <br>
	 * <li>{@link #UI_STATUE_GUIDE_ADJUST}
	 * <li>{@link #UI_STATUE_AUTO_ADJUST}
	 * <li>{@link #UI_STATUE_FAILED}
	 * <li>{@link #UI_STATUE_OUT_TIME}
	 */
	private int mUiStatus = UI_STATUE_GUIDE_ADJUST;

	/**
	 * 当前调校进行的方向，<br>    
	 * <li>{@link #ADJUST_TOP}
	 * <li>{@link #ADJUST_RIGHT}
	 * <li>{@link #ADJUST_BOTTOM}
	 * <li>{@link #ADJUST_LEFT}
	 */
	private int mCurAjustOrientation = ADJUST_TOP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取额外参数
		getExtraData();
		// Without a device status the page finishes at once and shows an offline toast, and the
		// layout is never set.
		if(!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(FDPOrientationActivity.this, getString(R.string.sys_dev_offline));
			return;
		}

		setContentView(R.layout.activity_fdp_orientation);
		setTitle(getString(R.string.rf_wukong_adjust_orientation));
	}

	/* 获取额外的参数 */
	private void getExtraData() {

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			mHandle = bd.getInt("handle", 0);
		}
	}

	/* 开启定时查询 */
	private void startQuery() {
		// The runnable is created once and reused; on later calls its pending post is removed
		// first, so only one polling chain runs.
		if(mQueryRunable == null) {
			mQueryRunable = new Runnable() {

				@Override
				public void run() {
					CLib.RfWukongStatusQuery(mHandle);
					// Reschedules itself, giving one status query every 10 s until stopQuery
					// removes it.
					mPostHandler.postDelayed(this, 10 * 1000);
				}
			};
		} else {
			stopQuery();
		}
		// The first query fires 10 s after the call, not immediately.
		mPostHandler.postDelayed(mQueryRunable, 10 * 1000);
	}

	/* 停止定时查询 */
	private void stopQuery() {
		// Does nothing if polling was never started; removeCallbacks drops any pending post of the
		// runnable.
		if(mQueryRunable != null)
			mPostHandler.removeCallbacks(mQueryRunable);
	}

	/* 初始化或刷新设备 */
	private boolean initOrRefreshSlave() {
		// rfWukongStat is only replaced when a Slave is found for mHandle, so the result reflects
		// the latest status object obtained.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}

		return rfWukongStat != null;
	}

	/* 设置界面的现实状态 */
	private void switchPageStatus(int status) {
		// Stored before the views change so the click and back handlers see the new state.
		mUiStatus = status;

		switch (status) {
		case UI_STATUE_GUIDE_ADJUST:
			showGuideStatus();
			break;
		case UI_STATUE_AUTO_ADJUST:
			showAdjustingStatus();
			break;
		case UI_STATUE_FAILED:
			showFailedStatus();
			break;
		case UI_STATUE_OUT_TIME:
			showOutTimeStatus();
			break;
		}

		// Polling runs only in the auto-adjust state; every other value, including an unknown one,
		// stops it.
		if (status == UI_STATUE_AUTO_ADJUST) {
			startQuery();
		} else {
			stopQuery();
		}
	}

	/*    显示界面的 停止调校状态    */
	private void showGuideStatus() {
		// Guide state shows the orientation guide and the auto-adjust button text, and hides the
		// main image and the overlay.
		mTvStatus.setText(R.string.rf_wukong_orient_guide);
		mBtnClick.setText(R.string.rf_wukong_autu_adjust);
		mBtnClick.setVisibility(View.VISIBLE);

		mIvGuideIc.setVisibility(View.VISIBLE);
		mIvCenter.setVisibility(View.GONE);

		setAnimViewVisible(false);
	}

	/*    显示界面的 自动调校状态    */
	private void showAdjustingStatus() {
		mTvStatus.setText(R.string.rf_wukong_adjust_orient_ing);
		mBtnClick.setVisibility(View.GONE);
		mIvGuideIc.setVisibility(View.GONE);

		mIvCenter.setVisibility(View.VISIBLE);
		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_ic);

		setAnimViewVisible(true);
	}

	/*  显示界面的 调校失败状态  */	
	private void showFailedStatus() {
		// The button stays visible with its existing text; a click here returns to the guide
		// state.
		mTvStatus.setText(R.string.rf_wukong_adjust_failed);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);

		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_failed);
		mIvCenter.setVisibility(View.VISIBLE);

		setAnimViewVisible(false);
	}

	/*    显示界面的 调校超时状态    */
	private void showOutTimeStatus() {
		mTvStatus.setText(R.string.rf_wukong_adjust_out_time);
		mBtnClick.setVisibility(View.VISIBLE);
		mIvGuideIc.setVisibility(View.GONE);

		mIvCenter.setImageResource(R.drawable.rf_wukong_orien_out_time);
		mIvCenter.setVisibility(View.VISIBLE);

		setAnimViewVisible(false);
	}

	/* 设置动画控件的可见性 */
	private void setAnimViewVisible(final boolean visible) {
		// The animation starts or stops at once, while the visibility change is posted to the
		// view's queue and applied afterwards; INVISIBLE keeps the overlay's layout space.
		setPageAnimElemStatus(visible);
		mIvCenterAnim.post(new Runnable() {
			@Override
			public void run() {
				if (visible)
					mIvCenterAnim.setVisibility(View.VISIBLE);
				else
					mIvCenterAnim.setVisibility(View.INVISIBLE);
			}
		});
	}

	/* 设置帧动画的状态 */
	private void setPageAnimElemStatus(boolean start) {
		// Starting replaces any current animation with a new endless fade; stopping cancels and
		// resets the running one and detaches it from the view.
		if(start) {
			mIvCenterAnim.startAnimation(buildAlphaAnim());
		} else {
			Animation anim = mIvCenterAnim.getAnimation();
			if(anim != null) {
				anim.cancel();
				anim.reset();
			}
			mIvCenterAnim.setAnimation(null);
		}
	}

	/**
	 * 构建一个动画 
	 * @param orientation	方向调校的方向码
	 * @return	动画
	 * <li>{@link #ADJUST_TOP} {@link #ADJUST_RIGHT} {@link #ADJUST_BOTTOM} {@link #ADJUST_LEFT}
	 */
	private Animation buildAnimation(int orientation) {
		int toDegrees = 0;				//要旋转到的角度

		switch (orientation) {
		case ADJUST_TOP:
			toDegrees = 0;
			break;
		case ADJUST_RIGHT:
			toDegrees = 90;
			break;
		case ADJUST_BOTTOM:
			toDegrees = 180;
			break;
		case ADJUST_LEFT:
			toDegrees = 270;
			break;
		}

		AnimationSet animSet = new AnimationSet(false);
		//将动画添加到动画集合中
		animSet.addAnimation(buildRotateAnim(0, toDegrees));
		animSet.addAnimation(buildAlphaAnim());
		return animSet;
	}

	/**
	 * 动画帧，ImageView旋转的动画 <br>
	 * @param fromDegrees	开始角度
	 * @param toDegrees		结束角度
	 * @return	返回生成的动画
	 */
	private Animation buildRotateAnim(int fromDegrees, int toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f , 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// 这里设置为1表示立刻响应动画效果
		rotateAnimation.setDuration(1);
		rotateAnimation.setRepeatMode(0);
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}

	/*    构建一个透明渐变动画    */
	private Animation buildAlphaAnim() {
		// Fades from opaque to fully transparent over ALPHA_ANIM_DURATION, then reverses,
		// repeating until cancelled.
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(ALPHA_ANIM_DURATION);
		alphaAnim.setRepeatMode(Animation.REVERSE);			//动画重现模式
		alphaAnim.setRepeatCount(Animation.INFINITE);		//动画重现次数
		return alphaAnim;
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		// These views must be bound before switchPageStatus below, since each show method writes
		// to them.
		mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
		mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
		mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
		mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
		mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

		//设置按钮的点击背景
		mBtnClick.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(
				Color.TRANSPARENT, Color.TRANSPARENT, 
				getResources().getColor(R.color.white_40), 
				getResources().getColor(R.color.white_10)));
		// Registers the button so its taps reach baseViewOnClickListerCallBack.
		setSubViewOnClickListener(mBtnClick);

		/* 初始化界面为停止调校状态 */
		switchPageStatus(UI_STATUE_GUIDE_ADJUST);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		if(v.getId() == R.id.btn_rf_wukong_click) {
			if(mUiStatus == UI_STATUE_GUIDE_ADJUST) {				//处于等待调校状态,点击自动调校
				/* 某些状态下命令不予执行  会产生异常    */
				int ret = RfWukongStat.codeDirAutoAdjust(mHandle);
				if (ret == 0) {
					switchPageStatus(UI_STATUE_AUTO_ADJUST);
				} else {
					CLib.showRSErro(FDPOrientationActivity.this, ret);
				}
			} else {												//点击退出调校
				// From adjusting, failed or timeout, the button returns to the guide state, which
				// also stops polling.
				switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-resolves the device on each resume before passing it to checkStatus.
		initOrRefreshSlave();
		checkStatus(0, 0, mSlave);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending poll so the handler stops issuing queries once the page is
		// destroyed.
		stopQuery();
	}

	@Override
	protected void onBackBtnClick() {
		// While adjusting, the title-bar back button only leaves adjust mode; in the other states
		// it behaves as usual.
		if (mUiStatus == UI_STATUE_AUTO_ADJUST)
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		else
			super.onBackBtnClick();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key follows the same rule as the title-bar back button.
		if (mUiStatus == UI_STATUE_AUTO_ADJUST)
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		else
			super.onBackPressed();
	}

	/* 处理返回键 */
	private boolean handleBackPage() {
		if (mUiStatus == UI_STATUE_GUIDE_ADJUST)
			return false;

		/* 返回到停止状态 */
		switchPageStatus(UI_STATUE_GUIDE_ADJUST);
		if (mUiStatus == UI_STATUE_AUTO_ADJUST)
			return true;

		return true;
	}

	/* 处理wkair的事件 */
	private void wkairCheckEventCome(int event) {
		// Codes come from callback type 68: 1 is timeout, 2 failure and 0 success; 255 is only
		// logged and keeps the state, and any other code counts as failure.
		if (event == 1) {			//超时
			switchPageStatus(UI_STATUE_OUT_TIME);

		} else if (event == 2) {		//调校失败
			switchPageStatus(UI_STATUE_FAILED);
		} else if(event == 0){		//调校成功
			// The isFinishing check keeps a repeated success event from broadcasting again after
			// finish has been called.
			if(!isFinishing()){
				sendBroadcast(new Intent("com.galmevo.rf.wukong.orient"));
				finish();
			}
		} else if (event == 255) {
			Log.Activity.d("Rfwukong adjusting");
		} else {
			switchPageStatus(UI_STATUE_FAILED);
		}
	}

	// 执行延时任务的类  
	Handler mPostHandler = new Handler();
	// 延时查询的Runable  
	private Runnable mQueryRunable = null;

	@Override
	protected void CallbackHandler(int type, int error, int paras) {
		super.CallbackHandler(type, error, paras);
		// Type 4 refreshes the device and passes the error to checkStatus; type 68 passes paras on
		// as the adjust event code; other types are ignored here.
		switch (type) {
		case 4:
			initOrRefreshSlave();
			checkStatus(type, error, mSlave);
			break;
		case 68:
			wkairCheckEventCome(paras);
			break;
		default:
			break;
		}
	}
}
