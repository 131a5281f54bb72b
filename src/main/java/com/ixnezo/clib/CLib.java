/*
 * Holds the static state the app shares with the native SDK. Native events go to handler, which
 * belongs to CLibService; it processes them and passes them on through sendEvent or sendMsg to
 * serviceHandler, the page currently on top. Each of these drops the message while its handler is
 * unset. The lookups start from UserList, locked on the list itself, and fall back to the
 * families' devices that allDevs adds from ClLkInfoGet; they return null, or an empty list, when
 * nothing matches. The toast helpers turn SDK result and error codes into string resources.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Java side of the device SDK: the logged-in user list and its lookups, the event plumbing between
 * the native layer, CLibService and the page on top, and the SDK's error toasts. The native calls
 * come from ClibNative.
 */
public class CLib extends ClibNative {

	/** Users logged in through ClUserLogin, each with the devices the SDK reported for it. */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();

	/** CLibService's handler: the native layer posts its events here. */
	private static Handler handler;
	/** Handler of the page on top: sendEvent and sendMsg deliver to it. */
	private static Handler serviceHandler;
	/** Handler of the developer page, which receives pass-through packets. */
	private static Handler developHandler;

	/** what of a native event message; CLibService first merges these. */
	private static final int WHAT_SDK_EVENT = 1;

	/**
	 * pumpEvent drops events while this is unset.
	 */
	public static void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * Each page that comes on top sets itself here; sendEvent and sendMsg drop their messages
	 * while no page is set.
	 */
	public static void setServiceHandler(Handler h) {
		serviceHandler = h;
	}

	public static void setDevelopHandler(Handler h) {
		developHandler = h;
	}

	/**
	 * This is a reference comparison, so it is true only for the very handler last passed to
	 * setServiceHandler.
	 */
	public static boolean isSameHandler(Handler h) {
		return serviceHandler == h;
	}

	/**
	 * Posts an event into CLibService as if the native layer had reported it.
	 */
	public static void pumpEvent(int event, int handle, int err) {
		// The field is copied into a local, so a concurrent setHandler(null) between the check and
		// the send cannot cause a NullPointerException.
		Handler h = handler;
		if (h == null) {
			return;
		}
		// The message goes out with what set to WHAT_SDK_EVENT, the same what a native event
		// carries, so CLibService handles both alike.
		h.sendMessage(buildEventMsg(WHAT_SDK_EVENT, event, handle, err));
	}

	/**
	 * Delivers an event, after CLibService has processed it, to the page on top.
	 */
	public static void sendEvent(int what, int event, int handle, int err) {
		// This takes the same local copy as pumpEvent; what is passed through unchanged so the
		// page can switch on it.
		Handler h = serviceHandler;
		if (h == null) {
			return;
		}
		h.sendMessage(buildEventMsg(what, event, handle, err));
	}

	/**
	 * The message is sent as the caller built it, with no bundle added, and it is dropped when no
	 * page is set.
	 */
	public static void sendMsg(Message msg) {
		Handler h = serviceHandler;
		if (h != null) {
			h.sendMessage(msg);
		}
	}

	/**
	 * Message.obtain takes a message from Android's pool instead of allocating one. Receivers read
	 * the three ints back under the keys event, obj_handle and err_no, so those names must match
	 * on both sides.
	 */
	private static Message buildEventMsg(int what, int event, int handle, int err) {
		Message msg = Message.obtain();
		msg.what = what;
		Bundle bund = new Bundle();
		bund.putInt("event", event);
		bund.putInt("obj_handle", handle);
		bund.putInt("err_no", err);
		msg.setData(bund);
		return msg;
	}

	/**
	 * Alarm events: device error report (2001), RF alarm (1275) and common alarm (1284).
	 */
	public static boolean isAlarmEvent(int event) {
		return event == 2001 || event == 1275 || event == 1284;
	}

