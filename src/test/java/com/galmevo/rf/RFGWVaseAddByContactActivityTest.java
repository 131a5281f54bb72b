package com.galmevo.rf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testutil.DeviceAccount;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact picker of the gateway's alarm texts, over a phone book of ten contacts, 13500000000 to 13500000009. */
@RunWith(RobolectricTestRunner.class)
public class RFGWVaseAddByContactActivityTest {

	/** The phone book: contact i has the number 1350000000i; the SIM holds no entry. */
	public static class PhoneBook extends ContentProvider {
		static volatile MatrixCursor sim;
		/** Holds the reader at the phone book until the page is up. */
		static volatile CountDownLatch shown;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if ("icc".equals(uri.getAuthority())) {
				return sim = new MatrixCursor(new String[] {"display_name", "data1"});
			}
			if (selection == null) {
				try {
					shown.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				MatrixCursor contacts = new MatrixCursor(new String[] {"_id", "display_name"});
				for (int i = 0; i < 10; i++) {
					contacts.addRow(new Object[] {i, "Contact " + i});
				}
				return contacts;
			}
			MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
			phones.addRow(new Object[] {"135-0000-000" + selection.substring(selection.lastIndexOf(' ') + 1)});
			return phones;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the picker for the gateway with these numbers already on it, and waits until its reader, let go once the page is up, has read the SIM. */
	private static RFGWVaseAddByContactActivity open(DevInfo gw, String... added) throws InterruptedException {
		Robolectric.buildContentProvider(PhoneBook.class).create("com.android.contacts");
		Robolectric.buildContentProvider(PhoneBook.class).create("icc");
		PhoneBook.sim = null;
		PhoneBook.shown = new CountDownLatch(1);
		RFGWVaseAddByContactActivity page = Robolectric.buildActivity(RFGWVaseAddByContactActivity.class,
				new Intent().putExtra("handle", gw.handle).putExtra("selected_number", added)).setup().get();
		PhoneBook.shown.countDown();
		for (int i = 0; i < 500 && (PhoneBook.sim == null || !PhoneBook.sim.isClosed()); i++) {
			Thread.sleep(10);
		}
		return page;
	}

	/** The reader's rows reach the adapter only on the UI thread, so the adapter never holds more than the list was told of. */
	@Test
	public void rowsReachTheListOnlyOnTheUiThread() throws InterruptedException {
		RFGWVaseAddByContactActivity page = open(DeviceAccount.login("900100000030"));
		ListView list = (ListView) page.findViewById(R.id.list_vase_contact);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getAdapter().getCount());
	}

	/** Nine numbers on the gateway, all in the phone book, and one new pick: only the new one is sent and returned. */
	@Test
	public void numbersOnTheGatewayCountOnceAgainstTheLimit() throws InterruptedException {
		DevInfo gw = DeviceAccount.login("900100000030");
		String[] added = new String[9];
		for (int i = 0; i < 9; i++) {
			added[i] = "1350000000" + i;
		}
		RFGWVaseAddByContactActivity page = open(gw, added);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) page.findViewById(R.id.list_vase_contact);
		list.getAdapter().getView(9, null, list).findViewById(R.id.ll_vase_item_root).performClick(); // the new number
		ClibNative.calls.clear();
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(1, ((ArrayList<?>) shadowOf(page).getResultIntent().getSerializableExtra("selected_item")).size());
		assertEquals(1, ClibNative.calls.size());
	}
}
