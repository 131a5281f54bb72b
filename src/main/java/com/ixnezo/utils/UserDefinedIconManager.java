/*
 * Manages user-chosen icons for Equipment, Area and Scene objects of one device. It builds a
 * per-user folder tree on external storage, lets an activity take a photo or pick one from the
 * gallery, passes it through the system crop activity, and stores the JPEG under a name built from
 * the object's fields. One static instance is kept; getInstance reuses it for the same device
 * handle and otherwise builds and initializes a new one. Callers bind a view and object with
 * setCurrentTask, call setIcon to open the choice dialog, and forward each activity result to
 * setIconResult, which runs capture or pick, then crop, then a preview or a save. The shared
 * tempIcon file carries the image between these steps, and lookups return paths relative to the
 * storage root for BitmapUtils to display.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Scene;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * class describes: 这个类用于处理用户自定义图标
 */
public class UserDefinedIconManager {
	/*图标的大小*/
	private final static int CROP_SIZE = 100;
	/*用户上传的图标必须小于15K*/
	private final static int ICON_MAX_SIZE = 15*1024;
	/*用户上传的图标必须大于2K*/
	private final static int ICON_MIN_SIZE = 2*1024;
	/**
	 * Separates the fields of an icon file name. For example, an Equipment with local_id 12 and
	 * status 1 gets "_12_1.jpeg".
	 */
	private final static char SPACE_CHAR = '_';
	
	/**
	 * Folder under the app directory that holds the temp folder and every user's icon tree.
	 * TEMP_ICON is both the temp folder's name and the tag prefix passed to buildTempIcon.
	 */
	private final static String ICON_DIR = "user_defined_icon";
	private final static String TEMP_ICON = "temp_icon";
	private final static String TEMP_PATH = "temp_icon";
	/**
	 * Device users get "device_<username>". Phone users get "phoneuser_<username>/dev_<sn>", so
	 * each phone user has separate icons per device.
	 */
	private final static String DEVUSER_PATH = "device_";
	private final static String PHONEUSER_PATH = "phoneuser_";
	private final static String PHONEUSER_DEV_PATH = "dev_";
	/**
	 * Names of the per-type subfolders under the user root, chosen by getCurrentTaskPath.
	 */
	private final static String EQUIPMENT = "Equipment";
	private final static String AREA = "Area";
	private final static String SCENE = "Scene";
	private final static String EXT = ".jpeg";
	
	/*图标修改的请求码*/
	private final static int REQUEST_CODE_TAKE_PHOTO 	= 1;
	/**
	 * Although named for zoom, this code marks the gallery-pick result, which is then sent to
	 * crop.
	 */
	private final static int REQUEST_CODE_PHOTO_ZOOM 	= 2;
	private final static int REQUEST_CODE_PHOTO_RESULT 	= 3;
	
	/**
	 * Static and created only once, from the first context passed in; later instances reuse them.
	 */
	private static FileUtils fileUtils;
	private static BitmapUtils bitmapUtils;
	/**
	 * The single shared instance. It is replaced when a different device handle is requested and
	 * set to null when initialization fails.
	 */
	private static UserDefinedIconManager udiManager;
	
	/**
	 * The temp folder itself. It sits directly under ICON_DIR, so all users share it.
	 */
	private File tempFile;
	private File rootFile;
	private File eqFile;
	private File arFile;
	private File scFile;
	
	/**
	 * At most one pending delay timer; startTimer cancels the previous one before scheduling.
	 */
	private Timer delayTimer;
	
	private UserInfo currentUser;
	private DevInfo currentDev;
	/*当前操作的对象*/
	private Object currentObject;
	/**
	 * Set by setCurrentTask and cleared by emptyCache. refreshView, setImageView and restoreIcon
	 * draw into it.
	 */
	private ImageView currentView;
	
	/**
	 * Chosen in setIcon. When true, a crop result is only previewed from tempIcon; when false, it
	 * is saved at once as the current object's icon.
	 */
	private boolean isAddNew;
	
    /**
     * getInstance compares this handle to decide whether to reuse the instance.
     */
    public int dev_handle=0;
	
	/**
	 * Only sets up the helpers. initInstance must follow before any path field can be used.
	 */
	private UserDefinedIconManager(Context context, int dev_handle) {
		this.isAddNew = false;
		
		if (fileUtils == null) {
			fileUtils = new FileUtils(context);
		}
		if (bitmapUtils == null) {
			bitmapUtils = BitmapUtils.getInstance(context);
		}
		this.dev_handle = dev_handle;
	}
	
