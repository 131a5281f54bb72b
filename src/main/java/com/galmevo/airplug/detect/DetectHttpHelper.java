/*
 * Uploads a portrait file to a fixed HTTP endpoint as a multipart POST and reports the outcome
 * through a Callback. uploadProtrait checks its arguments and builds a key from the file name and
 * directory path. It refuses a second upload with the same key while one is in flight, using a
 * static map. It then builds a signed query URL and hands a RequestParams to a DownloadTask. The
 * task runs doPost or doGet off the main thread, reads the reply as JSON text or a bitmap, and
 * records any error with setError; on the main thread it then calls onSuccess or onError and frees
 * the key.
 */
package com.galmevo.airplug.detect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.ixnezo.utils.Log;
import com.galmevo.rf.hutlon.view.tools.ProtraitResponse;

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


public class DetectHttpHelper {

	 /***
	  * 回调接口
	  * @param <T>
	  */
	 public interface Callback<T>{
		 
		 public static final int ERRNO_NETWORK  	  = 1; //网络请求错误
		 public static final int ERRNO_DATA	 	 	  = 2; //返回数据为空
		 public static final int ERRNO_PARSE 	 	  = 3; //返回数据解新失败
		 public static final int ERRNO_PARAMS	 	  = 4; //参数错误
		 public static final int ERRNO_RESULT  	 	  = 5; //handler处理返回结果失败
		 public static final int ERRNO_IS_UPLOADING	  = 6; //文件正在上传
		 
		 public void onStart();
		 public void onProgress(int progress);
		 public void onSuccess(T result);
		 public void onError(int errno, String errmsg);
	 }
	 
	 /***
	  * 参数描述.
	  * @param <T>
	  */
	 private class RequestParams<T>{
		 
		 /**
		  * Defaults to a GET with a text reply. reqType selects doGet or doPost, and dataType
		  * selects JSON parsing into mClazz or bitmap decoding. uuid is the key removed from
		  * mCacheRequestMaps when the task ends.
		  */
		 public static final byte TYPE_REQ_GET = 1;
		 public static final byte TYPE_REQ_POST = 2;
		 public static final byte TYPE_DATA_TEXT  = 1;
		 public static final byte TYPE_DATA_IMAGE = 2;
		 public byte reqType = TYPE_REQ_GET;
		 public byte dataType = TYPE_DATA_TEXT;
		 public String  			url 	   = null;
		 public Callback<T> 		mCallback  = null;
		 public Class<T>			mClazz	   = null;
		 public File		  		mUploadFile = null;
		 public String				uuid	   = null;
	 }
	 
	 
	 private static final String mBaseProtraitUrl = "http://api.cloud.example/InternalApi/DemoApp/DataStore?";
	 
	 private static final String SHARED_PWD = "SHARED_PWD_PLACEHOLDER";
	 private static DetectHttpHelper 	mHelper = null;
	 /**
	  * Holds the keys of uploads in flight. An entry is added in uploadProtrait before the task
	  * starts and removed in onPostExecute, so a repeated call with the same key between those
	  * points is refused.
	  */
	 private static Map<String,Boolean> mCacheRequestMaps = new HashMap<>();
	 
	 
	 
	 private DetectHttpHelper(){
		 super();
		 mCacheRequestMaps.clear();
	 }
	 
	 public static DetectHttpHelper getInstance(){
		 if(null == mHelper){
			 synchronized (DetectHttpHelper.class) {
				 if(null == mHelper){
					 mHelper = new DetectHttpHelper();
				 }
			}   
		 }
		 return mHelper;
	 }
	 
	 
	 /**
	  * Builds the duplicate-upload key from the flag, each directory and the file name; for
	  * example true, path {"a","b"} and file "x.jpg" give "true:a-b-x.jpg".
	  */
	 private  String getProtraitReqUUID(String file, boolean isUpload , String ...path ){
		 StringBuilder builder = new StringBuilder();
		 builder.append(isUpload).append(":");
		 for(String p : path){
			 builder.append(p).append("-");
		 }
		 builder.append(file);
		 return builder.toString();
	 }
	 
	 
	 
