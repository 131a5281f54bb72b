/*
 * Caches device-layer state reported by native events on its own looper thread. update queues an
 * (event, handle, error) message. On this thread the callback refreshes the matching cache
 * (linkage info, a linkage community, a slave or a user) by querying CLib, then calls
 * dispatchEvent. Each map is guarded by its own monitor so getters on other threads get a
 * consistent read. start must run before update, because eventHandler is created there; subclasses
 * override isCareEvent and dispatchEvent.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.HashMap;

/**
 * 用于实时维护从Dev层获取的信息, 子线程于Dev层同步，负责子层JNI事件更新到父Dev层.
 */
public class JniDataThread extends HandlerThread {
    /** 线程名称 */
    public static final String NAME = "jni_data_thread";
    /** 子事件 */
    public static final String KEY_EVENT = "event";
    /** 子句柄 */
    public static final String KEY_HANDLE = "handle";
    /** 子错误代码 */
    public static final String KEY_ERROR = "error";

    /** 事件派发Handler */
    private Handler eventHandler;

    /** 联动信息 */
    private CLibLinkageInfo clibLinkageInfo;
    /** 联动小区信息列表 */
    private HashMap<Integer, CLibLinkageCommunity> clibCommunitys = new HashMap<Integer, CLibLinkageCommunity>();

    /** 通用设备用户列表 */
    private HashMap<Integer, UserInfo> users = new HashMap<Integer, UserInfo>();
    /** RF设备子设备列表 */
    private HashMap<Integer, Slave> slaves = new HashMap<Integer, Slave>();

    /**
     * Only names the thread; the event handler does not exist until start.
     */
    public JniDataThread(String name) {
        super(name);
    }

    /*---------------------------------------------------coding as the seperator-------------------------------------------------*/
    /** 更新联动信息 */
    final void putLinkageInfo(CLibLinkageInfo lkInfo) {
        // Replaced as a whole, never merged, and without the locking the maps use.
        this.clibLinkageInfo = lkInfo;
    }

    /** 获取联动信息 */
    public CLibLinkageInfo getLinkageInfo() {
        return clibLinkageInfo;
    }

    /** 更新联动小区信息 */
    final void putLinkageCommunity(CLibLinkageCommunity lkCmt) {
        synchronized (clibCommunitys) {
            // Keyed by the community object's own handle, not the event's. A later update for the
            // same handle replaces the entry.
            clibCommunitys.put(lkCmt.handle, lkCmt);
        }
    }

    /** 获取联动小区信息 */
    public CLibLinkageCommunity getLinkageCommunity(int handle) {
        synchronized (clibCommunitys) {
            return clibCommunitys.get(handle);
        }
    }

    /*---------------------------------------------------coding as the seperator-------------------------------------------------*/
    /** 更新用户信息 */
    final void putUserInfo(int handle, UserInfo user) {
        synchronized (users) {
            // The callback never stores null here, because it checks the lookup result first.
            users.put(handle, user);
        }
    }

    /** 获取用户信息 */
    public UserInfo getUserInfo(int handle) {
        synchronized (users) {
            return users.get(handle);
        }
    }

    /** 更新子设备 */
    public void putSlaveInfo(int handle, Slave slave) {
        synchronized (slaves) {
            slaves.put(handle, slave);
        }
    }

    /** 获取子设备信息 */
    public Slave getSlaveInfo(int handle) {
        synchronized (slaves) {
            return slaves.get(handle);
        }
    }

    /*---------------------------------------------------coding as the seperator-------------------------------------------------*/
    /**  外部调用发送事件，请检查handle是否有效，否则会捕获handle信息强行给父类更新 */
    /** @return true表示需要事件分发，否则false */
    public boolean update(int event, int handle, int error) {
        // eventHandler is null until start has run, so update must not be called earlier.
        Message msg = eventHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt(KEY_EVENT, event);
        data.putInt(KEY_HANDLE, handle);
        data.putInt(KEY_ERROR, error);
        msg.setData(data);
        eventHandler.sendMessage(msg);
        // This runs on the caller's thread right away, before the queued message has refreshed any
        // cache.
        return isCareEvent(event, handle, error);
    }

    /**
     * 是否关注子事件event
     *
     * <p>overwrite this method as required to return true, default return false;
     * <p>子线程同步完毕后，收到该事件后需要重新更新，那么就返回true, default return false
     */
    public boolean isCareEvent(int event, int handle, int error) {
        // Returns false by default; subclasses return true for events that need re-handling after
        // the cache is synchronized.
        return false;
    }

    /*---------------------------------------------------coding as the seperator-------------------------------------------------*/
    @Override
    public synchronized void start() {
        // super.start launches the thread. getLooper then waits until that thread's looper exists,
        // so every message is handled on this thread.
        super.start();

        eventHandler = new Handler(getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                int event = msg.getData().getInt(KEY_EVENT);
                int handle = msg.getData().getInt(KEY_HANDLE);
                int error = msg.getData().getInt(KEY_ERROR);
                // Three event codes refresh the global linkage info and fifteen refresh one
                // community by handle. Every other code counts as a device update.
                switch (event) {
                    /** 联动信息更新 */
                    case 2101:
                    case 2121:
                    case 2139:
                        // 更新linkage信息
                        CLibLinkageInfo lkInfo = CLib.ClLkInfoGet();
                        if (lkInfo == null) {
                            Log.CLibService.e("!!! cannot get linkage info by handle, handle = " + handle + " event = " + event);
                            break;
                        }
                        putLinkageInfo(lkInfo);
                        break;

                    /** 联动小区&设备列表更新 */
                    case 2102:
                    case 2104:
                    case 2105:
                    case 2106:
                    case 2113:
                    case 2115:
                    case 2140:
                    case 2142:
                    case 2144:
                    case 2159:
                    case 2161:
                    case 2163:
                    case 2164:
                    case 2166:
                    case 2167:
                        CLibLinkageCommunity lkCmt = CLib.ClLkCommunityUpdate(handle);
                        if (lkCmt == null) {
                            Log.CLibService.e("!!! cannot find linkage community by handle, handle = " + handle + " event = " + event);
                            break;
                        }
                        putLinkageCommunity(lkCmt);
                        break;

                    /** 设备信息更新 */
                    default:
                        // The handle alone decides whether a slave or a user entry is refreshed.
                        if (MyUtils.isSlaveHandle(handle)) {
                            Slave slave = CLib.ClGetSlaveInfo(handle);
                            if (slave == null) {
                                Log.CLibService.e("!!! cannot find slave by handle, handle = " + handle + " event = " + event);
                                break;
                            }
                            putSlaveInfo(handle, slave);
                        } else {
                            UserInfo user = CLib.ClUserGetInfo(handle);
                            if (user == null) {
                                Log.CLibService.e("!!! cannot find userinfo by handle, handle = " + handle + " event = " + event);
                                break;
                            }
                            putUserInfo(handle, user);
                        }
                        break;
                }

                // 回调分发
                dispatchEvent(event, handle, error);
                // Returning false lets the Handler's own handleMessage run as well; the plain
                // Handler created here adds nothing.
                return false;
            }

        });

    }

    /** 派发事件 */
    public void dispatchEvent(int event, int handle, int error) {
    }
}
