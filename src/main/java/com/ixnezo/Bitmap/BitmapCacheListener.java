package com.ixnezo.Bitmap;

/**
 * Callbacks for cache operations; the String variants carry the uri that the operation applied to.
 */
public interface BitmapCacheListener {
	public void onInitMemoryCacheFinished();
	public void onClearMemoryCacheFinished();
	public void onClearMemoryCacheFinished(String uri);
	public void onClearDiskCacheFinished();
	public void onClearDiskCacheFinished(String uri);
	public void onClearCacheFinished();
	public void onClearCacheFinished(String uri);
	public void onFlushCacheFinished();
	public void onCloseCacheFinished();
	public void onInitDiskFinished();

}
