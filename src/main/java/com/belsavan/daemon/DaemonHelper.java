package com.belsavan.daemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

public class DaemonHelper {

    /**
     * Per-process switch; while false, startService and startFastService do nothing until
     * setAllowDaemon(true) is called.
     */
    private static boolean IS_ALLOW_DAEMON = true;

    public static final void startService(Context context, Class<? extends Service> serviceClass) {
        Log.Comm.e("IS_ALLOW_DAEMON = " + IS_ALLOW_DAEMON);
        if (serviceClass == null || !IS_ALLOW_DAEMON) return;
        Intent intent = new Intent(context, serviceClass);
        context.startService(intent);
    }

    public static final void startFastService(FastIntentHandler intentHandler) {
        Log.Comm.e("IS_ALLOW_DAEMON = " + IS_ALLOW_DAEMON);
        if (intentHandler == null || !IS_ALLOW_DAEMON) return;
        intentHandler.startServiceByAmsBinder();
    }

    /**
     * Not gated by IS_ALLOW_DAEMON, so stopping works even after restarts are disallowed.
     */
    public static final void stopService(Context context, Class<? extends Service> serviceClass) {
        if (serviceClass == null) return;
        Intent intent = new Intent(context, serviceClass);
        context.stopService(intent);
    }

    public static final void setAllowDaemon(boolean isAllow) {
        Log.Comm.w("isAllow = " + isAllow);
        IS_ALLOW_DAEMON = isAllow;
    }

    /**
     * The flag is cleared before DaemonService is stopped, so the restart call in its onDestroy
     * finds it false in this process.
     */
    public static final void stopDaemon(Context context) {
        Daemon.close(context);
        setAllowDaemon(false);
        CLibService.getInstance().setAllowDaemon(false);
        CLibService.getInstance().unbindDaemonService();
        stopService(context, DaemonService.class);
    }


}
