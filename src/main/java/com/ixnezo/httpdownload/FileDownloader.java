/*
 * Opens one HTTP connection, streams the body into saveDir under a name taken from the url, and
 * reports the running total to the listener. fileSize starts at -1, takes the server's content
 * length once the response is accepted, and ends as the real count of bytes saved.
 */
package com.ixnezo.httpdownload;

import android.content.Context;

import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at a url into a folder, under the last part of the url's path, telling a
 * listener the bytes saved as it goes; the last report, equal to getFileSize(), comes once the
 * file is complete.
 */
public class FileDownloader {
	private static final int TIMEOUT_MS = 10 * 1000;

	private String downloadUrl;
	private File saveDir;
	private int threadNum;
	private int fileSize = -1;

	/** threadNum: connections to fetch with; the file is fetched in one piece, callers give 1. */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
	}

	/** Size of the file in bytes, known once download has started (-1 before). */
	public int getFileSize() {
		return fileSize;
	}

	public void download(DownloadProgressListener listener) throws IOException {
		Log.File.d("download " + downloadUrl + " with " + threadNum + " thread(s)");
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200 becomes an IOException, and no file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download " + downloadUrl + " failed: " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; no interim progress is
			// then reported, only the final count.
			fileSize = conn.getContentLength();
			// Creates the folder if needed; if the file still cannot be opened, the
			// FileOutputStream below throws.
			saveDir.mkdirs();
			File file = new File(saveDir, fileName());
			int saved = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					saved += len;
					// Interim reports stay below the full size, so the final report is the only
					// one equal to it. Example: a 20000-byte file read in full 8192-byte buffers
					// reports 8192 and 16384, then 20000.
					if (fileSize > 0 && saved < fileSize && listener != null) {
						listener.onDownloadSize(saved);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The counted bytes replace the header value, so getFileSize is right even when the
			// length was unknown.
			fileSize = saved;
			if (listener != null) {
				listener.onDownloadSize(saved);
			}
		} finally {
			conn.disconnect();
		}
	}

	private String fileName() {
		String path = downloadUrl;
		// The query string is cut off first, so .../fw.bin?x=1 is saved as fw.bin.
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
