/*
 * Tracks, per device serial number, whether server push alarms are enabled, and drives the changes
 * from device events. filterApnsEvent is the entry point: it waits for a push token, then moves
 * each device through query, register and unregister requests sent as ApnsConfig calls. A device's
 * state changes only when such a request returns 0. Subclasses supply register and unregister for
 * the push service and may override the no-op notification hooks.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public abstract class Push {
    public static final String PUSH_TYPE = "com.galmevo.airplug.push.Push.type";
    public static final String PUSH_EXTRA = "com.galmevo.airplug.push.Push.extra";
    public static final String PUSH_SN = "com.galmevo.airplug.push.Push.sn";
    public static final String PUSH_CLICK_ACTION_LOC = "com.galmevo.airplug.push.Push.local";
    public static final String PUSH_CLICK_ACTION_REMOTE = "com.galmevo.airplug.push.Push.remote";
    public static final String PUSH_DELETED_ACTION = "com.galmevo.airplug.push.Push.delete";
    public static final String PUSH_BUNDLE = "com.galmevo.airplug.push.Push.bundle";

    /**
     * MiPushReceiver uses PUSH_MSG_TYPE_AD as its default click type when the message gives none.
     */
    public static final int PUSH_MSG_TYPE_DEVINFO = 1;
    public static final int PUSH_MSG_TYPE_AD = 2;

    /**
     * Per-device states kept in mRegStatus; STATUS_MAX is the exclusive upper bound that
     * setResStatus checks.
     */
    private static final int STATUS_NA = 0;
    private static final int STATUS_QUERY = 1;
    private static final int STATUS_REGISTING = 2;
    private static final int STATUS_UNREGISING = 3;
    private static final int STATUS_REGISTED = 4;
    private static final int STATUS_UNREGISTED = 5;
    private static final int STATUS_MAX = 6;

    private String token;
    /**
     * Keyed by device serial number. Entries are created lazily by getRegStatus and are never
     * removed.
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<Long, Integer>();

    public abstract void register(Context context) throws MiPushClient.a;
    public abstract void unregister(Context context);

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isServerRegisted() {
        // A null or empty token counts as not registered with the push server.
        return token != null && token.length() != 0;
    }

    public boolean isReged(long sn) {
        return getRegStatus(sn) == STATUS_REGISTED;
    }

    public void unregAllStatus(Context context) {
        for (Map.Entry<Long, Integer> entry : mRegStatus.entrySet()) {
            unregPush(context, entry.getKey());
        }
    }

    public void filterApnsEvent(int event, int handle, @NonNull DevInfo dev) throws MiPushClient.a {
        // Events for other devices are ignored. Until a token exists, any event only triggers
        // register, so no device state moves before the server token arrives.
        if (dev.handle != handle) {
            return;
        }
        if (!isServerRegisted()) {
            register(CLibApplication.getAppContext());
            return ;
        }
        switch (event) {
            case 23:
                // Event 23 takes the state from the device's stored config: a device needing
                // registration becomes STATUS_UNREGISTED, otherwise STATUS_REGISTED, and no config
                // resets it to STATUS_NA.
                setResStatus(dev, ApnsConfig.getApnsConfig(dev.handle));
                break;
            case 4:
                // Event 4 starts registration for a logged-in, online device whose type has push
                // alarms, and withdraws it after one of the listed login errors.
                if (dev.is_login && dev.is_online) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                    if (wuDev != null && wuDev.hasPushAlarm()) {
                        regPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                    }
                } else if (isErrorPushStatus(dev.last_err)) {
                    unregPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                }
                break;
            case 33:
                // Event 33 completes a query. For a new device, event 4 sends a query (NA to
                // QUERY), and event 33 then sets UNREGISTED and calls regPush at once, which
                // reaches REGISTING if the enable request returns 0. Any other state falls back to
                // NA.
                if (getRegStatus(dev.sn) == STATUS_QUERY) {
                    setResStatus(dev.sn, STATUS_UNREGISTED);
                    regPush(CLibApplication.getAppContext(), dev.handle, dev.sn);
                } else {
                    setResStatus(dev.sn, STATUS_NA);
                }
                break;
            default:
                break;
        }
    }

    // login error codes after which the push registration is dropped
    private boolean isErrorPushStatus(int err) {
        return err == 3 ||
                err == 14 ||
                err == 1;
    }

    private void regPush(Context context, int handle, long sn) {
        int status = getRegStatus(sn);
        // An unknown device is queried, not registered. Only STATUS_UNREGISTED sends the enable
        // config with the token, and other states do nothing.
        if (status == STATUS_NA) {
            queryReg(context, handle, sn);
        } else if (status == STATUS_UNREGISTED) {
            ApnsConfig apns = new ApnsConfig(context, true, token);
            int ret = apns.setApnsConfig(handle);
            if (ret == 0) {
                setResStatus(sn, STATUS_REGISTING);
            }
        }
    }

    public void unregPush(Context context, int handle, long sn) {
        int status = getRegStatus(sn);
        // Only devices being or already registered are disabled; a nonzero return leaves the state
        // unchanged.
        if (status == STATUS_REGISTING || status == STATUS_REGISTED) {
            ApnsConfig apns = new ApnsConfig(context, false, token);
            int ret = apns.setApnsConfig(handle);
            if (ret == 0) {
                setResStatus(sn, STATUS_UNREGISING);
            }
        }
    }

    public void unregPush(Context context, long sn) {
        DevInfo dev;
        // Where a device is looked up depends on the account mode, and an unknown serial is
        // skipped.
        if (Config.getInstance().getAirPlugIsPhoneUser()) {
            dev = CLib.DevLookup(sn);
        } else {
            dev = UserManager.sharedUserManager().findDevBySn(sn);
        }
        if (dev != null) {
            unregPush(context, dev.handle, sn);
        }
    }

    private void queryReg(Context context, int handle, long sn) {
        ApnsConfig apns = new ApnsConfig(context, false, token);
        int ret = apns.queryApnsConfig(handle);
        if (ret == 0) {
            setResStatus(sn, STATUS_QUERY);
        }
    }

    private int getRegStatus(long sn) {
        Integer status = mRegStatus.get(sn);
        // Reading an unseen serial stores STATUS_NA, so lookups also add entries.
        if (status == null) {
            status = STATUS_NA;
            mRegStatus.put(sn, status);
        }
        return status;
    }

    private void setResStatus(long sn, int status) {
        // Out-of-range values are ignored without notice.
        if (status >= 0 && status < STATUS_MAX) {
            mRegStatus.put(sn, status);
        }
    }
    private void setResStatus(@NonNull DevInfo dev, ApnsConfig apns) {
        if (apns != null) {
            setResStatus(dev.sn, apns.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        } else {
            setResStatus(dev.sn, STATUS_NA);
        }
    }


    /**
     * No-op hooks that subclasses may override.
     */
    public void onPushMessage(String message) { }
    public void onPushClicked(Context context, int msgType, String data) { }
    public void releaseAll(Context context) { }
    public void clearNotification(Context context) { }
    public void clearNotification(Context context, int id) { }
    public void checkAllDev(Context context) {

        // Each tracked serial that is absent from the current community device list is
        // unregistered, with null list entries skipped. Its map entry stays.
        DevInfo[] devLst = LinkageManager.getInstance().getCurInnerCommunityDevs();
        for (Map.Entry<Long, Integer> entry : mRegStatus.entrySet()) {
            long sn = entry.getKey();
            boolean isDel = true;

            for (DevInfo dev : devLst) {
                if (dev != null && sn == dev.sn) {
                    isDel = false;
                    break;
                }
            }

            if (isDel) {
                unregPush(context, sn);
            }
        }
    }
}
