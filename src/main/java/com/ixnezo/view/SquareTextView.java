/*
 * A TextView forced into a square whose side is the smaller of the two sizes its parent offers.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @desc 这是一个TextView，width和height一样
 */
public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Empty hook that both constructors call; the one-argument constructor passes null attrs.
     */
    public void initView(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST measures as its limit, so a wrap_content side takes the space it may use and
        // the view becomes a square of the smaller side.
        int size = Math.min(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
        // Both sides are passed as EXACTLY, so the text content never changes the size: width 300
        // and height 120 give a 120 by 120 view.
        size =  MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(size, size);

    }

    /**
     * All three known modes return the spec size, so an UNSPECIFIED side that arrives with size 0
     * makes the view 0 by 0.
     */
    private int measureSize(int measureSpec) {
        int specSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specVal = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                specSize = specVal;
                break;
            case MeasureSpec.AT_MOST:
                specSize = specVal;
                break;
            case MeasureSpec.EXACTLY:
                specSize = specVal;
                break;
            default:
                specSize = 0;
                break;
        }

        return specSize;
    }

}
