/*
 * Keeps a local database of one device's generic history records in step with the device by
 * fetching missing index ranges in chunks of at most maxNum. The constructor works out the gaps
 * from the stored items and the device's current index and capacity, and pushes them as sections
 * onto a stack. startQueryHistory adds the newest range, pops one section, sends a query through
 * CLib and arms a delayed retry. obtainHisFromSDK saves each reply and sends the next section. The
 * timer runnables and flags are static, so all instances share one query timer and one
 * control-pause timer.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDevHisItem;
import com.ixnezo.clib.CommDevHistoryInfo;
import com.ixnezo.clib.CommDevHistoryItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 设备通用历史记录查询辅助类 <br>
 * 依赖通用历史查询协议的class 继承自 {@link CommDevHisItem}
 * 
 */
public class DevCommHistoryQueryHelper {
	// 最小时间戳：2000/1/1 0点(东八区)
	public static final int MIN_TIME_STAMP = 946656000;
	/**
	 * Created when the class is first loaded and bound to that thread's Looper. It is static, so
	 * every instance posts its timers on the same queue.
	 */
	private static Handler mDelayHandler = new Handler();
	/**
	 * At most one delayed query is pending across all instances, because handleDelayQueryEvent
	 * removes the old runnable before posting a new one.
	 */
	private static Runnable mDelayEvent = null;
	static boolean mIsDelayQuery = false;
	/**
	 * While this is true, isContinueQueryHistory returns false, so no query command is sent until
	 * the control runnable clears it.
	 */
	static boolean mIsControllerDelay = false;
	private static Runnable mControllerDelayEvent = null;
	/** 数据库管理类，数据操作 */
	private DevCommDBHisHelper mLocHisHelper = null;
	/** 设备SN */
	private long mSn = 0;
	/** 是否是手机用户 */
	private boolean mIsPhoneUser = false;
	/** 设备 */
	private DevInfo dev = null;
	/** 设备句柄 */
	private int mHandle = 0;
	/** 操作指令延时时间 */
	private long mDelayControlMs = 5 * 1000;
	/** 查询历史延时时间 */
	private long mDelayTimeMs = 10 * 1000;

	/** 每次查询的最大条数 */
	private int maxNum = 10;
	/** 查询信息存放的栈 */
	private Stack<HisQuerySection> stackQuerySections = new Stack<HisQuerySection>();

	private Class<?> clazz;

	/**
	 * Cancels any pending shared retry left by an earlier instance. It then resolves the serial
	 * number from the handle; mSn stays 0 if no device is found.
	 */
	public DevCommHistoryQueryHelper(Context context, int handle, boolean isPhoneUser, Class<?> clazz) {
		mHandle = handle;
		mIsPhoneUser = isPhoneUser;
		this.clazz = clazz;
		handleDelayQueryEvent(false);
		mIsControllerDelay = false;
		dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
		if (dev != null) {
			mSn = dev.sn;
		}
		mLocHisHelper = new DevCommDBHisHelper(context);
		QueryHisQuerySection();
	
	}

	/**
	 * 内部方法，根据本地数据计算待查询的区间
	 */
	private void QueryHisQuerySection() {
		// The code reads this list as ordered by descending index: the last element holds the
		// oldest stored index.
		List<CommDevHisItem> items = getAllHistories();
		CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
		int maxIndex = 0;
		if (commHis != null) {
			maxIndex = commHis.index_current;
			if (items != null && items.size() > 0) {
				// Only records older than the oldest stored one are requested here; with nothing
				// stored, the whole window up to index_current is requested.
				maxIndex = items.get(items.size() - 1).index - 1;
			}
			// The loop starts at the oldest index the device still holds. Example:
			// index_current=100, max_count=50, nothing stored gives sections 51-60, 61-70 …
			// 91-100. They are pushed in ascending order, so 91-100 is on top and popped first.
			for (int i = commHis.index_current - commHis.max_count + 1; i <= maxIndex; i = i + maxNum) {
				HisQuerySection section = new HisQuerySection();
				section.startIndex = i;
				if (maxIndex > i + maxNum) {
					section.endIndex = i + maxNum - 1;

				} else {
					section.endIndex = maxIndex;
				}
				stackQuerySections.push(section);
			}
		}
		// Each break between neighbouring stored indexes becomes one section. For example, stored
		// 20 then 17 gives 18-19. Gap sections are not split into maxNum chunks, and add() appends
		// them to the top, so they are sent before the older ranges.
		if (items != null && items.size() > 2) {
			for (int n = items.size() - 1; n > 0; --n) {
				if (items.get(n).index + 1 != items.get(n - 1).index) {
					HisQuerySection section = new HisQuerySection();
					section.startIndex = items.get(n).index + 1;
					section.endIndex = items.get(n - 1).index - 1;
					stackQuerySections.add(section);
				}
			}
		}
	}

