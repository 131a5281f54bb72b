/*
 * Checks the create-family page opened with OperationType 1. OK with a name sends
 * ClLkCommunityCreate and, once settled, closes the page with the new family current. An empty
 * name sends nothing and shows the empty-name toast.
 */
package com.galmevo.linkage.family;

import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.clib.ClibNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateFamilyActivityTest {

	private CreateFamilyActivity page;

	@Before
	public void openFromDrawer() {
		Family.login();
		// Clearing the recorded calls after the login means lastCall sees only calls that the page
		// makes.
		ClibNative.calls.clear();
		Intent it = new Intent().putExtra("OperationType", 1);
		page = Robolectric.buildActivity(CreateFamilyActivity.class, it).setup().get();
	}

	/**
	 * Types the name, clicks the view showing the OK text, and runs the posted main-looper work.
	 */
	private void typeAndOk(String name) {
		page.mEtName.getEditText().setText(name);
		Family.clickText(page.getWindow().getDecorView(), page.getString(R.string.common_ok));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okCreatesTheFamilyByName() {
		typeAndOk("Cottage");
		ClibNative.Call call = RfGateway.lastCall("ClLkCommunityCreate");
		assertNotNull(call);
		assertEquals("Cottage", call.args[1]);
		// the cloud reports the new family: the page closes, and the drawer lists it as the current family
		AppStart.settle();
		assertTrue(page.isFinishing());
		// The new family must be the one that the current community id now resolves to.
		assertEquals("Cottage", LinkageManager.getInstance().findCommmunityById(LinkageManager.getInstance().getCurrentCommunityId()).name);
	}

	@Test
	public void emptyNameIsRefused() {
		typeAndOk("");
		// A null result holds only because setup cleared the calls.
		assertNull(RfGateway.lastCall("ClLkCommunityCreate"));
		assertEquals(page.getString(R.string.linkage_family_name_empty_tip), ShadowToast.getTextOfLatestToast());
	}
}
