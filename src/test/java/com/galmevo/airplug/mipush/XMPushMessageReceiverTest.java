/*
 * Checks where a tap on a push notice about a device leads: to the device's page while the app
 * runs, to the splash page when no process is running, and along the same path through the
 * receiver the push manager picks on a Xiaomi phone. Both click helpers build a MiPushMessage with
 * the given JSON content and pass it to the receiver's onNotificationMessageClicked. They then let
 * the app settle and return the next activity started on the application. The @After method logs
 * the family user out, so each test starts from its own Family.login.
 */
package com.galmevo.airplug.mipush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.push.CommPushManager;
import com.galmevo.airplug.push.MiPushReceiver;
import com.galmevo.rf.magnetic.MagneticTabActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M4: a tap on a Xiaomi push notice about a device opens that device's page, or starts the app when it is not running. */
@RunWith(RobolectricTestRunner.class)
public class XMPushMessageReceiverTest {

	/**
	 * This overload defaults to the XMPushMessageReceiver under test.
	 */
	private static Intent click(String content) {
		return click(new XMPushMessageReceiver(), content);
	}

	private static Intent click(PushMessageReceiver receiver, String content) {
		Context app = RuntimeEnvironment.getApplication();
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		receiver.onNotificationMessageClicked(app, message);
		// settle runs the queued work, so the page has been started before it is fetched.
		AppStart.settle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@After
	public void logout() {
		AppStart.logout(Family.USER);
	}

	@Test
	public void deviceNoticeOpensTheSensor() {
		Family.login();
		Intent page = click("{\"msg_type\":1,\"extra\":\"300100000036\"}"); // "Front door sensor"
		assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
	}

	/** On a Xiaomi phone the push manager takes Xiaomi push, whose receiver hands the tap to it. */
	@Test
	public void miPushNoticeOpensTheSensor() throws Exception {
		Family.login();
		// The model has to be set before initPush, which chooses the push service for the phone.
		ShadowBuild.setModel("MI 8");
		CommPushManager.getInstance(RuntimeEnvironment.getApplication()).initPush(RuntimeEnvironment.getApplication());
		Intent page = click(new MiPushReceiver(), "{\"msg_type\":1,\"extra\":\"300100000036\"}");
		assertEquals(MagneticTabActivity.class.getName(), page.getComponent().getClassName());
	}

	@Test
	public void noticeStartsTheAppWhenItIsNotRunning() {
		Family.login();
		Context app = RuntimeEnvironment.getApplication();
		// An empty list of running processes makes the app look stopped, so the same notice opens
		// SplashActivity instead of the sensor page.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		Intent page = click("{\"msg_type\":1,\"extra\":\"300100000036\"}");
		assertEquals(SplashActivity.class.getName(), page.getComponent().getClassName());
	}
}
