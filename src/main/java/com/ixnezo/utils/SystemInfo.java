/*
 * Gathers device, app and display facts into one lazily created shared instance whose public
 * fields callers read directly. initConstantInfo fills the package, version, screen, memory and
 * call-capability fields from a Context and should run first; isTopActivity checks for this by
 * testing packageName. initWindowSizeInfo later measures the content container and persists its
 * height, and getContainerHeight falls back to that persisted value while the field is still zero.
 * netState and wifiSSID are plain fields assigned by callers, which netWorkStatToString and
 * isWifiConnected only read.
 */
package com.ixnezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 系统，设备，物理机信息
 *
 */
public class SystemInfo
{
	public static final String TAG = "SystemInfo";
	private static final String SF_SCREEN_HEIGHT = "screen.h";
	
	private static SystemInfo instance_ = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SystemInfo getInstance()
	{
		if(instance_==null)
		{
			instance_ = new SystemInfo();
		}
		return instance_;
	}
	public final String manufacturer = android.os.Build.MANUFACTURER; // 制造商
	public final String product = android.os.Build.PRODUCT; // 产品名
	public final String hardware = android.os.Build.HARDWARE;	//手机型号
	public final String software = android.os.Build.DISPLAY;   //手机操作系统
	
	public final int android_sdk = android.os.Build.VERSION.SDK_INT;//安卓系统版本
	public final String os = android.os.Build.VERSION.RELEASE;// 操作系统版本
	
	public float density;
	
	public int widthPx; 	//窗口宽度像素数
	public int heightPx; 	//窗口高度像素数
	public static final int NET_STATE_WOKE_WIFI = 1;
	public static final int NET_STATE_WOKE_2G	= 2;
	public static final int NET_STATE_WOKE_3G	= 3;
	public static final int NET_STATE_WOKE_4G	= 4;
	public static final int NET_STATE_DISABLED	= -1;
	
	public static final int SCREEN_ON		= 1;
	public static final int SCREEN_OFF 	= 2;
	public static final int SCREEN_DISABLE = 3;
	
	/**
	 * Holds one of the NET_STATE_* codes; nothing in this class assigns it, so it stays 0 until a
	 * caller sets it.
	 */
	public int netState;	//网络(wifi/2g/3g/4g)
	//当前wifi的ssid
	public String wifiSSID;
	
	
	public int screen_state;
	
	/**
	 * Filled by initConstantInfo from the memory info's foreground threshold, converted from bytes
	 * to MiB.
	 */
	public long appAllowMem;	//APP可用最大内存,单位mb
	
	/**
	 * Holds the value of Process.myUid(), the user id the process runs under, fixed at
	 * construction.
	 */
	public final int process_uid; // 进程ID
	public String packageName;
	public String versionName;
	/**
	 * Stored as text, e.g. a version code of 42 becomes "42".
	 */
	public String versionCode;
	public long totalMem;	//单位M

	//ui的相关信息(激活)
	public int tabBarHeight;
	public int actionBarHeight;
	public int containerHeight;
	
	//是否是可以打电话设备
	public boolean isCallPhone;
	private SystemInfo()
	{
		process_uid = android.os.Process.myUid();
	}
	
	/**
	 * Maps netState to a display label; 0, NET_STATE_DISABLED and any unknown code keep the
	 * default 无网络 label.
	 */
	private String netWorkStatToString()
	{
		String name = "无网络";
		switch (netState)
		{
		case SystemInfo.NET_STATE_WOKE_WIFI:
			name = "Wi-Fi";
			break;
		case SystemInfo.NET_STATE_WOKE_2G:
			name = "2G";
			break;
		case SystemInfo.NET_STATE_WOKE_3G:
			name = "3G";
			break;
		case NET_STATE_WOKE_4G:
			name = "4G";
		default:
			break;
		}
		return name;
	}
	
	/**
	 * Prints to standard output; most values here are only meaningful after initConstantInfo has
	 * run.
	 */
	public void dumpSystemInfo()
	{
		System.out.println("手机型号：" + hardware);
		System.out.println("手机操作系统:" + software + "   安卓系统版本:" + android_sdk);
		System.out.println("屏幕像素:" + widthPx + "x" + heightPx +" px" +":dip="+ density);
		System.out.println("手机内存:" + totalMem + "MB");
		System.out.println("网络状态：" + netWorkStatToString());
		System.out.println("包名:" + packageName);
		System.out.println("App版本:" + versionCode);
		System.out.println("APP最大可使用内存:" + appAllowMem + "MB");
		System.out.println("进程ID:" + process_uid);
	}

