package testutil;

import android.os.Looper;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;

import static org.robolectric.Shadows.shadowOf;

/** Logs a device of the sample model in by its device account, as the app does for a saved device. */
public class DeviceAccount {

	/** Logs in the device with this SN (password 123456 in stubs/model/sample.json) and returns it. */
	public static DevInfo login(String sn) {
		UserManager.sharedUserManager().addUser(sn, "123456");
		shadowOf(Looper.getMainLooper()).idle();
		return UserManager.sharedUserManager().findUserByName(sn).getMasterDeviceInfo();
	}
}
