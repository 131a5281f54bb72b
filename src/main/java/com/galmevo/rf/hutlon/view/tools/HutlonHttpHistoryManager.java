/*
 * Fetches a device's lock history from a server in chunks and merges it into local storage, one
 * device run at a time. startHandle checks that no run is active, that the serial has not been
 * handled in this process run and that the summary is usable. On a two-thread pool it then asks
 * the server for an index range, splits the range into chunks with handlePoint and hands them to
 * checkAndFindEmpty. That method sends one item request per chunk and counts them down in
 * mRequestMaps; when the count reaches zero it saves the last index, clears mLocHisHelper and sets
 * mHandleFinish back to true. saveCurLocHistory aborts a run midway and keeps what is already
 * stored.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;

import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Log;
import com.galmevo.common.CommLocHisHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 虎丘锁历史纪录管理类
 *
 */
public class HutlonHttpHistoryManager {
	/** 3个月长度的时间戳, 单位:s */
	private static final int THRESHOLD_MAX_TIMESTAMP = 60 * 60 * 24 * 30 * 3;
	/** 一次最大请求的历史个数 */
	private static final int MAX_REQUEST_HISTORY_COUNT = 100;
	/** 单例对象 */
	private static HutlonHttpHistoryManager _instance = null;
	private Context mContext = null;
	/**
	 * Outstanding item-request count per serial: set to the chunk count before requests go out,
	 * then decremented once for each completed, failed or unsent request.
	 */
	private Map<Long, Integer> mRequestMaps = new HashMap<Long, Integer>();
	/** 是否处理过的sn集合, 仅在每次运行时进行处理 */
	private Set<Long> mHasHandleSn = new HashSet<Long>();
	/** 本地存储帮助类 */
	CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
	/**
	 * Cleared by startHandle and set again only when a run ends, so any further startHandle call,
	 * for any serial, is refused while a run is in progress.
	 */
	boolean mHandleFinish = true; // 默认已完成
	/**
	 * Two worker threads: one runs the summary request, the other runs the item-request task that
	 * waits for all replies.
	 */
	private ExecutorService mThreadPool = Executors.newFixedThreadPool(2);

	/**
	 * 虎丘锁网络历史摘要信息
	 *
	 */
	public static class LocalHisSummary {
		/** 本地历史的时间戳, 单位:s */
		public long timestamp = 0;
		/** 请求实体index */
		public int index = 0;
		/** 需要请求的离散点集合Point.x为需要请求的起始值, Point.y为需要请求的endValue */
		public List<Point> mEmptyPoints = null;

		/**
		 * Creates the list on first use, so mEmptyPoints stays null until a range is added.
		 */
		public void addPoint(Point point) {
			if (mEmptyPoints == null) {
				mEmptyPoints = new ArrayList<Point>();
			}

			mEmptyPoints.add(point);
		}

		@Override
		public String toString() {
			return "LocalHisSummary [timestamp=" + timestamp + ", index="
					+ index + ", mEmptyPoints=" + mEmptyPoints + "]";
		}

	}

	/**
	 * 按index升序的比较器, index越大时间值越大
	 */
	Comparator<RfCommHistoryItem> comparator = new Comparator<RfCommHistoryItem>() {

		@Override
		public int compare(RfCommHistoryItem lhs, RfCommHistoryItem rhs) {
			// Subtraction gives ascending order by index; merging and picking the last item both
			// use this order.
			return lhs.index - rhs.index;
		}
	};

	private HutlonHttpHistoryManager() {
		mHandleFinish = true;
	}

	/**
	 * 获取单例对象
	 *
	 * @param context
	 *            保存上下文对象
	 * @return 返回单例对象
	 */
	public static HutlonHttpHistoryManager getInstance(Context context) {
		if (_instance == null) {
			synchronized (HutlonHttpHistoryManager.class) {
				if (_instance == null) {
					_instance = new HutlonHttpHistoryManager();
				}
			}
		}

		// The context is replaced on every call, so the helper built in startHandle uses whichever
		// context was passed last.
		_instance.setCurrentContext(context);
		return _instance;
	}

	public boolean isHandleFinish() {
		return mHandleFinish;
	}

	public void saveCurLocHistory(long sn) {
		if (mLocHisHelper != null) {
			// shutdownNow interrupts running tasks, including the polling loop. A shut-down
			// executor rejects new work, which is why a new pool is created below.
			mThreadPool.shutdownNow();
			// Removing the serial lets a later startHandle process this device again.
			mHasHandleSn.remove(sn);
			// 保存未请求完成的数据
			mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
			mLocHisHelper = null;
			mThreadPool = Executors.newFixedThreadPool(2);
			Log.Activity.i("request server history but not finish. save current data.");
		}
	}

	private void setCurrentContext(Context context) {
		mContext = context;
	}

