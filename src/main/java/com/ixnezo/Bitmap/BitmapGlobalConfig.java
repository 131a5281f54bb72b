/*
 * Holds the global cache options and creates the BitmapCache on first use. All the clear methods
 * go through that lazily created cache, passing a uri through when one is given.
 */
package com.ixnezo.Bitmap;

import android.content.Context;

/**
 * Settings shared by all bitmap loads: the memory cache switch and size (in bitmaps) and the
 * cache itself.
 */
public class BitmapGlobalConfig {
	public static final int DEFAULT_MEMORY_CACHE_SIZE = 100;

	private boolean memoryCacheEnabled = true;
	private int memoryCacheSize = DEFAULT_MEMORY_CACHE_SIZE;
	private BitmapCache bitmapCache;

	public BitmapGlobalConfig(Context context) {
	}

	/**
	 * Synchronized so that callers get one shared cache; it is built with this config, and its
	 * memory cache is set up once.
	 */
	public synchronized BitmapCache getBitmapCache() {
		if (bitmapCache == null) {
			bitmapCache = new BitmapCache(this);
			bitmapCache.initMemoryCache();
		}
		return bitmapCache;
	}

	public boolean isMemoryCacheEnabled() {
		return memoryCacheEnabled;
	}

	public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
		this.memoryCacheEnabled = memoryCacheEnabled;
	}

	public int getMemoryCacheSize() {
		return memoryCacheSize;
	}

	/**
	 * On a config whose cache was never built, a clear creates the cache first.
	 */
	public void clearCache() {
		getBitmapCache().clearCache();
	}

	public void clearMemoryCache() {
		getBitmapCache().clearMemoryCache();
	}

	public void clearCache(String uri) {
		getBitmapCache().clearCache(uri);
	}

	public void clearMemoryCache(String uri) {
		getBitmapCache().clearMemoryCache(uri);
	}
}
