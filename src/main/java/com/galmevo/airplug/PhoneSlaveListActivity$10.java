package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.view.CustomSlidDialog;

class PhoneSlaveListActivity$10 implements CustomSlidDialog.CustomSlidDialogItemOnClickListener {
	final PhoneSlaveListActivity activity;
	final DevInfo dev;
	PhoneSlaveListActivity$10(PhoneSlaveListActivity activity, DevInfo dev){
		this.activity = activity;
		this.dev = dev;
	}

    /**
     * Menu tags are matched against localized strings, so each tag must equal the exact resource
     * text used when the dialog was built. An unmatched tag does nothing but still dismisses the
     * dialog.
     */
    public void onItemClick(CustomSlidDialog dialog, String tag, int which) {
        if (tag.equals(activity.getString(R.string.common_del_dev))) {
            CLib.ClUserDelDev(dev.handle);
        }
        else if (tag.equals(activity.getString(R.string.quik_configer))) {
            Intent intent = new Intent(activity, QuikConfigerOne.class);
            Bundle bundle = new Bundle();
            bundle.putLong("dev_sn", dev.sn);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        else if (tag.equals(activity.getString(R.string.v3_list_long_rename2))) {
            activity.modName(dev);
        }
        else if (tag.equals(activity.getString(ShareData.getDevTypeCallback().getUpgradeTip(dev.sub_type, dev.ext_type)))){
            dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
        	dev.upInfo.download();
        }
        else if (tag.equals(activity.getString(R.string.dev_reroot))) {
            activity.showRebootDialog(dev);
        }
        else if (tag.equals(activity.getString(R.string.watch_video))) {
        		Intent intent = new Intent(activity, VideoTFActivity.class);
        		// Only the slave at idx_slave is passed on. With no slaves the video page opens
        		// without a handle extra.
        		if(dev.objs != null && dev.num_slave > 0 ){
        			Slave  slave = (Slave)dev.objs[dev.idx_slave];
        			if(slave != null)
        				intent.putExtra("handle", slave.handle);
        		}
        		activity.startActivity(intent);
		}
        else if(tag.equals(activity.getString(R.string.dev_change_pwd))){
            activity.changePwdActivity(dev);
        }
        // Reached for every tag, so the dialog always closes after a selection.
        dialog.dismiss();
    }
}
