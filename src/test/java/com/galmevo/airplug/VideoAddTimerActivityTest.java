/*
 * Tests a camera's record timers: adding one from the timer list, keeping the repeat when a day
 * pick is cancelled, and deleting one by long press. model() runs once for the class and adds a
 * LAN camera with one video slave and no timers to the sample model. Each test logs a camera in
 * and builds VideoTimerListActivity with the slave's handle. It then follows the list's add or
 * long-press path and checks the last ClVideoRecTimerAdd or ClVideoRecTimerDel call RfGateway
 * logged. After settling, it checks the row names that names() reads from the list's adapter.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.VrtItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoAddTimerActivityTest {

	/** The sample model, and a camera 900100000103 on the LAN whose camera has no record timers yet. */
	@BeforeClass
	public static void model() throws IOException {
		JSONObject model = AppStart.sampleModel();
		// fastjson accepts the single-quoted keys and strings; the device carries one slave, of
		// dev_type 3, with has_establish set in its video object.
		model.getJSONArray("devices").add(JSON.parseObject("{'sn': 900100000103, 'name': '900100000103', 'password': '123456', 'sub_type': 3, 'ext_type': 1,"
				+ " 'is_login': true, 'is_online': true, 'status_valid': true, 'display_stat': 2, 'slaves': [{'sn': 30100000101, 'name': 'Yard camera',"
				+ " 'dev_type': 3, 'type': 1, 'status': 2, 'status_valid': true, 'rfdev': {}, 'video': {'has_establish': true}}]}"));
		// Done in @BeforeClass, so it is in place before any test's AppStart.service().
		AppStart.useModel(model);
	}

	@Test
	public void recordTimerIsAddedToTheCamera() {
		AppStart.service();
		// The timer list works on the slave object's handle, objs[0], not on the device handle.
		int camera = DeviceAccount.login("900100000055").objs[0].handle;
		// the sub-device list's "timer manage" opens the camera's record timers
		ActivityController<VideoTimerListActivity> list = Robolectric.buildActivity(VideoTimerListActivity.class, new Intent().putExtra("handle", camera)).setup();
		VideoTimerListActivity timers = list.get();
		// imgvBtn2 is clicked through the field, without an id lookup, and starts the add page
		// read next.
		timers.imgvBtn2.performClick();
		// The list is paused while the add page is in front and resumed afterwards, so its resume
		// path runs as it does when the add page closes.
		list.pause();
		VideoAddTimerActivity add = Robolectric.buildActivity(VideoAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		// Saved with the page's defaults untouched, which is why the timer's last field is
		// expected to be 30.
		add.findViewById(R.id.btn_sceneedit_save).performClick();

		ClibNative.Call call = RfGateway.lastCall("ClVideoRecTimerAdd");
		assertEquals(camera, call.args[0]);
		assertEquals(30, ((VrtItem) call.args[1]).last);
		// the add page closes; the list, in front again, hears the camera (205) and lists the timer
		list.resume();
		AppStart.settle();
		// names() ends every row with ';', so a single timer named X reads "X;" and must be the
		// name that was sent in the add call.
		assertEquals(((VrtItem) call.args[1]).name + ";", names(timers));
	}

	/** "Choose a day" in the repeat dialog, then the date picker left with its cancel button: the timer added is still a repeating one, not a one-time timer. */
	@Test
	public void cancelledDayKeepsTheTimerRepeating() {
		AppStart.service();
		int camera = DeviceAccount.login("900100000103").objs[0].handle;
		VideoTimerListActivity timers = Robolectric.buildActivity(VideoTimerListActivity.class, new Intent().putExtra("handle", camera)).setup().get();
		timers.imgvBtn2.performClick();
		VideoAddTimerActivity add = Robolectric.buildActivity(VideoAddTimerActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
		// The first dialog's neutral button is its "Choose a day" choice; the dialog that follows
		// is the date picker, left with its negative button.
		Views.touch(add.findViewById(R.id.text_timer_desp4));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling after each click lets the dialog close and the next one show before
		// getLatestDialog is read again.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.btn_sceneedit_save).performClick();
		assertFalse(((VrtItem) RfGateway.lastCall("ClVideoRecTimerAdd").args[1]).is_once);
	}

	/** The list's rows' names. */
	private static String names(VideoTimerListActivity timers) {
		// getView with a null convertView builds a fresh row for each index, so the names come
		// from the adapter's data even if the list was never laid out.
		ListView rows = (ListView) timers.findViewById(R.id.lv_timer_list);
		// An empty adapter gives "", which is what the delete test expects once the timer is gone.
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
		// The long press shows a popup; Views.overlay gives its view, and that view's first
		// ListView holds the delete item at position 0.
		Family.first(Views.overlay(timers), ListView.class).performItemClick(null, 0, 0); // its one item, "delete"
		assertEquals(1, RfGateway.lastCall("ClVideoRecTimerDel").args[1]);
		// the camera reports the deletion (207): the list is empty
		AppStart.settle();
		assertEquals("", names(timers));
	}
}
