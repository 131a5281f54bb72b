/*
 * Handles scan results on the main thread. The constructor builds the decode hints, starts a
 * decoding thread with a DecodeHandler, starts the preview and requests the first frame. Each
 * failed frame from the DecodeHandler leads to a request for the next one, and the first success
 * stops the loop and passes the result to the page. quitSynchronously stops the preview and the
 * decoding thread, and drops any results still waiting.
 */
package com.ixnezo.utils.Zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galmevo.airplug.ScanAddDevAvtivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.ixnezo.utils.Zxing.camera.CameraManager;
import com.ixnezo.utils.Zxing.view.ScanAddDevViewFinderResultPointCallback;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan of the scan page: starts the preview, passes frames one by one to a DecodeHandler
 * on its own thread until a code is read, then hands the result to the page.
 */
public class ScanAddDevHandler extends Handler {
	static final int MSG_DECODE_SUCCEEDED = 11;
	static final int MSG_DECODE_FAILED = 12;

	private final ScanAddDevAvtivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	/**
	 * Becomes false once a code is read or the scan is stopped; after that, all messages are
	 * ignored.
	 */
	private boolean running = true;

	/** decodeFormats and characterSet may be null: all common formats, any character set. */
	public ScanAddDevHandler(ScanAddDevAvtivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Null or empty formats give QR code, Data Matrix, Code 128 and EAN-13.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null && !decodeFormats.isEmpty()
				? EnumSet.copyOf(decodeFormats)
				: EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX, BarcodeFormat.CODE_128,
						BarcodeFormat.EAN_13));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Points that ZXing finds are passed to the page's viewfinder to be drawn.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ScanAddDevViewFinderResultPointCallback(activity.getViewfinderView()));
		decodeThread = new HandlerThread("scan-decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		// Must come before requestFrame, because requestPreviewFrame does nothing while the
		// preview is stopped.
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DecodeHandler.MSG_DECODE);
		// The viewfinder is redrawn with each new request.
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		if (msg.what == MSG_DECODE_SUCCEEDED) {
			// Set before handing off the result, so a late failure message cannot request another
			// frame.
			running = false;
			activity.handleDecode((Result) msg.obj, null);
		} else if (msg.what == MSG_DECODE_FAILED) {
			requestFrame();
		}
	}

	/** Stops the preview and the decoding thread, waiting for it to end. */
	public void quitSynchronously() {
		// Cleared first, so messages that arrive while stopping are ignored.
		running = false;
		// Stopping the preview also clears the pending frame callback, so no frame reaches the
		// decoding thread after it quits.
		CameraManager.get().stopPreview();
		decodeHandler.sendEmptyMessage(DecodeHandler.MSG_QUIT);
		try {
			// Waits at most half a second for the decoding thread to end.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Drops results already queued on the main thread.
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}
}
