/*
 * Draws a toggle switch as a rounded-rectangle track with a circular knob, laid out horizontally
 * or vertically. A touch down or setSwitchStatu starts a move, and onDraw then runs a frame loop
 * over ten steps, easing each step with the interpolator. Each frame fades the on colour over the
 * off colour and places the knob between the start and end points from setCircleToIdle. When the
 * steps run out, moveActionFinished flips curStatu, recomputes the knob's ends, and tells the
 * listener unless the move came from code. onMeasure fixes the size and, while idle, lays out the
 * track that drawing depends on.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.galmevo.airplug.R;

/**
 * 定制的开关按钮。
 * <p>
 * 竖线排列和横线排列两种样式。不支持丰富文字和背景图，都通过方法提供改变颜色和移动样式的控制器。
 * </p>
 */
public class CustomSwitchView extends View {
    private static final String TAG = CustomSwitchView.class
            .getSimpleName();
    
    private static final boolean DEBUG = false;
    
    /** 默认宽度及相关参数 */
    private static final int DEF_WIDTH  = 56;   // 默认宽度(dp)
    /**
     * In vertical style the defaults give 56 dp wide by 101 dp high; horizontal style swaps them.
     */
    private static final int DEF_HEIGHT = 101;  // 默认高度(dp)
    private static final int DEF_PADDING = 4;   // 默认绘制内容与控件间的内补距离
    private static final float DEF_CIRCLE_OFFSET = 2;   // 小圆与圆角矩形的缩进距离
    /**
     * The track's long side is its short side times this ratio, shrunk to fit the view.
     */
    private static final float DEF_SCALE = 1.5f;    // 长宽比例
    /**
     * One move spans this many steps; alpha levels and knob offsets per step are derived from it.
     */
    private static final float CONS_ANIM_STEPS = 10.0f; // 动画步数
    
    /** 水平和垂直两种样式 */
    private static final int HORIZONTAL_SWITCH_STYLE = 1; // 横线排列样式(默认)
    private static final int VERTICAL_SWITCH_STYLE   = 2; // 竖线排列样式
    
    /** 四种移动模式:非移动、点击自动过渡、触摸状态、代码设置 */
    private static final int MOVE_ACTION_IDLE   = 1;
    private static final int MOVE_ACTION_AUTO   = 2;
    private static final int MOVE_ACTION_HANDLE = 3;
    /**
     * A move started from code; it animates like AUTO but does not notify the listener.
     */
    private static final int MOVE_ACTION_SET = 4;
    
    
    /** 默认关闭时的背景颜色 */
    private static final int DEF_OFF_BG_COLOR = 0xff808080;
    
    /** 默认打开时的背景颜色 */
    private static final int DEF_BG_COLOR = 0xff00ff88;
    
    /** 默认前景小圆的颜色 */
    private static final int DEF_CIRCLE_COLOR = 0xffffffff;
    
    /**
     * 绘制区域的矩形(例如开关按钮的轮廓)
     */
    private RectF rectFRound;

    /**
     * 绘制背景和前景的画笔
     */
    private Paint bgPaint;
    private Paint circlePaint;
    
    /* 开关按钮宽、高 */
    private int width;  
    private int height;
    
    private int padding;
    private boolean isVertical;

    /* 缩放比例, 在计算大小时需要用到, 默认1.5:1 */
    private float scale = DEF_SCALE;
    
    /* 关闭时、打开时和移动圆点的颜色 */
    private int offBgColor = DEF_OFF_BG_COLOR;
    private int bgColor = DEF_BG_COLOR;
    private int circleColor = DEF_CIRCLE_COLOR;
    
    /**
     * Gap in px between the knob's edge and the track's edge; it also shrinks the knob radius.
     */
    private float circleOffset; // 缩进
    private SwitchCircle circle;
    
    private SwitchStatuChangeListener switchListener;
    
    private float density;
    
    private Interpolator mInterpolator;
    
