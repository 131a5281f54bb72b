/*
 * Tracks a multi-way switch as a bitmask where bit n is path n, and sends the whole mask through
 * ClRFDevComCtrl. sendCtrlCmd changes one bit and sendAllCtrlCmd sets or clears every bit before
 * sending, so the stored mask always matches what was last sent. equals compares only this mask.
 */
package com.ixnezo.clib;

public class RFSwitchStat {
    public static final int ret = -2;
    public static final int SF_SWITCH_PATH1 = 0;
    public static final int SF_SWITCH_PATH2 = 1;
    public static final int SF_SWITCH_PATH3 = 2;
    public static final int SF_SWITCH_PATH4 = 3;
    public int on_off_stat;
    public byte group_num;
    public boolean support_time;
    public boolean support_name_set;
    public RFSwitchName[] keys;

    public boolean isSingleSwitch() {
        // A group_num of 0 or 1 counts as a single switch.
        return group_num <= 1;
    }

    public boolean getSwitchStat(int index) {
        boolean ret = true;
        // Example: mask 0b101 with group_num 3 gives true for index 2 and false for index 1;
        // indexes at or beyond group_num always read false.
        if (index < group_num) {
            ret = ((on_off_stat >> index) & 1) == 1;
        } else {
            ret = false;
        }
        return ret;
    }

    public int sendAllCtrlCmd(boolean onOff, int... sub_id) {
        int ret = 0;
        // The byte 0xFF widens to -1 when stored into on_off_stat, so every bit of the int is set,
        // not just the low eight.
        byte key_stat = (byte) (onOff ? 0xFF : 0x00);
        on_off_stat = key_stat;
        // Only the single-handle case returns the native result; several handles return 0.
        if (sub_id != null && sub_id.length == 1) {
            ret = CLib.ClRFDevComCtrl(sub_id[0], (byte) 0, (byte) 0, (byte) 0, key_stat);
        } else {
            for (int tmp_sub_id : sub_id) {
                CLib.ClRFDevComCtrl(tmp_sub_id, (byte) 0, (byte) 0, (byte) 0, key_stat);
            }
        }
        return ret;
    }

    public int sendCtrlCmd(int keyId, boolean onOff, int... sub_id) {
        int ret = 0;
        byte key_stat = 0;
        if (onOff) {
            key_stat = (byte) ((on_off_stat) | (1 << keyId));
        } else {
            // 清除第 keyId 位
            key_stat = (byte) ((on_off_stat) & ((-2 << keyId) | (Integer.MAX_VALUE >> (31 - keyId))));
        }
        on_off_stat = key_stat;
        if (sub_id != null && sub_id.length == 1) {
            ret = CLib.ClRFDevComCtrl(sub_id[0], (byte) 0, (byte) 0, (byte) 0, key_stat);
        } else {
            for (int tmp_sub_id : sub_id) {
                CLib.ClRFDevComCtrl(tmp_sub_id, (byte) 0, (byte) 0, (byte) 0, key_stat);
            }
        }
        return ret;
    }

    public int sendCtrlRename(int handle, byte keyIndex, String name) {
        int ret = -1;
        // A null or empty name returns -1 without calling the native rename.
        if (name != null && name.length() > 0) {
            ret =  CLib.ClRfMlRename(handle, keyIndex, name);
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o instanceof RFSwitchStat == false) {
            return false;
        } else {
            RFSwitchStat info = (RFSwitchStat) o;
            if (this == info) {
                return true;
            }
            if (on_off_stat != info.on_off_stat) {
                return false;
            }
            return true;
        }
    }
}
