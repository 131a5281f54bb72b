/*
 * Callback that receives a status view and its new on or off state.
 */
package com.galmevo.rf.sc;

public interface IStatusChange {
    public void onStatusChange(IStatusView view, boolean isOn);
}
