/*
 * Runs firmware upgrades for RF slave devices behind an RF gateway. It takes the image URL for a
 * slave type from the gateway's upgrade info, then either reuses a cached image or downloads one
 * on a worker thread, hands the file to CLib and polls the gateway until it reports the upgrade is
 * over. mStatus moves NA → START_DOWNLOAD → DOWNLOAD_READY → UPGRADING, and gateway events routed
 * through filterSlaveEvent move it back to NA. The download thread posts completion to
 * mainThreadTaskHandler, which runs startUpdate. Callers learn of finish or failure through
 * messages on callBackHandler. Instances come from buildInstance and are attached to a DevInfo by
 * refreshUpInfo.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RFSlaveUpgrade {
  /**
   * Current local upgrade step. The download thread writes it as well as event handling, and any
   * value other than NA makes isUpgrading true and blocks a new update.
   */
  int mStatus = NA;
  static String TAG = RFSlaveUpgrade.class.getSimpleName();
  public static final int NA = 0;
  public static final int START_DOWNLOAD = 1;
  public static final int DOWNLOAD_READY = 2;
  public static final int UPGRADING = 3;

  /**
   * Minimum gap in seconds between automatic remote upgrades for one gateway, checked against a
   * stored epoch-second timestamp in autoUpdateRmt.
   */
  public static final int SF_REMOTOR_UPGRADE_SPACE = 60 ;
  private static final int MSG_DOWNLOAD_FINISH = 0x1001;
  /**
   * MSG_UPDATE_FAILED and MSG_UPDATE_FINISH are sent to callBackHandler, while MSG_DOWNLOAD_FINISH
   * stays internal to mainThreadTaskHandler.
   */
  public static final int MSG_UPDATE_FAILED = 0x1003;
  public static final int MSG_UPDATE_FINISH = 0x1004;

  int devHandle;
  private long devSn;
  private boolean isOnline;
  private int curSubType;
  private int curExtType;
  private RFDevGwInfo gwInfo;

  /**
   * Built with mainCall on the constructing thread's looper. It carries both the download-finished
   * message and the repeating poll runnable.
   */
  Handler mainThreadTaskHandler;
  /**
   * A queryCount of zero means no poll is scheduled. maxCount caps the polls: 24 polls every 10 s
   * is about 4 minutes, raised to 180 (about 30 minutes) while the gateway reports an upgrade.
   */
  int queryCount = 0;
  int maxCount = NORMAL_REFRESH_COUNT;
  private static final int POST_REFRESH_QUERY_INFO = 10000; // query after upgrading
  private Handler callBackHandler;
  private static final int MAX_REFRESH_QUERY = 180; // maxima 30min
  private static final int NORMAL_REFRESH_COUNT = 24;
  private static String PATH_LABLE = "rf_slave";
  private FileUtils fileUtils;
  private Context mContext;
  private DownloadTask task;
  /**
   * Polls the gateway's upgrade state every 10 s through CLib. startQuery posts it with queryCount
   * 1, so with maxCount 24 it queries at counts 1 to 24, then sees 25 > 24, resets the count and
   * stops rescheduling.
   */
  private Runnable refreshUpInfo = new Runnable() {

    @Override
    public void run() {
      if (queryCount > maxCount) {
        queryCount = 0;
        return;
      } else {
        queryCount ++;
        CLib.ClRFGWUpQuery(devHandle);
        mainThreadTaskHandler.postDelayed(this, POST_REFRESH_QUERY_INFO);
      }
    }

  };
  /**
   * Only MSG_DOWNLOAD_FINISH does work. Returning true for every message keeps the Handler's own
   * handleMessage from running.
   */
  Handler.Callback mainCall = new Handler.Callback() {

    @Override
    public boolean handleMessage(Message message) {

      switch (message.what) {

        case MSG_DOWNLOAD_FINISH:
          startUpdate();
          break;
      }
      return true;
    }
  };

  private RFSlaveUpgrade(@NonNull DevInfo devInfo) {
    mainThreadTaskHandler = new Handler(mainCall);
    mContext = CLibApplication.getAppContext();
    fileUtils = new FileUtils(mContext);
    devSn = devInfo.sn;
    devHandle = devInfo.handle;
    isOnline = devInfo.is_login && devInfo.is_online;
  }

  /**
   * Returns null, never throwing, for devices that are not RF gateways or whose UDP info does not
   * hold an RFDevGwInfo.
   */
  public static RFSlaveUpgrade buildInstance(@NonNull DevInfo devInfo) {
    RFSlaveUpgrade slaveUpgrade = null;
    if (devInfo.isRFGwDev()) {
      if (devInfo.com_udp_info == null || devInfo.com_udp_info.device_info == null
          || !(devInfo.com_udp_info.device_info instanceof RFDevGwInfo)) {

        android.util.Log.e(TAG, "error dev, sn=" + devInfo.sn);
      } else {
        slaveUpgrade = new RFSlaveUpgrade(devInfo);
      }
    }
    return slaveUpgrade;
  }

  /**
   * Attaches this instance to info only when sn and handle both match, which is what lets
   * filterSlaveEvent reach it. Returns this even on a mismatch so calls can be chained.
   */
  public RFSlaveUpgrade refreshUpInfo(DevInfo info) {
    if (info != null) {
      if (devSn != info.sn || devHandle != info.handle) {
        android.util.Log.i(TAG, "missmatching, sn=" + devSn);
      } else {
        info.rfSlaveUpgrade = this;
        isOnline = info.is_login && info.is_online;
      }
    }
    return this;
  }

  /**
   * Fans one event out to every device of the user that already has an upgrader attached.
   */
  public static void filterSlaveEvent(int msg_id, @NonNull UserInfo user) {
    if (user.dev == null || user.dev.length <= 0)
      return;
    for (DevInfo devInfo : user.dev) {
      if (devInfo.rfSlaveUpgrade != null) {
        devInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(msg_id, devInfo);
      }
    }
  }

  /**
   * Events for other devices are dropped. Every matching event first runs autoBindOrUpdateRmt, and
   * events 2, 3, 4, 34 and 63 then compare the previous gateway snapshot with the new one.
   */
  public void filterSlaveUpgradeEvent(int msgId, @NonNull DevInfo devinfo) {

    if (devSn != devinfo.sn || devHandle != devinfo.handle) {
      return;
    }
    autoBindOrUpdateRmt(devinfo);
    switch (msgId) {
      case 2:
      case 3:
      case 4:
      case 34:
      case 63:
        if (RFDevGwInfo.isRFGwDevinfo(devinfo)) {
          RFDevGwInfo info = RFDevGwInfo.getRFGwInfo(devinfo);
          // An is_upgrade flag going from true to false means the gateway finished. This check
          // needs the old snapshot, so gwInfo is only replaced after it.
          if (gwInfo != null && gwInfo.is_upgrade && !info.is_upgrade) {
            if (callBackHandler != null)
              callBackHandler.sendEmptyMessage(MSG_UPDATE_FINISH);
            stopQuery();
          }
          isOnline = devinfo.is_login && devinfo.is_online;
          gwInfo = info;
          // While the gateway itself reports upgrading, its flag drives isUpgrading, so the local
          // step returns to NA and polling is allowed to run up to 30 minutes.
          if (gwInfo.is_upgrade){
            maxCount = MAX_REFRESH_QUERY;// 30min
            mStatus  =  NA ;
          }
        }
        break;
      case 52:
        mStatus = NA;
        break;
    }
  }

  public int getCurrentStatus() {
    return mStatus;
  }

  /**
   * Index 0 of upgrade_status is skipped; an entry equal to 1 marks a slave type with an upgrade
   * available.
   */
  public boolean canUpgrade() {

    if (isOnline && gwInfo != null && gwInfo.upgrade_status != null && !isUpgrading()) {
      for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
        if (gwInfo.upgrade_status[i] == 1) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  public boolean isUpgrading() {
    // && binds tighter than ||, so this is true when the gateway flag is set or the local step is
    // not NA.
    return gwInfo != null && gwInfo.is_upgrade || mStatus!=NA;
  }

  public void setCallbackHandler(Handler handler) {
    callBackHandler = handler;
  }

  public void removeCallbackHandler() {
    callBackHandler = null;
  }

  /**
   * Returns the ext type of the first entry with status 2. Otherwise it returns curExtType when an
   * upgrade is running locally or on the gateway, else 255.
   */
  public int getUpgradingExttype() {

    if (gwInfo == null || gwInfo.upgrade_status == null) {
      return 255;
    }

    for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
      if (gwInfo.upgrade_status[i] == 2) {
        return RFDevStatu.D_T_To_Exttype(i);
      }
    }
    if (mStatus!=NA || gwInfo.is_upgrade)
      return curExtType;
    
    return 255;
  }

  public ArrayList<Integer> getUpgradeExttype() {
    ArrayList<Integer> extypes = new ArrayList<Integer>();
    if (gwInfo == null || gwInfo.upgrade_status == null) {
      return extypes;
    }

    for (int i = 1; i < gwInfo.upgrade_status.length; i++) {
      if (gwInfo.upgrade_status[i] == 1) {
        extypes.add(RFDevStatu.D_T_To_Exttype(i));
      }
    }
    
    return extypes;
  }
  
  public boolean isUpgradeExttype(int extType){
    
    if(gwInfo != null && gwInfo.upgrade_status != null){
      // Index 0 and out-of-range indexes count as no upgrade, which keeps the array access below
      // in bounds.
      int ext = RFDevStatu.exttype_To_D_T(extType) ;
      if(ext ==0 || ext >= gwInfo.upgrade_status.length)
        return false ;
      else
        return gwInfo.upgrade_status[ext] == 1 ;
        
    }
    return false ;
  }
  
  /**
   * A slave upgrade is refused while the user's master device is in a Wi-Fi upgrade; an unknown
   * user counts as not busy.
   */
  public boolean isBusy(){
    
    UserInfo user = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
    if (user == null) {
      return false ;
    }
    DevInfo dev = user.getMasterDeviceInfo();
    if(dev != null && dev.isWifiUpgrading()){
      return true ;
    }
    return false ;
  }
  /**
   * Fixes the subtype to 30. Busy is checked here silently and again in update(int, int), which
   * shows a toast.
   */
  public boolean update(int extType) {
    if(isBusy())
      return false ;
    return update(30, extType);
  }
  
  /**
   * The do/while(false) lets each failed check break straight to returning false. true means the
   * cached-image install or the download was started, not that the upgrade succeeded. For example,
   * an extType mapping to st = 3 needs upgrade_status[3] == 1 and at least four upgrade URLs.
   */
  public boolean update(int type, int extType){ 
    boolean ret = false;
  
    do{
      if (mStatus!=NA) {
        android.util.Log.e(TAG, "current step:update, error status=" + mStatus);
        break;
      }
      if(isBusy()){
        AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.v3_is_upgrating));
        break;
      }
      if (!(type == 30)) {

        android.util.Log.e(TAG, "error subType=" + type);
        break;
      }

      if (gwInfo == null || gwInfo.upgrade_url == null) {

        android.util.Log.e(TAG, "error! slave upgrade null value!");
        break;
      }

      int st = RFDevStatu.exttype_To_D_T(extType);
      if (st == 0 || !isUpgradeExttype(extType)
          || gwInfo.upgrade_url.length <= st) {

        android.util.Log.e(TAG, "error extType=" + extType);
        break;
      }

      String url = gwInfo.upgrade_url[st];
      if (TextUtils.isEmpty(url)) {
        break;
      }
      
      // Both values must be set before doUpgrade, because the storage path and the CLib call read
      // them.
      curSubType = type;
      curExtType = extType;
      doUpgrade(url);
      ret = true;
      
    }while(false);
    return ret ;
  }

  /**
   * Runs on mainThreadTaskHandler after a download and uses the first file in the per-device
   * folder. startDownload empties that folder first, so this is the downloaded image. A CLib
   * return of 0 moves to UPGRADING and starts polling.
   */
  final void startUpdate() {

    if (mStatus != DOWNLOAD_READY) {

      android.util.Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
      return;
    }

    String path = getUpgrateDevPath(curSubType, curExtType);
    List<File> files = FileUtils.listPathFiles(path);
    if (files != null && files.size() > 0) {
      String full_path = files.get(0).getAbsolutePath();
      if (FileUtils.checkFilePathExists(full_path)) {
        int cd = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, full_path);
        if (cd == 0) {
          mStatus = UPGRADING;
          startQuery();
        }
        android.util.Log.d(TAG, "call startUpdate ret=" + cd);
      }
    }
  }
  /**
   * Same as startUpdate but for a known cached image path; doUpgrade sets DOWNLOAD_READY just
   * before calling it.
   */
  private void startUpgrade(String imgPath) {
    if (mStatus != DOWNLOAD_READY) {

      android.util.Log.e(TAG, "current step:startUpdate, error status=" + mStatus);
      return;
    }

      if (FileUtils.checkFilePathExists(imgPath)) {
        int cd = CLib.ClRFSlaveUpdateCli(devHandle, curExtType, imgPath);
        if (cd == 0) {
          mStatus = UPGRADING;
          startQuery();
        }
        android.util.Log.d(TAG, "call startUpdate ret=" + cd);
      }
    

  }
  /**
   * The folder is deleted first so that startUpdate's first-file lookup finds only the new image.
   */
  private void startDownload(String url, String dir){
    FileUtils.deleteDirectory(dir);
    android.util.Log.d(TAG, "start download rfslave update bin, st=" + curSubType + ", et=" + curExtType);
    download(url, new File(dir));
  }
  /**
   * A cached file counts as the image when its name is a substring of the URL, e.g. "fw.bin"
   * matches ".../fw.bin". Returns null for empty arguments, a missing folder, an empty folder or
   * no match.
   */
  private String findUpgradeFile(String url, String dir) {
    String imgFile = null;
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
      return null;
    }

    File dirFile = new File(dir);
    if (dirFile.exists() && dirFile.isDirectory()) {
      List<File> files = FileUtils.listPathFiles(dirFile.getAbsolutePath());
      if (files == null || files.isEmpty()) {
        return null;
      }

      for (File file : files) {

        if (url.contains(file.getName())) {
          imgFile = file.getPath();
          break;
        }
      }
    } else {
      return null;
    }
    return imgFile;
  }

  private void doUpgrade(String url) {
    if (mStatus >= START_DOWNLOAD) {
      android.util.Log.d(TAG, "已经在升级，请等待");
      return;
    }
    android.util.Log.d(TAG, "url:" + url);
    String dirPath = getUpgrateDevPath(curSubType, curExtType);
    String fileUrl = findUpgradeFile(url, dirPath);
    if(!TextUtils.isEmpty(fileUrl)){
      android.util.Log.d(TAG, "找到镜像，开始升级。路径:"+fileUrl);
      mStatus = DOWNLOAD_READY;
      startUpgrade(fileUrl);
    }else{
      android.util.Log.d(TAG, "没有镜像，开始下载");
      startDownload(url, dirPath);
    }
  }

  /**
   * Builds <SD or files root>/<app dir>/upgrade/rf_slave/<formatted sn>/<type>-<eType>; for
   * example, type 30 and eType 52 end in "30-52".
   */
  private String getUpgrateDevPath(int type, int eType) {
    String pathLabel = String.valueOf(type) + "-" + String.valueOf(eType);
    StringBuffer temp = new StringBuffer();
    temp.append(fileUtils.dirForApp()).append(File.separator).append("upgrade").append(File.separator)
        .append(PATH_LABLE).append(File.separator).append(path_format()).append(File.separator)
        .append(pathLabel);
    return fileUtils.hasSD() ? fileUtils.getSDPATH() + File.separator + temp.toString()
        : fileUtils.getFILESPATH() + File.separator + temp.toString();
  }
  
  private String path_format() {
    return MyUtils.FormatSn(devSn);
  }

  /**
   * START_DOWNLOAD is set before the thread starts, so a repeated doUpgrade returns early instead
   * of starting a second download.
   */
  private void download(String url, File saveDir) {

    task = new DownloadTask(url, saveDir);
    mStatus = START_DOWNLOAD;
    new Thread(task).start();

  }
 
  final class DownloadTask implements Runnable {
    private String url;
    private File saveDir;
    FileDownloader loader;

    public DownloadTask(String url, File saveDir) {
      this.url = url;
      this.saveDir = saveDir;
    }

    public void run() {

      try {

        loader = new FileDownloader(mContext, url, saveDir, 1);
        loader.download(new DownloadProgressListener() {

          @Override
          public void onDownloadSize(int size) {
            // Integer percentage: 512 of 1024 bytes gives 50. At 100 the step becomes
            // DOWNLOAD_READY and the install is handed to the main handler's thread rather than
            // run on this one.
            int progress = size * 100 / loader.getFileSize();
            android.util.Log.d(TAG, "download progress:" + progress);

            if (progress >= 100) {

              mStatus = DOWNLOAD_READY;
              mainThreadTaskHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);

            }
          }
        });

      } catch (Exception e) {
        // On any download exception, observers are told, the step returns to NA so update can be
        // retried, and CLib is sent an event for the device handle.
        e.printStackTrace();
        if (callBackHandler != null) {

          synchronized (callBackHandler) {
            callBackHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
          }
        }
        mStatus = NA;
        CLib.sendEvent(0, 4, devHandle,0);
        android.util.Log.e(TAG, "download error, url=" + url);
      }
    }
  }

  /**
   * Starts polling only when none is running, and resets the limit to the normal 24 polls.
   */
  private void startQuery() {
    if (0 == queryCount) {
      stopQuery();
      mainThreadTaskHandler.postDelayed(refreshUpInfo, POST_REFRESH_QUERY_INFO);
      queryCount = 1;
      maxCount = NORMAL_REFRESH_COUNT;
    }
  }

  private void stopQuery() {
    queryCount = 0;
    mainThreadTaskHandler.removeCallbacks(refreshUpInfo);
  }

  /**
   * Removes ext type 52 or 72 slaves with non-zero status from a subtype-30 gateway, and casts
   * every obj to Slave.
   */
  @Deprecated
  private void unBindRmtDev() {
    
    DevInfo info = MyUtils.getDevByHandle(devHandle, Config.getInstance(mContext).getAirPlugIsPhoneUser());
    if (info == null || info.sub_type != 30 || info.num_objs == 0) {
      return;
    }
    Obj[] os = info.objs;
    for (Obj o : os) {
      Slave slave = (Slave) o;
      if ((slave.ext_type == 52 || slave.ext_type == 72)
          && slave.status != 0) {

        RFDevGwInfo.RFGWDevDel(devHandle, new int[] {slave.handle}, slave.sn);
      }
    }
  }

  /**
   * Scans only the slave range of objs. For ext type 52 or 72 slaves, status 0 triggers a join,
   * and status 2 tries one automatic upgrade and ends the scan.
   */
  private void autoBindOrUpdateRmt(@NonNull DevInfo info) {

    for (int i = info.idx_slave; i < info.idx_slave + info.num_slave; i++) {
      Slave slave = (Slave) info.objs[i];
      if (slave.ext_type == 52
          || slave.ext_type == 72) {

        if (slave.status == 0) {

          CLib.ClRFGWJionAction(info.handle, slave.sn);
        } else if (slave.status == 2) {

          autoUpdateRmt(info.sn, slave.ext_type);
          break;
        }
      }
    }
  }

  /**
   * Times are epoch seconds under a per-gateway key: with last = 1000 and now = 1070, the gap of
   * 70 > 60 allows an attempt. The timestamp is stored only when update actually starts.
   */
  private void autoUpdateRmt(long sn, int extType) {
    int now = (int) (System.currentTimeMillis() / 1000);
    int last = Config.getInstance(CLibApplication.getAppContext()).restoreIntValue("com.rfgw.dw.rmt.upspace_" + sn);

    if (isUpgradeExttype(extType) && (now - last) > SF_REMOTOR_UPGRADE_SPACE) {

      if (update(extType)) {
        Config.getInstance(CLibApplication.getAppContext()).storeIntValue(now, "com.rfgw.dw.rmt.upspace_" + sn);
      }
    }
  }

  /**
   * Calls canUpgrade, so the text also reflects online state and available upgrades.
   */
  public String toString() {
    return "status=" + mStatus + ", gwInfo.is_upgrade="
        + ((gwInfo != null) ? gwInfo.is_upgrade : "null") + ", canUpgrade="+canUpgrade()
        + ", exttype=" + curExtType;
  }

}
