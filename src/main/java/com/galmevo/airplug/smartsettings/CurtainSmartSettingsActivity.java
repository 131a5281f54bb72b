/*
 * Shows a curtain motor's settings. The timer and bind entries open other screens, two child items
 * switch the open type between up/down and left/right, and a reboot entry appears only when
 * ZhCurtainTabActivity.isRFDev is false. refreshData loads the device object and motor info for
 * mHandle, and refreshUI copies the motor type into the items. onResume and the listed callbacks
 * run both and then ask cmdHandler to redraw. Changing the open type writes to this motor and to
 * any bound partner, and the same isRFDev flag picks which CLib call is used.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainBindDevActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘智能设置界面
 */
public class CurtainSmartSettingsActivity extends BaseSmartSettingsActivity {
    private SmartSettingsItem mTimerItem;    // 定时
    private SmartSettingsItem mBindItem;     // 绑定
    private SmartSettingsItem mOpenTypeItem; // 开合类型
    private SmartSettingsItem mRebootItem;   // 重启
    private SmartSettingsItem mUpDownItem;   // 上下
    private SmartSettingsItem mLeftRightItem;// 左右
    /**
     * Child list for the open-type item; it is cleared on each provide so the two children are
     * never added twice.
     */
    private List<SmartSettingsItem> mTempList;

    private Obj obj;
    private DevInfo mDev;
    private ZhMotorInfo mMotor;
    /**
     * Copies mMotor.type so the listener can ignore taps on the type that is already active.
     */
    byte mCurtainType; // 1: 上下, 0: 左右

