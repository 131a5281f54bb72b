/*
 * Adds resizing and a key check to Android's LruCache.
 */
package com.ixnezo.Bitmap;

import android.util.LruCache;

/**
 * Least-recently-used cache that holds at most maxSize entries.
 */
public class LruMemoryCache<K, V> extends LruCache<K, V> {

	public LruMemoryCache(int maxSize) {
		super(maxSize);
	}

	public void setMaxSize(int maxSize) {
		resize(maxSize);
	}

	public boolean containsKey(K key) {
		// Checks a copy of the entries, so the lookup does not count as a use for eviction order.
		return snapshot().containsKey(key);
	}
}
