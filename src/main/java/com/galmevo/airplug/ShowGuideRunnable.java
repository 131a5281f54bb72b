/*
 * Shows the showHtlGuide guide when the adapter reports an empty list, and the click-info guide
 * otherwise.
 */
package com.galmevo.airplug;

class ShowGuideRunnable implements Runnable{
	final WujiaListActivity activity;
	
	ShowGuideRunnable(WujiaListActivity activity){
		this.activity = activity;
	}
	
	public void run()
	{
		if(activity.airplug_adapter.isEmptyList)
		{
			activity.showHtlGuide();
		}
		else
		{
			activity.showClickInfoGuide();
		}		
	}
}
