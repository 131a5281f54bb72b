/*
 * Opens the socket's device info page via UIHelper.showEPlugDevInfoPage from a home activity, and
 * builds DevInfoActivity from the intent it started. Every list row's texts are gathered into one
 * string, and the SN and firmware version are searched for in it.
 */
package com.galmevo.eplug;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.deviceslist.MainDevListActivity;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: a panel's "device info" (UIHelper.showEPlugDevInfoPage) lists the socket's SN and versions. */
@RunWith(RobolectricTestRunner.class)
public class DevInfoActivityTest {

	/**
	 * Walks the view tree depth first. It wraps each TextView's text in brackets and appends the
	 * texts of a group's children in order. A search for "[text]" therefore matches a whole view's
	 * text, not part of one. A view that is not a ViewGroup gets no loop passes.
	 */
	private static String texts(View v) {
		String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	@After
	public void logout() {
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
		String rows = "";
		// A null convert view makes each row afresh, whether or not it would be on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += texts(list.getAdapter().getView(i, null, list));
		}
		// The SN must appear as one text in groups of four digits. The joined string doubles as
		// the failure message.
		assertTrue(rows, rows.contains("[9001 0000 0021]") && rows.contains("[1.0.0(svn100)]"));
	}
}
