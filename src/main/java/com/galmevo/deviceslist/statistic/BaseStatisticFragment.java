/*
 * Holds four StatData tallies and decides when subclasses recount and redraw through doCount and
 * refreshUI. Resume, a community change and certain listed callback message types all lead to a
 * recount. doRefresh runs it at once when more than REFRESH_TIME_MIN has passed since
 * mLastRefreshTime; otherwise it defers it by REFRESH_TIME_DELAY on the shared Handler and
 * replaces any pending run. onStop drops a pending run.
 */
package com.galmevo.deviceslist.statistic;

import android.os.Handler;

import com.galmevo.deviceslist.BaseCallbackFragment;

import java.util.ArrayList;

public abstract class BaseStatisticFragment extends BaseCallbackFragment {
	protected static final int REFRESH_TIME_DELAY = 500;
	protected static final int REFRESH_TIME_MIN = 1 * 1000;//1000代表1秒
	private Handler mHandler = new Handler();
	private Runnable mDelayRefreshRunable = new Runnable() {
		@Override
		public void run() {
			doCount();
			refreshUI();
		}
	};

	@Override
	protected int setContentView() {
		return 0;
	}

	@Override
	protected void initSubView() {

	}
	protected long mLastRefreshTime;
	protected boolean isChangeCommunity = false;
	@Override
	public void onResume() {
		super.onResume();
		// Zeroing makes the elapsed time exceed one second, so the doRefresh below runs
		// immediately instead of being deferred.
		mLastRefreshTime = 0;
		doRefresh();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mHandler != null) {
			// Removing the pending runnable keeps doCount and refreshUI from running after the
			// fragment has stopped.
			mHandler.removeCallbacks(mDelayRefreshRunable);
		}
	}

	@Override
	protected void onCallback(int message_type, int hdl, int param_type) {
		switch (message_type) {
			case 1:
			case 2:
			case 4:
			case 901:
			case 2102:
			case 2105:
				doRefresh();
				break;
		}
	}

	private void doRefresh() {
		if (System.currentTimeMillis() - mLastRefreshTime > REFRESH_TIME_MIN) {
			mHandler.removeCallbacks(mDelayRefreshRunable);
			doCount();
			refreshUI();
		} else {
			mHandler.removeCallbacks(mDelayRefreshRunable);
			mHandler.postDelayed(mDelayRefreshRunable, REFRESH_TIME_DELAY);
		}
	}

	@Override
	protected void onCommunityChanged() {
		mLastRefreshTime = 0;
		// isChangeCommunity is true only during this synchronous recount, so doCount and refreshUI
		// can tell it apart from ordinary refreshes.
		isChangeCommunity = true;
		doCount();
		refreshUI();
		isChangeCommunity = false;
	}

	protected StatData mSecurityCnt;// 安防统计信息
	protected StatData mTempCtrlCnt;// 空调统计信息
	protected StatData mLightingCnt;// 照明统计信息
	protected StatData mOtherDevCnt;// 其他设备统计信息


	@Override
	protected void initData() {
		mSecurityCnt = new StatData();// 安防统计信息
		mTempCtrlCnt = new StatData();// 空调统计信息
		mLightingCnt = new StatData();// 照明统计信息
		mOtherDevCnt = new StatData();// 其他设备统计信息
	}

	/**
	 * 统计设备状态
	 */
	protected abstract void doCount();

	/**
	 * 刷新页面数据
	 */
	protected abstract void refreshUI();


	/**
	 * Each counter is paired with a list. addTotal and addWorking append the sn without checking
	 * for duplicates, so total and working equal their list sizes until update copies another
	 * instance; a null source leaves it unchanged.
	 */
	protected class StatData {
		int total;
		int working;
		ArrayList<Long> onSns = new ArrayList<Long>();
		ArrayList<Long> allSns = new ArrayList<Long>();

		public void reset() {
			total = 0;
			working = 0;
			allSns.clear();
			onSns.clear();
		}

		public void addTotal(long sn) {
			total++;
			allSns.add(sn);
		}

		public void addWorking(long sn) {
			working++;
			onSns.add(sn);
		}

		public void update(StatData src) {
			if (null == src) {
				return;
			}
			total = src.total;
			working = src.working;
			if (null != src.allSns) {
				allSns.clear();
				allSns.addAll(src.allSns);
			}
			if (null != src.onSns) {
				onSns.clear();
				onSns.addAll(src.onSns);
			}
		}
	}
}
