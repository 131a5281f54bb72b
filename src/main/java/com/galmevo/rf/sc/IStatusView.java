/*
 * Contract for a view that holds an on or off status and its change listener.
 */
package com.galmevo.rf.sc;

public interface IStatusView {
    public void setOnStatusChangeListener(IStatusChange change);
    public void setStatus(boolean isOn);
    public boolean getStatus();
    public IStatusChange getStatusChangeListener();
}
