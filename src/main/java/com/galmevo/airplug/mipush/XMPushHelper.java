/*
 * Thin static wrappers around the Xiaomi push SDK and the CLib native layer. Most methods forward
 * straight to MiPushClient, passing null as the trailing argument where the SDK call takes one.
 * sendConfigMsg and getConfigMsg write and read the push configuration held by CLib for a user
 * handle. getRFWGhandle finds the gateway handle behind a slave device handle.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 以下接口说明
 * 包括注册及其它操作，操作的结果会在
 * {@link android.content.BroadcastReceiver#onReceive(Context, Intent)} 方法继承类中回调
 */
public class XMPushHelper {
	//注册push服务
	public static void registerPush(Context ctx, String appId, String appKey) throws MiPushClient.a
	{
		// The manifest is checked before registering. The declared exception is not caught here,
		// so it reaches XMPushManager.registXMPushClient and, through it, filterApnsEvent.
		MiPushClient.checkManifest(ctx);
		MiPushClient.registerPush(ctx, appId, appKey);
	}
	
	//取消push服务
	public static void unregisterPush(Context ctx)
	{
		MiPushClient.unregisterPush(ctx);
	}
	
	//设置别名
	public static void setAlias(Context ctx, String alias)
	{
		// The outcome arrives later in XMPushMessageReceiver.onCommandResult under the "set-alias"
		// command, not as a return value.
		MiPushClient.setAlias(ctx, alias, null);
	}
	
	//取消别名
	public static void unsetAlias(Context ctx, String alias)
	{
		MiPushClient.unsetAlias(ctx, alias, null);
	}
	
	//设置account
	public static void setUserAccount(Context ctx, String account)
	{
		MiPushClient.setUserAccount(ctx, account, null);
	}
	
	//取消account
	public static void unsetUserAccount(Context ctx, String account)
	{
		MiPushClient.unsetUserAccount(ctx, account, null);
	}

	//订阅topic
	public static void subscribe(Context ctx, String topic)
	{
		MiPushClient.subscribe(ctx, topic, null);
	}
	
	//取消订阅topic
	public static void unsubscribe(Context ctx, String topic)
	{
		MiPushClient.unsubscribe(ctx, topic, null);
	}
	
	//设置接受Push消息的起始时间，也就是只在startHour:startMinute到endHour:endMinute之间才接受push
	public static void setAcceptTime(Context ctx,int startHour, int startMinute, int endHour, int endMinute)
	{
		// The hours and minutes are passed on without any range check. The receiver's
		// "accept-time" branch reads back the start and end as the first two command arguments.
		MiPushClient.setAcceptTime(ctx, startHour, startMinute, endHour, endMinute, null);
	}
	
	//停止push服务
	public static void pausePush(Context ctx)
	{
		MiPushClient.pausePush(ctx, null);
	}
	
	//重新开启push服务，前提是先停用push服务
	public static void resumePush(Context ctx)
	{
		MiPushClient.resumePush(ctx, null);
	}
	
	public static List<String> getAllAlias(Context ctx)
	{
		return MiPushClient.getAllAlias(ctx);
	}
	
	public static List<String> getAllTopic(Context ctx)
	{
		return MiPushClient.getAllTopic(ctx);
	}
	
	public static void reportMessageClicked(Context ctx, String msgId)
	{
		MiPushClient.reportMessageClicked(ctx, msgId);
	}
	
	/**
	 * 清除通知栏
	 * @param ctx
	 * @param notificationId 通知栏的Id
	 */
	public static void clearNotification(Context ctx, int notificationId)
	{
		MiPushClient.clearNotification(ctx, notificationId);
	}

	/**
	 * 清除通知栏
	 * @param ctx
	 */
	public static void clearNotification(Context ctx)
	{
		MiPushClient.clearNotification(ctx);
	}

	public static void setLocalNotificationType(Context ctx, int notifDefaultAll)
	{
		MiPushClient.setLocalNotificationType(ctx, notifDefaultAll);
	}

	public static void clearLocalNotificationType(Context ctx)
	{
		MiPushClient.clearLocalNotificationType(ctx);
	}
	
	/**
	 * 获取注册Id
	 * @param ctx
	 * @return 注册ID
	 */
	public static String getRegId(Context ctx)
	{
		return MiPushClient.getRegId(ctx);
	}
	
	/**
	 * 设置在线推送
	 * @param ctx 
	 * @param userHandle 用户Handle
	 * @param conf 详细配置 {@link com.ixnezo.clib.ApnsConfig}.
	 */
	public static void sendConfigMsg(Context ctx, int userHandle, ApnsConfig conf)
	{
		// The -1 is always overwritten by the CLib result. Zero means success and shows nothing;
		// any other code is shown to the user through CLib.showRSErro.
		int ret = -1;
		// conf must not be null, because it is dereferenced for this log line before CLib is
		// called.
		Log.Activity.d("sendConfigMsg is called. handle = "+userHandle+"\n"+conf.toString());
		if(0 != (ret = CLib.ClUserApnsConfig(userHandle, conf)))
		{
			CLib.showRSErro(ctx, ret);
		}
	}
	
	/**
	 * 查询用户所有在线推送配置
	 * @param userHandle 用户Handle
	 * @return 在线配置
	 */
	public static ApnsConfig getConfigMsg(int userHandle)
	{
		return CLib.ClGetUserApnsConfig(userHandle);
	}

	// 获取从机所在的网关
	public static int getRFWGhandle(int slave_handle, boolean is_phone_user){
		// The lookup result is checked for both null and a missing dev_info, and 0 is returned in
		// either case, so callers must treat 0 as "not found".
		Obj obj = MyUtils.getSlaveBySlaveHandle(slave_handle, is_phone_user);
		if (null == obj || null == obj.dev_info){
			return 0;
		}

		// The found object is cast to Slave, and the handle stored in its dev_info is returned.
		return ((Slave) obj).dev_info.handle;
	}
}
