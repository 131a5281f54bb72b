/*
 * Checks the bind request page reached from a device-account login on the gateway's main page. The
 * apply helper walks through the menu, the tip page and the apply page, types the name, clears the
 * recorded native calls just before tapping apply, and returns the page. A named request must
 * reach the native bind call with that name and then open the tabbed bind page. A blank name must
 * be refused with a toast and must cause no call.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.ClibNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A6: a device-account user asks to bind this phone (gateway page menu → bind tip → bind apply). */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneApplytActivityTest {

	/** Gateway page menu "more secrety" → bind tip → apply page; types name and taps apply. */
	private BindPhoneApplytActivity apply(String name) {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.more_secrety);
		BindPhoneTipActivity page = Robolectric.buildActivity(BindPhoneTipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.button_apply).performClick();
		BindPhoneApplytActivity apply = Robolectric.buildActivity(BindPhoneApplytActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		((EditText) apply.findViewById(R.id.editText_ph_name)).setText(name);
		// Clearing here means lastCall finds only calls made by the apply tap; the blank-name test
		// relies on this to see none at all.
		ClibNative.calls.clear();
		apply.findViewById(R.id.button_apply).performClick();
		AppStart.settle();
		return apply;
	}

	@Test
	public void namedPhoneIsSentToTheDevice() {
		BindPhoneApplytActivity page = apply("My phone");
		ClibNative.Call call = RfGateway.lastCall("ClUserBindPhone");
		// args[1] is the bind item that was sent, and its bind_name must be the typed text
		// unchanged.
		assertEquals("My phone", ((BindPhoneItem) call.args[1]).bind_name);
		AppStart.settle();
		assertEquals(BindPhoneTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyNameIsRefused() {
		BindPhoneApplytActivity page = apply(" ");
		assertEquals(page.getString(R.string.common_null_name), ShadowToast.getTextOfLatestToast());
		assertNull(RfGateway.lastCall("ClUserBindPhone"));
	}
}
