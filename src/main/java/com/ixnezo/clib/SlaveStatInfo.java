/*
 * Holds statistics and version details reported for one device, plus static helpers that turn
 * device type codes into a title. getDevInfoTitle picks a localized title string from a Slave type
 * code. is_gateway_title recognises exactly the seven strings getDevInfoTitle can return, so
 * adding a title in one means adding it in the other. getImgVersion builds a combined kernel and
 * user image label, and isUpperVersion compares dotted numeric version strings segment by segment.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

public class SlaveStatInfo {
	public static final int STATE_INFO_TYPE_WIRELESS = 1;
	public static final int STATE_INFO_TYPE_INTERFER = 2;
	public static final int STATE_INFO_TYPE_CLIENTS = 3;

	public String dev_domain;
	public int slaveHandle;

	public int devSvnVersion;
	public String softVersion;
	public String hardVersion;
	public String upgradeVersion;
	public int uptime;
	public long sn;
	public int no_load_ad;
	public int avg_ad;
	public boolean is_stat_valid;
	public short cpu;
	public short mem;
	public int today;
	public int yesterday;

	public int connInterntTime;
	public LanClient[] clients;
	/**
	 * Preallocated with 24 entries, so it is non-null on a new object.
	 */
	public int[] sample = new int[24];
	public String user_image_version;
	public int user_image_svn;
	public String kernel_image_version;
	public int kernel_image_svn;
	public String dev_img_compile_time;
	public String dev_img_compile_data;

	public int dev_to_server_stat;

	public int smt_hard_ver;
	public int smt_soft_ver;

	public int   dispatch_ip;//dispatch server's ip
	public String stm_32_dbg_info;
	public int wifi_conn_time;

	public byte wifi_rssi;//rssi
	public byte wifi_phy_mode;
	public byte[] wifi_mac;
	public NinterfaceInfo wanInfo;
	public NinterfaceInfo lanInfo;
	public String wifi_version;
	public String ssidString;
	public String wifiPasswdString;
	public int delay_power_on_time;
	public int delay_power_off_time;
	public int cold_delay_pn_time;
	public int hot_delay_pf_time;
	public int cold_delay_pf_time;
	public int hot_delay_pn_time;
	public int ir_lib_id;
	public int dev_cur_phone_num;
	public int dev_server_ip;
	public int dev_cur_time;

	public int dev_cur;
	public int dev_cur_k;
	public int dev_cur_b;
	public int dev_cur_ad;
	public int max_ad;
	public int dev_vol_ad;
	public int dev_vol_b;
	public int dev_vol_k;
	public int dev_vol;
	public int dev_light_ad;
	public int wired_wan_ip;

	public int onlinetime;

	/**
	 * Returns a localized title for a Slave main type code: IJ_101 and IJ_102 share one string,
	 * the five appliance codes 48 to 52 share another, and every other code, including
	 * IJ_BATHHEATER_AUPU, gets control_center.
	 */
	public static String getDevInfoTitle(Context mContext, int dev_type) {
		switch (dev_type) {
			case Slave.IJ_001:
				return mContext.getString(R.string.devinfo_title_001);
			case Slave.IJ_003:
				return mContext.getString(R.string.devinfo_title_003);
			case Slave.IJ_008:
				return mContext.getString(R.string.devinfo_title_008);
			case Slave.IJ_808:
				return mContext.getString(R.string.devinfo_title_808);
			case Slave.IJ_101:
			case Slave.IJ_102:
				return mContext.getString(R.string.e_plug_control_center);
			case Slave.IJ_AIRCONDITION:
				return mContext.getString(R.string.devinfo_title_appli);
			case Slave.IJ_WATERHEATER:
				return mContext.getString(R.string.devinfo_title_appli);
			case Slave.IJ_AIRHEATER:
				return mContext.getString(R.string.devinfo_title_appli);
			case Slave.IJ_AIRCLEANER:
				return mContext.getString(R.string.devinfo_title_appli);
			case Slave.IJ_ELECTRICFAN:
				return mContext.getString(R.string.devinfo_title_appli);

			default:
				return mContext.getString(R.string.control_center);
		}
	}

	/**
	 * True when title matches any of the seven strings getDevInfoTitle can return; title must not
	 * be null, and each test uses title's own equals against a String.
	 */
	public static boolean is_gateway_title(Context mContext, CharSequence title) {
		return title.equals(mContext.getString(R.string.control_center)) ||
				title.equals(mContext.getString(R.string.devinfo_title_001)) ||
				title.equals(mContext.getString(R.string.devinfo_title_003)) ||
				title.equals(mContext.getString(R.string.devinfo_title_008)) ||
				title.equals(mContext.getString(R.string.devinfo_title_808)) ||
				title.equals(mContext.getString(R.string.devinfo_title_appli)) ||
				title.equals(mContext.getString(R.string.e_plug_control_center));
	}

    /**
     * Returns null unless both version strings are non-empty and both svn numbers are non-zero;
     * otherwise, kernel version 1.0 with svn 12 and user version 2.3 with svn 45 give K1.0.12
     * U2.3.45.
     */
    public String getImgVersion() {
        String version = null;
        if (TextUtils.isEmpty(kernel_image_version) || TextUtils.isEmpty(user_image_version)
                || 0 == kernel_image_svn || 0 == user_image_svn) {
            return version;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("K").append(kernel_image_version).append(".").append(kernel_image_svn).append(" ")
                .append("U").append(user_image_version).append(".").append(user_image_svn);
        version = sb.toString();
        return version;
    }


    // true when newVersion is higher than currentVersion
    public static boolean isUpperVersion(String currentVersion, String newVersion) {
    	boolean  ret = false;
		
       if(currentVersion==null || newVersion==null)
       	return ret;
		try 
		{
	        // Both strings are split on dots and compared as integers from the left, and the first
	        // unequal segment decides the result; equal versions give false, and extra segments in
	        // currentVersion are ignored. For example, 1.2.10 against a current 1.2.9 is true,
	        // because 10 > 9 numerically.
	        String[] tmpNew = newVersion.split("\\.");
			String[] tmpCurrent = currentVersion.split("\\.");

			for(int i = 0 ; i < tmpNew.length; i ++ ){
				int newer = Integer.valueOf(tmpNew[i]);
				int current = Integer.valueOf(tmpCurrent[i]);
				if (newer > current)
				{
					ret = true;
					break;
				}
				else if (newer < current)
				{
					ret = false;
					break;
				}
			}

		} catch (Exception e) {
			// A non-numeric segment, or a currentVersion that runs out of segments while all
			// earlier ones were equal, throws here, and the method returns false, since ret only
			// becomes true just before a break.
			e.printStackTrace();
		}
		
		return ret;
	}
}
