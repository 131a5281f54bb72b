/*
 * Manages which push channel is active (a LocalPush or a MiPush) and routes push notification
 * events and notification clicks through it. A lazily created singleton starts with a LocalPush,
 * and initPush swaps in a MiPush or a fresh LocalPush based on the device model. Alarm events go
 * to the local channel, and APNS-style events go to the non-local channel. A broadcast receiver,
 * registered through registerReceiver, turns remote, local and delete intents into opening a
 * device history page or clearing a LocalPush notification counter.
 */
package com.galmevo.airplug.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 通用 推送管理器
 * 
 * 		1. 根据机型判断是否为小米设备
 * 
 * 		2. 根据机型，选择小米推送 或 本地推送
 * 
 * 		3. 对外提供统一接口
 * 
 */
public class CommPushManager {

    /** 单例 */
    public static CommPushManager instance = null;
    
    /**
     * 获取单例
     * @param context
     * @return
     */
    public static CommPushManager getInstance(Context context) {
        // Only the context of the first call is used; later calls return the same manager until
        // releaseAll clears it.
        if (null == instance) {
            instance = new CommPushManager(context);
        }
        return instance;
    }
    
    /** 本地广播 接收器 */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent || null == context) {
                return;
            }
            // A missing serial defaults to 0, which later makes showNotiClickedPage fall back to
            // the splash page.
            long sn = intent.getLongExtra("com.galmevo.airplug.push.Push.sn", 0);
            String action = intent.getAction();
            if ("com.galmevo.airplug.push.Push.remote".equals(action)) {
                int msgType = intent.getIntExtra("com.galmevo.airplug.push.Push.type", 0);
                // Only message type 1 carries a bundle that opens a page; any other type is just
                // logged with its extra text.
                if (1 == msgType) {
                    Bundle bundle = intent.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
                    showNotiClickedPage(context, bundle, sn);
                } else {
                    String desc = intent.getStringExtra("com.galmevo.airplug.push.Push.extra");
                    Log.Activity.d("msgType = " + msgType + ", extra = " + desc);
                }
                
            } else if ("com.galmevo.airplug.push.Push.local".equals(action)) { 
                Bundle bundle = intent.getBundleExtra("com.galmevo.airplug.push.Push.bundle");
                showNotiClickedPage(context, bundle, sn);
                // After a local notification is opened, its per-device count is reset, but only
                // while the active channel is a LocalPush.
                if (null != push && push instanceof LocalPush) {
                    ((LocalPush)push).clearNotiCount(sn);
                }
                
            } else if ("com.galmevo.airplug.push.Push.delete".equals(action)) {
                // A dismissed notification opens nothing; it only resets the count kept by the
                // LocalPush.
                if (null != push && push instanceof LocalPush) {
                    ((LocalPush)push).clearNotiCount(sn);
                }
            }
        }
    };
    
    Push push;
    
    /**
     * 构造
     * @param context
     */
    public CommPushManager(Context context) {
        // Starting with a LocalPush keeps push non-null, so the first setPush call can unregister
        // it and install the new channel.
        push = new LocalPush(context);
    }
    
    /**
     * 初始化推送
     * @param context
     * @throws MiPushClient.a 
     */
    @SuppressLint("DefaultLocale") 
    public void initPush(Context context) throws MiPushClient.a {
        String manufacturer = Build.MODEL;
        // The model name is matched case-insensitively, so "MI 9" becomes "mi 9" and selects
        // MiPush; other models get a new LocalPush.
        if (null != manufacturer && manufacturer.toLowerCase().startsWith("mi")) {
            // 小米
            setPush(context, new MiPush());

        } else {
            // 非小米
            setPush(context, new LocalPush(context));
        }
    }
    
    /**
     * 设置推送，切换 推送方式时调用
     * @param context
     * @param push
     * 
     * @throws MiPushClient.a 
     */
    public void setPush(Context context, Push push) throws MiPushClient.a {
        // When no channel is active, the new one is not installed or registered.
        if (null == this.push) {
            return;

        } else if (null != this.push) {
            // 取消注册
            this.push.unregister(context);
            // The old channel is fully unregistered before it is replaced, so two channels never
            // stay registered at once.
            this.push.unregAllStatus(context);
        }

        this.push = push;
        this.push.register(context);
    }
    
    /**
     * 获取当前正在使用的推送方式
     * @return Push
     */
    public Push getPush() {
        return push;
    }
    
    /**
     * 完全释放 推送资源
     * @param context
     */
    public void releaseAll(Context context) {
        // The receiver must have been registered through registerReceiver first; Android throws
        // IllegalArgumentException for an unknown receiver.
        unregisterReceiver(context);
        if (null != push) {
            push.releaseAll(context);
        }
        // Clearing the singleton makes the next getInstance build a new manager that starts with a
        // LocalPush.
        instance = null;
    }
    
    /** ---------------------------------------- 本地推送 ------------------------------------- */
    
    /**
     * 事件过滤 并 设定通知
     * @param event
     * @param sn
     */
    public void fitlerPushEvent(int event, int sn) {
        // 仅报警事件 才允许推送
        if (!CLib.isAlarmEvent(event)) {
            // Non-alarm events never produce a notification on any channel.
            return;
        }
        
        // 确保调用 LocalPush 中的函数
        if (null != push && push instanceof LocalPush) {
            ((LocalPush)push).fitlerPushEvent(event, sn);
            
        } else if (needLocalPush(sn) || event == 1263) {
            // 没有 设备推送权限时，使用本地推送
            LocalPush localPush = new LocalPush(CLibApplication.getAppContext());
            // A throwaway LocalPush shows the alert when the active channel is not local and the
            // device is not registered with it, or when the event is 1263.
            localPush.fitlerPushEvent(event, sn);
        }
    }
    
    /**
     * 设定 apns 通知
     *
     * @param event 事件码
     * @param sn    设备 handle
     * @param devInfo DevInfo
     *
     * @throws MiPushClient.a
     */
    public void filterApnsEvent(int event, int sn, @NonNull DevInfo devInfo) throws MiPushClient.a {
        // APNS events are handled only by a non-local channel; with a LocalPush they are ignored.
        if (null == push || push instanceof LocalPush) {
            return;
        }
        push.filterApnsEvent(event, sn, devInfo);
    }

    /**
     * 判断是否需要使用 本地推送
     * 本地推送
     * @param sn 设备 handle
     *
     * @return true 进行 本地推送
     * 
     */
    public boolean needLocalPush(int sn) {
        if (null == push) {
            return true;
            
        } else {
            // The handle is resolved to a DevInfo; an unknown device or one whose serial is not
            // registered with the channel falls back to local push.
            DevInfo devInfo = MyUtils.getDevByUnkownTypeHandle(sn, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
            return (null == devInfo || !push.isReged(devInfo.sn));
        }
    }
    
    /**
     * 注册广播接收器
     */
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galmevo.airplug.push.Push.remote");
        filter.addAction("com.galmevo.airplug.push.Push.local");
        filter.addAction("com.galmevo.airplug.push.Push.delete");
        // These three actions match the ones onReceive checks; an action added here without a
        // branch there would be ignored.
        context.registerReceiver(mBroadcastReceiver, filter);
    }
    
    /**
     * 注销广播接收器
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mBroadcastReceiver);
    }
    
    /**
     * 消息 打开处理，打开设备历史页面 或 启动页
     * @param context
     * @param sn_dev 普通设备 sn
     */
    final void showNotiClickedPage(Context context, Bundle bundle, long sn_dev) {
        // Without a bundle or a device serial, the splash page opens only if the app is in the
        // background; in the foreground nothing happens.
        if (null == bundle || 0 == sn_dev) {
            if (!ActivityManagement.isAppOnForeground(context)) {
                // 应用 不在前台
                UIHelper.showSplashPage(context);
            }
            
        } else {
        	// With linkage support, the device's community is switched to before its history page
        	// opens.
        	if (Config.getInstance().is_support_linkage) {
        		LinkageManager.getInstance().switchToDevCommunity(sn_dev);
			}
        	
            int devType = bundle.getInt("dev_type", 0);
            int extType = bundle.getInt("ext_type", 0);
            // The dev_type and ext_type values, which default to 0, choose the history activity
            // through the device-type callback.
            Class<?> toCls = ShareData.getDevTypeCallback().getHistoryActivity(devType, extType);
            if (null != toCls) {
                // NEW_TASK is needed because the context may come from a broadcast receiver rather
                // than an activity, and CLEAR_TOP reuses an existing instance of the page.
                UIHelper.showPage(context, toCls, bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                Log.Activity.e("toCls is null ! dev_type = " + devType + ", ext_type = " + extType);
            }
        }
    }
    
}
