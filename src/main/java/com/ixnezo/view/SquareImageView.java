/*
 * A custom ImageView that measures itself square and draws an optional text string over the image.
 * initView reads the text, color, size and vertical offset from XML attributes and builds the
 * TextPaint. The setters keep the paint and the cached text width in step and request a redraw.
 * onMeasure stores the square side in viewSize, and onDraw uses that side to centre the text
 * horizontally and to place its baseline at viewSize times txtHeightOffsetScale.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

/**
 * @desc 这是一个ImageView，width和height一样
 */
public class SquareImageView extends ImageView {
    private TextPaint paint;
    private String drawString;
    private int txtSize;
    private int txtColor;
    /**
     * Pixel width of drawString measured with the current paint; recomputed whenever the string or
     * size changes, and left at its last value when the string is set to null.
     */
    private int txtWidth;
    /**
     * Side length used for drawing, written only in onMeasure.
     */
    private int viewSize;
    /**
     * Baseline position as a fraction of viewSize: with viewSize 100 and the default 0.6 the
     * baseline sits at y=60.
     */
    private float txtHeightOffsetScale;

    public SquareImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
            drawString = a.getString(R.styleable.SquareImageView_drawText);
            txtColor = a.getColor(R.styleable.SquareImageView_txtColor, 0);
            // The fallback 14 is taken as raw pixels, not scaled. Without attributes, txtSize and
            // txtColor stay 0 and drawString null, so nothing is drawn until the setters are used.
            txtSize = a.getDimensionPixelSize(R.styleable.SquareImageView_txtSize, 14);
            txtHeightOffsetScale = a.getFloat(R.styleable.SquareImageView_txtHeightOffsetScale,
                    0.6f); // 0-1, 相对于View

            a.recycle();
        }
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(txtSize);
        paint.setColor(txtColor);
        if (drawString != null) {
            txtWidth = (int) paint.measureText(drawString);
        }

    }


    public String getDrawString() {
        return drawString;
    }

    public void setDrawString(String drawString) {
        this.drawString = drawString;
        if (drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int) paint.measureText(drawString);
        }
        invalidate();
    }

    public int getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        paint.setColor(txtColor);
        invalidate();
    }

    /**
     * Besides returning the size, this re-measures txtWidth from the current string as a side
     * effect.
     */
    public int getTxtSize() {
        if (drawString != null) {
            paint.setTextSize(txtSize);
            txtWidth = (int) paint.measureText(drawString);
        }

        return txtSize;
    }

    public void setTxtSize(int txtSize) {
        // The paint size and txtWidth are refreshed here so the next draw uses the new size.
        this.txtSize = txtSize;
        paint.setTextSize(txtSize);
        if (drawString != null) {
            txtWidth = (int) paint.measureText(drawString);
        }
        invalidate();
    }

    public float getTxtHeightOffsetScale() {
        return txtHeightOffsetScale;
    }

    public void setTxtHeightOffsetScale(float txtHeightOffsetScale) {
        this.txtHeightOffsetScale = txtHeightOffsetScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawString != null && drawString.length() > 0) {
            // viewSize is set in onMeasure from the measured side. For example, viewSize 100 and
            // txtWidth 40 give x=30.
            canvas.drawText(drawString, (viewSize - txtWidth) / 2,
                    viewSize * txtHeightOffsetScale, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureSize returns 0 for AT_MOST and unknown modes. If either side is 0, the normal
        // ImageView measurement is kept and viewSize becomes its smaller side; otherwise both
        // sides become the smaller of the two, so EXACTLY 300 by EXACTLY 200 gives 200 by 200.
        int measureWidth = measureSize(widthMeasureSpec);
        int measureHeight = measureSize(heightMeasureSpec);
        if (measureWidth == 0 || measureHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        } else {
            int size = Math.min(measureWidth, measureHeight);
            setMeasuredDimension(size, size);
            viewSize = size;
        }

    }

    private int measureSize(int measureSpec) {
        int specSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specVal = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                specSize = specVal;
                break;
            case MeasureSpec.AT_MOST:
                specSize = 0;
                break;
            case MeasureSpec.EXACTLY:
                specSize = specVal;
                break;
            default:
                specSize = 0;
                break;
        }
        return specSize;
    }

}
