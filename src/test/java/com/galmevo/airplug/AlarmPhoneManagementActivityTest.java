/*
 * Tests the gateway's alarm-phone page against a fake contacts provider and the gateway
 * simulation. open logs the gateway in, passes through the bridge to the main page and its menu,
 * and keeps the alarm page's controller in a field. pick uses that controller to stop the page
 * while the contact picker runs and to restart it afterwards, as happens when one activity covers
 * another. Added and deleted numbers are checked both as native calls carrying the handle and as
 * rows of the page's list.
 */
package com.galmevo.airplug;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;
import testutil.DeviceAccount;
import testutil.Family;
import testutil.MenuRow;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K5: the gateway page's menu opens its alarm phone numbers; "+" picks one from the contacts, a row's delete drops it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPhoneManagementActivityTest {

	/**
	 * The gateway handle from the login bridge, compared with the first argument of the native
	 * calls.
	 */
	private int handle;
	/**
	 * Controller of the alarm page, kept so pick can move the page through its lifecycle.
	 */
	private ActivityController<AlarmPhoneManagementActivity> shown;

	/** The phone's contacts (ContactsContract): a number written the way phones keep it, and one that is no phone number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes exactly the requested projection, so the picker's query decides
			// which columns exist.
			MatrixCursor c = new MatrixCursor(projection);
			String[][] contacts = {{"Mum", "+86 139 0000 1111"}, {"Police", "110"}};
			for (String[] contact : contacts) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					// The NUMBER column gets the number and every other column gets the contact
					// name, so the name appears whichever display column the picker asks for.
					row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
				}
				c.addRow(row);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The numbers the page lists. */
	private static List<String> numbers(AlarmPhoneManagementActivity page) {
		ListView list = (ListView) page.findViewById(R.id.list);
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			n.add((String) list.getAdapter().getItem(i));
		}
		return n;
	}

	/** Logs the gateway in and opens its alarm numbers from the gateway page's menu. */
	private AlarmPhoneManagementActivity open() {
		// The provider has to be registered under the contacts authority before the picker queries
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Intent bridge = DeviceAccount.loginOnPage("900100000000", "123456");
		handle = bridge.getIntExtra("handle", 0);
		MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, DeviceAccount.throughBridge(bridge)).setup().get();
		MenuRow.tap(main, R.string.alarm_phone_management);
		// The alarm page is built from the intent that the menu row started.
		shown = Robolectric.buildActivity(AlarmPhoneManagementActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		AppStart.settle();
		return shown.get();
	}

	/** "+" → the contact picker; the tapped contact's number goes to the gateway, and the page lists it under the contact's name. */
	private AlarmPhoneSelectContactActivity pick(AlarmPhoneManagementActivity page, int contact) {
		page.findViewById(R.id.img_custom_title_btn2).performClick();
		// The alarm page is paused and stopped before the picker is built, matching the picker
		// covering it. The later restart then runs whatever the page does on return.
		shown.pause().stop();
		AlarmPhoneSelectContactActivity picker = Robolectric.buildActivity(AlarmPhoneSelectContactActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.list_alarm_phone_contacts);
		// Position and id are both the contact's row in the fake provider: 0 is the first contact
		// and 1 the second.
		contacts.performItemClick(null, contact, contact);
		shown.restart().start().resume(); // back on the numbers
		AppStart.settle();
		return picker;
	}

	@Test
	public void pickedContactIsAddedToTheGateway() {
		AlarmPhoneManagementActivity page = open();
		assertTrue(pick(page, 0).isFinishing());
		assertEquals(handle, RfGateway.lastCall("ClUserAddAlarmPhone").args[0]);
		// The number reaches the gateway without the plus, the country code and the spaces: the
		// contact's "+86 139 0000 1111" arrives as "13900001111".
		assertEquals("13900001111", RfGateway.lastCall("ClUserAddAlarmPhone").args[1]);
		ListView list = (ListView) page.findViewById(R.id.list);
		// The row is found by the sent number's index, since the list may already hold other
		// numbers.
		View row = list.getAdapter().getView(numbers(page).indexOf("13900001111"), null, list);
		assertEquals("Mum", ((TextView) row.findViewById(R.id.txt_list_defualt_desp2)).getText().toString());
	}

	@Test
	public void contactWithoutAPhoneNumberIsRefused() {
		AlarmPhoneManagementActivity page = open();
		// The second contact's number is refused: the picker stays open and an input-error toast
		// is shown.
		assertFalse(pick(page, 1).isFinishing());
		assertEquals(page.getString(R.string.err_input_phone_err), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmedDeleteRemovesTheNumber() {
		AlarmPhoneManagementActivity page = open();
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		// The gateway simulation is expected to list this number first.
		assertEquals("13812345678", ((TextView) row.findViewById(R.id.txt_list_defualt_desp1)).getText().toString());
		row.findViewById(R.id.img_item_choose).performClick();
		// The confirm panel belongs to the page's own window rather than a dialog, so its OK is
		// searched for in the decor view.
		assertTrue(Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok))); // the confirm panel over the page
		AppStart.settle();
		assertEquals("13812345678", RfGateway.lastCall("ClUserDelAlarmPhone").args[1]);
		assertFalse(numbers(page).contains("13812345678"));
	}
}
