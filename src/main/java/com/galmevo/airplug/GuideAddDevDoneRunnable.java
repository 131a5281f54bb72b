/*
 * Runs when the add-device guide finishes: drops the activity's guide helper reference and opens
 * the smart-config page for the activity's handle.
 */
package com.galmevo.airplug;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;

/**
 * 向导添加设备结束服务
 *
 */
class GuideAddDevDoneRunnable implements Runnable {
	final GuideAddDevRunnable helper;
	
	GuideAddDevDoneRunnable(GuideAddDevRunnable helper) {
		this.helper = helper;
	}
	
	public void run() {
		// 6. 反馈打开添加页面
		Log.Activity.e("user click hutlon guide search device......");
		helper.activity.guideAddDevHelper = null;
		UIHelper.showSmartConfigPage(helper.activity, helper.activity.handle);	
	}
}
