package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;

/**
 * Row long action: refused while a jump is pending or while the upgrade status is 3 or higher.
 */
class AirPlugListActivty$ChildViewHolder$2 implements View.OnClickListener {
  AirPlugListActivty$ChildViewHolder$2( AirPlugListActivty.ChildViewHolder holder, final DevInfo dev ) {
    this.holder = holder;
    this.dev = dev;
  }

  AirPlugListActivty.ChildViewHolder holder;
  DevInfo dev;
  public void onClick(View v) {
    if (holder.activity.isJumpingToControlBoard) {
      return;
    }
    // 正在升级中不允许操作
    if( dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 3 ) {
      AlertToast.showAlert(holder.activity.getBaseContext(), holder.activity.getString(R.string.v3_is_upgrating));
      return;
    }
    holder.activity.onLongClickAPlug(dev);
  }
}
