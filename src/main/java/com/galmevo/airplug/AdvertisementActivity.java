/*
 * Builds its screen in code as a single center-cropped ImageView showing the newest file under the
 * advert directory for the current language. A delayed runnable and a tap on the image both lead
 * to gotoNextPage, and the isGone flag lets that step run only once.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BaseAdvertUtils;
import com.ixnezo.utils.FileUtils;

import java.io.File;

/**
 * Start-up advert shown by SplashActivity when adverts are enabled: the newest downloaded advert
 * picture fills the screen for a few seconds (a tap skips it), then the start continues to the
 * device list, or to the login page for phone users.
 */
public class AdvertisementActivity extends BaseActivity {
	private static final int SHOW_TIME = 3000;
	private Handler handler = new Handler();
	private boolean isGone = false;
	private Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			gotoNextPage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkEffect(false);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(image);
		setTitleVisibility(false);
		FileUtils fileUtils = new FileUtils(this);
		// The path is the app directory, then ADV_FILE_PATH, then language; if the directory is
		// missing, listFiles returns null and no advert is shown.
		File file = findNewestAdvert(new File(fileUtils.getAbsPath(fileUtils.dirForApp() + "/" + BaseAdvertUtils.ADV_FILE_PATH + "/" + language)));
		Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoNextPage();
			}
		});
		// Without a decodable picture the next page is posted with no delay, so this screen is
		// passed at once.
		handler.postDelayed(nextPage, bitmap != null ? SHOW_TIME : 0);
	}

	private File findNewestAdvert(File dir) {
		File newest = null;
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File f : files) {
			// Subdirectories are searched recursively, and the newest file of each subtree
			// competes with the files of this level by lastModified.
			File candidate = f.isDirectory() ? findNewestAdvert(f) : f;
			// The strict greater-than keeps the file seen first when two files share a time stamp.
			if (candidate != null && (newest == null || candidate.lastModified() > newest.lastModified())) {
				newest = candidate;
			}
		}
		return newest;
	}

	final void gotoNextPage() {
		// A tap followed by the timer, or the reverse, reaches here twice; the flag ends the
		// second call, and removing the callback drops any post still pending.
		if (isGone) {
			return;
		}
		isGone = true;
		handler.removeCallbacks(nextPage);
		if (isPhoneUser) {
			startActivity(new Intent(this, PhoneLoginActivity.class));
		} else {
			UIHelper.showWujiaListPage(this, 0, false);
		}
		finish();
	}
}
