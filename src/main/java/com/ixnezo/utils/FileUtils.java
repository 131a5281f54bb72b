/*
 * The instance methods take paths relative to the SD card root and resolve them with getAbsPath.
 * The static methods take absolute paths. The uri helpers turn file, content and document uris
 * into file paths by reading the MediaStore DATA column. Errors are logged through Log.File,
 * returned as false or null, or thrown as IOException, depending on the method.
 */
package com.ixnezo.utils;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's files: the app folder on the SD card (paths relative to the card's root, or already
 * absolute) and in the private files dir, and plain file and folder operations.
 */
public class FileUtils {
	/** The app's folder, under the SD card root and under the files dir. */
	private static final String APP_DIR = "ihome";
	private static final String CLIB_DIR = "clib";
	private static final String SLAVE_LAST_IMAGE_DIR = "last_image";
	private static final String NO_MEDIA = ".nomedia";

	/**
	 * Both roots are read once, at construction.
	 */
	private String SDPATH;
	private String FILESPATH;

	public FileUtils(Context context) {
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		FILESPATH = context.getFilesDir().getAbsolutePath();
	}

	public String getSDPATH() {
		return SDPATH;
	}

	public String getFILESPATH() {
		return FILESPATH;
	}

	public boolean hasSD() {
		return hasSDCard();
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public String dirForApp() {
		return APP_DIR;
	}

	public static String dirForAppFile() {
		return APP_DIR;
	}

	/** The absolute path of a path on the SD card; an absolute path is returned as it is. */
	public String getAbsPath(String path) {
		// With SDPATH "/storage/emulated/0", "ihome/x.jpg" becomes
		// "/storage/emulated/0/ihome/x.jpg" and the full path stays as it is; any other absolute
		// path, such as one under FILESPATH, still gets SDPATH put in front.
		if (path.startsWith(SDPATH + File.separator)) {
			return path;
		}
		return SDPATH + File.separator + path;
	}

	/** Makes the SDK's config folder (on the SD card if there is one) and returns its path. */
	public String initClibDir() {
		// Falls back to the files dir when no card is mounted.
		String root = hasSD() ? SDPATH : FILESPATH;
		String dir = root + File.separator + APP_DIR + File.separator + CLIB_DIR;
		createDir(dir);
		return dir;
	}

	/** Keeps the gallery from listing the pictures of the app folder on the SD card. */
	public void createNoMediaFile() {
		if (!hasSD()) {
			return;
		}
		try {
			createDir(getAbsPath(APP_DIR));
			// createNewFile returns false when the file already exists; that result is ignored, so
			// a repeated call does no harm.
			new File(getAbsPath(APP_DIR + File.separator + NO_MEDIA)).createNewFile();
		} catch (IOException e) {
			Log.File.e("create " + NO_MEDIA + " failed", e);
		}
	}

	public String pathForSlaveLastImage() {
		return APP_DIR + File.separator + SLAVE_LAST_IMAGE_DIR;
	}

	/**
	 * The last picture saved of a device, on the SD card; it is named by the serial, so the
	 * classType or handle given does not change it.
	 */
	public String filenaleForSlaveLastImage(int classType, long sn) {
		// sn 1234 gives "ihome/last_image/1234.jpg", a relative path that the SD methods resolve
		// through getAbsPath.
		return pathForSlaveLastImage() + File.separator + sn + ".jpg";
	}

	public boolean FileExists(String fileName) {
		return new File(getAbsPath(fileName)).exists();
	}

	public boolean createSDDir(String dirName) {
		File dir = new File(getAbsPath(dirName));
		// Also true when the folder already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	public File createSDFile(String fileName) throws IOException {
		File file = new File(getAbsPath(fileName));
		// Creates missing parent folders; an existing file is kept with its contents.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	public boolean deleteSDFile(String fileName) {
		return new File(getAbsPath(fileName)).delete();
	}

	public boolean deleteSDdir(String dirName) {
		return deleteDirectory(getAbsPath(dirName));
	}

	public void WriteSDFile(String fileName, byte[] data) throws IOException {
		// FileOutputStream empties an existing file, and its folder must already exist, for
		// example through createSDDir.
		OutputStream out = new FileOutputStream(getAbsPath(fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public void WriteSDFileByBitmap(String fileName, Bitmap bitmap) throws IOException {
		OutputStream out = new FileOutputStream(getAbsPath(fileName));
		try {
			// Always JPEG at quality 100, whatever extension the name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}

	public String ReadSDFile(String fileName) throws IOException {
		// The whole file is read and decoded as UTF-8.
		return new String(readAll(new File(getAbsPath(fileName))), "UTF-8");
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteDirectory(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		// listFiles gives null for a plain file, which ends the recursion; children go first
		// because File.delete fails on a folder that is not empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child.getAbsolutePath());
			}
		}
		// Only the outcome for this path is returned, so if a child could not be deleted the
		// folder stays and the result is false.
		return file.delete();
	}

	public static boolean checkFilePathExists(String path) {
		return path != null && new File(path).exists();
	}

	/** The files (not folders) of a folder, or null when it is no folder. */
	public static List<File> listPathFiles(String path) {
		// Null for a path that is not a folder or cannot be listed, while an empty folder gives an
		// empty list.
		File[] all = new File(path).listFiles();
		if (all == null) {
			return null;
		}
		List<File> files = new ArrayList<File>();
		for (File f : all) {
			if (f.isFile()) {
				files.add(f);
			}
		}
		return files;
	}

	public static boolean fileCopy(String fromPath, String toPath) {
		try {
			InputStream in = new FileInputStream(fromPath);
			try {
				OutputStream out = new FileOutputStream(toPath);
				try {
					byte[] buf = new byte[8192];
					int len;
					// Copies in 8 KB chunks until read stops returning data; the target is
					// overwritten, and out is closed before in.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			Log.File.e("copy " + fromPath + " to " + toPath + " failed", e);
			return false;
		}
	}

	/** The size of a file or folder, written in B, KB, MB or GB, e.g. "1.25MB". */
	public static String getAutoFileOrFilesSize(String path) {
		double size = sizeOf(new File(path));
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// 1310720 bytes becomes 1280 KB and then 1.25 MB, giving "1.25MB"; values stop growing at
		// GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// "#.00" always prints two decimals with no leading zero, so 512 bytes gives "512.00B" and
		// an empty file gives ".00B".
		return new DecimalFormat("#.00").format(size) + units[unit];
	}

	/** The file path behind a file or media content uri, or null. */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A uri with no scheme is taken as a plain path.
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		if ("content".equals(scheme)) {
			// A content uri is looked up by its DATA column; the result is null when the provider
			// has no such row.
			return queryData(context, uri, null, null);
		}
		return null;
	}

	/** As getRealFilePath, also for the document uris that pickers give since Android 4.4. */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getAbsPathFromUri(Context context, Uri uri) {
		if (!DocumentsContract.isDocumentUri(context, uri)) {
			return getRealFilePath(context, uri);
		}
		// Document ids have the form "type:id"; "primary:DCIM/a.jpg" gives split[1] "DCIM/a.jpg",
		// which is appended to the external storage dir without checking the "primary" part.
		String[] split = DocumentsContract.getDocumentId(uri).split(":");
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			return Environment.getExternalStorageDirectory() + File.separator + split[1];
		}
		if ("com.android.providers.downloads.documents".equals(authority)) {
			long id;
			try {
				// Download ids must be numeric; any other id returns null instead of being
				// queried.
				id = Long.parseLong(split[0]);
			} catch (NumberFormatException e) {
				return null;
			}
			Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
					id);
			return queryData(context, contentUri, null, null);
		}
		if ("com.android.providers.media.documents".equals(authority)) {
			// The part after the colon, such as "42" from "image:42", is matched as _ID in the
			// external images table.
			return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
		}
		return null;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		String column = MediaStore.Images.Media.DATA;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, and no row gives null; getColumnIndexOrThrow throws
			// IllegalArgumentException if the provider lacks the column.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
		} finally {
			cursor.close();
		}
	}

	private static long sizeOf(File file) {
		// A file (or a folder that cannot be listed) adds its length, and a folder adds the sizes
		// of its contents recursively.
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the length at open, and reading stops when it is full or
			// the stream ends, so a file that shrinks leaves zeros at the end.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) > 0) {
				off += len;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
