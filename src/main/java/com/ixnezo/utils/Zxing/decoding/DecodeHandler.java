/*
 * Decodes barcodes with ZXing in two ways. As a Handler on the decoding thread's looper, it takes
 * a preview-frame message and builds the luminance source through CameraManager. It then tries to
 * read the frame with a reader whose hints are set once, and answers the scan handler with success
 * and the result, or with failure. A quit message ends the thread's loop. The static decode
 * instead reads a whole bitmap on the caller's thread with its own reader.
 */
package com.ixnezo.utils.Zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import com.ixnezo.utils.Zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads codes: preview frames sent to it on the decoding thread (the result goes back to the
 * scan handler), or a picture at once through decode(Bitmap).
 */
public class DecodeHandler extends Handler {
	static final int MSG_DECODE = 1;
	static final int MSG_QUIT = 2;

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.resultHandler = resultHandler;
		// Hints are set once, so decodeWithState can reuse them for every frame.
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_DECODE) {
			// arg1 and arg2 carry the frame's width and height, as set by
			// CameraManager.requestPreviewFrame.
			LuminanceSource source = CameraManager.get().buildLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2);
			Result result = null;
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Clears the reader's state after every frame, whether a code was found or not.
				reader.reset();
			}
			if (result != null) {
				resultHandler.obtainMessage(ScanAddDevHandler.MSG_DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				// Failures are reported too, so the scan handler can ask for the next frame.
				resultHandler.sendEmptyMessage(ScanAddDevHandler.MSG_DECODE_FAILED);
			}
		} else if (msg.what == MSG_QUIT) {
			// This runs on the decoding thread, so it quits that thread's looper.
			Looper.myLooper().quit();
		}
	}

	/** The text of the code in the picture, or null when there is none. */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Reads every pixel as ARGB, with a row stride of w.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// A picture without a code gives null rather than an exception.
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
