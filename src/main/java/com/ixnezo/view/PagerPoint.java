/*
 * Draws a row of page-indicator dots, centred horizontally at a fraction of the view's height. The
 * selected dot is filled with one colour, and each other dot is a filled circle with a ring around
 * it. Sizes are converted from dp to px once in init. setTotalPointNum and setSelectedPoint change
 * the count and the selection and redraw. The style setters take effect only on the next draw.
 * Nothing is drawn for fewer than two dots.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 滑屏下的圆点控制器
 */
public class PagerPoint extends View {

	/**
	 * 该点控件占位的Y轴位置（占控件高度的比例），取值范围从0到1
	 */
	private float positionY = 0.9F;
	/**
	 * 选中远点的颜色
	 */
	private int selectedColor = 0xFF0080FF;
	private int normalStrokeColor = 0xFF808080;
	private int normalColor = Color.WHITE;
	/**
	 * 给点的外圈留的白色区域的尺寸
	 */
	private int strokeSize = 2;
	/**
	 * 单个圆点大小的半径
	 */
	private int pointSize = 5;
	/**
	 * 圆点间的间距
	 */
	private int spaceSize = 5;

	/**
	 * Count of dots; setTotalPointNum ignores negative values, so it never goes below 0.
	 */
	private int pointNum = 0;
	/**
	 * Index of the highlighted dot; the setters keep it below pointNum whenever pointNum is
	 * positive.
	 */
	private int curSelected = 0;

	private Paint mPaint;
	/**
	 * mPaint draws only the selected dot; this paint is reused for both the fill and the ring of
	 * unselected dots, so its style and colour change during every draw.
	 */
	private Paint mStrokePaint;

	public PagerPoint(Context context) {
		super(context);
		init(context);
	}

	private void init(final Context context) {
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Defaults are in dp: with density 2.0, the values 2, 5 and 5 become 4, 10 and 10 px.
		strokeSize = Math.round(strokeSize * dm.density);
		pointSize = Math.round(pointSize * dm.density);
		spaceSize = Math.round(spaceSize * dm.density);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(selectedColor);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(strokeSize);
		mStrokePaint.setColor(normalColor);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// A single page gets no indicator, and a selection out of range suppresses drawing.
		if(pointNum > 1 && curSelected < pointNum) {
			canvas.save();
			// With positionY 0.9, a view 200 px high puts the dot centres at y=180.
			final float posY = height * positionY;
			canvas.translate(0, posY);
			drawPoints(canvas, width);
			canvas.restore();
		}
	}

	private void drawPoints(final Canvas canvas, final int width) {
		// caculate the total width of the points
		int pointsWidth = pointNum * 2 * pointSize + (pointNum - 1) * spaceSize;
		int perItemSize = spaceSize + pointSize * 2;
		canvas.save();
		// pointsWidth spans all diameters plus the gaps between them. For 3 dots with radius 10
		// and spacing 10 in a 200 px view: 3*20+2*10=80, offsetX=(200-80)/2+10=70, and the centres
		// fall at 70, 100 and 130.
		int offsetX = (width - pointsWidth) / 2 + pointSize;
		canvas.translate(offsetX, 0);
		for (int i = 0; i < pointNum; i++) {
			if (i != curSelected) {
				// First fill the whole dot with normalColor, then switch back to STROKE to draw
				// the ring at a radius reduced by strokeSize.
				mStrokePaint.setStyle(Paint.Style.FILL);
				mStrokePaint.setColor(normalColor);
				canvas.drawCircle(0, 0, pointSize, mStrokePaint);
				mStrokePaint.setStyle(Paint.Style.STROKE);
				mStrokePaint.setColor(normalStrokeColor);
				mStrokePaint.setStrokeWidth(strokeSize);
				canvas.drawCircle(0, 0, pointSize - strokeSize, mStrokePaint);
			} else {
				// The colour is reapplied on each draw, so setSelectedColor needs no paint
				// rebuild.
				mPaint.setColor(selectedColor);
				canvas.drawCircle(0, 0, pointSize, mPaint);
			}
			// Translations add up across iterations and are undone by the restore below.
			canvas.translate(perItemSize, 0);
		}
		canvas.restore();
	}

	/**
	 * @return the positionY
	 */
	public float getPositionY() {
		return positionY;
	}

	/**
	 * 该点控件占位的Y轴位置（占控件高度的比例），取值范围从0到1
	 * @param positionY the positionY to set
	 */
	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}

	/**
	 * 被选中点的颜色
	 * @param selectedColor the selectedColor to set
	 */
	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	/**
	 * 未被选中时外圈的颜色
	 * @param normalStrokeColor the normalStrokeColor to set
	 */
	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
	}

	/**
	 * 未被选中时内部填充的颜色
	 * @param normalColor the normalColor to set
	 */
	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	/**
	 * @param strokeSize the strokeSize to set
	 */
	public void setStrokeSize(int strokeSize) {
		// Taken as raw pixels, unlike the density-scaled default; no invalidate is requested, so
		// it shows on the next draw.
		this.strokeSize = strokeSize;
	}

	/**
	 * @param pointSize the pointSize to set
	 */
	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	/**
	 * @param spaceSize the spaceSize to set
	 */
	public void setSpaceSize(int spaceSize) {
		this.spaceSize = spaceSize;
	}

	/**
	 * 点的总数，即页数
	 * @param pointNum the pointNum to set
	 */
	public void setTotalPointNum(int pointNum) {
		// A negative count leaves pointNum unchanged, but the selection check and the redraw still
		// run.
		if(pointNum >= 0) {
			this.pointNum = pointNum;
		}
		// For example, with dot 4 selected and the count cut to 3, the selection resets to 0.
		if(curSelected >= this.pointNum) {
			curSelected = 0;
		}
		invalidate();
	}

	/**
	 * 被选中的点（即页）的位置（从0开始）
	 * @param curSelected the curSelected to set
	 */
	public void setSelectedPoint(int curSelected) {
		// Out-of-range indices are ignored without a redraw, so the count must be set before
		// selecting.
		if(curSelected >= 0 && curSelected < pointNum) {
			this.curSelected = curSelected;
			invalidate();
		}
	}
}
