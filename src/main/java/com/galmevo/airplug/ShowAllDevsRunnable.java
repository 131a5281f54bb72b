/*
 * Lets the activity's showAllDevs run as a posted task.
 */
package com.galmevo.airplug;

class ShowAllDevsRunnable implements Runnable{
	final WujiaListActivity activity;
	
	ShowAllDevsRunnable(WujiaListActivity activity){
		this.activity = activity;
	}
	
	public void run()
	{
		activity.showAllDevs();
	}
}
