/*
 * Hands a saved file or folder path to MediaScannerConnection so it shows up in the gallery,
 * without waiting for the result.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to add a saved file or folder to the gallery.
 */
public class MediaScanner {
	private static final String FILE_SCHEME = "file://";

	private Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	/** path may start with file://; an empty mimeType lets the scanner find it from the name. */
	public void scanFile(String path, String mimeType) {
		// The prefix is removed because the scanner is given plain file paths.
		if (path.startsWith(FILE_SCHEME)) {
			path = path.substring(FILE_SCHEME.length());
		}
		String[] types = (mimeType == null || mimeType.length() == 0) ? null : new String[] { mimeType };
		// No completion callback is passed, so the caller is never told when the scan ends.
		MediaScannerConnection.scanFile(context, new String[] { path }, types, null);
	}
}
