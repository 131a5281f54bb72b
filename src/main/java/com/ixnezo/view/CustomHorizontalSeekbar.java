/*
 * Draws a horizontal track with a round thumb centred in the view, and maps the thumb's horizontal
 * position to a progress value from 0 at the left end to maxProcess at the right end. onMeasure
 * calls initRect, which takes half the view size as the origin and builds both rectangles around
 * it; onDraw then translates the canvas to that origin. Until the first touch, onDraw places the
 * thumb from currentProcess through initPoint; after that, onTouchEvent and setProcess move it
 * through moveToPoint. callListener turns the thumb centre back into currentProcess and reports it
 * to the change listener while dragging and to the finish listener on release.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * 左右拖动的自定义seek bar
 *
 */
public class CustomHorizontalSeekbar extends View {
    /**
     * Smallest change in progress, counted in whole steps of maxProcess, that callListener stores
     * and reports; with 1, any change of one step or more counts.
     */
    private static final int MOVE_PROCESS_SPACE = 1;//输出变化的进位；


    /**
     * When false, onTouchEvent ignores every touch and the thumb stroke uses fbdColor.
     */
    private boolean isEnable = true;
    private boolean isClicked = false;
    /**
     * It scales halfW, so the track spans plus or minus halfW*offset around the centre; with a 400
     * px width and 0.85 that is plus or minus 170.
     */
    private float offset = 0.85f;                 // 滑轮滑动区域与控件边缘的距离 比例；（0.5 - 1.0）
    private int maxProcess = 100;
    private int currentProcess = 0;
    private int themeColor = 0xff28aae6;
    private int fbdColor = 0xffa0a0a0;
    /**
     * Half of the measured height and width, set in initRect; touch points are shifted by them
     * into the centred coordinates used by tRc and proRc.
     */
    private int halfH, halfW;


    /**
     * Half the thumb's side in pixels: tRc spans plus or minus thumbRadius around the thumb
     * centre.
     */
    private int thumbRadius = 45;
    private int thumbStroke = 5;
    /**
     * Half the track height: proRc spans plus or minus processSpace vertically.
     */
    private int processSpace = 20;
    private int processCorner = 36;

    /**
     * Both rectangles use centred coordinates, with (0,0) at the view centre; tRc's left and right
     * move with the thumb, while its top and bottom and all of proRc are set only in initRect.
     */
    private Rect tRc, proRc;
    private GradientDrawable thumbDrawable;
    private GradientDrawable processDrawable;


    private CustomSeekBarProcessListener changeListener = null;
    private CustomSeekBarProcessListener changeFinishListener = null;
    /**
     * Set on ACTION_DOWN only when the press lands on the thumb; ACTION_MOVE drags only while it
     * is set, and setProcess is ignored meanwhile.
     */
    private boolean isPrepearToMove = false;

