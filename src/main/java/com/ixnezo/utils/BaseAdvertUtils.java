/*
 * Fetches advert settings from a server, downloads the advert images into a temporary directory,
 * checks them, and copies them into a per-language directory, keeping settings in a private
 * SharedPreferences file. updateData records the system language and, 500 ms later, asks the inner
 * AdvImgDownload to send a GetAdvImg request. The HTTP reply arrives on AdvHandler as message 0
 * and goes to getImgFile, which stores the settings and downloads only when the server's extra
 * data differs from the value stored for that language. DownloadFile then reports back as message
 * 255 and goes to setImgFile. An isDownloading flag, cleared by a 60-second timeout, keeps
 * requests from overlapping.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixnezo.http.HttpPacket;
import com.ixnezo.upperclass.AdvImgDown;

import java.util.ArrayList;

public class BaseAdvertUtils {

	private static final String LANGUAGE_ZH = "zh";
	private static final String LANGUAGE_EN = "en";

	private static final boolean DEBUG = true;

	public static final String ADV_INFO_EXTRA_DATA = "adv_extra_data";
	public static final String ADV_INFO_CHECK_TIME = "adv_checktime";

	public static final String ADV_INFO_VERSION = "adv_version";
	public static final String ADV_ADV_COUNT = "adv_count";

	public static final String ADV_ADV_ENABLE = "adv_enable";
	public static final String ADV_ADV_LANGUAGE = "adv_language";

	public static final String ADV_ADV_SHOWTIME = "adv_ShowTime";
	public static final String ADV_ADV_ANIMTYPE = "adv_AnimType";
	public static final String ADV_RESPONSE = "adv_http_response";
	public static final String ADV_FILE_PATH = "adv_imgs";

	private final static String ADV_INFO_PREF = "adv_info_pref";

	private SharedPreferences AdvPref;

	private static final String TAG = "BaseAdvertUtils";

	private static final String ADV_LAST_REFRESH = "adv_refresh_time";

	private static final String ADV_TEMP_DIR = "advert";

	private Context context;
	private BitmapUtils bitmapUtils;

	AdvImgDownload advImgDownload;

	private String curSysLanguage;

	private String[] AdvImgPath;

	private String[] AdvWebUrl;

	private String curLanguage;

	private int advRefreshSpace;

	private int advVersion;

	private int animType;

	private FileUtils fileUtils;

	public BaseAdvertUtils(Context context) {
		this.context = context;
		advImgDownload = new AdvImgDownload();
		AdvPref = context.getSharedPreferences(ADV_INFO_PREF, Context.MODE_PRIVATE);
		bitmapUtils = BitmapUtils.getInstance(context);
		fileUtils = new FileUtils(context);
	}

	/**
	 * Compares with the value stored under the current system language, so each language keeps its
	 * own record of what was last downloaded.
	 */
	private boolean isNeddToRefresh(String extraParams) {
		return !restoreExtraParams(curSysLanguage).equals(extraParams);
	}

	private void storeRefreshSpace(int refreshSpace) {
		if (refreshSpace > 0) {
			// Values of zero or below are ignored, so the previously stored interval stays.
			AdvPref.edit().putInt(ADV_INFO_CHECK_TIME, refreshSpace).commit();
		}
	}

	private boolean restoreAdvEnable() {
		return AdvPref.getBoolean(ADV_ADV_ENABLE, false);
	}

	private void storeAdvEnable(int is_enable) {
		AdvPref.edit().putBoolean(ADV_ADV_ENABLE, is_enable == 1 ? true : false).commit();
	}

	private void storeAdvCount(int count) {
		AdvPref.edit().putInt(ADV_ADV_COUNT, count).commit();
	}

	private void storeAdvLanguage(String language) {
		AdvPref.edit().putString(ADV_ADV_LANGUAGE, language).commit();
	}

	private String restoreAdvLanguage() {
		return AdvPref.getString(ADV_ADV_LANGUAGE, "");
	}

	private void storeAdvShowTime(int showtime) {
		AdvPref.edit().putInt(ADV_ADV_SHOWTIME, showtime).commit();
	}

	private void storeAdvAnimType(int animtype) {
		AdvPref.edit().putInt(ADV_ADV_ANIMTYPE, animtype).commit();
	}

	private void storeAdvVersion(int version) {
		// Negative versions are ignored, while zero is stored.
		if (version >= 0) {
			AdvPref.edit().putInt(ADV_INFO_VERSION, version).commit();
		}
	}

	private void storeAdvLastHttpResponse(String advResponse) {
		// Uses apply, which writes in the background, unlike the commit used by the other setters.
		AdvPref.edit().putString(ADV_RESPONSE, advResponse).apply();
	}

	private String restoreAdvLastHttpResponse() {
		return AdvPref.getString(ADV_RESPONSE, "");
	}

	/**
	 * True only when the stored enable flag is set and the argument equals the language stored by
	 * the last request.
	 */
	public boolean isShow(String extraParams) {
		return restoreAdvEnable() && extraParams.equals(restoreAdvLanguage());
	}

	private void storeExtraParams(String extraParams, String language) {
		SharedPreferences.Editor editor = AdvPref.edit();
		// The key is suffixed with the language, for example "adv_extra_dataen" for "en".
		editor.putString(ADV_INFO_EXTRA_DATA + language, extraParams);
		editor.commit();
	}

	private String restoreExtraParams(String language) {
		return AdvPref.getString(ADV_INFO_EXTRA_DATA + language, "");
	}

	public void updateData(final String language, final String sn, final Context context,final int screenHeight) {
		this.curSysLanguage = language;
		// The no-argument Handler binds to the calling thread's Looper, so this must be called
		// from a thread that has one.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				advImgDownload.startDownLoadAdvImg(sn, language, false,context,screenHeight);
			}

		}, 500);
	}

	/**
	 * For example, "en" gives "adv_imgs/en".
	 */
	private String getAdvFilePath(String sn) {
		StringBuffer temp = new StringBuffer();
		temp.append(ADV_FILE_PATH).append("/").append(sn);
		return temp.toString();
	}

	private String getAdvFiltTempPath() {
		StringBuffer temp = new StringBuffer();
		temp.append(ADV_FILE_PATH).append("/").append(ADV_TEMP_DIR);
		return temp.toString();
	}

	private boolean deleteTempSDPath() {
		return fileUtils.deleteSDdir(fileUtils.dirForApp() + "/" + getAdvFiltTempPath());
	}

	class AdvImgDownload {

		private static final int MESSAGE_WHAT_GETIMG_URL_DOWN = 0;// 获取图片路径成功
		private static final int MESSAGE_WHAT_GETIMG_FILE_DOWN = 255;// 图片文件下载完成

		/**
		 * 60000 ms, after which the posted runnable clears isDownloading even if no result
		 * arrived.
		 */
		private static final int LOCAL_DOWNLOAD_TIMEOUT = 60 * 1000;

		private String httpResponse;

		private int showtime;

		private int version;

		private String[] tempFilePaths;

		private String urlExtraData;

		private int count;

		private DownloadFile downF;

		private String[] downLoadUrls, webUrls, fileNames;

		private String tempPaths;

		private boolean refreshTime = false;

		boolean isDownloading = false;

		private boolean isForcedDownload = false;

		private int ad_is_enable = 0;

		private Runnable downloadCancel;

		/**
		 * Handles both the HTTP result and the file-download result on the Looper of the thread
		 * that built this object.
		 */
		private Handler AdvHandler = new Handler(new Handler.Callback() {

			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case MESSAGE_WHAT_GETIMG_URL_DOWN:
					getImgFile(msg.getData());
					break;
				case MESSAGE_WHAT_GETIMG_FILE_DOWN:
					setImgFile(msg.getData());
					break;
				default:
					break;
				}
				return true;
			}
		});

		/**
		 * Reads the keys filled in by the HTTP layer. advRefreshSpace and animType are outer-class
		 * fields, so these calls overwrite them.
		 */
		final void getImgFile(Bundle bundle) {
			httpResponse = bundle.getString(ADV_RESPONSE);
			urlExtraData = bundle.getString(ADV_INFO_EXTRA_DATA);
			advRefreshSpace = bundle.getInt("checktime");

			version = bundle.getInt("version");
			count = bundle.getInt("count");
			ad_is_enable = bundle.getInt("ad_is_enable");
			showtime = bundle.getInt("ad_showtime");
			animType = bundle.getInt("animation");
			curLanguage = bundle.getString("language");

			// Missing extra data means the server check failed: adverts are disabled and the lock
			// is released, while all other stored settings are left alone.
			if (TextUtils.isEmpty(urlExtraData)) {
				android.util.Log.e(TAG, "check server adver info error!");
				ad_is_enable = 0;
				storeAdvEnable(ad_is_enable);
				setDownloadStop();
				return;
			}

			// This is computed before anything is stored. The per-language extra data is only
			// written in setImgFile, so the refresh keeps being requested until a download
			// succeeds.
			boolean needToRefresh = isNeddToRefresh(urlExtraData);

			// 存放基本参数
			storeRefreshSpace(advRefreshSpace);
			storeAdvVersion(version);
			storeAdvCount(count);
			storeAdvShowTime(showtime);
			storeAdvAnimType(animType);
			storeAdvLastHttpResponse(httpResponse);

			// With unchanged extra data, only the enable flag is updated and the existing images
			// stay in place.
			if (!needToRefresh) {
				storeAdvEnable(ad_is_enable);
				setDownloadStop();
				android.util.Log.d(TAG, "Adver no need download!");
				return;
			}

			android.util.Log.d(TAG, "start download adver img!");

			// A null or empty list returns without calling setDownloadStop, so isDownloading stays
			// true until the 60-second timeout clears it.
			ArrayList<AdvImgDown> array = (ArrayList<AdvImgDown>) bundle.getSerializable("AdvImgDownList");
			if (array == null) {
				return;
			}
			int editLen = array.size();
			if (editLen > 0) {

				downLoadUrls = new String[editLen];
				webUrls = new String[editLen];
				fileNames = new String[editLen];
				tempPaths = getAdvFiltTempPath();

				// The three arrays are parallel: index i holds the page link, the file name and
				// the download URL of the same advert.
				for (int i = 0; i < editLen; i++) {
					AdvImgDown advImg = array.get(i);
					webUrls[i] = advImg.ad_page_url;
					fileNames[i] = advImg.ad_imgpath;
					downLoadUrls[i] = advImg.ad_linkurl;
					if (DEBUG) {
						android.util.Log.d(TAG, "downLoadUrls[" + i + "]=" + downLoadUrls[i]);
					}
				}

				// A single DownloadFile is reused across runs, and stopDownload also uses it to
				// stop its task.
				if (downF == null) {
					downF = new DownloadFile(context);
				}
				downF.startDownloadFiles(downLoadUrls, fileNames, tempPaths, AdvHandler);
			}
		}

		private boolean deleteAdvSDPath() {
			StringBuffer temp = new StringBuffer();
			temp.append(fileUtils.dirForApp()).append("/").append(getAdvFilePath(curSysLanguage));
			return fileUtils.deleteSDdir(temp.toString());
		}

		final void setImgFile(Bundle bundle) {

			// The lock is released first, so a new request may start whatever the outcome below.
			setDownloadStop();

			boolean isSucess = false;
			if (bundle != null) {
				isSucess = bundle.getBoolean("DownloadFile.download_successfully");
				if (isSucess) {
					// 先缓存，然后删除原来的，再保存临时文件到应用路径上
					storeAdvEnable(ad_is_enable);
					storeExtraParams(urlExtraData, curSysLanguage);
					tempFilePaths = bundle.getStringArray("DownloadFile.imgs");
					// Any file that is not a picture discards the whole temporary set. The images
					// already in the language directory are untouched because they are only
					// deleted after this check.
					for (String filePath : tempFilePaths) {
						boolean isvaildateFile = bitmapUtils.isPicture(filePath);
						if (!isvaildateFile) {
							deleteTempSDPath();
							return;
						}
					}
					// 检查无误，可以存储
					deleteAdvSDPath();
					StringBuffer temp = new StringBuffer();
					// The full target is SD root, app directory, then "adv_imgs/<language>".
					temp.append(fileUtils.getSDPATH()).append("/").append(fileUtils.dirForApp()).append("/").append(getAdvFilePath(curSysLanguage));
					String appTempPath = temp.toString();
					FileUtils.createDir(appTempPath);
					// copy file to app sd path
					AdvImgPath = new String[tempFilePaths.length];
					for (int i = 0; i < tempFilePaths.length; i++) {
						// String.replace swaps every "advert" in the path, so
						// ".../adv_imgs/advert/a.png" becomes ".../adv_imgs/en/a.png" when the
						// language is "en".
						AdvImgPath[i] = tempFilePaths[i].replace(ADV_TEMP_DIR, curSysLanguage);
						FileUtils.fileCopy(fileUtils.getAbsPath(tempFilePaths[i]), fileUtils.getAbsPath(AdvImgPath[i]));
					}

					deleteTempSDPath();

					AdvWebUrl = webUrls;
					advVersion = version;
					android.util.Log.d(TAG, "refresh adv version is " + version);
					android.util.Log.d(TAG, "download adv img success!");

					if (refreshTime) {
						// 记录刷新时间
						AdvPref.edit().putInt(ADV_LAST_REFRESH, (int) (System.currentTimeMillis() / 1000)).commit();
					}
					return;
				}
				android.util.Log.d(TAG, "download Adver img failed!");
			}
		}

		/**
		 * Calls made while isDownloading is true do nothing. A null HttpPacket releases the lock
		 * without sending anything.
		 */
		public void startDownLoadAdvImg(String sn, String language, boolean forcedDownload, Context context,int screenHeight) {
			if(!isDownloading){
				isForcedDownload = forcedDownload;
				HttpPacket hpkAdvImg = HttpPacket.clone(context, "GetAdvImg",
						AdvHandler);
				if (hpkAdvImg != null) {
					Bundle params = new Bundle();
					params.putString("apptype", Config.getInstance().airplug_apptype);
					params.putString("appver", SystemInfo.getInstance().getVersionName());
					params.putString("width", String.valueOf(MyUtils.getGuideScreenWidth()));
					params.putString("height", String.valueOf(screenHeight));
					params.putString("platform", "android");
					if (sn != null) {
						params.putString("sn", sn);
					}
					// Only "en" maps to "english", and any other language code is sent as
					// "chinese".
					if(language.equals(LANGUAGE_EN)){
						params.putString("language", "english");
					}else{
						params.putString("language", "chinese");
					}
					// ad_is_enable still holds the value from the previous response, or 0 before
					// the first one, so the stored flag stays as it was until a reply arrives.
					storeAdvLanguage(language);
					storeAdvEnable(ad_is_enable);

					hpkAdvImg.makeSendBuffer(params);
					hpkAdvImg.SendRequest("GET");


					if (DEBUG) {
						android.util.Log.d(TAG, "start check Adver download-url!");
					}
					setDownloadStart();
				} else {
					setDownloadStop();
				}
			}
		}
		/**
		 * One runnable is reused, so the removeCallbacks in setDownloadStop cancels exactly the
		 * timeout posted here.
		 */
		protected void setDownloadStart() {
			if (downloadCancel == null) {
				downloadCancel = new Runnable() {
					public void run() {
						isDownloading = false;
					}
				};
			}

			isDownloading = true;
			AdvHandler.postDelayed(downloadCancel, LOCAL_DOWNLOAD_TIMEOUT);
		}

		protected void setDownloadStop() {
			if (downloadCancel != null) {
				AdvHandler.removeCallbacks(downloadCancel);
			}
			isDownloading = false;
		}

		/**
		 * Beyond releasing the lock, this also stops any file transfer already handed to
		 * DownloadFile.
		 */
		protected void stopDownload() {
			setDownloadStop();
			if (downF != null) {
				downF.stopTask();
			}
		}
	}
}
