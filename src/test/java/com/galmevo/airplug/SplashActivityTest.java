/*
 * Follows the app's start from the splash page. afterSplash starts the service, builds the splash,
 * advances the main looper by the given milliseconds and returns the intent that the splash
 * started. The stored guide flag decides whether the guide or the home page comes next, and a
 * stored advert preference with a picture on external storage puts the advert page in between. The
 * guide tests page through the ViewPager and check that the last page enters home and that a pause
 * and resume keeps the current page.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testutil.AppStart;
import testutil.Family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash, the guide on a first start, then the home page. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Returns null if the splash has started nothing within the given time.
	 */
	private Intent afterSplash(long ms) {
		AppStart.service();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLastPageEntersHome() {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(true); // as on a first start
		// 100 ms is enough for the guide route; the home and advert routes are given 2000 ms.
		Intent next = afterSplash(100);
		assertEquals(NewGuideMainActivity.class.getName(), next.getComponent().getClassName());
		NewGuideMainActivity guide = Robolectric.buildActivity(NewGuideMainActivity.class, next).setup().get();
		((ViewPager) guide.findViewById(R.id.middle_pager)).setCurrentItem(4, false);
		boolean entered = false;
		for (int i = 0; i < 20 && !entered; i++) { // the enter button shows once the page's animation has run
			AppStart.settle();
			// clickText reports whether a view with the button's text was found and clicked, which
			// ends the loop.
			entered = Family.clickText(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn));
		}
		assertTrue(entered);
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guideKeepsItsPageWhenTheUserComesBackToIt() {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(true);
		ActivityController<NewGuideMainActivity> guide = Robolectric.buildActivity(NewGuideMainActivity.class, afterSplash(100)).setup();
		((ViewPager) guide.get().findViewById(R.id.middle_pager)).setCurrentItem(3, false);
		AppStart.settle();
		guide.pause().resume(); // the user leaves the app on the fourth page and comes back
		AppStart.settle();
		assertEquals(3, ((ViewPager) guide.get().findViewById(R.id.middle_pager)).getCurrentItem());
	}

	@Test
	public void downloadedAdvertShowsBeforeHome() throws Exception {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(false);
		// The advert is stored per language, so the language is taken from a BaseActivity as the
		// app sees it.
		String lang = Robolectric.buildActivity(BaseActivity.class).setup().get().language;
		// as BaseAdvertUtils leaves an enabled advert picture for this language
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("adv_info_pref", 0).edit()
				.putBoolean(BaseAdvertUtils.ADV_ADV_ENABLE, true).putString(BaseAdvertUtils.ADV_ADV_LANGUAGE, lang).commit();
		// The picture goes into the language's folder under external storage, named "a.png".
		File pic = new File(Environment.getExternalStorageDirectory(), "ihome/adv_imgs/" + lang + "/a.png");
		pic.getParentFile().mkdirs();
		// A 4×4 PNG is enough to give the advert page a picture to show.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pic));
		Intent next = afterSplash(2000);
		assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, next).setup().get();
		ImageView image = Family.first(ad.findViewById(R.id.LinearLayout_main_page_content), ImageView.class);
		// A non-null drawable shows that the stored picture was loaded into the image.
		assertNotNull(image.getDrawable());
		// Tapping the advert picture moves on to the home page.
		image.performClick();
		assertEquals(LinkageTabActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartGoesHomeAfterTheSplash() {
		Config.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setShowGuide(false);
		// With the guide off, the splash starts the home page within 2000 ms.
		assertEquals(LinkageTabActivity.class.getName(), afterSplash(2000).getComponent().getClassName());
	}
}
