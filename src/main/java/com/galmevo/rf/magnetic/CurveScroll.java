/*
 * Draws a downward-sagging cubic Bézier curve across the screen width and spreads up to
 * maxDispCounter adapter items evenly along its arc, each as a coloured dot with two centred text
 * lines below it. Horizontal drags and flings move the items along the curve by changing one arc
 * offset, mScrollPathOffset, which the touch and fling paths keep between -mMaxScrollPathOffset
 * and 0. Touch handling and the fling scroller only store a pending step in mScrollOffset.
 * drawPathItem adds that step during onDraw, and compScroll then computes the next fling step and
 * invalidates again. The adapter must be attached through setCurveScrollAdapter so that its
 * notifyDataSetChanged can recompute the scroll limit.
 */
package com.galmevo.rf.magnetic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

public class CurveScroll extends View {
    private static final String TAG = CurveScroll.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * 最大速度调控因子
     */
    private static final int SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT = 4;

    /**
     * 视图高度
     */
    private int mHeight = 100;

    /**
     * 视图宽度
     */
    private int mWidth;

    /**
     * 视图底部与曲线最低处的间隔
     */
    private int mPaddingBottom = 10;

    /**
     * 路径画笔
     */
    private Paint mPaint;

    private TextPaint mTextPaint;

    /**
     * 贝塞尔曲线路径
     */
    private Path mPath;

    /**
     * 曲线长度
     */
    private float mPathLength;

    private PathMeasure mPathMeasure;
    private float[] mPoint;

    /**
     * 按键滚动计算
     */
    private OverScroller mScroller;
    private int mPreviousScrollerX;

    private OverScroller mAdjustScroller;

    private int mTouchSlop;
    /**
     * Unit passed to computeCurrentVelocity, so velocities come out in pixels per 800 ms, and the
     * threshold and cap below are applied to values in that unit.
     */
    private int mVelocityUnits = 800;
    private VelocityTracker mVelocityTracker;
    private int mMinimumFlingVelocity;
    private int mMaximumFlingVelocity;

    /**
     * 本次滑动的距离
     */
    private float mScrollOffset;
    /**
     * 曲线所在区域已经滑动的距离
     */
    private float mScrollPathOffset;

    /**
     * Set once a drag has passed the touch slop and cleared on each ACTION_DOWN; until it is set,
     * ACTION_MOVE events shift nothing.
     */
    private boolean mIsMoveAction;

    /**
     * 滚动引力半径
     */
    private int mBitCircleRadius = 355;


    /* 数据以及视图部分 */
    private CurveScrollDataAdapter mCurveScrollDataAdapter;

    /**
     * Number of equal slots the arc is divided into; at most this many items are drawn, and the
     * scroll limit is counted in these slots.
     */
    private int maxDispCounter = 5;

    /**
     * X of the last move that was applied, so each ACTION_MOVE yields only the distance since
     * then; before the slop is passed it stays at the down point.
     */
    private float mLastRecordX;

    private float mTouchDownX;

    /**
     * Largest leftward shift in arc-length pixels, set by notifyChanged; 0 when all items fit.
     */
    private float mMaxScrollPathOffset;

    private int mMinMoveSpace = 2;

    private int mPathStrokeWidth = 2;

    /**
     * 位置点直径
     */
    private int mPointDia = 9;

    private int mActionTxtSize = 12;

    private int mTimeTxtSize = 12;

    private int mDescTxtMarginTop = 32;

    private int mTimeTxtMarginTop = 50;

    /**
     * Adapter index of the item in the first slot, recomputed on every draw from
     * mScrollPathOffset.
     */
    private int mFirsVisiblePosition;

    private int mLastVisiblePosition;

    public CurveScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurveScroll(Context context) {
        this(context, null);
    }

