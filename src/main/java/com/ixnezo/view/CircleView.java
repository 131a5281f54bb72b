/*
 * Draws a filled circle ringed by a faint stroke, centred in the view, in place of any image
 * content. onMeasure works out the radius from the padded spec sizes, onDraw paints both circles
 * from that radius, and setBorderColor changes only the fill colour.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 绘制带边框的实心圆形。
 */
public class CircleView extends ImageView {
	/**
	 * The scale type is fixed: the constructor sets it through super, and setScaleType throws for
	 * any other value while silently accepting this one.
	 */
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	
	private final Paint mBackPaint = new Paint();
	private final Paint mStrokePaint = new Paint();
	private float mDrawableRadius;
	private int mBackColor=DEFAULT_BORDER_COLOR;
	
	private int strokeWith=4;
	private boolean mSetupPending;

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setScaleType(SCALE_TYPE);

		if (mSetupPending) {
			mSetupPending = false;
		}

		mBackPaint.setAntiAlias(true);
		mBackPaint.setStyle(Paint.Style.FILL);
		
		mStrokePaint.setAntiAlias(true);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(strokeWith);
		// Black with alpha 0x1a, so the stroke shows as a faint outline.
		mStrokePaint.setColor(0x1a000000);
	}

	@Override
	public ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The 4-pixel stroke is centred at radius r - 2 and covers r - 4 to r, and the fill of
		// radius r - 4 meets its inner edge; with r = 40 the stroke spans 36..40 and the fill has
		// radius 36. Both circles use the view centre, not the padded centre.
		canvas.drawCircle((getWidth()/2), (getHeight()/2), mDrawableRadius-strokeWith/2, mStrokePaint);
		canvas.drawCircle((getWidth()/2), (getHeight()/2), mDrawableRadius-strokeWith, mBackPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets the measured size; the radius below uses the raw spec sizes, which
		// measureWidth and measureHeight turn into 0 in UNSPECIFIED mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = measureWidth(widthMeasureSpec);
		int heightSize = measureHeight(heightMeasureSpec);
		// The radius fits the smaller of the padded width and padded height. With width and
		// height 100 and padding 10 on every side: min(80, 80) / 2 = 40, using integer division.
		mDrawableRadius=Math.min(widthSize-getPaddingLeft()-getPaddingRight(), heightSize-getPaddingTop()-getPaddingBottom())/2;
	}


	
	// 测量宽高
	private int measureWidth(int widthMeasureSpec) {
		int height = MeasureSpec.getMode(widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		switch (height) {
		case MeasureSpec.AT_MOST:
			break;
		case MeasureSpec.EXACTLY:
			break;
		default:
			size = 0;
			break;
		}
		return size;
	}

	private int measureHeight(int heightMeasureSpec) {
		int h = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		switch (h) {
		case MeasureSpec.AT_MOST:
			break;
		case MeasureSpec.EXACTLY:
			break;
		default:
			size = 0;
		}
		return size;
	}

	

	/**
	 * 设置圆形的填充色
	 */
	public void setBorderColor(int backColor) {
		// Skips the redraw when the colour is unchanged. mBackPaint keeps Paint's default black
		// until a different colour arrives, which matches the initial mBackColor of black.
		if (backColor == mBackColor) {
			return;
		}
		mBackColor = backColor;
		mBackPaint.setColor(mBackColor);
		invalidate();
	}
	
}
