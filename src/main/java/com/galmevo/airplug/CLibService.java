/*
 * Runs as a sticky foreground Android service that starts the CLib SDK, keeps a companion daemon
 * process bound to it, and turns SDK events into app state updates and status-bar alarms. SDK
 * events arrive on CLibHandler and move through four stages, each reposted with doPassEvent:
 * merge, slave-event mapping, a background data thread, and then CallbackHandler. CallbackHandler
 * refreshes cached user and device data, raises notifications and forwards events with
 * CLib.sendEvent. Alarm notifications are grouped per device serial in a static list that supplies
 * the notification id and unread count; the click, delete and remote broadcasts handled by
 * mBroadcastReceiver reset those counts and open a history page. onCreate sets up the daemon,
 * receivers and data thread, onStartCommand initializes the SDK when it has no info yet and logs
 * users in, and onDestroy tears this down, asks for a new start and exits the process.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belsavan.daemon.Daemon;
import com.belsavan.daemon.DaemonHelper;
import com.belsavan.daemon.DaemonReceiver;
import com.belsavan.daemon.DaemonService;
import com.belsavan.daemon.FastIntentHandler;
import com.belsavan.daemon.ForegroundService;
import com.belsavan.daemon.IDaemonInterface;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS9Dev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ObjLocalInfoUtil;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.JniDataThread;
import com.galmevo.common.RingItem;
import com.galmevo.common.SdkEvent;
import com.galmevo.common.SdkEventMerge;
import com.galmevo.common.SdkSlaveEventMapper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class CLibService extends Service {

    /**
     * Name given to the JniDataThread created further down.
     */
    private static final String DATA_THREAD = "data_update_thread";
    /**
     * Binder returned from onBind; it is created once in doOnDaemonStart and reused on later
     * calls.
     */
    private DaemonBinder mDaemonBinder;
    private DaemonServiceConnection mServiceConn;
    /**
     * Remote interface of the daemon process, set when the bind made in doOnDaemonStart connects;
     * setAllowDaemon does nothing while it is null.
     */
    private IDaemonInterface mDaemonProcess;
    /**
     * Built in doOnDaemonStart; onServiceDisconnected hands it to DaemonHelper.startFastService to
     * bring the daemon back.
     */
    private FastIntentHandler mIntentHandler;

    private static final String TAG = "CLibService ";

    /**
     * Message what values for the four pipeline stages handled by CLibHandler, in the order an
     * event passes through them: merge, slave mapping, data thread, then CallbackHandler.
     */
    public static final int CLIB_HANDLER_WHAT_MERGE = 1;

    public static final int CLIB_HANDLER_WHAT_MAP = 2;

    public static final int CLIB_HANDLER_WHAT_JNI_THREAD = 3;

    public static final int CLIB_HANDLER_WHAT_DATA_UPDATE = 4;

    /**
     * Message what accepted by DelDevHandler and UnBindDevHandler; both ignore any other value.
     */
    public static final int DEL_HANDLER_WHAT_DEL_DEV = 123;

    Config ConfigUtils;

    private DevLocalInfoUtil devLocalInfoUtil;

    private ObjLocalInfoUtil objLocalInfoUtil;

    /**
     * Set only after a push of app statistics returns 0, so pushAppInfoToServer pushes at most
     * once per service instance but tries again after a failure.
     */
    private boolean isPushAppInfo = false;

    /**
     * Last notification id handed out by WhetherAddToNotiList. It is incremented before use, so
     * the first device group gets id 2 and id 1 stays the fallback in showNotification.
     */
    private int showNotificationId = 1;

    /**
     * Partial wake lock held between keepCpuOn and releaseCpuLock; null when none is held.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Id shared by the startForeground notification and the notify_id extra sent to
     * ForegroundService.
     */
    private static final int GRAY_NOTIFY_ID = 16;

    private SystemInfoBroadcast infoBroadcast;

    private CommRingHelper mRingHelper = null;

    /**
     * Receives network and screen change messages from the SystemInfoBroadcast registered in
     * netWorkListenHandler.
     */
    private Handler NetStatusHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SystemInfoBroadcast.NETWORK_STATE_HANDLE_MSG) {
                Bundle data = msg.getData();
                if (data != null) {
                    int prev_state = data.getInt("net_state");
                    // Example: a raw state of 3 becomes 2 before it is given to the SDK together
                    // with the current Wi-Fi SSID.
                    int curr_state = networkStateMapToClib(prev_state);
                    int ret = CLib.ClSetNettype(curr_state, SystemInfo.getInstance().wifiSSID);
                    Log.CLibService.d("clibnetwork state=" + curr_state + "  ret=" + ret);
                    // A fresh Message is built because the looper recycles the incoming one once
                    // handleMessage returns; the copy carries the same what and data on to
                    // CLib.sendMsg.
                    Message m = Message.obtain();
                    m.what = msg.what;
                    m.setData(data);
                    CLib.sendMsg(m);
                }
            }
            return true;
        }

    });

    /**
     * Folds the broadcast's network state into the SDK's values: 1 stays 1, 2, 3 and 4 all become
     * 2, and every other value, including 0 and negatives, becomes 0.
     */
    final int networkStateMapToClib(int prev_state) {
        int curr_state = 0;
        switch (prev_state) {
            case 1:
                curr_state = 1;
                break;
            case 2:
            case 3:
            case 4:
                curr_state = 2;
                break;
            default:
                break;
        }
        return curr_state;
    }

    /**
     * Static per-serial notification groups. Each entry holds a device serial, the id of its
     * status-bar notification and the number of alarms counted since the count was last reset;
     * lookups are linear by serial.
     */
    private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<NotificationDevGroup>();

    /**
     * Extra keys used by the notification click, delete and remote broadcasts: NOTIFICATION_SN
     * holds a long serial and NOTIFICATION_BUNDLE holds the bundle built in showNotification.
     */
    public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";

    public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";

    public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";

    /**
     * Actions of the click and delete broadcasts attached to notifications; onCreate registers
     * mBroadcastReceiver for both.
     */
    String NOTIFICATION_CLICK_ACTION = "com.galmevo.ClibService.Notify.click";

    String NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";

    /**
     * Clears the notification of a deleted device. It needs a non-zero handle and serial in the
     * message data, resets that serial's count to 0 and cancels its notification id. Nothing
     * happens before onCreate has set mNotificationManager or after onDestroy has cleared it.
     */
    public static Handler DelDevHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------删除设备----------");
                Bundle data = msg.getData();
                if (data != null) {
                    int handle = data.getInt("handle");
                    long sn = data.getLong("sn");
                    if (sn != 0 && handle != 0 && mNotificationManager != null) {
                        NotificationDevGroup devGroup = getNotiDevBySn(sn);
                        if (devGroup != null) {
                            devGroup.count = 0;
                            mNotificationManager.cancel(devGroup.notifyId);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * Works like DelDevHandler but is keyed on the serial alone, so a zero handle still clears the
     * group's count and notification.
     */
    public static Handler UnBindDevHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DEL_HANDLER_WHAT_DEL_DEV) {
                System.out.println("----------解绑定RF从设备----------");
                Bundle data = msg.getData();
                if (data != null) {
                    long sn = data.getLong("sn");
                    System.out.println("---dev_sn: " + sn);
                    if (sn != 0 && mNotificationManager != null) {
                        NotificationDevGroup devGroup = getNotiDevBySn(sn);
                        System.out.println("---devGroup: " + devGroup);
                        if (devGroup != null) {
                            devGroup.count = 0;
                            mNotificationManager.cancel(devGroup.notifyId);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * What 0 starts the upgrade of every online master device whose upgrade is ready.
     */
    public static Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                for (UserInfo user : UserManager.sharedUserManager().getAllUserInfo()) {
                    DevInfo masterDev = user.getMasterDeviceInfo();
                    if (masterDev != null && masterDev.upInfo != null && masterDev.is_online && masterDev.isUpgradeRead()) {
                        masterDev.upInfo.download();
                    }
                }
            }
            return true;
        }
    });

    /**
     * Handles the three actions registered in onCreate. The remote action rebuilds the page extras
     * from the object found by serial, the click action reuses the extras stored on the
     * notification, and the delete action only clears the group. The first two end by opening a
     * history page or the main page.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            long sn = intent.getLongExtra(NOTIFICATION_SN, 0);
            Bundle bundle = null;

            if ("com.galmevo.ClibService.Notify.remote".equals(action)) {
                if (sn != 0) {
                    // Looks in the user manager first, then in the linkage data when linkage is
                    // on; a non-Slave object is treated like a missing one and leaves the bundle
                    // null.
                    Obj obj = UserManager.getObjBySn(sn, false);
                    if (obj == null && ConfigUtils.is_support_linkage) {
                        obj = LinkageManager.getInstance().findObjBySn(sn);
                    }
                    if (obj != null && obj instanceof Slave) {
                        bundle = new Bundle();
                        Slave slave = (Slave)obj;
                        bundle.putInt("handle", slave.handle);
                        bundle.putInt("dev_type", slave.dev_type);
                        bundle.putInt("ext_type", slave.ext_type);

                    } else {
                        Log.CLibService.e("mBroadcastReceiver can not find obj, sn = " + sn);
                    }
                }
            } else if (NOTIFICATION_CLICK_ACTION.equals(action)) {
                // Only the handle, type and flag keys are copied from the notification's extras;
                // the group count is reset, while the notification itself is removed through its
                // auto-cancel flag.
                bundle = copyNotificationBundle(intent.getBundleExtra(NOTIFICATION_BUNDLE));
                NotificationDevGroup devGroup = getNotiDevBySn(sn);
                if(devGroup != null){
                    devGroup.count = 0;
                }
            } else if (NOTIFICATION_DELETED_ACTION.equals(action)) {
                // The delete path ends here and never opens a page.
                bundle = intent.getBundleExtra(NOTIFICATION_BUNDLE);
                NotificationDevGroup devGroup = getNotiDevBySn(sn);
                if (devGroup != null && mNotificationManager != null) {
                    devGroup.count = 0;
                    mNotificationManager.cancel(devGroup.notifyId);
                }
                return;
            } else {
                return;
            }
            // A zero serial, an unknown serial or a missing bundle ends on the main page, and only
            // when the app is not already in the foreground.
            if (bundle == null || sn == 0) {
                Log.CLibService.e("mBroadcastReceiver error action = " + action);
                if (!ActivityManagement.isAppOnForeground(context)) {
                    showAppMainPage(getApplicationContext(), 0);
                }
            } else {
                // 跳转页面
                // 切换到设备所在社区
                if (ConfigUtils.is_support_linkage)
                    LinkageManager.getInstance().switchToDevCommunity(sn);
                Intent it = new Intent();
                int dev_type = bundle.getInt("dev_type", 0);
                int ext_type = bundle.getInt("ext_type", 0);
                // The history activity comes from the device-type callback; gotoHistoryPage does
                // nothing when the callback returns null.
                Class<?> cls = ShareData.getDevTypeCallback().getHistoryActivity(dev_type, ext_type);
                gotoHistoryPage(context, it, bundle, cls);
            }
        }
    };

    /**
     * Builds a new bundle holding only handle, dev_type, ext_type, is_show_history and
     * isShowTitle, each copied only when present. Example: a source holding handle, dev_type and
     * one other key gives a bundle with just those two ints; a null source gives null.
     */
    private static Bundle copyNotificationBundle(Bundle src) {
        if (src == null) {
            return null;
        }
        Bundle dst = new Bundle();
        String[] intKeys = {"handle", "dev_type", "ext_type"};
        for (String key : intKeys) {
            if (src.containsKey(key)) {
                dst.putInt(key, src.getInt(key));
            }
        }
        String[] boolKeys = {"is_show_history", "isShowTitle"};
        for (String key : boolKeys) {
            if (src.containsKey(key)) {
                dst.putBoolean(key, src.getBoolean(key));
            }
        }
        return dst;
    }

    /**
     * Each constructor call overwrites this, so it refers to the latest instance created.
     */
    private static CLibService _instance = null;

    public CLibService() {
        _instance = this;
    }

    /**
     * Returns the instance recorded by the constructor; only when none has been made does it
     * construct one itself, inside a double-checked block locked on the class.
     */
    public static CLibService getInstance() {
        if (_instance == null) {
            synchronized (CLibService.class)
            {
                if (_instance == null)
                {
                    _instance = new CLibService();
                }
            }
        }
        return _instance;
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.Comm.i("ClibService:onBind 绑定服务");
        // mDaemonBinder is created in doOnDaemonStart, called from onCreate, so it is set before
        // any bind is served.
        return mDaemonBinder;
    }

    /**
     * Interface exposed to the daemon process: it reports this class's name and passes the allow
     * flag on to DaemonHelper.
     */
    class DaemonBinder extends IDaemonInterface.Stub {
        @Override
        public String getName() throws RemoteException {
            return CLibService.class.getName();
        }

        @Override
        public void setAllow(boolean allow) throws RemoteException {
            DaemonHelper.setAllowDaemon(allow);
        }
    }

    /**
     * Tracks the link to the daemon's DaemonService; when the link drops, the daemon is started
     * again through the fast intent handler.
     */
    class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mDaemonProcess = IDaemonInterface.Stub.asInterface(service);
                // A failure of the remote getName call is only printed; mDaemonProcess stays
                // assigned.
                Log.Comm.i("DaemonServiceConnection连接" + mDaemonProcess.getName() + "服务成功");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DaemonHelper.startFastService(mIntentHandler);
            Log.Comm.i("DaemonServiceConnection检查到守护进程挂掉了,守护进程服务被杀死");
        }

    }

    /**
     * 设置是否允许守护
     */
    public void setAllowDaemon(boolean allow) {
        // Forwards the flag to the daemon process; before the connection exists the call is
        // dropped.
        try {
            if (mDaemonProcess != null) {
                mDaemonProcess.setAllow(allow);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除守护过程绑定
     */
    public void unbindDaemonService() {
        // Clearing the field makes a second call a no-op and lets a later doOnDaemonStart build a
        // new connection.
        if (null != mServiceConn) {
            unbindService(mServiceConn);
            mServiceConn = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void doOnDaemonStart() {
        Log.Comm.i("ClibService:onCreate 启动服务");

        // Below API 18 the service goes foreground with an empty Notification; from 18 on it first
        // starts ForegroundService with the same id and then uses that service's notification.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_NOTIFY_ID, new Notification());
        } else {
            Intent tempIntent = new Intent(this, ForegroundService.class);
            tempIntent.putExtra("notify_id", GRAY_NOTIFY_ID);
            startService(tempIntent);
            startForeground(GRAY_NOTIFY_ID, ForegroundService.foregroundNotification(this));
        }
        // 建立守护线程
        Daemon.run(this, CLibService.class, 20);
        // 根据系统版本选择拉活方式
        if (Build.VERSION.SDK_INT > 22) {
            // Above API 22 the fast handler is built around DaemonReceiver, otherwise around
            // DaemonService.
            mIntentHandler = new FastIntentHandler(this, DaemonReceiver.class);
        } else {
            mIntentHandler = new FastIntentHandler(this, DaemonService.class);
        }
        // Both objects are kept across calls; DaemonService is started only when the connection is
        // first created, while the bind below runs on every call.
        if (null == mDaemonBinder) {
            mDaemonBinder = new DaemonBinder();
        }
        if (null == mServiceConn) {
            mServiceConn = new DaemonServiceConnection();
            DaemonHelper.startService(this, DaemonService.class);
        }
        // The binding uses BIND_IMPORTANT; its connection callbacks set mDaemonProcess and trigger
        // the daemon restart in onServiceDisconnected.
        bindService(new Intent(this, DaemonService.class), mServiceConn, BIND_IMPORTANT);
        Log.Comm.i("ClibService:onCreate 启动完成服务");
    }

    @Override
    public void onCreate() {
        // Order of setup: daemon, config and helper singletons, notification manager, network
        // listener, notification receiver, optional cell tracking, then the data thread. SDK
        // initialization is left to onStartCommand.
        super.onCreate();
        Log.CLibService.d("CLibService onCreate...");

        // 配置daemon
        doOnDaemonStart();

        ConfigUtils = Config.getInstance(this);
        devLocalInfoUtil = DevLocalInfoUtil.getInstance(CLibService.this);
        objLocalInfoUtil = ObjLocalInfoUtil.getInstance();
        mRingHelper = CommRingHelper.getHelper(this);
        // Kept in a static field so the static delete handlers can cancel notifications; onDestroy
        // clears it.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        System.out.println("启动网络状态监听功能...");
        netWorkListenHandler(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galmevo.ClibService.Notify.remote");
        filter.addAction(NOTIFICATION_CLICK_ACTION);
        filter.addAction(NOTIFICATION_DELETED_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        // Cell tracking starts only when both config checks pass, and it is told whether
        // phone-user mode is on.
        if (ConfigUtils.isWujia() && ConfigUtils.is_support_gohome) {
            CellIdInfoService.startCellIfNecessary(this, ConfigUtils.getAirPlugIsPhoneUser());
        }
        // The data thread has to be running before events reach the CLIB_HANDLER_WHAT_JNI_THREAD
        // stage, which hands its care events to it.
        jniDataThread.start();
    }

    /**
     * Acts only in the isWujia configuration with linkage support; otherwise it returns at once.
     */
    private void checkLikelyCommunity() {
        if (!ConfigUtils.isWujia() || !ConfigUtils.is_support_linkage)
            return;
        Runnable likelyCheck = new Runnable() {
            @Override
            public void run() {
                // Runs on CLibHandler's thread; Handler.dispatchMessage runs a posted Runnable
                // directly, so it does not pass through the handler's event switch.
                int curId = LinkageManager.getInstance().getCurrentCommunityId();
                final int likelyId = LinkageManager.getInstance().likelyCommunityId();
                Log.CLibService.d("likelycheck curId=" + curId);
                Log.CLibService.d("likelycheck likelyId=" + likelyId);
                // A likely id of 0, or one equal to the current community, means there is nothing
                // to offer; the dialog also needs the main activity to be alive.
                if (likelyId != 0 && likelyId != curId) {
                    ActivityManagement.ActivityData actData = ActivityManagement.getInstance().getMainActivity();
                    if (actData != null && actData.activity != null) {
                        FamilyDialogHelper.showSwitchLikelyComDialog(actData.activity, likelyId,
                                new FamilyDialogHelper.OnPositiveClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        LinkageManager.getInstance().setCurrentCommunity(likelyId);
                                        // One Intent is sent twice, first with the device-list
                                        // action and then with its action changed to the family
                                        // one.
                                        Intent tmpBc = new Intent(
                                                "broadcast_intent_action_update_dev_list");
                                        sendBroadcast(tmpBc);
                                        tmpBc.setAction("broadcast_intent_action_update_family");
                                        sendBroadcast(tmpBc);
                                    }
                                });
                    }
                }
            }
        };
        // The check runs 10 seconds after the SDK has been set up in onStartCommand.
        CLibHandler.postDelayed(likelyCheck, 10000);

    }

    /**
     * Turns the first two dot-separated parts of the package versionName into bytes. Example:
     * "2.15.3" gives {2, 15}. The array is created only after the package lookup succeeds, so a
     * failed lookup or a missing PackageManager returns null.
     */
    private byte[] getAppVersion() {
        PackageManager pm = getBaseContext().getPackageManager();
        PackageInfo pinfo = null;
        byte[] app_version = null;
        if (pm != null) {
            try {
                pinfo = pm.getPackageInfo(getBaseContext().getPackageName(), 0);
                app_version = new byte[2];
                String[] versions = pinfo.versionName.split("\\.");
                app_version[0] = Byte.valueOf(versions[0]);
                app_version[1] = Byte.valueOf(versions[1]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return app_version;
    }

    /**
     * Called from onStartCommand only while CLib.ClGetInfo() is null. Prepares directories, fills
     * SdkInitParam and calls ClInitV2, then sets supported device types and optional debug mode,
     * stores the SDK info in Config and starts LAN probing.
     */
    private void initCLib() {

        try {
            System.out.println("Clib 服务初始化...");
            FileUtils fileutils = new FileUtils(getBaseContext());
            String cfg_path = fileutils.initClibDir();
            String UUID = DevInfo.getUUID(getApplicationContext());
            String serverName = "".equals("") ? "公网" : "";

            fileutils.createNoMediaFile();

            // ClInitV2
            SdkInitParam param = new SdkInitParam();
            param.app_type = Config.getInstance(this).clib_app_type;
            param.dir = cfg_path;
            // The private dir sits under the app's files path and is created before init.
            param.priv_dir = fileutils.getFILESPATH() + File.separator + fileutils.dirForApp();
            FileUtils.createDir(param.priv_dir);
            String phoneDesc = DevUtils.getPhoneDesc();
            // Descriptions longer than 64 characters are cut to their first 63; one of exactly 64
            // is kept. Example: 70 characters become 63.
            if (phoneDesc.length() > 64) {
                phoneDesc = phoneDesc.substring(0, 63);
            }
            param.phone_desc = phoneDesc;
            param.server_ip = "";
            param.timezone = Timer.getZone();
            // The UUID is passed as UTF-8 bytes; getBytes("utf-8") is what declares the
            // UnsupportedEncodingException caught below.
            param.uuid = UUID.getBytes("utf-8");
            param.app_ver = getAppVersion();
            param.vvid = 0;
            param.app_id = 0;
            CLib.ClInitV2(param);

            // Restricts the SDK to the sub and ext types the device-type callback reports, with
            // the copy flag taken from Config.
            CLib.ClSetSupportDevType(Config.getInstance().is_copy_no_support_dev, ShareData
                    .getDevTypeCallback().getSubTypes(),
                    ShareData.getDevTypeCallback().getExtTypes());

            // Debug mode is turned on only when detection is enabled in Config. A non-zero result
            // switches that setting off, so the next init does not try again.
            if (ConfigUtils.getDetectEnable()) {
                Log.Activity.d("DEBUG ClDevndDebugSet status = " + true);
                int result = CLib.ClDevndDebugSet(true, 1 << 21);
                if (result != 0) {
                    ConfigUtils.setDetectEnable(false);
                }
            }

            // isClibInit is set only when the whole block above completes; after the catch, the
            // SDK info is still stored and probing still starts.
            ConfigUtils.isClibInit = true;
            System.out.println("初始化clib库...");
            System.out.println("时区 = " + Timer.getZone() + ";UUID = " + UUID + ";服务器=" + serverName);
            System.out.println("Config.SERVER_IP： ");
            System.out.println("Config.CLINIT_APP_TYPE： " + param.app_type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ConfigUtils.setCLibInfo(CLib.ClGetInfo());
        System.out.println("启动局域网扫描功能...");
        CLib.ClStartProbeDevices();
        String app_name = getString(R.string.app_name);
        // Only for two fixed app names. If ClGetAppServerInfo reports false, a connection to the
        // app server is started; otherwise app info is pushed at once. CallbackHandler also pushes
        // on event 2202.
        if ("悟家".equals(app_name) || "iWUHome".equals(app_name)) {
            if (!CLib.ClGetAppServerInfo()) {
                int ret = CLib.ClStartConnectAppServer();
                Log.CLibService.d("push appInfo startConnectServer ret=" + ret);
            } else {
                pushAppInfoToServer();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.CLibService.d("CLibService onStartCommand...");
        // 如果 已处理好 就不再重新初始化
        if (CLib.ClGetInfo() == null) {
            // The SDK has no info yet, so it is initialized first and only then given CLibHandler,
            // which starts the event pipeline.
            System.out.println("start initclib");
            initCLib();
            CLib.setHandler(CLibHandler);

            // 检测可能的社区切换
            checkLikelyCommunity();

            // In phone-user mode the saved current user is logged in directly, but only when the
            // SDK does not yet know that username and a password is saved.
            if (ConfigUtils.getAirPlugIsPhoneUser()) {
                UserInfo userInfo = SQLiteHelper.getInstance().get_current_user(CLibService.this);
                if (userInfo != null && CLib.UserLookupbyUsername(userInfo.username) == null && !TextUtils.isEmpty(userInfo.password)) {
                    // The SDK user list is cleared before the saved user is added, so that user is
                    // the only entry when login starts.
                    CLib.UserList.clear();
                    CLib.AddUser(userInfo);
                    CLib.ClUserLogin(userInfo, userInfo.username, userInfo.password, 0);
                    // If the list activity is open, it gets the new user handle at once.
                    Activity activity = ActivityManagement.getInstance().getActivityByClassName(
                            WujiaListActivity.class);
                    if (activity != null) {
                        ((WujiaListActivity)activity).setPhoneUserHandle(userInfo.UserHandle);
                    }
                }
            } else {
                // Otherwise the users saved locally are loaded into the user manager, and every
                // user is made to log in again.
                UserManager manager = UserManager.sharedUserManager();
                manager.initFormLocalSaveInfo(this);
                manager.allUserForceRelogin();
            }
        } else {
            // A service made again in a process whose SDK is still up (restarted by the daemon)
            // takes the SDK's events over; onDestroy of the one before cleared the handler.
            CLib.setHandler(CLibHandler);
            ConfigUtils.isClibInit = true;
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // then runs again, possibly with a null intent.
        return START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.CLibService.d("CLibService onUnbind...");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Shutdown order: notifications, ring helper, wake lock, probing, cell tracking, network
        // listener, foreground state and receiver, then the SDK handler, so no SDK message reaches
        // this instance afterwards.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
            // Nulling the static field turns the static delete handlers into no-ops.
            mNotificationManager = null;
        }
        mRingHelper.releaseAll();
        releaseCpuLock();
        CLib.ClStopProbeDevices();
        CellIdInfoService.stopCellTrackService();
        netWorkListenHandler(false);
        stopForeground(true);
        unregisterReceiver(mBroadcastReceiver);
        Log.CLibService.d("CLibService onDestroy...");
        // 移除clib的handler
        CLib.setHandler(null);
        super.onDestroy();
        
        // After the daemon is unbound, the service asks DaemonHelper to start it again, then
        // System.exit ends the whole process. All static state, including the notification groups,
        // is lost.
        unbindDaemonService();

        // 当服务被销毁时让其自动重启
        Log.Comm.i("onDestroy stop clibservice....");
        DaemonHelper.startService(this, CLibService.class);
        System.exit(0);
    }

    /**
     * When enable is true, registers one SystemInfoBroadcast for connectivity, Wi-Fi and screen
     * actions with priority 1000 and points it at NetStatusHandler. When false, clears its
     * callback and unregisters it.
     */
    private void netWorkListenHandler(boolean enable) {
        if (enable) {
            if (infoBroadcast == null) {
                infoBroadcast = new SystemInfoBroadcast();
                infoBroadcast.setCallback(NetStatusHandler);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.setPriority(1000);
                registerReceiver(infoBroadcast, filter);
            }
        } else {
            if (infoBroadcast != null) {
                infoBroadcast.resetCallback();
                unregisterReceiver(infoBroadcast);
            }
        }
    }

    /**
     * Reports true only when an entry for the package's own process name has foreground
     * importance; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for every event, so the linkage check in CallbackHandler depends only on the
     * config flag and LinkageManager.isCareEvent.
     */
    private boolean isLinkageEvent(int error) {
        return true;
    }

    /**
     * Events that skip the cache refresh are 1297 and the whole range 2100 to 2199 inclusive.
     * Example: 2150 gives false and 2200 gives true.
     */
    private boolean isNeedUpdateInfo(int event) {
        if (event == 1297 || (event >= 2100 && event <= 2199))
            return false;
        return true;

    }

    /**
     * Last pipeline stage, reached through CLIB_HANDLER_WHAT_DATA_UPDATE. It stores LAN probe
     * types, lets linkage decide whether to forward, refreshes cached user or slave data, and
     * raises local notifications. It then holds or releases the community share event and forwards
     * either the event or the events grouped under it.
     */
    protected void CallbackHandler(int event, int handle, int error) {
        CLibService.this.salveLanDevTypeToLocal(event);
        Log.CLibService.d("optimization update update event = " + event + " handle = " + handle
                + " error = " + error);
        boolean sendEvent = true;
        Log.CLibService.d("--SSS-xxxddd clibservice event = " + event + " ," + "handel = " + Integer.toHexString(handle) + " ,error no = " + error);
        // 过滤联动事件
        if (ConfigUtils.is_support_linkage && isLinkageEvent(event)) {
            // LinkageManager may consume a care event; its return value decides whether the event
            // is forwarded at the end.
            if (LinkageManager.getInstance().isCareEvent(event)) {
                sendEvent = LinkageManager.getInstance().clibEventCallback(event, handle, error);
            }
        }

        if (isNeedUpdateInfo(event)) {
            // For a slave handle, the slave data fetched from the data thread replaces the old
            // copy inside its master's DevInfo; for any other handle, the owning user is rebuilt
            // by tryUpdateUserInfo.
            if (MyUtils.isSlaveHandle(handle)) {
                Slave slave = getSlaveInfo(handle);
                if (slave != null) {
                    UserManager manager = UserManager.sharedUserManager();
                    UserInfo ui = manager.findUserInfoByObjectHandle(slave.masterDevHandle);
                    if (ui != null) {
                        DevInfo devInfo = ui.findDevInfoByObjHandle(slave.masterDevHandle);
                        if (devInfo != null) {
                            devInfo.ReplaceSlave(slave);
                        }
                    }
                }
            } else {
                tryUpdateUserInfo(event, handle, error, null);
            }
        }
        // 如果是报警事件
        if (CLib.isAlarmEvent(event) && needLocalPush(handle)) {
            if (event == 2001) { // 报警事件
                DevInfo devInfo = MyUtils.getDevByHandle(handle, false);
                if (devInfo != null) {
                    // 收到报警
                    if (ConfigUtils.getPushEnable(MyUtils.FormatSn(devInfo.sn))) {
                        dev_err_msg_notification(devInfo);// 本地推送(各种设备零散状态错误)
                    }
                }

            } else if (event == 1275) { // 收到rf设备报警
                Log.CLibService.i("---收到rf alarm : handle = " + handle);
                RFDevAlarmNotification(handle);
            } else if (event == 1284) {
                Log.CLibService.i("---收到通用报警消息:handle = " + handle);
                RFDevCommAlarmNotification(handle);
            }
        } else if (event == 1263) { // 智能插座状态改变,判断是否发送桌面消息提醒
            smart_home_notification(handle); // 只推送插座开启的消息
        } else if (event == 2202) {
            pushAppInfoToServer();// 推送app环境参数
        }
        // Pairs 2107 with 2101. The first 2107 is stored and the method returns, so nothing is
        // forwarded. A later 2101 re-posts the stored event to the merge stage. When that copy
        // comes back here the slot is full, so it is cleared and the copy goes on to be forwarded.
        // A 2107 arriving while one is held is likewise forwarded and clears the slot.
        if (event == 2107) {
            if (communityShareEvent == null) {
                communityShareEvent = new ClibEvent(event, handle, error);
                return;
            } else {
                communityShareEvent = null;
            }
        } else if (event == 2101 && communityShareEvent != null) {
            // The slot is not cleared here, and the 2101 itself continues and is forwarded below.
            doPassEvent(CLIB_HANDLER_WHAT_MERGE, communityShareEvent.event, communityShareEvent.handle,
                    communityShareEvent.error);
        }

        // If the slave mapper stored a group under this event, the group is sent instead of the
        // event and then removed. Matching uses SdkEvent as the map key, so it depends on
        // SdkEvent's equals and hashCode.
        if (sendEvent) {
            SdkEvent packageEvent = new SdkEvent(event, handle, error);
            HashSet<SdkEvent> mapedEvents = getMapedEvent(packageEvent);
            if (mapedEvents != null) {
                removeMapedEvent(packageEvent);
                for (SdkEvent mapedEvent : mapedEvents) {
                    CLib.sendEvent(0, mapedEvent.event, mapedEvent.handle, mapedEvent.error);
                }
            } else {
                CLib.sendEvent(0, event, handle, error);
            }
        }

    }

    /**
     * Builds a general RF alarm notification for a slave. The slave is found by handle through the
     * user manager and then the linkage data. The method goes on only when the slave's ext_type
     * appears in one of the RF ext-type lists after index 0 and its alarm record is set with a
     * non-zero time.
     */
    private void RFDevCommAlarmNotification(int handle) {
        // 联动处理
        boolean getLevel = ConfigUtils.getAirPlugIsPhoneUser();

        List<WuDev> devTypeList = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> extTypeList = ShareData.getDevTypeCallback().getRFDevExtTypeIds(devTypeList);
        Obj slave_info = UserManager.getObjByHandle(handle, getLevel);
        if (slave_info == null && ConfigUtils.is_support_linkage) {
            slave_info = LinkageManager.getInstance().findObjByHandle(handle);
        }
        if (slave_info == null || !(slave_info instanceof Slave)) {
            Log.CLibService.e("RF alarm can't find obj, handle=" + handle);
            return;
        }
        int loopSize = extTypeList.size();
        // The search starts at index 1, so the first list from getRFDevExtTypeIds is never
        // checked. The loop goes on after a match, so each list holding the ext_type leads through
        // the body again.
        for (int i = 1; i < loopSize; i++) {
            if (-1 != extTypeList.get(i).indexOf(((Slave)slave_info).ext_type)) {
                RFDevStatu rfDev = ((Slave)slave_info).rfdev;

                if (rfDev.cai == null) {
                    Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="
                            + handle);
                    return;
                }

                // Each listed dev_type reads the same cai field; any type not listed leaves
                // alarmInfo null and ends the method.
                RfCommAlarmInfo alarmInfo = null;
                if (rfDev.dev_type == 2 || rfDev.dev_type == 5) {
                    alarmInfo = rfDev.cai;
                } else if (rfDev.dev_type == 13) {
                    alarmInfo = rfDev.cai;
                } else if (rfDev.dev_type == 18) {
                    alarmInfo = rfDev.cai;
                } else if (rfDev.dev_type == 21
                        || rfDev.dev_type == 11
                        || rfDev.dev_type == 12
                        || rfDev.dev_type == 14
                        || rfDev.dev_type == 15
                        || rfDev.dev_type == 7
                        || rfDev.dev_type == 36) {
                    alarmInfo = rfDev.cai;
                } else if (rfDev.dev_type == 6 || rfDev.dev_type == 27) {
                    alarmInfo = rfDev.cai;
                }
                if (alarmInfo == null) {
                    Log.CLibService.e("RF alarm error alarmInfo is null");
                    return;
                } else if (alarmInfo.record_time == 0) {
                    Log.CLibService.e("RF alarm error alarmInfo.record_time is zero ,type = "
                            + alarmInfo.type + " , value = " + alarmInfo.value);
                    return;
                }
                Log.CLibService.d("receive alarm info_type = " + alarmInfo.type + ",value = "
                        + alarmInfo.value + ",timestamp = " + alarmInfo.record_time);
                String alarmMsg = null;
                // dev_type 13 and 5 have their own message builders, and the one for 13 also
                // receives the slave; all other types use the common builder.
                if (rfDev.dev_type == 13) {
                    alarmMsg = RFSlaveDev.getHutlonAlarmMsg(getBaseContext(), alarmInfo, (Slave)slave_info);
                } else if (rfDev.dev_type == 5) {
                    alarmMsg = RFSlaveDev.getYTLockAlarmMsg(getBaseContext(), alarmInfo);
                } else {
                    alarmMsg = RFSlaveDev.getRFDevCommAlarmMsg(getBaseContext(), alarmInfo);
                }
                if (TextUtils.isEmpty(alarmMsg)) {
                    Log.CLibService.e("RF alarm error " + alarmInfo.toString());
                    return;
                }
                String name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave) slave_info);
                // For languages other than Chinese, a space is appended to the name before the
                // check below, so that check sees the padded name.
                if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {// 非中文语言加多一个空格
                    name += " ";
                }
                if (TextUtils.isEmpty(name)) {
                    Log.CLibService.e("RF alarm error name is null, dev_type=" + ((Slave)slave_info).dev_type + ",ext_type="
                            + ((Slave)slave_info).ext_type);
                    return;
                }
                Log.CLibService.d("alarm message :"+alarmMsg +",alarm name : "+name);
                int ico = R.drawable.ic_launcher;
                String title = getString(R.string.rf_alarm);
                // Messages carry an XX placeholder where the device name goes; only its first
                // occurrence is replaced.
                alarmMsg = alarmMsg.replaceFirst("XX", name);
                String desp_1 = alarmMsg;
                // Counts this alarm in the device's group, creating the group and its notification
                // id when the serial is new, before showNotification reads the count.
                WhetherAddToNotiList(((Slave)slave_info).sn);

                Intent it = new Intent();
                Class<?> cls = null;
                Bundle bund = new Bundle();
                bund.putInt("handle", handle);
                bund.putBoolean("is_show_history", true);
                bund.putBoolean("isShowTitle", true);
                it.putExtras(bund);
                // The intent built here is used only on API 15 and below; from 16 on,
                // showNotification installs its own click and delete broadcasts.
                cls = ShareData.getDevTypeCallback().getHistoryActivity(
                        ((Slave) slave_info).dev_type, ((Slave) slave_info).ext_type);
                if (cls != null) {
                    Log.CLibService.d("---hisClass: " + cls);
                    it.setClass(CLibService.this, cls);
                    it.setAction(NOTIFICATION_CLICK_ACTION);
                    // With the handle as request code and no flags, an existing matching
                    // PendingIntent is returned unchanged.
                    PendingIntent contentIntent = PendingIntent.getBroadcast(CLibService.this, handle, it, 0);
                    showNotification(handle, ico, title, desp_1, contentIntent);
                } else {
                    Log.CLibService.e("hisClass is null!");
                    return;
                }

            }
        }
    }

    /**
     * Builds the alarm notification for slaves whose details sit in dev_priv_data. Lookup and the
     * ext-type search match RFDevCommAlarmNotification, but here the loop stops after the first
     * matching list.
     */
    private void RFDevAlarmNotification(int handle) {
        // 联动处理
        boolean getLevel = ConfigUtils.getAirPlugIsPhoneUser();

        List<WuDev> devTypeList = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
        List<List<Integer>> extTypeList = ShareData.getDevTypeCallback().getRFDevExtTypeIds(devTypeList);
        Obj slave_info = UserManager.getObjByHandle(handle, getLevel);
        if (slave_info == null && ConfigUtils.is_support_linkage) {
            slave_info = LinkageManager.getInstance().findObjByHandle(handle);
        }
        if (slave_info == null || !(slave_info instanceof Slave)) {
            Log.CLibService.e("RF alarm can't find obj, handle=" + handle);
            return;
        }

        int loopSize = extTypeList.size();
        for (int i = 1; i < loopSize; i++) {
            if (-1 != extTypeList.get(i).indexOf(((Slave)slave_info).ext_type)) {
                RFDevStatu rfDev = ((Slave)slave_info).rfdev;

                if (rfDev.dev_priv_data == null) {
                    Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle="
                            + handle);
                    return;
                }

                boolean isLock = false;
                RFDoorAlarmInfo alarmInfo = null;
                String alarmMsg;
                // dev_type 11, 12, 14 and 15 read a CommDetectorAlarm, and their time stamp is not
                // checked.
                if (rfDev.dev_type == 11 || rfDev.dev_type == 12
                        || rfDev.dev_type == 14 || rfDev.dev_type == 15) {
                    // 探测器类设备的报警信息
                    CommDetectorAlarm detectorAlarmInfo = ((CommDetector)rfDev.dev_priv_data).alarm_info;
                    System.out.println("--detectorAlarmInfo.info_type： " + detectorAlarmInfo.info_type
                            + ", detectorAlarmInfo.value：" + detectorAlarmInfo.value);
                    alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), detectorAlarmInfo);
                } else {
                    // dev_type 5 reads door lock info and marks the message as a lock one; type 2
                    // ends the method; 3, 6 and 27 read door magnet info; 7 reads HmBodyInfo. Any
                    // other type leaves alarmInfo null and returns.
                    if (rfDev.dev_type == 5) {
                        alarmInfo = ((RFDoorLockInfo)rfDev.dev_priv_data).alarm_info;
                        isLock = true;
                    } else {
                        if (rfDev.dev_type == 2) {
                            return;
                        }
                        if (rfDev.dev_type == 3
                                || rfDev.dev_type == 6
                                || rfDev.dev_type == 27) {
                            alarmInfo = ((RFDoorMagnetInfo)rfDev.dev_priv_data).alarm_info;
                        } else if (rfDev.dev_type == 7) {
                            alarmInfo = ((HmBodyInfo)rfDev.dev_priv_data).alarm_info;
                        }
                    }

                    if (alarmInfo == null) {
                        Log.CLibService.e("RF alarm error alarmInfo is null");
                        return;
                    } else if (alarmInfo.time_stamp == 0) {
                        Log.CLibService.e("alarm info timestamp is zero ,type = " + alarmInfo.info_type
                                + ",value = " + alarmInfo.value);
                        return;
                    }

                    alarmMsg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), alarmInfo, isLock);
                    // When no lock message is built, a battary value of 103 still yields a power
                    // message, written with the XX placeholder so the name is filled in below.
                    if (alarmMsg == null && isLock) {
                        RFDoorLockInfo doorLockInfo = ((RFDoorLockInfo)rfDev.dev_priv_data);
                        if (doorLockInfo != null && doorLockInfo.stat != null
                                && doorLockInfo.stat.battary == 103) {
                            alarmMsg = "XX" + getString(R.string.rf_alarm_info_power); // "电池电量低!";
                        }
                    }
                }

                if (alarmMsg == null) {
                    Log.CLibService.e("RF alarm error " + alarmInfo);
                    return;
                }
                Log.CLibService.w("alarmMsg  : "+alarmMsg);
                String name = RFSlaveDev.getCommAlarmName(getBaseContext(), (Slave) slave_info);

                if (name == null) {
                    Log.CLibService.e("RF alarm error name is null, dev_type=" + ((Slave)slave_info).dev_type + ",ext_type="
                            + ((Slave)slave_info).ext_type);
                    return;
                }
                // Here only English gets the extra space, unlike the general alarm path, which
                // pads every non-Chinese language.
                if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {// 英文加多一个空格
                    name += " ";
                }
                int ico = R.drawable.ic_launcher;
                String title = getString(R.string.rf_alarm);
                alarmMsg = alarmMsg.replaceFirst("XX", name);
                String desp_1 = alarmMsg;
                WhetherAddToNotiList(((Slave)slave_info).sn);

                Intent it = new Intent();
                Class<?> cls = null;
                Bundle bund = new Bundle();
                bund.putInt("handle", handle);
                bund.putBoolean("is_show_history", true);
                bund.putBoolean("isShowTitle", true);
                cls = ShareData.getDevTypeCallback().getHistoryActivity(((Slave)slave_info).dev_type, ((Slave)slave_info).ext_type);

                if (cls != null) {
                    System.out.println("---hisClass: " + cls);
                    it.setClass(CLibService.this, cls);
                    it.setAction(NOTIFICATION_CLICK_ACTION);
                    PendingIntent contentIntent = PendingIntent.getBroadcast(CLibService.this, handle, it, 0);
                    showNotification(handle, ico, title, desp_1, contentIntent);
                }
                // Ends the search after the first matching list, whether or not a notification was
                // shown.
                break;

            }
        }
    }

    // 按设备sn累计通知数量
    private void WhetherAddToNotiList(long dev_sn) {
        // Adds one to the count of the group for dev_sn, or appends a new group with count 1 and
        // the next id. Example: with showNotificationId at 1, a first serial gets id 2 and count
        // 1; a second alarm for it raises the count to 2 and keeps id 2.
        boolean isFound = false;
        for (int i = 0; i < notificationDevGroups.size(); i++) {
            NotificationDevGroup item = notificationDevGroups.get(i);
            if (item.dev_sn == dev_sn) {
                isFound = true;
                item.count = item.count + 1;
                break;
            }
        }
        if (!isFound) {
            showNotificationId++;
            NotificationDevGroup newOne = new NotificationDevGroup();
            newOne.dev_sn = dev_sn;
            newOne.count = 1;
            newOne.notifyId = showNotificationId;
            notificationDevGroups.add(newOne);
        }
    }

    /**
     * Returns true only when the device-type callback maps the device to WukongDev or RFGWS9Dev.
     */
    private boolean allowPushAlarm(DevInfo devinfo) {
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
        if (wudev != null) {
            if (wudev instanceof WukongDev) {
                return true;
            } else if(wudev instanceof RFGWS9Dev){
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void dev_err_msg_notification(@NonNull DevInfo devinfo) {
        // Takes only the first push error item of the device's error API. Nothing is shown when
        // the type, the API or the items are missing, or when the device is not a WukongDev or is
        // offline.
        DevErrItem item = null;
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devinfo);
        if (wudev != null) {
            if (wudev.getErrApi(devinfo) == null)
                return;
            DevErrItem[] items = wudev.getErrApi(devinfo).push_err_items;
            if (items != null && items.length > 0) {
                item = items[0];
            }
        }
        if (item == null)
            return;
        if (wudev instanceof WukongDev) {
            if (devinfo.is_online) {
                DevCommAlarmNotification(devinfo.handle, item);
            }
        }
    }

    /**
     * Looks the device up again by handle: through the SDK in phone-user mode, or as the owning
     * user's master device otherwise. It then shows the error as a notification whose text is the
     * name followed by the message, with no XX substitution.
     */
    private void DevCommAlarmNotification(int handle, DevErrItem item) {
        int ico = R.drawable.ic_launcher;
        DevInfo dev_info = null;

        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev_info = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev_info = user.getMasterDeviceInfo();
            }
        }
        if (dev_info == null || item == null) {
            return;
        }
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
        String alarmMsg = wudev.getDevCommAlarmMsg(getBaseContext(), item);

        if (TextUtils.isEmpty(alarmMsg)) {
            Log.CLibService.e("RF alarm error " + item.toString());
            return;
        }

        String name = WuDev.getWuDevName(dev_info);
        // As in the general RF path, the padding for non-Chinese languages is added before the
        // empty check.
        if (!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {// 非中文语言加多一个空格
            name += " ";
        }

        if (TextUtils.isEmpty(name)) {
            Log.CLibService.e("RF alarm error name is null, dev_type=" + dev_info.sub_type + ",ext_type="
                    + dev_info.ext_type);
            return;
        }

        Log.CLibService.d("alarm message :" + alarmMsg + ",alarm name : " + name);
        String title = getString(R.string.rf_alarm);
        String desp_1 = name + alarmMsg;
        WhetherAddToNotiList(dev_info.sn);
        Intent it = new Intent();
        Bundle bund = new Bundle();
        bund.putInt("handle", handle);
        bund.putBoolean("is_show_history", true);
        bund.putBoolean("isShowTitle", true);
        // This intent has only an action, and it is used only on API 15 and below.
        it.setAction(NOTIFICATION_CLICK_ACTION);
        PendingIntent contentIntent = PendingIntent.getBroadcast(CLibService.this, handle, it, 0);
        showNotification(handle, ico, title, desp_1, contentIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void smart_home_notification(int handle) {
        // Notifies only when the device is found, online, has airPlug data and is switched on. It
        // uses the fixed id 123, so each notification replaces the last, and FLAG_CANCEL_CURRENT
        // on request code 0 replaces the previous PendingIntent.
        int ico = R.drawable.ic_launcher;
        DevInfo dev_info = null;
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            dev_info = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev_info = user.getMasterDeviceInfo();
            }
        }

        if (dev_info == null || !dev_info.is_online || dev_info.airPlug == null
                || !dev_info.airPlug.onoff) {
            return;
        }

        long current_sn = dev_info.sn;
        String title = getResources().getString(R.string.smart_home_tips);
        String text = getResources().getString(R.string.smart_home_tips_click) + "(" + current_sn + ")";
        PendingIntent contentIntent;

        Bundle bundle = new Bundle();
        Intent it = new Intent();
        // The tab page is opened directly, with is_from_list set from phone-user mode.
        bundle.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
        bundle.putInt("handle", handle);
        it.setClass(CLibService.this, AirPlugTabActivity.class);
        it.putExtras(bundle);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        contentIntent = PendingIntent.getActivity(CLibService.this, 0, it,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Up to API 15 the old constructor and setLatestEventInfo are used; newer levels use
        // Notification.Builder.
        if (android.os.Build.VERSION.SDK_INT <= 15) {
            long when = System.currentTimeMillis();
            mNotification = new Notification(ico, title, when);
            mNotification.setLatestEventInfo(getApplicationContext(), title, text, contentIntent);
        } else {
            NewBuilder = new Notification.Builder(this);
            NewBuilder.setSmallIcon(ico).setTicker(title).setContentTitle(title).setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setContentIntent(contentIntent);
            mNotification = NewBuilder.build();
        }

        // Sound and vibration are added on top of whatever defaults the builder set.
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        int nid = 123;
        mNotificationManager.notify(nid, mNotification);
    }

    /**
     * Set in onCreate and cleared in onDestroy; it is static so the static handlers can reach it.
     */
    @SuppressWarnings("deprecation")
    static NotificationManager mNotificationManager;

    /**
     * Linear search by serial; returns null when no group exists.
     */
    static NotificationDevGroup getNotiDevBySn(long dev_sn) {
        NotificationDevGroup devGroup = null;
        for (int i = 0; i < notificationDevGroups.size(); i++) {
            devGroup = notificationDevGroups.get(i);
            if (devGroup.dev_sn == dev_sn) {
                return devGroup;
            }
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void showNotification(int handle, int ico, String title, String desp_1,
            PendingIntent intent) {
        // Starts with id 1 and count 1, which apply when no group exists for the device. The
        // device comes from the SDK in phone-user mode or from the owning user's master device;
        // failing both, a virtual device is built for the slave with that handle. When none is
        // found, nothing is shown.
        int notifyId = 1;
        int rfCount = 1;
        DevInfo devinfo = null;
        if (ConfigUtils.getAirPlugIsPhoneUser()) {
            devinfo = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                devinfo = userInfo.getMasterDeviceInfo();
            }
        }
        if (devinfo == null) {
            Slave sub = (Slave) UserManager.getObjByHandle(handle, ConfigUtils.getAirPlugIsPhoneUser());
            if (sub != null && sub.dev_info != null) {
                devinfo = sub.dev_info.buildRFSlaveVirtualLkDev(sub);
            }
        }

        if (devinfo != null) {
            NotificationDevGroup devGroup = getNotiDevBySn(devinfo.sn);
            if (devGroup != null) {
                rfCount = devGroup.count;
                notifyId = devGroup.notifyId;
            }
        } else {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT <= 15) {
            long when = System.currentTimeMillis();
            mNotification = new Notification(ico, title, when);
            mNotification.setLatestEventInfo(getApplicationContext(), title, desp_1, intent);
        } else {
            RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
            SimpleDateFormat sidf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String time = sidf.format(new Date());

            // Counts of 100 or more are shown as 99. Example: a count of 150 shows 99, and a count
            // of 7 shows 7.
            if (rfCount < 100) {
                mRemoteViews.setTextViewText(R.id.text_list_defualt_num, String.valueOf(rfCount));
            } else {
                mRemoteViews.setTextViewText(R.id.text_list_defualt_num, String.valueOf("99"));
            }
            mRemoteViews.setTextViewText(R.id.txt_list_defualt_desp1, title);
            mRemoteViews.setTextViewText(R.id.txt_list_defualt_desp2, desp_1);
            mRemoteViews.setTextViewText(R.id.txt_list_defualt_state, time);

            // Extras for the click broadcast. isShowTitle is set only when ext_type is 49, so
            // mBroadcastReceiver copies it only then.
            Bundle bund = new Bundle();
            bund.putInt("handle", handle);
            bund.putInt("dev_type", devinfo.sub_type);
            bund.putInt("ext_type", devinfo.ext_type);
            bund.putBoolean("is_show_history", true);
            if (devinfo.ext_type == 49)
                bund.putBoolean("isShowTitle", true);
            boolean isFlyMe = MyUtils.isFlyme();
            NewBuilder = new Notification.Builder(this);
            // setDefaults(-1) turns on all defaults here, but defaults is overwritten below with
            // vibrate only, and the sound is set explicitly.
            NewBuilder.setSmallIcon(ico).setTicker(title)
                    // 设置状态栏显示内容
                    .setContentTitle(title).setDefaults(-1).setContentText(desp_1)
                    .setWhen(System.currentTimeMillis())
                    .setDeleteIntent(PendingIntent.getBroadcast(
                            CLibService.this,
                            handle,
                            new Intent(NOTIFICATION_DELETED_ACTION).putExtra(
                                    NOTIFICATION_SN, devinfo.sn), PendingIntent.FLAG_UPDATE_CURRENT));

            // The click and delete broadcasts carry the device serial and use the handle as
            // request code with FLAG_UPDATE_CURRENT, so a later notification for the same handle
            // updates their extras; the two differ by action and stay separate.
            NewBuilder.setContentIntent(PendingIntent.getBroadcast(
                    CLibService.this,
                    handle,
                    new Intent(NOTIFICATION_CLICK_ACTION).putExtra(
                            NOTIFICATION_SN, devinfo.sn).putExtra(NOTIFICATION_BUNDLE, bund),
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // When MyUtils.isFlyme() is true, the custom view replaces the standard content;
            // otherwise it is set as the expanded view.
            if(isFlyMe) {
                NewBuilder.setContent(mRemoteViews);
            }
            mNotification = NewBuilder.build();
            if(!isFlyMe) {
                mNotification.bigContentView = mRemoteViews;
            } 
        }
        mNotification.defaults = Notification.DEFAULT_VIBRATE;
        // The sound is the ring chosen for this serial, or the helper's default when that ring's
        // uri is empty.
        RingItem ring = mRingHelper.getRingItemBySn(devinfo.sn);
        if (TextUtils.isEmpty(ring.uri)) {
            mNotification.sound = mRingHelper.getDefaultUri();
        } else {
            mNotification.sound = Uri.parse(ring.uri);
        }
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Notifying with the group's id replaces the device's earlier alarm notification instead
        // of adding another one.
        mNotificationManager.notify(notifyId, mNotification);
    }

    /**
     * Last built notification, shared by the alarm and smart-home paths.
     */
    private Notification mNotification;

    @SuppressWarnings("deprecation")
    private Notification.Builder NewBuilder;

    protected void showAppMainPage(@NonNull Context c, int flag) {
        UIHelper.showWujiaListPage(c, flag, false);
    }

    /**
     * Starts the activity as a new task with clear-top, carrying the bundle; a null class does
     * nothing.
     */
    static void gotoHistoryPage(Context cxt, Intent intent, Bundle bund, Class<?> cls) {
        if (cls != null) {
            intent.setClass(cxt, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bund);
            cxt.startActivity(intent);
        }
    }

    /*
     * 更新用户信息
     */
    private UserInfo tryUpdateUserInfo(int event, int handle, int error, UserInfo upUi) {
        // Rebuilds the cached user that owns handle. The new UserInfo is fetched from the data
        // thread by the local user's handle unless upUi is given. Returns the new user, or null
        // when the local or the new user is missing.
        UserInfo result = null;

        UserInfo localUser = UserManager.sharedUserManager().findUserInfoByObjectHandle(handle);
        if (localUser == null) {
            Log.CLib.e(String.format("not found localuser handle = 0x%08x", handle));
        } else {
            // 更新userinfo
            UserInfo user;
            if (upUi == null) {
                user = getUserInfo(localUser.UserHandle);
            } else {
                user = upUi;
            }
            if (user == null) {
                Log.CLib.e(String.format("ClUserGetInfo Failed user handle = 0x%08x", handle));
            } else {
                // Upgrade helpers are created on the local master device when they are missing, or
                // on the new user's master device if the local user has none.
                DevInfo localDev = localUser.getMasterDeviceInfo();
                if (localDev == null) {
                    localDev = user.getMasterDeviceInfo();
                }
                if (localDev != null) {
                    if (localDev.upInfo == null) {
                        localDev.upInfo = new PhoneHandleDevUpgrade(getApplicationContext(), localDev);
                    }
                    if (localDev.rfSlaveUpgrade == null) {
                        localDev.rfSlaveUpgrade = RFSlaveUpgrade.buildInstance(localDev);
                    }
                }
                // Sub-object info is reset before the new user replaces the old one; the type
                // records and slave filtering then use the new master device.
                user.resetAllSubObjectInfo();
                UserManager.sharedUserManager().replaceUserInfoByNewUser(handle, user);
                DevInfo dev = user.getMasterDeviceInfo();
                objLocalInfoUtil.setDevAllObjType(dev);
                DevLocalInfoUtil.getInstance().setDevType(dev);
                filterSlave(dev);
                if (dev != null) {
                    // The event is also handed to the new device's upgrade helpers, the first one
                    // together with the device's vendor id.
                    if (dev.upInfo != null) {
                        dev.upInfo.filterEvent(event, handle, error, dev.vendor_id);
                    }

                    if (dev.rfSlaveUpgrade != null) {
                        dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
                    }
                }

                result = user;
            }
        }

        return result;
    }

    // 保存局域网探测到的设备类型
    private void salveLanDevTypeToLocal(int event) {
        // On event 901, every device in the SDK's probe list has its type and ext type saved by
        // serial; other events do nothing.
        if (event == 901) { // 局域网探测设备
            LanDevInfo[] lan_devs = CLib.ClGetProbeList();
            if (lan_devs != null && lan_devs.length > 0) {
                for (LanDevInfo lan_sub : lan_devs) {
                    devLocalInfoUtil.setDevType(lan_sub.dev_sn, lan_sub.dev_type, lan_sub.ext_type);
                }
            }
        }

    }

    private void filterSlave(DevInfo dev) {
        if (dev != null) {
            dev.filterSlave();
        }
    }

    /**
     * The master handle comes from the linkage data when linkage is on, else from the user
     * manager; the mapping stage treats 0 as not found.
     */
    final int getMasterHandle(int sub_handle) {
        return (ConfigUtils.is_support_linkage ?
                LinkageManager.getInstance().getMasterHandle(sub_handle)
                : UserManager.sharedUserManager().getMasterHandle(sub_handle));
    }

    /**
     * Event pipeline. Each message carries event, obj_handle and err_no in its data, and missing
     * keys read as 0. A stage either hands an event to its helper or reposts it to the next stage
     * with doPassEvent, so every step goes back through the message queue.
     */
    private Handler CLibHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            Bundle bund = msg.getData();
            int event = bund.getInt("event");
            int handle = bund.getInt("obj_handle");
            int error = bund.getInt("err_no");
            Log.CLib.i(String.format("Recv message, what = %d, event=%d, obj_handle=0x%08x, err_no=%d",
                            what, event, handle, error));
            switch (what) {
                case CLIB_HANDLER_WHAT_MERGE:
                    // Care events go to eventMerge.mergeEvent, whose dispatchEvent override sends
                    // results on to mapping; other events go straight to mapping.
                    if (eventMerge.isCareEvent(event, handle, error)) {
                        eventMerge.mergeEvent(event, handle, error);
                    } else {
                        passEventToMap(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_MAP:
                    // A care event whose master handle is known goes to mapMasterEvent with that
                    // handle; with no master, it goes on unchanged.
                    if (slaveEventMapper.isCareEvent(event, handle, error)) {
                        int phandle = getMasterHandle(handle);
                        if (phandle != 0) {
                            slaveEventMapper.mapMasterEvent(event, handle, error, phandle);
                        } else {

                            passEventToJniThread(event, handle, error);
                        }
                    } else {
                        passEventToJniThread(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_JNI_THREAD:
                    // Refresh events are handed to the data thread, whose dispatchEvent posts them
                    // to the last stage.
                    if (jniDataThread.isCareEvent(event, handle, error)) {
                        jniDataThread.update(event, handle, error);
                    } else {

                        passEventToDataUpdate(event, handle, error);
                    }
                    break;
                case CLIB_HANDLER_WHAT_DATA_UPDATE:
                    CallbackHandler(event, handle, error);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Posts the three values as a new message with the given what on CLibHandler, taking the
     * message from the handler's pool.
     */
    private void doPassEvent(int what, int event, int handle, int error) {
        Message msg = CLibHandler.obtainMessage();
        msg.what = what;
        Bundle bund = new Bundle();
        bund.putInt("event", event);
        bund.putInt("obj_handle", handle);
        bund.putInt("err_no", error);
        msg.setData(bund);
        CLibHandler.sendMessage(msg);
    }

    /**
     * Merges only events 4, 2101, 2102, 2105, 2115 and 1201, and of those only the ones the base
     * class also accepts.
     */
    SdkEventMerge eventMerge = new SdkEventMerge() {

        int[] careEvents = new int[] {
                4, 2101,
                2102, 2105,
                2115, 1201
            };
        
        @Override
        public boolean isCareEvent(int sdkEvent, int objHandle, int error) {
            if (super.isCareEvent(sdkEvent, objHandle, error)) {
                for (int event : careEvents) {
                    if (sdkEvent == event) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void dispatchEvent(SdkEvent packageEvent) {
            passEventToMap(packageEvent.event, packageEvent.handle, packageEvent.error);
        }

    };

    /**
     * Posts to the mapping stage; called by the merge stage and by its dispatchEvent.
     */
    public void passEventToMap(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_MAP, event, handle, error);
    }

    /**
     * Takes event 4 on slave handles; dispatchEvent receives a key event and the set of events
     * gathered for it.
     */
    SdkSlaveEventMapper slaveEventMapper = new SdkSlaveEventMapper() {

        private final int MAP_SLAVE_MIN_NUM = 2; // 批量事件数量达到这个值才合并处理

        @Override
        public boolean isCareEvent(int event, int handle, int error) {
            return MyUtils.isSlaveHandle(handle)
                    && (event == 4);

        }

        @Override
        public void dispatchEvent(int key, int handle, int error, HashSet<SdkEvent> mapedEvents) {
            // Fewer than two gathered events are passed on one by one. Two or more are replaced by
            // the single key event and stored with putMapedEvent, to be expanded again in
            // CallbackHandler. Example: three slave events yield one key event now and three
            // sendEvent calls later.
            if (mapedEvents.size() < MAP_SLAVE_MIN_NUM) {
                for (SdkEvent e : mapedEvents) {
                    CLibService.this.passEventToJniThread(e.event, e.handle, e.error);
                }
            } else {
                CLibService.this.passEventToJniThread(key, handle, error);
                putMapedEvent(new SdkEvent(key, handle, error), mapedEvents);
            }

        }

    };

    public void passEventToJniThread(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_JNI_THREAD, event, handle, error);
    }

    public void passEventToDataUpdate(int event, int handle, int error) {
        doPassEvent(CLIB_HANDLER_WHAT_DATA_UPDATE, event, handle, error);
    }

    /**
     * Maps a key event to the slave events it stands for; putMapedEvent fills it, and
     * CallbackHandler empties it as it sends each group.
     */
    private HashMap<SdkEvent, HashSet<SdkEvent>> mapedEvents = new HashMap<SdkEvent, HashSet<SdkEvent>>();

    /**
     * Adds any group already stored under the key to the new set before storing it. Example: with
     * {a, b} stored and {c} given, {a, b, c} is stored.
     */
    final void putMapedEvent(SdkEvent key, HashSet<SdkEvent> events) {
        HashSet<SdkEvent> last =  mapedEvents.get(key);
        if (last != null && last.size() > 0) {
            events.addAll(last);
        }
        mapedEvents.put(key, events);
    }
    
    private HashSet<SdkEvent> getMapedEvent(SdkEvent key) {
        return mapedEvents.get(key);
    }

    private void removeMapedEvent(SdkEvent key) {
        mapedEvents.remove(key);        
    }

    /**
     * Background thread named by DATA_THREAD. It accepts device and linkage info refresh events
     * and passes each one on to the last stage; the getters below read data from it.
     */
    JniDataThread jniDataThread = new JniDataThread(DATA_THREAD) {
        @Override
        public boolean isCareEvent(int event, int handle, int error) {
            return MyUtils.isDevInfoRefreshEvent(event) 
                    || MyUtils.isLaInfoRefreshEvent(event);
        }

        @Override
        public void dispatchEvent(int event, int handle, int error) {
            passEventToDataUpdate(event, handle, error);
        }
    };

    /**
     * Accessors backed by jniDataThread; CallbackHandler and tryUpdateUserInfo use getSlaveInfo
     * and getUserInfo.
     */
    public CLibLinkageInfo getClibLinkageInfo() {
        return jniDataThread.getLinkageInfo();
    }

    public CLibLinkageCommunity getClibLinkageCommunity(int handle) {
        return jniDataThread.getLinkageCommunity(handle);
    }

    public UserInfo getUserInfo(int handle) {
        return jniDataThread.getUserInfo(handle);
    }

    public Slave getSlaveInfo(int handle) {
        return jniDataThread.getSlaveInfo(handle);
    }

    private void pushAppInfoToServer() {
        // Pushes only when the configured vendor id ends with a fixed suffix, and only until one
        // push has returned 0.
        if (!ConfigUtils.airplug_vendorid.endsWith("ixnezo")) {
            return;
        }
        if (isPushAppInfo) {
            return;
        }
        Log.CLibService.d("push appinfo start");
        int result = CLib.ClPushAppStatInfo(new AppStatInfo());
        if (result != 0) {
            Log.CLibService.e("push appinfo 失败!");
        } else {
            isPushAppInfo = true;
        }
    }

    /**
     * Holds one event's three values while it waits for its pairing event in CallbackHandler.
     */
    class ClibEvent {
        ClibEvent(int event, int handle, int error) {
            this.event = event;
            this.handle = handle;
            this.error = error;
        }

        int event;
        int handle;
        int error;
    }

    private ClibEvent communityShareEvent;

    /**
     * Releases any lock already held first, so at most one partial wake lock exists; it stays held
     * until releaseCpuLock, which onDestroy also calls.
     */
    public void keepCpuOn() {
        releaseCpuLock();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CLibService");
        mWakeLock.acquire();
    }

    public void releaseCpuLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Returns true for every handle.
     */
    private boolean needLocalPush(int handle) {
        return true;
    }

    /**
     * 判断service是否开启
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        // Checks up to 50 running services for an exact class-name match; an empty list gives
        // false.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(50);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    /**
     * 判断具体进程是否开启
     * 
     * @param context
     * @param processName
     * @return
     */
    public static boolean isAppRunning(Context context, String processName) {
        // Returns true only when the calling process's own entry has the given name, so it tells
        // whether the caller runs in that process, not whether such a process exists elsewhere.
        // Null arguments log an error and return false.
        if (null != context && null != processName) {
            ActivityManager activtyManager = (ActivityManager)context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activtyManager
                    .getRunningAppProcesses();
            int currentPId = android.os.Process.myPid();
            if (null != runningAppProcesses) {
                for (ActivityManager.RunningAppProcessInfo system : runningAppProcesses) {
                    if ((system.pid == currentPId) && processName.equals(system.processName)) {
                        return true;
                    }
                }
            }
        } else {
            Log.CLibService.e("isAppRunning error params");
        }
        return false;
    }

    public static String getRunningProcessName(Context context) {
        // Looks up the calling process by pid; returns null when the list is missing or does not
        // contain it.
        int currentPId = android.os.Process.myPid();
        ActivityManager activtyManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activtyManager
                .getRunningAppProcesses();
        if (null != runningAppProcesses) {
            for (ActivityManager.RunningAppProcessInfo system : runningAppProcesses) {
                if (system.pid == currentPId) {
                    return system.processName;
                }
            }
        }
        return null;
    }

    public static void notifyClickEvent(Context context, int type, String extra) {
        // If the caller runs in the process named com.galmevo.airplug, broadcasts the remote
        // action to this package with the serial and type; otherwise opens the splash page.
        Log.CLibService.d("notifyClickEvent msgType = " + type);
        if (isAppRunning(context, "com.galmevo.airplug")) { //APP正在运行
            long sn = 0;
            switch (type) {
                // Only type 1 carries a serial, parsed from extra. A bad number leaves it 0, and
                // any other type also sends 0, which makes the receiver fall back to the main
                // page.
                case 1: {
                    try {
                        sn = Long.parseLong(extra);
                        Log.CLibService.d("notifyClickEvent sn = " + extra);
                    } catch (NumberFormatException e) {
                        Log.CLibService.e("notifyClickEvent error param format, extra = " + extra);
                    }
                }
                break;

                default:
                    break;
            }
            Intent intent = new Intent();
            intent.setAction("com.galmevo.ClibService.Notify.remote");
            intent.setPackage("com.galmevo.airplug"); //设置接收广播的包名
            intent.putExtra(NOTIFICATION_SN, sn);
            intent.putExtra(NOTIFICATION_TYPE, type);
            // 发送广播到Service
            context.sendBroadcast(intent);
        } else {
            //跳转引导页, 进行初始化操作
            UIHelper.showSplashPage(context);
        }
    }
}
