/*
 * Wraps a module rule's export config so ruleJsonString can rebuild rule JSON through the
 * manifest.
 */
package com.galmevo.linkage.datas;

/**
 * 需要被导出的联动规则
 */
public class LnkgRuleExport extends LnkgRuleBase {

	public LnkgModuleExport config; // 配置信息

	public LnkgRuleExport(LnkgRule rule) {
		this.ruleId = rule.ruleId;
		this.enable = rule.enable;
		this.state = rule.state;
		this.last_exec_time = rule.last_exec_time;
		this.config = rule.config;
	}

	/**
	 * Leaves ruleId, enable, state and last_exec_time at their Java defaults.
	 */
	public LnkgRuleExport(LnkgModuleExport config) {
		this.config = config;
	}

	@Override
	public String ruleJsonString(LnkgManifest manifest) throws Exception{
		return config.toRuleJson(manifest);
	}
}
