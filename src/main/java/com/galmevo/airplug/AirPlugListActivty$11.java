package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Confirms a rename; an empty or null name keeps the dialog open and shows a prompt.
 */
class AirPlugListActivty$11 implements View.OnClickListener {
  AirPlugListActivty$11( AirPlugListActivty activity, final CustomSlidDialog dialog, final DevInfo dev_air_plug ) {
    this.activity = activity;
    this.dialog = dialog;
    this.dev_air_plug = dev_air_plug;
  }

  AirPlugListActivty activity;
  CustomSlidDialog dialog;
  DevInfo dev_air_plug;
  public void onClick(View v) {
    String str = dialog.getTypeString();
    if (str != null && str.length() > 0) {
      // Devices with sub_type 152 and ext_type 1 are renamed through the rc call instead of the
      // nickname call.
      if( dev_air_plug.sub_type == 152 && dev_air_plug.ext_type == 1) {
        CLib.ClRcChangeName(dev_air_plug.handle, str);
      } else {
        CLib.ClUserModifyNickname(dev_air_plug.handle, str);
      }
      dialog.dismiss();
    } else {
      AlertToast.showAlert(activity, activity.getString(R.string.slave_input_name));
    }
  }
}
