/*
 * Reads a tap on an image showing three overlapping circles and reports which circles contain it.
 * Circle centres and a shared radius are computed lazily from the view size on the first touch; on
 * finger release the point is tested against each circle and the callback receives a code. Each
 * circle adds its own decimal digit (red 1, green 10, blue 100), so every overlap has a distinct
 * sum matching one constant, and a point outside all three gives 255.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPicker extends ImageView {
    public static final int CLICKABLE_AREA_UNKOWN = 255;
    public static final int CLICKABLE_AREA_RED = 1;
    public static final int CLICKABLE_AREA_GREEN = 10;
    public static final int CLICKABLE_AREA_BLUE = 100;
    public static final int CLICKABLE_AREA_RB = 101;
    public static final int CLICKABLE_AREA_GB = 110;
    public static final int CLICKABLE_AREA_RG = 11;
    public static final int CLICKABLE_AREA_RGB = 111;

    private int circleRedX;
    private int circleRedY;
    private int circleBlueX;
    private int circleBlueY;
    private int circleGreenX;
    private int circleGreenY;
    private int radius;

    private ColorSelectorCallback callback;

    public interface ColorSelectorCallback {
        void colorSelectedListener(View view, int color);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ColorPicker(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context c, AttributeSet attrs) {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        this.initCircle();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (callback != null) {
            }
            break;
        case MotionEvent.ACTION_UP:
            if (callback != null) {
                // Only the release position is reported; down and other actions send nothing.
                callback.colorSelectedListener(this, this.clickWhere(x, y));
            }
            break;
        default:
            break;
        }
        // Returning true claims the gesture, so ACTION_UP is delivered to this view.
        return true;
    }

    public ColorSelectorCallback getCallback() {
        return callback;
    }

    public void setCallback(ColorSelectorCallback callback) {
        this.callback = callback;
    }

    private void initCircle() {
        // A red centre of 0 means not measured yet; once set, later size changes are not picked
        // up.
        if (circleRedX == 0) {
            int widght = this.getWidth();
            int height = this.getHeight();
            // For a 300 x 300 view: red (200, 200), green (100, 200), blue (150, 100), radius 100;
            // red's y is taken from the width, not the height.
            circleRedX = widght * 2 / 3;
            circleRedY = circleRedX;
            circleGreenX = widght / 3;
            circleGreenY = height * 2 / 3;
            circleBlueX = widght / 2;
            circleBlueY = height / 3;
            radius = widght / 3;
        }
    }

    /**
     * Example with the 300 x 300 layout: (150, 150) lies 70, 50 and 70 px from red, blue and
     * green, all within 100, giving 111; (0, 0) is 282, 180 and 223 px away, giving 255.
     */
    private int clickWhere(int x, int y) {
        int temp = 0;
        if (this.isInRedCircle(x, y)) {
            temp += CLICKABLE_AREA_RED;
        }
        if (this.isInBlueCircle(x, y)) {
            temp += CLICKABLE_AREA_BLUE;
        }
        if (this.isInGreenCircle(x, y)) {
            temp += CLICKABLE_AREA_GREEN;
        }
        if (temp == 0) {
            temp = CLICKABLE_AREA_UNKOWN;
        }
        return temp;
    }

    private boolean isInRedCircle(int x, int y) {
        int length = lengthOfTowPoint(x, y, circleRedX, circleRedY);
        if (length <= radius) {
            return true;
        }
        return false;
    }

    private boolean isInGreenCircle(int x, int y) {
        int length = lengthOfTowPoint(x, y, circleGreenX, circleGreenY);
        if (length <= radius) {
            return true;
        }
        return false;
    }

    private boolean isInBlueCircle(int x, int y) {
        int length = lengthOfTowPoint(x, y, circleBlueX, circleBlueY);
        if (length <= radius) {
            return true;
        }
        return false;
    }

    /**
     * Distance is truncated to int before the inclusive radius check, so a point up to just under
     * one pixel outside still counts.
     */
    private int lengthOfTowPoint(int x1, int y1, int x2, int y2) {
        return (int) Math
                .sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
