package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmartSocketEditInfoActivityTest {

	@Test
	public void changeMatchMatchesThePlugToItsAirConditioner() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		// as the settings tab's "change match" row opens it
		Intent it = new Intent().putExtra("dev_handle", dev.handle).putExtra("isLongChangematch", true);
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class, it).setup().get();
		edit.findViewById(R.id.btn_begin_match).performClick();
		Intent match = shadowOf(edit).getNextStartedActivity();
		assertEquals(SmartSocketMatchActivity.class.getName(), match.getComponent().getClassName());

		SmartSocketMatchActivity page = Robolectric.buildActivity(SmartSocketMatchActivity.class, match).setup().get();
		ClibNative.Call call = RfGateway.lastCall("ClStartCodeMatch");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		AppStart.settle();
		// the code found switches the air conditioner on and off alike: the page asks which this is
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.smart_match_set_power_on)).performClick();
		assertArrayEquals(new Object[] {dev.handle, true}, RfGateway.lastCall("ClAcModifyMatchOnoffStatus").args);
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.match_success_ok)).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void anotherMatchedCodeBecomesThePlugsCode() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		Intent it = new Intent().putExtra("dev_handle", dev.handle).putExtra("isLongChangematch", true);
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class, it).setup().get();
		ListView codes = (ListView) edit.findViewById(R.id.list_match_code);
		codes.getAdapter().getView(1, null, codes).performClick();
		Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertEquals(edit.getString(R.string.match_success_title), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, codes.getAdapter().getView(0, null, codes).findViewById(R.id.imgv_selected).getVisibility());
		assertEquals(View.VISIBLE, codes.getAdapter().getView(1, null, codes).findViewById(R.id.imgv_selected).getVisibility());
	}

	@Test
	public void emptyNameIsRefused() {
		DevInfo dev = DeviceAccount.login("900100000016");
		SmartSocketEditInfoActivity edit = Robolectric.buildActivity(SmartSocketEditInfoActivity.class,
				new Intent().putExtra("dev_handle", dev.handle)).setup().get();
		((EditText) edit.findViewById(R.id.edit_socket_name)).setText("");
		edit.findViewById(R.id.btn_begin_match).performClick();
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals(edit.getString(R.string.sys_settings_nickname_desp), ShadowToast.getTextOfLatestToast());
	}
}
