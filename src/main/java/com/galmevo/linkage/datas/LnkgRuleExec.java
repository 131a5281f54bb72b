/*
 * Models a scene-panel rule with module_id 0: its "if" is a panel key press and its "then" holds
 * ids of other rules to run. Instances come either from fastjson binding of native JSON or from
 * newHmRuleExec, and are written back whole with JSON.toJSONString. The helpers read and edit only
 * the first then entry. delScenePanelRule scans every exec rule of the current community, drops a
 * rule id from each, and sends each changed rule back to CLib.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Locale;

public class LnkgRuleExec extends LnkgRuleBase {
	static final String DEVICE_VAULE_SCENE_PANEL = "linkage panel";
	static final String CONFIG_NAME_KEY_PAD = "key_pad";

	/**
	 * A separate key list for this class's three keys; it hides the base class list of the same
	 * name.
	 */
	private static ArrayList<String> jsonkeys = initKeys();

	/**
	 * Package-private, so serialization goes through the public getModule_id getter.
	 */
	Integer module_id;		// 值为0
	@JSONField(name = "if")
	public ArrayList<LnkgRuleTriggerDeviceConfig> if_devices;		// 点击的按键panel
	public ArrayList<LnkgRuleExecutiveExecrule> then;				// 执行的场景库

	enum JsonKey{
		MODULE_ID,
		IF,
		THEN,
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

	public Integer getModule_id() {
		return module_id;
	}

	@Override
	boolean isRefOtherRule() {
		return true;
	}

	boolean isRefRuleEmpty() {
		// Empty means either not valid or the first then entry has no rule ids.
		if (!isRefRuleVaild())
			return true;

		if (then.get(0).exec_rules.size() <= 0)
			return true;

		return false;
	}

	boolean isRefRuleVaild() {
		// Valid requires a non-empty then whose first entry has a non-null exec_rules list.
		if (then == null || then.size() == 0)
			return false;

		if (then.get(0).exec_rules == null)
			return false;

		return true;
	}

	ArrayList<Integer> getRulesId() {
		if (isRefRuleVaild()) {
			// Returns the live list, not a copy, so removing from it changes this rule;
			// delScenePanelRule depends on that.
			return then.get(0).exec_rules;
		}

		return null;
	}

	@Override
	public String ruleJsonString(LnkgManifest manifest) throws Exception{
		// The manifest is not needed here; fields marked serialize = false are left out of the
		// output.
		return JSON.toJSONString(this);
	}

	void setScenePanelRules(int[] ruleIds) {
		// A null array or an invalid rule leaves the list unchanged; otherwise ruleIds {4,7}
		// replace it with [4,7].
		if (!isRefRuleVaild() || ruleIds == null)
			return;

		then.get(0).exec_rules.clear();
		for (int ruleId : ruleIds) {
			then.get(0).exec_rules.add(ruleId);
		}
	}

	/**
	 * Acts on all exec rules of the current community, not only this one, and removes at most one
	 * occurrence per rule.
	 */
	public void delScenePanelRule(int deleteRuleId) {
		LinkageCommunity curCommunity = LinkageManager.getInstance().findCommunityById(
				LinkageManager.getInstance().getCurrentCommunityId());
		if (curCommunity != null) {
			for (LnkgRuleBase rule : curCommunity.rules) {
				if (rule instanceof LnkgRuleExec) {
					LnkgRuleExec execRule = (LnkgRuleExec)rule;
					ArrayList<Integer> rulesId = execRule.getRulesId();
					if (rulesId != null) {
						boolean find = false;
						for (int ruleId : rulesId) {
							if (ruleId == deleteRuleId) {
								find = true;
								// The Integer cast selects remove(Object), so id 5 removes the
								// value 5 rather than index 5; the break that follows avoids a
								// ConcurrentModificationException from the for-each loop.
								rulesId.remove((Integer)ruleId);
								break;
							}
						}

						if (find) {
							int handle = LinkageManager.getInstance().getCurrentCommunityHandle();
							int userId = LinkageManager.getInstance().getCurrentCommunityId();
							String json = JSON.toJSONString(execRule);
							// The edited rule is sent under its existing rule id with its current
							// enable flag.
							CLib.ClLkCommunityRuleAdd(handle, userId, execRule.ruleId, json, execRule.enable);
						}
					}
				}
			}
		}
	}

	/// 生成一个联动app的logic模块
	public static LnkgRuleExec newHmRuleExec(long masterSn, long sn, int keyId, int[] exec_rules) {
		// Builds a trigger on device "linkage panel" with key_pad set to keyId and if_sn [sn],
		// plus one then entry holding a copy of exec_rules, or an empty list when null.
		LnkgRuleExec exec = new LnkgRuleExec();
		exec.enable = true;

		// 生成if
		exec.module_id = MODULE_ID_INVISIBLE;
		exec.if_devices = new ArrayList<LnkgRuleTriggerDeviceConfig>();
		LnkgRuleTriggerDeviceConfig trigger = new LnkgRuleTriggerDeviceConfig();
		trigger.device = DEVICE_VAULE_SCENE_PANEL;
		trigger.if_result = new ArrayList<LnkgConfigItemDigest>();
		LnkgConfigItemDigest digest = new LnkgConfigItemDigest();
		digest.config_name = CONFIG_NAME_KEY_PAD;
		digest.set_value = keyId;
		trigger.if_result.add(digest);
		trigger.if_sn = new ArrayList<Long>();
		trigger.if_sn.add(sn);
		exec.if_devices.add(trigger);

		// 生成then
		exec.then = new ArrayList<LnkgRuleExecutiveExecrule>();
		LnkgRuleExecutiveExecrule execRule =  new LnkgRuleExecutiveExecrule();
		execRule.exec_rules = new ArrayList<Integer>();
		if (exec_rules != null) {
			for (int ruleId : exec_rules) {
				execRule.exec_rules.add(ruleId);
			}
		}
		exec.then.add(execRule);
		return exec;
	}

	/**
	 * Returns this rule when a trigger maps sn to masterSn and lists keyId. A standalone sn maps
	 * to itself, so masterSn must equal sn; for a slave 101 under master 100 the call
	 * findHmPanelKey(100, 101, k) matches.
	 */
	public LnkgRuleExec findHmPanelKey(long masterSn, long sn, int keyId) {
		if (if_devices == null || if_devices.size() <= 0)
			return null;

		for (int i = 0; i < if_devices.size(); ++i) {
			LnkgRuleTriggerDeviceConfig trigger = if_devices.get(i);
			if (trigger != null) {
				if (trigger.findRuleMasterSn(sn) == masterSn)
				{
					if (trigger.findHmPanelKeyId(keyId))
						return this;
				}
			}
		}
		return null;
	}
}
