/*
 * Downloads one or several files over HTTP on a background thread and reports the result to a
 * caller's Handler as a Message with what set to MSG_WHAT. startDownloadFile and
 * startDownloadFiles store the handler and the thread in shared fields, build a target directory
 * under fileUtils.dirForApp(), and call startDownloadTask once per file. stopTask raises the stop
 * flag, which startDownloadFiles checks between files. Because mThread and mHandler are single
 * fields, each new download replaces the references to the previous thread and handler.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.SystemDefaultHttpClient;

public class DownloadFile
{
	/**
	 * Result bundles use DOWNLOAD_MSG for the success flag, DOWNLOAD_IMG for a single file's path,
	 * DOWNLOAD_IMGS for a batch's path array and DOWNLOAD_IS_SINGLE_TASK to tell the two apart.
	 */
	public static final int MSG_WHAT = 255;
	public static final String DOWNLOAD_IMG = "DownloadFile.img";
	public static final String DOWNLOAD_IMGS = "DownloadFile.imgs";
	public static final String DOWNLOAD_MSG = "DownloadFile.download_successfully";
	public static final String DOWNLOAD_IS_SINGLE_TASK = "DownloadFile.is_single_task";
	
	public final int DOWNLOAD_TYPE_ALERT = 1;
	public final int DOWNLOAD_TYPE_NO_ALERT = 2;
	/**
	 * getInstance creates this shared instance lazily from the application context; the public
	 * constructor still allows separate instances.
	 */
	static private DownloadFile _instance = null;

	private Context context;
	
	private Thread mThread;
	Handler mHandler;
	/**
	 * stopTask sets this flag, and only startDownloadFiles resets it to false.
	 */
	boolean stop;
	
	FileUtils fileUtils;

	public static DownloadFile getInstance(Context context) {
		if (null == _instance) {
			_instance = new DownloadFile(context.getApplicationContext());
		}
		return _instance;
	}

	public DownloadFile(Context context) {
		this.context = context.getApplicationContext();
		this.fileUtils = new FileUtils(this.context);
	}
	
	/**
	 * Does nothing without a live thread. Otherwise it waits up to one second, interrupts the
	 * thread if it is still running, and drops the reference; if the join itself is interrupted,
	 * mThread is kept.
	 */
	public void stopTask() {
		if (null != this.mThread && this.mThread.isAlive()) {
			stop = true;
			try {
				this.mThread.join(1000);
				if (this.mThread.isAlive()) {
					this.mThread.interrupt();
				}
				this.mThread = null;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Returns true only on status 200, a non-null content stream and a fully written body. Any
	 * exception, including the ones thrown here for a bad status or a missing stream, is logged
	 * and yields false. The file lands at getSDPATH()/dir/name, and an existing file there is
	 * deleted first.
	 */
	final boolean startDownloadTask(String url, String name, String dir) {
		boolean success = false;
	    InputStream is = null;
	    FileOutputStream fos = null;
		try {
			HttpClient httpClient = new SystemDefaultHttpClient(); // honours the JVM proxy settings
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.Http.d("Download error");
				throw new RuntimeException("status " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			if (is == null) {
				Log.Http.d("Download error");
				throw new RuntimeException("stream is null");
			}
			
			StringBuffer sb = new StringBuffer();
			sb.append(this.fileUtils.getSDPATH());
			sb.append("/").append(dir).append("/").append(name);
			
			File file = new File(sb.toString());
			if(file.exists() ) file.delete();
			fos = new FileOutputStream(file);
			// Reads in 1 MiB chunks and writes only ch bytes, because the last read may fill part
			// of the buffer; a 2.5 MiB body is written as 1, 1 and 0.5 MiB.
			byte[] buf = new byte[1024*1024];
			int ch = -1;
			while((ch = is.read(buf)) != -1) {
				fos.write(buf,0,ch);
			}
			fos.flush();
			success = true;
		} catch (Exception e) {
			Log.Http.d("Download error ");
			e.printStackTrace();
		}finally{
			try {
				if(fos != null)
						fos.close();
				if(is != null) 
						is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}
	
    /**
     * CreateDir and createFile resolve names under the app's internal files directory, not the
     * fileUtils paths used for downloads.
     */
    private void CreateDir(String dirname)
    {
    	File file = new File(context.getFilesDir()+"/"+dirname);
    	if(!file.exists())
    		file.mkdirs();
    }
    /**
     * An existing file is returned unchanged, and an IOException from createNewFile reaches the
     * caller.
     */
    public File createFile(String fileName)  throws IOException
    {
    	File file = new File(context.getFilesDir()+"/"+fileName);
    	if(!file.exists())
    		file.createNewFile();
    	return file;
    }
   
	
	public void startDownloadFile(final String url, final String name, final String dir, int downloadType, Handler handler)
	{
		this.mHandler = handler;
		mThread = new Thread()
		{
			@Override
			public void run()
			{
				StringBuffer sb = new StringBuffer().append(fileUtils.dirForApp()).append("/").append(dir);
				fileUtils.createSDDir(sb.toString());
				boolean success = startDownloadTask(url, name, sb.toString());
				Bundle bundle = new Bundle();
				// On failure the partial file is deleted and the bundle carries only DOWNLOAD_MSG
				// set to false.
				if (!success) {
					fileUtils.deleteSDFile(sb.append("/").append(name).toString());
				} else {
					bundle.putBoolean(DOWNLOAD_IS_SINGLE_TASK, true);
					bundle.putString(DOWNLOAD_IMG, sb.append("/").append(name).toString());
				}
				bundle.putBoolean(DOWNLOAD_MSG, success);
				if (mHandler != null) {
					synchronized (mHandler) {
						sendHandlerMsg(mHandler, bundle);
					}
				}
			}
		};
		this.mThread.start();
	}

	public void startDownloadFiles(final String[] url, final String[] name, final String dir, Handler handler) {
		this.mHandler = handler;
		stop = false;
		mThread = new Thread() {
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer().append(fileUtils.dirForApp()).append("/").append(dir);
				fileUtils.createSDDir(sb.toString());
				// With an empty url array the loop never runs, so success stays false and the
				// directory is deleted and reported as failed.
				boolean success = false;
				// name must be at least as long as url. After each success, name[i] is replaced in
				// place by its full path, so the caller's own array is what goes out under
				// DOWNLOAD_IMGS. The first failure ends the loop. If stop is set after a file
				// completes, the thread returns without sending any message.
				for (int i = 0; i < url.length; i++) {
					success = startDownloadTask(url[i], name[i], sb.toString());
					if (!success) {
						break;
					}
					if(stop)  {
						return;
					}
					name[i] = sb.toString() + "/" + name[i];
				}
				Bundle bundle = new Bundle();
				if (!success) {
					fileUtils.deleteSDdir(sb.toString());
				} else {
					bundle.putBoolean(DOWNLOAD_IS_SINGLE_TASK, false);
					bundle.putStringArray(DOWNLOAD_IMGS, name);
				}
				bundle.putBoolean(DOWNLOAD_MSG, success);
				if (mHandler != null) {
					synchronized (mHandler) {
						sendHandlerMsg(mHandler, bundle);
					}
				}
			}
		};
		this.mThread.start();
	}
	
	/**
	 * Message.obtain reuses a pooled message; both callers pass mHandler, so sending through the
	 * field reaches the same handler.
	 */
	final void sendHandlerMsg(Handler handler, Bundle bundle) {
		Message msg = Message.obtain();
		msg.what = MSG_WHAT;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

}