	/**
	 * 检查是否可以处理
	 */
	public boolean checkHandleEnable(long sn) {
		// Each serial is handled once per process run, unless saveCurLocHistory removes it.
		return !mHasHandleSn.contains(sn);
	}

	/**
	 * 校验摘要是否有效
	 *
	 * @param summary
	 *            摘要信息
	 * @return true, 有效
	 */
	private boolean checkSummaryValid(LocalHisSummary summary) {
		boolean result = false;
		// THRESHOLD_MAX_TIMESTAMP is 60*60*24*30*3 = 7,776,000 s, so hisEndTime is the Unix second
		// 90 days before now.
		long hisEndTime = System.currentTimeMillis() / 1000
				- THRESHOLD_MAX_TIMESTAMP;
		// 判断更新时间距离现在是否已经超过了3个月
		if (hisEndTime < summary.timestamp) {
			result = true;
		} else if (summary.mEmptyPoints != null
				&& !summary.mEmptyPoints.isEmpty()) {
			// 时间差太长, 做有效数据的再处理
			Point point = null;
			// An older summary keeps only ranges with x <= y, removing the others in place from
			// the caller's list. i-- re-checks the element that slid into slot i. The summary is
			// still valid if any range remains.
			for (int i = 0; i < summary.mEmptyPoints.size(); i++) {
				point = summary.mEmptyPoints.get(i);
				if (point.x > point.y) {
					summary.mEmptyPoints.remove(i);
					i--;
				}
			}

			if (!summary.mEmptyPoints.isEmpty()) {
				result = true;
			}
		}

		return result;
	}

	final int getReqCount(long sn) {
		Integer reqCount = mRequestMaps.get(sn);
		// A serial with no entry counts as zero outstanding requests.
		if (reqCount == null) {
			reqCount = 0;
		}

		Log.Activity.i("get current request map : " + mRequestMaps);
		return reqCount;
	}

	final void setReqCount(long sn, int reqCount) {
		mRequestMaps.put(sn, reqCount);
		Log.Activity.i("put current request map : " + mRequestMaps);
	}

	final void subReqCount(long sn) {
		Integer reqCount = getReqCount(sn);
		// Not clamped at zero; the wait loop in checkAndFindEmpty ends on any value at or below
		// zero.
		reqCount = reqCount - 1;
		mRequestMaps.put(sn, reqCount);
		Log.Activity.i("sub current request map : " + mRequestMaps);
	}

	/**
	 * 处理离散点集合
	 *
	 * @param start
	 *            起始值
	 * @param end
	 *            结束值
	 * @return 离散点集合
	 */
	final List<Point> handlePoint(int start, int end) {
		List<Point> emptys = new ArrayList<Point>();
		// Splits the inclusive range into consecutive pieces whose ends advance by
		// MAX_REQUEST_HISTORY_COUNT. For start=0, end=250 this gives (0,100), (101,201),
		// (202,250). If start > end, the list is empty.
		if (start <= end) {
			int tempEnd = start;
			Point tmpPoint = null;
			do {
				tempEnd += MAX_REQUEST_HISTORY_COUNT;
				tempEnd = Math.min(end, tempEnd);
				tmpPoint = new Point(start, tempEnd);
				emptys.add(tmpPoint);
				start = tempEnd + 1;

			} while (tempEnd < end);

			Log.Activity.i("request hutlon history,point size = "
					+ emptys.size());
		}

		return emptys;
	}

	/**
	 * 设置历史信息请求服务器地址
	 *
	 * @param sn
	 *            设备sn
	 * @param serverAddr
	 *            服务器地址
	 */
	public void setHisRequestServerAddr(final long sn, String serverAddr) {
		HutlonHttpHelper.getInstance(sn).setHistoryServerAddr(serverAddr);
	}

