/*
 * Holds one home's linkage data, converted from a CLib snapshot: devices, members, labels,
 * shortcuts, dictionary entries, parsed rules and template modules. The constructor and later
 * refreshes both go through clibDataTrans, which rebuilds the lists, asks CLib to re-query rules
 * and modules, and resolves each module URL. Each URL is looked up first in the manager's module
 * map, then in the local cache, and is parsed when needed. The cache is handed this object as its
 * register, and update fills a module slot by the URL's position in moduleUrls. Rules and modules
 * are parsed only once the manager's manifest is ready; otherwise a reload is flagged.
 */
package com.galmevo.linkage.datas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgDict;
import com.ixnezo.clib.ClibLnkgLabel;
import com.ixnezo.clib.ClibLnkgShortcut;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;

public class LinkageCommunity implements LinkageCache.CacheRegister {

    /**
     * Parallel to modules: the URL at index i here belongs to the module at index i there.
     */
    private ArrayList<String> moduleUrls;
    public DevInfo[] dev;
    String share;
    String name;
    boolean online;
    int handle;
    int id;
    public boolean is_def_home;
    String passwd;
    String[] url_array;

    CLibLinkageRule[] rule_array;
    /**
     * Each refresh compares these two times with their previous values to decide whether to
     * re-query. lastModuleTime is also part of the module map key, so a new time does not match
     * entries stored under an older one.
     */
    int lastRuleTime;
    int lastModuleTime;
    /**
     * May hold null slots for URLs whose module was not found in the map, was not returned by the
     * cache, or failed to parse.
     */
    ArrayList<LnkgModule> modules;
    ArrayList<LnkgRuleBase> rules;
    ArrayList<LinkageCommunityMember> members;
    ArrayList<LnkgLabel> labels;
    ArrayList<LnkgShortcut> shortcuts;
    ArrayList<LnkgDict> dict;

    /**
     * The lists must exist before clibDataTrans runs, because it clears them rather than creating
     * them.
     */
    public LinkageCommunity(CLibLinkageCommunity clib) {
        moduleUrls = new ArrayList<String>();
        modules = new ArrayList<LnkgModule>();
        rules = new ArrayList<LnkgRuleBase>();
        members = new ArrayList<LinkageCommunityMember>();
        labels = new ArrayList<LnkgLabel>();
        shortcuts = new ArrayList<LnkgShortcut>();
        dict = new ArrayList<LnkgDict>();

        Log.CLib.d("xxxddd craete home");
        clibDataTrans(clib);
    }

    /**
     * Linear search that skips null slots and returns the first module with this id, or null.
     */
    public LnkgModule findModule(int tid) {
        for (LnkgModule mod : modules) {
            if (mod != null && mod.module_id == tid) {
                return mod;
            }
        }
        return null;
    }

    void setLocalRule(String rule) {
        return;
    }

    void removeLocalRule(int ruleId) {
        return;
    }

