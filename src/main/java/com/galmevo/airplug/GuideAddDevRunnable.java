/*
 * Builds the add-device guide view and places its tip at mid-screen horizontally, halfway between
 * the list top and the screen bottom, with GuideAddDevDoneRunnable chained on completion.
 */
package com.galmevo.airplug;

import android.graphics.Point;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 向导添加设备服务
 *
 */
class GuideAddDevRunnable implements Runnable {
	final WujiaListActivity activity;
	
	GuideAddDevRunnable(WujiaListActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		// 5. 设置添加设备向导为可见
		activity.guideAddDevHelper.createAndInitGuideView();

        int statusBarHeight = ScreenUtil.getStatusBarHeight(activity.getBaseContext());
        // 在拿不到状态栏高度的时候 用缺省成 ScreenUtil.dp2px(this, 24)
        int statusBarHeightTemp = (statusBarHeight == 0) ? ScreenUtil.dp2px(activity.getBaseContext(), 24) : statusBarHeight;
        // With the 24 dp fallback at 3x density (72 px) and list position 200, realListPos is 272.
        int realListPos = activity.getRealListPosition() + statusBarHeightTemp;
        int height = ScreenUtil.getScreenHeight();
        int width = ScreenUtil.getScreenWidth();
        // On a 1080x1920 screen with realListPos 272, the tip lands at (540, 1096).
        Point tipPt = new Point(width/2, (height + realListPos)/2);
        activity.guideAddDevHelper.setPosition(tipPt, null);
        activity.guideAddDevHelper.show(new GuideAddDevDoneRunnable(this));
	}
}
