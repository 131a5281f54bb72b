/*
 * Holds the state of an RF gateway (radio channel, light groups, remote controllers and upgrade
 * flags) that is attached as device_info on a gateway DevInfo's com_udp_info, together with static
 * helpers built around that state. Most helpers first read the gateway state back through
 * instanceof checks on com_udp_info.device_info and return null or an empty list when it is
 * missing. Group and remote-controller entries are turned into per-item DevInfo or UserInfo
 * wrappers that reuse the gateway's handle and sn. filterGwSlaves merges online lamp slaves that
 * report an equal isBigLight value into one combined light, storing the members' sns and handles
 * on the kept slave's RFLightState. Rename and delete check isAdvLight and getAdvHandles so they
 * can act on several native handles at once.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances are created and filled elsewhere; the static methods below locate them through
 * DevInfo.com_udp_info.device_info.
 */
public class RFDevGwInfo {
    public static final int MAX_NICKNAME_LENTH = 15;
    /**
     * Byte codes of the same width as the entries of upgrade_status; toUpgradeDebugString prints
     * those entries as raw numbers.
     */
    public static final byte UP_STATUS_NEED_UPGRADE = 1;
    public static final byte UP_STATUS_NONE = 0;
    public static final byte UP_STATUS_UPGRADING = 2;
    public byte channel;
    public byte commpat;
    public RFDevGroupInfo[] groupInfos;
    public RFHpGwInfo hpinfo;
    public boolean is_upgrade;      //设备当前是否正在升级中
    public RFRmtCtrlInfo[] rmtCtrlInfos;
    public boolean support_hpinfo;
    public byte[] upgrade_status;       //设备升级信息 下标表示具体升级设备类型
    public String[] upgrade_url;

    /**
     * Returns -5 when slave is null, and also when an RF light has no RFLightState, because rc
     * keeps its initial value. Returns -3 when no RFLightDev type class is registered. Slaves that
     * are not RF lights are renamed directly through their own handle.
     */
    public static int RFGWDevModeName(Slave slave, @NonNull String newName) {
        int rc = -5;
        if (slave != null) {
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
            if (dev != null) {
                if (dev.isMyDev(slave.dev_type, slave.ext_type)) {
                    RFLightState rfLight = RFLightState.getRFLightStateBySlave(slave);
                    if (rfLight != null) {
                        if (rfLight.isAdvLight()) {
                            // A combined light is renamed through each member handle; the results
                            // of the individual calls are not collected, so the 0 set below only
                            // reports that the calls were made.
                            int handle[] = rfLight.getAdvHandles();
                            for (int handle1 : handle) {
                                CLib.ClRFChangeSlaveName(handle1, newName);
                            }
                            rc = 0;
                        } else {
                            rc = CLib.ClRFChangeSlaveName(slave.handle, newName);
                        }
                    }
                } else {
                    rc = CLib.ClRFChangeSlaveName(slave.handle, newName);
                }
            } else {
                rc = -3;
            }
        } else {
            rc = -5;
        }
        return rc;
    }

    /**
     * The slave is marked invalid in local storage before the gateway is even looked up, so the
     * local mark does not depend on the native delete result.
     */
    public static int RFGWDevDel(int handle, int[] slave_handles, long sla_sn) {
        new LocalSlaveInfoUtils().setSlaveInvalid(sla_sn, true);
        // The second argument to getDevByHandle comes from the stored phone-user flag, so the
        // lookup follows the current login mode.
        DevInfo dev = MyUtils.getDevByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (dev != null) {
            Obj obj = dev.findObjBySn(sla_sn);
            if (obj != null) {
                // The object found by sn is cast to Slave, so sla_sn must identify a slave of this
                // gateway.
                RFLightState rfLight = RFLightState.getRFLightStateBySlave((Slave) obj);
                if (rfLight != null) {
                    if (rfLight.isAdvLight()) {
                        // For a combined light the caller's handles are replaced with every member
                        // handle, so all physical lamps behind the entry are deleted together.
                        slave_handles = rfLight.getAdvHandles();
                    }
                }

            }
        }
        return CLib.ClRFGWDevDel(handle, slave_handles);
    }

