/*
 * A serializable fastjson container for per-device ItemHistory entries under "historySet". The
 * list starts empty, not null.
 */
package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 多设备历史配置集合
 * @param <T>
 *
 */

class HistoryModel<T> implements Serializable {
    private static final long serialVersionUID = 2L;
    
    @JSONField(name = "historySet")
    public ArrayList<ItemHistory<T>> historySet = new ArrayList<ItemHistory<T>>();
	
}
