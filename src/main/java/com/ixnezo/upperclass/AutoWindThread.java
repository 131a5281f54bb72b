package com.ixnezo.upperclass;

import android.os.Handler;
import android.os.Message;

/**
 * Plays the auto-wind animation of the Yilin thermostat: every 300 ms it sends its handler the
 * next of six frames (what 0x100, arg1 the frame 0..5) until stopped.
 */
public class AutoWindThread extends Thread {
	public static final int MSG_WIND_FRAME = 0x100;
	private static final int FRAME_COUNT = 6;
	private static final int FRAME_MS = 300;

	private final Handler handler;
	private volatile boolean stop = false;

	public AutoWindThread(Handler handler) {
		this.handler = handler;
	}

	public boolean getStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public void run() {
		int frame = 0;
		while (!stop) {
			Message msg = handler.obtainMessage(MSG_WIND_FRAME, frame, 0);
			handler.sendMessage(msg);
			try {
				Thread.sleep(FRAME_MS);
			} catch (InterruptedException e) {
				return;
			}
			frame = (frame + 1) % FRAME_COUNT;
		}
	}
}
