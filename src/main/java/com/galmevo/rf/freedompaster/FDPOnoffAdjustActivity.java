/*
 * Runs a calibration page for an RF device with an on/off check, driven by six page states held in
 * mPageStatus. Confirm calls RfWukongStat.uploadAirconCurrentStatus, and a zero return enters the
 * adjusting state. The adjusting state starts a query sent through CLib every 10 seconds and a
 * 120-second timeout, both on mPostHandler. Results arrive through CallbackHandler event 70 and go
 * into adjustEventCome, which maps the status code to the failed, maybe-success or success state.
 * Each change goes through switchPageStatus, which cancels both timers when leaving the adjusting
 * state and rebuilds the title, buttons and centre view. Success broadcasts the result and closes
 * the page.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomRotateLoadingView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 无空气检测品校准界面
 */
public class FDPOnoffAdjustActivity extends BaseActivity {

    private TextView mTvTitle; // 顶部标题
    private TextView mTvSubTitle; // 退出对准页面提醒框
    private LinearLayout mLilContainer;// 中间界面
    private Button mBtnConfirm; // 确定按钮
    private Button mBtnTryAgain; // 认为未对准按钮
    private TextView mTvConfirmClose;

    /**
     * 120000 ms is two minutes, counted again each time switchPageStatus enters the adjusting
     * state.
     */
    private final int TIME_OUT_SPACE = 120000; // 超时时间
    private final int PAGE_STATU_IDLE = 0; // 初始待校准状态
    private final int PAGE_STATU_ADJUSTING = 1; // 校准中状态
    private final int PAGE_STATU_SUCCESS = 2; // 校准成功状态
    private final int PAGE_STATU_FAILED = 3; // 校准失败状态
    private final int PAGE_STATU_MAYBE_SUCCESS = 4; // 校准结果未知状态
    private final int PAGE_STATU_TIME_OUT = 5; // 超时状态
    /**
     * Current page state, written only by switchPageStatus. The confirm and back handlers branch
     * on it.
     */
    private int mPageStatus = PAGE_STATU_IDLE;
    private Slave mSlave;
    /**
     * Runs both the repeating query and the timeout on the thread that created the activity, so
     * their callbacks can touch views directly.
     */
    Handler mPostHandler = new Handler();
    private Runnable mWaitTimeoutRunnable = null;
    private Runnable mQueryRunable = null;

