package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.Comm.i("DaemonReceiver收到广播:" + action);
        // Any broadcast restarts DaemonService, whatever its action; ignored while daemon restarts
        // are disallowed.
        DaemonHelper.startService(context, DaemonService.class);
        Log.Comm.i("DaemonReceiver启动主服务啦.....");
    }
}
