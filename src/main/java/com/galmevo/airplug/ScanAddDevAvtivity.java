/*
 * Runs a camera QR scanner and returns the decoded text to the caller as the "RESULT" extra with
 * RESULT_OK. onCreate reads the scan mode and initialises CameraManager. onResume then either
 * opens the camera at once or waits for surfaceCreated, and ScanAddDevHandler drives live decoding
 * until it calls handleDecode. In QR mode a title button lets the user pick a gallery image
 * instead. That image is decoded on a worker thread whose outcome is posted to mDecImgHandler on
 * the main thread, and a failed decode falls back to the system crop screen, whose returned bitmap
 * is decoded again. Native callback events are also turned into toasts and family-update
 * broadcasts.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.Zxing.camera.CameraManager;
import com.ixnezo.utils.Zxing.decoding.DecodeHandler;
import com.ixnezo.utils.Zxing.decoding.InactivityTimer;
import com.ixnezo.utils.Zxing.decoding.ScanAddDevHandler;
import com.ixnezo.utils.Zxing.view.ScanAddDevViewFinderView;
import com.ixnezo.view.AlertToast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ScanAddDevAvtivity extends BaseActivity implements SurfaceHolder.Callback
{

	private ScanAddDevHandler handler;
	private ScanAddDevViewFinderView viewfinderView;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; it decides whether onResume can open
	 * the camera itself or must wait for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Chooses the title and hint text in initView, and only the REQEUST_CODE_SCAN_QR value adds
	 * the pick-from-album button.
	 */
	private int scanType;
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private static final int REQUEST_CODE_PICK_QR_PHOTO = 18000;
	private static final int REQUEST_CODE_CROP_PHOTO = 10081;
	private static final int MSG_DECODE_QR_FINISH = 18002;
	private static final int MSG_CROP_IMG = 18003;
	private static final int HW_ASPECT_X = 100;
	/**
	 * Aspect ratio 100:99 sent to the crop screen when the manufacturer check in cropImg matches;
	 * all other devices get 1:1.
	 */
	private static final int HW_ASPECT_Y = 99;
	/**
	 * Target height in pixels for the gallery decode; a 1600-pixel-high image gives a sample size
	 * of 1600 / 400 = 4.
	 */
	private static final int SCALE_SIZE = 400;
	/**
	 * Kept in a field because mDecImgHandler later reads it on MSG_CROP_IMG to open the crop
	 * screen on the same file.
	 */
	String mPhotoFilePath;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_scan_add_dev);
		// Falls back to the add-device mode when the caller passes no "scanType" extra.
		scanType = getIntent().getIntExtra("scanType", UIHelper.REQEUST_CODE_SCAN_ADD_DEV);
		CameraManager.init(getApplication(), true);
		initView();
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	private void initView()
	{
		viewfinderView = (ScanAddDevViewFinderView) findViewById(R.id.scan_add_viewfinder);
		if (scanType == UIHelper.REQEUST_CODE_SCAN_ADD_SHAREGROUP)
		{
			setTitle(getString(R.string.linage_qrshare_addto));
			viewfinderView.setScanDesp(getString(R.string.linage_qrshare_scan_tip));
		}
		else if (scanType == UIHelper.REQEUST_CODE_SCAN_QR)
		{
			setTitle(getString(R.string.scan_qr_code_full));
			addPicTitleBtn();
			viewfinderView.setScanDesp(getString(R.string.scan_qr_code_tip));
		}
		else
		{
			setTitle(getString(R.string.scan_invite_title_scan_add));
			viewfinderView.setScanDesp(getString(R.string.scan_invite_scan_tip));
		}
	}

	private void addPicTitleBtn()
	{
		cleranTitleButton();
		{
			addTitleButton(getString(R.string.qr_pick_from_album), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openPhotoAlbum();
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface)
		{
			// The surface survived the pause, so no surfaceCreated will come and the camera must
			// be opened here.
			initCamera(surfaceHolder);
		} else
		{
			// surfaceCreated will open the camera once the surface exists.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both stay null, and initCamera passes them unchanged to ScanAddDevHandler.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off, and initBeepSound then creates no
		// player.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (handler != null)
		{
			// Decoding is stopped before the driver is closed, and clearing the field makes
			// initCamera build a fresh handler on the next resume.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy()
	{
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder)
	{
		try
		{
			// Any IOException or RuntimeException from opening the camera ends the screen through
			// initCaneraFail with RESULT_CANCELED.
			CameraManager.get().openDriver(surfaceHolder);
			if (handler == null)
			{
				handler = new ScanAddDevHandler(this, decodeFormats, characterSet);
			}
		}
		catch (IOException ioe)
		{
			initCaneraFail();
		}
		catch (RuntimeException e)
		{
			initCaneraFail();
		}
	}

	private void initCaneraFail()
	{
		AlertToast.showAlert(this, getString(R.string.camera_permmision_denied_tip));
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Guards against opening the camera a second time if the callback fires again while the
		// surface is already marked present.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		hasSurface = false;
	}

	public ScanAddDevViewFinderView getViewfinderView()
	{
		return viewfinderView;
	}

	public Handler getHandler()
	{
		return handler;
	}

	public void drawViewfinder()
	{
		viewfinderView.drawViewfinder();

	}

	@SuppressWarnings("unused")
	public void handleDecode(Result rawResult, Bitmap barcode)
	{
		// Called by ScanAddDevHandler on a successful live decode: it notifies the inactivity
		// timer, beeps and vibrates, then returns the text and closes.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		Intent returnIntent = new Intent();
		returnIntent.putExtra("RESULT", rawResult.getText().toString());
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	private void initBeepSound()
	{
		// Builds the player at most once; if loading or preparing the raw beep throws IOException,
		// mediaPlayer stays null and playBeepSoundAndVibrate plays no sound.
		if (playBeep && mediaPlayer == null)
		{
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// Plays the beep at 10% of stream volume on both channels.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			}
			catch (IOException e)
			{
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate()
	{
		if (playBeep && mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms on every successful live decode, since vibrate is reset to true
			// on each resume.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void CallbackHandler(int eventType, int handel, int arg1)
	{
		super.CallbackHandler(eventType, handel, arg1);
		Log.CLibService.e("---xxxddd scanAdd event = " + eventType + " ,handel = " + handel + " ,error no = " + arg1);
		// On 2107 the community id arrives in arg1 and is made current; the success text then has
		// "XX" replaced by its name. 2107, 2101, 2102 and 2105 broadcast a family update, while
		// 2119, 2133 and 2111 only show a toast.
		switch (eventType)
		{
		case 2107:
			LinkageManager.getInstance().setCurrentCommunity(arg1);
			if (LinkageCommunityUtils.getCurrentCommunity() != null)
			{
				AlertToast.showAlert(ScanAddDevAvtivity.this, getString(R.string.linage_qradd_success).replace("XX", LinkageCommunityUtils.getCurrentCommunity().name));
			}
			sendBroadcast(new Intent("broadcast_intent_action_update_family"));
			break;
		case 2119:
			AlertToast.showAlert(ScanAddDevAvtivity.this, getString(R.string.linage_qradd_fail));
			break;
		case 2133:
			AlertToast.showAlert(ScanAddDevAvtivity.this, getString(R.string.linage_scanqr_nolink_server));
			break;
		case 2111:
			AlertToast.showAlert(ScanAddDevAvtivity.this, getString(R.string.linage_qradd_already));
			break;
		case 2101:
		case 2102:
		case 2105:
			sendBroadcast(new Intent("broadcast_intent_action_update_family"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void doCommOnStop() {
	}

	final void openPhotoAlbum()
	{
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The chosen image comes back in onActivityResult under REQUEST_CODE_PICK_QR_PHOTO.
		startActivityForResult(intent, REQUEST_CODE_PICK_QR_PHOTO);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK&& requestCode == REQUEST_CODE_PICK_QR_PHOTO)
		{
			if (data != null)
			{
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null)
				{
					mPhotoFilePath = null;
					// On SDK level 19 and above the content URI is resolved with
					// getAbsPathFromUri; older levels use getRealFilePath. An empty path from
					// either shows the recognise-failed toast.
					if (SystemInfo.getInstance().android_sdk >= 19)
					{
						mPhotoFilePath = FileUtils.getAbsPathFromUri(ScanAddDevAvtivity.this, mImageCaptureUri);
					}
					else
					{
						mPhotoFilePath = FileUtils.getRealFilePath(ScanAddDevAvtivity.this, mImageCaptureUri);
					}
					if (!TextUtils.isEmpty(mPhotoFilePath))
					{
						Log.Activity.d("filePath:" + mPhotoFilePath);
						decodeFile(mPhotoFilePath);
					}
					else
					{
						AlertToast.showAlert(getBaseContext(), getString(R.string.qr_recognise_fail));
					}
				}
				else
				{
					System.out.println("mImageCaptureUri == null");
				}
			}
			else
			{
				System.out.println("data == null");
			}
		}
		else if (resultCode == RESULT_OK&& requestCode == REQUEST_CODE_CROP_PHOTO)
		{
			// The crop screen was asked for return-data, so the cropped image arrives as the
			// "data" parcelable; a missing intent or bitmap shows the failure toast.
			Bitmap photo = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
			if (photo != null)
			{
				decodeBitmap(photo);
			}
			else
			{
				AlertToast.showAlert(getBaseContext(), getString(R.string.qr_recognise_fail));
			}
		}
	}

	final void cropImg(String mCapPhotoFilePath)
	{
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(mCapPhotoFilePath)), "image/*");
		intent.putExtra("crop", "true");
		String mStrDeviceManufacturer = Build.MANUFACTURER;
		if (!TextUtils.isEmpty(mStrDeviceManufacturer) && mStrDeviceManufacturer.contains("HUAWEI"))
		{
			intent.putExtra("aspectX", HW_ASPECT_X);
			intent.putExtra("aspectY", HW_ASPECT_Y);
		}
		else
		{
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		// Requests a 200 x 200 pixel result, which comes back inside the intent rather than as a
		// file.
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}

	private void decodeFile(final String filePath)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread. A non-empty result is posted as MSG_DECODE_QR_FINISH,
				// and any empty or null result posts MSG_CROP_IMG so the user can crop to the code
				// and try again.
				String str = tryDecodeSmallImg(filePath);
				if (!TextUtils.isEmpty(str))
				{
					Log.Activity.d("Found barcode:\n" + str);
					Message msg = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
					Bundle data = new Bundle();
					data.putString("result", str);
					msg.setData(data);
					mDecImgHandler.sendMessage(msg);
				}
				else
				{
					Log.Activity.d("tryDecodeSmallImg");
					mDecImgHandler.sendEmptyMessage(MSG_CROP_IMG);
				}
			}
		});
		thread.start();
	}

	private void decodeBitmap(final Bitmap bitmap)
	{
		AlertToast.showShortAlert(this, getString(R.string.qr_recognising));
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The bitmap is recycled after decoding, and a result is always posted, even an
				// empty one; mDecImgHandler then shows the failure toast instead of finishing.
				String str = DecodeHandler.decode(bitmap);
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				Log.Activity.d("Found barcode:\n" + str);
				Message msg = mDecImgHandler.obtainMessage(MSG_DECODE_QR_FINISH);
				Bundle data = new Bundle();
				data.putString("result", str);
				msg.setData(data);
				mDecImgHandler.sendMessage(msg);
			}
		});
		thread.start();
	}

	final String tryDecodeSmallImg(String strFilePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 获取新的大小
		// The first pass reads only the bounds into options, so no pixels are allocated before the
		// sample size is known.
		BitmapFactory.decodeFile(strFilePath, options);
		options.inJustDecodeBounds = false;
		int sampleSize = (int) (options.outHeight / (float) SCALE_SIZE);
		// Images shorter than 400 pixels give 0, which is raised to 1 so the full image is
		// decoded.
		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		Bitmap decodingBitmap = BitmapFactory.decodeFile(strFilePath, options);
		String rtnString = DecodeHandler.decode(decodingBitmap);
		if (decodingBitmap != null)
		{
			decodingBitmap.recycle();
		}
		return rtnString;
	}

	/**
	 * Created during activity construction on the main thread, so its callbacks run there and can
	 * touch views, set the result and finish.
	 */
	Handler mDecImgHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (MSG_CROP_IMG == msg.what)
			{
				cropImg(mPhotoFilePath);
			}
			else if (MSG_DECODE_QR_FINISH == msg.what)
			{
				if (msg.getData() != null)
				{
					String strDecResult = msg.getData().getString("result");
					if (!TextUtils.isEmpty(strDecResult))
					{
						Intent returnIntent = new Intent();
						returnIntent.putExtra("RESULT", strDecResult);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
					else
					{
						AlertToast.showShortAlert(ScanAddDevAvtivity.this, getString(R.string.qr_recognise_fail));
					}
				}
			}
			// Every message is reported as handled, including codes other than the two checked.
			return true;
		}
	});

}
