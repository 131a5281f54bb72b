/*
 * A TextView that centers its text and, while the effecting flag is set, first paints three
 * concentric circles in its main color behind that text. When the flag is clear it draws as a
 * plain TextView. Both constructors set the defaults and then call initData, which builds the
 * paints and turns the default stroke size from dp into pixels. onDraw reads the flag, stroke size
 * and color on every draw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CircleBgTextView extends TextView {
    
    private Paint ringPaint;
    private Paint circlePaint;
    
    private boolean effecting;
    /**
     * Gap in pixels between the radii of successive circles.
     */
    private int strokeSize;
    private int mainColor;
    
    private float scale;
    
    public CircleBgTextView(Context context) {
        super(context);
        effecting = false;
        strokeSize = 15;
        mainColor = 0xffff0000;
        
        initData(context);
    }

    public CircleBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        effecting = false;
        strokeSize = 15;
        mainColor = 0xffff0000;
        
        initData(context);
    }

    
    public int getStrokeSize(){
        return strokeSize;
    }
    /**
     * The value is used as pixels directly. Unlike the default, it is not multiplied by density.
     */
    public void setStrokeSize(int size){
        strokeSize = size;
    }
    
    public int getMainColor() {
        return mainColor;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    private void initData(Context context){
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);
        
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Style.FILL_AND_STROKE);
        
        scale = context.getResources().getDisplayMetrics().density;
        // The product is computed in float and truncated back to int, so 15 at density 2.625 gives
        // 39.375, which is stored as 39.
        strokeSize *= scale;
        
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if(!effecting){
            super.onDraw(canvas);
        }else{
    
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int cx = w / 2;
            int cy = h / 2;
    
            // The circles fit the smaller half-dimension, so a 200x120 view gives radius 60. With
            // a stroke of 15 the radii are 45, 30 and 15.
            int radius = Math.min(cx, cy);

            // Translating lets the circles be drawn at the origin. Restoring before super.onDraw
            // keeps the text in untranslated coordinates.
            canvas.save();
            canvas.translate(cx, cy);

            // two translucent rings of the main color around a solid inner circle
            ringPaint.setColor((mainColor & 0x00ffffff) | 0x55000000);
            // The largest, faintest circle is drawn first, so each smaller and more opaque one
            // paints over its center. Only alpha changes, because the RGB bits are kept by the
            // 0x00ffffff mask.
            canvas.drawCircle(0, 0, radius - strokeSize, ringPaint);
            ringPaint.setColor((mainColor & 0x00ffffff) | 0x99000000);
            canvas.drawCircle(0, 0, radius - strokeSize * 2, ringPaint);
            circlePaint.setColor(mainColor);
            canvas.drawCircle(0, 0, radius - strokeSize * 3, circlePaint);

            canvas.restore();
            
            // Text is drawn last so it sits above the circles.
            super.onDraw(canvas);
        }
    }

    public boolean isEffecting() {
        return effecting;
    }

    public void setEffecting(boolean effectState) {
        this.effecting = effectState;
    }
}
