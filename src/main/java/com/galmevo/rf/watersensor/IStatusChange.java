/*
 * Callback receiving the status view and its new boolean status.
 */
package com.galmevo.rf.watersensor;

public interface IStatusChange {
	public void onStatusChange(IStatusView v, boolean bStatus);
}
