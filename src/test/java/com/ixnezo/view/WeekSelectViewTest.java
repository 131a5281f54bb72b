/*
 * Two tests check WeekSelectView after labels are set with setItemText followed by
 * initOrResetItems. In the first, the labels are set after a first layout, and the rebuilt
 * children must get real widths. In the second, the labels are set before any measure, and they
 * must get their text size.
 */
package com.ixnezo.view;

import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WeekSelectViewTest {

	@Test
	public void buttonsRebuiltWithNewLabelsAreLaidOut() {
		WeekSelectView view = new WeekSelectView(RuntimeEnvironment.getApplication());
		// Width is fixed at 700 px, and height may be at most 200 px. The same specs are reused
		// for the second pass.
		int w = MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
		view.measure(w, h);
		view.layout(0, 0, 700, view.getMeasuredHeight());

		view.setItemText(new String[]{"S", "M", "T", "W", "T", "F", "S"});
		view.initOrResetItems();
		view.measure(w, h);
		view.layout(0, 0, 700, view.getMeasuredHeight());

		// The seventh and last child must be 80 px wide, so the seven children take 560 of the 700
		// px.
		assertEquals(80, view.getChildAt(6).getWidth());
	}

	@Test
	public void labelsSetBeforeTheFirstMeasureGetTheirTextSize() {
		WeekSelectView view = new WeekSelectView(RuntimeEnvironment.getApplication());
		view.setItemText(new String[]{"S", "M", "T", "W", "T", "F", "S"});
		view.initOrResetItems();
		view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
		view.layout(0, 0, 700, view.getMeasuredHeight());

		// getTextSize returns pixels, and the zero delta requires exactly 26.
		assertEquals(26f, ((TextView) view.getChildAt(0)).getTextSize(), 0f);
	}
}
