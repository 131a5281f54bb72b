/*
 * Describes a lock device on an RF gateway: its resource ids, group and linkage type and a fixed
 * power state, plus the admin login that gates its control page. gotoControlPage shows a password
 * dialog, can store the password per serial number for up to three days, and calls
 * CLib.ClHtlAdminLogin with the password minus its two-character prefix. Results come back through
 * MyHandler, which is registered as the CLib service handler and turns login events into codes 0
 * or 1 on the shared handler field. mDelayCallback posts code 2 after DELAY_LOGIN_WAIT. That field
 * is assigned only after a login call returns 0, and both the callback and MyHandler post to it.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

import java.util.ArrayList;

public class HutlonDev extends RFSlaveDev {
    /**
     * Milliseconds to wait for a login event before the timeout code is posted: 20 * 1000 = 20,000
     * ms, or 20 seconds.
     */
    private static final int DELAY_LOGIN_WAIT = 20 * 1000;

    /**
     * The longest time saved when user remember password of hutlon.
     */
    private static final long MAX_PWD_SAVE_TIME = 3 * 24 * 3600 * 1000;
    /**
     * Shared by the login dialog, mDelayCallback and MyHandler. It is null until the first login
     * call that returns 0, and each such login replaces it with a new instance, so it always
     * belongs to the latest attempt.
     */
    Handler handler;

    /**
     * Reports a login timeout when no login event has arrived
     * within DELAY_LOGIN_WAIT after ClHtlAdminLogin was sent.
     */
    Runnable mDelayCallback = new Runnable() {

        @Override
        public void run() {
            // Code 2 is the timeout branch of the handler built in gotoControlPage. That branch
            // alerts only while the loading dialog is still showing.
            handler.sendEmptyMessage(2);
        }
    };

    /**
     * Both constructors hand their arguments straight to RFSlaveDev; the second also passes the
     * newSubTypes table.
     */
    public HutlonDev(int[] stdSubTypes, ArrayList<String> lnkgableSubTypes) {
        super(stdSubTypes, lnkgableSubTypes);
    }

    public HutlonDev(int[] stdSubTypes, int[][] newSubTypes, ArrayList<String> lnkgableSubTypes) {
        super(stdSubTypes, newSubTypes, lnkgableSubTypes);
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.hutlon_dev_icon;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.hutlon_in_gw_icon;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return HutlonHistoryActivity.class;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(final BaseActivity activity, final Bundle bundle) {
        // The dialog reuses the rename layout, retitled for the admin password and with its
        // remember-password checkbox made visible.
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleLineVisible(false);
        dialog.setBtnTextColor(activity.getResources().getColor(R.color.strip_text));

        LayoutInflater flater = activity.getLayoutInflater();
        View layout = flater.inflate(R.layout.dialog_alter_name, null);
        ((TextView) layout.findViewById(R.id.custom_edittext_title)).setText(activity.getResources().getString(R.string.hutlon_admin_pwd));
        final CheckBox remPwd = (CheckBox) layout.findViewById(R.id.chb_remember_pwd);
        // The serial number is the key for both the stored password and the time it was saved in
        // Config.
        final long sn = bundle.getLong("sn");
        // A saved password counts only if it is younger than MAX_PWD_SAVE_TIME, which is 3 * 24 *
        // 3600 * 1000 = 259,200,000 ms, or three days. A stored timestamp of 0, written when the
        // box is unchecked, makes the difference the whole current time, so the check fails.
        final boolean isPwdSaved = System.currentTimeMillis() - Config.getInstance().getHutlonAdminTimeStamp(sn)
                < MAX_PWD_SAVE_TIME;
        remPwd.setChecked(isPwdSaved);
        remPwd.setVisibility(View.VISIBLE);
        dialog.setView(layout);
        dialog.setDialogLineColor(activity.getResources().getDrawable(R.drawable.dialog_line));

        final EditText pwdEt = (EditText) layout.findViewById(R.id.user_detail_alter_name);
        // The field is prefilled only while the saved password is still in date; the checkbox
        // starts checked in exactly the same case.
        if (isPwdSaved) {
            pwdEt.setText(Config.getInstance().getHutlonAdminPwd(sn));
        }
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Input is capped at 8 characters, the exact length the OK handler requires.
        pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // Puts the cursor after any prefilled text.
        pwdEt.setSelection(pwdEt.getText().toString().length());
        dialog.setPositiveButton(activity.getResources().getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialogInterface, int which, CharSequence text) {
                final int handle = bundle.getInt("handle");
                String pwd = pwdEt.getText().toString();
                // Accepts only an 8-character password that starts with "00". For example,
                // "00123456" passes and is sent as "123456", while "123456" or "0012345" brings up
                // the wrong-password alert.
                if (!TextUtils.isEmpty(pwd) && pwd.startsWith("00") && pwd.length() == 8) {
                    if (remPwd.isChecked()) {
                        Config.getInstance().setHutlonAdminPwd(sn, pwd);
                        // The timestamp is written only when no in-date password existed. The
                        // three-day window therefore counts from the first save and is not moved
                        // forward by later logins.
                        if (!isPwdSaved) {
                            Config.getInstance().setHutlonAdminTimeStamp(sn, System.currentTimeMillis());
                        }
                    } else {
                        // Unchecking clears both the password and its timestamp for this serial
                        // number.
                        Config.getInstance().setHutlonAdminPwd(sn, "");
                        Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
                    }
                    // The device login receives the six characters after the prefix.
                    String loginPwd = pwd.substring(2);
                    com.ixnezo.utils.Log.Activity.i("input password entered");
                    int ret = CLib.ClHtlAdminLogin(handle, loginPwd);
                    // A non-zero return shows the error at once and sets up neither the handler
                    // nor the timeout.
                    if (ret != 0) {
                        AlertToast.showAlert(activity, activity.getResources().getString(R.string.info_login_err));
                    } else {
                        LoadingDialog.getInstance(activity).setLoadingTxt(R.string.sys_dev_logining);
                        LoadingDialog.getInstance(activity).show(activity.getBaseView());
                        // MyHandler receives the CLib events and forwards the login results to the
                        // handler assigned just below.
                        CLib.setServiceHandler(new MyHandler());
                        // A new handler for each successful login call. Every code it handles ends
                        // by dismissing the loading dialog and cancelling the pending timeout.
                        handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                switch (msg.what) {
                                    case 0: // login succeeded
                                        AlertToast.showAlert(activity, activity.getResources().getString(R.string.login_success));
                                        Intent intent = new Intent();
                                        // The original bundle, including sn and handle, is passed
                                        // on to the tab activity.
                                        intent.putExtras(bundle);
                                        intent.setClass(activity, HutlonTabActivity.class);
                                        activity.startActivity(intent);
                                        break;
                                    case 1: // login failed
                                        AlertToast.showAlert(activity, activity.getResources().getString(R.string.login_failed));
                                        break;
                                    case 2: // login timed out
                                        if (LoadingDialog.getInstance(activity).isShowing()) {
                                            AlertToast.showAlert(activity, activity.getString(R.string.htl_login_fail));
                                        }
                                        break;
                                }
                                // Runs for every code, so the dialog closes and no later timeout
                                // message fires for this attempt.
                                LoadingDialog.getInstance(activity).dismiss();
                                handler.removeCallbacks(mDelayCallback);
                                handler.removeMessages(2);
                            }
                        };
                        handler.removeCallbacks(mDelayCallback);
                        // Arms the timeout so that code 2 arrives 20 seconds later unless a result
                        // message cancels it first.
                        handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
                    }
                } else {
                    AlertToast.showAlert(activity, activity.getString(R.string.htl_error_pwd));
                }

            }
        });
        dialog.setNegativeButton(activity.getResources().getString(R.string.common_cancle), null);
        dialog.show();

    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        // Falls back to the online-state text when the parent returns null.
        String lw = super.getDevDescText(context, devInfo);
        if (lw == null) {
            lw = context.getString(R.string.sys_dev_state_online);
        }
        return lw;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Always 2, the value LedeLightDev.getPowerStat uses for "not available". setPower and
        // isSupportSetPower agree with it by reporting no power control.
        return 2;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff) {
        return false;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }


    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_HUTLON;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_hutlon;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_hutlon_lock;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_hutlon;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_hutlon1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // For this device, open simply means online. setDevOpen likewise changes nothing and only
        // reports whether the device is online.
        if (null == dev) {
            return false;
        }
        return dev.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (null == dev) {
            return false;
        }
        return dev.isDevOnline();
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
        return false;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }

    /**
     * Registered with CLib in gotoControlPage. It reads the event int from the message bundle and
     * forwards only the two login events to the outer handler field.
     */
    public class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // A missing key gives 0 from Bundle.getInt, which matches neither login event and is
            // ignored.
            int event = data.getInt("event");
            Log.i("msg", "event:" + event);
            // 1218: login ok, 1219: login error
            if (event == 1218) {
                // Depends on handler having been assigned by the login flow before CLib delivers
                // these events.
                handler.sendEmptyMessage(0);
            } else if (event == 1219) {
                handler.sendEmptyMessage(1);
            }
        }
    }
}
