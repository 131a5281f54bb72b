package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;

/**
 * Opens the control page for the device that logged in, then clears the jump flags.
 */
class AirPlugListActivty$16 implements Runnable {
  AirPlugListActivty$16( AirPlugListActivty activity, DevInfo dev_longin ) {
    this.activity = activity;
    this.dev_longin = dev_longin;
  }

  AirPlugListActivty activity;
  DevInfo dev_longin;
  @Override
  public void run() {
    Bundle bd = new Bundle();
    bd.putInt("handle", dev_longin.handle);
    ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type
        , dev_longin.ext_type, activity, bd);
    // Cleared only after gotoControlPage has been called, so taps made before this run are still
    // ignored.
    activity.isJumpingToControlBoard = false;
    activity.is_onlyone_first = false;
  }
}
