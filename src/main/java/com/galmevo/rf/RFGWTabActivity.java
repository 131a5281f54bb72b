/*
 * Sets up a two-tab page for one gateway device. The base tab activity builds its tabs from three
 * arrays: page classes, icons and label strings. These arrays must stay the same length and in the
 * same order, so index 0 is the device control page and index 1 the smart settings page.
 * initOrRefreshData looks the device up by the inherited handle, and refreshTitle names the page
 * after the device only when that lookup found it.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;

public class RFGWTabActivity extends BaseSimpleTabActivity {

    private DevInfo devInfo;

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    @Override
    protected Class[] getChildPages() {
        return new Class[] {
                RFGWDNewControlActivity.class,
                GatewaySmartSettingsActivity.class,
        };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {
                R.drawable.tab_dev_clickeed,
                R.drawable.rf_gw_tab_set,
        };
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {
                R.string.list_tab_dev,
                R.string.tab_settings,
        };
    }

    @Override
    protected boolean initOrRefreshData() {
        // Returns false when no device matches the handle, leaving devInfo null so refreshTitle
        // keeps the current title.
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        return devInfo != null;
    }

    @Override
    protected void refreshTitle() {
        if (devInfo != null) {
            setTitle(WuDev.getWuDevName(devInfo));
        }
    }

    @Override
    protected void initOrRefreshUi() {
        super.initOrRefreshUi();
        setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
    }
}
