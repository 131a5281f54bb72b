/*
 * Writes timestamped lines from network detection into a per-session log file under the app's
 * files directory, and on release copies the newest log to a fixed file name. The single instance
 * holds the application context and wipes the log directory when it is first created, so every
 * process starts with no logs. The first append opens a file named after the current time, and
 * later appends reuse that stream until release closes it; the next append after that starts a new
 * file. One SimpleDateFormat serves both file names and line stamps, so each use sets its pattern
 * first.
 */
package com.galmevo.airplug.detect;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DetectLogHelper {
	private static final String NETWORK_DETECT_LOG = "network_detect.log";

	private static DetectLogHelper sInstance = null;
	private Context mContext = null;
	private boolean mDebug = true;

	/**
	 * The empty pattern is always replaced through applyPattern before this formatter is used.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("", Locale.getDefault());
	private FileOutputStream mFileOutputStream = null; 
	
	private DetectLogHelper(Context ctx){
		super();
		// Keeps the application context, so the singleton does not hold on to the caller's
		// Activity.
		mContext = ctx.getApplicationContext();
		// Logs from earlier runs are deleted as soon as the helper is first obtained.
		deleteAllLog();
	}
	
	/***
	 * 单例获取
	 * @param ctx
	 * @return
	 */
	public static DetectLogHelper getInstance(Context ctx){
		if(null == sInstance){
			synchronized (DetectLogHelper.class) {
				if(null == sInstance){
					sInstance = new DetectLogHelper(ctx);
				}
			}
		}
		return sInstance;
	}

	/***
	 * 获取日志文件路径
	 * @return
	 */
	private String getAppDetectLogFile(){
		StringBuilder builder = new StringBuilder();
		builder.append(mContext.getFilesDir().getAbsoluteFile());
		builder.append(File.separator).append("detect_log");
		return builder.toString();
	}

	private String getFormatLogFileName(){
		StringBuilder builder = new StringBuilder();
		// Zero-padded, year-first fields make file names sort in time order, which getLatestLog
		// depends on.
		mDateFormat.applyPattern("yyyy_MM_dd_HH_mm_ss");
		//创建文件名称
		builder.append("detect_").append(mDateFormat.format(new Date()));
		return builder.append(".log").toString();
	}

	/***
	 * 检查文件输出流
	 */
	private boolean checkOrCreateFileStream(){
		// Returns true when a stream already exists or was just opened, and false only if the file
		// could not be opened.
		boolean state = false;

		try {
			if(mFileOutputStream == null){//检查FileOutputStream对象

				//获取日志文件路径
				String logDir = getAppDetectLogFile();
				//创建日志文件
				File logFile = new File(logDir,getFormatLogFileName());
				if(!logFile.exists() && logFile.getParentFile() != null){
					logFile.getParentFile().mkdirs();
				}
				//创建FileOutputStream对象
				mFileOutputStream = new FileOutputStream(logFile);
				if(mDebug){
					Log.Activity.i("DetectNetwork Current logFile:" + logFile);
				}
			}
			state = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return state;
	}

	/***
	 * 创建完整的日志信息，包含时间
	 * @param log
	 * @return
	 */
	private String createFullLogText(String log){
		StringBuilder builder = new StringBuilder();
		mDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss.SSS");

		builder.append(mDateFormat.format(new Date())).append(":");
		builder.append(log).append("\n");
		return builder.toString();
	}

	/***
	 * 添加日志
	 * @param log
	 */
	public void append(String log){
		//将日志信息写入到日志文件中
		try {
			if(checkOrCreateFileStream()){

				// Each line is flushed at once, so the file stays complete even if release is
				// never called.
				mFileOutputStream.write(createFullLogText(log).getBytes());
				mFileOutputStream.flush();
				if(mDebug){
					Log.Activity.i("DetectNetwork Current LogText:" + log);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 释放该日志操作对象
	 */
	public void release(){
		try {
			if(mFileOutputStream != null){
				mFileOutputStream.flush();
				mFileOutputStream.close();
				// Clearing the field makes the next append open a fresh file.
				mFileOutputStream = null;
				if(mDebug){
					Log.Activity.i("DetectNetwork Release DetectLog Helper");
				}
			}

			//将当前生成的这个日志文件拷贝到私有目录下
			transferFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 将文件列表整合里面最新的日志文件，将它复制到私有目录下.
	 */
	private void transferFiles(){
		// The copy runs whenever a log file exists, even if no stream was opened in this session.
		File log = getLatestLog();
		if(log == null || !log.exists()){
			return ;
		}

		//获取目标日志路径
		StringBuilder builder = new StringBuilder();
		builder.append(mContext.getFilesDir().getAbsoluteFile());
		builder.append(File.separator).append(mContext.getPackageName());
		builder.append(File.separator).append("log");
		// The target is filesDir/<package name>/log/network_detect.log, and it is replaced on
		// every release.
		File originLog = new File(builder.toString(), NETWORK_DETECT_LOG);

		if(originLog.exists()){
			originLog.delete();
		}

		try {
			FileInputStream inputStream = new FileInputStream(log);
			FileOutputStream outputStream = new FileOutputStream(originLog);
			byte[]buffer = new byte[4096];
			int readed = 0;
			while((readed = inputStream.read(buffer)) != -1){
				outputStream.write(buffer, 0, readed);
			}

			inputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 设置是否启动debug
	 * @param abled
	 */
	public void setDebug(boolean abled){
		mDebug = abled;
	}

	/***
	 * 获取最新创建的一个日志文件
	 * @return
	 */
	public File getLatestLog(){
		File[] logs = getAllLogs();
		File inLog = null;

		if(logs != null && logs.length > 0){

			inLog = new File("");//文件名中含时间戳，按名称比较
			// Keeps the file whose name sorts highest; with the timestamped names that is the
			// newest log.
			for(File f : logs){
				if(f.getName().compareTo(inLog.getName()) > 0){
					inLog = f;
				}
			}
		}
		return inLog;
	}

	/***
	 * 获取日志列表
	 * @return
	 */
	public File[] getAllLogs(){
		File f = new File(getAppDetectLogFile());

		// listFiles returns null if the directory is missing, which getLatestLog checks for; the
		// filter accepts any name ending in "log".
		File files[] = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {

				return filename.endsWith("log");
			}
		});
		return files;
	}

	/***
	 * 删除所有的日志
	 */
	public void deleteAllLog(){
		// Removes the whole detect_log directory; checkOrCreateFileStream recreates it with mkdirs
		// when it opens the next file.
		File f = new File(getAppDetectLogFile());

		if(f.exists()){
			FileUtils.deleteDirectory(f.getAbsolutePath());
		}
	}
}
