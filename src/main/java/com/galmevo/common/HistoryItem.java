/*
 * A serializable, fastjson-mapped record of one device's stored history: its serial number, last
 * index, last read index, version and item list, which is written under the JSON key "historys".
 */
package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * User历史配置文件
 * @param <T> 泛型
 *
 */
class HistoryItem<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "sn")
    public long sn = 0;
	
	@JSONField(name = "lastIndex")
	public int lastIndex  = 0;
	
	@JSONField(name = "lastReadIndex")
	public int lastReadIndex = 0;
			
	@JSONField(name = "version")
	public int version = 0;
	
	@JSONField(name = "historys")
	public List<T> histories = null;

}