	/**
	 * 查询历史延时时间
	 * 
	 * @param delayTimeMs
	 *            the mDelayTimeMs to set
	 */
	public void setDelayQueryMs(long delayTimeMs) {
		// Values of zero or less are ignored and the previous delay (10 s by default) is kept.
		if (delayTimeMs > 0) {
			mDelayTimeMs = delayTimeMs;
		}

	}

	/**
	 * 操作指令延时时间
	 * 
	 * @param delayTimeMs
	 *            the mDelayControlMs to set
	 */
	public void setControlDelayMs(long delayTimeMs) {
		// Values of zero or less are ignored and the previous pause (5 s by default) is kept.
		if (delayTimeMs > 0) {
			mDelayControlMs = delayTimeMs;
		}
	}

	/**
	 * 处理操作指令延时
	 */
	public void doControlCmd() {
		// Pauses automatic queries while a control command runs; after mDelayControlMs, querying
		// resumes through startQueryHistory.
		handleControlDelayEvent(true);
	}

	/**
	 * 处理操作指令延时事件
	 * 
	 * @param isAdd
	 *            是否添加延时事件
	 */
	private void handleControlDelayEvent(boolean isAdd) {
		// Removing the earlier runnable means repeated control commands push the resume time
		// further out instead of stacking.
		if (mControllerDelayEvent != null) {
			mDelayHandler.removeCallbacks(mControllerDelayEvent);
			mControllerDelayEvent = null;
			Log.Activity.i("remove control delay event.");
		}
		if (isAdd) {
			mControllerDelayEvent = new Runnable() {

				@Override
				public void run() {
					Log.Activity.w("start handle control delay query");
					// These flags must be cleared before startQueryHistory runs; otherwise
					// isContinueQueryHistory would block the send.
					mIsControllerDelay = false;
					mIsDelayQuery = false;

					startQueryHistory();
				}
			};
			// Cancels the pending retry so it cannot fire during the pause.
			handleDelayQueryEvent(false);
			mIsControllerDelay = true;
			mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
		}

	}

	/**
	 * 获取数据库帮助类
	 * 
	 * @return the mLocHisHelper
	 */
	public DevCommDBHisHelper getLocHisHelper() {
		return mLocHisHelper;
	}

	/**
	 * 从数据库中获取所有数据
	 */
	public <T> List<T> getAllHistories() {
		// Unchecked raw list, cast to the caller's element type. It returns null when there is no
		// database helper or no item class.
		List items = null;
		if (mLocHisHelper != null && clazz != null) {
			Log.Activity.i("wwww -----getAllHistories   start");
			items = mLocHisHelper.take(clazz, mSn);
			Log.Activity.i("wwww -----getAllHistories   end");
		}
		return items;
	}

	/**
	 * 刷新待查询的区间栈
	 */
	private void RefreshHisQuerySection(int startIndex, int endIndex) {
		HisQuerySection section = null;
		if (stackQuerySections != null && stackQuerySections.size() > 0) {
			section = stackQuerySections.peek();
		}
		// If the new range starts at or below the top section's end, the two are merged. The top
		// is popped and rebuilt from its own start. For example, top 91-100 plus new 95-105
		// becomes 91-100 and 101-105.
		if (section != null && startIndex <= section.endIndex) {
			startIndex = section.startIndex;
			stackQuerySections.pop();
		}
		// If startIndex is greater than endIndex, nothing is pushed.
		for (int i = startIndex; i <= endIndex; i = i + maxNum) {
			section = new HisQuerySection();
			section.startIndex = i;
			if (endIndex > i + maxNum) {
				section.endIndex = i + maxNum - 1;
			} else {
				section.endIndex = endIndex;

			}
			stackQuerySections.push(section);
		}
	}

	/**
	 * 开始查询历史记录
	 * 
	 * @return 设备历史信息是否可用
	 */
	public synchronized boolean startQueryHistory() {
		boolean result = true;
		CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
		if (commHis != null && commHis.max_count != 0 && mLocHisHelper != null) {
			int endIndex = 0;
			int clientIndex = mLocHisHelper.getLastIndex(clazz, mSn);
			Log.Activity.w("newest-summary --> maxCount = " + commHis.max_count + " ,cur_index = "
					+ commHis.index_current + ",client_index = " + clientIndex);
			// The stored index is clamped when it is past the device's current index or older than
			// the window. For example, with current=100, max=50 and stored 30, it is reset to 50,
			// so the range is 51-100.
			if (clientIndex > commHis.index_current
					|| clientIndex < commHis.index_current - commHis.max_count) {
				clientIndex = commHis.index_current - commHis.max_count;
				Log.Activity.e("reset client index to min_value:" + clientIndex);

			}
			endIndex = commHis.index_current;
			RefreshHisQuerySection(clientIndex + 1, endIndex);

			// A query is sent only outside a control pause and while sections remain. The retry
			// timer then makes startQueryHistory run again after mDelayTimeMs.
			if (isContinueQueryHistory()) {
				mIsDelayQuery = false;
				sendQueryCmd();
				Log.Activity.e("send query cmd : " + (clientIndex + 1));

				handleDelayQueryEvent(true);
			}
		} else {
			// The method returns false only when history info is unavailable, max_count is 0 or
			// the database helper is missing; it returns true even if nothing was sent.
			result = false;
		}
		return result;
	}

