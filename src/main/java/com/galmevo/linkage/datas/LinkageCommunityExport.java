/*
 * Builds a snapshot of a home from LinkageCommunity for callers outside the package. It copies the
 * scalar fields and wraps members, labels, shortcuts, dictionary entries, rules and, optionally,
 * templates in their export types. The remaining methods look up devices and objects by handle or
 * serial number, compute how many LAN devices belong to the home, and make local edits to devices,
 * members and the name. These edits change only this object's lists and fields.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LinkageCommunityExport {
    public final static int SHORTCUT_NUM = 6;

    public int handle; // 当前家的句柄
    public int id;
    public String name;
    public boolean is_def_home;
    public String passwd;
    public String shareCode;
    public ArrayList<LnkgModuleExport> modules;
    public ArrayList<LnkgRuleExport> rules;
    public ArrayList<LinkageCommunityMemberExport> members;
    public ArrayList<DevInfo> dev;
    public ArrayList<LnkgLabelExport> labels;
    public ArrayList<LnkgShortcutExport> shortcuts;
    public ArrayList<LnkgDicExport> dicts;

    /**
     * A null or empty home name is replaced by the default name from the string resource. home.dev
     * is copied into a new list, so adding or removing entries here does not change the home's
     * array; the DevInfo objects themselves are shared.
     */
    LinkageCommunityExport(LinkageCommunity home, boolean fetchTemplate) {
        modules = new ArrayList<>();
        rules = new ArrayList<>();
        members = new ArrayList<>();
        dev = new ArrayList<>();
        labels = new ArrayList<>();
        shortcuts = new ArrayList<>();
        dicts = new ArrayList<>();

        this.handle = home.handle;
        this.id = home.id;
        if (home.name == null || home.name.length() == 0) {
            this.name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
        } else {
            this.name = home.name;
        }
        this.is_def_home = home.is_def_home;
        this.passwd = home.passwd;
        this.shareCode = home.share;

        if (home.dev != null) {
            for (DevInfo info : home.dev) {
                dev.add(info);
            }
        }

        for (LinkageCommunityMember user : home.members) {
            members.add(new LinkageCommunityMemberExport(user));
        }

        for (LnkgLabel tmp : home.labels) {
            labels.add(new LnkgLabelExport(tmp));
        }

        for (LnkgShortcut tmp : home.shortcuts) {
            shortcuts.add(new LnkgShortcutExport(tmp));
        }

        for (LnkgDict tmp : home.dict) {
            dicts.add(new LnkgDicExport(tmp));
        }

        // Shortcuts must already be built before this loop runs, because shortcut rules hand their
        // device serials to the shortcuts whose bindRuleId matches. Rule types other than the two
        // checked here are dropped. An exception stops the loop but keeps the rules converted so
        // far.
        try {
            for (LnkgRuleBase rule : home.rules) {
                if (rule instanceof LnkgRule) {
                    rules.add(new LnkgRuleExport((LnkgRule) rule));
                } else if (rule instanceof LnkgShortcutRuleExport) {
                    LnkgShortcutRuleExport simple = (LnkgShortcutRuleExport) rule;
                    for (LnkgShortcutExport lsk : this.shortcuts) {
                        if (lsk.bindRuleId == simple.ruleId) {
                            lsk.setRuleSn(simple.includeDevSns);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.CLib.e("xxxddd inner rule to export exception, e = " + e.getMessage());
        }

        // Templates are wrapped only on request, and null module slots are skipped.
        if (fetchTemplate) {
            try {
                for (LnkgModule mod : home.modules) {
                    if (mod != null)
                        modules.add(new LnkgModuleExport(mod, LinkageManager.getInstance().getManifest()));
                }
            } catch (Exception e) {
                Log.CLib.e("xxxddd inner module to export exception, e = " + e.getMessage());
            }
        }
    }

    /**
     * Leaves every list null; the device lookups below check dev for null and return null, false
     * or 0.
     */
    LinkageCommunityExport(String homeName) {
        this.name = homeName;
        this.id = 0;
    }

    /**
     * The int argument is compared with the master device's handle and with the object handles
     * inside each device; the first device that matches on either is returned.
     */
    DevInfo findDev(int sn) {
        if (dev != null) {
            for (DevInfo dIt : dev) {
                if (sn == dIt.handle || dIt.findObjByHandle(sn) != null) {
                    return dIt;
                }
            }
        }
        return null;
    }

    boolean replaceDev(DevInfo info) {
        boolean rst = false;
        if (info != null) {
            for (int i = 0; i < dev.size(); ++i) {
                if (info.handle == dev.get(i).handle) {
                    dev.set(i, info);
                    rst = true;
                    break;
                }
            }
        }
        return rst;
    }

    /**
     * Only master serials count. For example, 4 LAN entries of which 3 match a master device
     * serial give 0.75. A null or empty array gives 0.
     */
    public double devInLanRatio(LanDevInfo[] infos) {
        double rst = 0;
        if (infos != null && infos.length != 0) {
            int total = infos.length;
            int inlan = 0;
            for (LanDevInfo info : infos) {
                if (findMasterDev(info.dev_sn) != null) {
                    inlan++;
                }
            }
            rst = (double) inlan / (double) total;
        }
        return rst;
    }

    /**
     * True when the serial matches a master device or any object inside one.
     */
    boolean isMyDev(long sn) {
        if (dev != null) {
            for (DevInfo dInfo : dev) {
                if (dInfo.sn == sn || dInfo.findObjBySn(sn) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    Obj FindObjByHandle(int cid) {
        if (dev != null) {
            Obj obj;
            for (DevInfo dInfo : dev) {
                if ((obj = dInfo.findObjByHandle(cid)) != null) {
                    return obj;
                }
            }
        }
        return null;
    }

    Obj FindObjBySn(long sn) {
        if (dev != null) {
            Obj obj;
            for (DevInfo dInfo : dev) {
                if ((obj = dInfo.findObjBySn(sn)) != null) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Returns the handle of the first device containing object cid, or 0 when none does.
     */
    int getMasterHandle(int cid) {
        if (dev != null) {
            for (DevInfo dInfo : dev) {
                if (dInfo.findObjByHandle(cid) != null) { return dInfo.handle; }
            }
        }
        return 0;
    }

    /**
     * Only master serials are compared, not the objects inside each device.
     */
    DevInfo findMasterDev(long sn) {
        if (dev != null) {
            for (DevInfo dInfo : dev) {
                if (dInfo.sn == sn) {
                    return dInfo;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller affect this export.
     */
    public ArrayList<DevInfo> getDevs() {
        return dev;
    }

    /**
     * Serials that UserManager does not know are skipped. There is no duplicate check, so adding a
     * serial already present adds a second entry.
     */
    void addLocalDev(long[] sns) {
        for (int i = 0; i < sns.length; ++i) {
            DevInfo dInfo = UserManager.sharedUserManager().findDevBySn(sns[i]);
            if (dInfo != null) {
                dev.add(dInfo);
            }
        }
    }

    /**
     * Removes at most one entry per serial. The break leaves the for-each loop right after the
     * removal, before the iterator advances over the changed list.
     */
    void delLocalDev(long[] sns) {
        for (int i = 0; i < sns.length; ++i) {
            for (DevInfo tinfo : dev) {
                if (tinfo.sn == sns[i]) {
                    dev.remove(tinfo);
                    break;
                }
            }
        }
    }

    void setLocalRule(LnkgRule rule) {
        return;
    }

    void removeLocalRule(int ruleId) {
        return;
    }

    /**
     * Renames the first member with this id; an unknown id changes nothing.
     */
    void setMemberName(int id, String desc) {
        for (LinkageCommunityMemberExport user : members) {
            if (user.id == id) {
                user.desc = desc;
                break;
            }
        }
    }

    void setLocalName(String desc) {
        this.name = desc;
    }

    /**
     * Like delLocalDev, it breaks out of the loop immediately after removing so that iteration
     * does not continue over the modified list.
     */
    void removeLocalUser(int id) {
        for (LinkageCommunityMemberExport user : members) {
            if (user.id == id) {
                members.remove(user);
                break;
            }
        }
    }

    LinkageCommunityMemberExport getMember(int id) {
        for (LinkageCommunityMemberExport user : members) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    LnkgLabelExport findLabel(int labelId) {
        for (LnkgLabelExport label : labels) {
            if (label.id == labelId) {
                return label;
            }
        }
        return null;
    }
}
