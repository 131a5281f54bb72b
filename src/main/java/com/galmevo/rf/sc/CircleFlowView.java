/*
 * Draws a round status indicator centred in the view: a gradient-filled inner disc, a
 * sweep-gradient ring with a shadow under it, and a border band reaching out to the view's edge.
 * The status indexes one row of the colour tables, and an active SOS sensor forces the third row.
 * Callers pass an icon and a sensor type to initFlowView, then call setFlowStatus(true). That
 * posts a runnable which invalidates every 8 ms, and each onDraw advances one sensor-specific
 * animation: rising particles for CO, a sliding image for smoke and gas, a pulsing overlay for
 * SOS, and drifting particles for HCHO. All sizes are fixed base values times density and
 * sizeScale, and they are computed again once the measured size is first known.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements IStatusView, which exposes the status as a boolean; inside, the status is stored as a
 * row index into the colour tables.
 */
public class CircleFlowView extends View implements IStatusView {

    private static final String TAG = CircleFlowView.class.getSimpleName();

    /**
     * ON is 0 and OFF is 1, and both are also row indices into mInnerColors and mOuterColors; row
     * 2 is the SOS alarm set.
     */
    private static int S_STATUS_ON = 0;
    private static int S_STATUS_OFF = 1;


    // 绘制区域尺寸
    private int mDrawAreaSize = 264;
    // 画圆半径
    private int mCircleRadius = 85;
    // 画笔的粗细
    private int mStrokeSize = 20;
    // 画阴影的画笔的粗细
    private int mShadowWidth = 6;
    // 画点的半径
    private int mPointRadius = 2;
    // 外圆，包括画笔的粗细
    private int mDrawCircleRadius;
    // 外环的半径
    private int mDrawOuterStrokeSize;
    // 外边界的画笔的半径
    private int mOutSideRadius;

    // 缩放比例
    private float sizeScale = 1f;
    // 密度
    private float density = 1f;

    /**
     * Fill paint for the inner disc; its LinearGradient is rebuilt whenever the status or the
     * sizes change, because the gradient fixes its colours and end points when it is created.
     */
    private Paint mInnerPaint;
    /**
     * Stroke paint for the ring; drawOuterStroke swaps its sweep shader during an SOS alarm.
     */
    private Paint mOuterPaint;
    // 外边界
    private Paint mOutSidePaint;
    // 阴影画笔
    private Paint mShadowPaint;
    // 白线画笔
    private Paint mWhitePaint;
    private Paint mWavePaint;
    /**
     * Solid overlay drawn on the inner disc with a changing alpha for gas and SOS; initFlowView
     * sets its colour to innerBgColor for SOS.
     */
    private Paint mInnerAlpPaint;

    // 阴影颜色
    private int mShadowColor = 0x20000000;

    // 最小缩放比例
    private final static float MIN_SCALE  = 0.5f;
    // 当前的状态
    private int mStatus = S_STATUS_OFF;
    // 流水状态
    private boolean mFlowEnable = false;


    /** 渐变色说明 **/
    // 亮- 暗
    private int[][] mInnerColors = new int[][]{{-128656, -43417}, {-9941015, -12356613},
            {-65280, -65280}};
    // 亮 - 中 - 暗 - 暗 - 中 - 亮
    private int[][] mOuterColors =  new int[][]{{-511, -852925, -1836408}, {-13963777,
            -6295101, -3183}, {-31663, -170916, -50838}};
    /**
     * Icon used by the animations; initFlowView replaces it with a scaled copy, and setFlowStatus
     * reads its width, so initFlowView must run first.
     */
    private Bitmap mBitmap = null;
    /**
     * Shared paint for every bitmap draw; each particle sets its own alpha on it just before
     * drawing.
     */
    private Paint mPaint = new Paint();
    Matrix matrix = new Matrix();
    // 粒子数组
    private MyFlower[] flowers;
    /**
     * Created only for CO and HCHO in initFlowView, before any particle is built, because every
     * particle init draws from it.
     */
    private Random mRandom;
    /**
     * Left x of the moving image in centred coordinates. It is an int, so adding flowSpeed drops
     * the fraction on each frame: 6.3 per frame moves it by 6.
     */
    private int startX;
    private float flowSpeed;

