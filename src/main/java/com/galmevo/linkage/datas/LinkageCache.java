/*
 * Caches module JSON, manifest JSON and images by URL, using an in-memory map of entries backed by
 * files on device storage, and notifies CacheRegister listeners once the content is ready.
 * getCache returns at once with whatever is ready: the local path for an image file that already
 * exists, or "" for other cases. The calling listener is registered so that background threads can
 * deliver the result later, whether they read a file or download through ImageGetter or
 * ModuleGetter. Those threads update entries under the cache lock. A listener that rejects JSON
 * causes the file to be deleted and the entry to be marked invalid, so the next getCache fetches
 * it again. Each background thread started here is counted with LinkageManager addDownTask, and
 * its work ends with finishDownTask. init creates the directories and loads the stored module
 * timestamp before use.
 */
package com.galmevo.linkage.datas;

import android.content.Context;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.galmevo.linkage.data.http.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;

public class LinkageCache {

	/**
	 * Module and manifest files both go to the module directory, under a language folder with a
	 * timestamp prefix, while images go straight into the image directory.
	 */
	public enum TYPE {
		TYPE_JSON_MODULE,
		TYPE_JSON_MANIFEST,
		TYPE_IMG
	}
	
	static private final String IMAGE_DIR = "linkage_images";
	static private final String MODULE_DIR = "linkage_modules";
	static private final String LANG_CN_DIR = "cn";
	static private final String LANG_EN_DIR = "en";
	
	private FileUtils fileUtils;
	private Context ctx;
	
	
	
	private LinkageCache(Context c){
		ctx = c;
		fileUtils = new FileUtils(ctx);
	}
	
	/**
	 * update returns false to reject JSON content, and updateImage receives the local file path of
	 * a downloaded image.
	 */
	public interface CacheRegister {
		public boolean update(String url, String file,int timestamp);
		public void updateImage(String url, String file);
	}
	
	/**
	 * INVALID means fetch again on the next getCache; READ means the file exists and an async read
	 * is pending; DOWN means a download is running; OK means the content is final.
	 */
	enum STAT {
		STAT_INVALID,
		STAT_READ,
		STAT_DOWN,
		STAT_OK,
	}
	
	class CacheItem {
		String content;
		STAT stat;
		/**
		 * Collects listeners while the entry is not OK; the shown code never removes them.
		 */
		public HashSet<CacheRegister> register = null;
	}
	/**
	 * Uses double-checked locking, so ctx takes effect only on the first call and is ignored after
	 * that.
	 */
	public static LinkageCache getInstance(Context ctx) {
		if (INSTANCE == null) {
			synchronized (LinkageCache.class) {
				if (INSTANCE == null) {//二重检查
					INSTANCE = new LinkageCache(ctx);
				}
			}
		}
		return INSTANCE;
	}

	public void init() {
		createImageDir();
		createModuleDir();
		// Restores the last module timestamp from Config, so a call with timestamp 0 finds files
		// written in an earlier run.
		cachedModuleTime = Config.getInstance().getLnkgeModuleTime();
	}
	HashMap<String, CacheItem> cache = new HashMap<String, CacheItem>();
	private static LinkageCache INSTANCE = null;
	private int cachedModuleTime = 0;
	public String getCache(String url, TYPE type, CacheRegister register, int timestamp) {
		
		if(type==TYPE.TYPE_JSON_MODULE){
			// Timestamp 0 means "use the last known one". With a stored 5, a call with 0 looks for
			// 5_name. A call with 7 stores and persists 7 and looks for 7_name instead.
			if(timestamp==0){
				timestamp=cachedModuleTime;
			}else{
				if(timestamp!=cachedModuleTime){
					cachedModuleTime=timestamp;
					Config.getInstance().setLnkgModuleTime(timestamp);
				}
			}
		}
		
		CacheItem item;
		synchronized (cache) {
			item = cache.get(url);
			// Entries in READ, DOWN or OK are reused, so repeated calls do not start a second read
			// or download.
			if (item == null || item.stat == STAT.STAT_INVALID) {
				item = new CacheItem();
				// The cache lock is held until the entry is put and the listener added, and the
				// worker threads take the same lock, so they always find the entry and its
				// listener.
				if (isCacheFileExist(url, type,timestamp)) {
					item.content = readCache(url, getCachePath(url, type,timestamp), type,timestamp);
					
					// readCache returns "" for JSON, which leaves it in READ until the async read
					// ends, and returns the non-empty path for images, which makes them OK at
					// once.
					if (item.content.length() == 0) {
						item.stat = STAT.STAT_READ;
					}
					else{
						item.stat = STAT.STAT_OK;
					}
				}else{
					dowload(url, type,timestamp);
					item.stat = STAT.STAT_DOWN;
					item.content = "";
				}
				cache.put(url, item);
			}
			// A listener is added only while the entry is not OK; for an OK entry the caller gets
			// the content directly and no callback.
			if (item != null && item.stat != STAT.STAT_OK) {
				if (item.register == null) {
					item.register = new HashSet<LinkageCache.CacheRegister>();
				}
				item.register.add(register);
			}
		}
		return item.content;
	}

