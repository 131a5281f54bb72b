/*
 * Second step of editing a shortcut. It takes the button index and rule JSON passed by the device
 * picker, lets the user name the shortcut, writes that name into the rule and submits it for the
 * current community. A zero return from the submit shows a loading dialog and arms a 30-second
 * timeout in mDialogHandler. The success callback closes both this screen and the picker, while
 * the failure callback or the timeout re-enables Finish and shows a failure toast.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class ShortcutEditNameAvtivity extends BaseActivity {

    private ClearableLinedEditText mEtName;
    Button mBtnFinish;

    String mName;

    private LnkgShortcutExport mShortcut;

    /**
     * Submitted in place of bindRuleId when the slot has no bound rule.
     */
    private static final int NEW_RULE_ID = 0;           //  新增联动 ID 为 0
    private static final String JSON_KEY_NAME = "module_name";
    private static final String JSON_KEY_DESC = "desc";

    public static final int MSG_TIME_OUT = 0x4E21;
    public static final int MSG_SUCCESS = 0x4E22;
    public static final int DEF_TIME_OUT = 30;

    private LoadingDialog mLoadingDialog = null;
    /**
     * Every message re-enables Finish and closes the dialog. Only the timeout also shows a failure
     * toast, so a success message passes silently.
     */
    private Handler mDialogHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT)
                AlertToast.showShortAlert(ShortcutEditNameAvtivity.this,getString(R.string.common_fail));
            mBtnFinish.setEnabled(true);
            dismissLoadingDialog();
        }
    };

    private int mBtnIndex;          // 修改的快捷按钮Index

    private String mRuleJson;       // 前一个页面传递来的联动规则 Json
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_shortcut_edit_name);
    }
    
    @SuppressWarnings("deprecation")
    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These keys match the ones the picker's Next button puts in the bundle.
            mBtnIndex = bundle.getInt("ButtonIndex");
            mRuleJson = bundle.getString("RuleJson");
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void initSubView() {
        setTitle(getString(R.string.quick_btn_edit_title));

        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_quick_btn_edit_name);
        mBtnFinish = (Button) findViewById(R.id.btn_quick_btn_edit_name_finish);
        mEtName.setHint(getString(R.string.quick_btn_edit_name_hint));
        mEtName.setAlwaysShowLenAndClear(true);
        mEtName.getEditText().setGravity(Gravity.LEFT);
        setSubViewOnClickListener(mBtnFinish);

        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

            @Override
            public void onTextChange(String text, boolean isModify) {
                mName = text;
                // Finish stays usable only while the name is non-empty, and mName always mirrors
                // the field's latest text.
                if (TextUtils.isEmpty(text)) {
                    mBtnFinish.setEnabled(false);
                } else {
                    mBtnFinish.setEnabled(true);
                }
            }
        });

        mBtnFinish.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up again on every resume with mBtnIndex - 1. An existing name is prefilled, and
        // mShortcut later decides whether the slot's existing rule id is reused.
        mShortcut = LinkageCommunityUtils.getShortcutInCurCommunity(mBtnIndex - 1);
        if (mShortcut != null && !TextUtils.isEmpty(mShortcut.name)) {
            mEtName.setText(mShortcut.name);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (TextUtils.isEmpty(mName)) {
            AlertToast.showShortAlert(this, getString(R.string.quick_btn_edit_name_hint));
        } else if (!MyUtils.isFastDoubleClick()) {
            try {
                JSONObject ruleObj = JSON.parseObject(mRuleJson);
                // The name replaces module_name, and desc as well when present, only if the rule
                // already has module_name; otherwise the JSON is sent with its names unchanged.
                if (ruleObj != null && ruleObj.containsKey(JSON_KEY_NAME)) {
                    ruleObj.put(JSON_KEY_NAME, mName);
                    if (ruleObj.containsKey(JSON_KEY_DESC)) {
                        ruleObj.put(JSON_KEY_DESC, mName);
                    }
                }
                // If the rule does not parse to an object, an exception is thrown here or in the
                // parse and ends in the catch below, which shows the failure toast.
                String finalRuleJson = ruleObj.toJSONString();
                Log.Activity.d("--debug finalRuleJson:" + finalRuleJson);

                int ret;
                // A bound slot keeps its rule id so that its existing rule is targeted; an unbound
                // slot sends NEW_RULE_ID.
                if (mShortcut != null && mShortcut.isBound) {
                    ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, mShortcut.bindRuleId, finalRuleJson);
                } else {
                    ret = LinkageManager.getInstance().setShortcutOfCurCommunity(mBtnIndex, mName, NEW_RULE_ID, finalRuleJson);
                }
                Log.Activity.d("--debug setShortcutOfCurCommunity ret:" + ret);
                // Only a return of 0 starts waiting for the result callback, and Finish stays
                // disabled meanwhile so the rule is not submitted twice. Any other code shows the
                // failure toast at once.
                if (ret == 0) {
                    showLoadingDialog();
                    mBtnFinish.setEnabled(false);
                } else if (ret == 8) {
                    AlertToast.showShortAlert(this, getString(R.string.common_fail));
                } else {
                    AlertToast.showShortAlert(this, getString(R.string.common_fail));
                }

            } catch (Exception e) {
                Log.Activity.d("--debug setShortcut exception:" + e.getMessage());
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
            }

        }
    }

    private void showLoadingDialog(){
        if(mLoadingDialog == null){
            mLoadingDialog = LoadingDialog.getInstance(this);
        }
        mLoadingDialog.show(getBaseView(), "");
        // 超时时间以秒计
        mDialogHandler.sendEmptyMessageDelayed(MSG_TIME_OUT , DEF_TIME_OUT * 1000L);
    }

    final void dismissLoadingDialog(){
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
        }
        // Pending timeout and success messages are dropped, so a timeout cannot fire and show a
        // toast after the result has arrived.
        mDialogHandler.removeMessages(MSG_TIME_OUT);
        mDialogHandler.removeMessages(MSG_SUCCESS);
    }

    @Override
    protected void CallbackHandler(int EventType, int param, int Error) {
        super.CallbackHandler(EventType, param, Error);
        switch (EventType) {
            case 2159:
                dismissLoadingDialog();
                // Queued after dismissLoadingDialog has emptied the queue, so the handler still
                // runs once, re-enabling Finish and dismissing again, without a toast.
                mDialogHandler.sendEmptyMessage(MSG_SUCCESS);
                // Closes the picker as well, so finishing returns past both steps of the edit.
                ActivityManagement.getInstance().finishActivity(ShortcutEditActivity.class);
                finish();
                break;
            case 2160:
                mBtnFinish.setEnabled(true);
                dismissLoadingDialog();
                AlertToast.showShortAlert(this, getString(R.string.common_fail));
                break;
        }
    }

    public void onBackPressed() {
        // A visible dialog is closed without leaving the screen; only a back press with no dialog
        // showing leaves.
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