    /**
     * Gas overlay alpha; it goes up and down between 0 and 255 by one per frame, and aplUp holds
     * the direction.
     */
    private int alpGas = 0;
    private boolean aplUp = true;
    boolean change = false;

    private int innerBgColor = Color.parseColor("#fff200");
    private int alpha = 255;
    /**
     * SOS overlay alpha, cycled from 50 to 140 in steps of 2.
     */
    private int alphaBg = 50;

    private RefreshWaveRunnable mRefreshWaveRun;
    private IStatusChange listener;

    /**
     * Set by initFlowView. Its default of 0 equals SENSOR_CO, whose branch draws nothing until
     * flow is enabled with a bitmap.
     */
    private int SENSOR_TYPE;
    public final static int SENSOR_CO   = 0;
    public final static int SENSOR_SMOKE = 1;
    public final static int SENSOR_GAS = 2;
    public final static int SENSOR_SOS = 3;
    // 甲醛
    public final static int SENSOR_HCHO = 4;

    /**
     * setCh2oFlowNum clamps the HCHO particle count to the range 5 to 30.
     */
    private static final int MIN_CH2O_FLOW_CNT = 5;
    private static final int MAX_CH2O_FLOW_CNT = 30;
    // 甲醛流水数目
    private int     mCh2oFlowCnt = 5;
    // 甲醛流水，每个流水的位置都不一样
    private Ch2oFlower[] mCh2oFlows;
    // 标记每个方向区域点的数目
    private int[]   mCh2oHit = new int[8];
    /**
     * HCHO particles move at most once per 40 ms, even though the view redraws every 8 ms.
     */
    private static final int MIN_UPDATE_MILLIS = 40;


    public CircleFlowView(Context context) {
        this(context, null);
    }

    /**
     * init builds the paints and sizes before layout, while mWidth is still 0, so the border
     * values are provisional until initIfNecessary runs.
     */
    public CircleFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    @Override
    public void setStatus(boolean status) {
        // mStatus must be set before the shaders are built, because both builders read mStatus to
        // apply the SOS override. postInvalidate lets this be called from any thread.
        mStatus = status ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(status ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(status ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    public boolean getFlowStatus() {
        return mFlowEnable;
    }

    /**
     * Enabling restarts the image slide from startX = mDrawCircleRadius minus the icon width and
     * starts the repaint loop; disabling only stops the loop, and the draw methods then skip the
     * animation because mFlowEnable is false.
     */
    public void setFlowStatus(boolean enable) {
        mFlowEnable = enable;

        if (mFlowEnable) {
            startX = mDrawCircleRadius - mBitmap.getWidth();

            startFlower();
        } else {
            stopFlower();
        }

        postInvalidate();
    }

    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return listener;
    }

    /**
     * Layers, from the back: inner disc and gas overlay, then the animation, then the border band,
     * then the ring. The later layers cover any particle that spills past the disc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes depend on the measured size, which is only known once the view has been laid out,
        // so they are settled here before any drawing.
        initIfNecessary();

        // The translate moves the origin to the view centre, so every draw method below uses
        // coordinates centred on (0, 0); restore undoes it.
        canvas.save();
        // 绘制的起始点，(cx, cy)是画布的中点
        canvas.translate(mWidth / 2, mHeight / 2);

        // 画内圈
        drawInnerCircle(canvas);

        if (SENSOR_TYPE == SENSOR_CO) {
            // 流水
            drawCoFlower(canvas);
        } else if (SENSOR_TYPE == SENSOR_SMOKE) {
            drawSmokeFlower(canvas);
        } else if (SENSOR_TYPE == SENSOR_GAS) {
            drawGasFlower(canvas);
        } else if (SENSOR_TYPE == SENSOR_SOS) {
            drawSosFlower(canvas);
        } else if (SENSOR_TYPE == SENSOR_HCHO) {
            drawCh2oFlower(canvas);
        }

        // 外边界
        drawOutSideStroke(canvas);
        // 外环
        drawOuterStroke(canvas);

        canvas.restore();
    }

    /**
     * The stroke is centred at mDrawOuterStrokeSize + (W - mDrawOuterStrokeSize) / 2 and is W -
     * mDrawOuterStrokeSize wide, so it covers radii from mDrawOuterStrokeSize out to W. For
     * example, W 500 and D 230 give radius 365 and width 270, a band from 230 to 500 that fills
     * the view's corners.
     */
    private void drawOutSideStroke(Canvas canvas) {
        canvas.drawCircle(0, 0, mOutSideRadius, mOutSidePaint);
    }

    private void init(Context context, AttributeSet attrs) {
        // The reflective smart-bar check shrinks every size to 80 percent before the first size
        // calculation.
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }

        mOutSidePaint = new Paint();
        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mInnerAlpPaint = new Paint();
        mWavePaint = new Paint();
        //阴影
        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mWhitePaint = new Paint();
        mWhitePaint.setColor(Color.WHITE);
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.STROKE);

        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);

        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mInnerAlpPaint.setAntiAlias(true);
        mInnerAlpPaint.setStyle(Paint.Style.FILL);
        mInnerAlpPaint.setColor(mInnerColors[1][1]);

