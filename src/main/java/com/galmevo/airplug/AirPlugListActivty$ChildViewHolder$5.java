package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;

/**
 * Edit button in the swiped row; it closes the swipe before opening the editor.
 */
class AirPlugListActivty$ChildViewHolder$5 implements View.OnClickListener {
  AirPlugListActivty$ChildViewHolder$5( AirPlugListActivty.ChildViewHolder holder, final DevInfo devInfo ) {
    this.holder = holder;
    this.devInfo = devInfo;
  }

  AirPlugListActivty.ChildViewHolder holder;
  DevInfo devInfo;
  public void onClick(View v) {
    holder.activity.list_air_plug.cancelSwipe();
    holder.activity.onClickEditImg(devInfo);
  }
}
