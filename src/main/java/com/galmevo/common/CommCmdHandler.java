/*
 * Debounces repeated UI events per integer key and refreshes the screen once the resulting
 * commands finish. onHappened counts events per key: the first event runs doFirst at once and
 * queues a Handler message that fires after mDelayMs. Later events keep pushing that message back,
 * and when it finally fires after a burst, doLast runs with the last parameter. Each command sent
 * is counted in mCmdSendCountMap and doCmdResult counts results down, posting refreshRunnable at
 * zero. A timed refresh after mRefreshDelayMs covers results that never arrive.
 */
package com.galmevo.common;

import android.os.Handler;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.HashMap;

/**
 * 
 * <b>Description:</b>命令处理器<br>
 * 用于进行重复命令的合并及延时处理 <br>
 * 例如：<br>
 * 1.用户点击一次红外遥控按键，需要透传命令，此时可将次时间（透传命令）传递给handler，默认会在600ms后执行，<br>
 * 并在透出命令的操作成功后通过#doRefresh来刷新界面<br>
 * 2.但是用户在快速连点多次后，界面不做任何处理，只是将透传命令多次传递给handler，最初是以同一个KEY来区分每次<br>
 * 命令，此时会将透传参数进行缓存，一直到用户停止点击之后再发送最后一次点击的动作！<br>
 * 此类命令缓存能够起到最后一次动作最终生效,过程中的动作只能够显示但是最终不生效<br>
 * 
 * <b>How to use:</b> <br>
 * 1.将{@link #onHappened}代替所有需要做命令冗余的地方<br>
 * 2.将{@link #doCmdResult}代替命令的操作结果的消息通知<br>
 * 3.将{@link #doRefresh} {@link #doFirst} {@link #doLast} 和{@link #mHandler}处理命令相关的事物<br>
 * 
 */
public abstract class CommCmdHandler {

	private int mDelayMs = 600; // 命令合并的延迟时间
	// 自动刷新的延迟时间
	int mRefreshDelayMs = 5000;
	private int mSlaveHandle = -1;
	// Summary: 用于标记是否需要刷新slave；防止多次发生同一个事件多次更新
	boolean isNeedUpdateFromSdk = false;
	// Summary: 此map为事件监听，用于计次判断是否需要发送命令
	HashMap<String, Integer> mClickMap = new HashMap<String, Integer>();
	// Summary: 此map为命令发送计数，用于计次判断是否需要刷新设备
	private HashMap<String, Integer> mCmdSendCountMap = new HashMap<String, Integer>();
	// Summary: 缓存用户发生的参数
	HashMap<String, Object> mClickParamsMap = new HashMap<String, Object>();
	private boolean isWiFiModel = false;
	/**
	 * 用于标记已经发送命令并且正在等待刷新，等待期间{@link #doCmdRefresh}不会立刻刷新
	 */
	boolean isWaitRefresh = false;
	

	/**
	 * The Handler constructor without a Looper binds to the creating thread's Looper, so an
	 * instance must be created on a thread that has one; the callback and refreshRunnable then run
	 * on that thread.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Message.what carries the event key, so the same string key finds the click count and
			// the last parameter stored by onHappened.
			String key = String.valueOf(msg.what);

			int clickTime = mClickMap.get(key) == null ? -1 : mClickMap
					.get(key);
			Log.Activity.d("===Recv Message -- key = " + key + " ,clickTime = "
					+ clickTime);
			// Three taps within 600 ms bring the count to 3; the message fires 600 ms after the
			// third tap, doLast gets the third tap's parameter, and the key's send count reaches
			// 2, one from doFirst and one here. A single tap leaves the count at 1, so only
			// doFirst's command is sent.
			if (clickTime > 1) {
				Log.Activity.i("===Prepare to invoke doLast method===");
				isWaitRefresh = true;
				doLast(msg.what, mClickParamsMap.get(key));
				isNeedUpdateFromSdk = true;
				doCmdCount(msg.what);
				if(mRefreshDelayMs > 0) {
					// 在此处设定刷新逻辑
					mHandler.removeCallbacks(refreshRunnable); // 清理历史轨迹
					mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
					Log.Activity.d("===Start  the time ,mRefreshDelayMs = " + mRefreshDelayMs);				
				}
			} 
			// Resetting to 0 rather than removing the key makes the next event count 1 again and
			// start a new burst with doFirst.
			mClickMap.put(String.valueOf(msg.what), 0);

			return true;
		}
	});

	/**
	 * 用于刷新界面；更新slave信息后调用doRefresh方法
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			Log.Activity.i("======Prepare to doReresh Method======");
			// Slave data is pulled from the SDK before doRefresh so the UI reads updated state;
			// the flag cleared there keeps repeated refreshes from fetching again.
			checkAndUpdateSlaveInfo();
			doRefresh();
			isWaitRefresh = false;
		}
	};

	/**
	 * 第一个事件来临的时候触发，用于执行事件之前的相关逻辑
	 * 
	 * @param event
	 * @param param
	 */
	public abstract void doFirst(int event, Object param);

