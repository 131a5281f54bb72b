/*
 * Lets a Handler receive this wheel's item changes: regsterListener wraps the handler in a change
 * listener that posts one message per change.
 */
package com.ixnezo.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.WheelView;

/**
 * Wheel that can also report its changes as handler messages.
 */
public class BetterWheelView extends WheelView {

	public BetterWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each change of the current item sends handler a message with the given what and the new
	 * item index as arg1.
	 */
	public void regsterListener(final Handler handler, final int what) {
		addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The message is queued to the handler's thread rather than handled here; arg2 is
				// always 0.
				handler.obtainMessage(what, newValue, 0).sendToTarget();
			}
		});
	}
}
