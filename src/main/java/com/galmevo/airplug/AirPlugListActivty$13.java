package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * Confirms a new device password; an empty entry keeps the dialog open.
 */
class AirPlugListActivty$13 implements View.OnClickListener {
  AirPlugListActivty$13( AirPlugListActivty activity, final CustomSlidDialog dialog, final DevInfo dev_air_plug ) {
    this.activity = activity;
    this.dialog = dialog;
    this.dev_air_plug = dev_air_plug;
  }

  AirPlugListActivty activity;
  CustomSlidDialog dialog;
  DevInfo dev_air_plug;
  public void onClick(View v) {
    String pwd = dialog.getTypeString();
    if (pwd != null && pwd.length() > 0) {
      // These flags are set before the user is stored so the activity can tell that the next login
      // result belongs to this device.
      activity.try_login_dev_sn = dev_air_plug.sn;
      activity.is_try_login = true;

      // The serial is formatted before use as the user key, and all users are saved right away.
      UserManager.sharedUserManager().addUser(MyUtils.FormatSn(dev_air_plug.sn), pwd, dev_air_plug.sub_type);
      UserManager.sharedUserManager().saveAllUserInfo(activity);
      dialog.dismiss();
    } else {
      AlertToast.showAlert(activity,
          activity.getString(R.string.sys_settings_pwd_desp));
    }
  }
}
