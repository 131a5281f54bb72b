/*
 * Holds one config item's current value together with its global tab position and type, copied
 * from an LnkgConfigItemDigest or filled from JSON or an export.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

public class LnkgGlobalConfigItemDigest {
	/* 当前设置的值 */
	Object set_value;
	/* 
	配置位置（全局配置区域tab分类）
	枚举:
	0 –脚本模块，无时限
	1 –脚本模块，有时限
	2 –延时模块
	3 –测试电路模块
	*/
	public Integer config_pos;
	/*
	配置类型
	枚举类型:
	0 –固定模块
	1 –用户能拖动代替的模块
	*/
	public Integer config_type;
	
	public LnkgGlobalConfigItemDigest() {}
	
	public LnkgGlobalConfigItemDigest(LnkgConfigItemDigest configDigest) {
		set_value = configDigest.set_value;
		config_pos = configDigest.config_pos;
		config_type = configDigest.config_type;
	}
	
	/**
	 * Null input, and types other than Integer or JSONArray, are ignored and the previous value is
	 * kept; a JSONArray such as [1, 2] becomes an ArrayList<Integer> of the same size.
	 */
	public void setSet_value(Object value) {
		if (value == null) {
			return;
		}
		
		if (value instanceof Integer) {
			set_value = ((Integer)value).intValue();
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray)value;
			ArrayList<Integer> intArray = new ArrayList<Integer>(array.size());
			for (int i = 0; i < array.size(); ++i) {
				intArray.add(array.getInteger(i));
			}
			set_value = intArray;
		}
	}
	
	public Object getSet_value() {
		return set_value;
	}
	
	/**
	 * Unlike setSet_value, this does no type conversion or null filtering: the export's value is
	 * stored as it is returned.
	 */
	void setConfigValues(LnkgConfigItemExport exportConfig) {
		if (exportConfig != null) {
			set_value = exportConfig.getConfigValue();
		}
	}
	
	/**
	 * Stores the enum's ordinal, not the enum itself, matching the Integer fields.
	 */
	void setGlobalPos(LnkgConfigItemDigest.POS pos) {
		config_pos = pos.ordinal();
	}
	
	void setGlobalType(LnkgConfigItemDigest.TYPE type) {
		config_type = type.ordinal();
	}
}
