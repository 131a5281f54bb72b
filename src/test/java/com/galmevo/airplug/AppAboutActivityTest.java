/*
 * Opens the home tab activity, clicks an entry in its drawer footer and follows the started
 * intent. The about page shows the app name with a version and cleans the DNS cache after repeated
 * logo taps. The FAQ entry starts the web page.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.widget.TextView;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K3: about and FAQ from the home drawer's footer. */
@RunWith(RobolectricTestRunner.class)
public class AppAboutActivityTest {

	/**
	 * Starts the service, builds the home page and returns the intent started by the clicked view.
	 */
	private Intent footer(int id) {
		AppStart.service();
		LinkageTabActivity home = Robolectric.buildActivity(LinkageTabActivity.class).setup().get();
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void aboutShowsTheVersionAndItsLogoCleansTheDnsCache() {
		AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class, footer(R.id.tv_more_menu_bottom_about_linkage)).setup().get();
		String shown = ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString();
		assertTrue(shown, shown.startsWith(about.getString(R.string.app_name) + " V"));
		// The logo is tapped five times, and the success toast is read only after the last tap.
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.img_about_logo).performClick();
		}
		assertEquals(about.getString(R.string.dns_cache_clean_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faqOpensTheFaqPage() {
		Intent faq = footer(R.id.tv_more_menu_bottom_faq_linkage);
		assertEquals(WebPageActivity.class.getName(), faq.getComponent().getClassName());
		// The extras are checked in their string form, so the test holds whichever key carries the
		// FAQ address.
		assertTrue(faq.getExtras().toString(), faq.getExtras().toString().contains("http://localhost/faq/"));
	}
}
