/*
 * Turns a rule JSON string from the native library into a typed rule object. generateLnkgRule
 * parses the string once, reads module_id and classifies the rule with parseRuleType, then builds
 * an LnkgRule, an LnkgRuleExec or an LnkgShortcutRuleExport, or returns null for unrecognised
 * rules. Afterwards setClibRuleInfo copies the native id, enable flag, state, last run time and
 * raw JSON onto the result. JSON key names in each class come from enum constants lower-cased into
 * a list whose index equals the constant's ordinal.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LnkgRuleBase {
	static final int MODULE_ID_INVISIBLE = 0;				// 面板的logic模块
	/**
	 * 0x70000000 - 1 is 1879048191; every id at or above it counts as special, but only this exact
	 * value is mapped to a snapshot rule.
	 */
	static final int SPEC_MODULE_ID_BEGIN = 0x70000000 - 1;

	private static ArrayList<String> jsonkeys = initKeys();
	/**
	 * These metadata fields are excluded from serialization because setClibRuleInfo fills them
	 * from the native record rather than from the rule body.
	 */
	@JSONField(serialize = false)
	public int ruleId;			// 联动规则id
	@JSONField(serialize = false)
	public boolean enable;
	@JSONField(serialize = false)
	public byte state;
	@JSONField(serialize = false)
	public int last_exec_time;		// 上次执行时间的时间戳
	@JSONField(serialize = false)
	public String json;	//from clib 规则内容的json字符串

	enum JsonKey{
		MODULE_ID,				// 模块id
		MODULE_NAME,			// 模块名称
		DESC,					// 描述
		DESC_DELIMITER,			// 分隔符
		IF_IMAGE,				// if中使用的图标
 		THEN_IMAGE,				// then中使用的图标
 		BG_COLOR,				// 模块卡片的背景色
		IF,						// if条件
		THEN,					// then动作
	}

	// 规则类型
	enum RULE_TYPE {
		RULE_NONE,			// 未知规则
		RULE_MODULE,		// 模块规则
		RULE_EXEC,			// 执行规则, 用于场景面板的功能
		RULE_SNAPSHOT,		// 场景功能导出规则
	}

	private static ArrayList<String> initKeys() {
		ArrayList<String> list = new ArrayList<String>();
		for (JsonKey key : JsonKey.values())
			list.add(key.toString().toLowerCase(Locale.ENGLISH));
		return list;
	}

	static String getKeyString(JsonKey key) {
		// Works because initKeys adds names in values() order, so index equals ordinal; for
		// example THEN has ordinal 8 and maps to "then".
		return jsonkeys.get(key.ordinal());
	}

	static boolean isUnknownKey(String key) {
		return !jsonkeys.contains(key);
	}

	private static boolean isSpecialModuleId(int moduleId) {
		// Negative ids are not special and fall through to RULE_MODULE in parseRuleType.
		return moduleId == MODULE_ID_INVISIBLE || moduleId >= SPEC_MODULE_ID_BEGIN;
	}

	// 解析规则类型
	private static RULE_TYPE parseRuleType(int moduleId, JSONObject obj) {
		// Example: module_id 0 whose then[0] holds exec_rules [3,5] gives RULE_EXEC; module_id 0
		// with a missing or empty then gives RULE_NONE; module_id 5 gives RULE_MODULE.
		RULE_TYPE type = RULE_TYPE.RULE_NONE;
		if (moduleId == MODULE_ID_INVISIBLE) {
			JSONArray array = obj.getJSONArray(getKeyString(JsonKey.THEN));
			if (array == null || array.size() == 0)
				type = RULE_TYPE.RULE_NONE;
			else {
				// Only the first then entry is inspected for exec_rules.
				JSONObject thenObj = array.getJSONObject(0);
				JSONArray execArray = thenObj.getJSONArray(LnkgRuleExecutiveDeviceConfig
						.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.EXEC_RULES));
				// 存在执行规则则认为是exec类型
				type = (execArray == null || execArray.size() <= 0) ? RULE_TYPE.RULE_NONE
						: RULE_TYPE.RULE_EXEC;
			}
		} else if (isSpecialModuleId(moduleId)) {
			switch (moduleId) {
				case SPEC_MODULE_ID_BEGIN:
					// 导出规则
					type = RULE_TYPE.RULE_SNAPSHOT;
					break;
				default:
					type = RULE_TYPE.RULE_NONE;
					break;
			}
		} else
			type = RULE_TYPE.RULE_MODULE;
		return type;
	}

	public static LnkgRuleBase generateLnkgRule(CLibLinkageRule clibRule) throws Exception {
		JSONObject obj = JSONObject.parseObject(clibRule.rule);
		// fastjson's getIntValue returns 0 for a missing key, so a rule without module_id is
		// classified like the invisible logic module.
		int module_id = obj.getIntValue(getKeyString(JsonKey.MODULE_ID));
		RULE_TYPE type = parseRuleType(module_id, obj);
		LnkgRuleBase rtn = null;
		switch (type) {
			case RULE_MODULE:
				rtn = new LnkgRule(obj);
				break;
			case RULE_EXEC:
				// Exec rules are bound as beans by fastjson, which re-parses the string; the other
				// types are built from the already parsed JSONObject.
				rtn = JSON.parseObject(clibRule.rule, LnkgRuleExec.class);
				break;
			case RULE_SNAPSHOT:
				rtn = new LnkgShortcutRuleExport(obj);
				break;
			case RULE_NONE:
				break;
			default:
				break;
		}
		// Runs after construction so the native metadata is set last and is not overwritten by the
		// constructors.
		if (rtn != null)
			rtn.setClibRuleInfo(clibRule);
		return rtn;
	}

	boolean isRefOtherRule() {
		// Base rules reference no other rules; LnkgRuleExec overrides this to true.
		return false;
	}

	void setClibRuleInfo(CLibLinkageRule clibRule) {
		ruleId = clibRule.rule_id;
		enable = clibRule.enable;
		state = clibRule.state;
		last_exec_time = clibRule.last_exec_time;
		json = clibRule.rule;
	}

	/**
	 * 根据模块数据获取执行json
	 */
	public String ruleJsonString(LnkgManifest manifest) throws Exception{return null;}
}
