/*
 * Tracks, per device serial number, whether server-side push is registered, and drives that state
 * from CLib events. filterApnsEvent first makes sure a Xiaomi RegId exists; if none exists it
 * registers the client and drops the event. Otherwise it moves the device through the STATUS
 * codes: query when the state is unknown, register when unregistered, unregister on deletion or on
 * the listed errors. It also records the outcome of configuration replies. needLocalPush returns
 * false only for registered devices. The single shared instance holds mRegId, which
 * XMPushMessageReceiver feeds through setRegId, and the status map.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

/**
 * 小米推送系统
 */

public class XMPushManager
{
	public static final String SF_XMPUSH_PACKAGE_NAME	= "com.galmevo.airplug";
	public static final String SF_XMPUSH_ID				= "YOUR_XMPUSH_APP_ID";
	public static final String SF_XMPUSH_KEY			= "YOUR_XMPUSH_APP_KEY";
	public static final String SF_XMPUSH_SECRET			= "YOUR_XMPUSH_APP_SECRET";

	public static final String SF_REMOTE_ACTION			= "com.galmevo.ClibService.Notify.remote";

	/**
	 * These are the event codes matched in filterApnsEvent. EVENT_APNS_USER_DEL_DEV is negative
	 * (-65536), unlike the other three.
	 */
	public static final int EVENT_APNS_CONFIG_CHECK		= 4;

	public static final int EVENT_APNS_CONFIG_SUCCESS	= 23;
	public static final int EVENT_APNS_CONFIG_FAIL		= 33;
	public static final int EVENT_APNS_USER_DEL_DEV		= -0x00010000;	// 非产品定义的标准事件

	// 当前小米推送对应的RegID
	private String mRegId ;

	/**
	 * Private, so the status map is created once, through getInstance.
	 */
	private XMPushManager() {
		mRegStatus = new HashMap<>();
	}

	private static XMPushManager instance = null;

	/**
	 * Created lazily on the first call. Every caller then shares the same mRegId and status map.
	 */
	public static XMPushManager getInstance() {
		if (instance == null) {
			instance = new XMPushManager();
		}

		return instance;
	}

	public void setRegId(String regId){
		mRegId = regId;
	}

	/**
	 * Both a null RegId and a zero-length one count as not registered.
	 */
	public boolean isXMServerRegisted(){
		if(null == mRegId || 0 == mRegId.length()){
			return false;
		}

		return true;
	}


	public void registXMPushClient(Context context) throws MiPushClient.a {
		// 注册push服务
		XMPushHelper.registerPush(context, SF_XMPUSH_ID, SF_XMPUSH_KEY);
	}

	public boolean isErrorPushStatus(int err){
		// These last_err values, named in the inline comments, are the only ones that make
		// filterApnsEvent unregister a device that is not logged in and online.
		return (/**SDK_NETWORK_REFUSED*/3 == err || /**SDK_NETWORK_INVALID*/14 == err|| /**SDK_BLOCKED_FOR_A_PERIOD*/1 == err);
	}

	// 事件过滤, 根据注册/反注册的结果，做一次事件以外流程的跳转
	public void filterApnsEvent(int event, int clibUserHandle, int clibDevHandle)throws MiPushClient.a{
		// The device found for the handle is passed straight on, and the other overload
		// dereferences it at once.
		filterApnsEvent(event, clibUserHandle, MyUtils.getDevByHandle(clibDevHandle,
				Config.getInstance().getAirPlugIsPhoneUser()));
	}
	/**
	 * 事件过滤函数
	 * 尝试获取小米推送注册ID，未注册时先注册推送服务，
	 * 否则根据事件更新设备的服务器推送注册状态
	 * @param event 被过滤事件
	 * @param clibUserHandle 句柄，与设备句柄一致时才处理
	 * @param sdev 设备信息
	 */
	public void filterApnsEvent(int event, int clibUserHandle, @NonNull DevInfo sdev)throws MiPushClient.a{
		// Events whose handle differs from the device's own handle are ignored.
		if(sdev.handle != clibUserHandle){
			return;
		}

		if(!isXMServerRegisted()){
			// The RegId cached by the SDK is tried first. If it is still missing, the client is
			// registered and this event is dropped, not queued.
			mRegId = MiPushClient.getRegId(CLibApplication.getAppContext());
			if(!isXMServerRegisted()) {
				registXMPushClient(CLibApplication.getAppContext());
				return;
			}
		}

		switch (event){
			case XMPushManager.EVENT_APNS_USER_DEL_DEV :
				// This has an effect only when the device is registered or registering.
				unregisterPush(CLibApplication.getAppContext(), sdev.handle, sdev.sn);
				break;
			case XMPushManager.EVENT_APNS_CONFIG_CHECK :/*判断设备是否正常在线*/
				// The request is sent only for an online, logged-in device whose type reports
				// hasPushAlarm. registerPush queries first if the state is still unknown.
				if(sdev.is_login && sdev.is_online) {
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(sdev);
					if(wuDev != null && wuDev.hasPushAlarm()){
						registerPush(CLibApplication.getAppContext(), sdev.handle, sdev.sn);
					}
				} else {//取消注册
					// An offline device is unregistered only for the listed error codes; any other
					// error leaves its state unchanged.
					if(isErrorPushStatus(sdev.last_err)) {
						unregisterPush(CLibApplication.getAppContext(), sdev.handle, sdev.sn);
					}
				}
				break;
			case XMPushManager.EVENT_APNS_CONFIG_SUCCESS :/*获取设备的Apns结果*/
				// A null config sets STATUS_NA. Otherwise isNeedRegist chooses between
				// STATUS_UNREGISTED and STATUS_REGISTED.
				ApnsConfig apnsConf = ApnsConfig.getApnsConfig(sdev.handle);
				setResStatus(sdev, apnsConf);
				break;
			case XMPushManager.EVENT_APNS_CONFIG_FAIL :/*获取设备Apns结果失败、或注册失败、取消注册失败*/
				// A failure while querying forces a registration attempt: QUERY becomes
				// UNREGISTED, and then REGISTING if setApnsConfig returns 0. A failure in any
				// other state resets to NA, so the next CHECK queries again.
				if(getResStatus(sdev.sn) == STATUS_QUERY){/*获取设备Apns结果失败*/
					setResStatus(sdev.sn, STATUS_UNREGISTED);
					//尝试强注册
					registerPush(CLibApplication.getAppContext(), sdev.handle, sdev.sn);
				} else {
					setResStatus(sdev.sn, STATUS_NA);
				}
				break;
			default :break;
		}
	}

