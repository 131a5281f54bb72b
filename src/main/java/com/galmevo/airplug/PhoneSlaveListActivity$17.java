package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;

class PhoneSlaveListActivity$17 implements StripDialog.ItemOnClickListener {
    final PhoneSlaveListActivity activity;
    final DevInfo dev;
    PhoneSlaveListActivity$17(PhoneSlaveListActivity activity, DevInfo dev){
        this.activity = activity;
        this.dev = dev;
    }
    @Override
    public void onItemClick(StripDialog dialog, String tag, int which) {
        // The dialog is dismissed first, so every branch runs with it already closed, including a
        // tag that matches nothing.
        dialog.dismiss();
        if(tag.equals(activity.getString(R.string.v3_list_long_rename2))){
            activity.modName(dev);
        }
        else if(tag.equals(activity.getString(R.string.v3_list_long_changpwd))){
            activity.changePwdActivity(dev);
        }
        else if(tag.equals(activity.getString(R.string.v3_list_long_del_dev))){
        	// The row swipe is cancelled before deleting, so no swiped row is left over a device
        	// that is gone.
        	activity.exList_Eqlist.cancelSwipe();
        	int res=CLib.ClUserDelDev(dev.handle);
        	// A non-zero result from the delete call is reported as a failure.
        	if(res!=0)
        		AlertToast.showAlert(activity, activity.getString(R.string.phone_delete_device_fail));
        }
        else if (tag.equals(activity.getString(R.string.dev_reroot))) {
            activity.showRebootDialog(dev);
        }
		else if(tag.equals(activity.getString(R.string.watch_video))) { // 视频查看
			Intent intent = new Intent(activity, VideoTFActivity.class);
			if(dev.objs != null && dev.num_slave > 0 ){
				Slave slave = (Slave) dev.objs[dev.idx_slave];
				if(slave != null)
					intent.putExtra("handle", slave.handle);
			}
			activity.startActivity(intent);
		}
        else if (tag.equals(activity.getString(R.string.airplug_rc_match_stb))) { // 遥控器配对机顶盒
            // Byte 2 selects the set-top-box pairing page and byte 1 the TV page, each with that
            // device's d_id.
            UIHelper.showRcMatchPage(activity, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
        }
        else if (tag.equals(activity.getString(R.string.airplug_rc_match_tv))) { // 遥控器配对电视
            UIHelper.showRcMatchPage(activity, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
        }
    }
}
