package com.galmevo.airplug;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.Family;
import testutil.MenuRow;
import testutil.PhoneUser;
import testutil.Views;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A3: a phone user (build without linkage) switches account from the list menu and logs in again; in the linkage build
 * the page offers the saved linkage account. */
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

	/** A later start of the linkage build: the page offers the account the login page saved, not logged in this time;
	 * its password logs it in and opens the home tabs. */
	@Test
	public void savedLinkageAccountLogsInAgain() {
		AppStart.service();
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_linkage = true;
		LinkageManager.getInstance().setLastUserName(Family.USER);
		SwitchAccountActivity page = Robolectric.buildActivity(SwitchAccountActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText_page_switch_account_pwd)).setText("123456");
		page.findViewById(R.id.Button_page_switch_account_login).performClick();
		AppStart.settle();
		assertEquals(Family.USER, LinkageManager.getInstance().getUserName());
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		Family.logout();
	}

	/** A later start of the build without linkage: the splash opens the switch page for the saved account, not yet
	 * logged in this time, with its name and password; the page logs it in by itself and opens the list. */
	@Test
	public void splashLogsTheSavedAccountInAgain() {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.service();
		Config config = Config.getInstance(app);
		config.is_support_linkage = false;
		config.setAirPlugIsPhoneUser();
		config.setShowGuide(false);
		UserInfo saved = new UserInfo(); // as the last login left it
		saved.username = "13900000000";
		saved.password = "123456";
		saved.is_phone_user = true;
		saved.is_login = true;
		SQLiteHelper.getInstance().update_or_insert_user(app, saved, true, saved.getUserType());
		app.getSharedPreferences(BaseActivity.PREF_IHOME, 0).edit().putBoolean("not_first_login", true).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SwitchAccountActivity.class.getName(), next.getComponent().getClassName());
		SwitchAccountActivity page = Robolectric.buildActivity(SwitchAccountActivity.class, next).setup().get();
		AppStart.settle();
		assertEquals(WujiaListTabActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	/** The carry-over of saved users reads a saved device account back with its serial and password. */
	@Test
	public void savedDeviceAccountIsCarriedOver() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfo saved = new UserInfo();
		saved.username = "900100000003";
		saved.password = "123456";
		saved.is_login = true;
		saved.num_dev = 1;
		saved.dev = new DevInfo[]{new DevInfo()};
		saved.dev[0].sn = 900100000003L;
		SQLiteHelper.getInstance().update_or_insert_user(app, saved, false, 0);
		ArrayList<UserInfo> old = SQLiteHelper.getInstance().get_all_old_user(app);
		assertEquals(900100000003L, old.get(0).dev[0].sn);
		assertEquals("123456", old.get(0).password);
	}
}
