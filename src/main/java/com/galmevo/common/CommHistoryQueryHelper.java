/*
 * Pulls an RF sub-device's history in sections of up to MAX_NUM records and merges them,
 * deduplicated by index, into the local store of the slave's serial. startQueryHistory starts a
 * round, and each reply handled by obtainHisFromSDK stores its records and asks for the next
 * section. Every query arms a retry that calls startQueryHistory again, so polling goes on while a
 * page is open. Leaving the history pages or a recent control command stops sending, but replies
 * are still stored.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 射频子设备通用历史记录查询辅助类: fetches the history of an RF sub-device in index sections
 * through the public history query, and keeps it per serial in a CommLocHisHelper file. Shared
 * by a device's tab and its pages while the tab is open.
 */
public class CommHistoryQueryHelper {
	// 最小时间戳：2000/1/1 0点(东八区)
	private static final int MIN_TIME_STAMP = 946656000;
	/**
	 * 90 days, 7,776,000 seconds: the age limit applied when setDelete3MonthEnable is on.
	 */
	private static final long THREE_MONTHS_SEC = 90L * 24 * 3600;
	/** 每次查询的最大条数 */
	private static final int MAX_NUM = 10;
	/** 查询历史延时时间 */
	private static final long DELAY_QUERY_MS = 10 * 1000;
	/** 操作指令延时时间 */
	private static final long DELAY_CONTROL_MS = 5 * 1000;

	private final Handler mDelayHandler = new Handler(Looper.getMainLooper());
	private final int mHandle;
	private final boolean mIsPhoneUser;
	private final CommLocHisHelper<RfCommHistoryItem> mLocHisHelper;
	private boolean mIsLeaveHistoryPage = false;
	private boolean mIsControllerDelay = false;
	private boolean mDelete3Month = false;
	private boolean mCheckTimeStamp = true;

	/**
	 * Retry timer armed by every query, so a lost reply or an idle device is asked again after
	 * DELAY_QUERY_MS.
	 */
	private final Runnable mDelayQuery = new Runnable() {
		@Override
		public void run() {
			startQueryHistory();
		}
	};

	private final Runnable mControllerDelayEvent = new Runnable() {
		@Override
		public void run() {
			mIsControllerDelay = false;
			startQueryHistory();
		}
	};

	/** Newest first: larger index before smaller. */
	private static final Comparator<RfCommHistoryItem> NEWEST_FIRST = new Comparator<RfCommHistoryItem>() {
		@Override
		public int compare(RfCommHistoryItem a, RfCommHistoryItem b) {
			return b.index - a.index;
		}
	};