	private void dowload(final String url, final TYPE type,final int timestamp) {
		// Counted before the thread starts; the getter hooks call finishDownTask when the work
		// ends.
		LinkageManager.getInstance().addDownTask(1);
		new Thread() {
			public void run() {
				if (type == TYPE.TYPE_JSON_MODULE||type==TYPE.TYPE_JSON_MANIFEST) {
					downloadModule(url,timestamp);
				}
				else {
					downloadImage(url);
				}
			};
		}.start();
	}

	final void downloadModule(String url,int timestamp) {
		new ModuleGetter(url,timestamp).downloadFile();
	}
	
	final void downloadImage(String url) {
		new ImageGetter(url).downloadImg();
	}
	
	private String getCachePath(String url, TYPE type,int timestamp) {
		return (type == TYPE.TYPE_JSON_MODULE||type==TYPE.TYPE_JSON_MANIFEST) ? moduleJsonPath(url,timestamp) : imgPath(url);
	}

	/**
	 * Unknown languages fall back to en, and module files are kept in a separate folder for each
	 * language.
	 */
	public String langDir() {
		String lang = LANG_EN_DIR;
		switch (LinkageManager.getInstance().getLanguage()) {
		case LinkageManager.LA_LANG_CN:
			lang = LANG_CN_DIR;
			break;
		case LinkageManager.LA_LANG_EN:
			lang = LANG_EN_DIR;
			break;
		default:
			lang = LANG_EN_DIR;
			break;
		}
		return lang;
	}
	
	public void createImageDir() {
		//get the image underlying content directory
		String imagePath = imgPath("tmp");
		File file = new File(imagePath);
		File parentDir = file.getParentFile();
		if(parentDir!=null&&!parentDir.exists()){
			parentDir.mkdirs();
		}
	}

	public void createModuleDir() {
		//get the module content underlying directory
		String modulePath = moduleJsonPath("tmp",0);
		File file = new File(modulePath);
		File parenDir = file.getParentFile();
		if (parenDir != null && !parenDir.exists()) {
			parenDir.mkdirs();
		}
	}
	
	public String imgPath(String url) {
		// The file name is the last URL segment, so two URLs ending in logo.png share one cached
		// file.
		String [] separate = url.split(File.separator);
		String fileName = separate[separate.length-1];
		return new String(fileUtils.getSDPATH()+ File.separator + fileUtils.dirForApp() + File.separator + IMAGE_DIR
				+File.separator+fileName);
	}

	private String moduleJsonPath(String url,int timestamp) {
		String [] separate = url.split(File.separator);
		String fileName = separate[separate.length-1];
		// For timestamp 7 and a URL ending in mods.json with Chinese selected, the file is
		// linkage_modules/cn/7_mods.json under the files path.
		return new String(fileUtils.getFILESPATH() + File.separator + fileUtils.dirForApp() + File.separator + MODULE_DIR
				+ File.separator + langDir() +File.separator+timestamp+"_"+fileName);
	}

	private boolean isCacheFileExist(String url, TYPE type,int timestamp) {
		File file = new File((type == TYPE.TYPE_JSON_MODULE||type == TYPE.TYPE_JSON_MANIFEST) ? moduleJsonPath(url,timestamp) : imgPath(url));
		return file.exists();
	}
	
	/**
	 * Images return the path right away. JSON returns "" and is read on a thread, which cannot
	 * enter its locked block until getCache releases the lock.
	 */
	private String readCache(final String url, final String path, TYPE type,final int timestamp) {
		String ret = "";
		if (type == TYPE.TYPE_IMG) {
			ret = readImage(path);
		} else {
			LinkageManager.getInstance().addDownTask(1);
			new Thread(){
				@Override
				public void run() {
					String content = readModule(path);
					synchronized (cache) {
						CacheItem item = cache.get(url);
						if(item.register!=null){
							for (CacheRegister r : item.register) {
								// The first rejecting listener deletes the file, invalidates the
								// entry and stops the loop, so the remaining listeners are not
								// notified.
								if (!r.update(url, content,timestamp)) {
									new File(path).delete();
									item.stat = STAT.STAT_INVALID;
									item.content = "";
									Log.CLib.e("modules download success, but proc failed, content = " + content);
									break;
								}
							}
							// Only an entry still in READ, meaning nothing rejected it, becomes OK
							// with the content.
							if(item.stat==STAT.STAT_READ){
								item.stat = STAT.STAT_OK;
								item.content = content;
							}
						}
						// Balances the addDownTask made before this thread started.
						LinkageManager.getInstance().finishDownTask();
					}
				}
			}.start();
		}
		return ret;
	}

