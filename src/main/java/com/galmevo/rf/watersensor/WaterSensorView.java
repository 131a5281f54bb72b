/*
 * Draws an on/off status indicator: a circle filled with a vertical gradient, a ring stroked with
 * a sweep gradient over a wider translucent shadow ring, and optionally two animated sine waves
 * clipped to the circle. Sizes are scaled from screen density when the view is built, then shrunk
 * on the first draw if the measured height is smaller than the drawing area. setStatus swaps both
 * gradients between two color rows. setWaveStatus starts or stops a self-reposting runnable that
 * advances the wave phases, rebuilds the wave paths and invalidates. Wave geometry is built once,
 * after the measured size is known.
 */
package com.galmevo.rf.watersensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 状态监测UI控件
 */
public class WaterSensorView extends View implements IStatusView {
    private static final String TAG = WaterSensorView.class.getSimpleName();
    /**
     * Status values double as row indexes into the color tables: 0 is the on row, 1 the off row.
     */
    private static int S_STATUS_ON = 0;
    private static int S_STATUS_OFF = 1;

    /** 默认控件大小（px） */
    private int mDrawAreaSize = 264;

    /** 默认中心圆半径（px） */
    private int mCircleRadius = 85;
    /** 默认笔触宽度（px） */
    private int mStrokeSize = 20;
    /** 默认扇形阴影宽度 */
    private int mShadowWidth = 6;
    /** 顶部小圆点半径 */
    private int mPointRadius = 2;
    /** 默认大小缩放比例 */
    private float sizeScale = 1;

    /** 默认色彩 */
    private int mShadowColor = 0x20000000;
    /**
     * Each row holds the top and bottom colors of the inner gradient, indexed by status.
     */
    private int[][] mInnerColors = new int[][] {
            {0xfffe0970, 0xffff5667},
            {0xff684fe9, 0xff4373fb},
    };

    /**
     * Each row holds three colors, which buildOuterShader mirrors into six sweep stops.
     */
    private int[][] mOuterColors = new int[][] {
            {0xfffffe01, 0xfff2fc43, 0xffe3fa88},
            {0xff2aedff, 0xff9ff1c3, 0xfffff391},
    };

    // 开关状态
    private int mStatus = S_STATUS_OFF;
    private boolean mWaveEnable = false;

    // 实际绘图大小 @see initOrRefreshSize()
    private int mDrawCircleRadius;
    /**
     * Center-line radius of the ring, circle radius plus 1.5 strokes. At density 1 the ring (width
     * 20, center 115) spans 105..125, touching the circle edge at 105, and the shadow (width 32)
     * spans 99..131.
     */
    private int mDrawOuterStrokeSize;
    private Paint mShadowPaint;
    private Paint mOuterPaint;
    private Paint mInnerPaint;
    private RectF rectF = new RectF();

    // 实际大小
    private int mWidth;
    private int mHeight;

    /** 图形左右下边界值 */
    private int left, right, bottom;

    // 图形绘制路径
    private Path mCutPath = new Path();

    public WaterSensorView(Context context) {
        this(context, null);
    }

