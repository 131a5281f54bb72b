/*
 * Robolectric tests for the set-top box remote panel of a plug-linked device. Each test logs the
 * device in and builds the panel from an intent holding the device handle. It then drives the
 * keys: a standard key sends ClRcCtrlKey, and "+" adds an own key through ClRcModKey. Long-pressed
 * own keys open a StripDialog menu to rename or delete them. Tests that wait with AppStart.settle
 * for the plug's answer start the app service first. keyGrid() reads the own-key grid out of the
 * panel's scroll view, and customKeyMenu() walks from a key's label up to its long-clickable
 * button.
 */
package com.galmevo.airplug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.CustomSlidDialog;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test builds its own panel from a fresh login of the same device sn.
 */
@RunWith(RobolectricTestRunner.class)
public class STBPanelActivityTest {

	@Test
	public void volumeKeyReachesTheSetTopBoxThroughThePlug() {
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		// Views.touch sends down/up events like a finger, so touch listeners run as well as click
		// handling.
		Views.touch(page.findViewById(R.id.stb_volume_plus)); // a finger on the key, as the page lays it out
		ClibNative.Call call = RfGateway.lastCall("ClRcCtrlKey");
		assertNotNull(call);
		assertEquals(dev.handle, call.args[0]);
		// The test pins the exact key bytes the volume-plus key sends along with the device
		// handle.
		assertEquals((byte) 2, call.args[1]);
		assertEquals((byte) 15, call.args[2]);
	}

	/** A finger held on an own key opens the key's menu; lifting it sends nothing to the set-top box. */
	@Test
	public void heldKeyOpensItsMenuAndSendsNothing() {
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		Views.touch(page.findViewById(R.id.pushIv)); // down to the page of own keys
		// Runs the scroll view's animation frames so the own-key grid is laid out and reachable.
		Views.frames(page.findViewById(R.id.scrollView), 1000);
		// Captured before the hold; assertSame below proves the hold and release sent no key
		// command.
		ClibNative.Call before = RfGateway.lastCall("ClRcCtrlKey");
		Views.hold(Views.withText(keyGrid(page), "Netflix"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof StripDialog);
		assertSame(before, RfGateway.lastCall("ClRcCtrlKey"));
	}

	@Test
	public void keyWithoutNameIsNotAdded() {
		// Captured before login, so any ClRcModKey call at all during the test fails the
		// assertSame.
		ClibNative.Call before = RfGateway.lastCall("ClRcModKey");
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		page.imgvBtn2.performClick(); // "+": add a key of one's own
		// OK on the empty name dialog must only toast and send nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn_ok).performClick();
		assertEquals(page.getString(R.string.stb_input_key_name), ShadowToast.getTextOfLatestToast());
		assertSame(before, RfGateway.lastCall("ClRcModKey"));
	}

	@Test
	public void addedKeyIsLearnedNext() {
		// The service is started so the plug's reply to the new key can arrive during settle().
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		page.imgvBtn2.performClick(); // "+": add a key of one's own
		CustomSlidDialog name = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		Views.touch(name.getEditView()); // the finger on the name field brings up the keyboard
		assertTrue(shadowOf((InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		// The name is typed as virtual keyboard events into the dialog window rather than set, so
		// the field's input handling is exercised.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Radio".toCharArray())) {
			name.getWindow().getDecorView().dispatchKeyEvent(key);
		}
		Views.touch(name.findViewById(R.id.custom_dialog_btn_ok));
		AppStart.settle(); // the plug has the new key: the panel finds it by its name and learns it
		Intent it = shadowOf(page).getNextStartedActivity();
		assertEquals(KeyLearningActivity.class.getName(), it.getComponent().getClassName());
		KeyLearningActivity learn = Robolectric.buildActivity(KeyLearningActivity.class, it).setup().get();
		// The learning page is opened for the key found by its typed name, so its title is that
		// name.
		assertEquals("Radio", learn.getTitleString());
	}

	@Test
	public void customKeyIsRenamed() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		customKeyMenu(page, "Netflix", page.getString(R.string.stb_mod_key));
		CustomSlidDialog name = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		name.getEditView().setText("Movies");
		name.findViewById(R.id.custom_dialog_btn_ok).performClick();
		AppStart.settle();
		assertNull(Views.withText(keyGrid(page), "Netflix"));
		assertNotNull(Views.withText(keyGrid(page), "Movies"));
	}

	@Test
	public void customKeyIsDeleted() {
		AppStart.service();
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		customKeyMenu(page, "Weather", page.getString(R.string.delete_custom_key));
		AppStart.settle();
		assertNull(Views.withText(keyGrid(page), "Weather"));
	}

	/** The TV button floating over the panel opens the TV's keys; their cross closes them again. */
	@Test
	public void tvKeysCloseByTheirCross() {
		DevInfo dev = DeviceAccount.login("900100000016");
		STBPanelActivity page = Robolectric.buildActivity(STBPanelActivity.class,
				new Intent().putExtra("handle", dev.handle)).setup().get();
		View tv = null;
		// The TV button sits in its own floating window, so every window root is searched and the
		// first match is kept.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			tv = tv != null ? tv : Views.withText(root, page.getString(R.string.stb_tv));
		}
		Views.touch(tv);
		Dialog keys = ShadowDialog.getLatestDialog();
		assertTrue(keys.isShowing());
		Views.touch(keys.findViewById(R.id.closeIv));
		assertFalse(keys.isShowing());
	}

	/** Long-presses the panel's own key that shows this name and taps item in its menu. */
	private static void customKeyMenu(STBPanelActivity page, String key, String item) {
		View v = Views.withText(keyGrid(page), key);
		// The label is not itself long-clickable; walking up parents reaches the key's button, and
		// throws if none is.
		while (!v.isLongClickable()) {
			v = (View) v.getParent(); // the key's button around its name
		}
		v.performLongClick();
		StripDialog menu = (StripDialog) ShadowDialog.getLatestDialog();
		Views.tapRow(menu.getWindow().getDecorView(), item);
	}

	/** The panel's page of own keys. */
	private static GridView keyGrid(STBPanelActivity page) {
		// The own-key grid is the scroll view's second child, index 1; keyGrid() breaks if that
		// layout order changes.
		return (GridView) ((ViewGroup) page.findViewById(R.id.scrollView)).getChildAt(1);
	}
}
