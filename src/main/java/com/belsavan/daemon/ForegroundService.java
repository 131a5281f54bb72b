package com.belsavan.daemon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.galmevo.airplug.R;
import com.ixnezo.utils.Log;

public class ForegroundService extends Service{
    private static final String CHANNEL_ID = "foreground";

    /** The notification a service enters the foreground with; Android 8 and newer refuse one that has no channel. */
    public static Notification foregroundNotification(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return new Notification();
        }
        ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        return new Notification.Builder(context, CHANNEL_ID).build();
    }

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
        startForeground(notifyId, foregroundNotification(this));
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