    /**
     * Walks only the slave window of dev.objs, from idx_slave up to idx_slave + num_slave - 1; for
     * example idx_slave 4 and num_slave 3 visit objs[4], objs[5] and objs[6]. Only objects with
     * status 2 or 3 are marked invalid locally.
     */
    public static int RFGWDevDelAll(@NonNull DevInfo dev) {
        LocalSlaveInfoUtils utils = new LocalSlaveInfoUtils();
        for (int i = dev.idx_slave; i < dev.idx_slave + dev.num_slave; i++) {
            Obj obj = dev.objs[i];
            if (obj.status == 3 || obj.status == 2) {
                utils.setSlaveInvalid(obj.sn, true);
            }
        }
        // The event is sent before the native delete-all call is made.
        CLib.sendEvent(0, 4, dev.handle, 0);
        return CLib.ClRFGWDevDelAll(dev.handle);
    }

    /**
     * @brief :根据dev数据结构来产生用户结构体，并用list返回
     */
    public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo dev) {
        // Produces one UserInfo per group, in the order of the gateway's group array, and returns
        // an empty list when there are no groups.
        List<UserInfo> list = new ArrayList<UserInfo>();
        RFDevGroupInfo groups[] = RFDevGwInfo.getRFGroupInfos(dev);
        if (groups != null && groups.length > 0) {
            for (int i = 0; i < groups.length; i++) {
                // Building the list has a side effect: each group that reports needToQuery gets a
                // native query sent for it.
                if (groups[i].needToQuery())
                    CLib.ClRFGroupQuery(dev.handle, groups[i].group_id);
                // The copy gets fixed sub_type and ext_type values so it is treated as a group
                // entry, while handle, objs, com_udp_info and sn are assigned from the gateway,
                // which keeps them shared with the gateway whatever the copy constructor does.
                DevInfo udp_dev = new DevInfo(dev);
                udp_dev.sub_type = 152;
                udp_dev.ext_type = 2;
                udp_dev.nickname = groups[i].name;
                udp_dev.handle = dev.handle;
                udp_dev.objs = dev.objs;
                udp_dev.com_udp_info = dev.com_udp_info;
                udp_dev.sn = dev.sn;
                if (TextUtils.isEmpty(udp_dev.nickname)) {
                    // Unnamed groups are labelled by their position in the array; for example the
                    // third group becomes "Group-2".
                    udp_dev.nickname = "Group-" + i;
                }
                // group_id stored here is what getRFGroupInfo later uses to find this group again
                // from the wrapper.
                udp_dev.group_id = groups[i].group_id;
                udp_dev.group_type = groups[i].group_type;
                UserInfo u = new UserInfo();
                u.is_login = udp_dev.is_login;
                u.last_err = udp_dev.last_err;
                u.local_nickname = udp_dev.nickname;
                // The username is the gateway's sn written as decimal text, so every group entry
                // of one gateway carries the same username.
                u.username = String.valueOf(dev.sn);
                u.dev = new DevInfo[1];
                u.dev[0] = udp_dev;
                list.add(u);
            }
        }
        return list;
    }

    /**
     * @param dev       包含groupinfo
     * @param groupType 需要查找的组类型
     * @brief :根据组类型，返回对应组的用户结构体
     */
    public static List<UserInfo> buildGroupUserInfoByType(
            @NonNull DevInfo dev, int groupType) {
        // Rebuilds the full group list on every call, so query requests are sent for all groups,
        // including those that the type filter drops.
        List<UserInfo> list = new ArrayList<UserInfo>();
        List<UserInfo> users = buildGroupUserInfo(dev);
        if (users != null || users.size() > 0) {
            for (UserInfo info : users) {
                if (info.dev != null && info.dev.length > 0) {
                    if (info.dev[0] != null) {
                        if (info.dev[0].group_type == groupType) {
                            list.add(info);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Only remote controllers that report isValid are included. The nickname comes from local
     * storage under the key "rf_rmt_id_" followed by the remote id, with an empty string when
     * nothing is stored; for example r_id 5 reads the key "rf_rmt_id_5" and yields sn 5.
     */
    public static List<DevInfo> buildRmtCtrlDevInfo(@NonNull DevInfo dev) {
        LocalInfoStoreUtils infoStoreUtils = LocalInfoStoreUtils.getInstance();
        List<DevInfo> list = new ArrayList<DevInfo>();
        RFRmtCtrlInfo[] rmtCtrlInfo = RFDevGwInfo.getRmtCtrlInfos(dev);
        if (rmtCtrlInfo != null && rmtCtrlInfo.length > 0) {
            System.out.println("---dbg remoter length:" + rmtCtrlInfo.length);
            for (int i = 0; i < rmtCtrlInfo.length; i++) {
                RFRmtCtrlInfo info = rmtCtrlInfo[i];
                if (info.isValid()) {
                    String tag = "rf_rmt_id_" + String.valueOf(rmtCtrlInfo[i].r_id);
                    String strName = infoStoreUtils.restoreString(tag, "");
                    DevInfo udp_dev = new DevInfo(dev);
                    udp_dev.sub_type = 152;
                    udp_dev.ext_type = 3;
                    udp_dev.nickname = strName;
                    udp_dev.handle = dev.handle;
                    // The remote id replaces the gateway sn on the wrapper, so the wrapper's sn
                    // identifies the remote controller rather than the gateway.
                    udp_dev.sn = info.r_id;
                    udp_dev.rmt_id = info.r_id;

                    list.add(udp_dev);
                }
            }
        }
        return list;
    }

    /**
     * Same selection and naming as buildRmtCtrlDevInfo, but each entry is wrapped in a UserInfo
     * whose username is the gateway sn and whose local type fields copy the wrapper's fixed
     * sub_type and ext_type.
     */
    public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo dev) {
        LocalInfoStoreUtils infoStoreUtils = LocalInfoStoreUtils.getInstance();
        List<UserInfo> list = new ArrayList<UserInfo>();
        RFRmtCtrlInfo[] rmtCtrlInfo = RFDevGwInfo.getRmtCtrlInfos(dev);
        if (rmtCtrlInfo != null && rmtCtrlInfo.length > 0) {
            for (int i = 0; i < rmtCtrlInfo.length; i++) {
                RFRmtCtrlInfo info = rmtCtrlInfo[i];
                if (info.isValid()) {
                    String tag = "rf_rmt_id_" + String.valueOf(rmtCtrlInfo[i].r_id);
                    String strName = infoStoreUtils.restoreString(tag, "");
                    DevInfo udp_dev = new DevInfo(dev);
                    udp_dev.sub_type = 152;
                    udp_dev.ext_type = 3;
                    udp_dev.nickname = strName;
                    udp_dev.handle = dev.handle;
                    udp_dev.sn = info.r_id;
                    udp_dev.rmt_id = info.r_id;
                    UserInfo u = new UserInfo();
                    u.is_login = udp_dev.is_login;
                    u.last_err = udp_dev.last_err;
                    u.local_nickname = udp_dev.nickname;
                    u.username = String.valueOf(dev.sn);
                    u.dev = new DevInfo[1];
                    u.dev[0] = udp_dev;
                    u.local_devExtType = udp_dev.ext_type;
                    u.local_devtype = udp_dev.sub_type;
                    list.add(u);
                }
            }
        }
        return list;
    }

    /**
     * Returns the gateway's own array reference, or null when dev carries no RF gateway state;
     * callers must check for null before reading its length.
     */
    public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo dev) {
        if (dev.com_udp_info != null) {
            if (dev.com_udp_info.device_info != null) {
                if (dev.com_udp_info.device_info instanceof RFDevGwInfo) {
                    RFDevGwInfo gw = (RFDevGwInfo) dev.com_udp_info.device_info;
                    return gw.rmtCtrlInfos;
                }
            }
        }
        return null;
    }

    /**
     * Returns the gateway's own group array reference, or null when dev carries no RF gateway
     * state.
     */
    public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo dev) {
        if (dev.com_udp_info != null) {
            if (dev.com_udp_info.device_info != null) {
                if (dev.com_udp_info.device_info instanceof RFDevGwInfo) {
                    RFDevGwInfo rf_dev = (RFDevGwInfo) dev.com_udp_info.device_info;
                    return rf_dev.groupInfos;
                }
            }
        }
        return null;
    }

    /**
     * Never returns null: the result is empty when dev is not an RF gateway, has no groups, or no
     * group has the requested type. Matches keep the order of the group array.
     */
    public static ArrayList<RFDevGroupInfo> getRFGroupInfos(@NonNull DevInfo gwDev, int group_type) {
        ArrayList<RFDevGroupInfo> list = new ArrayList<RFDevGroupInfo>();
        if (gwDev.com_udp_info != null) {
            if (gwDev.com_udp_info.device_info != null) {
                if (gwDev.com_udp_info.device_info instanceof RFDevGwInfo) {
                    RFDevGwInfo rf_dev = (RFDevGwInfo) gwDev.com_udp_info.device_info;
                    if (rf_dev.groupInfos != null && rf_dev.groupInfos.length > 0) {
                        for (RFDevGroupInfo g : rf_dev.groupInfos) {
                            if (g.group_type == group_type) {
                                list.add(g);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * @param devInfo 包含groupinfo
     * @brief :根据组ID，返回对应组信息
     */
    public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo devInfo,
                                                     byte groupId) {
        // Returns the first group whose id equals groupId, or null when nothing matches.
        RFDevGroupInfo info = null;
        RFDevGroupInfo infos[] = RFDevGwInfo.getRFGroupInfos(devInfo);
        if (infos != null && infos.length > 0) {
            for (RFDevGroupInfo group : infos) {
                if (groupId == group.group_id) {
                    info = group;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * @brief :根据当前数据结构的组ID来返回对应组信息
     */
    public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo dev) {
        // Uses the group_id stored on dev itself, so a group wrapper built by buildGroupUserInfo
        // leads back to its own group through the shared com_udp_info.
        RFDevGroupInfo info = null;
        RFDevGroupInfo infos[] = RFDevGwInfo.getRFGroupInfos(dev);
        if (infos != null && infos.length > 0) {
            for (RFDevGroupInfo group : infos) {
                if (dev.group_id == group.group_id) {
                    info = group;
                    break;
                }
            }
        }
        return info;
    }

    /**
     * True only when dev, its com_udp_info and its device_info are all non-null and device_info is
     * an RFDevGwInfo.
     */
    public static boolean isRFGwDevinfo(DevInfo dev) {
        if (dev != null) {
            if (dev.com_udp_info != null) {
                if (dev.com_udp_info.device_info != null) {
                    if (dev.com_udp_info.device_info instanceof RFDevGwInfo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static RFDevGwInfo getRFGwInfo(DevInfo dev) {
        // Checks the runtime type before casting, so this returns null rather than throwing for
        // devices that are not RF gateways.
        return isRFGwDevinfo(dev) ? (RFDevGwInfo) dev.com_udp_info.device_info : null;
    }

    /**********
     * 过滤先进光源组, 保证Slave类型设备正常
     * !!!: 注：若设备要做先进光源控制，Slave的rfdev要有内容，rfdev中的dev_priv_data必须为RFLightState对象才能进行控制。
     * dev_priv_data不要用于其他用途，进行类型强转的时候容易发生类型转换异常。
     * 将光源设备按顺序排列，组内sn最小的将称为当前组RFLightState的首个slave，而剩下的slave将被去掉。
     *
     *********/
    public static void filterGwSlaves(@NonNull DevInfo dev, @NonNull ArrayList<Slave> slaves) {
        // An empty list is left as it is; the list is also left untouched when no RFLightDev type
        // class is registered.
        if (slaves.size() == 0) {
            return;
        }

        LinkedList<Slave> lampSlaves = new LinkedList<Slave>();//lamp is light
        ArrayList<Slave> otherSlaves = new ArrayList<Slave>();
        WuDev rfdevcalss = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (rfdevcalss != null) {
            for (Slave sla : slaves) {
                if (rfdevcalss.isMyDev(sla.dev_type, sla.ext_type)) {
                    // Every lamp slave is given an RFDevStatu and an RFLightState if it lacks
                    // them, so the casts and lookups further down have objects to work on.
                    if (sla.rfdev == null) {
                        sla.rfdev = new RFDevStatu();
                    }
                    if (sla.rfdev.dev_priv_data == null) {
                        sla.rfdev.dev_priv_data = new RFLightState(0);
                    }
                    RFLightState rflight = (RFLightState) sla.rfdev.dev_priv_data;
                    //补全RFLightState属性
                    RFLightUtils.getInstance().setRFLight(sla.sn, rflight);
                    lampSlaves.add(sla);
                } else {
                    otherSlaves.add(sla);
                }
            }
            Slave p, pp;
            RFLightState lampodelight, smartlight;
            // Combines lamps that share the same isBigLight value into one entry. Lamps that are
            // already combined or are offline are skipped and stay as single entries.
            for (int j = 0; j < lampSlaves.size(); j++) {
                p = lampSlaves.get(j);
                lampodelight = RFLightState.getRFLightStateBySlave(p);
                if (lampodelight == null) {
                    continue;
                }
                if (lampodelight.isAdvLight()) {
                    continue;
                }
                if (p.isOffline()) {
                    //如果当前设备是离线设备，则不需要加入先进组合组
                    continue;
                }
                RFLampRmtCtrlInfo m1 = lampodelight.isBigLight();
                if (m1 != null) {
                    ArrayList<Long> advSn = new ArrayList<Long>();
                    ArrayList<Integer> advHandles = new ArrayList<Integer>();
                    advSn.add(p.sn);
                    advHandles.add(p.handle);
                    // 当前组首个slave在列表中的位置
                    int pIndex = j;
                    // Only lamps after j are scanned, because earlier positions were already
                    // handled or merged.
                    int n = j + 1;
                    while (n < lampSlaves.size()) {
                        pp = lampSlaves.get(n);
                        smartlight = RFLightState.getRFLightStateBySlave(pp);

                        if (smartlight == null) {
                            n++;
                            continue;
                        }
                        if (pp.isOffline()) {
                            //如果当前设备是离线设备，则不需要加入先进组合组
                            n++;
                            continue;
                        }
                        RFLampRmtCtrlInfo m2 = smartlight.isBigLight();

                        // On a match n is not increased: removing an element shifts the next one
                        // into position n. The lamp with the smaller sn stays in the list.
                        // Example: [A sn9, B sn4, C sn7] all matching gives B kept, list [B],
                        // advSn [9, 4, 7].
                        if (m2 != null && m2.equals(m1)) {
                            advSn.add(pp.sn);
                            advHandles.add(pp.handle);
                            if (pp.sn < p.sn)//选取sn小的
                            {
                                lampSlaves.remove(pIndex);
                                // After removing the previous keeper at pIndex, the new keeper
                                // that was at n has moved to n - 1.
                                pIndex = n - 1;
                                p = pp;
                                lampodelight = smartlight;
                                m1 = m2;
                            } else {
                                lampSlaves.remove(n);
                            }
                        } else {
                            n++;
                        }
                    }
                    // Combined data is stored only on the surviving lamp's RFLightState; the
                    // removed lamps' states are not updated.
                    lampodelight.advanceGroup = m1;
                    lampodelight.advanceSns = advSn;
                    lampodelight.advanceHandles = advHandles;
                    lampodelight.gwHandle = dev.handle;
                    // When the keeper moved to a later index, the earlier removal shifted an
                    // unprocessed lamp into position j, so j is stepped back to visit it. Example:
                    // [A sn9, X, B sn4] with A and B matching leaves [X, B], and X is then handled
                    // at j = 0.
                    if (pIndex != j) {
                        j--;
                    }
                }
            }
            // The caller's list is rebuilt in place: lamp slaves first, in their merged order,
            // followed by all other slaves in their original order.
            slaves.clear();
            slaves.addAll(lampSlaves);
            slaves.addAll(otherSlaves);
        }
    }

    /****
     *   旧设备为先进光源时，将其先进组合信息复制到新设备
     */
    public static void replaceRfLightInfo(Slave oldSlave, Slave newSlave) {
        // Nothing is copied unless the old slave is a combined light and the new slave already has
        // an RFLightState.
        RFLightState lampodelight = RFLightState.getRFLightStateBySlave(oldSlave);
        if (lampodelight == null) {
            return;
        }
        if (lampodelight.isAdvLight()) {
            RFLightState rflight = RFLightState.getRFLightStateBySlave(newSlave);
            if (rflight != null)
                rflight.setAdvance(lampodelight);
        }
    }

    /**
     * The loop returns on its first element, so only the first slave of the list is described; an
     * empty list gives "list is null".
     */
    public static String printLight(List<Slave> slaves) {
        RFLightState lampodelight;
        for (Slave p : slaves) {
            lampodelight = RFLightState.getRFLightStateBySlave(p);
            if (lampodelight == null) {
                return "sn[" + p.sn + "] light status is null";
            }
            if (lampodelight.isAdvLight()) {
                return "sn[" + p.sn + "], yufenzu sns=" + lampodelight.advanceSns.toString() + ", " + lampodelight.advanceHandles;
            } else {
                return "sn[" + p.sn + "] normal light";
            }
        }
        return "list is null";
    }


    /**
     * Writes the upgrading flag, then one line per upgrade_status index with its raw byte value.
     */
    public String toUpgradeDebugString() {
        StringBuffer res = new StringBuffer();
        res.append("isUpgrading=").append(this.is_upgrade).append("\n");
        if (this.upgrade_status == null || this.upgrade_status.length == 0) {
            res.append("upgrade_status is null");
        } else {
            res.append("upgrade_status array elem:").append("\n");
            for (int idx = 0; idx < this.upgrade_status.length; idx++) {
                res.append("idx=").append(idx).append(",val=").append(this.upgrade_status[idx]).append("\n");
            }
        }
        return res.toString();
    }

    public static RFDevGwInfo getGwInfoFromDev(DevInfo dev) {
        // Unlike getRFGwInfo, this selects by sub_type 30 and casts device_info without a type
        // check. It returns null when dev is null, has another sub_type, or has no com_udp_info.
        if (dev != null && dev.sub_type == 30) {
            RFDevGwInfo gwInfo = null;
            if (dev.com_udp_info != null) {
                gwInfo = (RFDevGwInfo) dev.com_udp_info.device_info;
            }
            return gwInfo;
        }
        return null;
    }

    /**
     * 根据ID查找组信息
     */
    public RFDevGroupInfo getGroupInfoById(int groupId) {
        // Linear search by group id; returns null when the array is null or no id matches.
        if (groupInfos != null) {
            for (RFDevGroupInfo info : groupInfos) {
                if (info.group_id == groupId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 根据ID查找遥控器组信息
     */
    public RFRmtCtrlInfo getRmtCtrlInfoById(int rmtCtrlId) {
        // Linear search by remote id; returns null when the array is null or no id matches.
        if (rmtCtrlInfos != null) {
            for (RFRmtCtrlInfo info : rmtCtrlInfos) {
                if (info.r_id == rmtCtrlId) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * 通过遥控器ID和按钮ID获取对应的第一个从设备，优先返回在线设备
     */
    public static Slave getFirstRmtSlave(int gw_handle, int rmtCtrlId, int keyId) {
        // The gateway is always looked up with the phone-user flag false, unlike RFGWDevDel, which
        // reads the flag from Config.
        DevInfo gw_dev = MyUtils.getDevByHandle(gw_handle, false);
        Slave slave = null;
        if (gw_dev != null) {
            RFDevGwInfo gwInfo = getGwInfoFromDev(gw_dev);
            if (gwInfo != null) {
                RFRmtCtrlInfo info = gwInfo.getRmtCtrlInfoById(rmtCtrlId);
                if (info != null) {
                    // Key id 7 checks keys 0 to 3 in order and returns the first online slave it
                    // finds. If none is online, it returns the slave found for the lowest key, or
                    // null. For example, if key 0 has offline S0, key 1 has none and key 2 has
                    // online S2, the result is S2; if S2 were offline, the result would be S0.
                    if (keyId == 7) {
                        Slave reconnecSlave = null;
                        RFRmtCtrlKeyInfo keyInfo = info.getKeyInfoById(0);
                        if (keyInfo != null) {
                            slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                            if (slave != null) {
                                if (!slave.isOffline()) {
                                    return slave;
                                }
                                reconnecSlave = slave;
                            }
                        }
                        keyInfo = info.getKeyInfoById(1);
                        if (keyInfo != null) {
                            slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                            if (slave != null) {
                                if (!slave.isOffline()) {
                                    return slave;
                                }
                                if (reconnecSlave == null) {
                                    reconnecSlave = slave;
                                }
                            }

                        }
                        keyInfo = info.getKeyInfoById(2);
                        if (keyInfo != null) {
                            slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                            if (slave != null) {
                                if (!slave.isOffline()) {
                                    return slave;
                                }
                                if (reconnecSlave == null) {
                                    reconnecSlave = slave;
                                }
                            }

                        }
                        keyInfo = info.getKeyInfoById(3);
                        if (keyInfo != null) {
                            slave = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                            if (slave != null) {
                                if (!slave.isOffline()) {
                                    return slave;
                                }
                                if (reconnecSlave == null) {
                                    reconnecSlave = slave;
                                }
                            }
                        }
                        return reconnecSlave;
                    } else {
                        // Any other key id returns that key's first slave whether or not it is
                        // online, or null when the key is unknown.
                        RFRmtCtrlKeyInfo keyInfo = info.getKeyInfoById(keyId);
                        if (keyInfo != null) {
                            return RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                        }
                    }
                }
            }
        }
        return slave;
    }

    /**
     * Returns null when the gateway handle, its RF state or the group id cannot be resolved;
     * otherwise the slave chosen by RFGWGroupDev for that group.
     */
    public static Slave getFirstGroupSlave(int gw_handle, int groupId) {
        DevInfo gw_dev = MyUtils.getDevByHandle(gw_handle, false);
        Slave slave = null;
        if (gw_dev != null) {
            RFDevGwInfo gwInfo = getGwInfoFromDev(gw_dev);
            if (gwInfo != null) {
                RFDevGroupInfo info = gwInfo.getGroupInfoById(groupId);
                if (info != null) {
                    slave = RFGWGroupDev.getGroupFirstSlave(gw_dev, info);
                }
            }
        }
        return slave;
    }


    /**
     * Same result as getRFGroupInfoByDev, with an added null check on dev: the first group with a
     * matching id, or null.
     */
    public static RFDevGroupInfo getGroupInfoById(@NonNull DevInfo dev, byte groupId) {
        if (dev != null) {
            RFDevGroupInfo gwInfos[] = RFDevGwInfo.getRFGroupInfos(dev);
            if (gwInfos != null) {
                for (RFDevGroupInfo info : gwInfos) {
                    if (info.group_id == groupId) {
                        return info;
                    }
                }
            }
        }
        return null;
    }


}
