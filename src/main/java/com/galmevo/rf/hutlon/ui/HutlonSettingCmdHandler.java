/*
 * Connects the shared command handler to HutlonSettingActivity: refreshes rebuild its UI, and both
 * the first and last command hooks send through sendCmd.
 */
package com.galmevo.rf.hutlon.ui;

import com.galmevo.common.CommCmdHandler;

class HutlonSettingCmdHandler extends CommCmdHandler {
    final HutlonSettingActivity activity;

    HutlonSettingCmdHandler(HutlonSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRefresh() {
        activity.refreshUI();
    }

    @Override
    public void doLast(int cmd, Object param) {
        activity.sendCmd(cmd, param);
    }

    @Override
    public void doFirst(int cmd, Object param) {
        activity.sendCmd(cmd, param);
    }
}
