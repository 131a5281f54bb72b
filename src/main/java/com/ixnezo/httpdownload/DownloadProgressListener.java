/*
 * Callback given a running byte count; FileDownloader calls it on the thread that runs download.
 */
package com.ixnezo.httpdownload;

/**
 * Told how many bytes a FileDownloader has saved so far.
 */
public interface DownloadProgressListener {
	void onDownloadSize(int size);
}