	/**
	 * 服务器推送注册
	 * @param context	上下文
	 * @param handle	设备句柄
	 * @param sn	设备sn
	 */
	public void registerPush(Context context, int handle, long sn){
		int ret = -1;
		// Only NA (query) and UNREGISTED (send registration) trigger a request. Repeated CHECK
		// events while QUERY, REGISTING or REGISTED send nothing.
		int curStatus = getResStatus(sn);

		if(curStatus == STATUS_NA){
			queryReister(context, handle, sn);
		} else if(curStatus == STATUS_UNREGISTED){
			// The state changes only when setApnsConfig returns 0. On failure it stays UNREGISTED,
			// and the next call retries.
			ApnsConfig apnsConf = new ApnsConfig(context, true, mRegId);
			ret = apnsConf.setApnsConfig(handle);
			if(ret == 0){
				setResStatus(sn, STATUS_REGISTING);
			}
		}
	}

	/**
	 * 服务器推送取消注册
	 * @param context	上下文
	 * @param handle	设备句柄
	 * @param sn	设备sn
	 */
	public void unregisterPush(Context context, int handle, long sn){
		int ret = -1;
		int curStatus = getResStatus(sn);

		// Unregistering is attempted only when the device is registered or registering. Other
		// states, such as NA, are left as they are.
		if(curStatus == STATUS_REGISTED || curStatus == STATUS_REGISTING) {
			ApnsConfig apnsConf = new ApnsConfig(context, false, mRegId);
			ret = apnsConf.setApnsConfig(handle);
			if(ret == 0) {
				setResStatus(sn, STATUS_UNREGISING);
			}
		}
	}

	/**
	 * 查询服务器推送
	 * @param context 上下文
	 * @param handle 设备句柄
	 * @param sn 设备sn
	 */
	public void queryReister(Context context, int handle, long sn){
		int ret = -1;
		// On a non-zero result the state stays as it was (NA when reached from registerPush), so
		// the next CHECK queries again.
		ApnsConfig apnsConf = new ApnsConfig(context, false, mRegId);
		ret = apnsConf.queryApnsConfig(handle);
		if(ret == 0) {
			setResStatus(sn, STATUS_QUERY);
		}
	}

	/**
	 * 返回该设备是否需要本地推送，
	 * 服务器注册成功，则返回不需要，
	 * 如果服务器未注册成功，会返回需要。
	 * @param dev 设备信息
	 * @return  true: 需要本地推送，false：服务端推送，不需要本地。
	 */
	public boolean needLocalPush(DevInfo dev){
		// A null device, or any state other than STATUS_REGISTED, means local push is needed.
		// Calling getResStatus also inserts NA for an unknown serial.
		if(dev != null && STATUS_REGISTED == getResStatus(dev.sn)){
			return false;
		}
		return true;
	}

	/**
	 * These are the per-serial state codes. STATUS_MAX is the exclusive upper bound checked by
	 * setResStatus.
	 */
	private final int STATUS_NA = 0;		/** 未知状态 */
	private final int STATUS_QUERY = 1;		/** 查询中 */
	private final int STATUS_REGISTING = 2;	/** 注册中 */
	private final int STATUS_UNREGISING = 3;/** 注销中 */
	private final int STATUS_REGISTED = 4;	/** 已注册 */
	private final int STATUS_UNREGISTED = 5;/** 已注销 */
	private final int STATUS_MAX = 6;

	/**
	 * Maps device serial numbers to STATUS codes. No entry is ever removed in this class.
	 */
	private HashMap<Long, Integer> mRegStatus;

	private int getResStatus(long sn){
		// An unknown serial is stored as NA on first read, so reads also grow the map.
		Integer st = mRegStatus.get(sn);
		if(st == null){
			st = STATUS_NA;
			mRegStatus.put(sn, st);
		}
		return st;
	}

	private void setResStatus(long sn, int st){
		// Values outside 0..5, such as 6 or -1, are ignored without notice.
		if((st >= STATUS_NA)&& (st < STATUS_MAX)) {
			mRegStatus.put(sn, st);
		}
	}

	private void setResStatus(@NonNull DevInfo sdev, ApnsConfig apnsConf){
		if(apnsConf != null){
			// STATUS_UNREGISTED makes the next CHECK event send a registration through
			// registerPush.
			setResStatus(sdev.sn, apnsConf.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
		} else {
			setResStatus(sdev.sn, STATUS_NA);
		}
	}
}
