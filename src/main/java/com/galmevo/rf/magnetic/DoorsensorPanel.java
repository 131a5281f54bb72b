/*
 * Draws a circular door-sensor panel: a background fill, two fixed rings, an outer arc whose gap
 * at the top widens when the outer part is open, a radial shadow, a gradient-filled centre disc
 * and centred text. Public setters only change fields and rebuild paths, and nothing repaints
 * until refreshView or postRefreshView is called; the one exception is the timed alert clear,
 * which posts its own invalidate. Sizes are dp values multiplied by screen density and sizeScale.
 * They are computed in init and again on the first draw if the drawing area is taller than the
 * view. setPanelShowStatus picks the rows of the two colour tables, and an active alert replaces
 * the outer row with row 0.
 */
package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.airplug.R;

import java.lang.reflect.Method;

public class DoorsensorPanel extends View {
    private static final String TAG = DoorsensorPanel.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Delay before a shown alert is cleared by mAlertClear: 10 * 1000 ms, i.e. ten seconds.
     */
    private static final int SF_ALERT_MS_TIME = 10 * 1000;

    // dp
    private int mDrawAreaSize = 264;
    /**
     * These dp defaults are overwritten with pixel values by initOrRefreshSize, which uses the
     * same base numbers.
     */
    private int mCircleRadius = 85;
    private int mStrokeSize = 20;
    private int mShadowWidth = 6;
    private int mActionTextSize = 30;
    private int mStatusTextSize = 15;
    private int mPointRadius = 2;
    private int mBottomTxtMarginCenter = 24;
    /**
     * Extra factor on top of density: 0.8 when hasSmartBar is true, and reduced further in
     * initIfNecessary when the view is too short.
     */
    private float sizeScale = 1.0f;

    /**
     * Stays 0 until the first onDraw reads the measured size; the zero check in initIfNecessary
     * relies on this.
     */
    private int mWidth;
    private int mHeight;

    // 背景颜色
    private int mBackgroudColor = -14112028;
    // 内部环背景色
    private int mInnerBgColor = -9792559;
    // 外部环背景色
    private int mOuterBgColor = -13844502;
    // 开状态内部颜色
    private int mInnerOpenColor = -41310;
    // 关状态内部颜色
    private int mInnerCloseColor = -9941015;
    // 当前状态内部颜色
    private int mInnerStatusColor = -9941015;
    // 内部圆环阴影颜色
    private int mCenterStrokeColor = -9493;

    /**
     * 内部运动阴影颜色 - 起始,结束颜色, 起始从上至下,
     */
    private int[][] mInnerColors = {{-9941015, -12356613}, {-128656, -43417}};
    /**
     * 外部运动阴影颜色 - 起始, 中间, 结束颜色, 起始从上至下, 中间从右至左, 结束从下至上
     */
    private int[][] mOuterColors = {
        {-4196450, -459208, -7640}, {-14029570, -6688571, -3185},
        {-14094849, -131200, -36409}, {-31663, -170916, -50838}
    };
    private int mOuterTopColor = -14094849;
    private int mOuterCenterColor = -129;
    private int mOuterBottomColor = -36665;

    // 外部环闭合状态
    private boolean isOuterClosed;
    // 内部环闭合状态
    private boolean isInnerClosed;

    /**
     * Row indexes into mOuterColors (0 to 3) and mInnerColors (0 or 1), set only by
     * setPanelShowStatus; both start at 0.
     */
    private int mOuterWhich;
    private int mInnerWhich;

    // 阴影颜色
    private int mShadowColor = 0x20000000;

    // 绘制画笔
    private Paint mShadowPaint;
    private Paint mCenterShadowPaint;
    private Paint mCenterStrokePaint;
    private Paint mOuterCirclePaint;
    private Paint mInnerCirclePaint;
    private Paint mFixCirclePaint;
    private TextPaint mTextPaint;

    // 外部圆环绘制的路径
    private Path mOuterStrokePath;
    private RectF mOuterStrokeRect;
    private PathMeasure mOutPathMeasure;