	/**
	 * 连续发生多次同一事件时，在延迟时间之后以最后一次的参数执行
	 * 
	 * @param event
	 * @param param
	 */
	public abstract void doLast(int event, Object param);

	/**
	 * 刷新界面，在命令全部返回结果或者刷新延迟到期之后执行
	 * 
	 */
	public abstract void doRefresh();

	final void checkAndUpdateSlaveInfo() {
		Log.Activity.i("====needUpdateSDK:" + isNeedUpdateFromSdk + ",handle:" + mSlaveHandle + "====");
		// An invalid handle leaves isNeedUpdateFromSdk set, so the fetch is tried again on the
		// next refresh; a valid handle clears the flag even when no slave or owner is found.
		if (isNeedUpdateFromSdk && MyUtils.isObjHandle(mSlaveHandle)) {
			Slave slaveInfo = CLib.ClGetSlaveInfo(mSlaveHandle);
			if (slaveInfo != null) {
				// The owning user is looked up in UserManager first and then through the library
				// lookup; the fresh slave object then replaces the old one inside that user's
				// device info.
				UserInfo mUserInfo = UserManager.sharedUserManager()
						.findUserInfoByObjectHandle(slaveInfo.masterDevHandle);
				if (mUserInfo == null) {
					mUserInfo = CLib.UserLookup(slaveInfo.masterDevHandle);
				}
				if (null != mUserInfo) {
					DevInfo mDevInfo = mUserInfo
							.findDevInfoByObjHandle(slaveInfo.masterDevHandle);
					if (null != mDevInfo) {
						mDevInfo.ReplaceSlave(slaveInfo);
					}
				}
			}
			isNeedUpdateFromSdk = false;
		}
	}

	/**
	 * 统计命令发送的次数<br>
	 * wifi模式使用Integer.MIN_VALUE作为固定KEY<br>
	 * 每次发送命令的时候都会把计数+1，然后每次收到一次命令
	 * 结果就会计数-1，当计数为0(已经完毕)时将会调用{@link #doRefresh}刷新界面
	 * 
	 * @param key
	 */
	final void doCmdCount(int key) {

		// In WiFi mode every key is counted under Integer.MIN_VALUE, so a single refresh follows
		// only when all commands of any kind have returned.
		if (isWiFiModel) {
			key = Integer.MIN_VALUE;
		}
		Integer tmp = mCmdSendCountMap.get(String.valueOf(key));
		tmp = tmp == null ? 0 : tmp;
		tmp++;
		mCmdSendCountMap.put(String.valueOf(key), tmp);
	}

	/**
	 * 事件来临，进行合并计数处理，每当发现第一个事件的的时候就会先调用#doFirst； <br>
	 * 在经过{@link #mDelayMs}之后，如果事件发生了多次则执行#doLast<br>
	 * 在使用时可以通过{@link #setRefreshDelayMs}设置延迟刷新时间，
	 * 默认会在{@link #mRefreshDelayMs}之后进行一次刷新。
	 * 后续的事件会先清除刷新定时器，等到最终发送命令之后重新计时。
	 * <b>注意：</b> 如果{@link #mRefreshDelayMs}设定为0；那么刷新逻辑将不进行等待操作
	 * 
	 * @param key
	 * @param param
	 */
	public void onHappened(int key, Object param) {
		Integer clickCount = mClickMap.get(String.valueOf(key));
		if (clickCount == null) {
			clickCount = 0;
		}
		mClickMap.put(String.valueOf(key), ++clickCount);
		mClickParamsMap.put(String.valueOf(key), param);
		Log.Activity.d("===Cmd Happened：key = " + key + " ,Count = " + clickCount);
		// Only the first event of a burst sends a command right away; handleMessage decides
		// whether a final command follows.
		if (mClickMap.get(String.valueOf(key)) == 1) {
			Log.Activity.i("===Prepare to invoke doFirst method===");
			isWaitRefresh = true;
			doFirst(key, param);
			// Summary: 将需要更新标志位设置为true
			isNeedUpdateFromSdk = true;
			// Summary: 进行发送统计
			doCmdCount(key);
			// Summary:将消息发送给Handler
			mHandler.removeMessages(key);
			// The parameter also travels in the message, but handleMessage reads the latest one
			// from mClickParamsMap.
			Message msg = mHandler.obtainMessage(key, param);
			mHandler.sendMessageDelayed(msg, mDelayMs);
			if(mRefreshDelayMs > 0) {
				// 在此处设定刷新逻辑
				mHandler.removeCallbacks(refreshRunnable); // 清理历史轨迹
				mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
				Log.Activity.d("===Start  the time ,mRefreshDelayMs = " + mRefreshDelayMs);				
			}
		} else {
			// Later events cancel the timed refresh; handleMessage schedules it again when it
			// sends the last command.
			if(mRefreshDelayMs > 0) {
				mHandler.removeCallbacks(refreshRunnable);
			}
			// Removing and re-sending the message restarts the mDelayMs wait, so the burst ends
			// only once events stop for that long.
			mHandler.removeMessages(key);
			Message msg = mHandler.obtainMessage(key, param);
			mHandler.sendMessageDelayed(msg, mDelayMs);
			Log.Activity.d("===Delay to send Cmd ,mDelayMs = " + mDelayMs);				
		}
	}

