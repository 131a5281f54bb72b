package com.belsavan.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixnezo.utils.Log;

public class ForegroundService extends Service{
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Comm.i("ForegroundService:onCreate 启动服务");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Comm.i("ForegroundService:onStartCommand 开始服务");
        // Defaults to 16 when the starter sets no notify_id.
        int notifyId = intent.getIntExtra("notify_id", 16);
        startForeground(notifyId, new Notification());
        // Stops itself right after entering the foreground, so it holds no lasting work.
        stopSelf();
        Log.Comm.i("ForegroundService:onStartCommand 前台通知ID:" + notifyId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Comm.i("ForegroundService:onDestroy 停止服务");
    }


}
