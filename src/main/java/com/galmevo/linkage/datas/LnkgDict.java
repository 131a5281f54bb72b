/*
 * Copies a ClibLnkgDict's key and value into new byte arrays, so later changes to the
 * ClibLnkgDict's arrays do not reach this object; null arrays stay null.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgDict;

import java.util.Arrays;

/**
 * 联动字典数据实体类
 * 分离fastjson与clib实体类
 * 
 */
public class LnkgDict {
	public byte[] key;
	public byte[] value;
	
	public LnkgDict(ClibLnkgDict dict) {
		if (dict.key == null) {
			key = null;
		} else {
			key = Arrays.copyOf(dict.key, dict.key.length);
		}
		if (dict.value == null) {
			value = null;
		} else {
			value = Arrays.copyOf(dict.value, dict.value.length);
		}
	}
}
