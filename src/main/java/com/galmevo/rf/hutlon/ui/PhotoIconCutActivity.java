/*
 * Loads the image whose path comes in the intent, shows it in an ImageCut view for cropping, and
 * on save writes the crop to the app's icon directory and asks CLib to set the user's picture. The
 * picture id is index + 50, used for both the file name and the device parameter. The caller gets
 * RESULT_OK with a "path" extra on success, 65535 on any failure and 0 on back.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

public class PhotoIconCutActivity extends BaseActivity {

	/**
	 * Device serial, user index and device handle, read from the extras and used when saving.
	 */
	long 		sn;
	short 		index;
	int 		handle;
	ImageCut 	imageCut;
	
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_photo_icon_choose);
		setTitle(getResources().getString(R.string.icon_choose));
		imageCut = (ImageCut)findViewById(R.id.img_cut);
		getExtra();
		// On a bad path or an unreadable image only a toast is shown and no save button is added,
		// so back is the only way out.
		if(TextUtils.isEmpty(path)|| !new File(path).exists())
		{//路径不正常
			Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
			
		}else{
		    /* 按600*600加载图片 */
			Bitmap bitmap = HtlHelper.convertToBitmap(path, 600, 600);
			if(bitmap==null){
				Toast.makeText(this, getString(R.string.htl_cut_photo_load_fail), Toast.LENGTH_SHORT).show();
			}else{
				imageCut.setImageBitmap(bitmap);
				addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Gets the cropped bitmap from the cut view.
						Bitmap bmp = imageCut.onClip();
						String dircPath = HtlHelper.getIconPath(getPackageName());
						// Without an icon directory the activity finishes with 65535 and nothing
						// is saved.
						if(TextUtils.isEmpty(dircPath)){
							setResult(Integer.valueOf(65535));
							PhotoIconCutActivity.this.finish();
						}else{
							File file = new File(dircPath);
							// The mkdirs result is not checked; a failed save ends in the else
							// branch below.
							if(!file.exists()){
							    file.mkdirs();
							}
							// The byte cast wraps past 127; for example, index 3 gives 53, but
							// index 80 gives 130, stored as -126.
							String fileName = HtlHelper.getProtraitFileName(sn, (byte) (index+50));
							File f = new File(file, fileName);
							boolean ret = HtlHelper.savePhotoToSDCardNew(bmp, f.getAbsolutePath());
							if(ret){
							    HtlUserManagePicParam pic_param = new HtlUserManagePicParam();
							    pic_param.index =index;
							    pic_param.pic_id = (byte)(index+50);
							    // The device is told about the new picture only after the file was
							    // saved; a non-zero return counts as failure.
							    int lib_ret = CLib.ClHtlUserManageSetPic(handle,pic_param);
							    if(0!= lib_ret){
							        setResult(Integer.valueOf(65535));
		                            AlertToast.showAlert(PhotoIconCutActivity.this, getResources().getString(R.string.htl_cut_photo_fail));
		                            finish();
							    } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("path", f.getAbsolutePath());
                                    setResult(RESULT_OK, intent);
                                    PhotoIconCutActivity.this.finish();
							    }
							}else{
								setResult(Integer.valueOf(65535));
								AlertToast.showAlert(PhotoIconCutActivity.this, getResources().getString(R.string.htl_cut_photo_fail));
								PhotoIconCutActivity.this.finish();
							}
						}
					}
				});
				
			}
		}
	}
	
	@Override
	protected void onBackBtnClick() {
		setResult(Integer.valueOf(0));
		finish();
	}
	
	/**
	 * Without extras the activity finishes, but onCreate still runs with a null path and shows the
	 * load-failure toast.
	 */
	private void getExtra() {
		Bundle bd = getIntent().getExtras();
		if(bd!=null)
		{
			sn	= bd.getLong("sn");
			index= bd.getShort("index");
			path = bd.getString("path");
			handle = bd.getInt("handle");
		}else{
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// Only the first back press returns result 0; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onBackBtnClick();
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
