/*
 * Contacts are read once, before the list is built, into two parallel lists: numbers holds each
 * cleaned number and items the name and number text of the same row. A tap checks that row's
 * number against the device's phone list and, if it is well formed and new, adds it and closes the
 * page.
 */
package com.galmevo.airplug;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a number from the phone's contacts and adds it to the alarm phones of the device
 * ("handle"), as the manual entry of AlarmPhoneManagementActivity does.
 */
public class AlarmPhoneSelectContactActivity extends BaseActivity {

	private int handle;
	private List<String> numbers = new ArrayList<String>();
	private List<String> items = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_alarm_phone_contacts);
		setTitleVisibility(true);
		setTitle(getString(R.string.add_alarm_phone));
		loadContacts();

		ListView list = (ListView) findViewById(R.id.list_alarm_phone_contacts);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addPhone(numbers.get(position));
			}
		});
	}

	/**
	 * Spaces and a "+86" prefix are dropped so the number matches what the device stores.
	 */
	private void loadContacts() {
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves both lists empty, and the page shows no rows.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column 1 is NUMBER and column 0 is DISPLAY_NAME, in projection order, with rows
			// sorted by name; for example "+86 123 4567" becomes "1234567".
			String number = cursor.getString(1).replaceAll(" ", "");
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			numbers.add(number);
			items.add(cursor.getString(0) + "\n" + number);
		}
		cursor.close();
	}

	private void addPhone(String number) {
		DevInfo dev = CLib.DevLookup(handle);
		// The format check comes first; if the device is then not found, the tap ends silently and
		// the page stays open.
		if (!MyUtils.isPhoneNumber(number)) {
			AlertToast.showAlert(this, getString(R.string.err_input_phone_err));
		} else if (dev != null && MyUtils.containPhoneNumber(number, dev.phone_list)) {
			AlertToast.showAlert(this, getString(R.string.alarm_same_phone));
		} else if (dev != null) {
			CLib.ClUserAddAlarmPhone(dev.handle, number);
			finish();
		}
	}
}
