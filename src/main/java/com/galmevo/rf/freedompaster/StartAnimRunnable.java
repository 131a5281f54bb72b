/*
 * Posted runnable that builds the fragment's slide animation once the views are measured, then
 * starts it.
 */
package com.galmevo.rf.freedompaster;

class StartAnimRunnable implements Runnable {
	final DownloadCodeFragment fragment;

	StartAnimRunnable(DownloadCodeFragment frag) {
		fragment = frag;
	}

	@Override
	public void run() {
		fragment.initAnim();
		fragment.mIvDown.startAnimation(fragment.mDownAnim);
	}

}
