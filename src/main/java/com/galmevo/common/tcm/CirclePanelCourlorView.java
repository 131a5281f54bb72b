/*
 * Draws a circular color panel: a disc filled with a vertical linear gradient, ringed by a
 * semi-transparent stroke. The gradient runs over three view heights, and onDraw slides it up by 2
 * * mInterpolater * height, so a value of 0 shows its first third and 1 shows its last third. A
 * color change builds a four-stop gradient from the old to the new colors and then moves
 * mInterpolater from 0 to 1, either through TransAnimator over 800 ms or step by step through
 * setCurOffset. Sizes and the first shader are set lazily on the first draw that has a measured
 * size.
 */
package com.galmevo.common.tcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class CirclePanelCourlorView extends View {
    /**
     * 动画时间间隔
     */
    private static final int SF_ANIM_DURATION = 800;

    /**
     * 各种颜色组合，默认颜色组合为列表第一项
     */
    private int[][] mColors = {
            {-5832812, -13057537},
            {-13483054, -11289103},
            {-41949, -11823},
            {-1189476, -11479599},
            {-5898625, -10492815},
            {-5844999, -13330177},
    };

    /**
     * 画板
     */
    private Paint mPaint;
    /**
     * 外框画板
     */
    private Paint mAlphaPaint;
    /**
     * 颜色渐变器
     */
    private Shader mColorShader;
    /**
     * 颜色渐变器当前偏移量的矩阵
     */
    private Matrix mMatrix;
    /**
     * Transition progress from 0 to 1, written by TransAnimator or setCurOffset and read in onDraw
     * to shift the gradient.
     */
    private float mInterpolater;

    /**
     * 最后一次设置的顶部颜色
     */
    private int mLastTopColor = -5832812;
    /**
     * 最后一次设置的底部颜色
     */
    private int mLastBottomColor = -13057537;

    /**
     * 外框的颜色
     */
    private int mAlphaStrokeColor = 542834966;

    /**
     * View宽高、中心点
     */
    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;

    /**
     * Stroke width and ring radius, both derived from the view height in initViewSize.
     */
    private int mAlphaStrokeSize;
    private float mAlphaStrokeRadius;

    /**
     * Stroke width as a fraction of the view height; for a 500 px height it rounds to 7 px.
     */
    private float mAlphaStrokeSizeScale = 0.014F;

    /**
     * 颜色偏移量的最大值
     */
    private int mMaxTransOffsetNum = 1;
    /**
     * 是否以动画方式切换颜色
     */
    private boolean mAnimTrans = false;

    public CirclePanelCourlorView(Context context) {
        this(context, null);
    }

    public CirclePanelCourlorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 设置颜色组合
     * @param colors 颜色组合集合
     */
    public void setColors(int[][] colors) {
        mColors = colors;
    }

    /**
     * 设置颜色组合下标，将利用 {@link #setColors(int[][])} 中指定的颜色
     * @param colorsOffset 颜色组合下标
     */
    public void startTrans(int colorsOffset) {
        // Throws ArrayIndexOutOfBoundsException when colorsOffset is outside the current table,
        // and each entry needs at least two colors.
        startTrans(mColors[colorsOffset][0], mColors[colorsOffset][1]);
    }

    /**
     * 设置颜色组合，将播放动画
     * @param c0 新的顶部颜色
     * @param c1 新的底部颜色
     */
    public void startTrans(int c0, int c1) {
        // Set before the comparison so that a later first draw builds the four-stop shader even
        // when no animation starts here.
        mAnimTrans = true;
        if (mLastTopColor != c0 || mLastBottomColor != c1) { // 仅当新颜色和旧颜色不一样，才需要做动画
            // Before the first measured draw there is no height to size the gradient, so only the
            // target colors are stored and initViewSize later builds a shader from them without
            // animating.
            if (mWidth == 0 || mHeight == 0) {
                mLastTopColor = c0;
                mLastBottomColor = c1;
            }
            else {
                // Besides returning the shader, this call overwrites the last colors with c0 and
                // c1, so getTopColor already reports the target color while the animation runs.
                mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, c0, c1);
                TransAnimator animator = new TransAnimator();
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(SF_ANIM_DURATION);
                // The animation transforms nothing on the view; TransAnimator only feeds
                // interpolatedTime into mInterpolater on each frame.
                startAnimation(animator);
            }
        }
    }

    /**
     * 设置颜色偏移量的最大值
     * @param maxOffset 最大偏移量
     */
    public void setMaxOffset(int maxOffset) {
        // Non-positive values are ignored, which keeps the divisor in setCurOffset above zero.
        if (maxOffset > 0) {
            mMaxTransOffsetNum = maxOffset;
        }
    }

    /**
     * 设置当前的偏移量,范围在0到 {@link #setMaxOffset(int)} maxOffset 之间
     * @param curOffset 当前色块偏移量
     */
    public void setCurOffset(int curOffset) {
        // Float division: with a maximum of 4 and an offset of 2 the progress is 0.5, which shifts
        // the gradient up by one view height.
        mInterpolater = curOffset * 1.0F / mMaxTransOffsetNum;
        invalidate();
    }

    /**
     * 设置颜色组合，将不会播放动画
     * @param c0 新的顶部颜色
     * @param c1 新的底部颜色
     */
    public void setTransColor(int c0, int c1) {
        // Clearing the flag makes a later first draw use the two-color shader instead of the
        // four-stop one.
        mAnimTrans = false;
        mLastTopColor = c0;
        mLastBottomColor = c1;
        if (mWidth != 0 && mHeight != 0) {
            mColorShader = buildTransShader();
            invalidate();
        }
    }

    /**
     * 获取当前色块顶部颜色
     */
    public int getTopColor() {
        return mLastTopColor;
    }

    /**
     * 设置外框的颜色
     */
    public void setAlphaStrokeColor(int strokeColor) {
        mAlphaStrokeColor = strokeColor;
        mAlphaPaint.setColor(strokeColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Does its work only while a cached width or height is still zero.
        initViewSize();
        if (mColorShader != null) {
            // Example: height 400 and progress 0.5 translate by -400, so the visible window covers
            // gradient positions 400 to 800, from the old bottom color to the new top color.
            mMatrix.setTranslate(0, -2 * mInterpolater * mHeight);
            mColorShader.setLocalMatrix(mMatrix);
        }

        mPaint.setShader(mColorShader);
        // 画色板
        canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
        // 画色板外框
        canvas.drawCircle(mCenterX, mCenterY, mAlphaStrokeRadius, mAlphaPaint);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mAlphaPaint = new Paint();
        mAlphaPaint.setAntiAlias(true);
        mAlphaPaint.setStyle(Paint.Style.STROKE);
        mAlphaPaint.setColor(mAlphaStrokeColor);

        mMatrix = new Matrix();
    }

    private void initViewSize() {
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mAnimTrans) {
                // Repeats the last colors on both halves, so the four-stop gradient looks like a
                // plain two-color one until a transition swaps in new colors.
                mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, mLastTopColor, mLastBottomColor);
            }
            else {
                mColorShader = buildTransShader();
            }

            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
            // For a 500 px height: stroke 7, radius (500 - 7) / 2 = 246.5, so the outer edge of
            // the centered stroke lands at 250, inside the view.
            mAlphaStrokeSize = Math.round(mHeight * mAlphaStrokeSizeScale);
            mAlphaStrokeRadius = (mHeight - mAlphaStrokeSize) * 0.5F;
            mAlphaPaint.setStrokeWidth(mAlphaStrokeSize);
        }
    }

    /**
     * Expects four colors: old top, old bottom, new top, new bottom. With no positions passed,
     * they sit evenly at 0, h, 2h and 3h, and fewer than four throws
     * ArrayIndexOutOfBoundsException.
     */
    private Shader buildTransShader(int... colors) {
        mLastTopColor = colors[2];
        mLastBottomColor = colors[3];
        return new LinearGradient(0, 0, 0, mHeight * 3, colors, (float[])null, Shader.TileMode.CLAMP);
    }

    private Shader buildTransShader() {
        // Two-color gradient over the same 3h span as the four-stop version, so the translation in
        // onDraw moves both in the same way.
        return new LinearGradient(0, 0, 0, mHeight * 3, mLastTopColor, mLastBottomColor, Shader.TileMode.CLAMP);
    }

    /**
     * Animation used only as a timer: it writes the interpolated time into mInterpolater and
     * requests a redraw on each frame.
     */
    private class TransAnimator extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            mInterpolater = interpolatedTime;
            invalidate();
        }
    }
}
