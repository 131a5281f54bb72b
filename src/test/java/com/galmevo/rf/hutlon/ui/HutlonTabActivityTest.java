/*
 * Tests the lock's entry and the lock's own actions. enterAdminPassword runs the home page's
 * device callback, which asks for the admin password in a dialog, and answers that dialog. The
 * login tests check that the password must begin with "00" and that only the rest is sent. A wrong
 * password gives a failure toast and no page. Tests of the temporary PIN page and the open button
 * check the call sent and the success shown after AppStart.settle.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HtlSetPinParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.TabPage;
import testutil.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HutlonTabActivityTest {

	/** Taps the lock's row as the home list does and answers the admin-password dialog. */
	private static BaseActivity enterAdminPassword(Obj lock, String pwd) {
		// A bare BaseActivity stands in for the home page; the password dialog is found in its
		// window.
		BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Bundle b = new Bundle();
		b.putInt("handle", lock.handle);
		b.putLong("sn", lock.sn);
		ShareData.getDevTypeCallback().gotoControlPage(30, 49, home, b);
		View root = home.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.user_detail_alter_name)).setText(pwd);
		Views.withText(root, home.getString(R.string.common_ok)).performClick();
		return home;
	}

	@Test
	public void adminPasswordLogsInWithoutItsPrefix() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		BaseActivity home = enterAdminPassword(lock, "00123456");
		// "00123456" is sent as "123456": the two-character prefix is stripped before
		// ClHtlAdminLogin.
		assertArrayEquals(new Object[] {lock.handle, "123456"}, RfGateway.lastCall("ClHtlAdminLogin").args);
		AppStart.settle();
		// The tab activity is only started after the login answer has been handled, hence the
		// settle first.
		assertEquals(HutlonTabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongAdminPasswordFailsToLogIn() {
		AppStart.service();
		// The prefix is right but the rest does not log in, so the failure toast shows and no page
		// is started.
		BaseActivity home = enterAdminPassword(RfGateway.slave(300100000049L), "00654321");
		AppStart.settle();
		assertEquals(home.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void adminPasswordWithoutPrefixIsRefused() {
		Obj lock = RfGateway.slave(300100000049L);
		// Recorded calls are cleared first, so a null lastCall proves that no login call was made
		// for this password.
		ClibNative.calls.clear();
		BaseActivity home = enterAdminPassword(lock, "12345678");
		assertNull(RfGateway.lastCall("ClHtlAdminLogin"));
		// A password not starting with "00" is refused on the spot with the password error toast.
		assertEquals(home.getString(R.string.htl_error_pwd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void generatingATemporaryPinSendsItsTimeAndUsesAndShowsIt() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		HutlonTempPwdActivity page = Robolectric.buildActivity(HutlonTempPwdActivity.class,
				new Intent().putExtra("handle", lock.handle)).setup().get();
		page.findViewById(R.id.btn_htl_generate_pwd).performClick();
		ClibNative.Call call = RfGateway.lastCall("ClHtlSetPin");
		HtlSetPinParam pin = (HtlSetPinParam) call.args[1];
		assertEquals(lock.handle, call.args[0]);
		// The PIN is sent with time 60 and cnt 2, and the generated password is 6 characters.
		assertEquals(60, pin.time);
		assertEquals(2, pin.cnt);
		assertEquals(6, pin.pwd.length());
		AppStart.settle();
		Intent result = shadowOf(page).getNextStartedActivity();
		assertEquals(HutlonTempPwdReusltActivity.class.getName(), result.getComponent().getClassName());
		// The result page gets the same password that was sent to the lock.
		assertEquals(pin.pwd, result.getStringExtra("temp_pwd"));
	}

	@Test
	public void openLockButtonOpensTheLock() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		HutlonSmartControlActivity page = TabPage.ofSlave(lock, HutlonTabActivity.class, 0, HutlonSmartControlActivity.class);
		page.findViewById(R.id.btn_htl_control_open_lock).performClick();
		// The open button sends ClHtlSampleCtrl with the byte 102 and 0, and success is toasted
		// once the answer is handled.
		assertArrayEquals(new Object[] {lock.handle, (byte) 102, 0}, RfGateway.lastCall("ClHtlSampleCtrl").args);
		AppStart.settle();
		assertEquals(page.getString(R.string.htl_open_lock_succ), ShadowToast.getTextOfLatestToast());
	}
}
