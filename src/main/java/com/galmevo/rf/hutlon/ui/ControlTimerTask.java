/*
 * Re-enables the control activity's open-lock button and restores its round background when run,
 * which happens two seconds after a successful open command.
 */
package com.galmevo.rf.hutlon.ui;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;

class ControlTimerTask implements Runnable{
    final HutlonSmartControlActivity activity;
    ControlTimerTask(HutlonSmartControlActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.mBtnOpenLock.setBackgroundResource(R.drawable.selector_round_shape);
        activity.mBtnOpenLock.setEnabled(true);
        Log.Activity.i("do control timer.");
    }
}
