/*
 * Holds the "if" side of a rule for one device and mirrors the then-side config, with if_result
 * and if_sn in place of then_result and then_sn. setIf_sn keeps two views of the serials: if_sn
 * with every slave expanded, and ruleSns with the parsed structure, a Long or an RfSn.
 * findRuleMasterSn reads ruleSns to map a serial to its master, and findHmPanelKeyId checks a
 * panel key id; LnkgRuleExec.findHmPanelKey combines the two. getIf_sn rebuilds the grouped form
 * from if_sn by looking each master up through LinkageManager.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRuleTriggerDeviceConfig extends LnkgDeviceConfig {

	private static ArrayList<String> jsonkeys = initKeys();

	enum JsonKey{
		SELECT_TYPE,           // 配置类型, all, each, single
		DEVICE,                // 设备关键字
		PRIORITY,            // 分组管理中使用的热区优先级
		FIXED_CONFIG,        // 共用配置项目
		IF_RESULT,            // if中的配置项
		IF_SN,           // sn数组
		LABEL,
		GROUP,
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> list = new ArrayList<String>();
		for (JsonKey key : JsonKey.values())
			list.add(key.toString().toLowerCase(Locale.ENGLISH));
		return list;
	}

	static String getKeyString(JsonKey key) {
		return jsonkeys.get(key.ordinal());
	}

	static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}

	static boolean checkJson(JSONObject json, LnkgManifest manifest) {
		// Same rule as the then side: unknown keys must be manifest common configs, followed by
		// the parent's checks and a check of each if_result entry.
		Set<String> keys = json.keySet();
		if (keys != null) {
			for (String key : keys) {
				if (!isUnknownKey(key))
					continue;

				if (manifest.findCommConfig(key) != null)
					continue;

				return false;
			}
		} else
			return false;

		if (!LnkgDeviceConfig.checkJson(json))
			return false;

		JSONArray array = json.getJSONArray(getKeyString(JsonKey.IF_RESULT));
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				JSONObject obj = array.getJSONObject(i);
				if (LnkgConfigItemDigest.containUnknownKey(obj))
					return false;
			}
		}

		return true;
	}

	static LnkgRuleTriggerDeviceConfig generateGlobalDevice() {
		LnkgRuleTriggerDeviceConfig rtn = new LnkgRuleTriggerDeviceConfig();
		rtn.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
		rtn.select_type = LnkgDeviceConfig.SELECT_TYPE.TYPE_SINGLE.ordinal();
		return rtn;
	}

	public LnkgRuleTriggerDeviceConfig() {
		super();
	}

	public LnkgRuleTriggerDeviceConfig(LnkgModuleDeviceConfig moduleDeviceConfig) {
		super(moduleDeviceConfig);
		// Shared by reference with the module config, as on the then side.
		if_result = moduleDeviceConfig.for_user_config;
	}

	@Override
	protected void setModuleValues(LnkgModuleDeviceConfig config) {
		if (config != null) {
			super.setModuleValues(config);
			// Keeps an existing group list and only creates an empty one when grouping is enabled.
			if ((config.groupEnable != 0) && (group == null))
				group = new ArrayList<LnkgGwGroup>();
		}
	}

	public ArrayList<LnkgGwGroup> group;

	public ArrayList<LnkgConfigItemDigest> if_result;

	ArrayList<Long> if_sn;     // 规则中所有的sn, 子设备sn已展开
	private ArrayList<Object> ruleSns;	// 规则中原始的sn, 单个sn或RfSn
	/**
	 * 获取完整的配置sn, 子设备按主设备合并为RfSn
	 */
	public ArrayList<Object> getIf_sn() {
		// Example: if_sn [10, 21, 22] where 10 is its own master and 21, 22 belong to 20 gives
		// [10, RfSn(20, [21, 22])]; a serial whose master lookup returns 0 is dropped, and a null
		// if_sn returns null.
		ArrayList<Object> tempSn = null;
		if (if_sn == null) {
			tempSn = null;
		} else {
			tempSn = new ArrayList<Object>();
			for (long sn : if_sn) {
				long masterSn = LinkageManager.getInstance().findMaster(sn);
				if (masterSn == sn) {
					// 独立设备
					tempSn.add(sn);
				} else {
					if (masterSn == 0) {
						// 找不到主设备, 忽略
						continue;
					}
					boolean findMaster = false;
					// 同一主设备的子设备合并到一个RfSn中
					for (int i = 0; i < tempSn.size(); i++) {
						if (tempSn.get(i) instanceof RfSn) {
							RfSn rfSn = (RfSn)tempSn.get(i);
							if (rfSn.master_sn == masterSn) {
								rfSn.addSlave(sn);
								findMaster = true;
								break;
							}
						}
					}
					if (!findMaster) {
						tempSn.add(new RfSn(masterSn, sn));
					}
				}
			}
		}
		return tempSn;
	}

	/**
	 * 解析规则中的sn, if_sn保存展开后的每一个sn, ruleSns保存原始结构
	 */
	public void setIf_sn(Object if_sn) {
		// Both lists are replaced on every call; an RfSn's master serial is kept in ruleSns but
		// not added to if_sn.
		this.if_sn = new ArrayList<Long>();
		this.ruleSns = new ArrayList<Object>();
		JSONArray array = (JSONArray)if_sn;
		for (int i = 0; i < array.size(); ++i) {
			Object obj = array.get(i);
			if (obj instanceof Long) {
				this.if_sn.add((Long) obj);
				ruleSns.add((Long)obj);
			} else if (obj instanceof JSONObject) {
				RfSn rf = JSONObject.toJavaObject((JSONObject)obj, RfSn.class);
				this.if_sn.addAll(rf.slave_sn);
				ruleSns.add(rf);
			}
		}
	}

	public boolean findHmPanelKeyId(int keyId) {
		boolean rtn = false;
		// 找到设备是面板
		if (primeKey().equals(LnkgRuleExec.DEVICE_VAULE_SCENE_PANEL)) {
			if (if_result != null) {
				// 找到按键id
				for (LnkgConfigItemDigest item : if_result){
					if (item.hmPanelKeyId() == keyId) {
						rtn = true;
						break;
					}
				}
			}
		}
		return rtn;
	}

	// 规则里包不包含这个sn, 没有返回0
	public long findRuleMasterSn(long sn) {
		// Only ruleSns is read, and setIf_sn is what fills it; assigning if_sn directly, as
		// newHmRuleExec does, leaves it null so every lookup returns 0.
		if (ruleSns != null) {
			for (Object obj : ruleSns) {
				// 存在单个的设备
				if (obj instanceof Long) {
					if (sn == (Long)obj)
						return (Long)obj;
				} else if (obj instanceof RfSn) {
					RfSn rfSn = (RfSn)obj;
					if (rfSn.containSlaveSn(sn))
						return rfSn.master_sn;
				}
			}
		}
		return 0;
	}

	@Override
	public ArrayList<LnkgConfigItemDigest> userConfigItems() {
		return if_result;
	}

	@Override
	public void addConfigItem(LnkgConfigItemDigest configItem) {
		if (!addFixedConfigItem(configItem)) {
			if (if_result == null)
				if_result = new ArrayList<LnkgConfigItemDigest>();
			// Fixed items are handled by addFixedConfigItem; the rest are inserted at the front of
			// if_result.
			if_result.add(0, configItem);
		}
	}

	@Override
	LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
		LnkgModuleConfigExport rtn = super.generateExport(manifest);
		if (group != null) {
			rtn.group = new ArrayList<LnkgGwGroupExport>();
			for (LnkgGwGroup item : group)
				rtn.addGroup(new LnkgGwGroupExport(item));
		}
		rtn.label = label != 0;

		// Exports the expanded serials, slaves included, as a fresh list.
		if (if_sn != null && if_sn.size() > 0) {
			rtn.selectDevcieSn = new ArrayList<Long>();
			rtn.selectDevcieSn.addAll(if_sn);
		}
		return rtn;
	}

	void addCommConfig(JSONObject json, LnkgManifest manifest ) throws LnkgUpdateExcption {
		Set<String> keys = json.keySet();
		for (String key : keys) {
			if (!isUnknownKey(key))
				continue;

			LnkgConfigItem item = manifest.findCommConfig(key);
			if (item == null)
				throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());

			// Common keys on the trigger side become user items at the if position.
			LnkgConfigItemDigest itemDigest = new LnkgConfigItemDigest(item, LnkgConfigItemDigest.POS.POS_IF, LnkgConfigItemDigest.TYPE.TYPE_USER);
			itemDigest.setSet_value(json.get(key));
			addConfigItem(itemDigest);
		}
	}
}