    /**
     * Links the adapter back to this view before notifying, because notifyDataSetChanged does
     * nothing without that link; the adapter is dereferenced, so it must not be null.
     */
    public void setCurveScrollAdapter(CurveScrollDataAdapter adapter) {
        mCurveScrollDataAdapter = adapter;
        mCurveScrollDataAdapter.setCurveScroll(this);
        mCurveScrollDataAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always the screen width taken in init. Height is the spec size when it lies
        // between mHeight and mHeight plus the bottom padding, and otherwise the nearer bound. For
        // example, with mHeight 300 and padding 30, a size of 400 gives 330, 310 gives 310 and 200
        // gives 300.
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int curveHeight = mHeight + mPaddingBottom;
        if (maxHeight <= curveHeight) {
            if (maxHeight < mHeight) {
                // 至少达到滑轮最大高度
                curveHeight = mHeight;
            } else {
                curveHeight = maxHeight;
            }
        }
        setMeasuredDimension(mWidth, curveHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the gesture unconsumed, so the view gets none of
        // its later events while there is nothing to scroll.
        if (mCurveScrollDataAdapter == null || mCurveScrollDataAdapter.getCount() <= 0) {
            // 没有 adapter 或者 adapter 里无数据
            return false;
        }

        // Created lazily and recycled on UP or CANCEL, so each gesture starts with a fresh
        // tracker.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        int action = event.getActionMasked();
        float curTouchX = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // A touch stops any running fling at once, so the items stay where the finger
                // caught them.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
                if (!mAdjustScroller.isFinished()) {
                    mAdjustScroller.forceFinished(true);
                }

                mTouchDownX = curTouchX;
                mLastRecordX = mTouchDownX;
                mScrollOffset = 0;
                mIsMoveAction = false;
                break;
            case MotionEvent.ACTION_MOVE:

                // 移动的偏移量，手指从 mLastRecordX 移动到 curTouchX 的距离
                mScrollOffset = 0;
                // Before the slop is crossed, mLastRecordX is still the down point, so the slop
                // test sees the total travel.
                float pointerOffset = curTouchX - mLastRecordX;

                if (mIsMoveAction) {
                    onMoveTouchEvent(curTouchX, pointerOffset);
                } else if (Math.abs(pointerOffset) >= mTouchSlop) {
                    // 避免误差而判定为移动动作，导致滑动停止缓冲效果
                    mIsMoveAction = true;
                    // Restarting from here keeps the slop distance itself from being applied, so
                    // the items don't jump when a drag begins.
                    mLastRecordX = curTouchX;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 获取当前速度
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Capped at a quarter of the system maximum fling speed; a value whose magnitude
                // is under 10 is treated as a plain release.
                velocityTracker.computeCurrentVelocity(mVelocityUnits, mMaximumFlingVelocity);

                int initializeVelocity = (int) velocityTracker.getXVelocity();

                if (Math.abs(initializeVelocity) < mMinimumFlingVelocity) {
                    // 速度不够，不滑行
                    initializeVelocity = 0;
                }

                // A fling starts only when the offset can still move that way: a positive velocity
                // (finger moving right) needs an offset below 0, and a negative one needs an
                // offset above the left limit.
                if (initializeVelocity != 0 && canScroll(initializeVelocity)) {
                    fling(initializeVelocity);

                } else {
                    scrollAdjusted();
                    mScroller.forceFinished(true);
                }

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Turns a drag step into a pending mScrollOffset for the next draw. A step right that would
     * pass 0 snaps the offset straight to 0, e.g. -10 with +25 ends at 0. A step left that would
     * reach the limit is dropped whole, e.g. with limit 400, -390 with -20 stays at -390.
     */
    private void onMoveTouchEvent(float curPos, float offset) {
        mLastRecordX = curPos;
        if (offset > 0) {
            // 当偏移量为正时，当前路径的偏移量小于或者等于零时才能移动
            if (mScrollPathOffset + offset > 0) {
                mScrollPathOffset = 0;
                mScrollOffset = 0;
            } else {
                mScrollOffset = offset;
            }
        } else {
            // 当偏移量为负时，当前路径的偏移量大于或者等于负的最大偏移量时才能移动
            if (mScrollPathOffset + offset > -mMaxScrollPathOffset) {
                mScrollOffset = offset;
            } else {
                mScrollOffset = 0;
            }
        }
        invalidate();
    }

    /**
     * Looks only at the stored offset, not at where the step would land; compScroll clamps the
     * step itself before asking.
     */
    private boolean canScroll(float input) {
        if (input == 0) {
            // 0 不可移动
            return false;
        } else if (input < 0) {
            // 负数时，只有当前路径的偏移量大于负的最大偏移量时才能移动
            return mScrollPathOffset > -mMaxScrollPathOffset;
        } else {
            // 正数时，只有当前路径的偏移量小于零时才能移动
            return mScrollPathOffset < 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(102); // 40%
        canvas.drawPath(mPath, mPaint);
        // The shared paint is left in fill mode at full opacity because drawPathItem draws the
        // dots and text with it.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255); // 100%

        drawPathItem(canvas);

        // Runs after drawing, so the fling step it computes is shown on the following frame, which
        // its invalidate requests.
        compScroll();
    }

    private void drawPathItem(Canvas canvas) {
        if (mCurveScrollDataAdapter == null) {
            // no data
            return;
        }

        final int count = mCurveScrollDataAdapter.getCount();
        if (count <= 0) {
            // no data
            return;
        }

        // 当前要绘制的数量
        int activeCount = count > maxDispCounter ? maxDispCounter : count;
        // Each item sits at the middle of its slot; a 1000 px arc with five items gives 200 px
        // slots centred at 100, 300, 500, 700 and 900.
        float spaceLength = mPathLength / activeCount;
        float radius = spaceLength / 2;

        // The pending move is applied here, in draw, and not in the touch handler. So each move
        // offset is cleared here once applied; ACTION_MOVE and compScroll set it again before the
        // next invalidate.
        mScrollPathOffset += mScrollOffset;
        mScrollOffset = 0;
        // Truncated to whole pixels and clamped to the left limit in case a pending step
        // overshoots it.
        int lastOffset = (int) mScrollPathOffset;

        if (lastOffset < -mMaxScrollPathOffset) {
            lastOffset = (int) -mMaxScrollPathOffset;
        }

        // Java integer division truncates toward zero, so for an offset at or below 0 the quotient
        // counts whole slots scrolled and the remainder is the partial slot, both at or below 0.
        int quotient = lastOffset / (int) spaceLength;
        int remainder = lastOffset % (int) spaceLength;
        mFirsVisiblePosition = Math.abs(quotient);

        // Past half a slot the next item takes the first slot and the remainder turns into a
        // rightward shift. For example, slot 200 and offset -350 give quotient -1 and remainder
        // -150, which becomes first item 2 shifted right by 50.
        if (Math.abs(remainder) >= radius) {
            mFirsVisiblePosition += 1;
            remainder += spaceLength;
        }

        // With hidden items, the window may not start beyond count - maxDispCounter or shift left
        // past the last item; with none hidden it always starts at item 0.
        if (count > maxDispCounter) { // 隐藏了部分 item
            if (mFirsVisiblePosition == count - maxDispCounter &&
                    remainder < 0) {
                remainder = 0;
            }

            if (mFirsVisiblePosition > count - maxDispCounter) {
                // max
                mFirsVisiblePosition = count - maxDispCounter;
                remainder = 0;
            }
        } else {
            mFirsVisiblePosition = 0;
        }

        mLastVisiblePosition = activeCount < maxDispCounter ? activeCount :
                mFirsVisiblePosition + activeCount - 1;

        for (int i = 1; i <= activeCount; i++) {
            // getPosTan writes the x and y at that arc distance into mPoint; adding the remainder
            // lets items glide between slots.
            mPathMeasure.getPosTan(spaceLength * i - radius + remainder, mPoint, null);

            CurveScrollData d = mCurveScrollDataAdapter.getItemData(mFirsVisiblePosition + i - 1);

            mPaint.setColor(d.mPointColor);
            // The radius is the diameter halved by integer division, e.g. 27 px gives 13.
            canvas.drawCircle(mPoint[0], mPoint[1], mPointDia / 2, mPaint);

            // string
            mPaint.setColor(Color.WHITE);
            float len = mPaint.measureText(d.mAction);
            // Both lines are centred under the dot at the paint's action text size, and the time
            // line sits lower by its own margin.
            canvas.drawText(d.mAction, mPoint[0] - len / 2, mPoint[1] + mDescTxtMarginTop, mPaint);

            // time
            len = mPaint.measureText(d.mTime);
            canvas.drawText(d.mTime, mPoint[0] - len / 2, mPoint[1] + mTimeTxtMarginTop, mPaint);
        }
    }

    private void init(Context context) {
        // 初始化滚动方式
        mScroller = new OverScroller(getContext(), null);
        mAdjustScroller = new OverScroller(getContext(), new DecelerateInterpolator(2.5f));

        // 路径绘制画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        // 像素转换
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        // The view, and so the curve, always spans the full screen width in pixels.
        mWidth = getResources().getDisplayMetrics().widthPixels;

        // Sizes are held in dp and converted to pixels here, before initCuPath uses mHeight and
        // mPointDia; at density 3, mHeight becomes 300 and mPointDia 27.
        mHeight = Math.round(mHeight * density);
        mBitCircleRadius = Math.round(mBitCircleRadius * density);
        mMinMoveSpace = Math.round(mMinMoveSpace * density);
        mPointDia = Math.round(mPointDia * density);
        mActionTxtSize = Math.round(mActionTxtSize * density);
        mTimeTxtSize = Math.round(mTimeTxtSize * density);
        mDescTxtMarginTop = Math.round(mDescTxtMarginTop * density);
        mTimeTxtMarginTop = Math.round(mTimeTxtMarginTop * density);
        mPathStrokeWidth = Math.round(mPathStrokeWidth * density);
        mPaddingBottom = Math.round(mPaddingBottom * density);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        // A fixed 10, not scaled by density.
        mMinimumFlingVelocity = 10;
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity() /
                SELECTOR_MAX_FLING_VELOCITY_ADJUSTMENT;

        mPoint = new float[2];

        mPaint.setStrokeWidth(mPathStrokeWidth);
        mPaint.setTextSize(mActionTxtSize);
        mPaint.setAlpha(255);
        initCuPath();
    }

    /**
     * The curve runs at y 0 from one dot diameter left of the view to one dot diameter past its
     * right edge, and both control points sit at 65% of the height. Its lowest point, at the
     * middle, is at 0.4875 of the height, about 146 px for 300. The path is measured without
     * closing, so the length covers only the curve.
     */
    private void initCuPath() {
        mPath = new Path();
        mPath.moveTo(-mPointDia, 0);
        mPath.cubicTo(mWidth * 0.25f, mHeight * 0.65f,
                mWidth * 0.75f, mHeight * 0.65f,
                mWidth + mPointDia, 0);

        mPathMeasure = new PathMeasure();
        mPathMeasure.setPath(mPath, false);
        mPathLength = mPathMeasure.getLength();
    }

    /**
     * Advances a running fling by one frame and turns the scroller's movement since the previous
     * frame into mScrollOffset; only these differences reach the view.
     */
    private void compScroll() {
        if (mScroller.isFinished()) {
            if (mAdjustScroller.isFinished()) {
            }
        } else {
            mScroller.computeScrollOffset();
            int crrX = mScroller.getCurrX();
            int dealt = 0;
            // 0 marks the first frame after fling, whose start X is 1 or Integer.MAX_VALUE and
            // never 0, so the first step is measured from the start.
            if (this.mPreviousScrollerX == 0) {
                this.mPreviousScrollerX = mScroller.getStartX();
            }

            // 左正，右负
            dealt = crrX - this.mPreviousScrollerX;
            this.mPreviousScrollerX = crrX;
            this.mScrollOffset = dealt;
            // Clamped so the offset lands exactly on 0 or on the left limit; e.g. offset -30 with
            // step +50 gives +30.
            if (mScrollPathOffset + mScrollOffset > 0) {
                mScrollOffset = -mScrollPathOffset;
            } else if (mScrollPathOffset + mScrollOffset < -mMaxScrollPathOffset) {
                mScrollOffset = -mMaxScrollPathOffset - mScrollPathOffset;
            }
            // A step of 0, whether from the clamp at a bound or from a frame with no movement,
            // ends the fling and resets the sentinel.
            if (!canScroll(mScrollOffset)) {
                mScrollOffset = 0;
                mPreviousScrollerX = 0;
                mScroller.forceFinished(true);
            } else if (mScroller.isFinished()) {
                onScrollerFinished(mScroller);
            } else {
                invalidate();
            }
        }
    }

    private void fling(int initializeVelocity) {
        mPreviousScrollerX = 0;
        // Starting at 1 for a positive velocity and at the top of the 0..Integer.MAX_VALUE range
        // for a negative one leaves the scroller room to run either way.
        int initialX = initializeVelocity > 0 ? 1 : Integer.MAX_VALUE;
        int maxX = Integer.MAX_VALUE;

        mScroller.fling(initialX, 0, initializeVelocity, 0, 0, maxX, 0, 0);
        invalidate();
    }

    private void onScrollerFinished(OverScroller scroller) {
        if (scroller == mScroller) {
            scrollAdjusted();
        }
    }

    private void scrollAdjusted() {
    }

    /**
     * adapter notify data set changed
     */
    private void notifyChanged() {
        // The limit works out to count - maxDispCounter slots. For 12 items on a 1000 px arc, one
        // full arc (1000) plus 2 slots of 200 gives 1400, where the first slot shows item 7, the
        // last allowed start.
        int count = mCurveScrollDataAdapter.getCount();

        if (count <= maxDispCounter) {
            mMaxScrollPathOffset = 0;

        } else {
            int fullloop = (count - maxDispCounter) / maxDispCounter;
            float offset = mPathLength * fullloop;
            float spaceLength = mPathLength / maxDispCounter;
            mMaxScrollPathOffset = offset + ((count - maxDispCounter) % maxDispCounter) * spaceLength;
        }

        // adjust
        if (mScrollPathOffset < -mMaxScrollPathOffset) {
            // When the data shrinks, an offset beyond the new limit is pulled back to it, or to 0
            // when everything fits.
            mScrollPathOffset = (int) -mMaxScrollPathOffset;
        }

        Log.d(TAG, "notify scroll, mMaxScrollPathOffset=" + mMaxScrollPathOffset);

        invalidate();
    }

    /**
     * Supplies items by position; getItemData is called from draw for the visible indices, and
     * getCount is called on every touch and draw.
     */
    public static abstract class CurveScrollDataAdapter {
        private CurveScroll mCurveScroll;

        /**
         * Does nothing until setCurveScroll has linked a view, so data set before attaching is
         * picked up by setCurveScrollAdapter's own call.
         */
        public void notifyDataSetChanged() {
            if (mCurveScroll != null) {
                mCurveScroll.notifyChanged();
            }
        }

        public abstract int getCount();

        public abstract CurveScrollData getItemData(int position);

        public void setCurveScroll(CurveScroll curveScroll) {
            mCurveScroll = curveScroll;
        }
    }

    /**
     * One item: mAction and mTime are drawn as two text lines under a dot filled with mPointColor.
     */
    public static final class CurveScrollData {
        public String mAction;
        public String mTime;
        public int mPointColor;
    }
}