	/*得到这个实例后，之后的所有工作都是基于当前的设备进行的*/
	private boolean initInstance(int dev_handle) {
		// Returns false if the device or its user cannot be resolved; getInstance then discards
		// the instance.
		this.currentDev 	= CLib.DevLookup(dev_handle);
		if (currentDev == null) {
			return false;
		}
		this.currentUser 	= CLib.UserLookup(dev_handle);
		if (currentUser == null) {
			return false;
		}
		// Builds "<sd>/<appdir>/user_defined_icon/". The temp folder is taken at this point,
		// before the user-specific part is appended.
		StringBuffer sb = new StringBuffer("");
		sb.append(fileUtils.getSDPATH());
		sb.append(File.separator);
		sb.append(fileUtils.dirForApp());
		sb.append(File.separator);
		sb.append(ICON_DIR);
		sb.append(File.separator);
		tempFile = new File(sb.toString() + TEMP_ICON);
		if (currentUser.is_phone_user) {
			sb.append(PHONEUSER_PATH);
			sb.append(currentUser.username);
			sb.append(File.separator);
			sb.append(PHONEUSER_DEV_PATH);
			sb.append(currentDev.sn);
		} else {
			sb.append(DEVUSER_PATH);
			sb.append(currentUser.username);
		}
		rootFile = new File(sb.toString());
		eqFile = new File(sb.toString() + File.separator + EQUIPMENT);
		arFile = new File(sb.toString() + File.separator + AREA);
		scFile = new File(sb.toString() + File.separator + SCENE);
		// mkdirs on the root also creates ICON_DIR, so the single-level mkdir calls that follow
		// for the temp folder and the type subfolders have existing parents.
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		if (!tempFile.exists()) {
			tempFile.mkdir();
		}
		if (!eqFile.exists()) {
			eqFile.mkdir();
		}
		if (!arFile.exists()) {
			arFile.mkdir();
		}
		if (!scFile.exists()) {
			scFile.mkdir();
		}
		return true;
	}
	
	/**
	 * 创建一个实例
	 * @param context
	 * @return
	 */
	public static UserDefinedIconManager getInstance(Context context, int dev_handle) {
		// Same handle: the directory paths are kept, but the bound object, view, timer and temp
		// file are cleared. The context argument is ignored in this case.
		if( udiManager != null &&  udiManager.dev_handle == dev_handle ) {
		    udiManager.emptyCache();
		}
		else {
		    // A new instance whose initialization fails leaves the static field null, so
		    // getLastInstance also returns null afterwards.
		    udiManager = new UserDefinedIconManager(context, dev_handle);
		    if (udiManager.initInstance(dev_handle)) {
                return udiManager;
            } else {
                udiManager = null;
                return null;
            }
		}
		return udiManager;
	}
	
	/**
	 * Returns null if no instance was built or the last initialization failed.
	 */
	public static UserDefinedIconManager getLastInstance() {
		return udiManager;
	}
	
	/**
	 * 根据传入对象，得到自定义图标名称
	 * @param object
	 * @return
	 */
	private String buildIconName(Object object) {
		// Equipment names include status, so each status has its own icon file. Area and Scene
		// names use create_time. The result always ends in ".jpeg" and so is never empty; any
		// other type gets the bare name ".jpeg" in rootFile.
		StringBuffer sb = new StringBuffer("");
		if (object instanceof Equipment) {
			Equipment eq = (Equipment) object;
			sb.append(SPACE_CHAR);
			sb.append(eq.local_id);
			sb.append(SPACE_CHAR);
			sb.append(eq.status);
		} else if (object instanceof Area) {
			Area area = (Area) object;
			sb.append(SPACE_CHAR);
			sb.append(area.create_time);
		} else if (object instanceof Scene) {
			Scene scene = (Scene) object;
			sb.append(SPACE_CHAR);
			sb.append(scene.create_time);
		}
		sb.append(EXT);
		return sb.toString();
	}
	
