/*
 * Drives the member-list page of the current family, or of family 2 for the delete test, and
 * checks the gateway calls and the model after AppStart.settle. The tests share the logged-in
 * model, so each one picks rows and families that the other tests do not depend on. The rename
 * test also runs the member-edit page that this list starts for result.
 */
package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 rename and delete a family, from the drawer's "family management"; J2 remove a member. */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberListActivityTest {

	private FamilyMemberListActivity page;

	@Before
	public void openFromDrawer() {
		Family.login();
		ClibNative.calls.clear();
		// Opens the list for whichever family the login made current.
		Intent it = new Intent().putExtra("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
		page = Robolectric.buildActivity(FamilyMemberListActivity.class, it).setup().get();
	}

	@Test
	public void okRenamesTheFamily() {
		((EditText) page.findViewById(R.id.et_clearable_edit_text_input)).setText("Flat");
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityEdit");
		assertNotNull(call);
		// Family id 1 is the current family, which the rename test and the model lookup below both
		// use.
		assertEquals(1, call.args[1]);
		assertEquals("Flat", call.args[2]);
		AppStart.settle();
		assertTrue(page.isFinishing());
		assertEquals("Flat", LinkageManager.getInstance().findCommmunityById(1).name);
	}

	/** The other account's family "Old home" (id 2) is deleted, so that "My Home" stays for the other tests. */
	@Test
	public void creatorDeletesTheFamilyAfterConfirming() {
		// Switches to the other account so that the delete runs on family 2, as that family's
		// creator.
		Family.logout();
		Family.login("13900000000", 2);
		page = Robolectric.buildActivity(FamilyMemberListActivity.class, new Intent().putExtra("SelectedCommunityId", 2)).setup().get();
		page.findViewById(R.id.btn_exit_family).performClick();
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_ok));
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityDel");
		assertNotNull(call);
		assertEquals(2, call.args[1]);
		AppStart.settle();
		// The page reports the delete through its result intent, with DeleteSuccess set to true.
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("DeleteSuccess", false));
		assertNull(LinkageManager.getInstance().findCommmunityById(2));
	}

	@Test
	public void memberRenamedFromItsRowKeepsTheName() {
		ListView list = (ListView) page.findViewById(R.id.swipe_list_family);
		// the account's own row: the other member may be removed by another test of this class
		list.performItemClick(null, 0, 0);
		// The list starts the edit page for result, so the intent is taken from the for-result
		// record.
		Intent edit = shadowOf(page).getNextStartedActivityForResult().intent;
		EditSingleMemberActivity member = Robolectric.buildActivity(EditSingleMemberActivity.class, edit).setup().get();
		((EditText) member.findViewById(R.id.et_clearable_edit_text_input)).setText("Grandpa Joe");
		Family.clickText(member.getWindow().getDecorView(), member.getString(R.string.common_ok));
		AppStart.settle();
		assertTrue(member.isFinishing());
		// the list, opened again, shows the new name
		page = Robolectric.buildActivity(FamilyMemberListActivity.class, page.getIntent()).setup().get();
		list = (ListView) page.findViewById(R.id.swipe_list_family);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_family_member_list_item_name);
		// The own row shows the name wrapped by getMyDesc, so the expected text is built the same
		// way.
		assertEquals(FamilyMemberListAdapter.getMyDesc(page, "Grandpa Joe").toString(), name.getText().toString());
	}

	@Test
	public void creatorRemovesAMemberByItsSwipeButton() {
		ListView list = (ListView) page.findViewById(R.id.swipe_list_family);
		// Row 1 is the other member; its delete button opens a confirm dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_family_member_list_item_del).performClick();
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_ok));
		AppStart.settle();
		assertEquals(1004, RfGateway.lastCall("ClLkCommunityShareDel").args[2]);
		// Two rows before the delete leave one.
		assertEquals(1, list.getAdapter().getCount());
	}
}
