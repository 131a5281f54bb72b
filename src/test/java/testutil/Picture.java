/*
 * Answers a page's gallery pick with an 8×8 PNG of a chosen colour, served from a registered
 * content URI, and then taps the view at its centre.
 */
package testutil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Answers a light's picture tab: the picture the user picks in the gallery, then a touch on it. */
public class Picture {

	/** Takes the gallery request page made (its tab's add button), answers it with a plain picture of
	 * colour rgb, and touches the picture the page then shows in view. */
	public static void pickAndTouch(Activity page, int rgb, View view) {
		Intent pick = shadowOf(page).getNextStartedActivity();
		// The page's next started activity must be a GET_CONTENT request; anything else fails the
		// test here.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// ORs in full alpha, so rgb 0x00ff00 becomes the opaque 0xff00ff00.
		bitmap.eraseColor(0xff000000 | rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		// The page reads the picture through its ContentResolver, and the shadow hands out these
		// PNG bytes for that URI.
		shadowOf(page.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The tap is at the view's centre in its own coordinates: for a 200×100 view, (100, 50).
		Views.tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}
}
