/*
 * Defines the abstract base for one device entry in a linkage module. It holds the device alias,
 * select type, priority and a list of fixed config items, and subclasses supply the user-editable
 * items. A static key table, built from the lower-cased names of LnkgModuleDeviceConfig.JsonKey,
 * is used to check incoming JSON before it is parsed. Once data is loaded, methods here stamp tab
 * position and type on the items, gather them into a map keyed by item primeKey, or build an
 * export by looking up each item in an LnkgManifest. Entries whose alias equals the manifest's
 * global_config key take the global path in those lookups.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public abstract class LnkgDeviceConfig {
	enum SELECT_TYPE {
		// 只能设置默认配置
		TYPE_NONE,
		// 设置默认配置及一项其他选项
		TYPE_SINGLE,
		// 设置默认配置及任意项其他选项
		TYPE_MUTIPLE,
		TYPE_MAX
	}
	
    /**
     * Names are listed in JsonKey ordinal order, so getKeyString finds a key by indexing this list
     * with the enum ordinal; reordering the list apart from the enum would return wrong names.
     */
    private static ArrayList<String> jsonkeys = initKeys();
	/*000	设备选择类型 */
	public int select_type;
	/*000  设备 */
	public String device;
	// 编辑标记
	int label = 1;
	
	// 优先级
	public Integer priority;
	/*002	固定配置项, 数组类型*/
	public ArrayList<LnkgConfigItemDigest> fixed_config;
	
	LnkgDeviceConfig() {}
	
	/**
	 * Copy constructor that builds a new fixed_config list with new LnkgConfigItemDigest copies,
	 * so edits to the copy's items do not reach the source list; label is not copied and keeps its
	 * initial 1.
	 */
	LnkgDeviceConfig(LnkgDeviceConfig dev) {
		select_type = dev.select_type;
		device = dev.device;
		if (dev.priority != null) {
			priority = dev.priority;
		}
		if (dev.fixed_config == null) {
			fixed_config = null;
		} else {
			fixed_config = new ArrayList<LnkgConfigItemDigest>(dev.fixed_config.size());
			for (LnkgConfigItemDigest config : dev.fixed_config) {
				fixed_config.add(new LnkgConfigItemDigest(config));
			}
		}
	}

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        LnkgModuleDeviceConfig.JsonKey[] enumKeys = LnkgModuleDeviceConfig.JsonKey.values();
        for (LnkgModuleDeviceConfig.JsonKey key : enumKeys) {
            // Locale.ENGLISH keeps lower-casing independent of the device locale, so the keys
            // match the JSON field names.
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }
    public static String getKeyString(LnkgModuleDeviceConfig.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }
    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }
    /**
     * Returns false for a null object or a null key set, and true at the first key missing from
     * the table.
     */
    static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (String key : keys) {
            if (isUnknownKey(key)) {
                // 包含了不能识别的key
                return true;
            }
        }
        return false;
    }
    /**
     * Looks only at the entries of the fixed_config array, not at top-level keys: one entry with a
     * key LnkgConfigItemDigest does not know fails the check, and a missing array passes; json
     * must be non-null.
     */
    static boolean checkJson(JSONObject json) {

        JSONArray fixedConfig = json.getJSONArray(getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG));
        if (fixedConfig != null) {
            for (int idx = 0; idx < fixedConfig.size(); ++idx) {
                JSONObject object = fixedConfig.getJSONObject(idx);
                if (LnkgConfigItemDigest.containUnknownKey(object)) {
                    return false;
                }
            }
        }
        return true;
    }
	/**
	 * 获取主要的key值;
	 * 
	 * @return 返回该设备配置的设备别名
	 */
	String primeKey() {
		return device;
	}
	/**
	 * 是否全局配置
	 */
	boolean isGlobalConfig() {
		// The alias doubles as a marker: when device equals the manifest's global_config key, the
		// entry is treated as global config instead of a real device; device must be non-null
		// here.
		return primeKey().equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
	}
	/**
	 * 设置标记
	 * 
	 */
	public void setLabel(Object label) {
		// Values that are not an Integer are ignored and the current label is kept.
		if (label != null && label instanceof Integer)
			this.label = (Integer)label;
	}
	/**
	 * 获取标记
	 * 
	 */
	public Integer getLabel() {
		return null;
	}
	
	protected void setModuleValues(LnkgModuleDeviceConfig devConfig) {
		if (devConfig != null) {
			label = devConfig.label;
		}
	}
	/**
	 * 是否包含可供用户编辑的配置项
	 */
	public boolean containUserConfigItem() {
		// True only when the subclass returns a non-empty list; a null list counts as having no
		// user items.
		if (userConfigItems() != null && userConfigItems().size() > 0) {
			return true;
		}
		return false;
	}
	/**
	 * 增加一个固定配置项
	 * 
	 * @param item 配置项
	 * @return 是否已加入
	 */
	boolean addFixedConfigItem(LnkgConfigItemDigest item) {
		// Accepts items with no config_type as well as TYPE_FIXED ones; any other type is rejected
		// and the list is left unchanged.
		if (item.config_type != null && item.config_type != LnkgConfigItemDigest.TYPE.TYPE_FIXED.ordinal()) {
			return false;
		}
		if (fixed_config == null) {
			fixed_config = new ArrayList<LnkgConfigItemDigest>();
		}
		// Inserting at index 0 puts the most recently added fixed item first.
		fixed_config.add(0, item);
		return true;
	}
	/**
	 * 增加一个配置项
	 * 
	 * @param item
	 */
	public abstract void addConfigItem(LnkgConfigItemDigest item);
	/**
	 * 获取用户可编辑部分
	 */
	public abstract ArrayList<LnkgConfigItemDigest> userConfigItems();
	/**
	 * 全局位置设置
	 * 
	 * @param value
	 */
	void globalTagSet(LnkgConfigItemDigest.POS value) {
		// Fixed items get TYPE_FIXED and user items get TYPE_USER, both with the same position
		// ordinal; null lists are skipped.
		doGlobalTabSet(fixed_config, value, LnkgConfigItemDigest.TYPE.TYPE_FIXED);
		doGlobalTabSet(userConfigItems(), value, LnkgConfigItemDigest.TYPE.TYPE_USER);
	}
	private void doGlobalTabSet(ArrayList<LnkgConfigItemDigest> input, 
			LnkgConfigItemDigest.POS value, LnkgConfigItemDigest.TYPE type) {
		if (input == null) {
			return;
		}
		for (LnkgConfigItemDigest item : input) {
			item.config_type = type.ordinal();
			item.config_pos = value.ordinal();
		}
	}
	/**
	 * 提取配置项
	 * 
	 */
	void extractConfigs(HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> configMap) {
		// Both lists go into one map keyed by item primeKey, fixed items first. Items sharing a
		// key end up in one list in encounter order, each wrapped as a new
		// LnkgGlobalConfigItemDigest carrying set_value, config_pos and config_type.
		doExtractConfig(fixed_config, configMap);
		doExtractConfig(userConfigItems(), configMap);
	}
	private void doExtractConfig(ArrayList<LnkgConfigItemDigest> input, 
			HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> configMap) {
		if (input == null) {
			return;
		}
		for (LnkgConfigItemDigest config : input) {
			ArrayList<LnkgGlobalConfigItemDigest> configList = configMap.get(config.primeKey());
			if (configList == null) {
				configList = new ArrayList<LnkgGlobalConfigItemDigest>();
			}
			configList.add(new LnkgGlobalConfigItemDigest(config));
			configMap.put(config.primeKey(), configList);
		}
	}
	/**
	 * 
	 * 生成全局配置设置项
	 * @param manifest
	 * @throws LnkgUpdateExcption
	 */
	private LnkgModuleConfigExport global2Export(LnkgManifest manifest, 
			ArrayList<LnkgConfigItemDigest> fixedConfig) throws LnkgUpdateExcption {
		// The global export uses the global_config key as device and a fixed deviceTypes map {0:
		// [0]}, and always creates configs even when it stays empty. fixedConfig must be non-null,
		// and an item the manifest's global list lacks aborts with LnkgUpdateExcption naming its
		// config_name.
		LnkgModuleConfigExport export = new LnkgModuleConfigExport();
		export.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
		export.selectType = select_type;
		export.configs = new ArrayList<LnkgConfigItemExport>();
		export.deviceTypes = new HashMap<Integer, ArrayList<Integer>>();
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(0);
		export.deviceTypes.put(0, types);
		
		for (LnkgConfigItemDigest config : fixedConfig) {
			LnkgConfigItem manifestItem = manifest.findGlobalConfig(config.primeKey());
			if (manifestItem == null) {
				throw new LnkgUpdateExcption("global config not find " + config.config_name);
			}
			export.addConfig(manifestItem.generateExport(config.set_value));
		}
		
		return export;
	}
	/**
	 * 
	 * 生成设备配置项
	 * @param manifest
	 * @throws LnkgUpdateExcption
	 */
	private LnkgModuleConfigExport device2Export(LnkgManifest manifest,
			ArrayList<LnkgConfigItemDigest> userConfigItems) throws LnkgUpdateExcption {
		// An alias that matches no manifest device aborts the whole export.
		LnkgManifestDevice device = manifest.findDeviceConfig(primeKey());
		if (device == null) {
			throw new LnkgUpdateExcption("device config not find device " + primeKey());
		}
		
		LnkgModuleConfigExport export = new LnkgModuleConfigExport();
		export.device = device.device;
		export.selectType = select_type;
		export.deviceName = device.show_name;
		// subtype and exttype are parallel lists: for example subtype [3, 5] with exttype [[1],
		// [2, 4]] gives {3: [1], 5: [2, 4]}, and a repeated subtype keeps the later list. If
		// either list is null or their sizes differ, deviceTypes stays null.
		if (device.subtype != null && device.exttype != null &&
				device.subtype.size() == device.exttype.size()) {
			export.deviceTypes = new HashMap<Integer, ArrayList<Integer>>();
			for (int idx = 0; idx < device.subtype.size(); ++idx) {
				export.deviceTypes.put(device.subtype.get(idx), device.exttype.get(idx));
			}
		}

		// With no user items, configs stays null here, whereas the global export always creates
		// it.
		if (userConfigItems != null && userConfigItems.size() > 0) {
			export.configs = new ArrayList<LnkgConfigItemExport>();
			for (LnkgConfigItemDigest config : userConfigItems) {
				// The device's own config list is searched first and the manifest's common
				// controls second, so a device-specific item shadows a common one with the same
				// key.
				LnkgConfigItem manifestItem = device.findConfig(config.primeKey());
				if (manifestItem == null) {
					manifestItem = manifest.findCommConfig(config.primeKey());
				}
				if (manifestItem == null) {
					throw new LnkgUpdateExcption("device " + device.device 
							+ " config not find: " + config.config_name);
				}
				export.addConfig(manifestItem.generateExport(config.set_value));
			}
		}

		return export;
	}
	/**
	 * 
	 * 与manifest文件关联
	 * @param manifest
	 * @throws LnkgUpdateExcption
	 */
	LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
		// The choice between the global and the device path rests only on the alias tested by
		// isGlobalConfig.
		if (isGlobalConfig()) {
			return global2Export(manifest, userConfigItems());
		} else {
			return device2Export(manifest, userConfigItems());
		}
	}
}