	/**
	 * A string is valid when its UTF-8 length is within min..max and, if validChs is given, every
	 * character is one of validChs.
	 */
	public static boolean isValidStr(String str, String validChs, int min, int max) {
		// A null string is invalid even when min is 0.
		if (str == null) {
			return false;
		}
		// Both bounds are inclusive. Example: with min 6 and max 16, a length of 6 or 16 passes,
		// while 5 or 17 fails.
		int len = ClGetStringUTFCharsLength(str);
		if (len < min || len > max) {
			return false;
		}
		// A null or empty validChs skips the character check, so only the length limits apply.
		if (validChs != null && validChs.length() > 0) {
			// Each char of str is looked up in validChs, and the first one not found fails the
			// whole string.
			for (int i = 0; i < str.length(); i++) {
				if (validChs.indexOf(str.charAt(i)) < 0) {
					return false;
				}
			}
		}
		return true;
	}

	/*---------------------------------------- user list ----------------------------------------*/

	public static void AddUser(UserInfo user) {
		// contains uses UserInfo.equals, so a user already present is not added twice. The lock is
		// the list itself, as in every method here that walks it.
		synchronized (UserList) {
			if (!UserList.contains(user)) {
				UserList.add(user);
			}
		}
	}

	public static void removeUserByUserHandle(int userHandle) {
		synchronized (UserList) {
			// Only the first user with this handle is removed; returning right after remove means
			// the shifted indexes are never walked.
			for (int i = 0; i < UserList.size(); i++) {
				if (UserList.get(i).UserHandle == userHandle) {
					UserList.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Finds the user by its own handle, by the handle of one of its devices, or else by the handle
	 * of an object (slave, equipment) that one of its devices holds.
	 */
	public static UserInfo UserLookup(int handle) {
		// The lock is released before the device and object lookups, which take it again
		// themselves.
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				if (user.UserHandle == handle) {
					return user;
				}
			}
		}
		// Example: for a slave handle, the first two steps miss. DevLookupbyObjectHandle then
		// finds the gateway holding the slave, and the user is found by the gateway's handle.
		UserInfo found = UserLookupbyDeviceHandle(handle);
		if (found != null) {
			return found;
		}
		DevInfo holder = DevLookupbyObjectHandle(handle);
		// A holder that only a family lists, with no user holding it, gives null here.
		return holder == null ? null : UserLookupbyDeviceHandle(holder.handle);
	}

	public static UserInfo UserLookupbyDeviceHandle(int devHandle) {
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				// Users whose device array is null are skipped, and so are null entries in the
				// array.
				if (user.dev == null) {
					continue;
				}
				for (DevInfo dev : user.dev) {
					if (dev != null && dev.handle == devHandle) {
						return user;
					}
				}
			}
		}
		return null;
	}

