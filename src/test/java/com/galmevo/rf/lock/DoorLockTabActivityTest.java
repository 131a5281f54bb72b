/*
 * Robolectric tests for the door lock's tab pages: DoorLockControlActivity on tab 0, and
 * DoorLockSmartSettingsActivity on tab 2 with its remote-control list. What is sent to the lock is
 * read through RfGateway.lastCall after the main looper has been idled. Tests that change the
 * lock's RFDoorLockInfo restore it in a finally block, so later tests start from the sample state.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.DoorLockSmartSettingsActivity;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorLockController;
import com.ixnezo.clib.Slave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.SettingsRow;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DoorLockTabActivityTest {

	private static DoorLockControlActivity openPanel(Obj lock) {
		// Returns the activity hosted in tab 0 of a DoorLockTabActivity built for this lock.
		return TabPage.ofSlave(lock, DoorLockTabActivity.class, 0, DoorLockControlActivity.class);
	}

	@Test
	public void tapOnLockedSwitchUnlocksWithTheLockHandle() {
		Obj lock = RfGateway.slave(300100000035L);
		DoorLockControlActivity panel = openPanel(lock);
		AnimSwitchView sw = (AnimSwitchView) panel.findViewById(R.id.gatelock_switch);
		RfGateway.tap(sw);
		// The call is looked up only after 2 s of looper time, so a send posted with a delay of up
		// to 2 s still counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ClibNative.Call call = RfGateway.lastCall("ClRFDoorLockCtrl");
		assertNotNull(call);
		assertEquals(lock.handle, call.args[0]);
		// For a tap on the locked switch, args[3] must be true.
		assertEquals(true, call.args[3]);
	}

	@Test
	public void settingsTabLeadsToTheLocksRemotes() {
		Obj lock = RfGateway.slave(300100000035L);
		DoorLockSmartSettingsActivity set = TabPage.ofSlave(lock, DoorLockTabActivity.class, 2, DoorLockSmartSettingsActivity.class);
		// The row is found by its title string, and the click goes to its ll_item_root view.
		SettingsRow.find(set, R.string.remote_controller_manage).findViewById(R.id.ll_item_root).performClick();
		RemoteCtrlManageActivity page = Robolectric.buildActivity(RemoteCtrlManageActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		ListView remotes = (ListView) page.findViewById(R.id.lv_lock_remote_ctrl_list);
		// The sample lock carries two remotes.
		assertEquals(2, remotes.getAdapter().getCount());
	}

	@Test
	public void lockingWhileTheDoorIsOpenIsRefused() {
		Obj lock = RfGateway.slave(300100000035L);
		RFDoorLockState stat = ((RFDoorLockInfo) ((Slave) lock).rfdev.dev_priv_data).stat;
		stat.is_look_open = true;
		// With both is_look_open and is_door_open set, the tap would lock while the door is open.
		stat.is_door_open = true;
		try {
			DoorLockControlActivity panel = openPanel(lock);
			ClibNative.calls.clear();
			RfGateway.tap((AnimSwitchView) panel.findViewById(R.id.gatelock_switch));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertNull(RfGateway.lastCall("ClRFDoorLockCtrl"));
			// The expected toast is rf_ds_protect_remind with every XX replaced by the rf_door
			// string.
			assertEquals(panel.getString(R.string.rf_ds_protect_remind).replaceAll("XX", panel.getString(R.string.rf_door)),
					ShadowToast.getTextOfLatestToast());
		} finally {
			stat.is_look_open = false;
			stat.is_door_open = false;
		}
	}

	@Test
	public void remotesRemovedElsewhereLeaveTheList() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000035L);
		RFDoorLockInfo info = (RFDoorLockInfo) ((Slave) lock).rfdev.dev_priv_data;
		// The original array is kept so the finally block can put it back.
		RfDoorLockController[] remotes = info.controller;
		DoorLockSmartSettingsActivity set = TabPage.ofSlave(lock, DoorLockTabActivity.class, 2, DoorLockSmartSettingsActivity.class);
		SettingsRow.find(set, R.string.remote_controller_manage).findViewById(R.id.ll_item_root).performClick();
		RemoteCtrlManageActivity page = Robolectric.buildActivity(RemoteCtrlManageActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		// The array is emptied only after the page is built. The page first lists both remotes, so
		// it must react to the event to reach zero.
		info.controller = new RfDoorLockController[0];
		try {
			CLib.pumpEvent(4, lock.handle, 0); // the lock reports its remotes, none left
			AppStart.settle();
			assertEquals(0, ((ListView) page.findViewById(R.id.lv_lock_remote_ctrl_list)).getCount());
		} finally {
			info.controller = remotes;
		}
	}

	/** A lock whose motor failed: the panel's tip is due half a second after the panel opens; a user who
	 * leaves the panel at once gets no tip over it later. */
	@Test
	public void motorTipStaysAwayAfterLeavingThePanel() {
		Obj lock = RfGateway.slave(300100000035L);
		RFDoorLockState stat = ((RFDoorLockInfo) ((Slave) lock).rfdev.dev_priv_data).stat;
		stat.has_moto_fault = true;
		try {
			TabHost host = Robolectric.buildActivity(DoorLockTabActivity.class,
					new Intent().putExtra("handle", lock.handle).putExtra("sn", lock.sn)).setup().get().getTabHost();
			host.setCurrentTab(0);
			Intent content = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
			// The page is built from the tab's content intent and paused at once. One second of
			// looper time is past the half-second delay, so no popup window may have been shown.
			Robolectric.buildActivity(DoorLockControlActivity.class, content).setup().pause();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		} finally {
			stat.has_moto_fault = false;
		}
	}
}