	/**
	 * 发送查询指令
	 */
	private void sendQueryCmd() {
		HisQuerySection section = null;
		if (stackQuerySections != null && stackQuerySections.size() > 0) {
			// The section is popped before it is checked, so an inverted section is dropped
			// without a query. The count sent is end-start+1; for example, 91-100 sends start 91
			// with count 10.
			section = stackQuerySections.pop();
		}
		if (section != null && section.endIndex >= section.startIndex) {
			CLib.ClSaPublicHistoryQuery(mHandle, section.startIndex,
					(section.endIndex - section.startIndex) + 1);
		}
	}

	/**
	 * 删除历史记录
	 */
	public void deleteHistory() {
		if (mLocHisHelper != null && clazz != null) {
			mLocHisHelper.deleteDevHis(clazz, mSn);
		}
	}

	/**
	 * 获取通用历史记录详情，并保存至数据库当中。
	 * 
	 * @return true 继续查询
	 */
	public synchronized boolean obtainHisFromSDK() {
		CommDevHistoryInfo commHis = obtainCommHisInfoFromSDK();
		boolean result = false;
		if (commHis != null && commHis.items != null) {
			ArrayList<CommDevHisItem> doorHistoryInfoItems = new ArrayList<CommDevHisItem>();
			for (CommDevHistoryItem item : commHis.items) {
				// Each payload must be a CommDevHisItem subclass, or the cast throws.
				doorHistoryInfoItems.add((CommDevHisItem) item.u);
			}
			// A batch is saved only if it is non-empty and its index is not already stored, so a
			// repeated reply is not written twice.
			if (isObtainHistory(commHis)) {
				mLocHisHelper.save(clazz, doorHistoryInfoItems, mSn);
			}
			Log.Activity.w("commHis.items.length = " + commHis.items.length);
			// The timer is re-armed on both branches. The method returns true only when another
			// command was sent.
			if (isContinueQueryHistory()) {
				sendQueryCmd();
				handleDelayQueryEvent(true);
				result = true;
			} else {
				handleDelayQueryEvent(true);
				result = false;
			}
		}
		return result;

	}

	/**
	 * 是否需要获取历史记录
	 * 
	 * @param commHis
	 * @return true 需要
	 */
	private boolean isObtainHistory(CommDevHistoryInfo commHis) {
		return commHis != null && commHis.items != null && commHis.items.length != 0
				&& mLocHisHelper != null && !mLocHisHelper.isHaveIndex(clazz, mSn, commHis.index);
	}

	/**
	 * 从SDK中获取历史信息
	 * 
	 * @return 设备历史信息
	 */
	private CommDevHistoryInfo obtainCommHisInfoFromSDK() {
		// Re-reads the device each call. It yields null unless the device is logged in, online and
		// carries history info.
		dev = MyUtils.getDevByHandle(mHandle, mIsPhoneUser);
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.dev_history != null
				&& dev.is_login && dev.is_online) {
			return dev.com_udp_info.dev_history;
		}
		return null;
	}

	/**
	 * 是否需要继续查询
	 * 
	 * @return true 需要
	 */
	private boolean isContinueQueryHistory() {
		return !mIsControllerDelay && stackQuerySections != null
				&& stackQuerySections.size() != 0;
	}

	/**
	 * 每次最多的历史查询数量
	 * 
	 * @param maxNum
	 *            the maxNum to set
	 */
	private void setMaxNum(int maxNum) {
		// Only sections built afterwards use the new size; sections already on the stack keep
		// theirs.
		this.maxNum = maxNum;
	}

	/**
	 * 处理历史查询等待事件
	 * 
	 * @see #setDelayQueryMs(long)
	 * 
	 * @param isAdd
	 *            是否添加延时查询事件
	 */
	private void handleDelayQueryEvent(boolean isAdd) {
		if (mDelayEvent != null) {
			mDelayHandler.removeCallbacks(mDelayEvent);
			mDelayEvent = null;
			Log.Activity.i("remove delay query event");
		}
		if (isAdd) {
			mDelayEvent = new Runnable() {

				@Override
				public void run() {
					Log.Activity.w("start handle delay query");
					// Marks that this run came from the timer before it re-enters
					// startQueryHistory.
					mIsDelayQuery = true;
					startQueryHistory();
				}
			};
			mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
		}
	}

}
