/*
 * Runnable that waits one second and then sends message code 1 to the activity's shared static
 * upgrade handler; the sleep blocks whichever thread runs it.
 */
package com.galmevo.airplug;

import android.os.Message;

class ExpandAdapterUpgradeRunnable implements Runnable {
	final PhoneSlaveListActivity.ExpandAdapter adapter;

	ExpandAdapterUpgradeRunnable(PhoneSlaveListActivity.ExpandAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
					try {
						Thread.sleep(1000);
						Message msg = PhoneSlaveListActivity.showUpgradeHandler.obtainMessage();
						msg.what = 1;
						PhoneSlaveListActivity.showUpgradeHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	}
}