    // 内部圆环绘制的路径
    private Path mInnerStrokePath;
    private RectF mInnerStrokeRect;
    private PathMeasure mInnerPathMeasure;

    // 内部圆环最大弧度
    private float maxInnerSweepAngle = 90.0f;
    // 外部长圆环最大弧度
    private float maxOutSweepAngle = 74.0f;
    // 圆环最小显示弧度
    private float minSweepAngle = 0.1f;
    // 当前外部/内部圆环弧度
    private float mOuterSweepAngle = minSweepAngle;
    /**
     * These angles are the width of the gap left at the top, not the drawn arc, because
     * setArcPathSweepAngle draws 360 minus the value; 0.1 gives an almost closed ring.
     */
    private float mInnerSweepAngle = minSweepAngle;
    // 圆环两个遮住的小点坐标
    private float[] mPointPosition;
    // 中心文本
    private String mActionStr;
    private String mStatusStr;
    private float mActionStrWidth;
    /**
     * Both widths are measured at mStatusTextSize when the setter runs, so drawCenterTxt can
     * left-align at minus half the width without measuring on every frame.
     */
    private float mStatusStrWidth;

    // 是否显示警告状态
    boolean mShowAlertStroke;
    // 警告消息
    private String mAlertMsg;
    private float mAlertMsgWidth;
    // 警告状态定时器
    private Runnable mAlertClear;

    /**
     * Both constructors end in init, so every paint, path and size exists before the first draw.
     */
    public DoorsensorPanel(Context context) {
        this(context, null);
    }

    public DoorsensorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only stores the text; the view is not redrawn until refreshView or postRefreshView is
     * called.
     */
    public void setActionStr(String action) {
        mActionStr = action;
        mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
    }

    public String getActionStr() {
        return mActionStr;
    }

    public void setStatusStr(String status) {
        mStatusStr = status;
        mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
    }

    public String getStatusStr() {
        return mStatusStr;
    }

    public boolean isOuterClosed() {
        return isOuterClosed;
    }

    /**
     * Closed passes 0, giving the 0.1 degree gap; open passes 1, giving a 74 degree gap centred at
     * the top.
     */
    public void setOuterClosed(boolean isClosed) {
        isOuterClosed = isClosed;
        calculateOuterStroke(isClosed ? 0 : 1);
    }

    public boolean isInnerClosed() {
        return isInnerClosed;
    }

    public void setInnerClosed(boolean isInnerClosed) {
        this.isInnerClosed = isInnerClosed;
        calculateInnerStroke(isInnerClosed ? 0 : 1);
    }

    /**
     * invalidate has to run on the UI thread; from other threads use postRefreshView, which queues
     * this call on the view's message queue.
     */
    public void refreshView() {
        invalidate();
    }

