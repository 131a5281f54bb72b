/*
 * A subclass of CircleColorPickerView that only clears the inherited notifySet flag after
 * construction; all drawing and touch handling is inherited.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.util.AttributeSet;

import com.galmevo.ledelight.develop.CircleColorPickerView;

/**
 * Hue ring of the RF light strip page: the develop page's ring, whose listener hears touched
 * colours only, with isForce true.
 */
public class RFCircleColorPickerView extends CircleColorPickerView {

	public RFCircleColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		notifySet = false;
	}
}
