/*
 * Static helpers that classify and format device serial numbers, phone numbers and numeric event
 * codes, convert between temperature units and screen units, resolve integer handles to device or
 * object records, and open vendor-specific permission screens. Handle lookups take a flag that
 * picks between querying the CLib layer directly and searching the users cached by UserManager.
 * Temperature display helpers read the unit chosen in Config on each call. lastClickTime is the
 * only mutable state shared across calls; the shared DecimalFormat is used by every serial-number
 * formatter.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

public class MyUtils {
    
    /**
     * Time in milliseconds of the last click that isFastDoubleClick accepted; it starts at 0, so
     * the first call always passes.
     */
    private static long lastClickTime;
    /**
     * Value expected in the top byte of a handle for isSlaveHandle to match.
     */
    private static final int HANDLE_ID_MACBEE_SLAVE = 2;

    /**
     * Pattern of twelve zeros pads serial numbers to at least 12 digits, e.g. 12345 becomes
     * "000000012345"; longer numbers keep all their digits.
     */
    static DecimalFormat nf = new DecimalFormat("000000000000");
    
    /**
     * Event codes checked by linear search in isDevInfoRefreshEvent; order does not matter and the
     * list is small.
     */
    private static final int[] devInfoRefreshEvents = { 
        4, 1201, 1215, 1241, 1242, 1265, 1268, 1275, 1284, 1285, 1286,
        1291, 1289, 2001, 1277, 1240, 1220, 1221, 1222, 1223, 1228, 1229, 1230, 1231, 1226, 1227
        };
    
    /**
     * 是否是需要刷新设备信息的事件
     */
    static public boolean isDevInfoRefreshEvent(int event){
        for(int e:devInfoRefreshEvents){
            if(e == event) return true;
        }
        return false;
    }
    
    /**
     * All of these codes fall inside 2100..2199, so any code matched here also passes isLaEvent.
     */
    private static final int laInfoRefreshEvent[] = {
        2121, 2101, 2139, 2102, 2104, 2106, 2105, 2115, 2113, 2140, 2142,
        2144, 2159, 2161, 2163, 2164, 2166, 2167
    };
    
    /**
     * 是否是局域网事件
     */
    static public boolean isLaEvent(int event){
        // Range test on the code alone, inclusive at both ends, so 2100 and 2199 both count.
        if(event >= 2100 && event <= 2199) return true;
        else return false;
    }
    
    /**
     * 是否是需要刷新局域网信息的事件
     */
    static public boolean isLaInfoRefreshEvent(int event){
        for(int e:laInfoRefreshEvent){
            if(e == event) return true;
        }
        return false;
    }
    
    /**
     * 获得二进制有效位，从低位开始计位
     * @return 二进制有效数据位
     */
    static public int getSetBit(int value){
        // Scans from bit 0 upward and stops at the first set bit, so the lowest set bit wins: 12
        // (binary 1100) gives 2, 0 gives -1, and a negative value with only the sign bit set gives
        // 31.
        int position = -1;
        for (int i = 0; i < 4 * 8; i++) {
            if ((value & (1 << i)) != 0) {
               position = i;
               break;
            }
        }
        return position;
    }
    
    /**
     * Returns exactly 32 entries, where index i holds 1 if bit i is set and 0 otherwise; 5 gives
     * [1,0,1,0,...] with 29 trailing zeros.
     */
    static public ArrayList<Integer> getSetBits(int value){
        ArrayList<Integer> setBits = new ArrayList<Integer>();
        for (int i = 0; i < 4 * 8; i++) {
            if ((value & (1 << i)) != 0) {
            	setBits.add(1);
            } else{
            	setBits.add(0);
            }
        }
        return setBits;
    }
    
    /**
     * Spaces are removed before checking, so a display form such as "0000 0001 2345" is accepted;
     * the result must be exactly 12 ASCII digits, and mac must not be null.
     */
    static public boolean isSn(String mac){
        mac = mac.replaceAll(" ", "");
        if(mac.length() != 12) return false;
        else {
            for(int i = 0; i < mac.length(); i++){
                if((mac.charAt(i) > '9')||(mac.charAt(i) < '0')) return false;
            }
            return true;
        }
    }
    
    /**
     * Accepts only 11 ASCII digits with a leading '1'; null, other lengths and any sign or
     * separator are rejected.
     */
    static public boolean isPhoneNumber(String phone){
        
        if(phone == null || phone.length() != 11 || phone.charAt(0) != '1') return false;
        for(int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if(c>='0'&&c<='9'){
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires 12 characters that parse as a long and that start with "101".
     */
    public static boolean isEPlug(String sn){
        if(sn==null || sn.length()!=12){
            return false;
        }
        try{
            // Used only as a numeric check; the parsed value is discarded and a parse failure
            // returns false.
            Long.valueOf(sn);
        }catch (NumberFormatException e){
            return false;
        }
        if (sn.substring(0,3).equals("101")){
            return true;
        }
        return false;
    }

    /**
     * Same 12-character numeric check as isEPlug, but accepts a leading "6" or a leading "808".
     */
    public static boolean isAirPlug(String sn){
        if(sn==null || sn.length()!=12){
            return false;
        }
        try{
            Long.valueOf(sn);
        }catch (NumberFormatException e){
            return false;
        }
        if (sn.substring(0,1).equals("6") || sn.substring(0,3).equals("808")){
            return true;
        }

        return false;
    }
    
    /**
     * Both sides are trimmed before the exact comparison, so " 13800000000" matches "13800000000";
     * a null list returns false and number must not be null.
     */
    static public boolean containPhoneNumber(String number, String[] qualifiedUnbindTels){
        if(qualifiedUnbindTels != null){
            for(int i = 0; i < qualifiedUnbindTels.length; i++){
                if(qualifiedUnbindTels[i].trim().equals(number.trim())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes characters 8 to 11 of the padded 12-digit form, e.g. 12345 gives "2345".
     */
    static public String FormatSnLastSet(long id) {
        String sId = FormatSn(id);
        return sId.substring(8, 12);
    }
    
    /**
     * Negative ids would be formatted with a leading minus sign.
     */
    static public String FormatSn(long id){
        return nf.format(id); 
    }
    
    /**
     * Counts bytes in the default charset, which on Android is UTF-8, so five CJK characters (15
     * bytes) pass while six do not.
     */
    static public boolean judgmentModifyNameLength(String str)
    {
        if (null != str && str.getBytes().length <= 15)
        {
            return true;
        }
        
        return false;
    }

    /**
     * Splits the padded serial into groups of four joined by single spaces, e.g. 12345 gives "0000
     * 0001 2345"; a 13-digit id gives four groups, the last holding one digit.
     */
    static public String formatSnShow(Long id){
        String sId = FormatSn(id);
        String dis = new String();
        int len = sId.length() / 4;
        if(sId.length() % 4 > 0) len++;
        for(int i = 0; i  < len; i++){
            if(i + 1 < len) dis += (sId.substring(i*4, i*4+4) + " ");
            else dis += (sId.substring(i*4));
        }
        return dis;
    }
    
    /**
     * Keeps only the last group that formatSnShow would produce: four digits for a 12-digit
     * serial, a shorter tail if the length is not a multiple of four.
     */
    static public String formatSnLast4Show(Long id){
        String sId = FormatSn(id);
        String dis = new String();
        int len = sId.length() / 4;
        if(sId.length() % 4 > 0) len++;
        for(int i = 0; i  < len; i++){
            if(i + 1 >= len) dis += (sId.substring(i*4));
        }
        return dis;
    }
    
    /**
     * Only space, tab, CR and LF count as blank; other whitespace characters such as a
     * non-breaking space make the string non-empty.
     */
    public static boolean isEmpty(String str){
        if(str == null || "".equals(str)) return true;
        for(int i=0;i<str.length();i++){
            char temp = str.charAt(i);
            if(temp==' '||temp=='\t'||temp=='\r'||temp=='\n'){
                continue;
            } else {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Adding 0.5 before truncation rounds positive results to nearest, e.g. 10dp at density 2.0
     * gives 20.5 and then 20.
     */
    static public int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    static public int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
    
    /**
     * Uses scaledDensity, which includes the user's font size setting, unlike px2dip which uses
     * plain density.
     */
    static public int px2sp(Context context, float pxValue){
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
    
    /**
     * A click within Config.FASTCLICK_TIME of the last accepted click returns true; a difference
     * of zero or less, for example after the clock moves back, counts as a new click.
     */
    static public boolean isFastDoubleClick(){
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime ;
        if(0<timeD && timeD<Config.FASTCLICK_TIME){
            return true;
        }else{
            // The timestamp moves only on accepted clicks, so a burst of fast taps is measured
            // against the first tap, not the previous one.
            lastClickTime = currentTime;
            return false;
        }

    }
    
    /**
     * Fills the array from the end with decimal digits, most significant first: 123 with gradient
     * 5 gives [0,0,1,2,3]; 1234 with gradient 2 gives [3,4] and leaves 12, which reaches the log
     * call.
     */
    static public int[] getIntArry(int value,int gradient){
    	int[] intarry = new int[gradient];
    	for(int i = 0;i < gradient;i++){
    		intarry[gradient - i - 1] = value % 10;
    		value = value / 10;
    	}
    	if (value>1) {
			Log.File.e("超出显示范围");
		}
		return intarry;
    }
    
    /**
     * 浮点数精确度换算
     * @param originalValue 原始浮点数
     * @param scale 原有浮点数的精确位数[0,7]
     */
	public static String formatFloatAccuracy(float originalValue, int scale) {
		if( scale<0 || scale > 7) throw new IllegalArgumentException("精确位数不能小于0");
		// Builds a DecimalFormat pattern with scale fixed decimal places, e.g. scale 2 gives
		// "##0.00", so 3.14159 prints as "3.14" and 5 prints as "5.00".
		StringBuffer strBuffer = new StringBuffer("##0");
		if( scale>=1) strBuffer.append(".");

		for (int i = 1; i <= scale; i++) {
			strBuffer.append("0");
		}

		DecimalFormat df = new DecimalFormat(strBuffer.toString());

		return df.format(originalValue);
		
	}
	/**
	 * 摄氏度转华氏度
	 */
	public static int centi2fah(int civil){
		// The cast truncates toward zero, so 25 gives 77 and 21 gives 69 because 69.8 is cut down.
		return (int)(civil*1.8 + 32);
	}
	
	/**
	 * 华氏度转摄氏度
	 */
	public static int fah2centi(int fah){
		// Also truncates toward zero: 100F gives 37 because 37.77 is cut down.
		return (int)((fah-32.0)/1.8);
	}
	/**
	 * 摄氏度转华氏度
	 */
	public static float centi2fah(float civil){
		return (float)(civil*1.8 + 32);
	}
	
	/**
	 * 华氏度转摄氏度
	 */
	public static float fah2centi(float fah){
		return (float)((fah-32.0)/1.8);
	}
	private static int FAH_TABLE[] = { 61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86 };
	/**
	 * 获取快照中功放华氏温度化界面显示.
	 */
	public static int getSnapshotFahTemp(int i_max_temp_fah){
		// Clamps the input to 16..30 so the table index below stays within its 15 entries.
		int max_temp = i_max_temp_fah<=30?i_max_temp_fah:30;
		
		max_temp = max_temp >= 16 ? max_temp :16 ;
		if(null == MyUtils.FAH_TABLE){
			MyUtils.FAH_TABLE = new int[] { 61, 63, 64, 66, 68, 70, 72, 73, 75, 77, 79, 81, 82, 84, 86 };
		}

		// Index is the clamped value minus 16, e.g. an input of 20 reads entry 4 and any input
		// above 30 reads the last entry.
		return MyUtils.FAH_TABLE[max_temp-16];
	}
	
	/**
	 * 跟据用户选取的温度单位来选取合适的温度
	 * 
	 * @param centi
	 *            摄氏度的值
	 * @return 根据摄氏度的值 返回需要显示的值， 如果是使用摄氏度则返还摄氏度
	 */
	public static float getDisplayTemp(Context c, float centi) {
		int type = Config.getInstance(c).getTempUnit();
		if (type == Config.TEMP_UINT_CENTI) {
			return centi;
		}
		return centi2fah(centi);
	}
	
	/**
	 * 跟据用户选取的温度单位来选取合适的温度
	 * 
	 * @param centi
	 *            摄氏度的值
	 * @return 根据摄氏度的值 返回需要显示的值， 如果是使用摄氏度则返还摄氏度
	 */
	public static int getDisplayTemp(Context c, int centi) {
		int type = Config.getInstance(c).getTempUnit();
		if (type == Config.TEMP_UINT_CENTI) {
			return centi;
		}
		// Adds 0.5 before the cast so Fahrenheit is rounded, unlike the int overload of centi2fah:
		// 21 gives 69.8 then 70.
		return (int)(centi2fah((float)centi)+0.5);
	}
	/**
	 * 跟据用户选取的温度单位来选取合适的温度
	 * 
	 * @param centi
	 *            摄氏度的值
	 * @return 根据摄氏度的值 返回需要显示的值， 如果是使用摄氏度则返还摄氏度
	 */
	public static float getDisplayTempFloat(Context c, float centi) {
		int type = Config.getInstance(c).getTempUnit();
		if (type == Config.TEMP_UINT_CENTI) {
			return centi;
		}
		return centi2fah(centi);
	}
	/**
	 * 根据用户选取的温度单位获取温度单位字符串信息
	 */
	public static String getTempUintString(Context c) {
		int type = Config.getInstance(c).getTempUnit();
		if(type == Config.TEMP_UINT_CENTI) return c.getString(R.string.temp_unit_centi);
		else return c.getString(R.string.temp_unit_fah);
	}
	
	public static boolean isObjHandle(int handle){
		// True exactly when the top byte of the handle is 0x02; negative handles always fail.
		return (handle >= 0x02000000 && handle < 0x03000000);
	}
	
	/**
	 * 根据handle 返回属于该handle的 设备， 
	 * 由于handle分配均分，在调用时 可区别出是设备还是object,不会出现使用handle去找device找不到，再找object的情况
	 */
	public static DevInfo getDevByUnkownTypeHandle(int handle, boolean isCLibBackThread){
		 
	  // Only the handle range decides which lookup runs; neither path falls back to the other when
	  // it finds nothing.
	  boolean ret = MyUtils.isObjHandle(handle);
	  if(ret){
		  return MyUtils.getDevByObjHandle(handle, isCLibBackThread);
	  }else{
		  return MyUtils.getDevByHandle(handle, isCLibBackThread);
	  }
	 
	}
	
	
	/**
	 * When isCLibBackThread is true the native library is queried; otherwise the cached user for
	 * the handle is searched and its master device returned, or null if no user matches.
	 */
	public static DevInfo getDevByHandle(int handle, boolean isCLibBackThread){
	    DevInfo dev = null;
	    if(isCLibBackThread)
		dev = CLib.DevLookup(handle);
	    else{
		UserManager um = UserManager.sharedUserManager();
		UserInfo user_info = um.findUserByHandle(handle);
		if(user_info != null)
		    dev = user_info.getMasterDeviceInfo();
	    }
	    return dev;
	}
	
	/**
	 * Same two paths as getDevByHandle, but keyed by an object handle; null is returned when
	 * nothing matches.
	 */
	public static DevInfo getDevByObjHandle(int handle, boolean isCLibBackThread){
	    DevInfo dev = null;
	    if(isCLibBackThread)
		dev = CLib.DevLookupbyObjectHandle(handle);
	    else{
		UserManager um = UserManager.sharedUserManager();
		UserInfo user_info = um.findUserInfoByObjectHandle(handle);
		if(user_info != null)
		    dev = user_info.getMasterDeviceInfo();
	    }
	    return dev;
	}
	
	public static Slave getSlaveBySlaveHandle(int handle, boolean isCLibBackThread) {
		Slave slave = null;
		Obj obj = null;
		if (isCLibBackThread){
			obj = CLib.ObjLookupByHandle(handle);
		} else {
			UserManager um = UserManager.sharedUserManager();
			obj = um.findObjectByHandle(handle);
		}
		// The found object is returned only if it is a Slave; any other Obj, or no match, gives
		// null.
		if(obj != null && obj instanceof Slave){
			//认为是从子设备
			slave = (Slave) obj;
		}
		
		return slave;
	}
	
		public static BigDecimal getFormat(float valueFloat,int scale) {
			// new BigDecimal(float) takes the exact binary value, so half-up rounding applies to
			// that value; 0.125f is exact and gives 0.13 at scale 2, while a float that only looks
			// like a half may round down.
			BigDecimal b1 = new BigDecimal(valueFloat);
			BigDecimal valueBig = b1.setScale(scale,BigDecimal.ROUND_HALF_UP);
			return valueBig;
		}
		
		public static int getGuideScreenWidth(){
			// Uses the application context, so no Activity is needed; getWidth and getHeight
			// report the default display size as the platform exposes it to apps.
			return ((WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getWidth();
		}
		
		public static int getGuideScreenHeight(){
			return ((WindowManager) CLibApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getHeight();
		}
		
		/**
		 * Returns 0 if activity is null or the reflective call fails; otherwise the full physical
		 * height read through getRealMetrics.
		 */
		public static int getRealScreenHeight(Activity activity){
			int height = 0;
			if(activity != null){
				Display display = activity.getWindowManager().getDefaultDisplay();
				DisplayMetrics dm = new DisplayMetrics();
				Class c;
				try {
					// getRealMetrics is reached by reflection, so on a platform without it the
					// exception is caught and height stays 0.
					c = Class.forName("android.view.Display");
					Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
					method.invoke(display, dm);
					height = dm.heightPixels;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return height;
		}
		
	public static boolean isFlyme(){
		boolean ret;
		// The manufacturer string is compared case-insensitively; if it differs, the presence of a
		// public Build method named hasSmartBar decides.
		if (Build.MANUFACTURER.equalsIgnoreCase("Meizu"))
			ret = true;
		else {
			try {
				// getMethod throws when the method is absent, which the catch turns into false.
				Method method = Build.class.getMethod("hasSmartBar");
				if (method != null)
					ret = true;
				else
					ret = false;
			} catch (Exception e) {
				ret = false;
			}
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * 判断是否支持悬浮窗
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isSupportFloatWindow(Context context){
		// Starts as true, so API levels below KITKAT, a missing service and any reflection failure
		// all report support.
		boolean ret = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Object obj = context.getSystemService("appops");
			if (obj != null && obj instanceof AppOpsManager) {
				AppOpsManager appOps = (AppOpsManager) obj;
				try {   
				    Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);   
				    method.setAccessible(true);
				    // 24 为悬浮窗权限对应的操作码
				    Integer mode = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());   
				    // On this manufacturer both MODE_ALLOWED and MODE_IGNORED count as supported;
				    // on all others only MODE_ALLOWED keeps the default true.
				    if(android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")){
				    	ret = (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED);
				    }else{
					    if (mode != AppOpsManager.MODE_ALLOWED) {
					    	ret = false;
					    }
				    } 	 
			    } catch (Exception e) {
			    	// The exception is only logged, so ret keeps its default true.
			    	Log.Activity.e(e.toString());
			    }
		    }
		}
		return ret;
	}
	
	/**
	 * 判断是否是MIUI，若不是则返回-1，是不知道的版本，返回0.
	 * 1为v5，2为v6，3为v7
	 */
	public static int getMiUiSysInfo(Context context)
	{ 
		// -1 means the manufacturer did not match; 0 means it matched but the property was
		// unreadable or had an unlisted value.
		int sysinfo = -1;
	    if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
	    	BufferedReader bufferedReader = null;
	        Process process = null;
	        String str = null;
	        sysinfo = 0;
	        try {
	        	// Runs getprop in a child process and reads only its first output line.
	        	process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
	        	bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
				str = bufferedReader.readLine();
				bufferedReader.close();
	        } catch (Exception e) {
	        	Log.Activity.e(e.toString());
	        }
	        // Exact, case-sensitive match: "V5" gives 1, "V6" gives 2, "V7" gives 3, and any other
	        // value such as "V8" leaves 0.
	        if(str != null){
	        	if(str.equals("V5"))sysinfo = 1;
	        	else if (str.equals("V6")) sysinfo = 2;
	        	else if (str.equals("V7")) sysinfo = 3;
	        }
	    }
	    return sysinfo;
	}
	
	/**
	 * 打开指定app权限。
	 */
	public static void openPermissionActivity(Context context){
		// Manufacturer names are compared case-insensitively; anything unmatched goes to the
		// generic settings screen.
		if(Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")){
			//小米手机
			MyUtils.openMiuiPermissionActivity(context);
		}else if(Build.MANUFACTURER.equalsIgnoreCase("huawei")){
			// 华为机型
			MyUtils.openHuaweiPermissionActivity(context);
		}else if(Build.MANUFACTURER.equalsIgnoreCase("meizu")){
			// 魅族机型
			MyUtils.openFlymePermissionActivity(context);
		}else{
			// 其他机型
			MyUtils.openOtherPermissionActivity(context);
		}
	}
	
	/**
	 * 华为手机权限管理
	 */
	public static void openHuaweiPermissionActivity(Context context){
        try {
            Intent intent = new Intent();
            // NEW_TASK lets this start from a non-Activity context; any launch failure is printed
            // and ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }  
	}
	
	/**
	 * 魅族机型权限管理
	 */
	public static void openFlymePermissionActivity(Context context) {
		// The target activity is resolved by action and category only, with the package name
		// passed as an extra.
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", context.getPackageName());
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 其他机型权限管理
	 */
	public static void openOtherPermissionActivity(Context context) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 重要！！！否则开不了新页面
		// On any modern device the first branch runs and opens the general settings screen with
		// the app's package as data.
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_SETTINGS);
			intent.setData(Uri.fromParts("package", context.getPackageName(),
					null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					context.getPackageName());
		}
		context.startActivity(intent);
	}
	
	/**
	 * 小米手机权限管理
	 */
	public static void openMiuiPermissionActivity(Context context){
		try {
			int sysInfo = MyUtils.getMiUiSysInfo(context);
			// A negative result means the manufacturer did not match, so nothing is launched.
			if(sysInfo >= 0){
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

				// Each version value selects a different target class or category and extra name;
				// 0 and 3 share the same handling.
				if(sysInfo == 1){//v5
					PackageInfo pkg = null;
					try {
						pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						pkg = null;
						Log.Activity.e(e.toString());
					}
					intent.setClassName(context, "com.miui.securitycenter.permission.AppPermissionsEditor");
			        intent.putExtra("extra_package_uid", pkg.applicationInfo.uid);
				}else if (sysInfo == 2){//v6
					intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
		            intent.putExtra("extra_pkgname", context.getPackageName());
				}else if(sysInfo == 3){//v7
					intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.putExtra("extra_pkgname", context.getPackageName());
				}else {//默认v7的处理方式
					intent.addCategory(Intent.CATEGORY_DEFAULT);
		            intent.putExtra("extra_pkgname", context.getPackageName());
				}
				// The intent is checked first so a missing activity only logs instead of throwing.
				if (isIntentAvailable(context,intent)) {
					// Starts only when context is an Activity, using request code 2, which the
					// caller's onActivityResult will receive; other contexts silently do nothing.
					if(context instanceof Activity)
						((Activity)context).startActivityForResult(intent,2);
				} else {
					Log.Activity.e("Intent is not available!");
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.Activity.e("open xiaomi Permission fail.");
		}
	}
	/**
	 * 查看手机上有没有对应的响应Activity
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// True when at least one activity resolves the intent; a null intent returns false.
		if(intent != null)
			return context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES).size() > 0;
		else 
			return false;
	}
	
	public static float limitalue(float minalue,float value,float maxalue){
		 if (!(maxalue > value)) {
			 if (maxalue < minalue) {
				 value = minalue;
			 } else {
				 value = maxalue;
			 }
		}
		 return value; 
	}
	
	public static String urlToUtf8(String url){
		try {
			// Form encoding: spaces become '+' and reserved characters are percent-escaped, e.g.
			// "a b/c" becomes "a+b%2Fc"; on failure the input is returned unchanged.
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}
	
	public static boolean isSlaveHandle(int handle){
		// Tests the top byte for the constant 2, so for every int it accepts exactly the handles
		// isObjHandle accepts.
		return (((handle >> 24) & 0xff) == HANDLE_ID_MACBEE_SLAVE);
	}
	
	@Deprecated
	public static boolean isGwHandle(int handle) {
		// Always looks up through the cached users, never through CLib.
		DevInfo dev = getDevByHandle(handle, false);
		return (dev != null && dev.sub_type == 30 && (dev.ext_type < 10));
	}
	
	public static boolean isArrayEmpty(int array[]) {
		if (array == null || array.length <= 0)
			return true;
		return false;
	}

	
	/**
	 * 转换中文数字。
	 * @param resources_chin 中文表示的数字数组
	 * @param number 要转换的数字，0到99之间
	 * @return valueIn_chin 数字对应的中文表示
	 */
	public static String toChinesNormalNum(String[] resources_chin, int number){
		String valueIn_chin = "error";
		
		// Out-of-range numbers and a null array return the literal "error".
		if(resources_chin == null || number < 0 || number > 99) return valueIn_chin;
		
		// When entry 0 is the Chinese zero character, the array must hold at least 11 entries,
		// indices 0 to 10, with entry 10 as the word for ten.
		if(resources_chin[0].equals("零")){
			if(number <= 10){
				valueIn_chin = resources_chin[number];
			}else if(number == 10){
				valueIn_chin = resources_chin[10];
			}else if((number > 10) && (number < 20)){
				// Teens are the ten word plus the units digit, e.g. 15 gives entry 10 then entry
				// 5; 40 gives entry 4 then entry 10; 23 gives entries 2, 10 and 3.
				valueIn_chin = resources_chin[10]+resources_chin[number%10];
			}else if(number%10 == 0){//是整十
				valueIn_chin = resources_chin[number/10] + resources_chin[10];
            }else{
            	valueIn_chin = resources_chin[number/10]+resources_chin[10]+resources_chin[number%10];
            }
		}else{
			// For other arrays, numbers below 10 are plain ASCII digits, and two-digit numbers
			// join the tens and units entries, e.g. 23 gives entry 2 then entry 3.
			if(number < 10){
				valueIn_chin = String.valueOf(number);
			}else{
				valueIn_chin = resources_chin[number/10]+resources_chin[number%10];
			}
		}
		return valueIn_chin;
	}
	
	/**
	 * 判断 Android App 是否是 Debug 版本
	 */
	public static boolean isApkDebugable(Context context) {
	    try {
	        ApplicationInfo info= context.getApplicationInfo();
	        // Reads FLAG_DEBUGGABLE from the installed application info, which reflects the built
	        // manifest, not the run-time environment.
	        return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * Builds a UUID from telephony identifiers; any exception, such as a missing permission or a
	 * null identifier, falls through to the build-field path.
	 */
	public static String getUUID(Context context){
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial;

			tmDevice = tm.getDeviceId();
			tmSerial = tm.getSimSerialNumber();

			// Hashes the device id with MyCrypt and then uses only the Java hashCode of the result
			// string as the high 64 bits.
			String result = "" + MyCrypt.encodeByMd5(tm.getDeviceId().getBytes("UTF-8"),
					tm.getDeviceId().getBytes("UTF-8").length);

			// The low bits combine the device id hash shifted up 32 bits with the SIM serial hash.
			UUID deviceUuid1 = new UUID(result.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return deviceUuid1.toString();
	    } catch (Exception e) {
	       e.printStackTrace();
	       // 无法读取电话信息时，用设备构建信息的首字符和次字符生成
	       String m_szLongID = "91";
	       // Thirteen build fields are read in a fixed order, so the fallback result stays the
	       // same for a given device build.
	       String[] buildInfo = { Build.BOARD, Build.BRAND, Build.CPU_ABI, Build.DEVICE, Build.DISPLAY, Build.HOST,
	               Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER };
	       // Both ids start with the same two-character prefix; each field adds one character,
	       // giving 15 characters per id.
	       String m_szDevIDShort = "91";
	       // A field too short to supply the needed character contributes "0" instead.
	       for (int i = 0; i < buildInfo.length; i++) {
	           if (buildInfo[i].length() > 0) {
	               m_szDevIDShort += buildInfo[i].charAt(0);
	           } else {
	               m_szDevIDShort += "0";
	           }
	           if (buildInfo[i].length() > 1) {
	               m_szLongID += buildInfo[i].charAt(1);
	           } else {
	               m_szLongID += "0";
	           }
	       }
	       // Only the two String hashCodes feed the UUID, so devices whose field characters match
	       // produce the same value.
	       UUID deviceUuid2 = new UUID(m_szDevIDShort.hashCode(), ((long) m_szLongID.hashCode()));
		   return deviceUuid2.toString();
	    }
	}
	
}
