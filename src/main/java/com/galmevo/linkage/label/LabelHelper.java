/*
 * Counts how many of a label's devices are online and open, finds labels of the current community,
 * and builds two-level grouped device lists for display. Every lookup goes through the
 * LinkageManager singleton: first as a master device by sn, then as a slave. A slave is wrapped in
 * a new DevInfo by buildVirturalRFSlave so that isDevOpen and the device type classes can treat it
 * like a master. The three filter methods all end in handleDevToGroup, which clears and refills
 * the caller's groupItems and childLists so that index i of one matches index i of the other.
 * sortGroupAndChildList depends on that pairing.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LabelHelper {

    /**
     * The only field; the helper keeps no other state, so results depend only on LinkageManager
     * data at call time.
     */
    private static LabelHelper sInstance = null;

    private LabelHelper() {}

    /**
     * Double-checked lazy creation: the outer null check avoids taking the class lock once the
     * instance exists.
     */
    public static LabelHelper getInstance() {
        if (sInstance == null) {
            synchronized (LabelHelper.class) {
                if (sInstance == null) {
                    sInstance = new LabelHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 判断标签设备在线数量
     *
     * @param labelSns 标签中的sn
     */
    public int getDevOnlineNum(List<Long> labelSns) {
        // Each sn counts at most once. An online master decides it; only when no online master is
        // found is the sn looked up as a slave.
        int onlineNum = 0;
        for (Long sn : labelSns) {
            DevInfo master = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            // 在线设备
            if (master != null && master.is_online) {
                onlineNum++;
            } else {
                // 判断子设备是否在线
                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                // A slave counts as online here only when status equals 2, the same test
                // getDevOpenNum uses.
                if (slave != null && slave.status == 2) {
                    onlineNum++;
                }
            }
        }
        return onlineNum;
    }

    /**
     * 计算标签中打开设备的数量
     *
     * @param labelSns 标签中的sn
     */
    public int getDevOpenNum(List<Long> labelSns) {
        int openNum = 0;
        // A null or empty list gives 0 instead of throwing.
        if (labelSns == null || labelSns.isEmpty()) {
            return openNum;
        }
        for (long sn : labelSns)  {
            DevInfo master = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            // Unlike getDevOnlineNum, this uses isDevOnline() rather than the raw is_online field,
            // so the two counts can disagree for the same list.
            if (master != null && master.isDevOnline()) {
                if (isDevOpen(master)) {
                    openNum++;
                }
            } else {
                // 判断子设备是否在线
                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (slave != null && slave.status == 2) {
                    // The slave is wrapped so that isDevOpen can resolve a device type class for
                    // it.
                    DevInfo virturalSlave = buildVirturalRFSlave(slave);
                    if (isDevOpen(virturalSlave)) {
                        openNum++;
                    }
                }
            }
        }
        return openNum;
    }

    /**
     * 判断当前情景模式是否有标签
     */
    public boolean existLabelInCurCommunitity() {
        List<LnkgLabelExport> curCommunityLabels = LinkageManager.getInstance().getCurCommunityLabels();
        if (curCommunityLabels != null && !curCommunityLabels.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 判断该设备是否已开启
     *
     * @param master 设备
     */
    public boolean isDevOpen(DevInfo master) {
        // Returns false for a null device or when no type class is registered for it; otherwise
        // the application type picks which state counts as open.
        if (master != null) {
            WuDev devTypeClass = ShareData.getDevTypeCallback().getDevTypeClass(master);
            if (devTypeClass != null) {
                int applyType = devTypeClass.getAppliType();
                // Type 1 reports defence state, type 3 reports only whether the device is online,
                // type 4 reports running state, and any other type uses the class's own open test.
                if (applyType == 1) {
                    return devTypeClass.isDevDefence(master);
                } else if (applyType == 3) {
                    return master.isDevOnline();
                } else if (applyType == 4) {
                    return devTypeClass.isDevRunning(master);
                } else {
                    return devTypeClass.isDevOpen(master);
                }
            }
        }
        return false;
    }

    /**
     * 计算标签中在线以及开启的设备数
     *
     * @param labelSns 标签中的sn
     * @return [0] 在线数 [1] 开启数
     */
    public int[] getDevOnlineAndOpenNum(List<Long> labelSns) {
        // A single pass gives both counts. A device is checked for open only after it counts as
        // online, so result[1] never exceeds result[0]. Example: sns for an open online master, a
        // closed online master and an unknown sn give {2, 1}.
        int[] result = new int[]{0, 0};
        if (labelSns == null || labelSns.isEmpty()) {
            return result;
        }
        for (long sn : labelSns)  {
            DevInfo master = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            // Uses isDevAllOnline and, for slaves, isSlaveAllOnline, which differ from the tests
            // in getDevOnlineNum and getDevOpenNum.
            if (master != null && master.isDevAllOnline()) {
                // 在线
                result[0] += 1;
                // 开启
                if (isDevOpen(master)) {
                    result[1] += 1;
                }
            } else {
                // 判断子设备是否在线
                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (slave != null && slave.isSlaveAllOnline()) {
                    DevInfo virturalSlave = buildVirturalRFSlave(slave);
                    result[0] += 1;
                    // 开启
                    if (isDevOpen(virturalSlave)) {
                        result[1] += 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 构建虚拟设备
     * @param slave 子设备
     * @return 虚拟设备
     */
    public DevInfo buildVirturalRFSlave(Slave slave) {
        // Returns a new DevInfo on each call, so changes to it do not reach the slave object.
        DevInfo virInfo = new DevInfo();
        // The gateway is the slave's own dev_info when present, otherwise it is looked up by
        // masterDevHandle.
        DevInfo gw = slave.dev_info != null ? slave.dev_info : MyUtils.getDevByHandle(slave.masterDevHandle, false);
        if (gw != null) {
            // Login, display and online state come from the gateway, and main_handle points at the
            // gateway's handle.
            virInfo.is_login = gw.is_login;
            virInfo.main_handle = gw.handle;
            virInfo.display_stat = gw.display_stat;
            virInfo.is_online = gw.is_online;
        } else {
            // With no gateway found, the virtual device is marked logged in but offline.
            virInfo.is_login = true;
            virInfo.is_online = false;
        }
        virInfo.sub_type = slave.dev_type;
        virInfo.ext_type = slave.ext_type;
        virInfo.handle = slave.handle;
        virInfo.is_slave = true;
        virInfo.sn = slave.sn;
        virInfo.obj_status = slave.status;
        virInfo.status_valid = slave.status_valid;
        // An empty name falls back to the decimal sn, e.g. sn 1234 gives nickname "1234".
        if (TextUtils.isEmpty(slave.name)) {
            virInfo.nickname = String.valueOf(slave.sn);
        } else {
            virInfo.nickname = slave.name;
        }
        virInfo.has_recv_flag_pkt = slave.has_recv_flag_pkt;
        virInfo.is_support_la = slave.is_support_la;
        return virInfo;
    }

    /**
     * 获取标签的背景资源id
     */
    public int getLabelItemDrawableId(LnkgLabelExport label) {
        int bgDrawableId;
        // Maps the label's appliType to a background selector; unmatched values, including 0, fall
        // back to the button background.
        switch (label.appliType) {
            case 3:
                bgDrawableId = R.drawable.selector_label_light_bg;
                break;
            case 1:
                bgDrawableId = R.drawable.selector_label_defence_bg;
                break;
            case 2:
                bgDrawableId = R.drawable.selector_label_temp_bg;
                break;
            case 4:
                bgDrawableId = R.drawable.selector_label_other_bg;
                break;
            default:
                bgDrawableId = R.drawable.selector_label_button_bg;
                break;
        }
        return bgDrawableId;
    }

    /**
     * 判断sn是否存在于label中
     *
     * @param sn 设备sn
     * @return  true 存在 false 不存在
     */
    public boolean existSnInLabel(long sn, LnkgLabelExport label) {
        // A null label or a null member list gives false instead of throwing.
        if (label == null || label.devMembers == null) {
            return false;
        }
        return label.devMembers.contains(sn);
    }

    /**
     * 判断sn是否存在于当前情景模式下的非默认标签中
     *
     * @param sn 设备sn
     * @return  true 存在 false 不存在
     */
    public boolean existSnInCurCommunity(long sn) {
        List<LnkgLabelExport> curCommunityLabels = LinkageManager.getInstance().getCurCommunityLabels();
        if (curCommunityLabels == null || curCommunityLabels.isEmpty()) {
            return false;
        }
        for (LnkgLabelExport label : curCommunityLabels) {
            // 过滤默认标签
            if (label.isDefaultLabel()) {
                continue;
            }
            // 判断是否存在其他标签中
            if (existSnInLabel(sn, label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前场景下指定label名的label
     */
    public LnkgLabelExport getCurCommunityLabelByName(String labelName) {
        if (TextUtils.isEmpty(labelName)) {
            return null;
        }
        List<LnkgLabelExport> curCommunityLabels = LinkageManager.getInstance().getCurCommunityLabels();
        if (curCommunityLabels == null || curCommunityLabels.isEmpty()) {
            return null;
        }
        for (LnkgLabelExport label : curCommunityLabels) {
            // Exact, case-sensitive match; when names repeat, the first label in list order wins.
            // Calling equals on labelName tolerates a null label.name.
            if (labelName.equals(label.name)) {
                return label;
            }
        }
        return null;
    }

    /**
     * 获取当前场景下指定id的label
     *
     * @param id 标签id
     */
    public LnkgLabelExport getCurCommunityLabelById(short id) {
        List<LnkgLabelExport> curCommunityLabels = LinkageManager.getInstance().getCurCommunityLabels();
        if (curCommunityLabels == null || curCommunityLabels.isEmpty()) {
            return null;
        }
        for (LnkgLabelExport label : curCommunityLabels) {
            // Returns the first label with this id, or null when none matches or there are no
            // labels.
            if (label.id == id) {
                return label;
            }
        }
        return null;
    }

    /**
     * 获取设备的左滑属性
     *
     * @param devGroup 设备组
     */
    public int getGroupSlideAttr(WuGroup devGroup) {
        int groupAttr;
        // Every case from GROUP_AIRPLUG through GROUP_HTC falls through to the value 1. Door locks
        // give 4, the three no-slide groups give 2, the gateway gives 3, and any other group gives
        // 0.
        switch (devGroup) {
            // 开关/开关故事机组/非wuneng开关组属性同开关
            case GROUP_AIRPLUG:
            case GROUP_AIRPLUG_MINI:
            case GROUP_AIRPLUG_ENH:
            case GROUP_WUNENG:
            case GROUP_ZHCURTAIN:
            case GROUP_LINKON:
                // 电器设置成和开关部分一致
            case GROUP_LEDE_LIGHT:
                // 只取开关组属性
            case GROUP_G1:
                // 器械组
            case GROUP_LIGHT:
            case GROUP_THERMOST:
            case GROUP_HEATING:
                // 空调属性和开关一样
            case GROUP_DHX:
                // 春江水暖
            case GROUP_HTC:
                // 暖通设备
                groupAttr = 1;
                break;
            case GROUP_DOORLOCK:
                // 门锁组属性
                groupAttr = 4;
                break;
            case GROUP_YT_DOORLOCK:
            case GROUP_MEGNETIC:
            case GROUP_INDUCATION:
                // 无左滑
                groupAttr = 2;
                break;
            case GROUP_GATEWAY:
                // 网关属性
                groupAttr = 3;
                break;
            default:
                groupAttr = 0;
        }
        return groupAttr;
    }
    /**
     * 过滤当前情景模式下所有的设备并依据设备的组进行分类，将过滤下来的设备层次填充
     * 到groupItems和childLists中
     *
     * @param context
     * @param groupItems 大条目集合
     * @param childLists 小条目集合
     * @param selectSns 选中sn
     * @return true 执行成功 false 失败
     */
    public boolean filterCurCommunityDevToGroup(Context context, List<DevLabelItem> groupItems, List<List<DevLabelItem>> childLists, List<Long> selectSns) {
        // A null argument returns false and leaves the lists untouched.
        if (groupItems == null || childLists == null || selectSns == null) {
            return false;
        }
        List<DevInfo> devs = LinkageManager.getInstance().getCurCommunityDevs();
        // An empty community also returns false before handleDevToGroup runs, so the output lists
        // keep their previous contents instead of being cleared.
        if (devs == null || devs.isEmpty()) {
            return false;
        }
        Log.Activity.i("zzzz getCurCommunityDevs size = " + devs.size());
        // handleDevToGroup appends virtual slaves to the list it walks, so it gets a copy;
        // LinkageManager's own list is never grown.
        List<DevInfo> results = new ArrayList<>();
        results.addAll(devs);
        // Passing true makes handleDevToGroup expand each master's gateway sub-devices.
        return handleDevToGroup(context, results, selectSns, groupItems, childLists, true);
    }

    /**
     * 过滤当前标签中的所设备并依据设备的组进行分类，将分类下来的设备层次填充
     * 到groupItems和childLists中
     *
     * @param context
     * @param groupItems 大条目集合
     * @param childLists 小条目集合
     * @param selectSns 选中sn
     * @return true 执行成功 false 失败
     */
    public boolean filterCurLabelDevToGroup(Context context, List<DevLabelItem> groupItems, List<List<DevLabelItem>> childLists, List<Long> selectSns) {
        if (groupItems == null || childLists == null || selectSns == null) {
            return false;
        }
        // Slaves enter through getAllDevInfoBySns here, so passing false stops handleDevToGroup
        // from also expanding the masters' sub-devices.
        List<DevInfo> devs = getAllDevInfoBySns(selectSns);
        if (devs == null || devs.isEmpty()) {
            return false;
        }
        return handleDevToGroup(context, devs, selectSns, groupItems, childLists, false);
    }

    /**
     * 过滤指定的设备并分类
     *
     * @param context
     * @param groupItems 大条目集合
     * @param childLists 小条目集合
     * @param devs 指定的设备
     * @param selectSns 选中sn
     * @return true 执行成功 false 失败
     */
    public boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> groupItems, List<List<DevLabelItem>> childLists, List<DevInfo> devs, List<Long> selectSns) {
        // selectSns may be null here; every child is then marked unselected. An empty devs list
        // still clears both outputs and returns true.
        if (groupItems == null || childLists == null || devs == null) {
            return false;
        }
        return handleDevToGroup(context, devs, selectSns, groupItems, childLists, false);
    }

    /**
     * 从所有设备中获取sn所对应的devInfo，包括子设备和主设备
     *
     * @param selectSns 选中的sns
     * @return 带有sn的设备集合 或者null
     */
    public List<DevInfo> getAllDevInfoBySns(List<Long> selectSns) {
        // Returns null for null or empty input, but an empty list when no sn resolves; the filter
        // methods treat both as failure.
        if (selectSns == null || selectSns.isEmpty()) {
            return null;
        }
        // 动作执行设备
        List<DevInfo> results = new ArrayList<>();

        // Output order follows selectSns. Unknown sns are dropped, and masters take priority over
        // slaves with the same sn.
        for (long sn : selectSns) {
            DevInfo info = LinkageManager.getInstance().findMasterInCurCommunity(sn);
            if (info != null) {
                results.add(info);
                // 主设备存在，则判断下一台设备
            } else {
                Slave slave = LinkageManager.getInstance().findSlaveInCurCommunity(sn);
                if (slave != null) {
                    // 过滤非网关子设备
                    if (!slave.slaveBelongsGateway()) {
                        continue;
                    }
                    DevInfo virturalSlave = buildVirturalRFSlave(slave);
                    results.add(virturalSlave);
                }
            }
        }
        return results;
    }

    /**
     * 处理设备分组
     * @param context 上下文
     * @param results 带处理设备集
     * @param groupItems 分组数据
     * @param childLists 分类数据
     * @return 始终返回true
     */
    private boolean handleDevToGroup(Context context, List<DevInfo> results, List<Long> selectSns,
                                     List<DevLabelItem> groupItems, List<List<DevLabelItem>> childLists,
                                     boolean isLocalWork) {

        // Both outputs are cleared first, so any earlier content is lost even when no device
        // qualifies.
        groupItems.clear();
        childLists.clear();

        // groupExistLists runs parallel to groupItems: a group's position in it is also the index
        // of its parent item and of its child list.
        List<WuGroup> groupExistLists = new ArrayList<>();
        Set<Long> existSnSet = new HashSet<>();

        // An index loop that rereads results.size() on each pass, so virtual slaves appended at
        // the bottom of the body are visited later in the same loop; a for-each loop would throw
        // ConcurrentModificationException.
        for (int i = 0; i < results.size(); i++) {
            DevInfo master = results.get(i);
            // 跳过重复的设备
            if (master != null && existSnSet.contains(master.sn)) {
                continue;
            }
            existSnSet.add(master.sn);
            WuDev devClass = ShareData.getDevTypeCallback().getDevTypeClass(master);

            if (devClass != null) {
                // This continue also skips the sub-device expansion at the end of the body, so a
                // master whose type does not support groups contributes no slaves.
                if (!devClass.isSupportGroup()) {
                    continue;
                }
                WuGroup devGroup = devClass.getDevGroup();
                if (!groupExistLists.contains(devGroup)) {
                    // 当前得条目不存在，则新建大分类条目
                    groupExistLists.add(devGroup);
                    DevLabelItem parentItem = new DevLabelItem();

                    parentItem.devIsChild = false;
                    int groupNameRsId = devClass.getGroupNameRid();
                    // A resource id of zero or less falls back to the sn of the first device seen
                    // in that group.
                    if (groupNameRsId > 0) {
                        parentItem.devName = context.getString(groupNameRsId);
                    } else {
                        parentItem.devName = master.sn + "";
                    }

                    parentItem.devIcon = devClass.getGroupIconRid();
                    parentItem.devAttr = getGroupSlideAttr(devGroup);
                    parentItem.devIconColor = context.getResources().getColor(R.color.main_color);
                    // The parent's open flag reflects only the first device of the group, not the
                    // group's counts.
                    parentItem.isOpen = devClass.isDevOpen(master);
                    parentItem.wuDev = devClass;
                    parentItem.devInfo = master;

                    groupItems.add(parentItem);
                }
                int index = groupExistLists.indexOf(devClass.getDevGroup());
                // 在子列表中新建位置
                if (index >= childLists.size()) {
                    childLists.add(new ArrayList<DevLabelItem>());
                }
                // 当前得条目存在，在大分类中更新分类信息，不新建

                DevLabelItem parentDevLabel = groupItems.get(index);
                // Security devices count as open by defence state, while the child's own isOpen
                // below still uses isDevOpen.
                if (devClass.getAppliType() == WuDev.APPLI_TYPE_SECURITY) {
                    // 布防设备按布防状态计数
                    if (devClass.isDevDefence(master)) {
                        parentDevLabel.openDevNum += 1;
                    }
                } else {
                    if (devClass.isDevOpen(master)) {
                        parentDevLabel.openDevNum += 1;
                    }
                }

                if (master.isDevAllOnline()) {
                    parentDevLabel.onlineDevNum += 1;
                }

                // 总数加一
                parentDevLabel.totalDevNum += 1;

                List<DevLabelItem> childs = childLists.get(index);
                // 创建子条目
                DevLabelItem childItem = new DevLabelItem();
                childItem.devIsChild = true;
                childItem.devName = devClass.getDevListItemTitle(context, master).toString();
                childItem.sn = master.sn;
                childItem.handle = master.handle;
                childItem.subType = master.sub_type;
                childItem.extType = master.ext_type;
                // Scans all current community labels once per child, so cost grows with the number
                // of devices times the number of labels.
                childItem.devExistLabel = existSnInCurCommunity(master.sn);
                childItem.selected = (selectSns == null) ? false : selectSns.contains(master.sn);
                childItem.devIconColor = DevLabelItem.getMainIconColor(context, childItem, master, true);
                childItem.devIcon = devClass.getDevBigIconNewRid(master);
                childItem.devAttr = devClass.getDevAttribute();
                childItem.isOpen = devClass.isDevOpen(master);
                childItem.devDesc = devClass.getDevDescText(context, master);
                childItem.wuDev = devClass;
                childItem.devInfo = master;

                childs.add(childItem);
            }
            // 添加网关子设备
            if (isLocalWork && master.objs != null && master.objs.length > 0) {
                for (Obj obj : master.objs) {
                    if (obj != null && obj instanceof Slave) {
                        // 过滤非网关子设备
                        if (!obj.slaveBelongsGateway()) {
                            continue;
                        }
                        DevInfo virturalSlave = buildVirturalRFSlave(((Slave) obj));
                        results.add(virturalSlave);
                    }
                }
            }
        }
        // Always true once reached; failures are reported only by the callers' early returns.
        return true;
    }

    /**
     * 排序
     * @param groupItems 大条目集合
     * @param childLists 小条目集合
     * @param waitIndex 子条目数量超过该值的分组移到前面
     */
    public void sortGroupAndChildList(List<DevLabelItem> groupItems, List<List<DevLabelItem>> childLists, int waitIndex) {
        // Does nothing when the two lists differ in length, since their indexes would no longer
        // match.
        if (groupItems.size() == childLists.size()) {
            int m = 0;
            // Walks from the end and moves each group with more than waitIndex children to the
            // front; m counts the moved groups so the loop stops before reaching them again.
            for (int i = childLists.size() - 1; i >= m; i--) {
                if (childLists.get(i).size() > waitIndex) {
                    groupItems.add(0, groupItems.remove(i));
                    childLists.add(0, childLists.remove(i));
                    // 已经移动，则m +1，并保证下次循环从i+1开始
                    m++;
                    // Moving item i to index 0 shifts earlier items right by one, so i++ cancels
                    // the loop's i-- and index i is checked again. Example: child sizes [1,5,3,6]
                    // with waitIndex 2 become [5,3,6,1], and the moved groups keep their original
                    // order.
                    i++;
                }
            }
        }
    }
}