    /**
     * Device handle from the "handle" extra. It is used for the status upload, the queries and the
     * slave lookup, and stays 0 when no extras arrive.
     */
    int mHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_fdp_onoff_adjust);
        setTitle(getString(R.string.rf_wukong_onoff_check));
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTvTitle = (TextView) findViewById(R.id.tv_adjust_remind_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_adjust_remind_sub);
        mLilContainer = (LinearLayout) findViewById(R.id.lil_container);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnTryAgain = (Button) findViewById(R.id.btn_try_again);
        mTvConfirmClose = (TextView) findViewById(R.id.tv_confirm_close_ac);

        mBtnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
        mBtnTryAgain.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0, getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));

        setSubViewOnClickListener(mBtnConfirm);
        setSubViewOnClickListener(mBtnTryAgain);

        gotoIdleStatus();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            onClickConfirm();
        } else if (id == R.id.btn_try_again) {
            onClickTryAgain();
        }
    }

    private void onClickConfirm() {
        // Confirm means different things per state: accept an uncertain result, restart from idle
        // after failure or timeout, or start calibration from idle.
        if (mPageStatus == PAGE_STATU_MAYBE_SUCCESS) {
            switchPageStatus(PAGE_STATU_SUCCESS);
        } else if (mPageStatus == PAGE_STATU_FAILED || mPageStatus == PAGE_STATU_TIME_OUT) {
            switchPageStatus(PAGE_STATU_IDLE);
        } else { // 确定按钮
            startAdjust();
        }
    }

    private void onClickTryAgain() {
        switchPageStatus(PAGE_STATU_IDLE);
    }

    /**
     * 发送无空气检测品查询命令
     */
    private void startQuery(){
        // The runnable is built once and reused. On later calls any pending run is removed first,
        // so only one 10-second chain is ever pending.
        if (mQueryRunable == null) {
            mQueryRunable = new Runnable() {
                @Override
                public void run() {
                    // 每隔十秒发送一次空气检测品查询命令
                    CLib.RfWukongShockQuery(mHandle);
                    // Reposting itself keeps the query repeating until stopQuery removes it. The
                    // first query goes out 10 s after entry, not at once.
                    mPostHandler.postDelayed(this, 10 * 1000);
                }
            };
        } else {
            stopQuery();
        }
        mPostHandler.postDelayed(mQueryRunable, 10 * 1000);
    }

    @Override
    protected void onBackBtnClick() {
        // The toolbar back button and the system back key share one rule, so both behave the same
        // in every state.
        boolean callSuper = backPageAction();
        if (callSuper) {
            super.onBackBtnClick();
        }
    }

    @Override
    public void onBackPressed() {
        boolean callSuper = backPageAction();
        if (callSuper) {
            super.onBackPressed();
        }
    }

    private boolean backPageAction() {
        boolean callSuper = true;
        // In these three states Back returns to idle and stops the timers instead of leaving. From
        // idle or timeout, the page closes normally.
        if (mPageStatus == PAGE_STATU_MAYBE_SUCCESS ||
            mPageStatus == PAGE_STATU_ADJUSTING ||
            mPageStatus == PAGE_STATU_FAILED) {
            switchPageStatus(PAGE_STATU_IDLE);
            callSuper = false;
        }
        return callSuper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending query or timeout runnables are removed so none run against the destroyed
        // activity.
        stopQuery();
        stopCheckTime();
    }

    private void stopQuery(){
        if (mQueryRunable != null) {
            mPostHandler.removeCallbacks(mQueryRunable);
        }
    }

    private void startCheckTime(){
        if (mWaitTimeoutRunnable == null) {
            mWaitTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // A timeout is reported as status 1, so it shows the failed page, the same as
                    // a failure from the device.
                    adjustEventCome(1);
                }
            };
        }else{
            // Removing the pending run restarts the full two-minute window instead of stacking a
            // second timeout.
            mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
        }
        mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE);
    }

    private void stopCheckTime(){
        if (mWaitTimeoutRunnable != null) {
            mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
        }
    }

    private void startAdjust() {
        int ret = RfWukongStat.uploadAirconCurrentStatus(mHandle, false);
        // Any nonzero return shows the error and leaves the page in its current state, with no
        // timers started.
        if (ret == 0) {
            switchPageStatus(PAGE_STATU_ADJUSTING);
        } else {
            CLib.showRSErro(this, ret);
        }
    }

    private void switchPageStatus(int destStatus) {
        // The state is stored before the timers and views change, so any callback arriving later
        // sees the new state.
        mPageStatus = destStatus;
        // Only the adjusting state keeps timers running. Every other target, including success,
        // stops both.
        if (mPageStatus == PAGE_STATU_ADJUSTING) {
            startQuery();
            startCheckTime();
        }else{
            stopQuery();
            stopCheckTime();
        }
        switch (mPageStatus) {
            case PAGE_STATU_IDLE:
                gotoIdleStatus();
                break;
            case PAGE_STATU_ADJUSTING:
                gotoAdjustingStatus();
                break;
            case PAGE_STATU_SUCCESS:
                gotoSuccessStatus();
                break;
            case PAGE_STATU_FAILED:
                gotoFailedStatus();
                break;
            case PAGE_STATU_MAYBE_SUCCESS:
                gotoMaybeSuccessStatus();
                break;
            case PAGE_STATU_TIME_OUT:
                gotoTimeOutStatus();
                break;
            default:
                break;
        }
    }

    /**
     * 进入初始待校准状态，显示初始图片和文字提醒
     */
    private void gotoIdleStatus() {
        mTvTitle.setText(R.string.rf_wukong_onoff_adjust_close);
        mTvSubTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setText(R.string.rf_wukong_onoff_adjust_remind);
        mBtnTryAgain.setVisibility(View.GONE);
        mTvConfirmClose.setVisibility(View.VISIBLE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.common_ok);
        // Clearing first keeps a single centre view in the container across state changes.
        mLilContainer.removeAllViews();
        mLilContainer.addView(buildCenterImage(R.drawable.rf_wukong_onoff_adjust_idle));
    }

    /**
     * 进入校准中状态，显示校准中动画
     */
    private void gotoAdjustingStatus(){
        mTvTitle.setText(R.string.rf_wukong_adjusting);
        mTvSubTitle.setVisibility(View.GONE);
        mBtnTryAgain.setVisibility(View.GONE);
        mTvConfirmClose.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.GONE);
        // A new spinner is made on each entry, since the container is cleared every time.
        MyRotateLoadingView rotateLoadingView = new MyRotateLoadingView(this);
        mLilContainer.removeAllViews();
        mLilContainer.addView(rotateLoadingView);
    }

    /**
     * 进入校准失败状态，显示校准失败图片和相关文字提醒
     */
    private void gotoFailedStatus(){
        mTvTitle.setText(R.string.rf_wukong_onoff_adjust_failed);
        mTvSubTitle.setVisibility(View.VISIBLE);
        mTvSubTitle.setText(R.string.rf_wukong_onoff_adjust_failed_remind);
        mTvConfirmClose.setVisibility(View.GONE);
        mBtnTryAgain.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.rf_wukong_try_adjust_again);
        mLilContainer.removeAllViews();
        mLilContainer.addView(buildCenterImage(R.drawable.rf_wukong_onoff_adjust_failed));
    }

    /**
     * 进入校准成功状态，返回校准成功广播至设备列表界面
     */
    private void gotoSuccessStatus(){
        // The result is sent as a broadcast, with a boolean extra set to true, before the page
        // closes. Whoever launched the page does not get an activity result.
        Intent intent = new Intent("com.galmevo.rf.wukong.adjust");
        intent.putExtra("com.galmevo.rf.wukong.adjust_result",true);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 进入校准结果未知状态，显示成功图片和相关文字提醒
     */
    private void gotoMaybeSuccessStatus(){
        mTvTitle.setText(R.string.rf_wukong_adjust_alert_msg_success);
        mTvSubTitle.setVisibility(View.GONE);
        mTvConfirmClose.setVisibility(View.VISIBLE);
        mBtnTryAgain.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.VISIBLE);
        mBtnConfirm.setText(R.string.common_ok);
        mLilContainer.removeAllViews();
        // addView with these params replaces the 130 dp params set in buildCenterImage, so this
        // image fills the container with no top margin.
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLilContainer.addView(buildCenterImage(R.drawable.rf_wukong_onoff_adjust_unkown), imgLp);
    }

    /**
     * 进入超时状态,显示校准失败相关页面，增加超时文字提醒
     */
    private void gotoTimeOutStatus(){
        // Reuses the failed layout, including its retry button text, and only swaps the subtitle
        // for the timeout message.
        gotoFailedStatus();
        mTvSubTitle.setText(R.string.dev_err_waiting_dev_timeout);
    }

    /**
     * Builds a fixed 130 dp square image with a 56 dp top margin. dp2px converts both to pixels
     * for the current screen.
     */
    private ImageView buildCenterImage(int res) {
        float size = 130;
        float topMargin = 56;
        int s = ScreenUtil.dp2px(this, size);
        int t = ScreenUtil.dp2px(this, topMargin);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(s, s);
        layoutparams.topMargin = t;
        ImageView iv_img = new ImageView(this);
        iv_img.setImageResource(res);
        iv_img.setLayoutParams(layoutparams);
        return iv_img;
    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHandle = extras.getInt("handle");
        } else {
            Log.Activity.e("error param! extra bundle is null!");
        }
    }

    private boolean initOrRefreshSlave() {
        // Looks the object up again on each call so mSlave follows the latest state. It is null
        // when the lookup fails.
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        return mSlave != null;
    }

    /**
     * 无空气检测品设备回调
     * @param status 为0：校准成功；
     *               为1：校准失败或超时；
     *               为255：设备正在校准中；
     *               为2：检测品发出校准命令，校准结果未知。
     */
    final void adjustEventCome(int status) {
        // Timer or device callbacks can still arrive while the page is closing. They are ignored
        // so no state change or second finish happens.
        if (isFinishing()) {
            return;
        }

        if (status == 0) {
            switchPageStatus(PAGE_STATU_SUCCESS);
        } else if (status == 1) {
            switchPageStatus(PAGE_STATU_FAILED);
        } else if (status == 255) {
            // Status 255 only logs. The page stays in its current state and the timers keep
            // running.
            Log.Activity.d("Rfwukong adjusting");
        } else if (status == 2) {
            switchPageStatus(PAGE_STATU_MAYBE_SUCCESS);
        } else {
            Log.Activity.e("RfWukong onoff adjust status error, errn=" + status);
        }
    }

    @Override
    protected void CallbackHandler(int event, int retcode, int error) {
        super.CallbackHandler(event, retcode, error);

        switch (event) {
            case 4:
                initOrRefreshSlave();
                // mSlave is refreshed just before checkStatus so that call gets the current
                // object, which may be null.
                checkStatus(event, retcode, mSlave);
                break;
            case 70:
                // For event 70 the third argument carries the calibration status, not an error
                // code.
                adjustEventCome(error);
                break;
            default:
                break;
        }
    }

    /**
     * A spinner that centres its first child and scales its top margin from a 200 dp reference
     * size.
     */
    private class MyRotateLoadingView extends CustomRotateLoadingView {
        public MyRotateLoadingView(Context context) {
            this(context, null);
        }

        public MyRotateLoadingView(Context context, AttributeSet attrs) {
            super(context, attrs);
            if (getChildCount() > 0) {
                View view = getChildAt(0);
                float viewSize = 200;
                float topMargin = 4.8f;
                // For example, at density 3, s is 600 px and the top margin is 600 × 4.8 / 100 =
                // 28.8, truncated to 28 px.
                int s = (int) (context.getResources().getDisplayMetrics().density * viewSize);
                // The cast requires the first child's params to be LinearLayout.LayoutParams. A
                // null result skips the adjustment.
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) view.getLayoutParams();
                if (layoutparams != null) {
                    layoutparams.topMargin = (int) (s * topMargin/100);
                    layoutparams.gravity = Gravity.CENTER;
                    view.setLayoutParams(layoutparams);
                }
            }
        }
    }
}
