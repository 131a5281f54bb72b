/*
 * Robolectric tests of the page that asks for an SMS code. The request helper starts the service,
 * opens the page with the isRegister flag, enters the number, taps save and settles. Tests check
 * that the next intent goes to the captcha page with the number in str_phone. They also check the
 * toast for a number that is already registered, and a full registration through the captcha page
 * with linkage turned off.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;

import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A2: ask for an SMS code to register (Splash first run) or to reset a password (PhoneLogin "problem"). */
@RunWith(RobolectricTestRunner.class)
public class PhoneInputNumActivityTest {

	private PhoneInputNumActivity request(boolean register, String phone) {
		AppStart.service();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneInputNumActivity.class);
		intent.putExtra("isRegister", register);
		PhoneInputNumActivity page = Robolectric.buildActivity(PhoneInputNumActivity.class, intent).setup().get();
		((EditText) page.findViewById(R.id.edit_phone_inputnum)).setText(phone);
		page.findViewById(R.id.btn_user_inputnum_save).performClick();
		AppStart.settle();
		return page;
	}

	@Test
	public void codeSentForANewNumberOpensTheCaptchaPage() {
		// The number goes on in the str_phone extra of the captcha page's intent.
		Intent next = shadowOf(request(true, "13600000000")).getNextStartedActivity();
		assertEquals(PhoneInputCaptchaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13600000000", next.getStringExtra("str_phone"));
	}

	@Test
	public void registeredNumberIsRefused() {
		// 13800000000 already has an account, so a register request for it is refused with a
		// toast.
		PhoneInputNumActivity page = request(true, "13800000000");
		assertEquals(page.getString(R.string.info_phone_registered), ShadowToast.getTextOfLatestToast());
	}

	/** Without linkage, the captcha page answers the texted code (123456 in the model) and logs the new user in. */
	@Test
	public void textedCodeRegistersAndLogsThePhoneIn() {
		// The flag is set on the shared Config before the request, so the pages that follow run as
		// the build without linkage.
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_linkage = false;
		Intent next = shadowOf(request(true, "13600000002")).getNextStartedActivity();
		PhoneInputCaptchaActivity page = Robolectric.buildActivity(PhoneInputCaptchaActivity.class, next).setup().get();
		((EditText) page.findViewById(R.id.EditText_user_register_set_pwd)).setText("abc123");
		((EditText) page.findViewById(R.id.EditText_user_register_set_pwd_again)).setText("abc123");
		((EditText) page.findViewById(R.id.editText_user_register_identifying)).setText("123456");
		page.findViewById(R.id.btn_user_register_save).performClick();
		AppStart.settle();
		// The new user is logged in with the phone number first and 1 second.
		assertEquals("[13600000002, 1]", Arrays.toString(RfGateway.lastCall("ClUserLogin").args));
		// After the login the page starts WujiaListTabActivity.
		assertEquals(WujiaListTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetCodeForAnAccountOpensTheCaptchaPage() {
		Intent next = shadowOf(request(false, "13800000000")).getNextStartedActivity();
		// The default passed here is true, so reading false shows the page set isRegister to false
		// on the intent it started.
		assertEquals(false, next.getBooleanExtra("isRegister", true));
	}
}
