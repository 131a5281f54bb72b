/*
 * When the list-page guide finishes, clicks the activity's info button if it exists, then clears
 * the guide helper reference.
 */
package com.galmevo.airplug;

/**
 * 向导列表页面结束服务
 *
 */
class GuideDevInfoDoneRunnable implements Runnable {
	final GuideDevInfoRunnable helper;
	
	GuideDevInfoDoneRunnable(GuideDevInfoRunnable helper) {
		this.helper = helper;
	}
	
	public void run() {
		if (helper.activity.mInfoBtn != null) {
		    helper.activity.mInfoBtn.performClick();
		}
		// 6. 反馈打开列表页面
		helper.activity.guideDevInfoHelper = null;		
	}

}
