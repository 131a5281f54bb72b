package com.galmevo.airplug;

import android.view.View;

/**
 * Opens the add-device strip dialog.
 */
class AirPlugListActivty$6 implements View.OnClickListener {
  AirPlugListActivty$6( AirPlugListActivty activity ) {
    this.activity = activity;
  }

  AirPlugListActivty activity;
  public void onClick(View v) {
    activity.addDevStripDialog();
  }
}
