/*
 * Finishes the control activity when run; that activity posts it with a 15-minute delay and
 * restarts it on every resume and open tap.
 */
package com.galmevo.rf.hutlon.ui;

import com.ixnezo.utils.Log;

class PageTimerTask implements Runnable {
    final HutlonSmartControlActivity activity;
    PageTimerTask(HutlonSmartControlActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Log.Activity.i("do page timer.");
        activity.finish();
    }
}
