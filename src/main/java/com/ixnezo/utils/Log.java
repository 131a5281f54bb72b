/*
 * Gives each module one Logger with its own tag and its own LoggerConfig switch. Callers log
 * through these constants, as CrashHandler does with Activity and File.
 */
package com.ixnezo.utils;

import com.ixnezo.utils.logger.Logger;
import com.ixnezo.utils.logger.LoggerConfig;

/**
 * The app's named loggers, one per module, each writing to the Android log under its own tag.
 */
public class Log {
	public static final Logger Activity = new Logger("Activity", LoggerConfig.DEBUG_ACTIVITY);
	public static final Logger AirPlug = new Logger("AirPlug", LoggerConfig.DEBUG_DEVICE);
	public static final Logger Annotation = new Logger("Annotation", LoggerConfig.DEBUG_ANNOTATION);
	public static final Logger BindPhone = new Logger("BindPhone", LoggerConfig.DEBUG_BIND_PHONE);
	public static final Logger Bitmap = new Logger("Bitmap", LoggerConfig.DEBUG_BITMAP);
	public static final Logger CLib = new Logger("CLib", LoggerConfig.DEBUG_CLIB);
	/**
	 * Shares DEBUG_CLIB with CLib, so both are switched on and off together.
	 */
	public static final Logger CLibService = new Logger("CLibService", LoggerConfig.DEBUG_CLIB);
	public static final Logger Comm = new Logger("Comm", LoggerConfig.DEBUG_COMM);
	public static final Logger File = new Logger("File", LoggerConfig.DEBUG_FILE);
	public static final Logger Http = new Logger("Http", LoggerConfig.DEBUG_HTTP);
	public static final Logger Video = new Logger("Video", LoggerConfig.DEBUG_VIDEO);
}
