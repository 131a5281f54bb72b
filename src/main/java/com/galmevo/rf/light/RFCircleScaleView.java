/*
 * Paints a colored circle over the image, with an outer ring in the stroke color when the color is
 * white, and shrinks toward a minimum scale as a pager offset moves away from this view's
 * position. The pager calls setNormalPosition first, then onPageTransform on each scroll step;
 * their rounded difference sets scaleX and scaleY.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.viewpager.impl.ITransformNormalAddr;

public class RFCircleScaleView extends ImageView implements ITransformNormalAddr {
    private Paint mPaint;
    private int mStrokeColor = 0xff808080;
    private int mStrokeWidth;
    private float mMinScale = 0.8f;
    private int mColor;
    // 当前的坐标位置
    private float mPosition;

    public RFCircleScaleView(Context context) {
        this(context, null);
    }

    public RFCircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Default outline width is one dp, for example 3 px at density 3.0.
        mStrokeWidth = Math.round(1 * getResources().getDisplayMetrics().density);
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public int getCircleColor() {
        return mColor;
    }

    public void setCircleColor(int color) {
        mColor = color;
    }

    public void setMinScale(float minScale) {
        mMinScale = minScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mColor == Color.TRANSPARENT) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // For a 100x80 view with 10 px padding, the radius is min(40, 30) = 30.
        int radius = Math.min(width / 2 - getPaddingLeft(), height / 2 - getPaddingTop());

        mPaint.setColor(mColor);
        // The outer ring is painted at full radius first, so the smaller fill leaves mStrokeWidth
        // pixels of it showing.
        if (mColor == Color.WHITE) { // 检查是否需要绘制描边
            mPaint.setColor(mStrokeColor);
            canvas.drawCircle(width / 2, height / 2, radius, mPaint);
            mPaint.setColor(mColor);
        }

        canvas.drawCircle(width / 2, height / 2, radius - mStrokeWidth, mPaint);
    }

    public float getNormalPosition() {
        return mPosition;
    }

    @Override
    public void setNormalPosition(float position) {
        mPosition = position;
    }

    @Override
    public void onPageTransform(float transOffset) {
        // Zero counts as no position set, so the scale stays as it was.
        if (mPosition != 0.0f) {
            actionScale(formatPos(transOffset - mPosition), mMinScale);
        }
    }

    private float formatPos(float pos) {
        // Keeps four decimals, for example 0.123456 becomes 0.1235.
        pos = Math.round(pos * 10000.0f);
        return pos / 10000.0f;
    }

    /**
     * 根据偏移量动态调整按钮View的大小
     *
     * @param transOffset 相对偏移量
     * @param minScale 最小缩放因子
     */
    private void actionScale(float transOffset, float minScale) {
        float dy = minScale;
        // Scale falls linearly from 1 at offset 0 to minScale at -1 or 1 and stays there beyond;
        // with a minimum of 0.8, an offset of -0.5 or 0.5 gives 0.9.
        if (transOffset < -1.0f) {
            dy = minScale;
        } else if (transOffset >= -1.0f && transOffset <= 0.0f) {
            dy = 1.0f + (1.0f - minScale) * transOffset;
        } else if (transOffset > 0.0f && transOffset < 1.0f) {
            dy = 1.0f + -(1.0f - minScale) * transOffset;
        }

        setScaleX(dy);
        setScaleY(dy);
    }
}
