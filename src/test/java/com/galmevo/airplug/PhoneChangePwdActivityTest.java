/*
 * Robolectric tests of changing the linkage account's password. The change helper logs the family
 * in and builds the home tab activity. It then clicks the drawer group whose MenuItem type is
 * MODIFY_PWD, builds the page that click started, fills in the old password, the new one and its
 * repeat, and taps OK. After each test, the account's password is set back to 123456 and the user
 * is logged out, so the shared account always starts from the same password.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A5: change the linkage account's password from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneChangePwdActivityTest {

	private PhoneChangePwdActivity change(String old, String pwd, String again) {
		Family.login();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		// Every group is checked, and the matching one is clicked by its position with id 0.
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			if (((MenuItem) menu.getExpandableListAdapter().getGroup(i)).type == MenuItem.Type.MODIFY_PWD) {
				menu.performItemClick(null, i, 0);
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		PhoneChangePwdActivity page = Robolectric.buildActivity(PhoneChangePwdActivity.class, next).setup().get();
		((EditText) page.findViewById(R.id.edit_changepwd_input1)).setText(old);
		((EditText) page.findViewById(R.id.edit_changepwd_input2)).setText(pwd);
		((EditText) page.findViewById(R.id.edit_changepwd_input3)).setText(again);
		page.findViewById(R.id.btn_changepwd_ok).performClick();
		return page;
	}

	@After
	public void restore() {
		// This runs after each test even when an assert fails, so a changed password never carries
		// over to the next test.
		LinkageManager.getInstance().userModify(Family.USER, "123456");
		AppStart.logout(Family.USER);
	}

	@Test
	public void newPasswordIsSetInTheCloud() {
		PhoneChangePwdActivity page = change("123456", "abc123", "abc123");
		// The new password is already held right after the tap. The toast and the finishing page
		// come only after settling.
		assertTrue(LinkageManager.getInstance().isSameUserPassword("abc123"));
		AppStart.settle();
		assertEquals(page.getString(R.string.sys_settings_pwd_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		PhoneChangePwdActivity page = change("654321", "abc123", "abc123");
		assertEquals(page.getString(R.string.info_changepwd_errold), ShadowToast.getTextOfLatestToast());
		// A refused change keeps the old password.
		assertTrue(LinkageManager.getInstance().isSameUserPassword("123456"));
	}
}
