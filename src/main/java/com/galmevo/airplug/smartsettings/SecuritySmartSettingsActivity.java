/*
 * Lists read-only system information for a security device: its formatted serial number and, when
 * the library reports a software version, two version rows. The labels on those rows depend on
 * whether the launch extras marked the device as an RF slave. That flag defaults to false until
 * obtainExtrasData sets it.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SecuritySmartSettingsActivity extends BaseSmartSettingsActivity{
    private boolean mIsRFSlave = false;
    @Override
    protected void obtainExtrasData(Bundle bundle) {
        mIsRFSlave = bundle.getBoolean("is_rf_slave");
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(true);
        setTitle("设置");
        setBackButtonVisibility(true);
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> list = new ArrayList<>();
        SmartSettingsItem<String> item;
         item= SmartSettingsItem.buildRightNoneItem(getString(R.string.intelcenter_sys_sn), null, MyUtils.formatSnShow(mSn), null);
        item.setTitleMsg(getString(R.string.intelcenter_sys_info), null, true, true, null);
        list.add(item);
        // Status is looked up by handle on every call; when it is null, only the serial row is
        // shown.
        SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
        if (slaveStatInfo != null) {
            if (!TextUtils.isEmpty(slaveStatInfo.softVersion)) {
                // For an RF slave the two values are labelled hardware and software version;
                // otherwise they are labelled software and upgrade version.
                list.add(SmartSettingsItem.buildRightNoneItem(mIsRFSlave ? getString(R.string.hardware_version) : getString(R.string.intelcenter_sofe_version),
                        null, slaveStatInfo.softVersion, null));
                item = SmartSettingsItem.buildRightNoneItem(mIsRFSlave ? getString(R.string.software_version) : getString(R.string.intelcenter_upgrade_version),
                        null, slaveStatInfo.upgradeVersion, null);
                list.add(item);
            }
            // Marks the upgrade row as last, or the serial row if the version rows were skipped
            // because softVersion was empty.
            item.setLastItem(true);
        }
        return list;
    }
}
