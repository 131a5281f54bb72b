/*
 * Adds only a start helper: intentTo opens this page from the given activity, passing the handle
 * as "handle" and the record types as "rec_types"; everything else is inherited.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;

/**
 * Recordings of a camera (the TF-card video page of the camera's slave), opened from the device
 * list's menu with the record types to show.
 */
public class CameraRecrodListActivity extends VideoTFActivity {

	public static void intentTo(Activity activity, int handle, int recTypes) {
		Intent intent = new Intent(activity, CameraRecrodListActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("rec_types", recTypes);
		activity.startActivity(intent);
	}
}
