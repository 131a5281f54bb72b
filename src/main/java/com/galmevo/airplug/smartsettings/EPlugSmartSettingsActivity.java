/*
 * Builds the smart-settings list for an EPlug device. onProvideItems returns an empty list unless
 * default device info with an eplug record exists. Otherwise it adds a timer row, an LED switch
 * for JnbInternationalDev types, a power-management row only under Chinese language with elec-info
 * support, and a reboot row. The setLastItem and setTitleMsg calls group these rows into sections,
 * and mIsSupportElecSet decides which row heads the parameter-adjust section.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;
import com.ixnezo.devtype.JnbInternationalDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.eplug.PowerManageActivity;

import java.util.ArrayList;

public class EPlugSmartSettingsActivity extends BaseSmartSettingsActivity {
    private boolean mLedExtensible = false;
    /**
     * Set to true once the power-management row is added; it decides whether the reboot row opens
     * its own parameter-adjust section.
     */
    private boolean mIsSupportElecSet = false;

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {

    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_EPLUG;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> itemArrays = new ArrayList<SmartSettingsItem>();
        if (initDefaultDevInfo() && devInfo.eplug != null) {
            EPlug p = devInfo.eplug;
            // 定时设置
            SmartSettingsItem<String>  item = obtainTimerItem(new OnSelectedListener<String>() {
                @Override
                public void onSelected(View view, String oldVlue, String newValue) {
                    // Opens the timer list with this screen's bundle plus the handle, a show-title
                    // flag and the slave flag.
                    Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
                    intent.putExtras(mBundle);
                    intent.putExtra("handle", mHandle);
                    intent.putExtra("ShowTitle", true);
                    intent.putExtra("rfSlave", devInfo.is_slave);
                    mActivity.startActivity(intent);
                }
            });
            item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            item.setLastItem(true);
            itemArrays.add(item);

            // Resolves the device-type class; the instanceof check also rejects null.
            WuDev mWudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (mWudev != null && mWudev instanceof JnbInternationalDev) {
                // 面板指示灯控制
                item.setLastItem(false);
                SmartSettingsItem<Boolean> ledItem = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.v3_led_mode_ctl), null,
                                                              p.led_onoff == 1, new OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View view, Boolean oldVlue, Boolean newValue) {
                        // Maps the switch to 1 or 0; a nonzero return from ClEbCtrlLedPower is
                        // reported through CLib.showRSErro.
                        int value = newValue ? 1 : 0;
                        int iRet = CLib.ClEbCtrlLedPower(mHandle, (byte) value);
                        if (iRet != 0) {
                            CLib.showRSErro(getBaseContext(), iRet);
                        }
                    }
                });
                ledItem.setLastItem(true);
                itemArrays.add(ledItem);
            }

            // 用电管理
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                // The null check on elec_info runs first, so is_support_elec_info is read only
                // when the record exists.
                if (p.elec_info != null && p.elec_info.is_support_elec_info) {
                    item = SmartSettingsItem.buildRightMoreItem(getString(R.string.elec_manage),
                                                                null, null,
                                                                new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldVlue, String newValue) {
                            Intent intent = new Intent(mActivity, PowerManageActivity.class);
                            intent.putExtra("handle", mHandle);
                            intent.putExtra("title", getString(R.string.elec_manage));
                            mActivity.startActivity(intent);
                        }
                    });
                    // The power-management row opens the parameter-adjust section, and the reboot
                    // row then joins it.
                    item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
                    itemArrays.add(item);
                    mIsSupportElecSet = true;
                }
            }
            item = obtainRebootItem();
            // Without the power row, the reboot row starts the parameter-adjust section itself; in
            // both cases it is marked as the section's last row.
            if (!mIsSupportElecSet) {
                item.setTitleMsg(getString(R.string.parameter_adjust), null, true,
                                 false, null);
            }
            item.setLastItem(true);
            itemArrays.add(item);
        }
        return itemArrays;
    }
}
