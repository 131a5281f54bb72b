/*
 * Drives the bind-a-phone flow twice from the gateway's main page and then checks the tabbed bind
 * pages. The apply helper walks through the menu, the tip page and the apply page. Each page is
 * built from the intent the page before it started. The helper returns the apply page, whose next
 * started intent leads to the tabs. Two requests from the same phone must collapse into a single
 * pending row. Allowing that row sends the operation with the gateway's handle, empties the
 * requests tab, and lists the phone in the bound tab under its latest name.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.MenuRow;
import testutil.RfGateway;
import testutil.TabPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** L1 and A6: a phone's request to be bound to the home gateway waits in the requests tab until it is allowed; then the phone is listed as bound. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneApplyListActivityTest {

	/** Gateway page menu "more secrety" → bind tip → apply page; the phone asks under name. */
	private static BindPhoneApplytActivity apply(MainPageActivity main, String name) {
		MenuRow.tap(main, R.string.more_secrety);
		// Each page is built from the intent the previous tap started, so the taps must come in
		// this order; if a tap starts nothing, getNextStartedActivity returns null.
		BindPhoneTipActivity tip = Robolectric.buildActivity(BindPhoneTipActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		tip.findViewById(R.id.button_apply).performClick();
		BindPhoneApplytActivity apply = Robolectric.buildActivity(BindPhoneApplytActivity.class, shadowOf(tip).getNextStartedActivity()).setup().get();
		((EditText) apply.findViewById(R.id.editText_ph_name)).setText(name);
		apply.findViewById(R.id.button_apply).performClick();
		AppStart.settle();
		return apply;
	}

	@Test
	public void requestIsListedAndAllowed() {
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		apply(main, "Old name");
		// Only the second request's started intent is kept; the requests list is opened at tab
		// index 1 and the bound list at index 2.
		Intent tabs = shadowOf(apply(main, "My phone")).getNextStartedActivity(); // the same phone asks again
		BindPhoneApplyListActivity page = TabPage.open(BindPhoneTabActivity.class, tabs, 1, BindPhoneApplyListActivity.class);
		AppStart.settle();
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_defaut_butt).performClick();
		AppStart.settle();
		// The operation's first argument must be the same handle the bridge intent carried for the
		// gateway.
		assertEquals(bridge.getIntExtra("handle", 0), RfGateway.lastCall("ClUserBindPhoneOperation").args[0]);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(page.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());

		BindPhoneListActivity bound = TabPage.open(BindPhoneTabActivity.class, tabs, 2, BindPhoneListActivity.class);
		AppStart.settle();
		ListView phones = (ListView) bound.findViewById(R.id.list);
		assertEquals(1, phones.getAdapter().getCount());
		assertEquals("My phone", ((TextView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.tv_liststyle_bind_modle)).getText().toString());
	}
}
