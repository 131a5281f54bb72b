/*
 * Asks a server whether a newer app build exists and guides the user through getting it.
 * CheckNewVersion posts local version, app name, vendor, language and market through HttpPacket;
 * the reply reaches GetNewAppDataHandler, which keeps the download path and version in fields, may
 * notify SystemSettingsActivity's handler, starts and binds UpdateService, and shows the upgrade
 * dialog. Once bound, the connection hands the saved version and URL to the service binder.
 * Choosing to upgrade checks for Wi-Fi, asking first on other networks, then calls start on the
 * binder. isSetPage selects the connection and binder and decides whether the saved ignore choice
 * in the "i+Home" preferences applies.
 */
package com.ixnezo.http;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.airplug.UpdateService;

import java.io.File;
import java.io.IOException;

public class AppUpgradeHelper {

    /**
     * Name of the subfolder under the app folder that the download writes into.
     */
    public final static String UPGRADE_DIR_NAME = "APK";
    /**
     * Value of what on messages sent to SystemSettingsActivity.appUpgradeHandler, which carry the
     * version under "newVersion".
     */
    public static final int MSG_WHAT_APP_UPGRADE = 4321;

    private Activity activity;
    private File saveDir = null;
    private DownloadTask task;

    private String app_version = "";
    private String app_name = "";
    private String sys_type = "";
    private String vendor_id = "";
    private String language = "";

    Config ConfigUtils;
    FileUtils fileUtils;
    Context context;
    /**
     * True when opened from the settings page: the dialog then shows even after the user chose
     * ignore, and UpdateSetConn and binderSetting are used instead of UpdateConn and binder.
     */
    boolean isSetPage = false;

    public AppUpgradeHelper(Activity activity, boolean isSetPage) {

        this.activity = activity;
        // The application context serves resources, preferences and service binding; the Activity
        // is used only to host the dialogs.
        context = activity.getApplicationContext();

        ConfigUtils = Config.getInstance(context);
        fileUtils = new FileUtils(context);

        this.isSetPage = isSetPage;
        init();
    }

    private void init() {
        // getLocalVersion returns a number, sent as its string form and compared in hasNewVersion.
        app_version = String.valueOf(ConfigUtils.getLocalVersion());
        sys_type = "android";
        getAPPName();
        vendor_id = ConfigUtils.airplug_vendorid;

        language = ConfigUtils.getLanguage();
        // The "default" setting is sent to the server as "zh".
        if (language.equals("default"))
            language = "zh";

        // These market values are sent to the server as they are.
        if (ConfigUtils.isGoogleType) {
            app_martket = "gooleplay";
        } else {
            app_martket = "myapp";
        }

        // res and ihomePref are read by the handler and the dialogs, so they must be set here in
        // the constructor before any reply arrives.
        res = context.getResources();
        ihomePref = context.getSharedPreferences("i+Home", Context.MODE_PRIVATE);
    }

    private void getAPPName() {
        // An unknown apptype leaves app_name empty, and that empty value is both sent and used as
        // the folder name in getUpgrateDevPath.
        String markName = ConfigUtils.airplug_apptype;
        if (markName.equals("808")) {
            app_name = "wujia";
        } else if (markName.equals("acpartner")) {
            app_name = "zhihuishenghuo";
        } else if (markName.equals("googleplay")) {
            app_name = "googleplay";
        }
    }

    /**
     * 检查是否有新版本的接口API
     */
    public void CheckNewVersion() {

        // When upgrades are off in Config, no request is sent and no reply ever reaches the
        // handler.
        if (!ConfigUtils.is_support_app_upgrade) {
            return;
        }
        // clone can give null, in which case no request goes out.
        HttpPacket request = HttpPacket.clone(context, "GetNewAppData", GetNewAppDataHandler);

        if (request != null) {
            Bundle bdl = new Bundle();
            bdl.putString("app_version", app_version);
            bdl.putString("app_name", app_name);
            bdl.putString("sys_type", sys_type);
            bdl.putString("vendor_id", vendor_id);
            bdl.putString("language", language);
            bdl.putString("app_martket", app_martket);

            request.makeSendBuffer(bdl);
            request.SendRequest("POST");
        }
    }

    public boolean hasNewVersion(String j_version) {
        // Both versions are scaled by 1000 and truncated, so "1.2" against local 1.15 compares
        // 1200 with 1150 and returns true, while gaps under 0.001 count as equal; a non-numeric
        // string makes parseDouble throw.
        int localVersion = (int) (ConfigUtils.getLocalVersion() * 1000);
        int newVersion = (int) (Double.parseDouble(j_version) * 1000);

        if (localVersion < newVersion)
            return true;

        return false;
    }

