/*
 * Draws a horizontally scrollable bar chart: a grid of yScaleNum rows, a unit label and value
 * scale on the left, integer labels under the bars, and bars scaled against a rounded-up maximum.
 * Callers pass data, labels and styling through the setters, and setHistoData computes the scale
 * maximum. Each onDraw recomputes geometry from the view size, then paints background, grid, x
 * labels, y labels and bars in that order. Horizontal drags accumulate in horizontalDistance,
 * which is clamped between maxHorizontalDistance and 0 before labels and bars are offset by it.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class ScrollHistogramView extends View {
	private static final float DEF_SCROLL_FACTOR = 2;
	private static final float QUICK_SCROLL_FACTOR = 3;
	private static final int FISRT_HISTO_SPACE = 12;
	private static final int DEF_HISTO_NUM = 6;
	private static final int DEF_Y_SCALE_NUM = 10;
	private static final int Y_UNIT_WIDTH = 24;
	
	private int textColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	private float horizontalDistance;
	private int paddingWidth = 0;
	private int horizontalSapce;
	private String[] histoLabel;
	private float[] histoData;
	private int histoColor;
	private String yUnit;
	private int height;
	private int width;
	private int xUnitWidth = 0;
	private float yUnitHeight = 0;
	private float unitTextSize;
	private int histoNum = DEF_HISTO_NUM;
	private float maxHistoHeightValue;
	private boolean moveEnd = true;
	private float moveX;
	private int maxHorizontalDistance;
	private float moveStartX;
	private float scrollFactor = DEF_SCROLL_FACTOR;
	private int xUnitSpace = DEF_X_UNIT_SPACE;
	/** 轴单位(Y轴)*/
	private float   yUnitTextSize = DEF_Y_UNIT_TEXT_SIZE;
	
	private static final int DEF_BACKGROUND_COLOR = 0xFFFFFFFF;
	private static final int DEF_TEXT_COLOR = 0xFF000000;
	private static final int DEF_LINE_COLOR = 0xFFE6E6E6;
	private static final float MIN_Y_UNIT_TEXT_SIZE = 4;
	private static final float DEF_Y_UNIT_TEXT_SIZE = 50;
	private static final int DEF_X_UNIT_SPACE = 5;
	private static final float DEF_HISTO_SPACE_RATE = 0.1f;
	private static final float DEF_MIN_HISTO_HEIGHT = 0.001f;


	public ScrollHistogramView(Context context) {
		super(context);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollHistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setHistoColor(int color) {
		this.histoColor = color;
	}
	
	public void setHistoShowNum(int histoNum) {
		this.histoNum = histoNum;
	}
		
	/**
	 * Only a non-null array updates the scale maximum; passing null keeps the previous maximum.
	 */
	public void setHistoData(float[] data) {
		this.histoData = data;
		if(histoData != null){
			float maxValue = 0;
			for(int i = 0; i < histoData.length; i ++) {
				if(histoData[i] > maxValue) {
					maxValue = histoData[i];
				}
			}
			maxHistoHeightValue = calcHistoMaxValue(maxValue);
		}
	}
	
	public void setHistoLabel(String[] label) {
		this.histoLabel = label;
	}
	
	public void setScrollQuick() {
		this.scrollFactor = QUICK_SCROLL_FACTOR;
	}
	
	public void setYUint(String unit) {
		this.yUnit = unit;
	}
	
	public void setUnitTextSize(float textSize) {
		this.unitTextSize = textSize;
	}
	
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	/**
	 * Only stores the color for drawBackground; the view's own background is not changed.
	 */
	@Override
	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	public void setHistoSpaceRate(float spaceRate) {
		this.histoSpaceRate = spaceRate;
	}
	
	public void setXUnitShowSpace(int space) {
		this.xUnitSpace = space;
	}
	
	/**
	 * Rounds the largest value up to one more than its leading digit at that magnitude: 37 ends
	 * the loop with exp 100 and firstNum 3, giving 100 * 0.4 = 40, and 1.5 gives 10 * 0.2 = 2. Any
	 * maximum of 1 or less gives 1.
	 */
	private float calcHistoMaxValue(float max) {
		float result = 1;
		float exp = 1;
		float maxValue = max;
		int firstNum = 0;
		if(maxValue > 1) {
			while(maxValue > 1) {
				exp = exp * 10;
				// leading digit of the maximum value
				if(maxValue < 10) {
					firstNum = (int)maxValue;
				}
				maxValue /= 10;
			}
		}
		if(firstNum == 0) {
			if(max > 1) {
				result = 10;
			} else if(max > 0) {
				result = 1;
			}
		}else {
			if(max > 1) {
				float ratio = 0.1f * (firstNum + 1);
				result = exp * ratio;
			}
		}	
		
		return result;
	}
	
	/**
	 * Runs at the start of every draw; the later draw steps read the fields it sets.
	 */
	private void getViewSize() {		
		this.height = getHeight();
		this.width = getWidth();
		
		// With 12 rows, the top row holds the unit label, rows 1 to 10 hold the bars, and the last
		// row holds the x labels.
		yUnitHeight = height / (float)yScaleNum;
		paddingWidth = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);

		horizontalSapce = MyUtils.dip2px(getContext(), FISRT_HISTO_SPACE);
		// The width left after the label column and two side gaps is divided by histoNum *
		// (histoSpaceRate + 1) - 1, which is 5.6 for the defaults of 6 bars and rate 0.1.
		xUnitWidth = (int)((width - paddingWidth - horizontalSapce * 2)/ (histoNum * (histoSpaceRate + 1) - 1));
		// Example: 10 bars, 6 shown and 100 px wide give a limit of -800; with 6 bars or fewer the
		// limit is 0 and nothing scrolls.
		if(histoData != null){
			// Scroll limit is negative, or zero when all bars fit, because scrolling moves content
			// left; the factor 2 allows extra travel beyond the last bar.
			maxHorizontalDistance = Math.min(0, -(histoData.length - histoNum) * xUnitWidth * 2);
			
		}
	}
	
	private float calcHorizontalDistance() {
		// Clamping writes back into the field, so dragging past either end builds up no extra
		// offset.
		if(horizontalDistance > 0) {
			horizontalDistance = 0;
		}else if(horizontalDistance < maxHorizontalDistance){
			horizontalDistance = maxHorizontalDistance;
		}
		return horizontalDistance; 
	}
	
	private void drawBackground(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
	}
	
	private int yScaleNum = 12;
	private float histoSpaceRate = DEF_HISTO_SPACE_RATE;
	private void drawAxis(Canvas canvas, Paint paint) {
		int start = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);
		paint.setColor(DEF_LINE_COLOR);
		paint.setStrokeWidth(1);

		// Draws yScaleNum + 1 lines, from the top edge down to the bottom of the last row,
		// starting right of the label column.
		for(int i = 0; i < this.yScaleNum + 1; i ++) {
			canvas.drawLine(start, i * yUnitHeight, width, i * yUnitHeight, paint);
		}
	}
	
	private float getYUnitTextSize(Paint paint) {
		int textSize = (int) this.yUnitTextSize + 1;
		paint.setTextSize(ScreenUtil.px2sp(getContext(), unitTextSize));
		Paint.FontMetrics metrics = paint.getFontMetrics(); 
		float textHeight = (float)Math.ceil(metrics.descent - metrics.ascent);
		while (true) {
			textSize -= 1;
			paint.setTextSize(ScreenUtil.px2sp(getContext(), textSize));
			metrics = paint.getFontMetrics(); 
			if((float)Math.ceil(metrics.descent - metrics.ascent) + textHeight < yUnitHeight)
				break;
			if(textSize <= MIN_Y_UNIT_TEXT_SIZE)
				break;
		}
		return textSize;
	}
	
	private void drawYUnit(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(unitTextSize/2);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);

        int textLeft = MyUtils.dip2px(getContext(), Y_UNIT_WIDTH);
        canvas.drawText(yUnit, textLeft, unitTextSize/2, paint);
        if(maxHistoHeightValue >= 100){
            paint.setTextSize(unitTextSize * 0.66f);
        }else {
            paint.setTextSize(unitTextSize);
        }

		// Label i sits on line yScaleNum - i and shows (i - 1) tenths of the maximum, so 0 falls
		// on the bar baseline and the maximum on the line at yUnitHeight where full bars end. A
		// maximum of 40 gives 0, 4, up to 40.
		for(int i = 1; i < this.yScaleNum; i ++) {
			String ytxt = null;
			float step = (maxHistoHeightValue / 10);
			if(maxHistoHeightValue >= 10){
				ytxt = (int)step * (i-1) + "";
			}else {
				ytxt = (i-1) * maxHistoHeightValue / 10 + "";
			}
			// The reduced size stays on the paint, so every later label in this loop keeps it.
			adjustTextSizeByWidth(paint, ytxt, textLeft);
			canvas.drawText(ytxt, textLeft, (this.yScaleNum - i) * yUnitHeight, paint);
		}
	}
	
	/**
	 * Multiplies the text size by limit over measured width: a 120 px label with a 60 px limit has
	 * its size halved, and text that fits is left alone.
	 */
	private void adjustTextSizeByWidth(Paint paint, String text, float viewWidth) {
		float textWidth = paint.measureText(text);
		if(textWidth > viewWidth) {
			float sx = viewWidth / textWidth;
			paint.setTextSize(sx * paint.getTextSize());
		}
	}
	
	private void drawXUnit(Canvas canvas, Paint paint) {
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		float textLeft = paddingWidth + horizontalSapce + calcHorizontalDistance();
		int rightStart = paddingWidth + horizontalSapce;
        paint.setTextSize(unitTextSize);
        float  harea = height - yUnitHeight;
        Paint.FontMetrics metrics = paint.getFontMetrics(); 
        float textHeight = (float)(harea + Math.ceil(metrics.descent - metrics.ascent));
        for(int i = 0; i < histoLabel.length; i ++) {
        	// histoLabel must be set and hold integer strings, or this throws; only labels
        	// divisible by xUnitSpace, every fifth value by default, are drawn.
        	int data = Integer.valueOf(histoLabel[i]);
        	if(data % xUnitSpace == 0){
        		// Centers the label under bar i, at the same pitch and scroll offset as the bars.
        		float textStart = (0.5f + i * (1 + histoSpaceRate)) * xUnitWidth + textLeft;
        		canvas.drawText(histoLabel[i], textStart, textHeight, paint);
        	}
		}
        // Paints a white block over the label column below the grid, which hides x labels scrolled
        // left of the chart; the y labels are drawn after it.
        float rightHeight = height - yUnitHeight + (float)Math.ceil(metrics.descent - metrics.ascent) * 0.1f;
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(R.color.white));
        canvas.drawRect(0, rightHeight, rightStart, height, paint);

	}
	
	private void drawHistos(Canvas canvas, Paint paint) {
		if(histoData == null || histoData.length == 0)
			return;
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(histoColor);
		float histoLeft = paddingWidth + horizontalSapce + calcHorizontalDistance();
		
		for(int i = 0; i < histoData.length; i ++) {
			float start = histoLeft + i * (1 + histoSpaceRate) * xUnitWidth;
			float xw = xUnitWidth;
			boolean draw = true;
			// clip bars that cross the left or right edge of the chart area
			if(start < paddingWidth + horizontalSapce && start + xw > paddingWidth + horizontalSapce) {
				xw -= paddingWidth + horizontalSapce - start;
				start = paddingWidth + horizontalSapce;
			}else if(start < width && start + xw > width) {
				xw -= start + xw - width;
			}else if(start + xw < paddingWidth + horizontalSapce) {
				draw = false;
			}else if(start > width) {
				draw = false;
			}
			if(draw) {
				// A full value reaches yUnitHeight, and lower values drop in proportion over ten
				// rows toward the baseline at (yScaleNum - 1) * yUnitHeight.
				float top = yUnitHeight + (1 - histoData[i] / maxHistoHeightValue) * yUnitHeight * 10;
				// Keeps zero and tiny values visible: with yUnitHeight 50 the minimum height is
				// ceil(0.5) = 1 px.
				int minHeight = (int)Math.ceil(yUnitHeight * 10 * DEF_MIN_HISTO_HEIGHT);
				if((yScaleNum - 1) * yUnitHeight - top < minHeight) {
					top = (yScaleNum - 1) * yUnitHeight - minHeight;
				}
				canvas.drawRect(start, top, start + xw, (yScaleNum - 1) * yUnitHeight, paint);
			}
		}
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		getViewSize();
		
		drawBackground(canvas, paint);
		drawAxis(canvas, paint);
		drawXUnit(canvas, paint);
		drawYUnit(canvas, paint);
		drawHistos(canvas, paint);		
	}
	
	
	private void doScroll() {
		// Adds the finger's movement since the last event times scrollFactor, so a 10 px drag left
		// moves the content 20 px by default; resetting moveStartX makes the next event add only
		// its own step.
		horizontalDistance += (moveX - moveStartX) * scrollFactor;
		moveStartX = moveX;
		invalidate();
	}
	
	 @Override
	public boolean performClick() {
		 
		return super.performClick();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the move and up events of the gesture coming to this view; up calls
		// performClick for click and accessibility handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				moveEnd = false;
				float x = event.getX();
				moveStartX = x;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			{
				float x = event.getX();
				moveX = x;
				doScroll();
			}
			break;
		case MotionEvent.ACTION_UP:
			moveEnd = true;
			performClick();
			break;
		}
		return true;
	}

}
