/*
 * change follows the menu path to YtSetPasswordActivity. It builds the lock's tab page, opens its
 * title menu, taps the password row and builds the started page. It then fills the old, new and
 * repeat fields with old, pwd and pwd, taps OK and settles. Tests read the result from the latest
 * toast and from whether the page is finishing.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G2: change the Youtai lock's open password (the sample lock has 123456), as the lock's tab page's menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class YtSetPasswordActivityTest {

	private YtSetPasswordActivity change(String old, String pwd) {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000038L);
		YtLockTabActivity tabs = Robolectric.buildActivity(YtLockTabActivity.class, new Intent().putExtra("handle", lock.handle).putExtra("sn", lock.sn)).setup().get();
		// The title's first button opens the menu that MenuRow.tap picks the password row from.
		tabs.findViewById(R.id.img_custom_title_btn1).performClick();
		MenuRow.tap(tabs, R.string.ytlock_password);
		YtSetPasswordActivity page = Robolectric.buildActivity(YtSetPasswordActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(old);
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(pwd);
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(pwd);
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		// settle runs before returning, so the lock's answer is in before the tests read the
		// toast.
		AppStart.settle();
		return page;
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		YtSetPasswordActivity page = change("111111", "654321");
		assertEquals(page.getString(R.string.ytlock_old_pwd_err), ShadowToast.getTextOfLatestToast());
		// A refused change keeps the page open.
		assertFalse(page.isFinishing());
	}

	@Test
	public void rightOldPasswordChangesIt() {
		YtSetPasswordActivity page = change("123456", "654321");
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// The second change gives 654321 as the old password, so it succeeds only if the first
		// change was stored. It also puts back 123456 for later tests.
		page = change("654321", "123456"); // the lock keeps the new one
		assertTrue(page.isFinishing());
	}
}