    public void postRefreshView() {
        post(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    public int[][] getmInnerColors() {
        return mInnerColors;
    }

    /**
     * The replacement table must still have rows 0 and 1 with two colours each, because
     * buildInnerShader indexes them directly; the outer table likewise needs rows 0 to 3 with
     * three colours.
     */
    public void setmInnerColors(int[][] mInnerColors) {
        this.mInnerColors = mInnerColors;
    }

    public int[][] getmOuterColors() {
        return mOuterColors;
    }

    public void setmOuterColors(int[][] mOuterColors) {
        this.mOuterColors = mOuterColors;
    }

    public boolean getAlertStrokeEnable() {
        return mShowAlertStroke;
    }

    /**
     * 外圈显示警告颜色, 并一段时间后返回
     *
     * @param show 显示或者隐藏
     * @param msg  显示的消息
     */
    public void setAlertStroke(boolean show, String msg) {
        // Cancels any pending clear first, so a repeated alert gets a full ten seconds from this
        // call instead of ending at the earlier deadline.
        removeCallbacks(mAlertClear);
        mShowAlertStroke = show;
        mAlertMsg = msg;
        mAlertMsgWidth = measureTxtWidth(mAlertMsg, mStatusTextSize);
        if (mAlertClear == null) {
            mAlertClear = new Runnable() {
                @Override
                public void run() {
                    mShowAlertStroke = false;
                    postInvalidate();
                }
            };
        }
        // The clear is only scheduled when showing; hiding takes effect on the next refresh with
        // nothing pending.
        if (mShowAlertStroke) {
            postDelayed(mAlertClear, SF_ALERT_MS_TIME);
        }
    }

    /**
     * Mapping: closed with outer closed gives inner 1 and outer 3; closed with outer open gives 1
     * and 1; open with outer closed gives 0 and 2; open with outer open gives 0 and 1. Row 0 of
     * the outer table is left for the alert.
     */
    public void setPanelShowStatus(boolean isClosed, boolean isOuterClosed) {
        if (isClosed) {
            mInnerWhich = 1;
            mOuterWhich = isOuterClosed ? 3:1;
        } else {
            mInnerWhich = 0;
            mOuterWhich = isOuterClosed ? 2:1;
        }
    }

    /**
     * Removes the pending alert clear so it cannot run after the owner is done with the view.
     */
    public void release() {
        removeCallbacks(mAlertClear);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes depend on the measured height, which is only known once layout has run, so they
        // are settled here before any drawing.
        initIfNecessary();

        // backgroud
        canvas.drawColor(mBackgroudColor);

        // Everything after the translate is drawn with the view centre as the origin; restore at
        // the end undoes the translate.
        canvas.save();

        // cache center point
        canvas.translate(mWidth / 2, mHeight / 2);

        drawBackgroudStroke(canvas);

        // The draw order matters: the radial shadow drawn after this arc darkens its inner edge,
        // and the filled disc then covers the inner background ring completely.
        drawOuterStroke(canvas);

        // draw inner circle
        drawInnerShadow(canvas);
        drawInnerCircle(canvas);
        drawCenterStroke(canvas);

        drawCenterTxt(canvas);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs) {
        // 判断是否带导航栏
        if (hasSmartBar()) {
            // A 0.8 factor shrinks every dp size when hasSmartBar reports true.
            sizeScale = 0.8f;
        }

        mFixCirclePaint = new Paint();
        mFixCirclePaint.setAntiAlias(true);
        mFixCirclePaint.setStyle(Style.STROKE);

        mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Round-capped stroke paints, so arc ends are rounded; the shadow paint shares the same
        // shape but is widened later.
        mOuterCirclePaint = getStrokePaint();
        mInnerCirclePaint = getStrokePaint();

        mShadowPaint = getStrokePaint();
        mShadowPaint.setColor(mShadowColor);

        mCenterStrokePaint.setStyle(Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Style.FILL);

        mOuterStrokeRect = new RectF();
        mOuterStrokePath = new Path();
        mInnerStrokeRect = new RectF();
        mInnerStrokePath = new Path();

        mOutPathMeasure = new PathMeasure();
        mInnerPathMeasure = new PathMeasure();

        mPointPosition = new float[2];

        // Must run after the paints, rects and paths above are created, because it sets their
        // stroke widths and rebuilds the arc paths.
        initOrRefreshSize();

        mBackgroudColor = context.getResources().getColor(R.color.main_blue);
    }

    private void initOrRefreshSize() {
        float den = getResources().getDisplayMetrics().density;
        float scale = den * sizeScale;

        // Example at density 2 and scale 1: area 528, radius 170, stroke 40, shadow 12, action
        // text 60, status text 30, point radius 4, text margin 48.
        mDrawAreaSize = Math.round(264 * scale);
        mCircleRadius = Math.round(85 * scale);
        mStrokeSize = Math.round(20 * scale);

        mShadowWidth = Math.round(6 * scale);
        mActionTextSize = Math.round(30 * scale);
        mStatusTextSize = Math.round(15 * scale);
        mPointRadius = Math.round(2 * scale);
        mBottomTxtMarginCenter = Math.round(24 * scale);

        mFixCirclePaint.setStrokeWidth(mStrokeSize);
        mOuterCirclePaint.setStrokeWidth(mStrokeSize);
        mInnerCirclePaint.setStrokeWidth(mStrokeSize);
        // The shadow stroke is one shadowWidth wider on each side, so the translucent band drawn
        // first shows around the coloured arc.
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);

        // radius through the middle of the inner ring
        int inR = mCircleRadius + mStrokeSize / 2;

        mInnerStrokeRect.set(-inR, -inR, inR, inR);
        mOuterStrokeRect.set(-(inR + mStrokeSize), -(inR + mStrokeSize), inR + mStrokeSize, inR + mStrokeSize);

        // 重设绘制成的圆弧的角度
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, mOuterSweepAngle);
        // Rebuilt from the current gap angles so the arcs keep their state when only the size
        // changes.
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, mInnerSweepAngle);
    }

    /**
     * 获取画笔
     */
    private Paint getStrokePaint() {
        // Anti-aliased, stroke style, round caps.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        return paint;
    }

    /**
     * 设置圆弧弧度
     *
     * @param sweepAngle 圆弧弧度
     */
    private void setArcPathSweepAngle(Path path, RectF rect, float sweepAngle) {
        path.reset();
        // The arc starts half a gap clockwise from the top and leaves out the gap; with 74 it
        // starts at -53, sweeps 286 and ends at 233, i.e. -127, so the gap is centred on -90, the
        // top.
        path.addArc(rect, -90 + sweepAngle / 2, 360 - sweepAngle);

        // 更新路径测量长度
        if (path == mOuterStrokePath) {
            // The measure is re-attached after every rebuild so its length and positions match the
            // new arc.
            mOutPathMeasure.setPath(mOuterStrokePath, false);
        } else if (path == mInnerStrokePath) {
            mInnerPathMeasure.setPath(mInnerStrokePath, false);
        }
    }

    /**
     * Reads the measured size on the first draw.
     */
    private void initIfNecessary() {
        // Runs on each draw while either field is still zero, and never again afterwards, so a
        // later size change does not recompute the sizes.
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();

            // 屏幕高度小于绘制的高度时，需要重新调整大小
            if (mDrawAreaSize > mHeight) {
                // This multiplies the density-free scale (1.0 or 0.8) by the view height divided
                // by the current area size, so the recomputed area fits the view.
                sizeScale = sizeScale * (float)(mHeight - mPointRadius)/(mDrawAreaSize * 1.0f);
                // Example at density 2 and scale 1 with a 400 px high view: 528 > 400, so the
                // scale becomes (400 - 4) / 528 = 0.75 and the area becomes 396.
                initOrRefreshSize();
            }

            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    /**
     * 绘制背景板
     */
    private void drawBackgroudStroke(Canvas canvas) {
        // 连接线段中点
        int inr = mCircleRadius + mStrokeSize / 2;
        //  内部圆
        mFixCirclePaint.setColor(mInnerBgColor);
        // Full circles on the same centre lines as the arc rects, so the unfilled gap of the outer
        // arc shows this background colour.
        canvas.drawCircle(0, 0, inr, mFixCirclePaint);

        // 外部圆
        mFixCirclePaint.setColor(mOuterBgColor);
        canvas.drawCircle(0, 0, inr + mStrokeSize, mFixCirclePaint);
    }

    private void drawCenterTxt(Canvas canvas) {
        Align actAlign;
        // The action text is drawn centred with its baseline on the centre line, so it sits just
        // above the middle; the previous alignment is restored for the left-aligned status line.
        if (!TextUtils.isEmpty(mActionStr)) {
            actAlign = mTextPaint.getTextAlign();
            mTextPaint.setTextAlign(Align.CENTER);

            refitText(mActionStr, mCircleRadius * 2);
            canvas.drawText(mActionStr, 0, 0, mTextPaint);
            mTextPaint.setTextAlign(actAlign);
        }

        // While the alert is shown its message replaces the status line, at the same place and
        // size. The baseline is the margin plus one text height below the centre.
        if (mShowAlertStroke) {
            if (!TextUtils.isEmpty(mAlertMsg)) {
                mTextPaint.setTextSize(mStatusTextSize);
                canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2.0f, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        } else {
            if (!TextUtils.isEmpty(mStatusStr)) {
                mTextPaint.setTextSize(mStatusTextSize);
                canvas.drawText(mStatusStr, -mStatusStrWidth / 2.0f, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
            }
        }
    }

    /**
     * Binary search for the largest size between 10 and mActionTextSize whose width stays under
     * the available width, leaving the result on mTextPaint.
     */
    private void refitText(String text, int textWidth) {
        if (textWidth > 0 && text != null && text.length() != 0) {
            // Available width is the disc's inner diameter minus the view's horizontal padding.
            int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
            // 10为默认值
            float trySize = mActionTextSize;
            float minSize = 10;

            // Stops when the bounds are within half a pixel. If mActionTextSize is 10.5 or less
            // the loop never runs and size 10 is used.
            while ((trySize - minSize) > 0.5f) {
                float size = (trySize + minSize) / 2;
                mTextPaint.setTextSize(size);
                if (mTextPaint.measureText(text) >= availableWidth) {
                    trySize = size;
                } else {
                    minSize = size;
                }
            }

            // The lower bound is used because it is the last size that fit, or 10 when none did.
            // Text that fits at full size ends just under mActionTextSize.
            mTextPaint.setTextSize(minSize);
        }
    }

    /**
     * 绘制阴影
     */
    private void drawInnerStroke(Canvas canvas) {
        mInnerCirclePaint.setColor(mInnerStatusColor);
        canvas.drawPath(mInnerStrokePath, mShadowPaint);
        canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
    }

    private void drawInnerShadow(Canvas canvas) {
        mCenterShadowPaint.setShader(buildCenterStrokeShader());
        mCenterShadowPaint.setStyle(Style.FILL_AND_STROKE);
        // drawPaint fills the whole canvas. The four evenly spaced stops keep the gradient opaque
        // black to two thirds of the radius and fade it to transparent at the radius, and CLAMP
        // leaves it transparent beyond.
        canvas.drawPaint(mCenterShadowPaint);
    }

    private void drawInnerCircle(Canvas canvas) {
        mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
        mInnerCirclePaint.setStyle(Style.FILL);
        // The disc's radius is the inner ring's outer edge, so it hides the inner background ring
        // and most of the solid part of the shadow. At density 2 it covers up to 210, and the
        // shadow fades out at 222.
        canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize, mInnerCirclePaint);
    }

    private void drawCenterStroke(Canvas canvas) {
        // Only drawn for setPanelShowStatus(true, true). Its outer edge lands one pixel beyond the
        // disc's edge: centre radius R - w/2 + 1 plus w/2.
        if (mOuterWhich == 3 && mInnerWhich == 1) {
            mCenterStrokePaint.setColor(mCenterStrokeColor);
            mCenterStrokePaint.setStrokeWidth(mShadowWidth);
            canvas.drawCircle(0, 0, (mCircleRadius + mStrokeSize) - mShadowWidth / 2 + 1, mCenterStrokePaint);
        }
    }

    /**
     * 绘制外环
     */
    private void drawOuterStroke(Canvas canvas) {
        // An active alert always uses row 0 of the outer table, whatever the door state.
        int which = mShowAlertStroke ? 0 : mOuterWhich;
        mOuterCirclePaint.setShader(buildOuterShader(which));
        // Shadow first, then the gradient arc on top of it along the same path.
        canvas.drawPath(mOuterStrokePath, mShadowPaint);
        canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
    }

    private void drawArcPoint(Canvas canvas, PathMeasure measure) {
        // 获取圆弧外矩形上第一个点的位置
        measure.getPosTan(0, mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);

        // 获取圆弧外矩形上最后一个点的位置
        measure.getPosTan(measure.getLength(), mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
    }

    /**
     * 构建开关门内部阴影
     */
    private Shader buildInnerShader(int which) {
        // 从上往下渐变变化
        int startColor = mInnerColors[which][0];
        int endColor = mInnerColors[which][1];

        // A vertical gradient from the disc's top edge to its bottom edge, so the whole colour
        // range falls inside the disc.
        Shader shader = new LinearGradient(0, -(mCircleRadius + mStrokeSize), 0,
                mCircleRadius + mStrokeSize, startColor, endColor, TileMode.CLAMP);
        return shader;
    }

    private Shader buildOuterShader(int which) {
        // 上中下分别是三个颜色
        int tc = mOuterColors[which][0];
        int cc = mOuterColors[which][1];
        int bc = mOuterColors[which][2];
        // The six stops are evenly spaced at 0, 72, 144, 216, 288 and 360 degrees, so the colours
        // mirror left to right and the top colour meets itself at the seam.
        int[] colors = {tc, cc, bc, bc, cc, tc};
        Shader shader = new SweepGradient(0, 0, colors, null);
        Matrix matrix = new Matrix();
        // SweepGradient starts at the positive x axis; rotating by -90 moves that start to the
        // top, where the arc's gap is centred.
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * 中心阴影效果
     */
    private Shader buildCenterStrokeShader() {
        // 渐变效果
        int[] colors = {0xff000000, 0xff000000, 0xff000000, 0x0};
        // At density 2 this is 170 + 40 + 12 = 222, one shadow width past the disc edge.
        int radius = mCircleRadius + mStrokeSize + mShadowWidth;

        // 让圆环加一段阴影
        RadialGradient radialGradient = new RadialGradient(0, 0, radius, colors, null, TileMode.CLAMP);
        return radialGradient;
    }

    /**
     * Returns 0 for null or empty text. Otherwise it leaves mTextPaint at the given size, which
     * each draw call overrides again before drawing.
     */
    private float measureTxtWidth(String text, int textSize) {
        float sw = 0;
        if (TextUtils.isEmpty(text)) {
            sw = 0;
        } else {
            mTextPaint.setTextSize(textSize);
            sw = mTextPaint.measureText(text);
        }
        return sw;
    }

    /**
     * Any nonzero progress is treated as 1, so only two states exist: 0 gives the close colour and
     * a 0.1 degree gap, 1 gives the open colour and a 90 degree gap.
     */
    private void calculateInnerStroke(float progress) {
        // 从小到大, 转变颜色和角度
        progress = progress == 0 ? progress : 1;
        // 颜色渐变
        mInnerStatusColor = evaluate(progress, mInnerCloseColor, mInnerOpenColor);

        float sweepAngle = minSweepAngle;
        if (progress == 1) {
            sweepAngle = maxInnerSweepAngle;
        }

        mInnerSweepAngle = sweepAngle;
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweepAngle);
    }

    private void calculateOuterStroke(float progress) {
        // The same two-state rule as the inner ring, but without a colour change and with a 74
        // degree gap when open.
        progress = progress == 0 ? progress : 1;
        float sweepAngle = minSweepAngle;
        if (progress == 1) {
            sweepAngle = maxOutSweepAngle;
        }

        mOuterSweepAngle = sweepAngle;
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweepAngle);
    }

    /**
     * Parameters：
     * fraction : 0~1 its a Float
     * startValue : start Color
     * endValue : end Color
     *
     * @return int color value
     */
    private int evaluate(float fraction, int startValue, int endValue) {
        // 获得两种颜色的透明度的差。
        int startA = (startValue >> 24) & 0xff;
        // Each ARGB channel is taken out separately so it can be interpolated on its own.
        int endA = (endValue >> 24) & 0xff;

        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // Linear blend per channel. For fraction 0 or 1 this returns the start or end colour
        // exactly, and for fractions in between each channel stays within 0 to 255, so the shifted
        // parts do not overlap.
        return (startA + (int)(fraction * (endA - startA))) << 24 |
                (startR + (int)(fraction * (endR - startR))) << 16 |
                (startG + (int)(fraction * (endG - startG))) << 8 |
                (startB + (int)(fraction * (endB - startB)));
    }

    private boolean hasSmartBar() {
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build")
                                    .getMethod("hasSmartBar");
            // invoke(null) calls the static method. A missing method, null result or any other
            // failure is caught, and the device-name check below is used instead.
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }

        boolean result = false;
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            // Only one device name yields true; every other device, including the two named in the
            // next branch, yields false.
            result = true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            result = false;
        }
        return result;
    }
}
