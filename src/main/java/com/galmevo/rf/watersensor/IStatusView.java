/*
 * A view holding a boolean status, with a change listener that can be set and read back.
 */
package com.galmevo.rf.watersensor;

public interface IStatusView {

	public void setOnStatusChangeListener(IStatusChange v);
	
	public IStatusChange getStatusChangeListener();
	
	public boolean getStatus();
	
	public void setStatus(boolean status);
}
