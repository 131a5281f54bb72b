/*
 * Keeps the app's view of linkage communities in step with CLib and hands it to the pages. CLib
 * events arrive through clibEventCallback. It refreshes the inner LinkageInfo from CLibService
 * snapshots, rebuilds the exportCommunitys list with innertoExport and pushes device changes into
 * UserManager. Events whose handler returns false wait in clibEventQueue and are sent again
 * through CLib.sendEvent once the download counter kept by AsyncDownloadHandler reaches zero.
 * activeCommunityId is shared by most queries and edits and is persisted in Config only when CLib
 * accepts it. Many edit methods call CLib first, change the local copy only on a 0 result, and
 * return 2 when the target community is not found.
 */
package com.galmevo.linkage.datas;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LanUserInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LinkageManager {

    /**
     * A community is taken as the one on the current LAN when its devInLanRatio is strictly above
     * this value. For example, 0.6 qualifies and exactly 0.5 does not; see likelyCommunityId.
     */
    private static final double LIKELY_COMMUNITY_RATIO = 0.5;

    public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";
    public static final int RULE_ALL = 0;

    static final long DELAY_INNER_TO_EXPORT = 3000;
    /**
     * Message codes for AsyncDownloadHandler. WHAT_CLEAR resets the download counter, WHAT_ADD
     * raises it by one, and WHAT_CUT lowers it and may flush the deferred events.
     */
    public static final int WHAT_CLEAR = 0;
    public static final int WHAT_ADD = 1;
    public static final int WHAT_CUT = 2;
    /**
     * Id 0 means no community. Lookups that find nothing return it, and activeCommunityId holds it
     * when no community is active or CLib refused activation.
     */
    public static final int DANGLING_COMMUNITY_ID = 0;
    public static final int LA_ERR_OTHER_HOME = 0; // 其他家庭错误
    public static final int LA_PHONE_ACOUNT_EXIST = 1; // 该手机号已存在，无法创建
    public static final int LA_PHONE_ALL_SESSION_OFFLINE = 2; // 所有在线会话均不在线
    public static final int LA_PHONE_LOGIN_FAILED_LOGINED = 3; // 登录失败，该手机号已经登录
    public static final int LA_PHONE_NOT_EXIST = 4; // 登录失败，该手机号不存在
    public static final int LA_PHONE_CREATE_FAILED_EXIST = 5; // 创建失败，已存在
    public static final int LA_PHONE_REPLACE_FAILED = 6; // 替换失败错误
    public static final int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7; // 默认服务器不在线
    public static final int LA_PHONE_LOGIN_PASSWD_ERR = 8; // 密码不正确

    /**
     * The error value that, on event 2151, makes clibEventCallback set appVersionLow and schedule
     * a resend after DEF_VERSION_OLD_DELAY.
     */
    public static final int LA_APP_VER_IS_TOO_SMALL = 99;

    public static final int LA_HOME_DEL_FAILED_DEF = 9; // 默认家庭不允许删除
    public static final int LA_HOME_REG_SESSION_IS_OFFLINE = 10; // 家庭所属服务器不在线
    public static final int LA_NET_TIMEOUT = 11;

    /**
     * Milliseconds to wait before a 2151 event carrying LA_APP_VER_IS_TOO_SMALL is sent again.
     */
    private static final long DEF_VERSION_OLD_DELAY = 5000;

    /**
     * Language codes exchanged with CLib. getLanguage falls back to LA_LANG_CN when CLib returns a
     * negative value.
     */
    static final byte LA_LANG_CN = 1;
    static final byte LA_LANG_EN = 2;

    /**
     * Upper bounds handed out by getLabelMax and getDictMax. No method in this class checks a
     * label or dict against them.
     */
    public static final int LABLE_MAX = 255;
    public static final int DICT_MAX = 64;

    static final String IMG_FORMAT_PNG = ".png";
    static final String EXECUTIVE_IMG_PREFIX = "executive";
    static final String TRIIGER_IMG_PREFIX = "trigger";
    static final String TRIGGER_IMG_ROOT = "/trigger_img";
    static final String EXECUTIVE_IMG_ROOT = "/executive_img";
    static final String MODULE_PATH_ROOT = "module";

    static final byte SN_TYPE_WIFI = 1;
    static final byte SN_TYPE_RF_SLAVE = 2;

    /**
     * Built on the first getInstance call. asyncHandler is created in a field initializer with new
     * Handler(), so the thread making that first call must have a Looper, and the handler's
     * messages run on it.
     */
    private static LinkageManager _instance = null;
    /**
     * Inner model built from CLib snapshots by doUserChanged. It is null until the first snapshot
     * and set back to null when CLibService returns none, so every reader checks it first.
     */
    private LinkageInfo linkageInfo;
    /**
     * The community that most queries and edits act on. The constructor loads it from Config, and
     * it is written back to Config each time CLib accepts a new active id.
     */
    private int activeCommunityId = 0;
    private boolean isUserKicked = false;
    /**
     * Export copies of the communities that pages read. Every access synchronizes on the list
     * itself. innertoExport rebuilds it with the default home at index 0.
     */
    private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<>();
    private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
    /**
     * Number of outstanding downloads. While it is above zero, or a WHAT_ADD message is still
     * pending, isDownTaskFinish is false and handlers that return its value keep their events in
     * the queue.
     */
    private int downTaskCount = 0;
    /**
     * Deferred events in resend order. clibEventCallback never stores two entries with the same
     * event, handle and error; popEvent sends them all and empties the list.
     */
    ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<>();
    /**
     * Handles of devices that already accepted the lan user info. A handle enters only after CLib
     * returns 0, and nothing here removes it, so each handle is set at most once per manager.
     */
    private HashSet<Integer> lanUserSet = new HashSet<>();
    /**
     * Module cache keyed by string. getModule and putModule lock the map; the manifests map below
     * is handled the same way with its own lock.
     */
    private HashMap<String, LnkgModule> modules = new HashMap<>();
    private HashMap<String, LnkgManifest> manifests = new HashMap<>();
    private boolean appVersionLow = false;
    private CLibLinkageInfo cLibLinkageInfo;
    /**
     * Set by doLoginFailed and doUserPwdError. They are cleared by doUserLoginSuccess, or by
     * doUserChanged when no user name is loaded.
     */
    private boolean userLoginFailed = false;
    private boolean userPwdErr = false;
    /**
     * Built-in labels created once in the constructor. getDefLabels clears and refills their
     * device lists on every call, so all callers share these same objects.
     */
    private ArrayList<LnkgLabelExport> defLabels = new ArrayList<>();// 自带了几个默认标签
    /**
     * Only stored and read here, through setReloadInfo and isNeedReloadInfo.
     */
    private boolean reloadInfo = false;// 是否需要重新加载数据

    /// 从配置管理中读取当前家庭id
    private LinkageManager() {
        // Restores the last active community id before any event arrives, so early queries aim at
        // the community used last time.
        activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();

        // Label ids are paired with resource names by position, and the loop stops at the shorter
        // array. With three names, only ids 2, 1 and 3 get labels.
        int[] label_ids = {2, 1, 3, 4};
        String[] all_label = CLibApplication.getAppContext().getResources().getStringArray(R.array.lnkg_def_labels);
        for (int i=0; i<label_ids.length && i<all_label.length; ++i) {
            defLabels.add(new LnkgLabelExport(label_ids[i], all_label[i]));
        }
    }

    /**
     * The first call builds the manager, which reads Config and string resources and binds
     * asyncHandler to the calling thread's Looper. Later calls return that same instance.
     */
    public static LinkageManager getInstance() {
        if (null == _instance) {
            _instance = new LinkageManager();
        }
        return _instance;

    }

    LnkgModule getModule(String key) {
        synchronized (modules){
            return modules.get(key);
        }
    }

    void putModule(String key, LnkgModule value) {
        synchronized (modules){
            modules.put(key, value);
        }
    }

    LnkgManifest getManifest(String key) {
        synchronized (manifests) {
            return manifests.get(key);
        }
    }

    void putManifest(String key, LnkgManifest value) {
        synchronized (manifests) {
            manifests.put(key, value);
        }
    }


    /**
     * Maps a sn to the sn of the master that holds it in the active export community. A sn that is
     * itself a master is returned as is. A master whose slave with that sn has status 2 is
     * returned at once. Masters where the slave has status 3 are only remembered, and the first of
     * them is used when nothing else matched. Example: A holds X at status 3 and B holds X at
     * status 2, which gives B; with A only, A; with neither, 0.
     */
    public long findMaster(long sn) {
        ArrayList<DevInfo> devInfos = getCurCommunityDevs();
        if (devInfos == null) {
            return 0;
        }

        ArrayList<Long> pendents = new ArrayList<>();
        for (DevInfo dev : devInfos) {
            if (dev.sn == sn) {
                return sn;
            }
            if (dev.num_objs <= 0 || dev.objs == null) {
                continue;
            }
            for (int i = 0; i < dev.num_objs; i++) {
                if (dev.objs[i] instanceof Slave) {
                    Slave slave = (Slave) dev.objs[i];
                    if (slave.sn == sn) {
                        if (slave.status == 2) {
                            return dev.sn;
                        }
                        else if (slave.status == 3) {
                            pendents.add(dev.sn);
                        }
                    }
                }
            }
        }
        if (pendents.size() > 0) {
            return pendents.get(0);
        }
        return 0;
    }

    /**
     * Accepts the list only if every sn is in the active inner community and all of them are of
     * one kind, either all masters or all slaves found inside a master. Example: [M1, M2] passes,
     * [M1, S1] fails at S1, and [S1, 99] fails when 99 is nowhere. A null list or no active
     * community gives false; an empty list gives true because the loop never runs.
     */
    boolean checkRuleSn(ArrayList<Long> rsnList) {
        if (rsnList == null) {
            return false;
        }

        boolean ret = true;
        DevInfo[] devinfos = getCurInnerCommunityDevs();
        if (devinfos == null) {
            return false;
        }

        int stateFlag = 0;
        for (Long rsn : rsnList) {
            boolean found = false;
            for (DevInfo master : devinfos) {
                if (master.sn == rsn) {
                    // The flag keeps the kind of the sns seen so far across the list, so a sn of
                    // the other kind fails the check. Each sn also has to be found.
                    if (stateFlag == 2) { // 不能和子设备一起选择
                        ret = false;
                    }
                    stateFlag = 1;
                    found = true;
                } else if ((master.findObjBySn(rsn) != null)) {
                    if (stateFlag == 1) { // 不能和网关设备一起选择
                        ret = false;
                    }
                    stateFlag = 2;
                    found = true;
                }
                if (found) {
                    break;
                }
            }
            if (!found) {
                ret = false;
            }
            if (!ret) {
                break;
            }
        }

        return ret;
    }

    /**
     * Clears and refills the export list from linkageInfo while holding its lock, giving each copy
     * the current download-finished state. The default home is inserted at index 0, so
     * getFirstCommunityId and the page order start with it. When linkageInfo or its communities
     * are null, the list stays empty.
     */
    private void innertoExport() {
        synchronized (exportCommunitys) {
            exportCommunitys.clear();
            if (linkageInfo == null || linkageInfo.communities == null) {
                return;
            }
            for (LinkageCommunity inner_community : linkageInfo.communities) {
                LinkageCommunityExport export_community = new LinkageCommunityExport(inner_community,isDownTaskFinish());
                if (export_community.is_def_home) {
                    exportCommunitys.add(0, export_community);
                } else {
                    exportCommunitys.add(export_community);
                }
            }
        }
    }

    private void trySetActiveCommunity() {
        // Expects linkageInfo and its community list to be set, which doUserChanged ensures before
        // calling. The method does nothing when there are no communities.
        if (linkageInfo.communities.size() > 0) {
            // A stored id of 0, or an id that no longer exists, falls back to the first community
            // in the inner list.
            if (linkageInfo.findCommunityById(activeCommunityId) == null || activeCommunityId == DANGLING_COMMUNITY_ID) {
                activeCommunityId = linkageInfo.communities.get(0).id;
            }

            // Only a 0 result from CLib is persisted. Any other result leaves activeCommunityId at
            // DANGLING_COMMUNITY_ID, and doCommunityChanged will then try to activate the next
            // community it refreshes.
            if (CLib.ClLkCommunitySetActive(activeCommunityId) == 0) {
                Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
            } else {
                activeCommunityId = DANGLING_COMMUNITY_ID;
            }
        }
    }

    /**
     * Debug dump to the service log: inner module counts, member descriptions and device sns, then
     * module counts of the export copies.
     */
    public void print() {

        Log.CLibService.d("xxxddd print communitys");
        if (linkageInfo != null && linkageInfo.communities != null) {
            Log.CLibService.d("xxxddd communitys num = " + linkageInfo.communities.size());
            for (LinkageCommunity comm : linkageInfo.communities) {

                if (comm.modules != null) {
                    Log.CLibService.d("xxxddd community  mode size = " + comm.modules.size());
                }

                if (comm.members != null) {
                    for (LinkageCommunityMember mb : comm.members) {
                        Log.CLibService.d("xxxddd community member");
                        if (mb.desc != null) {
                            Log.CLibService.d("xxxddd community member desc = " + mb.desc);
                        }
                    }
                }

                if (comm.dev != null) {
                    for (DevInfo dev : comm.dev) {
                        Log.CLibService.d("xxxddd community dev = " + dev.sn);
                    }
                }
            }
        }

        synchronized (exportCommunitys) {
            for (LinkageCommunityExport comm : exportCommunitys) {
                if (comm.modules != null) {
                    Log.CLibService.d("xxxddd community export mode size = " + comm.modules.size());
                }
            }
        }

    }

    void setReloadInfo(boolean reloadInfo) {
        this.reloadInfo = reloadInfo;
    }

    boolean isNeedReloadInfo() {
        return reloadInfo;
    }

    void reloadInfo() {
        // Asks CLib to pump event 2101, the code that clibEventCallback routes to doUserChanged
        // for a full rebuild.
        CLib.pumpEvent(2101, 0, 0);
    }

    void clearManifest() {
        if (linkageInfo != null) {
            linkageInfo.clearManifest();
        }
    }

    boolean isManifestReady() {
        // True only when a manifest is loaded and linkageInfo reports it supported. isOutOfDate
        // tests the opposite of support alone, without needing a manifest.
        return linkageInfo != null && linkageInfo.manifest != null && linkageInfo.isManifestSupported();
    }

    public LnkgModule findInnerModule(int id) {
        // Reads the inner active community rather than the export copy, and gives null when either
        // the community or the module is missing.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        return (community == null) ? null : community.findModule(id);
    }

    public ArrayList<LnkgLabelExport> getDefLabels() {
        // The device lists are cleared first so that devices which left the community since the
        // last call drop out.
        for (LnkgLabelExport label : defLabels) {
            label.clearDev();
        }
        ArrayList<DevInfo> devInfos = getCurCommunityDevs();
        if (devInfos != null) {
            // A master goes into the first built-in label whose appli type matches its device-type
            // class. Its gateway-owned slaves are matched the same way, each on its own type, so
            // one gateway and its slaves can land in different labels. A device whose type class
            // is unknown goes into no label.
            for (DevInfo dev : devInfos) {
                WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (wuDev != null) {
                    int appli_type = wuDev.getAppliType();
                    for (LnkgLabelExport label : defLabels) {
                        if (label.isSameAppliType(appli_type)) {
                            label.addDev(dev.sn);
                            break;
                        }
                    }
                }
                // 子设备也处理
                if (dev.objs != null) {
                    for (int i=0; i<dev.objs.length; i++) {
                        if (dev.objs[i] != null && dev.objs[i] instanceof Slave) {
                            Slave slave = (Slave) dev.objs[i];
                            // A Slave entry carrying the master's own sn is skipped, so the master
                            // is not added a second time under its slave type.
                            if (slave.sn == dev.sn) {
                                continue;
                            }

                            if (!slave.slaveBelongsGateway()) {
                                continue;
                            }

                            WuDev wuSlave = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
                            if (wuSlave != null) {
                                int appli_type = wuSlave.getAppliType();
                                for (LnkgLabelExport label : defLabels) {
                                    if (label.isSameAppliType(appli_type)) {
                                        label.addDev(slave.sn);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        return defLabels;
    }

    public boolean isAppVersionLow() {
        return appVersionLow;
    }

    /**
     * Thin CLib wrapper for the dict calls. These select the community by handle, not by id.
     */
    public int queryDictOfCommunity(int handle, byte[] key) {
        return  CLib.ClLaDictQuery(handle, key);
    }

    public ArrayList<LnkgDicExport> getDictOfCommunity(int id){
        // Returns the export community's own dict list, not a copy, or null when the id is
        // unknown.
        LinkageCommunityExport curCommunity = findExportCommunityById(id);
        if (curCommunity == null) {
            return null;
        }
        return curCommunity.dicts;
    }

    public int getDictMax(){
        return DICT_MAX;
    }

    public int setDictOfCommunity(int handle, byte[] key, byte[] value){
        return CLib.ClLaDictSet(handle, key, value);
    }

    public int delDictOfCommunity(int handle, byte[] key) {
        return CLib.ClLaDictDel(handle, key);
    }


    public int getLabelMax() {
        return LABLE_MAX;
    }

    public ArrayList<LnkgLabelExport> getCurCommunityLabels() {
        // Built-in labels come first, refilled through getDefLabels, followed by the community's
        // own labels. Returns null when there is no active export community.
        LinkageCommunityExport curCommunity = findExportCommunityById(activeCommunityId);
        if (curCommunity == null) {
            return null;
        }

        ArrayList<LnkgLabelExport> labels = new ArrayList<>();
        labels.addAll(getDefLabels());
        labels.addAll(curCommunity.labels);

        return labels;
    }

    public ArrayList<LnkgLabelExport> getCurCommunityDevLabels(long dev_sn) {
        // Only the community's own labels are searched, never the built-in ones. The result is
        // null when the community has no labels, and an empty list when it has labels but none
        // holds dev_sn.
        LinkageCommunityExport curCommunity = findExportCommunityById(activeCommunityId);
        if (curCommunity == null || curCommunity.labels == null || curCommunity.labels.size() == 0) {
            return null;
        }
        ArrayList<LnkgLabelExport> labels = new ArrayList<>();
        for (int i=0; i<curCommunity.labels.size(); ++i) {
            LnkgLabelExport export = curCommunity.labels.get(i);
            if (export.devMembers.contains(dev_sn)) {
                labels.add(export);
            }
        }

        return labels;
    }

    public int setLabelOfCurCommunity(LnkgLabelExport label) {
        // devMembers is copied into a long array for CLib. An empty member list is sent as null
        // rather than a zero-length array. The label always goes to the active community.
        long[] members = null;
        if (label.devMembers.size() > 0) {
            members = new long[label.devMembers.size()];
            for (int i=0; i<label.devMembers.size(); ++i) {
                members[i] = label.devMembers.get(i);
            }
        }
        return CLib.ClLaLabelSet(activeCommunityId, label.id, label.name, members);
    }

    public int delLableOfCurCommunity(short labelId) {
        return CLib.ClLaLabelDel(activeCommunityId, labelId);
    }

    public int bindDevToLabels(long devSn, short[] labes) {
        // Binds one device to all given label ids of the active community in a single CLib call.
        return CLib.ClLaBindDevToLabel(activeCommunityId, devSn, labes);
    }

    public int setShortcutOfCurCommunity(int brand, String device, int way, String value) {
        // brand is narrowed to a byte, so values above 127 wrap, for example 200 becomes -56. The
        // true argument is always passed unchanged.
        return  CLib.ClLaShortcutSet(activeCommunityId, (byte)brand, true, device, way, value);
    }

    public ArrayList<Long> getShortcutDevSnOfCurCommunity(int brand) {

        // brand is used directly as an index into the shortcuts list and must be below its size.
        // The rule sns are copied into a new list so callers cannot change the export copy. The
        // result is null when the community, the shortcut or its sn list is missing.
        LinkageCommunityExport communityExport = findExportCommunityById(activeCommunityId);
        if (communityExport != null && communityExport.shortcuts != null && communityExport.shortcuts.size() > brand) {
            LnkgShortcutExport shortcutExport = communityExport.shortcuts.get(brand);
            if (shortcutExport != null && shortcutExport.ruleSns != null) {
                ArrayList<Long> ruleSns = new ArrayList<>();
                ruleSns.addAll(shortcutExport.ruleSns);
                return ruleSns;
            }
        }
        return null;
    }


    public int likelyCommunityId() {
        // Uses CLib's current probe list. An empty or null list gives DANGLING_COMMUNITY_ID
        // without looking at any community.
        LanDevInfo[] lanDevs = CLib.ClGetProbeList();
        if (lanDevs == null || lanDevs.length == 0) {
            return LinkageManager.DANGLING_COMMUNITY_ID;
        }
        synchronized (exportCommunitys) {
            // Export communities are tried in list order, default home first, and the first one
            // above the ratio wins, even if a later one scores higher.
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.devInLanRatio(lanDevs) > LIKELY_COMMUNITY_RATIO) {
                    return community.id;
                }
            }
        }
        return LinkageManager.DANGLING_COMMUNITY_ID; // 都没有找到，于是返回一个悬挂的id
    }

    public boolean isCommunityOnline() {
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        // Reads the inner copy of the active community; with no active community, the answer is
        // false.
        return curCommunity != null ? curCommunity.online : false;
    }

    public boolean isModuleEditable() {
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        // Modules may be edited only when the active inner community is online and has a positive
        // lastModuleTime. isRuleEditable applies the same test with lastRuleTime.
        return curCommunity != null && curCommunity.online && curCommunity.lastModuleTime > 0;
    }

    public boolean isRuleEditable() {
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        return curCommunity != null && curCommunity.online && curCommunity.lastRuleTime > 0;
    }

    public boolean isUserKicked() {
        return isUserKicked;
    }

    public boolean isUserLoginFailed() {
        return userLoginFailed;
    }

    public boolean isUserPwdErr() {
        return userPwdErr;
    }

    // 检查该用户的联动数据是否已就绪
    public boolean isUserInfoReady(String user) {
        // The first gate needs a loaded user name equal to user. The next needs at least one
        // community, and the last needs a member of mine in the active export community. Each
        // failure logs its own marker and returns false.
        if (user == null || linkageInfo == null || linkageInfo.userName == null || !linkageInfo.userName.equals(user)) {
            Log.CLibService.d("xxxddd linkage username");
            return false;
        } else {
            if (linkageInfo.communities == null || linkageInfo.communities.size() == 0) {
                Log.CLibService.d("xxxddd linkage community size");
                return false;
            } else {
                if (getMemberInfoOfMe(activeCommunityId) == null) {
                    Log.CLibService.d("xxxddd linkage member of me");
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    private boolean addLocalDevOnce() {
        // Runs only when Config still reports the first linkage run, and records the run as done
        // before doing anything else, so a second call does nothing.
        Config config = Config.getInstance(CLibApplication.getAppContext());
        if (!config.isLinakgeFirstRun()) {
            return false;
        }
        config.setLinkageFirstRun();

        SQLiteHelper sqlHelper = SQLiteHelper.getInstance();
        // A preferred phone user logs in with the stored current user, and only when a password is
        // saved. Otherwise each stored local device is added to UserManager with its sn as name,
        // and the active community's devices are refreshed through doCommunityDevChanged as event
        // 2105. Every path returns false.
        if (config.isPrefPhoneUser()) {
            config.setPrefPhoneUser(false);
            UserInfo userInfo = sqlHelper.get_current_user(CLibApplication.getAppContext());
            if (userInfo != null && !TextUtils.isEmpty(userInfo.password)) {
                CLib.ClUserLogin(userInfo, userInfo.username, userInfo.password, 0);
            }
        } else {
            ArrayList<UserInfo> userlist = sqlHelper.getLocalDevType(CLibApplication.getAppContext());
            if (userlist != null && userlist.size() > 0) {
                for (int i = 0; i < userlist.size(); i++) {
                    String dev_name = String.valueOf(userlist.get(i).local_devsn);
                    UserManager.sharedUserManager().addUser(dev_name, userlist.get(i).password);
                }
            }
            doCommunityDevChanged(2105, getCurrentCommunityHandle(), 0);
        }

        return false;
    }

    public byte getLanguage() {
        // Any negative result from CLib is read as LA_LANG_CN.
        int ret = CLib.ClLkGetLanguage();
        if (ret < 0) {
            ret = LA_LANG_CN;
        }
        return (byte) ret;
    }

    public int setLanguage(LanguageManager.LanguageId id) {
        byte lang = langMap(id);
        // Returns 0 without calling CLib when the mapped code is already set.
        if (lang == getLanguage()) {
            return 0;
        }

        int ret = CLib.ClLkSetLanguage(lang);
        // On failure, CLib's error is returned and the cached manifest is kept.
        if (ret != 0) {
            Log.CLibService.e("set lang " + id.toString() + " failed");
            return ret;
        } else {
            // After a successful change, the cached manifest is cleared and queried again, and
            // every inner community queries its modules again.
            clearManifest();
            Log.CLibService.d("xxxddd event query manifest");
            CLib.ClLkManifestQuery();
            if (linkageInfo != null && linkageInfo.communities != null) {
                for (LinkageCommunity community : linkageInfo.communities) {
                    community.queryModule();
                }
            }
        }

        return 0;
    }

    public byte langMap(LanguageManager.LanguageId id) {
        byte ret;
        // Only LANG_ZH maps to LA_LANG_CN; every other language id maps to LA_LANG_EN.
        switch (id) {
            case LANG_ZH:
                ret = LA_LANG_CN;
                break;
            default:
                ret = LA_LANG_EN;
                break;
        }
        return ret;
    }

    public void clearDownTask() {
        // Reset and decrement are posted to asyncHandler and so run later, in message order, on
        // its Looper. addDownTask instead changes the counter at once on the calling thread.
        asyncHandler.sendEmptyMessage(WHAT_CLEAR);
    }

    public void addDownTask(int num) {
        // Raises the counter by num directly, outside the handler, and takes any value of num.
        downTaskCount += num;
        Log.CLib.d("xxxddd add count = " + downTaskCount);
    }

    public void finishDownTask() {
        asyncHandler.sendEmptyMessage(WHAT_CUT);
    }

    public boolean isDownTaskFinish() {
        // Finished means the counter is exactly 0 and no WHAT_ADD message is waiting. Example:
        // addDownTask(2) followed by two finishDownTask calls reaches 0 on the second WHAT_CUT,
        // which flushes the queue. A counter below 0 also reads as unfinished.
        return downTaskCount == 0 && !asyncHandler.hasMessages(WHAT_ADD);
    }

    public boolean isCareEvent(int event) {
        // Every event code is accepted.
        return true;
    }

    public String getUserName() {
        if (linkageInfo != null) {
            return linkageInfo.userName;
        }
        return null;
    }

    public String getLastUserName() {
        return Config.getInstance(CLibApplication.getAppContext()).getLinakgeUser();
    }

    public void setLastUserName(String username) {
        Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(username);
    }

    public boolean isSameUserPassword(String password) {
        // CLib compares password against the current linkage user name, which is null before any
        // info is loaded.
        return CLib.ClLkIsSameUserPwd(getUserName(), password);
    }

    public int hmScenePanelKeyBind(long panelSn, long panelKey, int eventType, int[] ruleIds) {
        // Works on the rule that findScenePanelRule finds for this panel sn, key and event type in
        // the active inner community. A null or empty ruleIds deletes that rule when it exists and
        // returns 0 when it does not. Otherwise the rule is created or its rule list replaced,
        // serialized to JSON and added through CLib. The local inner copy changes only when CLib
        // returns 0. Returns 2 without an active inner community.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }
        int err = -1;

        LnkgRuleExec findRule = community.findScenePanelRule(panelSn, panelKey, eventType);

        if (ruleIds == null || ruleIds.length == 0) {
            if (findRule != null) {
                err = CLib.ClLkCommunityRuleDel(community.handle, community.id, findRule.ruleId);
                if (err == 0) {
                    community.removeLocalRule(findRule.ruleId);
                }
            } else {
                err = 0;
            }
        } else {
            if (findRule == null) {
                findRule = LnkgRuleExec.newHmRuleExec(panelSn, panelKey, eventType, ruleIds);
            } else {
                findRule.setScenePanelRules(ruleIds);
            }

            String ruleJson = JSON.toJSONString(findRule);
            System.out.println("--hhhh-ruleJson: " + ruleJson +",ruleIds len:" + ruleIds.length);
            err = CLib.ClLkCommunityRuleAdd(community.handle, community.id, findRule.ruleId, ruleJson, true);
            if (err == 0) {
                community.setLocalRule(ruleJson);
            }
        }

        return err;
    }

    public ArrayList<Integer> getHmScenePanelKeyRules(long panelSn, long panelKey, int eventType) {
        // Rule ids bound to one panel key in the active inner community, or null when there is no
        // such community.
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        }
        return community.getRefRule(panelSn, panelKey, eventType);
    }

    public int switchToDevCommunity(long dev_sn) {
        // Activates the first export community that owns dev_sn and returns the result of
        // setCurrentCommunity, or 2 when no community owns it. setCurrentCommunity runs while this
        // lock is held and takes the same lock again, which Java allows.
        synchronized (exportCommunitys) {
            LinkageCommunityExport dev_community = null;
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                if (communityExport.isMyDev(dev_sn)) {
                    dev_community = communityExport;
                    return setCurrentCommunity(dev_community.id);
                }
            }
        }

        return 2;
    }

    public Obj findObjBySn(long dev_sn) {
        // Searches all export communities in list order and returns the first hit.
        // findObjByHandle, findDevBySn and findDevByHandle below follow the same pattern.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                Obj obj = communityExport.FindObjBySn(dev_sn);
                if (obj != null) {
                    return obj;
                }
            }
        }

        return null;
    }

    public int getMasterHandle(int handle) {
        // A 0 from a community means not found there; the search moves on, and 0 is also the
        // overall not-found result.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                int master_handle = communityExport.getMasterHandle(handle);
                if (master_handle != 0) {
                    return master_handle;
                }
            }
        }

        return 0;
    }

    public DevInfo findMasterInCurCommunity(long dev_sn) {
        // Matches master sns only, in the active export community.
        ArrayList<DevInfo> devInfos = getCurCommunityDevs();
        if (devInfos != null) {
            for (DevInfo devInfo : devInfos) {
                if (devInfo != null) {
                    if (devInfo.sn == dev_sn) {
                        return devInfo;
                    }
                }
            }
        }
        return null;
    }

    public Slave findSlaveInCurCommunity(long slave_sn) {
        // Matches slaves only, looking at the first num_objs entries of each master in the active
        // export community, so a master's own sn is found only if it also has a Slave entry.
        ArrayList<DevInfo> devInfos = getCurCommunityDevs();
        if (devInfos != null) {
            for (DevInfo devInfo : devInfos) {
                if (devInfo.num_objs > 0 && devInfo.objs != null) {
                    for (int i = 0; i < devInfo.num_objs; i++) {
                        if (devInfo.objs[i] != null) {
                            if (devInfo.objs[i] instanceof Slave) {
                                Slave slave = (Slave) (devInfo.objs[i]);
                                if (slave.sn == slave_sn) {
                                    return slave;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public Obj findObjByHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                Obj obj = communityExport.FindObjByHandle(handle);
                if (obj != null) {
                    return obj;
                }
            }
        }

        return null;
    }


    public DevInfo findDevBySn(long dev_sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                DevInfo dev = communityExport.findMasterDev(dev_sn);
                if (dev != null) {
                    return dev;
                }
            }
        }

        return null;
    }

    private void replaceDevByDevInfo(DevInfo dev) {
        // A null DevInfo is ignored.
        if (dev == null) {
            return;
        }
        // Slaves are filtered and local type info is set on the incoming DevInfo before it is
        // stored anywhere.
        dev.filterSlave();
        DevLocalInfoUtil.getInstance().setDevType(dev);
        synchronized (exportCommunitys) {
            // The first export community that accepts the device stops the search; the inner
            // communities are then searched on their own, outside the export lock.
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                boolean find = communityExport.replaceDev(dev);
                if (find) {
                    break;
                }
            }
        }
        if (linkageInfo != null) {
            for (LinkageCommunity community : linkageInfo.communities) {
                boolean replace = community.replaceDev(dev);
                if (replace) {
                    break;
                }
            }
        }
    }


    public DevInfo findDevByHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport communityExport : exportCommunitys) {
                DevInfo dev = communityExport.findDev(handle);
                if (dev != null) {
                    return dev;
                }
            }
        }

        return null;
    }

    public int findDevCommunity(long dev_sn) {
        // Searches inner communities and matches master sns only. The first community holding the
        // sn wins, and DANGLING_COMMUNITY_ID means none does.
        if (linkageInfo == null || linkageInfo.communities == null || linkageInfo.communities.size() == 0) {
            return DANGLING_COMMUNITY_ID;
        }

        for (LinkageCommunity community : linkageInfo.communities) {
            if (community.dev != null && community.dev.length > 0) {
                for (DevInfo dev : community.dev) {
                    if (dev.sn == dev_sn) {
                        return community.id;
                    }
                }
            }
        }

        return DANGLING_COMMUNITY_ID;
    }

    /**
     * Public counterpart of findExportCommunityById, returning the live export object.
     */
    public LinkageCommunityExport findCommmunityById(int id) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.id == id) {
                    return community;
                }
            }
        }
        return null;
    }

    public ArrayList<LnkgCommunityDigestExport> getCommunityDigests() {
        // New digest objects hold only name, id and handle, so callers can keep them after
        // innertoExport rebuilds the list.
        ArrayList<LnkgCommunityDigestExport> digests = new ArrayList<>();
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                LnkgCommunityDigestExport digest = new LnkgCommunityDigestExport();
                digest.name = community.name;
                digest.id = community.id;
                digest.handle = community.handle;
                digests.add(digest);
            }
        }

        return digests;
    }

    public int getCommunityNum() {
        synchronized (exportCommunitys) {
            return exportCommunitys.size();
        }
    }

    public int getLastCommunityId() {
        synchronized (exportCommunitys) {
            // 0 when there are no communities, the same value as DANGLING_COMMUNITY_ID.
            // getFirstCommunityId behaves the same way.
            if (exportCommunitys.size() > 0) {
                return exportCommunitys.get(exportCommunitys.size() - 1).id;
            }
            return 0;
        }
    }

    public int getFirstCommunityId() {
        synchronized (exportCommunitys) {
            if (exportCommunitys.size() > 0) {
                return exportCommunitys.get(0).id;
            }
            return 0;
        }
    }

    public int getCurrentCommunityId() {
        return activeCommunityId;
    }

    public int getCurrentCommunityHandle() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        // 2 when there is no active export community, the same value other methods return as their
        // not-found error.
        if (community == null) {
            return 2;
        }
        return community.handle;
    }

    public ArrayList<DevInfo> getCurCommunityDevs() {
        // The new list holds the same DevInfo objects. Adding or removing entries leaves the
        // export copy alone, but changing a DevInfo changes it too. Null when there is no active
        // community.
        LinkageCommunityExport curCommunity = findExportCommunityById(activeCommunityId);
        if (curCommunity == null) {
            return null;
        }
        ArrayList<DevInfo> devinfo = new ArrayList<>();
        devinfo.addAll(curCommunity.dev);

        return devinfo;
    }

    public DevInfo[] getCurInnerCommunityDevs() {
        // Returns the inner community's array itself, not a copy.
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        if (curCommunity == null) {
            return null;
        }
        return curCommunity.dev;
    }

    // 更新linkage内的devinfo中的数据为usermanager的数据
    private void updateUsermanagerDev() {
        // Replaces the active inner community's device array with UserManager's master device
        // list.
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        if (curCommunity != null) {
            curCommunity.dev = UserManager.sharedUserManager().getAllMasterDevInfo();
        }
    }

    public int setCurrentCommunity(int id) {
        // The id must be in the export list, or the result is 2, and CLib must then accept it. A
        // failed CLib call leaves all state as it was.
        LinkageCommunityExport community = findExportCommunityById(id);
        if (community == null) {
            System.out.println("------CurrentCommunity------return  community == null");
            return 2;
        }
        int err = -1;

        err = CLib.ClLkCommunitySetActive(id);
        if (err == 0) {
            // updateUsermanagerDev runs before activeCommunityId changes, so UserManager's device
            // list is written into the community being left. UserManager then reloads linkage
            // devices for the new one.
            updateUsermanagerDev();
            activeCommunityId = id;
            Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
            UserManager.sharedUserManager().updateLinkageDev();
        }

        return err;
    }

    public LnkgManifest getManifest() {
        return linkageInfo != null ? linkageInfo.manifest : null;

    }

    public boolean isOutOfDate() {
        // True only when info is loaded and its manifest is not supported.
        return linkageInfo != null && !linkageInfo.isManifestSupported();
    }

    public ArrayList<LnkgModuleExport> getModuels() {
        // Live export lists of the active community, or null when there is none. getRules works
        // the same way.
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? null : community.modules;
    }

    public ArrayList<LnkgRuleExport> getRules() {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        return community == null ? null : community.rules;
    }

    public LnkgRuleExport getRuleCopy(int rule_id) {
        // Builds a new export rule from the inner community. Edits to it stay local until
        // communityRuleSet sends it to CLib.
        LnkgRuleExport rule_copy = null;
        LinkageCommunity curCommunity = findCommunityById(activeCommunityId);
        if (curCommunity != null) {
            LnkgRule innerRule = curCommunity.generateRuleExport(rule_id);
            if (innerRule != null) {
                rule_copy = new LnkgRuleExport(innerRule);
            }
        }

        return rule_copy;
    }


    public LinkageCommunityMemberExport getMemberInfoOfMe(int id) {
        // 根据家庭id查找家庭，返回其中属于当前用户的成员信息
        LinkageCommunityExport community = findExportCommunityById(id);
        if (community == null) {
            return null;
        }
        // My user ids are tried in order, and the first one with a member in the community wins.
        if (linkageInfo != null && linkageInfo.myUserId != null) {
            for (Integer myuser : linkageInfo.myUserId) {
                LinkageCommunityMemberExport member = community.getMember(myuser);
                if (member != null) {
                    return member;
                }
            }
        }

        return null;
    }

    public int communityCreate(String name) {
        // 创建家庭，成功后加入本地家庭列表
        LinkageCommunityExport communitExport = new LinkageCommunityExport(name);
        // The new export object is appended to the end of the list; it is not moved forward like
        // the default home in innertoExport.
        int err = CLib.ClLkCommunityCreate(communitExport, name);
        if (err == 0) {
            synchronized (exportCommunitys) {
                exportCommunitys.add(communitExport);
            }
        }

        return err;
    }

    public int communityDel(int id) {
        // 删除家庭，成功后从本地列表移除；若删除的是当前家庭，当前家庭id置为悬挂id
        LinkageCommunityExport communitExport = findExportCommunityById(id);
        if (communitExport == null) {
            return 2;
        }
        Log.CLibService.d("xxxddd del community, handle = " + communitExport.handle + " id = " + communitExport.id);
        int err = CLib.ClLkCommunityDel(communitExport.handle, communitExport.id);
        if (err == 0) {
            synchronized (exportCommunitys) {
                exportCommunitys.remove(communitExport);
            }
            if (communitExport.id == activeCommunityId) {
                activeCommunityId = DANGLING_COMMUNITY_ID;
            }
        }

        return err;
    }

    public int communityAddDev(long[] devSns) {
        // The active export community's device list is updated only when CLib returns 0.
        LinkageCommunityExport curCommunity = findExportCommunityById(activeCommunityId);
        if (curCommunity == null) {
            return 2;
        }

        int err = CLib.ClLkCommunityAddDev(curCommunity.handle, curCommunity.id, devSns);
        if (err == 0) {
            curCommunity.addLocalDev(devSns);
        }

        return err;
    }

    public int communityDelDev(long[] devSns, byte delType) {
        LinkageCommunityExport curCommunity = findExportCommunityById(activeCommunityId);
        if (curCommunity == null) {
            return 2;
        }
        // UserManager reloads linkage devices even when CLib fails, while the export copy drops
        // devSns only on success.
        int err = CLib.ClLkCommunityDelDev(curCommunity.handle, curCommunity.id, devSns, delType);
        if (err == 0) {
            curCommunity.delLocalDev(devSns);
        }
        UserManager.sharedUserManager().updateLinkageDev();
        return err;
    }

    public int communityModuleQuery(int id) {
        // This overload queries by id; the one below always uses the active community.
        LinkageCommunityExport communitExport = findExportCommunityById(id);
        if (communitExport == null) {
            return 2;
        }
        return CLib.ClLkCommunityModulesQuery(communitExport.handle, communitExport.id);
    }

    public int communityModuleQuery() {
        LinkageCommunityExport communitExport = findExportCommunityById(activeCommunityId);
        if (communitExport == null) {
            return 2;
        }
        return CLib.ClLkCommunityModulesQuery(communitExport.handle, communitExport.id);
    }

    public int communityRuleQuery(int ruleId) {
        LinkageCommunityExport comm = findExportCommunityById(activeCommunityId);
        if (comm == null) {
            return 2;
        }

        return CLib.ClLkCommunityRuleQuery(comm.handle, comm.id, ruleId);
    }

    public LnkgRuleExport generateEmptyRule(int moduel_id) {
        // Wraps the module in a module export with the current manifest and builds a blank rule
        // from it. A missing community or module gives null, and any exception is logged and also
        // gives null.
        LnkgRuleExport rule = null;
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            LnkgModule module = community.findModule(moduel_id);
            if (module != null) {
                try {
                    LnkgModuleExport moduleExport = new LnkgModuleExport(module, getManifest());
                    rule = new LnkgRuleExport(moduleExport);
                } catch (Exception e) {
                    Log.CLib.e("generate export rule from module " + moduel_id + " failed\nerrmsg: " + e.getMessage());
                    rule = null;
                }
            }
        }
        return rule;
    }

    public int communityRuleSet(LnkgRuleBase rule) {
        LinkageCommunityExport comm = findExportCommunityById(activeCommunityId);
        if (comm == null) {
            return 2;
        }

        // err stays -1 if building the JSON throws, and CLib is never called in that case. The
        // local copy is not updated here, unlike hmScenePanelKeyBind.
        int err = -1;
        try {
            String ruleJson = rule.ruleJsonString(getManifest());
            Log.CLibService.d("rule json = " + ruleJson);

            err = CLib.ClLkCommunityRuleAdd(comm.handle, comm.id, rule.ruleId, ruleJson, true);
            if (err == 0) {
                Log.CLibService.d("set rule ok, id = " + rule.ruleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.CLibService.e("convert rule to json error, e = " + e);
        }

        return err;
    }

    public int communityRuleDel(int ruleId) {
        LinkageCommunityExport community = findExportCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }

        int err = CLib.ClLkCommunityRuleDel(community.handle, community.id, ruleId);
        // On success, the rule is removed from the export copy, and the inner active community
        // drops it from its scene panel references.
        if (err == 0) {
            community.removeLocalRule(ruleId);
            delScenePanelRefRule(ruleId);
        }

        return err;
    }

    public int communityRuleEnable(int ruleId, boolean enable) {
        LinkageCommunityExport comm = findExportCommunityById(activeCommunityId);
        if (comm == null) {
            return 2;
        }
        return CLib.ClLkCommunityRuleEnable(comm.handle, comm.id, ruleId, enable);
    }

    public int communityRuleExec(int ruleId) {
        LinkageCommunityExport comm = findExportCommunityById(activeCommunityId);
        if (comm == null) {
            return 2;
        }
        return CLib.ClLkCommunityRuleExec(comm.handle, comm.id, ruleId);
    }

    public int communityEventConfig(int comm_handle, int eventNotify, int bSetHome) {
        // Unlike its neighbours, this method looks up the inner community by handle.
        LinkageCommunity community = findCommunityByHandle(comm_handle);
        if (community == null) {
            return 2;
        }
        return CLib.ClLkCommunityConfigEvent(community.handle, eventNotify, community.id, bSetHome);
    }

    public int communityShareRequest(int comm_handle) {
        // The share and edit methods from here select the community by handle, not by id, and
        // return 2 when the handle is unknown.
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        if (comm == null) {
            return 2;
        }

        return CLib.ClLkCommunityShareRequest(comm.handle, comm.id);
    }

    public String getShareCode(int comm_handle) {
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        return comm == null ? null : comm.shareCode;
    }

    public int communityShareJoin(int share_handle, String user, String passwd) {
        LinkageCommunityExport comm = findExportCommunityByHandle(share_handle);
        // An unknown share_handle is not an error: CLib is called with handle 0 and id 0.
        if (comm == null) {
            return CLib.ClLkCommunityShareRegister(0, 0, user, passwd);
        } else {
            Log.CLib.d("xxxddd join share = " + comm.shareCode);
            return CLib.ClLkCommunityShareRegister(comm.handle, comm.id, user, passwd);
        }
    }

    public int communityShareQuery(int comm_handle) {
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        if (comm == null) {
            return 2;
        }
        return CLib.ClLkCommunityShareQuery(comm.handle, comm.id);
    }

    public int communityShareEdit(int comm_handle, int uid, byte permission, String desc) {
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        if (comm == null) {
            return 2;
        }

        int err = CLib.ClLkCommunityShareEdit(comm.handle, comm.id, uid, permission, desc);
        // On success, desc also becomes the member's local name in the export copy.
        if (err == 0) {
            comm.setMemberName(uid, desc);
        }

        return err;
    }

    public int communityNameEdit(int comm_handle, String name) {
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        if (comm == null) {
            return 2;
        }

        int err = CLib.ClLkCommunityEdit(comm.handle, comm.id, name);
        // The export copy takes the new name only when CLib returns 0; communityShareDel below
        // removes the user locally on the same condition.
        if (err == 0) {
            comm.setLocalName(name);
        }
        return err;
    }

    public int communityShareDel(int comm_handle, int uid) {
        LinkageCommunityExport comm = findExportCommunityByHandle(comm_handle);
        if (comm == null) {
            return 2;
        }

        int err = CLib.ClLkCommunityShareDel(comm.handle, comm.id, uid);
        if (err == 0) {
            comm.removeLocalUser(uid);
        }
        return err;
    }

    public int communityAutoLogin(int comm_handle, long[] active_list) {
        // Plain pass-throughs to CLib that change no local state; login results reach this class
        // through the user events in clibEventCallback.
        return CLib.ClLkCommunityAutoLogin(comm_handle, active_list);
    }

    public int userCreate(String user, String passwd) {
        return CLib.ClLkUserCreate(user, passwd);
    }

    public int userLogin(String user, String passwd) {
        return CLib.ClLkUserLogin(user, passwd);
    }

    public int userLogout(String user) {
        return CLib.ClLkUserLogout(user);
    }

    public int userDel(String user) {
        return CLib.ClLkUserDel(user);
    }

    public int userSwitch(String user) {
        return CLib.ClLkUserSwitch(user);
    }

    public int userModify(String user, String passwd) {
        return CLib.ClLkUserModify(user, passwd);
    }

    public LinkageNotify getNotify() {
        return CLib.ClLkGetNotify();
    }

    private void delScenePanelRefRule(int rule_id) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community != null) {
            community.delScenePanelRefRule(rule_id);
        }
    }

    private LinkageCommunityExport findExportCommunityById(int id) {
        // Returns the live export object. The lock is released before the caller uses it.
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.id == id) {
                    return community;
                }
            }
        }
        return null;
    }

    private LinkageCommunityExport findExportCommunityByHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport community : exportCommunitys) {
                if (community.handle == handle) {
                    return community;
                }
            }
        }
        return null;
    }

    public LinkageCommunity findCommunityById(int id) {
        // Inner-model lookups that return null while linkageInfo is not loaded.
        return linkageInfo != null ? linkageInfo.findCommunityById(id) : null;
    }

    private LinkageCommunity findCommunityByHandle(int handle) {
        return linkageInfo != null ? linkageInfo.findCommunityByHandle(handle) : null;
    }

    private int findLanUserSetUid() {
        // The first of my user ids, or 0 when none is known; used as the uid sent in
        // setLanUserInfo.
        if (linkageInfo != null && linkageInfo.myUserId != null && !linkageInfo.myUserId.isEmpty()) {
            return linkageInfo.myUserId.get(0);
        }
        return 0;
    }

    // 用户被踢下线
    private boolean doUserKicked(int event, int handle, int err) {
        // The flag stays set until a login success. linkageInfo is emptied but kept, and the
        // export list is cleared. The result is true, so the event is not queued.
        isUserKicked = true;
        if (linkageInfo != null) {
            linkageInfo.clean();
        }
        synchronized (exportCommunitys) {
            if (exportCommunitys != null) { // 阻止空指针异常
                exportCommunitys.clear();
            }
        }
        return true;
    }

    /**
     * Full refresh from CLibService's snapshot, which is also kept in cLibLinkageInfo for
     * doUpdateUserName and doManifestChanged. The order matters: slaves are filtered before the
     * inner model is built, and innertoExport runs only after trySetActiveCommunity and
     * UserManager so pages see the new active community. The result is whether downloads are
     * finished, so the event stays queued while they run.
     */
    private boolean doUserChanged(int event, int handle, int err) {
        // 更新本地的cl lib linkage
        cLibLinkageInfo = CLibService.getInstance().getClibLinkageInfo();
        // With no snapshot, the inner model and export list are dropped and true is returned at
        // once.
        if (cLibLinkageInfo == null) { // 空数据时清空本地数据并直接返回
            Log.CLibService.d("xxxddd linkage clean linkageInfo");
            linkageInfo = null;
            synchronized (exportCommunitys) {
                exportCommunitys.clear();
            }
            return true;
        }

        // 过滤从设备
        doFilterAllCommunitiesSlaves(cLibLinkageInfo.communities);
        if (linkageInfo == null) {// 全局变量进行初始化
            linkageInfo = new LinkageInfo(cLibLinkageInfo);
        } else {// 更新当前的linkageInfo
            linkageInfo.clibDataTrans(cLibLinkageInfo);
        }

        // 用户名为空时清除登录错误状态
        if (getUserName() == null) {
            // No loaded user name means no login attempt is pending, so earlier failure flags are
            // dropped.
            userLoginFailed = false;
            userPwdErr = false;
        }

        trySetActiveCommunity();
        // 更新到UserManager中
        UserManager.sharedUserManager().updateLinkageDev();

        // 将内部数据转为导出数据
        innertoExport();
        // 是否在线
        if (isCommunityOnline()) {
            // The one-time local device import runs only when the active community is online.
            addLocalDevOnce();
        }
        return isDownTaskFinish();
    }

    /**
     * 过滤所有家庭中设备的从设备
     */
    private void doFilterAllCommunitiesSlaves(@Nullable CLibLinkageCommunity[] cLibLinkageCommunities) {
        // Works on the raw CLib arrays, so the LinkageInfo built or updated next already holds
        // filtered devices.
        if (cLibLinkageCommunities != null) {
            for (CLibLinkageCommunity cLibLinkageCommunity : cLibLinkageCommunities) {
                if (cLibLinkageCommunity.dev != null) {
                    for (DevInfo devInfo : cLibLinkageCommunity.dev) {
                        devInfo.filterSlave();
                    }
                }
            }
        }
    }

    /**
     * Refreshes one inner community found by handle. If no community was active, this one is
     * activated and persisted when CLib accepts it. UserManager is refreshed only when it is the
     * active one. An unknown handle skips all of this, but the online check and the download state
     * still decide the result.
     */
    private boolean doCommunityChanged(int event, int handle, int err) {
        // 更新本地的存储家庭信息
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            // 查询更新后的家庭信息
            CLibLinkageCommunity clibLinkageCommunity = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (clibLinkageCommunity != null) {
                community.clibDataTrans(clibLinkageCommunity);
                // 设置激活的家庭
                if (activeCommunityId == DANGLING_COMMUNITY_ID) {
                    if (CLib.ClLkCommunitySetActive(community.id) == 0) {
                        activeCommunityId = community.id;
                        Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
                    }
                }

                if (community.id == activeCommunityId) {
                    UserManager.sharedUserManager().updateLinkageDev();
                }

                innertoExport();
            }
        }

        if (isCommunityOnline()) {
            addLocalDevOnce();
        }

        return isDownTaskFinish();
    }

    private boolean doFailed(int event, int handle, int err) {
        // Only rebuilds the export list so pages read current state; the event is never queued.
        innertoExport();
        return true;
    }

    /**
     * Refreshes the devices of one community by handle. The result is true even for an unknown
     * handle, so these events never wait in the queue.
     */
    private boolean doCommunityDevChanged(int event, int handle, int err) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity clibLinkageCommunity = CLibService.getInstance().getClibLinkageCommunity(community.handle);
            if (clibLinkageCommunity != null) {
                community.updateDevs(clibLinkageCommunity);
            }

            if (community.id == activeCommunityId) {
                UserManager.sharedUserManager().updateLinkageDev();
            }
            innertoExport();
        }
        return true;
    }

    private boolean doCommunityShareSuccess(int event, int handle, int err) {
        // Nothing to update; the event passes at once.
        return true;
    }

    private boolean doCommunityShareReqSuccess(int event, int handle, int err) {
        // Copies the new share code into the inner community and rebuilds the export list so
        // getShareCode returns it.
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity clibLinkageCommunity = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (clibLinkageCommunity != null) {
                community.updateShareCode(clibLinkageCommunity);
            }
            innertoExport();
        }

        return true;
    }

    private boolean doCommunityRuleExecSuccess(int event, int handle, int err) {
        // Copies rule state from CLib into the inner community and rebuilds the export list.
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity clibLinkageCommunity = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (clibLinkageCommunity != null) {
                community.updateRuleState(clibLinkageCommunity);
            }
            innertoExport();
        }

        return true;
    }

    private void procClibEvent(int handle) {
        // For a slave handle, CLib's slave info replaces the copy inside the export DevInfo that
        // findDevByHandle returns for that handle. For any other handle, the user's master DevInfo
        // replaces the device in both lists. Nothing changes when CLib has no info.
        if (MyUtils.isSlaveHandle(handle)) {
            Slave slave = CLibService.getInstance().getSlaveInfo(handle);
            if (slave != null) {
                DevInfo dev = findDevByHandle(handle);
                if (dev != null) {
                    dev.ReplaceSlave(slave);
                }
            }
        } else {
            UserInfo userInfo = CLibService.getInstance().getUserInfo(handle);
            if (userInfo != null) {
                replaceDevByDevInfo(userInfo.getMasterDeviceInfo());
            }
        }
    }

    // 登陆成功，清除错误状态并更新用户名
    private boolean doUserLoginSuccess(int event, int handle, int err) {
        // All three flags are cleared before the name update, so pages stop showing a kicked or
        // failed state.
        isUserKicked = false;
        userLoginFailed = false;
        userPwdErr = false;
        return doUpdateUserName(event, handle, err);
    }

    private boolean doLoginFailed(int event, int handle, int err) {
        // The failure flag is set, and the stored user name is still refreshed.
        userLoginFailed = true;
        return doUpdateUserName(event, handle, err);
    }

    /**
     * Needs the snapshot kept by an earlier doUserChanged. When CLib fills in the user name and
     * returns 0, the name is set on linkageInfo and saved in Config as the last linkage user.
     * Always returns true.
     */
    private boolean doUpdateUserName(int event, int handle, int err) {
        // 更新一下用户名
        if (cLibLinkageInfo != null && CLib.ClLkUserGetName(cLibLinkageInfo) == 0) {
            if (linkageInfo != null) {
                linkageInfo.setUserName(cLibLinkageInfo.user_name);
            }

            Config.getInstance(CLibApplication.getAppContext()).setLinkageUser(cLibLinkageInfo.user_name);
        }
        return true;
    }

    private boolean doManifestChanged(int event, int handle, int err) {
        // Manifest and my user ids change only when a snapshot and linkageInfo exist and CLib
        // returns 0. Every path returns false, so each manifest event is put in the queue and sent
        // again at the next flush.
        if (cLibLinkageInfo != null && CLib.ClLkUpdateManifest(cLibLinkageInfo) == 0 && linkageInfo != null) {
            linkageInfo.updateManifest(cLibLinkageInfo);
            linkageInfo.updateUserId(cLibLinkageInfo.user_id);
        }
        return false;
    }

    private void doSetLanUserInfo(int event, int handle, int err) {
        // Visits every online inner community; the check is repeated inside setLanUserInfo.
        if (linkageInfo != null) {
            ArrayList<LinkageCommunity> communities = linkageInfo.communities;
            if (communities != null && !communities.isEmpty()) {
                for (LinkageCommunity community : communities) {
                    if (community.online) {
                        setLanUserInfo(community.id);
                    }
                }
            }
        }
    }

    /**
     * 给家庭中已登录且在线的RF GATEWAY S3设备设置当前用户信息，每个设备只成功设置一次
     */
    private void setLanUserInfo(int comm_id) {
        // 在家庭列表中根据家庭id查询到家庭的具体信息
        LinkageCommunity community = findCommunityById(comm_id);
        // 家庭信息为空，是否在线，家庭下的设备信息
        if (community == null || !community.online || community.dev == null) {
            return;
        }
        // Only logged-in, online devices that pass RFGWS3Dev.isRFGWS3Dev are sent the info. The
        // uid comes from findLanUserSetUid and the description from DevUtils.getPhoneDesc. A
        // failed CLib call leaves the handle out of lanUserSet, so the next event tries that
        // device again.
        for (int i = 0; i < community.dev.length; i++) {
            DevInfo dev = community.dev[i];
            if (dev != null && dev.is_login && dev.is_online) {
                if (RFGWS3Dev.isRFGWS3Dev(dev)) {
                    final int laUid = findLanUserSetUid();
                    final String modelDes = DevUtils.getPhoneDesc();
                    Log.Activity.d("xxxddd linkage setLanUserInfo laUid:" + laUid);
                    Log.Activity.d("xxxddd linkage setLanUserInfo model" + modelDes);
                    Log.Activity.d("xxxddd linkage setLanUserInfo sn：" + dev.sn);
                    if (!lanUserSet.contains(dev.handle)) {
                        Log.Activity.i("xxxddd linkage cal ClLanuserSetUerInfo");
                        int error = CLib.ClLanuserSetUerInfo(dev.handle, new LanUserInfo(laUid, modelDes));
                        if (error == 0) { // 设置成功后，才加入本地的set
                            lanUserSet.add(dev.handle);
                        }
                    }
                }
            }
        }
    }

    private boolean doUserPwdError(int event, int handle, int err) {
        // Both flags are set; a later login success, or a null user name in doUserChanged, clears
        // them.
        userLoginFailed = true;
        userPwdErr = true;

        return true;
    }

    private boolean doNothing() {
        return true;
    }

    private boolean delayPass(final int event, final int handle, final int err, long delayMillis) {
        // new Handler() binds to the calling thread's Looper. The same event is sent again after
        // delayMillis, and the false result also puts the original in the queue, so it can be
        // resent both ways.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                CLib.sendEvent(0, event, handle, err);
            }
        }, delayMillis);


        return false;
    }

    /**
     * 处理CLib事件，返回false的事件会放入队列，待下载任务完成后重新发送
     * */
    public boolean clibEventCallback(int event, int handle, int err) {
        // pass is the result. True lets the event go on; false moves it to clibEventQueue. find
        // turns false only for device refresh events whose device is in no community, and those
        // return at once without touching the queue.
        boolean pass = false;
        boolean find = true;
        DevInfo devInfo;

        Log.CLib.d("---xxxddd linkage event = " + event + " handle = " + handle  + " errro = " + err);

        switch (event) {
            case 3:
                // linkage只处理RF GATEWAY S3的设备的改变事件
                devInfo = MyUtils.getDevByHandle(handle, false);
                // MyUtils.getDevByHandle is called with false, and the device must pass
                // RFGWS3Dev.isRFGWS3Dev before lan user info is pushed.
                if (devInfo != null && RFGWS3Dev.isRFGWS3Dev(devInfo)) {
                    doSetLanUserInfo(event, handle, err);
                }
                pass = true; // 确定处理不用入列队
                break;
            case 2114:
                pass = doCommunityDevChanged(event, handle, err);
                break;
            // 全局变量发生变化，更新全局变量管理
            case 2101:
            case 2121:
            case 2139:
                pass = doUserChanged(event, handle, err);
                break;
            // 家庭信息刷新的事件
            case 2102:
            case 2140:
            case 2142:
            case 2144:
            case 2159:
            case 2161:
            case 2163:
            case 2164:
            case 2166:
            case 2167:
                pass = doCommunityChanged(event, handle, err);
                // Lan user info is pushed after the refresh so newly online communities get it.
                doSetLanUserInfo(event, handle, err);
                break;
            // 不能进入队列事件
            case 2103:
            case 2118:
            case 2119:
            case 2141:
            case 2143:
            case 2145:
            case 2160:
            case 2162:
            case 2165:
            case 2168:
            case 2171:
            case 2172:
                pass = true;
                break;
            // 延时请求
            case 2151:
                // With LA_APP_VER_IS_TOO_SMALL, the old version is flagged and a resend is
                // scheduled. Any other error falls through to the doNothing group below and
                // passes.
                if (err == LA_APP_VER_IS_TOO_SMALL) {
                    appVersionLow = true;
                    pass = delayPass(event, handle, err, DEF_VERSION_OLD_DELAY);
                    break;
                }
            case 2130:
            case 2131:
            case 2133:
            case 2150:
                pass = doNothing();
                break;
            // 更新用户名
            case 2120:
            case 2124:
            case 2125:
            case 2126:
            case 2127:
            case 2128:
                pass = doUpdateUserName(event, handle, err);
                break;
            case 2122:
                pass = doLoginFailed(event, handle, err);
                break;
            case 2123:
            case 2129:
                pass = doUserLoginSuccess(event, handle, err);
                break;
            case 2132:
                pass = doUserKicked(event, handle, err);
                break;
            case 2152:
                pass = doManifestChanged(event, handle, err);
                break;
            case 2154:
                pass = doUserPwdError(event, handle, err);
                break;
            case 2107:
                pass = doCommunityShareSuccess(event, handle, err);
                break;
            case 2108:
            case 2109:
            case 2110:
            case 2111:
            case 2112:
                pass = doFailed(event, handle, err);
                break;
            case 2113:
                pass = doCommunityShareReqSuccess(event, handle, err);
                break;
            // 家庭中设备数据发生改变
            case 2104:
            case 2105:
            case 2106:
                pass = doCommunityDevChanged(event, handle, err);
                break;
            case 2115:
                pass = doCommunityRuleExecSuccess(event, handle, err);
                break;
            default:
                // Device refresh events that are not linkage events are merged into the community
                // copy of the device. A device in no community is none of linkage's business: its
                // event goes on to the pages at once.
                if (!MyUtils.isLaEvent(event) && MyUtils.isDevInfoRefreshEvent(event)) { // 设备信息改变事件，更新到家庭数据中
                    // procClibEvent runs first, so the lookup below sees the replaced DevInfo.
                    procClibEvent(handle);
                    devInfo = findDevByHandle(handle);
                    if (devInfo == null) {
                        find = false;
                    }
                }

                if (!find) { // 设备不在任何家庭中，直接返回
                    return true;
                }
                // Every other event passes without a queue entry.
                pass = true;
                break;
        }

        if (!pass) {
            // A deferred event already in the queue with the same triple is moved to the end
            // instead of being added twice. Example: with [A, B, C] queued, B arrives again and
            // the queue becomes [A, C, B], so popEvent sends it once, last.
            int chek = findEventInQueue(event, handle, err);
            if (chek < 0) {
                clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(event, handle, err));
            } else {    // 更新该事件到队列的最末端
                ClibEventMsg msg = clibEventQueue.get(chek);
                clibEventQueue.remove(chek);
                clibEventQueue.add(msg);
            }
        }

        Log.CLib.d("xxxddd pastEvent = " + pass);

        return pass;
    }

    private void popEvent() {
        // Sends the queued events in their stored order, then empties the queue.
        for (ClibEventMsg msg : clibEventQueue) {
            CLib.sendEvent(0, msg.event, msg.handle, msg.error);
            Log.CLib.d("xxxddd send delayed event = " + msg.event + " handle = " + msg.handle);
        }

        clibEventQueue.clear();
    }

    private int findEventInQueue(int event, int handle, int err) {
        // Index of the first entry with the same event, handle and error, or -1 when there is
        // none.
        if (clibEventQueue != null) {
            for (int i=0; i<clibEventQueue.size(); i++) {
                if (clibEventQueue.get(i).isSame(event, handle, err)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * One deferred event; two entries are the same only when all three fields match.
     */
    class ClibEventMsg {
        int event;
        int handle;
        int error;

        ClibEventMsg(int event, int handle, int err) {
            this.event = event;
            this.handle = handle;
            this.error = err;
        }

        public boolean isSame(int event, int handle, int err) {
            return (this.event == event && this.handle == handle && this.error == err);
        }
    }

    /**
     * Runs on the Looper of the thread that built the manager. WHAT_CUT is the only message that
     * flushes: once the counter reaches 0 and no WHAT_ADD is pending, the export list is rebuilt
     * with the finished state and every deferred event is sent again.
     */
    class AsyncDownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_CLEAR:
                    // WHAT_CLEAR only resets the counter; it neither rebuilds the export list nor
                    // flushes the queue.
                    downTaskCount = 0;
                    break;
                case WHAT_ADD:
                    downTaskCount++;
                    break;
                case WHAT_CUT:
                    downTaskCount--;
                    Log.CLib.d("xxxddd cut count = " + downTaskCount);
                    if (isDownTaskFinish()) {
                        innertoExport();
                        popEvent();
                    }
                    break;
            }
        }
    }

}