	 /**
	  * Returns the lower-case hex MD5 of the string's bytes in the platform default charset, or an
	  * empty string if the digest cannot be created.
	  */
	 private  String getMd5( String str ){
		 String md5 = "";
		 MessageDigest  digest;
		 
		 try{
			byte[] bt = str.getBytes();
			digest = MessageDigest.getInstance("Md5");
			digest.update(bt);
			
			byte[] dig = digest.digest();
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<dig.length;i++){	
				// Each signed byte becomes two hex digits. Negatives are shifted into 128..255,
				// which already print as two digits, and values below 16 get a leading zero, so -1
				// gives "ff" and 10 gives "0a".
				int t = dig[i];
				if(t < 0){
					t += 256;
				}else if(t < 16){
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(t));
			}
			md5 = buffer.toString();
			
		}catch (NoSuchAlgorithmException  e) {
			e.printStackTrace();
		}
		 return md5;
	 }
	 
	 
	 /***
	  * Build featured url
	  * @param action
	  * @param file
	  * @param path
	  * @return
	  */
	 private  String getProtraitUrl (String action, String file, String ...path ){
		 // Appends signing and location parameters to the base URL. sign ties the nonce and
		 // timestamp to SHARED_PWD, and dir1..dirN carry the path in order, so path {"a","b"}
		 // yields dircount=2&dir1=a&dir2=b& before name and action.
		 StringBuilder builder = new StringBuilder();
		 builder.append(mBaseProtraitUrl);
		 long stamp  = System.currentTimeMillis();
		 // nextInt(900000) gives 0..899999, so the nonce always has six digits, 100000..999999.
		 int  nonce  = new SecureRandom().nextInt(900000) + 100000;
		 String sign = getMd5(String.valueOf(nonce)+stamp + SHARED_PWD);
		 builder.append("nonce=").append(nonce).append("&");
		 builder.append("timestamp=").append(stamp).append("&");
		 builder.append("sign=").append(sign).append("&");
		 builder.append("dircount=").append(path.length).append("&");
		 for(int i=1;(i<=path.length);i++){
			 builder.append("dir").append(i).append("=").append(path[i-1]).append("&");
		 }
		 builder.append("name=").append(file).append("&");
		 builder.append("action=").append(action);
		 return builder.toString();
	 }
	 
	 
	 /***
	  * 将头像文件上传到服务器
	  * @param file  需要上传的文件File对象
	  * @param callback 回调
	  * @return 0表示已开始上传，-1表示参数错误，-2表示正在上传
	  */
	 public  int uploadProtrait(File file , Callback<ProtraitResponse> callback,String ...path ){
		
		 // Argument errors are reported synchronously with errno -1, before onStart and without
		 // touching the map, so callback must not be null.
		 if( null == file || !file.exists()){
			 callback.onError(-1, "file is null or not exist.");
			 return -1;
		 }
		 
		 if(null == path  || path.length < 1 ){
			 callback.onError(-1, "path is null or length is 0.");
			 return -1;
		 }
		 
		 
		 // The key is stored before the task is created and is freed only by onPostExecute; a call
		 // that returns -2 leaves the running upload's entry in place.
		 String uuid = getProtraitReqUUID(file.getName(),true,path);
		 if(mCacheRequestMaps.containsKey(uuid)){
			 callback.onError(Callback.ERRNO_IS_UPLOADING, "is uploading");
			 return -2;
		 }else {
			mCacheRequestMaps.put(uuid,true);
		 }
		 
		 RequestParams<ProtraitResponse> params = new RequestParams<ProtraitResponse>();
		 // TYPE_DATA_TEXT makes the task read the reply as text and parse it as JSON into
		 // ProtraitResponse.
		 params.dataType = RequestParams.TYPE_DATA_TEXT;
		 params.reqType  = RequestParams.TYPE_REQ_POST;
		 params.url 	 = getProtraitUrl("post",file.getName(), path);
		 params.mUploadFile = file;
		 params.mCallback   = callback;
		 params.uuid        = uuid;
		 params.mClazz 	= ProtraitResponse.class;
		 
		 new DownloadTask<ProtraitResponse>(params).execute();
		 return 0;
	 }
	 
	 
	/**
	 * Opens a GET with a 5 second connect timeout and returns the response stream; connection
	 * errors surface as IOException, which doInBackground turns into ERRNO_NETWORK.
	 */
	private InputStream doGet(String uri) throws IOException{
		 Log.Activity.i("hutlon do get url = " +uri);
		 URL  url = new URL(uri);
		 
		 URLConnection  connection = url.openConnection();
		 connection.setConnectTimeout(5000);
		 connection.setDoOutput(false);
		 connection.setDoInput(true);
		 connection.setUseCaches(false);
		 
		 connection.setRequestProperty("accept", "*/*");
		 connection.setRequestProperty("Charset", "UTF-8");
		 connection.setRequestProperty("Connection", "Keep-Alive");
		 connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
		 connection.connect();
		 
		 return connection.getInputStream();
	 }
	
	
	/**
	 * Streams params.mUploadFile as one multipart/form-data part named upfile and returns the
	 * response stream; the boundary in the Content-Type header must match the one written in the
	 * body.
	 */
	private <T> InputStream doPost(DownloadTask<T> task, RequestParams<T> params) throws IOException{
		Log.Activity.i("hutlon do post url = " + params.url + ",file = " + params.mUploadFile.getAbsolutePath());
		 URL url = new URL(params.url);
		 HttpURLConnection  connection = (HttpURLConnection) url.openConnection();
		 connection.setConnectTimeout(5000);
		 connection.setDoInput(true);
		 connection.setDoOutput(true);
		 connection.setUseCaches(false);
		 
		 connection.setRequestMethod("POST");
		 connection.setRequestProperty("Connection", "close");
		 connection.setRequestProperty("Charset", "UTF-8");
		 connection.setRequestProperty("Accept", "*/*");
		 connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------------DemoAppFromAndroid");
		 
		//设置DataOutputStream
		 DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		 String end = "\r\n";
	     String hyphens = "--";
	     String boundary = "----------------DemoAppFromAndroid";
		
		 out.writeBytes(hyphens + boundary + end); 
		 out.writeBytes("Content-Disposition: form-data; name=\"upfile\"; filename=\"" + params.mUploadFile.getName() +"\""+ end);
	     out.writeBytes("Content-Type: application/octet-stream" + end + end);
	     System.out.println("headers are writed.");
	     
	     FileInputStream  fin = new FileInputStream(params.mUploadFile);
	    
	     // available() on a file stream gives its remaining byte count, which both sizes the
	     // buffer and serves as the denominator for progress.
	     int len  = fin.available();
	     int size = 1024;
	     // a zero-length buffer would make read() return 0 forever
	     int real_size = Math.max(1, Math.min(size, len));
	     
	     byte[] buffer = new byte[real_size];
	     
	     int readed = 0;
	     int count  = 0; 
	     while ((readed = fin.read(buffer)) != -1) {
			count += readed;
			out.write(buffer, 0, readed);
			// Upload progress is scaled to 0..90, leaving room for the later 95 and 97; for a
			// 2048-byte file, the first 1024-byte read reports 45 and the second reports 90.
			int s = (int)(90 * ((float)count / (float)len));
			task.progress(s);
		}
	     
	     
	     // The part's data is followed by CRLF and then the closing boundary, which ends in two
	     // extra hyphens.
	     out.writeBytes(end);
	     out.writeBytes(end + hyphens + boundary + hyphens + end);
	     
	     out.flush();
	     fin.close();
	     // The body is fully written and the output closed before getInputStream reads the reply.
	     out.close();
		 return connection.getInputStream();
	}
	
	 
	 /**
	  * mErrno and mErrmsg start as ERRNO_RESULT with its message. A null result with no setError
	  * call, such as a JSON parse that yields null, is therefore still reported as an error.
	  */
	 private class DownloadTask<T> extends AsyncTask<Void, Integer, T>{
		 
		 private RequestParams<T> mRequestParams = null;
		 private int    mErrno  = Callback.ERRNO_RESULT;
		 private String mErrmsg = "处理返回结果为空";
		 
		 public DownloadTask(RequestParams<T> params){
			 mRequestParams = params;
		 }
		 
		 @Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( mRequestParams != null && 
				mRequestParams.mCallback != null ){
				
				mRequestParams.mCallback.onStart();
			}
		}
		 
		@Override
		protected T doInBackground(Void... params) {
			InputStream  		in = null;
			try{
				 // A reqType other than GET or POST leaves in as null, which is reported as
				 // ERRNO_DATA.
				 if(mRequestParams.reqType == RequestParams.TYPE_REQ_GET){
					 in = doGet(mRequestParams.url);
				 }else if( mRequestParams.reqType == RequestParams.TYPE_REQ_POST){
					 in = doPost(this, mRequestParams);
				 }
			 
			 }catch(IOException e){
				 e.printStackTrace();
				 
				 setError(Callback.ERRNO_NETWORK, e.getMessage());
				 return null;
			 }
			
			 if(null == in){
				 setError(Callback.ERRNO_DATA, "数据返回为空.");
				 return null;
			 }
			 
			 try {
				if( mRequestParams.dataType == RequestParams.TYPE_DATA_TEXT){
					 StringBuilder builder= new StringBuilder();
					 BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					 char[] buffer = new char[2048];
					 int readed = 0;
					 while((readed = reader.read(buffer)) != -1){
						 builder.append(buffer, 0, readed);
					 }
					 
					 // The class is checked only after the whole reply has been read.
					 if(null == mRequestParams.mClazz){
						 
						 setError(Callback.ERRNO_PARAMS, "参数错误,Class对象为空.");
						 return null;
					 }
					 publishProgress(95);
					 System.out.println("response = " + builder.toString());
					 return  JSON.parseObject(builder.toString(), mRequestParams.mClazz);
				}else if( mRequestParams.dataType == RequestParams.TYPE_DATA_IMAGE){
					ByteArrayOutputStream outscream = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int readed = 0;
					while((readed = in.read(buffer)) != -1){
						outscream.write(buffer, 0, readed);
					}
					
					int len = outscream.size();
					

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;
					options.inJustDecodeBounds = false;
					// Replies over 204800 bytes are decoded at half width and height, which cuts
					// the pixel count to about a quarter.
					if(len > 200*1024){
						options.inSampleSize = 2;
					}
					 
					return (T) BitmapFactory.decodeByteArray(outscream.toByteArray(), 0,len, options);
				}else {
					// This branch records the error and falls through to the final return null.
					setError(Callback.ERRNO_PARAMS, "数据类型错误，无法解析数据源");
				}
				 
			} catch(Exception e){
				setError(Callback.ERRNO_PARSE, e.getMessage());
				return null;
			}
			 return null;
		}
		
		// 后台出错只记下错误，在主线程由onPostExecute回调一次
		private void setError(int errno, String errmsg){
			mErrno  = errno;
			mErrmsg = errmsg;
		}
		
		void progress(int progress){
			publishProgress(progress);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// mCallback must be non-null here, as in onPostExecute; only onPreExecute checks it.
			mRequestParams.mCallback.onProgress(values[0]);
		}
		 
		@Override
		protected void onPostExecute(T result) {
			
			 if(null != result){
				 mRequestParams.mCallback.onProgress(97);
				 mRequestParams.mCallback.onSuccess(result);
			 }else{
				 mRequestParams.mCallback.onError(mErrno, mErrmsg);
			 }
			 // The key is removed only after the callback returns, so a retry for the same file
			 // and path started from within onSuccess or onError is refused with -2.
			 mCacheRequestMaps.remove(mRequestParams.uuid);
		}
	 }
}
