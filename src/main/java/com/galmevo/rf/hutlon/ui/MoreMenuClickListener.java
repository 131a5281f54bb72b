/*
 * Handles more-menu choices for the tab activity by comparing the chosen label with localized
 * strings: it opens the about page, shows the device-info page or offers a reboot. Labels matching
 * none of the three do nothing.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.R;

class MoreMenuClickListener implements CustomDialogInterface.OnClickListener{
    final HutlonTabActivity activity;

    MoreMenuClickListener(HutlonTabActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(CustomDialogInterface dialogInterface, int which,
            CharSequence s) {
        // Matching uses the displayed text, so a changed string resource changes which branch
        // runs.
        if(s.equals(activity.getString(R.string.sys_settings_about)))
        {
            Intent intent = new Intent();
            intent.putExtra("handle", activity.handle);
            intent.putExtra("is_v3_list", true);
            intent.setClass(activity, AppAboutActivity.class);
            activity.startActivity(intent);
        }
        else if(s.equals(activity.getString(R.string.dev_info_title)))
        {
            // The slave is looked up again before the device-info page is built; nothing is shown
            // when the lookup fails.
            activity.obj = MyUtils.getSlaveBySlaveHandle(activity.handle, activity.isPhoneUser);
            if(null!=activity.obj)
            {
                DevInfo dev = new DevInfo();
                dev.is_slave = true;
                dev.sn = activity.obj.sn;
                dev.handle = activity.obj.handle;
                // An empty name falls back to the serial as text, e.g. sn 12345 becomes nickname
                // "12345".
                dev.nickname = TextUtils.isEmpty(activity.obj.name) ? String.valueOf(activity.obj.sn):activity.obj.name;
                dev.sub_type = activity.obj.dev_info.sub_type;
                UIHelper.showEPlugDevInfoPage(activity,dev);
            }
        }
        else if(s.equals(activity.getString(R.string.sys_dev_reroot)))
        {
            // The reboot dialog opens only when devInfo is set and online; otherwise the offline
            // toast is shown.
            if(null!=activity.devInfo && activity.devInfo.is_online)
            {
                activity.showRebootDialog(activity.devInfo);
            }
            else
            {
                AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_offline));
            }
        }
    }
}
