/*
 * Animates a magnifier hopping across four label positions over a cloud, drawn on a transparent
 * SurfaceView by a background thread at about 20 frames per second. surfaceCreated measures the
 * view, decodes the bitmaps and fixes every anchor point, then starts the thread running run().
 * Each frame clears the surface, fills the background, draws the cloud, advances the six-state
 * animation in calculateDBAndManifier and draws the magnifier. surfaceDestroyed calls stop(),
 * which ends the loop and waits for the thread before freeing the bitmaps, so drawing never
 * touches a recycled bitmap.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galmevo.airplug.R;

public class CloudMatchPanel extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    // 刷帧的间隔时间
    private static final short SLEEP_TIME = 50;
    private static final short ACCELERATION = 5;
    private static final int ROTATE_UPDATE_RATE = 1200;
    private static final float DB_SCALE_RATE = 1.24f;
    private static final float DB_SCALE_DELTA = 0.04f;
    private static final double FLOAT_ZERO = 0.01;
    /**
     * Static, so each constructor call overwrites it with the resource color for every instance.
     */
    private static int BACKGROUND_PANEL = Color.parseColor("#FF28AAE5");
    // 用于记录Panel的宽度和高度，方便画图的时候用
    private int mScreenHeight = 0;
    private int mScreenWidth = 0;
    // 画笔和画布
    private Paint mPaint = null;
    /**
     * Volatile because the UI thread clears it in stop() while the draw thread polls it.
     */
    private volatile boolean isRun = true;
    private Thread mThread = null;
    private Canvas mCanvas = null;
    private Rect mScreenRect = null;
    // 用于对SurfaceView的控制
    private SurfaceHolder mSurfaceHolder = null;

    // 云朵资源和坐标
    private Bitmap mCloudBitmap = null;
    private Matrix mCloudMatrix = new Matrix();

    // DB标签的底标、坐标、尺寸
    private Matrix mDBMatrix1 = new Matrix();
    private Point mDBPoint1 = new Point();
    private Matrix mDBMatrix2 = new Matrix();
    private Point mDBPoint2 = new Point();
    private Matrix mDBMatrix3 = new Matrix();
    private Point mDBPoint3 = new Point();
    private Matrix mDBMatrix4 = new Matrix();
    private Point mDBPoint4 = new Point();
    private float mDBScale1 = 1.0f;
    private float mDBScale2 = 1.0f;
    private float mDBScale3 = 1.0f;
    private float mDBScale4 = 1.0f;
    /**
     * Animation phase from 0 to 5: states 1 to 4 move the magnifier to labels 1 to 4 in turn, 5
     * moves it back to label 3, and 0 moves it toward its start.
     */
    private byte mDBState = 1;

    // 放大镜
    private Bitmap mMagnifierBitmap = null;
    private Matrix mManifierMatrix = new Matrix();
    private Point mManifierPoint = new Point();

    /**
     * 由于用xml的方式创建组件，默认调用的是这个构造函数
     * 
     * @param context
     * @param attrs
     */
    public CloudMatchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        setZOrderOnTop(true); // 设置画布背景透明
        mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 设置画笔的锯齿效果
        BACKGROUND_PANEL = context.getResources().getColor(R.color.main_color);
    }

    public CloudMatchPanel(Context context) {
        this(context, null);
    }

    private void init() {
        this.mScreenHeight = this.getHeight();
        this.mScreenWidth = this.getWidth();
        mScreenRect = new Rect(0, 0, mScreenWidth, mScreenHeight);
        System.out.println("mScreenRect = " + mScreenRect);
        mCloudBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_cloud);
        // Scale is bitmap width over view width, inverted when above 1: a 1200 px cloud in a 1080
        // px view gives 1.111, inverted to 0.9, so it draws 1080 px wide; a 540 px cloud gives 0.5
        // and draws 270 px wide.
        float cloudScale = (float) mCloudBitmap.getWidth() * 1.0f / mScreenWidth;
        if (cloudScale > 1.0f)
            cloudScale = 1 / cloudScale;
        mCloudMatrix.setScale(cloudScale, cloudScale);

        // init DB
        mDBPoint1.x = (int) (mScreenWidth * 0.15f);
        mDBPoint1.y = (int) (mCloudBitmap.getHeight() * cloudScale * 0.6f);
        mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);

        mDBPoint2.x = (int) (mScreenWidth * 0.40f);
        mDBPoint2.y = (int) (mCloudBitmap.getHeight() * cloudScale * 0.25f);
        mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);

        mDBPoint3.x = (int) (mScreenWidth * 0.55f);
        mDBPoint3.y = (int) (mCloudBitmap.getHeight() * cloudScale * 0.7f);
        mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);

        mDBPoint4.x = (int) (mScreenWidth * 0.75f);
        mDBPoint4.y = (int) (mCloudBitmap.getHeight() * cloudScale * 0.55f);
        mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);

        // init manifier
        mMagnifierBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_magnifier);
        // mManifierPoint stays the start point; only mManifierMatrix moves, and setTranslate snaps
        // it back here.
        mManifierPoint.x = (int) (mScreenWidth * 0.35f);
        mManifierPoint.y = (int) (cloudScale * mCloudBitmap.getHeight() * 0.75f);
        mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
    }

    @Override
    public void run() {
        // Frame counter carried between frames; calculateDBAndManifier returns its updated value.
        int i = 0;
        while (isRun) {
            mCanvas = mSurfaceHolder.lockCanvas(mScreenRect);
            // A null canvas means the surface cannot be drawn, so the loop ends and the thread
            // exits.
            if (null == mCanvas) {
                isRun = false;
                continue;
            }
            // 绘制背景
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // 清除上次绘制的内容
            mCanvas.drawColor(BACKGROUND_PANEL);

            // 绘制云朵
            mCanvas.drawBitmap(mCloudBitmap, mCloudMatrix, mPaint);

            i = calculateDBAndManifier(6, i);

            // 绘制放大镜
            mCanvas.drawBitmap(mMagnifierBitmap, mManifierMatrix, mPaint);

            // 提交本帧绘制内容
            mSurfaceHolder.unlockCanvasAndPost(mCanvas);
            // 50 ms sleep caps the loop at about 20 frames per second, not counting drawing time.
            SystemClock.sleep(SLEEP_TIME);
        }
    }

    /**
     * Advances one frame: grows the current label's scale, shifts the magnifier by one sixth of
     * the current leg, and moves to the next state when that state's condition is met, returning
     * the counter.
     */
    private int calculateDBAndManifier(int totalCount, int count) {
        Point p;
        switch (mDBState) {
        case 0:
            // Counter reaches 6 after five moving frames here; the magnifier is then snapped to
            // its start and state 1 begins with count 0, which the increment below turns into 1.
            if (count == totalCount) {
                mManifierMatrix.setTranslate(mManifierPoint.x, mManifierPoint.y);
                mDBState = 1;
                count = 0;
            }
            count++;
            p = getPoints(mDBPoint3, mManifierPoint, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        case 1:// DB1被照亮，大小转换一次，重置转换大小
            // Scale starts at 1.0 and gains 0.04 per frame, reaching 1.24 after six frames; float
            // sums are inexact, so a 0.01 tolerance stands in for equality. On that seventh frame
            // the matrix and scale reset and the state advances.
            if (Math.abs(mDBScale1 - DB_SCALE_RATE) < FLOAT_ZERO) {
                mDBMatrix1.setTranslate(mDBPoint1.x, mDBPoint1.y);
                mDBScale1 = 1.0f;
                mDBState = 2;
                count = 0;
            }
            // postScale compounds on the matrix, so the applied factors 1.0, 1.04, 1.08 and onward
            // multiply together until the reset.
            mDBMatrix1.postScale(mDBScale1, mDBScale1, mDBPoint1.x, mDBPoint1.y);
            mDBScale1 += DB_SCALE_DELTA;

            count++;
            // Offset per frame is one sixth of the gap from the magnifier's start to label 1,
            // added to the matrix each frame.
            p = getPoints(mManifierPoint, mDBPoint1, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        case 2:// DB2被照亮，大小转换一次，重置转换大小
            if (Math.abs(mDBScale2 - DB_SCALE_RATE) < FLOAT_ZERO) {
                mDBMatrix2.setTranslate(mDBPoint2.x, mDBPoint2.y);
                mDBScale2 = 1.0f;
                mDBState = 3;
                count = 0;
            }
            mDBMatrix2.postScale(mDBScale2, mDBScale2, mDBPoint2.x, mDBPoint2.y);
            mDBScale2 += DB_SCALE_DELTA;

            count++;
            p = getPoints(mDBPoint1, mDBPoint2, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        case 3:// DB3被照亮，大小转换一次，重置转换大小
            if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
                mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
                mDBScale3 = 1.0f;
                mDBState = 4;
                count = 0;
            }
            mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
            mDBScale3 += DB_SCALE_DELTA;

            count++;
            p = getPoints(mDBPoint2, mDBPoint3, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        case 4:// DB4被照亮，大小转换一次，重置转换大小
            if (Math.abs(mDBScale4 - DB_SCALE_RATE) < FLOAT_ZERO) {
                mDBMatrix4.setTranslate(mDBPoint4.x, mDBPoint4.y);
                mDBScale4 = 1.0f;
                mDBState = 5;
                count = 0;
            }
            mDBMatrix4.postScale(mDBScale4, mDBScale4, mDBPoint4.x, mDBPoint4.y);
            mDBScale4 += DB_SCALE_DELTA;

            count++;
            p = getPoints(mDBPoint3, mDBPoint4, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        // Same grow-and-reset cycle on label 3 as state 3, but the magnifier travels back from
        // label 4 and the next state is 0.
        case 5:// DB3被照亮，大小转换一次，重置转换大小
            if (Math.abs(mDBScale3 - DB_SCALE_RATE) < FLOAT_ZERO) {
                mDBMatrix3.setTranslate(mDBPoint3.x, mDBPoint3.y);
                mDBScale3 = 1.0f;
                mDBState = 0;
                count = 0;
            }
            mDBMatrix3.postScale(mDBScale3, mDBScale3, mDBPoint3.x, mDBPoint3.y);
            mDBScale3 += DB_SCALE_DELTA;

            count++;
            p = getPoints(mDBPoint4, mDBPoint3, count, totalCount);
            mManifierMatrix.postTranslate(p.x, p.y);
            break;
        }
        return count;
    }

    /**
     * 销毁Surfaceview时，停止线程
     */
    private void stop() {
        isRun = false;
        // join() blocks until run() sees isRun false and finishes its current frame.
        Thread.interrupted();
        if (null != mThread) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
        // Bitmaps are recycled only after the draw thread has ended.
        if (null != mCloudBitmap) {
            mCloudBitmap.recycle();
            mCloudBitmap = null;
        }
        if (null != mMagnifierBitmap) {
            mMagnifierBitmap.recycle();
            mMagnifierBitmap = null;
        }
    }

    /**
     * Returns one frame's offset, the gap divided by max and truncated toward zero: from x=100 to
     * x=250 with max 6 gives 25; a gap of 100 gives 16.
     */
    private Point getPoints(Point from, Point to, int step, int max) {
        int x = (int) ((to.x - from.x) / (max * 1.0f));
        int y = (int) ((to.y - from.y) / (max * 1.0f));
        return new Point(x, y);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        System.out.println("surfaceCreated Thread start");
        // 此时才能得到View的宽度和高度
        init();
        // Each surfaceCreated starts a new thread, and isRun is set back to true so it keeps drawing.
        isRun = true;
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("surfaceChanged ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed ");
        stop();
    }
}