    /**
     * Builds the thumb as a white oval with a themeColor stroke and the track as a grey
     * left-to-right gradient rectangle; their bounds are left to initRect.
     */
    private void initView(Context ctx) {
        // 外观
        GradientDrawable tmp = new GradientDrawable();
        tmp.setStroke(thumbStroke, themeColor);
        tmp.setShape(GradientDrawable.OVAL);
        tmp.setSize(thumbRadius, thumbRadius);
        tmp.setColor(0xffffffff);
        thumbDrawable = tmp;

        // 背景
        tmp = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xff9a9a9a, 0xfff2f2f2 });
        tmp.setShape(GradientDrawable.RECTANGLE);
        tmp.setCornerRadius(processCorner);
        processDrawable = tmp;

        tRc = new Rect();
        proRc = new Rect();
    }

    public CustomHorizontalSeekbar(Context context) {
        super(context);
        initView(context);
    }

    public CustomHorizontalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Moves the origin to the view centre so that the drawables, whose bounds are centred on
        // (0,0), land in the middle.
        canvas.translate(canvas.getWidth() / 2, canvas.getHeight() / 2);

        processDrawable.draw(canvas);
        if (!isClicked){
            // Before any touch the thumb follows currentProcess, so a setProcess call or a
            // re-measure shows up here.
            initPoint();
        }
        thumbDrawable.draw(canvas);


    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once set, this flag is never cleared. After the first touch, onDraw stops recomputing
        // the thumb from currentProcess, and the thumb stays where moveToPoint or the last measure put it.
        isClicked = true;
        if (isEnable) {
            // Touch coordinates are shifted so that the view centre is (0,0), as in tRc.
            float x = event.getX() - halfW;
            float y = event.getY() - halfH;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press on the thumb arms dragging; a press elsewhere jumps the thumb to the
                    // press point but reports nothing until ACTION_UP.
                    boolean rg = clickOnThumb((int) x, (int) y);
                    if (rg)
                        isPrepearToMove = true;
                    else {
                        moveToPoint(x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isPrepearToMove) {
                        moveToPoint(x, y);
                        // Each move reports the new progress to the change listener if it differs
                        // by at least MOVE_PROCESS_SPACE.
                        callListener(tRc.centerX(), false);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    // Release always reports to the finish listener, including after a tap that
                    // only jumped the thumb.
                    callListener(tRc.centerX(), true);
                    isPrepearToMove = false;
                    break;

            }
        }
        return true;
    }

    /**
     * Converts the thumb centre to progress and inverts it so the left end is 0. With halfW 200,
     * offset 0.85 and max 100, a centre at -68 gives coor2Process 70 and progress 30. The change
     * listener fires only for moves; the finish listener fires on every finish call with
     * currentProcess, whether or not it changed.
     */
    private void callListener(int coor, boolean is_finish) {
        int process = maxProcess - coor2Process(coor);
        if (Math.abs(currentProcess - process) >= MOVE_PROCESS_SPACE) {
            currentProcess = process;
            if(!is_finish){//取消move事件的回调
                if (changeListener != null) {
                    changeListener.seekBarProcessListener(currentProcess);
                }
            }
        }
        if (is_finish) {
            if (changeFinishListener != null) {
                changeFinishListener.seekBarProcessListener(currentProcess);
            }
        }
    }

    /**
     * Switches the thumb stroke between themeColor and fbdColor; repeating the current state does
     * nothing.
     */
    public void setSeekBarEnable(boolean enable) {
        if (isEnable != enable) {
            isEnable = enable;
            int clr = 0xff000000;
            if (isEnable)
                clr = themeColor;
            else
                clr = fbdColor;
            thumbDrawable.setStroke(thumbStroke, clr);
            invalidate();
        }
    }

    /**
     * 设置进度条背景圆角.
     * @param ang 圆角半径
     * */
    public void setProcessCorner(int ang) {
        // initRect sets the corner to half the view height on every measure, so this value lasts
        // only until then.
        processCorner = ang;
        processDrawable.setCornerRadius(processCorner);
    }

    /**
     * 设置滑块半径
     * */
    public void setThumbRadius(int radius) {
        // Stored only; it takes effect when tRc is next recomputed, and the thumb height changes
        // only in initRect.
        thumbRadius = radius;
    }

    /**
     * 设置滑块粗细（线条的粗细）
     * */
    public void setThumbStroke(int strk) {
        thumbStroke = strk;
        // Always uses themeColor, even while the bar is disabled.
        thumbDrawable.setStroke(thumbStroke, themeColor);
    }

    /**
     * 滑轮滑动区域中心 与背景的空隙
     */
    public void setProcessSpace(int space) {
        // Stored only; proRc picks it up at the next initRect.
        processSpace = space;
    }

    /**
     * 设置seekbara原色
     */
    public void setBarColor(int rgb) {
        // The alpha is forced to opaque. An enabled bar shows the new colour at once; a disabled
        // one shows it when it is enabled again.
        themeColor = 0xff000000 | rgb;
        if (isEnable) {
            thumbDrawable.setStroke(thumbStroke, themeColor);
            invalidate();
        }
    }

    /**
     * 设置seekbar灰色
     */
    public void setBarFbdColor(int rgb) {
        // Stored as given, without the forced alpha that setBarColor applies; used when
        // setSeekBarEnable next disables the bar.
        fbdColor = rgb;
    }

    public void setProcessChangeFinishListener(CustomSeekBarProcessListener l) {
        changeFinishListener = l;
    }

    public void setProcessChangeListener(CustomSeekBarProcessListener l) {
        changeListener = l;
    }

    /**
     * 设置最大进度
     */
    public void setMaxProcess(int max) {
        // Zero and negative values are ignored, which keeps the divisions in coor2Process and
        // process2Coor away from zero.
        if (max > 0)
            maxProcess = max;
    }

    /**
     * 设置当前进度.同时，会更改回调的值
     */
    public void setProcess(int process) {
        if (!isPrepearToMove && process >= 0 && process <= maxProcess) {
            // Stores the value as given, matching what getProcess reports after a drag.
            // For example, setProcess(30) with max 100 stores 30 and places the thumb left of
            // centre.
            currentProcess = process;
            float pos = process2Coor(maxProcess - currentProcess);
            moveToPoint(pos, 0);
        }
    }

    /**
     * 设置滑轮滑动区域 左右两边的间距。 默认0.85.
     */
    public void setOffset(float off) {
        // Out-of-range values are ignored. coor2Process, process2Coor and the thumb clamps read
        // the new value at once, while proRc keeps its old width until initRect.
        if (off >= 0.5f && off <= 1.0f)
            offset = off;
    }

    public int getProcess() {
        return currentProcess;
    }


    /**
     * Maps a centred x to a count from the right end: (halfW*offset - coor) * max /
     * (2*halfW*offset), rounded. With halfW 200 and offset 0.85, -68 gives 238*100/340 = 70.
     */
    protected int coor2Process(float coor) {
        float diff = halfW *offset - coor;// max ~ -max
        return Math.round((diff * maxProcess / (halfW * 2 * offset)));
    }

    /**
     * Inverse of coor2Process: 0 maps to the right end, +halfW*offset, and maxProcess to the left
     * end; callers pass maxProcess minus the progress.
     */
    protected float process2Coor(int process) {

        return halfW * offset - (halfW * offset * 2) * process / maxProcess;
    }

    private boolean clickOnThumb(int x, int y) {
        return tRc.contains(x, y);
    }

    /**
     * Places the thumb from currentProcess, clamped to the track ends; unlike moveToPoint it does
     * not invalidate, since it runs from onDraw and initRect.
     */
    private void initPoint() {
        float pos = process2Coor(maxProcess - currentProcess);
        int max = (int) (halfW * offset);
        if(pos > max){
            pos = max;
        }else if(pos < -max){
            pos = -max;
        }
        tRc.left = (int) pos - thumbRadius;
        tRc.right = (int) (pos + thumbRadius);

        thumbDrawable.setBounds(tRc);
    }

    /**
     * Centres the thumb horizontally at x, clamped to plus or minus halfW*offset, and requests a
     * redraw; y is not used.
     */
    private void moveToPoint(float x, float y) {
        int max = (int) (halfW * offset);
        if(x > max){
            x = max;
        }else if(x < -max){
            x = -max;
        }
        tRc.left = (int) x - thumbRadius;
        tRc.right = (int) (x + thumbRadius);
        thumbDrawable.setBounds(tRc);
        invalidate();
    }

    private int measureSize(int inSpec) {
        int mode = MeasureSpec.getMode(inSpec);
        int size = MeasureSpec.getSize(inSpec);
        // Only UNSPECIFIED and EXACTLY keep the given size. AT_MOST becomes 0, which falls back to
        // View's default measuring; initRect then uses the measured size.
        if (mode == MeasureSpec.UNSPECIFIED) {
            //任意大小
        } else if (mode == MeasureSpec.EXACTLY) {
            //EXACTLY 精确大小
        } else {
            //AT_MOST 最大化
            size = 0;
        }

        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);

        // A 0 from measureSize means View's default measure is used, after which initRect gets the
        // measured size.
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            initRect(getMeasuredWidth(), getMeasuredHeight());
        } else {
            initRect(width, height);

            setMeasuredDimension(width, height);
        }
    }

    private void initRect(int width, int height) {
        // Skipped for a zero size, so halfW keeps its previous value and the thumb math keeps its
        // old span.
        if (width > 0 && height > 0) {
            halfH = (int) (height * 0.5);
            halfW = (int) (width * 0.5);// 控件中点，作为坐标原点。向左为负，向右为正
            tRc.top = -thumbRadius; // 左上角到中点为（负，负）
            tRc.left = -thumbRadius;
            tRc.right = thumbRadius;
            tRc.bottom = thumbRadius;

            proRc.top = -processSpace;// 左上角到中点为（负，负）
            proRc.left = -(int) (halfW * offset);
            proRc.right = -proRc.left;
            proRc.bottom = processSpace;

            thumbDrawable.setBounds(tRc);
            initPoint();
            processDrawable.setBounds(proRc);
            // Overrides any corner set by setProcessCorner with half the view height.
            processDrawable.setCornerRadius(height / 2);
        }
    }

    /**
     * Receives progress from callListener: change calls during drags and finish calls on release.
     */
    public interface CustomSeekBarProcessListener {
        void seekBarProcessListener(int process);
    }


}