    /**
     * 获取最新的版本信息
     */
    private Handler GetNewAppDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built this helper, since the Handler was
            // created without one.
            Bundle bdl = msg.getData();
            if (bdl != null) {

                String r_msg = bdl.getString("msg");
                String r_desc = bdl.getString("desc");
                // Saved in fields because the service connections read them later, when binding
                // completes.
                r_downpath = bdl.getString("downpath");
                r_version = bdl.getString("version");
                String r_language = bdl.getString("language");
                String r_uptime = bdl.getString("uptime");
                String r_pkt_length = bdl.getString("pkt_length");
                System.out.println("---r_msg: " + r_msg + ",r_downpath： " + r_downpath);

                // Read once per reply; it only matters when not on the settings page.
                final boolean isIgnoreSet = ihomePref.getBoolean("ignoreAppUpgrade", false);

                // The settings page gets the new version to display even when the reply has no
                // download path.
                if (ConfigUtils.getAppUpgradeEnable() && isSetPage && SystemSettingsActivity.appUpgradeHandler != null) {
                    Message m = SystemSettingsActivity.appUpgradeHandler.obtainMessage();
                    m.what = MSG_WHAT_APP_UPGRADE;
                    Bundle appBdl = new Bundle();
                    appBdl.putString("newVersion", r_version);
                    System.out.println("--r_version: " + r_version);
                    m.setData(appBdl);
                    SystemSettingsActivity.appUpgradeHandler.sendMessage(m);
                }

                // Without a download path nothing else happens for this reply.
                if (r_downpath != null && ConfigUtils.getAppUpgradeEnable()) {
                    ConfigUtils.setAppNewVersion(r_version);
                    if (isSetPage) {
                        Intent service = new Intent(context, UpdateService.class);
                        // Starting as well as binding keeps the service running after an unbind,
                        // while binding delivers the binder.
                        context.bindService(service, UpdateSetConn, Context.BIND_AUTO_CREATE);
                        context.startService(service);
                        // The dialog opens at once, but binder or binderSetting is set only when
                        // onServiceConnected runs, and the upgrade buttons call start on it.
                        showAppUpgradeDialog(r_version, r_desc, r_downpath);
                    } else {
                        if (!isIgnoreSet && !isSetPage) {
                            Intent service = new Intent(context, UpdateService.class);
                            context.bindService(service, UpdateConn, Context.BIND_AUTO_CREATE);
                            context.startService(service);
                            showAppUpgradeDialog(r_version, r_desc, r_downpath);
                        }
                    }

                }
            }
        }
    };
    /**
     * Written by the handler and read by both service connections.
     */
    String r_downpath, r_version;

    /**
     * bind service
     */
    ServiceConnection UpdateConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service must return an UpdateService.DownloadBinder from its bind call or this
            // cast throws.
            binder = (UpdateService.DownloadBinder) service;
            binder.setVersion(r_version);
            binder.setDownLoadUrl(r_downpath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * bind service
     */
    ServiceConnection UpdateSetConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderSetting = (UpdateService.DownloadBinder) service;
            binderSetting.setVersion(r_version);
            binderSetting.setDownLoadUrl(r_downpath);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Both stay null until their connection completes.
     */
    UpdateService.DownloadBinder binder;
    UpdateService.DownloadBinder binderSetting;

    private Resources res;
    protected SharedPreferences ihomePref;
    private String app_martket = "";

    /**
     * 显示App升级对话框
     */
    protected void showAppUpgradeDialog(String newAppVersion, String desc, String downloadUrl) {

        // The description sits in a scroll view capped at a third of the screen height, inside a
        // dialog half the screen height.
        View scalView = LayoutInflater.from(context).inflate(R.layout.scaldialog_view, null);
        ScrollView scroView = (ScrollView) scalView.findViewById(R.id.scroll);
        TextView version_msg = (TextView) scalView.findViewById(R.id.txt_msg);
        ViewGroup.LayoutParams params = scroView.getLayoutParams();
        params.height = MyUtils.getGuideScreenHeight() / 3;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scroView.setLayoutParams(params);
        // String.valueOf turns a null description into the text "null".
        version_msg.setText(String.valueOf(desc));

        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);

        dialog.setTitle(context.getString(R.string.app_upgrade_find_new) + "V" + String.valueOf(newAppVersion));
        dialog.setTitleTextColor(res.getColor(R.color.main_color));
        dialog.setDialogRealHeight(MyUtils.getGuideScreenHeight() / 2);
        dialog.setContentView(scalView);

        dialog.setPositiveButton(context.getString(R.string.advlevel), res.getColor(R.color.main_color), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetType();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.sceneedit_event_safe_ignore), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ignore choice persists, so later checks outside the settings page skip the
                // dialog; the settings page still shows it.
                ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showNoWifiDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(activity);
        dialog.setTitle(context.getString(R.string.common_prompt));
        dialog.setTitleTextColor(res.getColor(R.color.main_color));
        dialog.setMsg(context.getString(R.string.app_upgrade_nowifi_msg));

        // Confirming here starts the download over the current non-Wi-Fi network.
        dialog.setPositiveButton(context.getString(R.string.common_ok), res.getColor(R.color.main_color), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSetPage) {
                    binderSetting.start();
                } else {
                    binder.start();
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the mobile-data prompt also stores the ignore choice, just like the
                // ignore button.
                ihomePref.edit().putBoolean("ignoreAppUpgrade", true).commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void checkNetType() {
        // Only an active network of Wi-Fi type counts; any other connection asks first.
        boolean isWiFi = checkIsWiFi();
        if (!isWiFi) {
            showNoWifiDialog();
        } else {
            System.out.println("---binder: " + binder);
            if (isSetPage) {
                binderSetting.start();
            } else {
                binder.start();
            }
        }
    }

    /**
     * wifi是否打开
     */
    private boolean checkIsWiFi() {
        boolean flag = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result, meaning no active network, counts as not Wi-Fi.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            flag = true;
        }
        return flag;
    }

    private void startUpdate(String durl, String newAppVersion, String desc) {

        // Creates the app-name folder on external storage or in internal files, empties its APK
        // subfolder, then downloads into it on a background thread.
        Log.File.d("创建存储目录：" + FileUtils.createDir(getUpgrateDevPath(app_name)));
        saveDir = new File(getUpgrateDevPath(app_name), UPGRADE_DIR_NAME);
        // Removes what an earlier download left in the folder before writing again.
        FileUtils.deleteDirectory(saveDir.getAbsolutePath());
        Log.File.d("APPUpgrade下载");
        download(durl, saveDir);
    }

    private String getUpgrateDevPath(String appName) {
        String path;
        if (fileUtils.hasSD()) {
            // Built from the app_name field; the external path is used whenever hasSD reports
            // true, otherwise the internal files path.
            path = fileUtils.getSDPATH() + File.separator + app_name;
        } else {
            path = fileUtils.getFILESPATH() + File.separator + app_name;
        }
        return path;
    }

    private void download(String path, File saveDir) {
        task = new DownloadTask(path, saveDir);
        Log.File.d("APPUpgrade---开始下载");
        // The download runs on its own thread, and task keeps a reference to it.
        new Thread(task).start();
    }

    final class DownloadTask implements Runnable {
        private String path;
        File saveDir;
        FileDownloader loader;

        public DownloadTask(String path, File saveDir) {
            this.path = path;
            this.saveDir = saveDir;
        }

        public void run() {
            try {
                loader = new FileDownloader(context, path, saveDir, 1);
                loader.download(new DownloadProgressListener() {
                    public void onDownloadSize(int size) {
                        // 100l forces 64-bit math so large files don't overflow int; e.g.
                        // 30,000,000 bytes times 100 exceeds the int range.
                        int p = (int) (100l * size / loader.getFileSize());
                        Log.File.d("APPUpgrade---下载进度:" + p);
                        // At 100 percent this toasts, calls openApk with the save folder path and
                        // reads that path, all on the download thread.
                        if (p >= 100) {
                            AlertToast.showAlert(context, "下载完成");
                            Log.File.d("APPUpgrade---下载完成");
                            openApk(context, saveDir.getAbsolutePath());

                            try {
                                fileUtils.ReadSDFile(saveDir.getAbsolutePath());
                            } catch (IOException e) {
                                Log.File.d("APPUpgrade---读取错误");
                                e.printStackTrace();
                            }

                        }
                    }
                });
            } catch (Exception e) {
                // Any failure while downloading is only logged; nothing retries.
                e.printStackTrace();
                Log.File.d("APPUpgrade---下载错误");
            }
        }
    }

    // 启动安装包对应的已安装应用
    final void openApk(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo gives null when the path can't be parsed as a package, and then
        // nothing is launched.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);

        if (info != null) {
            String packageName = info.applicationInfo.packageName;
            // The launch intent is for the already installed app whose package name matches the
            // archive.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        }
    }
}
