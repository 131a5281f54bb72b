/*
 * Robolectric tests for UserDetailsActivity and for the lock-password add and edit pages, all run
 * against a sample slave from RfGateway. The helper open builds the details page with the index,
 * createId and handle extras. rename builds on open: it clicks the name view, types into the
 * latest CustomSlidDialog and taps the button labelled OK. Most tests call AppStart.service first,
 * act, and then call AppStart.settle before reading the toast. They then open a fresh page, so the
 * change must have been stored with the lock and not only in the edited view. row gives -1 when no
 * row matches, which tests use both to find a row and to assert that it is gone.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

	/** Opens the lock's user 1 as the users page does. */
	private static UserDetailsActivity open(Obj lock) {
		// Both ids are boxed as short, so they are stored as short extras; the handle ties the
		// page to the given lock.
		return Robolectric.buildActivity(UserDetailsActivity.class, new Intent()
				.putExtra("index", (short) 1).putExtra("createId", (short) 1).putExtra("handle", lock.handle)).setup().get();
	}

	/** Opens the lock's user 1 and renames it in the name dialog. */
	private static UserDetailsActivity rename(Obj lock, String name) {
		UserDetailsActivity page = open(lock);
		page.findViewById(R.id.user_detail_name).performClick();
		// The dialog is taken as the latest one Robolectric recorded, so no other dialog may open
		// between the click and this line.
		CustomSlidDialog dlg = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dlg.getEditView().setText(name);
		// The OK button is found by its localized label in the dialog's view tree, not by id.
		Views.withText(dlg.getWindow().getDecorView(), page.getString(R.string.common_ok)).performClick();
		return page;
	}

	/** The position of the row of list that shows text, or -1. */
	private static int row(ListView list, String text) {
		// Each row view is built fresh from the adapter with no convertView. The first match wins,
		// so if two rows show the same text the lower position is returned.
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (Views.withText(a.getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void newUserNameIsSentToTheLock() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		// The rename must reach ClHtlUserManageSetName with the lock handle as args[0] and a
		// HtlUserMangeNameParam for index 1, the user that open asks for.
		UserDetailsActivity page = rename(lock, "Mum");
		ClibNative.Call call = RfGateway.lastCall("ClHtlUserManageSetName");
		assertEquals(lock.handle, call.args[0]);
		assertEquals(1, ((HtlUserMangeNameParam) call.args[1]).index);
		assertEquals("Mum", ((HtlUserMangeNameParam) call.args[1]).name);
		// The toast is read only after settle. The last check reads the name on a second page, so
		// it must come from the lock's data.
		AppStart.settle();
		assertEquals(page.getString(R.string.name_change_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("Mum", ((TextView) open(lock).findViewById(R.id.user_detail_name)).getText().toString());
	}

	@Test
	public void doorReminderTurnedOffStaysOff() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		UserDetailsActivity page = open(lock);
		CheckBox remind = (CheckBox) page.findViewById(R.id.checkbox_user_notify_openclosedoor);
		// The sample user starts with the reminder on, so a single click turns it off.
		assertTrue(remind.isChecked());
		remind.performClick();
		AppStart.settle();
		assertEquals(page.getString(R.string.opendoor_remind_change_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(remind.isChecked());
		assertFalse(((CheckBox) open(lock).findViewById(R.id.checkbox_user_notify_openclosedoor)).isChecked());
	}

	@Test
	public void pictureChosenFromTheSystemIconsIsTheUsersPicture() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		UserDetailsActivity page = open(lock);
		page.findViewById(R.id.user_detail_icon).performClick();
		// Picking the system-icon row starts the chooser for a result. Robolectric only records
		// that start, so the test builds the chooser itself from the recorded intent.
		Views.tapRow(((StripDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), page.getString(R.string.system_icon));
		UserIconChooseactivity icons = Robolectric.buildActivity(UserIconChooseactivity.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		((GridView) icons.findViewById(R.id.user_icon_choose)).performItemClick(null, 2, 2); // the third icon offered, icons[3]
		Views.withText(icons.getWindow().getDecorView(), icons.getString(R.string.common_save)).performClick();
		AppStart.settle();
		ImageView icon = (ImageView) open(lock).findViewById(R.id.user_detail_icon);
		// Grid position 2 maps to HtlHelper.icons[3], so grid positions run one behind the icon
		// table. getCreatedFromResId checks that the reopened page set its drawable from that
		// resource id.
		assertEquals(HtlHelper.icons[3], shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void passwordBoundToTheUserIsListedAsItsOwn() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		// Rows are matched by the description getLockDesc gives for this password code, not by id.
		String pwd = HtlHelper.getLockDesc(RuntimeEnvironment.getApplication(), (short) 0x2003);
		// the add page as the user's password list opens it
		HutlonLockAddActivity add = Robolectric.buildActivity(HutlonLockAddActivity.class, new Intent()
				.putExtra("handle", lock.handle).putExtra("type", 2).putExtra("userIndex", 1)).setup().get();
		ListView list = (ListView) add.findViewById(R.id.lv_add_edit_lock);
		// The password must be listed on the add page; a -1 from row here would hand an invalid
		// position to performItemClick.
		list.performItemClick(null, row(list, pwd), 0);
		Views.withText(add.getWindow().getDecorView(), add.getString(R.string.common_save)).performClick();
		// Saving finishes the add page at once, before the lock's reply has settled.
		assertTrue(add.isFinishing());
		AppStart.settle();
		assertTrue(row((ListView) open(lock).findViewById(R.id.user_detail_lv_pwd), pwd) >= 0);
	}

	@Test
	public void passwordUnboundFromTheUserLeavesItsList() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		String pwd = HtlHelper.getLockDesc(RuntimeEnvironment.getApplication(), (short) 0x2002);
		Intent it = new Intent().putExtra("handle", lock.handle).putExtra("type", 2).putExtra("userIndex", 1);
		HutlonLockEditActivity edit = Robolectric.buildActivity(HutlonLockEditActivity.class, it).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.lv_add_edit_lock);
		// The delete button comes from a freshly built row view, so its click handler has to be
		// set up in the adapter's getView.
		list.getAdapter().getView(row(list, pwd), null, list).findViewById(R.id.btn_htl_item_delete).performClick();
		CustomSlidDialog dlg = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		Views.withText(dlg.getWindow().getDecorView(), edit.getString(R.string.common_ok)).performClick();
		AppStart.settle();
		assertEquals(edit.getString(R.string.htl_tip_unbind_success), ShadowToast.getTextOfLatestToast());
		// The same list is checked after the unbind, so the page's own adapter must drop the row.
		// A new page built from the same intent then checks the lock's data.
		assertEquals(-1, row(list, pwd));
		HutlonLockEditActivity again = Robolectric.buildActivity(HutlonLockEditActivity.class, it).setup().get();
		assertEquals(-1, row((ListView) again.findViewById(R.id.lv_add_edit_lock), pwd));
	}

	@Test
	public void blankUserNameIsRefused() {
		Obj lock = RfGateway.slave(300100000049L);
		// This test skips AppStart.service. The calls are cleared so that only a send caused by
		// this rename could be found.
		ClibNative.calls.clear();
		// Two spaces must be refused with the empty-name toast, so a name of only whitespace
		// counts as empty.
		UserDetailsActivity page = rename(lock, "  ");
		assertNull(RfGateway.lastCall("ClHtlUserManageSetName"));
		assertEquals(page.getString(R.string.htl_user_name_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userTheLockNoLongerHasStaysOpenOnTap() {
		AppStart.service();
		Obj lock = RfGateway.slave(300100000049L);
		// Index 9 is a user the sample lock does not hold, and no createId extra is given.
		UserDetailsActivity page = Robolectric.buildActivity(UserDetailsActivity.class, new Intent()
				.putExtra("index", (short) 9).putExtra("handle", lock.handle)).setup().get();
		page.findViewById(R.id.user_detail_name).performClick();
		assertEquals(page.getString(R.string.sys_dev_offline), ShadowToast.getTextOfLatestToast());
		// No dialog is recorded at all, so the refusal comes before any dialog is built.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
