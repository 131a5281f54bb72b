/*
 * Holds a parsed manifest: version strings, global config items, common device controls and
 * supported devices. checkJson rejects the raw JSON when a top-level key is not one of JsonKey's
 * lower-cased names; otherwise it drops, in place, the entries of the three arrays that their own
 * classes reject. The find methods look items up by name for exports and for default filling.
 * setDefValues walks a module's if_config and then lists and copies manifest defaults into items
 * that have no value yet. An app-support flag is kept apart from the JSON.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * manifest文件数据实体类
 * 
 */
public class LnkgManifest {
	/**
	 * Built from JsonKey in ordinal order, and getKeyString indexes it by ordinal, so the two must
	 * stay in the same order.
	 */
	private static ArrayList<String> jsonkeys = initKeys();
	
	//000 	版本
	public String file_version;
	//000	支持的最小android版本号
	public String min_android_version;
	//000 	支持的最小ios版本号
	public String min_iphone_version;
	
	//001 	全局配置数组
	public ArrayList<LnkgConfigItem> global_config;
	//002 	能与设备间通讯的控件数组
	public ArrayList<LnkgConfigItem> dev_comm_ctrl_list;
	//003 	支持的设备数组
	public ArrayList<LnkgManifestDevice> dev_ctrl_list;
	
