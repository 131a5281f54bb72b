/*
 * Collects every regular file under a folder, recursively, and writes them into one zip on a new
 * thread, naming each entry by its path relative to the folder. onStart runs synchronously on the
 * calling thread before the worker starts. Progress, success and errors are posted to the main
 * looper, so the caller may touch its UI from them. All posts go in order to one handler, so
 * onSuccess always arrives after the last onProgress, and an error ends the run with no success
 * call.
 */
package com.galmevo.airplug.detect;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the detect logs of a folder into one file on a worker thread for the diagnosis upload;
 * the callback runs on the main thread with the progress in percent.
 */
public class ZipHelper {
	/** The source folder does not exist. */
	public static final int ERR_NO_SRC = 1;
	/** The source folder holds no file. */
	public static final int ERR_EMPTY = 2;
	/** Reading or writing failed. */
	public static final int ERR_IO = 3;

	public interface Callback {
		void onStart();

		void onProgress(int length);

		void onSuccess(ZipParams params);

		void onError(int errNo, String desc);
	}

	/** What was zipped: the source folder, the zip file and the number of files. */
	public static class ZipParams {
		public String srcPath;
		public String destFile;
		public int fileCount;

		@Override
		public String toString() {
			return "ZipParams [srcPath=" + srcPath + ", destFile=" + destFile + ", fileCount=" + fileCount + "]";
		}
	}

	public static void zip(final String srcPath, final String destFile, final Callback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callback.onStart();
		new Thread() {
			@Override
			public void run() {
				final List<File> files = new ArrayList<File>();
				File src = new File(srcPath);
				if (!src.exists()) {
					postError(handler, callback, ERR_NO_SRC, "no source " + srcPath);
					return;
				}
				listFiles(src, files);
				if (files.isEmpty()) {
					postError(handler, callback, ERR_EMPTY, "nothing in " + srcPath);
					return;
				}
				try {
					// A failure at any file aborts the whole zip with ERR_IO and the exception
					// message as the description.
					ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destFile));
					byte[] buffer = new byte[8192];
					for (int i = 0; i < files.size(); i++) {
						File f = files.get(i);
						// Relativising against the folder's URI keeps subfolders in the entry
						// name: folder /sdcard/log and file /sdcard/log/a/b.txt give the entry
						// a/b.txt.
						out.putNextEntry(new ZipEntry(src.toURI().relativize(f.toURI()).getPath()));
						FileInputStream in = new FileInputStream(f);
						int len;
						while ((len = in.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
						in.close();
						out.closeEntry();
						// Counts files done, not bytes: with 3 files the callback hears 33, 66 and
						// 100.
						final int percent = (i + 1) * 100 / files.size();
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.onProgress(percent);
							}
						});
					}
					out.close();
				} catch (IOException e) {
					postError(handler, callback, ERR_IO, e.getMessage());
					return;
				}
				final ZipParams params = new ZipParams();
				params.srcPath = srcPath;
				params.destFile = destFile;
				params.fileCount = files.size();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(params);
					}
				});
			}
		}.start();
	}

	private static void listFiles(File dir, List<File> files) {
		// A plain file is treated as a one-element listing. A null listing, as for an unreadable
		// folder, adds nothing, and empty subfolders produce no entry.
		File[] children = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
		if (children == null) {
			return;
		}
		for (File f : children) {
			if (f.isDirectory()) {
				listFiles(f, files);
			} else {
				files.add(f);
			}
		}
	}

	private static void postError(Handler handler, final Callback callback, final int errNo, final String desc) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(errNo, desc);
			}
		});
	}
}