	/**
	 * 界面高度计算,获取到title,tab的相关信息,并存储
	 */
	private void initComfirBarHeight(Context context)
	{
		// Loads both bar heights only once, using a zero action bar height as the not-yet-loaded
		// marker.
		if(0 == actionBarHeight)
		{
			actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_title_size);
			tabBarHeight = context.getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		}
	}
	
	/**
	 * 初始化包含的视图窗口信息
	 */
	public void initWindowSizeInfo(ViewGroup att)
	{
		initComfirBarHeight(att.getContext());
		// This local shadows the field; the field changes further down only when the adjusted
		// value differs from it.
		int containerHeight = att.getMeasuredHeight();
		// When the measured height equals the full display height taken in initConstantInfo, the
		// method returns without updating or storing anything.
		if(containerHeight == heightPx)
			return;

		Config conf = Config.getInstance(att.getContext());
		// For a list inside a tab page the tab bar height is added back, e.g. a 1600 px
		// measurement with a 150 px tab bar is recorded as 1750.
		if(conf.isWujiaListInTabPage())
			containerHeight += tabBarHeight;
		
		// Writes to local storage only on change, keeping the stored value and the field in step.
		if(containerHeight != this.containerHeight)
		{
			this.containerHeight = containerHeight;
			LocalInfoStoreUtils.getInstance().storeInt(SF_SCREEN_HEIGHT, containerHeight);
 		}
		
		
		Log.d(TAG, "containerHeight=" + this.containerHeight);
	}
	
	public int getContainerHeight()
	{
		// Zero means no height has been set during this run, so the value persisted under screen.h
		// is returned, defaulting to 0.
		if(containerHeight==0)
		{
			return LocalInfoStoreUtils.getInstance().restoreInt(SF_SCREEN_HEIGHT, 0);
		}
		else
		{
			return containerHeight;
		}
	}
	
	public void initConstantInfo(Context context)
	{
		// Called for its side effect of setting isCallPhone; the return value is not used.
		isCallPhoneDevice(context);
		packageName = context.getPackageName();
		
		PackageInfo info;
		try
		{
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (info != null)
			{
				versionName = info.versionName;
				if(versionName==null)
				{
					// A null version name becomes "0", so getVersionName and later readers see a
					// non-null string.
					versionName = "0";
				}
				versionCode = info.versionCode + "";
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// On lookup failure the version fields keep their old values and the remaining setup
			// still runs.
			Log.e("an error package info", e.getMessage());
		}
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		widthPx = dm.widthPixels;
		// Full display size in pixels; initWindowSizeInfo compares heightPx with the measured
		// container height.
		heightPx = dm.heightPixels;
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		try 
		{
			// 通过反射读取,字段不存在时忽略
			Field fTotalMem = Class.forName("android.app.ActivityManager$MemoryInfo").getField("totalMem");
			Field fAppAllowMem = Class.forName("android.app.ActivityManager$MemoryInfo").getField("foregroundAppThreshold");
			
			if(fTotalMem != null)
			{
				Object value = fTotalMem.get(memInfo);
				if(value != null)
				{
					// The long field comes back boxed; shifting right by 20 turns bytes into MiB,
					// e.g. 2147483648 >> 20 = 2048.
					totalMem = ((Long)value)>>20;
				}
			}
			
			if(fAppAllowMem != null)
			{
				Object value = fAppAllowMem.get(memInfo);
				if(value != null)
				{
					appAllowMem = ((Long)value)>>20;
				}
			}
		}
		catch (Exception e) 
		{
			//ignore
		}

	}
	
	
	public boolean isTopActivity(Context context)
	{
		// packageName is set only by initConstantInfo, so null means that method has not run.
		if (packageName == null)
		{
			android.util.Log.e(TAG, "you must call initConstantInfo() first");
			return false;
		}
		
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    // Only the most recent task is requested; the app counts as on top when that task's top
	    // activity belongs to this package.
	    List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(1);  
	    if (taskinfo != null && taskinfo.size() > 0)
	    {  
	        if (packageName.equals(taskinfo.get(0).topActivity.getPackageName()))
	        {  
	            return true;  
	        }  
	    }  
	    return false;
	}
	
	public long getAppTx(Context context)
	{
		return getTrafficStats(context, false);
	}
	
	public long getAppRx(Context context)
	{
		return getTrafficStats(context, true);
	}
	
	@NonNull
	public String getVersionName() {
		if (versionName == null)
			return "";
		return versionName;
	}
	
	private long appTx;
	private long appRx;
	
	/**
	 * Looks up this package's uid and returns its cumulative TrafficStats byte count, received
	 * when isRx is true and sent otherwise; if the lookup throws, uid stays 0.
	 */
	private long getTrafficStats(Context context, boolean isRx) 
	{
		int uid = 0;
		PackageManager pm = context.getPackageManager();
		try {
			uid = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		long rx = TrafficStats.getUidRxBytes(uid);
		long tx = TrafficStats.getUidTxBytes(uid);
		if(isRx)
			return rx;
		else
			return tx;
	}

	private boolean isCallPhoneDevice(Context context) {
		TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = tel.getPhoneType();
		// Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, marks the device as able
		// to place calls.
		if(phoneType==TelephonyManager.PHONE_TYPE_NONE)
		{
			isCallPhone = false;
		}
		else
		{
			isCallPhone = true;
		}
		return isCallPhone;
	}
	
	public boolean isWifiConnected() {
		return netState == NET_STATE_WOKE_WIFI;
	}
}
