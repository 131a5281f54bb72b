/*
 * Lays out its children as a LinearLayout does and also strokes a thin ring centred on the view,
 * sized from its width. The paint is built once at construction, the radius is recomputed on each
 * size change, and onDraw draws the ring after the normal content.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class RingLayout extends LinearLayout {
    
    /**
     * Ring stroke width in dp, converted to pixels in init.
     */
    private static final int DEF_RING_WIDTH = 4;
    
    private Paint mRingPaint;       //  圆环画笔
    private int mRingColor;         //  圆环颜色
    private int mRingRadius;        //  圆环半径
    private int mRingWidth;         //  圆环宽度

    public RingLayout(Context context) {
        this(context, null);
    }

    public RingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        mRingColor = getResources().getColor(R.color.black_15);
        mRingWidth = ScreenUtil.dp2px(context, DEF_RING_WIDTH);
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(mRingColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the circle path, so half the ring width is subtracted to keep
        // the outer edge inside the view. If dp2px gives 8px and w is 100, the radius is 50 - 4 =
        // 46, and the stroke spans 42 to 50 from the centre. Height is not used, so the ring fits
        // vertically only when height is at least the width.
        mRingRadius = w/2 - mRingWidth/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center_x = getWidth() / 2;
        int center_y = getHeight() / 2;
        
        canvas.drawCircle(center_x, center_y, mRingRadius, mRingPaint);
    }
    
    /**
     * Changes only the paint and requests no redraw, so the new colour appears at the next draw
     * pass.
     */
    public void setRingColor(int color) {
        mRingColor = color;
        mRingPaint.setColor(mRingColor);
    }

}
