/*
 * Holds one device found by LAN probing and offers static helpers that start or stop network
 * configuration through CLib. getCurrLanDeviceBySubtype filters CLib's probe list by dev_type.
 * GetNewDeviceWithOldListAndSubType compares that list with one taken before configuration,
 * matching devices by dev_sn, to find the newly joined device. lookupAllSameTypeLanDevice filters
 * a given array by type and can drop serials that UserManager already knows.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;

import java.util.ArrayList;

public class LanDevInfo {
	public int last_alive_time;
	public long dev_sn;
	public int ext_type;
	public int dev_type;
	public int dev_run_mode;	//主模式 从模式 单独模式
	public int sm_success_time;
    public static final int DR_MODE_SLAVE = 0;
    public static final int DR_MODE_MASTER = 1;
    public static final int DR_MODE_INDPD = 2;

	
	public LinkageLanInfo la_info;
	
	/**
	 * Needs la_info present, valid and flagged new; isLnkgAndJoinedCommunity also requires a
	 * non-zero home_id.
	 */
	public boolean isSupportLa()
	{
		return (la_info != null && la_info.is_valid && la_info.is_la_new);
	}
	public boolean isLnkgAndJoinedCommunity() {
		return (la_info != null && la_info.is_valid && la_info.is_la_new && la_info.home_id != 0);
	}
	
	
	/**
	 * A negative type turns the type filter off. The result is always a new list, and it is empty
	 * rather than null for a null or empty input.
	 */
	public static ArrayList<LanDevInfo> lookupAllSameTypeLanDevice(LanDevInfo[] list, int type, boolean bFilter) {
		ArrayList<LanDevInfo> back = new ArrayList<LanDevInfo>(32);
		if(list == null || list.length <= 0) return back;
		int len = list.length;
		for(int i=0; i<len; ++i) {
			if(type >= 0 && type != list[i].dev_type) continue;
			// skip devices that already belong to a known user
			if(bFilter) {
				if(UserManager.sharedUserManager().findUserBySn(list[i].dev_sn) != null) continue;
			}
			back.add(list[i]);
		}
		return back;
	}

    public static int startSmartConfig(String ssid, String key) {
        return CLib.ClStartSmartConfig(ssid, key);
    }

	public static int start6621SmartConfig(String ssid, String key) {
		return CLib.ClStartSmartSocketConfig(ssid, key);
	}

    public static int startMutilBroadCastConfig(String ssid, String key) {
        return CLib.ClStartSmartMboardcastConfig(ssid, key);
    }
	public static int  startPhoneWlanconfig(String ssid, String key, int phoneType) {
		return CLib.ClStartSmartPhoneWlanConfig(ssid, key, phoneType);
	}
	
	public static int  startAirKissConfig(String ssid, String key) {
		// Passes the four trailing byte arguments as fixed values.
		return CLib.ClStartSmartConfigByAirKiss(ssid, key, (byte)20, (byte)0, (byte)30, (byte)0);
	}
	
	public static void  stopSmartConfig() {
		CLib.ClStopSmartConfig();
	}
	
	// returns the probed LAN devices whose dev_type equals eid
	public static ArrayList<LanDevInfo> getCurrLanDeviceBySubtype(int eid) {
		// Returns an empty list, never null, when the probe list is null or empty.
		ArrayList<LanDevInfo> list = new ArrayList<LanDevInfo>(32);
		LanDevInfo[] l = CLib.ClGetProbeList();
		if(l == null || l.length == 0)
			return list;
		for(int i = 0; i < l.length; i++) {
			if(eid == l[i].dev_type)
				list.add(l[i]);
		}
		return list;
	}

	/**
	 * @brief 配网前的列表与当前的list进行比较，来找到新配的设备
	 * @param oldlist: 配网前的list	
	 * @param subtype: 类型
	 * @return 若配网成功 ，则返回新配上的设备。否则为null
	 */
	public static LanDevInfo GetNewDeviceWithOldListAndSubType(ArrayList<LanDevInfo> oldlist, int subtype) {
		LanDevInfo backdev = null;
		ArrayList<LanDevInfo> currlist = getCurrLanDeviceBySubtype(subtype);
		if(currlist == null || currlist.size() == 0)
			return backdev;
		// With no earlier list to compare against, the first current device counts as the new one.
		if(oldlist == null || oldlist.size() == 0) {
			return currlist.get(0);
		} else {
			// Returns the first current device whose dev_sn is absent from oldlist; old {A, B} and
			// current {A, C} give C, and null comes back if every serial matches.
			for(LanDevInfo dev : currlist) {
                LanDevInfo tmpItem = null;
                for(LanDevInfo info : oldlist) {
                	if(dev.dev_sn == info.dev_sn) {
                		tmpItem = info;
                		break;
                	}
                }
                if(tmpItem == null) {
                	backdev = dev;
                	break;
                }
			}
		}
		
		return backdev;
	}
}
