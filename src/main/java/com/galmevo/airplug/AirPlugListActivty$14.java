package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

/**
 * Cancel button of the password dialog; it only closes the dialog.
 */
class AirPlugListActivty$14 implements View.OnClickListener {
  AirPlugListActivty$14( AirPlugListActivty activity, final CustomSlidDialog dialog ) {
    this.activity = activity;
    this.dialog = dialog;
  }

  AirPlugListActivty activity;
  CustomSlidDialog dialog;
  public void onClick(View v) {
    dialog.dismiss();
  }
}
