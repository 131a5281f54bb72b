/*
 * Dispatches a choice from a device's slide dialog. It compares the chosen label text with
 * localized strings and then calls the matching activity action, opens a page, or sends a native
 * command. The dialog is dismissed after any branch, including when no label matches.
 */
package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

class SlidItemClickListener implements CustomSlidDialog.CustomSlidDialogItemOnClickListener {
    final WujiaListActivity activity;
    final DevInfo dev;

    SlidItemClickListener(WujiaListActivity wujiaListActivity, DevInfo devInfo) {
        this.activity = wujiaListActivity;
        this.dev = devInfo;
    }

    /**
     * Matching uses exact text in branch order, so the first branch whose string equals str wins,
     * and an unknown label falls through to the dismiss.
     */
    public void onItemClick(CustomSlidDialog custmDialog, String str, int pos) {
        if (str.equals(this.activity.getString(R.string.v3_list_long_rename2))) {
            this.activity.modName(this.dev);
        } else if (str.equals(this.activity.getString(R.string.v3_list_long_changpwd))) {
            this.activity.changePwdActivity(this.dev);
        } else if (str.equals(this.activity.getString(R.string.v3_list_long_changmatch))) {
            // The edit page receives the handle under "dev_handle", while the video page below
            // uses the key "handle".
            Intent intent = new Intent(this.activity, SmartSocketEditInfoActivity.class);
            intent.putExtra("dev_handle", this.dev.handle);
            this.activity.startActivity(intent);
        } else if (str.equals(this.activity.getString(R.string.v3_list_long_del_dev))) {
            this.activity.delDev(this.dev);
        } else if (str.equals(this.activity.getString(ShareData.getDevTypeCallback().getUpgradeTip(this.dev.sub_type, this.dev.ext_type)))) {
            Log.Activity.d("点击事件  开始升级");
            this.activity.devUpgrade(this.dev);
        } else if (str.equals(this.activity.getString(R.string.dev_reroot))) {
            this.activity.showRebootDialog(this.dev);
        } else if (str.equals(this.activity.getString(R.string.watch_video))) {
            Intent intent = new Intent(this.activity, VideoTFActivity.class);
            intent.putExtra("handle", this.dev.handle);
            this.activity.startActivity(intent);
        } else if (str.equals(this.activity.getString(R.string.sys_dev_action_bind))) {
            // Shows a reminder toast, then asks the gateway (main_handle) to join this device by
            // serial.
            AlertToast.showAlert(this.activity.getBaseContext(), this.activity.getString(R.string.rf_bind_remind));
            CLib.ClRFGWJionAction(this.dev.main_handle, this.dev.sn);
        } else if (str.equals(this.activity.getString(R.string.sys_dev_action_unbind))) {
            this.activity.clickUnbind(this.dev);
        } else if (str.equals(this.activity.getString(R.string.airplug_rc_match_stb))) {
            // Set-top box matching passes type byte 2 and the stb_info d_id; the TV branch passes
            // 1 and the tv_info d_id.
            UIHelper.showRcMatchPage(this.activity, (byte) 2, this.dev.airPlug.priv_rc.stb_info.d_id, this.dev.handle);
        } else if (str.equals(this.activity.getString(R.string.airplug_rc_match_tv))) {
            UIHelper.showRcMatchPage(this.activity, (byte) 1, this.dev.airPlug.priv_rc.tv_info.d_id, this.dev.handle);
        } else if (str.equals(this.activity.getString(R.string.list_info_quick_power)) || str.equals(this.activity.getString(R.string.list_info_quick_power_on)) || str.equals(this.activity.getString(R.string.list_info_quick_power_off))) {
            this.activity.setListInfoPower(this.dev);
        } else if (str.equals(this.activity.getString(R.string.magnet_left_slid_protect))) {
            // The protect and unprotect labels share setListInfoProtect, and the boolean picks
            // which one applies.
            this.activity.setListInfoProtect(this.dev, true);
        } else if (str.equals(this.activity.getString(R.string.magnet_left_slid_unprotect))) {
            this.activity.setListInfoProtect(this.dev, false);
        } else if (str.equals(this.activity.getString(R.string.common_report_loss)) || str.equals(this.activity.getString(R.string.common_report_unloss))) {
            this.activity.setListReportLoss(this.dev);
        }
        // Dismissal runs after the action, so an action that opens its own dialog does so while
        // this one is still showing.
        custmDialog.dismiss();
    }
}
