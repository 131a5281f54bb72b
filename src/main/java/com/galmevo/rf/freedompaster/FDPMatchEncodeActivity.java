/*
 * Drives a remote-code matching session for a device handle passed in the intent: each resume
 * sends a start-match command, and each pause stops it. Native callbacks arrive in
 * CallbackHandler, which posts step runnables on mDelayHandler. Those runnables call back into the
 * package-visible methods here to swap the status area for a loading view, remote animation, cloud
 * panel or fragment. The shared fields count, preMatchTime and isMatchSucc pace the steps. A
 * failure event stops matching and passes the error code to FDPMatchFailActivity.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CloudMatchPanel;
import com.ixnezo.view.CustomRotateLoadingView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPMatchEncodeActivity extends BaseActivity {
	/**
	 * Minimum time in milliseconds each visible step stays on screen before the next queued step
	 * replaces it.
	 */
	private static final int DELAY_MATCH_TIME = 2000;
	private TextView mTxtMatchTitileTips = null;
	private LinearLayout mLLStatus = null;
	private long preMatchTime = 0;
	/**
	 * Number of step runnables posted but not yet run; each counted step adds one when posted and
	 * subtracts one when it runs, and startMatch resets it to zero.
	 */
	int count = 0;
	int mDevHandle = 0;
	private DevInfo devInfo = null;
	/**
	 * While true, step events 1209 to 1290 are dropped; stopMatch and the success step set it, and
	 * startMatch clears it.
	 */
	boolean isMatchSucc = true;
	private RfWukongPair rfWukongPair = null;
	private Handler mDelayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_fdp_match_encode);
        setTitleVisibility(true);
        setTitle(R.string.match_encode_type);
    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mDevHandle = extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtMatchTitileTips = (TextView) subFindViewById(R.id.fdp_match_encode);
        mLLStatus = (LinearLayout) subFindViewById(R.id.fdp_ll_state);
        mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	startMatch();
    }
    
    /**
     * Resets the status area to a loading view and resets the session state; count is reset here
     * because stopMatch leaves it unchanged.
     */
    final void startMatch() {
    	int ret;
    	CustomRotateLoadingView loadingView = new CustomRotateLoadingView(this);
    	mLLStatus.removeAllViews();
    	mLLStatus.addView(loadingView);
    	mTxtMatchTitileTips.setText(getString(R.string.conect_device));
        // The command result is only logged; isMatchSucc is cleared regardless, so step events are
        // accepted from this point on.
        ret = CLib.ClRfAirIrCtrl(mDevHandle, RfWukongInfo.CT_WK_START_MATCH, (byte) 0);
        isMatchSucc = false;
        count = 0;
        preMatchTime = System.currentTimeMillis();
        mTvMatchStatus.setText("");
        Log.Activity.d("开始启动匹配：" + ret);
    }
	@Override
	protected void onPause() {
		super.onPause();
		stopMatch();
	}
    
	@Override
	protected void CallbackHandler(int msg, int handle, int err) {
		Long delayTime;
		super.CallbackHandler(msg, handle, err);
		Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", msg, handle, err));
		// The delay keeps the current step visible for DELAY_MATCH_TIME: after 500 ms on screen
		// the next step waits 1500 ms, and past 2000 ms it runs after 1 ms.
		long elapsed = System.currentTimeMillis() - preMatchTime;
		delayTime = elapsed > DELAY_MATCH_TIME ? 1 :(DELAY_MATCH_TIME - elapsed);
		// Steps that arrive after stopMatch ended the match (on pause or failure) are dropped.
		if (isMatchSucc && msg >= 1209 && msg <= 1290) {
			return;
		}
		// Step events 1209, 1210, 1213, 1287 and 1288 post runnables instead of acting at once;
		// all of them except 1209 increment count to stagger themselves.
		switch (msg) {
			case 1: case 2: case 3: case 4: case 11: {
				checkStatus(msg, handle, devInfo);
				break;
			} case 1209: {
				//进入遥控器操作
				mDelayHandler.postDelayed(new PressRemoteRunnable(this), delayTime);
				break;
			} case 1210: {
				//进入云匹配操作
				++count;
				// Each already-queued step pushes this one back by another DELAY_MATCH_TIME: with
				// 500 ms elapsed, a first pending step waits 1500 ms, and a second arriving before
				// it runs waits 3500 ms.
				mDelayHandler.postDelayed(new CloudMatchRunnable(this), delayTime + (count - 1)*DELAY_MATCH_TIME);
				break;
			} case 1211: case 1212: {
				Log.Activity.d("匹配操作状态变化或停止匹配成功：" + msg);
				break;
			} case 1213: {
				//云匹配成功
				++count;
				// The success step is queued like the others, so it runs only after the earlier
				// queued steps have been shown.
				mDelayHandler.postDelayed(new CloudMatchSuccessRunnable(this), delayTime + (count - 1)*DELAY_MATCH_TIME);
				break;
			} case 1257: case 1258: case 1259: {
				gotoMatchFail();
				break;
			} case 1287: {
				//请求下载云编码
				++count;
				mDelayHandler.postDelayed(new DownloadCodeRunnable(this), delayTime + (count - 1)*DELAY_MATCH_TIME);
				break;
			} case 1288: {
				//通知设备
				++count;
				mDelayHandler.postDelayed(new NotifyDevRunnable(this), delayTime + (count - 1)*DELAY_MATCH_TIME);
				break;
			} case 1290: {
				//收到按下编码
				gotoRecvIRCode();
				Log.Activity.d("收到遥控器按下编码.....");
				break;
			} case 1298: {
				AlertToast.showAlert(this, getString(R.string.common_fail));
				break;
			} default: {
				break;
			}
		}
	}
	
	/**
	 * Returns true unless the device's type object is found and reports no orientation support; a
	 * missing slave or a missing type lookup also gives true.
	 */
	final boolean isSupportOrient() {
		boolean ret = true;
		Slave dev_slave;
		dev_slave = MyUtils.getSlaveBySlaveHandle(mDevHandle, isPhoneUser);
		if (dev_slave != null) {
			RFWuKongDev rfWuKongDev = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(dev_slave.dev_type,
					dev_slave.ext_type);
			if (rfWuKongDev != null) {
				ret = rfWuKongDev.isSupportOrientation();
			}
		}
		return ret;
	}
	
	/**
	 * Stops matching first so queued steps are cancelled, then reads the pair status; if the
	 * status is unavailable, the error code passed on is 0.
	 */
	private void gotoMatchFail() {
		byte err_code = 0;
		stopMatch();
        rfWukongPair = CLib.ClRfAirGetPairStat(mDevHandle);
        if(rfWukongPair != null) {
        	err_code = rfWukongPair.error;
        }
        Intent intent = new Intent(FDPMatchEncodeActivity.this, FDPMatchFailActivity.class);
        intent.putExtra("handle", mDevHandle);
        intent.putExtra("errCode", (int)err_code);
        intent.putExtra("devName", getString(R.string.rf_wukong_name));
        startActivity(intent);
        finish();
	}
	
	private void gotoRecvIRCode() {
		mTxtMatchTitileTips.setText(getString(R.string.cloud_match_recv_ir));
    	mLLStatus.removeAllViews();
    	mTvMatchStatus.setText("");
    	getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new UploadCodeFragment()).commit();
        // Resetting preMatchTime gives this view its own full display window before the next
        // queued step.
        preMatchTime = System.currentTimeMillis();
	}
	
	/**
	 * Does not reset preMatchTime, so the next step's delay still counts from the previous step.
	 */
	final void gotoPressRemoteCtrl() {
        GifMovieView remoteCtrlGif = new GifMovieView(FDPMatchEncodeActivity.this);
        mLLStatus.removeAllViews();
        remoteCtrlGif.setMovieResource(R.drawable.ic_match_start);
        remoteCtrlGif.startAnimation(new AlphaAnimation(0.5f, 1.0f));
        mLLStatus.addView(remoteCtrlGif);
        mTxtMatchTitileTips.setText(getString(R.string.cloud_match_point));
	}
	
	TextView mTvMatchStatus;
	final void gotoCloudMatch() {
		CloudMatchPanel loadingView;
		mTxtMatchTitileTips.setText("");
		mTvMatchStatus.setText(R.string.match_clouding);
		loadingView = new CloudMatchPanel(FDPMatchEncodeActivity.this);
		int panel_padding = MyUtils.dip2px(this, 20);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.leftMargin = panel_padding;
		lp.rightMargin = panel_padding;
		lp.topMargin = panel_padding;
		lp.bottomMargin = panel_padding;
		loadingView.setPadding(panel_padding, panel_padding, panel_padding, panel_padding);
		loadingView.startAnimation(new AlphaAnimation(0.5f, 1.0f));
		mLLStatus.removeAllViews();
		mLLStatus.addView(loadingView, lp);
        preMatchTime = System.currentTimeMillis();
	}
	
	/**
	 * Like startNotifyDev and gotoRecvIRCode, this empties the status area, lets the fragment
	 * manager fill it, and then restarts the step timer.
	 */
	final void startDownloadCode() {
    	mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.download_code_lib);
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new DownloadCodeFragment()).commit();
        preMatchTime = System.currentTimeMillis();
	}
	
	final void startNotifyDev() {
    	mLLStatus.removeAllViews();
		mTvMatchStatus.setText(R.string.notify_dev);
		getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new NotifyDevFragment()).commit();
        preMatchTime = System.currentTimeMillis();
	}
	
	/**
	 * The stop command is sent only while matching is still running; pending steps are always
	 * removed, and the flag is set so later step callbacks are dropped.
	 */
	private void stopMatch() {
        if (!isMatchSucc) {
            CLib.ClRfAirIrCtrl(mDevHandle, RfWukongInfo.CT_WK_STOP_MATCH, (byte) 0);
            Log.Activity.d("发送停止匹配命令.....");
        }
        mDelayHandler.removeCallbacksAndMessages(null);
        isMatchSucc = true;
	}
    
    /**
     * Builds a non-cancelable failure dialog whose retry button restarts matching and whose cancel
     * button closes the activity.
     */
    private void showMatchFailDialog(final String title) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(FDPMatchEncodeActivity.this);
        Resources res = getResources();
        dialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        dialog.setMsg(title);
        dialog.setMsgSize(20);
        dialog.setTitle(getString(R.string.title_match_fail));
        dialog.setTitleLineColor(res.getColor(R.color.grayer));
        dialog.setMsgColor(Color.BLACK);
        dialog.setCancelable(false);
        dialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        dialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        dialog.setPositiveButton(res.getString(R.string.retry_match), new RetryMatchClickListener(this, dialog));
        dialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        dialog.setNegativeButton(res.getString(R.string.common_cancle), new CancelClickListener(this, dialog));
        dialog.show();
    }

	/**
	 * Maps the pair-status error byte to a message, treating a null status as 0. Codes 0 to 10
	 * have fixed messages; any other value, e.g. 12 or a negative byte such as -3, gets the
	 * unknown-error text with the number appended.
	 */
	public static String showMatchErrorMsg(Context context, RfWukongPair rfWukongPair){
		String title;
		byte err_code = 0;
		if(rfWukongPair != null) {
			err_code = rfWukongPair.error;
		}
		switch (err_code) {
			case 0:
				title = context.getString(R.string.match_success_title);
				break;
			case 1:
				title = context.getString(R.string.dev_not_connect_server);
				break;
			case 2:
				title = context.getString(R.string.process_matching);
				break;
			case 3:
				title = context.getString(R.string.dev_err_waiting_dev_timeout);
				break;
			case 4:
				title = context.getString(R.string.wait_ir_timeout);
				break;
			case 5:
				title = context.getString(R.string.dev_err_trans_ir_fail);
				break;
			case 6:
				title = context.getString(R.string.dev_net_err);
				break;
			case 7:
				title = context.getString(R.string.wait_server_code_timeout);
				break;
			case 8:
				title = context.getString(R.string.dev_err_ir_invalid);
				break;
			case 9:
				title = context.getString(R.string.dev_err_dowload_fail);
				break;
			case 10:
				title = context.getString(R.string.dev_err_transform_to_device);
				break;
			default:
				title = context.getString(R.string.dev_err_unknow) + err_code;
				break;
		}
		return title;
	}
}
