/*
 * Adds one phone user to the gateway from a nickname and phone number the user types. The OK
 * button checks both fields and sends them to the device through CLib.ClHpGwConfigPhoneUser. Only
 * when that call returns 0 does the page return the new user in the "phone_user" extra and close.
 * The icon next to each field clears it. Device callbacks refresh the device info and pass it to
 * checkStatus.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWVaseAddByManualActivity extends BaseActivity implements View.OnClickListener {
    private EditText    mEdtNickname    = null;
    private EditText    mEdtPhone       = null;
    private ImageView   mImgVNickname   = null;
    private ImageView   mImgVPhone      = null;
    private Button      mBtnOk          = null;

    private DevInfo mDevInfo    = null;
    private int mHandle = 0;
    /**
     * Filled only after the device accepts the user, then handed back to the caller.
     */
    private HpPhoneUser mPhoneUser = new HpPhoneUser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.activity_rfgw_vase_add_manual);
        setTitleVisibility(true);
        setTitle(getString(R.string.gw_vase_add_manual));
    }

    private void getExtraData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle");
        }
        // Looked up even when the intent had no extras, in which case mHandle stays 0.
        mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mEdtNickname = (EditText) subFindViewById(R.id.edt_vase_manual_nickname);
        mEdtPhone = (EditText) subFindViewById(R.id.edt_vase_manual_phone);
        mImgVNickname = (ImageView) subFindViewById(R.id.imgv_vase_manual_nickname);
        mImgVNickname.setColorFilter(getResources().getColor(R.color.black_20), PorterDuff.Mode.MULTIPLY);
        mImgVPhone = (ImageView) subFindViewById(R.id.imgv_vase_manual_phone);
        mImgVPhone.setColorFilter(getResources().getColor(R.color.black_20), PorterDuff.Mode.MULTIPLY);
        mBtnOk = (Button) subFindViewById(R.id.btn_vase_manual_ok);
        mBtnOk.setOnClickListener(this);
        mImgVNickname.setOnClickListener(this);
        mImgVPhone.setOnClickListener(this);
    }

    private void handleClickOk() {
        String nickName = mEdtNickname.getText().toString().trim();
        String phone = mEdtPhone.getText().toString().trim();
        // Both fields are trimmed first, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(nickName)) {
            AlertToast.showAlert(this, getString(R.string.gw_vase_name_null));
        } else if (TextUtils.isEmpty(phone) || !phone.matches("^1[3|4|5|6|7|8]\\d{9}")) {
            AlertToast.showAlert(this, getString(R.string.gw_vase_phone_invalid));
        } else {
            // The number goes through HpPhoneUser.parseNumber before it is sent. A non-zero return
            // shows the failure alert and keeps the page open for another try.
            int ret = CLib.ClHpGwConfigPhoneUser(mHandle, nickName, HpPhoneUser.parseNumber(phone));
            Log.Activity.i("zzz ClHpGwConfigPhoneUser ret = " + ret + ",nickName : " + nickName + " ,phone : " + phone);
            if (ret != 0) {
                AlertToast.showAlert(this, getString(R.string.gw_vase_added_fail));
            } else {
                mPhoneUser.name = nickName;
                // Stores the same parsed form that was sent to the device, so the caller sees what
                // the gateway received.
                mPhoneUser.phome_number = HpPhoneUser.parseNumber(phone);
                goBackPage();
            }
        }
    }

    private void goBackPage() {
        Intent intent = new Intent();
        intent.putExtra("phone_user", mPhoneUser);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_vase_manual_ok) {
            handleClickOk();
        } else if (id == R.id.imgv_vase_manual_nickname) {
            mEdtNickname.setText("");
        } else if (id == R.id.imgv_vase_manual_phone) {
            mEdtPhone.setText("");
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                // These event codes trigger a fresh device lookup that is passed to checkStatus;
                // other events reach only the base handler.
                mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                checkStatus(event, obj_handle, mDevInfo);
                break;
        }
    }
}
