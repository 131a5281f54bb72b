package com.galmevo.airplug;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.VrtItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAddTimerActivityTest {

	@Test
	public void recordTimerIsAddedToTheCamera() {
		AppStart.service();
		int camera = DeviceAccount.login("900100000055").objs[0].handle;
		// the sub-device list's "timer manage" opens the camera's record timers
		ActivityController<VideoTimerListActivity> list = Robolectric.buildActivity(VideoTimerListActivity.class, new Intent().putExtra("handle", camera)).setup();
		VideoTimerListActivity timers = list.get();
		timers.imgvBtn2.performClick();
		list.pause();
		VideoAddTimerActivity add = Robolectric.buildActivity(VideoAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btn_sceneedit_save).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClVideoRecTimerAdd");
		assertEquals(camera, call.args[0]);
		assertEquals(30, ((VrtItem) call.args[1]).last);
		// the add page closes; the list, in front again, hears the camera (205) and lists the timer
		list.resume();
		AppStart.settle();
		assertEquals(((VrtItem) call.args[1]).name + ";", names(timers));
	}

	/** The list's rows' names. */
	private static String names(VideoTimerListActivity timers) {
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		String names = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text_main_title)).getText() + ";";
		}
		return names;
	}

	@Test
	public void longPressedRecordTimerIsDeleted() {
		AppStart.service();
		int camera = DeviceAccount.login("900100000003").objs[0].handle;
		VideoTimerListActivity timers = Robolectric.buildActivity(VideoTimerListActivity.class, new Intent().putExtra("handle", camera)).setup().get();
		assertEquals("Night;", names(timers));
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.rl_list_bar).performLongClick();
		Family.first(Views.overlay(timers), ListView.class).performItemClick(null, 0, 0); // its one item, "delete"
		assertEquals(1, RfGateway.lastCall("ClVideoRecTimerDel").args[1]);
		// the camera reports the deletion (207): the list is empty
		AppStart.settle();
		assertEquals("", names(timers));
	}
}
