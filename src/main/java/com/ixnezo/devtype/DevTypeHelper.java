/*
 * Keeps a registry of WuDev device-type descriptors, filled by a subclass's setConfig(), and sends
 * each device-type question to the first descriptor whose isMyDev() accepts a sub type, an ext
 * type and an optional serial string. Icon, string, navigation and sub-device lookups all scan
 * wuDevs in order, so registration order decides which descriptor wins when several match.
 * AddLocalDev and refreshAllWudevs both clear and refill the per-descriptor user collections, so
 * whichever runs later replaces what the earlier one built. getSubTypes and getExtTypes flatten
 * the registry once, on first use, so setConfig() must already have run.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DevTypeHelper {
	/**
	 * Registry filled by subclasses through setConfig(); its order is the match priority for every
	 * lookup below.
	 */
	protected ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();

	// 支持的设备类型 子类型--扩展类型
	protected ArrayList<Integer> subTypes = new ArrayList<Integer>();;

	/**
	 * Parallel to subTypes: extTypes.get(i) holds the ext types registered with subTypes.get(i),
	 * or an empty list when the descriptor gave none for that index.
	 */
	protected ArrayList<ArrayList<Integer>> extTypes = new ArrayList<ArrayList<Integer>>();

	/**
	 * Set after the first flatten so that later getter calls do not append the registry to
	 * subTypes and extTypes a second time.
	 */
	private boolean initSupportType = false;

	/**
	 * Appends a catch-all descriptor registered under sub type 0xff with ext type 0xff and no
	 * names; since lookups scan in order, it is consulted only after descriptors added before it.
	 */
	protected void addUnkownDev() {
		int sub_types[] = new int[1];

		sub_types[0] = 0xff;
		int ext_types[][] = new int[1][1];
		ext_types[0][0] = 0xff;

		ArrayList<String> names = new ArrayList<String>();
		UnkownDev dev2 = new UnkownDev(sub_types, ext_types, names);
		wuDevs.add(dev2);
	}

	/**
	 * Matches by serial string alone, passing 0 for both types, and skips UnkownDev so the
	 * catch-all cannot make a serial count as supported.
	 */
	public boolean isSupportSn(String sn) {
		boolean isSupport = false;
		for (WuDev dev : wuDevs) {
			if (dev instanceof UnkownDev) {
				continue;
			}
			if (dev.isMyDev(0, 0, sn)) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}

	/**
	 * 调用此方法 子类必须先调用 setConfig() 到 wuDevs 里面添加具体设备类型列表
	 */
	protected void initSupportDevtype() {

		// Flattens every descriptor's arrays while keeping the two lists index-aligned: subTypes
		// {1, 2} with extTypes {{5, 6}} yields [1, 2] and [[5, 6], []]. It has no guard of its
		// own, so each call appends the whole registry again.
		for (WuDev dev : wuDevs) {
			int[] subTypes = dev.subTypes;
			int[][] extTypes = dev.extTypes;
			for (int i = 0; subTypes != null && i < subTypes.length; i++) {
				this.subTypes.add(subTypes[i]);
				ArrayList<Integer> extLsit = new ArrayList<Integer>();
				// A missing or short ext array, or a null row, still adds an empty list so the two
				// lists stay aligned.
				if (null == extTypes || extTypes.length <= i || null == extTypes[i]) {
					this.extTypes.add(extLsit);
					continue;
				}
				for (int j = 0; j < extTypes[i].length; j++) {
					extLsit.add(extTypes[i][j]);
				}
				this.extTypes.add(extLsit);
			}
		}

	}

	/**
	 * Synchronized with getExtTypes on the same flag, so whichever runs first builds both lists
	 * once; the live lists are returned, not copies.
	 */
	public synchronized ArrayList<Integer> getSubTypes() {
		if (!initSupportType) {
			initSupportDevtype();
			initSupportType = true;
		}
		return subTypes;
	}

	public synchronized ArrayList<ArrayList<Integer>> getExtTypes() {
		if (!initSupportType) {
			initSupportDevtype();
			initSupportType = true;
		}
		return extTypes;
	}

	/**
	 * Unlike isSupportSn, this does not skip UnkownDev, and it passes an empty serial so only the
	 * type pair decides.
	 */
	public boolean isSupportDev(int subtype, int ext_type) {
		boolean isSupport = false;
		for (WuDev dev : wuDevs) {
			if (dev.isMyDev(subtype, ext_type, "")) {
				isSupport = true;
				break;
			}
		}
		return isSupport;
	}

	/**
	 * Appends to the two caller lists in step, so groupTextList.get(i) titles
	 * groupUserList.get(i). Before matching, the master device's sub and ext types overwrite the
	 * user's stored local ones unless they equal 0xff; the user then goes to the first descriptor
	 * that accepts its type pair or username.
	 */
	public void AddLocalDev(Context ctx, ArrayList<UserInfo> userList, List<String> groupTextList, List<List<UserInfo>> groupUserList) {

		for (WuDev dev : wuDevs) {
			dev.clearDev();
		}
		for (UserInfo user : userList) {
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null) {
				if (dev.sub_type != 0xff) {
					user.local_devtype = dev.sub_type;
				}
				if (dev.ext_type != 0xff) {
					user.local_devExtType = dev.ext_type;
				}

			}

			for (WuDev wudev : wuDevs) {
				if (wudev.isMyDev(user.local_devtype, user.local_devExtType, user.username)) {
					wudev.addDev(user);
					// A WukongDev owner also brings the virtual user built from it, when one is
					// returned.
					if (wudev instanceof WukongDev) {
						UserInfo v_user = DevInfo.buildAirPlugRcVirtualUserInfo(user);
						if (v_user != null)
							wudev.addDev(v_user);
					}
					// Remote-control users built from the gateway's DevInfo go into the gateway
					// descriptor, not into the descriptor that recognises them; a user that no
					// descriptor recognises is dropped.
					if (wudev instanceof RFGWDev && dev != null) {
						List<UserInfo> v_user_list = RFDevGwInfo.buildRmtCtrlUserInfo(dev);
						if (v_user_list != null && v_user_list.size() > 0) {
							for (UserInfo v_user : v_user_list) {
								for (WuDev wudev_v : wuDevs) {
									if (wudev_v.isMyDev(v_user.local_devtype, v_user.local_devExtType, v_user.username)) {
										wudev.addDev(v_user);
									}
								}
							}
						}
					}
					// Slave virtual users follow the same rule as the remote-control users above.
					if (wudev instanceof RFGWDev) {
						UserInfo[] v_users = DevInfo.buildRFSlaveVirtualUserInfos(user);
						if (v_users != null) {
							for (UserInfo v_user : v_users) {
								for (WuDev wudev_v : wuDevs) {
									if (wudev_v.isMyDev(v_user.local_devtype, v_user.local_devExtType, v_user.username)) {
										wudev.addDev(v_user);
									}
								}
							}
						}
					}
					// Stops at the first match, so a user is never placed under two descriptors.
					break;
				}
			}
		}
		ArrayList<UserInfo> wukongList = new ArrayList<UserInfo>();
		ArrayList<UserInfo> wukongubkygrouplist = new ArrayList<UserInfo>();

		// Descriptors of CATEGORY_WUKONG and CATEGORY_WUNENG are pooled into two groups that come
		// after all the others; every other descriptor with a user list gets its own group, titled
		// by its string resource.
		for (WuDev wudev : wuDevs) {
			if (wudev.getLocalUsers() == null) {
				continue;
			}

			if (wudev.getCategory() == WuDev.CATEGORY_WUKONG) {
				wukongList.addAll(wudev.getLocalUsers());
				continue;
			} else if (wudev.getCategory() == WuDev.CATEGORY_WUNENG) {
				wukongubkygrouplist.addAll(wudev.getLocalUsers());
				continue;
			}

			groupTextList.add(ctx.getString(wudev.getGroupTitleRid()));
			groupUserList.add(wudev.getLocalUsers());
		}

		// Each pooled group has an empty title and is added only when it holds users, with the
		// CATEGORY_WUKONG pool first.
		if (wukongList.size() > 0) {
			groupTextList.add("");
			groupUserList.add(wukongList);
		}
		if (wukongubkygrouplist.size() > 0) {
			groupTextList.add("");
			groupUserList.add(wukongubkygrouplist);
		}

	}

	/**
	 * only_clbin selects CLib.UserList instead of the UserManager list; either way,
	 * refreshAllWudevs rebuilds the descriptor collections first, discarding what AddLocalDev left
	 * there.
	 */
	public ArrayList<DevInfo> getAllDevInfoHaveRF(boolean only_clbin) {

		ArrayList<DevInfo> all_local_dev = new ArrayList<DevInfo>();
		List<UserInfo> alllocaluser = only_clbin ? CLib.UserList : UserManager.sharedUserManager().getAllUserInfo();
		refreshAllWudevs(alllocaluser);
		for (WuDev dev : wuDevs) {
			if (dev.getLocalDevinfo() == null) {
				continue;
			}
			all_local_dev.addAll(dev.getLocalDevinfo());
		}
		return all_local_dev;
	}

	/**
	 * Uses the same matching and virtual-user rules as AddLocalDev but builds no display groups.
	 */
	private void refreshAllWudevs(List<UserInfo> userList) {
		for (WuDev dev : wuDevs) {
			dev.clearDev();
		}
		for (UserInfo user : userList) {
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null) {
				if (dev.sub_type != 0xff) {
					user.local_devtype = dev.sub_type;
				}
				if (dev.ext_type != 0xff) {
					user.local_devExtType = dev.ext_type;
				}
				Log.d("WujiaListActivity", "refresh list dev_sn=+" + dev.sn + ",subtype=" + dev.sub_type + ",exttype=" + dev.ext_type + ",local_type=" + user.local_devtype + ",local_exttype=" + user.local_devExtType);
			}

			for (WuDev wudev : wuDevs) {
				if (wudev.isMyDev(user.local_devtype, user.local_devExtType, user.username)) {
					wudev.addDev(user);
					if (wudev instanceof WukongDev) {
						UserInfo v_user = DevInfo.buildAirPlugRcVirtualUserInfo(user);
						if (v_user != null)
							wudev.addDev(v_user);
					}

					if (wudev instanceof RFGWDev && dev != null) {
						List<UserInfo> v_user_list = RFDevGwInfo.buildRmtCtrlUserInfo(dev);
						if (v_user_list != null && v_user_list.size() > 0) {
							for (UserInfo v_user : v_user_list) {
								for (WuDev wudev_v : wuDevs) {
									if (wudev_v.isMyDev(v_user.local_devtype, v_user.local_devExtType, v_user.username)) {
										wudev.addDev(v_user);
									}
								}
							}
						}
					}
					if (wudev instanceof RFGWDev) {
						UserInfo[] v_users = DevInfo.buildRFSlaveVirtualUserInfos(user);
						if (v_users != null) {
							for (UserInfo v_user : v_users) {
								for (WuDev wudev_v : wuDevs) {
									if (wudev_v.isMyDev(v_user.local_devtype, v_user.local_devExtType, v_user.username)) {
										wudev.addDev(v_user);
									}
								}
							}
						}
					}

					break;
				}
			}
		}

	}

	/**
	 * Wraps each non-null DevInfo of the looked-up user in a new UserInfo, with a one-element dev
	 * array and the serial as username, and appends it to the caller's userList. It then groups
	 * that whole list, including any entries it already held. Nothing happens when the handle is
	 * unknown or the user has no devices.
	 */
	public void addPhoneDev(Context ctx, int handle, ArrayList<UserInfo> userList, List<String> groupTextList, List<List<UserInfo>> groupUserList) {

		UserInfo info = CLib.UserLookup(handle);
		if (info == null)
			return;

		if (info.dev != null && info.dev.length > 0) {
			for (DevInfo dev : info.dev) {
				if (dev == null)
					continue;

				UserInfo user = new UserInfo();
				user.is_login = dev.is_login;
				user.UserHandle = dev.handle;
				user.last_err = dev.last_err;
				user.local_nickname = dev.nickname;
				user.local_devtype = dev.sub_type;
				user.local_devExtType = dev.ext_type;
				user.local_devsn = dev.sn;
				user.local_vendorid = dev.vendor_id;
				user.username = String.valueOf(dev.sn);
				user.password = dev.password;
				DevInfo[] dev_array = new DevInfo[1];
				dev_array[0] = dev;
				user.dev = dev_array;
				userList.add(user);
			}
			if (userList.size() > 0) {
				AddLocalDev(ctx, userList, groupTextList, groupUserList);
			} else {
				return;
			}
		}

	}

	/**
	 * Falls back to R.string.slave_lan_scan when no descriptor matches; getScanTextRid uses the
	 * same fallback.
	 */
	public int getGroupTextRid(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getGroupTitleRid();
			}
		}
		return R.string.slave_lan_scan;
	}

	public int getScanTextRid(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getScanDevDescRid();
			}
		}
		return R.string.slave_lan_scan;
	}

	/**
	 * Returns null when no descriptor matches, where the int overload returns 0.
	 */
	public Drawable getDevIcon(Context ctx, int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return ctx.getResources().getDrawable(wudev.getDevIconRid());
			}
		}
		return null;
	}

	public int getDevIcon(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getDevIconRid();
			}
		}
		return 0;
	}

	/**
	 * Passes the DevInfo to the descriptor, so the icon can depend on device state and not only on
	 * the type pair.
	 */
	public int getDevIcon(DevInfo dev) {
		if (dev == null)
			return 0;
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(dev.sub_type, dev.ext_type, "")) {
				return wudev.getDevIconRid(dev);
			}
		}
		return 0;
	}

	public int getUpgradeTip(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getUpgradeTipRid();
			}
		}
		return 0;
	}

	public void gotoControlPage(int sub_type, int ext_type, BaseActivity ctx, Bundle b) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				wudev.gotoControlPage(ctx, b);
				break;
			}
		}
	}

	public Class<?> getHistoryActivity(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getHistoryActivity();
			}
		}
		return null;
	}

	public void gotoSmartconfigNextPage(int sub_type, int ext_type, BaseActivity ctx, Bundle b) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				wudev.gotoSmartconfigNextPage(ctx, b);
				break;
			}
		}
	}

	public boolean checkDevData(DevInfo dev) {
		if (dev != null) {
			for (WuDev wudev : wuDevs) {
				if (wudev.isMyDev(dev.sub_type, dev.ext_type, "")) {
					return wudev.checkData(dev);
				}
			}
		}
		return false;
	}

	/**
	 * Here and in getDevDescText the serial is passed as a string, so descriptors that match by
	 * serial can claim the device; the other type lookups pass an empty string.
	 */
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		if (dev != null) {
			for (WuDev wudev : wuDevs) {
				if (wudev.isMyDev(dev.sub_type, dev.ext_type, Long.toString(dev.sn))) {
					return wudev.getDevDescTextAndColor(ctx, dev);
				}
			}
		}
		return null;
	}

	public String getDevDescText(Context ctx, DevInfo dev) {
		if (dev != null) {
			for (WuDev wudev : wuDevs) {
				if (wudev.isMyDev(dev.sub_type, dev.ext_type, Long.toString(dev.sn))) {
					return wudev.getDevDescText(ctx, dev);

				}
			}
		}
		return null;
	}

	/**
	 * Returns 0xffff when no descriptor matches.
	 */
	public int getMainType(int sub_type, int ext_type) {
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(sub_type, ext_type, "")) {
				return wudev.getMainType();
			}
		}
		return 0xffff;

	}

	public boolean isUnkownDev(DevInfo dev) {
		return false;
	}

	public abstract void setConfig();

	/**
	 * Keeps first-seen order without duplicates; id == mainType unboxes the Integer, so values are
	 * compared, and main types 3, 5, 3 give [3, 5].
	 */
	public ArrayList<Integer> getAllMainType() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (WuDev wudev : wuDevs) {
			int mainType = wudev.getMainType();
			boolean isFind = false;
			for (Integer id : ids) {
				if (id == mainType) {
					isFind = true;
					break;
				}
			}
			if (!isFind) {
				ids.add(mainType);
			}
		}
		return ids;
	}

	public final WuDev getDevTypeClass(DevInfo dev) {
		return dev == null ? null : getDevTypeClass(dev.sub_type, dev.ext_type);
	}

	public final WuDev getDevTypeClass(int sub_type, int ext_type) {
		WuDev wudev = null;
		for (WuDev dev : wuDevs) {
			if (dev.isMyDev(sub_type, ext_type, "")) {
				wudev = dev;
				break;
			}
		}
		return wudev;
	}

	/**
	 * Requires the exact runtime class, so a subclass of devtype does not match.
	 */
	public final WuDev getDevTypeClass(Class devtype) {
		WuDev wudev = null;
		for (WuDev dev : wuDevs) {
			if (dev.getClass() == devtype) {
				wudev = dev;
				break;
			}
		}
		return wudev;
	}

	public boolean isSubDevInfoValid(DevInfo dev) {
		if (dev == null)
			return false;
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(dev.sub_type, dev.ext_type, "")) {
				return wudev.isSubDevInfoValid(dev);
			}
		}
		return false;
	}

	/**
	 * Resolves the device through MyUtils.getDevByHandle and then asks the matching descriptor;
	 * the result is null when either step finds nothing.
	 */
	public final Object getSubDevInfo(int handle, boolean isPhoneUser) {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null) {
			return null;
		}
		for (WuDev wudev : wuDevs) {
			if (wudev.isMyDev(dev.sub_type, dev.ext_type, "")) {
				return wudev.getSubDevInfo(dev);
			}
		}
		return null;
	}

	/**
	 * Compares resolved strings, so the match follows the current locale; the empty titles of
	 * pooled groups match only a descriptor whose title resolves to an empty string.
	 */
	public final WuDev getDevTypeByGroupTitle(Context ctx, String title) {
		WuDev wudev = null;
		for (WuDev dev : wuDevs) {
			if (ctx.getString(dev.getGroupTitleRid()).equals(title)) {
				wudev = dev;
				break;
			}
		}
		return wudev;
	}

	/**
	 * Keeps a descriptor when the ext row of its first 0x1e sub type is non-empty and starts with
	 * a value of at least 0x21; a descriptor with no 0x1e entry is left out.
	 */
	public List<WuDev> getRFDevTypeFromWudevs() {
		List<WuDev> wudevs = new ArrayList<WuDev>();
		for (WuDev dev : wuDevs) {
			for (int i = 0; i < dev.subTypes.length; i++) {
				if (dev.subTypes[i] == 0x1e) {
					for (int j = 0; j < dev.extTypes[i].length; j++) {
						if (dev.extTypes[i][0] >= 0x21) {
							wudevs.add(dev);
							break;
						}
					}
					break;
				}
			}
		}
		return wudevs;
	}

	/**
	 * Index 0 is always an empty list. Each descriptor with a 0x1e sub type then adds that entry's
	 * ext row, and an RFLightDev adds the same list object twice, so two such descriptors, one of
	 * them an RFLightDev, give four entries.
	 */
	public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> wdevlist) {
		List<List<Integer>> ex_type_lis = new ArrayList<List<Integer>>();
		ex_type_lis.add(new ArrayList<Integer>());
		for (WuDev wudev : wdevlist) {
			for (int i = 0; i < wudev.subTypes.length; i++) {
				if (wudev.subTypes[i] == 0x1e) {
					List<Integer> ids = new ArrayList<Integer>();
					for (int j = 0; j < wudev.extTypes[i].length; j++) {
						ids.add(wudev.extTypes[i][j]);
					}
					ex_type_lis.add(ids);
					if (wudev instanceof RFLightDev) {
						ex_type_lis.add(ids);
					}
					break;
				}
			}
		}
		return ex_type_lis;
	}

	public List<WuDev> getWuDevByRealTypeInfo(int real_type) {
		List<WuDev> rtlist = new ArrayList<WuDev>();
		for (WuDev dev : wuDevs) {
			if (dev.getRealDeviceType() == real_type) {
				rtlist.add(dev);
			}
		}
		return rtlist;
	}

	/**
	 * Returns the registry itself, so changes a caller makes alter every lookup in this helper.
	 */
	public List<WuDev> getAllWuDev() {
		return wuDevs;
	}

	/**
	 * Package-private; keeps RFSlaveDev instances and their subclasses, in registry order.
	 */
	List<WuDev> getAllSlaveWuDev() {
		List<WuDev> wudevs = new ArrayList<WuDev>();
		for (WuDev dev : wuDevs) {
			if (dev instanceof RFSlaveDev) {
				wudevs.add(dev);
			}
		}
		return wudevs;
	}
}