    /**
     * Asks each executable rule in list order to look up the panel key and returns the first
     * non-null result, which is whatever findHmPanelKey gives back, not necessarily the list entry
     * itself.
     */
    LnkgRuleExec findScenePanelRule(long sn, long val, int cid) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule instanceof LnkgRuleExec) {
                    LnkgRuleExec tmp = ((LnkgRuleExec) rule).findHmPanelKey(sn, val, cid);
                    if (tmp != null) {
                        return tmp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only rules that both reference other rules and are executable are told to drop their
     * reference to ruleId.
     */
    void delScenePanelRefRule(int ruleId) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule.isRefOtherRule() && (rule instanceof LnkgRuleExec)) {
                    ((LnkgRuleExec) rule).delScenePanelRule(ruleId);
                }
            }
        }
    }

    /**
     * Uses the same search as findScenePanelRule but returns the ids the match refers to; null
     * when no rule matches.
     */
    ArrayList<Integer> getRefRule(long sn, long val, int cid) {
        if (rules != null) {
            for (LnkgRuleBase rule : rules) {
                if (rule != null && rule instanceof LnkgRuleExec) {
                    LnkgRuleExec tmp = ((LnkgRuleExec) rule).findHmPanelKey(sn, val, cid);
                    if (tmp != null) {
                        return tmp.getRulesId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first parsed rule with this id, or null.
     */
    public LnkgRuleBase findRule(int ruleId) {
        for (LnkgRuleBase rule : rules) {
            if (rule != null && rule.ruleId == ruleId) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Works from the raw CLib rule JSON rather than the parsed rules list. If parsing an entry
     * throws, the error is logged and the loop goes on to any later entry with the same id.
     */
    public LnkgRule generateRuleExport(int ruleId) {
        for (CLibLinkageRule tmp : rule_array) {
            if (tmp.rule_id == ruleId) {
                try {
                    JSONObject dict = JSONObject.parseObject(tmp.rule);
                    LnkgRule export = new LnkgRule(dict);
                    export.setClibRuleInfo(tmp);
                    return export;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.CLibService.e("generateRuleExport error, rule id = " + ruleId + "  exception = " + e);
                }
            }
        }
        return null;
    }

    public int queryRule() {
        Log.CLibService.d("xxxddd query rule, handle = " + handle + " id = " + id);
        return CLib.ClLkCommunityRuleQuery(handle, id, 0);
    }

    public int queryModule() {
        Log.CLibService.d("xxxddd query mode, handle = " + handle + " id = " + id);
        return CLib.ClLkCommunityModulesQuery(handle, id);
    }

    /**
     * Matches by handle and overwrites only the first match in the array. Returns false for null
     * input, a null array, or no match.
     */
    public boolean replaceDev(DevInfo dInfo) {
        boolean rst = false;
        if (dInfo != null && dev != null) {
            for (int i = 0; i < dev.length; ++i) {
                if (dInfo.handle == dev[i].handle) {
                    dev[i] = dInfo;
                    rst = true;
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * Swaps in the new device array only; unlike clibDataTrans, it leaves rules, modules and the
     * other fields as they are.
     */
    public void updateDevs(CLibLinkageCommunity clib) {
        dev = clib.dev;
    }

    public void updateShareCode(CLibLinkageCommunity clib) {
        this.share = clib.share;
    }

    /**
     * Copies state and enable onto rules that are already parsed, matched by id. Ids not in rules
     * are ignored, and no rule is added.
     */
    public void updateRuleState(CLibLinkageCommunity clib) {
        if (clib.rule_array != null) {
            for (CLibLinkageRule cRule : clib.rule_array) {
                LnkgRuleBase myRule = findRule(cRule.rule_id);
                if (myRule != null) {
                    myRule.state = cRule.state;
                    myRule.enable = cRule.enable;
                }
            }
        }
    }

    /**
     * Refreshes every field from a CLib snapshot. The previous online flag and timestamps are
     * captured first, so a re-query happens when a timestamp grows or the home comes back online.
     * For example, if lastRuleTime moves from 100 to 120, queryRule is called; if it stays at 120
     * while online, nothing is queried.
     */
    public void clibDataTrans(CLibLinkageCommunity clib) {
        boolean pre = online;
        int pRuleTime = lastRuleTime;
        int pModTime = lastModuleTime;

        this.handle = clib.handle;
        this.id = clib.home_id;
        this.online = clib.online;
        this.is_def_home = clib.is_def_home;
        this.dev = clib.dev;
        this.share = clib.share;
        // A null home_passwd leaves passwd null; otherwise its toString() value is kept.
        if (clib.home_passwd != null) {
            this.passwd = clib.home_passwd.toString();
        } else {
            this.passwd = null;
        }
        this.url_array = clib.url_array;
        this.rule_array = clib.rule_array;
        this.name = clib.home_name;
        lastRuleTime = clib.last_rule_time;
        lastModuleTime = clib.last_template_time;

        // Labels, shortcuts, dictionary entries and members are cleared before being refilled, so
        // a refresh replaces them rather than appending. A null source array leaves the list
        // empty.
        labels.clear();
        if (clib.lables != null) {
            for (ClibLnkgLabel lbl : clib.lables) {
                this.labels.add(new LnkgLabel(lbl));
            }
        }

        shortcuts.clear();
        if (clib.la_sc_key != null) {
            for (ClibLnkgShortcut sc : clib.la_sc_key) {
                this.shortcuts.add(new LnkgShortcut(sc));
            }
        }

        dict.clear();
        if (clib.dict != null) {
            for (ClibLnkgDict tmp : clib.dict) {
                dict.add(new LnkgDict(tmp));
            }
        }

        Log.CLib.d("xxxddd update home " + name + " pre online " + pre + " clib online "
                + clib.online);

        members.clear();
        if (clib.share_desc_array != null) {
            for (int i = 0; i < clib.share_desc_array.length; ++i) {
                LinkageCommunityMember member = new LinkageCommunityMember(clib.share_desc_array[i]);
                this.members.add(member);
            }
        }

        // Queries go out only while online. A rise seen while offline is picked up when the home
        // comes back online.
        if (this.online) {
            if (this.lastRuleTime > pRuleTime || !pre) {
                queryRule();
            }

            if (this.lastModuleTime > pModTime || !pre) {
                queryModule();
            }
        }

        // These are cleared even when the manifest is not ready, so they stay empty until a later
        // refresh after the reload flag is set.
        rules.clear();
        modules.clear();
        moduleUrls.clear();

        if (!LinkageManager.getInstance().isManifestReady()) {
            Log.CLibService.e("xxxddd when parse rule, manifest is not ready");
            LinkageManager.getInstance().setReloadInfo(true);
        } else {
            if (clib.url_array != null) {
                for (int i = 0; i < clib.url_array.length; ++i) {
                    this.moduleUrls.add(clib.url_array[i]);
                    // A null placeholder goes in first so that index i in modules lines up with
                    // moduleUrls even when resolution fails; the set(i, ...) calls below rely on
                    // this.
                    this.modules.add(null);

                    // The key is the URL with the module time appended, for example URL "u" and
                    // time 120 give "u120".
                    LnkgModule mod = LinkageManager.getInstance().getModule(clib.url_array[i] + this.lastModuleTime);
                    if (mod != null) {
                        this.modules.set(i, mod);
                    } else {
                        // If nothing comes back, the slot stays null. This object is passed as the
                        // cache's register, so update can fill the slot later.
                        String ret = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(clib.url_array[i], LinkageCache.TYPE.TYPE_JSON_MODULE, this,
                                this.lastModuleTime);
                        if (!TextUtils.isEmpty(ret)) {
                            try {
                                // The module is parsed, its images are requested and defaults are
                                // applied from the manifest. It is then stored under the same key,
                                // so a later refresh with the same time reuses it. Any exception
                                // is logged and leaves the slot null.
                                mod = parseModule(ret);
                                mod.downloadImage();
                                LinkageManager.getInstance().getManifest().setDefValues(mod);
                                LinkageManager.getInstance().putModule(clib.url_array[i] + this.lastModuleTime, mod);
                                this.modules.set(i, mod);
                            } catch (Exception e) {
                                Log.CLib.e("joe linkagemodule parse error, exception = " + e + "  json = " + ret);
                            }
                        }
                    }
                }
            }

            if (clib.rule_array != null) {
                for (int i = 0; i < clib.rule_array.length; ++i) {
                    try {
                        // A rule that fails to parse is logged and skipped, so rules can end up
                        // shorter than rule_array.
                        LnkgRuleBase tmp = LnkgRuleBase.generateLnkgRule(clib.rule_array[i]);
                        this.rules.add(tmp);
                    } catch (Exception e) {
                        Log.CLib.e("parse rule error, rule = " + clib.rule_array[i].rule + " exception = " + e.getMessage());
                    }
                }
                // Runs after every rule has been added, because it looks up referenced ids across
                // the whole list.
                checkWhetherDelRule();
            }
        }
    }

    /**
     * 检查联动引用的规则是否还存在，如果都不存在，则删除该联动
     */
    private void checkWhetherDelRule() {
        // A rule with an empty reference list is left alone. Deletion is requested only when the
        // rule has references and none of them resolves; for example, references {5, 7} with
        // neither 5 nor 7 in rules.
        for (LnkgRuleBase rule : this.rules) {
            if(rule instanceof LnkgRuleExec) {
                LnkgRuleExec rExec = (LnkgRuleExec) rule;
                if(!rExec.isRefRuleEmpty()) {
                    boolean isExist = false;
                    for (Integer ruleId : rExec.getRulesId()) {
                        LnkgRuleBase r = findRule(ruleId);
                        if(r != null) {
                            isExist = true;
                        }
                    }
                    if(!isExist) {
                        LinkageManager.getInstance().communityRuleDel(rule.ruleId);
                    }
                }
            }
        }
    }

    /**
     * Marks the module unsupported when checkJson fails, when the app version fails to resolve, or
     * when the version is below min_android_version. The version comparison is numeric per
     * dot-separated part, so "10.0" sorts after "9.0".
     */
    private LnkgModule parseModule(String json) {
        // The JSON is parsed once, and the same object is used both for binding into LnkgModule
        // and for checkJson. A parse failure here propagates to the caller, which logs it.
        JSONObject dict = JSONObject.parseObject(json);
        LnkgModule mod = JSON.toJavaObject(dict, LnkgModule.class);
        if (!LnkgModule.checkJson(dict)) {
            mod.setSupport(false);
        } else {
            try {
                String currentVersion;
                Context context = CLibApplication.getAppContext();
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo;
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                currentVersion = packageInfo.versionName;
                if (mod.min_android_version != null && LinkageInfo.compareVersion(currentVersion, mod.min_android_version) < 0) {
                    mod.setSupport(false);
                }
            } catch (Exception e) {
                mod.setSupport(false);
            }
        }
        return mod;
    }

    @Override
    public boolean update(String url, String cache, int type) {
        LnkgModule mod = LinkageManager.getInstance().getModule(url + type);
        if (mod != null) {
            // indexOf gives the first occurrence, so if the same URL appears twice only its first
            // slot is filled.
            int indx = this.moduleUrls.indexOf(url);
            if (indx >= 0) {
                modules.set(indx, mod);
            }
        } else {
            try {
                mod = parseModule(cache);
                mod.downloadImage();
                LinkageManager.getInstance().getManifest().setDefValues(mod);
                LinkageManager.getInstance().putModule(url + type, mod);
                int indx = this.moduleUrls.indexOf(url);
                if (indx >= 0) {
                    modules.set(indx, mod);
                }
            } catch (Exception e) {
                Log.CLib.e("joe linkagemodule parse error, json = " + url);
                return false;
            }
        }
        return true;

    }

    @Override
    public void updateImage(String url, String path) {

    }
}
