/*
 * Holds one lazily created shared instance that forwards events to a single registered DoCallBack.
 * onHappened invokes that callback at once when error is nonzero and resets the merge counter. A
 * timer task posts an empty message to the handler, and a delayed runnable also invokes the
 * callback.
 */
package com.galmevo.common;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CommMergeEvent{

	/** 定时器最短时间 */
	private static final int TIME_TIMER_MIN = 500;
	/** 定时器最长时间*/
	private static final int TIME_TIMER_MAX = 5000;

	/** 定时器间隔值 */
	private static final int TIME_TIMER = 3000;
	/** 延时回调时间 */
	private static final int TIME_DELAY = 1000;

	/** 持有自身一个引用 */
	private static CommMergeEvent _instance = null;

	/** HOLD 合并事件 个数 */
	private int mMergeEventCnt = 0;

	/**
	 * 管理gdi 事件
	 */
	Handler mHandler = new Handler();
	/**
	 * 获取实例
	 * @return
	 */
	public static CommMergeEvent getInstance() {
		if (_instance == null) {
			_instance = new CommMergeEvent();
		}
		return _instance;
	}

	private int AddCnt() {
		// Post-increment returns the count before adding, so the first call returns 0 and leaves
		// the count at 1.
		return mMergeEventCnt++;
	}

	/**
	 * gdi事件通知，出错时直接回调
	 * @param evt
	 * @param errCode
	 * @param error
	 */
	public void onHappened(int evt, int errCode, int error) {

		if (error != 0) {
			doCallBackCnt0();
		}
	}

	/**
	 * 判断事件是否需要合并
	 * @param evt
	 * @return
	 */
	private boolean eventIsNeedMerge(int evt, int err) {

		// A nonzero err always rules out merging, whatever the event code.
		if (err != 0) {
			return false;
		}
		switch (evt) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
			case 901:
			case 2101:
			case 2102:
			case 2105:
				return true;
		}

		return false;
	}

	final void doCallBackCnt0() {
		// setCallback must have been called first, because callbackListener is dereferenced
		// directly.
		this.callbackListener.onDoCallBack();
		mMergeEventCnt = 0;
	}

	private Timer mTimer;
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	};

	public interface DoCallBack{
		void onDoCallBack();
	}

	private DoCallBack callbackListener;
	public void setCallback(DoCallBack runable) {
		this.callbackListener = runable;
	}

	private Runnable mDelayRunable = new Runnable() {
		@Override
		public void run() {
			/*执行回调*/
			System.out.println("------xxhh-do runnale--");
			// Runs the same path as an error notification, so the count is reset here too.
			doCallBackCnt0();
		}
	};
}
