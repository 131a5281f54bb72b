/*
 * Polls the gateway every 5 s for the work state of the slaves LightRemoteControl reports as
 * visible. Each poll clears isPowerClicked, so rows then show the reported power. Rescheduling
 * stops once no slave is visible.
 */
package com.galmevo.rf.dianwei;

import com.ixnezo.clib.CLib;

/**
 * 定时查询当前可见slave状态的Runnable
 * @see LightRemoteControl
 *
 */
class QueryRunnable implements Runnable {
    final LightRemoteControl owner;

    QueryRunnable(LightRemoteControl _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        if (owner.visibleSlaves.size() > 0) {
            int[] handles = new int[owner.visibleSlaves.size()];
            for (int i = 0; i < owner.visibleSlaves.size(); i++) {
                handles[i] = owner.visibleSlaves.get(i);
            }
            owner.isPowerClicked = false;
            CLib.ClRFGWDevWorkQuery(owner.handle, handles);
            owner.queryHandler.postDelayed(this, 5 * 1000);
        }
    }
}
