/*
 * Draws a circular backdrop whose colors follow one of three statuses. Measuring fixes the view
 * size, and that size sets five radii as fractions of half the shorter side. onDraw paints
 * concentric filled discs from the largest inward, so each smaller disc covers the middle of the
 * one before and leaves a visible band. The wide band is a mirrored sweep gradient and the
 * innermost disc is a solid color, both picked by mStatus; setStatus changes that index and
 * requests a redraw.
 */
package com.galmevo.rf.soundlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 彩灯背景圆环
 */
public class CircleBgView extends View {
    /**
     * Status values index the first dimension of mRingInnerColor and mCenterRingInnerColor, whose
     * three entries are in this order; STATUS_MAX is the highest valid index.
     */
    public static final int STATUS_SOUND = 0;
    public static final int STATUS_SOUND_ALARM = 1;
    public static final int STATUS_LIGHT = 2;

    public static final int STATUS_MAX = STATUS_LIGHT;

    private int mViewWidth;
    private int mViewHeight;
    private Paint mPaint;

    private int mStatus = STATUS_SOUND_ALARM;

    //中心圆环内圈
    private int[] mCenterRingInnerColor;//各状态的颜色
    private float mCenterRingInnerRadius;//圆环半径
    //中心圆环外圈
    private int mCenterRingOuterColor;
    private float mCenterRingOuterRadius;//圆环半径
    //中心圆环阴影
    private int mCenterRingShadowColor;
    private float mCenterRingShadowRadius;//圆环半径

    //下面的光环
    private int[][] mRingInnerColor;//各状态的梯度色
    private float mRingInnerRadius;//圆环半径
    private int mRingShadowColor;
    private float mRingShadowRadius;//圆环半径

    public CircleBgView(Context context) {
        super(context);
        init();
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sizes use a preferred value of 0, so only an EXACTLY spec gives a non-zero size:
        // AT_MOST gives min(0, size) = 0 and UNSPECIFIED gives 0.
        mViewWidth = measureWidth(widthMeasureSpec);
        mViewHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
        initViewSize(mViewWidth, mViewHeight);
    }

    private int measureWidth(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    private int measureHeight(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(preferred, specSize);
                break;
            default:
                measurement = preferred;
                break;
        }
        return measurement;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Moving the origin to the view centre lets every disc and the sweep gradient use (0, 0)
        // as their centre; halves are integer, so a width of 301 gives 150.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);

        drawCircleRingBg(canvas);

        canvas.restore();
    }

    private void drawCircleRingBg(Canvas canvas) {

        canvas.save();//圆环背景

        //底圈圆环
        mPaint.setColor(mRingShadowColor);
        // Largest disc first, at 0.86r in the translucent shadow color; the gradient disc at 0.81r
        // covers all of it but an outer band.
        canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);

        //圆环
        mPaint.reset();
        // reset clears the solid color so the sweep shader alone paints the gradient disc.
        mPaint.setShader(buildOuterShader(mStatus));
        canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);

        // Reset again so the shader no longer applies and the three centre discs are drawn in
        // plain colors.
        mPaint.reset();
        mPaint.setColor(mCenterRingShadowColor);
        canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);

        mPaint.setColor(mCenterRingOuterColor);
        canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);

        // Of the three centre discs, only this innermost one changes color with the status; it
        // leaves a 0.02r white band and a 0.02r shadow band around it.
        mPaint.setColor(mCenterRingInnerColor[mStatus]);
        canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);

        canvas.restore();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        //中心分为内圈以及外圈
        //中心内圈
        mCenterRingInnerColor = new int[]{
                Color.parseColor("#49E4A4"),
                Color.parseColor("#EF3C4F"),
                Color.parseColor("#EDAA7C"),
        };
        //中心外圈
        mCenterRingOuterColor = Color.parseColor("#ffffff");
        //中心阴影
        mCenterRingShadowColor = Color.parseColor("#1a000000");

        //圆环
        mRingInnerColor = new int[][]{
                {
                        Color.parseColor("#00C9FF"),
                        Color.parseColor("#49E4A4"),
                        Color.parseColor("#92FE9D"),
                },
                {
                        Color.parseColor("#DD2476"),
                        Color.parseColor("#EF3C4F"),
                        Color.parseColor("#FF542F"),
                },
                {
                        Color.parseColor("#F1DF65"),
                        Color.parseColor("#EDAA7C"),
                        Color.parseColor("#FFA69E"),
                },
        };

        //圆环阴影
        mRingShadowColor = Color.parseColor("#1a000000");
    }

    /**
     * 初始化View尺寸 决定内外圈尺寸
     */
    private void initViewSize(int w, int h) {
        // A 0×0 measure keeps the previous radii. Example: w = 600, h = 400 gives size 400, r =
        // 200 and radii 106, 110, 114, 162 and 172.
        if (w != 0 || h != 0) {
            int size = (w > h) ? h : w;
            //根据半径缩小
            int r = size / 2;


            mCenterRingInnerRadius = r * 0.53f;
            mCenterRingOuterRadius = r * 0.55f;
            mCenterRingShadowRadius = r * 0.57f;

            mRingInnerRadius = r * 0.81f;
            mRingShadowRadius = r * 0.86f;

        }
    }

    private Shader buildOuterShader(int status) {
        int colorOutMin = mRingInnerColor[status][0];
        int colorOutMid = mRingInnerColor[status][1];
        int colorOutMax = mRingInnerColor[status][2];
        // The three status colors run forwards then backwards with null positions, which spaces
        // them evenly, so the sweep ends on the color it starts with and shows no seam at the
        // start angle.
        int[] colorOut = new int[]{
                colorOutMin, colorOutMid, colorOutMax,
                colorOutMax, colorOutMid, colorOutMin,
        };
        Shader shaderOut = new SweepGradient(0, 0, colorOut, null);
        Matrix matrix = new Matrix();
        // A SweepGradient starts at the positive x axis; rotating by -90 degrees about the centre
        // moves that start to the top.
        matrix.postRotate(-90, 0, 0);
        shaderOut.setLocalMatrix(matrix);
        return shaderOut;
    }

    public void setStatus(int status) {
        // Out-of-range values fall back to STATUS_SOUND, keeping mStatus a valid index into both
        // color arrays; postInvalidate also allows calls from a non-UI thread.
        if (status < STATUS_SOUND || STATUS_MAX < status) {
            status = STATUS_SOUND;
        }
        this.mStatus = status;
        postInvalidate();
    }
}
