package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

/**
 * Upgrade button in the swiped row; it closes the swipe and then starts the download with the list
 * handler.
 */
class AirPlugListActivty$ChildViewHolder$4 implements View.OnClickListener {
  AirPlugListActivty$ChildViewHolder$4( AirPlugListActivty.ChildViewHolder holder, final DevInfo devInfo ) {
    this.holder = holder;
    this.devInfo = devInfo;
  }

  AirPlugListActivty.ChildViewHolder holder;
  DevInfo devInfo;
  public void onClick(View v) {
    holder.activity.list_air_plug.cancelSwipe();
    devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
    devInfo.upInfo.download();
  }
}
