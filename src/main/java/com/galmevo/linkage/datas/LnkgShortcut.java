/*
 * Copies a native shortcut slot's validity, name and bound rule id into plain fields.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShortcut;

public class LnkgShortcut {
	public boolean isBound;			// 是否已经绑定
	public String name;				// 自定义名称
	public int bindRuleId;			// 绑定的规则id

	public LnkgShortcut(ClibLnkgShortcut clibShortcut) {
		isBound = clibShortcut.valid;
		name = clibShortcut.name;
		bindRuleId = clibShortcut.rule_id;
	}

}
