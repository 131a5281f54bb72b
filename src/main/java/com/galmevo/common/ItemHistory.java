/*
 * A serializable fastjson record pairing a device serial number and an integer last time with its
 * history list, stored under the key "historys".
 */
package com.galmevo.common;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * User历史配置文件
 *
 * @param <T>
 */
class ItemHistory<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "sn")
    public long sn = 0;

    @JSONField(name = "lastTime")
    public int lastTime = 0;

    @JSONField(name = "historys")
    public ArrayList<T> historys = null;
}
