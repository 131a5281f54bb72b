package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Log;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Long-press menu for one device; each item is matched by its displayed label, so the menu must be
 * built from the same string resources.
 */
class AirPlugListActivty$10 implements CustomSlidDialog.CustomSlidDialogItemOnClickListener {
  AirPlugListActivty$10( AirPlugListActivty activity, final DevInfo dev_air_plug ) {
    this.activity = activity;
    this.dev_air_plug = dev_air_plug;
  }

  AirPlugListActivty activity;
  DevInfo dev_air_plug;
  public void onItemClick(CustomSlidDialog dialog, String item, int index) {
    if (item.equals(activity.getString(R.string.v3_list_long_rename2))) {
      activity.modName(dev_air_plug);
    } else if (item.equals(activity.getString(R.string.v3_list_long_changpwd))) {
      activity.changePwdActivity(dev_air_plug);
    } else if (item.equals(activity.getString(R.string.v3_list_long_changmatch))) {
      Intent intent = new Intent(activity,
          SmartSocketEditInfoActivity.class);
      intent.putExtra("dev_handle", dev_air_plug.handle);
      activity.startActivity(intent);
    } else if (item.equals(activity.getString(R.string.common_del_dev))) {
      activity.DelDev(dev_air_plug);
    }
    else if (item.equals(activity.getString(ShareData.getDevTypeCallback().getUpgradeTip(dev_air_plug.sub_type, dev_air_plug.ext_type)))) {
      Log.Activity.d("点击事件  开始升级");
      // The handler must be set before download() so progress callbacks reach the list screen.
      dev_air_plug.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
      dev_air_plug.upInfo.download();
    } else if (item.equals(activity.getString(R.string.dev_reroot))) {
      activity.showRebootDialog(dev_air_plug);
    }
    else if (item.equals(activity.getString(R.string.watch_video))) {
      Intent it = new Intent(activity, VideoTFActivity.class);
      // Without slaves the video page opens with no "handle" extra; idx_slave is assumed to be
      // within objs.
      if (dev_air_plug.objs != null && dev_air_plug.num_slave > 0 ) {
        Slave slave = (Slave) dev_air_plug.objs[dev_air_plug.idx_slave];
        if( slave != null ) {
          it.putExtra("handle", slave.handle);
        }
      }
      activity.startActivity(it);
    }
    // Dismisses the dialog for every item, including labels that match no branch.
    dialog.dismiss();
  }
}
