/*
 * Asks ZXing's QRCodeWriter for a module matrix sized toward 500 pixels and paints each module
 * black or white into a bitmap the size of the matrix. When a logo is given, it is drawn scaled
 * into a centred square.
 */
package com.ixnezo.utils.Zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a QR code picture, with an optional picture in its middle (the code is then made
 * with the highest error correction so it still reads).
 */
public class EncodeHandler {
	private static final int QR_SIZE = 500;
	// the middle picture takes this part of the code's side
	private static final int LOGO_PART = 5;
	// the quiet zone around the code, in modules, when it is kept
	private static final int MARGIN = 4;

	/**
	 * The code of content, logo (may be null) in its middle; margin keeps the white border around
	 * the code. Null if it cannot be made.
	 */
	public static Bitmap encode(String content, Bitmap logo, boolean margin) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// Without a margin, the code fills the picture edge to edge.
		hints.put(EncodeHintType.MARGIN, margin ? MARGIN : 0);
		BitMatrix matrix;
		try {
			// Content that cannot be encoded, such as content that is empty or too long for a
			// code, gives null.
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		// The bitmap takes the matrix's size, which can be larger than QR_SIZE when the content is
		// long.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null) {
			// A 500 x 500 code gives a 100-pixel logo from 200 to 300 on each axis, and the logo
			// is stretched to fill that square.
			int side = Math.min(w, h) / LOGO_PART;
			int left = (w - side) / 2;
			int top = (h - side) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
		}
		return bitmap;
	}
}
