package com.galmevo.airplug;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, the guide on a first start, then the home page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent afterSplash(long ms) {
		AppStart.service();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageEntersHome() {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(true); // as on a first start
		Intent next = afterSplash(100);
		assertEquals(NewGuideMainActivity.class.getName(), next.getComponent().getClassName());
		NewGuideMainActivity guide = Robolectric.buildActivity(NewGuideMainActivity.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.middle_pager)).setCurrentItem(4, false);
		boolean entered = false;
		for (int i = 0; i < 20 && !entered; i++) { // the enter button shows once the page's animation has run
			AppStart.settle();
			entered = Family.clickText(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn));
		}
		assertTrue(entered);
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesHomeAfterTheSplash() {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(false);
		assertEquals(LinkageTabActivity.class.getName(), afterSplash(2000).getComponent().getClassName());
	}
}
