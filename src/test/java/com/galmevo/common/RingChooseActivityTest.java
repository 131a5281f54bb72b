/*
 * Chooses an alarm ring for one sensor SN in RingChooseActivity. It checks that the ring comes
 * back as the activity result and is also stored in CommRingHelper under that SN. CommRingHelper
 * fills its default rings asynchronously, so the test waits for them before opening the page with
 * type, sn and an empty ringName.
 */
package com.galmevo.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galmevo.airplug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import testutil.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingChooseActivityTest {

	@Test
	public void chosenAlarmRingIsSavedForTheSensor() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Every media source reports a 2000 ms duration and no prepare delay, so the shadow
		// MediaPlayer has media info for whatever the helper or page loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		CommRingHelper.initInstance(app);
		int rings = app.getResources().getStringArray(R.array.warn_rings).length;
		// Polls at most 500 times, 10 ms apart (about 5 s), until the helper holds as many default
		// rings as warn_rings has. If they never arrive it goes on, and the assertions below fail.
		for (int i = 0; i < 500 && CommRingHelper.getHelper(app).getDefaultRings().size() < rings; i++) {
			Thread.sleep(10);
		}
		long sn = 300100000057L;
		Intent it = new Intent().putExtra("type", CommRingHelper.TYPE_DEFAULT_RINGS).putExtra("sn", sn).putExtra("ringName", "");
		RingChooseActivity page = Robolectric.buildActivity(RingChooseActivity.class, it).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) page.findViewById(R.id.ring_list);
		// List position 2 is the third ring, which must match index 2 of warn_rings read below.
		shadowOf(list).performItemClick(2);
		Views.withText(page.getWindow().getDecorView(), page.getString(R.string.common_ok)).performClick();

		String name = app.getResources().getStringArray(R.array.warn_rings)[2];
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertEquals(name, shadowOf(page).getResultIntent().getStringExtra("ringName"));
		// The helper keys the choice by SN, so the same sn given in the intent is looked up.
		assertEquals(name, CommRingHelper.getHelper(app).getRingItemBySn(sn).name);
	}
}
