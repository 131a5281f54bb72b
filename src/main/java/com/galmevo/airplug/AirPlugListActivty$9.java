package com.galmevo.airplug;

import android.content.Intent;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.view.StripDialog;

/**
 * Per-device strip menu; it closes before acting so follow-up dialogs do not stack on top of it.
 */
class AirPlugListActivty$9 implements StripDialog.ItemOnClickListener {
  AirPlugListActivty$9( AirPlugListActivty activity, final DevInfo dev ) {
    this.activity = activity;
    this.dev = dev;
  }

  AirPlugListActivty activity;
  DevInfo dev;
  @Override
  public void onItemClick(StripDialog dialog, String item, int index) {
    dialog.dismiss();
    if (item.equals(activity.getString(R.string.v3_list_long_rename2))) {
      activity.modName(dev);
    } else if (item.equals(activity.getString(R.string.v3_list_long_changpwd))) {
      activity.changePwdActivity(dev);
    } else if (item.equals(activity.getString(R.string.v3_list_long_del_dev))) {
      // The swipe is cancelled before deletion so the row does not stay open on a removed device.
      activity.list_air_plug.cancelSwipe();
      activity.DelDev(dev);
    }
    else if (item.equals(activity.getString(R.string.dev_reroot))) {
      activity.showRebootDialog(dev);
    } else if (item.equals(activity.getString(R.string.watch_video))) {
      Intent it = new Intent(activity, VideoTFActivity.class);
      it.putExtra("handle", dev.handle);
      activity.startActivity(it);
    } else if (item.equals(activity.getString(R.string.airplug_rc_match_stb))) {
      // Byte 2 selects the set-top-box match page and 1 the TV page; each passes the matching
      // d_id.
      UIHelper.showRcMatchPage(activity, (byte) 2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);
    } else if (item.equals(activity.getString(R.string.airplug_rc_match_tv))) {
      UIHelper.showRcMatchPage(activity, (byte) 1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
    } else if (item.equals(activity.getString(R.string.sys_dev_action_bind))) {
      // Bind and unbind go through the gateway's main_handle, not the device's own handle.
      CLib.ClRFGWJionAction(dev.main_handle, dev.sn);
    } else if (item.equals(activity.getString(R.string.sys_dev_action_unbind))) {
      // Unbind sends a one-element handle array.
      int[] hds = new int[1];
      hds[0] = dev.handle;
      CLib.ClRFGWDevDel(dev.main_handle, hds);
    }
  }
}