	/**
	 * 命令返回结果时调用，计数减为0时立刻刷新界面
	 * 
	 * @param key
	 */
	public void doCmdResult(int key) {

		if (isWiFiModel) {
			key = Integer.MIN_VALUE;
		}
		Integer curCount = mCmdSendCountMap.get(String.valueOf(key));
		// Results for a key with no recorded sends are ignored; a count that would drop below zero
		// is held at zero without triggering a refresh.
		if (curCount != null) {
			curCount--;
			if (curCount == 0) {
				// 表示计数完成了需要进行刷新操作
				mHandler.post(refreshRunnable);
			} else if (curCount < 0) {
				curCount = 0;
			}
			mCmdSendCountMap.put(String.valueOf(key), curCount);
			Log.Activity.d("===Recv Cmd Result ,key = " + key + " ,curCount = "
					+ curCount);
		}
	}

	/**
	 * <p>
	 * <b>刷新命令</b><br>
	 * 此方法为手动通知界面刷新<br>
	 * 刷新延迟为0或者没有在等待刷新时调用{@link #doRefreshNow} <br>
	 * <b>具体逻辑：</b>
	 * <i>在等待刷新期间调用则不做任何操作，等到全部的都执行完毕之后一次性通知刷新</i>
	 * </p>
	 */
	public void doCmdRefresh() {
		Log.Activity.d("===Current Waiting State = " + isWaitRefresh);
		// Clearing the flag means any refresh this call triggers skips the SDK fetch.
		isNeedUpdateFromSdk = false;
		// While a burst is waiting for results, the call does nothing and leaves the pending
		// refresh to run once; a refresh delay of 0 always refreshes at once.
		if (mRefreshDelayMs == 0 || !isWaitRefresh) {
			// Summary:立刻刷新，不需要等待一次性刷新
			doRefreshNow();
		} 
	}

	/**
	 * 设置自Command...After（事件之后）的延迟时间
	 * 
	 * @param delayMs
	 */
	public void setCmdDelayMs(int delayMs) {
		// Zero and negative delays are ignored.
		if (delayMs > 0) {
			mDelayMs = delayMs;
		}
	}

	/**
	 * 设置延迟自动刷新的时间 default is 5000ms
	 * 
	 * @param delayMs
	 */
	public void setRefreshDelayMs(int delayMs) {
		// 0 is accepted and turns off the timed refresh, leaving doCmdResult and doCmdRefresh to
		// trigger refreshes; negative values are ignored.
		if (delayMs >= 0) {
			mRefreshDelayMs = delayMs;
		}
	}

	/**
	 * 设置是否为wifi模式,wifi模式下所有命令共用一个计数
	 * 
	 * @param wifiModel
	 */
	public void setWiFiModel(boolean wifiModel) {
		isWiFiModel = wifiModel;
	}

	/**
	 * 立刻刷新界面，取消等待中的刷新
	 */
	public void doRefreshNow() {
		// Removing first drops any pending timed refresh, so refreshRunnable runs once now instead
		// of again later.
		mHandler.removeCallbacks(refreshRunnable);
		mHandler.post(refreshRunnable);
		Log.Activity.d("===Invoke doRefresh at now===");
	}

	/**
	 * 设置刷新时需要从sdk更新信息的slave句柄
	 * 
	 * @param slaveHandle
	 */
	public void setSlaveHandle(int slaveHandle) {
		mSlaveHandle = slaveHandle;
	}

}
