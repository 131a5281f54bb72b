/*
 * Describes an RF lamp remote control with per-key info, and keeps a user-chosen nickname both on
 * the DevInfo and in local storage under SAVE_DATA_KEY plus the device's rmt_id.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LocalInfoStoreUtils;

public class RFRmtCtrlInfo {
    public static final String SAVE_DATA_KEY = "rf_rmt_id_";
    public int lamp_type;
    public int handle;
    public int r_id;
    public RFRmtCtrlKeyInfo key[];

	public static void storeRmtCtrlName(Context context, DevInfo dev, String newName) {
        String key = SAVE_DATA_KEY + dev.rmt_id;
        dev.nickname = newName;
        LocalInfoStoreUtils.getInstance(context).storeString(key, newName);
    }

    public RFRmtCtrlKeyInfo getKeyInfoById(int id) {
        RFRmtCtrlKeyInfo info = null;
        // A null array or an id at or beyond its length gives null.
        if (key != null && key.length > id) {
            info = key[id];
        }
        return info;
    }

    public boolean isValid() {
        boolean valid = false;
        // Valid as soon as any key reports a positive real_count.
        for (RFRmtCtrlKeyInfo tmp : key) {
            if (tmp.isValid()) {
                valid = true;
                break;
            }
        }
        return valid;
    }
}
