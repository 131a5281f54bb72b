/*
 * Draws a square gauge: a filled circle with a vertical two-colour gradient that shifts with
 * progress between minProgress and maxProgress, plus a thin outline ring. onMeasure squares the
 * view on its shorter side, fixes the centre and radius, and reapplies progress so the shift fits
 * the new size. setProgress turns progress into the gradient offset that onDraw applies. A
 * runnable started by startRotateAnim advances mRoundAngle on a timer and invalidates the view on
 * each tick.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixnezo.utils.MyUtils;

public class HeatingShowPanel extends View {

    private int mViewHeight = 0; // 控件的高度
    private int mViewWidth = 0; // 控件的宽度
    private int mViewSize = 0; // 宽高最小值
    private int mViewRadius = 0; // 半径
    private int mCenterX = 0; // 中心坐标X
    private int mCenterY = 0; // 中心坐标Y
    /**
     * Vertical shift of the gradient in pixels, computed by setProgress and read by onDraw.
     */
    private double mOffestY = 0; // y坐标偏移量

    private Paint pathCirclePaint; // 圆paint
    private Paint althCirclePaint; // 外围圆环paint
    private TextPaint mTextPaint; // 进度文字 画笔

    private int maxProgress = 100; // 最大值
    private int minProgress = 0; // 最小值
    private int progress = 0; // 进度
    private String unit = ""; // 单位
    private int endColor = 0xFFFC3556; // 红
    private int startColor = 0xFFFFFF7F;

    /**
     * Replaced in init by 3dp converted to pixels.
     */
    private int strokeWidth = 4; // 外圈画笔宽度

    // 两点间绘制动画圆
    private final int POST_REFRESH_DELAY = 10; // 圆环刷新间隔时间
    /**
     * Pause in milliseconds after a full turn before the next turn begins.
     */
    private final int POST_REFRESH_STOP_SPACE = 3000; // 循环一轮后停止间隔

    /**
     * Degrees added per tick: at 0.5 every 10 ms, a full turn takes 720 ticks, about 7.2 seconds
     * plus scheduling delay.
     */
    private final float ROTATE_ANGLE_SPACE = 0.5f; // 转动间隔
    private int mAnimRaius; // 动画半径
    private int mAnimStrokeHeaderRadius = 2; // 动画

    private Interpolator mInterpolator; // 动画插值器
    float mRoundAngle = 0; // 圆弧角度
    private Paint mAnimPaint; // 动画圆paint
    private Paint mAnimHeaderPaint; // 动画圆paint

    public HeatingShowPanel(Context context) {
        this(context, null);
    }

    public HeatingShowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        pathCirclePaint = new Paint();
        pathCirclePaint.setAntiAlias(true);
        pathCirclePaint.setStyle(Paint.Style.FILL);

        althCirclePaint = new Paint();
        althCirclePaint.setAntiAlias(true);
        althCirclePaint.setStyle(Paint.Style.STROKE);

        strokeWidth = MyUtils.dip2px(context, 3);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆渐变
        Shader mShader = new LinearGradient(0, 0, 0, mViewSize * 10, endColor,
                startColor, Shader.TileMode.MIRROR);
        // The gradient runs from endColor at y 0 to startColor at ten view sizes, mirrors beyond
        // that, and is shifted down by mOffestY. At maximum progress the offset equals the radius,
        // so the endColor end lies on the circle's horizontal centre line.
        Matrix gradientMatrix = new Matrix();
        gradientMatrix.preTranslate(0, (float) mOffestY);
        mShader.setLocalMatrix(gradientMatrix);
        pathCirclePaint.setShader(mShader);
        // 绘制中间圆
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius, pathCirclePaint);

        // 外围圆线
        althCirclePaint.setColor(0x195B0116);
        // The ring colour is fixed here and is not affected by setStartColor or setEndColor.
        althCirclePaint.setStrokeWidth(strokeWidth);

        // The radius is reduced by half the stroke, so the stroke, which is centred on the path,
        // stays inside the view bounds.
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius - strokeWidth / 2,
                althCirclePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureSize(widthMeasureSpec);
        mViewHeight = measureSize(heightMeasureSpec);
        // When measureSize yields 0, the view falls back to the default measurement and keeps
        // its earlier centre and radius.
        if (mViewWidth == 0 || mViewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            mViewSize = Math.min(mViewWidth, mViewHeight);
            // The view is forced square using the smaller side, and the centre follows that side.
            setMeasuredDimension(mViewSize, mViewSize);
            mCenterX = mViewSize / 2;
            mCenterY = mViewSize / 2;
            mViewRadius = mViewSize / 2;
            // Reapplied so mOffestY uses the new size; a progress value set before the first
            // measure is scaled here.
            setProgress(progress);
        }
    }

    /**
     * 测量
     *
     * @param measureSpec
     * @return
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // All three modes return the spec size; a size of 0 in any mode sends onMeasure to its
        // fallback.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
            default:
                result = 0;
                break;
        }
        return result;

    }

    /**
     * 设置进度
     *
     * @param progress
     */
    public void setProgress(int progress) {
        // The factor mViewSize * 9 / (maxProgress - minProgress) is integer division done before
        // the cast. For size 200 and range 0 to 100 the factor is 18, so progress 100 gives offset
        // 100 (the radius) and progress 0 gives 100 + 18 * 100 = 1900. maxProgress must differ
        // from minProgress, or the division throws ArithmeticException; progress is not clamped.
        this.progress = progress;
        mOffestY = mViewRadius
                + (double) (mViewSize * 9 / (maxProgress - minProgress))
                * (maxProgress - this.progress);
        invalidate();
    }

    /**
     * 设置单位
     *
     * @param unit
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 最大值
     *
     * @param maxProgress
     */
    public void setMaxProgress(int maxProgress) {
        // Takes effect only at the next setProgress or measure, because the offset is not
        // recomputed here; the same holds for setMinProgress.
        this.maxProgress = maxProgress;
    }

    /**
     * 最小值
     *
     * @param minProgress
     */
    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    /**
     * 结束色 红色
     *
     * @param endcolor
     */
    public void setEndColor(int endcolor) {
        // No invalidate is called, so the new colour appears at the next draw; the same holds for
        // setStartColor.
        this.endColor = endcolor;
    }

    /**
     * 起始色
     *
     * @param startColor
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    private void drawRoundAnim(Canvas canvas) {
        float angle = mRoundAngle;
        // Turns mRoundAngle into a fraction of a turn, eases it through mInterpolator, and scales
        // it back to degrees. The canvas is rotated about the view centre, so at zero rotation the
        // head dot, drawn at negative y, sits at the top.
        float rotate = mInterpolator.getInterpolation(angle / 360) * 360;
        canvas.save();
        // 移动到View的中心
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        canvas.rotate(rotate);
        // 画中心点
        canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
        // 画头 位置在 转轴上方, 也就是-y轴
        canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius,
                mAnimHeaderPaint);
        canvas.restore();
    }

    // 动画刷新Runnable
    private Runnable mRoundAnimRunnable = new Runnable() {

        @Override
        public void run() {
            mRoundAngle = mRoundAngle + ROTATE_ANGLE_SPACE;
            invalidate();
            // After a full turn the next tick waits for the stop pause and the angle restarts from
            // 0; otherwise the next tick follows after 10 ms.
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_STOP_SPACE);
                mRoundAngle = 0; // 重置角度
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * 开启 转动动画
     */
    public void startRotateAnim() {
        // Removing pending callbacks first keeps a single tick chain even when start is called
        // repeatedly. The angle continues from where it stopped unless resetRotateAnim was called.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    /**
     * 停止 转动动画
     */
    public void stopRotateAnim() {
        removeCallbacks(mRoundAnimRunnable);
    }

    /**
     * 重置转动角度
     */
    public void resetRotateAnim() {
        mRoundAngle = 0;
    }

}
