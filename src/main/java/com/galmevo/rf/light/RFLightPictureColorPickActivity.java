/*
 * An activity that shows a stored picture and sends the colour of a touched pixel to the lamp. The
 * picture is kept in the app's files directory as fileSavePathName + ".jpg". onCreate loads it if
 * it exists. onActivityResult replaces it with a newly picked image, re-encoded as JPEG, and shows
 * it. The touch listener maps the finger position to a pixel of picture on release.
 */
package com.galmevo.rf.light;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture tab of the RF light: the user picks a picture (the tab's add button calls
 * showPickPictureDialog), it is kept per device under fileSavePathName, and touching it sends the
 * colour under the finger to the lamp.
 */
public class RFLightPictureColorPickActivity extends RFLightPageActivity {
	private static final int REQUEST_PICK_PICTURE = 1;
	private ImageView imgPicture;
	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns before setContentView when the lamp state is missing, since the page is already
		// finishing.
		if (!initDevInfo()) {
			return;
		}
		setContentView(R.layout.page_picture_color_pick);
		setTitleVisibility(showTitle);
		refreshTitle();
		imgPicture = (ImageView) findViewById(R.id.img_picture_color_pick);
		// decodeFile gives null when no picture has been saved yet; picture then stays null and
		// touches are ignored.
		showPicture(BitmapFactory.decodeFile(getPictureFile().getPath()));
		imgPicture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (picture != null && event.getAction() == MotionEvent.ACTION_UP) {
					// The picture is stretched over the view, so the touch is scaled back to it.
					int x = (int) (event.getX() * picture.getWidth() / v.getWidth());
					int y = (int) (event.getY() * picture.getHeight() / v.getHeight());
					// A release outside the view can map beyond the picture; those positions are
					// skipped. For example, x 540 in a 1080 px wide view over a 400 px wide
					// picture maps to pixel 200.
					if (x >= 0 && y >= 0 && x < picture.getWidth() && y < picture.getHeight()) {
						// Masking drops the alpha byte and leaves 0xRRGGBB.
						int ret = sendColor(picture.getPixel(x, y) & 0xffffff);
						if (ret != 0) {
							CLib.showRSErro(getBaseContext(), ret);
						}
					}
				}
				return true;
			}
		});
	}

	public void showPickPictureDialog() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				FileOutputStream out = new FileOutputStream(getPictureFile());
				// Writes a quality-90 JPEG, overwriting any earlier picture for this device.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				showPicture(bitmap);
			}
		} catch (IOException e) {
			// Covers both reading the picked content and writing the file; in either case the view
			// keeps its previous picture.
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	private File getPictureFile() {
		return new File(getFilesDir(), fileSavePathName + ".jpg");
	}

	private void showPicture(Bitmap bitmap) {
		picture = bitmap;
		if (bitmap != null) {
			imgPicture.setImageBitmap(bitmap);
		}
	}

	/**
	 * Sends the picked colour to the lamp; returns the SDK's error code.
	 */
	protected int sendColor(int rgb) {
		// The lamp is always switched on; ctrl_mode 11 is the same value the scene tab sends.
		lampInfo.power = true;
		lampInfo.setRGB(rgb);
		lampInfo.ctrl_mode = 11;
		return lampInfo.setLightState(handle);
	}
}
