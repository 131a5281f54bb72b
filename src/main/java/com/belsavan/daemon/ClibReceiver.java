package com.belsavan.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

    public class ClibReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.Comm.i("ClibReceiver收到广播:" + action);
            // Any broadcast starts CLibService, whatever its action; DaemonHelper drops the start
            // while daemon restarts are disallowed.
            DaemonHelper.startService(context, CLibService.class);
            Log.Comm.i("ClibReceiver启动主服务啦.....");
        }
    }
