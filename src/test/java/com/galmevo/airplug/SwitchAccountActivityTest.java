package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.clib.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.MenuRow;
import testutil.PhoneUser;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A3: a phone user (build without linkage) switches account from the list menu and logs in again. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {

	/** List menu "switch" (PHONE_SWITCH, titled as quit) → the switch page, whose login is tapped with pwd. */
	private SwitchAccountActivity relogin(String pwd) {
		UserInfo user = PhoneUser.login("13900000000");
		WujiaListTabActivity list = Robolectric.buildActivity(WujiaListTabActivity.class, new Intent().putExtra("handle", user.UserHandle)).setup().get();
		MenuRow.tap(list, R.string.more_menu_quit);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("13900000000", next.getStringExtra("username"));
		SwitchAccountActivity page = Robolectric.buildActivity(SwitchAccountActivity.class, next).setup().get();
		((EditText) page.findViewById(R.id.EditText_page_switch_account_pwd)).setText(pwd);
		page.findViewById(R.id.Button_page_switch_account_login).performClick();
		AppStart.settle();
		return page;
	}

	@Test
	public void savedAccountLogsInAndOpensTheList() {
		SwitchAccountActivity page = relogin("123456");
		assertEquals(WujiaListTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsReported() {
		SwitchAccountActivity page = relogin("654321");
		assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.sys_dev_err_pwd)));
	}
}