	/**
	 * 这里将创建一个暂存目录的图标
	 * @param tag
	 * @return
	 */
	final File buildTempIcon(String tag) {
		// For example, "temp_icon/temp_icon_<millis>.jpeg". The timestamp gives each capture a
		// fresh name.
		File temp = new File(tempFile.getAbsoluteFile() + File.separator + tag + SPACE_CHAR + System.currentTimeMillis() + EXT);
		// Deletes the previous temp file before the field moves to the new path; otherwise the old
		// file would be left behind.
		wipeCache();
		// Assigns the field itself, so callers that store the return value again get the same
		// file.
		tempIcon = temp;
		return temp;
	}
	
	/**
	 * 将拍好的照保存到目标目录下
	 * @param picdata
	 */
	private void savePickIcon(Intent picdata) {
		// First tries the file the crop wrote into tempIcon, then falls back to the bitmap
		// returned in the "data" extra.
		if (currentObject == null) {
			return;
		}
		File targetFile = createIcon(currentObject);
		if (tempIcon!= null && tempIcon.exists()) {
			/*如果目标图标存在，直接覆盖*/
			if (targetFile.exists()) {
				targetFile.delete();
			}
			/*将按钮的图标拷贝至指定路径下*/
			long size = getFileSize(tempIcon);
			// The file is copied only if its size is between 2 KB and 15 KB. An 8 KB file is
			// copied; a 20 KB or 1 KB file falls through to the bitmap.
			if (size <= ICON_MAX_SIZE && size >= ICON_MIN_SIZE) {
				if (saveFileToFile(tempIcon, targetFile)) {
					
					wipeCache();
					refreshView();
					return;
				}
			}
			/*文件大小不适合或转存失败时，改用返回的图片数据*/
		}
		// The fallback writes the returned bitmap as a JPEG at quality 100 over any existing icon.
		if (picdata != null) {
			Bundle extras = picdata.getExtras();
			if (extras == null) {
				return ;
			}
			Bitmap photo = extras.getParcelable("data"); 
			if (photo == null) {
				return ;
			}
			/*如果目标图标存在，直接覆盖*/
			if (targetFile.exists()) {
				targetFile.delete();
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(targetFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch ( IOException e){
				e.printStackTrace();
			} finally {
				if(fos != null) {  
					try{fos.close();} catch ( IOException e){e.printStackTrace();}
				} 
			}
			wipeCache();
			refreshView();
		}
	}
	
	/**
	 * Evicts the cached bitmap for this path first, so a file rewritten under the same name is
	 * reloaded instead of served from cache.
	 */
	private void refreshView() {
		if (currentView != null && currentObject != null) {
			String path = getIcon(currentObject);
			bitmapUtils.removeOldSameNameIcon(path);
			if (path != null) {
				bitmapUtils.display(currentView, path);
			}
		}
	}
	
	/**
	 * Deletes the current temp file, then writes the "data" bitmap at quality 100 to the same
	 * path; the output stream creates it again.
	 */
	private void saveToTempIcon(Intent picdata) {
		Bundle extras = picdata.getExtras();
		wipeCache();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data"); 
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tempIcon);
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {e.printStackTrace();}
				}
			}
		}
	}
	
	/**
	 * 如果是文件，直接转存，通过输入流方式
	 * @param fileFrom
	 * @param fileTo
	 * @return
	 */
	private boolean saveFileToFile(File fileFrom, File fileTo) {
		// Copies bytes through a 1 KB buffer. Returns false when either file is null, the source
		// is missing or any IO step throws, and true otherwise.
		if (fileFrom == null || fileTo == null || !fileFrom.exists()) {
			return false;
		}
		int byteRead = 0;
		FileInputStream fis  = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(fileFrom);
			fos = new FileOutputStream(fileTo);
			byte[] buffer = new byte[1024];
			while((byteRead=fis.read(buffer)) != -1)  { 
				fos.write(buffer, 0, byteRead); 
			}
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * 将Uri指向的图片转存为当前对象的图标
	 * @param picdata
	 */
	private void saveUriIcon(Context context, Intent picdata) {
		
		/*暂存图标存在时才转存*/
		if (tempIcon.exists()) {
			
			// Runs only while the temp file exists, and copies the content behind the result's URI
			// into the object's icon path.
			Uri dataUri = picdata.getData();
			if (dataUri == null) {
				return;
			}
			if (currentObject == null) {
				return;
			}
			
			int byteRead = 0;
			FileInputStream fis  = null;
			FileOutputStream fos = null;
			// The old icon is deleted first, so the copy replaces it.
			File targetFile = createIcon(currentObject);
			if (targetFile.exists()) {
				targetFile.delete();
			}
			try {
				fis = (FileInputStream) context.getContentResolver().openInputStream(dataUri);
				fos = new FileOutputStream(targetFile);
				byte[] buffer = new byte[1024];
				while((byteRead=fis.read(buffer)) != -1)  { 
					fos.write(buffer, 0, byteRead); 
				}
				fos.flush();
			} catch (FileNotFoundException fnf) {
				fnf.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The temp file is deleted whether or not the copy succeeded.
				tempIcon.delete();
			}
			if (currentView != null && currentObject != null) {
				if (getIcon(currentObject) != null) {
					bitmapUtils.display(currentView, getIcon(currentObject));
				}
			}
		}
	}
	
	private void startPhotoZoom(Activity context, Uri uri) {
		// The crop is 1:1 at 100x100 JPEG. Its result comes back as REQUEST_CODE_PHOTO_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks both for the bitmap in the result ("return-data") and for output to the source URI,
        // so savePickIcon can use either.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("aspectX", 1);	// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);	// 输出图片大小
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("noFaceDetection", true);
        /*输出图像格式*/
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        context.startActivityForResult(intent, REQUEST_CODE_PHOTO_RESULT);
	}
	
	/**
	 * Equipment, Area and Scene map to their own subfolders; any other object falls back to the
	 * user root.
	 */
	private String getCurrentTaskPath(Object object) {
		String path = rootFile.getAbsolutePath();
		if (object instanceof Equipment) {
			path = eqFile.getAbsolutePath();
		} else if (object instanceof Area) {
			path = arFile.getAbsolutePath();
		} else if (object instanceof Scene) {
			path = scFile.getAbsolutePath();
		}
		return path;
	}
	
	/**
	 * Preview for add-new mode: writes the crop bitmap to tempIcon only if that file is missing,
	 * then shows the temp file.
	 */
	private void setImageView(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data"); 
			if (photo == null) {
				return;
			}
			if (currentView == null) {
				return ;
			}
			/*设置按钮图标*/
			checkTempIcon(photo);
			// Strips the storage root because bitmapUtils takes paths relative to it, as getIcon
			// returns. For example, "<sd>/a/b.jpeg" becomes "a/b.jpeg".
			String path = tempIcon.getAbsolutePath().replace(fileUtils.getSDPATH() + File.separator, "");
			bitmapUtils.display(currentView, path);
		}
	}
	
	/**
	 * 返回自定义图标路径，如果没有，则返回空
	 * @param object
	 * @return
	 */
	private String getIcon(Object object) {
		// Returns null for a null object or when no icon file exists for it.
		if (object == null) {
			return null;
		}
		String iconName = buildIconName(object);
		if (!iconName.equals("")) {
			StringBuffer sb = new StringBuffer(getCurrentTaskPath(object));
			sb.append(File.separator);
			sb.append(iconName);
			File file = new File(sb.toString());
			if (file.exists()) {
				/*返回相对于SD卡根目录的路径*/
				return file.getAbsolutePath().replace(fileUtils.getSDPATH() + File.separator, "");
			}
		}
		return null;
	}
	
	/*********************************  接口方法  ********************************/
	
	/**
	 * 删除暂存图标
	 */
	File tempIcon;
	/**
	 * Deletes the file but keeps the reference, so later exists() checks on tempIcon return false.
	 */
	public void wipeCache() {
		if (tempIcon != null && tempIcon.exists()) {
			tempIcon.delete();
		}
	}
	
	/**
	 * 清空缓存
	 */
	public void emptyCache() {
		// Drops the bound object and view, so savePickIcon and refreshView do nothing until
		// setCurrentTask is called again.
		this.currentObject = null;
		this.currentView   = null;
		this.delayTimer     = null;
		
		wipeCache();
	}
	
	/**
	 * 删除指定的图标
	 */
	public boolean deleteIcon(Object object) {
		if (object == null) {
			return false;
		}
		String iconName = buildIconName(object);
		if (!iconName.equals("")) {
			File item = new File(getCurrentTaskPath(object) + File.separator + iconName);
			// Only a regular file is deleted. The result is true only when an icon file existed
			// and was removed.
			if (item.exists() && item.isFile()) {
				/*将对应的文件删除*/
				item.delete();
				/*在缓存里面删除*/
				bitmapUtils.removeOldSameNameIcon(getIcon(object));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 在缓存里面删除对应物体的图标
	 */
	public void wipeBitmapCache(Object object) {
		// Removes the object's icon from the bitmap cache so the next display reads it from disk.
		bitmapUtils.removeOldSameNameIcon(getIcon(object));
	}
	
	/**
	 * 设置设备对象
	 * @param object
	 */
	public void setCurrentTask(ImageView iconView, Object object) {
		// Must be called before setIcon, because the save and refresh steps read this object and
		// view.
		this.currentView = iconView;
		this.currentObject = object;
	}
	
	public void setIcon(Object object, boolean isAddnew) {
		// Compares the direct superclass, so only direct subclasses of BaseActivity open the
		// dialog, unlike the instanceof check in setIconResult.
		if (!(object.getClass().getSuperclass() == BaseActivity.class)) {
			return;
		}
		final BaseActivity activity = (BaseActivity) object;
		CustomDialog dialog = new CustomDialog(activity);
		this.isAddNew = isAddnew;
		dialog.setTitle(activity.getString(R.string.choose_picture));
		dialog.setItems(new String[] {activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)}, 
				new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				// Item 0 starts the camera and item 1 the gallery.
				Intent intent = null;
				switch( which ) {
				case 0:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The camera writes its full-size image to tempIcon through EXTRA_OUTPUT,
						// so the file and its parent folders are created beforehand.
						tempIcon = buildTempIcon(TEMP_ICON);
					} catch (Exception e) {
						assert null != intent;
						intent = null;
					}
					File fullPath;
					if (tempIcon != null) {
						fullPath = tempIcon.getAbsoluteFile ();
						fullPath.getParentFile().mkdirs();
						try {
							fullPath.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile (fullPath) );
					} else { intent = null; }
					activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
					break;
				case 1:
					// Gallery results use REQUEST_CODE_PHOTO_ZOOM and are then cropped.
					intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					activity.startActivityForResult(intent, REQUEST_CODE_PHOTO_ZOOM);
					break;
				default:
					break;
				}
				// The dialog closes after any choice.
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * 设置照片返回
	 * @param object
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void setIconResult(Object object, int requestCode, int resultCode, Intent data) {
		// Every result code except RESULT_CANCELED continues to the next step.
		if (!(object instanceof BaseActivity)) {
			return;
		}
		BaseActivity activity = (BaseActivity) object;
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CODE_TAKE_PHOTO:
				// After the camera, the captured temp file is sent to crop.
				if (tempIcon.exists()) {
					startPhotoZoom(activity, Uri.fromFile(tempIcon));
				}
				break;
			case REQUEST_CODE_PHOTO_ZOOM:
				// For a gallery pick, tempIcon is only a new path and is not created; the crop
				// output goes to the picked URI, so later steps use the returned bitmap.
				if (data != null && data.getData() != null) {
					tempIcon = buildTempIcon(TEMP_ICON);
					startPhotoZoom(activity, data.getData());
				}
				break;
			case REQUEST_CODE_PHOTO_RESULT:
				// Add-new mode only previews the result, because saveTempIcon later copies it once
				// the object exists. Edit mode saves it at once.
				if (isAddNew) {
					/*如果是添加，直接加载进来*/
					setImageView(data);
				} else {
					/*这里的图标直接直接转存*/
					savePickIcon(data);
				}
				break;
			default:
				break;
			}
		} else {
			// A cancelled result discards the temp file only in add-new mode; in edit mode it is
			// kept.
			if (isAddNew) {
				if (tempIcon != null && tempIcon.exists()) {
					wipeCache();
				}
			}
		}
	}
	
	/**
	 * 如果暂存图标没有，而图片存在，则保存
	 */
	public void checkTempIcon(Bitmap bitmap) {
		// Writes at quality 50 and only when the temp file is absent. After a camera capture the
		// file exists, so it is left as captured.
		if (tempIcon == null) {
			return ;
		}
		if ((!tempIcon.exists()) && bitmap != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tempIcon);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {e.printStackTrace();}
				}
			}
		}
	}
	
	/**
	 * 恢复缺省图标
	 */
	public void restoreIcon() {
		// The default icon is shown only if a custom icon file was actually deleted.
		if (deleteIcon(currentObject)) {
			bitmapUtils.display(currentView, getDefaultIconId(currentObject));
		}
	}
	
	/**
	 * 创建一个自定义图标对应的路径
	 * @param object
	 * @return
	 */
	public File createIcon(Object object) {
		// Returns only the target path; the file is not created. Returns null for a null object.
		if (object == null) {
			return null;
		}
		String iconName = buildIconName(object);
		if (!iconName.equals("")) {
			return new File(getCurrentTaskPath(object) + File.separator + iconName);
		}
		return null;
	}
	
	/**
	 * 设置view的图标，判断是否存在用户自定义图标
	 * @param view
	 * @param object
	 */
	public void setView(View view, Object object) {
		// An ImageView without a custom icon gets the default as a background resource; other
		// views go through bitmapUtils.
		String path = getIcon(object);
		if (path != null) {
			bitmapUtils.display(view, path);
		} else {
			if (view instanceof ImageView) {
				((ImageView)view).setBackgroundResource(getDefaultIconId(object));
			} else {
				bitmapUtils.display(view, getDefaultIconId(object));
			}
		}
	}
	
	/**
	 * 设置holder的图标
	 * @param iconView
	 * @param object
	 */
	public void setHolderImage(ImageView iconView, Object object) {
		// Same lookup as setView, but the default always goes through bitmapUtils.
		String path = getIcon(object);
		if (path != null) {
			bitmapUtils.display(iconView, path);
		} else {
			bitmapUtils.display(iconView, getDefaultIconId(object));
		}
	}
	
	/**
	 * 保存临时图标到目标图标
	 */
	public void saveTempIcon(Object object) {
		// Copies without the size range that savePickIcon checks, then evicts the cached bitmap so
		// the new file is shown.
		if (object != null && tempIcon != null && tempIcon.exists()) {
			File targetIcon = createIcon(object);
			saveFileToFile(tempIcon, targetIcon);
			wipeBitmapCache(object);
			wipeCache();
		}
	}
	
	public void saveModifyIcon() {
		saveTempIcon(currentObject);
		wipeCache();
	}
	
	/*********************************  时间管理  ********************************/
	
	/**
	 * 开启延时器
	 * @param length
	 */
	public void startTimer(Activity activity, int length) {
		// Sends one empty message to the handler after length milliseconds. The Handler binds to
		// the calling thread's Looper, so call this on a thread that has one, such as the main
		// thread.
		if (delayTimer != null) {
			delayTimer.cancel();
		}
		final Handler inHand = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		});
		delayTimer = new Timer();
		TimerTask eTask = new TimerTask() {
			@Override
			public void run() {
				inHand.sendEmptyMessage(0);
			}
		};
		delayTimer.schedule(eTask, length);
	}
	
	/**
	 * 关闭延时器
	 */
	public void stopTimer() {
		
		// Cancels any pending task and forgets the timer, so a later startTimer starts fresh.
		if (delayTimer != null) {
			delayTimer.cancel();
		}
		delayTimer = null;		
	}
	
	/**
	 * 返回当前object默认的图标id
	 * @return
	 */
	public int getDefaultIconId(Object object) {
		// Returns 0 for null or any type other than the three handled.
		int resId = 0;
		if (object instanceof Equipment) {
			resId = Equipment.getEqImg(((Equipment)object).dev_type);
		} 
		if (object instanceof Area) {
			resId = ((Area)object).getAreaDefaultImg();
		} 
		if (object instanceof Scene) {
			resId = Scene.getDefaultSceneImg(((Scene)object).img_resv);
		}
		return resId;
	}
	
	/**
	 * 返回设备自定义图标，如果没有返回空
	 * @param eq
	 * @return
	 */
	public String getEquipmentIcon(Equipment eq) {
		// Thin wrappers over getIcon: each returns a path relative to the storage root, or null
		// when no custom icon file exists.
		return getIcon(eq);
	}
	
	/**
	 * 返回区域自定义图标，如果没有，则空
	 * @param area
	 * @return
	 */
	public String getAreaIcon(Area area) {
		return getIcon(area);
	}
	
	/**
	 * 返回情景自定义图标，如果没有，则空
	 * @param scene
	 * @return
	 */
	public String getSceneIcon(Scene scene) {
		return getIcon(scene);
	}
	
	/**
	 * Returns 0 if the file does not exist or opening it fails; otherwise it returns available()
	 * of a freshly opened stream as the size.
	 */
	public static long getFileSize(File file) {
		FileInputStream fis = null;
		long length = 0;
		if (file.exists()) {
			try {
				fis = new FileInputStream(file);
				length = fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} 
		return length;
	}
	
}
