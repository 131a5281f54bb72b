/*
 * Holds one process-wide camera helper, created by init and fetched with get. get gives null until
 * init has run, and later init calls keep the first context and orientation. The page opens the
 * camera with openDriver, starts the preview, and asks for one frame at a time with
 * requestPreviewFrame; each frame arrives as a handler message. buildLuminanceSource then turns
 * the frame upright in portrait and cuts out the part under the framing square for the decoder.
 * closeDriver stops the preview and releases the camera.
 */
package com.ixnezo.utils.Zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The camera of the scan page: opens it onto the preview surface, hands preview frames to the
 * decoder and gives the framing square the code must be held in.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	/** the page is upright: the preview is turned 90 degrees and frames are turned back */
	private final boolean portrait;
	private Camera camera;
	private boolean previewing;
	/**
	 * Worked out once from the display size, then reused.
	 */
	private Rect framingRect;

	private CameraManager(Context context, boolean portrait) {
		this.context = context;
		this.portrait = portrait;
	}

	public static void init(Context context, boolean portrait) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext(), portrait);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open gives null when there is no back-facing camera, which is turned into an
			// IOException below.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			if (portrait) {
				// Only the shown preview is turned; frame data still arrives in the sensor's
				// landscape order, which is why buildLuminanceSource rotates it.
				camera.setDisplayOrientation(90);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot request, so no frame is delivered after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what (obj the data, arg1/arg2 its size). */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		// A one-shot callback delivers a single frame, so each further frame needs another call.
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				// The size comes from the camera parameters, so the decoder gets the frame's real
				// width and height.
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/** The square in the middle of the screen where the code is read, in screen pixels. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// On a 1080 x 1920 screen this gives side 675, left 202 and top 415, so the square
			// sits a third of the free height from the top.
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 3;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/** The part of a preview frame (width x height, YUV) under the framing square. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (portrait) {
			// Only the first width * height bytes, the luminance plane, are turned clockwise. For
			// width 4 and height 2, pixel (0,0) lands at index 1, the right end of the new first
			// row.
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = rotated;
			int tmp = width;
			width = height;
			height = tmp;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Rect screen = getFramingRect();
		// Scales screen pixels to frame pixels: an upright 720 x 1280 frame on that screen gives
		// left 202 * 720 / 1080 = 134.
		int left = screen.left * width / dm.widthPixels;
		int top = screen.top * height / dm.heightPixels;
		int w = screen.width() * width / dm.widthPixels;
		int h = screen.height() * height / dm.heightPixels;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
	}
}
