/*
 * Draws a horizontal seek bar made of a rounded background bar, a filled progress bar, a circular
 * thumb and an optional number above the thumb, all laid out around an origin at the view's
 * center. Each onDraw runs initRect, which sizes everything from the current width and height and
 * then calls setProgress, so the thumb and progress bar are rebuilt from currentProgress on every
 * draw. Touch events are shifted into the same centered frame. Dragging near the thumb, or tapping
 * elsewhere, moves it through moveToPoint. callListener then turns the progress bar's right edge
 * back into a value with coor2Progress and notifies the listeners.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class HorizontalProgressTextSeekbar extends View
{
    
    /**
     * Callback for progress values: one instance can be registered for changes during a drag and
     * another for the value when the finger lifts.
     */
    public interface CustomHSeekBarProgressListener
    {
        public void seekBarProgressListener(int progress);
    }
    
    private static final int DEFAULT_BGCOLOR = 0x66000000;
    
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF28AAE6;
    private static final int DEFAULT_FBD_COLOR = 0x66000000;
    private static final int DEFAULT_SHADOW_COLOR = 0xFFCFCFCF;//阴影颜色
    private static final int DEFAULT_SHADOW_RADIU = 2;      //阴影半径
    private static final int DEFAULT_SHADOW_Y = 0;      //阴影偏移量
    private static final int DEFAULT_SHADOW_X = 0;      //阴影偏移量
    
    /**
     * Also the sentinel initRect checks for both bar half-widths: a width still equal to 10 is
     * replaced by 9% of half the height.
     */
    private static final int DEFAULT_PROGRESS_SIZE = 10; //进度条半宽
    /**
     * Minimum change in progress before callListener stores a new value; at 1, any integer
     * difference counts.
     */
    private static final int MOVE_PROCESS_SPACE = 1;
    /**
     * Marks the thumb radius as unset; initRect then makes it 60% of half the height.
     */
    private static final int DEFAULT_THUMB_SIZE = -1;
    private static final int DEFAULT_THUMB_COLOR = Color.WHITE;
    private static final int DEFAULT_MAX_PROGRESS = 100;
    /**
     * Share of the half-width the thumb may travel on each side of the center; 0.8 on a 1000 px
     * wide view gives ±400 px.
     */
    private static final float DEFAULT_PROGRESS_OFFSET = 0.8f;
    /**
     * Pixels by which both bars extend past each end of the thumb's travel range.
     */
    private static final float DEFAULT_THUMB_OFFSET = 15f;
    
    /**
     * 是否可以点击
     **/
    private boolean isEnable = true;
    
    /**
     * 是否需要描边
     **/
    private boolean strokeEnable = true;
    
    /**
     * 描边颜色
     **/
    private int strokeColor = DEFAULT_PROGRESS_COLOR;
    
    /**
     * Centered touch point of an ACTION_DOWN that missed the thumb, compared on ACTION_UP to tell
     * a tap from a swipe.
     */
    private float lastX, lastY;
    /**
     * 触摸偏移量
     **/
    private int touchOffset = 50;
    /**
     * Thumb, background bar and progress bar bounds, all relative to the view's center.
     */
    private Rect tRc, bgRc, proRc;
    private Paint paint;
    
    /**
     * 控件进度比例
     **/
    private float progressOffset = DEFAULT_PROGRESS_OFFSET;
    /**
     * thumb超过底线的距离
     **/
    private float thumbOffset = DEFAULT_THUMB_OFFSET;
    /**
     * 最大进度值
     **/
    private int maxProgress = DEFAULT_MAX_PROGRESS;
    /**
     * 最小进度值
     **/
    private int minProgress = 0;
    
    /**
     * Half the view's width and height, refreshed by initRect on each draw; zero until the first
     * draw with a nonzero size.
     */
    private int halfW, halfH;
    
    /**
     * 当前进度
     **/
    private int currentProgress;
    
    private int themeColor = DEFAULT_PROGRESS_COLOR;
    private int fbdColor = DEFAULT_FBD_COLOR;
    private int bgProgressColor = DEFAULT_BGCOLOR;
    private int thumbColor = DEFAULT_THUMB_COLOR;
    
    /**
     * 阴影半径
     **/
    private int shadowRadiu = DEFAULT_SHADOW_RADIU;
    /**
     * 阴影偏移量
     **/
    private int shadowX = DEFAULT_SHADOW_X;
    /**
     * 阴影偏移量
     **/
    private int shadowY = DEFAULT_SHADOW_Y;
    /**
     * 阴影颜色
     **/
    private int shadowColor = DEFAULT_SHADOW_COLOR;
    /**
     * 底部进度条样式
     **/
    private GradientDrawable backgroundDrawable, progressDrawable;
    
    /**
     * 是否使用自定义进度条样式
     **/
    private boolean needDrawBackgroud = false;
    
    private int thumbRadius = DEFAULT_THUMB_SIZE;
    /**
     * 底部进度条半宽
     **/
    private int bgProgressWidth = DEFAULT_PROGRESS_SIZE;
    /**
     * 当前进度条半宽
     **/
    private int progressWidth = DEFAULT_PROGRESS_SIZE;
    
    /**
     * 底部进度条圆角
     **/
    private int bgCorner = DEFAULT_PROGRESS_SIZE;
    /**
     * 当前进度条圆角
     **/
    private int progressCorner = DEFAULT_PROGRESS_SIZE;
    
    /**
     * 是否显示滑杆上的进度值
     **/
    private boolean mIsShowProgressText = true;
    private Paint mProgressTextPaint = null;
    private int mProgressTextSize = 40;
    
    /**
     * 进度条上的进度值的颜色
     */
    private int progressTextColor = Color.WHITE;
    /**
     * 文本描边的大小
     */
    private int progressTextStroke = 10;
    
    /**
     * toumb被拖放的监听
     **/
    private CustomHSeekBarProgressListener changeListener = null;
    /**
     * Called only on ACTION_UP, with the final progress even when it did not change.
     */
    private CustomHSeekBarProgressListener changeFinishListener = null;
    
    /**
     * 控件进度值文本的x值
     **/
    private float progressTextX;
    /**
     * 判断当前触摸点是否在浮动块上
     **/
    private boolean isClickOnThumb = false;
    /**
     * 为true时setProgress不更新进度
     **/
    private boolean isPrepearToMove = false;
    
    public HorizontalProgressTextSeekbar(Context context)
    {
        super(context);
        initView(context);
    }
    
    public HorizontalProgressTextSeekbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView(Context context)
    {
        // Shadow layers on shapes are not drawn by hardware-accelerated canvases on older API
        // levels, so a software layer keeps the thumb's shadow visible.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

		// No bounds are set here; initRect assigns them on each draw.
		backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		progressDrawable = new GradientDrawable();
		progressDrawable.setShape(GradientDrawable.RECTANGLE);
		progressDrawable.setColor(DEFAULT_PROGRESS_COLOR);
        
        tRc = new Rect();
        bgRc = new Rect();
        proRc = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(DEFAULT_THUMB_COLOR);
        paint.setShadowLayer(DEFAULT_SHADOW_RADIU, DEFAULT_SHADOW_X, DEFAULT_SHADOW_Y, DEFAULT_SHADOW_COLOR);
        mProgressTextPaint = new Paint();
        mProgressTextPaint.setColor(progressTextColor);
        mProgressTextPaint.setAntiAlias(true);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Recomputing the geometry on every draw keeps it in step with the size and puts the thumb
        // back at currentProgress, so the drawn thumb follows the stored integer progress rather
        // than the raw finger position.
        initRect(getWidth(), getHeight());
        canvas.save();
        canvas.translate(getWidth() / 2, getHeight() / 2);
        // Once setBackgroudShape has installed a gradient, no solid color is applied and the
        // progress bar is skipped, so only the gradient bar and the thumb appear.
        if (!needDrawBackgroud)
        {
            backgroundDrawable.setColor(bgProgressColor);
            
        }

		backgroundDrawable.setCornerRadius(bgCorner);
		backgroundDrawable.draw(canvas);
		if (!needDrawBackgroud){
			progressDrawable.setCornerRadius(progressCorner);
			progressDrawable.draw(canvas);
		}

        // The same paint draws the thumb twice, first a fill in thumbColor and then an outline in
        // strokeColor; its shadow layer applies to both passes.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(thumbColor);
        canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        
        if (strokeEnable)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle(tRc.centerX(), tRc.centerY(), tRc.width() / 2, paint);
        }
        
        // No text is drawn at progress 0 or below.
        if (true == mIsShowProgressText && currentProgress > 0) // 进度值
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                mProgressTextPaint.setTextSize(mProgressTextSize);
                mProgressTextPaint.setStrokeWidth(progressTextStroke);
            }
            else
            {
            	// Below Honeycomb the text size and stroke come from shadowRadiu: 4 and 1 px with
            	// the default radius of 2.
            	mProgressTextPaint.setTextSize(shadowRadiu * 2);
                mProgressTextPaint.setStrokeWidth(shadowRadiu/2);
            }
            
            // Centers the text on the thumb's x by its measured width. The baseline sits
            // thumbRadius plus shadowRadiu above the center line, e.g. -39 for a 37 px thumb.
            float j = mProgressTextPaint.measureText("" + currentProgress);
            canvas.drawText("" + currentProgress, progressTextX - j / 2.0F, -(thumbRadius + shadowRadiu), mProgressTextPaint);
        }
        canvas.restore();
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When disabled, events are still consumed because true is returned, but they are ignored.
        if (isEnable)
        {
            ViewParent p = getParent();
            float x = event.getX() - halfW;
            float y = event.getY() - halfH;
            switch (event.getAction())
            {
            
                case MotionEvent.ACTION_DOWN:
                    // A hit within touchOffset (50 px) around the thumb starts a drag. The parent
                    // is asked not to intercept, so a scrolling container does not take over the
                    // move.
                    if (clickOnThumb((int) x, (int) y))
                    {
                        isClickOnThumb = true;
                        if (null != p)
                        {
                            p.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    else
                    {
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A release counts as a tap when the finger moved less than touchOffset / 5 in
                    // both axes (10 px by integer division), and the thumb then jumps to the tap
                    // point. Longer swipes away from the thumb move nothing but still report a
                    // finish.
                    if (!isClickOnThumb && Math.abs(lastX - x) < touchOffset / 5 && Math.abs(lastY - y) < touchOffset / 5)
                    {
                        moveToPoint(x, y);
                    }
                    // proRc.right holds the x the thumb was last placed at, so it is the
                    // coordinate turned into the final progress.
                    callListener(proRc.right, true);
                    if (null != p)
                    {
                        p.requestDisallowInterceptTouchEvent(false);
                    }
                    isClickOnThumb = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isClickOnThumb)
                    {
                        moveToPoint(x, y);
                        callListener(proRc.right, false);
                    }
                    break;
            }
        }
        return true;
    }
    
    //回调监听
    private void callListener(int coor, boolean isFinish)
    {
        // The value is stored only when it differs from currentProgress by at least
        // MOVE_PROCESS_SPACE. The drag listener hears only about such changes, and never on
        // release.
        int progress = coor2Progress(coor);
        if (Math.abs(currentProgress - progress) >= MOVE_PROCESS_SPACE)
        {
            currentProgress = progress;
            if (!isFinish)
            {
                if (null != changeListener)
                {
                    changeListener.seekBarProgressListener(progress);
                }
            }
        }
        // On release the finish listener gets the value whether or not it changed, and setProgress
        // then puts the thumb at that value's exact coordinate.
        if (isFinish)
        {
            //松开时回调监听
            if (null != changeFinishListener)
            {
                changeFinishListener.seekBarProgressListener(progress);
                //更新本地进度
                setProgress(progress);
            }
        }
    }
    
    public void setSeekBarEnable(boolean enable)
    {
        if (isEnable != enable)
        {
            isEnable = enable;
            // Disabling recolors the progress bar with fbdColor; enabling restores themeColor.
            int color = isEnable ? themeColor : fbdColor;
            progressDrawable.setColor(color);
            invalidate();
        }
    }
    
    public void setThumbColor(int color)
    {
        paint.setColor(color);
        thumbColor = color;
    }
    
    public int getShadowRadiu()
    {
        return shadowRadiu;
    }
    
    /**
     * Each shadow setter rebuilds the paint's shadow layer from all four shadow fields, so
     * changing one keeps the other three.
     */
    public void setShadowRadiu(int shadowRadiu)
    {
        this.shadowRadiu = shadowRadiu;
        paint.setShadowLayer(this.shadowRadiu, shadowX, shadowY, shadowColor);
    }
    
    public int getShadowX()
    {
        return shadowX;
    }
    
    public void setShadowX(int shadowX)
    {
        this.shadowX = shadowX;
        paint.setShadowLayer(shadowRadiu, this.shadowX, shadowY, shadowColor);
    }
    
    public int getShadowY()
    {
        return shadowY;
    }
    
    public void setShadowY(int shadowY)
    {
        this.shadowY = shadowY;
        paint.setShadowLayer(shadowRadiu, shadowX, this.shadowY, shadowColor);
    }
    
    public int getShadowColor()
    {
        return shadowColor;
    }
    
    public void setShadowColor(int shadowColor)
    {
        this.shadowColor = shadowColor;
        paint.setShadowLayer(shadowRadiu, shadowX, shadowY, this.shadowColor);
    }
    
    public void setThumbShadowEnable(boolean enable)
    {
        if (enable)
        {
            paint.setShadowLayer(shadowRadiu, shadowX, shadowY, shadowColor);
        }
        else
        {
        	paint.clearShadowLayer();
        }
    }
    
    public void setThumbStroke(int strokeSize, int strokeColor)
    {
        strokeEnable = true;
        // The width goes on the shared thumb paint. The fill pass ignores it, so it only affects
        // the outline.
        paint.setStrokeWidth(strokeSize);
        this.strokeColor = strokeColor;
    }
    
    public void setBgCorner(int radiu)
    {
        this.bgCorner = radiu;
        backgroundDrawable.setCornerRadius(radiu);
        
    }
    
    public void setProgressCorner(int radiu)
    {
        this.progressCorner = radiu;
        progressDrawable.setCornerRadius(radiu);
    }
    
    public void setIsShowProgressText(boolean isShowProgressText)
    {
        mIsShowProgressText = isShowProgressText;
    }
    
    public void setThumbRadius(int thumbRadius)
    {
        this.thumbRadius = thumbRadius;
    }
    
    public void setBgProgressHalfWidth(int width)
    {
        bgProgressWidth = width;
    }
    
    public void setProgressWidth(int width)
    {
        progressWidth = width;
    }
    
    /**
     * @param color 颜色，alpha 固定为不透明
     */
    public void setBarColor(int color)
    {
        // OR-ing in 0xFF000000 forces full opacity, so 0x28AAE6 becomes 0xFF28AAE6.
        themeColor = 0xFF000000 | color;
        progressDrawable.setColor(themeColor);
        
    }
    
    public void setBarFbdColor(int fbdColor)
    {
        // Used only when setSeekBarEnable switches the bar from enabled to disabled.
        this.fbdColor = fbdColor;
        
    }
    
    public void setBackgroudShape(int startColor, int endColor)
    {
        needDrawBackgroud = true;
        int[] colors = new int[]
        {
                startColor, endColor
        };
        // The new drawable has no bounds or corner radius yet; onDraw and initRect supply both.
        backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        
    }
    
    public void setProgressChangeFinishListener(CustomHSeekBarProgressListener listener)
    {
        changeFinishListener = listener;
    }
    
    public void setProgressChangedListener(CustomHSeekBarProgressListener listener)
    {
        changeListener = listener;
    }
    
    /**
     * Neither bound clamps currentProgress at once; the next draw's setProgress(currentProgress)
     * brings it into the new range.
     */
    public void setMaxProgress(int max)
    {
        maxProgress = max;
    }
    
    public void setMinProgress(int min)
    {
        minProgress = min;
    }
    
    public void setProgress(int progress)
    {
        // Clamps into [minProgress, maxProgress]; with the defaults, 150 becomes 100 and -5
        // becomes 0.
        if (progress > maxProgress)
        {
            progress = maxProgress;
        }
        
        if (progress < minProgress)
        {
            progress = minProgress;
        }
        
        // Before the first layout halfW is 0, so the thumb lands at the center until onDraw reruns
        // this with the real width.
        if (!isPrepearToMove)
        {
            currentProgress = progress;
            float x = progress2Coor(progress);
            moveToPoint(x, 0);
        }
        
    }
    
    public void setProgressTextColor(int color)
    {
        progressTextColor = color;
        mProgressTextPaint.setColor(color);
    }
    
    public void setProgressOffset(float offset)
    {
        // Values outside 0.5 to 1 are ignored without notice.
        if (offset < 0.5f || offset > 1)
        {
            return;
        }
        progressOffset = offset;
    }
    
    /**
     * 控制进度的thumb超过底线的距离
     */
    public void setThumbOffset(float offset)
    {
        thumbOffset = offset;
    }
    
    public int getProgress()
    {
        return currentProgress;
    }
    
    protected int coor2Progress(float coor)
    {
        // Inverse of progress2Coor. Shifting by the right end of travel makes cx run from -mx to
        // 0, which maps to minProgress..maxProgress. With halfW 500 and offset 0.8, coor 0 gives
        // cx -400 and round(-400 * 100 / 800) + 100 = 50.
        float cx = coor - halfW * progressOffset;
        float mx = 2 * halfW * progressOffset;
        
        return Math.round(cx * (maxProgress - minProgress) / mx) + maxProgress;
    }
    
    protected float progress2Coor(int progress)
    {
        float mx = 2 * halfW * progressOffset;
        // Linear map from progress onto the travel range ±halfW·progressOffset. With halfW 500,
        // offset 0.8 and range 0..100, progress 25 gives 800 * 0.25 - 400 = -200. Assumes
        // maxProgress differs from minProgress.
        float coor = mx * (progress - minProgress) / (maxProgress - minProgress) - (halfW * progressOffset);
        
        return coor;
    }
    
    private boolean clickOnThumb(int x, int y)
    {
        // The expanded box is half-open: its left and top edges count as hits, its right and
        // bottom edges do not.
        if (x < (tRc.left - touchOffset) || x >= (tRc.right + touchOffset))
        {
            return false;
        }
        
        if (y < (tRc.top - touchOffset) || y >= (tRc.bottom + touchOffset))
        {
            return false;
        }
        
        return true;
    }
    
    private void moveToPoint(float x, float y)
    {
        
        // Clamps x to the travel range. y is not used, so the thumb stays on the center line.
        int off = (int) (halfW * progressOffset);
        if (x > off)
        {
            x = off;
        }
        else if (x < -off)
        {
            x = -off;
        }
        
        // Only the thumb's horizontal bounds and the progress bar's right edge move; the progress
        // bar keeps its left edge at the start of the background bar.
        tRc.left = (int) x - thumbRadius;
        tRc.right = (int) (x + thumbRadius);
        proRc.right = (int) x;
        progressDrawable.setBounds(proRc);
        progressTextX = x;
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // Unless the height is given EXACTLY, it is an eighth of the width, e.g. 125 px for a 1000
        // px wide view.
        int heightMeasure = widthSize / 8;
        if (heightMode == MeasureSpec.EXACTLY)
        {
            heightMeasure = heightSize;
        }
        
        setMeasuredDimension(widthSize, heightMeasure);
    }
    
    private void initRect(int w, int h)
    {
        if (w > 0 && h > 0)
        {
            halfH = (int) (h * 0.5f);
            halfW = (int) (w * 0.5f);
            // Unset sizes are derived from the height. With height 125, halfH is 62, the thumb
            // radius is (int)(37.2) = 37 and both bar half-widths are round(5.58) = 6. The
            // computed radius is never -1, so later draws keep it.
            if (thumbRadius == DEFAULT_THUMB_SIZE)
            {
                thumbRadius = (int) (halfH * 0.6f);
            }
            if (bgProgressWidth == DEFAULT_PROGRESS_SIZE)
            {
                bgProgressWidth = Math.round((halfH * 0.09f));
            }
            if (progressWidth == DEFAULT_PROGRESS_SIZE)
            {
                progressWidth = Math.round((halfH * 0.09f));
            }
            // The thumb starts centered; setProgress below moves it to currentProgress.
            tRc.top = -thumbRadius;
            tRc.left = -thumbRadius;
            tRc.right = thumbRadius;
            tRc.bottom = thumbRadius;
            
            bgRc.top = -bgProgressWidth;
            // Half the bar's length is the travel range plus thumbOffset: (int)(500 * 0.8 + 15) =
            // 415 for a 1000 px view.
            bgRc.left = -(int) (halfW * progressOffset + thumbOffset);
            bgRc.right = -bgRc.left;
            bgRc.bottom = -bgRc.top;
            
            proRc.top = -progressWidth;
            // The progress bar starts at full length; moveToPoint, reached through setProgress,
            // then cuts its right edge to the thumb's x.
            proRc.left = -(int) (halfW * progressOffset + thumbOffset);
            proRc.right = (int) (halfW * progressOffset + thumbOffset);
            proRc.bottom = -proRc.top;
            
            backgroundDrawable.setBounds(bgRc);
            progressDrawable.setBounds(proRc);
            setProgress(currentProgress);

        }
    }
}
