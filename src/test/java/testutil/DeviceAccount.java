/*
 * Logs a device in by its device account, either straight through UserManager or by typing into
 * the device-login page and pressing its button. It then follows the page's intent through
 * BridgeActivity to the device page that BridgeActivity starts.
 */
package testutil;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galmevo.airplug.BridgeActivity;
import com.galmevo.airplug.DeviceLoginActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Logs a device of the sample model in by its device account (password 123456 in stubs/model/sample.json). */
public class DeviceAccount {

	/** Logs the device in as the app does for a saved device, and returns it. */
	public static DevInfo login(String sn) {
		UserManager.sharedUserManager().addUser(sn, "123456");
		// Idles so that the events the login posted have run before the user is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return UserManager.sharedUserManager().findUserByName(sn).getMasterDeviceInfo();
	}

	/** Logs in on the device-login page; returns the page's intent to BridgeActivity, or null when none was started. */
	public static Intent loginOnPage(String sn, String password) {
		AppStart.service();
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText_device_login_username)).setText(sn);
		((EditText) page.findViewById(R.id.EditText_device_login_pwd)).setText(password);
		page.findViewById(R.id.Button_device_login_login).performClick();
		// Lets the login's events reach the page before its started activities are read.
		AppStart.settle();
		// Gives the first activity the page started and removes it from the shadow's queue; null
		// when there was none.
		return shadowOf(page).getNextStartedActivity();
	}

	/** The intent BridgeActivity starts for the device page named in bridge. */
	public static Intent throughBridge(Intent bridge) {
		// setup() takes the bridge through create, start and resume, so the activity it starts is
		// queued by the time the next line reads it.
		BridgeActivity b = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
		return shadowOf(b).getNextStartedActivity();
	}
}
