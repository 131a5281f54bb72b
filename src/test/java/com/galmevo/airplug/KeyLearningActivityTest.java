/*
 * Tests key learning on the set-top box panel of the plug that DeviceAccount.login logs in. One
 * test long-presses volume up and picks learn-again from the strip dialog. The other taps volume
 * down, which has no code yet. Both follow the started intent into KeyLearningActivity and press
 * its step button, then check the arguments RfGateway recorded for ClRcStartLearn. The second test
 * reopens the panel to show that the learned key is now sent through ClRcCtrlKey instead of being
 * learned again.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.Button;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.StripDialog;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyLearningActivityTest {

	@Test
	public void volumeKeyIsLearnedAgainThroughThePlug() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity panel = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		panel.findViewById(R.id.stb_volume_plus).performLongClick();
		StripDialog menu = (StripDialog) ShadowDialog.getLatestDialog();
		Views.tapRow(menu.getWindow().getDecorView(), panel.getString(R.string.stb_learn_again));
		Intent it = shadowOf(panel).getNextStartedActivity();
		assertEquals(KeyLearningActivity.class.getName(), it.getComponent().getClassName());

		KeyLearningActivity page = Robolectric.buildActivity(KeyLearningActivity.class, it).setup().get();
		// The learning page takes its title from the key being learned.
		assertEquals("Volume up", page.getTitleString());
		Button step = (Button) page.findViewById(R.id.step_btn);
		step.performClick();
		// The learn call carries the device handle followed by two bytes. Volume up uses 15 here,
		// and volume down uses 16 below, both after the same first byte 2.
		assertArrayEquals(new Object[] {dev.handle, (byte) 2, (byte) 15}, RfGateway.lastCall("ClRcStartLearn").args);
		AppStart.settle(); // the plug listens, sees the set-top box's remote and has the key's code
		assertEquals(page.getString(R.string.airplug_learn_key_success), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void keyWithoutCodeIsLearnedOnceAndThenSent() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity panel = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		panel.findViewById(R.id.stb_volume_minus).performClick(); // a key without its code opens the learning
		Intent it = shadowOf(panel).getNextStartedActivity();
		assertEquals(KeyLearningActivity.class.getName(), it.getComponent().getClassName());
		KeyLearningActivity page = Robolectric.buildActivity(KeyLearningActivity.class, it).setup().get();
		page.findViewById(R.id.step_btn).performClick();
		AppStart.settle();
		// Settling lets the learning complete and the page finish before the panel is rebuilt.
		assertTrue(page.isFinishing());

		// A fresh panel reads the key state again, so the same tap now sends ClRcCtrlKey with key
		// byte 16 instead of opening learning.
		STBPanelActivity again = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		again.findViewById(R.id.stb_volume_minus).performClick();
		assertArrayEquals(new Object[] {dev.handle, (byte) 2, (byte) 16}, RfGateway.lastCall("ClRcCtrlKey").args);
	}
}
