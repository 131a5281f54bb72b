/*
 * Sets up the app only in the main process, which is the one whose process name equals the package
 * name. There, onCreate installs the crash handler, creates the main database and loads system
 * info. It then sets the device-type callback and the language, creates the linkage components
 * when they are supported, and starts CLibService. In any other process onCreate returns right
 * after logging. A static context and instance serve callers elsewhere, and a configuration change
 * reapplies the language on the current activity when it is a BaseActivity.
 */
package com.galmevo.airplug;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.WindowManager;

import com.ixnezo.clib.UserInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuJiaTypeHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.CrashHandler;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.logger.LoggerConfig;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CLibApplication extends Application
{
	/**
	 * Stays null outside the main process, so startService() then does nothing.
	 */
	private Intent clib_intent;
	protected CrashHandler crashHandle;
	private static CLibApplication instance;
	public static List<String> groupData = new ArrayList<String>();
	public static List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
	private boolean isAppActive;
	private boolean isLiving;
    
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();//全局变量
	/**
	 * Set at the top of onCreate in every process, the non-main ones included; null before
	 * onCreate runs.
	 */
	private static Context ctx;
    public WindowManager.LayoutParams getWindowParams(){  
        return windowParams;  
    } 
    
    public boolean getisAppActive(){
    	return isAppActive;
    }

    public boolean getIsLiving(){
    	return isLiving;
    }
    
    public void setisAppActive(boolean active){
    	isAppActive =active;
    }
    
    public static  Context getAppContext() {
    	return ctx;
        }
    
    /**
     * True only when some running process has this pid and a name equal to the package name, which
     * is the same main-process test onCreate makes.
     */
    private boolean isAppStarted() {
    
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        String packageName= this.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : list) {
            if (appProcess.pid == myPid &&  packageName.equals(appProcess.processName) ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the object assigned at the end of a main-process onCreate; if called before that, or
     * in another process, a plain new object is created and kept instead.
     */
    public static CLibApplication getInstance(){
        if(instance == null){
            instance = new CLibApplication();
        }
        return instance;
    } 
    
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	 
    	ctx = getApplicationContext();
    	// The logger is configured first, with its debug setting taken from whether the APK is
    	// debuggable.
    	LoggerConfig.initLogger(MyUtils.isApkDebugable(this));
    	
    	String curProcessName = CLibService.getRunningProcessName(this);
        String curPackageName = getPackageName();
        
        Log.Activity.i("init Clib Application, curProcess:" + curProcessName + " ," + "curPackageName = " + curPackageName );
        
        // only the main process initializes the application
        if (!curPackageName.equals(curProcessName)) {
        	Log.Activity.i("this is daemon process!");
        	return;
        } else {
        	isLiving = true;
        	isAppActive = true;
        	clib_intent = new Intent(getApplicationContext(),CLibService.class);
        	
        	System.out.println("----------------------------------------------------------");
        	System.out.println("--------本程序由样本科技工作室开发--------------");
        	System.out.println("准备启动程序..");
	    	System.out.println("启动程序崩溃转储信息...");
	        crashHandle = CrashHandler.getInstance();  
	        crashHandle.init(getApplicationContext());  
	        
	        System.out.println("数据库准备...");
	        SQLiteHelper.getInstance().create_main_db(this);
	
	        System.out.println("配置文件转换处理...");
	        System.out.println("初始化手机环境信息...");
	        SystemInfo.getInstance().initConstantInfo(this);

	        System.out.println("配置程序信息...");
	        // The device type is set before the language. OnSetAppDevType is protected, so a
	        // subclass can supply a different callback.
	        OnSetAppDevType();
	        setAppLanguage();
	        
	        System.out.println("启动 Clib 服务...");
	        // With linkage support, the app type is overwritten with 7, and the linkage manager
	        // and cache are created before the service starts.
	        if (Config.getInstance(this).is_support_linkage) {
	        	Config.getInstance(this).clib_app_type = 7;
	        	LinkageManager.getInstance();
	        	LinkageCache.getInstance(this).init();
			}
	        startService();
	        
	        System.out.println("程序启动结束，进入欢迎界面");
	        System.out.println("-------------------------------------------------");
	        // Assigned last, so getInstance() returns this object only after every step above has
	        // run.
	        instance = this;
        }
    }
    
    /**
     * Uses the saved language if LanguageManager supports it, then the device locale's language,
     * then "en". For example, an unsupported saved "xx" and an unsupported locale "fr" end in
     * "en".
     */
    private void setAppLanguage() {
        Config instance = Config.getInstance(this);
        String language = instance.getLanguage();
        if (!LanguageManager.getInstance().isSupportLanguage(language)) {
        	language = Locale.getDefault().getLanguage();
        	if (!LanguageManager.getInstance().isSupportLanguage(language)) {
        		language = "en";
        	}
        }
        instance.switchLanguage(language, getBaseContext());
    }
    
    public void stopClibService(){
    	stopService(clib_intent);
    }
    
    @Override
    public void onTerminate()
    {
    	super.onTerminate();
    }
    
    public void startService()
    {
    	if(clib_intent != null){
    		startService(clib_intent);
    	}
    }
    	
    @Override  
    public void onConfigurationChanged(Configuration config) {  
    	super.onConfigurationChanged(config);
        // Only a BaseActivity gets its language reapplied; any other foreground activity is left
        // as it is.
        Activity curActivity = ActivityManagement.getInstance().currentActivity();
        if (curActivity instanceof BaseActivity) {
        	((BaseActivity)curActivity).setSuperLanguage();
        }
    } 
    protected void OnSetAppDevType()
    {
        ShareData.setDevTypeCallback(new WuJiaTypeHelper());
        ShareData.getDevTypeCallback().setConfig();
    }
}
