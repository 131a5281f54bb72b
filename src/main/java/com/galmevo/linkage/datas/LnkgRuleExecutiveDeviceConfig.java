/*
 * Holds the "then" side of a rule for one device: the config items in then_result, target serials
 * in then_sn, referenced rule ids in exec_rules and optional groups. checkJson accepts keys that
 * are either this class's own or common config names in the manifest, and addCommConfig turns
 * those extra keys into user items placed at POS_THEN. setThen_sn flattens serial entries into a
 * plain list, and generateExport copies groups, label and serials into an LnkgModuleConfigExport
 * built by the parent.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRuleExecutiveDeviceConfig extends LnkgDeviceConfig {
	private static ArrayList<String> jsonkeys = initKeys();

	enum JsonKey{
		SELECT_TYPE,			// 配置类型, all, each, single
		DEVICE,					// 设备关键字
		PRIORITY,				// 分组管理中使用的热区优先级
		FIXED_CONFIG,			// 共用配置项目
		THEN_RESULT,			// then中的配置项
		THEN_SN,				// sn数组
		EXEC_RULES,				// 场景面板触发的联动规则
		LABEL,
		GROUP,
	}

	public LnkgRuleExecutiveDeviceConfig() {
		super();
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
		// A key outside this class's nine names must be a common config in the manifest or the
		// whole object is rejected; then the parent's checks run, then each then_result entry is
		// checked.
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

		JSONArray array = json.getJSONArray(getKeyString(JsonKey.THEN_RESULT));
		if (array != null) {
			for (int i = 0; i < array.size(); ++i) {
				JSONObject obj = array.getJSONObject(i);
				if (LnkgConfigItemDigest.containUnknownKey(obj))
					return false;
			}
		}
		return true;
	}

	static LnkgRuleExecutiveDeviceConfig generateGlobalDevice() {
		LnkgRuleExecutiveDeviceConfig rtn = new LnkgRuleExecutiveDeviceConfig();
		// The global device takes the manifest's global-config key as its name and uses single
		// selection.
		rtn.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
		rtn.select_type = LnkgDeviceConfig.SELECT_TYPE.TYPE_SINGLE.ordinal();
		return rtn;
	}

	public LnkgRuleExecutiveDeviceConfig(LnkgModuleDeviceConfig moduleDeviceConfig) {
		super(moduleDeviceConfig);
		// The list is assigned by reference, so items added later through addConfigItem also
		// appear in the module config's list.
		then_result = moduleDeviceConfig.for_user_config;
	}

	@Override
	protected void setModuleValues(LnkgModuleDeviceConfig config) {
		if (config != null) {
			super.setModuleValues(config);
			// Creates an empty group list only when grouping is enabled and none exists, so parsed
			// groups are kept.
			if (config.groupEnable != 0 && this.group == null)
				this.group = new ArrayList<LnkgGwGroup>();
		}
	}

	public ArrayList<LnkgGwGroup> group;

	public ArrayList<LnkgConfigItemDigest> then_result;
 	ArrayList<Long> then_sn;
	public ArrayList<Integer> exec_rules;

	@Override
	public ArrayList<LnkgConfigItemDigest> userConfigItems() {
		return then_result;
	}

	@Override
	public void addConfigItem(LnkgConfigItemDigest configItem) {
		// Fixed items are taken by addFixedConfigItem; others go to the front, so adding A then B
		// gives [B, A].
		if (!addFixedConfigItem(configItem)) {
			if (then_result == null)
				then_result = new ArrayList<LnkgConfigItemDigest>();
			then_result.add(0, configItem);
		}
	}

	public void setThen_sn(Object then_sn) {
		this.then_sn = new ArrayList<Long>();
		// Long entries are kept; object entries contribute only their slave_sn values, not the
		// master serial; any other entry type is skipped.
		JSONArray array = (JSONArray)then_sn;
		for (int i = 0; i < array.size(); ++i) {
			Object obj = array.get(i);
			if (obj instanceof Long)
				this.then_sn.add((Long)obj);
			else if (obj instanceof JSONObject) {
				RfSn rf = JSONObject.toJavaObject((JSONObject)obj, RfSn.class);
				this.then_sn.addAll(rf.slave_sn);
			}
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
		// The integer label becomes true for any non-zero value.
		rtn.label = label != 0;

		// The export gets its own copy of the flattened serials, and only when there is at least
		// one.
		if (then_sn != null && then_sn.size() > 0) {
			rtn.selectDevcieSn = new ArrayList<Long>();
			rtn.selectDevcieSn.addAll(then_sn);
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

			// Each common key becomes a user item at the then position carrying the JSON value.
			LnkgConfigItemDigest itemDigest = new LnkgConfigItemDigest(item, LnkgConfigItemDigest.POS.POS_THEN, LnkgConfigItemDigest.TYPE.TYPE_USER);
			itemDigest.setSet_value(json.get(key));
			addConfigItem(itemDigest);
		}
	}
}
