/*
 * Lets the user pick a curtain's opening direction (up-down or left-right) and its style (curtain
 * or screen), then writes both to one device or to each handle in mGroupHandles. refreshData
 * resolves the handle from the extras either as an RF slave, wrapped in a virtual DevInfo, or as a
 * plain device, and records which one in isRFDev. Each tap stores a byte in mType or mStyle,
 * restyles that pair of options and re-checks the OK button, which stays disabled until both are
 * chosen. OK sends the pair through the CLib setter that matches the device kind. On a zero result
 * it forwards the choices in the extras to the next page and closes this one.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ZhCurtainTypeSelectActivity extends BaseActivity {

    /**
     * Marks "nothing chosen yet". As a byte field initializer it narrows to -1, and in
     * checkBtnEnable the byte widens back to -1, so the comparison matches.
     */
    public static final int INVALID_PARAM = -1;
    // 窗帘上下开合类型布局
    private RelativeLayout mLayoutUpDown;
    // 窗帘左右开合类型布局
    private RelativeLayout mLayoutLeftRigth;
    // 上下开合
    private TextView mTvUpDown;
    // 上下开合描述
    private TextView mTvUpDownDesc;
    // 左右开合
    private TextView mTvLeftRight;
    // 左右开合描述
    private TextView mTvLeftRightDesc;
    // 窗帘款式
    private TextView mTvCurtain;
    // 窗纱款式
    private TextView mTvScreen;
    // 确认button
    private Button mBtnOk;

    // 窗帘类型, 上下开合、左右开合
    private byte mType = INVALID_PARAM;
    // 窗帘风格，窗帘、窗纱
    private byte mStyle = INVALID_PARAM;

    /**
     * Device handle read from the extras. It stays 0 when there are no extras, and refreshData is
     * then never run, so mDev stays null.
     */
    private int mHandle = 0;

    /**
     * Kept so gotoControlPage can add the chosen type and style and hand the same bundle to the
     * next page.
     */
    private Bundle mExtras;
    private DevInfo mDev;

    // 是否是RF设备
    private boolean isRFDev = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read and the device is resolved before the layout is set, so mDev and isRFDev
        // already hold their values when the views are built.
        getExtraData();
        setContentView(R.layout.activity_curtain_type_select);

    }

    private void getExtraData() {
        mExtras = getIntent().getExtras();
        if (null != mExtras) {
            mHandle = mExtras.getInt("handle");
            refreshData();
        }
    }

    /**
     * @description 根据句柄刷新设备信息
     */
    private void refreshData() {
        Object obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        // A Slave result marks an RF device whose DevInfo is built from the slave's own dev_info.
        // Any other result, including null, falls back to a plain device lookup.
        Slave slave = obj instanceof Slave ? (Slave) obj : null;
        if (null != slave) {
            isRFDev = true;
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
        } else {
            isRFDev = false;
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }
    }

    @Override
    protected void initSubView() {
        // The device name is shown only for a single resolved device. With group handles, or when
        // no device was found, the generic list title is used.
        if (mDev != null && MyUtils.isArrayEmpty(mGroupHandles)) {
            /* 设置设备名称 */
            final String name = ZhCurtainDevUtils.getShowNameByType(mDev).toString();
            setTitle(name);
        } else {
            setTitle(getString(R.string.curtain_dev_list_title));
        }
        mLayoutUpDown = (RelativeLayout) findViewById(R.id.rl_curtain_updown);
        mLayoutLeftRigth = (RelativeLayout) findViewById(R.id.rl_curtain_leftright);
        mTvUpDown = (TextView) findViewById(R.id.tv_curtain_type_updown);
        mTvUpDownDesc = (TextView) findViewById(R.id.tv_curtain_type_updown_desc);
        mTvLeftRight = (TextView) findViewById(R.id.tv_curtain_type_leftright);
        mTvLeftRightDesc = (TextView) findViewById(R.id.tv_curtain_type_leftright_desc);
        mTvCurtain = (TextView) findViewById(R.id.tv_curtain_style_curtain);
        mTvScreen = (TextView) findViewById(R.id.tv_curtain_style_screen);
        mBtnOk = (Button) findViewById(R.id.btn_curtain_sel_type_ok);
        setSubViewOnClickListener(mLayoutUpDown);
        setSubViewOnClickListener(mLayoutLeftRigth);
        setSubViewOnClickListener(mTvCurtain);
        setSubViewOnClickListener(mTvScreen);
        setSubViewOnClickListener(mBtnOk);
        // Both selections start at INVALID_PARAM, so the button starts disabled and only
        // checkBtnEnable turns it on.
        mBtnOk.setEnabled(false);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        switch (view.getId()) {
        // Up-down is stored as type 1 and left-right as type 0. Curtain is style 0 and screen is
        // style 1. These bytes go unchanged to the CLib setters.
        case R.id.rl_curtain_updown:
            setSelectedType((byte) 1);
            break;
        case R.id.rl_curtain_leftright:
            setSelectedType((byte) 0);
            break;
        case R.id.tv_curtain_style_curtain:
            setSelectedStyle((byte) 0);
            break;
        case R.id.tv_curtain_style_screen:
            setSelectedStyle((byte) 1);
            break;
        case R.id.btn_curtain_sel_type_ok:
            gotoControlPage();
            break;
        }
    }

    /**
     * @description 设置窗帘类型
     */
    private void setSelectedType(byte type) {
        mType = type;
        // The chosen option gets a white background with 40% black text, and the other gets a 40%
        // black background with 60% white text. A value other than 0 or 1 is still stored in
        // mType, but it changes nothing on screen and skips checkBtnEnable.
        if (1 == type) {
            // UI
            mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));

            mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));

            mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.white));
            mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        } else if (type == 0) {
            // UI
            mTvUpDownDesc.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvUpDown.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));

            mTvLeftRightDesc.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvLeftRight.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));

            mLayoutUpDown.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mLayoutLeftRigth.setBackgroundColor(getResources().getColor(R.color.white));
            checkBtnEnable();
        }
    }

    /**
     * @description 设置窗帘款式
     */
    private void setSelectedStyle(byte style) {
        mStyle = style;
        // Same two-way highlighting as setSelectedType, applied to the curtain and screen labels.
        if (style == 0) {
            // UI
            mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvScreen.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvCurtain.setBackgroundColor(getResources().getColor(R.color.white));
            mTvScreen.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        } else if (style == 1) {
            // UI
            mTvScreen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
            mTvCurtain.setTextColor(getResources().getColor(R.color.linkage_white_transparent_60));
            mTvScreen.setBackgroundColor(getResources().getColor(R.color.white));
            mTvCurtain.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_40));
            checkBtnEnable();
        }
    }

    /**
     * @description 检验确定按钮是否可用
     */
    private void checkBtnEnable() {
        // The button is enabled only when both fields hold a real choice. For example, type 1 with
        // style still -1 keeps it disabled.
        if (mType != INVALID_PARAM && mStyle != INVALID_PARAM) {
            mBtnOk.setEnabled(true);
        } else {
            mBtnOk.setEnabled(false);
        }
    }

    /**
     * @description 跳转到控制板
     */
    private void gotoControlPage() {
        // rs is assigned only in the single-device branch. In the group branch the per-handle
        // results are not kept, so rs stays 0 and the page moves on.
        int rs = 0;
        if (MyUtils.isArrayEmpty(mGroupHandles)) {
            if (isRFDev) {
                rs = CLib.ClZhMotorTypeSet(mHandle, mType, mStyle);
            } else {
                rs = CLib.ClZhclSetType(mHandle, mType, mStyle);
            }
        } else {
            // Each group member picks its setter by MyUtils.isSlaveHandle rather than by isRFDev,
            // because isRFDev describes only the device resolved from mHandle.
            for (int handle : mGroupHandles) {
                if (MyUtils.isSlaveHandle(handle)) {
                    CLib.ClZhMotorTypeSet(handle, mType, mStyle);
                } else {
                    CLib.ClZhclSetType(handle, mType, mStyle);
                }
            }
        }
        if (0 == rs) {
            mExtras.putBoolean("IsFromSelType", true);
            mExtras.putByte("SelType", mType);
            mExtras.putByte("SelStyle", mStyle);
            // A single device opens ZhCurtainTabActivity and a group opens
            // ZhCurtainControlActivity. In both cases finish removes this page, so going back
            // skips the selection.
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                UIHelper.showPage(ZhCurtainTypeSelectActivity.this, ZhCurtainTabActivity.class, mExtras);
            } else {
                // The intent's extras are merged into mExtras before the group control page is
                // launched.
                Bundle args = getIntent().getExtras();
                mExtras.putAll(args);
                UIHelper.showPage(ZhCurtainTypeSelectActivity.this, ZhCurtainControlActivity.class, mExtras);
            }
            finish();
        } else {
            AlertToast.showAlert(ZhCurtainTypeSelectActivity.this, getString(R.string.common_fail));
        }

    }

    @Override
    protected void CallbackHandler(int flag, int handle, int param) {
        // For flags 1, 2, 3 and 11 the handle is resolved again, so mDev and isRFDev follow the
        // latest device data, and the refreshed mDev goes to checkStatus. All other flags are
        // ignored.
        switch (flag) {
        case 1:
        case 2:
        case 3:
        case 11:
            refreshData();
            checkStatus(flag, handle, mDev);
            break;
        default:
            break;
        }
    }
}
