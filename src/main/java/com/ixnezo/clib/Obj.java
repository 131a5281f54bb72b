/*
 * Holds the fields every object of a device shares and derives display text and simple facts from
 * them. The area lookup scans the given areas for the object's handle, and the camera test depends
 * on the object's runtime class.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

/**
 * Common part of every object a device holds (sub-device, equipment, key, camera): handle, sn,
 * name, status. type 1 is a Slave, 3 an Equipment; status 0 is unbound, 2 online, 3 offline.
 */
public class Obj {
	public DevInfo dev_info;
	public int handle;
	public String name;
	public long sn;
	public int status;
	public int type;

	/** Name of the area that holds obj, or the "no area" text. */
	public static String getAreaName(Obj obj, Area[] areas, Context context) {
		// A null areas array, or no area that lists the handle, gives the "no area" text; the
		// first matching area wins.
		if (areas != null) {
			for (Area area : areas) {
				// Areas with a null items array are skipped.
				for (int i = 0; area.items != null && i < area.items.length; i++) {
					if (area.items[i] == obj.handle) {
						return area.area_name;
					}
				}
			}
		}
		return context.getString(R.string.info_no_area);
	}

	/** The name, or the sn when it has none. */
	public String getObjName() {
		if (TextUtils.isEmpty(name)) {
			// A null or empty name falls back to the sn in decimal.
			return String.valueOf(sn);
		}
		return name;
	}

	/** A sub-device that is a camera. */
	public boolean has_video() {
		// A plain Obj, or any subclass other than Slave, gives false.
		return this instanceof Slave && ((Slave) this).dev_type == Slave.IJ_007;
	}

	/** Belongs to an RF gateway (not to a Wi-Fi device that holds sub-objects). */
	public boolean slaveBelongsGateway() {
		// A null dev_info gives false.
		return dev_info != null && dev_info.isRFGwDev();
	}
}
