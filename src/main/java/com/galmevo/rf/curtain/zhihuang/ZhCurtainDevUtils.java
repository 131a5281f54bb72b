/*
 * Finds curtain motors and their bind partners across all users held by UserManager, and builds
 * curtain names for lists. Each public lookup first checks whether the curtain handle resolves to
 * an Obj. If it does, the curtain is treated as an RF slave under a master device; if not, as a
 * Wi-Fi device. Bindable and partner searches reuse the curtain list and the motor lookup.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZhCurtainDevUtils {
	/**
	 * Magic value meaning no binding; findBindDev rejects this and any negative magic.
	 */
	public static final int INVALID_MAGIC = 0;
	
	/**
	 * Motor data comes from rfdev's private data only for a slave with dev_type 30, ext_type 66
	 * and a non-null rfdev; anything else, including null, gives null.
	 */
	private static ZhMotorInfo getRFMotorInfo(Slave slave) {
		if (null != slave && slave.dev_type == 30 && slave.ext_type == 66 && null != slave.rfdev) {
			return (ZhMotorInfo) slave.rfdev.dev_priv_data;
		}
		return null;
	}
	
	/**
	 * Null when the handle resolves to no device or either level of UDP info is missing.
	 */
	private static ZhMotorInfo getWifiMotorInfo(int handle) {
		DevInfo info = MyUtils.getDevByHandle(handle, false);
		if (null != info && null != info.com_udp_info && null != info.com_udp_info.device_info) {
			return (ZhMotorInfo)info.com_udp_info.device_info;
		}
		return null;
	}
	
	/**
	 * A resolved Obj is cast to Slave and takes the RF path; an unresolved handle is read as a
	 * Wi-Fi device.
	 */
	public static ZhMotorInfo getMotorInfo(int handle) {
		Obj obj = UserManager.getObjByHandle(handle, false);
		if (null != obj) {
			return getRFMotorInfo((Slave)obj);
		} else {
			return getWifiMotorInfo(handle);
		}
	}
	
	/**
	 * Drops the first three decimal digits and parses the rest, e.g. 123456789 gives "456789", so
	 * 456789. A three-digit serial leaves an empty string and a shorter one fails in substring,
	 * both throwing; a remainder beyond int range also throws.
	 */
	public static int getMagicNumber(long sn) {
		String tmp = Long.toString(sn);
		return Integer.parseInt(tmp.substring(3, tmp.length()));
	}
	
	/**
	 * Wraps each master child matching the RF curtain types in a virtual DevInfo; users with no
	 * master or no objs add nothing.
	 */
	private static List<DevInfo> findAllRFCurtainDev() {
		List<DevInfo> findList = new ArrayList<DevInfo>();
		List<UserInfo> infoList = UserManager.sharedUserManager()
				.getAllUserInfo();
		for (UserInfo tmp : infoList) {
			DevInfo masterInfo = tmp.getMasterDeviceInfo();
			if (null != masterInfo && null != masterInfo.objs) {
				Obj[] objs = masterInfo.objs;
				for (Obj obj : objs) {
					Slave tmpSlave = (Slave) obj;
					if (null != tmpSlave
							&& tmpSlave.dev_type == 30
							&& tmpSlave.ext_type == 66) {
						DevInfo info = DevInfo
								.buildRFSlaveVirtualDevInfo(tmpSlave.handle,
										tmpSlave.dev_info);
						findList.add(info);
					}
				}
			}
		}
		return findList;
	}
	
	/**
	 * Adds at most one master per user and checks neither online state nor motor data.
	 */
	private static List<DevInfo> findAllWifiCurtainDev() {
		List<DevInfo> findList = new ArrayList<DevInfo>();
		List<UserInfo> infoList = UserManager.sharedUserManager()
				.getAllUserInfo();
		for (UserInfo tmp : infoList) {
			DevInfo masterInfo = tmp.getMasterDeviceInfo();
			if (null != masterInfo && masterInfo.sub_type == 101 && masterInfo.ext_type == 1) {
				findList.add(masterInfo);
			}
		}
		return findList;
	}
	
	/**
	 * Results are of the same kind as the given curtain and may include the curtain itself, which
	 * callers filter out.
	 */
	public static List<DevInfo> findAllCurtainDev(int curtainHandle) {
		Obj obj = UserManager.getObjByHandle(curtainHandle, false);
		if (null != obj) {
			return findAllRFCurtainDev();
		} else {
			return findAllWifiCurtainDev();
		}
	}
	
	/**
	 * Keeps other curtains with obj_status 2 and motor data whose type equals curtainType or is
	 * neither 0 nor 1. For curtainType 0, a type 1 motor is dropped, while type 0 or 2 is kept.
	 */
	private static List<DevInfo> findAllRFBindableDev(int curtainHandle, byte curtainType) {
		List<DevInfo> findList = findAllCurtainDev(curtainHandle);
		List<DevInfo> bindAbleList = new ArrayList<DevInfo>();
		for (DevInfo dev : findList) {
			ZhMotorInfo info = getMotorInfo(dev.handle);
			if (dev.handle != curtainHandle
					&& dev.obj_status == 2
					&& null != info
					&& (info.type == curtainType || ((info.type != 0) && (info.type != 1)))) {
				bindAbleList.add(dev);
			}
		}
		return bindAbleList;
	}
	
	private static List<DevInfo> findAllWifiBindableDev(int curtainHandle, byte curtainType) {
		List<DevInfo> findList = findAllCurtainDev(curtainHandle);
		List<DevInfo> bindAbleList = new ArrayList<DevInfo>();
		for (DevInfo dev : findList) {
			ZhMotorInfo info = getMotorInfo(dev.handle);
			if (dev.handle != curtainHandle
					&& dev.is_online
					&& null != info
					&& (info.type == curtainType || ((info.type != 0) && (info.type != 1)))) {
				bindAbleList.add(dev);
			}
		}
		return bindAbleList;
	}
	
	public static List<DevInfo> findAllBindableDev(int curtainHandle, byte curtainType) {
		Obj obj = UserManager.getObjByHandle(curtainHandle, false);
		if (null != obj) {
			return findAllRFBindableDev(curtainHandle, curtainType);
		} else {
			return findAllWifiBindableDev(curtainHandle, curtainType);
		}
	}
	
	/**
	 * First other curtain whose magic and type both match exactly, or null.
	 */
	public static DevInfo findRFBindDev(int curtainHandle, int magic, int curtainType) {
		List<DevInfo> findList = findAllCurtainDev(curtainHandle);
		DevInfo bindDev = null;
		Iterator<DevInfo> it = findList.iterator();
		while (it.hasNext()) {
			DevInfo tmpDev = it.next();
			ZhMotorInfo motorInfo = getMotorInfo(tmpDev.handle);
			if (tmpDev.handle != curtainHandle && tmpDev.obj_status == 2 && null != motorInfo
					&& motorInfo.magic == magic && motorInfo.type == curtainType) {
				bindDev = tmpDev;
				break;
			}
		}
		return bindDev;
	}
	
	/**
	 * Wi-Fi counterpart, requiring is_online instead of obj_status 2.
	 */
	public static DevInfo findWifiBindDev(int curtainHandle, int magic, int curtainType) {
		List<DevInfo> findList = findAllCurtainDev(curtainHandle);
		DevInfo bindDev = null;
		Iterator<DevInfo> it = findList.iterator();
		while (it.hasNext()) {
			DevInfo tmpDev = it.next();
			ZhMotorInfo motorInfo = getMotorInfo(tmpDev.handle);
			if (tmpDev.handle != curtainHandle && tmpDev.is_online && null != motorInfo
					&& motorInfo.magic == magic && motorInfo.type == curtainType) {
				bindDev = tmpDev;
				break;
			}
		}
		return bindDev;
	}
	
	public static DevInfo findBindDev(int curtainHandle, int magic, byte curtainType) {
		if(magic <= 0) return null;
		Obj obj = UserManager.getObjByHandle(curtainHandle, false);
		if (null != obj) {
			return findRFBindDev(curtainHandle, magic, curtainType);
		} else {
			return findWifiBindDev(curtainHandle, magic, curtainType);
		}
	}

	/**
	 * A non-empty title from the device's type class wins. Failing that, the curtain title and the
	 * last four serial digits in brackets are appended to the builder in hand.
	 */
	public static SpannableStringBuilder getShowName(DevInfo dev) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Context context = CLibApplication.getInstance();
		if(dev == null) {
			sb.append(context.getString(R.string.curtain_dev_list_title));
		}else {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(wuDev != null){
				sb = wuDev.getDevListItemTitle(context, dev);
				if(!TextUtils.isEmpty(sb)) {
					return sb;
				}
			}

			sb.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
			sb.append(" [");
			sb.append(MyUtils.formatSnLast4Show(dev.sn));
			sb.append("]");
		}
		return sb;
	}
	
	/**
	 * Same as getShowName, except that the fallback label depends on the motor type.
	 */
	public static SpannableStringBuilder getShowNameByType(DevInfo dev) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Context context = CLibApplication.getInstance();
		if(dev == null) {
			sb.append(context.getString(R.string.curtain_dev_list_title));
		}else {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if(wuDev != null){
				sb = wuDev.getDevListItemTitle(context, dev);
				if(!TextUtils.isEmpty(sb)) {
					return sb;
				}
			}
			
			// getMotorInfo may return null; missing motor data is shown with the curtain title.
			ZhMotorInfo motorInfo = getMotorInfo(dev.handle);
			if(motorInfo == null || motorInfo.type == 0) {//窗帘，显示为窗帘
				sb.append(CLibApplication.getInstance().getString(R.string.curtain_dev_list_title));
			}else {//推窗器，显示为推窗器
				sb.append(CLibApplication.getInstance().getString(R.string.curtain_dev_screen));
			}
			sb.append(" [");
			sb.append(MyUtils.formatSnLast4Show(dev.sn));
			sb.append("]");
		}
		return sb;
	}
	
	/**
	 * Rounds a position in 0..100 up to the next multiple of ten, e.g. 43 + (10 - 3) = 50, and 95
	 * gives 100. Multiples of ten and out-of-range values come back unchanged.
	 */
	public static int getRoundTenPercent(int position) {
		if(position >= 0 && position <= 100 && position % 10 != 0) {
			position = position + (10 - position % 10);
		}
		return position;
	}

}
