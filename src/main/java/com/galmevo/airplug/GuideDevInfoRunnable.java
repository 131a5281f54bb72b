/*
 * Shows the list-page guide anchored right and vertically centered, with its tip at 78% of screen
 * width and half an item height below the list top.
 */
package com.galmevo.airplug;

import android.graphics.Point;
import android.view.Gravity;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 向导列表页面服务
 *
 */
class GuideDevInfoRunnable implements Runnable {
	final WujiaListActivity activity;
	
	GuideDevInfoRunnable(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		// 5. 设置列表页面向导为可见		
		activity.guideDevInfoHelper.setGravity(Gravity.RIGHT, Gravity.CENTER);
		activity.guideDevInfoHelper.createAndInitGuideView();
		int statusBarHeight = ScreenUtil.getStatusBarHeight(activity.getBaseContext());
		// 在拿不到状态栏高度的时候 用缺省成 ScreenUtil.dp2px(this, 24)
		int statusBarHeightTemp = (statusBarHeight == 0) ? ScreenUtil.dp2px(activity.getBaseContext(), 24) : statusBarHeight;
		
		
		// The item height is truncated to int before it is halved.
		final int itemHeight = (int) activity.getItemHeight();
        int realListPos = statusBarHeightTemp + activity.getRealListPosition();
        // Example: width 1080 gives x = 842 (842.4 truncated); realListPos 272 with item height
        // 150 gives y = 347.
        Point tipPt = new Point((int)(ScreenUtil.getScreenWidth() * 0.78f), realListPos + itemHeight /2);
        activity.guideDevInfoHelper.setPosition(tipPt, null);
        activity.guideDevInfoHelper.show(new GuideDevInfoDoneRunnable(this));
	}
}
