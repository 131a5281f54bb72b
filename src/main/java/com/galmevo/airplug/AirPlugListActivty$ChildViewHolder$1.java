package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.view.AlertToast;

/**
 * Row tap: blocked while swiped or while a control-page jump is already pending.
 */
class AirPlugListActivty$ChildViewHolder$1 implements View.OnClickListener {
  AirPlugListActivty$ChildViewHolder$1( AirPlugListActivty.ChildViewHolder holder, final DevInfo dev ) {
    this.holder = holder;
    this.dev = dev;
  }

  AirPlugListActivty.ChildViewHolder holder;
  DevInfo dev;
  public void onClick(View v) {
    if (holder.activity.list_air_plug.isSwiped()) {
      return;
    }
    if (holder.activity.isJumpingToControlBoard  ) {
      return;
    }

    // 正在升级中不允许进入控制界面
    if( dev.upInfo != null && dev.upInfo.getCurrentStatus() >= 1 ) {
      AlertToast.showAlert(holder.activity.getBaseContext(), holder.activity.getString(R.string.v3_is_upgrating));
    } else if ( ( holder.activity.groupData.get( holder.groupIndex ) ).equals( holder.activity.getString(R.string.slave_lan_scan) )) {
      holder.activity.addScanDev( dev );
    } else if( ShareData.getDevTypeCallback().getDevTypeClass(dev ) == null ) {
      AlertToast.showAlert(holder.activity.getBaseContext(),
          holder.activity.getString(R.string.unkown_type_state));
    } else {
      // Online devices open their control page; an offline master with last_err 3 gets a password
      // prompt; otherwise the device description is shown.
      if (dev != null && dev.is_online) {
        Bundle bd = new Bundle();
        bd.putInt("handle", dev.handle);

        ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type
            , dev.ext_type, holder.activity, bd);

      } else if (!dev.is_slave && dev.last_err == 3) {
        holder.activity.changePwd( dev );
      } else {
        AlertToast.showAlert(holder.activity.getBaseContext(),
            ShareData.getDevTypeCallback().getDevDescText(holder.activity.getBaseContext(), dev));
      }
    }
  }
}
