package com.belsavan.daemon;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;

@SuppressLint("InlinedApi")
public class DaemonService extends Service {
    private ClibServiceConnection mServiceConn = null;
    private ClibBinder mServiceBinder = null;
    private FastIntentHandler mIntentHandler = null;


    @Override
    public IBinder onBind(Intent intent) {
        Log.Comm.i("DaemonService:onBind 绑定服务");
        // Set in onCreate, which the system runs before onBind.
        return mServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Comm.i("DaemonService:onCreate 启动服务");
        mServiceBinder = new ClibBinder();
        // 高版本经由广播接收器启动主服务
        if (Build.VERSION.SDK_INT > 22) {
            mIntentHandler = new FastIntentHandler(this,ClibReceiver.class);
        } else {
            mIntentHandler = new FastIntentHandler(this,CLibService.class);
        }
        // The BIND_IMPORTANT binding is what lets onServiceDisconnected report when the
        // CLibService process dies.
        mServiceConn = new ClibServiceConnection();
        Intent intent = new Intent(this, CLibService.class);
        bindService(intent, mServiceConn, Context.BIND_IMPORTANT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.Comm.i("DaemonService:onStartCommand 开始服务");
        // 采用AMS服务连接方式 快速启动主服务
        DaemonHelper.startFastService(mIntentHandler);
        return START_STICKY; // 重启服务
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Comm.i("DaemonService:onDestroy 停止服务");
        if (mServiceConn != null) {
            // Unbind before the restart below and the process kill, and null the field so a repeat
            // call cannot unbind twice.
            unbindService(mServiceConn);
            mServiceConn = null;
        }
        // 重启守护服务
        DaemonHelper.startService(this, DaemonService.class);
        // 结束当前进程(双进程方式)
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 守护服务绑定类
     */
    class ClibBinder extends IDaemonInterface.Stub {

        @Override
        public String getName() throws RemoteException {
            return DaemonService.class.getName();
        }

        @Override
        public void setAllow(boolean isAllow) throws RemoteException {
            // Runs on a binder thread and lets the other side flip this process's restart switch.
            Log.Comm.d("ClibBinder  isAllow:" + isAllow);
            DaemonHelper.setAllowDaemon(isAllow);
        }
    }

    class ClibServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // For a binder from another process this yields a Proxy, so getName is a remote
                // call that may throw; the catch keeps the callback from failing.
                IDaemonInterface ud = IDaemonInterface.Stub.asInterface(service);
                Log.Comm.i("ClibServiceConnection，连接" + ud.getName() + "成功！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the CLibService process ends. It restarts through the handler unless
            // restarts are disallowed, and the binding is kept so a relaunched service reconnects.
            DaemonHelper.startFastService(mIntentHandler);
            Log.Comm.i("ClibServiceConnection，主服务挂掉了,主服务进程被杀死");
        }

    }
}
