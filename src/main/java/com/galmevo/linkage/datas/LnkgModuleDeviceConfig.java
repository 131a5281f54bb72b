/*
 * Extends the shared device config with module-level data: user-configurable item digests,
 * selected serial numbers, gateway groups and whether the entry sits on the if or then side.
 * checkJson validates raw JSON at this level, then defers to LnkgDeviceConfig and
 * LnkgConfigItemDigest. generateExport builds the editable LnkgModuleConfigExport. setConfigValues
 * pulls the user's choices back from it. The isIf flag, set there, decides whether getIf_sn or
 * getThen_sn exposes sns.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgModuleDeviceConfig extends LnkgDeviceConfig {
    enum JsonKey {
        SELECT_TYPE,
        DEVICE,
        PRIORITY,
        FIXED_CONFIG,
        FOR_USER_CONFIG,
        LABEL,
        GROUP;
    }

    public ArrayList<LnkgConfigItemDigest> for_user_config;
    private ArrayList<Object> sns;
    /**
     * Defaults to 1, so groups are offered unless the JSON "group" value is an integer 0.
     */
    int groupEnable = 1;
    private ArrayList<LnkgGwGroup> group;
    private boolean isIf;

    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> sList = new ArrayList<String>();
        for (JsonKey item : JsonKey.values()) {
            sList.add(item.toString().toLowerCase(Locale.ENGLISH));
        }
        return sList;
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails on an unknown key here, on a failed base-class check, or on an unknown key inside any
     * for_user_config entry.
     */
    static boolean checkJson(JSONObject json) {
        if (containUnknownKey(json)
                || !LnkgDeviceConfig.checkJson(json)) {
            return false;
        }
        JSONArray userConfig = json.getJSONArray(getKeyString(JsonKey.FOR_USER_CONFIG));
        if (userConfig != null) {
            for (int i = 0; i < userConfig.size(); i++) {
                JSONObject obj = userConfig.getJSONObject(i);
                if (LnkgConfigItemDigest.containUnknownKey(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    public LnkgModuleDeviceConfig() {
    }

    /**
     * Deep-copies digests and serials: Long entries are re-boxed, RfSn entries are cloned, and any
     * other element type is dropped. group is not copied and stays null in the new instance.
     */
    public LnkgModuleDeviceConfig(LnkgModuleDeviceConfig config) {
        super(config);
        if (config.for_user_config == null) {
            for_user_config = null;
        }
        else {
            for_user_config = new ArrayList<LnkgConfigItemDigest>(config.for_user_config.size());
            for (LnkgConfigItemDigest digest : config.for_user_config) {
                for_user_config.add(new LnkgConfigItemDigest(digest));
            }
        }
        if (config.sns != null) {
            sns = new ArrayList<Object>(config.sns.size());
            for (Object sn : config.sns) {
                if (sn instanceof Long) {
                    sns.add(((Long) sn).longValue());
                }
                else if (sn instanceof RfSn) {
                    sns.add(new RfSn((RfSn) sn));
                }
            }
        }
        isIf = config.isIf;
        label = config.label;
        groupEnable = config.groupEnable;
    }

    /**
     * Only one of if_sn and then_sn returns the list; the other returns null, chosen by isIf.
     */
    public ArrayList<Object> getIf_sn() {
        return isIf ? sns : null;
    }

    public ArrayList<Object> getThen_sn() {
        return isIf ? null : sns;
    }

    public ArrayList<LnkgGwGroup> getGroup() {
        return group;
    }

    /**
     * Only an Integer changes groupEnable; null or any other type leaves the current value.
     */
    public void setGroup(Object value) {
        if (value == null || !(value instanceof Integer)) {
            return;
        }
        groupEnable = ((Integer) value).intValue();
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        return for_user_config;
    }

    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport export = super.generateExport(manifest);
        // A non-zero label maps to true. An empty group list is created only when grouping is
        // enabled, so addGroup on the export works only in that case.
        export.label = label != 0;
        if (groupEnable != 0) {
            export.group = new ArrayList<LnkgGwGroupExport>();
        }
        return export;
    }

    @Override
    public void addConfigItem(LnkgConfigItemDigest gc) {
        // Items the base class accepts as fixed configs stay there. All others go to the lazily
        // created user list.
        if (!addFixedConfigItem(gc)) {
            if (for_user_config == null) {
                for_user_config = new ArrayList<LnkgConfigItemDigest>();
            }
            for_user_config.add(gc);
        }
    }

    void setConfigValues(LnkgModuleConfigExport export, boolean isIf) {
        // isIf is recorded before the null check, so serial getters pick the right side even when
        // no export matched.
        this.isIf = isIf;
        if (export == null) {
            return;
        }
        sns = export.getSelectSnJsonForm();
        // group is rebuilt only when the export has at least one group; otherwise any earlier
        // value stays.
        if (export.group != null
                && export.group.size() > 0) {
            group = new ArrayList<LnkgGwGroup>();
            for (LnkgGwGroupExport groupImp : export.group) {
                LnkgGwGroup groupExp = new LnkgGwGroup();
                groupExp.setValue(groupImp);
                group.add(groupExp);
            }
        }

        if (for_user_config == null) {
            return;
        }
        for (LnkgConfigItemDigest userItem : for_user_config) {
            // Each user item gets the export item with its primeKey, or null when the export lacks
            // one.
            LnkgConfigItemExport configImp = export.findConfigItem(userItem.primeKey());
            userItem.setConfigValues(configImp);
        }
    }

    @Override
    boolean isGlobalConfig() {
        // Global-config entries are recognised by their device value equalling the manifest's
        // GLOBAL_CONFIG key name; pickupGlobalConfig uses this check to pull them out.
        return device.equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
    }
}