        mWavePaint.setAntiAlias(true);

        mOutSidePaint.setColor(CLibApplication.getAppContext().getResources().getColor(R.color.main_color));
        mOutSidePaint.setAntiAlias(true);
        mOutSidePaint.setStyle(Paint.Style.STROKE);

        // mWidth is still 0 here, so this first pass gets the circle sizes right but not the
        // border band.
        initOrRefreshSize();
    }

    /**
     * Example at density 2 with scale 1: radius 170 and stroke 40 give mDrawCircleRadius 210 and
     * mDrawOuterStrokeSize 230. The 40-wide ring centred at 230 then spans 210 to 250, just
     * outside the disc, and the shadow stroke is 40 + 12 = 64 wide.
     */
    private void initOrRefreshSize() {
        density = getResources().getDisplayMetrics().density * sizeScale;
        mDrawAreaSize = Math.round(DEFAULT_DRAW_AREA_SIZE * density);
        mCircleRadius = Math.round(DEFAULT_CIRCLE_RADIUS * density);
        mStrokeSize = Math.round(DEFAULT_STROKE_SIZE * density);
        mShadowWidth = Math.round(DEFAULT_SHADOW_WIDTH * density);
        mPointRadius = Math.round(DEFAULT_POINT_RADUIS * density);
        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        // The multiply runs before the divide, so an odd stroke such as 21 gives 21 * 3 / 2 = 31
        // in int arithmetic.
        mDrawOuterStrokeSize = mCircleRadius + mStrokeSize * 3/2;
        mShadowPaint.setStrokeWidth(mStrokeSize + (mShadowWidth * 2));
        mWhitePaint.setStrokeWidth(mShadowWidth);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);
        mOutSideRadius = mDrawOuterStrokeSize + (mWidth - mDrawOuterStrokeSize) / 2;
        mOutSidePaint.setStrokeWidth(mWidth - mDrawOuterStrokeSize);

        // The shaders are rebuilt because the inner gradient's end points depend on the radius
        // just computed.
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    private void drawOuterStroke(Canvas canvas) {
        // 添加黑色阴影
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);

        // During an SOS alarm the white stroke spans mDrawCircleRadius - mShadowWidth to
        // mDrawCircleRadius, over the inner part of the shadow. The ring shader is swapped to the
        // red set on every frame, and it stays swapped until setStatus or initOrRefreshSize
        // rebuilds it.
        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            // 添加白色阴影，作为过渡
            canvas.drawCircle(0, 0, mDrawCircleRadius - (mShadowWidth / 2), mWhitePaint);
            // 红色
            mOuterPaint.setShader(buildOuterShader(2));
        }

        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
        // The gas overlay is drawn straight after the disc, so it sits under the particles and the
        // ring.
        drawGasInner(canvas);
    }

    /**
     * Vertical gradient from the top of the disc to its bottom. CLAMP holds the end colours beyond
     * those points. The SOS check reads mStatus, not the argument.
     */
    private Shader buildInnerShader(int status) {
        // SOS 报警时使用第三组颜色
        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            status = 2;
        }

        int[] colors = new int[2];
        colors[0] = mInnerColors[status][0];
        colors[1] = mInnerColors[status][1];

        return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0,
                mCircleRadius + mStrokeSize, colors[0], colors[1],
                Shader.TileMode.CLAMP);
    }

    private Shader buildOuterShader(int status) {
        // SOS 报警时使用第三组颜色
        if (mStatus == S_STATUS_ON && SENSOR_TYPE == SENSOR_SOS) {
            status = 2;
        }

        // Six stops mirror the three colours, so the first and last stops match and the seam shows
        // no hard edge. A null position array spaces the stops evenly.
        int[] colors = new int[]{mOuterColors[status][0], mOuterColors[status][1],
                mOuterColors[status][2], mOuterColors[status][2], mOuterColors[status][1],
                mOuterColors[status][0]};

        SweepGradient shader = new SweepGradient(0, 0, colors, null);

        Matrix contextMatrix = new Matrix();
        // A SweepGradient starts at the positive x axis; rotating it -90 degrees puts the matching
        // seam at the top and the middle stops at the bottom.
        contextMatrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(contextMatrix);

        return shader;
    }

    /***************************** 自定义控件的大小 ****************************************/
    private static final int DEFAULT_DRAW_AREA_SIZE   = 264;
    private static final int DEFAULT_CIRCLE_RADIUS    = 85;
    private static final int DEFAULT_STROKE_SIZE      = 20;
    private static final int DEFAULT_SHADOW_WIDTH     = 6;
    private static final int DEFAULT_POINT_RADUIS     = 2;

    /**
     * Both stay 0 until the first draw; a zero in either makes initIfNecessary measure again.
     */
    private int mWidth, mHeight;

    private void initIfNecessary() {
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            // When the scaled draw area is taller than the view, sizeScale is shrunk so the area
            // fits. For example, at density 2 mDrawAreaSize is 528; with a height of 400 and
            // mPointRadius 4 the scale becomes 396 / 528 = 0.75.
            if (mDrawAreaSize > mHeight) {
                sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1f);
            }
            // Run again with the real width so the border band and any shrunken scale take effect.
            initOrRefreshSize();
            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight
                    + ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    /**
     * Looks up a device-specific Build.hasSmartBar through reflection. When it is missing, the
     * device name decides, and any device not listed gets false.
     */
    private boolean hasSmartBar() {
        try {
            // 通过反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            if (Build.DEVICE.equals("mx2")) {
                return true;
            } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
                return false;
            }
        }

        return false;
    }

    /*********************************** Flow ***/
    private void startFlower() {
        // Pending callbacks are removed before posting, so enabling twice never runs two loops at
        // once.
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopFlower() {
        if (mRefreshWaveRun != null) {
            removeCallbacks(mRefreshWaveRun);
        }
    }

    /**
     * Each run invalidates and then posts itself again after 8 ms on the view's handler, so it
     * keeps going until stopFlower removes it.
     */
    private class RefreshWaveRunnable implements Runnable {

        @Override
        public void run() {
            invalidate();
            postDelayed(this, 8);
        }
    }

    /**
     * Scales both axes by the same factor to keep the aspect ratio. For example, a 40x80 icon
     * scaled to height 42 gets factor 0.525 and becomes 21x42; createBitmap filters the result.
     */
    public Bitmap zoomImageByHeight(Bitmap bitmap, double height) {
        float width = bitmap.getWidth();
        float caoHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scale = ((float) height / caoHeight);
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) caoHeight, matrix, true);
    }

    /**
     * The icon is scaled against mDrawCircleRadius as it stands at the call, so a later shrink in
     * initIfNecessary does not rescale it. With R = 210 the target heights are 42 for CO, 420 for
     * smoke, 315 for gas, 420 for SOS and 84 for HCHO.
     */
    public void initFlowView(Bitmap caoIcon, int sensorType) {
        mBitmap = caoIcon;
        SENSOR_TYPE = sensorType;

        if (SENSOR_TYPE == SENSOR_CO) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.2);
            flowers = new MyFlower[20];
            mRandom = new Random();

            addRect();
        } else if (SENSOR_TYPE == SENSOR_SMOKE)   {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);

            startX = mDrawCircleRadius - mBitmap.getWidth();
            // At R = 210 the speed is 6.3, which the int startX turns into 6 pixels per frame.
            flowSpeed = mDrawCircleRadius * 0.03f;
        } else if (SENSOR_TYPE == SENSOR_GAS)   {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 1.5);

            startX = mCircleRadius - mBitmap.getWidth();
            flowSpeed = mDrawCircleRadius * 0.08f;
        } else if (SENSOR_TYPE == SENSOR_SOS) {
            mInnerAlpPaint.setColor(innerBgColor);
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
        } else if (SENSOR_TYPE == SENSOR_HCHO) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.4);
            mRandom = new Random();
            initCh2oFlowers();
        }
    }

    /**
     * Frees the icon's pixels and asks for a collection; drawing the recycled icon afterwards is
     * not supported.
     */
    public void recly() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            System.gc();
        }
    }

    public void addRect() {
        // Each MyFlower constructor places itself at random using mRandom and the current radius.
        for (int i = 0; i < flowers.length; i++) {
            MyFlower flower = new MyFlower();
            flowers[i] = flower;
        }
    }

    /**
     * Particle coordinates live in the space left after canvas.scale, so a particle's screen
     * position is x * scale. The four y bands flip the horizontal drift, and since xOffset is
     * never positive, x -= xOffset moves right. Particles rise by yOffset each frame.
     */
    private void drawCoFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            for (int i = 0; i < flowers.length; i++) {
                MyFlower flower = flowers[i];
                if (mDrawCircleRadius > flower.y && (mDrawCircleRadius / 2) < flower.y) {
                    flower.x -= flower.xOffset;
                } else if ((mDrawCircleRadius / 2) > flower.y && flower.y > 0) {
                    flower.x += flower.xOffset;
                }

                if (flower.y < 0 && (-mDrawCircleRadius / 2) < flower.y) {
                    flower.x -= flower.xOffset;
                } else if ((-mDrawCircleRadius / 2) > flower.y && (-mDrawCircleRadius) < flower.y) {
                    flower.x += flower.xOffset;
                }

                flower.y -= flower.yOffset;

                canvas.save();

                mPaint.setAlpha(flower.alpha);
                // The rotate runs after the scale and turns about the view centre, not the
                // particle's own centre, so each particle's path is tilted.
                canvas.scale(flower.scale, flower.scale);

                //旋转
                canvas.rotate(flower.rotateDegrees);
                // 粒子

                canvas.drawBitmap(mBitmap, flower.x, flower.y, mPaint);
                canvas.restore();

                // Dividing by scale turns the disc edge into the particle's own space; a particle
                // that crosses it is placed again at the bottom.
                if (flower.y <= (-mDrawCircleRadius / flower.scale)
                        || flower.x >= (mDrawCircleRadius / flower.scale)
                        || flower.x <= (-mDrawCircleRadius / flower.scale)) {
                    flower.init();
                }
                flowers[i] = flower;
            }
        }
    }

    /**
     * The image's top edge sits at -R, and it starts with its right edge at +R. It slides right
     * until its left edge reaches -R, then jumps back. At R = 210 and width 840 it moves from -630
     * to -210 in 70 frames. The loop relies on the image being wider than the disc.
     */
    private void drawSmokeFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            canvas.save();
            // 云
            canvas.drawBitmap(mBitmap, startX, -mDrawCircleRadius, mPaint);
            canvas.restore();

            // 控制起始点和最大风向结束范围
            startX += flowSpeed;
            if (startX >= -mDrawCircleRadius) {
                startX = mDrawCircleRadius - mBitmap.getWidth();
            }
        }
    }

    /**
     * Same slide as smoke, but bounded by mCircleRadius, which leaves out the stroke, with the top
     * at -2 * mCircleRadius.
     */
    private void drawGasFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            canvas.save();
            // 云
            canvas.drawBitmap(mBitmap, startX, -mCircleRadius * 2, mPaint);
            canvas.restore();

            // 控制起始点和最大风向结束范围
            startX += flowSpeed;
            if (startX >= -mCircleRadius) {
                startX = mCircleRadius - mBitmap.getWidth();
            }
        }
    }

    private void drawGasInner(Canvas canvas) {
        // This runs whenever the sensor is gas, even with flow off. A full fade up and down takes
        // 510 frames.
        if (SENSOR_TYPE == SENSOR_GAS) {
            if (aplUp) {
                alpGas++;
                if (alpGas == 255) {
                    aplUp = false;
                }
            } else {
                alpGas--;
                if (alpGas == 0) {
                    aplUp = true;
                }
            }
            mInnerAlpPaint.setAlpha(alpGas);
            canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
            Bitmap bitmap = BitmapFactory.decodeResource(CLibApplication.getAppContext().getResources(),
                    R.drawable.rf_gas_center_grid);
            // The grid is scaled to a square of side 2R + mDrawOuterStrokeSize, for example 420 +
            // 230 = 650, and centred on the origin.
            Bitmap newbitmap = zoomImageBitmap(bitmap, (mDrawCircleRadius * 2)
                            + mDrawOuterStrokeSize,
                    (mDrawCircleRadius * 2) + mDrawOuterStrokeSize);
            canvas.drawBitmap(newbitmap, -newbitmap.getWidth() / 2,
                    -newbitmap.getHeight() / 2, mPaint);
        }
    }

    /**
     * Scales each axis on its own to reach the exact width and height, so the aspect ratio may
     * change.
     */
    public static Bitmap zoomImageBitmap(Bitmap bitmap, double width, double height) {
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scalWidth = (float) width / imageWidth;
        float scalHeight = (float) height / imageHeight;
        matrix.postScale(scalWidth, scalHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) imageWidth, (int) imageHeight, matrix, true);
    }

    /***************************** sos **************************************/
    private void drawSosFlower(Canvas canvas) {
        // The pulsing background is drawn first, then the icon with its top-left at (-R, -R). Its
        // height of 2R covers the disc.
        if (mFlowEnable && mBitmap != null) {
            // 背景
            drawSosInner(canvas);
            // 云
            canvas.drawBitmap(mBitmap, -mDrawCircleRadius, -mDrawCircleRadius, mPaint);

        }
    }

    private void drawSosInner(Canvas canvas) {
        // The alpha is applied before the step, so the values used are 50, 52, up to 140; then 142
        // resets to 50, a 46-frame cycle.
        mInnerAlpPaint.setAlpha(alphaBg);
        alphaBg += 2;
        if (alphaBg > 140) {
            alphaBg = 50;
        }
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
    }

    public void setCh2oFlowNum(int level) {
        // The level is multiplied by 5 and clamped: 0 or below gives 5, 3 gives 15, 7 gives 35,
        // clamped to 30. Rebuilding the particles needs mRandom and mBitmap, so this only works
        // after initFlowView for HCHO.
        mCh2oFlowCnt = MIN_CH2O_FLOW_CNT * level;
        mCh2oFlowCnt = mCh2oFlowCnt >= MIN_CH2O_FLOW_CNT ? mCh2oFlowCnt : MIN_CH2O_FLOW_CNT;
        mCh2oFlowCnt = mCh2oFlowCnt > MAX_CH2O_FLOW_CNT ? MAX_CH2O_FLOW_CNT : mCh2oFlowCnt;
        initCh2oFlowers();
    }

    private void initCh2oFlowers() {
        // Replaces every particle. Each constructor picks a least-used region, so a new set
        // spreads out over the disc.
        mCh2oFlows = new Ch2oFlower[mCh2oFlowCnt];
        for (int i = 0; i < mCh2oFlows.length; i++) {
            mCh2oFlows[i] = new Ch2oFlower();
        }
    }

    private void drawCh2oFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null && mCh2oFlows != null) {
            for (int i = 0; i < mCh2oFlows.length; i++) {
                Ch2oFlower ch2oFlower = mCh2oFlows[i];
                // Moves the particle, limited by the 40 ms throttle, then draws it faint, with
                // alpha 25 to 49, at its scale.
                ch2oFlower.toNextPosition();
                canvas.save();

                mPaint.setAlpha(ch2oFlower.alpha);
                mPaint.setAntiAlias(true);
                canvas.scale(ch2oFlower.scale, ch2oFlower.scale);

                canvas.drawBitmap(mBitmap, ch2oFlower.x - mBitmap.getWidth() * ch2oFlower.scale / 2,
                        ch2oFlower.y - mBitmap.getHeight() * ch2oFlower.scale / 2, mPaint);

                canvas.restore();
            }
        }
    }

    /**
     * A particle that goes back and forth in a small box around a random spawn point.
     */
    private class Ch2oFlower {
        private int x, y, step;
        private int alpha;
        private float scale;
        // 刷新时间
        private long refreshTime = 0;

        // 活动范围
        private Rect area;
        // 移动位置
        public static final int LOCATE_POS_POS_S = 0;
        public static final int LOCATE_POS_POS_L = 1;
        public static final int LOCATE_POS_NEG_S = 2;
        public static final int LOCATE_POS_NEG_L = 3;

        /**
         * Region codes: the first sign is x and the second is y; S means |y| below R/2 and L means
         * R/2 up to R. POS_POS_S also keeps x below R/2. moveDir reuses the same codes as diagonal
         * directions.
         */
        public static final int LOCATE_NEG_POS_S = 4;
        public static final int LOCATE_NEG_POS_L = 5;
        public static final int LOCATE_NEG_NEG_S = 6;
        public static final int LOCATE_NEG_NEG_L = 7;

        /**
         * init draws it from 0 to 3, so a particle always starts moving toward +x.
         */
        private int moveDir = 0;

        public Ch2oFlower() {
            init();
        }

        public void init() {
            // 可移动区域
            int area = mDrawCircleRadius;
            // getMinArea returns the least-filled region, and its counter in mCh2oHit is raised.
            // The counters are never reset, so placement balances over the view's whole life.
            switch (getMinArea()) {
                case LOCATE_POS_POS_S:
                    x = mRandom.nextInt(area / 2);
                    y = mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_POS_POS_S] += 1;
                    break;
                case LOCATE_POS_POS_L:
                    x = mRandom.nextInt(area);
                    y = area / 2 + mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_POS_POS_L] += 1;
                    break;
                case LOCATE_POS_NEG_S:
                    x = mRandom.nextInt(area);
                    y = -mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_POS_NEG_S] += 1;
                    break;
                case LOCATE_POS_NEG_L:
                    x = mRandom.nextInt(area);
                    y = -(area / 2 + mRandom.nextInt(area / 2));
                    mCh2oHit[LOCATE_POS_NEG_L] += 1;
                    break;
                case LOCATE_NEG_POS_S:
                    x = -mRandom.nextInt(area);
                    y = mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_NEG_POS_S] += 1;
                    break;
                case LOCATE_NEG_POS_L:
                    x = -mRandom.nextInt(area);
                    y = area / 2 + mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_NEG_POS_L] += 1;
                    break;
                case LOCATE_NEG_NEG_S:
                    x = -mRandom.nextInt(area);
                    y = -mRandom.nextInt(area / 2);
                    mCh2oHit[LOCATE_NEG_NEG_S] += 1;
                    break;
                case LOCATE_NEG_NEG_L:
                    x = -mRandom.nextInt(area);
                    y = -(area / 2 + mRandom.nextInt(area / 2));
                    mCh2oHit[LOCATE_NEG_NEG_L] += 1;
                    break;
                default:
                    x = mRandom.nextBoolean() ? mRandom.nextInt(area) : -mRandom.nextInt(area);
                    y = mRandom.nextBoolean() ? mRandom.nextInt(area) : -mRandom.nextInt(area);
                    break;
            }
            // 移动一个像素
            step = mRandom.nextInt(Math.round(1 * density));
            step = step < 1 ? 1 : step;
            alpha = mRandom.nextInt(25) + 25;

            // 缩放
            scale = mRandom.nextFloat();
            // Random values below 0.5 are clamped, so about half of all particles get exactly 0.5.
            scale = scale < MIN_SCALE ? MIN_SCALE : scale;

            // 移动范围
            int subAreaSizeW = (int) (mBitmap.getWidth() * scale / 3);
            int subAreaSizeH = (int) (mBitmap.getHeight() * scale / 3);

            this.area = new Rect(x - subAreaSizeW, y - subAreaSizeH, x + subAreaSizeW, y + subAreaSizeH);

            // 刷新时间控制
            refreshTime = System.currentTimeMillis();
            // 控制运动方向
            moveDir = mRandom.nextInt(4);
        }

        // 控制每个流水都在绘制区域内活动
        public void toNextPosition() {
            // Returns early until 40 ms have passed since the last move, so the particle's speed
            // does not depend on the frame rate.
            long current = System.currentTimeMillis();
            if ((current - refreshTime) < MIN_UPDATE_MILLIS) {
                return ;
            }
            refreshTime = current;

            switch (moveDir) {
                case LOCATE_POS_POS_S:
                case LOCATE_POS_POS_L:
                    x += step;
                    y += step;
                    break;
                case LOCATE_POS_NEG_S:
                case LOCATE_POS_NEG_L:
                    x += step;
                    y -= step;
                    break;
                case LOCATE_NEG_POS_S:
                case LOCATE_NEG_POS_L:
                    x -= step;
                    y += step;
                    break;
                case LOCATE_NEG_NEG_S:
                case LOCATE_NEG_NEG_L:
                    x -= step;
                    y -= step;
                    break;
                default:
                    break;
            }
            // On touching a box edge the direction is reversed on both axes, so the particle goes
            // back and forth along one diagonal line.
            if (x >= area.right || x <= area.left || y >= area.bottom || y <= area.top) {
                // 超过范围，换个方向移动
                changeDir();
            }
        }

        private void changeDir() {
            // Each direction maps to its opposite diagonal, always the S code of that direction,
            // which toNextPosition treats the same as L.
            switch (moveDir) {
                case LOCATE_POS_POS_S:
                case LOCATE_POS_POS_L:
                    moveDir = LOCATE_NEG_NEG_S;
                    break;
                case LOCATE_POS_NEG_S:
                case LOCATE_POS_NEG_L:
                    moveDir = LOCATE_NEG_POS_S;
                    break;
                case LOCATE_NEG_POS_S:
                case LOCATE_NEG_POS_L:
                    moveDir = LOCATE_POS_NEG_S;
                    break;
                case LOCATE_NEG_NEG_S:
                case LOCATE_NEG_NEG_L:
                    moveDir = LOCATE_POS_POS_S;
                    break;
                default:
                    break;
            }
        }

        // 统计各个区域被覆盖的数目，往小的区域跑
        private int getMinArea() {
            // The first loop finds the smallest count, and the second collects every region with
            // that count and picks one at random. For counts {1,0,1,0,1,1,1,1}, region 1 or 3 is
            // returned. If every count is above 255, none matches and 0 is returned.
            int min = 255;
            int minArea = 0;
            for (int i = 0; i < mCh2oHit.length; i++) {
                if (min >= mCh2oHit[i]) {
                    min = mCh2oHit[i];
                    minArea = i;
                }
            }

            List<Integer> arrayList = new ArrayList<>();
            for (int i = 0; i < mCh2oHit.length; i++) {
                if (mCh2oHit[i] == min) {
                    arrayList.add(i);
                }
            }
            return !arrayList.isEmpty() ? arrayList.get(mRandom.nextInt(arrayList.size())) : minArea;
        }
    }

    /**
     * 粒子
     */
    private class MyFlower {
        // 位置
        private int x, y;
        // 透明度
        private int alpha;
        // x,y偏移
        private int xOffset, yOffset;
        // 放大值
        private float scale;
        // 偏转角度
        private int rotateDegrees;

        /**
         * The constructor places the particle at once, so mRandom and the sizes must already be
         * set.
         */
        public MyFlower() {
            init();
        }

        public void init() {
            // The particle starts on the disc's bottom edge (y = R) at a random x in [-R, R). At
            // density 2, xOffset is -2 or -1 and yOffset is 2 or 3.
            x = -mDrawCircleRadius + mRandom.nextInt(mDrawCircleRadius * 2);
            y = mDrawCircleRadius;
            alpha = mRandom.nextInt(100) + 100;
            xOffset = mRandom.nextInt(Math.round(density * 1)) - Math.round(density * 1);
            yOffset = mRandom.nextInt(Math.round(density * 1)) + Math.round(density * 1);
            Log.d("DEBUG", "--- density" + density);

            // A draw in (0.6, 0.8] gives 0.9, one in (0.4, 0.6] gives 0.8, and any other draw
            // gives 0.6.
            float delta = mRandom.nextFloat();
            if (delta > 1 && delta < 0.8) {
                scale = 1f;
            } else if (delta > 0.6 && delta <= 0.8) {
                scale = 0.9f;
            } else if (delta > 0.4 && delta <= 0.6) {
                scale = 0.8f;
            } else {
                scale = 0.6f;
            }
            // Dividing by scale makes the particle land at the intended screen point after
            // canvas.scale; for example, y 210 at 0.6 becomes 350. The offsets are shrunk so
            // smaller particles move slower.
            x /= scale;
            y /= scale;
            xOffset = Math.round(xOffset * scale);
            yOffset = Math.round(yOffset * scale);

            // The tilt is chosen at random from -29 to 29 degrees.
            if (mRandom.nextBoolean()) {
                rotateDegrees = mRandom.nextInt(30);
            } else {
                rotateDegrees = -mRandom.nextInt(30);
            }
        }
    }
}
