/*
 * Tests the lamp remote shown in the home list. Tapping the remote's row opens its page, which
 * lists lights by key. Key A opens the light page of its lights. The light panel's power area is
 * found through private fields and tapped, which sends ClRFLampRmtCtrl for the remote with key A's
 * group and power off. Opening the remote again then shows the other light of key A as off, read
 * through lightState.
 */
package com.galmevo.rf.dianwei;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;
import com.galmevo.rf.light.RFLightPanelView;
import com.galmevo.rf.light.RFLightTabActivity;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LightRemoteControlTest {

	@Test
	public void remoteRowOpensTheRemoteWhoseKeyATurnsItsLightsOff() {
		// the lamp remote the home list shows beside the gateway (152/3), tapped
		DevInfo remote = RFDevGwInfo.buildRmtCtrlDevInfo(RfGateway.slave(300100000034L).dev_info).get(0);
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ShareData.getDevTypeCallback().getDevTypeClass(remote).itemClickAction(home, remote);
		Intent it = shadowOf(home).getNextStartedActivity();
		LightRemoteControl page = Robolectric.buildActivity(LightRemoteControl.class, it).setup().get();
		assertFalse(page.findViewById(R.id.lede_rmt_ctrl_b).isEnabled()); // no light on key B
		// Tapping key A starts the light tab activity for the lights on that key.
		page.findViewById(R.id.lede_rmt_ctrl_a).performClick();

		// key A's lights, on the light page the key opens
		RFLightControlActivity light = TabPage.open(RFLightTabActivity.class, shadowOf(page).getNextStartedActivity(), 0, RFLightControlActivity.class);
		// The power area is kept in private fields, so the panel view and its rectangle are read
		// by reflection to find where to tap.
		RFLightPanelView view = ReflectionHelpers.getField(light, "lightPanelView");
		Rect power = ReflectionHelpers.getField(view, "rectPanelPower");
		Views.tap(view, power.centerX(), power.centerY());
		// idle() runs the work posted by the tap before the native call is read.
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClRFLampRmtCtrl");
		assertEquals(remote.handle, call.args[0]);
		// The arguments are the remote's handle, 7, the key A group constant and the light state
		// to apply.
		assertEquals(7, call.args[1]);
		assertEquals(LightRemoteControl.SF_REMOTE_GRO_A, call.args[2]);
		// The light was on, so the power tap sends a state with power false.
		assertFalse(((RFLightState) call.args[3]).power);
		// key A holds both lights: the remote, opened again, lists the other one off too
		LightRemoteControl again = Robolectric.buildActivity(LightRemoteControl.class, it).setup().get();
		assertEquals(again.getString(R.string.lede_timer_set_power_off), lightState(again, "Dining room light"));
	}

	/** The state the remote's list shows in the row of the light with this name. */
	private static String lightState(LightRemoteControl page, String name) {
		// Only group 0 is scanned: each child row is built through the adapter and its first label
		// is compared with the name.
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(0); c++) {
			View row = a.getChildView(0, c, false, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString())) {
				// A matching row yields its third label, which holds the state text.
				return ((TextView) row.findViewById(R.id.txt_list_defualt_desp3)).getText().toString();
			}
		}
		// null means no child of group 0 had that name, which fails the caller's equality check.
		return null;
	}
}
