package com.galmevo.airplug;

import android.content.Intent;
import android.view.View;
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
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: log in to the linkage account from the home drawer. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {

	/** Home drawer "log in" → register page → "I have an account" → the login page. */
	private PhoneLoginActivity openLoginFromDrawer() {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.explv_main_page_more_menu_linkage);
		for (int i = 0; i < menu.getExpandableListAdapter().getGroupCount(); i++) {
			// Every drawer group is checked, and the one whose MenuItem type is LINKAGE_USER is
			// clicked by its position.
			if (((MenuItem) menu.getExpandableListAdapter().getGroup(i)).type == MenuItem.Type.LINKAGE_USER) {
				menu.performItemClick(null, i, 0);
			}
		}
		Intent next = shadowOf(home).getNextStartedActivity();
		PhoneInputCaptchaActivity register = Robolectric.buildActivity(PhoneInputCaptchaActivity.class, next).setup().get();
		register.findViewById(R.id.txt_linkage_had_user).performClick();
		next = shadowOf(register).getNextStartedActivity();
		assertEquals(PhoneLoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PhoneLoginActivity.class, next).setup().get();
	}

	private void login(PhoneLoginActivity page, String phone, String pwd) {
		((EditText) page.findViewById(R.id.edit_loginphone_phone)).setText(phone);
		((EditText) page.findViewById(R.id.edit_loginphone_pwd)).setText(pwd);
		page.findViewById(R.id.btn_loginphone_login).performClick();
		AppStart.settle();
	}

	@After
	public void logout() {
		// The sample account is logged out after every test, so each login starts logged out.
		LinkageManager.getInstance().userLogout("13800000000");
		AppStart.settle();
	}

	@Test
	public void sampleAccountLogsInAndOpensHome() {
		PhoneLoginActivity page = openLoginFromDrawer();
		login(page, "13800000000", "123456");
		// the page goes on when the family comes, which the app holds back while the linkage files load
		for (int i = 0; i < 50 && shadowOf(page).peekNextStartedActivity() == null; i++) {
			AppStart.settle();
		}
		assertEquals("13800000000", LinkageManager.getInstance().getUserName());
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheSdkError() {
		PhoneLoginActivity page = openLoginFromDrawer();
		login(page, "13800000000", "654321");
		assertEquals(page.getString(R.string.linage_err_pwd_err), ShadowToast.getTextOfLatestToast());
		// A failed login starts nothing.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void linkageLoginShowsNoAccountsWordWithoutItsButton() {
		PhoneLoginActivity page = openLoginFromDrawer();
		View accounts = Views.withText(page.getWindow().getDecorView(), "Accounts");
		// withText may return null. Either a missing view or one not shown passes this check.
		assertFalse(accounts != null && accounts.isShown());
	}
}
