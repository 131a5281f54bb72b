/*
 * Runs a loop on its own thread that posts a message, sleeps and advances a tick counter. The stop
 * flag is volatile, so a setStop from another thread is seen on the next pass.
 */
package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

/**
 * Ticks a handler every interval: arg1 counts the ticks from 0 to count, arg2 is 1 for a demo run.
 * A cyclic timer starts again from 0 after count; another one stops there. setStop ends it.
 */
public class TimerThread extends Thread {
	private final Handler handler;
	private final int count;
	private final int intervalMs;
	private final boolean cyclic;
	private final boolean isDemo;
	private volatile boolean stop = false;
	/** The what of the tick messages. */
	protected int what = 0;

	public TimerThread(Handler handler, int count, int intervalMs, boolean cyclic, boolean isDemo) {
		this.handler = handler;
		this.count = count;
		this.intervalMs = intervalMs;
		this.cyclic = cyclic;
		this.isDemo = isDemo;
	}

	public boolean getStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public void run() {
		int tick = 0;
		// The flag is checked only at the top of the loop, so a sleep already under way finishes
		// after setStop; an interrupt ends the loop at once.
		while (!stop) {
			Message msg = handler.obtainMessage(what, tick, isDemo ? 1 : 0);
			handler.sendMessage(msg);
			try {
				Thread.sleep(intervalMs);
			} catch (InterruptedException e) {
				return;
			}
			tick++;
			// Example: count 5 sends ticks 0 to 5, six messages, before wrapping to 0 or stopping.
			if (tick > count) {
				if (!cyclic) {
					stop = true;
				}
				tick = 0;
			}
		}
	}
}
