/*
 * Polls every 100 ms, scrolling the device list to row 0 until the banner's top reaches 0 or the
 * feature guide stops being shown.
 */
package com.galmevo.airplug;

/**
 * 功能引导显示时，将列表滚动到顶部直到横幅到位
 *
 */
class BannerScrollRunnable implements Runnable {
	final WujiaListActivity activity;
	
	BannerScrollRunnable(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
        if (activity.featureGuideUtils != null && activity.featureGuideUtils.isShown()
                && activity.bannerView != null && activity.bannerView.getTop() != 0) {
            activity.list_air_plug.setSelection(0);
            activity.list_air_plug.postDelayed(this, 100);
        }
	}
}