	/**
	 * Image data is not loaded; callers receive the local file path as the content.
	 */
	private String readImage(String path) {

		return path;
	}

	/**
	 * Lines are joined with no separators. On a read failure this returns whatever was read,
	 * possibly "", and only logs the error.
	 */
	final String readModule(String path) {
		StringBuffer sb = new StringBuffer();
		try{
			FileInputStream fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			String line = null;
			while((line = reader.readLine())!=null){
				sb.append(line);
			}
			reader.close();
			isr.close();
			fis.close();
		} catch(Exception e){
			Log.CLib.e("read module " + path + " faild, msg = " + e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * Hooks for downloadImg, each of which resets or fills the entry and calls finishDownTask.
	 */
	private class ImageGetter extends HttpUtil {
		private String url;

		public ImageGetter(String url) {
			super(url);
			this.url = url;
		}
		@Override
		public void doConnFail(HttpURLConnection urlConnection) {
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item!=null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doResult(InputStream is) {
			String path = imgPath(url);
			
			File file = new File(path);
			if(file!=null&&file.exists()){
				file.delete();
				Log.CLib.e("joe module image download success. delete the file : " + file.getName());
			}
			
			try{
				OutputStream os = new FileOutputStream(path);
				int n = 0;
				byte []buf = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while ((n = is.read(buf)) >= 0) {
					os.write(buf, 0, n);
				}
				os.flush();
				os.close();
				// Creates the entry if it is missing, marks it OK with the local path and passes
				// that path to every listener, since images cannot be rejected.
				synchronized (cache) {
					CacheItem item = cache.get(url);
					if(item==null){
						item = new CacheItem();
						cache.put(url, item);
					}
					item.content = path;
					item.stat = STAT.STAT_OK;
					if(item.register!=null){
						for(CacheRegister r: item.register){
							r.updateImage(url,item.content);
						}
					}
				}
			}catch(Exception e){
				Log.CLib.e("write file " + path + " failed");
				// A failed write invalidates the entry without notifying listeners, so the next
				// getCache downloads again.
				synchronized (cache) {
					CacheItem item = cache.get(url);
					if(item!=null){
						item.stat = STAT.STAT_INVALID;
						item.content = "";
					}
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
		@Override
		public void doException(Exception e) {
			super.doException(e);
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item!=null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
	}
	
	/**
	 * The timestamp is captured when the request is made, so the saved file name matches the one
	 * getCache looked up.
	 */
	private class ModuleGetter extends HttpUtil {
		private String url;
		private int timestamp;

		public ModuleGetter(String url,int timestamp) {
			super(url);
			this.url = url;
			this.timestamp = timestamp;
		}

		@Override
		public void doConnFail(HttpURLConnection urlConnection) {
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item!=null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			Log.CLib.e("down json failed");
			LinkageManager.getInstance().finishDownTask();
		}

		@Override
		public void doResult() {
			try{
				String path = moduleJsonPath(url,timestamp);//本地保存文件
				File file = new File(path);
				if(file!=null&&file.exists()){
					file.delete();
				}
				OutputStream os = new FileOutputStream(path);
				os.write(getResult().getBytes());
				os.flush();
				os.close();
			}catch(Exception e){
				// A save failure is only logged; the content is still delivered to listeners from
				// memory.
				Log.CLibService.e("save json to local failed, url = " + url + " json = " + getResult());
			}
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item==null){
					item = new CacheItem();
					cache.put(url, item);
				}
				// The entry is set to OK before listeners run; the first rejection deletes the
				// file, clears the entry and ends notification.
				item.stat = STAT.STAT_OK;
				item.content = getResult();
				if (item.register != null) {
					for (CacheRegister r : item.register) {
						if (!r.update(url, item.content,timestamp)) {
							Log.CLibService.e("parse json failed, url = " + url + " json = " + item.content);
							new File(moduleJsonPath(url,timestamp)).delete();
							item.stat = STAT.STAT_INVALID;
							item.content = "";
							break;
						}
					}
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}

		@Override
		public void doException(Exception e) {
			super.doException(e);
			Log.CLib.e("dowload " + url + " failed, exception is " + e.getMessage());
			// Invalidates the entry so that a later getCache downloads again.
			synchronized (cache) {
				CacheItem item = cache.get(url);
				if(item!=null){
					item.stat = STAT.STAT_INVALID;
					item.content = "";
				}
			}
			LinkageManager.getInstance().finishDownTask();
		}
	}
}
