/*
 * Click handler that opens the smart-socket configuration screen when the activity reports the
 * network as usable, passing the user handle under "user_handle"; otherwise it shows a
 * network-error toast.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.view.AlertToast;

class ExpandAdapterConfigListener implements View.OnClickListener {

	final PhoneSlaveListActivity.ExpandAdapter adapter;

	ExpandAdapterConfigListener(PhoneSlaveListActivity.ExpandAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// is_net_ok is read at click time, so the check follows the activity's current flag.
		if (adapter.activity.is_net_ok) {
			Intent intent = new Intent(adapter.activity,
					SmartSocketConfigerTwoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("user_handle", adapter.activity.handle);
			intent.putExtras(bundle);
			adapter.activity.startActivity(intent);
		} else {
			AlertToast.showAlert(adapter.activity,
					adapter.activity.getString(R.string.sys_net_err));
		}

	}
}
