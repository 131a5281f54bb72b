/*
 * Copies a skin package bundled in the app's assets into internal storage and records it in the
 * shared Config object. The constructor opens the private preferences file, compiles the file-name
 * pattern and fetches the Config instance, so ReadConfig can run any time after construction.
 * ReadConfig scans the asset root, copies ResApk.apk into files/Skin if no copy exists yet, and
 * stores a new Skin that points at the copy. Any IOException on that path sets Config's Skin to
 * null.
 */
package com.ixnezo.utils.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.skin.Skin;
import com.ixnezo.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class ConfigManager
{
	public static final String CONFIG_FILE = "iHome";
	private SharedPreferences sp;
	private Context context;
	private Config ConfigUtils=null;
	private String regex = "^*.apk$";
	private Pattern pattern;
	

	public ConfigManager(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
		pattern = Pattern.compile(regex);
		ConfigUtils=Config.getInstance(context);
	}
	
	// Copies the skin apk from assets into the files dir (once) and registers it as the current skin
	public void ReadConfig()
	{
		try {
			File dirfile;
			File apkfile;
			
			InputStream apkimput;
			
			OutputStream fout;
			
			byte[] readByte = new byte[1024];
			
			int len = 0;


			String ass[] = context.getResources().getAssets().list("");
			for (int i = 0; i < ass.length; i++) {
				if (ass[i].equals("ResApk.apk")) {
					dirfile = new File(context.getFilesDir() + File.separator + "Skin");
					if (!dirfile.exists()) {
						dirfile.mkdirs();
					}
					apkfile = new File(context.getFilesDir() + File.separator + "Skin" + File.separator + ass[i]);
					// An existing copy is reused, so the asset is extracted only on the first run;
					// bytes are written to a .tmp file first, so a copy that fails partway never
					// appears under the final name.
					if (!apkfile.exists()) {
						File tmpfile = new File(apkfile.getPath() + ".tmp");
						tmpfile.createNewFile();
						apkimput = context.getResources().getAssets().open(ass[i]);
						fout = new FileOutputStream(tmpfile);
						while ((len = apkimput.read(readByte)) > 0) {
							fout.write(readByte, 0, len);
						}
						apkimput.close();
						fout.close();
						// The rename happens only after the full copy, so apkfile is never
						// half-written. A failed rename becomes an IOException, which clears the
						// skin.
						if (!tmpfile.renameTo(apkfile)) {
							throw new IOException("Could not move skin file into place");
						}
					}
					ConfigUtils.Skin= new Skin(ass[i], apkfile.getAbsolutePath());
					System.out.println("file path = " + ConfigUtils.Skin.Path);
					// Returns once the skin asset is handled, so asset names after it are neither
					// checked nor logged.
					return ;
				}
				if (pattern.matcher(ass[i]).find()== true) {
					System.out.println("file name = " + ass[i]);
				}	
			}
		
		} catch (IOException e) {
			// Also reached when listing or opening the assets fails, not only when copying fails.
			ConfigUtils.Skin=null;
			}
	}
	
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

}
