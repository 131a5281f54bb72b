package com.galmevo.airplug;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M2: a sensor's alarm becomes a notification whose click opens the sensor's page. */
@RunWith(RobolectricTestRunner.class)
public class CLibServiceAlarmTest {

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	@Test
	public void doorAlarmIsNotifiedAndOpensTheSensor() throws Exception {
		Family.login();
		Slave sensor = (Slave) LinkageManager.getInstance().findObjBySn(300100000036L); // "Front door sensor"
		RFDoorAlarmInfo alarm = new RFDoorAlarmInfo();
		alarm.info_type = RFDoorAlarmInfo.ALARM_INFO_TYPE_DOOR_ONOFF;
		alarm.value = RFDoorAlarmInfo.ALARM_INFO_VALUE_OPEN;
		alarm.time_stamp = (int) (System.currentTimeMillis() / 1000);
		((RFDoorMagnetInfo) CLib.ClGetSlaveInfo(sensor.handle).rfdev.dev_priv_data).alarm_info = alarm; // the sensor reports the door opened
		CLib.pumpEvent(1275, sensor.handle, 0);
		AppStart.settle();
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> shown = new ArrayList<Notification>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.contentIntent != null) { // not the service's own foreground notice
				shown.add(n);
			}
		}
		assertEquals(1, shown.size());
		shown.get(0).contentIntent.send();
		AppStart.settle();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(sensor.handle, page.getIntExtra("handle", 0));
	}
}