	private boolean isSupport = true;

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        JsonKey[] enumKeys = JsonKey.values();
        for (JsonKey key : enumKeys) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }
    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }
    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }
    /**
     * When an unknown top-level key is present, this returns false and leaves json untouched;
     * otherwise it edits json in place and returns true.
     */
    public static boolean checkJson(JSONObject json) {
        if (!containUnknownKey(json)) {
            discardUnkownMember(json);
            return true;
        }
        return false;
    }
    private static boolean containUnknownKey(JSONObject json) {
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
    private static void discardUnkownMember(JSONObject json) {
        JSONArray globalConfigArray = json.getJSONArray(getKeyString(JsonKey.GLOBAL_CONFIG));
        if (globalConfigArray != null) {
            for (int idx = 0; idx < globalConfigArray.size(); ++idx) {
                JSONObject object = globalConfigArray.getJSONObject(idx);
                if (LnkgConfigItem.containUnknownKey(object)) {
                    // Decrementing idx after a removal re-checks the element that shifted into
                    // that slot: removing index 1 of [a, b, c] moves c to index 1, and --idx
                    // followed by ++idx visits it.
                    globalConfigArray.remove(idx);
                    --idx;
                }
            }
        }

        JSONArray commCtrlArray = json.getJSONArray(getKeyString(JsonKey.DEV_COMM_CTRL_LIST));
        if (commCtrlArray != null) {
            for (int idx = 0; idx < commCtrlArray.size(); ++idx) {
                JSONObject object = commCtrlArray.getJSONObject(idx);
                if (LnkgConfigItem.containUnknownKey(object)) {
                    commCtrlArray.remove(idx);
                    --idx;
                }
            }
        }

        JSONArray devCtrlArray = json.getJSONArray(getKeyString(JsonKey.DEV_CTRL_LIST));
        if (devCtrlArray != null) {
            for (int idx = 0; idx < devCtrlArray.size(); ++idx) {
                JSONObject object = devCtrlArray.getJSONObject(idx);
                // Device entries are filtered by LnkgManifestDevice.checkJson rather than by a
                // plain key test.
                if (!LnkgManifestDevice.checkJson(object)) {
                    devCtrlArray.remove(idx);
                    --idx;
                }
            }
        }
    }

	/**
	 * Kept out of serialization so the flag, true by default, is never written to manifest JSON.
	 */
	@JSONField(serialize=false)
	void setAppSupport(boolean isSupport) {
		this.isSupport = isSupport;
	}
	
	@JSONField(serialize=false)
	boolean isAppSupport() {
		return this.isSupport;
	}
	
	public void printDevice() {
		Log.CLibService.d("lnkg manifest devices");
		if (dev_ctrl_list == null) {
			Log.CLibService.d("lnkg manifest device empty");
		} else {
			for (LnkgManifestDevice device : dev_ctrl_list) {
				device.print();
			}
		}
	}
	
	/**
	 * Linear search in which the first item that sameConfig accepts wins; a null list or no match
	 * returns null.
	 */
	LnkgConfigItem findGlobalConfig(String configName) {
		if (global_config == null) {
			return null;
		}
		for (LnkgConfigItem config : global_config) {
			if (config.sameConfig(configName)) {
				return config;
			}
		}
		
		return null;
	}
	
	LnkgConfigItem findCommConfig(String commConfName) {
		if (dev_comm_ctrl_list == null) {
			return null;
		}
		
		for (LnkgConfigItem configItem : dev_comm_ctrl_list) {
			if (configItem.sameConfig(commConfName)) {
				return configItem;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first device for which isCorrespondDeviceConfig accepts the name, or null.
	 */
	LnkgManifestDevice findDeviceConfig(String deviceName) {
		if (dev_ctrl_list == null) {
			return null;
		}
		for (LnkgManifestDevice device : dev_ctrl_list) {
			if (device.isCorrespondDeviceConfig(deviceName)) {
				return device;
			}
		}
		
		return null;
	}
	
	/**
	 * Delegates to every item of the three lists, skipping any list that is null.
	 */
	void downloadImage() {
		if (global_config != null) {
			for (LnkgConfigItem globalConfig : global_config) {
				globalConfig.downloadImage();
			}
		}
		
		if (dev_comm_ctrl_list != null) {
			for (LnkgConfigItem commConfig : dev_comm_ctrl_list) {
				commConfig.downloadImage();
			}
		}
		
		if (dev_ctrl_list != null) {
			for (LnkgManifestDevice deviceConfig : dev_ctrl_list) {
				deviceConfig.downloadImage();
			}
		}
	}
	/**
	 * 与manifest关联, 设置固定配置及用户配置的默认值
	 * 
	 * @param liscenseModule
	 */
	void setDefValues(LnkgModule liscenseModule) {
		// Fills if_config entries first and then entries, each through the per-device overload.
		if (liscenseModule.if_config != null) {
			for (LnkgModuleDeviceConfig if_dev : liscenseModule.if_config) {
				setDefValues(if_dev);
			}
		}
		if (liscenseModule.then != null) {
			for (LnkgModuleDeviceConfig then_dev : liscenseModule.then) {
				setDefValues(then_dev);
			}
		}
	}
	private void setDefValues(LnkgModuleDeviceConfig deviceConfig) {
		// Global entries take defaults only from global_config. Device entries search the device's
		// support_config and then dev_comm_ctrl_list, so a device item wins over a common one with
		// the same key. An unknown device is left untouched.
		if (deviceConfig.isGlobalConfig()) {
			setDefValues(global_config, deviceConfig.fixed_config);
			setDefValues(global_config, deviceConfig.for_user_config);
		} else {
			LnkgManifestDevice devConfig = findDeviceConfig(deviceConfig.primeKey());
			if (devConfig != null) {
				ArrayList<LnkgConfigItem> configItems = new ArrayList<LnkgConfigItem>();
				if (devConfig.support_config != null) {
					configItems.addAll(devConfig.support_config);
				}
				if (dev_comm_ctrl_list != null) {
					configItems.addAll(dev_comm_ctrl_list);
				}
				setDefValues(configItems, deviceConfig.fixed_config);
				setDefValues(configItems, deviceConfig.for_user_config);
			}
		}
	}
	private void setDefValues(ArrayList<LnkgConfigItem> manifestConfigs, 
			ArrayList<LnkgConfigItemDigest> moudleConfigs) {
		// Only items whose set_value is still null are filled, from the first manifest item with
		// an equal primeKey; values already set are never overwritten.
		if (moudleConfigs == null || manifestConfigs == null) {
			return;
		}
		
		for (LnkgConfigItemDigest mcIter : moudleConfigs) {
			for (LnkgConfigItem mfIter : manifestConfigs) {
				if (mcIter.set_value == null && mcIter.primeKey().equals(mfIter.primeKey())) {
					mcIter.copySetValue(mfIter);
					break;
				}
			}
		}
	}

    /**
     * The lower-cased constant names are the accepted manifest JSON keys, and their order defines
     * the index into jsonkeys.
     */
    enum JsonKey {
        FILE_VERSION,
        MIN_ANDROID_VERSION,
        MIN_IPHONE_VERSION,
        GLOBAL_CONFIG,
        DEV_COMM_CTRL_LIST,
        DEV_CTRL_LIST,
    }
}
