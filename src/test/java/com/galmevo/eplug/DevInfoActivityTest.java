/*
 * Robolectric tests that log in through Family.login, open a socket's device info page from the
 * main device list with UIHelper.showEPlugDevInfoPage, and check what the page's list shows. Rows
 * are read as flattened bracketed text from views the adapter builds fresh. Taps go to views the
 * list really lays out, found after the matching row is scrolled into place. Each test's login is
 * ended afterwards.
 */
package com.galmevo.eplug;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.MainDevListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testutil.AppStart;
import testutil.Family;
import testutil.Views;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: a panel's "device info" (UIHelper.showEPlugDevInfoPage) lists the socket's SN and versions. */
@RunWith(RobolectricTestRunner.class)
public class DevInfoActivityTest {

	/**
	 * Walks the tree depth-first and wraps each TextView's text in brackets, so a group holding
	 * "SN" and "9001" gives "[SN][9001]"; a search for "[x]" then matches whole texts only, and a
	 * view that is neither a TextView nor a group gives "".
	 */
	private static String texts(View v) {
		String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** The view with text in the list, its row scrolled to the top. */
	private static View shown(ListView list, String text) {
		// Builds each row from the adapter because the list only holds views for rows on screen; a
		// matching row is selected and the looper idled so it is laid out before Views.withText
		// searches the list's views. If several rows match, the last one ends up selected.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains("[" + text + "]")) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return Views.withText(list, text);
	}

	@After
	public void logout() {
		// Ends the login each test makes with Family.login.
		AppStart.logout(Family.USER);
	}

	@Test
	public void showsTheSnAndFirmwareVersion() {
		Family.login();
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		DevInfo socket = UserManager.sharedUserManager().findDevBySn(900100000021L);
		UIHelper.showEPlugDevInfoPage(home, socket);
		DevInfoActivity page = Robolectric.buildActivity(DevInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) page.findViewById(R.id.list);
		// All rows are joined so a failed assertion prints everything the list held.
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += texts(list.getAdapter().getView(i, null, list));
		}
		assertTrue(rows, rows.contains("[9001 0000 0021]") && rows.contains("[1.0.0(svn100)]"));
	}

	/** A finger on the phone count's row opens nothing; on the wireless network's row, its details: the network and its password. */
	@Test
	public void wirelessRowOpensItsDetails() {
		Family.login();
		MainDevListActivity home = Robolectric.buildActivity(MainDevListActivity.class).setup().get();
		DevInfo socket = UserManager.sharedUserManager().findDevBySn(900100000021L);
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(socket.handle);
		// Set before the page opens so the wireless row and its details can show them.
		stat.ssidString = "HomeNet"; // the network the socket has joined
		stat.wifiPasswdString = "wifi-pass";
		UIHelper.showEPlugDevInfoPage(home, socket);
		DevInfoActivity page = Robolectric.buildActivity(DevInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) page.findViewById(R.id.list);
		Views.touch(shown(list, page.getString(R.string.v3_dev_advanced_info_phone_num)));
		// No dialog yet proves the phone count's row opened nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Views.touch(shown(list, "HomeNet"));
		String details = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(details, details.contains("[HomeNet]") && details.contains("[wifi-pass]"));
	}
}
