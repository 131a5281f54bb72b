package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J1 rename and delete a family, from the drawer's "family management". */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberListActivityTest {

	private FamilyMemberListActivity page;

	@Before
	public void openFromDrawer() {
		Family.login();
		ClibNative.calls.clear();
		Intent it = new Intent().putExtra("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
		page = Robolectric.buildActivity(FamilyMemberListActivity.class, it).setup().get();
	}

	@Test
	public void okRenamesTheFamily() {
		((EditText) page.findViewById(R.id.et_clearable_edit_text_input)).setText("Flat");
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityEdit");
		assertNotNull(call);
		assertEquals(1, call.args[1]);
		assertEquals("Flat", call.args[2]);
	}

	@Test
	public void creatorDeletesTheFamilyAfterConfirming() {
		page.findViewById(R.id.btn_exit_family).performClick();
		Family.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.common_ok));
		shadowOf(Looper.getMainLooper()).idle();
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityDel");
		assertNotNull(call);
		assertEquals(1, call.args[1]);
	}
}