	/** Rejects a handle that names no RF slave; callers then fall back to the local history of the serial. */
	public CommHistoryQueryHelper(Context context, int handle, boolean isPhoneUser) throws InvalidObjectException {
		mHandle = handle;
		mIsPhoneUser = isPhoneUser;
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (slave == null) {
			throw new InvalidObjectException("no RF slave with handle " + handle);
		}
		mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, slave.sn, RfCommHistoryItem.class);
	}

	public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper() {
		return mLocHisHelper;
	}

	/** Records older than three months are dropped when they are saved. */
	public void setDelete3MonthEnable(boolean enable) {
		mDelete3Month = enable;
	}

	/** Whether records with a time before 2000 (unsynchronised clock) are dropped. */
	public void setCheckTimeStamp(boolean check) {
		mCheckTimeStamp = check;
	}

	/**
	 * Leaving the history pages (for the settings page) stops the polling; coming back resumes it.
	 */
	public void setLeaveHistoryPage(boolean leave) {
		mIsLeaveHistoryPage = leave;
		if (leave) {
			mDelayHandler.removeCallbacks(mDelayQuery);
		} else {
			startQueryHistory();
		}
	}

	/**
	 * A control command pauses the queries for a while, so its reply is not delayed by history.
	 */
	public void doControlCmd() {
		mDelayHandler.removeCallbacks(mDelayQuery);
		mDelayHandler.removeCallbacks(mControllerDelayEvent);
		// While this flag is set, startQueryHistory still reports availability but sends nothing,
		// and obtainHisFromSDK stores the reply without asking for more.
		mIsControllerDelay = true;
		mDelayHandler.postDelayed(mControllerDelayEvent, DELAY_CONTROL_MS);
	}

	/** Drops the pending queries. */
	public void clearRemainCount() {
		mDelayHandler.removeCallbacks(mDelayQuery);
		mDelayHandler.removeCallbacks(mControllerDelayEvent);
		// Clearing the flag as well means the next startQueryHistory sends at once instead of
		// waiting out a control pause.
		mIsControllerDelay = false;
	}

	public void saveAllHistories() {
		mLocHisHelper.saveHistory(new ArrayList<RfCommHistoryItem>(mLocHisHelper.getHistories()));
	}

	public void deleteHistory() {
		mLocHisHelper.deleteHistory();
	}

	/** A copy of the stored records, newest first. */
	public List<RfCommHistoryItem> getAllHistories() {
		return new ArrayList<RfCommHistoryItem>(mLocHisHelper.getHistories());
	}

	/**
	 * Asks the device for the next section after the last stored index.
	 *
	 * @return 设备历史信息是否可用
	 */
	public synchronized boolean startQueryHistory() {
		RfCommHistoryInfo info = obtainHisInfoFromSDK();
		// No slave, no history info, or a device keeping zero records all mean history is
		// unavailable.
		if (info == null || info.max_count == 0) {
			return false;
		}
		if (!mIsControllerDelay && !mIsLeaveHistoryPage) {
			sendQueryCmd(info);
		}
		return true;
	}

	/**
	 * Stores the records of the last reply and asks for the next section.
	 *
	 * @return true 继续查询
	 */
	public synchronized boolean obtainHisFromSDK() {
		RfCommHistoryInfo info = obtainHisInfoFromSDK();
		if (info == null || info.items == null) {
			return false;
		}
		List<RfCommHistoryItem> histories = mLocHisHelper.getHistories();
		Set<Integer> indexes = new HashSet<Integer>();
		for (RfCommHistoryItem item : histories) {
			indexes.add(item.index);
		}
		int lastIndex = mLocHisHelper.getLastIndex();
		long now = System.currentTimeMillis() / 1000;
		for (RfCommHistoryItem item : info.items) {
			if (item == null) {
				continue;
			}
			// The last index advances over every item, including duplicates and filtered ones, so
			// records dropped for their time are not asked for again.
			lastIndex = Math.max(lastIndex, item.index);
			if (indexes.contains(item.index) || (mCheckTimeStamp && item.timestamp < MIN_TIME_STAMP)
					|| (mDelete3Month && now - item.timestamp > THREE_MONTHS_SEC)) {
				continue;
			}
			indexes.add(item.index);
			// Records are added to, and sorted in, the list that getHistories returned.
			histories.add(item);
		}
		Collections.sort(histories, NEWEST_FIRST);
		mLocHisHelper.setLastIndex(lastIndex);
		return !mIsControllerDelay && !mIsLeaveHistoryPage && sendQueryCmd(info);
	}

	/**
	 * Sends the query of up to MAX_NUM records after the last stored index, within the window the
	 * device still keeps, and arms a retry.
	 */
	private boolean sendQueryCmd(RfCommHistoryInfo info) {
		int start = mLocHisHelper.getLastIndex() + 1;
		// First index the device still keeps: with index_current 120 and max_count 100 it is 21.
		int oldest = info.index_current - info.max_count + 1;
		// A start outside the kept window restarts at max(oldest, 0). With last index 5 that is
		// 21. With last index 200, index_current 30 and max_count 100, start becomes 0.
		if (start < oldest || start > info.index_current + 1) {
			start = Math.max(oldest, 0);
		}
		mDelayHandler.removeCallbacks(mDelayQuery);
		// The retry is armed before the caught-up check, so with nothing new the device is still
		// polled every DELAY_QUERY_MS.
		mDelayHandler.postDelayed(mDelayQuery, DELAY_QUERY_MS);
		if (start > info.index_current) {
			return false;
		}
		// Asks for at most MAX_NUM records, never past index_current: last index 57 with
		// index_current 120 requests 10 records from 58, and last index 115 requests 5 from 116.
		CLib.ClSaPublicHistoryQuery(mHandle, start, Math.min(MAX_NUM, info.index_current - start + 1));
		return true;
	}

	private RfCommHistoryInfo obtainHisInfoFromSDK() {
		Slave slave = MyUtils.getSlaveBySlaveHandle(mHandle, mIsPhoneUser);
		if (slave != null && slave.rfdev != null) {
			return slave.rfdev.chi;
		}
		return null;
	}
}
