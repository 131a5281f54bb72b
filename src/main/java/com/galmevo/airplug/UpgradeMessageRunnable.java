/*
 * Blocks the running thread for one second, then sends a message with what set to 1 to the static
 * showUpgradeHandler.
 */
package com.galmevo.airplug;

import android.os.Message;

class UpgradeMessageRunnable implements Runnable{
	final WujiaListActivity.ExpandAdapter adapter;
	
	UpgradeMessageRunnable(WujiaListActivity.ExpandAdapter adapter){
		this.adapter = adapter;
	}
	
	public void run()
	{
		try {
			Thread.sleep(1000);
			// No message is sent when the handler is null, and an interrupt during the sleep skips
			// the send and only prints the trace.
			if(WujiaListActivity.showUpgradeHandler!=null)
			{
				Message m = WujiaListActivity.showUpgradeHandler.obtainMessage();
				m.what = 1;
				WujiaListActivity.showUpgradeHandler.sendMessage(m);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
}
