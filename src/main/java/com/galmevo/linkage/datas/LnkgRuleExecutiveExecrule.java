/*
 * Holds the ids of the rules that a then entry runs.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 执行规则的then配置项, exec_rules为要执行的规则id列表
 */
public class LnkgRuleExecutiveExecrule {
	public ArrayList<Integer> exec_rules;
}
