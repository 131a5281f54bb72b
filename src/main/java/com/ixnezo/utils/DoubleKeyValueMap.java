/*
 * Two-level map in which an outer ConcurrentHashMap keyed by K1 holds one inner ConcurrentHashMap
 * per K1, keyed by K2. put creates inner maps on demand. Removing single K2 entries leaves an
 * empty inner map, which getFirstKeys and containsKey(key1) still report. get(key1), getFirstKeys
 * and getAllValues(key1) return live views of the maps.
 */
package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DoubleKeyValueMap<K1, K2, V> {
    private ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>> k1_k2V_map =
            new ConcurrentHashMap<K1, ConcurrentHashMap<K2, V>>();

    /**
     * ConcurrentHashMap rejects null keys and values, so such calls are silently ignored instead
     * of throwing. If the K1 entry vanishes between containsKey and get, the null branch installs
     * a fresh inner map.
     */
    public void put(K1 key1, K2 key2, V value) {
        if (null == key1 || null == key2 || null == value) { return; }

        if (k1_k2V_map.containsKey(key1)) {
            ConcurrentHashMap<K2, V> tmp = k1_k2V_map.get(key1);
            if (tmp != null) {
                tmp.put(key2, value);
            } else {
                tmp = new ConcurrentHashMap<K2, V>();
                tmp.put(key2, value);
                k1_k2V_map.put(key1, tmp);
            }
        } else {
            ConcurrentHashMap<K2, V> tmp = new ConcurrentHashMap<K2, V>();
            tmp.put(key2, value);
            k1_k2V_map.put(key1, tmp);
        }
    }

    public Set<K1> getFirstKeys() {
        return k1_k2V_map.keySet();
    }

    public ConcurrentHashMap<K2, V> get(K1 key1) {
        return k1_k2V_map.get(key1);
    }

    /**
     * Returns null when either the K1 group or the K2 entry is missing.
     */
    public V get(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> tmp = k1_k2V_map.get(key1);
        return (tmp == null) ? null : tmp.get(key2);
    }

    public Collection<V> getAllValues(K1 key1) {
        ConcurrentHashMap<K2, V> tmp = k1_k2V_map.get(key1);
        return (tmp == null) ? null : tmp.values();
    }

    /**
     * Flattens every group into a new ArrayList. For example, {a:{1:x,2:y}, b:{3:z}} gives x, y
     * and z in map iteration order.
     */
    public Collection<V> getAllValues() {
        Collection<V> tmp = null;
        Set<K1> keys = k1_k2V_map.keySet();
        if (keys != null) {
            tmp = new ArrayList<V>();
            for (K1 key : keys) {
                Collection<V> eachGroupDevValue = k1_k2V_map.get(key).values();
                if (eachGroupDevValue != null) {
                    tmp.addAll(eachGroupDevValue);
                }
            }
        }
        return tmp;
    }

    public boolean containsKey(K1 key1, K2 key2) {
        if (k1_k2V_map.containsKey(key1)) {
            return k1_k2V_map.get(key1).containsKey(key2);
        }
        return false;
    }

    public boolean containsKey(K1 key1) {
        return k1_k2V_map.containsKey(key1);
    }

    /**
     * Counts leaf values across all groups, not K1 keys, so the example above gives 3.
     */
    public int size() {
        int size = 0;
        if (k1_k2V_map.size() != 0) {
            for (ConcurrentHashMap<K2, V> tmp : k1_k2V_map.values()) {
                size += tmp.size();
            }
        }

        return size;
    }

    public void remove(K1 key1) {
        k1_k2V_map.remove(key1);
    }

    /**
     * Removes only the leaf; an emptied inner map stays under key1.
     */
    public void remove(K1 key1, K2 key2) {
        ConcurrentHashMap<K2, V> tmp = k1_k2V_map.get(key1);
        if (tmp != null) {
            tmp.remove(key2);
        }
    }

    /**
     * Inner maps are cleared first, so an inner map a caller obtained through get(key1) also ends
     * up empty.
     */
    public void clear() {
        if (k1_k2V_map.size() > 0) {
            for (ConcurrentHashMap<K2, V> value : k1_k2V_map.values()) {
                value.clear();
            }

            k1_k2V_map.clear();
        }
    }
}
