package com.galmevo.airplug;

import android.content.Intent;
import android.widget.CheckBox;

import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.AppStart;

import static org.junit.Assert.assertFalse;

/** The first tab of the bind-phone tabs: whether phones outside the bound list may log in. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneSetActivityTest {

	@Test
	public void listReadyWithoutAListKeepsTheSwitch() {
		AppStart.service();
		BindPhoneSetActivity page = Robolectric.buildActivity(BindPhoneSetActivity.class, new Intent().putExtra("handle", 0x7fff)).setup().get();
		CLib.pumpEvent(21, 0x7fff, 0); // the list is said to be there, but the library knows no such device
		AppStart.settle();
		assertFalse(((CheckBox) page.findViewById(R.id.login_set_checkBox)).isChecked());
	}
}
