/*
 * Runs an infrared code match for a smart socket and walks the user through its result. The device
 * handle and match mode come from the launching intent, and the device's AirPlug starts matching.
 * Library callbacks then arrive in CallbackHandler and move the screen between the cloud,
 * percentage, failure and success views. The isMatching flag is set only after a successful start,
 * and it gates every callback. Success or failure stops the match, and closing the success dialog
 * leaves the flow through finishAllMatchPage.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketMatchActivity extends BaseActivity {

    private final String        TAG = "SmartSocketMatchActivity  ";
    private final static int    MATCH_CODE = 1; 
    private AirPlug             airPlug;
    private final static int    MAX_PROGRESS = 1000;
    /**
     * Defaults to cloud matching when the intent gives no "isCloudMatch" extra; its negation is
     * what StartCodeMatch receives.
     */
    private boolean             isCloudMatch = true;
    RelativeLayout              rlMatchFail;               // 匹配失败布局
    private RelativeLayout      rlCodeMatch;               // 百分比匹配
    private RelativeLayout      rlCloudMatch;              // 云匹配
    private CustomSlidDialog    customDialog;
    TextView                    tvMatchFailTry;             // 失败重新尝试
    private TextView            tvMatchPercent;             // 百分比
    private ProgressBar         pbMatch;                    // 进度条
    private static final int    ERR_CM_WAIT_IR_SINGLE = 1;
    private static final int    ERR_CM_PROCESS_MATCHING = 2;
    private static final int    ERR_CM_WAIT_SERVER_CODE  = 3;
    private static final int    ERR_CM_NO_RESULT = 4;           // 未匹配到遥控器
    private static final int    ERR_CM_DEV_NET_ERROR = 5;       // 无互联网
    private static final int    ERR_CM_TO_DEV_TIME_OUT = 0x10;
    /**
     * Passed to StartCodeMatch as its second argument on every start, including retries.
     */
    private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;

    CustomSlidDialog cDialog;
    /**
     * Handle read from the "dev_handle" extra (0 when absent); used to look up the device, to
     * change its on/off status and to reopen it after success.
     */
    int dev_handle;
    private boolean isNewDev = false;
    /**
     * True only between a successful StartCodeMatch and a success, failure or destroy; while
     * false, CallbackHandler ignores every message.
     */
    private boolean isMatching = false;
    private CustomProgressBarDialog pDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_comfig);
        AppStyleManager.setProgressBarStyle(this, pbMatch);
        init();
    }

    @Override
    protected void initSubView(){
        super.initSubView();
        rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
        tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);
        rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);
        pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
        tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);
        rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
        AppStyleManager.setBtnClickSelectorStyle(this, (Button) tvMatchFailTry);
    }

    private void init() {
        setTitleVisibility(true);
        setTitle(getString(R.string.socket_edit));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            AlertToast.showAlertCenter(this, getString(R.string.error_param));
            Log.CLib.e(TAG+"---> bundle == null");
            finish();
            return;
        }else{
            // isNewDev defaults to false when the extra is missing, so finishAllMatchPage then
            // only closes pages and opens nothing new.
            dev_handle = bundle.getInt("dev_handle", 0);
            isCloudMatch = bundle.getBoolean("isCloudMatch", true);  // 云匹配还是百分比匹配
            isNewDev = bundle.getBoolean("is_new_config_dev");        // 标示是否是新添加的设备
        }
        DevInfo devInfo = null;
        // Account users find the device as the master device of the user stored under this handle;
        // phone users look the handle up directly in CLib.
        if(false == isPhoneUser){
            UserInfo info = UserManager.sharedUserManager().findUserByHandle(dev_handle);
            if(null != info){
                devInfo = info.getMasterDeviceInfo();
            }
        }else{
            devInfo = CLib.DevLookup(dev_handle);
        }
        if (devInfo == null) {
            AlertToast.showAlertCenter(this,getString(R.string.error_param));
            Log.CLib.e(TAG+"---> devInfo == null");
            // Unlike the other two early exits, this one also closes the edit-info page and, for a
            // new device, still opens its tab screen.
            finishAllMatchPage();
            return;
        }
        airPlug = devInfo.airPlug;
        if(airPlug == null){
            AlertToast.showAlertCenter(this,getString(R.string.error_param));
            Log.CLib.e(TAG+"---> airplug == null");
            finish();
            return;
        }
        startMatch();
    }

    final void startMatch(){
        rlMatchFail.setVisibility(RelativeLayout.GONE);
        tvMatchFailTry.setVisibility(TextView.GONE);
        showProgressDialog();
        // A nonzero return means the match could not start, so the activity closes at once and
        // isMatching stays false.
        if(0 != airPlug.StartCodeMatch(!isCloudMatch,CLOUD_MATCH_WAIT_TIME_OUT)){
            AlertToast.showAlertCenter(this,getString(R.string.match_fail));
            finish();
        } else{
            isMatching = true;
        }
    }

    /**
     * On API 11 and above it builds a fresh progress dialog with the "prepare data" message; below
     * that, pDialog keeps its old value, null on the first call.
     */
    private void showProgressDialog(){
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            pDialog = new CustomProgressBarDialog(this);
            pDialog.setMsg( getString(R.string.prepare_data));
            pDialog.setCancelable(true);
        }
    }

    private void initView(){
        // Progress runs on a 0..1000 scale, finer than the percent shown; handleProgressBar maps
        // steps onto it.
        pbMatch.setMax(MAX_PROGRESS);
        pbMatch.setProgress(0);
        if(isCloudMatch){
            rlCloudMatch.setVisibility(RelativeLayout.VISIBLE);
            rlMatchFail.setVisibility(RelativeLayout.GONE);
            tvMatchFailTry.setVisibility(TextView.GONE);
            rlCodeMatch.setVisibility(RelativeLayout.GONE);
        }else{
            initMatchProgress();
        }
    }

    private void initMatchProgress(){
        rlCloudMatch.setVisibility(RelativeLayout.GONE);
        rlMatchFail.setVisibility(RelativeLayout.GONE);
        tvMatchFailTry.setVisibility(TextView.GONE);
        rlCodeMatch.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Leaves isMatching false, so later callbacks are dropped until the retry button restarts
     * matching through startMatch.
     */
    private void matchFail(){
        rlMatchFail.setVisibility(RelativeLayout.VISIBLE);
        tvMatchFailTry.setVisibility(TextView.VISIBLE);
        rlCodeMatch.setVisibility(RelativeLayout.GONE);
        rlCloudMatch.setVisibility(RelativeLayout.GONE);
        isMatching = false;
        // The listener is set again on each failure, replacing the previous one rather than
        // stacking.
        tvMatchFailTry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlMatchFail.setVisibility(RelativeLayout.GONE);
                tvMatchFailTry.setVisibility(TextView.GONE);
                startMatch();
            }
        });
    }

    final void matchSuccess(){
        if(null != customDialog){
            customDialog.dismiss();
        }
        // Cleared before stopMatch so that callbacks arriving during shutdown are ignored;
        // stopMatch itself does not touch the flag.
        isMatching = false;
        stopMatch();    //结束匹配
        showSuccessDialog();

        // Phone users have no stored user list, so only account users persist their user info
        // after a match.
        if(false == isPhoneUser){
            storeDev();
        }
    }

    private void showSuccessDialog(){
        rlCloudMatch.setVisibility(RelativeLayout.GONE);
        rlCodeMatch.setVisibility(RelativeLayout.GONE);
        rlMatchFail.setVisibility(RelativeLayout.GONE);
        tvMatchFailTry.setVisibility(TextView.GONE);

        // Stored in cDialog so onKeyDown can treat Back as pressing OK; the OK handler clears it
        // again after leaving the flow.
        cDialog = CustomSlidDialog.msgDefualtDialog(this);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.match_success_title));
        cDialog.setMsg(getString(R.string.match_success));
        cDialog.setCanceledOnTouchOutside(false);
        cDialog.setPositiveButton(getString(R.string.match_success_ok),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        finishAllMatchPage();
                        cDialog = null;
                    }
                });
        cDialog.show();
    }

    /**
     * Scales cur_step/max_step onto the 0..1000 bar, then to a whole percent; e.g. step 3 of 8
     * gives 3*1000/8 = 375 on the bar and 375*100/1000 = 37, shown as "37%". Integer division
     * truncates each stage, and a null state or a max_step of 0 leaves the display unchanged.
     */
    private void handleProgressBar(CodeMatchState matchState){
        if(null != matchState){
            int curStep = matchState.cur_step;
            int maxStep = matchState.max_step;
            if (0 != maxStep) {
                int progress = curStep * MAX_PROGRESS / maxStep;
                pbMatch.setProgress(progress);
                progress = progress * 100 / MAX_PROGRESS;
                tvMatchPercent.setText(progress+"%");
            }
        }
    }

    /**
     * Safe to call repeatedly; it does not reset isMatching, so callers clear that flag
     * themselves.
     */
    private void stopMatch(){
        dismissPDialog();
        if(null != airPlug){
            airPlug.StopCodeMatch();
        }
    }

    private void dismissPDialog(){
        // pDialog is released only when it is visible; a built but hidden dialog stays referenced.
        if (pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
            pDialog = null;
        }
    }
    
    private void storeDev() {
        UserManager.sharedUserManager().saveAllUserInfo(this);
    }

    /**
     * Closes the socket edit-info page through ActivityManagement, then this activity. For a newly
     * added device it also opens AirPlugTabActivity with the handle and "is_from_list" set for
     * account users.
     */
    final void finishAllMatchPage(){
        //关闭添加智能插座页面
        ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
        //返回到主界面或者直接打开新添加的设备的界面
        if(isNewDev){
            //打开新添加的智能插座设备的界面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("handle", dev_handle);
            bundle.putBoolean("is_from_list", !isPhoneUser);
            intent.putExtras(bundle);
            intent.setClass(this, AirPlugTabActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the success dialog exists acts like its OK button; otherwise Back keeps the
        // base behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && ( cDialog != null)) {
            cDialog.dismiss();
            finishAllMatchPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onBackInMatching(){
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //结束匹配，以免返回后继续进行匹配
        if(isMatching){
            stopMatch();
            isMatching = false;
        }
    }

    @Override
    protected void CallbackHandler(int msg, int arg1, int arg2) {
        super.CallbackHandler(msg, arg1, arg2);
        // Drops every message unless a match is running, including late callbacks after success,
        // failure or destroy.
        if(!isMatching){
            return;
        }
        switch (msg) {
            case 1209:  // 云匹配数据
                dismissPDialog();
                initView();
                break;
            case 1210:  // 等待匹配
                dismissPDialog();
                initMatchProgress();
                break;
            case 1211:  // 匹配进度
                handleProgressBar(airPlug.GetCodeMatchState());
                break;
            case 1213:  // 状态变化
                setAirStatus();
                break;
            case 1257:  // 匹配错误
            case 1258:
            case 1259:
                // The state is read before stopMatch, and its error field picks the toast in
                // showMatchErrorMsg.
                CodeMatchState codeMatchState = airPlug.GetCodeMatchState();
                stopMatch();
                // Uses the base context, so the toast does not depend on this activity's window.
                showMatchErrorMsg(getBaseContext(),codeMatchState);
                matchFail();
                break;
        }
    }

    /**
     * 显示错误消息
     */
    public static void showMatchErrorMsg(Context context,CodeMatchState matchState){
        int errCode = (matchState != null) ? matchState.error : 0;
        switch(errCode){
            case ERR_CM_WAIT_IR_SINGLE:
                AlertToast.showAlertCenter(context, context.getString(R.string.wait_ir_timeout));
                break;
            case ERR_CM_PROCESS_MATCHING:
                AlertToast.showAlertCenter(context, context.getString(R.string.process_matching));
                break;
            case ERR_CM_WAIT_SERVER_CODE:
                AlertToast.showAlertCenter(context, context.getString(R.string.wait_server_code_timeout));
                break;
            case ERR_CM_NO_RESULT:
                AlertToast.showAlertCenter(context, context.getString(R.string.no_result));
                break;
            case ERR_CM_DEV_NET_ERROR:
                AlertToast.showAlertCenter(context,context.getString(R.string.dev_not_connect_server));
                break;
            // This code is 0x10 (16), not part of the 1..5 run above it.
            case ERR_CM_TO_DEV_TIME_OUT:
                AlertToast.showAlertCenter(context, context.getString(R.string.dev_net_err));
                break;
            default:
                AlertToast.showAlertCenter(context, context.getString(R.string.match_fail));
                break;
        }
    }

    /**
     * A null match state on a status change counts as success straight away. A state whose flag is
     * 1 first asks the user to choose power on or off. Any other flag finishes as success
     * directly.
     */
    private void setAirStatus() {
        if(null == airPlug.GetCodeMatchState()){  //如果非匹配反馈，即为开关机状态的反馈
            matchSuccess();
        }else{
            if(1 == airPlug.GetCodeMatchState().flag){
                final View contentView = getLayout(R.layout.pop_tips_smart_match);
                final CustomSlidDialog sameIrUuidDialog = CustomSlidDialog.msgDefualtDialog(this);
                // Dialog height is three 56dp rows converted to pixels for this screen.
                sameIrUuidDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56)*3);
                sameIrUuidDialog.setTitle(getString(R.string.smart_match_same_power_title));
                sameIrUuidDialog.setContentView(contentView);
                sameIrUuidDialog.setCanceledOnTouchOutside(false);
                sameIrUuidDialog.setPositiveButton(getString(R.string.smart_match_set_power_on),new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        sameIrUuidDialog.dismiss();
                        // Both buttons pass the choice for this handle to CLib and log the return
                        // code, then finish with matchSuccess whatever that code is.
                        int ret = CLib.ClAcModifyMatchOnoffStatus(dev_handle, true);
                        Log.Activity.d("ClAcModifyMatchOnoffStatus:"+ret);
                        matchSuccess();
                    }
                });
                sameIrUuidDialog.setNegativeButton(getString(R.string.smart_match_set_power_off), new OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        sameIrUuidDialog.dismiss();
                        int ret = CLib.ClAcModifyMatchOnoffStatus(dev_handle, false);
                        Log.Activity.d("ClAcModifyMatchOnoffStatus:"+ret);
                        matchSuccess();

                    }
                });
                sameIrUuidDialog.show();
            }else{
                matchSuccess();
            }
        }
    }
}
