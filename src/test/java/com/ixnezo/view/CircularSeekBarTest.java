/*
 * One test sizes a 600 × 600 CircularSeekBar, lays it out, draws it onto a bitmap canvas, taps it
 * once, and checks what its change listener received.
 */
package com.ixnezo.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CircularSeekBarTest {

	@Test
	public void draggingTheRingReportsTheNewValue() {
		CircularSeekBar bar = new CircularSeekBar(RuntimeEnvironment.getApplication());
		final List<Integer> reported = new ArrayList<Integer>();
		bar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
			@Override
			public void onProgressChange(CircularSeekBar view, int newProgress) {
				reported.add(newProgress);
			}
		});
		bar.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 600, 600);
		// The bar is measured, laid out and drawn before any touch, just as it would be on screen.
		bar.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));

		// Straight above the centre (300, 325) is half of the 240 degree ring: 30 + 15 = 45.
		Views.tap(bar, 300, 53);

		// A single-element list means the tap reported 45 exactly once, with no other value
		// reported before or after.
		assertEquals(Collections.singletonList(45), reported);
	}
}