    /**
     * Committed state; it changes only in moveActionFinished, so during a move it still holds the
     * old value.
     */
    private boolean curStatu = false;
    /**
     * Holds curStatu as it was when the move began; true makes the alpha fade run backwards, from
     * on to off.
     */
    private boolean isSwitchToOff = false;  // 标志正在从什么状态切换
    /**
     * IDLE when no move runs; any other value makes isMoving true and keeps onDraw invalidating.
     */
    private int curMoveAction = MOVE_ACTION_IDLE;
    /**
     * Frame counter within a move, from 0 to CONS_ANIM_STEPS; it is reset whenever a move starts
     * or ends.
     */
    private float curSteps = 0;
    
    
    /**
     * Pending retry from setSwitchStatu; while it is non-null, no second retry is queued.
     */
    Runnable curTaskRunnable;
    /**
     * 滑动开关状态改变监听器。
     */
    public interface SwitchStatuChangeListener {
        /**
         * Called from onDraw once a touch-started move ends, with the state already flipped.
         */
        public void switchListener(CustomSwitchView customSwitchView, boolean curStatu);
    }

    public CustomSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        
    }
    
    public CustomSwitchView(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        // 使用软件层绘制，以便显示阴影
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (attrs != null) {
            TypedArray customAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.CustomSwitchView);
            int rotateStyle = customAttrs.getInt(R.styleable.CustomSwitchView_customSwitchStyle, 
                    HORIZONTAL_SWITCH_STYLE);
            // Any other style value, including the default, leaves the switch horizontal.
            if (rotateStyle == VERTICAL_SWITCH_STYLE) {
                isVertical = true;
            }
            
            customAttrs.recycle();
        }
        
        // 外围空隙，圆点间偏移
        density = context.getResources().getDisplayMetrics().density;
        // At density 3, padding is 12 px and circleOffset is 6 px.
        padding = (int) (density * DEF_PADDING);
        circleOffset = DEF_CIRCLE_OFFSET * density;
        
        // 背景画笔
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        
        // 圆点画笔
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(DEF_CIRCLE_COLOR);
        
        // 创建一个圆角矩形对象
        rectFRound = new RectF();
        circle = new SwitchCircle();
        
        // Acceleration makes the knob start slowly and speed up; setmInterpolator(null) gives even
        // steps.
        mInterpolator = new AccelerateInterpolator();
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
                
            case MotionEvent.ACTION_MOVE:
                break;
                
            // The toggle fires on press, not release; a press during a running move does nothing,
            // because changeSwitchStatu starts only from idle.
            case MotionEvent.ACTION_DOWN:
                handle = true;
                changeSwitchStatu(MOVE_ACTION_AUTO);
                break;
                
            case MotionEvent.ACTION_CANCEL:
                break;
                
            default:
                handle = super.onTouchEvent(event);
                break;
        }
        return handle;
    }
    
    /**
     * Each call draws one step and, while a move runs, schedules the next frame. Steps 0 through
     * 10 are each drawn once, so a move takes eleven frames and its last frame shows the end
     * position.
     */
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        // 步数不超过动画步数
        if (curSteps > CONS_ANIM_STEPS) {
            curSteps = CONS_ANIM_STEPS;
        }
        float stepsValue = curSteps;
        if (mInterpolator != null) {
            // Eases the step: at step 5, percent 0.5 becomes 0.25 under the default interpolator,
            // so stepsValue is 2.5, which rounds to 3.
            float percent = curSteps / CONS_ANIM_STEPS;
            float newPercent = mInterpolator.getInterpolation(percent);
            stepsValue = CONS_ANIM_STEPS * newPercent;
        }
        
        canvas.save();

        // 绘制背景
        drawBackground(canvas, Math.round(stepsValue));
        // 绘制按钮
        drawMoveCircle(canvas, Math.round(stepsValue));

        canvas.restore();

        // Incrementing after drawing means an idle redraw draws step 0 and then resets to 0, so an
        // idle switch always shows the knob at its start point.
        curSteps++;
        if ((curSteps > CONS_ANIM_STEPS) || !isMoving()) {
            // 移动结束
            if (isMoving()) {
                // This runs only after the final step, so the flip happens after the knob has been
                // drawn at its end point.
                moveActionFinished();
            }
            // 重置步数
            curSteps = 0;
            
        } else {
            // 动画没有结束，继续通知重绘
            invalidate();
        }
    }
    
    /**
     * 状态变换
     */
    final void changeSwitchStatu(int acton) {
        // 没有处于任务中且有任务输入
        if ((curMoveAction == MOVE_ACTION_IDLE) 
                && (acton != MOVE_ACTION_IDLE)) {
            // 刷新、重置圆位置
            setCircleToIdle();
            
            // Starting only from idle keeps one move at a time; a request during a move is dropped
            // here. setCircleToIdle runs first so the path matches curStatu before isSwitchToOff
            // captures it.
            curMoveAction = acton;
            curSteps = 0;
            isSwitchToOff = curStatu;
            
            // The first invalidate starts the onDraw frame loop, which then invalidates itself
            // until the move ends.
            invalidate();
        }
    }
    
    // ==== 绘制 ====
    
    private void drawBackground(Canvas canvas, int steps) {
        // 矩形的圆角大小
        float radius = getRoundRectRadius();
        // 背景颜色变深的透明度级别
        int alphaLevel = getRoundRectStatuColorAlpha(steps);

        // ==== 绘制渐变背景 ====

        // 关闭时的背景
        bgPaint.setColor(offBgColor);
        // The two passes blend the colours. When switching on at step 3, alpha is 3 × 255 / 10 =
        // 76, so the off fill is drawn at 179 with the on fill at 76 over it; setAlpha replaces
        // the alpha in the colour.
        bgPaint.setAlpha(255 - alphaLevel);
        canvas.drawRoundRect(rectFRound, radius, radius, bgPaint);

        // 开启时的背景，渐显示
        bgPaint.setColor(bgColor);
        bgPaint.setAlpha(alphaLevel);
        canvas.drawRoundRect(rectFRound, radius, radius, bgPaint);
    }

    private void drawMoveCircle(Canvas canvas, int steps) {
        circlePaint.setColor(circleColor);

        // Returns the absolute knob centre for this step, measured from the start point.
        Point point = circle.moveToNextStep(steps);
        canvas.drawCircle(point.x, point.y, circle.radius, circlePaint);
    }
    
    private float getRoundRectRadius() {
        // Half the short side makes both ends semicircles.
        return isVertical ? rectFRound.width() / 2 : rectFRound.height() / 2;
    }
    
    private int getRoundRectStatuColorAlpha(int steps) {
        int alphaLevel = 0;
        if (curMoveAction == MOVE_ACTION_IDLE) {
            // When idle, the fill is fully on or fully off, with nothing in between.
            alphaLevel = curStatu ? 255 : 0;
        } else {
            // 在触摸下或平滑移动时计算渐变
            int tempSteps = isSwitchToOff ? (int) (CONS_ANIM_STEPS - steps) : steps;  // 切换模式渐变时是反的
            alphaLevel = (int) ((tempSteps * 255) / CONS_ANIM_STEPS);
        }
        return alphaLevel;
    }
    
    // ==== 自定义方法流程实现 ====

    private void moveActionFinished() {
        // Flipping before setCircleToIdle puts the new start point where the knob just arrived.
        curStatu = !curStatu;
        // 重置数据
        curSteps = 0;
        setCircleToIdle();
        // curMoveAction is still the finished move's action here, which is why a code-started move
        // can be told apart; it goes back to IDLE only afterwards.
        if (switchListener != null && curMoveAction != MOVE_ACTION_SET) {
            switchListener.switchListener(this, curStatu);
        }
        // A listener that calls setSwitchStatu sees isMoving as still true, so a differing request
        // is ignored and a matching one queues a retry.
        curMoveAction = MOVE_ACTION_IDLE;
    }
    
    private boolean isMoving() {
        return (curMoveAction == MOVE_ACTION_AUTO) 
                || (curMoveAction == MOVE_ACTION_HANDLE)
                || (curMoveAction == MOVE_ACTION_SET);
    }
    
    // ==== 绘制准备 ====
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 控件宽、高
        int w = measureSize(widthMeasureSpec);
        int h = measureSize(heightMeasureSpec);
        // Both sides must be nonzero; measureSize gives 0 for AT_MOST, so one wrap_content side
        // sends both sides to the defaults.
        if (w > 0 && h > 0) {
            // 使用提供的大小
            this.width = w;
            this.height = h;
            
        } else {
            // w/h 一个未提供时使用默认大小
            if (isVertical) {
                // At density 2, vertical style gives 112 by 202 px.
                width = (int) (density * DEF_WIDTH);
                height = (int) (density * DEF_HEIGHT);
            } else {
                width = (int) (density * DEF_HEIGHT);
                height = (int) (density * DEF_WIDTH);
            }
        }
        
        setMeasuredDimension(width, height);
        
        // 空闲时设置一次状态
        if (curMoveAction == MOVE_ACTION_IDLE) {
            // During a move the layout is kept as it is, so the knob's path does not change
            // mid-animation.
            setIdleStatu();
        }
    }
    
    private void setIdleStatu() {
        rectFRound.left = padding;
        rectFRound.top = padding;
        
        float w, h;
        // Fits the track at scale inside the view: a horizontal 202×112 view gives h 112 and w
        // 168, and since 168 ≤ 202 it stays.
        if (isVertical) {
            w = width;
            h = (w * scale);
            if (h > height) {   // 比例稍微调一下
                h = height;
                w = h / scale;
            }
        } else {
            h = height;
            w = (h * scale);
            if (w > width) {   // 比例稍微调一下
                w = width;
                h = w / scale;
            }
        }

        // Padding is taken off each side: with padding 8, the track spans 8..160 by 8..104, or
        // 152×96.
        rectFRound.right = w - padding;
        rectFRound.bottom = h - padding;

        //  居中对齐
        transToCenter();
        
        setCircleToIdle();
    }
    
    /**
     * 居中对齐
     */
    private void transToCenter() {
        // This moves the track without resizing it: in the example its centre x 84 moves to 101,
        // so it spans 25..177.
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        float offX = centerX - rectFRound.centerX();
        float offY = centerY - rectFRound.centerY();
        rectFRound.offset(offX, offY);
    }
    
    /**
     * The knob radius is half the track's short side minus the offset. The start point is on the
     * side that matches curStatu, and the end is on the opposite side.
     */
    private void setCircleToIdle() {
        if (isVertical) {
            circle.setRadius(rectFRound.width() / 2 - circleOffset);
            int startX = (int) rectFRound.centerX();
            int startY, endY;
            if (curStatu) {
                startY = (int) (rectFRound.bottom - circleOffset - circle.radius);
                endY   = (int) (circle.radius + circleOffset + rectFRound.top);
            } else {
                startY = (int) (circle.radius + circleOffset + rectFRound.top);
                endY   = (int) (rectFRound.bottom - circleOffset - circle.radius);
            }
            

            circle.setStartPoint(startX, startY);
            circle.setEndPoint(startX, endY);
        } else {
            // For a 96 px high track with offset 4, the radius is 44.
            circle.setRadius(rectFRound.height() / 2 - circleOffset);
            int startX, endX;
            int startY = (int) rectFRound.centerY();
            if (curStatu) {
                startX = (int) (rectFRound.right - circleOffset - circle.radius);
                endX   = (int) (circle.radius + circleOffset + rectFRound.left);
            } else {
                // With the track from 25 to 177, an off switch starts at x 73 and ends at x 129.
                startX = (int) (circle.radius + circleOffset + rectFRound.left);
                endX   = (int) (rectFRound.right - circleOffset - circle.radius);
            }
            
            circle.setStartPoint(startX, startY);
            circle.setEndPoint(endX, startY);
        }
    }
    
    /**
     * Only UNSPECIFIED and EXACTLY pass their size through; AT_MOST returns 0, which makes
     * onMeasure use the default size.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);  // 测量模式
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }
    
    /** 圆点样式，提供移动功能 */
    private class SwitchCircle {
        private float radius;

        /**
         * Per-step offset as a float; each step multiplies from the start point, so rounding
         * errors do not build up across steps.
         */
        private float spaceX, spaceY;
        private int pathX, pathY;
        
        private Point startCentraPoint = new Point();
        /**
         * The same Point is reused and returned on every call.
         */
        private Point movePoint = new Point();
        private Point endCentraPoint = new Point();

        public SwitchCircle() {}

        public void setRadius(float radius) {
            this.radius = radius;
        }

        public void setStartPoint(int startX, int startY) {
            startCentraPoint.set(startX, startY);
        }

        public void setEndPoint(int endX, int endY) {
            endCentraPoint.set(endX, endY);
            // Spacing is derived from both points, so setStartPoint must be called before this.
            calculateStepSpace();
        }

        private void calculateStepSpace() {
            
            pathX = endCentraPoint.x - startCentraPoint.x;
            pathY = endCentraPoint.y - startCentraPoint.y;
            
            // A 56 px path gives 5.6 per step, so step 3 is round(16.8) = 17 px from the start.
            spaceX = pathX / CONS_ANIM_STEPS;
            spaceY = pathY / CONS_ANIM_STEPS;
        }

        public Point moveToNextStep(int step) {
            // Steps above CONS_ANIM_STEPS leave movePoint where it was.
            if (step <= CONS_ANIM_STEPS) {
                int moveX = Math.round(spaceX * step);
                int moveY = Math.round(spaceY * step);
                movePoint.set(moveX + startCentraPoint.x, moveY + startCentraPoint.y);
            }
            return movePoint;
        }
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
       super.onRestoreInstanceState(state);
    }
    
    public boolean getSwtichStatu() {
        return curStatu;
    }
    
    public void setOnSwitchChangeListener(SwitchStatuChangeListener listener) {
        switchListener = listener;
    }
    
    public SwitchStatuChangeListener getSwitchChangeListener() {
        return switchListener;
    }
    
    /**
     * A differing request while idle starts a code move; while a move runs it is ignored, because
     * that move already ends in the requested state.
     */
    public void setSwitchStatu(boolean statu) {
        if (statu != curStatu) {
            if (!isMoving()) {
                changeSwitchStatu(MOVE_ACTION_SET);
            }
        } else {
            // If a move is running and the request matches the current state, the move will flip
            // it the other way. A retry is queued 100 ms later to flip it back. While the move is
            // still running, that retry is queued again.
            if (isMoving() && (curTaskRunnable == null)) {
                curTaskRunnable = new Runnable() {
                    
                    @Override
                    public void run() {
                        if (isMoving()) {
                            postDelayed(this, 100);
                            return;
                        }
                        changeSwitchStatu(MOVE_ACTION_SET);
                        // Clearing the field lets a later call queue a new retry.
                        curTaskRunnable = null;
                    }
                };
                postDelayed(curTaskRunnable, 100);
            }
        }
    }

    public Interpolator getmInterpolator() {
        return mInterpolator;
    }

    public void setmInterpolator(Interpolator mInterpolator) {
        // With null, onDraw skips easing and uses the raw step.
        this.mInterpolator = mInterpolator;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * This requests no relayout; the value is used the next time onMeasure lays the track out
     * while idle.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public boolean isVertical() {
        return isVertical;
    }

    /**
     * Like padding, the orientation is used only from the next idle onMeasure.
     */
    public void setVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public int getOffBgColor() {
        return offBgColor;
    }

    /**
     * These colours are read on the next draw; no redraw is requested here.
     */
    public void setOffBgColor(int offBgColor) {
        this.offBgColor = offBgColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }
    
    /**
     *  控制圆点阴影
     */
    public void setShadowLayerVisible(boolean visible) {
        if (visible) {
            // The blur radius of 2 is in raw px, not scaled by density; Integer.MIN_VALUE as a
            // colour is half-transparent black. Shadows render through the software layer set in
            // init.
            circlePaint.setShadowLayer(DEF_CIRCLE_OFFSET, 0, 0, Integer.MIN_VALUE);
        } else {
            circlePaint.clearShadowLayer();
        }
    }
    
    public void setCircleShadow(float radius, float dx, float dy, int shadowColor) {
        circlePaint.setShadowLayer(radius, dx, dy, shadowColor);
    }
    
    public void setBackgroundShadow(float radius, float dx, float dy, int shadowColor) {
        // The track's shadow is drawn under both fill passes, since the same paint draws each.
        bgPaint.setShadowLayer(radius, dx, dy, shadowColor);
    }
}
