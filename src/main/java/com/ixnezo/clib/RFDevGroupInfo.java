/*
 * Describes one RF device group as an id, a type code, a count and an array of device serial
 * numbers. The copy constructor shares the source's dev_sn array rather than cloning it. Both
 * build methods start from such a copy and then install a new array or null, so the original
 * group's array is left unchanged. needToQuery, isEmptyGroup and isLogining read the same state: a
 * first serial of 0 marks a group whose member list is not yet known.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RFDevGroupInfo {
    public static final int RF_GPT_KNOWN = 0;
    public static final int RF_GPT_LAMP = 1;
    public static final int RF_GPT_DOOR = 2;
    public static final int RF_GPT_MAGNET = 3;
    public static final int RF_GPT_DHX_SWITCH = 4;
    public byte group_id;
    public byte group_type;
    public byte dev_cnt;
    public boolean query_dev;
    public byte reserved;
    public String name;
    public long[] dev_sn;


    public RFDevGroupInfo() {
    }

    public RFDevGroupInfo(RFDevGroupInfo info) {
        this.group_id = info.group_id;
        this.group_type = info.group_type;
        this.dev_cnt = info.dev_cnt;
        this.query_dev = info.query_dev;
        this.reserved = info.reserved;
        this.name = info.name;
        this.dev_sn = info.dev_sn;
    }

    /**
     * Returns false only when query_dev is set and either the first serial is nonzero, or there is
     * no serial array and dev_cnt is 0. For example, query_dev true with dev_sn {0, 5} still
     * returns true.
     */
    public boolean needToQuery() {
        if (query_dev) {
            if (dev_sn != null && dev_sn.length > 0) {
                if (dev_sn[0] != 0) {
                    return false;
                }
            } else if (dev_cnt == 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptyGroup() {
        // A group with serials but a dev_cnt of 0 still counts as empty.
        return dev_sn == null || dev_sn.length == 0 || dev_cnt == 0;
    }

    public boolean isLogining() {
        return !isEmptyGroup() && dev_sn[0] == 0;
    }

    /**
     * build display group info from this group info.<br>
     * determine whether the gate way has the device in this group, it would be displayed if yes.
     */
    public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo info) {
        RFDevGroupInfo displayGroupInfo = new RFDevGroupInfo(this);
        // When the list is missing or its first serial is 0, the copy is returned as it is,
        // without filtering.
        if (null == displayGroupInfo.dev_sn || displayGroupInfo.dev_sn.length == 0 || displayGroupInfo.dev_sn[0] == 0) {
            return displayGroupInfo;
        }

        List<Long> validList = new ArrayList<>();
        for (long sn : displayGroupInfo.dev_sn) {
            Object findObj = info.findObjBySn(sn);
            if (findObj != null) {
                validList.add(sn);
            }
        }

        if (validList.size() > 0) {
            long[] validsn = new long[validList.size()];
            for (int j = 0; j < validList.size(); j++) {
                validsn[j] = validList.get(j);
            }

            // The byte cast wraps above 127; for example, 200 matches would store -56.
            displayGroupInfo.dev_cnt = (byte) validList.size();
            displayGroupInfo.dev_sn = validsn;
        } else {
            // If no serial is found on the gateway, the displayed group becomes empty.
            displayGroupInfo.dev_sn = null;
            displayGroupInfo.dev_cnt = 0;
        }

        return displayGroupInfo;
    }

    /**
     * build real group info, advanced lights are expanded into their member devices.
     *
     * @param info all devs
     */
    public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo info) {
        RFDevGroupInfo displayGroupInfo = new RFDevGroupInfo(this);
        if (null == displayGroupInfo.dev_sn || displayGroupInfo.dev_sn.length == 0) {
            return displayGroupInfo;
        }

        List<Long> validList = new ArrayList<>();
        for (long sn : displayGroupInfo.dev_sn) {
            // findObjBySn must return a Slave or null here, because any other type makes this cast
            // throw.
            Slave sl = (Slave) info.findObjBySn(sn);
            if (sl != null) {
                RFLightState mRFState = RFLightState.getRFLightStateBySlave(sl);
                if (mRFState != null && mRFState.isAdvLight()) {
                    // An advanced light is replaced by its member serials, so the count can exceed
                    // the original.
                    validList.addAll(mRFState.advanceSns);
                } else {
                    validList.add(sn);
                }
            }
        }

        // Unlike the display build, finding nothing keeps the copied serials and count unchanged.
        if (validList.size() > 0) {
            long[] validsn = new long[validList.size()];
            for (int j = 0; j < validList.size(); j++) {
                validsn[j] = validList.get(j);
            }

            displayGroupInfo.dev_cnt = (byte) validList.size();
            displayGroupInfo.dev_sn = validsn;
        }

        return displayGroupInfo;
    }
}
