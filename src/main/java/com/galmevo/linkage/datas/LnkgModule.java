/*
 * Describes one linkage module template: "if" (trigger) and "then" (executive) device configs,
 * display text, image URLs and a background colour. The static checkJson rejects unknown keys at
 * this level and delegates each if/then entry to LnkgModuleDeviceConfig.checkJson. fastjson-style
 * setters such as setIf and setBg_color convert raw JSON values into fields. Later steps act on a
 * parsed instance. setConfigValues copies user choices from a LnkgModuleExport into each device
 * config. pickupGlobalConfig moves global-config entries out of both lists. downloadImage resolves
 * image URLs through LinkageCache, which can call updateImage back later to swap in local paths.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class LnkgModule implements LinkageCache.CacheRegister {
    public int module_id;
    String min_android_version;
    String min_iphone_version;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    /**
     * Local image paths, index-aligned with if_image_url; filled by downloadImage and updated
     * through updateImage.
     */
    ArrayList<String> if_image;
    /**
     * The JSON "if_image" key fills the URL list, not if_image, so if_image stays free for
     * resolved paths.
     */
    @JSONField(name = "if_image")
    public ArrayList<String> if_image_url;
    ArrayList<String> then_image;
    @JSONField(name = "then_image")
    public ArrayList<String> then_image_url;
    long bg_color;
    /**
     * Populated through setIf/getIf, since the JSON key is "if".
     */
    ArrayList<LnkgModuleDeviceConfig> if_config;
    public ArrayList<LnkgModuleDeviceConfig> then;
    /**
     * Defaults to true; the copy constructor does not carry it over, so a copy always starts as
     * supported.
     */
    private boolean isSupport = true;

    private static final String HEX_PREFIX = "0x";

    private static ArrayList<String> jsonkeys = initKeys();

    enum JsonKey {
        MODULE_ID,
        MIN_ANDROID_VERSION,
        MIN_IPHONE_VERSION,
        MODULE_NAME,
        DESC,
        DESC_DELIMITER,
        IF_IMAGE,
        THEN_IMAGE,
        BG_COLOR,
        /**
         * Lower-cases to "if" and "then", matching the setIf/getIf accessors rather than the field
         * names.
         */
        IF,
        THEN;
    }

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

    private static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * Unlike the manifest device check, this does not prune anything; a single bad key in the
     * module or in any if/then entry rejects the whole module.
     */
    public static boolean checkJson(JSONObject lnkgModuleTemp) {
        if (containUnknownKey(lnkgModuleTemp)) {
            return false;
        }
        JSONArray ifs = lnkgModuleTemp.getJSONArray(getKeyString(JsonKey.IF));
        if (ifs != null) {
            for (int i = 0; i < ifs.size(); i++) {
                JSONObject obj = ifs.getJSONObject(i);
                if (!LnkgModuleDeviceConfig.checkJson(obj)) {
                    return false;
                }
            }
        }
        JSONArray thens = lnkgModuleTemp.getJSONArray(getKeyString(JsonKey.THEN));
        if (thens != null) {
            for (int i = 0; i < thens.size(); i++) {
                JSONObject obj = thens.getJSONObject(i);
                if (!LnkgModuleDeviceConfig.checkJson(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean containUnknownKey(JSONObject json) {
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

    public LnkgModule() {
    }

    /**
     * Makes a deep copy: image lists are copied into new lists, and each device config is cloned
     * through its own copy constructor. Changes to the copy's configs, such as pickupGlobalConfig
     * removing entries, do not touch the source.
     */
    public LnkgModule(LnkgModule module) {
        module_id = module.module_id;
        min_android_version = module.min_android_version;
        min_iphone_version = module.min_iphone_version;
        module_name = module.module_name;
        desc = module.desc;
        desc_delimiter = module.desc_delimiter;
        if (module.if_image != null) {
            if_image = new ArrayList<String>(module.if_image.size());
            if_image.addAll(module.if_image);
        }
        if (module.if_image_url != null) {
            if_image_url = new ArrayList<String>(module.if_image_url.size());
            if_image_url.addAll(module.if_image_url);
        }
        if (module.then_image != null) {
            then_image = new ArrayList<String>(module.then_image.size());
            then_image.addAll(module.then_image);
        }
        if (module.then_image_url != null) {
            then_image_url = new ArrayList<String>(module.then_image_url.size());
            then_image_url.addAll(module.then_image_url);
        }
        bg_color = module.bg_color;

        if (module.if_config != null) {
            if_config = new ArrayList<LnkgModuleDeviceConfig>(module.if_config.size());
            for (LnkgModuleDeviceConfig config : module.if_config) {
                if_config.add(new LnkgModuleDeviceConfig(config));
            }
        }
        if (module.then != null) {
            then = new ArrayList<LnkgModuleDeviceConfig>(module.then.size());
            for (LnkgModuleDeviceConfig config : module.then) {
                then.add(new LnkgModuleDeviceConfig(config));
            }
        }
    }

    int triggerSize() {
        return if_config == null ? 0 : if_config.size();
    }

    int executiveSize() {
        return then == null ? 0 : then.size();
    }

    LnkgModuleDeviceConfig getIfConfig(int index) {
        // Out-of-range indexes return null instead of throwing, but a negative index still reaches
        // get and throws.
        if (if_config == null || if_config.size() <= index) {
            return null;
        }
        return if_config.get(index);
    }

    LnkgModuleDeviceConfig getThenConfig(int index) {
        if (then == null || then.size() <= index) {
            return null;
        }
        return then.get(index);
    }

    /**
     * Matches by primeKey and returns the first matching position in if_config, or -1 when nothing
     * matches or there is no list.
     */
    int indexOfTriggerDevice(LnkgDeviceConfig device) {
        if (if_config == null) {
            return -1;
        }
        for (int i = 0; i < if_config.size(); i++) {
            if (if_config.get(i).primeKey().equals(device.primeKey())) {
                return i;
            }
        }
        return -1;
    }

    int indexOfExecutiveDevice(LnkgDeviceConfig device) {
        if (then == null) {
            return -1;
        }
        for (int i = 0; i < then.size(); i++) {
            if (then.get(i).primeKey().equals(device.primeKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills every slot in devices that has no config with the same primeKey as the template's
     * if_config entry at that index, using a fresh copy of that entry. devices must already have
     * at least if_config.size() slots, because set does not grow the list. Null slots are skipped
     * during matching, so they get filled.
     */
    void addRestTriggerDevice(ArrayList<LnkgRuleTriggerDeviceConfig> devices) {
        if (if_config == null) {
            return;
        }
        for (int i = 0; i < if_config.size(); i++) {
            LnkgModuleDeviceConfig config = if_config.get(i);
            boolean contained = false;
            for (LnkgRuleTriggerDeviceConfig innerItem : devices) {
                if (innerItem == null) {
                    continue;
                }
                if (innerItem.primeKey().equals(config.primeKey())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                LnkgModuleDeviceConfig moduleConfig = new LnkgModuleDeviceConfig(config);
                devices.set(i, new LnkgRuleTriggerDeviceConfig(moduleConfig));
            }
        }
    }

    /**
     * Same as addRestTriggerDevice, but for the then list and executive device configs.
     */
    void addRestExecutiveDevice(ArrayList<LnkgRuleExecutiveDeviceConfig> devices) {
        if (then == null) {
            return;
        }
        for (int i = 0; i < then.size(); i++) {
            LnkgModuleDeviceConfig config = then.get(i);
            boolean contained = false;
            for (LnkgRuleExecutiveDeviceConfig innerItem : devices) {
                if (innerItem == null) {
                    continue;
                }
                if (innerItem.primeKey().equals(config.primeKey())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                LnkgModuleDeviceConfig moduleConfig = new LnkgModuleDeviceConfig(config);
                devices.set(i, new LnkgRuleExecutiveDeviceConfig(moduleConfig));
            }
        }
    }

    boolean isSupport() {
        return isSupport;
    }

    void setSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    public void setMin_android_version(Object value) {
        min_android_version = (String) value;
    }

    public String getMin_android_version() {
        return null;
    }

    public void setMin_iphone_version(Object value) {
        min_iphone_version = (String) value;
    }

    public String getMin_iphone_version() {
        return null;
    }

    /**
     * Expects a string with a two-character prefix followed by hex digits. For example, "0x00ff00"
     * drops the prefix and parses to 65280.
     */
    public void setBg_color(Object value) {
        String temp = (String) value;
        bg_color = Long.parseLong(temp.substring(HEX_PREFIX.length()), 16);
    }

    /**
     * Keeps the low 32 bits, and toHexString drops leading zeros. So 65280 comes back as "0xff00",
     * not "0x00ff00".
     */
    public String getBg_color() {
        int value = (int) (bg_color & ~0L);
        return HEX_PREFIX + Integer.toHexString(value);
    }

    /**
     * Each element is converted to a LnkgModuleDeviceConfig by fastjson mapping; the previous
     * if_config is replaced entirely.
     */
    public void setIf(Object value) {
        JSONArray temp = (JSONArray) value;
        if_config = new ArrayList<LnkgModuleDeviceConfig>();
        for (int i = 0; i < temp.size(); i++) {
            JSONObject obj = temp.getJSONObject(i);
            if_config.add(JSONObject.toJavaObject(obj, LnkgModuleDeviceConfig.class));
        }
    }

    public ArrayList<LnkgModuleDeviceConfig> getIf() {
        return if_config;
    }

    /**
     * Resets both path lists on each call, so images resolved earlier are re-requested.
     */
    public void downloadImage() {
        if_image = new ArrayList<String>();
        then_image = new ArrayList<String>();
        doDownloadImage(if_image_url, if_image);
        doDownloadImage(then_image_url, then_image);
    }

    /**
     * Sets each config's isIf flag from which list it is in. A config whose primeKey has no match
     * in the export receives null, and LnkgModuleDeviceConfig.setConfigValues then keeps only the
     * flag.
     */
    void setConfigValues(LnkgModuleExport export) throws Exception {
        module_name = export.module_name;
        if (if_config != null) {
            for (LnkgModuleDeviceConfig config : if_config) {
                LnkgModuleConfigExport configExport = export.findIfDeviceConfig(config.primeKey());
                config.setConfigValues(configExport, true);
            }
        }
        if (then != null) {
            for (LnkgModuleDeviceConfig config : then) {
                LnkgModuleConfigExport configExport = export.findThenDeviceConfig(config.primeKey());
                config.setConfigValues(configExport, false);
            }
        }
    }

    /**
     * Both lists are mutated: global entries leave if_config and then, and their items land in the
     * returned map keyed as extractConfigs decides.
     */
    HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> pickupGlobalConfig() {
        HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalConfigs
                = new HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>>();
        doPickupGlobalConfig(if_config, globalConfigs, LnkgConfigItemDigest.POS.POS_IF);
        doPickupGlobalConfig(then, globalConfigs, LnkgConfigItemDigest.POS.POS_THEN);
        return globalConfigs;
    }

    /**
     * Moves global-config entries out of the list into globalConfigs; the index steps back after
     * each removal so the next element is not skipped. A null configs list is left alone.
     */
    private void doPickupGlobalConfig(ArrayList<LnkgModuleDeviceConfig> configs,
                                      HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalConfigs,
                                      LnkgConfigItemDigest.POS pos) {
        if (configs == null) {
            return;
        }
        for (int i = 0; i < configs.size(); i++) {
            LnkgModuleDeviceConfig config = configs.get(i);
            if (config.isGlobalConfig()) {
                config.globalTagSet(pos);
                configs.remove(i);
                config.extractConfigs(globalConfigs);
                i--;
            }
        }
    }

    private void doDownloadImage(ArrayList<String> urls, ArrayList<String> images) {
        if (urls == null) {
            return;
        }
        // images first mirrors urls one-to-one, so an unresolved image keeps its URL until
        // updateImage replaces it.
        for (int i = 0; i < urls.size(); i++) {
            images.add(urls.get(i));
        }
        for (String url : urls) {
            // This module is passed as the CacheRegister, so a later download can be applied
            // through updateImage. A non-empty return is already a usable path and replaces the
            // URL at once.
            String imageUrl = LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getCache(url, LinkageCache.TYPE.TYPE_IMG, this, 0);
            if (!TextUtils.isEmpty(imageUrl)) {
                // indexOf finds the first entry still equal to url; an entry already replaced by a
                // path no longer matches.
                int index = images.indexOf(url);
                if (index >= 0) {
                    images.set(index, imageUrl);
                }
            }
        }
    }

    @Override
    public boolean update(String path, String url, int type) {
        return false;
    }

    @Override
    public void updateImage(String url, String path) {
        // The if list is checked first, and a hit returns, so a URL present in both lists updates
        // only its if entry per callback.
        if (if_image != null) {
            int ifIndex = if_image.indexOf(url);
            if (ifIndex >= 0) {
                if_image.set(ifIndex, path);
                return;
            }
        }

        if (then_image != null) {
            int thenIndex = then_image.indexOf(url);
            if (thenIndex >= 0) {
                then_image.set(thenIndex, path);
            }
        }
    }
}
