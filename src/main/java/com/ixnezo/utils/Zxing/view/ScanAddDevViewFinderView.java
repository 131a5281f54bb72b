/*
 * Paints the scan overlay on every frame. onDraw reads the framing rectangle from CameraManager,
 * shades the four strips around it and draws green corner marks. It then draws a line that moves
 * down LINE_STEP px per frame, yellow dots for the points added since the last frame, and the tip
 * text. The decoder side adds points through addPossibleResultPoint while onDraw draws and clears
 * them, so both lock the same list. Redrawing keeps itself going: each onDraw schedules the next
 * redraw of the frame area after ANIMATION_DELAY ms.
 */
package com.ixnezo.utils.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.ixnezo.utils.Zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview of the scan page: darkens all but the framing square, moves a
 * scan line through it, marks the points the decoder has found and shows a tip below it.
 */
public class ScanAddDevViewFinderView extends View {
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.GREEN;
	private static final int POINT_COLOR = Color.YELLOW;
	private static final long ANIMATION_DELAY = 30L;
	private static final int LINE_STEP = 5;
	private static final int CORNER_LENGTH = 40;
	private static final int CORNER_WIDTH = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();
	private String scanDesp;
	/**
	 * -1 lies above any frame, so the first onDraw resets the line to frame.top.
	 */
	private int lineTop = -1;

	public ScanAddDevViewFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 14 sp turned into px, so the tip follows the user's font scale.
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** The tip shown below the square. */
	public void setScanDesp(String desp) {
		scanDesp = desp;
		invalidate();
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// This lock pairs with the one in onDraw, so a point is never added while the list is
		// being drawn or cleared.
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a CameraManager there is no frame to draw around, so nothing is painted and no
		// further redraw is scheduled.
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		// The four strips cover everything but the frame: full width above it, left and right of
		// it between its top and bottom, and full width below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		drawCorners(canvas, frame);
		// Wraps the line to the top once the next step would reach the bottom. With top 100 and
		// bottom 400 the drawn line runs 105, 110 … 395; lineTop 395 then meets bottom - 5, resets
		// to 100 and is drawn at 105 again.
		if (lineTop < frame.top || lineTop >= frame.bottom - LINE_STEP) {
			lineTop = frame.top;
		}
		lineTop += LINE_STEP;
		// Inset by CORNER_WIDTH so the 2 px line stays between the corner marks.
		canvas.drawRect(frame.left + CORNER_WIDTH, lineTop, frame.right - CORNER_WIDTH, lineTop + 2, paint);

		paint.setColor(POINT_COLOR);
		synchronized (possibleResultPoints) {
			for (ResultPoint p : possibleResultPoints) {
				// Point coordinates are offsets from the frame's top left corner.
				canvas.drawCircle(frame.left + p.getX(), frame.top + p.getY(), 4, paint);
			}
			// Cleared after drawing, so each point is shown for one draw only.
			possibleResultPoints.clear();
		}

		if (scanDesp != null) {
			paint.setColor(Color.WHITE);
			float textWidth = paint.measureText(scanDesp);
			// Centred across the whole view, with its baseline two text heights below the frame.
			canvas.drawText(scanDesp, (width - textWidth) / 2, frame.bottom + paint.getTextSize() * 2, paint);
		}
		// Only the frame area is invalidated, which keeps the scan line stepping about every 30 ms
		// for as long as the view keeps drawing.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Each corner is an L of two bars, CORNER_LENGTH long and CORNER_WIDTH thick, lying inside the
	 * frame and drawn in the paint's current colour.
	 */
	private void drawCorners(Canvas canvas, Rect f) {
		canvas.drawRect(f.left, f.top, f.left + CORNER_LENGTH, f.top + CORNER_WIDTH, paint);
		canvas.drawRect(f.left, f.top, f.left + CORNER_WIDTH, f.top + CORNER_LENGTH, paint);
		canvas.drawRect(f.right - CORNER_LENGTH, f.top, f.right, f.top + CORNER_WIDTH, paint);
		canvas.drawRect(f.right - CORNER_WIDTH, f.top, f.right, f.top + CORNER_LENGTH, paint);
		canvas.drawRect(f.left, f.bottom - CORNER_WIDTH, f.left + CORNER_LENGTH, f.bottom, paint);
		canvas.drawRect(f.left, f.bottom - CORNER_LENGTH, f.left + CORNER_WIDTH, f.bottom, paint);
		canvas.drawRect(f.right - CORNER_LENGTH, f.bottom - CORNER_WIDTH, f.right, f.bottom, paint);
		canvas.drawRect(f.right - CORNER_WIDTH, f.bottom - CORNER_LENGTH, f.right, f.bottom, paint);
	}
}
