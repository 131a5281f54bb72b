package com.cysabex.wkq;

import java.util.TimerTask;

/**
 * Periodically asks the activity's handler to refresh the data.
 */
class HandlerPollTask extends TimerTask {

	/** The activity. */
	final XYDevInfoActivity activity;

	/**
	 * Instantiates a new handler poll task.
	 * 
	 * @param activity
	 *            the activity
	 */
	HandlerPollTask(final XYDevInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// handler is null before onCreate sets it and after onDestroy, so polls at those times do
		// nothing.
		if (activity.handler != null) {
			// Message 0 is the refresh request that the activity's handler turns into initData on
			// the main thread.
			activity.handler.sendEmptyMessage(0);
		}
	}
}
