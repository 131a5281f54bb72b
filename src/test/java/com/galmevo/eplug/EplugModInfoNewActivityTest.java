/*
 * Covers naming a freshly smart-configured socket and giving it a password. save logs in and
 * builds EplugModInfoActivity with the new-config extras, then follows its started intent to
 * EplugModInfoNewActivity. It fills in name, password and confirmation, clears the native call log
 * and taps OK. One test follows the result to the home list and a fresh device login; the other
 * checks that a mismatched confirmation is refused with a toast before the name is sent.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.widget.EditText;

import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.DeviceLoginActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.ClibNative;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;
import testutil.Family;
import testutil.HomeRows;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** C3: after smart-config the new socket is named and given a password (EplugModInfoActivity → EplugModInfoNewActivity). */
@RunWith(RobolectricTestRunner.class)
public class EplugModInfoNewActivityTest {

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	/** Opens the page with the extras SmartSocketConfigerTwoActivity gives the socket's next page, fills it in, taps OK. */
	private EplugModInfoNewActivity save(String name, String pwd, String confirm) {
		Family.login();
		DevInfo socket = UserManager.sharedUserManager().findDevBySn(900100000021L);
		// The socket's handle goes into both dev_handle and handle.
		Intent it = new Intent().putExtra("dev_handle", socket.handle).putExtra("dev_sn", socket.sn)
				.putExtra("is_new_config_dev", true).putExtra("handle", socket.handle);
		EplugModInfoActivity first = Robolectric.buildActivity(EplugModInfoActivity.class, it).setup().get();
		// EplugModInfoActivity has already started its next page during setup, and that intent is
		// used as it stands.
		EplugModInfoNewActivity page = Robolectric.buildActivity(EplugModInfoNewActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
		((EditText) page.findViewById(R.id.edit_socket_name)).setText(name);
		((EditText) page.findViewById(R.id.edit_socket_pwd)).setText(pwd);
		((EditText) page.findViewById(R.id.edit_socket_pwd_confirm)).setText(confirm);
		// Clearing the log here means lastCall sees only what OK sent, not the calls from login or
		// opening the pages. The refusal test's null check depends on this.
		ClibNative.calls.clear();
		page.findViewById(R.id.btn_linkage_ok).performClick();
		return page;
	}

	/** The home list shows the socket's new name, and a device login with the new password gets in. */
	@Test
	public void nameAndPasswordGoToTheSocket() {
		save("Hall socket", "246810", "246810");
		// args[1] carries the new nickname, and in the next check the new password.
		assertEquals("Hall socket", RfGateway.lastCall("ClUserModifyNickname").args[1]);
		assertEquals("246810", RfGateway.lastCall("ClUserModifyPassword").args[1]);
		AppStart.settle();
		assertEquals("Hall socket", HomeRows.shown().get(900100000021L));
		// A separate login by SN and new password. Reaching BridgeActivity shows the socket
		// accepts the password set above.
		DeviceLoginActivity login = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.EditText_device_login_username)).setText("900100000021");
		((EditText) login.findViewById(R.id.EditText_device_login_pwd)).setText("246810");
		login.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		assertEquals(BridgeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unequalPasswordsAreRefused() {
		EplugModInfoNewActivity page = save("Hall socket", "246810", "246811");
		assertEquals(page.getString(R.string.info_changepwd_notsame), ShadowToast.getTextOfLatestToast());
		// The mismatch stops the save before the nickname is sent.
		assertNull(RfGateway.lastCall("ClUserModifyNickname"));
	}
}
