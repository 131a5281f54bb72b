/*
 * Checks the edit page's save button against the simulated gateway. add runs the
 * pick-a-type-then-name flow and returns the edit page. Each test then reads RfGateway's record of
 * the last ClUDISpecialEqAdd call. A named appliance must reach that call with its name in the
 * EquipmentAddInfo argument, and an empty name must leave the last recorded call unchanged.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.EquipmentAddInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipSupportListActivityTest {

	/** Logs the gateway in, picks the first appliance type as the equipment list's "+" page offers it, and saves name. */
	private static EquipEditActivity add(String name) {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		EquipSupportListActivity types = Robolectric.buildActivity(EquipSupportListActivity.class, new Intent()
				.putExtra("slave_has_ir", true).putExtra("handle", bridge.getIntExtra("handle", 0))).setup().get();
		ListView list = (ListView) types.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rel_list_defualt).performClick();
		Intent it = shadowOf(types).getNextStartedActivity();
		// This guards that the first type leads to the edit page, so a wrong page fails here and
		// not on a missing view.
		assertEquals(EquipEditActivity.class.getName(), it.getComponent().getClassName());
		EquipEditActivity edit = Robolectric.buildActivity(EquipEditActivity.class, it).setup().get();
		((EditText) edit.findViewById(R.id.edit_equipedit_name)).setText(name);
		edit.findViewById(R.id.btn_equipedit_save).performClick();
		return edit;
	}

	@Test
	public void namedApplianceIsAddedToTheGateway() {
		add("Living room TV");
		ClibNative.Call call = RfGateway.lastCall("ClUDISpecialEqAdd");
		assertNotNull(call);
		// args[1] is the add info, and the name typed in the field must arrive in it unchanged.
		assertEquals("Living room TV", ((EquipmentAddInfo) call.args[1]).name);
	}

	@Test
	public void applianceWithoutNameIsRefused() {
		// The last call is captured before the add, so assertSame proves that the empty name made
		// no new call, even when an earlier call is already recorded.
		ClibNative.Call before = RfGateway.lastCall("ClUDISpecialEqAdd");
		EquipEditActivity edit = add("");
		// The refusal shows as the toast that asks for a name.
		assertEquals(edit.getString(R.string.equip_input_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClUDISpecialEqAdd"));
	}
}
