package com.galmevo.airplug;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.ixnezo.clib.Obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;
import testutil.RfGateway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M2: a sensor's alarm becomes a notification whose click opens the sensor's page. */
@RunWith(RobolectricTestRunner.class)
public class CLibServiceAlarmTest {

	/** The model holds the gateway's front door sensor in alarm (it was shaken): the gateway's login, as the app logs a saved device in at start, reports it. */
	@Test
	public void doorAlarmIsNotifiedAndOpensTheSensor() throws Exception {
		AppStart.service();
		Obj sensor = RfGateway.slave(300100000036L); // "Front door sensor"
		AppStart.settle();
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> shown = new ArrayList<Notification>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.contentIntent != null) { // not the service's own foreground notice
				shown.add(n);
			}
		}
		assertEquals(1, shown.size());
		assertEquals(app.getString(R.string.com_alarm_unexpect_vibrate), shadowOf(shown.get(0)).getContentText().toString());
		shown.get(0).contentIntent.send();
		AppStart.settle();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(sensor.handle, page.getIntExtra("handle", 0));
	}
}
