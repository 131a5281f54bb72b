/*
 * Applies the name typed in the dialog through one of four paths chosen by sub_type, ext_type and
 * is_slave, then closes the dialog. Empty input shows a prompt and keeps the dialog open.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

/**
 * 重命名确认事件监听类
 *
 */
class RenameConfirmClickListener implements View.OnClickListener {
	final CustomSlidDialog dialog;
	final DevInfo dev;
	
	/** 外部类引用 */
	final WujiaListActivity activity;
	
	RenameConfirmClickListener(WujiaListActivity activity, CustomSlidDialog dialog, DevInfo dev) {
		this.activity = activity;
		this.dialog = dialog;
		this.dev = dev;
	}
	
	public void onClick(View v) {
		String ns = dialog.getTypeString();
		if (ns != null && ns.length() > 0) {
			// 设置名称
			if (dev.sub_type == 152 && dev.ext_type == 1) {
				CLib.ClRcChangeName(dev.handle, ns);
			} else if (dev.sub_type == 30 && dev.is_slave) {
				// For sub_type 30 slaves, the Slave object is looked up by handle (with
				// isPhoneUser) and renamed through the gateway.
				RFDevGwInfo.RFGWDevModeName(
						MyUtils.getSlaveBySlaveHandle(dev.handle,
								activity.isPhoneUser), ns);
			} else if (dev.sub_type == 152 && dev.ext_type == 3) {
				// Only this branch calls showAllDevs, right after storing the name.
				RFRmtCtrlInfo.storeRmtCtrlName(activity, dev, ns);
				activity.showAllDevs();
			} else {
				// Any other device uses ClUserModifyNickname; the result code is only logged, and
				// the dialog closes even on failure.
				int result = CLib.ClUserModifyNickname(dev.handle, ns);
				Log.Activity.d("ClUserModifyNickname,sn=" + dev.sn + ",ret=" + result);
			}
			
			dialog.dismiss();
		} else {
			AlertToast.showAlert(activity, activity.getString(R.string.slave_input_name));
		}
	}

}
