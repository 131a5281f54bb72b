/*
 * One test sets a bar colour given without alpha and reads the thumb's stroke colour through the
 * private thumbDrawable field.
 */
package com.ixnezo.view;

import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomHorizontalSeekbarTest {

	@Test
	public void newBarColourShowsOnTheThumb() {
		CustomHorizontalSeekbar bar = new CustomHorizontalSeekbar(RuntimeEnvironment.getApplication());

		bar.setBarColor(0xff0000);

		// The field is read by name through reflection, so renaming it breaks this test at run
		// time rather than at compile time.
		GradientDrawable thumb = ReflectionHelpers.getField(bar, "thumbDrawable");
		// The colour was passed as 0xff0000 with a zero alpha byte, and the stroke is expected to
		// be fully opaque red.
		assertEquals(0xffff0000, shadowOf(thumb).getStrokeColor());
	}
}
