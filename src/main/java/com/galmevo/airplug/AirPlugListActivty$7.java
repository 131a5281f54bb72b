package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * Opens phone number entry in register mode with the v3 login flag.
 */
class AirPlugListActivty$7 implements CustomDialogInterface.OnClickListener {
  AirPlugListActivty$7( AirPlugListActivty activity, final CustomDialog cDialog ) {
    this.activity = activity;
    this.cDialog = cDialog;
  }

  AirPlugListActivty activity;
  CustomDialog cDialog;
  @Override
  public void onClick(CustomDialogInterface cdi, int arg1, CharSequence cs) {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putBoolean("isRegister", true);
    bundle.putBoolean("is_v3_login", true);
    intent.setClass(activity, PhoneInputNumActivity.class);
    intent.putExtras(bundle);
    activity.startActivity(intent);
    cDialog.dismiss();
  }
}
