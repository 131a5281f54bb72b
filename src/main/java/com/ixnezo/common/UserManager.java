/*
 * Keeps a process-wide list of UserInfo login entries, reached through sharedUserManager, and
 * answers lookups of users, master devices, sub-objects and serial numbers against it. New entries
 * are appended before their login call, and the delete methods log an entry out before dropping
 * it. updateLinkageDev instead rebuilds the whole list from the linkage manager's devices and the
 * locally stored device types, and keeps upgrade state across rebuilds through historyDev. The
 * static helpers take a useClib flag that switches between CLib's own user list or lookups and
 * this list, and bulk load and save through SQLiteHelper are skipped when linkage support is on.
 */
package com.ixnezo.common;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
	/**
	 * Locked on itself by updateLinkageDev, deletion, replacement and the handle and name lookups.
	 */
	private ArrayList<UserInfo> userlist;
	private static UserManager users;
	// 按句柄备份的历史主设备信息，用于保留升级信息
	private HashMap<Integer, DevInfo> historyDev = new HashMap<Integer, DevInfo>();
	public UserManager() 
	{
		// 20 is only the initial capacity; the list grows as users are added.
		userlist = new ArrayList<UserInfo>(20);
	}
	
	static public UserManager sharedUserManager() {
		// Created on the first call; later calls return the same instance.
		if(users == null) {
			users = new UserManager();
		}
		return users;
	}
	
	public void clean() {
		
		if(userlist != null) {
			// Empties the user list only; historyDev keeps its backed-up devices.
			userlist.clear();
		}
	}
	
	/**
	 * 获取所有主设备返回信息
	 */
	public DevInfo[] getAllMasterDevInfo(){
		// The first pass counts the users that have a master device so the array has the exact
		// size; the second pass fills it in list order, e.g. with three users where the middle one
		// has no master, the array has length 2.
		java.util.Iterator<UserInfo> it = userlist.iterator();
		int master_num=0;
		UserInfo userInfo;
		while(it.hasNext()) {
			userInfo = it.next();
            if(userInfo.getMasterDeviceInfo()!=null){
            	master_num++;
            }
    	}
		DevInfo[] devs = new DevInfo[master_num];
		int index =0;
		for (int i = 0; i < userlist.size(); i++) {
            if(userlist.get(i).getMasterDeviceInfo()!=null){
            	devs[index]=userlist.get(i).getMasterDeviceInfo();
            	index++;
            }
		}
        return devs;
	}
	
	public ArrayList<UserInfo> getAllUserInfo(){
		java.util.Iterator<UserInfo> it = userlist.iterator();
		// Returns a new list holding the same UserInfo references: changing the list leaves
		// userlist alone, but the entries are shared.
		ArrayList<UserInfo> users = new ArrayList<UserInfo>(32);
		UserInfo userInfo;
		while(it.hasNext()) {
			userInfo = it.next();
			users.add(userInfo);
    	}
		return users;
	}

    public ArrayList<DevInfo> getAllRFDevInfo(){
        ArrayList<UserInfo> users = getAllUserInfo();
        ArrayList<DevInfo> devInfos = new ArrayList<DevInfo>(32);
        DevInfo tempInfo;
        for (UserInfo info:users) {
            tempInfo = info.getMasterDeviceInfo();
            // Keeps masters with sub_type 30 and ext_type below 33; users without a master are
            // skipped.
            if(tempInfo != null && tempInfo.sub_type == 30 && tempInfo.ext_type < 33){
                devInfos.add(tempInfo);
            }
        }
        return devInfos;
    }
	/**
	 * 完全更新内部所有设备信息，保留上次设备的升级信息
	 */
	public void updateLinkageDev(){
		// The whole rebuild runs under the list lock, so callers that also lock userlist see
		// either the old list or the new one.
		synchronized(userlist){
			// 备份历史数据
			DevInfo tempDev;
			tempDev = null;
			// Backs up every current master by handle before the clear; entries are overwritten
			// per handle and never removed here, so a device missing from one rebuild can still
			// recover its upgrade info in a later one.
			for (UserInfo info : userlist) {
				tempDev = info.getMasterDeviceInfo();
				if(tempDev!=null)
					historyDev.put(tempDev.handle, tempDev);
			}
			userlist.clear();
			// 获取可用的所有小循环设备
			DevInfo[] devs = LinkageManager.getInstance().getCurInnerCommunityDevs();
			ArrayList<UserInfo> localUserList = SQLiteHelper.getInstance().getLocalDevType(CLibApplication.getAppContext());
			DevInfo tempDevInfo;
			UserInfo tempUserInfo;
			if(devs != null){
				for(DevInfo dev:devs){
					for(UserInfo info:localUserList){
						// Matches the stored local record by serial number; the break makes the
						// first match win.
						if(dev.sn != info.local_devsn){
							continue;
						}
						// 255 stands for a type the linkage data lacks and is filled from the
						// local record, e.g. sub_type 255 with local_devtype 30 becomes 30; any
						// other value is kept.
						if(dev.sub_type == 255)
							dev.sub_type=info.local_devtype;	
						if(dev.ext_type == 255)
							dev.ext_type = info.local_devExtType;
						break;
					}
					DevLocalInfoUtil.getInstance().setDevType(dev);
					tempUserInfo = dev.buildVirtualUserInfo();
					tempUserInfo.resetAllSubObjectInfo();
					// 保存升级信息
					tempDevInfo = historyDev.get(dev.handle);
					if(tempDevInfo != null){
						dev.upInfo = tempDevInfo.upInfo;
						dev.rfSlaveUpgrade = tempDevInfo.rfSlaveUpgrade;
					}				
					dev.filterSlave();		
					userlist.add(tempUserInfo);					
					Log.CLib.d("xxxddd update linkage dev,handle = " + dev.handle+" sn = " + dev.sn + " subtype = " + dev.sub_type + " ext type = " + dev.ext_type);
					
				}
			}else {
				Log.CLib.d("xxxddd update linkage dev, dev null");
				// The list was already cleared above, so a null device array leaves no users.
				userlist.clear();
			}
		}
	}
	
	public int addUser(String username, String password,int local_devtype) {
		if(username==null || password==null) {
			return -1;
		}
		
		UserInfo uInfo = findUserByName(username);
		if(uInfo != null) {
			// An existing user with the same password and last_err 0 returns 0 without a new
			// login; otherwise it logs in again with the new password and that result is returned.
			if(password.equals(uInfo.password) && uInfo.last_err==0) {
				return 0;
			}
			return uInfo.newPasswordLogin(password);
		}
		uInfo = new UserInfo();
		uInfo.username = username;
		uInfo.password = password;
		uInfo.local_devtype=local_devtype;
		// Appended before login, so the entry stays in the list even when login returns an error.
		userlist.add(uInfo);
		return uInfo.login();
	}
	
	public int addUser(String username, String password) {
		if(username==null || password==null) {
			return -1;
		}
		
		UserInfo uInfo = findUserByName(username);
		if(uInfo != null) {
			// Unlike the three-argument version, last_err is not checked and no local device type
			// is set.
			if(password.equals(uInfo.password)) {
				return 0;
			}
			return uInfo.newPasswordLogin(password);
		}
		uInfo = new UserInfo();
		uInfo.username = username;
		uInfo.password = password;
		userlist.add(uInfo);
		return uInfo.login();
	}

	/**
	 * 联动广播配置登录
	 */
	public int linkageConfigAddUser(String username, String password) {
		// Checked before the null check, so with linkage off even null arguments give -3.
		if(!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
			return -3;
		}
		if(username==null || password==null) {
			return -1;
		}
			UserInfo uInfo = findUserByName(username);
			// An existing entry is reused, and its credentials are overwritten in either case.
			if(uInfo == null){
				uInfo = new UserInfo();
				userlist.add(uInfo);
			}		
			uInfo.username = username;
			uInfo.password = password;
			return uInfo.linkageConfigLogin();
	}

	public int addUserByQr(String qr, String password)
	{
		if(qr==null || password==null) {
			return -1;
		}
		// Always appends a new entry with empty name and password; no existing entry is looked up.
		UserInfo uInfo = new UserInfo();
		uInfo.username = "";
		uInfo.password = "";
		userlist.add(uInfo);
	
		return uInfo.qrLogin(qr, password);
	}
	
	// 手机连小循环设备，使用二维码配对方式登录
	public int phoneUserAddDevByQr(int dev_handle,String qr,String password){
		if(qr == null || password == null){
			return -1;
		}
		UserInfo uInfo = new UserInfo();
		uInfo.username = "";
		uInfo.password = "";
		userlist.add(uInfo);
		// Same as addUserByQr, but the device handle is passed on to qrLogin.
		return uInfo.qrLogin(dev_handle, qr, password);
	}
	
	private void doDeleteByHandle(int handle) {
		synchronized(userlist){
		if(userlist !=null) {
			// Removes only the first entry with a matching handle, then stops.
			for(int i=0; i< userlist.size(); i++) {
				if(userlist.get(i) != null && userlist.get(i).UserHandle == handle) {
					userlist.remove(i);
					break;
				}
				
			}
		}
		}
	}
	
	public void deleteUserByHandle(int handle, byte forceDelete){
		UserInfo uInfo = findUserByHandle(handle);
		if(uInfo != null) {
			// The entry is logged out before it leaves the list.
			uInfo.logout(forceDelete);
			doDeleteByHandle(handle);
		}
	}
	
	public void deleteUserByName(String name, byte forceDelete){
		UserInfo uInfo = findUserByName(name);
		if(uInfo != null) {
			uInfo.logout(forceDelete);
			doDeleteByHandle(uInfo.UserHandle);
		}
	}
	
	public UserInfo findUserInfoByObjectHandle(int hdl){
		synchronized (userlist) {
			for (UserInfo info : userlist) {
				// Matches either the user's own handle or the handle of any object under its
				// devices.
				if(info.UserHandle == hdl || info.findDevInfoByObjHandle(hdl)!=null){
					return info;
				}		
			}
		}
		return null;
	}
	
	public void replaceUserInfoByNewUser(int handle, UserInfo newUser) {
		
		if(newUser != null){
			UserInfo oldUser;
			synchronized(userlist){
			for(int i=0; i<userlist.size(); i++) {
				oldUser = userlist.get(i);
				// Matched by newUser's own handle; the handle argument is only passed to
				// updateInfoByOldInfo. If nothing matches, the list is unchanged and newUser is
				// not added.
				if(oldUser.UserHandle == newUser.UserHandle) {
					newUser.updateInfoByOldInfo(handle, oldUser);
					userlist.set(i, newUser);
					break;
				}
			}
			}
		}
		
	}
	
	public void logoutAllUsers() {
		synchronized(userlist){
			for(UserInfo user : userlist){
				// Only the native logout is called; the entries stay in the list.
				CLib.ClUserLogout(user.UserHandle);
			}
		}
	}
	
	public UserInfo findUserByHandle(int handle){
		synchronized(userlist){
		java.util.Iterator<UserInfo> it = userlist.iterator();
		UserInfo userInfo;
		while(it.hasNext()) {
			userInfo = it.next();
			if(userInfo.UserHandle == handle) return userInfo;
    	}
		}
		return null;
	}
	
	public UserInfo findUserBySn(long sn) {
		java.util.Iterator<UserInfo> it = userlist.iterator();
		UserInfo userInfo;
		while(it.hasNext()) {
			userInfo = it.next();
			// Compares against the serial returned by lookupUserDevSn.
			if(userInfo.lookupUserDevSn() == sn) return userInfo;
    	}
		return null;
	}
	public DevInfo findDevBySn(long sn){
		DevInfo dev;
		for(UserInfo info:userlist){
			dev = info.getMasterDeviceInfo();
			if(dev !=null && dev.sn == sn){
				return dev;
			}
		}
		return null;
	}
	
	// 查找SN为参数的设备和Rf设备
	public DevInfo findDevOrRfBySn(long sn){
		DevInfo dev;
		for(UserInfo info:userlist){
			dev = info.getMasterDeviceInfo();
			// A master's own serial is checked before its objects; a matching object yields a
			// virtual DevInfo built from it as a Slave, not the master.
			if(dev !=null && dev.sn == sn){
				return dev;
			}
			if(dev != null && dev.objs != null){
				for(Obj obj:dev.objs){
					if(obj != null && obj.sn == sn){
						return dev.buildRFSlaveVirtualLkDev((Slave)obj);
					}
				}
			}
		}
		return null;
	}
	
	public DevInfo findUnbindRfBySn(long sn){
		DevInfo dev;
		for(UserInfo info:userlist){
			dev = info.getMasterDeviceInfo();
			if(dev != null && dev.objs != null){
				for(Obj obj:dev.objs){
					// Only objects with status 0 count here, the opposite filter of
					// getAllSlaveNoUnbindSns.
					if(obj != null && obj.sn == sn && obj.status == 0){
						return dev.buildRFSlaveVirtualLkDev((Slave)obj);
					}
				}
			}
		}
		return null;
	}
	
	public UserInfo findUserByName(String username){
		synchronized(userlist){
		// A null name returns null without scanning.
		if(username==null) {
			return null;
		}
		java.util.Iterator<UserInfo> it = userlist.iterator();
		UserInfo userInfo;
		while(it.hasNext()) {
			userInfo = it.next();
			if(userInfo.username.equals(username)) return userInfo;
    	}
		return null;
		}
	}
	
	public Obj findObjBySn(long sn) {
		for (UserInfo userInfo : userlist) {
			DevInfo dev = userInfo.getMasterDeviceInfo();
			if (dev != null && dev.objs != null) {
				for (Obj obj : dev.objs) {
					// Returns the first object with this serial across all masters.
					if (obj.sn == sn)
						return obj;
				}
			}
		}
		return null;
	}

	/**
	 * 通过句柄查找对象，只在本地userlist内进行查找
	 */
	public Obj findObjectByHandle(int hdl) {
		UserInfo info;
		for(int i=0; i<userlist.size(); i++) {
			info = userlist.get(i);
			// Scans every dev entry of every user and, within each, the first num_objs elements of
			// objs.
			if(info != null && info.dev != null && info.dev.length != 0) {
				for(int j=0; j<info.dev.length; j++) {
					if(info.dev[j] != null && info.dev[j].num_objs != 0) {
						for(int m=0; m<info.dev[j].num_objs; m++) {
							if(hdl == info.dev[j].objs[m].handle) {
								return info.dev[j].objs[m];
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	public int getMasterHandle(int subObjHidle){
		DevInfo mdev = findMasterByHandle(subObjHidle);
		if(mdev != null){
			return mdev.handle;
		}else{
			// 0 is returned when no master holds the handle.
			return 0;
		}	
	}
	
	public DevInfo findMasterByHandle(int handle) {
		UserInfo info;
		for(int i=0; i<userlist.size(); i++) {
			info = userlist.get(i);
			if(info != null && info.dev != null && info.dev.length != 0) {
				for(int j=0; j<info.dev.length; j++) {
					if(info.dev[j] != null && info.dev[j].num_objs != 0) {
						for(int m=0; m<info.dev[j].num_objs; m++) {
							if(handle == info.dev[j].objs[m].handle) {
								// Returns the user's first dev entry, dev[0], whichever entry j
								// held the matching object.
								return info.dev[0];
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	public void initFormLocalSaveInfo(Context context) {
		// Skipped entirely when linkage support is on.
		if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
			return;
		}
		SQLiteHelper.getInstance().add_all_local_users(context);
	}

	public void saveAllUserInfo(Context context) {
		if(Config.getInstance(CLibApplication.getAppContext()).is_support_linkage){
			return;
		}
		// Replaces the stored users: everything is deleted first, then the current snapshot is
		// inserted.
		SQLiteHelper.getInstance().del_all_localuser(context);
		SQLiteHelper.getInstance().insert_localuser(context, getAllUserInfo());
	}
	
	public void saveUserInfo(Context context, UserInfo info) {
		// Unlike the bulk load and save, this is not gated by the linkage flag.
		SQLiteHelper.getInstance().update_localuser(context, info);
	}

	public void allUserForceRelogin(){
		if(userlist != null){
			for(UserInfo info:userlist){
				info.forceLogin();
			}
		}
	}
	
	public boolean hasUpgradingDev(){
		if(userlist != null && userlist.size()>0){
			DevInfo dev;
			for(UserInfo info:userlist){
				dev = info.getMasterDeviceInfo();
				// True at the first master whose upgrade info reports current status 3.
				if(dev != null && dev.upInfo != null && dev.upInfo.getCurrentStatus() ==  3)
					return true;
			}
		}
		return false;
	}
	
	public boolean hasSmartDev(boolean is_clib){
		 // True when at least one online device has smart mode on.
		 return hasSmartDev(is_clib, false) != 0;
	}
	
	public int hasSmartDev(boolean is_clib, boolean check_all) {
		ArrayList<UserInfo> list;
		if(is_clib){
			// is_clib selects CLib.UserList; otherwise this manager's own list is used.
			list = CLib.UserList;
		}else{
			list = this.userlist;
		}
		int result = 0;
		if(list != null && !list.isEmpty()){
			UserInfo info;
			DevInfo dev;
			java.util.Iterator<UserInfo> it = list.iterator();
			while(it.hasNext()){
				info = it.next();
				if(info.dev != null && info.dev.length>0){
					for(int i=0;i<info.dev.length;i++){
						dev = info.dev[i];
						// Null and offline devices are skipped.
						if(dev == null || !dev.is_online){
							continue;
						}
						// airPlug takes priority: when it is non-null, com_udp_info is not looked
						// at, even if smart mode is off on the plug.
						if(dev.airPlug != null){
							if(dev.airPlug.smart_on_enable){
								// With three online devices of which two have smart on, check_all
								// true returns 2; false returns 1 at the first one.
								if(check_all){
									result ++;
								}else{
									return 1;
								}
							}
						}
					// 添加通用设备提供的Smart信息
                        else if(dev.com_udp_info != null){
                            if(dev.com_udp_info.is_support_public_smart_on && dev.com_udp_info.smart_on){
                            	if(check_all){
									result ++;
								}else{
									return 1;
								}
                            }
                        }
					}
				}
			}
		}
		return result;
	}
	
	public static Obj getObjByHandle(int handle, boolean useClib){
		// useClib selects the native lookup; otherwise only the local userlist is searched.
		return useClib ? CLib.ObjLookupByHandle(handle) : sharedUserManager().findObjectByHandle(handle);
	}
	
	public static Obj getObjBySn(long sn, boolean useClib){
		return useClib ? CLib.ObjLookupBySn(sn) : sharedUserManager().findObjBySn(sn);
	}
	
	public static ArrayList<Long> getAllDevSn(boolean useClib){
		ArrayList<Long> snArray = new ArrayList<Long>();
		ArrayList<DevInfo> devinfos = getAllDevInfo(useClib);
		java.util.Iterator<DevInfo> it = devinfos.iterator();
		while(it.hasNext()){
			// One serial per DevInfo, in the order getAllDevInfo returns them.
			snArray.add(it.next().sn);
		}
		return snArray;
	}
	
	public static ArrayList<DevInfo> getAllDevInfo(boolean useClib){
		ArrayList<DevInfo> devinfos = new ArrayList<DevInfo>();
		// The CLib path adds every dev entry of each user, while the local path adds only each
		// user's master.
		if(useClib){
			ArrayList<UserInfo> clibUserList = CLib.UserList;
			if(clibUserList != null && clibUserList.size()>0){
				for (UserInfo userInfo : clibUserList) {
					if(userInfo.dev != null){
						for(DevInfo dev:userInfo.dev){
							devinfos.add(dev);
						}
					}
				}
			}
		}else{
			ArrayList<UserInfo> userInfos = sharedUserManager().getAllUserInfo();
			DevInfo dev;
			for(UserInfo user:userInfos){
				dev = user.getMasterDeviceInfo();
				if(dev != null)
					devinfos.add(dev);
			}
		}
		
		return devinfos;
	}
	
	public static ArrayList<DevInfo> getAllDevBySubtype(int subType, boolean useClib){
		ArrayList<DevInfo> allDev = getAllDevInfo(useClib);
		ArrayList<DevInfo> subTypeDev = new ArrayList<DevInfo>();
		for(DevInfo dev:allDev){
			// Keeps only devices whose sub_type equals subType exactly.
			if(dev.sub_type == subType){
				subTypeDev.add(dev);
			}
		}
		return subTypeDev;
	}
	
	public static ArrayList<Long> getAllSlaveNoUnbindSns(){
		ArrayList<Long> snArray = new ArrayList<Long>();
		ArrayList<UserInfo> list = sharedUserManager().getAllUserInfo();
		DevInfo info;
		for(UserInfo user:list){
			info = user.getMasterDeviceInfo();
			if(info != null && info.objs != null && info.objs.length>0)
			{
				for(Obj obj:info.objs){
					// Collects the serials of objects whose status is not 0.
					if(obj != null && obj.status!=0)
						snArray.add(obj.sn);
				}
			}
		}
		return snArray;
	}
}
