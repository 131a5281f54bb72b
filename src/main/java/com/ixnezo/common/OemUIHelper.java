/*
 * Opens the timer-points screen or the settings screen from an activity, passing the device handle
 * in the intent extras under the key "handle"; the two methods build the same intent apart from
 * the target class.
 */
package com.ixnezo.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.oem.sport.ui.SettingsActivity;
import com.galmevo.oem.sport.ui.TimePointsActivity;

public class OemUIHelper {

	public static void showTimersPage(Activity act, int hdl){
		Intent  intent = new Intent();
		Bundle b = new Bundle();
		intent.setClass(act, TimePointsActivity.class);
		b.putInt("handle", hdl);
		intent.putExtras(b);
		act.startActivity(intent);
	}
	
	public static void showSettingsPage(Activity act, int hdl){
		Intent  intent = new Intent();
		Bundle b = new Bundle();
		intent.setClass(act, SettingsActivity.class);
		b.putInt("handle", hdl);
		intent.putExtras(b);
		act.startActivity(intent);
	}
}
