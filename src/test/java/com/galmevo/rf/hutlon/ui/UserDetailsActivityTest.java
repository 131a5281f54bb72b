package com.galmevo.rf.hutlon.ui;

import android.content.Intent;

import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.HtlUserMangeNameParam;
import com.ixnezo.clib.Obj;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.RfGateway;
import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {

	/** Opens the lock's user 1 as the users page does and renames it in the name dialog. */
	private static UserDetailsActivity rename(Obj lock, String name) {
		UserDetailsActivity page = Robolectric.buildActivity(UserDetailsActivity.class, new Intent()
				.putExtra("index", (short) 1).putExtra("createId", (short) 1).putExtra("handle", lock.handle)).setup().get();
		page.findViewById(R.id.user_detail_name).performClick();
		CustomSlidDialog dlg = (CustomSlidDialog) ShadowDialog.getLatestDialog();
		dlg.getEditView().setText(name);
		Views.withText(dlg.getWindow().getDecorView(), page.getString(R.string.common_ok)).performClick();
		return page;
	}

	@Test
	public void newUserNameIsSentToTheLock() {
		Obj lock = RfGateway.slave(300100000049L);
		rename(lock, "Mum");
		ClibNative.Call call = RfGateway.lastCall("ClHtlUserManageSetName");
		assertEquals(lock.handle, call.args[0]);
		assertEquals(1, ((HtlUserMangeNameParam) call.args[1]).index);
		assertEquals("Mum", ((HtlUserMangeNameParam) call.args[1]).name);
	}

	@Test
	public void blankUserNameIsRefused() {
		Obj lock = RfGateway.slave(300100000049L);
		ClibNative.calls.clear();
		UserDetailsActivity page = rename(lock, "  ");
		assertNull(RfGateway.lastCall("ClHtlUserManageSetName"));
		assertEquals(page.getString(R.string.htl_user_name_empty), ShadowToast.getTextOfLatestToast());
	}
}
