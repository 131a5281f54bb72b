/*
 * Only presets TimerThread: count 5 gives ticks 0 to 5, looping every 300 ms.
 */
package com.ixnezo.upperclass;

import android.os.Handler;

/**
 * Plays the auto-wind animation of the Yilin thermostat: every 300 ms it sends its handler the
 * next of six frames (what 0x100, arg1 the frame 0..5) until stopped.
 */
public class AutoWindThread extends TimerThread {

	public AutoWindThread(Handler handler) {
		super(handler, 5, 300, true, false);
		// Set in the constructor, so it is in place before start() and every tick carries it.
		what = 0x100;
	}
}
