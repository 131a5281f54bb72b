package com.galmevo.airplug;

import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

/**
 * On confirm the app goes to background only when is_phone_menu is false; the dialog always
 * closes.
 */
class AirPlugListActivty$8 implements CustomDialogInterface.OnClickListener {
  AirPlugListActivty$8( AirPlugListActivty activity, final CustomDialog cDialog ) {
    this.activity = activity;
    this.cDialog = cDialog;
  }

  AirPlugListActivty activity;
  CustomDialog cDialog;
  @Override
  public void onClick(CustomDialogInterface cdi, int arg1, CharSequence cs) {
    if (!activity.is_phone_menu) {
      activity.gotoBackground();
    }
    cDialog.dismiss();
  }
}
