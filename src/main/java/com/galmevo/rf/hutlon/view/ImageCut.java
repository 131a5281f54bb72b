/*
 * An image view that shows a bitmap through its own Matrix, lets one finger pan it, draws a square
 * frame centred in the view, and crops what lies under the frame. setImageBitmap sets the starting
 * matrix and onTouchEvent only translates it. onClip renders the drawable through the current
 * image matrix into a view-sized bitmap, then cuts out the frame square, so the crop matches the
 * screen.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo view of the Hutlon portrait crop page: the picture is dragged under a square frame in the
 * middle, and onClip returns what the frame holds.
 */
public class ImageCut extends ImageView {
	/**
	 * The frame side as a fraction of the view's shorter side; for example, 0.8 of 500 px gives a
	 * 400 px frame.
	 */
	private static final float FRAME_RATE = 0.8f;
	private Matrix matrix = new Matrix();
	private Paint framePaint = new Paint();
	private float lastX;
	private float lastY;

	public ImageCut(Context context) {
		this(context, null);
	}

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
	}

	@Override
	public void setImageBitmap(final Bitmap bm) {
		super.setImageBitmap(bm);
		// Posted because the view's width and height are still 0 before layout, and the frame side
		// depends on them.
		post(new Runnable() {
			@Override
			public void run() {
				// The picture starts centred and scaled to cover the frame.
				float side = getFrameSide();
				// The larger ratio makes the image's shorter side equal the frame. For example,
				// 1000×500 with a 400 px frame gives max(0.4, 0.8) = 0.8, so the image is drawn at
				// 800×400.
				float scale = Math.max(side / bm.getWidth(), side / bm.getHeight());
				matrix.setScale(scale, scale);
				matrix.postTranslate((getWidth() - bm.getWidth() * scale) / 2, (getHeight() - bm.getHeight() * scale) / 2);
				setImageMatrix(matrix);
			}
		});
	}

	private float getFrameSide() {
		return Math.min(getWidth(), getHeight()) * FRAME_RATE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves by the change since the previous event. There is no zoom, and no limit keeps
			// the picture under the frame.
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Consuming every event, including DOWN, is what keeps the MOVE events arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float side = getFrameSide();
		float left = (getWidth() - side) / 2;
		float top = (getHeight() - side) / 2;
		canvas.drawRect(left, top, left + side, top + side, framePaint);
	}

	/** The part of the picture inside the frame, as shown. */
	public Bitmap onClip() {
		Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(full);
		canvas.concat(getImageMatrix());
		getDrawable().draw(canvas);
		int side = (int) getFrameSide();
		// The side is cast to int, and the crop uses the same centring as the frame drawn in
		// onDraw.
		return Bitmap.createBitmap(full, (getWidth() - side) / 2, (getHeight() - side) / 2, side, side);
	}
}
