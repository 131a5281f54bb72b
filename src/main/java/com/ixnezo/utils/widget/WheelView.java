/*
 * Only passes the constructor arguments on; drawing, touch handling and listeners come from the
 * superclass unchanged.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel the listener interfaces of this package name: the wheel of com.ixnezo.utils.wheel.
 */
public class WheelView extends com.ixnezo.utils.wheel.WheelView {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