    public WaterSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }
        // Paints must exist before initOrRefreshSize, which sets their stroke widths and shaders.
        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mWavePaint = new Paint();

        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);

        // Sizes come first because initializePainters reads mWaveStrokeSize computed there.
        initOrRefreshSize();
        initializeWaveSize();
        initializePainters();
    }

    /**
     * 按默认值初始化或刷新图形大小
     */
    private void initOrRefreshSize() {
        // sizeScale is folded in so a later refresh after shrinking uses the reduced scale; e.g.
        // density 2 with scale 0.8 gives 1.6, so the area becomes round(422.4) = 422.
        float density = getResources().getDisplayMetrics().density * sizeScale;
        mDrawAreaSize = Math.round(264 * density);
        mCircleRadius = Math.round(85 * density);
        mStrokeSize = Math.round(20 * density);
        mShadowWidth = Math.round(6 * density);
        mPointRadius = Math.round(2 * density);
        mWaveStrokeSize = Math.round(5 * density);
        
        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        // Integer math: 20 * 3 / 2 = 30.
        mDrawOuterStrokeSize = mCircleRadius + mStrokeSize * 3 / 2;
        // The shadow stroke extends mShadowWidth beyond the ring on each side.
        mShadowPaint.setStrokeWidth(mStrokeSize + 2*mShadowWidth);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Measured size is unknown in the constructor, so geometry that needs it is built on the
        // first draw.
        initIfNecessary();
        canvas.save();
        // 图形绘制起点为中心坐标
        canvas.translate(mWidth / 2, mHeight / 2);

        // Order matters: the waves paint over the filled circle, and the ring is drawn last to
        // cover the waves' clipped edge.
        drawInnerCircle(canvas);
        drawWaterWave(canvas);
        drawOuterStroke(canvas);

        canvas.restore();
    }

    /**
     * 绘制外部扇环
     */
    private void drawOuterStroke(Canvas canvas) {
        // Shadow goes first so the ring covers its middle, leaving only a translucent band on both
        // sides.
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    /**
     * 绘制中心圆形
     */
    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
    }

    /**
     * 水波
     */
    private void drawWaterWave(Canvas canvas) {
        if (mWaveEnable) {
            canvas.save();
            // Wave and clip paths are in view coordinates, so the centering translation from
            // onDraw is undone here.
            canvas.translate(-mWidth / 2, -mHeight / 2);
            canvas.clipPath(mCirclePath);
            /* blow waves */
            mBlowWavePaint.setStyle(Paint.Style.STROKE);
            mBlowWavePaint.setColor(Color.WHITE);
            canvas.drawPath(mBlowWavePath, mBlowWavePaint);
            mBlowWavePaint.setColor(mBlowWaveColor);
            mBlowWavePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mBlowWavePath, mBlowWavePaint);

            /* above waves */
            mAboveWavePaint.setStyle(Paint.Style.STROKE);
            mAboveWavePaint.setColor(Color.WHITE);
            canvas.drawPath(mAboveWavePath, mAboveWavePaint);
            mAboveWavePaint.setColor(mAboveWaveColor);
            mAboveWavePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(mAboveWavePath, mAboveWavePaint);
            canvas.restore();
        }
    }

    private Shader buildInnerShader(int status) {
        int c1, c2;
        c1 = mInnerColors[status][0];
        c2 = mInnerColors[status][1];
        // The gradient runs across the circle's vertical diameter in centered coordinates; CLAMP
        // holds the end colors beyond it.
        return new LinearGradient(0, -mCircleRadius-mStrokeSize,
                0, mCircleRadius+mStrokeSize, c1, c2, Shader.TileMode.CLAMP);
    }

    private Shader buildOuterShader(int status) {
        int c1, c2, c3;
        c1 = mOuterColors[status][0];
        c2 = mOuterColors[status][1];
        c3 = mOuterColors[status][2];
        // With null positions the six stops sit at 0, 0.2 … 1. Because the stops are mirrored,
        // both ends of the sweep are c1 and c3 lies at 0.4..0.6. Once rotated, that makes the ring
        // symmetric about the vertical axis, c1 at the top and c3 at the bottom.
        int[] colors = new int[] {c1, c2, c3, c3, c2, c1};
        Shader shader = new SweepGradient(0, 0, colors, null);
        Matrix matrix = new Matrix();
        // SweepGradient starts at 3 o'clock; rotating by -90 moves the start and seam to 12
        // o'clock.
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * 初始化必要的数据，View的大小在绘制前才能获取到
     */
    private void initIfNecessary() {
        // Runs only while a stored dimension is still zero.
        if (0 == mWidth || 0 == mHeight) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mDrawAreaSize > mHeight) {
                // Scales the whole figure to fit the height minus one dot radius; e.g. density 2
                // gives area 528, and a height of 400 with a dot radius of 4 multiplies the scale
                // by 396/528 = 0.75.
                sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
                initOrRefreshSize();
            }
            // Called after any resize so the wave geometry uses the final radii.
            initWave();
            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight +
                    ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    /**
     * 是否有底行栏
     */
    private boolean hasSmartBar() {
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            // Any reflection failure, including a missing method, falls through to the device-name
            // check.
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }
    
    @Override
    public void setStatus(boolean on) {
        // postInvalidate lets this be called from a non-UI thread.
        mStatus = on ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(on ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(on ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();
    }
    
    /**
     * Disabling only removes the pending refresh; the paths remain, but drawWaterWave skips them
     * while the flag is false.
     */
    public void setWaveStatus(boolean enable) {
        mWaveEnable = enable;
        if (mWaveEnable) {
            startWave();
        } else {
            stopWave();
        }
        postInvalidate();
    }
    
    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    /**
     * Reposts itself every POST_REFRESH_DELAY ms even while the wavelength is still zero, so the
     * loop runs until stopWave removes it.
     */
    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            if (mWaveLength != 0) {
                calculatePath();
                invalidate();
            }
            postDelayed(this, POST_REFRESH_DELAY);
        }
    }

    private void startWave() {
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            // Removing the pending run first keeps repeated starts from running two loops with the
            // one instance.
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopWave() {
        if (mRefreshWaveRun != null) {
            removeCallbacks(mRefreshWaveRun);
        }
    }

    // oscillation factor
    // eq. y=A*sin(wx+b) + h
    private final int WAVE_HEIGHT_LARGE = 20;
    /**
     * Wavelength is half the view width.
     */
    private final float WAVE_LENGTH_MULTIPLE_LARGE = 0.5F;
    /**
     * Phase step in radians added on each refresh.
     */
    private final float WAVE_HZ_NORMAL = 0.04F;

    /**
     * Horizontal spacing in px between wave samples.
     */
    private final float X_SPACE = 20;
    private final double PI2 = 2 * Math.PI;

    private float mWaveMultiple;
    private float mWaveHz;
    private int mWaveHeight;
    private int mWaveOffset;
    private float mMaxRight;
    private float mAboveOffset;
    private float mBlowOffset;
    private int mWaveStrokeSize = 10;
    private int mAboveWaveColor = 0xff5bd6ff;
    private int mBlowWaveColor = 0xff2fb8ff;

    private double omega;
    private Path mAboveWavePath = new Path();
    private Path mBlowWavePath = new Path();
    private Path mCirclePath = new Path();

    /**
     * Refresh interval in milliseconds.
     */
    private final int POST_REFRESH_DELAY = 8;
    private float mWaveLength;

    private Paint mAboveWavePaint = new Paint();
    private Paint mBlowWavePaint = new Paint();

    private Paint mWavePaint;

    private RefreshWaveRunnable mRefreshWaveRun;

    /**
     * Takes effect on the next frame, since drawWaterWave reapplies both colors on every draw.
     */
    public void setAboveWaveColor(int aboveWaveColor) {
        this.mAboveWaveColor = aboveWaveColor;
    }

    public void setBlowWaveColor(int blowWaveColor) {
        this.mBlowWaveColor = blowWaveColor;
    }

    public void initializeWaveSize() {
        mWaveMultiple = WAVE_LENGTH_MULTIPLE_LARGE;
        mWaveHeight = WAVE_HEIGHT_LARGE;
        mWaveHz = WAVE_HZ_NORMAL;
        // The back wave starts 0.1 * 20 = 2 radians ahead of the front wave, which starts at 0.
        mBlowOffset = mWaveHeight * 0.1F;
    }

    public void initializePainters() {
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        mAboveWavePaint.setAntiAlias(true);

        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        mBlowWavePaint.setAntiAlias(true);

        // Integer division: a stroke of 5 gives the back wave a width of 2.
        mBlowWavePaint.setStrokeWidth(mWaveStrokeSize/2);
        mAboveWavePaint.setStrokeWidth(mWaveStrokeSize);
    }

    /**
     * Each path traces the sampled sine from x = 0 past the right edge and returns to the bottom
     * corners, enclosing the area under the wave. y = A·sin(ωx+φ) + A + stroke + baseline, so for
     * A = 20, stroke 5 and baseline 221 y stays within 226..266.
     */
    private void calculatePath() {
        mAboveWavePath.reset();
        mBlowWavePath.reset();

        getWaveOffset();

        float y;
        // Below API 19 each path instead begins with the lower ring arc and is closed explicitly.
        if (needCompatClipPathApi()) {
            mAboveWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.moveTo(left, bottom);
        }
        // mMaxRight is one step past the right edge, so the last sample lies beyond it.
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            y = (float) (mWaveHeight * Math.sin(omega * x + mAboveOffset) + mWaveHeight)
                    + mWaveStrokeSize + mWaveOffset;
            mAboveWavePath.lineTo(x, y);
        }

        if (needCompatClipPathApi()) {
            mAboveWavePath.close();
            mBlowWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.lineTo(right, bottom);
            mBlowWavePath.moveTo(left, bottom);
        }
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            y = (float) (mWaveHeight * Math.sin(omega * x + mBlowOffset)
                    + mWaveHeight) + mWaveStrokeSize + mWaveOffset;
            mBlowWavePath.lineTo(x, y);
        }

        if (needCompatClipPathApi()) {
            mBlowWavePath.close();
        } else {
            mBlowWavePath.lineTo(right, bottom);
        }
    }

    private boolean needCompatClipPathApi() {
        return Build.VERSION.SDK_INT < 19;
     }
    
    /**
     * Guarded so it runs once: mCutPath and mCirclePath are only appended to, never reset.
     */
    private void initWave() {
        if (mWaveLength == 0 && mWidth != 0) {
            // wave length
            mWaveLength = mWidth * mWaveMultiple;

            // bounds
            left = 0;
            right = mWidth;
            bottom = mHeight;
            // The baseline sits a quarter of the circle radius below the center; e.g. height 400
            // and radius 85 give 200 + 21 = 221.
            mWaveOffset = mHeight / 2 + mCircleRadius / 4;

            mMaxRight = right + X_SPACE;
            // Angular frequency; e.g. width 400 gives a wavelength of 200 and omega ≈ 0.0314.
            omega = PI2 / mWaveLength;

            int r = mDrawOuterStrokeSize;
            // These locals shadow the left field, which stays 0.
            int left = mWidth / 2 - r;
            int top = mHeight / 2 - r;
            rectF.set(left, top, mWidth / 2 + r, mHeight / 2 + r);
            // Starts at 30° and sweeps clockwise 120° along the ring's center line, across the
            // bottom of the ring.
            mCutPath.addArc(rectF, 30, 120);

            // Matches the filled circle, now in view coordinates, and clips the waves to it.
            mCirclePath.addCircle(mWidth / 2, mHeight / 2, mDrawCircleRadius, Path.Direction.CCW);
        }
    }

    private void getWaveOffset() {
        // Phases wrap to 0 before getting near the float limit.
        if (mBlowOffset > Float.MAX_VALUE - 100) {
            mBlowOffset = 0;
        } else {
            mBlowOffset += mWaveHz;
        }

        if (mAboveOffset > Float.MAX_VALUE - 100) {
            mAboveOffset = 0;
        } else {
            // The front wave moves 0.01 rad per refresh faster, so the two waves drift against
            // each other.
            mAboveOffset += mWaveHz + 0.01F;
        }
    }

    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return this.listener;
    }

    private IStatusChange listener;

}
