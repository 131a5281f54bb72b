package com.galmevo.rf.soundlight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture tab of the sound lamp (LampTab): the user picks a picture (the tab's add button calls
 * showPickPictureDialog), it is kept per device under fileSavePathName, and touching it sends the
 * colour under the finger to the lamp.
 */
public class LampPictureColorPickActivity extends BaseActivity {
	private static final int REQUEST_PICK_PICTURE = 1;
	private int handle;
	private boolean showTitle;
	private DevInfo devInfo;
	private RfYlLightInfo lampInfo;
	private String fileSavePathName;
	private ImageView imgPicture;
	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			showTitle = extras.getBoolean("ShowTitle");
		}
		if (!initDevInfo()) {
			return;
		}
		setContentView(R.layout.page_picture_color_pick);
		setTitleVisibility(showTitle);
		refreshTitle();
		imgPicture = (ImageView) findViewById(R.id.img_picture_color_pick);
		showPicture(BitmapFactory.decodeFile(getPictureFile().getPath()));
		imgPicture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (picture != null && event.getAction() == MotionEvent.ACTION_UP) {
					// The picture is stretched over the view, so the touch is scaled back to it.
					int x = (int) (event.getX() * picture.getWidth() / v.getWidth());
					int y = (int) (event.getY() * picture.getHeight() / v.getHeight());
					if (x >= 0 && y >= 0 && x < picture.getWidth() && y < picture.getHeight()) {
						sendColor(picture.getPixel(x, y) & 0xffffff);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Reads the lamp state of the slave behind "handle"; a missing state closes the page.
	 */
	private boolean initDevInfo() {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj instanceof Slave && ((Slave) obj).rfdev != null && ((Slave) obj).rfdev.dev_priv_data instanceof RfYlLightInfo) {
			devInfo = obj.dev_info;
			lampInfo = (RfYlLightInfo) ((Slave) obj).rfdev.dev_priv_data;
			fileSavePathName = MyUtils.FormatSn(obj.sn);
		}
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		return lampInfo != null;
	}

	private void refreshTitle() {
		if (showTitle) {
			setTitle(WuDev.getWuDevName(devInfo));
		}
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
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				showPicture(bitmap);
			}
		} catch (IOException e) {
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

	private void sendColor(int rgb) {
		lampInfo.setPower(true);
		lampInfo.setRgb(rgb);
		lampInfo.lamp_stat.ctrl_mode = 11;
		lampInfo.lamp_stat.modeId = 0x07;
		int ret = lampInfo.ClRfYlLightLampCtrl(handle);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
}