	/**
	 * 开始处理设备历史记录, 并且只处理一次sn
	 *
	 * @param sn
	 *            设备sn
	 * @param summary
	 *            设备历史摘要
	 */
	public synchronized boolean startHandle(final long sn,
			final LocalHisSummary summary) {
		boolean result = false;
		// Refused unless no run is active, the serial is new in this run, and the summary has a
		// recent timestamp or a usable range.
		if (mHandleFinish && checkHandleEnable(sn) && checkSummaryValid(summary)) {
			mHasHandleSn.add(sn);
			mHandleFinish = false;
			// 初始化本地历史存储帮助类, 并且初始化具体的值
			mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext,
					sn, RfCommHistoryItem.class);
			mLocHisHelper.setMaxCount(Integer.MAX_VALUE);
			// 请求最近3个月到本地时间戳之间的历史摘要
			mThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					// The summary window runs from 90 days ago up to the local history's
					// timestamp, both passed as int seconds.
					long time = System.currentTimeMillis() / 1000L
							- THRESHOLD_MAX_TIMESTAMP;
					int ret = HutlonHttpHelper.getInstance(sn)
							.requestHisSummary((int) time, (int) summary.timestamp,
									new HutlonHttpHelper.Callback<HistorySummResponse>() {

										@Override
										public void onSuccess(
												HistorySummResponse data) {
											try {
												Log.Activity
														.i("hutlon his summary = "
																+ data);
												if (data.result == 0
														&& data.minIndex <= data.maxIndex
														&& data.sn == sn) {
													// Only indices below the local index are requested.
													// For minIndex 10, maxIndex 500 and summary.index
													// 300, endValue is 299 and the chunks are (10,110),
													// (111,211), (212,299). An endValue equal to
													// minIndex adds nothing.
													int endValue = Math.min(
															data.maxIndex,
															summary.index - 1);
													// 获取起始值本地有效的数据, 然后进行请求
													if (endValue > data.minIndex) {
														if (summary.mEmptyPoints == null) {
															summary.mEmptyPoints = new ArrayList<Point>();
														}

														summary.mEmptyPoints
																.addAll(handlePoint(
																		data.minIndex,
																		endValue));
													}
												}

												// Runs even when the reply is rejected, so ranges
												// already in the summary are still fetched and the
												// run can finish.
												checkAndFindEmpty(sn, summary);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onError(int errcode,
												String desc) {
											Log.Activity
													.e("requestHisSummary Error :"
															+ errcode
															+ ",desc = "
															+ desc);
											// An error still goes on to checkAndFindEmpty, so
											// mHandleFinish is eventually set again.
											checkAndFindEmpty(sn, summary);
										}

										@Override
										public void onStart() {
										}
									});

					// A nonzero return means the request did not start; this is handled like an
					// error.
					if (ret != 0) {
						checkAndFindEmpty(sn, summary);
					}
				}
			});

			result = true;

		} else {
			Log.Activity.d("hutlon history no need to request.");
		}

		return result;

	}

	/**
	 * 检查当前摘要是否需要请求, 若需要则请求
	 *
	 * @param sn
	 *            设备sn
	 * @param summary
	 *            历史摘要
	 */
	final void checkAndFindEmpty(final long sn,
			final LocalHisSummary summary) {
		if (summary.mEmptyPoints != null && !summary.mEmptyPoints.isEmpty()) {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Set before any request is sent, so callbacks that finish early count down
					// from the full total.
					setReqCount(sn, summary.mEmptyPoints.size());
					for (Point p : summary.mEmptyPoints) {
						int ret = HutlonHttpHelper.getInstance(sn)
								.requestHisItem(p.x, p.y,
										new HutlonHttpHelper.Callback<HistoryItemResponse>() {
									@Override
									public void onSuccess(
											HistoryItemResponse data) {
										// Copied to a local because saveCurLocHistory or the end
										// of the run can set mLocHisHelper to null while callbacks
										// are pending.
										final CommLocHisHelper<RfCommHistoryItem> helper = mLocHisHelper;
										if (helper != null
												&& data.result == 0
												&& data.sn == sn
												&& data.items != null
												&& !data.items.isEmpty()) {
											helper
													.addOrderHistory(
															HtlHelper.transferFormAlarms(
																	data.items),
															comparator);
											Log.Activity.i("hutlon his item size = "
													+ data.items
															.size()
													+ ", reqCount = "
													+ getReqCount(sn));
										}

										// 无论请求是否成功, 请求完成都要进行一次count的减.
										subReqCount(sn);
									}
									@Override
									public void onError(
											int errcode,
											String desc) {
										subReqCount(sn);
										Log.Activity
												.e("requestHisItem Error :"
														+ errcode
														+ ",desc = "
														+ desc);
									}
									@Override
									public void onStart() {
									}
								});

						// A request that did not start produces no callback, so it is counted down
						// here.
						if (ret != 0) {
							subReqCount(sn);
							Log.Activity.i("hutlon no request , reqCount = "
									+ getReqCount(sn));
						}
					}


					// 循环检测是否都已经处理完毕
					while (getReqCount(sn) > 0) {
						SystemClock.sleep(100);
					}

					Log.Activity.i("hutlon request finish. prepare to save file.");
					if (mLocHisHelper != null) {
						// 每个都请求完成后才进行保存
						RfCommHistoryItem item = mLocHisHelper.getLastItem(comparator);
						if (item != null) {
							mLocHisHelper.saveLastIndex(item.index);
						} else {
							mLocHisHelper.saveVersion(mLocHisHelper.getVersion());
						}

					}

					mLocHisHelper = null;
					mHandleFinish = true;
				}
			});
		} else {
			// With no ranges to fetch, the run ends immediately.
			mHandleFinish = true;
		}
	}
}
