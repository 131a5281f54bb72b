/*
 * Holds one account's login state and devices, and drives its session through CLib: login,
 * relogin, logout, password change and the QR logins all pass this object or its UserHandle. The
 * first entry of dev is taken as the master device. Several helpers fall back to the local_ fields
 * kept on the phone when no device is loaded. updateInfoByOldInfo carries phone-side data from the
 * previous object into a freshly read one, so it has to run while the old object is still at hand.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;

import java.util.ArrayList;

/**
 * One account of the SDK's user list: a device login or a phone user, with the devices it holds.
 */
public class UserInfo {
	public SoftNewestVersionInfo NewestVersionInfo;
	public int UserHandle;
	public DevInfo[] dev;
	public boolean is_login;
	public boolean is_phone_user;
	public int last_err;
	public int local_devExtType;
	public long local_devsn;
	public int local_devtype;
	public String local_nickname;
	public String local_vendorid;
	public int num_dev;
	public String password;
	public String username;
	public String vendor_id;
	public String vendor_url;

	/**
	 * After a login from the V3 pages, the device accounts saved on this phone are added to the
	 * phone user given.
	 */
	public void addAPlugV3(UserInfo user, Context context) {
		ArrayList<UserInfo> devUsers = SQLiteHelper.getInstance().get_device_user(context);
		for (UserInfo devUser : devUsers) {
			// Only the first device of each saved account is added; accounts with no devices are
			// skipped.
			if (devUser.dev != null && devUser.dev.length > 0) {
				// The serial number is passed as decimal text, together with that saved account's
				// own password.
				CLib.ClUserAddDev(user.UserHandle, String.valueOf(devUser.dev[0].sn), devUser.password);
			}
		}
	}

	/** The master device was bound as a slave with ClAddSlave. */
	public void addSlave() {
		// Only the online flag of the master device changes; with no devices nothing happens.
		DevInfo dev = getMasterDeviceInfo();
		if (dev != null) {
			dev.is_online = true;
		}
	}

	/** The master device was unbound as a slave with ClDelSlave. */
	public void delSlave() {
		DevInfo dev = getMasterDeviceInfo();
		if (dev != null) {
			dev.is_online = false;
		}
	}

	/** The device of this user with that handle, or holding an object with it. */
	public DevInfo findDevInfoByObjHandle(int handle) {
		// A user with no device array yields null instead of throwing.
		if (dev == null) {
			return null;
		}
		for (DevInfo d : dev) {
			// A device matches on its own handle or when findObjByHandle finds a sub-object with
			// it; null entries are skipped, and the first match in array order wins.
			if (d != null && (d.handle == handle || d.findObjByHandle(handle) != null)) {
				return d;
			}
		}
		return null;
	}

	/** Logs in again at start: an existing session is reconnected, otherwise a new one is made. */
	public void forceLogin() {
		// A non-zero UserHandle means the SDK already holds a session for this user.
		if (UserHandle != 0) {
			CLib.ClUserRelogin(UserHandle);
		} else {
			// The last argument here is 0, whereas login passes 1.
			CLib.ClUserLogin(this, username, password, 0);
		}
	}

	/**
	 * The master device is always dev[0], or null when the array is missing or empty.
	 */
	public DevInfo getMasterDeviceInfo() {
		if (dev == null || dev.length == 0) {
			return null;
		}
		return dev[0];
	}

	/** The device type saved with the user: 0 for a phone user, else the type of its device. */
	public int getUserType() {
		if (is_phone_user) {
			return 0;
		}
		DevInfo master = getMasterDeviceInfo();
		// Without a loaded device, the type saved on the phone, local_devtype, is used.
		return master != null ? master.sub_type : local_devtype;
	}

	/** Login of a device that was just configured over the linkage broadcast. */
	public int linkageConfigLogin() {
		return CLib.ClUserLogin(this, username, password, 0);
	}

	/**
	 * Starts the login; the result comes as event 3 (done) or 11 (failed). A non-zero return
	 * means the account already has a session, which is reconnected.
	 */
	public int login() {
		int ret = CLib.ClUserLogin(this, username, password, 1);
		// The relogin happens only when the call returned non-zero and a handle is already set.
		if (ret != 0 && UserHandle != 0) {
			CLib.ClUserRelogin(UserHandle);
		}
		// ret is returned as it came, so the caller still sees the non-zero value after a relogin.
		return ret;
	}

	/**
	 * Ends the session. forceDelete (the device is not kept by a linkage family) also drops the
	 * user from the SDK's list; UserManager drops it from its own.
	 */
	public void logout(byte forceDelete) {
		// The logout is always sent before any removal, and is_login is cleared in both cases.
		CLib.ClUserLogout(UserHandle);
		if (forceDelete != 0) {
			CLib.removeUserByUserHandle(UserHandle);
		}
		is_login = false;
	}

	public long lookupUserDevSn() {
		DevInfo master = getMasterDeviceInfo();
		// Falls back to the serial number saved on the phone when no device is loaded.
		return master != null ? master.sn : local_devsn;
	}

	public boolean nameIsSn() {
		// A null username is never taken for a serial number.
		return username != null && MyUtils.isSn(username);
	}

	/** The saved password was changed: log in again with the new one. */
	public int newPasswordLogin(String password) {
		// The new password is stored before the call, so it is kept even if the new login fails.
		this.password = password;
		return CLib.ClUserModifyLogin(UserHandle, password, 1);
	}

	/** Login with a share code read from a QR code: 0 sent, 1 the user exists, else failed. */
	public int qrLogin(String qr, String password) {
		// Passes 0 as the device handle, whereas the overload below passes a real one.
		return CLib.ClUserQrLogin(this, 0, qr, password);
	}

	/** A phone user adds the device with a share code read from a QR code. */
	public int qrLogin(int dev_handle, String qr, String password) {
		return CLib.ClUserQrLogin(this, dev_handle, qr, password);
	}

	public void resetAllSubObjectInfo() {
		if (dev == null) {
			return;
		}
		// Each non-null device resets its own sub-objects; a missing array makes this a no-op.
		for (DevInfo d : dev) {
			if (d != null) {
				d.resetAllSubObjectInfo();
			}
		}
	}

	public void setLogin(boolean login) {
		is_login = login;
	}

	/**
	 * This user, just read from the SDK, replaces oldUser: the names and types kept on the phone
	 * and the upgrade state of the device with that handle are carried over.
	 */
	public void updateInfoByOldInfo(int handle, UserInfo oldUser) {
		// These phone-side fields are always taken from oldUser, replacing whatever the new object
		// held.
		local_nickname = oldUser.local_nickname;
		local_devtype = oldUser.local_devtype;
		local_devExtType = oldUser.local_devExtType;
		local_devsn = oldUser.local_devsn;
		local_vendorid = oldUser.local_vendorid;
		// The old password is copied only when the new object has none, so a freshly read password
		// wins.
		if (password == null) {
			password = oldUser.password;
		}
		DevInfo newDev = findDevInfoByObjHandle(handle);
		DevInfo oldDev = oldUser.findDevInfoByObjHandle(handle);
		// Upgrade state is carried over only when the handle is found in both users and the new
		// device has none of its own yet.
		if (newDev != null && oldDev != null) {
			if (newDev.upInfo == null) {
				newDev.upInfo = oldDev.upInfo;
			}
			if (newDev.rfSlaveUpgrade == null) {
				newDev.rfSlaveUpgrade = oldDev.rfSlaveUpgrade;
			}
		}
	}
}
