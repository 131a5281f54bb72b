/*
 * Runs a countdown on the main thread with one Runnable reposted through a Handler. start posts it
 * at once, and each run reports the time left, subtracts one interval and reposts itself unless
 * the timer is paused or cancelled. The run after the time reaches zero calls onFinish instead of
 * onTick. With 3000 ms and a 1000 ms interval, onTick gets 3000, 2000 and 1000, and onFinish
 * follows about 3 s after start. pause only acts on timers built as pausable, and the time left is
 * kept across a pause.
 */
package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down on the main thread, calling onTick every interval with the time left (a whole
 * number of intervals) and onFinish at the end; a pausable timer can be held and resumed.
 */
public abstract class CountDownTimer {
	private long millisInFuture;
	private final long countDownInterval;
	private final boolean pausable;
	private long millisLeft;
	private boolean paused;
	private boolean cancelled;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Marks the timer cancelled on finish, so a later pause(false) does not post the tick
			// again.
			if (millisLeft <= 0) {
				cancelled = true;
				onFinish();
				return;
			}
			onTick(millisLeft);
			millisLeft -= countDownInterval;
			if (!paused && !cancelled) {
				handler.postDelayed(this, countDownInterval);
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this(millisInFuture, countDownInterval, false);
	}

	public CountDownTimer(long millisInFuture, long countDownInterval, boolean pausable) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.pausable = pausable;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		start(millisInFuture);
	}

	/** Starts again from the beginning, counting down millisInFuture. */
	public void start(long millisInFuture) {
		// Removes any pending tick first, so restarting never leaves two tick chains running.
		cancel();
		// cancel() has just set the flag, and it must be cleared or the first tick would not
		// repost itself.
		cancelled = false;
		this.millisInFuture = millisInFuture;
		millisLeft = millisInFuture;
		handler.post(tick);
	}

	public void cancel() {
		handler.removeCallbacks(tick);
		paused = false;
		cancelled = true;
	}

	/** Holds (pause true) or resumes (false) a pausable timer where it stands. */
	public void pause(boolean pause) {
		// Timers built without pausable ignore this call, and so does a request for the state the
		// timer is already in.
		if (!pausable || pause == paused) {
			return;
		}
		paused = pause;
		if (pause) {
			handler.removeCallbacks(tick);
		} else if (!cancelled) {
			// Resuming waits a full interval before the next tick; millisLeft is kept as it was
			// when paused.
			handler.postDelayed(tick, countDownInterval);
		}
	}
}
