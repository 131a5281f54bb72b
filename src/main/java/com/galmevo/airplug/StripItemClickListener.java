/*
 * Handles a choice from the strip dialog: it dismisses the dialog first, then matches the label
 * text against localized strings to rename, edit labels, delete, reboot, open video, match
 * remotes, or bind or unbind. Deleting also clears stored ring, history and door-history data for
 * each child object of the device.
 */
package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.common.CommRingHelper;

import java.io.InvalidObjectException;

class StripItemClickListener implements StripDialog.ItemOnClickListener {
    final WujiaListActivity activity;
    final DevInfo dev;

    StripItemClickListener(WujiaListActivity wujiaListActivity, DevInfo devInfo) {
        this.activity = wujiaListActivity;
        this.dev = devInfo;
    }

    public void onItemClick(StripDialog stripDialog, String str, int pos) {
        // The dialog is dismissed before any action, so it is gone even if that action throws.
        stripDialog.dismiss();
        if (str.equals(this.activity.getString(R.string.v3_list_long_rename2))) {
            this.activity.modName(this.dev);
        } else if (str.equals(this.activity.getString(R.string.label_edit))) {
            this.activity.editLabel(this.dev);
        } else if (str.equals(this.activity.getString(R.string.label_add))) {
            UIHelper.showCreateLabelPage(this.activity);
        } else if (str.equals(this.activity.getString(R.string.v3_list_long_changpwd))) {
            this.activity.changePwdActivity(this.dev);
        } else if (str.equals(this.activity.getString(R.string.v3_list_long_del_dev))) {
            // Cancels any open swipe on the list before the device is deleted.
            this.activity.list_air_plug.cancelSwipe();
            this.activity.delDev(this.dev);
            // Cleanup runs only when the device and its objs list are both non-null; each obj is
            // cast to Slave to read its serial.
            if (!(this.dev == null || this.dev.objs == null)) {
                for (Obj obj : this.dev.objs) {
                    // curSn keys the ring item, the local history fallback and both door-history
                    // records.
                    long curSn = ((Slave) obj).sn;
                    CommRingHelper.getHelper(this.activity).removeRingItem(curSn);
                    // Tries deleting history through the query helper for the obj handle; if that
                    // throws InvalidObjectException, local history of RfCommHistoryItem entries
                    // under the serial is deleted instead.
                    try {
                        new CommHistoryQueryHelper(this.activity, obj.handle, this.activity.isPhoneUser).deleteHistory();
                    } catch (InvalidObjectException ex) {
                        ex.printStackTrace();
                        new CommLocHisHelper<>(this.activity, curSn, RfCommHistoryItem.class).deleteHistory();
                    }
                    // Both door-history records are removed for every obj, whichever history path
                    // ran.
                    this.activity.doorHistoryLocalUtil.delLastTimeToJSON(curSn);
                    this.activity.doorHistoryLocalUtil.delHistoryToJSON(curSn);
                }
            }
        } else if (str.equals(this.activity.getString(R.string.dev_reroot))) {
            this.activity.showRebootDialog(this.dev);
        } else if (str.equals(this.activity.getString(R.string.watch_video))) {
            Intent intent = new Intent(this.activity, VideoTFActivity.class);
            intent.putExtra("handle", this.dev.handle);
            this.activity.startActivity(intent);
        } else if (str.equals(this.activity.getString(R.string.airplug_rc_match_stb))) {
            UIHelper.showRcMatchPage(this.activity, (byte) 2, this.dev.airPlug.priv_rc.stb_info.d_id, this.dev.handle);
        } else if (str.equals(this.activity.getString(R.string.airplug_rc_match_tv))) {
            UIHelper.showRcMatchPage(this.activity, (byte) 1, this.dev.airPlug.priv_rc.tv_info.d_id, this.dev.handle);
        } else if (str.equals(this.activity.getString(R.string.sys_dev_action_bind))) {
            AlertToast.showAlert(this.activity.getBaseContext(), this.activity.getString(R.string.rf_bind_remind));
            // Shows two toasts in a row: the bind reminder, then the binding status through the
            // application context.
            CLib.ClRFGWJionAction(this.dev.main_handle, this.dev.sn);
            AlertToast.showAlert(this.activity.getApplicationContext(), this.activity.getString(R.string.sys_dev_binding));
        } else if (str.equals(this.activity.getString(R.string.sys_dev_action_unbind))) {
            this.activity.clickUnbind(this.dev);
        }
    }
}
