/*
 * Holds the process-wide logging switches read by Logger. DEBUG_ALL is the one mutable flag and is
 * combined with each logger's own flag when that logger is built, while the module flags are fixed
 * compile-time values.
 */
package com.ixnezo.utils.logger;

/**
 * 日志打印工具配置文件
 */
public class LoggerConfig
{
	public static final boolean WRITEFILE = false; //写日志标志
	/**
	 * Not final, so initLogger can change it at runtime; Logger reads it only in its constructor,
	 * so call initLogger before creating loggers for the change to reach them.
	 */
	public static boolean DEBUG_ALL = true; //默认所有日志都打开
	
	//各个模块的配置信息
		//该文件中的各个模块都引用模块名对应的debug字段
	public static final boolean DEBUG_COMM = true;
	public static final boolean DEBUG_USER = true;
	public static final boolean DEBUG_PHONE = true;
	public static final boolean DEBUG_BIND_PHONE = true;
	public static final boolean DEBUG_DEVICE = true;
	public static final boolean DEBUG_BITMAP = true;
	public static final boolean DEBUG_HTTP = true;
	public static final boolean DEBUG_EQUIPMENT = true;
	public static final boolean DEBUG_SCENE = true;
	public static final boolean DEBUG_SKIN = true;
	public static final boolean DEBUG_AREA = true;
	public static final boolean DEBUG_VIDEO = true;
	public static final boolean DEBUG_ANNOTATION = true;
	public static final boolean DEBUG_FILE = true;
	public static final boolean DEBUG_LEARN = true;
	public static final boolean DEBUG_ALARM = true;
    public static final boolean DEBUG_ACTIVITY = true;
    public static final boolean DEBUG_CLIB = true;
	public static void initLogger(boolean enable)
	{
		LoggerConfig.DEBUG_ALL = enable;
	}
}
