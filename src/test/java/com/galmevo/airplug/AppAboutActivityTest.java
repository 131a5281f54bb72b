/*
 * Robolectric tests of the about and FAQ entries in the home drawer's footer. footer starts the
 * service, builds LinkageTabActivity, clicks one footer view and returns the intent of the
 * activity it opened. The tests either inspect that intent or build the target page from it. They
 * cover the version text on the about page, the toast after repeated logo taps, the FAQ address
 * passed to WebPageActivity, and that the FAQ page's certificate-error dialog never leads to
 * proceed.
 */
package com.galmevo.airplug;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K3: about and FAQ from the home drawer's footer. */
@RunWith(RobolectricTestRunner.class)
public class AppAboutActivityTest {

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
		// Five taps on the logo come before the toast check; the toast must carry the DNS-cache
		// success string.
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.img_about_logo).performClick();
		}
		assertEquals(about.getString(R.string.dns_cache_clean_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faqOpensTheFaqPage() {
		Intent faq = footer(R.id.tv_more_menu_bottom_faq_linkage);
		assertEquals(WebPageActivity.class.getName(), faq.getComponent().getClassName());
		// The address is matched in the string form of all the extras, so the test does not depend
		// on the extra's key.
		assertTrue(faq.getExtras().toString(), faq.getExtras().toString().contains("http://localhost/faq/"));
	}

	@Test
	public void faqPageLoadsNothingPastACertificateError() {
		WebPageActivity faq = Robolectric.buildActivity(WebPageActivity.class, footer(R.id.tv_more_menu_bottom_faq_linkage)).setup().get();
		// A one-element array lets the anonymous handler record a proceed call, because a captured
		// local must stay effectively final.
		final boolean[] proceeded = {false};
		SslErrorHandler handler = new SslErrorHandler() {
			public void proceed() {
				proceeded[0] = true;
			}

			public void cancel() {
			}
		};
		WebView web = (WebView) faq.findViewById(R.id.web_page);
		// Calls the page's WebViewClient directly with an untrusted-certificate error and no
		// certificate, which puts up the dialog.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null));
		// Even the positive button must not lead to proceed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(proceeded[0]);
	}
}
