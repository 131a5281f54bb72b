/*
 * Lets the user change a device's nickname and password, and for HtchpDev devices bind a
 * 17-character bar code. Each change is sent as a CLib request and tracked in a MOD_STATE field
 * until a matching CallbackHandler event reports success or failure. onCreate loads the device
 * from the intent's "handle" extra through refreshDev and prepares the views, then starts
 * EplugModInfoNewActivity with the same extras and finishes itself. On the form, onClickMod
 * validates with checkInput and doModify sends the requests. doEvent runs after each result event:
 * once no request is still in START, it either shows the combined failures and resets every state,
 * or opens the next page.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.UnsupportedEncodingException;

public class EplugModInfoActivity extends BaseActivity {
    /**
     * Milliseconds the loading popup may stay up (10 * 1000 = 10 s) before TimeOutHandler
     * refreshes the device and dismisses it.
     */
    final private static int DEF_LOADING_TIME = 10*1000;
    /**
     * Default password: checkInput warns when the user keeps it, and refreshViews fills it into
     * the hidden field when the device cannot change its password.
     */
    private static String defPasswd = "123456";
    /**
     * Limit counted in UTF-8 bytes, not characters; onCreate replaces it with max_user_name_len
     * when the CLib info carries a limit.
     */
    private int MAX_NICKNAME_LEN = 32;

    /**
     * Taken from the intent's "handle" extra; refreshDev reads it as a device handle for phone
     * users and as a user handle otherwise, and it is passed on to every next page.
     */
    private int devHandle = 0;
    /**
     * Intent key for the class name of the page to open after a successful change; when it is
     * absent, doEvent goes to the device's control page instead.
     */
    public static final String CLASS_NAME= "class_name";
    public static final String SLAVE_DEV_NAME_STRING = "slave_dev_name";
    private String slaveDevName = "";
    private String NextPageClassName = null;
    /**
     * NONE means idle, START means a request was sent and its result event is awaited, and SUCESS
     * or FAIL record that event's outcome.
     */
    private enum MOD_STATE {
        NONE,
        START,
        SUCESS,
        FAIL,
    }
    private MOD_STATE modNickname = MOD_STATE.NONE;
    private MOD_STATE modPasswd = MOD_STATE.NONE;
    /**
     * Only counted in onClickMod, checkMod and doEvent when isHtchp is true.
     */
    private MOD_STATE modBarCOde = MOD_STATE.NONE;
    private DevInfo dev = null;


    private EditText etDevSn;
    private EditText etDevName;
    private EditText etDevBarCode;
    private Button btnCloudMatch;
    private Button btnOtherWayMatch;
    private Button btnDonotMatch;
    private Button mBtnOk;
    private LinearLayout llBarCode;
    private PopupWindow mPopLoading;
    private RelativeLayout rl_info_page;
    /**
     * Bound to the same view id as rl_info_page; used as the anchor for the loading popup and for
     * the delayed task in onResume.
     */
    private View view_bg;
    EditText etDevPwd;
    private boolean isHtchp = false;

    /**
     * Keeps onResume from scheduling the loading popup more than once per activity instance.
     */
    boolean shownLoading = false;

    @Override
    protected void initSubView() {
        super.initSubView();
        view_bg = (View)findViewById(R.id.rl_smart_socket_info_entry);
        etDevSn = (EditText)findViewById(R.id.edit_socket_sn);
        etDevName = (EditText)findViewById(R.id.edit_socket_name);
        etDevPwd = (EditText)findViewById(R.id.edit_socket_pwd);
        etDevBarCode = (EditText)findViewById(R.id.edit_stripe_code);

        rl_info_page = (RelativeLayout)findViewById(R.id.rl_smart_socket_info_entry);
        btnCloudMatch = (Button)findViewById(R.id.btn_begin_match);
        btnOtherWayMatch = (Button)findViewById(R.id.btn_otherway_match);
        btnDonotMatch = (Button)findViewById(R.id.btn_pass_and_next_match);
        llBarCode = (LinearLayout)findViewById(R.id.layout_bar_code);
        mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);

        // The serial number is display only: no keyboard and not editable.
        etDevSn.setInputType(InputType.TYPE_NULL);
        etDevSn.setEnabled(false);
        etDevName.setText("");
        etDevName.setHint(R.string.hint_nickname);
        etDevPwd.setHint(R.string.hint_passwd);
        etDevBarCode.setHint(R.string.hint_stripe_code);

        // Only the renamed OK button and mBtnOk stay as actions; both route to onClickMod through
        // baseViewOnClickListerCallBack.
        btnDonotMatch.setVisibility(View.GONE);
        btnOtherWayMatch.setVisibility(View.GONE);
        btnCloudMatch.setText(R.string.common_ok);

        setSubViewOnClickListener(btnCloudMatch);
        setSubViewOnClickListener(mBtnOk);


        View smartCfgLoading = getLayout(R.layout.pop_loading);
        ((TextView) smartCfgLoading.findViewById(R.id.TextView_pop_loading_text)).setText(R.string.linage_loading_dev_info);
        // Full-screen and not focusable, so it overlays the page without taking input focus.
        mPopLoading = new PopupWindow(smartCfgLoading, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
    }


    /**
     * Returns the first error message found, or null when the input may be sent.
     */
    private String checkInput(){
        String nickname = etDevName.getText().toString();
        String passwd = etDevPwd.getText().toString();
        String barCode = etDevBarCode.getText().toString();
        // Camera devices have their nickname box hidden in onCreate, so an empty nickname is only
        // rejected for other devices.
        if(!CameraDev.isCameraDev(dev)){
            if(nickname.length() == 0){
                return getString(R.string.eplug_modinfo_nickname_empty);
            }
        }
        try {
            // Measured in bytes: with a limit of 32, eleven three-byte CJK characters give 33
            // bytes and are rejected, while 32 ASCII letters pass.
            int len = nickname.getBytes("utf-8").length;
            if(len > MAX_NICKNAME_LEN){
                return getString(R.string.eplug_modinfo_nickname_toolong);
            }
        } catch (UnsupportedEncodingException e) {
            return getString(R.string.eplug_modinfo_nickname_invalid);
        }
        if(passwd.length() == 0 && dev.isSupportChangePwd()){
            return getString(R.string.eplug_modinfo_passwd_empty);
        }
        // For HtchpDev devices the bar code must be exactly 17 characters; the "X" in the message
        // text is replaced by that count.
        if(isHtchp && (barCode.length() == 0 || barCode.length() != 17)){
            return getString(R.string.plug_modinfo_barcode_empty).replace("X", String.valueOf(17));
        }

        // Checked last, so onClickMod only shows the default-password dialog after every other
        // check has passed.
        if(passwd.equals(defPasswd) && dev.isSupportChangePwd()){
            return getString(R.string.eplug_modinfo_passwd_is_def);
        }

        return null;
    }

    /**
     * Lets the user keep the default password: one button clears and refocuses the password box,
     * the other sends the changes through doModify as they are.
     */
    private void showDefPasswordNotice(){
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.smart_config_mode_change));
        dialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDevPwd.setText("");
                etDevPwd.setFocusableInTouchMode(true);
                etDevPwd.requestFocus();
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doModify();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //绑定条形码号
    private void bindBarCode(){
        String barcode = etDevBarCode.getText().toString();
        if(isHtchp && barcode.length() > 0){
            if(CLib.ClTbBindDevBarCode(dev.handle, barcode) != 0){
                AlertToast.showAlertCenter(this, "ddfji");
            }else{
                modBarCOde = MOD_STATE.START;
            }
        }
    }

    /**
     * Each state is set to START before its CLib call, so doEvent sees the request as pending when
     * the result event arrives.
     */
    final void doModify(){
        if(dev == null){
            refreshDev();
        }
        // refreshDev may still find nothing, for example when the user handle no longer resolves;
        // the page then closes.
        if(dev == null){
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
            finish();
            return;
        }
        String nickname = etDevName.getText().toString();
        String passwd = etDevPwd.getText().toString();
        if(!CameraDev.isCameraDev(dev) && nickname.length() > 0){
            modNickname = MOD_STATE.START;
            CLib.ClUserModifyNickname(dev.handle, nickname);
        }
        // Devices that cannot change their password keep modPasswd at NONE, so doEvent never waits
        // on it.
        if(dev.isSupportChangePwd() && passwd.length() > 0){
            modPasswd = MOD_STATE.START;
            CLib.ClUserModifyPassword(dev.handle, passwd);
        }
        bindBarCode();

        hideSoftware();
        // A device whose version is too low closes the page right away, without waiting for result
        // events.
        if(dev != null && dev.isDevVersionLow()) finish();
    }


    public void onClickMod(View v){
        // Blocks a second submission while earlier requests are pending or have succeeded; states
        // go back to NONE only after a failure in doEvent.
        if(modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE || (isHtchp && modBarCOde != MOD_STATE.NONE))
        {
            AlertToast.showAlertCenter(this, getString(R.string.ishandling));
            return;
        }

        String err = checkInput();
        if(err != null){
            // The default-password message is matched by its text so the user can confirm it in a
            // dialog instead of only seeing a toast.
            if(err.equals(getString(R.string.eplug_modinfo_passwd_is_def)) && dev.isSupportChangePwd()){
                showDefPasswordNotice();
            }else{
                AlertToast.showAlertCenter(this, err);
            }
            return;
        }

        doModify();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if( v == null ) return;
        switch (v.getId()) {
            case R.id.btn_begin_match:
                onClickMod(v);
                break;
            case R.id.btn_linkage_ok:
                onClickMod(v);
                break;
            default:
                break;
        }
    }

    private void initHtchpView(){
        if(dev!=null) {
            // The device-type callback maps the device to a WuDev; only HtchpDev turns on bar-code
            // handling and shows its input row.
            WuDev wdev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (wdev != null && wdev instanceof HtchpDev) {
                isHtchp = true;
                llBarCode.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_socket_edit_info_entry);
        initData();
        refreshViews();
        initHtchpView();
        AppStyleManager.setBtnClickSelectorStyle(this, btnCloudMatch, mBtnOk);
        AppStyleManager.setEditTextStyle(this, etDevName, etDevSn, etDevPwd);
        if (dev != null)
            etDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(dev.sub_type, dev.ext_type));

        //摄像头设备隐藏昵称输入框
        if(CameraDev.isCameraDev(dev)){
            etDevName.setVisibility(View.GONE);
        }

        if(ConfigUtils.getCLibInfo().limit != null){
            MAX_NICKNAME_LEN = ConfigUtils.getCLibInfo().limit.max_user_name_len;
        }


        // The incoming extras are copied after "handle" is put, so a "handle" already in those
        // extras replaces devHandle on the new page.
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            bundle = new Bundle();
        }

        Intent intent = new Intent(this, EplugModInfoNewActivity.class);
        intent.putExtra("handle", devHandle);
        intent.putExtras(bundle);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when the device's la_info is present but not valid, and only once; the popup
        // appears after a one-second delay and only if linkage is supported.
        if (!shownLoading && dev != null && dev.la_info != null && !dev.la_info.is_valid) {
            view_bg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConfigUtils.is_support_linkage) {
                        showLoadingPop();
                        shownLoading = true;
                        // Message what 0 is the timeout; checkDevVersionValid and onPause remove
                        // it so it cannot fire after the popup is no longer needed.
                        TimeOutHandler.sendEmptyMessageDelayed(0, DEF_LOADING_TIME);
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending timeout here keeps TimeOutHandler from acting on a paused page.
        dismissLoadingPop();
        TimeOutHandler.removeMessages(0);
    }

    /**
     * With no next page given, the nickname box gets a fixed string resource; otherwise it gets
     * the slave device name from the intent, which initData turns into "" when missing.
     */
    private void initDefNickname(){
        if (NextPageClassName == null)
        	etDevName.setText(R.string.slave_101);
        else
        {
        	etDevName.setText(slaveDevName);
        }

    }

    private void initData() {
        setTitleVisibility(true);
        setTitle(getString(R.string.e_plug_info_title));

        Intent it = getIntent();
        devHandle = it.getIntExtra("handle",0);

        NextPageClassName = it.getStringExtra(CLASS_NAME);

        slaveDevName = it.getStringExtra(SLAVE_DEV_NAME_STRING);
        // Normalised to "" so later setText calls never get null.
        if (slaveDevName == null)
        	slaveDevName = "";

        refreshDev();

        setPageHideSoftWare();
    }
    private void refreshViews(){
    	refreshDev();
        if(dev != null){
        	etDevSn.setText(Long.toString(dev.sn));
            if(!dev.isSupportChangePwd()){
               etDevPwd.setText(defPasswd);
               etDevPwd.setVisibility(View.GONE);
           }
        }
    }
    /**
     * For phone users the handle is looked up as a device; otherwise it names a user whose master
     * device is used, with la_info replaced by LAN info found by serial number and the linkage
     * fields logged.
     */
    final void refreshDev(){
        if(isPhoneUser){
            dev = CLib.DevLookup(devHandle);
        }else{
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(devHandle);
            if(user != null){
                dev = user.getMasterDeviceInfo();
                if(dev != null) {
                    dev.la_info = DevUtils.getLanDevInfo(dev.sn);
                    Log.Activity.d("dev.sn:" + dev.sn);
                    if (dev.la_info != null) {
                        Log.Activity.d("dev.la_info.is_valid:" + dev.la_info.is_valid);
                        Log.Activity.d("dev.la_info.is_la_new:" + dev.la_info.is_la_new);
                    } else {
                        Log.Activity.w("dev.la_info null");
                    }

                    if (dev.com_udp_info != null) {
                        Log.Activity.d("dev.com_udp_info.has_recv_flag_pkt:" + dev.com_udp_info.has_recv_flag_pkt);
                        Log.Activity.d("dev.com_udp_info.is_support_la:" + dev.com_udp_info.is_support_la);
                    } else {
                        Log.Activity.w("dev.com_udp_info null");
                    }
                }
            }
        }
    }

    /**
     * 点击输入框之外的地方收起输入键盘
     */
    private void setPageHideSoftWare()
    {
        rl_info_page.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN is consumed and hides the keyboard; other actions pass a click
                // on and return false.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    hideSoftware();
                    return true;
                }
                else
                {
                    v.performClick();
                    return false;
                }
            }
        });
    }
    /**
     * 收起输入键盘
     */
    final void hideSoftware()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden when no view has focus or the focused view has no window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && imm != null)
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * True once no request that applies to this device is still in START; the bar-code state only
     * counts for HtchpDev devices.
     */
    private boolean checkMod(){
        if(isHtchp) {
            if (modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START || modBarCOde == MOD_STATE.START)
                return false;
        }else{
            if (modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START)
                return false;
        }
        return true;
    }

    /**
     * Called after each result event. For example, with nickname and password both sent, event 5
     * sets the password to SUCESS but the nickname is still START, so nothing happens; event 8
     * then sets the nickname to FAIL and the nickname error is shown.
     */
    private void doEvent(){
        if(checkMod()){
            if(dev.isDevVersionLow()){
                finish();
            }else {
                String err = "";
                if (modPasswd == MOD_STATE.FAIL) {
                    err += getString(R.string.sys_settings_pwd_fail);
                }
                if (modNickname == MOD_STATE.FAIL) {
                    if (err.length() > 0) err += " ";
                    err += getString(R.string.sys_settings_nickname_fail);
                }
                if(isHtchp && modBarCOde == MOD_STATE.FAIL){
                    if (err.length() > 0) err += " ";
                    err += getString(R.string.sys_settings_barcode_fail);
                }
                // Any failure resets all three states, including ones that succeeded, so
                // onClickMod accepts a new submission.
                if (err.length() > 0) {
                    AlertToast.showAlertCenter(this, err);
                    modPasswd = MOD_STATE.NONE;
                    modNickname = MOD_STATE.NONE;
                    modBarCOde = MOD_STATE.NONE;
                } else {
                    // Success opens the page named in the intent, or else the device's control
                    // page, each with the same handle, and closes this one.
                    if (NextPageClassName != null && !isFinishing()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", devHandle);
                        UIHelper.showPage(this, NextPageClassName, bundle);
                        finish();
                    } else if (dev != null && !isFinishing()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("handle", devHandle);
                        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, this, bundle);
                        finish();
                    }
                }
            }
        }
    }
    @Override
    protected void CallbackHandler(int what, int arg1, int arg2)
    {
        super.CallbackHandler(what, arg1, arg2);
        Log.Activity.d("mod, event = " + what + " err = " + arg2);
        // Event codes: 4 refreshes the device and its UI; 7 or 1214 and 5 mark nickname and
        // password success and save user info; 8 or 1260 and 6 mark those failures; 1297 and 1298
        // are the bar-code success and failure.
        switch(what){
            case 4:
                refreshDev();
                checkSupportPwd();
                checkDevVersionValid();
                break;

            case 7:
            case 1214:
                UserManager.sharedUserManager().saveAllUserInfo(this);
                modNickname = MOD_STATE.SUCESS;
                doEvent();
                break;
            case 8:
            case 1260:
                modNickname = MOD_STATE.FAIL;
                doEvent();
                break;
            case 5:
                UserManager.sharedUserManager().saveAllUserInfo(this);
                modPasswd = MOD_STATE.SUCESS;
                doEvent();
                break;
            case 6:
                modPasswd = MOD_STATE.FAIL;
                doEvent();
                break;
            case 1297:
                modBarCOde = MOD_STATE.SUCESS;
                doEvent();
                break;
            case 1298:
                modBarCOde = MOD_STATE.FAIL;
                doEvent();
                break;
            default:
                break;
        }
    }
    /**
     * Runs when the loading timeout fires: refreshes the device, updates password visibility and
     * closes the popup whatever the device info says.
     */
    Handler TimeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            refreshDev();
            checkSupportPwd();
            dismissLoadingPop();
            return true;
        }
    });

    final void showLoadingPop() {
        // The isShowing checks here and in dismissLoadingPop let both be called repeatedly without
        // showing or dismissing twice.
        if (mPopLoading != null && !mPopLoading.isShowing()) {
            mPopLoading.showAtLocation(view_bg, Gravity.CENTER, 0, 0);
        }
    }

    final void dismissLoadingPop() {
        if (mPopLoading != null && mPopLoading.isShowing()) {
            mPopLoading.dismiss();
        }
    }
    /**
     * Called after refreshes because password support can change once device info arrives.
     */
    final void checkSupportPwd(){
        if(dev!=null)
        {
            if (dev.isSupportChangePwd()) {
                etDevPwd.setVisibility(View.VISIBLE);
            }else {
                etDevPwd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 若设备版本过低需要升级,隐藏一些多余的UI
     */
    private boolean checkDevVersionValid()
    {
        // Once the device reports a valid version, the loading wait ends early; a too-low version
        // leaves only the OK button and hides the bar-code input and the match buttons.
        boolean valid = false;
        if (dev != null && dev.dev_ver_is_valid)
        {
            valid = true;
            TimeOutHandler.removeMessages(0);
            dismissLoadingPop();

            if (dev.dev_ver_is_too_low)
            {
                mBtnOk.setVisibility(View.VISIBLE);
                etDevBarCode.setVisibility(View.GONE);
                llBarCode.setVisibility(View.GONE);

                btnCloudMatch.setVisibility(View.GONE);
                btnOtherWayMatch.setVisibility(View.GONE);
                btnDonotMatch.setVisibility(View.GONE);
            }
        }

        return valid;
    }
}
