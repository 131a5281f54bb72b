/*
 * Lets the activity's local list banner be built from a posted task.
 */
package com.galmevo.airplug;

class InitBannerRunnable implements Runnable{
	final WujiaListActivity activity;
	InitBannerRunnable(WujiaListActivity activity){this.activity = activity;}
	
	public void run()
	{
		activity.initLocalListBanner();	
	}
	
}
