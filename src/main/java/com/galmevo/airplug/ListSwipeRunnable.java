/*
 * While the page is visible, hides the list items' extra content if the list is swiped and shows
 * it otherwise; on a hidden page it dismisses the feature guide if one exists.
 */
package com.galmevo.airplug;

/**
 * 根据列表滑动状态显示或隐藏列表项附加内容
 *
 */
class ListSwipeRunnable implements Runnable {
	final WujiaListActivity activity;
	
	ListSwipeRunnable(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		if (activity.isPageVisible) {
			if (activity.list_air_plug.isSwiped()) {
				activity.hideItemExtraContent();
			} else {
				activity.showItemExtraContent();
			}
		} else if (activity.featureGuideUtils != null) {
			activity.featureGuideUtils.dissmiss();
		}
	}
}
