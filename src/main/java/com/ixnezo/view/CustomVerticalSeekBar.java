/*
 * Vertical seek bar drawn around its own center: a rounded background track, a filled bar running
 * from the thumb down to the track bottom, and a circular thumb with optional shadow and outline.
 * onMeasure calls initRect, which sizes the rects from the view size and fills in unset defaults,
 * then setProgress places the thumb. moveToPoint is where the thumb rect and the progress rect top
 * are moved, and onDraw renders them. Touch handling uses the same center-origin coordinates:
 * dragging the thumb reports to a change listener, and a tap or release reports to a finish
 * listener. coor2Progress and progress2Coor map between a y coordinate and a progress value.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class CustomVerticalSeekBar extends View {
    public interface CustomSeekBarProgressListener {
        void seekBarProgressListener(int progress);
    }

    /**
     * Smallest progress difference that callListener counts as a change.
     */
    private final static int MOVE_PROCESS_SPACE = 1;
    /**
     * Default bar half width and corner radius; initRect treats a bar half width equal to 3 as
     * unset and replaces it with 6% of halfW, so 3 cannot be set explicitly.
     */
    private final static int DEFAULT_PROGRESS_SIZE = 3;
    /**
     * A thumbRadius equal to -1 means initRect derives it from the width.
     */
    private final static int DEFAULT_THUMB_SIZE = -1;
    /**
     * A thumbOffset equal to 15 is treated as unset and becomes half the thumb radius in initRect.
     */
    private final static float DEFAULT_THUMB_OFFSET = 15f;
    /**
     * Fraction of halfH the thumb center may travel each way from the center; the track ends reach
     * past that by thumbOffset.
     */
    private final static float DEFAULT_PROGRESS_OFFSET = 0.8f;
    private final static int DEFAULT_MAX_PROGRESS = 100;
    private final static int DEFAULT_PROGRESS_COLOR = 0xff3e9cde;
    private final static int DEFAULT_BGCOLOR = 0xff808080;
    private final static int DEFAULT_THUMB_COLOR = 0xffffffff;
    private final static int DEFAULT_FBD_COLOR = 0xff333333;
    private final static int DEFAULT_SHADOW_RADIU = 5;
    private final static int DEFAULT_SHADOW_X = 0;
    private final static int DEFAULT_SHADOW_Y = 0;
    private final static int DEFAULT_SHADOW_COLOR = 0x88000000;

    private boolean isEnable = true;

    private boolean strokeEnable = false;
    private int strokeColor = DEFAULT_PROGRESS_COLOR;

    /**
     * Pixel slop used two ways: a release closer than this to the down point counts as a tap, and
     * the thumb's horizontal half extent is thumbRadius minus this.
     */
    private int touchOffset = 10;

    private float progressOffset = DEFAULT_PROGRESS_OFFSET;
    private float thumbOffset = DEFAULT_THUMB_OFFSET;
    private int currentProgress;
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    private int minProgress = 0;
    private int themeColor = DEFAULT_PROGRESS_COLOR;
    private int fbdColor = DEFAULT_FBD_COLOR;
    private int bgProgressColor = DEFAULT_BGCOLOR;
    private int thumbColor = DEFAULT_THUMB_COLOR;
    private int shadowRadiu = DEFAULT_SHADOW_RADIU;
    private int shadowX = DEFAULT_SHADOW_X;
    private int shadowY = DEFAULT_SHADOW_Y;
    private int shadowColor = DEFAULT_SHADOW_COLOR;

    /**
     * Set by setBackgroudShape; when true, onDraw keeps the gradient colors and skips drawing the
     * progress drawable.
     */
    private boolean needDrawBackgroud = false;

    private GradientDrawable backgroundDrawable;
    private GradientDrawable progressDrawable;

    private int thumbRadius = -1;
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
    private int progressWidth = DEFAULT_PROGRESS_SIZE;
    private int bgCorner = DEFAULT_PROGRESS_SIZE;
    private int progressCorner = DEFAULT_PROGRESS_SIZE;

    private boolean forceFinishCallBackEnable = false;

    /**
     * Thumb, background track and progress rects, all in coordinates whose origin is the view
     * center.
     */
    private Rect tRc, bgRc, proRc;

    /**
     * Half the measured width and height; touch coordinates are shifted by these to match the
     * rects.
     */
    private int halfW, halfH;

    private Paint paint;

    private CustomSeekBarProgressListener changeListener = null, changeFinishListener = null;

    /**
     * Down point of a touch that did not start on the thumb, used in ACTION_UP to tell a tap from
     * a swipe.
     */
    private float lastX, lastY;

    private boolean isPrepearToMove = false;

    private boolean isClickOnThumb = false;

    public CustomVerticalSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Paint shadow layers on shapes such as the thumb circle are rendered only in
            // software, so the view opts out of hardware layers.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);

        progressDrawable = new GradientDrawable();
        progressDrawable.setShape(GradientDrawable.RECTANGLE);
        // Starts in the theme color; setSeekBarEnable swaps it to fbdColor when disabled.
        progressDrawable.setColor(themeColor);

        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(thumbColor);
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // make coordinate move center
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);

        // A gradient from setBackgroudShape keeps its own colors; otherwise the track is repainted
        // in bgProgressColor every frame.
        if (!needDrawBackgroud)
            backgroundDrawable.setColor(bgProgressColor);

        backgroundDrawable.setCornerRadius(bgCorner);
        backgroundDrawable.draw(canvas);

        if (!needDrawBackgroud) {
            progressDrawable.setCornerRadius(progressCorner);
            progressDrawable.draw(canvas);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        // The drawn radius is half of tRc's width, which initRect set to thumbRadius minus
        // touchOffset, while moveToPoint gives tRc a full thumbRadius vertically.
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        // The outline reuses the same paint, so the width from setThumbStroke and any shadow layer
        // apply to it too.
        if (strokeEnable) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar still consumes every event, so touches do not fall through to views
        // behind it.
        if (!isEnable)
            return true;

        ViewParent parent = getParent();
        // Shift to center-origin coordinates; for a 100x400 view a touch at (50, 40) becomes (0,
        // -160).
        float cX = event.getX() - halfW;
        float cY = event.getY() - halfH;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (clickOnThumb((int) cX, (int) cY)) {
                    isClickOnThumb = true;
                    // Keeps a scrolling parent from taking over while the thumb is dragged;
                    // released again on ACTION_UP.
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                } else {
                    lastX = cX;
                    lastY = cY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count only for a drag that began on the thumb; after a press elsewhere
                // they are ignored until release.
                if (isClickOnThumb) {
                    moveToPoint(cX, cY);
                    // After moveToPoint, proRc.top holds the clamped thumb center y, so it is the
                    // coordinate converted to progress.
                    callListener(proRc.top, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag, or a press that moved at least touchOffset on either axis, reports a
                // finish only when forceFinishCallBackEnable is set; anything else is a tap that
                // jumps the thumb to the touch point and reports a finish. Example: down at y -100
                // and up at y -95 with the same x is a tap.
                if (isClickOnThumb || (Math.abs(lastX - cX) >= touchOffset || Math.abs(lastY - cY) >= touchOffset)) {
                    if (forceFinishCallBackEnable) {
                        moveToPoint(cX, cY);
                        callListener(proRc.top, true);
                    }
                } else {
                    moveToPoint(cX, cY);
                    callListener(proRc.top, true);
                }

                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(false);
                isClickOnThumb = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void callListener(int coor, boolean isFinish) {
        // With halfH 200, progressOffset 0.8 and range 0 to 100, coordinate -80 gives 75.
        int res = coor2Progress(coor);
        // The stored progress and the change listener update only when the value really changes,
        // so repeated moves within one step report nothing.
        if (Math.abs(currentProgress - res) >= MOVE_PROCESS_SPACE) {
            currentProgress = res;
            if (!isFinish && null != changeListener) {
                changeListener.seekBarProgressListener(res);
            }
        }

        // The finish listener receives the result on every finishing call, even when the value has
        // not changed.
        if (isFinish && null != changeFinishListener) {
            changeFinishListener.seekBarProgressListener(res);
            // Snaps the thumb to the exact position of the reported progress; this happens only
            // when a finish listener is set.
            setProgress(res);
        }
    }

    public void setSeekBarEnable(boolean isAble) {
        // A repeated call with the same state does nothing and skips a redraw.
        if (this.isEnable == isAble)
            return;
        this.isEnable = isAble;

        // The color is applied only here, so a setBarFbdColor call shows at the next disable.
        int color = fbdColor;
        if (isAble)
            color = themeColor;

        progressDrawable.setColor(color);
        invalidate();
    }

    public void setThumbColor(int color) {
        // onDraw resets the paint color from thumbColor every frame, so the stored field is what
        // counts.
        paint.setColor(color);
        thumbColor = color;
    }

    public int getShadowRadiu() {
        return shadowRadiu;
    }

    public void setShadowRadiu(int shadowRadiu) {
        this.shadowRadiu = shadowRadiu;
        // Each shadow setter re-applies the whole shadow layer, so calling one also turns the
        // shadow back on after setThumbShadowEnable(false).
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowX() {
        return shadowX;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowY() {
        return shadowY;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
    }

    public void setThumbShadowEnable(boolean isEnable) {
        // Re-enabling restores the stored radius, offset and color.
        if (isEnable)
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        else
            paint.clearShadowLayer();
    }

    public void setThumbStroke(int width, int color) {
        // The width goes to the paint shared with the thumb fill.
        strokeEnable = true;
        paint.setStrokeWidth(width);
        strokeColor = color;
    }

    public void setBgCorner(int radius) {
        bgCorner = radius;
        backgroundDrawable.setCornerRadius(radius);
    }

    public void setProgressCorner(int radius) {
        progressCorner = radius;
        progressDrawable.setCornerRadius(progressCorner);
    }

    public void setThumbRadius(int radius) {
        // Takes effect the next time onMeasure runs initRect; -1 restores the width-based default.
        thumbRadius = radius;
    }

    public void setBgProgressHalfWidth(int width) {
        // Half width: the track spans from -width to +width around the center, so it is drawn
        // twice this wide.
        bgProgressWidth = width;
    }

    public void setProgressWidth(int width) {
        progressWidth = width;
    }

    public void setBarColor(int themeColor) {
        // Forces full opacity, e.g. 0x3e9cde becomes 0xff3e9cde.
        this.themeColor = 0xff000000 | themeColor;
        progressDrawable.setColor(this.themeColor);
    }

    public void setBarFbdColor(int fbdColor) {
        this.fbdColor = fbdColor;
    }

    public void setBackgroudShape(int startColor, int endColor) {
        // The new drawable gets bounds only when initRect runs on the next measure pass, and from
        // then on onDraw skips the progress drawable.
        needDrawBackgroud = true;
        int[] colors = {startColor, endColor};
        //实例化渐变Drawable对象
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /**
     * 设置进度改变完成监听器
     */
    public void setProgressChangeFinishListener(CustomSeekBarProgressListener listener) {
        changeFinishListener = listener;
    }

    /**
     * 设置进度改变监听器
     */
    public void setProgressChangeListener(CustomSeekBarProgressListener listener) {
        changeListener = listener;
    }

    /**
     * 设置控件允许移动的最大进度
     */
    public void setMaxProgress(int progress) {
        // Zero or negative maxima are ignored.
        if (progress > 0) {
            maxProgress = progress;
        }
    }

    /**
     * 设置控件允许移动的最小进度
     */
    public void setMinProgress(int progress) {
        minProgress = progress;
    }

    /**
     * 设置当前进度
     * 调用前，应该先调用setMaxProgress与setMinProgress设置最大最小进度
     */
    public void setProgress(int progress) {
        // Clamps into the min to max range; before the first measure halfH is 0, so the thumb
        // lands at 0 and initRect later re-places it from currentProgress.
        if (progress > maxProgress) {
            progress = maxProgress;
        } else if (progress < minProgress) {
            progress = minProgress;
        }
        if (!isPrepearToMove) {
            currentProgress = progress;
            moveToPoint(0, progress2Coor(progress));
        }
    }

    /**
     * 强制在ACTION_UP中调用进度完成监听器
     * 默认ACTION_UP只在未按住滑块且移动不超出一定范围时调用
     * 默认值为false
     */
    public void setForceFinishCallBackEnable(boolean enable) {
        forceFinishCallBackEnable = enable;
    }

    /**
     * 不能随便设置
     * 设置进度条偏移中心的偏移量。
     * 事实上，就是在计算百分比的时候分母多乘的一个系数。
     * 只接受0.5到1之间的值
     */
    public void setProgressOffset(float offset) {
        // Values outside 0.5 to 1 are silently ignored.
        if (offset >= 0.5f && offset <= 1f)
            progressOffset = offset;
    }

    /**
     * 不能随便设置
     * 设置滑块超出进度条的长度
     * 不能超过半径
     * 滑块边缘超出进度条的上方的长度
     */
    public void setThumbOffset(float offset) {
        thumbOffset = offset;
    }

    /**
     * 获取当前进度
     */
    public int getProgress() {
        return currentProgress;
    }

    protected int coor2Progress(float y) {
        // Distance below the top end of travel: y = -halfH*progressOffset maps to maxProgress and
        // the bottom end to minProgress. Example: halfH 200, offset 0.8, range 0 to 100, y 0 gives
        // deltaY 160 and progress round(100*160/320) = 50.
        float deltaY = halfH * progressOffset - y;
        int progress = minProgress + Math.round((maxProgress - minProgress) * deltaY / (2 * halfH * progressOffset));
        return progress;
    }

    protected float progress2Coor(int progress) {
        // Inverse of coor2Progress: progress 75 with halfH 200, offset 0.8 and range 0 to 100
        // gives pY 240, then 160 - 240 = -80.
        float pY = halfH * progressOffset * 2 * (progress - minProgress) / (maxProgress - minProgress);
        pY = halfH * progressOffset - pY;
        return pY;
    }

    private boolean clickOnThumb(int x, int y) {
        return tRc.contains(x, y);
    }

    private void moveToPoint(float x, float y) {
        // Clamps the thumb center to within ±halfH*progressOffset, e.g. ±160 for halfH 200 at
        // offset 0.8; x is not used, so the thumb stays horizontally centered.
        int limitest = (int) (halfH * progressOffset);
        if (y > limitest)
            y = limitest;
        else if (y < -limitest)
            y = -limitest;
        tRc.top = (int) y - thumbRadius;
        tRc.bottom = (int) (thumbRadius + y);
        // The filled bar runs from the thumb center down to its fixed bottom, so a higher thumb
        // gives a longer bar.
        proRc.top = (int) y;

        progressDrawable.setBounds(proRc);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // AT_MOST takes the offered size; UNSPECIFIED reuses the current size, which is 0 on
            // the first pass, so initRect skips and nothing is laid out until a real size arrives.
            width = widthMode == MeasureSpec.AT_MOST ? widthSize : getWidth();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = heightMode == MeasureSpec.AT_MOST ? heightSize : getHeight();
        }

        // Rect geometry is rebuilt on every measure pass, which is when the size-dependent setters
        // take effect.
        initRect(width, height);

        setMeasuredDimension(width, height);
    }

    private void initRect(int w, int h) {
        if (w <= 0 || h <= 0)
            return;
        halfH = (int) (0.5 * h);
        halfW = (int) (0.5 * w);

        // Unset values derive from the size; for a 100x400 view halfW is 50, giving thumbRadius
        // 32, bar half widths round(3.0) = 3 and thumbOffset 16.
        if (thumbRadius == DEFAULT_THUMB_SIZE)
            thumbRadius = (int) (0.65f * halfW);

        if (bgProgressWidth == DEFAULT_PROGRESS_SIZE)
            bgProgressWidth = Math.round(0.06f * halfW);

        if (progressWidth == DEFAULT_PROGRESS_SIZE)
            progressWidth = Math.round(0.06f * halfW);

        if (thumbOffset == DEFAULT_THUMB_OFFSET)
            thumbOffset = 0.5f * thumbRadius;

        // Thumb rect inset by touchOffset, e.g. ±22 for radius 32; moveToPoint later sets its top
        // and bottom to thumbRadius around the thumb y.
        tRc.top = -(thumbRadius - touchOffset);
        tRc.left = -(thumbRadius - touchOffset);
        tRc.right = (thumbRadius - touchOffset);
        tRc.bottom = (thumbRadius - touchOffset);
        // The track reaches thumbOffset past each end of travel, e.g. -176 to 176 for halfH 200,
        // offset 0.8, thumbOffset 16.
        bgRc.top = -(int) (halfH * progressOffset + thumbOffset);
        bgRc.left = -bgProgressWidth;
        bgRc.right = -bgRc.left;
        bgRc.bottom = -bgRc.top;
        // Only the top is moved later, by moveToPoint.
        proRc.top = 0;
        proRc.left = -progressWidth;
        proRc.right = progressWidth;
        proRc.bottom = (int) (halfH * progressOffset + thumbOffset);

        backgroundDrawable.setBounds(bgRc);
        progressDrawable.setBounds(proRc);

        // Re-places the thumb now that halfH is known, since setProgress calls before measuring
        // had no size to work with.
        setProgress(currentProgress);
    }
}
