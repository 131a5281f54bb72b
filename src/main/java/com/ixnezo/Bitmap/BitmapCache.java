package com.ixnezo.Bitmap;

import android.graphics.Bitmap;

/**
 * In-memory cache for bitmaps.
 *
 */
public class BitmapCache {
	private BitmapGlobalConfig globalConfig;
	private LruMemoryCache<String, Bitmap> mMemoryCache;
	public BitmapCache(BitmapGlobalConfig globalConfig) {
		// Constructing a cache also turns memory caching on in the shared config.
		if (globalConfig == null) {
			throw new IllegalArgumentException("globalConfig may not be null");
		}
		this.globalConfig = globalConfig;
		this.globalConfig.setMemoryCacheEnabled(true);
	}

	public void initMemoryCache() {
		// Empties any existing cache before it is replaced, ignoring errors. The new size is read
		// from globalConfig at call time.
		if (mMemoryCache != null) {
			try {
				clearMemoryCache();
			} catch (Throwable e) {
			}
		}
		// Set up mMemoryCache instance
		mMemoryCache = new LruMemoryCache<String, Bitmap>(globalConfig.getMemoryCacheSize());
	}

	public void setMemoryCacheSize(int size){
		// Has no effect before initMemoryCache.
		if (mMemoryCache != null){
			mMemoryCache.setMaxSize(size);
		}
	}

	public void addBitmapToMemoryCache(String uri, BitmapDisplayConfig config,
									   Bitmap bitmap) {
		// Skips a null uri or bitmap, a disabled config, or an uninitialized cache.
		if (uri != null && bitmap != null && globalConfig.isMemoryCacheEnabled()
				&& mMemoryCache != null) {
			// Add bitmap to cache
			mMemoryCache.put(uri, bitmap);
		}
	}

	public int getCacheSize()
	{
		return mMemoryCache!=null?mMemoryCache.size():0;
	}

	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
		Bitmap bitmap = null;
		if (uri != null && mMemoryCache != null && globalConfig.isMemoryCacheEnabled()) {
			bitmap = mMemoryCache.get(uri);
		}
		return bitmap;
	}

	public void removeBimap(String key)
	{
		// Only this removal recycles the bitmap, so callers must not draw it afterwards. It does
		// nothing while caching is disabled.
		if(key!=null&& mMemoryCache!=null&&globalConfig.isMemoryCacheEnabled()){
			Bitmap b = mMemoryCache.remove(key);
			if(b!=null)
				b.recycle();
		}
	}
	public boolean containsKey(String key){
		// Unlike getBitmapFromMemCache, this ignores isMemoryCacheEnabled.
		if (key==null || mMemoryCache==null) return false;
		return mMemoryCache.containsKey(key);
	}

	/**
	 * Clears all caches.
	 */
	public void clearCache() {
		clearMemoryCache();
	}

	/**
	 * Clears memory cache.
	 */
	public void clearMemoryCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}
	}

	/**
	 * Clears cache for {@code uri}.
	 */
	public void clearCache(String uri) {
		if(uri!=null)
		{
			clearMemoryCache(uri);
		}
	}

	/**
	 * Clears memory cache for {@code uri}.
	 */
	public void clearMemoryCache(String uri) {
		if (uri != null && mMemoryCache != null) {
			// Removes until the key is gone. Unlike removeBimap, the bitmaps are not recycled.
			while(mMemoryCache.containsKey(uri))
			mMemoryCache.remove(uri);
		}
	}

}
