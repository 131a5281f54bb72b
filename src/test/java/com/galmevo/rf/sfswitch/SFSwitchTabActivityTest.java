/*
 * Exercises the multi-key RF switch: its two control panels, the key rename page and the timer
 * editor, each against the slave the gateway helper creates. TabPage.ofSlave opens the tab
 * activity and returns its page at index 0, typed as the given panel class. Taps and clicks lead
 * to native calls that RfGateway.lastCall reads back by name, and the tests assert on their
 * arguments.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.AppTimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SFSwitchTabActivityTest {

	@Test
	public void tappingSecondGangTurnsItOnBesideTheFirst() throws InterruptedException {
		Obj sw = RfGateway.slave(300100000037L);
		MlSwitchCtrlPanelActivity panel = TabPage.ofSlave(sw, SFSwitchTabActivity.class, 0, MlSwitchCtrlPanelActivity.class);
		Thread.sleep(AppTimerManager.IN_SHORT_TIME_CLICK); // the panel drops a tap within 300 ms of the last, on the wall clock
		panel.findViewById(R.id.txtv_ml_switch2).performClick();
		// Runs the work the click posted, so the control call is recorded and the key's selected
		// state is updated before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClRFDevComCtrl");
		assertEquals(sw.handle, call.args[0]);
		// After the second gang is tapped, the test expects the value 3 in the fifth argument.
		assertEquals((byte) 3, call.args[4]);
		assertTrue(panel.findViewById(R.id.txtv_ml_switch2).isSelected());
	}

	/** A two-key switch's panels show its two keys only. */
	@Test
	public void twoKeySwitchShowsItsTwoKeysOnly() {
		Obj sw = RfGateway.slave(300100000037L);
		MlSwitchCtrlPanelActivity panel = TabPage.ofSlave(sw, SFSwitchTabActivity.class, 0, MlSwitchCtrlPanelActivity.class);
		// isShown is true only when the view and all its ancestors are visible, so a third key
		// that is present in the layout but hidden fails it.
		assertTrue(panel.findViewById(R.id.txtv_ml_switch2).isShown());
		assertFalse(panel.findViewById(R.id.txtv_ml_switch3).isShown());
		// The other panel is built directly from the handle, without the tab, and must hide the
		// third key in the same way.
		SFSwitchCtrlPanelActivity sf = Robolectric.buildActivity(SFSwitchCtrlPanelActivity.class, new Intent().putExtra("handle", sw.handle)).setup().get();
		assertTrue(sf.findViewById(R.id.txtv_sf_switch2).isShown());
		assertFalse(sf.findViewById(R.id.txtv_sf_switch3).isShown());
	}

	@Test
	public void renamePageShowsTheKeyNamesAndSendsTheChangedOne() throws InterruptedException {
		Obj sw = RfGateway.slave(300100000037L);
		MlSwitchCtrlPanelActivity panel = TabPage.ofSlave(sw, SFSwitchTabActivity.class, 0, MlSwitchCtrlPanelActivity.class);
		Thread.sleep(AppTimerManager.IN_SHORT_TIME_CLICK); // the panel drops a tap within 300 ms of the last, on the wall clock
		panel.findViewById(R.id.img_ml_switch2_editname).performClick();
		// The rename page is built from the intent the edit icon started, so it receives whatever
		// extras the panel passed.
		MlRenameActivity page = Robolectric.buildActivity(MlRenameActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		EditText first = ((ClearableLinedEditText) page.findViewById(R.id.edittext_list_rf_ml_name1)).getEditText();
		// The field starts with the name the switch already holds for its first key.
		assertEquals("Ceiling", first.getText().toString());
		first.setText("Reading");
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_ok)).performClick();
		assertArrayEquals(new Object[] {sw.handle, (byte) 1, "Reading"}, RfGateway.lastCall("ClRfMlRename").args);
		// A second wait is needed because the edit icon was tapped moments ago, and a tap now
		// would be dropped.
		Thread.sleep(AppTimerManager.IN_SHORT_TIME_CLICK);
		panel.findViewById(R.id.img_ml_switch2_editname).performClick();
		MlRenameActivity again = Robolectric.buildActivity(MlRenameActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
		// After reopening, the first name is the new one while the second key keeps its old name,
		// so only the changed key was renamed.
		assertEquals("Reading", ((ClearableLinedEditText) again.findViewById(R.id.edittext_list_rf_ml_name1)).getEditText().getText().toString());
		assertEquals("Wall lamp", ((ClearableLinedEditText) again.findViewById(R.id.edittext_list_rf_ml_name2)).getEditText().getText().toString());
	}

	@Test
	public void newOnOffTimerIsSavedToTheSwitch() {
		Obj sw = RfGateway.slave(300100000037L);
		// The test passes id -1 with style 5 and expects the saved timer's type to come back as 5.
		Intent it = new Intent().putExtra("handle", sw.handle).putExtra("id", -1).putExtra("style", 5);
		SFSwitchTimerEditActivity page = Robolectric.buildActivity(SFSwitchTimerEditActivity.class, it).setup().get();
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_save)).performClick();
		// Moves the looper clock on by one second so any delayed save work runs before the call is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ClibNative.Call call = RfGateway.lastCall("ClRfTimerSet");
		assertEquals(sw.handle, call.args[0]);
		assertEquals(5, ((CommTimer) call.args[1]).type);
		// The page reports the save through its result code before finishing.
		assertEquals(SFSwitchTimerListActivity.ACTIVITY_RESULT_CODE_TIMER_SAVE, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}
}
