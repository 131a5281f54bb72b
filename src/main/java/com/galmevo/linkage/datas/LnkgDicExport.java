/*
 * Copies an LnkgDict's key and value into new byte arrays, so the export does not share buffers
 * with its source; null arrays stay null.
 */
package com.galmevo.linkage.datas;

import java.util.Arrays;

/**
 * 联动字典数据实体类
 * 分离fastjson与clib实体类
 * 
 */
public class LnkgDicExport {
	public byte[] key;
	public byte[] value;
	
	public LnkgDicExport(LnkgDict dict) {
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
