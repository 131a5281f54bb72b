/*
 * Robolectric tests for a smoke detector's security page. newSmokeDetector() logs the home gateway
 * in and picks the smoke detector type in the supported-equipment list. It saves it under a name
 * and finds it as the device's last object. It then starts its page through the equipment's own
 * click handler and returns the page's controller. The tests toggle alarm push and learn the
 * sensor's code. Both are rechecked after a pause/stop/restart/resume round trip, so the page must
 * reread the sensor. A third test checks where the link rows go.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test adds its own detector after a fresh gateway login.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityControlActivityTest {

	/**
	 * Set by newSmokeDetector() so tests can match calls against the sensor's handle.
	 */
	private Equipment sensor;

	/** Adds a smoke detector named "Kitchen smoke" to the home gateway and opens its page from the equipment list. */
	private ActivityController<SecurityControlActivity> newSmokeDetector() {
		int handle = DeviceAccount.loginOnPage("900100000000", "123456").getIntExtra("handle", 0);
		EquipSupportListActivity types = Robolectric.buildActivity(EquipSupportListActivity.class, new Intent()
				.putExtra("slave_has_ir", true).putExtra("handle", handle)).setup().get();
		ListView list = (ListView) types.findViewById(R.id.list);
		// Every smoke detector row is clicked; if none matched, no activity is started and
		// building the edit page fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Equipment) list.getAdapter().getItem(i)).dev_type == Equipment.CL_RT_SMOKE_DETECTOR) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.rel_list_defualt).performClick();
			}
		}
		EquipEditActivity edit = Robolectric.buildActivity(EquipEditActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.edit_equipedit_name)).setText("Kitchen smoke");
		edit.findViewById(R.id.btn_equipedit_save).performClick();
		AppStart.settle();
		DevInfo dev = CLib.DevLookup(handle);
		// The saved equipment is appended, so it is the device's last object.
		sensor = (Equipment) dev.objs[dev.num_objs - 1];
		assertEquals("Kitchen smoke", sensor.name);

		// a tap on the sensor in the equipment list
		sensor.onClickEquipment(handle, sensor, RuntimeEnvironment.getApplication());
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SecurityControlActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(SecurityControlActivity.class, it).setup();
	}

	@Test
	public void newSmokeDetectorPushesItsAlarms() {
		ActivityController<SecurityControlActivity> controller = newSmokeDetector();
		SecurityControlActivity page = controller.get();
		page.findViewById(R.id.check_safe_pushswitch).performClick();
		ClibNative.Call push = RfGateway.lastCall("ClEqEnableAlarmPush");
		// The push call must succeed and carry the sensor handle and true.
		assertEquals(ClibNative.RS_OK, push.ret);
		assertEquals(sensor.handle, push.args[0]);
		assertEquals(true, push.args[1]);
		// A full lifecycle round trip, so the checkbox reflects the sensor state read again, not
		// the old click.
		controller.pause().stop().restart().resume(); // back on the page, which reads the sensor again
		assertTrue(((CheckBox) page.findViewById(R.id.check_safe_pushswitch)).isChecked());
	}

	@Test
	public void sensorCodeIsLearned() {
		ActivityController<SecurityControlActivity> controller = newSmokeDetector();
		SecurityControlActivity page = controller.get();
		page.findViewById(R.id.btn_learn).performClick();
		Intent learn = shadowOf(page).getNextStartedActivity();
		assertEquals(EquipLearnActivity.class.getName(), learn.getComponent().getClassName());
		EquipLearnActivity step = Robolectric.buildActivity(EquipLearnActivity.class, learn).setup().get();
		step.findViewById(R.id.step_btn).performClick();
		AppStart.settle();
		// The learning step closes itself once the device reports the code.
		assertTrue(step.isFinishing());
		controller.pause().stop().restart().resume();
		// After learning, the learn button shows eq_security_code text.
		assertEquals(page.getString(R.string.eq_security_code), ((Button) page.findViewById(R.id.btn_learn)).getText().toString());
	}

	@Test
	public void linkRowsOpenTheScenesAndTheSoundLights() {
		SecurityControlActivity page = newSmokeDetector().get();
		page.findViewById(R.id.line_link_scene).performClick();
		// Each link row must start its own page, checked one after the other from the same page.
		assertEquals(SecurityLinkScene.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.lin_sound_light).performClick();
		assertEquals(SecuritySLListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
