/*
 * Static helpers for a lock app's user screens. Portraits are chosen by a picture index: indexes
 * below MAX_USER_ICON pick a built-in drawable, and higher ones pick a custom picture. A custom
 * picture is either decoded from a PNG under the external storage icon folder or shown from a URL
 * that HutlonHttpHelper returns and Picasso loads. Two static maps are shared by these methods:
 * one caches decoded bitmaps by file path and one caches portrait URLs by getProtraitFileName key.
 * Other helpers split 16-bit create IDs into a type (upper 4 bits) and an index (lower 12 bits),
 * format history timestamps relative to today, convert history records and build the temporary
 * password message.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HtlHelper {
    /**
     * Path segments passed with the portrait upload in postUserProtrait and with the summary
     * request in setUserProtrait.
     */
    private static final String[] PROTRAIT_PATH_DEF = {"hutlon","icon"};

	public static final int EACH_PAGE_SIZE_USER = 6;
	/**
	 * Picture index threshold: below 50 selects an entry of icons, and 50 or more selects a custom
	 * file whose name carries picIndex - 50.
	 */
	public static final int MAX_USER_ICON = 50;
	public static final int PIC_CHANGE_FAIL = 0xffff;

	/**是否需要强制刷新当前信息*/
	public static boolean is_need_force_refresh_user = false;
	
	

	//临时密码配置
		public static final String PASSWORD_PREFIX = "10";
		/**
		 * Counts at or above MAX_CNT_TEMP_PWD (0xff - 9 = 246) are described as unlimited in
		 * generateTempPwdDesc.
		 */
		public static final int NO_LIMIT_CNT = 0xff;
		public static final int MAX_CNT_TEMP_PWD = NO_LIMIT_CNT-9;
		/**
		 * 101 * 60 = 6060 minutes; generateTempPwdDesc describes any usableMinutes at or above
		 * this as unlimited time.
		 */
		public static final int MAX_TIME_TEMP_PWD = 101*60;
		public static final int NO_LIMIT_TIME = 0xffff;
	/**
	 * Decoded portrait bitmaps keyed by absolute file path, filled by getUserIcon, getUserPortrait
	 * and getLocalProtraitBitmap. A null decode result is stored as well, so the next lookup finds
	 * null and decodes again.
	 */
	static final Map<String, Bitmap> mCacheProtrait = new HashMap<String, Bitmap>();
	/**
	 * Portrait URLs keyed by getProtraitFileName(sn, picIndex), written by setUserProtrait once a
	 * summary request succeeds and read by getProtraitUrl and setHistoryUserProtrait.
	 */
	static Map<String, String> mCacheProtraitMaps = new HashMap<String, String>();
	/**
	 * 是否支持后台history显示
	 */
	public static final boolean is_support_service_history = false;
	
	//开锁方式类型：
	//	FP 指纹：1
		//	BT_pwd 密码：2
		//	IC_card IC卡：3
		//	Temporary_Password  临时密码：4
		//	远程开锁：5
		public static final int TYPE_LOCK_FINGER = 1;
		/**
		 * These values match the upper 4 bits of a create ID in getLockDesc, isCreateIdValid and
		 * isAdminUser, and their decimal strings match subCommand in getHistoryCatagory.
		 */
		public static final int TYPE_LOCK_PASSWORD = 2;
		public static final int TYPE_LOCK_CARD = 3;
		public static final int TYPE_LOCK_TEMP_PWD = 4;
		public static final int TYPE_LOCK_REMOTE_LOCK = 5;
	
	/**
	 * One formatter shared by every getHutlonDate call; each branch applies its own pattern before
	 * formatting.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("",Locale.getDefault());
	/**
	 * Filled once by getWeek from the first Context it gets, Sunday first, so later calls reuse
	 * those strings.
	 */
	private static String[] Weeks = null;
	
	/**
	 * Built-in avatars, 13 entries; entry 0 is the fallback for any out-of-range built-in index
	 * and for missing custom pictures.
	 */
	public static int icons[] = new int[]{
        	R.drawable.hutlon_user_icon_0,R.drawable.hutlon_user_icon1,R.drawable.hutlon_user_icon2,
        	R.drawable.hutlon_user_icon3,R.drawable.hutlon_user_icon4,R.drawable.hutlon_user_icon5,
        	R.drawable.hutlon_user_icon6,R.drawable.hutlon_user_icon7,R.drawable.hutlon_user_icon8,
        	R.drawable.hutlon_user_icon9,R.drawable.hutlon_user_icon10,R.drawable.hutlon_user_icon11,
    		R.drawable.hutlon_user_icon12};
	

    /**
     * Decodes a built-in drawable, or reads <external
     * storage>/<fileName>/icon/<sn>_<picIndex-50>.png through mCacheProtrait. For example, sn 1234
     * with picIndex 52 reads "1234_2.png". It returns null when storage is not mounted or the file
     * cannot be decoded.
     */
    public static Bitmap getUserIcon(Context context,String fileName,long sn,byte picIndex){
    	Bitmap bitmap = null;
    	// picIndex is a signed byte, so negative values pass this test and fall back to icons[0].
    	// Only 50..127 reach the file branch.
    	if(picIndex < MAX_USER_ICON){
    		if((picIndex >= 0) && (picIndex < icons.length) ){
    			bitmap = BitmapFactory.decodeResource(context.getResources(), icons[picIndex]);
    		}else{
    			bitmap = BitmapFactory.decodeResource(context.getResources(), icons[0]);
    		}
    	}else{
    		if(isSDCardAviable()){
    			StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
    			sb.append(File.separator).append(fileName).append(File.separator);
    			sb.append("icon").append(File.separator);
    			sb.append(sn).append("_").append(picIndex - MAX_USER_ICON).append(".png");
    			bitmap = mCacheProtrait.get(sb.toString());
    			if(bitmap == null){
    				// Bounds the decode to roughly 300x300; see convertToBitmap for how the sample
    				// factor is chosen.
    				bitmap = convertToBitmap(sb.toString(),300,300);
    				mCacheProtrait.put(sb.toString(), bitmap);
    			}
    			
    		}
    	}
    	return bitmap;    	
    }
	
    
	/**
	 * Recycles every cached bitmap that is not already recycled, then empties the cache, so the
	 * next portrait lookup decodes from disk again.
	 */
	public static void clearBitmaps(){
		for(Map.Entry<String, Bitmap> entry : mCacheProtrait.entrySet()){
			Bitmap bitmap = entry.getValue();
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		mCacheProtrait.clear();
	}
	/**
	 * Same rules as getUserIcon, but a built-in index returns the Integer resource ID without
	 * decoding it, and a custom one returns the cached or decoded Bitmap from the folder named by
	 * the application package. Callers must check which type they got.
	 */
	public static Object getUserPortrait(Context context,long sn,byte picIndex){
		Object portrait = null;
		if(picIndex < MAX_USER_ICON){
			if((picIndex >= 0) && (picIndex < icons.length) ){
				portrait = icons[picIndex];
			}else{
				portrait = icons[0];
			}
		}else{
			if(isSDCardAviable()){
				StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
				sb.append(File.separator).append(CLibApplication.getInstance().getPackageName()).append(File.separator);
				sb.append("icon").append(File.separator);
				sb.append(sn).append("_").append(picIndex - MAX_USER_ICON).append(".png");
				portrait = mCacheProtrait.get(sb.toString());
				if(portrait == null){
					portrait = convertToBitmap(sb.toString(),300,300);
					mCacheProtrait.put(sb.toString(), (Bitmap) portrait);
				}
				
			}
		}
		return portrait;
	}
	/**
	 * 获取名称，若未指定，则使用锁分类的默认名称
	 * @param context
	 * @param user 对应的用锁
	 * @return
	 */
	public static String getUserShowName(Context context,HtlUserManageStat user){
		// An empty or null name falls back to the category label that getLockDesc builds from
		// create_id.
		return TextUtils.isEmpty(user.name) ? getLockDesc(context, user.create_id) : user.name;
	}
	
	/**
	 * Returns <external storage>/<fName>/icon with no trailing separator, or null when external
	 * storage is not mounted.
	 */
	public static String getIconPath(String fName){
		String path = null;
    	if(isSDCardAviable()){
    		StringBuffer sb = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
    		sb.append(File.separator).append(fName).append(File.separator);
    		sb.append("icon");
    		path = sb.toString();	
     	}		
    	return path;
	}
	
	/**
	 * 判断内存卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardAviable() {
		// True only when the external storage state equals MEDIA_MOUNTED; any other state,
		// including read-only, gives false.
		boolean isAviable = false;
		if (android.os.Environment.MEDIA_MOUNTED.equals(
				android.os.Environment.getExternalStorageState())) {
			isAviable = true;
		}
		return isAviable;
	}
	/**
	 * Decodes in two passes, first the bounds only and then the pixels with a sample factor, and
	 * then rotates by the EXIF orientation. Any exception, or a failed decode, gives null.
	 */
	public static final Bitmap convertToBitmap(String path, int w, int h) {
        Bitmap resultBitmap = null;
		try {
            float widthFactor = 0f;
            float heightFactor = 0f;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // 仅仅解码边缘区域
            BitmapFactory.decodeFile(path, opts);
            // 查询原始图像的大小
            int width = opts.outWidth;
            int height = opts.outHeight;
            // Images that already fit inside w by h keep both factors at 0, so inSampleSize
            // becomes 0 and the decoder treats it as no subsampling.
            if (width > w || height > h) {
                // 计算宽高方向的缩放比例
                widthFactor = (float) width / (float) w;
                heightFactor = (float) height / (float) h;
            }
            opts.inJustDecodeBounds = false;
            // The larger ratio is truncated. For a 1000x600 image into 300x300 the ratios are 3.33
            // and 2.0, so the factor is 3, and the result can still be larger than the bounds.
            int factor = (int) Math.max(widthFactor, heightFactor);
            opts.inSampleSize = factor;

			WeakReference<Bitmap> weakBitmap = new WeakReference<Bitmap>(
					BitmapFactory.decodeFile(path, opts));
			// A failed decode, for example a missing file or an unreadable image, ends here with
			// null.
			if (weakBitmap == null || weakBitmap.get() == null) {
				return null;
			}
			Matrix matrix = new Matrix();
			int degree = getPicatureRotateDegreee(path);
			Log.Activity.i("The image's rotate is " + degree);
			// With degree 0 the matrix stays identity, so createBitmap only copies the region.
			if (degree > 0) {
				matrix.postRotate(degree);
			}
			resultBitmap = Bitmap.createBitmap(weakBitmap.get(), 0, 0,
					weakBitmap.get().getWidth(), weakBitmap.get().getHeight(),
					matrix, true);
			if (resultBitmap != null) {
				return resultBitmap;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Maps the EXIF orientation tag to clockwise degrees 0, 90, 180 or 270. Other orientations,
	 * including mirrored ones, and failures to read the file give 0.
	 */
	public static int getPicatureRotateDegreee(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Writes the bitmap as quality-100 JPEG, then rewrites the file through compressJPGFile. It
	 * returns false for a null bitmap, unmounted storage or an IOException while writing.
	 */
	public static boolean savePhotoToSDCardNew(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		if (!isSDCardAviable()) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			if (fos != null) {
				// The file is flushed only if encoding succeeds; it is closed either way.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					fos.flush();
				}
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Log.Activity.i("write bitmap to file success. path = " + path);
		return compressJPGFile(path,300,300);
	}

	/**
	 * Re-decodes the file with a power-of-two sample size and lowers JPEG quality until the
	 * encoding fits 180 KiB, then replaces the file with that encoding.
	 */
	private static boolean compressJPGFile(String path,int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int originalWidth = opts.outWidth;
		int originalHeight = opts.outHeight;
		int sampleSize = 1;
		// The ratio uses integer division before the logarithm. Width 1200 to 300 gives 4, log2 is
		// 2, so the sample is 4. Width 1000 gives 1000/300 = 3, log2 is 1.58, rounded up to 2, so
		// the sample is again 4. A ratio of 1 gives sample 1.
		if (originalWidth > width || originalHeight > height) { // 如果原文件不满足要求
			if (originalWidth >= originalHeight) {
				sampleSize = (int) Math.pow(2d,Math.ceil(Math.log((double) (originalWidth / width)) / Math.log(2d)));
			} else {
				sampleSize = (int) Math.pow(2d,Math.ceil(Math.log((double) (originalHeight / height)) / Math.log(2d)));
			}
		}
		Log.Activity.i("calculate sample size = " + sampleSize);
		opts.inSampleSize = sampleSize;

		// 再读入，防止Out Of Memory
		Bitmap bitmapCompss = BitmapFactory.decodeFile(path, opts);
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int percent = 100;
		bitmapCompss.compress(Bitmap.CompressFormat.JPEG, percent, bOut);
		Log.Activity.i("orignal size = " + bOut.toByteArray().length);
		// 180 * 1024 = 184320 bytes.
		final int MaxStreamSize = 180*1024;
		// Quality steps 100, 100, 90, 80 and so on down to 0. If the quality-0 encoding is still
		// too large, percent reaches -10 and the method returns false, leaving the file as written
		// before.
		while (bOut.toByteArray().length > MaxStreamSize) {  //循环判断如果压缩后图片是否大于180kb,大于继续压缩
			bOut.reset();  //重置bOut即清空bOut
			if (percent < 0) return false;
			bitmapCompss.compress(Bitmap.CompressFormat.JPEG, percent, bOut);  //将图片的质量压缩到percent%并放入bOut
			percent -= 10; //每次都减少10
			Log.Activity.i("compress size = " + bOut.toByteArray().length + ",next quality = " + percent);
		}

		boolean isSuccess = true;
		try {
			// The old file is deleted first so the compressed bytes replace it completely.
			File compFile = new File(path);
			compFile.delete();
			bOut.writeTo(new FileOutputStream(compFile));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bOut.flush();
				bOut.close();
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
		return isSuccess;
	}
	   @Deprecated
		public static void  savePhotoToSDCard(Bitmap bitmap,String path){
	    	if(isSDCardAviable()){
	    		 FileOutputStream fos = null;
	    	     File file = new File(path);
		        try {
		            fos = new FileOutputStream(file);
		            if (null != fos) {
		                if(null != bitmap){
		                	ByteArrayOutputStream bops = new ByteArrayOutputStream();
				            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bops);
				            final int MAX_LENGTH = 200000;
				            int qualityCompres = 100;
				            // PNG ignores the quality value, so the size never shrinks from one
				            // pass to the next. Once the first encoding is over 200000 bytes, this
				            // loop runs until the quality reaches 0 and the PNG is written as is.
				            while(bops.size() > MAX_LENGTH && qualityCompres > 0){
				            	qualityCompres -= 10;
				            	bops.reset();
				            	bitmap.compress(Bitmap.CompressFormat.PNG, qualityCompres, bops);
				            }
				            fos.write(bops.toByteArray());
		                    fos.flush();
		                }
		            }
		        } catch (Exception e) {
		        	file.delete();
		            e.printStackTrace();
		        } finally {
		            try {
		                fos.close();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		        }
	    	}  	
	    }
	   
	   /**
	    * True only for type 2 with index 0. For example, 0x2000 gives true and 0x2001 gives false.
	    * Negative shorts shift to negative types and give false.
	    */
	   public static boolean isAdminUser(short createId){
		   return ((createId >> 12) == 2) && (createId & 0xfff) == 0;
	   }
	   
	   /**
	    * Order-sensitive comparison: the same reference or both null gives true, one null or a
	    * different size gives false, and otherwise each pair at the same position must satisfy
	    * list1's element equals.
	    */
	   public static<E> boolean isEquals(List<E> list1,List<E> list2){
		   if(list1 == list2){
			   return true;
		   }
		   if(list1 == null || list2 == null){
			   return false;
		   }
		   if(list1.size() != list2.size()){
			   return false;
		   }
		   
		   for(int i = 0 ; i < list1.size() ; i++){
			   E e1 = list1.get(i);
			   E e2 = list2.get(i);
			   if(!e1.equals(e2)){
				   return false;
			   }
		   }
		   return true;
	   }
	/**
	 * timeStamp is in seconds; negative values mean the lock clock is unsynchronized. Days are
	 * counted back from the last millisecond of today. A stamp from yesterday at 10:00 is about 38
	 * hours earlier, so the offset is 1 and the text is "yesterday" plus the time. Offsets 2 to 6
	 * show the weekday, and anything else shows the full date.
	 */
	public static final String  getHutlonDate(Context context,int timeStamp){
		String dateString = null;
		if( timeStamp < 0){
			dateString = context.getString(R.string.time_unsynchronized);
		}else{
		long timeMills = ((long) timeStamp) * 1000;
				Calendar currentTime = Calendar.getInstance(Locale.getDefault());
				currentTime.set(Calendar.HOUR_OF_DAY, 23);
				currentTime.set(Calendar.MINUTE, 59);
				currentTime.set(Calendar.SECOND, 59);
				currentTime.set(Calendar.MILLISECOND, 999);
				int offset = (int) ((currentTime.getTimeInMillis() - timeMills) / (1000*3600*24));
				switch(offset){
				case 0:
					dateFormat.applyPattern("HH:mm:ss");
					dateString = context.getString(R.string.v3_electric_today)+ " " + dateFormat.format(new Date(timeMills));
					break;
				case 1:
					dateFormat.applyPattern("HH:mm:ss");
					dateString = context.getString(R.string.v3_electric_yesday)+ " "+ dateFormat.format(new Date(timeMills));
					break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					dateFormat.applyPattern("HH:mm:ss");
					// Moves the end-of-today calendar back offset days to read the stamp's
					// weekday. Offset 3 on a Friday gives Tuesday.
					currentTime.add(Calendar.DATE, -offset);
					dateString = getWeek(context, currentTime.get(Calendar.DAY_OF_WEEK)) + " " + dateFormat.format(new Date(timeMills));
					break;
				default:
					dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
					dateString =  dateFormat.format(new Date(timeMills));
					break;
				}
		}
		return dateString;
	}
	/**
	 * day_of_week follows Calendar, with Sunday as 1 and Saturday as 7; a value outside 1..7
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String getWeek(Context context,int day_of_week){
		if(Weeks == null){
			Weeks = new String[]{context.getString(R.string.htl_week_sun),context.getString(R.string.htl_week_mon),context.getString(R.string.htl_week_tues),
					context.getString(R.string.htl_week_wed),context.getString(R.string.htl_week_thur),context.getString(R.string.htl_week_fri),
					context.getString(R.string.htl_week_sat)};
		}
		return Weeks[day_of_week - 1];
	}
	/**
	 * subCommand is matched against the decimal strings "1" to "5". Password and temporary
	 * password share one drawable, and null or unmatched values give the card drawable.
	 */
	public static int getHistoryCatagory(String subCommand){
		int catResId = R.drawable.hutlon_opendoor_card;
		if(String.valueOf(HtlHelper.TYPE_LOCK_FINGER).equals(subCommand)){
			catResId = R.drawable.hutlon_opendoor_finger;
		}else if(String.valueOf(HtlHelper.TYPE_LOCK_PASSWORD).equals(subCommand)){
			catResId = R.drawable.hutlon_opendoor_pwd;
		}else if(String.valueOf(HtlHelper.TYPE_LOCK_CARD).equals(subCommand)){
			catResId = R.drawable.hutlon_opendoor_card;
			}else if(String.valueOf(HtlHelper.TYPE_LOCK_TEMP_PWD).equals(subCommand)){
			catResId = R.drawable.hutlon_opendoor_pwd;
			}else if(String.valueOf(HtlHelper.TYPE_LOCK_REMOTE_LOCK).equals(subCommand)){
				catResId = R.drawable.hutlon_opendoor_remote;
			}
		return catResId;
	}
	
	public static String getLockDesc(Context context,short keyId){
		// Non-English languages put a space between the category name and the number.
		String strFormat = " %02d";
		if(Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)){
			strFormat = "%02d";
		}
		String desc = "";
		// For example, keyId 0x1003 gives type 1 and index 3, so the text is the finger category
		// followed by "03" (with a leading space outside English). Remote lock gets no number, and
		// unknown types get the no-nickname text.
		short ltype = (short) (keyId >> 12);
		short index = (short) (keyId & 0xfff);
		switch(ltype){
		case HtlHelper.TYPE_LOCK_FINGER:
			desc = context.getString(R.string.opendoor_category_finger)+ String.format(strFormat, index);
			break;
		case HtlHelper.TYPE_LOCK_PASSWORD:
			desc = context.getString(R.string.opendoor_category_pwd)+ String.format(strFormat, index);
			break;
		case HtlHelper.TYPE_LOCK_CARD:
			desc = context.getString(R.string.opendoor_category_card)+ String.format(strFormat, index);
			break;
		case HtlHelper.TYPE_LOCK_TEMP_PWD:
			desc = context.getString(R.string.opendoor_category_temp_pwd)+ String.format(strFormat, index);
			break;
		case HtlHelper.TYPE_LOCK_REMOTE_LOCK:
			desc = context.getString(R.string.opendoor_category_remote_lock);
			break;
		default:
			desc = context.getString(R.string.no_user_nickname);
			break;		
		}
		return desc;
	}
	
	/**
	 * Zero is rejected. Otherwise only types 1 to 5 in the upper 4 bits pass, whatever the index;
	 * negative shorts give a negative type and fail.
	 */
	public static boolean isCreateIdValid(short createId){
		boolean isValid = false;
		if(createId != 0x00){
			short ltype = (short) (createId >> 12);
			if(ltype == HtlHelper.TYPE_LOCK_FINGER || ltype == HtlHelper.TYPE_LOCK_PASSWORD || ltype == HtlHelper.TYPE_LOCK_TEMP_PWD
					|| ltype == HtlHelper.TYPE_LOCK_CARD || ltype == HtlHelper.TYPE_LOCK_REMOTE_LOCK){
				isValid = true;
			}
		}
		return isValid;
	}
	
	
	public static int getViewMeasuredHeight(View v){
		calcViewMeasure(v);
		return v.getMeasuredHeight();
	}
	
	/**
	 * Width is unconstrained, and height is capped at Integer.MAX_VALUE >> 2 so the size fits the
	 * bits a MeasureSpec leaves beside its mode. Afterwards getMeasuredWidth and getMeasuredHeight
	 * hold the wanted size.
	 */
	public static void calcViewMeasure(View v){
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        v.measure(width, height);
	}
	
	public static int dip2px(Context context,float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static final Comparator<HtlUserManageStat> createIdCompator = new Comparator<HtlUserManageStat>(){

		@Override
		public int compare(HtlUserManageStat lhs, HtlUserManageStat rhs) {
			// Orders users by ascending create_id; both values are promoted to int, so the
			// subtraction cannot overflow.
			return lhs.create_id - rhs.create_id;
		}
		
	};
	/**
	 * Returns null for an invalid createId. Otherwise it finds the user with that create_id. A
	 * user whose pindex equals its own index uses its own name; any other user takes the name of
	 * the entry whose index equals its pindex. Each missing user or empty name falls back to
	 * getLockDesc.
	 */
	public static String getNameByCreateId(Context context,HtlUserManageStat[] users,short createId){
		
		if(!isCreateIdValid(createId)){
			return null;
		}
		if(users == null || users.length == 0){
			return getLockDesc(context, createId);
		}
		HtlUserManageStat child = null;
		for(HtlUserManageStat c : users){
			if(c.create_id != 0 && c.create_id == createId){
				child = c;
				break;
			}
		}
		if(child == null){
			return getLockDesc(context, createId);
		}else if(child.pindex == child.index){
			return TextUtils.isEmpty(child.name) ? getLockDesc(context, createId) : child.name;
		}else{
			HtlUserManageStat mine = null;
			for(HtlUserManageStat stat : users){
				if(stat.index == child.pindex){
					mine = stat;
					break;
				}
			}
			if(mine == null || TextUtils.isEmpty(mine.name)){
				return getLockDesc(context, createId);
			}else{
				return mine.name;
			}
		}
	}
	
	
	@Deprecated
	static String getLocalProtraitName(long sn,byte picIndex,long timeStamp){
		StringBuffer sb = new StringBuffer();
		sb.append(sn).append("_").append(picIndex).append("_").append(timeStamp).append(".png");
		return sb.toString();
	}
	
	@Deprecated
	static void removeAllOldProtrait(Context context,final long sn,final byte picIndex){
		String iconPath = getIconPath(context.getPackageName());
		if(!TextUtils.isEmpty(iconPath)){
			File iconDir = new File(iconPath);
			File[] files = iconDir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(String.valueOf(sn) + "_" + picIndex + "_");
				}
			});
			if(files != null && files.length > 0){
				for(File f : files){
					Bitmap cached = mCacheProtrait.remove(f.getAbsoluteFile());
					if(cached != null){
						cached.recycle();
					}
					f.delete();
				}
			}
		}
	
	}
	
	/**
	 * Uploads the file. The local copy is deleted only when the server answers result "true" with
	 * a positive timeStamp. The returned true does not reflect the upload outcome.
	 */
	public static boolean postUserProtrait(long sn,final byte picIndex,final File file){
		HutlonHttpHelper.getInstance(sn).uploadProtrait(file, new HutlonHttpHelper.Callback<ProtraitResponse>(){

			@Override
			public void onStart() {
				Log.Activity.e("hutlon start post protrait bitmap.");
			}

			@Override
			public void onSuccess(ProtraitResponse response) {
				if("true".equals(response.result) && response.timeStamp > 0){
					file.delete();
				}
				Log.Activity.e("hutlon post protrait bitmap. response= " + response.toString());
			}

			@Override
			public void onError(int errNo, String failMsg) {
				Log.Activity.e("hutlon post protrait errNo = " + errNo + ",failMsg = " + failMsg);
			}
			
		},PROTRAIT_PATH_DEF);
		
		return true;
	}
	

	@Deprecated
	public static boolean doDownloadProtrait(final Context context,String urlString,final long sn,final byte picIndex,final long timeStamp,final ImageView imageView){
		HutlonHttpHelper.Callback<Bitmap> callback = new HutlonHttpHelper.Callback<Bitmap>(){

			@Override
			public void onStart() {
				Log.Activity.e("hutlon start request protrait bitmap.");				
			}

			@Override
			public void onSuccess(Bitmap bitmap) {
				removeAllOldProtrait(context, sn, picIndex);
				String filePath = getIconPath(context.getPackageName()) + File.separator + getLocalProtraitName(sn, picIndex, timeStamp);
				savePhotoToSDCard(bitmap, filePath);
				if(imageView != null){
					imageView.setImageBitmap(bitmap);
					mCacheProtrait.put(filePath, bitmap);
				}
				Log.Activity.e("hutlon request protrait bitmap. response = " + (bitmap == null));
			}

			@Override
			public void onError(int errNo, String failMsg) {
				Log.Activity.e("hutlon request protrait bitmap errNo = " + errNo + ",failMsg = " + failMsg);
			}
			
		};
		int ret = HutlonHttpHelper.getInstance(sn).requestProtraitImage(urlString, callback);
		return ret == 0;
	}
	
	/**
	 * Returns the cached URL, or null when setUserProtrait has not stored one for this sn and
	 * index.
	 */
	public static String getProtraitUrl(long sn,byte picIndex){
		final String fileName = getProtraitFileName(sn, picIndex);
		return mCacheProtraitMaps.get(fileName);
	}
	
	public static boolean removeProtraitUrl(long sn,byte picIndex){
		final String fileName = getProtraitFileName(sn, picIndex);
		return mCacheProtraitMaps.remove(fileName) != null;
	}
	
	/**
	 * Shows a portrait without any network request: built-in indexes set the drawable, and custom
	 * ones load the cached URL through Picasso with icons[0] on error. It returns false whenever
	 * it falls back to icons[0] because the index is out of range or no URL is cached.
	 */
	public static boolean setHistoryUserProtrait(Context context,long sn,byte picIndex,ImageView imageView){
		if(picIndex < MAX_USER_ICON){
			if(picIndex < icons.length && picIndex >= 0){
				imageView.setImageResource(icons[picIndex]);
			}else{
				imageView.setImageResource(icons[0]);
				return false;
			}
		}else{	
			String fileName = getProtraitFileName(sn, picIndex);
			if(mCacheProtraitMaps.containsKey(fileName)){
				Drawable placeholderDrawable = imageView.getDrawable();
				if(placeholderDrawable == null){
					// With nothing shown yet, the default icon is used as the placeholder.
					placeholderDrawable = context.getResources().getDrawable(icons[0]);
				}
				Picasso.with(context)
				.load(mCacheProtraitMaps.get(fileName))
				.placeholder(placeholderDrawable)
				.error(icons[0])
				.into(imageView);
				return true;
			}	else{
				imageView.setImageResource(icons[0]);
				return false;
			}
		}
		return true;
	}
	 
	/**
	 * Built-in indexes are set at once. Custom ones request the portrait summary, and onStart
	 * first shows the cached URL from Picasso's offline cache (or icons[0] when none is cached).
	 * onSuccess then loads the returned URL and records it in mCacheProtraitMaps for later calls.
	 * Always returns true.
	 */
	public static boolean setUserProtrait(final Context context,final long sn,final byte picIndex,final ImageView imageView){
		
		if(picIndex < MAX_USER_ICON){
    		if(picIndex < icons.length && picIndex >= 0){
    			imageView.setImageResource(icons[picIndex]);
    		}else{
    			imageView.setImageResource(icons[0]);
    		}
    	}else{	
    		HutlonHttpHelper.Callback<ProtraitResponse> callback = new HutlonHttpHelper.Callback<ProtraitResponse>(){

				@Override
				public void onStart() {
					String url = getProtraitUrl(sn, picIndex);
					if(TextUtils.isEmpty(url)){
						imageView.setImageResource(icons[0]);
					}else{
						Picasso.with(context)
						.load(url)
						.noPlaceholder()
						.networkPolicy(NetworkPolicy.OFFLINE)
						.into(imageView);
					}
					Log.Activity.e("hutlon start request protrait summary. url = " + url);
				}

				@Override
				public void onSuccess(ProtraitResponse response) {
					if("true".equals(response.result) && !TextUtils.isEmpty(response.url)){
	    				
	    				// Using the currently shown drawable as placeholder and error image keeps
	    				// the old picture visible while the new URL loads or if it fails.
	    				Drawable placeholderDrawable = imageView.getDrawable();
	    				if(placeholderDrawable == null){
	    					placeholderDrawable = context.getResources().getDrawable(icons[0]);
	    				}
	    				Picasso.with(context)
	    				.load(response.url)
	    				.placeholder(placeholderDrawable)
	    				.error(placeholderDrawable)
	    				.into(imageView);
	    				
	    				mCacheProtraitMaps.put(getProtraitFileName(sn, picIndex), response.url);
	    			}
					Log.Activity.e("hutlon request protrait summary. response= " + response.toString());
				}

				@Override
				public void onError(int errNo, String failMsg) {
					Log.Activity.e("hutlon request protrait summary errNo = " + errNo + ",failMsg = " + failMsg);
				}
    			
    		};
    		HutlonHttpHelper httpHelper = HutlonHttpHelper.getInstance(sn);
    		httpHelper.requestProtraitSummary(getProtraitFileName(sn, picIndex), callback,PROTRAIT_PATH_DEF);
    		
    	}
		
		return true;
	}
	
	@Deprecated
	private static File getLocalProtraitFile(Context context,final long sn,final byte picIndex){
		final File file;
		String iconPath = getIconPath(context.getPackageName());
		if(!TextUtils.isEmpty(iconPath)){
			File iconDir = new File(iconPath);
			File[] files = iconDir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith(String.valueOf(sn) + "_" + picIndex + "_");
				}
			});
			if(files != null && files.length > 0){
				file = files[0];
			}else{
				file = null;
			}
			
		}else{
			file = null;
		}
		return file;
	}
	
	@Deprecated
	public static Bitmap getLocalProtraitBitmap(Context context,final long sn,final byte picIndex){
		File file = getLocalProtraitFile(context, sn, picIndex);
		if(file != null){
			String path = file.getAbsolutePath();
			Bitmap bitmap = mCacheProtrait.get(path);
			if(bitmap == null){
				bitmap = convertToBitmap(path, 300, 300);
				mCacheProtrait.put(path, bitmap);
			}
			return bitmap;
		}else{
			return null;
		}
	}
	
	
	
	
	
	/**
	 * For example, sn 1234 with picIndex 60 gives "1234_60.png". This is the key for
	 * mCacheProtraitMaps and the remote name, unlike the on-disk name "1234_10.png" built by
	 * getUserIcon.
	 */
	public static String getProtraitFileName(long sn,byte picIndex){
		StringBuffer sb = new StringBuffer();
		sb.append(sn).append("_").append(picIndex).append(".png");
		return sb.toString();
	}
	
	/**
	 * Returns null, not an empty list, for null or empty input; items whose type has no mapping
	 * are dropped.
	 */
	public static List<RfCommHistoryItem> transferFormAlarms(List<HistoryItem> alarms){
		 List<RfCommHistoryItem> commHistoryItems = null;
   	  if(alarms != null && alarms.size() != 0){
   		  commHistoryItems = new ArrayList<RfCommHistoryItem>(alarms.size());
   		  for(HistoryItem item : alarms){
   			  RfCommHistoryItem cItem = getCommHisItem(item);
   			  if(cItem != null){
   				  commHistoryItems.add(cItem);
   			  }
   		  }
   	  }
   	  return commHistoryItems;
	}
	
	private static RfCommHistoryItem getCommHisItem(HistoryItem item){
		RfCommHistoryItem cItem = new RfCommHistoryItem();
		// Timestamps below 946656000 become -1, which getHutlonDate shows as unsynchronized time.
		if(item.timeStamp < 946656000){
			cItem.timestamp = -1;
		}else{
			cItem.timestamp = item.timeStamp;
		}
		cItem.index = item.index;
		   cItem.valid = true;
		   // Maps item types 0x09 to 2 and 0x0a to 3, 0x14 and 0x15 to 5 with ex_type 1 and 0, and
		   // 0x16 to 0x1b to 6 through 11. Any other type returns null.
		   switch(item.type){
		   case 0x09:
			   cItem.type = 2;
			   break;
		   case 0x0a:
			   cItem.type = 3;
			   break;
		   case 0x14:
			   cItem.type = 5;
			   cItem.ex_type = 1;
			   // Splits the 16-bit value into its bytes: 0x0312 gives value 0x03 and ex_value
			   // 0x12.
			   cItem.value = (byte) ((item.value >> 8) & 0xff);
			   cItem.ex_value = (byte) (item.value & 0xff);
			   break;
		   case 0x15:
			   cItem.type = 5;
			   cItem.ex_type = 0;
			   cItem.value = (byte) ((item.value >> 8) & 0xff);
			   cItem.ex_value = (byte) (item.value & 0xff);
			   break;
		   case 0x16:
			   cItem.type = 6;
			   break;
		   case 0x17:
			   cItem.type = 7;
			   break;
		   case 0x18:
			   cItem.type = 8;
			   break;
		   case 0x19:
			   cItem.type = 9;
			   break;
		   case 0x1a:
			   cItem.type = 10;
			   break;
		   case 0x1b:
			   cItem.type = 11;
			   break;
		   default:
			   cItem = null;
			   break;
		   }
		return cItem;
	}
	
	
	/**
	 * Fills htl_temp_pwd_sms_format with the count text, the expiry text and the password followed
	 * by "#", in that order.
	 */
	public static String generateTempPwdDesc(Context context,int usableMinutes, int usableCnt, String pwd){
		boolean isDateOutOfLimit = usableMinutes >= MAX_TIME_TEMP_PWD;;
		boolean isCountOutOfLimit = usableCnt >= MAX_CNT_TEMP_PWD;
		String strFormat = context.getString(R.string.htl_temp_pwd_sms_format);
		
		String timeDesc;
		String countDesc;
		if(isDateOutOfLimit){
			timeDesc = context.getString(R.string.htl_pwd_time_no_limit);
			String tmp = context.getString(R.string.htl_sms_format_before);
			// For unlimited time the first match of htl_sms_format_before is removed from the
			// format; replaceFirst treats that text as a regular expression.
			strFormat = strFormat.replaceFirst(tmp, "");
		}else{
			SimpleDateFormat expireTimeFormat = new SimpleDateFormat("",Locale.getDefault());
			Calendar limitCal = Calendar.getInstance();
			int y = limitCal.get(Calendar.YEAR);
			int m = limitCal.get(Calendar.MONTH);
			int d = limitCal.get(Calendar.DATE);
			limitCal.add(Calendar.MINUTE, usableMinutes);
			// Picks the expiry pattern by comparing the current date with the expiry date. Moving
			// into the next year uses the year format. A later month or a day more than one ahead
			// uses the month format. Exactly the next day uses the tomorrow format, and otherwise
			// the today format is used. From 10:00 plus 90 minutes gives the today format; plus 3
			// days in the same month gives the month format.
			if(y == limitCal.get(Calendar.YEAR) - 1){
				expireTimeFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_year_format));
			}else{
				if(m < limitCal.get(Calendar.MONTH) || d  < (limitCal.get(Calendar.DATE) - 1)){
					expireTimeFormat.applyLocalizedPattern(context.getString(R.string.htl_temp_pwd_sms_month_format));
				}else{
					if(d == limitCal.get(Calendar.DATE) - 1){
						expireTimeFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_tomorrow));
					}else{
						expireTimeFormat.applyPattern(context.getString(R.string.htl_temp_pwd_sms_today));
					}
				}
			}
			timeDesc = expireTimeFormat.format(limitCal.getTime());
		}
		// Counts from 246 upward print the unlimited text; smaller counts, including 0, print the
		// number.
		if(isCountOutOfLimit){
			countDesc = context.getString(R.string.htl_pwd_count_no_limit);
		}else{
			countDesc = String.valueOf(usableCnt);
		}
		return String.format(Locale.getDefault(), strFormat, countDesc,timeDesc,pwd + "#");
	
	}
	
	

	
}
