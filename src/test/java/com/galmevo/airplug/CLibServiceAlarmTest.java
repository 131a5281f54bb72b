/*
 * Checks that a shaken front door sensor ends up as exactly one alarm notification across four
 * kinds of login. These are the service's start with a saved device, a phone user, a family, and a
 * device login inside a family. notices tells alarm notifications apart from the service's own
 * foreground notice by whether a content intent is set. doorAlarm asserts there is exactly one and
 * that its text is the unexpected-vibrate message. For the first two logins, the notification's
 * intent is fired and must open the magnetic sensor tab with the sensor's handle. The family tests
 * log out at the end.
 */
package com.galmevo.airplug;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testutil.AppStart;
import testutil.Family;
import testutil.PhoneUser;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M2: a sensor's alarm becomes a notification whose click opens the sensor's page, after any of the logins. */
@RunWith(RobolectricTestRunner.class)
public class CLibServiceAlarmTest {

	@Before
	public void defaultBuild() {
		// Every test starts with linkage support switched on in the app-wide config instance,
		// whichever login path it then takes.
		Config.getInstance(RuntimeEnvironment.getApplication()).is_support_linkage = true; // as PhoneUser.login found it
	}

	/** The model holds the gateway's front door sensor in alarm (it was shaken): the gateway's login, as the app logs a saved device in at start, reports it. */
	@Test
	public void doorAlarmIsNotifiedAndOpensTheSensor() throws Exception {
		AppStart.service();
		Obj sensor = RfGateway.slave(300100000036L); // "Front door sensor"
		AppStart.settle();
		assertDoorAlarmOpens(sensor);
	}

	/** A phone user's login: its RF gateway reports the front door sensor's alarm, whose notification opens the sensor's page, not the gateway's. */
	@Test
	public void phoneUserDoorAlarmOpensTheSensor() throws Exception {
		PhoneUser.login(Family.USER);
		Obj sensor = CLib.ObjLookupBySn(300100000036L); // "Front door sensor"
		assertDoorAlarmOpens(sensor);
	}

	/** Touches the door alarm's notification: the sensor's page opens with its handle. */
	private void assertDoorAlarmOpens(Obj sensor) throws Exception {
		// get(0) relies on doorAlarm having already asserted exactly one entry; send fires the
		// pending intent as a tap on the notification would.
		doorAlarm().get(0).contentIntent.send();
		AppStart.settle();
		// The sensor page is started from the application context, so the started intent is read
		// from the application's shadow, not from an activity.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(sensor.handle, page.getIntExtra("handle", 0));
	}

	/** The family's login: its gateway reports the front door sensor's alarm once the app has the family's devices. */
	@Test
	public void familyLoginNotifiesTheDoorAlarm() {
		Family.login();
		// the app's own threads pass the alarm on: it is shown within the wait's bound
		Family.waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !notices().isEmpty();
			}
		});
		// Called only for its assertions: the alarm must be the single notice and must carry the
		// vibrate text.
		doorAlarm();
		Family.logout();
	}

	/** With the Cottage family logged in, the device login page puts the gateway into it, and the gateway reports the alarm once the app has it there. */
	@Test
	public void deviceLoginPageNotifiesTheDoorAlarm() {
		Family.login("13700000000", 3);
		DeviceLoginActivity page = Robolectric.buildActivity(DeviceLoginActivity.class).setup().get();
		((EditText) page.findViewById(R.id.EditText_device_login_username)).setText("900100000030");
		((EditText) page.findViewById(R.id.EditText_device_login_pwd)).setText("123456");
		page.findViewById(R.id.Button_device_login_login).performClick();
		AppStart.settle();
		// There is no wait loop here: once settle returns, the notification must already be
		// present.
		doorAlarm();
		Family.logout();
	}

	/** The notifications shown besides the service's own foreground notice. */
	private static List<Notification> notices() {
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> shown = new ArrayList<Notification>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.contentIntent != null) { // not the service's own foreground notice
				shown.add(n);
			}
		}
		return shown;
	}

	/** The one notification shown besides the service's own foreground notice: the front door sensor shaken. */
	private List<Notification> doorAlarm() {
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> shown = notices();
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.com_alarm_unexpect_vibrate), shadowOf(shown.get(0)).getContentText().toString());
		return shown;
	}
}