    private SmartSettingsItem.OnSelectedListener mItemListener =
            new SmartSettingsItem.OnSelectedListener<String>() {
        @Override
        public void onSelected(View v, String title, String desc) {
            // Timer and bind are recognised by title, while the two open-type children are
            // recognised by desc.
            if (getString(R.string.common_timer).equals(title)) {
                Intent intent = new Intent(CurtainSmartSettingsActivity.this, ZhCurtainTimerListActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else if (getString(R.string.pop_menu_bind_curtain).equals(title) && !MyUtils.isFastDoubleClick()) {
                handleBind();
            } else if (getString(R.string.curtain_type_updown).equals(desc) && mCurtainType != 1) {
                changeOpenType();
                cmdHandler.doRefreshNow();
            } else if (getString(R.string.curtain_type_leftright).equals(desc) && mCurtainType != 0) {
                changeOpenType();
                cmdHandler.doRefreshNow();
            }
        }
    };

    final void handleBind() {
        if (hasBindableDev()) {
            UIHelper.showPage(this, ZhCurtainBindDevActivity.class, mBundle);
        } else {
            AlertToast.showCenterTips(this, getString(R.string.curtain_no_bindable_dev_tip), 3000);
        }
    }

    /**
     * Reads fresh motor info by handle rather than the cached mMotor. Without motor info, or with
     * no devices of the same type to bind, it returns false.
     */
    private boolean hasBindableDev() {
        ZhMotorInfo info = ZhCurtainDevUtils.getMotorInfo(mHandle);
        if (info == null) return false;
        List<DevInfo> bindable = ZhCurtainDevUtils.findAllBindableDev(this.mHandle, info.type);
        if (bindable != null && !bindable.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Toggles the type: 0 becomes 1 and any other value becomes 0. isRFDev picks between
     * ClZhMotorTypeSet and ClZhclSetType. The bound partner is found by magic and the old type,
     * then given the new type at its own index. Success is reported only when every call made
     * returns 0.
     */
    final void changeOpenType() {
        if (mMotor != null) {
            boolean directlyRf = ZhCurtainTabActivity.isRFDev;
            byte type = mMotor.type == 0 ? (byte) 1 : (byte) 0;

            int ret1 = directlyRf ?
                    CLib.ClZhMotorTypeSet(mHandle, type, mMotor.index)
                    : CLib.ClZhclSetType(mHandle, type,  mMotor.index);

            // 同时改变绑定设备的类型
            DevInfo info = ZhCurtainDevUtils.findBindDev(mHandle, mMotor.magic, mMotor.type);
            if (info != null) {
                ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(info.handle);
                // If the partner has no motor info, its type is left unchanged and no toast is
                // shown, even if ret1 failed.
                if (motor != null) {
                    int ret2 = directlyRf ?
                            CLib.ClZhMotorTypeSet(info.handle, type, motor.index)
                            : CLib.ClZhclSetType(info.handle, type, motor.index);
                    if (ret1 == 0 && ret2 == 0) {
                        AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
                    }
                    else {
                        AlertToast.showAlert(this, getString(R.string.common_fail));
                    }
                }
            } else {
                if (ret1 == 0) {
                    AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
                } else {
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                }
            }
        }
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        // 定时
        if (mTimerItem == null) {
            mTimerItem = obtainTimerItem(mItemListener);
            mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
        }
        items.add(mTimerItem);
        // 绑定
        if (mBindItem == null) {
            mBindItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.pop_menu_bind_curtain), null,
                    "", mItemListener);
        }
        items.add(mBindItem);

        if (mTempList == null) {
            mTempList = new ArrayList<SmartSettingsItem>();
        } else {
            mTempList.clear();
        }

        // Children are created once and reused; refreshUI toggles their check flags.
        if (mUpDownItem == null) {
            mUpDownItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_updown), null ,false);
        }
        if (mLeftRightItem == null) {
            mLeftRightItem = SmartSettingsItem.buildExtensibleChild(getString(R.string.curtain_type_leftright), null ,false);
        }
        mTempList.add(mUpDownItem);
        mTempList.add(mLeftRightItem);
        // 开合类型
        if (mOpenTypeItem == null) {
            mOpenTypeItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.curtain_type_open), null,
                    "", false, mTempList, mItemListener);
            mOpenTypeItem.setLastItem(true);
        }
        items.add(mOpenTypeItem);

        // 重启
        if (!ZhCurtainTabActivity.isRFDev) {
            if (mRebootItem == null) {
                mRebootItem = obtainRebootItem();
                mRebootItem.setTitleMsg(getString(R.string.parameter_adjust), null, true, true, null);
            }
            items.add(mRebootItem);
        }
        return items;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // Loads the state without checking it; refreshUI skips all updates when mMotor is null.
        refreshData();
    }

    @Override
    protected boolean obtainDevFlag() {
        return !ZhCurtainTabActivity.isRFDev;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_CURTAIN;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        refreshUI();
        cmdHandler.doRefreshNow();
    }

    private void refreshUI() {
        // Motor types other than 0 and 1 leave the items and mCurtainType unchanged.
        if (mMotor != null) {
            if (mMotor.type == 1) {
                mCurtainType = 1;
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_updown);
                mUpDownItem.mSelectStat = true;
                mLeftRightItem.mSelectStat = false;
            } else if (mMotor.type == 0){
                mCurtainType = 0;
                mOpenTypeItem.mSelectDesc = getString(R.string.curtain_type_leftright);
                mUpDownItem.mSelectStat = false;
                mLeftRightItem.mSelectStat = true;
            }
        }
    }

    private void refreshData() {
        // When an object exists for the handle it is cast to Slave, and its dev_info is wrapped as
        // a virtual device; otherwise the device is looked up directly.
        obj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (obj != null) {
            mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave) obj).dev_info);
        }else {
            mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        }

        // Motor info is fetched by handle on its own, whether or not obj was found.
        mMotor = ZhCurtainDevUtils.getMotorInfo(mHandle);
    }

    @Override
    protected void CallbackHandler(int cbtype, int handle, int result) {

        super.CallbackHandler(cbtype, handle, result);
        // There is no handle check here, so events of these types from any device trigger a reload
        // and redraw.
        switch (cbtype) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshData();
                refreshUI();
                cmdHandler.doRefreshNow();
                break;
        }
    }
}
