/*
 * Installs itself as the default handler for uncaught exceptions. init must run, with a context,
 * before any crash it should catch: it keeps the previous default handler and puts this one in its
 * place. On a crash it logs the exception and writes the stack trace to
 * files/crash/crash-<time>.log. It then passes the exception to the kept handler.
 */
package com.ixnezo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions, dumps each one into a file under the app's files/crash folder and
 * logs it, then hands it on to the system's handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so the crash still reaches it after the dump.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.Activity.e("uncaught exception in " + thread.getName(), ex);
		File dir = new File(context.getFilesDir(), "crash");
		// The result of mkdirs is ignored; if the folder is missing, FileWriter throws an
		// IOException, which is caught below.
		dir.mkdirs();
		// Names have one-second resolution, and FileWriter overwrites, so a second crash in the
		// same second replaces the first file.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, name)));
			ex.printStackTrace(writer);
		} catch (IOException e) {
			Log.File.e("write crash file failed", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		// Called only after the writer is closed, so the dump is on disk before the exception is
		// passed on.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
