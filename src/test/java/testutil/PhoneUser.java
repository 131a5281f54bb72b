/*
 * Switches the app's Config to the build without linkage, logs a phone user in and adds it
 * directly through CLib, then lets the events run before returning the user.
 */
package testutil;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;

import org.robolectric.RuntimeEnvironment;

/** Logs a phone account of the sample model in (password 123456), as PhoneLoginActivity does in the build without linkage. */
public class PhoneUser {

	/** Switches the app to the build without linkage, logs the phone user in and returns it. */
	public static UserInfo login(String phone) {
		AppStart.service();
		Config config = Config.getInstance(RuntimeEnvironment.getApplication());
		config.is_support_linkage = false;
		config.setAirPlugIsPhoneUser();
		UserInfo user = new UserInfo();
		user.is_phone_user = true;
		CLib.ClUserLogin(user, phone, "123456", 1);
		CLib.AddUser(user);
		// Gives the login's posted events time to reach the app before the user is returned.
		AppStart.settle();
		return user;
	}
}
