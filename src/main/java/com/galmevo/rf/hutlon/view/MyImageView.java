/*
 * Image view that lets the user drag the picture with one finger and pinch-zoom it with two, by
 * keeping a Matrix applied through ScaleType.MATRIX. At each gesture start the current matrix is
 * copied to savedMatrix. Every move then rebuilds the matrix from that copy plus the total offset
 * or scale since the gesture began.
 */
package com.galmevo.rf.hutlon.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	private String path;// 图片路径
	private Bitmap bitmap = null;
	float minScaleR = 1f;// 最小缩放比例
	static final float MAX_SCALE = 15f;// 最大缩放比例

	static final int NONE = 0;// 初始状态
	static final int DRAG = 1;// 拖动
	static final int ZOOM = 2;// 缩放
	int mode = NONE;

	PointF prev = new PointF();
	PointF mid = new PointF();
	float dist = 1f;

	private ProgressDialog loadingDialog;

	public MyImageView(Context context) {
		super(context);
		setupView(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void setupView(Context context) {

		// Picks up a bitmap that the ImageView constructor already loaded from layout attributes;
		// the cast assumes that drawable is a BitmapDrawable.
		BitmapDrawable te = (BitmapDrawable) this.getDrawable();
		if (te != null) {
			bitmap = te.getBitmap();
		}
		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);
		if (bitmap != null) {
			center(true, true);
		}
		setImageMatrix(matrix);
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				// Lifting either finger of a pinch stops all movement until the next first-finger
				// down.
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Pinches that start with fingers 10 px or less apart do not enter ZOOM, which
					// keeps the later division away from a near-zero distance.
					dist = spacing(event);
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// Starting from savedMatrix makes the offset the total distance since
						// ACTION_DOWN, rather than a sum of per-move steps.
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - prev.x,
								event.getY() - prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: fingers 100 px apart at the start and 150 px now give scale
							// 1.5 around the midpoint where the pinch began.
							float scale = newDist / dist;
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Shifts the mapped bitmap so it is centred when smaller than the view, or so no gap is left
	 * at an edge when larger. Example: view height 800 and image height 400 at top 0 give deltaY
	 * 200; a taller image with its bottom at 700 gives deltaY 100.
	 */
	protected void center(boolean horizontal, boolean vertical) {

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			// 图片小于控件大小，则居中显示。大于控件，上方留空则往上移，下方留空则往下移
			int screenHeight = getHeight();
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = getWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	// 触碰两点间距离
	final float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1, so the event must hold at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取手势中心点
	final void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/** 将显示图片文件的路径保存下来 **/
	public void setPath(String path) {
		this.path = path;
	}

}
