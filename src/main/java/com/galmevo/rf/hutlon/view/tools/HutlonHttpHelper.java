/*
 * Runs asynchronous HTTP requests for history summaries and items, portrait URL lists, portrait
 * image downloads and portrait uploads, and hands each result to a caller-supplied callback. Each
 * public request method checks its input and builds a key for duplicate detection. It then records
 * that key in a shared static map, fills a RequestParams and starts a DownloadTask. The task
 * fetches with doGet or doPost, then either parses text as JSON into the requested class or
 * decodes bytes into a Bitmap. onPostExecute reports success or an error code and removes the key;
 * the one shared instance comes from getInstance, and history requests are refused until
 * setHistoryServerAddr has been given a non-empty address.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class HutlonHttpHelper {

	/**
	 * Secret appended to the nonce and timestamp before hashing, producing the sign parameter of
	 * every portrait URL.
	 */
	private final static String SHARED_PWD = "YOUR_SHARED_PWD";
	private final static String mBaseProtraitUrl = "http://api.datastore.example/InternalApi/WujiaApp/DataStore?";
	/**
	 * The "addr" token is swapped for the configured host by setHistoryServerAddr; the field is
	 * static, so the result is shared by every caller.
	 */
	private static String mBaseHistoryUrl = "http://addr/cgi-bin/alarm_history?";

	/**
	 * Keys of requests still in flight. A key is put before its task starts and removed in
	 * onPostExecute, so an identical request made meanwhile returns -2 instead of starting a
	 * second download.
	 */
	private static Map<String, Boolean> mCacheRequestMaps = new HashMap<String, Boolean>();
	/**
	 * Overwritten on every getInstance call and used in history keys and URLs, so the most
	 * recently passed serial number applies to all later history requests.
	 */
	private long mSn = 0l;
	/**
	 * Set only by setHistoryServerAddr; while false, both history request methods return -1.
	 */
	private boolean mServerAddrConfig = false;// 历史信息服务地址配置标志
	private static HutlonHttpHelper mHelper = null;

	/**
	 * onStart is invoked from onPreExecute, and afterwards one of onSuccess or onError is invoked
	 * from onPostExecute.
	 */
	public interface Callback<T> {
		// 请求错误类型分类:网络错误,数据错误,解析错误,参数错误,结果错误
		public final static int ERRNO_NETWORK = 0X01;// API请求中抛出的异常
		public final static int ERRNO_DATA = 0X02;// 返回数据为空
		public final static int ERRNO_PARSE = 0X03;// 解析错误，JSON解析错误,图片解析错误
		public final static int ERRNO_PARAMS = 0X04;// 入参错误，如参数为null等
		/**
		 * Used when no error was recorded yet the result is still null, e.g. image bytes that
		 * BitmapFactory cannot decode and for which it returns null.
		 */
		public final static int ERRNO_RESULT = 0X05;// 结果错误，请求回调完毕后返回结果为null

		// 回调接口
		public void onStart();
		public void onSuccess(T t);
		public void onError(int errno, String desc);
	}

	/**
	 * One instance per request, filled by a public request method and read by DownloadTask.
	 */
	private class RequestParams<T> {

		// 请求类型，代表GET/POST
		public final static byte TYPE_REQ_GET = 0x01;
		public final static byte TYPE_REQ_POST = 0x02;
		public byte reqType = TYPE_REQ_GET;

		// 请求数据类型：代表文本/图片/
		public final static byte TYPE_DATA_TEXT = 0x01;
		public final static byte TYPE_DATA_IMAGE = 0x02;
		public byte dataType = TYPE_DATA_TEXT;

		// 请求URL地址
		public String url = null;
		// 请求的数据解析与回调
		public Callback<T> mCallback = null;
		/**
		 * Target class for JSON parsing; a text request without it ends in ERRNO_PARAMS, while
		 * image requests leave it null.
		 */
		public Class<T> mClazz = null;
		// 上传操作的文件存储
		public File mUploadFile = null;
		// 当前唯一标识符
		public String uuid = null;
	}

	/**
	 * doInBackground does the network and parsing work and records failures in mErrno/mErrDesc;
	 * onPostExecute reads them on the UI thread.
	 */
	private class DownloadTask<T> extends AsyncTask<Void, Integer, T> {

		private RequestParams<T> mRequestParams = null;
		/**
		 * Zero means no failure recorded; otherwise one of the Callback ERRNO codes.
		 */
		private int mErrno = 0;
		private String mErrDesc = null;

		public DownloadTask(RequestParams<T> mParams) {
			mRequestParams = mParams;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mRequestParams != null && mRequestParams.mCallback != null) {
				mRequestParams.mCallback.onStart();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected T doInBackground(Void... params) {

			T result = null;
			InputStream inputStream = null;

			try {

				// 根据请求类型，执行相应操作
				if(mRequestParams.reqType == RequestParams.TYPE_REQ_GET) {
					// A reqType that is neither GET nor POST leaves inputStream null, which is
					// then reported as ERRNO_DATA.
					inputStream = doGet(mRequestParams.url);
				} else if (mRequestParams.reqType == RequestParams.TYPE_REQ_POST) {
					inputStream = doPost(mRequestParams.url, mRequestParams.mUploadFile);
				}

			} catch (IOException e) {
				// Failures while connecting or opening the response, such as the 5-second connect
				// timeout, become ERRNO_NETWORK with the exception message.
				e.printStackTrace();
				mErrno = Callback.ERRNO_NETWORK;
				mErrDesc = e.getMessage();
				return result;
			}

			if(inputStream == null) {
				mErrno = Callback.ERRNO_DATA;
				mErrDesc = "数据返回为空.";
				return result;
			}

			try {

				// 根据数据类型，对数据进行不同的解析并回调
				if(mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT) {

					// 获得文本返回数据流
					StringBuilder mBuilder = new StringBuilder();
					// Bytes are decoded with the platform default charset and read in 2048-char
					// chunks until end of stream.
					BufferedReader mReader = new BufferedReader(new InputStreamReader(inputStream));
					char[] cbuf = new char[2048];
					int len = -1;
					while((len = mReader.read(cbuf)) != -1) {
						mBuilder.append(cbuf, 0, len);
					}

					if(mRequestParams.mClazz != null) {
						System.out.println("response = " + mBuilder.toString());
						// fastjson maps the body onto mClazz; malformed JSON throws and is caught
						// below as ERRNO_PARSE.
						result = JSON.parseObject(mBuilder.toString(), mRequestParams.mClazz);
					} else {
						mErrno = Callback.ERRNO_PARAMS;
						mErrDesc = "参数错误,Class对象为空.";
					}

				} else if (mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len = -1;
					// The whole body is buffered first, because its total size decides the sample
					// size below.
					while((len = inputStream.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					int length = baos.size();

					// 为了减少图片的内存消耗，对图片进行压缩处理
					BitmapFactory.Options mOption = new BitmapFactory.Options();
					// 使用RGB_565位图模式
					mOption.inPreferredConfig = Bitmap.Config.RGB_565;
					// 释放Bitmap的像素依赖的存储空间
					mOption.inPurgeable = true;
					// 返回一个可共享的Bitmap
					mOption.inInputShareable = true;
					// 解码完整的Bitmap，而不仅是尺寸
					mOption.inJustDecodeBounds = false;
					// 进行发大倍数采样，让内存中的位图更小，来减少占用内存
					if(length > 200 * 1024) {
						mOption.inSampleSize = 2;
					}

					// The unchecked cast holds because image requests are only created with T as
					// Bitmap, in requestProtraitImage.
					result = (T)BitmapFactory.decodeByteArray(baos.toByteArray(), 0, length, mOption);

				} else {
					mErrno = Callback.ERRNO_PARAMS;
					mErrDesc = "数据类型错误，无法解析数据源";
				}

			} catch (Exception e) {
				// Catches any failure while reading or parsing, including an IOException partway
				// through the stream.
				mErrno = Callback.ERRNO_PARSE;
				mErrDesc = e.getMessage();
			}

			return result;
		}

		@Override
		protected void onPostExecute(T result) {
			// A non-null result is success; otherwise the recorded error is reported, or
			// ERRNO_RESULT when none was recorded.
			if(result != null) {
				mRequestParams.mCallback.onSuccess(result);
			} else if(mErrno != 0) {
				mRequestParams.mCallback.onError(mErrno, mErrDesc);
			} else {
				mRequestParams.mCallback.onError(Callback.ERRNO_RESULT, "处理返回结果为空");
			}
			// The key is removed only after the callback returns, so repeating the same request
			// from inside onSuccess or onError still gets -2.
			mCacheRequestMaps.remove(mRequestParams.uuid);
		}

	}

	/**
	 * Called only from getInstance, which creates the instance once.
	 */
	private HutlonHttpHelper() {
		mCacheRequestMaps.clear();
	}
	
	/**
	 * Creates the instance on the first call only, but replaces the serial number on every call.
	 */
	public static HutlonHttpHelper getInstance(long sn) {
		if(mHelper == null) {
			synchronized (HutlonHttpHelper.class) {
				if(mHelper == null) {
					mHelper = new HutlonHttpHelper();
				}
			}
		}
		mHelper.setSn(sn);
		return mHelper;
	}

	/**
	 * Returns 0 when the task was started, -1 for a null callback, from greater than to, or no
	 * server address, and -2 when the same sn and range is already in flight.
	 */
	public int requestHisSummary(int from, int to, Callback<HistorySummResponse> mCallback) {

		int errno = 0;

		if(mCallback == null || from > to || !mServerAddrConfig) {
			errno = -1;
		} else {
			// Example: sn 7, from 100, to 200 gives the key "7:100--200".
			String uuid = getHistoryReqUUID(from, to);
			if(mCacheRequestMaps.containsKey(uuid)) {
				errno = -2;
			} else {
				mCacheRequestMaps.put(uuid, true);
				// 执行数据请求操作
				RequestParams<HistorySummResponse> mParam = new RequestParams<HistorySummResponse>();
				mParam.uuid = uuid;
				mParam.dataType = RequestParams.TYPE_DATA_TEXT;
				mParam.reqType = RequestParams.TYPE_REQ_GET;
				mParam.url = getHisReqUrl(from, to, true);
				mParam.mCallback = mCallback;
				mParam.mClazz = HistorySummResponse.class;

				DownloadTask<HistorySummResponse> task =
						new DownloadTask<HistorySummResponse>(mParam);
				task.execute();
			}
		}

		return errno;
	}

	public int requestHisItem(int from, int to, Callback<HistoryItemResponse> mCallback) {

		int errno = 0;

		if(mCallback == null || from > to || !mServerAddrConfig) {
			errno = -1;
		} else {
			// The ":item" suffix keeps item and summary keys distinct, so both can run for the
			// same range at once.
			String uuid = getHistoryReqUUID(from, to) + ":item";
			if(mCacheRequestMaps.containsKey(uuid)) {
				errno = -2;
			} else {
				mCacheRequestMaps.put(uuid, true);
				// 执行数据请求操作
				RequestParams<HistoryItemResponse> mParam = new RequestParams<HistoryItemResponse>();
				mParam.dataType = RequestParams.TYPE_DATA_TEXT;
				mParam.reqType = RequestParams.TYPE_REQ_GET;
				// false selects act=2 in the URL.
				mParam.url = getHisReqUrl(from, to, false);
				mParam.mCallback = mCallback;
				mParam.mClazz = HistoryItemResponse.class;
				mParam.uuid = uuid;

				DownloadTask<HistoryItemResponse> task =
						new DownloadTask<HistoryItemResponse>(mParam);
				task.execute();
			}
		}

		return errno;
	}

	/**
	 * 配置历史信息服务器地址
	 * @param addr 配置地址
	 */
	public void setHistoryServerAddr(String addr) {
		// A null or empty address is ignored and leaves the configured flag unchanged.
		if(!TextUtils.isEmpty(addr)) {
			mBaseHistoryUrl = mBaseHistoryUrl.replaceFirst("addr", addr);
			mServerAddrConfig = true;
		}
	}

	/**
	 * 获得历史操作的UUID
	 * @param from 开始时间
	 * @param to 结束时间
	 */
	private String getHistoryReqUUID(long from, long to) {
		// from and to arrive widened from int to long; their decimal text is the same.
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append(String.valueOf(mSn));
		mBuilder.append(":");
		mBuilder.append(String.valueOf(from));
		mBuilder.append("--");
		mBuilder.append(String.valueOf(to));
		return mBuilder.toString();
	}

	/**
	 * 获得头像操作的UUID
	 * @param name 头像
	 * @param isUpload 是否上传
	 * @param notes 备注信息
	 */
	private String getProtraitReqUUID(String name, boolean isUpload, String... notes) {
		// Example: name "a.png", isUpload true, notes "x" and "y" give "true:x-y-a.png"; the
		// leading true or false separates upload keys from fetch keys.
		StringBuilder mBuilder = new StringBuilder();
		mBuilder.append(String.valueOf(isUpload)).append(":");
		for(String note : notes) {
			mBuilder.append(note).append("-");
		}
		mBuilder.append(name);
		return mBuilder.toString();
	}

	/**
	 * 请求服务器头像URL数据列表操作
	 * @param user 用户标识
	 * @param mCallback 回调
	 * @param notes 备注，方便后台端组织
	 * @return 错误编码，错误码：0 表示成功,-1 回调为空或者用户标识为空, -2 请求已经在处理队列中
	 */
	public synchronized int requestProtraitSummary(String user, Callback<ProtraitResponse> mCallback, String... notes) {

		int errno = 0;

		if(TextUtils.isEmpty(user) || mCallback == null) {
			errno = -1;
		} else {
			// The user identifier takes the name slot and isUpload is false, so a fetch for the
			// same user and notes as a pending upload of a file with that name still gets its own
			// key.
			String uuid = getProtraitReqUUID(user, false, notes);
			if(mCacheRequestMaps.containsKey(uuid)) {
				errno = -2;
			} else {
				mCacheRequestMaps.put(uuid, true);
				// 执行数据请求操作
				RequestParams<ProtraitResponse> mParam = new RequestParams<ProtraitResponse>();
				mParam.uuid = uuid;
				mParam.dataType = RequestParams.TYPE_DATA_TEXT;
				mParam.reqType = RequestParams.TYPE_REQ_GET;
				mParam.url = getProtraitUrl("get", user, notes);
				mParam.mCallback = mCallback;
				mParam.mClazz = ProtraitResponse.class;

				DownloadTask<ProtraitResponse> task =
						new DownloadTask<ProtraitResponse>(mParam);
				task.execute();
			}
		}

		return errno;
	}

	/**
	 * 请求服务器头像URL转化成Bitmap对象操作
	 * @param url 请求的图片URL
	 * @param mCallback 回调
	 * @return 错误编码，错误码：0 表示成功,-1 回调为空或者URL为空, -2 请求已经在处理队列中
	 */
	public int requestProtraitImage(String url, Callback<Bitmap> mCallback) {

		int errno = 0;

		if(TextUtils.isEmpty(url) || mCallback == null) {
			errno = -1;
		} else {
			// The image URL itself serves as the in-flight key.
			if(mCacheRequestMaps.containsKey(url)) {
				errno = -2;
			} else {
				mCacheRequestMaps.put(url, true);
				// 执行数据请求操作
				RequestParams<Bitmap> mParam = new RequestParams<Bitmap>();
				mParam.dataType = RequestParams.TYPE_DATA_IMAGE;
				mParam.reqType = RequestParams.TYPE_REQ_GET;
				mParam.url = url;
				mParam.uuid = url;
				mParam.mCallback = mCallback;

				DownloadTask<Bitmap> task =
						new DownloadTask<Bitmap>(mParam);
				task.execute();
			}
		}

		return errno;
	}

	/**
	 * 上传头像操作
	 * @param mUploadFile 图片文件
	 * @param mCallback 上传回调
	 * @param notes 备注，方便后台端组织
	 * @return 错误编码，错误码：0 表示成功, -1 文件不存在或者备注为空, -2 请求已经在执行处理
	 */
	public int uploadProtrait(File mUploadFile, Callback<ProtraitResponse> mCallback, String... notes) {

		int errno = 0;

		// At least one note and an existing file are required; the notes become the dir parameters
		// of the upload URL.
		if(mUploadFile == null || !mUploadFile.exists() || (notes == null || notes.length < 1)) {
			errno = -1;
		} else {
			String uuid = getProtraitReqUUID(mUploadFile.getName(), true, notes);
			if(mCacheRequestMaps.containsKey(uuid)) {
				errno = -2;
			} else {
				mCacheRequestMaps.put(uuid, true);
				// 执行数据请求操作
				RequestParams<ProtraitResponse> mParam = new RequestParams<ProtraitResponse>();
				mParam.dataType = RequestParams.TYPE_DATA_TEXT;
				mParam.reqType = RequestParams.TYPE_REQ_POST;
				mParam.url = getProtraitUrl("post", mUploadFile.getName(), notes);
				mParam.mUploadFile = mUploadFile;
				mParam.mCallback = mCallback;
				mParam.uuid = uuid;
				mParam.mClazz = ProtraitResponse.class;

				DownloadTask<ProtraitResponse> task =
						new DownloadTask<ProtraitResponse>(mParam);
				task.execute();
			}
		}

		return errno;
	}

	/**
	 * 对字符串进行MD5加密
	 * @param source 字符串
	 * @return 返回MD5加密的字符串
	 */
	private String getMd5(String source) {
        String result = "";
        try {
            // The string is turned into bytes with the platform default charset before hashing.
            byte[] buffer = source.getBytes();
            MessageDigest digest = MessageDigest.getInstance("Md5");
            digest.update(buffer);
            byte[] digests = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int index = 0; index < digests.length; index++) {
                // Masking maps each byte to 0..255 and single digits get a leading zero, e.g. -1
                // gives "ff" and 10 gives "0a", so the result is always 32 hex characters.
                int hex = 0xFF & digests[index];
                if (hex < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(hex));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns "" when the digest algorithm is unavailable.
        return result;
    }

	/**
	 * 使用Get方式请求网络连接
	 * @return 返回数据的输入流
	 * @throws IOException
	 */
	private InputStream doGet(String urlStr) throws IOException {

		Log.Activity.i("hutlon do get url = " + urlStr);

		URL url = new URL(urlStr);
		URLConnection conn = url.openConnection();

		// 设置连接超时为5秒
		conn.setConnectTimeout(5000);
		// 设置不允许输出、允许输入
		conn.setDoOutput(false);
		conn.setDoInput(true);
		// 设置是否缓存副本（毕竟是一次性的）
		conn.setUseCaches(false);
		// 请求头设置
		conn.setRequestProperty("accept", "*/*");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

		// getInputStream below reads the response of this connection.
		conn.connect();

		// 返回网络inputStream
		return conn.getInputStream();
	}

	/**
	 * 使用Post方式请求网络连接
	 * @param urlStr url地址
	 * @param mUserFile 上传文件地址
	 * @return 返回数据的输入流
	 * @throws IOException
	 */
	private InputStream doPost(String urlStr, File mUserFile) throws IOException {

		Log.Activity.i("hutlon do post url = " + urlStr + ",file = " + mUserFile.getAbsolutePath());

		final String NEWLINE = "\r\n";
		final String PREFIX = "--";
		// Multipart framing: each boundary line is "--" plus BOUNDARY, and the closing one also
		// ends with "--".
		final String BOUNDARY = "----------------WujiaAppFromAndroid";

		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		// 设置允许放过输入、输出操作
		conn.setDoInput(true);
		conn.setDoOutput(true);

		// 设置不适用缓存
		conn.setUseCaches(false);

		// 设置请求方式POST
		conn.setRequestMethod("POST");

		// 设置请求完成后关闭连接
		conn.setRequestProperty("Connection", "close");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		// 准备输出数据
		DataOutputStream mDos = new DataOutputStream(conn.getOutputStream());

		// 首行分割线
		mDos.writeBytes(PREFIX + BOUNDARY + NEWLINE);
		// 写单个格式
		mDos.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + mUserFile.getName() + "\"" +
				NEWLINE);
		mDos.writeBytes("Content-Type: application/octet-stream" + NEWLINE);
		// The blank line ends the part headers; the raw file bytes follow.
		mDos.writeBytes(NEWLINE);

		System.out.println("headers are writed.");

		// 读取文件输入流，写入到链接中
		FileInputStream mFis = new FileInputStream(mUserFile);
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = -1;
		// Copies the file into the request body in 1 KB chunks.
		while((len = mFis.read(buffer)) != -1) {
			mDos.write(buffer, 0, len);
		}

		// 写一行\r\n换行
		mDos.writeBytes(NEWLINE);

		// 写一行数据结束分割线
		mDos.writeBytes(NEWLINE);
		// The closing boundary marks the end of the multipart body.
		mDos.writeBytes(PREFIX + BOUNDARY + PREFIX + NEWLINE);

		// 清空上次遗留的数据，并关闭流
		mDos.flush();
		mFis.close();
		// The body must be complete and closed before getInputStream, which completes the request
		// and returns the response stream.
		mDos.close();

		// 返回网络inputStream
		return conn.getInputStream();
	}

	/**
	 * 获得头像操作的完整URL地址
	 * @param action 操作，有get/post
	 * @param user 头像名称
	 * @param notes 备注信息
	 */
	private String getProtraitUrl(String action, String user, String... notes) {
		StringBuilder mBuilder = new StringBuilder(mBaseProtraitUrl);
		long timestamp = System.currentTimeMillis();
		// nextInt(900000) yields 0..899999, so the nonce is always six digits, 100000..999999.
		int nonce = new SecureRandom().nextInt(900000) + 100000;
		// Example: nonce 123456 and timestamp 1000 hash the string "1234561000" followed by the
		// secret.
		String sign = getMd5(String.valueOf(nonce) + String.valueOf(timestamp) + SHARED_PWD);
		mBuilder.append("nonce=").append(nonce).append("&");
		mBuilder.append("timestamp=").append(timestamp).append("&");
		mBuilder.append("sign=").append(sign).append("&");
		// Example: notes "a" and "b" append "dircount=2&dir1=a&dir2=b&", with values added as
		// given.
		mBuilder.append("dircount=").append(notes.length).append("&");
		for(int index = 1; index <= notes.length; ++index) {
			mBuilder.append("dir").append(index).append("=").append(notes[index - 1]).append("&");
		}
		mBuilder.append("name=").append(user).append("&");
		mBuilder.append("action=").append(action);
		return mBuilder.toString();
	}

	/**
	 * 获得历史信息url地址
	 * @param from 开始时间
	 * @param to 结束时间
	 * @param isSumm 是否是获得摘要信息,false 还要获得详细历史信息
	 */
	private String getHisReqUrl(int from, int to, boolean isSumm) {
		// Example: sn 7, from 100, to 200, summary true appends "sn=7&from=100&to=200&act=1" to
		// the base history URL.
		StringBuilder mBuilder = new StringBuilder(mBaseHistoryUrl);
		mBuilder.append("sn=").append(mSn).append("&");
		mBuilder.append("from=").append(from).append("&");
		mBuilder.append("to=").append(to).append("&");
		if(isSumm) {
			mBuilder.append("act=1");
		} else {
			mBuilder.append("act=2");
		}
		return mBuilder.toString();
	}

	/**
	 * Only getInstance calls this, and it does so on every call.
	 */
	private void setSn(long sn) {
		mSn = sn;
	}

}
