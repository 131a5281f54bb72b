/*
 * Opens the control page for one device by putting its handle in a Bundle for the device-type
 * callback, then clears two activity flags.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;

class GotoControlRunnable implements Runnable {
    final WujiaListActivity activity;
    final DevInfo devLogin;

    GotoControlRunnable(WujiaListActivity wujiaListActivity, DevInfo devInfo) {
        this.activity = wujiaListActivity;
        this.devLogin = devInfo;
    }

    public void run() {
        Bundle bundle = new Bundle();
        bundle.putInt("handle", this.devLogin.handle);
        ShareData.getDevTypeCallback().gotoControlPage(devLogin.sub_type, devLogin.ext_type, activity, bundle);
        // Both flags are reset only after gotoControlPage returns; if that call throws they stay
        // set.
        activity.isJumpingToControlBoard = false;
        WujiaListActivity.is_onlyone_first = false;
    }
}
