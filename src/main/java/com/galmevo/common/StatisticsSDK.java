/*
 * Counts callback events inside a timed window and logs the totals once, through a lazily created
 * shared instance. setInit sets the window length, the tracked event list and the start time. Each
 * receiveEvent call adds to a total and to a count list kept parallel to the tracked list. The
 * first call after the window ends prints the log instead of counting, and later calls count but
 * never print again. statisticsMethodStart and getMethodDoTime are used as a pair to log elapsed
 * milliseconds.
 */
package com.galmevo.common;

import com.ixnezo.utils.Log;

import java.util.ArrayList;

public class StatisticsSDK {

	private static StatisticsSDK _instance = null;

	// --------------------------------------------------------------------------------------
	// 统计
	private int mEventAllCnt = 0; // 统计总的回调事件次数
	private int mCallGivenMethodCnt = 0; // 统计调用指定方法的次数
	private int mStatisticsTime = 1000; // 设置统计时间
	private ArrayList<Integer> mGivenEvents; // 指定要进行统计的事件
	private ArrayList<Integer> mGivenEventsCnt = new ArrayList<Integer>(); // 指定统计事件分别的次数
	/**
	 * Stays 0 until setInit runs, so without setInit the first receiveEvent call prints at once,
	 * since the current time minus 0 exceeds the window.
	 */
	private long mBeginTime; // 初始化指定事件 和 初始化时间 一并赋值
	private boolean mIsFirst = true;

	public static StatisticsSDK getInstance() {
		if (_instance == null) {
			_instance = new StatisticsSDK();
		}
		return _instance;
	}

	public void setInit(int time, ArrayList<Integer> events) {
		// The total, the per-event counts and mIsFirst are not reset, so counts carry over and a
		// second window never prints.
		mCallGivenMethodCnt = 0;// 调用指定间隔方法次数 在初始化的时候重置为0
		mStatisticsTime = time;
		mGivenEvents = events;
		mBeginTime = System.currentTimeMillis();
	}

	public void receiveEvent(int event) {

		// 如果超过了指定的时间 + 第一次 就进行打印
		if (System.currentTimeMillis() - mBeginTime >= mStatisticsTime && mIsFirst) {
			printStatisticsLogs();
			mIsFirst = false;
			return;
		}
		// 进行数据的统计 每次有回调的时候：1、总的回调次数 2、指定回调次数
		mEventAllCnt++; // 记录总的回调次数
		// 记录指定事件的次数
		if (mGivenEvents != null) {
			for (int i = 0; i < mGivenEvents.size(); i++) {
				if (mGivenEvents.get(i) == event) {
					// 找到这个位置上的数字，叠加
					if(i < mGivenEventsCnt.size()){
						int cnt = mGivenEventsCnt.get(i);
						cnt ++;
						mGivenEventsCnt.set(i, cnt);
					}else{
						mGivenEventsCnt.add(1);// 数组大小数字不匹配
					}
				} else {
					// A tracked event that does not match gets a zero count the first time, so
					// the list stays aligned with the indices of mGivenEvents.
					if (i >= mGivenEventsCnt.size()) {
						mGivenEventsCnt.add(0);
					}
				}
			}
		}
	}

	// 指定间隔时间结束，打印当前的数据统计结果
	private void printStatisticsLogs() {
		Log.CLib.e("-------xxhh " + mStatisticsTime
				+ "毫秒内，打印统计数据开始--------------");
		Log.CLib.d("----xxhh 所有事件统计次数" + mEventAllCnt);
		if (mGivenEvents != null) {
			// indexOf returns the first position, so an event listed twice prints the first slot's
			// count both times.
			for (int i: mGivenEvents) {
				Log.CLib.d("----xxhh 指定事件：" + i + ",统计次数："
						+ (mGivenEvents.indexOf(i) < mGivenEventsCnt.size()
								? mGivenEventsCnt.get(mGivenEvents.indexOf(i)) : 0));
			}
		}else{
			Log.CLib.e("----xxhh 指定事件数组长度不统一");
		}
		Log.CLib.e("--------------xxhh 打印统计数据完成--------------");
	}

	private long mMethodBeginTime;

	public void statisticsMethodStart() {
		mMethodBeginTime = System.currentTimeMillis();
	}

	/**
	 * Measures from the last statisticsMethodStart. With no earlier call the start time is 0, so
	 * the logged value is the full epoch time.
	 */
	public void getMethodDoTime() {
		Log.CLib.e("--------------xxhh Service收到事件后到分发耗时："
				+ "--------------"
				+ (System.currentTimeMillis() - mMethodBeginTime));
	}
}