	public static UserInfo UserLookupbyUsername(String username) {
		// equals is called on the argument, so users with a null username never match and cause no
		// exception.
		if (username == null) {
			return null;
		}
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				if (username.equals(user.username)) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * Finds a device by its handle, or by the handle of the user that holds it, or else the device
	 * that holds the object (slave, equipment) with this handle. An RF gateway's sub-device finds
	 * no device: its callers wrap the slave as a device themselves.
	 */
	public static DevInfo DevLookup(int handle) {
		// The devices in UserList are searched first. A user handle returns that user's first
		// non-null device, so a user with several devices always gives the first one.
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				if (user.dev == null) {
					continue;
				}
				for (DevInfo dev : user.dev) {
					if (dev != null && (dev.handle == handle || user.UserHandle == handle)) {
						return dev;
					}
				}
			}
		}
		// allDevs repeats the UserList devices, so this second pass can only newly find devices of
		// the families.
		for (DevInfo dev : allDevs()) {
			if (dev.handle == handle) {
				return dev;
			}
		}
		// For an object handle the holder is returned, except when it is an RF gateway; then null
		// comes back.
		DevInfo holder = DevLookupbyObjectHandle(handle);
		return holder != null && holder.isRFGwDev() ? null : holder;
	}

	public static DevInfo DevLookup(long sn) {
		// The serial number is matched over users' and families' devices alike, and the first
		// match wins.
		for (DevInfo dev : allDevs()) {
			if (dev.sn == sn) {
				return dev;
			}
		}
		return null;
	}

	/**
	 * The device that holds the object (slave, equipment) with this handle.
	 */
	public static DevInfo DevLookupbyObjectHandle(int objHandle) {
		// Every object of every device is walked, and allDevs calls ClLkInfoGet again on each
		// call.
		for (DevInfo dev : allDevs()) {
			if (dev.findObjByHandle(objHandle) != null) {
				return dev;
			}
		}
		return null;
	}

	public static Obj ObjLookupByHandle(int handle) {
		for (DevInfo dev : allDevs()) {
			Obj obj = dev.findObjByHandle(handle);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}

	public static Obj ObjLookupBySn(long sn) {
		for (DevInfo dev : allDevs()) {
			Obj obj = dev.findObjBySn(sn);
			if (obj != null) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * The online slaves of the device with this handle that an alarm can be linked to.
	 */
	public static ArrayList<Slave> ObjLookFor_Linkdevs(int handle) {
		// This never returns null: an unknown handle or a device without objs gives an empty list.
		ArrayList<Slave> list = new ArrayList<Slave>();
		DevInfo dev = DevLookup(handle);
		if (dev == null || dev.objs == null) {
			return list;
		}
		for (Obj obj : dev.objs) {
			// Only Slave objects with status 2 are taken; equipment, and slaves in any other
			// state, are left out.
			if (obj instanceof Slave && obj.status == 2) {
				list.add((Slave) obj);
			}
		}
		return list;
	}

	/**
	 * The RF gateways (sub_type 30, ext_type below 33, as UserManager.getAllRFDevInfo takes them)
	 * among the devices of the user with this handle.
	 */
	public static List<DevInfo> getAllRFDevInfo(int handle) {
		// UserLookup accepts a user, device or object handle, so any of them finds the user. The
		// result is never null.
		List<DevInfo> list = new ArrayList<DevInfo>();
		UserInfo user = UserLookup(handle);
		if (user == null || user.dev == null) {
			return list;
		}
		for (DevInfo dev : user.dev) {
			// Example: sub_type 30 with ext_type 32 is taken, but ext_type 33 is not.
			if (dev != null && dev.sub_type == 30 && dev.ext_type < 33) {
				list.add(dev);
			}
		}
		return list;
	}

	public static Area AreaLookup(int userHandle, int areaHandle) {
		// Despite its name, userHandle goes through DevLookup, so a device handle works too, and a
		// user handle means that user's first device.
		DevInfo dev = DevLookup(userHandle);
		if (dev == null || dev.areas == null) {
			return null;
		}
		for (Area area : dev.areas) {
			if (area.area_handle == areaHandle) {
				return area;
			}
		}
		return null;
	}

	public static Area getAreaByHandle(int devHandle, int areaHandle) {
		// The lookup is the same as AreaLookup.
		return AreaLookup(devHandle, areaHandle);
	}

	public static Scene[] SceneListLookup(int handle) {
		DevInfo dev = DevLookup(handle);
		// The device's own array is returned as a reference, so changes to it show in the device.
		return dev == null ? null : dev.scenes;
	}

	public static Scene SceneLookup(int handle, int sceneHandle) {
		Scene[] scenes = SceneListLookup(handle);
		if (scenes == null) {
			return null;
		}
		for (Scene scene : scenes) {
			if (scene.scene_handle == sceneHandle) {
				return scene;
			}
		}
		return null;
	}

	public static Equipment EquipmentLookupByEqHandle(int handle, int eqHandle) {
		DevInfo dev = DevLookup(handle);
		if (dev == null) {
			return null;
		}
		// instanceof is false for null, so a missing object and an object of another kind both
		// give null.
		Obj obj = dev.findObjByHandle(eqHandle);
		return obj instanceof Equipment ? (Equipment) obj : null;
	}

	public static Equipment EquipmentLookupByLocalID(int handle, int localId) {
		DevInfo dev = DevLookup(handle);
		if (dev == null || dev.objs == null) {
			return null;
		}
		for (Obj obj : dev.objs) {
			// Equipment is matched on local_id instead of its handle, and the first equipment with
			// that id wins.
			if (obj instanceof Equipment && ((Equipment) obj).local_id == localId) {
				return (Equipment) obj;
			}
		}
		return null;
	}

	/**
	 * The alarm log kept on the phone for the device with this handle; its table is made on first use.
	 */
	public static List<AlarmMsg> getAlarmLogsByHandle(Context context, int handle) {
		// An unknown handle gives null rather than an empty list, so callers must check.
		DevInfo dev = DevLookup(handle);
		if (dev == null) {
			return null;
		}
		// Both calls key the log by dev.sn, not by handle; initLog has to come first so the read
		// finds the table.
		SQLiteHelper.getInstance().initLog(context, dev.sn);
		return SQLiteHelper.getInstance().get_logs(context, dev.sn);
	}

	/**
	 * Every device the SDK holds: those of the users in UserList and those of the logged-in
	 * account's families (ClLkInfoGet), each once.
	 */
	private static ArrayList<DevInfo> allDevs() {
		// A fresh list is built on each call, so callers can walk it without the lock while
		// UserList changes.
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		// Only the UserList part runs under the lock; the families come from a native call made
		// outside it.
		synchronized (UserList) {
			for (UserInfo user : UserList) {
				if (user.dev == null) {
					continue;
				}
				for (DevInfo dev : user.dev) {
					if (dev != null) {
						devs.add(dev);
					}
				}
			}
		}
		// ClLkInfoGet is called on every use, so each lookup that goes through allDevs reads the
		// families again.
		CLibLinkageInfo lk = ClLkInfoGet();
		if (lk != null && lk.communities != null) {
			for (CLibLinkageCommunity home : lk.communities) {
				if (home == null || home.dev == null) {
					continue;
				}
				for (DevInfo dev : home.dev) {
					// contains uses DevInfo.equals, so a family device already taken from a user
					// is not added twice. The users' own devices are not checked against each
					// other.
					if (dev != null && !devs.contains(dev)) {
						devs.add(dev);
					}
				}
			}
		}
		return devs;
	}

	/*---------------------------------------- error toasts ----------------------------------------*/

	/**
	 * Shows what a failed SDK call returned; RS_OK shows nothing.
	 */
	public static void showRSErro(Context context, int ret) {
		// RS_OK or a missing context shows nothing.
		if (ret == RS_OK || context == null) {
			return;
		}
		int res;
		// Only not logged in, invalid parameter and name too long have their own text; every other
		// code shows the common failure text.
		switch (ret) {
			case RS_NOT_LOGIN:
				res = R.string.sys_dev_offline;
				break;
			case RS_INVALID_PARAM:
				res = R.string.error_param;
				break;
			case RS_NAME_TOO_LONG:
				res = R.string.common_name_too_long;
				break;
			default:
				res = R.string.common_fail;
				break;
		}
		AlertToast.showAlert(context, context.getString(res));
	}

	/**
	 * Shows why a user or device is not logged in, from its last_err.
	 */
	public static void showLastError(Context context, int lastErr) {
		// context must not be null, because it is used without a check.
		int res;
		// Codes 1, 3, 8 and 9 have their own text; any other value, 0 included, shows the offline
		// text.
		switch (lastErr) {
			case 1:
				res = R.string.info_login_wrongsn;
				break;
			case 3:
				res = R.string.sys_dev_err_pwd;
				break;
			case 8:
				res = R.string.sys_dev_net_err;
				break;
			case 9:
				res = R.string.sys_dev_server_busy;
				break;
			default:
				res = R.string.sys_dev_offline;
				break;
		}
		AlertToast.showAlert(context, context.getString(res));
	}

	/**
	 * Shows why renaming failed; err is the error number of the failure event.
	 */
	public static void showModifyNameDetailError(int err) {
		// The application context is used, so this can be called where no Activity is at hand.
		Context context = CLibApplication.getAppContext();
		// Example: an err of RS_NAME_TOO_LONG shows the name-too-long text, and any other err
		// shows the general nickname failure.
		int res = err == RS_NAME_TOO_LONG ? R.string.common_name_too_long : R.string.sys_settings_nickname_fail;
		AlertToast.showAlert(context, context.getString(res));
	}
}
