/*
 * Draws the image, then paints a filled rounded rectangle the size of the canvas over it, with a
 * corner radius that follows one of three styles. Color and style come from XML attributes or the
 * setters, and the paint is built once in initView.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class RoundRectImgView extends ImageView {

    private static final int DEF_COLOR  = 0xFFFFFFFF;

    private Paint       mPaint;
    private RectF rectF;

    private boolean    isStroken;
    private int color = DEF_COLOR;

    /**
     * Selects the rule getRadiu uses; a value other than the three STYLE constants falls back to
     * the horizontal rule.
     */
    private int style = STYLE_HORIZONTAL;

    public static final int STYLE_HORIZONTAL = 1;

    public static final int STYLE_VERTICAL = 2;

    public static final int STYLE_JUSTSIZE = 3;

    public RoundRectImgView(Context context) {
        super(context);
        initView(context,null);
    }

    public RoundRectImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public void initView(Context context,AttributeSet attrs) {
        if(attrs!=null) {
            TypedArray typeArr=context.obtainStyledAttributes(attrs, R.styleable.RoundRectImgView);

            color=typeArr.getColor(R.styleable.RoundRectImgView_roundColor, DEF_COLOR);
            style = typeArr.getInt(R.styleable.RoundRectImgView_style, STYLE_HORIZONTAL);
            typeArr.recycle();
        }

        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);

        rectF = new RectF();

    }

    /**
     * Radius is half of the height (horizontal), the width (vertical) or the smaller side
     * (justsize); a 200 by 80 canvas gives 40, 100 and 40.
     */
    private float getRadiu(int width, int height){
        switch (style){
            case STYLE_VERTICAL:
                height = width;
                break;
            case STYLE_JUSTSIZE:
                height = Math.min(width, height);
                break;
            default:
                break;
        }
        return height / 2.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws the image first, so the rectangle is painted on top of it.
        super.onDraw(canvas);

        int width = canvas.getWidth();

        int height = canvas.getHeight();

        float radiu = getRadiu(width, height);

        // Left and top stay at 0 from the new RectF, so only the far edges are set to the current
        // canvas size.
        rectF.bottom = height;
        rectF.right = width;
        canvas.drawRoundRect(rectF, radiu, radiu, mPaint);

    }

    public int getColor() {
        return color;
    }

    public void setColor(int colorId) {
        // Changes the paint directly, so the next draw uses the new color; no redraw is requested
        // here.
        mPaint.setColor(colorId);
        color = colorId;
    }

    public int getRectImgStyle(){
        return style;
    }

    public void setRectImgStyle(int style){
        this.style = style;
    }
}
