/*
 * Click handler for a device row's delete action: it closes the open swipe, asks the native
 * library to delete the device by its handle, and shows a failure toast if that fails.
 */
package com.galmevo.airplug;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;

class ChildViewHolderDeleteListener implements View.OnClickListener {
	final PhoneSlaveListActivity.ChildViewHolder holder;
	final DevInfo devInfo;

	ChildViewHolderDeleteListener(PhoneSlaveListActivity.ChildViewHolder holder, DevInfo devInfo) {
		this.holder	= holder;
		this.devInfo= devInfo;
	}

	@Override
	public void onClick(View v) {
		holder.activity.exList_Eqlist.cancelSwipe();

		int ret = CLib.ClUserDelDev(devInfo.handle);

		// Any nonzero return counts as failure; on success nothing is shown here.
		if (ret != 0) {
			AlertToast.showAlert(holder.activity, holder.activity.getString(R.string.phone_delete_device_fail));
		}
	}
}
