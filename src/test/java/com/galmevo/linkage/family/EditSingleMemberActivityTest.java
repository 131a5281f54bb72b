/*
 * Checks the single-member edit page opened for member 1001 of community 1. OK with a name sends
 * ClLkCommunityShareEdit carrying both ids and the name, and an empty name sends no call.
 */
package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditSingleMemberActivityTest {

	private EditSingleMemberActivity page;

	@Before
	public void openFromMemberRow() {
		Family.login();
		// Drops the login's calls so that the null check in the empty-name test means that no edit
		// was sent.
		ClibNative.calls.clear();
		// as FamilyMemberListActivity.onItemClick puts them for the first member of "My Home"
		Intent it = new Intent().putExtra("CommunityId", 1).putExtra("MemberId", 1001);
		page = Robolectric.buildActivity(EditSingleMemberActivity.class, it).setup().get();
	}

	/**
	 * Sets the clearable field's text, clicks the OK text, and runs the posted main-looper work.
	 */
	private void renameAndOk(String name) {
		((EditText) page.findViewById(R.id.et_clearable_edit_text_input)).setText(name);
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okRenamesTheMember() {
		renameAndOk("Dad");
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityShareEdit");
		assertNotNull(call);
		// The call carries the community id at index 1, the member id at index 2 and the new name
		// at index 4.
		assertEquals(1, call.args[1]);
		assertEquals(1001, call.args[2]);
		assertEquals("Dad", call.args[4]);
	}

	@Test
	public void emptyNameIsRefused() {
		renameAndOk("");
		assertNull(RfGateway.lastCall("ClLkCommunityShareEdit"));
	}
}
