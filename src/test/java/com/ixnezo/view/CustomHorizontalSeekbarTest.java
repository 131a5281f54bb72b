package com.ixnezo.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomHorizontalSeekbarTest {

	@Test
	public void newBarColourShowsOnTheThumb() {
		CustomHorizontalSeekbar bar = new CustomHorizontalSeekbar(RuntimeEnvironment.getApplication());
		bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		bar.layout(0, 0, 1000, 100);

		bar.setBarColor(0xff0000);
		Bitmap shown = Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(shown));

		// At progress 0 the thumb spans x 30..120 and y 5..95; its ring's top is at y 5..10.
		assertEquals(0xffff0000, shown.getPixel(75, 7));
	}
}
