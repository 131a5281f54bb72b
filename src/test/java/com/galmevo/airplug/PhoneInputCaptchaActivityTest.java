/*
 * Robolectric tests of the linkage registration page. The open helper starts the service and the
 * page with isRegister and is_v3_login set. The fill helper enters the phone, the password and its
 * repeat, and taps save. The asserts read the arguments of the last ClLkUserCreate call, the
 * latest toast, and whether the page is finishing.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A2: register a linkage account from the home drawer's "log in" entry. */
@RunWith(RobolectricTestRunner.class)
public class PhoneInputCaptchaActivityTest {

	private PhoneInputCaptchaActivity open() {
		AppStart.service();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneInputCaptchaActivity.class);
		intent.putExtra("isRegister", true);
		intent.putExtra("is_v3_login", true); // as the drawer's LINKAGE_USER entry starts it
		return Robolectric.buildActivity(PhoneInputCaptchaActivity.class, intent).setup().get();
	}

	private PhoneInputCaptchaActivity fill(String phone, String pwd, String again) {
		PhoneInputCaptchaActivity page = open();
		((EditText) page.findViewById(R.id.EditText_user_register_user_name)).setText(phone);
		((EditText) page.findViewById(R.id.EditText_user_register_set_pwd)).setText(pwd);
		((EditText) page.findViewById(R.id.EditText_user_register_set_pwd_again)).setText(again);
		page.findViewById(R.id.btn_user_register_save).performClick();
		return page;
	}

	@Test
	public void newAccountIsCreatedInTheCloud() {
		PhoneInputCaptchaActivity page = fill("13600000000", "abc123", "abc123");
		// The account is created with the phone and the password as its only two arguments.
		assertEquals("[13600000000, abc123]", java.util.Arrays.toString(RfGateway.lastCall("ClLkUserCreate").args));
		// The success toast and the page finishing come only after settling.
		AppStart.settle();
		assertEquals(page.getString(R.string.linkage_user_register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void backLeavesThePage() {
		PhoneInputCaptchaActivity page = open();
		// The back control is found by its "Back" text.
		Views.withText(page.getWindow().getDecorView(), "Back").performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void takenNameIsRefused() {
		// This name is already taken, so the account-exists error shows after settling.
		PhoneInputCaptchaActivity page = fill("13700000000", "abc123", "abc123");
		AppStart.settle();
		assertEquals(page.getString(R.string.linage_err_account_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void differentRepeatedPasswordIsRefused() {
		PhoneInputCaptchaActivity page = fill("13700000001", "abc123", "abc124");
		// The mismatch is refused with no settling, so this check runs on the page before any call
		// leaves it.
		assertEquals(page.getString(R.string.info_phone_input_not_same), ShadowToast.getTextOfLatestToast());
	}
}
