/*
 * Describes a WunengDev variant that opens JnbInterTabActivity as its control page and passes the
 * caller's bundle through as extras. It uses the eplug record on DevInfo as sub-device info,
 * reports real device type 6, supports grouping and shares the drip variant's large icon.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class JnbInternationalDev extends WunengDev {


    public JnbInternationalDev(int[] stdSubTypes, int[][] newSubTypes, ArrayList<String> stdLnkgableSubTypes) {
        super(stdSubTypes, newSubTypes, stdLnkgableSubTypes);
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, JnbInterTabActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.jnb_international_list_icon;
    }


    @Override
    public Object getSubDevInfo(DevInfo dev) {
        return dev.eplug;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        ElecApi api = null;

        // The checks run left to right, so a missing eplug or elec_info gives null without reading
        // the support flag. The cast relies on elec_info being an ElecApi.
        if (null != dev.eplug && null != dev.eplug.elec_info
                && dev.eplug.elec_info.is_support_elec_info) {
            api = (ElecApi) dev.eplug.elec_info;
        }

        return api;
    }

    @Override
    public int getRealDeviceType() {
        return 6;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wunen_jnb1;
    }
}
