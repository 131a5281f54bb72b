/*
 * Tracks one device's firmware upgrade from update check through download, transfer to the device
 * and completion, as a small state machine held in status (NOT_APPLICABLE up to UPGRADE_COMPLETE).
 * Device events arrive through filterEvent, which schedules a delayed upgrade check, marks the
 * device upgradable and feeds transfer progress. getUpfirmeware then picks the Wi-Fi module or the
 * microcontroller image, reuses a file already stored under a per-type directory or downloads it
 * on a background thread, and hands the file to CLib. The static hasUpgradingDevice counter and
 * the wake lock are shared by all instances, so the screen stays on while any device is
 * transferring.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.httpdownload.DownloadProgressListener;
import com.ixnezo.httpdownload.FileDownloader;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BadgeView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.util.List;

public class PhoneHandleDevUpgrade {
	/**
	 * Counts the instances currently transferring firmware, across all devices. It goes up when
	 * CLib accepts an upgrade and down on failure, completion or download error, and the wake lock
	 * is released only once it reaches zero or below.
	 */
	private static int hasUpgradingDevice=0;
	/**
	 * True while the shared wake lock is held, so keepAllScreenOn acquires at most one lock for
	 * all devices together.
	 */
	private static boolean hasSetKeepScreenOnFlag=false;
	public static final int NOT_APPLICABLE=-1;
	public static final int UPGRADE_CANUPGRADE=0;
	public static final int DOWNLOADING=1;
	public static final int DOWNLOAD_READY=2;
	public static final int UPLOADING=3;
	public static final int UPLOAD_READY=4;
	public static final int UPGRADING=5;
	public static final int UPGRADE_COMPLETE=6;
	/**
	 * Transfer progress from upLoadingCallBack, clamped to 100 once the transfer is complete.
	 */
	private int process;
	/**
	 * Download percentage, written from the download thread.
	 */
	int download_process;
	private DevStateInfo devStateInfo;
	private UpgradeComplete upgradeListener;
	/**
	 * Records the device going to devOffline and then devOnline while status is UPGRADING;
	 * completion is reported only after both steps have happened in that order.
	 */
	private enum UpgradingState{na,devOffline,devOnline,}
	private UpgradingState upState=UpgradingState.na;
	
	/**
	 * Stages are compared by their numeric order, so for example isUpgrading treats the values 1
	 * through 5 as in progress.
	 */
	int status=NOT_APPLICABLE;
	/**
	 * Copied from DevStateInfo in getUpfirmeware; when both flags are true, the Wi-Fi module path
	 * (canUpdate) wins in every branch below.
	 */
	private boolean canUpdate = false;
	private boolean stmCanUpdate = false;
	public boolean hasCheckedUpdate = false;  // 是否检查过升级状态
	/**
	 * Assigned only when a download starts; update() takes the first file listed in it.
	 */
	private File saveDir=null;// 保存下载固件的目录
	long devSn;
	private String strSn;
	int devHandle;
	Handler downLoadHandler;
	private Context contextApplication;
	private FileUtils fileUtils;
	/**
	 * Shared by all instances and guarded by hasSetKeepScreenOnFlag.
	 */
	private static PowerManager.WakeLock mWakeLock = null;
	public interface UpgradeComplete{
		public void upgradeCompleteListener(int dev_handle);
	}

	
	/**
	 * Caches the serial number, its formatted form and the handle; refreshUpInfo later rejects any
	 * DevInfo whose sn or handle differs from these.
	 */
	public PhoneHandleDevUpgrade(Context context,DevInfo devInfo){
		devSn=devInfo.sn;
		strSn=MyUtils.FormatSn(devSn);
		devHandle=devInfo.handle;
		contextApplication=context.getApplicationContext();
		fileUtils = new FileUtils(contextApplication);
	}
	
	public int getCurrentStatus() { return status; }
	
	public boolean isUpgrading() {
		// Strictly between 0 and 6, so DOWNLOADING through UPGRADING count as upgrading, while
		// NOT_APPLICABLE (-1), UPGRADE_CANUPGRADE (0) and UPGRADE_COMPLETE (6) do not.
		if(status > UPGRADE_CANUPGRADE && status < UPGRADE_COMPLETE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public int getProcess() {
		// Progress means something only in the two active transfer stages; every other stage
		// reports 0.
		return ((status == DOWNLOADING ) || (status == UPLOADING )) ? process : 0;
	}

	public int getDownProcess() {
		return ((status == DOWNLOADING ) || (status == UPLOADING )) ? download_process : 0;
	}
	
	public boolean getCanUpdate() { return canUpdate||stmCanUpdate; }
	
	public PhoneHandleDevUpgrade refreshUpInfo(DevInfo devInfo){
		// Attaches this tracker only to a DevInfo that describes the same device; any other
		// DevInfo is left untouched.
		if(devInfo == null || devSn != devInfo.sn || devHandle !=devInfo.handle)
			return this;
		devInfo.upInfo=this;
		return this;
		
	}
	
	public void download(){
		// Refuses to start while the master device reports a slave upgrade, and shows a reminder
		// toast instead.
		if (checkUpdateAndRemind()) {
			getUpfirmeware();
		}
	}
	
	public boolean isBusy() {
		
		// Finds the user that owns this handle and asks that user's master device whether a slave
		// is upgrading. The result is false when either lookup returns null.
		boolean rst = false;
		
		UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(devHandle);
		
		if (userInfo != null) {
			DevInfo devInfo = userInfo.getMasterDeviceInfo();
			if (devInfo != null) {
				rst = devInfo.isSlaveUpgrading();
			}
		}
				
		return rst;
	}
	
	private boolean checkUpdateAndRemind() {
		boolean canUpdate = true;
		
		if (isBusy()) {
			Context context = CLibApplication.getAppContext();
			AlertToast.showAlert(context, context.getString(R.string.rf_gw_remind_upgrading));
			canUpdate = false;
		}
		
		return canUpdate;
	}
	private boolean upgrade(String filepath) {
		boolean bret = false;
		// Stays -1 when neither canUpdate nor stmCanUpdate is set, which then takes the failure
		// branch.
		int result = -1;
		if (FileUtils.checkFilePathExists(filepath)) {
			if (canUpdate) {
				Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
				result = CLib.ClDevUpdateCli(devHandle,filepath);
			} else if (stmCanUpdate) {
				// 单片机升级
				Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
				result = CLib.ClDevStmUpdateCli(devHandle, filepath);
			}
			// On a nonzero result, status falls back to UPGRADE_CANUPGRADE and the same event as
			// pushUpgradeEvent is sent again. On 0, status becomes UPLOADING, the device is
			// counted and the screen is kept on. A missing file returns false and leaves status
			// unchanged.
			if(result != 0){
				AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.htchp_firmware_update_fail));
				status=UPGRADE_CANUPGRADE;
				CLib.sendEvent(0, 4, devHandle, 0);
				Log.File.d("handle = " + devHandle+"  filepath = "+filepath);
			}
			else{
				status=UPLOADING;
				bret = true;
				hasUpgradingDevice++;
				keepAllScreenOn();
			}
		}
		return bret;
	}
	
	public boolean update() {
		// Called once a download reaches 100 percent. It sends the first file listed in saveDir to
		// CLib, exactly as upgrade does, and returns false without changing status when the
		// directory is empty or the busy check fails.
		boolean bret = false;
		if (checkUpdateAndRemind()) {
			String path = saveDir.getAbsolutePath();
			if (FileUtils.listPathFiles(path) != null && FileUtils.listPathFiles(path).size() > 0) {
				String filepath = FileUtils.listPathFiles(path).get(0).getAbsolutePath();
				if (FileUtils.checkFilePathExists(filepath)) {
					// 下载完成后 进行升级
					int result = -1;
					if (canUpdate) {
						// wifi模组升级
						Log.File.d("PhoneHandleDevUpgrade--- wifi模组升级");
						result = CLib.ClDevUpdateCli(devHandle,filepath);
					} else if (stmCanUpdate) {
						// 单片机升级
						Log.File.d("PhoneHandleDevUpgrade--- 单片机升级");
						result = CLib.ClDevStmUpdateCli(devHandle, filepath);
					}
					if(result != 0){
						AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.htchp_firmware_update_fail));
						status=UPGRADE_CANUPGRADE;
						CLib.sendEvent(0, 4, devHandle, 0);
						Log.File.d("handle = " + devHandle+"  filepath = "+filepath);
						bret = false;
					}
					else{
						status=UPLOADING;
						bret = true;
						hasUpgradingDevice++;
						keepAllScreenOn();
					}
				}
			}
		}
		return bret;
		
	}


	

	public void filterEvent(int event,int obj_handle,int err_no,String vender_id){
		// Codes 2 and 11 during UPLOADING abort the transfer and drop this device's share of the
		// screen lock. Code 3 clears all upgrade state and checks again; 4 and 26 only request a
		// check. Code 39 carries transfer progress in err_no, and 34 re-reads the device state.
		// All other codes are ignored.
		Log.File.d("filterEvent  event=" + event+" obj_handle="+obj_handle+" err_no="+err_no+" vendor_id="+vender_id);
		switch (event) {
		case 2:
			if(status == UPLOADING){
				status = NOT_APPLICABLE;
				hasUpgradingDevice--;
				resetScreenLock();
				AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.v3_upgrate_failed));
			}
			break;
		case 11:
			if(status == UPLOADING){
				status = NOT_APPLICABLE;
				hasUpgradingDevice--;
				resetScreenLock();
				AlertToast.showAlert(contextApplication, contextApplication.getString(R.string.v3_upgrate_failed));
			}
			break;
		case 3:
			process = 0;
			// resetStatus does not clear stmCanUpdate or hasCheckedUpdate, so they are cleared
			// here to let checkUpInfo run again.
			resetStatus();
			stmCanUpdate = false;
			hasCheckedUpdate = false;
			checkUpInfo(vender_id);
			break;
			
		case 4:
			checkUpInfo(vender_id);
			break;
			
		case 26:
			checkUpInfo(vender_id);
			break;
		case 39:
			// For this event, err_no carries the progress percentage.
			upLoadingCallBack(event,obj_handle,err_no);
			break;
		case 34:
			devStateInfo=CLib.ClGetDevStateInfo(devHandle);
			if ((devStateInfo!=null)&&(devStateInfo.can_update || devStateInfo.stm_can_update)) {
				status=UPGRADE_CANUPGRADE;
				// Either firmware being upgradable is enough to mark the device upgradable and
				// broadcast it.
				pushUpgradeEvent();
			}
			break;
		default:
			break;
		}
	}
	
	private void pushUpgradeEvent(){
		CLib.sendEvent(0, 4, devHandle, 0);
	}
	
	public void upgradingEvent(int event,int obj_handle,int err_no){
		// Acts only while status is UPGRADING. Event 2 sets devOffline, and a later event 3 moves
		// to UPGRADE_COMPLETE and notifies the listener; an event 3 without an earlier 2 is
		// ignored.
		if(obj_handle != devHandle) return ;
		switch (event) {
		case 2:
			if(status == UPGRADING){
				upState=UpgradingState.devOffline;
			}
			break;
		case 3:
			if(status == UPGRADING ){
				if(upState==UpgradingState.devOffline){
					upState=UpgradingState.devOnline;
					status=UPGRADE_COMPLETE;
					if(upgradeListener!=null){
						upgradeListener.upgradeCompleteListener(devHandle);
					}
				}
			}
			break;
		default:
			break;
	}
	}
	
	public void setDownLoadCallbackHandler(Handler downHandler){
		downLoadHandler=downHandler;
	}
	
	private final class UIHanderCallback implements Handler.Callback{
		@Override
		public boolean handleMessage(Message msg) {
			// Size and sn default to 0 when the message has no data. The size is stored as
			// download progress only for DOWNLOADING messages whose sn resolves to a user.
			int size=0;
			long sn=0;
			if(msg.getData() !=null){
				Bundle bundle = msg.getData();
				size=bundle.getInt("size");
				sn=bundle.getLong("sn");
			}
			UserInfo userInfo = UserManager.sharedUserManager().findUserBySn(sn);
			switch (msg.what) {
			case DOWNLOADING:
				if (userInfo != null) {
					download_process=size;
				}				
				break;
			default:
				break;
			}
			return true;
		}
	}
	

	

	public void upLoadingCallBack(int event,int obj_handle,int process){
		// Every report is stored. Only at 100 or more while UPLOADING does the count drop, the
		// lock get released and status move to UPGRADE_COMPLETE.
		this.process = process;
		Log.File.d("PhoneHandleDevUpgrade---升级进度"+this.process);
		if(status == UPLOADING&&this.process>=100){
			this.process=100;
			hasUpgradingDevice--;
			resetScreenLock();
			status=UPGRADE_COMPLETE;
		}
	}
	
	public void resetStatus(){
		// Returns to NOT_APPLICABLE and drops the download handler and the completion listener.
		upState=UpgradingState.na;
		status = NOT_APPLICABLE;
		canUpdate =false;
		downLoadHandler =null;
		upgradeListener =null;
	}

	
	public void checkUpInfo(String vender_id){

		// Runs at most once until hasCheckedUpdate is cleared, and never for a null or empty
		// vendor id.
		if (hasCheckedUpdate || vender_id == null || vender_id.length() <= 0)
		{
			return ;
		}
		hasCheckedUpdate = true;
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one; the check runs 3000 ms later.
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
        		Log.File.d("开始检查 "+devSn+" 升级状态...");
        		int ret = CLib.ClDevUpgradeCheck(devHandle, 1);
        		Log.File.d("ClDevUpgradeCheck ret="+ret);
            }

            }, 3000);
	}
	
	public void getUpfirmeware(){
		devStateInfo=CLib.ClGetDevStateInfo(devHandle);
		if(devStateInfo!=null){
			Log.File.d("PhoneHandleDevUpgrade--- can_update = " + devStateInfo.can_update);
			Log.File.d("PhoneHandleDevUpgrade--- stm_can_update = " + devStateInfo.stm_can_update);
			Log.File.d("PhoneHandleDevUpgrade--- release_url = "+ devStateInfo.release_url);
			Log.File.d("PhoneHandleDevUpgrade--- stm_release_url = " + devStateInfo.stm_release_url);
			// Both flags are copied before startUpdate because the path lookup and file matching
			// there read them. Nothing happens when the state is null or neither flag is set.
			if ((devStateInfo.can_update || devStateInfo.stm_can_update)
				&& nativeIdentity()){
				canUpdate=devStateInfo.can_update;
				stmCanUpdate=devStateInfo.stm_can_update;
				String upgradeBasePath = fileUtils.dirForApp() + File.separator + "upgrade";
				
				startUpdate(devStateInfo, upgradeBasePath, strSn);						
			}
		}
	}
	
	public void keepAllScreenOn(){
		// A leftover lock is released first if no device is counted. Then a single screen-bright
		// wake lock is acquired for the whole app when none is held.
		resetScreenLock();
		if(hasSetKeepScreenOnFlag == false){
			PowerManager pm = (PowerManager) contextApplication.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Debug");
			mWakeLock.acquire(); 
			hasSetKeepScreenOnFlag=true;
		}
	}
	
	public void resetScreenLock(){
		if(mWakeLock != null){
			// The lock is kept while any other instance is still counted as transferring.
			if(hasUpgradingDevice <=0 ){
				mWakeLock.release();
				mWakeLock=null;
				hasSetKeepScreenOnFlag=false;
			}
		}
	}
	
	private boolean nativeIdentity(){
		return true;
	}
	
	public boolean getCanShowUpgrade(DevInfo devInfo){

		// True only for a non-null, online device whose isUpgradeRead holds, and only when the
		// app-wide update alert setting is on.
		if(devInfo ==null || devInfo.is_online == false || !devInfo.isUpgradeRead() || !Config.getInstance().getUpdateAlert()){ //标记没了 就算有新版本也不提示了
			return false;
		}
		return true;
	}

	
	private String getUpgrateDevPath(long sn) {
		// Builds <storage root>/<app dir>/upgrade/dev or stm/<formatted sn>. dev is used when
		// canUpdate, stm when only stmCanUpdate, and no subfolder when both are false. The root is
		// the SD path when fileUtils.hasSD, otherwise the internal files path.
		String strSn = MyUtils.FormatSn(sn);
		String filePath=fileUtils.dirForApp() + File.separator + "upgrade";
		if (canUpdate) {
			filePath += File.separator + "dev" + File.separator + strSn;
		} else if (stmCanUpdate) {
			filePath += File.separator + "stm" + File.separator + strSn;
		}
		if(fileUtils.hasSD()){
			filePath=fileUtils.getSDPATH() + File.separator + filePath;
		}else{
			filePath=fileUtils.getFILESPATH() + File.separator + filePath;
		}
		return filePath;		
	}
	
	private String getUpgrateDevPath(String devType) {

		// Same layout keyed by the type directory; for example sub_type 3 and ext_type 7 give
		// .../upgrade/dev/3-7 for Wi-Fi firmware.
		String filePath=fileUtils.dirForApp() + File.separator + "upgrade";
		if (canUpdate) {
			filePath += File.separator + "dev" + File.separator + devType;
		} else if (stmCanUpdate) {
			filePath += File.separator + "stm" + File.separator + devType;
		}
		if(fileUtils.hasSD()){
			filePath=fileUtils.getSDPATH() + File.separator + filePath;
		}else{
			filePath=fileUtils.getFILESPATH() + File.separator + filePath;
		}
		return filePath;
	}

	//升级路径根据型号来隔离
	
	private String findUpgradeFile(DevStateInfo devStateInfo, String localBasePath) {
		// Returns the path of the first stored file whose name appears in the matching release
		// URL, so a file not named in the current URL is skipped. Returns null when the directory
		// is missing or empty or nothing matches.
		String ret = null;

		if(devStateInfo == null || TextUtils.isEmpty(localBasePath)){
			return null;
		}
		
		File filePath = new File(localBasePath);
		if(!filePath.exists() || !filePath.isDirectory()){
			return null;
		}
		
		List<File> files = FileUtils.listPathFiles(filePath.getAbsolutePath());
		if(files == null || files.isEmpty()){			
			return null;
		}

		if(canUpdate){
			for(File file : files)
			{
				if(devStateInfo.release_url.contains(file.getName())){
					ret = file.getPath();
					break;
				}
			}
		}else if(stmCanUpdate){
			for(File file : files)
			{
				if(devStateInfo.stm_release_url.contains(file.getName())){
					ret = file.getPath();
					break;
				}
			}
		}
		
		return ret;
	}

	private String getDevTypeDir() {

		// Joins sub_type and ext_type as "sub-ext". It is null when no device is known for the
		// handle, which makes startUpdate return without doing anything.
		String devTypeDir = null;
		
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, false);
		
		if (devInfo != null) {
			devTypeDir = devInfo.sub_type + "-" + devInfo.ext_type;
		}
				
		return devTypeDir;
	}
	
	private void startUpdate(DevStateInfo devStateInfo, String upgradeBasePath, String strSn) {
		
		// Runs only below DOWNLOADING, meaning NOT_APPLICABLE or UPGRADE_CANUPGRADE, so a repeated
		// call during an upgrade is ignored.
		if (getCurrentStatus() < DOWNLOADING) {

			//先找到本地是否以及下载过固件
			String devType = getDevTypeDir();
			if (TextUtils.isEmpty(devType)) {
				return;
			}
			
			String localUpgradeBaseFilePath = getUpgrateDevPath(devType);
			String localUpgradeFilePath = findUpgradeFile(devStateInfo, localUpgradeBaseFilePath);
			if (!TextUtils.isEmpty(localUpgradeFilePath)) {
				// A matching stored file skips the download and goes straight to the transfer.
				status = DOWNLOAD_READY;				
				Log.File.d("PhoneHandleDevUpgrade---找到升级文件，直接升级，路径："+localUpgradeFilePath);
				upgrade(localUpgradeFilePath);
			}
			else {
				Log.File.d("PhoneHandleDevUpgrade---没有升级文件，开始下载");
				status = DOWNLOADING;
				saveDir = new File(localUpgradeBaseFilePath);
				Log.File.d("PhoneHandleDevUpgrade---创建存储目录："+FileUtils.createDir(localUpgradeBaseFilePath));
				// The type directory is cleared before downloading because update() takes
				// whichever file is listed first.
				FileUtils.deleteDirectory(saveDir.getAbsolutePath());
				if (canUpdate) {
					// wifi模组下载
					Log.File.d("PhoneHandleDevUpgrade--- wifi模组下载");
					download(devStateInfo.release_url, saveDir,devSn);
				} else if (stmCanUpdate) {
					// 单片机下载
					Log.File.d("PhoneHandleDevUpgrade--- 单片机下载");
					download(devStateInfo.stm_release_url, saveDir,devSn);
				}
			}
		}
	}
	
	
	
	/* 下载线程 */
	final class DownloadTask implements Runnable {
		/**
		 * Runs one download on its own thread. Progress callbacks turn bytes into a percentage,
		 * for example 512000 of 1024000 gives 50. At 100 the status becomes DOWNLOAD_READY and
		 * update() sends the file from this same thread.
		 */
		FileDownloader loader;
		private String path;
		private File saveDir;
		private long sn;

		public DownloadTask(String path, File saveDir, long sn) {
			this.path = path;
			this.saveDir = saveDir;
			this.sn = sn;
		}

		@Override
		public void run() {
			try {
				// 实例化一个文件下载器
				loader = new FileDownloader(contextApplication, path, saveDir,1);

				// 开始下载
				loader.download(new DownloadProgressListener() {

					@Override
					public void onDownloadSize(int size) {
						int process = (size * 100) / loader.getFileSize();
						download_process= process;
						Log.File.d("PhoneHandleDevUpgrade---下载进度:"+process);
						
						if(process >=100){
							download_process=100;
							status= DOWNLOAD_READY;
							update();
							downLoadHandler =null;
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception sets status and progress back to UPGRADE_CANUPGRADE (0).
				status=UPGRADE_CANUPGRADE;
				download_process=UPGRADE_CANUPGRADE;
				hasUpgradingDevice--;
				resetScreenLock();
				Log.File.d("PhoneHandleDevUpgrade---下载错误");
				if(null != downLoadHandler){
					// A message with what -1 signals the failure to the registered handler;
					// clearing the handler means it is notified only once.
					downLoadHandler.sendMessage(downLoadHandler.obtainMessage(-1));
					downLoadHandler = null;
				}
			}
		}
	}
	
	
	private void download(String url, File saveDir,long sn) {

		task = new DownloadTask(url, saveDir,sn);
		Log.File.d("PhoneHandleDevUpgrade---开始下载");
		new Thread(task).start();
	}
	


	private DownloadTask task;
	private BadgeView devUpIconBadge;
	public void showDevUpViewIconNew(View badgeBtn){
		// The badge is created once, attached to the first view passed; later calls reuse it and
		// only show it when it is hidden.
		if(this.devUpIconBadge == null){
			devUpIconBadge = new BadgeView(contextApplication, badgeBtn);
			devUpIconBadge.setText("");
		}
		if(! devUpIconBadge.isShown()){
			devUpIconBadge.show();
		}
	}
	
	public void dismissDevUpViewIconNew(){
		if(this.devUpIconBadge != null && this.devUpIconBadge.isShown()){
			// Toggling here always hides the badge, because it runs only when the badge is shown.
			this.devUpIconBadge.toggle();
		}
	}	
	public int getUpgradeLevel(int value){
		// Maps a percentage to a drawable in 20-point bands: 45 falls in [40,60) and gives
		// upgrade40, 100 or more gives upgrade100, and negatives give upgrade0.
		int upgrade_level = R.drawable.upgrade0;
		
		if(value < 20){
			upgrade_level = R.drawable.upgrade0;
		}else if(value <40){
			upgrade_level = R.drawable.upgrade20;
		}else if(value <60){
			upgrade_level = R.drawable.upgrade40;
		}else if(value <80){
			upgrade_level = R.drawable.upgrade60;
		}else if(value < 100){
			upgrade_level = R.drawable.upgrade80;
		}else 
			upgrade_level = R.drawable.upgrade100;
		return upgrade_level;
	}
}
