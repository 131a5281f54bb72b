/*
 * Passes the context and layout attributes straight to SeekBar and adds no behaviour of its own.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TFVideoSeekBar extends SeekBar {

	public TFVideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void doNothing() {
	}

}
