/*
 * Robolectric tests for the daemon that starts alongside the app's service. The first test checks
 * that starting the service also starts DaemonService and ForegroundService. The second checks
 * that a broadcast to ClibReceiver starts CLibService again, but only while DaemonHelper allows
 * the daemon. The third checks that both foreground notifications name a channel registered with
 * the NotificationManager. startedServices drains the started-service queue, so each call sees
 * only the starts made since the last one.
 */
package com.belsavan.daemon;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galmevo.airplug.CLibService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import testutil.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M3: the service keeps a daemon, and the daemon's receiver brings the service back unless keeping alive is off. */
@RunWith(RobolectricTestRunner.class)
public class DaemonHelperTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Pops getNextStartedService until it returns null, so the queue is left empty and a second
	 * call reports only later starts.
	 */
	private List<String> startedServices() {
		List<String> started = new ArrayList<String>();
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			started.add(i.getComponent().getClassName());
		}
		return started;
	}

	/**
	 * Turns the daemon back on after each test, so a test that switched it off does not change the
	 * next one.
	 */
	@After
	public void allowAgain() {
		DaemonHelper.setAllowDaemon(true);
	}

	@Test
	public void serviceStartsItsDaemon() {
		AppStart.service();
		List<String> started = startedServices();
		assertTrue(started.toString(), started.contains(DaemonService.class.getName()) && started.contains(ForegroundService.class.getName()));
	}

	@Test
	public void receiverRestartsTheServiceOnlyWhileAllowed() {
		AppStart.service();
		// Drains the starts the service made itself, so the next read shows only what the
		// broadcast caused.
		startedServices();
		app.sendBroadcast(new Intent(app, ClibReceiver.class));
		// The receiver runs on the main looper, so idling it delivers the broadcast before the
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Comparing the list's string form to exactly one name also rules out any extra start.
		assertEquals("[" + CLibService.class.getName() + "]", startedServices().toString());
		DaemonHelper.setAllowDaemon(false);
		app.sendBroadcast(new Intent(app, ClibReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", startedServices().toString());
	}

	@Test
	public void foregroundNotificationsHaveAChannel() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		Notification service = shadowOf(AppStart.service()).getLastForegroundNotification();
		assertNotNull(manager.getNotificationChannel(service.getChannelId()));
		// Builds ForegroundService directly with notify_id 16 and runs create and one
		// startCommand, so it posts its own foreground notification apart from the started
		// service's.
		ForegroundService gray = Robolectric.buildService(ForegroundService.class, new Intent().putExtra("notify_id", 16)).create().startCommand(0, 1).get();
		assertNotNull(manager.getNotificationChannel(shadowOf(gray).getLastForegroundNotification().getChannelId()));
	}
}
